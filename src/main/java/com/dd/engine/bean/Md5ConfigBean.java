/*
 * Carries the settings of one MD5 request as four unchecked strings: the data, the salt, the
 * digest format and the output case, left for the reader to interpret.
 */
package com.dd.engine.bean;

/**
 * md5 签名配置：data 内容，salt 盐，format 16/32 位，output 大小写
 */
public class Md5ConfigBean {
    private String data;
    private String salt;
    private String format;
    private String output;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getSalt() {
        return salt;
    }

    public void setSalt(String salt) {
        this.salt = salt;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getOutput() {
        return output;
    }

    public void setOutput(String output) {
        this.output = output;
    }
}
