package com.next.pay;

/**
 * 构建信息（代替 Gradle 生成的 BuildConfig）
 */
public final class BuildConfig {
    public static final String BUILD_TYPE = "debug";
}
