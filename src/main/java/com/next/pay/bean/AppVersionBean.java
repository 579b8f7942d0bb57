/*
 * Plain string holder for app version and upgrade details, from the version status and upgrade
 * type to the package download address, with one getter and setter per field. Nothing here parses
 * or checks the values. Each stays null until its setter is called, so readers must handle absent
 * fields.
 */
package com.next.pay.bean;

/**
 * 版本信息
 */
public class AppVersionBean {

    private String versionId;
    private String currentVersionStatus;
    /**
     * Kept as text; what its values mean is decided by the code that reads it.
     */
    private String upgradeType;
    private String upgradePoint;
    private String upgradePointContent;
    private String apkUrl;

    public String getVersionId() {
        return versionId;
    }

    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }

    public String getCurrentVersionStatus() {
        return currentVersionStatus;
    }

    public void setCurrentVersionStatus(String currentVersionStatus) {
        this.currentVersionStatus = currentVersionStatus;
    }

    public String getUpgradeType() {
        return upgradeType;
    }

    public void setUpgradeType(String upgradeType) {
        this.upgradeType = upgradeType;
    }

    public String getUpgradePoint() {
        return upgradePoint;
    }

    public void setUpgradePoint(String upgradePoint) {
        this.upgradePoint = upgradePoint;
    }

    public String getUpgradePointContent() {
        return upgradePointContent;
    }

    public void setUpgradePointContent(String upgradePointContent) {
        this.upgradePointContent = upgradePointContent;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }
}
