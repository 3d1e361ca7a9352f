/*
 * Wraps one breach record as received in JSON and turns its fields into display values for the
 * user interface. Each getter reads the same jsonObject on demand, so no parsed state is cached
 * between calls. getDataClasses unpacks a bracketed list string, maps each label to a localized
 * string resource through a Context, and sorts the result. getDescription rewrites the description
 * text with fixed replacements. The other getters fall back to empty strings or zero when a key is
 * absent, so callers don't need to handle JSON errors.
 */
package app.breach;

import android.content.Context;

import com.renneza.antispy.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Immutable holder pairing the email that was checked with the raw record returned for it; nothing
 * is parsed in the constructor, so a malformed record only shows up when a getter reads the
 * missing or odd field.
 */
public class Breach {
    /**
     * The address the record belongs to; it is only echoed back in toString and is never read from
     * the JSON.
     */
    public final String email;
    /**
     * Raw record whose keys "DataClasses", "Description", "Title", "Domain", "BreachDate" and
     * "PwnCount" are read by the getters below; the object is shared, not copied, so outside
     * changes to it show through every getter.
     */
    public final JSONObject jsonObject;

    public Breach(String email, JSONObject jsonObject) {
        this.email = email;
        this.jsonObject = jsonObject;
    }

    /**
     * Returns the leaked data categories as localized, sorted labels, or an empty list when the
     * record has no "DataClasses" key. The Context is needed only to resolve string resources, so
     * the labels follow the device language at the moment of the call.
     */
    public List<String> getDataClasses(Context context) {
        try {
            // getString coerces whatever value is stored under the key into text, so the code
            // below works on its string form rather than on a JSON array.
            String raw = jsonObject.getString("DataClasses");
            // The value is expected in the shape "{values=[A, B]}"; stripping the opening and
            // closing wrappers leaves the bare list. For example "{values=[Passwords, Email
            // addresses]}" becomes "Passwords, Email addresses".
            raw = raw.replace("{values=[", "");
            raw = raw.replace("]}", "");
            List<String> dataClasses = new ArrayList<>();
            // Items are split on a comma followed by one space, so "Passwords, Email addresses"
            // becomes the two parts "Passwords" and "Email addresses"; trim removes only outer
            // whitespace before the split.
            String[] parts = raw.trim().split(", ");
            for (String part : parts) {
                // String switch matching is exact and case-sensitive, so each label below must
                // match the source text character for character to be translated. Any spelling or
                // case difference falls through to default.
                switch (part) {
                    // Each case adds exactly one resource string and breaks, so the output list
                    // has the same number of entries as there are parts, and duplicates in the
                    // input stay duplicated.
                    case "Account balances":
                        dataClasses.add(context.getString(R.string.account_balances));
                        break;
                    case "Address book contacts":
                        dataClasses.add(context.getString(R.string.address_book_contacts));
                        break;
                    case "Age groups":
                        dataClasses.add(context.getString(R.string.age_groups));
                        break;
                    case "Ages":
                        dataClasses.add(context.getString(R.string.ages));
                        break;
                    case "Apps installed on devices":
                        dataClasses.add(context.getString(R.string.apps_installed_on_devices));
                        break;
                    case "Astrological signs":
                        dataClasses.add(context.getString(R.string.astrological_signs));
                        break;
                    case "Audio recordings":
                        dataClasses.add(context.getString(R.string.audio_recordings));
                        break;
                    case "Auth tokens":
                        dataClasses.add(context.getString(R.string.auth_tokens));
                        break;
                    case "Avatars":
                        dataClasses.add(context.getString(R.string.avatars));
                        break;
                    case "Bank account numbers":
                        dataClasses.add(context.getString(R.string.bank_account_numbers));
                        break;
                    case "Beauty ratings":
                        dataClasses.add(context.getString(R.string.beauty_ratings));
                        break;
                    case "Biometric data":
                        dataClasses.add(context.getString(R.string.biometric_data));
                        break;
                    case "Bios":
                        dataClasses.add(context.getString(R.string.bios));
                        break;
                    case "Browser user agent details":
                        dataClasses.add(context.getString(R.string.browser_user_agent_details));
                        break;
                    case "Browsing histories":
                        dataClasses.add(context.getString(R.string.browsing_histories));
                        break;
                    case "Buying preferences":
                        dataClasses.add(context.getString(R.string.buying_preferences));
                        break;
                    case "Car ownership statuses":
                        dataClasses.add(context.getString(R.string.car_ownership_statuses));
                        break;
                    case "Career levels":
                        dataClasses.add(context.getString(R.string.career_levels));
                        break;
                    case "Cellular network names":
                        dataClasses.add(context.getString(R.string.cellular_network_names));
                        break;
                    case "Charitable donations":
                        dataClasses.add(context.getString(R.string.charitable_donations));
                        break;
                    case "Chat logs":
                        dataClasses.add(context.getString(R.string.chat_logs));
                        break;
                    // "Credit card CVV" and "Credit cards" are separate exact matches; no prefix
                    // matching takes place, so each maps to its own resource.
                    case "Credit card CVV":
                        dataClasses.add(context.getString(R.string.credit_card_cvv));
                        break;
                    case "Credit cards":
                        dataClasses.add(context.getString(R.string.credit_cards));
                        break;
                    case "Credit status information":
                        dataClasses.add(context.getString(R.string.credit_status_information));
                        break;
                    case "Customer feedback":
                        dataClasses.add(context.getString(R.string.customer_feedback));
                        break;
                    case "Customer interactions":
                        dataClasses.add(context.getString(R.string.customer_interactions));
                        break;
                    case "Dates of birth":
                        dataClasses.add(context.getString(R.string.dates_of_birth));
                        break;
                    // "Deceased date" is singular while its neighbour "Deceased statuses" is
                    // plural; both are kept exactly as the source spells them.
                    case "Deceased date":
                        dataClasses.add(context.getString(R.string.deceased_date));
                        break;
                    case "Deceased statuses":
                        dataClasses.add(context.getString(R.string.deceased_statuses));
                        break;
                    case "Device information":
                        dataClasses.add(context.getString(R.string.device_information));
                        break;
                    case "Device usage tracking data":
                        dataClasses.add(context.getString(R.string.device_usage_tracking_data));
                        break;
                    case "Drinking habits":
                        dataClasses.add(context.getString(R.string.drinking_habits));
                        break;
                    case "Drug habits":
                        dataClasses.add(context.getString(R.string.drug_habits));
                        break;
                    case "Eating habits":
                        dataClasses.add(context.getString(R.string.eating_habits));
                        break;
                    case "Education levels":
                        dataClasses.add(context.getString(R.string.education_levels));
                        break;
                    case "Email addresses":
                        dataClasses.add(context.getString(R.string.email_addresses));
                        break;
                    case "Email messages":
                        dataClasses.add(context.getString(R.string.email_messages));
                        break;
                    case "Employers":
                        dataClasses.add(context.getString(R.string.employers));
                        break;
                    case "Employment statuses":
                        dataClasses.add(context.getString(R.string.employment_statuses));
                        break;
                    case "Encrypted keys":
                        dataClasses.add(context.getString(R.string.encrypted_keys));
                        break;
                    case "Ethnicities":
                        dataClasses.add(context.getString(R.string.ethnicities));
                        break;
                    // The apostrophe is part of the matched text, so "Family members names"
                    // without it would not match this case.
                    case "Family members' names":
                        dataClasses.add(context.getString(R.string.family_members_names));
                        break;
                    case "Family plans":
                        dataClasses.add(context.getString(R.string.family_plans));
                        break;
                    case "Family structure":
                        dataClasses.add(context.getString(R.string.family_structure));
                        break;
                    case "Financial investments":
                        dataClasses.add(context.getString(R.string.financial_investments));
                        break;
                    case "Financial transactions":
                        dataClasses.add(context.getString(R.string.financial_transactions));
                        break;
                    case "Fitness levels":
                        dataClasses.add(context.getString(R.string.fitness_levels));
                        break;
                    case "Genders":
                        dataClasses.add(context.getString(R.string.genders));
                        break;
                    case "Geographic locations":
                        dataClasses.add(context.getString(R.string.geographic_locations));
                        break;
                    case "Government issued IDs":
                        dataClasses.add(context.getString(R.string.government_issued_ids));
                        break;
                    case "Health insurance information":
                        dataClasses.add(context.getString(R.string.health_insurance_information));
                        break;
                    case "Historical passwords":
                        dataClasses.add(context.getString(R.string.historical_passwords));
                        break;
                    case "Home loan information":
                        dataClasses.add(context.getString(R.string.home_loan_information));
                        break;
                    case "Home ownership statuses":
                        dataClasses.add(context.getString(R.string.home_ownership_statuses));
                        break;
                    case "Homepage URLs":
                        dataClasses.add(context.getString(R.string.homepage_urls));
                        break;
                    // Upper-case acronyms such as IMEI, IMSI, IP, MAC and PINs must keep their
                    // capitals to match.
                    case "IMEI numbers":
                        dataClasses.add(context.getString(R.string.imei_numbers));
                        break;
                    case "IMSI numbers":
                        dataClasses.add(context.getString(R.string.imsi_numbers));
                        break;
                    case "Income levels":
                        dataClasses.add(context.getString(R.string.income_levels));
                        break;
                    case "Instant messenger identities":
                        dataClasses.add(context.getString(R.string.instant_messenger_identities));
                        break;
                    case "IP addresses":
                        dataClasses.add(context.getString(R.string.ip_addresses));
                        break;
                    case "Job applications":
                        dataClasses.add(context.getString(R.string.job_applications));
                        break;
                    case "Job titles":
                        dataClasses.add(context.getString(R.string.job_titles));
                        break;
                    case "Living costs":
                        dataClasses.add(context.getString(R.string.living_costs));
                        break;
                    case "MAC addresses":
                        dataClasses.add(context.getString(R.string.mac_addresses));
                        break;
                    case "Marital statuses":
                        dataClasses.add(context.getString(R.string.marital_statuses));
                        break;
                    case "Mnemonic phrases":
                        dataClasses.add(context.getString(R.string.mnemonic_phrases));
                        break;
                    // Unlike the family members case, this label and "Spouses names" carry no
                    // apostrophe, so they match only without one.
                    case "Mothers maiden names":
                        dataClasses.add(context.getString(R.string.mothers_maiden_names));
                        break;
                    case "Names":
                        dataClasses.add(context.getString(R.string.names));
                        break;
                    case "Nationalities":
                        dataClasses.add(context.getString(R.string.nationalities));
                        break;
                    case "Net worths":
                        dataClasses.add(context.getString(R.string.net_worths));
                        break;
                    case "Nicknames":
                        dataClasses.add(context.getString(R.string.nicknames));
                        break;
                    case "Occupations":
                        dataClasses.add(context.getString(R.string.occupations));
                        break;
                    case "Parenting plans":
                        dataClasses.add(context.getString(R.string.parenting_plans));
                        break;
                    case "Partial credit card data":
                        dataClasses.add(context.getString(R.string.partial_credit_card_data));
                        break;
                    case "Partial dates of birth":
                        dataClasses.add(context.getString(R.string.partial_dates_of_birth));
                        break;
                    case "Passport numbers":
                        dataClasses.add(context.getString(R.string.passport_numbers));
                        break;
                    case "Password hints":
                        dataClasses.add(context.getString(R.string.password_hints));
                        break;
                    case "Password strengths":
                        dataClasses.add(context.getString(R.string.password_strengths));
                        break;
                    case "Passwords":
                        dataClasses.add(context.getString(R.string.passwords));
                        break;
                    case "Payment histories":
                        dataClasses.add(context.getString(R.string.payment_histories));
                        break;
                    case "Payment methods":
                        dataClasses.add(context.getString(R.string.payment_methods));
                        break;
                    case "Personal descriptions":
                        dataClasses.add(context.getString(R.string.personal_descriptions));
                        break;
                    case "Personal health data":
                        dataClasses.add(context.getString(R.string.personal_health_data));
                        break;
                    case "Personal interests":
                        dataClasses.add(context.getString(R.string.personal_interests));
                        break;
                    case "Phone numbers":
                        dataClasses.add(context.getString(R.string.phone_numbers));
                        break;
                    case "Photos":
                        dataClasses.add(context.getString(R.string.photos));
                        break;
                    case "Physical addresses":
                        dataClasses.add(context.getString(R.string.physical_addresses));
                        break;
                    case "Physical attributes":
                        dataClasses.add(context.getString(R.string.physical_attributes));
                        break;
                    case "PINs":
                        dataClasses.add(context.getString(R.string.pins));
                        break;
                    case "Places of birth":
                        dataClasses.add(context.getString(R.string.places_of_birth));
                        break;
                    case "Political donations":
                        dataClasses.add(context.getString(R.string.political_donations));
                        break;
                    case "Political views":
                        dataClasses.add(context.getString(R.string.political_views));
                        break;
                    case "Private messages":
                        dataClasses.add(context.getString(R.string.private_messages));
                        break;
                    case "Professional skills":
                        dataClasses.add(context.getString(R.string.professional_skills));
                        break;
                    case "Profile photos":
                        dataClasses.add(context.getString(R.string.profile_photos));
                        break;
                    case "Purchases":
                        dataClasses.add(context.getString(R.string.purchases));
                        break;
                    case "Purchasing habits":
                        dataClasses.add(context.getString(R.string.purchasing_habits));
                        break;
                    case "Races":
                        dataClasses.add(context.getString(R.string.races));
                        break;
                    case "Recovery email addresses":
                        dataClasses.add(context.getString(R.string.recovery_email_addresses));
                        break;
                    case "Relationship statuses":
                        dataClasses.add(context.getString(R.string.relationship_statuses));
                        break;
                    case "Religions":
                        dataClasses.add(context.getString(R.string.religions));
                        break;
                    case "Reward program balances":
                        dataClasses.add(context.getString(R.string.reward_program_balances));
                        break;
                    case "Salutations":
                        dataClasses.add(context.getString(R.string.salutations));
                        break;
                    // The parenthesized label maps to a resource whose key drops the parenthetical
                    // part, so renaming the resource must keep this case in step.
                    case "School grades (class levels)":
                        dataClasses.add(context.getString(R.string.school_grades));
                        break;
                    case "Security questions and answers":
                        dataClasses.add(context.getString(R.string.security_questions_and_answers));
                        break;
                    case "Sexual fetishes":
                        dataClasses.add(context.getString(R.string.sexual_fetishes));
                        break;
                    case "Sexual orientations":
                        dataClasses.add(context.getString(R.string.sexual_orientations));
                        break;
                    case "Smoking habits":
                        dataClasses.add(context.getString(R.string.smoking_habits));
                        break;
                    case "SMS messages":
                        dataClasses.add(context.getString(R.string.sms_messages));
                        break;
                    case "Social connections":
                        dataClasses.add(context.getString(R.string.social_connections));
                        break;
                    case "Social media profiles":
                        dataClasses.add(context.getString(R.string.social_media_profiles));
                        break;
                    case "Social security numbers":
                        dataClasses.add(context.getString(R.string.social_security_numbers));
                        break;
                    case "Spoken languages":
                        dataClasses.add(context.getString(R.string.spoken_languages));
                        break;
                    case "Spouses names":
                        dataClasses.add(context.getString(R.string.spouses_names));
                        break;
                    case "Support tickets":
                        dataClasses.add(context.getString(R.string.support_tickets));
                        break;
                    case "Survey results":
                        dataClasses.add(context.getString(R.string.survey_results));
                        break;
                    case "Taxation records":
                        dataClasses.add(context.getString(R.string.taxation_records));
                        break;
                    case "Time zones":
                        dataClasses.add(context.getString(R.string.time_zones));
                        break;
                    case "Travel habits":
                        dataClasses.add(context.getString(R.string.travel_habits));
                        break;
                    case "User statuses":
                        dataClasses.add(context.getString(R.string.user_statuses));
                        break;
                    case "User website URLs":
                        dataClasses.add(context.getString(R.string.user_website_urls));
                        break;
                    case "Usernames":
                        dataClasses.add(context.getString(R.string.usernames));
                        break;
                    case "Utility bills":
                        dataClasses.add(context.getString(R.string.utility_bills));
                        break;
                    case "Vehicle details":
                        dataClasses.add(context.getString(R.string.vehicle_details));
                        break;
                    case "Website activity":
                        dataClasses.add(context.getString(R.string.website_activity));
                        break;
                    case "Work habits":
                        dataClasses.add(context.getString(R.string.work_habits));
                        break;
                    case "Years of professional experience":
                        dataClasses.add(context.getString(R.string.years_of_professional_experience));
                        break;
                    // Labels without a case are passed through untranslated rather than dropped,
                    // so new categories still appear, in the source language.
                    default:
                        dataClasses.add(part);
                }
            }
            // Sorting happens after translation and uses plain String ordering, which is
            // case-sensitive and not locale-aware. Upper-case initials therefore sort before
            // lower-case ones, and the order can differ between languages.
            Collections.sort(dataClasses);
            return dataClasses;
        } catch (JSONException e) {
            // Only a missing key reaches here; callers get a fresh, empty, mutable list, never
            // null.
            return new ArrayList<>();
        }
    }

    /**
     * Returns the description text with service-name mentions replaced, or an empty string when
     * the key is missing.
     */
    public String getDescription() {
        try {

            String raw = jsonObject.getString("Description");
            // The three spellings are replaced separately because String.replace is
            // case-sensitive; other casings of the acronym are left untouched.
            raw = raw.replace("HIBP", "Renneza");
            raw = raw.replace("hibp", "Renneza");
            raw = raw.replace("Hibp", "Renneza");
            // The full-name replacement runs after the acronym replacements; since its target
            // contains none of the earlier search strings in the same case, the order between them
            // doesn't change the result.
            raw = raw.replace("Have I Been Pwned", "Renneza FAQ");
            return raw;
        } catch (JSONException e) {
            // A missing description yields an empty string rather than null, so callers can
            // display it directly.
            return "";
        }
    }

    public String getTitle() {
        // optString returns the default when the key is absent; no exception is thrown.
        return jsonObject.optString("Title", "");
    }

    public String getDomain() {
        // Same empty-string fallback as getTitle when the record has no domain.
        return jsonObject.optString("Domain", "");
    }

    public String getBreachDate() {
        // The date is returned as stored, with no parsing or formatting, so any display conversion
        // is left to the caller.
        return jsonObject.optString("BreachDate", "");
    }

    /**
     * Read as a number: after a Gson round trip of the record the count is a Double.
     */
    public long getPwnCount() {
        // optLong gives 0 for a missing key or a value that can't be read as a number; a Double
        // such as 1500.0 converts to 1500, and any fraction is truncated toward zero.
        return jsonObject.optLong("PwnCount");
    }

    @Override
    public String toString() {
        // Prints the email and the whole JSON record, so the output contains everything the object
        // holds.
        return "Breach{" + "mail='" + email + '\'' + ", jsonObject=" + jsonObject + '}';
    }
}
