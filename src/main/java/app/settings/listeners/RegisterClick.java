/*
 * Checks the registration form and, when it is valid, sends the customer to the server through
 * LicenceManager's Volley queue while the loading view shows. CustomerCallback receives the reply.
 */
package app.settings.listeners;

import android.util.Patterns;
import android.view.View;

import com.android.volley.Request;
import com.renneza.antispy.R;
import com.renneza.antispy.activity.settings.SettingsInApp;

import app.breach.CustomerCallback;
import app.breach.CustomerRequest;
import app.breach.LicenceManager;
import app.util.CommonUtils;

/**
 * Registers the customer entered in the new-customer form. Company is optional.
 */
public class RegisterClick implements View.OnClickListener {
    public final SettingsInApp app;

    public RegisterClick(SettingsInApp app) {
        this.app = app;
    }

    @Override
    public void onClick(View v) {
        // Trimmed, so surrounding spaces neither fail the mail pattern nor pass as a name.
        String firstName = app.firstNameField.getText().toString().trim();
        String lastName = app.lastNameField.getText().toString().trim();
        String mail = app.mailField.getText().toString().trim();
        String company = app.companyField.getText().toString().trim();
        // Every invalid field gets its error before returning, so all problems show at once; an
        // empty company is allowed.
        if (firstName.isEmpty()) app.firstNameField.setError(app.getString(R.string.error_occurred));
        if (lastName.isEmpty()) app.lastNameField.setError(app.getString(R.string.error_occurred));
        if (!Patterns.EMAIL_ADDRESS.matcher(mail).matches()) app.mailField.setError(app.getString(R.string.mail_error));
        if (firstName.isEmpty() || lastName.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(mail).matches()) return;

        // The views fade only after validation passes.
        CommonUtils.fadeOut(app.registerView, 200, false);
        CommonUtils.fadeIn(app.loadingView, 200);
        LicenceManager manager = app.licenceManager;
        // The customer-registration address is not in the code; this placeholder stands in for it.
        CustomerRequest request = new CustomerRequest(manager, Request.Method.POST, "customer-registration-address",
                new CustomerCallback(manager, firstName, lastName, mail, company), manager, mail, firstName, lastName, company);
        // Cancelling the tag before adding leaves only one registration request in flight, so a
        // repeated tap replaces the earlier request.
        request.setTag("register_user");
        manager.requestQueue.cancelAll("register_user");
        manager.requestQueue.add(request);
    }
}
