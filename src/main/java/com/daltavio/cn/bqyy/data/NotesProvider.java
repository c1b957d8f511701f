/*
 * Serves the note table in note.db through the content-provider calls. A uri with a second path
 * segment, such as .../note/5, addresses one row: where and args add an _id=? test and put the id
 * first among the arguments, on top of any selection the caller gives. insert ignores the uri's
 * path and returns CONTENT_NOTE_URI with the new row id appended.
 */
package com.daltavio.cn.bqyy.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Answers Notes.CONTENT_NOTE_URI (all notes) and CONTENT_NOTE_URI/# (one note) over the note table.
 * Type 0 is a note, 1 a folder, 2 a system folder such as the call records (id -2).
 */
public class NotesProvider extends ContentProvider {
    private SQLiteOpenHelper helper;

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, "note.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Every column except _id is NOT NULL with a default, so an insert may give only the
            // columns it sets.
            db.execSQL("CREATE TABLE note(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " parent_id INTEGER NOT NULL DEFAULT 0, type INTEGER NOT NULL DEFAULT 0,"
                    + " alert_date INTEGER NOT NULL DEFAULT 0, bg_color_id INTEGER NOT NULL DEFAULT 0,"
                    + " modified_date INTEGER NOT NULL DEFAULT 0, notes_count INTEGER NOT NULL DEFAULT 0,"
                    + " snippet TEXT NOT NULL DEFAULT '', call_name TEXT NOT NULL DEFAULT '')");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Override
    public boolean onCreate() {
        helper = new DatabaseHelper(getContext());
        return true;
    }

    /** Narrows the selection to the uri's id, when it has one; the id goes in as a parameter. */
    private static String where(Uri uri, String selection) {
        if (uri.getPathSegments().size() < 2) {
            return selection;
        }
        // The parentheses keep an OR in the caller's selection from escaping the id test: "a=1 OR
        // b=2" becomes "_id=? AND (a=1 OR b=2)".
        return selection == null ? "_id=?" : "_id=? AND (" + selection + ")";
    }

    /**
     * Must agree with where: the id fills the leading _id=? placeholder. For note/5 with args
     * {"x"} the result is {"5", "x"}; with null args it is {"5"}.
     */
    private static String[] args(Uri uri, String[] selectionArgs) {
        if (uri.getPathSegments().size() < 2) {
            return selectionArgs;
        }
        int n = selectionArgs == null ? 0 : selectionArgs.length;
        String[] all = new String[n + 1];
        all[0] = uri.getLastPathSegment();
        if (n > 0) {
            System.arraycopy(selectionArgs, 0, all, 1, n);
        }
        return all;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        return helper.getReadableDatabase().query("note", projection, where(uri, selection),
                args(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = helper.getWritableDatabase().insert("note", null, values);
        return ContentUris.withAppendedId(Notes.CONTENT_NOTE_URI, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update("note", values, where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete("note", where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        // Same test as where: a one-segment uri is the whole table, a two-segment uri one item.
        return uri.getPathSegments().size() < 2 ? "vnd.android.cursor.dir/note" : "vnd.android.cursor.item/note";
    }
}
