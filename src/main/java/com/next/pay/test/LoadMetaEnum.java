/*
 * Maps the meta-loading modes to display labels, with codes 0, 1 and 2 that equal each constant's
 * ordinal. Because of that match, TestLoadConfig can use a dialog row position as a code.
 * getDesc(int) looks up a label by code, and getDescArr lists the labels in row order.
 */
package com.next.pay.test;

public enum LoadMetaEnum
{
    /**
     * 新的mete格式,不校验md5值
     */
    LOAD_META_0(0, "新mete格式,不校验MD5"),
    /**
     * 新的meta格式, 校验md5值
     */
    LOAD_META_1(1, "新mete格式,校验MD5"),
    /**
     * 旧的meta格式
     */
    LOAD_META_2(2, "旧mete格式");

    private int code;
    private String desc;

    LoadMetaEnum(int code, String desc)
    {
        this.code = code;
        this.desc = desc;
    }

    public int getCode()
    {
        return code;
    }

    public String getDesc()
    {
        return desc;
    }

    public static String getDesc(int value)
    {
        for (LoadMetaEnum lme : LoadMetaEnum.values())
        {
            if (lme.getCode() == value)
            {
                return lme.getDesc();
            }
        }

        // An unknown code yields an empty label rather than null; for example, getDesc(3) returns
        // "".
        return "";
    }

    public static String[] getDescArr()
    {
        // The labels are filled in ordinal order, which is also code order here, so labels[i]
        // describes code i.
        String[] items = new String[LoadMetaEnum.values().length];
        int index = 0;

        for (LoadMetaEnum lme : LoadMetaEnum.values())
        {
            items[index++] = lme.getDesc();
        }

        return items;
    }
}
