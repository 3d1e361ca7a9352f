/*
 * Handles the licence lookup reply. It keeps the whole response in manager.licence and records
 * whether its customer was null. For types 2001 and 2002 it takes the customer from the reply or
 * from the one saved in prefs, then shows the registration view, stops on expiry, shows the
 * licence info or shows the validation view. Other types and malformed JSON reset the manager and
 * report Wrong or Error.
 */
package app.breach;

import com.android.volley.Response;
import com.renneza.antispy.activity.settings.SettingsInApp;

import app.util.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LicenceCallback  implements Response.Listener<JSONObject> {

    public final LicenceManager manager;

    public LicenceCallback(LicenceManager manager) {
        this.manager = manager;
    }

    @Override
    public void onResponse(JSONObject jsonResponse) {
        try {
            // Keep the server response
            manager.licence = jsonResponse;

            // A reply without a "licence" object throws JSONException and ends in the Error branch
            // below.
            JSONObject licence = jsonResponse.getJSONObject("licence");
            JSONObject customer = jsonResponse.isNull("customer") ? null : jsonResponse.getJSONObject("customer");

            // Remember whether the server returned no customer
            manager.customerMissing = jsonResponse.isNull("customer");

            if (licence.getInt("type") == 2001 || licence.getInt("type") == 2002) { // Gov or Pro
                LicenceManager.Customer savedCustomer = null;
                if (customer == null) {
                    try {
                        // If the saved customer is null, CustomerMap dereferences it and the
                        // NullPointerException is caught, leaving customer null.
                        savedCustomer = (LicenceManager.Customer) manager.prefs.getObject("customer", LicenceManager.Customer.class);
                        customer = new JSONObject(new CustomerMap(savedCustomer));
                        manager.licence.put("customer", customer);
                    } catch (NullPointerException ignore) {}
                }

                if (customer == null) {
                    if (manager.listener != null) {
                        // The listener must be a SettingsInApp here, since it is cast to reach its
                        // views.
                        SettingsInApp settings = (SettingsInApp) manager.listener;
                        CommonUtils.fadeOut(settings.loadingView, 200, false);
                        CommonUtils.fadeIn(settings.registerView, 200);
                    }
                } else {
                    // Stop if the licence is expired
                    if (!manager.checkExpiry()) {
                        return;
                    }

                    // A non-null savedCustomer means the customer came from prefs, so the info is
                    // shown with purchase true; a customer from the reply leads to the validation
                    // view instead.
                    if (savedCustomer != null) {
                        if (manager.listener != null) {
                            manager.listener.showLicenceInfo(manager.licence, true);
                        }
                    } else {
                        if (manager.listener != null) {
                            SettingsInApp settings = (SettingsInApp) manager.listener;
                            CommonUtils.fadeIn(settings.validateView, 200);
                            CommonUtils.fadeOut(settings.loadingView, 200, false);
                        }
                    }
                }
            } else { // Other licence types are reported as wrong
                manager.reset();
                if (manager.listener != null) {
                    manager.listener.showLicenceStatus(LicenceManager.LicenceStatus.Wrong);
                }
            }
        } catch (JSONException e) {
            manager.reset();
            if (manager.listener != null) {
                manager.listener.showLicenceStatus(LicenceManager.LicenceStatus.Error);
            }
        }
    }
}
