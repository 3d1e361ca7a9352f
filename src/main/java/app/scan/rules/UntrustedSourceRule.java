/*
 * Flags a package whose installer is outside a supplied list of trusted installers; the rule is
 * built in code rather than read from JSON. It overrides matches and every metadata getter, so its
 * inherited fields stay unset and it returns a fixed name, WARNING level, descriptions and tag.
 */
package app.scan.rules;

import app.threat.RiskLevel;
import app.threat.pkg.PackageReport;
import java.util.ArrayList;
import java.util.HashMap;

public class UntrustedSourceRule extends ScanRule {

    /**
     * Installer names compared against report.getInstaller(); the constructor keeps the list
     * passed in by reference.
     */
    public ArrayList<String> trustedInstallers;

    public UntrustedSourceRule(ArrayList<String> trustedInstallers) {
        this.trustedInstallers = trustedInstallers;
    }

    @Override
    public app.threat.match.ThreatMatch matches(PackageReport report) {
        // Skips verified reports, the two listed package-name prefixes and reports with no
        // installer. Only an installer missing from trustedInstallers matches: installer "x" with
        // trusted list ["y"] yields a match.
        if (!report.verified && !report.appInfo.packageName.startsWith("com.acmeguard") && !report.appInfo.packageName.startsWith("com.acmegaurd") && report.getInstaller() != null && !trustedInstallers.contains(report.getInstaller())) {
            return new app.threat.match.ThreatMatch(this);
        } else {
            return null;
        }
    }

    @Override
    public RiskLevel getType() {
        return RiskLevel.WARNING;
    }

    @Override
    public RuleMeta getMeta() {
        // Builds a new meta object on each call, with descriptions keyed by language code that use
        // an {appname} placeholder.
        return new ScanRule.RuleMeta(9, true, false, new HashMap<>() {{
            put("en", "{appname} contains a warning: It is installed by an untrusted source.");
            put("de", "{appname} enthält eine informative Warnung: Die app wurde von einer nicht vertrauenswürdigen Quelle installiert.");
            put("es", "{appname} contiene una advertencia informativa: Ha sido instalada por fuente desconocida de terceros.");
            put("fa", "توسط یک منبع غیرقابل اعتماد نصب شده است.");
            put("hu", "{appname} informatív figyelmeztetést tartalmaz: Nem megbízható forrásból telepítve.");
            put("ru", "{appname} содержит информационное предупреждение: приложение установлено ненадежным источником.");
        }});
    }

    @Override
    public String getName() {
        return "Android.UntrustedSources";
    }

    @Override
    public RuleTag[] getTags() {
        return new RuleTag[] { RuleTag.createUntrustedSource() };
    }
}
