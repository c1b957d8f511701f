/*
 * Cuts a note snippet down to one display line; null passes through unchanged.
 */
package com.daltavio.cn.bqyy.tool;

public class DataUtils {

    /** The snippet's first line, trimmed. */
    public static String getFormattedSnippet(String snippet) {
        if (snippet != null) {
            // Trimming first skips leading blank lines: "\n Buy milk\nbread" gives "Buy milk".
            snippet = snippet.trim();
            int index = snippet.indexOf('\n');
            if (index != -1) {
                snippet = snippet.substring(0, index);
            }
            snippet = snippet.trim();
        }
        return snippet;
    }
}
