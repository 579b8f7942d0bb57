/*
 * Top level of a selector's data: a title plus the first-level KVBean list, whose entries nest
 * further levels through their own value lists.
 */
package com.dd.engine.bean;

import java.util.ArrayList;

/**
 * 选择器数据：标题和第一级列表
 */
public class SelectBean {

    private String title;
    private ArrayList<KVBean> data;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<KVBean> getData() {
        return data;
    }

    public void setData(ArrayList<KVBean> data) {
        this.data = data;
    }
}
