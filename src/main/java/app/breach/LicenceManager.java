/*
 * Drives licence activation against the server and keeps its state in two shared fields. licence
 * is the lookup reply, set by LicenceCallback and extended by CustomerCallback; customerMissing
 * picks the new or returning customer path. checkExpiry writes the computed expiry into licence as
 * expireDate. registerLicence posts the activation and, on "OK", storeLicence copies the key, type
 * and that date into prefs, so for a timed licence checkExpiry must run first. Every outcome ends
 * in reset(), and results reach the UI only through the optional StatusListener.
 */
package app.breach;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import app.activity.Billing;
import app.activity.Prefs;
import app.util.CommonUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class LicenceManager implements Response.ErrorListener {

    // Interfaces
    public interface StatusListener {
        /**
         * Called with the failure kind when a lookup or activation ends without success.
         */
        void showLicenceStatus(LicenceStatus status);
        /**
         * In the shown callers, purchase is true when the customer came from prefs and false right
         * after a customer registration.
         */
        void showLicenceInfo(JSONObject info, boolean purchase);
        void showThankYouDialog();
    }

    /**
     * Limit comes from an "ACTIVATIONLIMITREACHED" reply, Volley from a network error, Expired
     * from checkExpiry and Wrong from an unsupported licence type.
     */
    public enum LicenceStatus {
        Wrong, Expired, Limit, Invalid, Volley, Error
    }

    // Variables
    public final Prefs prefs;
    /**
     * Null until a lookup reply arrives and again after reset(); the top-level keys used here are
     * licence, customer and expireDate.
     */
    public JSONObject licence;
    public final RequestQueue requestQueue;
    /**
     * True when the lookup reply had a null customer.
     */
    public boolean customerMissing;
    /**
     * May be null; every call on it in this class is guarded.
     */
    public final StatusListener listener;

    // Initialize
    public LicenceManager(Context context, RequestQueue requestQueue, StatusListener listener) {
        this.prefs = new Prefs(context);
        this.requestQueue = requestQueue;
        this.listener = listener;
    }

    /**
     * Store information about the customer's
     * licence (type, key, expire date)
     * */
    public static void storeLicence(LicenceManager manager) {
        // The readable pattern and default locale match those checkExpiry uses to write
        // expireDate, so the parse below reads that value back.
        SimpleDateFormat formatReadable = new SimpleDateFormat("EEE, d MMM yyyy", Locale.getDefault());
        SimpleDateFormat formatStorage = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());

        try {
            // Zero means a lifetime licence.
            int duration = manager.licence.getJSONObject("licence").getInt("licenceDuration");
            String version;
            if (duration != 0) {
                // Throws if checkExpiry has not written expireDate; the catch below then skips
                // every remaining write.
                Date expireDate = formatReadable.parse(manager.licence.getString("expireDate"));
                if (manager.customerMissing) {
                    // Date is stored unchanged
                } else {
                    // Store one day later
                    expireDate = DateHelper.addDays(expireDate, 1);
                }
                // Stored as digits in yyyyMMdd form.
                version = formatStorage.format(expireDate);
                manager.prefs.putString2("expire_date", version);
            } else {
                // Lifetime licences store "0" in place of an expire date.
                manager.prefs.putObject("subscription", Billing.Subscription.Lifetime);
                manager.prefs.putString2("expire_date", "0");
            }
            manager.prefs.putBoolean2("trial", false);
            manager.prefs.putString2("licence_key", manager.licence.getJSONObject("licence").getString("key"));
            // Type 2001 maps to Gov and every other type to Pro.
            manager.prefs.putObject("upgrade", manager.licence.getJSONObject("licence").getInt("type") == 2001 ? Billing.UpgradeType.Gov : Billing.UpgradeType.Pro);
        } catch (Exception e) {
            // Failures are only logged; prefs written before the failing step are kept.
            e.printStackTrace();
        }
    }

    /**
     * Sets an alarm which sends the licence expiry
     * broadcast at the next 16:00.
     */
    public static void scheduleExpiryAlarm(Context context) {
        try {
            // FLAG_UPDATE_CURRENT reuses one PendingIntent for this action, so each call replaces
            // the alarm set by the last one.
            Intent intent = new Intent(context.getPackageName() + "_notify_expire");
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Calendar updateTime = Calendar.getInstance();
            updateTime.setTimeInMillis(System.currentTimeMillis());
            int hourNow = updateTime.get(Calendar.HOUR_OF_DAY);
            // At 16:00 or later the alarm moves to tomorrow: at 15:59 it fires today at 16:00, and
            // at 16:10 it fires tomorrow at 16:00.
            if (hourNow >= 16) updateTime.add(Calendar.DATE, 1);
            updateTime.set(Calendar.HOUR_OF_DAY, 16);
            updateTime.set(Calendar.MINUTE, 0);
            updateTime.set(Calendar.SECOND, 0);
            // RTC rather than RTC_WAKEUP, so a sleeping device gets the broadcast when it next
            // wakes.
            alarmMgr.set(AlarmManager.RTC, updateTime.getTimeInMillis(), pendingIntent);
        } catch (Exception unused) {}
    }

    /**
     * Gets called whenever the Volley-network
     * request is returned as error, e.g. due
     * to connection problems.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        // A network error drops all activation state, so the flow must start again from a new
        // lookup.
        reset();
        if (listener != null) {
            listener.showLicenceStatus(LicenceStatus.Volley);
        }
    }

    /**
     * Registers the licence activation on the server
     * and reports the result to the listener.
     */
    public void registerLicence() {
        // Reject registration if intermediate
        // JSON object has not been defined.
        if (licence == null) {
            // Without a lookup reply there is nothing to send.
            reset();
            if (listener != null) {
                listener.showLicenceStatus(LicenceStatus.Error);
            }
            return;
        }

        // Perform POST-request with account-info
        StringRequest request;
        // customerMissing picks the endpoint, whose URL comes from CommonUtils helpers applied to
        // a constant; apart from that URL, the two requests are identical.
        if (customerMissing) { // New customer
            request = new StringRequest(Request.Method.POST, CommonUtils.decodeString(CommonUtils.transformString(CommonUtils.transformString("gepgekn1krc1oqe0tcvuvegvqtr0fwqne{o11<urvvj"))), new Response.Listener<String>() {
                @Override
                public void onResponse(String message) {
                    if ("OK".equals(message)) { // Success
                        // storeLicence runs before reset() below, because reset() nulls the
                        // licence it reads.
                        storeLicence(LicenceManager.this);
                        if (listener != null) {
                            listener.showThankYouDialog();
                        }
                    } else if ("ACTIVATIONLIMITREACHED".equals(message)) { // Too many activations
                        if (listener != null) {
                            listener.showLicenceStatus(LicenceStatus.Limit);
                        }
                    } else { // Server error
                        if (listener != null) {
                            listener.showLicenceStatus(LicenceStatus.Error);
                        }
                    }
                    // Runs for every reply, so the manager is idle again after any answer.
                    reset();
                }
            }, this) {
                @Override
                public byte[] getBody() {
                    try {
                        return new JSONObject(new HashMap<String, String>() {{
                            // On the new-customer path this "customer" object is the one
                            // CustomerCallback added; if it or any field is missing, the body
                            // falls back to an empty JSON object.
                            put("CustomerId", licence.getJSONObject("customer").getString("id"));
                            put("LicenceId", licence.getJSONObject("licence").getString("id"));
                            // The hardware text holds one "Name: value;" entry per field, joined
                            // by newlines.
                            put("HardwareInfo", "Manufacturer: " + CommonUtils.formatText(android.os.Build.MANUFACTURER) + ";\n" +
                                    "Model: " + android.os.Build.MODEL + ";\n" +
                                    "Device: " + android.os.Build.DEVICE + ";\n" +
                                    "Board: " + android.os.Build.BOARD + ";\n" +
                                    "Hardware: " + android.os.Build.HARDWARE + ";\n" +
                                    "ID: " + android.os.Build.ID + ";");
                        }}).toString().getBytes();
                    } catch (JSONException e) {
                        return new JSONObject().toString().getBytes();
                    }
                }

                @Override
                public String getBodyContentType() {
                    return "application/json";
                }
            };
        } else { // Returning customer
            request = new StringRequest(Request.Method.POST, CommonUtils.decodeString(CommonUtils.transformString(CommonUtils.transformString("gvcxkvec1gepgekn1krc1oqe0tcvuvegvqtr0fwqne{o11<urvvj"))), new Response.Listener<String>() {
                @Override
                public void onResponse(String message) {
                    if ("OK".equals(message)) { // Success
                        // Same reply handling as the new-customer path.
                        storeLicence(LicenceManager.this);
                        if (listener != null) {
                            listener.showThankYouDialog();
                        }
                    } else if ("ACTIVATIONLIMITREACHED".equals(message)) { // Too many activations
                        if (listener != null) {
                            listener.showLicenceStatus(LicenceStatus.Limit);
                        }
                    } else { // Server error
                        if (listener != null) {
                            listener.showLicenceStatus(LicenceStatus.Error);
                        }
                    }
                    reset();
                }
            }, this) {
                @Override
                public byte[] getBody() {
                    try {
                        return new JSONObject(new HashMap<String, String>() {{
                            put("CustomerId", licence.getJSONObject("customer").getString("id"));
                            put("LicenceId", licence.getJSONObject("licence").getString("id"));
                            put("HardwareInfo", "Manufacturer: " + CommonUtils.formatText(android.os.Build.MANUFACTURER) + ";\n" +
                                    "Model: " + android.os.Build.MODEL + ";\n" +
                                    "Device: " + android.os.Build.DEVICE + ";\n" +
                                    "Board: " + android.os.Build.BOARD + ";\n" +
                                    "Hardware: " + android.os.Build.HARDWARE + ";\n" +
                                    "ID: " + android.os.Build.ID + ";");
                        }}).toString().getBytes();
                    } catch (JSONException e) {
                        return new JSONObject().toString().getBytes();
                    }
                }
                @Override
                public String getBodyContentType() {
                    return "application/json";
                }
            };
        }

        // Add request to queue
        request.setTag("register_license");
        // Cancelling the tag before adding keeps at most one registration in flight; the new
        // request is added afterwards, so it is not cancelled.
        requestQueue.cancelAll("register_license");
        requestQueue.add(request);
    }

    /**
     * Computes the expire date of the licence
     * and checks whether it has passed.
     */
    public final boolean checkExpiry() {
        try {
            // Compute the expire date from the first activation date
            JSONObject licence = this.licence.getJSONObject("licence");
            // Zero skips the expiry computation entirely, and the method returns true.
            int duration = licence.getInt("licenceDuration");
            String firstActivation = licence.getString("firstActivationDate");
            if (duration != 0) {
                // An unparseable first activation date is ignored: no expireDate is written and
                // the method returns true.
                try {
                    // Without customer, count from the current date
                    Date activationDate;
                    if (customerMissing) {
                        // A new customer's term counts from now rather than from the server's
                        // first activation date.
                        activationDate = new Date();
                    } else {
                        // The pattern has no zone, so the time is read in the device's zone.
                        activationDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault()).parse(firstActivation);
                    }

                    // The count starts from DateHelper.tomorrowMidnight of the activation time,
                    // and then duration days are added.
                    activationDate = DateHelper.tomorrowMidnight(activationDate.getTime());
                    activationDate = DateHelper.addDays(activationDate, duration);
                    SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy", Locale.getDefault());
                    // Written in the pattern that storeLicence parses, so storeLicence depends on
                    // this call.
                    this.licence.put("expireDate", sdf.format(activationDate));

                    if ((new Date()).after(activationDate)) {
                        reset();
                        if (listener != null) {
                            listener.showLicenceStatus(LicenceStatus.Expired);
                        }
                        return false;
                    }
                } catch (ParseException ignore) {}
            }
        } catch (JSONException e) {
            // Missing parameters
            reset();
            if (listener != null) {
                listener.showLicenceStatus(LicenceStatus.Error);
            }
            // A missing licence, licenceDuration or firstActivationDate counts as an error.
            return false;
        }
        return true;
    }

    /**
     * Cancel pending requests and clear the activation state
     */
    public void reset() {
        // Cancels requests under all three tags even if none are queued, and returns licence and
        // customerMissing to their initial state.
        requestQueue.cancelAll("register_user");
        requestQueue.cancelAll("register_license");
        requestQueue.cancelAll("request_license");
        licence = null;
        customerMissing = false;
    }

    // Storage

    /**
     * Define customer information as storable object
     */
    public static class Customer {
        /**
         * Plain final fields let Gson write this object to prefs and read it back, with the field
         * names as the saved JSON keys.
         */
        public final String id;
        public final String firstName;
        public final String lastName;
        public final String email;
        public final String company;

        public Customer(String id, String firstName, String lastName, String email, String company, LicenceCallback callback) {
            this.id = id;
            this.firstName = firstName;
            this.lastName = lastName;
            this.email = email;
            this.company = company;
        }
    }
}
