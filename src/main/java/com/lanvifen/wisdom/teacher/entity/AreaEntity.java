/*
 * A plain Serializable value object, so one area can travel between screens as an Intent extra.
 * Each level is kept as an id and name pair. An area is either built whole through the
 * six-argument constructor or filled in step by step through the setters, starting from the empty
 * one.
 */
package com.lanvifen.wisdom.teacher.entity;

import java.io.Serializable;

/**
 * Province, city and county of the chosen school, passed between the login screens.
 */
public class AreaEntity implements Serializable {
    private String provinceId;
    private String provinceName;
    private String cityId;
    private String cityName;
    private String countyId;
    private String countyName;

    /**
     * Leaves every field null, ready for the setters.
     */
    public AreaEntity() {
    }

    /**
     * Sets all three levels at once; the arguments go province, city, county, each id before its
     * name.
     */
    public AreaEntity(String provinceId, String provinceName, String cityId, String cityName,
                      String countyId, String countyName) {
        this.provinceId = provinceId;
        this.provinceName = provinceName;
        this.cityId = cityId;
        this.cityName = cityName;
        this.countyId = countyId;
        this.countyName = countyName;
    }

    public String getCityId() {
        return cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public String getCountyId() {
        return countyId;
    }

    public String getCountyName() {
        return countyName;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setCountyId(String countyId) {
        this.countyId = countyId;
    }

    public void setCountyName(String countyName) {
        this.countyName = countyName;
    }

    public void setProvinceId(String provinceId) {
        this.provinceId = provinceId;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }
}
