/*
 * Authority and base URI of the notes provider; a single note appends its id to CONTENT_NOTE_URI.
 */
package com.daltavio.cn.bqyy.data;

import android.net.Uri;

public class Notes {
    public static final String AUTHORITY = "com.daltavio.cn.bqyy.notes";

    public static final Uri CONTENT_NOTE_URI = Uri.parse("content://" + AUTHORITY + "/note");
}
