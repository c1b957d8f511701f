/*
 * Copies one row of a notes cursor into fields when built, along with where the row sits: first,
 * last, the only row, or a note directly after a folder row. The constructor peeks at the previous
 * row to set the folder flags and moves back, so the caller's cursor ends where it began.
 */
package com.daltavio.cn.bqyy.ui;

import android.database.Cursor;

/**
 * One row of the notes provider's cursor; its place flags come from the row's position.
 */
public class NoteItemData {
    private final long id;
    private final long parentId;
    private final int type;
    private final long alertDate;
    private final int bgColorId;
    private final long modifiedDate;
    private final int notesCount;
    private final String snippet;
    private final String callName;
    private final boolean isFirst;
    private final boolean isLast;
    private final boolean isSingle;
    /**
     * Not final because only the folder check in the constructor may set them; both stay false
     * otherwise.
     */
    private boolean isOneFollowingFolder;
    private boolean isMultiFollowingFolder;

    /**
     * The cursor must be on the row to read and carry all nine columns; a missing one makes
     * getColumnIndexOrThrow throw IllegalArgumentException.
     */
    public NoteItemData(Cursor cursor) {
        id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        parentId = cursor.getLong(cursor.getColumnIndexOrThrow("parent_id"));
        type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
        alertDate = cursor.getLong(cursor.getColumnIndexOrThrow("alert_date"));
        bgColorId = cursor.getInt(cursor.getColumnIndexOrThrow("bg_color_id"));
        modifiedDate = cursor.getLong(cursor.getColumnIndexOrThrow("modified_date"));
        notesCount = cursor.getInt(cursor.getColumnIndexOrThrow("notes_count"));
        snippet = cursor.getString(cursor.getColumnIndexOrThrow("snippet"));
        callName = cursor.getString(cursor.getColumnIndexOrThrow("call_name"));
        isFirst = cursor.isFirst();
        isLast = cursor.isLast();
        isSingle = cursor.getCount() == 1;
        // A note right after a folder row: the only note after it, or the first of several.
        if (type == 0 && !isFirst) {
            int position = cursor.getPosition();
            if (cursor.moveToPrevious()) {
                if (cursor.getInt(cursor.getColumnIndexOrThrow("type")) != 0) {
                    // Rows after this one make it multi: in a 5-row cursor, a note at position 3
                    // after a folder gives 5 > 4, multi; at position 4 it is last, 5 > 5 fails, so
                    // one.
                    if (cursor.getCount() > position + 1) {
                        isMultiFollowingFolder = true;
                    } else {
                        isOneFollowingFolder = true;
                    }
                }
                // Without this step the caller's cursor would be left one row back.
                cursor.moveToNext();
            }
        }
    }

    public long getId() {
        return id;
    }

    public long getParentId() {
        return parentId;
    }

    public int getType() {
        return type;
    }

    /**
     * alert_date defaults to 0 in the table, so 0 or less means no alert.
     */
    public boolean hasAlert() {
        return alertDate > 0;
    }

    public int getBgColorId() {
        return bgColorId;
    }

    public long getModifiedDate() {
        return modifiedDate;
    }

    public int getNotesCount() {
        return notesCount;
    }

    public String getSnippet() {
        return snippet;
    }

    public String getCallName() {
        return callName;
    }

    public boolean isFirst() {
        return isFirst;
    }

    public boolean isLast() {
        return isLast;
    }

    public boolean isSingle() {
        return isSingle;
    }

    public boolean isOneFollowingFolder() {
        return isOneFollowingFolder;
    }

    public boolean isMultiFollowingFolder() {
        return isMultiFollowingFolder;
    }
}
