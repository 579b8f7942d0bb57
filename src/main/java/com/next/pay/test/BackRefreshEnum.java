/*
 * Pairs a boolean flag with a display label and offers two lookups: the label for a given flag,
 * and all labels in declaration order. TestLoadConfig shows that array as single-choice rows, so
 * row 0 stands for false and row 1 for true.
 */
package com.next.pay.test;

public enum  BackRefreshEnum {
    BACK_REFRESH_0(false,"否"), BACK_REFRESH_1(true,"是");
    private boolean code;
    private String desc;

    BackRefreshEnum(boolean code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public boolean getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public static String getDesc(boolean value)
    {
        for (BackRefreshEnum lme : BackRefreshEnum.values())
        {
            if (lme.getCode() == value)
            {
                return lme.getDesc();
            }
        }

        return "";
    }

    public static String[] getDescArr()
    {
        // The array is sized from values() and filled in ordinal order, so each label's index is
        // its row position in a dialog.
        String[] items = new String[BackRefreshEnum.values().length];
        int index = 0;

        for (BackRefreshEnum lme : BackRefreshEnum.values())
        {
            items[index++] = lme.getDesc();
        }

        return items;
    }
}
