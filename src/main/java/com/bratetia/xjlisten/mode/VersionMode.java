/*
 * Read-only version info: version text, description and download url. All are Strings that are
 * null when absent.
 */
package com.bratetia.xjlisten.mode;

/**
 * 最新版本(/api/getLatestVersion),url 为 apk 下载地址
 */
public class VersionMode {
    private String version;
    private String description;
    private String url;

    public String getVersion() {
        return version;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }
}
