/*
 * Holds one flagged package: its name, an optional malware name, an optional installer and a list
 * of reason types. isThreat and isWarning classify the package by those reasons, so one package
 * can be both a threat and a warning.
 */
package com.renneza.deepdetective.scan.signature;

import android.content.Context;

import java.util.ArrayList;

public class Spyware {

    private final String pkgName;
    private String malwareName = "";

    private String unknownInstaller = "";

    /**
     * A list given to the constructor is kept by reference, and getReason returns the same list,
     * so changes made outside show up here.
     */
    private ArrayList<SpywareReason.Type> reason = new ArrayList<>();

    /**
     * Creates a new Spyware instance
     *
     * @param pkgName Package name of the spyware
     */
    public Spyware(String pkgName) {
        this.pkgName = pkgName;
    }

    /**
     * Creates a new Spyware instance
     *
     * @param pkgName    Package name of the spyware
     * @param reason     ArrayList of reasons for the detected package
     */
    public Spyware(String pkgName, ArrayList<SpywareReason.Type> reason) {
        this.pkgName = pkgName;
        this.reason = reason;
    }

    public void addReason(SpywareReason.Type type) {
        // Duplicates are skipped here, but a list passed to the constructor is kept as given.
        if (!reason.contains(type)) reason.add(type);
    }

    public void setMalwareName(String malwareName) {
        this.malwareName = malwareName;
    }

    public String getMalwareName() {
        return malwareName;
    }

    public String getPkgName() {
        return pkgName;
    }

    public ArrayList<SpywareReason.Type> getReason() {
        return reason;
    }

    public void setUnknownInstaller(String unknownInstaller) {
        this.unknownInstaller = unknownInstaller;
    }

    /**
     * The context argument is not used.
     */
    public String getUnknownInstaller(Context context) {
        return unknownInstaller;
    }

    public boolean is(SpywareReason.Type reason) {
        return this.reason.contains(reason);
    }

    public boolean isThreat() {
        return this.reason.contains(SpywareReason.Type.onSpywareList);
    }

    /**
     * Any one of the three reasons other than onSpywareList makes a warning.
     */
    public boolean isWarning() {
        return this.reason.contains(SpywareReason.Type.unknownInstaller) || this.reason.contains(SpywareReason.Type.neverScanned) || this.reason.contains(SpywareReason.Type.autoSiganturesOff);
    }

    @Override
    public String toString() {
        return "Spyware {PkgName: " + getPkgName() + "; Reason: " + getReason().toString() + "; UnknownInstaller: " + unknownInstaller + "};";
    }
}
