/*
 * Rewrites http and https URLs so that their path and query point at a LAN host, using shared
 * static state. LAN_IP marks LAN mode when it is non-empty, and excludes is a URL list that
 * callers can add to, remove from and query. getLanString applies the rewrite to the "url" or
 * "src" field of a JSON string and adds teaId only for "src".
 */
package com.lanvifen.ekwplugins.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LANHelper {
    private static final String TAG = "LANHelper";

    private static List<String> excludes = new ArrayList<>();

    public static String LAN_IP;

    public static void addExcludeUrl(String... urls) {
        Collections.addAll(excludes, urls);
    }

    public static boolean checkIpValid(String lanIp) {
        // A length check only: any text of seven characters or more passes, which is the length of
        // the shortest dotted IPv4 form.
        return lanIp != null && lanIp.length() > 6;
    }

    public static void clearExcludes() {
        excludes.clear();
    }

    public static boolean containsUrl(String url) {
        return excludes.contains(url);
    }

    public static String getLanString(String origin, String lanIp, String teaId) {
        try {
            JSONObject json = new JSONObject(origin);
            boolean hasSrc = false;
            String oldUrl = null;
            String key = "url";
            if (json.has(key)) {
                oldUrl = json.optString(key);
            } else if (json.has("src")) {
                key = "src";
                hasSrc = true;
                oldUrl = json.optString(key);
            }
            // Input without either field, input whose value isn't an http or https URL, and
            // unparsable JSON all come back unchanged.
            if (oldUrl == null || !oldUrl.startsWith("http")) return origin;
            json.put(key, hasSrc ? getLanUrl(oldUrl, lanIp, teaId) : getLanUrl(oldUrl, lanIp));
            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return origin;
    }

    public static String getLanUrl(String originUrl, String lanIp) {
        return getLanUrl(originUrl, lanIp, "");
    }

    public static boolean isLanMode() {
        return !TextUtils.isEmpty(LAN_IP);
    }

    public static void removeExcludeUrl(String... url) {
        for (String u : url) {
            // addExcludeUrl keeps duplicates, and List.remove drops only one occurrence per
            // argument.
            excludes.remove(u);
        }
    }

    public static void resetLanStatus() {
        LAN_IP = "";
        clearExcludes();
    }

    public static String getLanUrl(String originUrl, String lanIp, String teaId) {
        if (originUrl == null) return "";
        if (!originUrl.startsWith("http")) return originUrl;
        if (!checkIpValid(lanIp)) return originUrl;
        if (originUrl.contains(lanIp)) return originUrl;
        if (originUrl.contains("192.168.")) return originUrl;
        int prefixIndex = originUrl.indexOf("://") + 3;
        int start = originUrl.indexOf("/", prefixIndex);
        if (start < 0) return originUrl;
        String url = String.format("http://%s%s", lanIp, originUrl.substring(start));
        if (teaId != null && teaId.length() > 0) {
            if (url.contains("?")) {
                url = String.format("%s&teaId=%s", url, teaId);
            } else {
                url = String.format("%s?teaId=%s", url, teaId);
            }
        }
        return url;
    }
}
