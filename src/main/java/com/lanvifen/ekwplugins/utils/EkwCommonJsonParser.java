/*
 * Unwraps a JSON response envelope and returns its "data" member as a JSON string. Input that
 * fails to parse is retried once after removing tag-like text matched by HTML_TAG; a second
 * failure throws JSONException. A status of 1 with an object in "data" is raised as
 * StatusOneException. Otherwise the data object or array is serialized, or "" is returned if
 * "data" is missing or of another type.
 */
package com.lanvifen.ekwplugins.utils;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EkwCommonJsonParser {


    private static final String HTML_TAG = "<(S*?)[^>]*>.*?|<.*? />";

    public static String parse(final String input) throws StatusOneException, JSONException {
        String dataJsonString = "";
        JSONObject jobj;
        try {
            jobj = new JSONObject(input);
        } catch (JSONException e) {
            Pattern patternTag = Pattern.compile(HTML_TAG);
            Matcher matcherTag = patternTag
                    .matcher(input);
            String stripped = matcherTag.replaceAll("");
            jobj = new JSONObject(stripped);
        }
        JSONObject dataObject = jobj.optJSONObject("data");
        int status = jobj.optInt("status");
        if (1 == status && dataObject != null) {
            int intent = 0;
            String reason = "";
            if (dataObject != null) {
                intent = dataObject.optInt("intent");
                int intend = dataObject.optInt("intend");
                // The larger of "intent" and "intend" wins, e.g. intent 0 and intend 3 give 3; the
                // reason falls back from error_msg to errlog.
                if (intent < intend) {
                    intent = intend;
                }
                reason = dataObject.optString("error_msg");
                if (TextUtils.isEmpty(reason)) {
                    reason = dataObject.optString("errlog");
                }
            }
            throw new StatusOneException(intent, reason);
        }
        if (dataObject == null) {
            JSONArray dataArray = jobj.optJSONArray("data");
            if (dataArray != null) {
                dataJsonString = dataArray.toString();
            }
        } else {
            dataJsonString = dataObject.toString();
        }

        return dataJsonString;
    }

    public static class StatusOneException extends Exception {
        public int intent;
        public String reason;

        public StatusOneException(final int intent, final String reason) {
            this.intent = intent;
            this.reason = reason;
        }
    }
}
