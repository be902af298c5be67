/*
 * Stand-in for LG's MDM application state record, which LG firmware provides and AOSP and
 * Robolectric lack. For a package it holds the launch, installation and uninstallation states:
 * 1 allowed, 2 blocked, 0 not set.
 */
package com.lge.mdm.config;

public class LGMDMApplicationState {
    private String packageName;
    private int enable;
    private int allowInstallation;
    private int allowUninstallation;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public int getAllowInstallation() {
        return allowInstallation;
    }

    public void setAllowInstallation(int allowInstallation) {
        this.allowInstallation = allowInstallation;
    }

    public int getAllowUninstallation() {
        return allowUninstallation;
    }

    public void setAllowUninstallation(int allowUninstallation) {
        this.allowUninstallation = allowUninstallation;
    }

    @Override
    public String toString() {
        return "LGMDMApplicationState{packageName=" + packageName + ", enable=" + enable
                + ", allowInstallation=" + allowInstallation + ", allowUninstallation=" + allowUninstallation + '}';
    }
}
