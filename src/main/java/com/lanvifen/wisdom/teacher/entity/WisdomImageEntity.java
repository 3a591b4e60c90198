/*
 * A read-only holder for one image url.
 */
package com.lanvifen.wisdom.teacher.entity;

/**
 * One page image of a PPT.
 */
public class WisdomImageEntity {
    private String url;

    public String getUrl() {
        return url;
    }
}
