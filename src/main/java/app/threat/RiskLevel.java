/*
 * Ranks threat severity by integer risk, NONE (-1) lowest, MALWARE (3) highest.
 */
package app.threat;

public enum RiskLevel {

    NONE(-1),
    INFORMATIVE(0),
    WARNING(1),
    SUSPICIOUS(2),
    MALWARE(3);

    private final int risk;

    RiskLevel(int risk) {
        this.risk = risk;
    }

    public int risk() {
        return risk;
    }
}
