/*
 * Wraps text in html start and end tags and logs the wrapped string before returning it.
 */
package com.galberio.citymanager.utils;

import android.util.Log;

public class HtmlUtil {

    public static String toHtml(String str) {
        String html = "<html>" + str + "</html>";
        Log.d("galberio", "html " + html);
        return html;
    }

}
