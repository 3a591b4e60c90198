/*
 * Stateless: each call rereads LANHelper's mode, so switching LAN mode on or off applies to the
 * next URL resolved.
 */
package com.lanvifen.wisdom.teacher.lan;

import com.lanvifen.ekwplugins.utils.LANHelper;

/**
 * In LAN mode, points http(s) resource and API URLs at the classroom server (LANHelper.LAN_IP).
 * URLs on LANHelper's exclude list, and every URL outside LAN mode, stay as they are.
 */
public class LanResourceResolver {

    public static String resolve(String url) {
        // null passes straight through.
        if (url == null || !LANHelper.isLanMode() || LANHelper.containsUrl(url)) {
            return url;
        }
        return LANHelper.getLanUrl(url, LANHelper.LAN_IP);
    }

    public static String resolveUrl(String url) {
        // Same as resolve.
        return resolve(url);
    }
}
