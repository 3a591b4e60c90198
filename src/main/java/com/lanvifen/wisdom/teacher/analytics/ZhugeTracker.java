/*
 * Wraps the Zhuge analytics SDK with static helpers that turn event names and values into a JSON
 * property object. The helpers for login, lesson start, lesson resume, rewards and school choice
 * build their property maps and route through the generic helpers. Timed events use
 * startTimedEvent and endEvent with the same name. identifyUser passes the stored teacher uid to
 * the SDK, and flushEvents pushes queued events out.
 */
package com.lanvifen.wisdom.teacher.analytics;

import com.lanvifen.ekwplugins.utils.LANHelper;
import com.lanvifen.wisdom.teacher.MyApplication;
import com.lanvifen.wisdom.teacher.utils.SpUtils;
import com.lanvifen.wisdom.teacher.utils.StringUtils;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every event goes through track with the application instance. The lesson-type property is added
 * only when isLesson is set.
 */
public class ZhugeTracker {

    /**
     * 监测属性(没事件类型)
     */
    public static void trackProperty(String event, String propertyKey,
                                     Object propertyValue) {
        // Same as trackPropertyWithType, without the lesson-type property.
        trackPropertyWithType(event, propertyKey, propertyValue, false);
    }

    /**
     * 监测事件，可设置是否属于课堂事件
     */
    public static void trackEventWithType(String eventName, boolean isLesson) {
        // An event with no extra properties is still sent, with an empty JSON object.
        JSONObject properties = new JSONObject();
        if (isLesson) {
            addLessonType(properties);
        }
        track(eventName, properties);
    }

    /**
     * 打点开始（须和endEvent配合使用）
     */
    public static void startTimedEvent(String eventName) {
        ZhugeSDK.getInstance().startTrack(eventName); //记录打点开始毫秒数
    }

    /**
     * 简单事件点
     */
    public static void trackEventSimple(String eventName) {
        trackEventWithType(eventName, false);
    }

    /**
     * 监测属性，增加授课任务属性
     */
    public static void trackPropertyWithType(String event, String propertyKey,
                                             Object propertyValue, boolean isLesson) {
        JSONObject properties = new JSONObject();
        try {
            // A failed put is only logged and the event is still sent without that property. With
            // org.json, a null value removes the key instead of storing it.
            properties.put(propertyKey, propertyValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (isLesson) {
            addLessonType(properties);
        }
        track(event, properties);
    }

    public static void trackEventWithMap(String eventName, Map<String, Object> values, boolean isLesson) {
        JSONObject properties = new JSONObject();
        if (values != null) {
            // A null map sends only the optional lesson type; entries are added one by one, so one
            // bad entry does not drop the others.
            for (Map.Entry<String, Object> entry : values.entrySet()) {
                try {
                    properties.put(entry.getKey(), entry.getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        if (isLesson) {
            addLessonType(properties);
        }
        track(eventName, properties);
    }

    public static void trackEvent(String eventName, Map<String, Object> values) {
        trackEventWithMap(eventName, values, false);
    }

    /**
     * 增加课堂类型
     */
    private static void addLessonType(JSONObject properties) {
        try {
            // The value reflects whether LAN mode is active when the event is built.
            properties.put("授课类型", LANHelper.isLanMode() ? "离线课堂" : "在线课堂");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 上报事件
     */
    private static void track(String eventName, JSONObject properties) {
        // Every event is sent against the application instance, not an activity.
        ZhugeSDK.getInstance().track(MyApplication.getInstance(), eventName, properties);
    }

    /**
     * 开始授课标记事件
     */
    public static void trackLessonStart(String source) {
        trackProperty("【开始授课】-点击-授课页", "授课入口", source);
    }

    public static void endEvent(String event,
                               Map<String, Object> propertyValues, boolean isLesson) {
        JSONObject object = new JSONObject();
        if (propertyValues != null) {
            for (Map.Entry<String, Object> entry : propertyValues.entrySet()) {
                try {
                    object.put(entry.getKey(), entry.getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        if (isLesson) {
            addLessonType(object);
        }
        // Skips track and hands the properties to the SDK's endTrack for the name given to
        // startTimedEvent.
        ZhugeSDK.getInstance().endTrack(event, object);//记录打点结束毫秒数
    }


    /**
     * 按教师 uid 识别用户
     */
    public static void identifyUser() {
        // With no stored uid the call is skipped; otherwise identify gets an empty property
        // object.
        String teacherId = SpUtils.getString("sp_user_uid", "");
        if (StringUtils.isNotEmpty(teacherId)) {
            JSONObject json = new JSONObject();
            ZhugeSDK.getInstance().identify(MyApplication.getInstance(), teacherId, json);
        }
    }

    /**
     * 发送奖励事件
     *
     * @param type  奖励类型
     * @param isPkg 是否批量奖励
     */
    public static void trackRewardEvent(String type, boolean isPkg) {
        // isPkg picks the event name, and the lesson type is always added.
        trackPropertyWithType(isPkg ? "【批量奖励】-点击-彩旗奖励" : "【个人奖励】-点击-彩旗奖励", "奖励类型", type, true);
    }

    /**
     * 继续授课（恢复课堂）
     */
    public static void trackContinueLesson(boolean isSuccess, String reason) {
        Map<String, Object> values = new HashMap<>();
        values.put("继续授课状态", isSuccess ? "成功" : "失败");
        // The reason is added only on failure, so a successful resume sends just the status and
        // lesson type.
        if (!isSuccess) {
            values.put("失败原因", reason);
        }
        trackEventWithMap("【继续授课】-点击-授课页", values, true);
    }

    /**
     * 开课
     */
    public static void trackStartLesson(boolean isRestore, String reason, int resourceNum) {
        Map<String, Object> values = new HashMap<>();
        // isRestore picks the success or failure label; the resource count is sent as a number
        // either way, the reason only on failure.
        values.put("开课状态", isRestore ? "成功" : "失败");
        values.put("资源数量", resourceNum);
        if (!isRestore) {
            values.put("开课失败原因", reason);
        }
        trackEventWithMap("【开始授课】-状态-授课页", values, true);
    }

    /**
     * 登录
     */
    public static void trackLogin(String type, boolean isSuccess, String reason) {
        Map<String, Object> values = new HashMap<>();
        // Login events go out without the lesson type.
        values.put("登录方式", type);
        if (isSuccess) {
            values.put("登录状态", "成功");
        } else {
            values.put("登录状态", "失败");
            values.put("失败原因", reason);
        }
        trackEvent("【用户登录】-状态-登录页", values);
    }

    /**
     * 学校选择方式
     */
    public static void trackSchoolSelect(String type) {
        trackProperty("【学校选择】-点击-实名登录页", "学校选择方式", type);
    }

    public static void flushEvents() {
        // Asks the SDK to send its queued events now.
        ZhugeSDK.getInstance().flush(MyApplication.getInstance());
    }
}
