/*
 * Pulls a readable error message out of a server response string. The EkwCommonJsonParser pass
 * goes first; when it throws StatusOneException with a reason, that reason is the answer.
 * Otherwise the JSON is read by hand, first under data and then at the top level, trying error_msg
 * before errlog at each level. Any parse failure gives "".
 */
package com.lanvifen.wisdom.teacher.helper;

import com.lanvifen.ekwplugins.utils.EkwCommonJsonParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the server's error text (error_msg, else errlog) from a {status, data} response.
 */
public class ErrorMessageUtil {

    /**
     * The error text under data (as EkwCommonJsonParser reports it for status 1) or at the top
     * level; "" when the response has none.
     */
    public static String getErrorMessage(String responseJson) {
        if (responseJson == null) return "";
        try {
            // The parse result is discarded; this call runs only for the StatusOneException it may
            // throw.
            EkwCommonJsonParser.parse(responseJson);
        } catch (EkwCommonJsonParser.StatusOneException e) {
            // An empty reason falls through to the manual reading below.
            if (e.reason != null && e.reason.length() > 0) return e.reason;
        } catch (JSONException e) {
            return "";
        }
        try {
            JSONObject json = new JSONObject(responseJson);
            JSONObject data = json.optJSONObject("data");
            String msg = readMessage(data);
            // A message under data wins; the top level is read only when data has none or is not
            // an object.
            return msg.length() > 0 ? msg : readMessage(json);
        } catch (JSONException e) {
            return "";
        }
    }

    public static String parseErrorMessage(String responseJson) {
        // Same as getErrorMessage.
        return getErrorMessage(responseJson);
    }

    private static String readMessage(JSONObject json) {
        if (json == null) return "";
        String msg = json.optString("error_msg");
        // optString gives "" for a missing key, so a response with neither key yields "".
        return msg.length() > 0 ? msg : json.optString("errlog");
    }
}
