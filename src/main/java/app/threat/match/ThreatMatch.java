/*
 * Accumulates one package's scan result: the highest risk level seen, the names of the rules that
 * fired, their tags bucketed by level, and localized descriptions. A match starts from one
 * ScanRule or from a package name, and mergeFrom folds other matches in, only ever raising the
 * level and taking unions of tags and rule names. getTags also converts tags stored in an older
 * ThreatType format. Equality uses only the package name, while hashValue and tagHash fingerprint
 * the content.
 */
package app.threat.match;

import androidx.annotation.NonNull;

import app.scan.rules.ScanRule;
import app.threat.RiskLevel;
import app.threat.ThreatType;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;

public class ThreatMatch {

    @SerializedName("sha256")
    private String sha256;

    @SerializedName("malwareName")
    private String malwareName;

    /**
     * Starts at NONE (risk -1) so that raiseType accepts even an INFORMATIVE first rule.
     */
    @SerializedName("type")
    private RiskLevel type = RiskLevel.NONE;

    /**
     * Rule names kept in first-seen order, and every add checks contains first so names stay
     * unique.
     */
    @SerializedName("detected_rules")
    private ArrayList<String> detectedRules = new ArrayList<>();

    /**
     * One insertion-ordered set per risk level; addTag routes each tag by its own level, not the
     * match's.
     */
    @SerializedName("tags_I_rule")
    private LinkedHashSet<ScanRule.RuleTag> tagsIRule = new LinkedHashSet<>();

    @SerializedName("tags_W_rule")
    private LinkedHashSet<ScanRule.RuleTag> tagsWRule = new LinkedHashSet<>();

    @SerializedName("tags_S_rule")
    private LinkedHashSet<ScanRule.RuleTag> tagsSRule = new LinkedHashSet<>();

    @SerializedName("tags_M_rule")
    private LinkedHashSet<ScanRule.RuleTag> tagsMRule = new LinkedHashSet<>();

    //legacy raw tags, migrated into the rule tags by getTags()
    @SerializedName("tags_I")
    private LinkedHashSet<ThreatType> tagsI = new LinkedHashSet<>();

    @SerializedName("tags_W")
    private LinkedHashSet<ThreatType> tagsW = new LinkedHashSet<>();

    @SerializedName("tags_S")
    private LinkedHashSet<ThreatType> tagsS = new LinkedHashSet<>();

    @SerializedName("tags_M")
    private LinkedHashSet<ThreatType> tagsM = new LinkedHashSet<>();

    @SerializedName("desc")
    private HashMap<String, String> descriptions;

    @SerializedName("pkgName")
    private String packageName;

    /**
     * Raises the level to the rule's own, records its name once, files each of its tags, and takes
     * the rule's description map as is.
     */
    public ThreatMatch(@NonNull ScanRule detectedRule) {
        this.raiseType(detectedRule.getType());

        String ruleName = detectedRule.getName();
        if (!detectedRules.contains(ruleName))
            detectedRules.add(ruleName);

        ScanRule.RuleTag[] tags = detectedRule.getTags();
        for (ScanRule.RuleTag tag : tags) {
            this.addTag(tag);
        }

        this.descriptions = detectedRule.getMeta().getDesc();
    }

    /**
     * Leaves type at NONE, every tag set empty and descriptions null.
     */
    public ThreatMatch(String packageName) {
        this.packageName = packageName;
    }

    @NonNull
    public ThreatMatch addTag(@NonNull ScanRule.RuleTag tag) {


        // A tag whose level is NONE matches no case and is dropped without error.
        switch (tag.getType()) {
            case INFORMATIVE:
                tagsIRule.add(tag);
                break;

            case WARNING:
                tagsWRule.add(tag);
                break;

            case SUSPICIOUS:
                tagsSRule.add(tag);
                break;

            case MALWARE:
                tagsMRule.add(tag);
                break;
        }

        return this;
    }

    public void mergeFrom(@NonNull ThreatMatch match) {
        if (match == null)
            return;

        //Choose description
        // Always prioritize descriptions whose threat type is stronger
        // if risk level is same, keep the local one unless it is empty
        if (type.risk() < match.type.risk()) {
            this.descriptions = match.descriptions;
        } else {
            HashMap<String, String> localDesc = this.descriptions == null ? new HashMap<String, String>() : this.descriptions;

            if (localDesc.isEmpty()) {
                this.descriptions = match.descriptions;
            }
        }

        // Must come after the description choice, because raising first would make both levels
        // equal and the stronger match's description would never be taken. Example: local WARNING
        // and incoming MALWARE takes the incoming map, then the level becomes MALWARE.
        raiseType(match.type);
        tagsIRule.addAll(match.tagsIRule);
        tagsWRule.addAll(match.tagsWRule);
        tagsSRule.addAll(match.tagsSRule);
        tagsMRule.addAll(match.tagsMRule);

        //merge detected rules
        for (String rule : match.detectedRules) {
            if (!this.detectedRules.contains(rule))
                this.detectedRules.add(rule);
        }
    }


    /**
     * Looks up the exact locale key, then "en", then returns an empty string; e.g. "fa" absent
     * with "en" present yields the English text.
     */
    public String localizedDescription(String locale) {

        if (descriptions != null) {
            if (descriptions.containsKey(locale))
                return descriptions.get(locale);

            if (descriptions.containsKey("en"))
                return descriptions.get("en");
        }
        return "";
    }


    /**
     * Sums the hashes of level, combined tags, descriptions (null counted as an empty map, hash 0)
     * and malware name, with int overflow simply wrapping. Calling it also runs the legacy
     * migration in getTags.
     */
    public int hashValue() {

        return
                type.hashCode()
                        + getTags().hashCode()
                        + ((descriptions == null) ? new HashMap<String, String>() : descriptions).hashCode()
                        + getMalwareName().hashCode();
    }

    /**
     * Normalizes both null and the literal text "null" to an empty string and stores it, so later
     * calls and hashes see "".
     */
    public String getMalwareName() {
        if (malwareName == null || malwareName.equals("null"))
            malwareName = "";

        return malwareName;
    }

    @Override
    public boolean equals(Object obj) {

        // Two matches are equal whenever their package names are equal, regardless of level, tags
        // or rules; a null name compares as "".
        if (obj instanceof ThreatMatch) {
            return this.getPackageName().equals(((ThreatMatch) obj).getPackageName());
        }

        return super.equals(obj);
    }

    /**
     * Consistent with equals because it hashes only the package name.
     */
    @Override
    public int hashCode() {
        return getPackageName().hashCode();
    }

    public String getPackageName() {
        if (packageName == null)
            packageName = "";

        return packageName;
    }

    public String getSha256() {
        if (sha256 == null)
            sha256 = "";

        return sha256;
    }

    /**
     * Returns a fresh set ordered malware, suspicious, warning, informative, so editing it does
     * not change the match.
     */
    public LinkedHashSet<ScanRule.RuleTag> getTags() {
        LinkedHashSet<ScanRule.RuleTag> combinedTags = new LinkedHashSet<>();

        //Backward compatible support, tags in old format migrate to new format
        if (tagsMRule == null) {
            // When a rule-tag set is null it is rebuilt from the legacy ThreatType set of the same
            // level, which is then emptied so the conversion happens once.
            tagsMRule = new LinkedHashSet<>();
            for (ThreatType oldTag : tagsM) {
                tagsMRule.add(new ScanRule.RuleTag(oldTag));
            }
            tagsM.clear();
        }
        combinedTags.addAll(tagsMRule);

        if (tagsSRule == null) {
            tagsSRule = new LinkedHashSet<>();
            for (ThreatType oldTag : tagsS) {
                tagsSRule.add(new ScanRule.RuleTag(oldTag));
            }
            tagsS.clear();
        }
        combinedTags.addAll(tagsSRule);

        if (tagsWRule == null) {
            tagsWRule = new LinkedHashSet<>();
            for (ThreatType oldTag : tagsW) {
                tagsWRule.add(new ScanRule.RuleTag(oldTag));
            }
            tagsW.clear();
        }
        combinedTags.addAll(tagsWRule);

        if (tagsIRule == null) {
            tagsIRule = new LinkedHashSet<>();
            for (ThreatType oldTag : tagsI) {
                tagsIRule.add(new ScanRule.RuleTag(oldTag));
            }
            tagsI.clear();
        }
        combinedTags.addAll(tagsIRule);

        return combinedTags;
    }

    public RiskLevel getType() {
        return type;
    }

    public boolean isMalware() {
        return type == RiskLevel.MALWARE;
    }


    public boolean isSuspicious() {
        return type == RiskLevel.SUSPICIOUS;
    }

    public int tagHash() {
        //exclude description and registered rules
        return type.hashCode()
                + getTags().hashCode()
                + getMalwareName().hashCode();
    }

    public void setMalwareName(String malwareName) {
        this.malwareName = malwareName;
    }

    public void setSha256(String sha256) {
        this.sha256 = sha256;
    }

    /**
     * Only ever raises: at WARNING (1), passing INFORMATIVE (0) leaves WARNING, while passing
     * MALWARE (3) sets MALWARE.
     */
    public void raiseType(@NonNull RiskLevel currentRisk) {
        if (type.risk() < currentRisk.risk())
            this.type = currentRisk;
    }

    @NonNull
    @Override
    public String toString() {
        // Also replaces a null detectedRules with an empty list while building the text.
        return "Match{" + "detected:" + this.getPackageName() + ";" + "SHA256:" + this.getSha256() + ";"
                + "type:" + type + ";"
                + "tags:" + Arrays.toString(getTags().toArray()) + ";rules:"
                + Arrays.toString((detectedRules == null ? detectedRules = new ArrayList<>() : detectedRules).toArray()) + "}";
    }
}
