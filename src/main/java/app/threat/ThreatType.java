/*
 * Enumerates known threat categories, each pairing a RiskLevel with a map from language code to
 * display name. Five constants take their name maps from ScanRule.RuleTag objects, and the rest
 * fill the map inline through anonymous HashMap subclasses with instance initializers.
 */
package app.threat;

import app.scan.rules.ScanRule;

import java.util.HashMap;

public enum ThreatType {

    NeverScanned(RiskLevel.WARNING, ScanRule.RuleTag.createNeverScanned().getNames()),
    CloudOutdated(RiskLevel.WARNING, new ScanRule.RuleTag("CloudOutdated", RiskLevel.WARNING).getNames()),
    UntrustedSource(RiskLevel.WARNING, ScanRule.RuleTag.createUntrustedSource().getNames()),

    FakeApp(RiskLevel.MALWARE, ScanRule.RuleTag.createFakeApp().getNames()),
    Malware(RiskLevel.MALWARE, ScanRule.RuleTag.createMalware().getNames()),

    /**
     * Keys are language codes, and a lookup for a language not listed here returns null from the
     * map, so callers need their own fallback.
     */
    LotsOfAds(RiskLevel.WARNING, new HashMap<String, String>() {{
        put("en", "Many Ads");
        put("de", "Viel Werbung");
        put("es", "Publicidad abusiva");
        put("fa", "تبلیغات زیاد");

        put("hu", "Sok hirdetés");
        put("ru", "Много объявлений");
    }}),

    Suspicious(RiskLevel.SUSPICIOUS, new HashMap<String, String>() {{
        put("en", "Suspicious");
        put("de", "Verdächtig");
        put("es", "Desconfianza o sospecha");
        put("fa", "مشکوک");

        put("hu", "Gyanús");
        put("ru", "подозрительный");
    }}),
    ChinesePorn(RiskLevel.SUSPICIOUS, new HashMap<String, String>() {{
        put("en", "Chinese Porn");
        put("de", "Chinesische Porno-App");
        put("es", "Pornografía");
        put("fa", "انجمن چینی");

        put("hu", "Kínai pornó");
        put("ru", "китайский порно");
    }}),
    /**
     * Carries only an English name, so a lookup with any other language code misses.
     */
    mSpy(RiskLevel.SUSPICIOUS, new HashMap<String, String>() {{
        put("en", "mSpy");
    }});



    private final RiskLevel type;
    private final HashMap<String, String> names;

    ThreatType(RiskLevel type, HashMap<String, String> names) {
        this.type = type;
        this.names = names;
    }

    public HashMap<String, String> names() {
        return names;
    }

    /**
     * Returns the constant's declared name, such as "ChinesePorn", not any localized name.
     */
    @Override
    public String toString() {
        return super.toString();
    }

    public RiskLevel type() {
        return type;
    }
}
