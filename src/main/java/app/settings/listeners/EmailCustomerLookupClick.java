package app.settings.listeners;

import android.view.View;

import com.google.gson.Gson;
import com.renneza.antispy.activity.settings.SettingsInApp;

import org.json.JSONException;
import org.json.JSONObject;

import app.breach.LicenceManager;
import app.util.CommonUtils;

public class EmailCustomerLookupClick implements View.OnClickListener {

    /* ... Field Declarations ... */
    public final SettingsInApp app;

    /* ... Constructor ... */
    public EmailCustomerLookupClick(SettingsInApp a) {
        this.app = a;
    }

    @Override
    public void onClick(View v) {
        // [Email Customer Lookup Logic]
        if (!app.emailInput.getText().toString().trim().isEmpty()) {

            // [Lookup the licence information locally]
            LicenceManager licenceManager = app.licenceManager;
            String email = app.emailInput.getText().toString().trim();
            try {
                JSONObject customerJson = licenceManager.licenceData.getJSONObject("customer");
                if (email.toLowerCase().equals(customerJson.getString("email").toLowerCase().trim())) {
                    LicenceManager.Customer customer = new LicenceManager.Customer(customerJson.getString("id"),
                            customerJson.getString("firstName"), customerJson.getString("lastName"),
                            customerJson.getString("email"), customerJson.getString("company"));
                    licenceManager.prefs.putString("customer", new Gson().toJson(customer));
                    licenceManager.activate();
                } else {
                    licenceManager.clear();
                    LicenceManager.Listener listener = licenceManager.listener;
                    if (listener != null) {
                        ((SettingsInApp) listener).onLicenceStatus(LicenceManager.Status.Invalid);
                    }
                }
            } catch (JSONException e) {
                licenceManager.clear();
                LicenceManager.Listener listener = licenceManager.listener;
                if (listener != null) {
                    ((SettingsInApp) listener).onLicenceStatus(LicenceManager.Status.Error);
                }
            }

            CommonUtils.fadeOut(app.lookupForm, 200, false);
            CommonUtils.fadeIn(app.lookupResult, 200);
        }
    }
}
