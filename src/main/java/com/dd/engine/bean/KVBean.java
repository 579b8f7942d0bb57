/*
 * One selector entry with a name, a code and its child entries, so nested value lists form a tree
 * of levels.
 */
package com.dd.engine.bean;

import java.util.ArrayList;

/**
 * 选择器的一项：名称、编码、下一级（value）
 */
public class KVBean {

    private String name;
    private String code;
    // 末级没有 value 时为空列表
    private ArrayList<KVBean> value = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public ArrayList<KVBean> getValue() {
        return value;
    }

    /**
     * This setter can replace the default empty list with null, so after setValue a reader cannot
     * count on a non-null list.
     */
    public void setValue(ArrayList<KVBean> value) {
        this.value = value;
    }
}
