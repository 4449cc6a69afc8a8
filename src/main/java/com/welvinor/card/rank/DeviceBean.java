/*
 * Plain data holder with one getter and setter per field and no checks; any string never set stays
 * null and dtype stays 0.
 */
package com.welvinor.card.rank;

/**
 * 请求设备信息
 */
public class DeviceBean {
    private String version;
    private String channel;
    private String lang;
    private int dtype;
    private String did;
    private String country;

    public String getVersion() { return version; }
    public void setVersion(String version) { this.version = version; }
    public String getChannel() { return channel; }
    public void setChannel(String channel) { this.channel = channel; }
    public String getLang() { return lang; }
    public void setLang(String lang) { this.lang = lang; }
    public int getDtype() { return dtype; }
    public void setDtype(int dtype) { this.dtype = dtype; }
    public String getDid() { return did; }
    public void setDid(String did) { this.did = did; }
    public String getCountry() { return country; }
    public void setCountry(String country) { this.country = country; }
}
