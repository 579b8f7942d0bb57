/*
 * Lists the selectable run targets with codes 0 to 5, each equal to its constant's ordinal.
 * getDescArr supplies the single-choice rows for TestLoadConfig's target dialog, where the chosen
 * row index is stored directly as the code. getDesc(int) maps a stored code back to its label.
 */
package com.next.pay.test;

public enum RunTargetsEnum
{
    RUN_TARGETS_0(0, "新云钱包"),
    RUN_TARGETS_1(1, "易卡mpos"),
    RUN_TARGETS_2(2, "易卡NFC"),
    RUN_TARGETS_3(3, "推广通"),
    RUN_TARGETS_4(4, "易卡"),
    RUN_TARGETS_5(5, "乐享");

    private int code;
    private String desc;

    RunTargetsEnum(int code, String desc)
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
        for (RunTargetsEnum lme : values())
        {
            if (lme.getCode() == value)
            {
                return lme.getDesc();
            }
        }

        // Any code outside 0 to 5, such as -1, returns an empty string instead of null.
        return "";
    }

    public static String[] getDescArr()
    {
        String[] items = new String[values().length];
        int index = 0;

        for (RunTargetsEnum lme : RunTargetsEnum.values())
        {
            items[index++] = lme.getDesc();
        }

        return items;
    }
}
