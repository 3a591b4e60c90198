/*
 * Bundles an event record: a type string, an event name and a map whose values may be any object;
 * all three are stored and returned as given, with null left as null.
 */
package com.lanvifen.wisdom.teacher.entity;

import java.util.Map;

public class ZhugeEntity {
    private String type;
    private String event;
    private Map<String, Object> maps;

    public String getEvent() {
        return event;
    }

    public Map<String, Object> getMaps() {
        return maps;
    }

    public String getType() {
        return type;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public void setMaps(Map<String, Object> maps) {
        this.maps = maps;
    }

    public void setType(String type) {
        this.type = type;
    }
}
