/*
 * Holds one package's scan result as read from JSON, giving its name, hash and malware name along
 * with the reasons it was flagged.
 */
package app.scan.report;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

public class ScanReport {

    @SerializedName("pkgName")
    private String packageName;
    @SerializedName("sha256")
    private String sha256;
    @SerializedName("malwareName")
    private String malwareName;
    @SerializedName("unknownInstaller")
    private String unknownInstaller;
    @SerializedName("reason")
    private ArrayList<ReportReason> reason;


    /**
     * The String getters turn an absent field into an empty string, so callers never get null from
     * them.
     */
    public String getMalwareName() {
        return malwareName == null ? "" : malwareName;
    }

    public String getPackageName() {
        return packageName == null ? "" : packageName;
    }

    public String getSha256() {
        return sha256 == null ? "" : sha256;
    }

    /**
     * Both reason checks read the list directly, so a report read without a reason field throws
     * NullPointerException here.
     */
    public boolean hasReason(ReportReason reason) {
        return this.reason.contains(reason);
    }

    public boolean isSpyware() {
        return reason.contains(ReportReason.onSpywareList);
    }
}
