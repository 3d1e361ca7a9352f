/*
 * Checks an e-mail typed on the in-app screen against the customer held in the licence manager's
 * licence JSON. A match saves that customer as JSON under the customer preference and asks the
 * screen to show the licence. A mismatch resets the licence manager and reports Invalid, and an
 * unreadable licence resets it and reports Error. A blank or whitespace-only field does nothing.
 */
package app.settings.listeners;

import android.view.View;

import com.google.gson.Gson;
import com.renneza.antispy.activity.settings.SettingsInApp;

import org.json.JSONException;
import org.json.JSONObject;

import app.breach.LicenceManager;
import app.util.CommonUtils;

public class EmailCustomerLookupClick implements View.OnClickListener {

    public final SettingsInApp app;

    public EmailCustomerLookupClick(SettingsInApp a) {
        this.app = a;
    }

    @Override
    public void onClick(View v) {
        // [Email Customer Lookup Logic]
        if (!app.validateMailField.getText().toString().trim().isEmpty()) {
            // The fades run before the check, so the summary or the error shown by the result
            // ends up as the only visible panel.
            CommonUtils.fadeOut(app.validateView, 200, false);
            CommonUtils.fadeIn(app.loadingView, 200);

            // [Lookup the licence information locally]
            LicenceManager licenceManager = app.licenceManager;
            // The field is trimmed again here, so leading or trailing spaces never affect the
            // match.
            String email = app.validateMailField.getText().toString().trim();
            try {
                // getJSONObject and getString throw JSONException when a key is missing, which
                // sends the flow to the Error branch.
                JSONObject customerJson = licenceManager.licence.getJSONObject("customer");
                // The comparison ignores case, and the stored address is also trimmed, so only the
                // characters of the two addresses must agree.
                if (email.toLowerCase().equals(customerJson.getString("email").toLowerCase().trim())) {
                    // All five customer keys must be present, or the lookup ends in the Error
                    // branch, and the last Customer argument is always null.
                    LicenceManager.Customer customer = new LicenceManager.Customer(customerJson.getString("id"),
                            customerJson.getString("firstName"), customerJson.getString("lastName"),
                            customerJson.getString("email"), customerJson.getString("company"), null);
                    licenceManager.prefs.putString("customer", new Gson().toJson(customer));
                    // The listener is cast to SettingsInApp, so when it is set it has to be that
                    // screen.
                    if (licenceManager.listener != null) {
                        ((SettingsInApp) licenceManager.listener).showLicenceInfo(licenceManager.licence, false);
                    }
                } else {
                    // A mismatch clears the licence state before reporting Invalid, which keeps it
                    // apart from the Error status used when the JSON cannot be read.
                    licenceManager.reset();
                    LicenceManager.StatusListener listener = licenceManager.listener;
                    if (listener != null) {
                        ((SettingsInApp) listener).showLicenceStatus(LicenceManager.LicenceStatus.Invalid);
                    }
                }
            } catch (JSONException e) {
                licenceManager.reset();
                LicenceManager.StatusListener listener = licenceManager.listener;
                if (listener != null) {
                    ((SettingsInApp) listener).showLicenceStatus(LicenceManager.LicenceStatus.Error);
                }
            }
        }
    }
}
