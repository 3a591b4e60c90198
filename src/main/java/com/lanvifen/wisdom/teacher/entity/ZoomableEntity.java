/*
 * Serializable pairing of a URL list and an int position; the list placed here must itself be
 * serializable, or writing the entity fails.
 */
package com.lanvifen.wisdom.teacher.entity;

import java.io.Serializable;
import java.util.List;

public class ZoomableEntity implements Serializable {
    private int position;
    private List<String> url;

    public int getPosition() {
        return position;
    }

    public List<String> getUrl() {
        return url;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setUrl(List<String> url) {
        this.url = url;
    }
}
