/*
 * Sends an analytics event to Umeng from a JSON string that carries an event id and an optional
 * parameter map; when parsing returns null nothing is sent.
 */
package com.lanvifen.wisdom.teacher.analytics;

import android.content.Context;

import com.lanvifen.dataparser.json.JsonHelper;
import com.lanvifen.wisdom.teacher.entity.UMengMapEntity;
import com.lanvifen.wisdom.teacher.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class UmengTracker {
    public static void reportEvent(Context context, String eventJson) {
        UMengMapEntity mapEntity = JsonHelper.parse(eventJson, UMengMapEntity.class);
        if (mapEntity == null) {
            return;
        }
        String eventId = mapEntity.getEvent();
        Map<String, String> maps = mapEntity.getMaps();
        // When the map counts as empty, the event is sent by id alone.
        if (StringUtils.isEmpty(maps)) {
            MobclickAgent.onEvent(context, eventId);
        } else {
            MobclickAgent.onEvent(context, eventId, maps);
        }
    }
}
