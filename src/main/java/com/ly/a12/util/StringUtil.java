/*
 * Text helpers: a split on a literal separator, and a wrap that breaks text by its measured width.
 */
package com.ly.a12.util;

import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

public final class StringUtil {
    /** Splits on the literal separator; empty fields are kept. */
    public static String[] split(String text, String separator) {
        List<String> parts = new ArrayList<String>();
        int start = 0;
        int found;
        // The separator must not be empty, because indexOf would keep returning start and the loop
        // would not end. split("a||b", "|") gives a, an empty field and b, and a trailing
        // separator adds a final empty field.
        while ((found = text.indexOf(separator, start)) >= 0) {
            parts.add(text.substring(start, found));
            start = found + separator.length();
        }
        parts.add(text.substring(start));
        return parts.toArray(new String[parts.size()]);
    }

    /**
     * Breaks text into lines no wider than width as the paint measures them, a character at a
     * time, since the texts have no spaces; a line break in the text starts a new line.
     */
    public static String[] wrapText(Paint paint, String text, int width) {
        List<String> lines = new ArrayList<String>();
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Consecutive line breaks give empty lines: "ab\n\ncd" wraps to ab, an empty line and
            // cd.
            if (c == '\n') {
                lines.add(line.toString());
                line.setLength(0);
                continue;
            }
            // The break comes before c is added, and only when the line already holds a character,
            // so a character wider than width still gets a line of its own.
            if (line.length() > 0 && paint.measureText(line.toString() + c) > width) {
                lines.add(line.toString());
                line.setLength(0);
            }
            line.append(c);
        }
        // A text ending in a line break gets no extra empty line, and an empty text gives an empty
        // array.
        if (line.length() > 0) {
            lines.add(line.toString());
        }
        return lines.toArray(new String[lines.size()]);
    }
}
