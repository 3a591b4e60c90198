/*
 * A read-only lesson item; it is Serializable so it can be passed whole as an Intent extra, and
 * url points at the item's content.
 */
package com.lanvifen.wisdom.teacher.entity;

import java.io.Serializable;

/**
 * One item of a lesson. type: 0 PPT, 2 audio, 3 video, 4 website, 5 picture, 6 document, other
 * values exercise. status: 1 published, 2 ended.
 */
public class WisdomExerciseEntity implements Serializable {
    private int type;
    private int status;
    private String name;
    private String url;

    public String getName() {
        return name;
    }

    public int getStatus() {
        return status;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }
}
