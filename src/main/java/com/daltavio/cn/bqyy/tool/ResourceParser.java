/*
 * Maps a note's bg_color_id to the drawable for its place in a run of rows: first, normal
 * (middle), last or single; folders use one fixed background.
 */
package com.daltavio.cn.bqyy.tool;

import com.daltavio.cn.bqyy.R;

public class ResourceParser {
    /** A note row's background by colour id (the index) and by its place in the list. */
    public static class NoteItemBgResources {
        /**
         * All four arrays list colours in the same order, yellow, blue, white, green, red, so one
         * colour id picks the same colour in each; ids outside 0 to 4 throw
         * ArrayIndexOutOfBoundsException.
         */
        private final static int[] BG_FIRST_RESOURCES = new int[]{
                R.drawable.note_yellow_first, R.drawable.note_blue_first, R.drawable.note_white_first,
                R.drawable.note_green_first, R.drawable.note_red_first};

        private final static int[] BG_NORMAL_RESOURCES = new int[]{
                R.drawable.note_yellow_normal, R.drawable.note_blue_normal, R.drawable.note_white_normal,
                R.drawable.note_green_normal, R.drawable.note_red_normal};

        private final static int[] BG_LAST_RESOURCES = new int[]{
                R.drawable.note_yellow_last, R.drawable.note_blue_last, R.drawable.note_white_last,
                R.drawable.note_green_last, R.drawable.note_red_last};

        private final static int[] BG_SINGLE_RESOURCES = new int[]{
                R.drawable.note_yellow_single, R.drawable.note_blue_single, R.drawable.note_white_single,
                R.drawable.note_green_single, R.drawable.note_red_single};

        public static int getNoteBgFirstRes(int id) {
            return BG_FIRST_RESOURCES[id];
        }

        public static int getNoteBgLastRes(int id) {
            return BG_LAST_RESOURCES[id];
        }

        public static int getNoteBgSingleRes(int id) {
            return BG_SINGLE_RESOURCES[id];
        }

        public static int getNoteBgNormalRes(int id) {
            return BG_NORMAL_RESOURCES[id];
        }

        /**
         * Takes no colour id: every folder gets the same drawable.
         */
        public static int getFolderBgRes() {
            return R.drawable.folder_bg;
        }
    }
}
