/*
 * Pairs an event name with a map of string parameters, both stored and read back through plain
 * accessors.
 */
package com.lanvifen.wisdom.teacher.entity;

import java.util.Map;

public class UMengMapEntity {

    private String event;
    private Map<String, String> maps;

    public String getEvent() {
        // A null event is read as an empty string.
        return event == null ? "" : event;
    }

    public Map<String, String> getMaps() {
        return maps;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public void setMaps(Map<String, String> maps) {
        this.maps = maps;
    }
}
