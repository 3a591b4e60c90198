/*
 * Holds one page of school search results. The outer class carries the overall match count and the
 * page's list. Each SchoolEntity row holds the school and its province, city and county ids and
 * names. Through getItemType it acts as a MultiItemEntity, so one list can mix history rows with
 * server rows.
 */
package com.lanvifen.wisdom.teacher.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * One page of a school search: the total number of matches and this page's schools.
 */
public class SearchSchoolEntity {
    /**
     * Counts every match of the search, so it can be larger than the size of this page's list.
     */
    private int total;
    private List<SchoolEntity> list;

    public List<SchoolEntity> getList() {
        return list;
    }

    public int getTotal() {
        return total;
    }

    /**
     * A row of the search list: type 1 is a search-history entry (school_name only), type 2 a
     * school from the server.
     */
    public static class SchoolEntity implements MultiItemEntity {
        /**
         * Defaults to 2, so a school read from the server is a server row without any setType
         * call; only a history row needs setType(1).
         */
        private int type = 2;
        private String school_id;
        private String school_name;
        private String province_id;
        private String province_name;
        private String city_id;
        private String city_name;
        private String county_id;
        private String county_name;

        /**
         * BaseQuickAdapter's multi-type support reads this value to pick the row layout, so it has
         * to stay 1 or 2.
         */
        @Override
        public int getItemType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getSchool_id() {
            return school_id;
        }

        public String getSchool_name() {
            return school_name;
        }

        /**
         * The only setter besides setType: a history row is made by setting its school name, and
         * its ids stay null.
         */
        public void setSchool_name(String school_name) {
            this.school_name = school_name;
        }

        public String getProvince_id() {
            return province_id;
        }

        public String getProvince_name() {
            return province_name;
        }

        public String getCity_id() {
            return city_id;
        }

        public String getCity_name() {
            return city_name;
        }

        public String getCounty_id() {
            return county_id;
        }

        public String getCounty_name() {
            return county_name;
        }
    }
}
