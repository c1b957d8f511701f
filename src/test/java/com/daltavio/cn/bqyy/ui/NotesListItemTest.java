/*
 * Checks how a single NotesListItem renders rows of the notes provider. row() inserts a row with
 * the columns the tests vary. show() queries rows ordered by _id, binds each in turn into the same
 * item through NoteItemData, and collects each background resource by cursor position. Afterwards
 * the item's views show the last row bound, and the other helpers read those views.
 */
package com.daltavio.cn.bqyy.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltavio.cn.bqyy.R;
import com.daltavio.cn.bqyy.data.Notes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotesListItemTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotesListItem item = new NotesListItem(app);

    private void row(long id, long parent, int type, int color, long alert, String snippet, int count, String call) {
        ContentValues v = new ContentValues();
        v.put("_id", id);
        v.put("parent_id", parent);
        v.put("type", type);
        v.put("bg_color_id", color);
        v.put("alert_date", alert);
        v.put("snippet", snippet);
        v.put("notes_count", count);
        v.put("call_name", call);
        // A fixed modified date, so the expected time text can be computed the same way.
        v.put("modified_date", 1000L);
        app.getContentResolver().insert(Notes.CONTENT_NOTE_URI, v);
    }

    private int[] show(String selection, boolean choiceMode) {
        try (Cursor c = app.getContentResolver().query(Notes.CONTENT_NOTE_URI, null, selection, null, "_id")) {
            int[] backgrounds = new int[c.getCount()];
            while (c.moveToNext()) {
                item.bind(app, new NoteItemData(c), choiceMode, true);
                backgrounds[c.getPosition()] = shadowOf(item.getBackground()).getCreatedFromResId();
            }
            return backgrounds;
        }
    }

    private String text(int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    private int visible(int id) {
        return item.findViewById(id).getVisibility();
    }

    private int icon() {
        return shadowOf(((ImageView) item.findViewById(R.id.iv_alert_icon)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsANote() {
        // Colour 1 in a lone row gives the blue single background, and the title is the snippet's
        // first line, trimmed.
        row(1, 0, 0, 1, 5000L, " lunch\ncake", 0, "");
        assertArrayEquals(new int[]{R.drawable.note_blue_single}, show(null, false));
        assertEquals("lunch", text(R.id.tv_title));
        assertEquals(DateUtils.getRelativeTimeSpanString(1000L).toString(), text(R.id.tv_time));
        assertEquals(View.VISIBLE, visible(R.id.iv_alert_icon));
        assertEquals(R.drawable.clock, icon());
        assertEquals(View.GONE, visible(R.id.tv_name));
        assertEquals(View.GONE, visible(android.R.id.checkbox));
    }

    @Test
    public void backgroundFollowsColourAndPlace() {
        // Colour ids 0, 1, 2 and 4 map to yellow, blue, white and red; type 1 rows, folders, take
        // folder_bg whatever their colour.
        row(1, 0, 0, 0, 0, "a", 0, "");
        row(2, 0, 1, 0, 0, "f", 2, "");
        row(3, 0, 0, 1, 0, "b", 0, "");
        row(4, 0, 0, 2, 0, "c", 0, "");
        row(5, 0, 1, 0, 0, "f", 0, "");
        row(6, 0, 0, 4, 0, "d", 0, "");
        // Place follows neighbours in the cursor. With all six rows, note 1 is first as the
        // cursor's start, and note 3 is first after folder 2. Note 4 is normal even though a
        // folder follows, and note 6 is single as the last row after a folder.
        assertArrayEquals(new int[]{R.drawable.note_yellow_first, R.drawable.folder_bg,
                R.drawable.note_blue_first, R.drawable.note_white_normal, R.drawable.folder_bg,
                R.drawable.note_red_single}, show(null, false));
        // Filtering to notes makes rows 1, 3, 4 and 6 consecutive, giving first, two normal, then
        // last; a single matching row is single.
        assertArrayEquals(new int[]{R.drawable.note_yellow_first, R.drawable.note_blue_normal,
                R.drawable.note_white_normal, R.drawable.note_red_last}, show("type=0", false));
        assertArrayEquals(new int[]{R.drawable.note_white_single}, show("bg_color_id=2", false));
    }

    @Test
    public void callRecordRowsAndFolders() {
        // Row -2 of type 2 shows as the call-record entry, its title carrying notes_count in
        // brackets; rows under it show their call name.
        row(-2, 0, 2, 0, 0, "", 3, "");
        row(1, -2, 0, 0, 5000L, "missed\nhome", 0, "Alice");
        row(2, 0, 1, 0, 5000L, "work", 4, "");
        show("_id=-2", false);
        assertEquals("通话记录(3)", text(R.id.tv_title));
        assertEquals(R.drawable.call_record, icon());
        assertEquals(View.GONE, visible(R.id.tv_name));
        show("parent_id=-2", false);
        assertEquals("Alice", text(R.id.tv_name));
        assertEquals(View.VISIBLE, visible(R.id.tv_name));
        assertEquals("missed", text(R.id.tv_title));
        assertEquals(R.drawable.clock, icon());
        show("type=1", false);
        // A folder's title is its snippet with notes_count, and its alert icon stays hidden even
        // though alert_date is set.
        assertEquals("work(4)", text(R.id.tv_title));
        assertEquals(View.GONE, visible(R.id.iv_alert_icon));
    }

    @Test
    public void checkboxOnlyForNotesInChoiceMode() {
        row(1, 0, 0, 0, 0, "note", 0, "");
        row(2, 0, 1, 0, 0, "f", 1, "");
        // show() passes true as the last bind argument on every call, and the box comes out
        // checked.
        show("type=0", true);
        assertEquals(View.VISIBLE, visible(android.R.id.checkbox));
        assertTrue(((CheckBox) item.findViewById(android.R.id.checkbox)).isChecked());
        show("type=1", true);
        assertEquals(View.GONE, visible(android.R.id.checkbox));
        show("type=0", false);
        assertEquals(View.GONE, visible(android.R.id.checkbox));
    }
}
