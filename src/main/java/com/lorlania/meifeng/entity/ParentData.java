/*
 * A plain holder for one construction project, filled through its setters and read through its
 * getters, for example by PopupProjectAdapter for the name.
 */
package com.lorlania.meifeng.entity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 施工项目: its id, name, unit and the materials under it
 */
public class ParentData {
    private String id;
    private String name;
    private String unit;
    /**
     * The materials, one map per row; getList returns this same list, not a copy, so edits through
     * it change this object.
     */
    private ArrayList<HashMap<String, Object>> list;

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Null until setName is called.
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public ArrayList<HashMap<String, Object>> getList() {
        return list;
    }

    public void setList(ArrayList<HashMap<String, Object>> list) {
        this.list = list;
    }
}
