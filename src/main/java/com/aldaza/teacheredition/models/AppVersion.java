/*
 * Carries the code, name and update notes of a newer release; it has no constructor of its own, so
 * each field stays null or zero until its setter is called.
 */
package com.aldaza.teacheredition.models;

/**
 * A newer app version read from the version manifest.
 */
public class AppVersion {
    private int versionCode;
    private String versionName;
    private String updateContent;

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getUpdateContent() {
        return updateContent;
    }

    public void setUpdateContent(String updateContent) {
        this.updateContent = updateContent;
    }
}
