/*
 * Derives a local file name from a download URL.
 */
package com.lanvifen.http.okgoclient.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class FileUtils {

    /**
     * The last path segment of the URL, without query or fragment, e.g. "http://h/a/b.zip?x=1" gives
     * "b.zip". A URL without one gives a name made from its hash.
     */
    public static String getFileNameFromUrl(String url) {
        String path = url == null ? "" : url;
        int end = path.length();
        // Cuts at whichever of '?' and '#' comes first, e.g. "a.zip#f?x" ends before the '#'.
        for (char c : new char[]{'?', '#'}) {
            int index = path.indexOf(c);
            if (index >= 0 && index < end) {
                end = index;
            }
        }
        path = path.substring(0, end);
        String name = path.substring(path.lastIndexOf('/') + 1);
        try {
            // Percent escapes are decoded, so "my%20file.zip" becomes "my file.zip"; a malformed
            // escape leaves the name as written.
            name = URLDecoder.decode(name, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            // keep the name as written
        }
        if (name.isEmpty() || name.contains(":")) {
            name = "file_" + Integer.toHexString(String.valueOf(url).hashCode());
        }
        return name;
    }
}
