/*
 * Root of the area tree: a read-only id and name, and getCity returns null when no city list was
 * set.
 */
package com.lanvifen.wisdom.teacher.entity;

import java.util.List;

/**
 * A province of the area list, with its cities.
 */
public class ProvinceEntity {
    private String id;
    private String name;
    private List<CityEntity> city;

    public List<CityEntity> getCity() {
        return city;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
