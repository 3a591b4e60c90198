/*
 * Builds live-stream URLs by reading the server base from system properties on every call and
 * appending the URL-encoded stream id.
 */
package com.lanvifen.wisdom.teacher.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Push and play URLs of a screen-sharing live stream: the live server's application URL plus the
 * stream id. The server is the system property wisdom.live (default rtmp://127.0.0.1:1935/live);
 * students play from wisdom.live.play, which defaults to the same URL.
 */
public class LiveUrlUtils {
    private static final String LIVE_PROPERTY = "wisdom.live";
    private static final String PLAY_PROPERTY = "wisdom.live.play";
    private static final String DEFAULT_LIVE = "rtmp://127.0.0.1:1935/live";

    public static String getPushUrl(String streamId) {
        return join(System.getProperty(LIVE_PROPERTY, DEFAULT_LIVE), streamId);
    }

    public static String getPlayUrl(String streamId) {
        String live = System.getProperty(LIVE_PROPERTY, DEFAULT_LIVE);
        return join(System.getProperty(PLAY_PROPERTY, live), streamId);
    }

    private static String join(String base, String streamId) {
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        try {
            // URLEncoder uses form encoding, so a space in the id becomes "+" and "/" becomes
            // "%2F"; UTF-8 is always supported, so the catch is not expected to run.
            return base + "/" + URLEncoder.encode(streamId, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
