/*
 * Plain data holder for update information: version name and code, a force-update flag, three
 * dialog texts, an array of Package entries and release notes. Apart from getters and setters, it
 * joins the release notes into one text and looks up a package by name. toString uses
 * Arrays.toString, so the contents of both arrays are printed rather than array identities.
 */
package com.example.msi.platformforup.updater.gson;

import java.util.Arrays;

public class VersionInfo {
    private String versionName;

    private int latestVersionCode;

    private boolean forceUpdate;

    private String alertTitle;
    private String agreeTitle;
    private String cancelTitle;

    private Package[] packages;

    private String[] releaseNotes;


    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getLatestVersionCode() {
        return latestVersionCode;
    }

    public void setLatestVersionCode(int latestVersionCode) {
        this.latestVersionCode = latestVersionCode;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public String getAlertTitle() {
        return alertTitle;
    }

    public void setAlertTitle(String alertTitle) {
        this.alertTitle = alertTitle;
    }

    public String getAgreeTitle() {
        return agreeTitle;
    }

    public void setAgreeTitle(String agreeTitle) {
        this.agreeTitle = agreeTitle;
    }

    public String getCancelTitle() {
        return cancelTitle;
    }

    public void setCancelTitle(String cancelTitle) {
        this.cancelTitle = cancelTitle;
    }

    public Package[] getPackages() {
        return packages;
    }

    public void setPackages(Package[] packages) {
        this.packages = packages;
    }

    public String[] getReleaseNotes() {
        return releaseNotes;
    }

    /**
     * Appends each note followed by '\n', so {"a", "b"} gives "a\nb\n" and an empty array gives
     * "". releaseNotes must be set first, because looping over a null array throws
     * NullPointerException.
     */
    public String getReleaseNotesString() {
        StringBuilder sb =  new StringBuilder();
        for (String note : releaseNotes) {
            sb.append(note);
            sb.append('\n');
        }
        return sb.toString();
    }

    public void setReleaseNotes(String[] releaseNotes) {
        this.releaseNotes = releaseNotes;
    }

    /**
     * Scans the packages in array order and returns the first one whose package name equals the
     * argument, or null if none matches. packages must be non-null. Because equals is called on
     * each package's own name, a package with a null name throws when it is reached.
     */
    public Package selectPackageByName(String name) {
        for (Package pkg : getPackages()) {
            if (pkg.getPackageName().equals(name))
                return pkg;
        }
        return null;
    }

    @Override
    public String toString() {
        return "VersionInfo{" +
                "versionName='" + versionName + '\'' +
                ", latestVersionCode=" + latestVersionCode +
                ", forceUpdate=" + forceUpdate +
                ", alertTitle='" + alertTitle + '\'' +
                ", agreeTitle='" + agreeTitle + '\'' +
                ", cancelTitle='" + cancelTitle + '\'' +
                ", packages=" + Arrays.toString(packages) +
                ", releaseNotes=" + Arrays.toString(releaseNotes) +
                '}';
    }
}
