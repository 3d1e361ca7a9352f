/*
 * Holds a detection rule read from JSON and tests it against a package report. matches walks the
 * rule's condition groups in order and scores each value through CommonUtils.matchesRule with the
 * rule's strings map. It returns a ThreatMatch bound to this rule, or null. Nested types carry the
 * condition groups, their values, rule metadata with per-language descriptions, and tags that
 * localize their display names. Rules compare equal by name and tags by id.
 */
package app.scan.rules;

import app.threat.RiskLevel;
import app.threat.ThreatType;
import app.threat.match.ThreatMatch;
import app.threat.pkg.PackageReport;
import app.util.CommonUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.annotations.SerializedName;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class ScanRule {

    @SerializedName("meta")
    private RuleMeta meta;
    @SerializedName("tags")
    private RuleTag[] tags;
    @SerializedName("name")
    private String name;
    @SerializedName("type")
    private RiskLevel type;
    /**
     * When true, the condition groups act as alternatives, any one of which triggers a match,
     * rather than requirements that must all hold; see matches.
     */
    @SerializedName("interpretReverse")
    private boolean interpretReverse = false;
    /**
     * Map passed to CommonUtils.matchesRule together with each value; LinkedHashMap keeps the JSON
     * insertion order.
     */
    @SerializedName("strings")
    private LinkedHashMap<String, String> strings;
    @SerializedName("condition")
    public RuleCondition[] conditions;

    /**
     * Evaluates the rule's conditions against the given package.
     * With interpretReverse set, a satisfied condition yields the match instead of rejecting it.
     * @param pkg the Package to match
     * @return the match, or null if the rule does not apply or evaluation failed
     */
    public ThreatMatch matches(PackageReport pkg) {
        // This is the only match object returned, built before evaluation so that either mode can
        // return it early.
        ThreatMatch threat = new ThreatMatch(this);
        try {
            // A rule without conditions never matches, in either mode.
            if (conditions == null || conditions.length == 0) return null;
            for (RuleCondition condition : conditions) {

                // AND group: the matchesRule result of every value must equal the group's match
                // flag.
                if (RuleCondition.isAnd(condition)) {
                    boolean allMatched = true;
                    for (RuleValue rule : RuleCondition.getValues(condition)) {
                        // A value that disagrees with the flag fails the group, for example
                        // match=false while matchesRule returns true. Normally that rejects the
                        // whole rule at once; in reverse mode the next group still gets a chance.
                        if (CommonUtils.matchesRule(rule, strings, pkg) != RuleCondition.isMatch(condition)) {
                            if (!interpretReverse) return null;
                            allMatched = false;
                            break;
                        }
                    }
                    // In reverse mode one fully satisfied AND group is enough, and an AND group
                    // with no values counts as satisfied.
                    if (interpretReverse && allMatched) return threat;
                } else {
                    // OR group: one value that agrees with the match flag satisfies the group.
                    boolean ruleMatched = false;
                    for (RuleValue rule : RuleCondition.getValues(condition)) {
                        // Example: with match=true and results false then true, ruleMatched is set
                        // on the second value and the rest of the group is skipped.
                        if (CommonUtils.matchesRule(rule, strings, pkg) == RuleCondition.isMatch(condition)) {
                            ruleMatched = true;
                            if (interpretReverse) return threat;
                            break;
                        }
                    }
                    // Normally every OR group needs an agreeing value, so an OR group with no
                    // values rejects the rule.
                    if (!interpretReverse && !ruleMatched) return null;
                }
            }
        } catch (Throwable e) {
            // Any failure during evaluation, including a group whose values array is null, is
            // recorded and treated as no match. A NullPointerException thrown by the recording
            // call itself is swallowed, so the caller still gets null.
            try {
                FirebaseCrashlytics.getInstance().recordException(e);
            } catch (NullPointerException ignored) {}


            return null;
        }
        // Reaching this line means every group held in normal mode, so the rule matches, or no
        // group held in reverse mode, so it does not.
        return interpretReverse ? null : threat;
    }

    public RuleMeta getMeta() {
        return meta;
    }

    public String getName() {
        return name;
    }

    public RuleTag[] getTags() {
        return tags;
    }

    public RiskLevel getType() {
        return type;
    }

    @Override
    public boolean equals(Object obj) {
        // Rules are equal when their names are equal; compared with any other type, this falls
        // back to identity.
        return obj instanceof ScanRule ? this.getName().equals(((ScanRule) obj).getName()) : super.equals(obj);
    }

    @Override
    public String toString() {
        return getName();
    }

    /**
     * One test inside a condition group; its method, value and modifier are handed as a whole to
     * CommonUtils.matchesRule.
     */
    public static class RuleValue {

        @SerializedName("method")
        private String method;
        @SerializedName("value")
        private String value;
        @SerializedName("modifier")
        private String modifier;

        public String getMethod() {
            return method;
        }

        public String getModifier() {
            // An absent modifier reads as the empty string, never null.
            return modifier == null ? "" : modifier;
        }

        public String getValue() {
            return value;
        }

        /**
         * Replaces the value in place, so every condition holding this same instance sees the
         * change.
         */
        public void setValue(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return "    {" +
                    "    method=" + method +
                    ",     value=" + value +
                    ",     modifier=" + modifier +
                    ",     }";
        }
    }

    /**
     * A group of values combined by AND or OR. The match field sets the result each value must
     * produce, so match=false turns the group into a negated test.
     */
    public static class RuleCondition {

        @SerializedName("values")
        private RuleValue[] values;
        @SerializedName("and")
        private boolean and;
        @SerializedName("match")
        private boolean match;

        public static boolean isAnd(RuleCondition ruleCondition) {
            return ruleCondition.and;
        }

        public static RuleValue[] getValues(RuleCondition ruleCondition) {
            return ruleCondition.values;
        }

        public static boolean isMatch(RuleCondition ruleCondition) {
            return ruleCondition.match;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            // Appends each value's text; values must be non-null here or this throws.
            for (RuleValue value : values) {
                sb.append(value.toString());
            }
            return "{\n" +
                    "match=" + match + '\n' +
                    "and=" + and + '\n' +
                    "values=" + sb + "\n" +
                    '}';
        }
    }

    /**
     * Rule metadata: an engine number, enabled and pro flags, and descriptions keyed by language
     * code.
     */
    public static class RuleMeta {

        @SerializedName("engine")
        private final int engine;
        @SerializedName("enabled")
        private boolean enabled = true;
        @SerializedName("pro")
        private boolean pro = false;
        @SerializedName("desc")
        private final HashMap<String, String> desc;

        public RuleMeta(int engine, boolean enabled, boolean pro, HashMap<String, String> desc) {
            this.engine = engine;
            this.enabled = enabled;
            this.pro = false;
            this.desc = desc;
        }

        public static boolean isPro(RuleMeta meta) {
            return meta.pro;
        }

        public static boolean isEnabled(RuleMeta meta) {
            return meta.enabled;
        }

        public static int getEngine(RuleMeta meta) {
            return meta.engine;
        }

        public HashMap<String, String> getDesc() {
            return desc;
        }

        @Override
        public String toString() {
            // Lists only the language codes of the descriptions, not their texts.
            return "Meta{" + "engine:" + "" + engine + ";enabled:" + enabled + ";pro:" + pro + ";desc:" + java.util.Arrays.toString(desc.keySet().toArray()) + '}';
        }
    }

    /**
     * A labeled category for a rule, with a risk level and per-language names; identity rests on
     * the id alone.
     */
    public static class RuleTag {

        @SerializedName("names")
        private HashMap<String,String> names;

        @SerializedName("type")
        private RiskLevel type;

        @SerializedName("id")
        private String id;

        /**
         * Builds the tag from a ThreatType, using its toString as the id, plus its type and names.
         */
        public RuleTag(ThreatType type) {
            this(type.toString(), type.type(), type.names());
        }

        /**
         * Creates the tag with an empty name map, so localize always falls through to the id.
         */
        public RuleTag(String id, RiskLevel type) {
            this(id, type, new HashMap<>());
        }

        public RuleTag(String id, RiskLevel type, HashMap<String, String> names) {
            this.id = id;
            this.type = type;
            this.names = names;
        }

        public static RuleTag createMalware() {
            return new RuleTag("Malware", RiskLevel.MALWARE);
        }

        public static RuleTag createNeverScanned() {
            return new RuleTag("NeverScanned", RiskLevel.WARNING);
        }

        public static RuleTag createUntrustedSource() {
            // Each call builds a fresh anonymous HashMap subclass holding the display names, keyed
            // by language code.
            return new RuleTag("UntrustedSource", RiskLevel.WARNING, new HashMap<>() {{
                put("en", "Untrusted Source");
                put("de", "Nicht vertrauenswürdige Quelle");
                put("es", "Fuentes desconfiables");
                put("fa", "منبع غیرقابل اعتماد");
                put("hu", "Nem megbízható forrás");
                put("ru", "Ненадежный источник");
            }});
        }

        public static RuleTag createFakeApp() {
            return new RuleTag("FakeApp", RiskLevel.MALWARE, new HashMap<>() {{
                put("en", "Fake App");
                put("de", "Gefälschte App");
                put("es", "Falsas apps");
                put("fa", "برنامه جعلی");
                put("hu", "Hamis app");
                put("ru", "Поддельное приложение");
            }});
        }

        /**
         * Looks up the requested language, then falls back to en, then to the id. For example,
         * localize("fr") on createFakeApp() gives "Fake App", while createMalware() gives
         * "Malware" for any language.
         */
        public String localize(String language) {
            if (names != null) {
                if (names.containsKey(language)) {
                    return names.get(language);
                } else if (names.containsKey("en")) {
                    return names.get("en");
                }
            }

            return id;
        }

        @Override
        public boolean equals(Object obj) {
            // equals and hashCode both use only the id, so tags with the same id but different
            // names or levels are interchangeable in sets and maps.
            return obj instanceof RuleTag ? this.id.equals(((RuleTag) obj).id) : super.equals(obj);
        }

        public HashMap<String,String> getNames() {
            return names;
        }

        public RiskLevel getType() {
            return type;
        }

        @Override
        public int hashCode() {
            return id.hashCode();
        }

        @Override
        public String toString() {
            return id;
        }
    }
}
