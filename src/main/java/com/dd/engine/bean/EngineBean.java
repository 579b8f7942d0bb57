/*
 * Holds the meta value of the older meta format as an untyped object.
 */
package com.dd.engine.bean;

/**
 * 旧版 meta
 */
public class EngineBean {

    private Object meta;

    public Object getMeta() {
        return meta;
    }

    public void setMeta(Object meta) {
        this.meta = meta;
    }
}
