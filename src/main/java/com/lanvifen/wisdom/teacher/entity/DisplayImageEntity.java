/*
 * Holds a list of URL strings and an int position; the setter stores the given list itself and the
 * getter returns that same list, so later changes through either reference are shared.
 */
package com.lanvifen.wisdom.teacher.entity;

import java.util.ArrayList;

public class DisplayImageEntity {
    private int position;
    private ArrayList<String> url;

    public int getPosition() {
        return position;
    }

    public ArrayList<String> getUrl() {
        return url;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setUrl(ArrayList<String> url) {
        this.url = url;
    }
}
