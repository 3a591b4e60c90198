/*
 * Item data for one section of a unit, shown as rows through UnitAdapterSection. Only id and
 * unitName are guarded against null when read.
 */
package com.lanvifen.wisdom.teacher.entity.main;

public class UnitSectionEntity {

    private String id;
    private String unit_id;
    private String orders;
    private String name;
    private String unitName;

    public String getId() {
        // Returns the empty string when id was never set, so callers can compare or concatenate it
        // without a null check; the unguarded getters may still return null.
        return id == null? "":id;
    }

    public String getName() {
        return name;
    }

    public String getOrders() {
        return orders;
    }

    public String getUnitName() {
        return unitName == null? "":unitName;
    }

    public String getUnit_id() {
        return unit_id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrders(String orders) {
        this.orders = orders;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public void setUnit_id(String unit_id) {
        this.unit_id = unit_id;
    }
}
