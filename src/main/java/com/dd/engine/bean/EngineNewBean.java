/*
 * Holds the meta value of the newer meta format as an untyped object, with no type checks.
 */
package com.dd.engine.bean;

/**
 * 新版 meta
 */
public class EngineNewBean {

    private Object meta;

    public Object getMeta() {
        return meta;
    }

    public void setMeta(Object meta) {
        this.meta = meta;
    }
}
