/*
 * Represents a school with two ids, a name, an index key and an area, ordered for an alphabetical
 * index. getKey normalises the raw key to one upper-case letter, "#" or an empty string, and
 * compareTo sorts by that normalised key, while equals and hashCode look only at id and st_id.
 */
package com.lanvifen.wisdom.teacher.entity;

import android.support.annotation.NonNull;

import java.io.Serializable;

public class SchoolEntity implements Serializable, Comparable<SchoolEntity> {
    private String id;
    private String st_id;
    private String name;
    private String key;
    private AreaEntity areaEntity;

    public AreaEntity getAreaEntity() {
        return areaEntity;
    }

    public void setAreaEntity(AreaEntity areaEntity) {
        this.areaEntity = areaEntity;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getKey() {
        if (key == null) {
            return "";
        }
        // matches needs the whole key to be a single ASCII letter: "b" gives "B", while "ab", "1"
        // or a Chinese character all give "#".
        if (key.matches("[a-zA-Z]")) {
            return key.toUpperCase();
        } else {
            return "#";
        }
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        // A null name is read as an empty string.
        return name == null ? "" : name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSt_id() {
        return st_id;
    }

    public void setSt_id(String st_id) {
        this.st_id = st_id;
    }

    @Override
    public int compareTo(@NonNull SchoolEntity another) {
        // Entries keyed "#" sort after letter keys and equal each other. Other keys compare
        // case-insensitively, and a null key ("") sorts first.
        return "#".equals(another.getKey()) ? ("#".equals(this.getKey()) ? 0 : -1) : "#".equals(this.getKey()) ? 1 :
                this.getKey().compareToIgnoreCase(another.getKey());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || SchoolEntity.class != o.getClass()) return false;

        SchoolEntity that = (SchoolEntity) o;

        // Two null ids count as equal; name, key and areaEntity play no part in equality.
        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        return st_id != null ? st_id.equals(that.st_id) : that.st_id == null;

    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        // Mixes the same two fields as equals with the usual 31 multiplier; with both ids null the
        // hash is 0.
        result = 31 * result + (st_id != null ? st_id.hashCode() : 0);
        return result;
    }
}
