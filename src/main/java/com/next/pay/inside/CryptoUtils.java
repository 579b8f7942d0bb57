/*
 * Gives the transaction date and time from the device clock, plus a six-digit serial number
 * persisted in SharedPreUtil.
 */
package com.next.pay.inside;

import com.dd.engine.utils.SharedPreUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 交易日期、时间与流水号
 */
public class CryptoUtils {
    private static final String KEY_TRANS_LOG_NO = "trans_log_no";
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile CryptoUtils instance;

    public static CryptoUtils getInstance() {
        if (instance == null) {
            synchronized (CryptoUtils.class) {
                if (instance == null) {
                    instance = new CryptoUtils();
                }
            }
        }
        return instance;
    }

    public String getTransDate() {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
    }

    public String getTransTime() {
        return new SimpleDateFormat("HHmmss", Locale.CHINA).format(new Date());
    }

    /**
     * 6 位流水号，每次加一，999999 之后回到 000001
     */
    public synchronized String getTransLogNo() {
        // A stored 5 yields 6; a stored 999999 yields 0 + 1 = 1. The method is synchronized, so
        // two threads cannot read the same stored value and hand out the same number.
        int no = SharedPreUtil.getInt(KEY_TRANS_LOG_NO) % 999999 + 1;
        SharedPreUtil.putInt(KEY_TRANS_LOG_NO, no);
        return String.format(Locale.CHINA, "%06d", no);
    }
}
