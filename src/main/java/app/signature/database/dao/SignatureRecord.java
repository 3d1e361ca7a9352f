/*
 * Value type for one signature row, a hash plus a malware label, whose equals lets a signature be
 * matched against other signatures, scan reports and user apps.
 */
package app.signature.database.dao;

import app.scan.report.ScanReport;
import app.userapp.store.UserApp;

public class SignatureRecord {

    public String sha256;

    public String malware;

    public SignatureRecord(String sha256) {
        this.sha256 = sha256;
        this.malware = "";
    }

    public SignatureRecord(String sha256, String malware) {
        this.sha256 = sha256;
        this.malware = malware;
    }

    @Override
    public boolean equals(Object object) {
        // Hashes compare ignoring case, while package names compare exactly, so the sha256 field
        // may also match by package name; any other type falls back to identity.
        if (object instanceof SignatureRecord)
            return sha256.equalsIgnoreCase(((SignatureRecord) object).sha256);
        else if (object instanceof ScanReport)
            return sha256.equals(((ScanReport) object).getPackageName())
                    || sha256.equalsIgnoreCase(((ScanReport) object).getSha256());
        else if (object instanceof UserApp)
            return sha256.equals(((UserApp) object).packageName)
                    || sha256.equalsIgnoreCase(((UserApp) object).sha1)
                    || sha256.equalsIgnoreCase(((UserApp) object).sha256);
        else
            return super.equals(object);
    }
}
