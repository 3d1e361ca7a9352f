package app.settings.listeners;

import android.view.View;

import com.renneza.antispy.activity.settings.SettingsInApp;

import java.util.HashMap;

import org.json.JSONObject;

import app.breach.LicenceCallback;
import app.breach.LicenceManager;
import app.util.CommonUtils;

public class LicenseRequestListener implements View.OnClickListener {
    public final SettingsInApp app;

    public LicenseRequestListener(SettingsInApp app) {
        this.app = app;
    }

    @Override
    public void onClick(View v) {
        // Blank or whitespace-only input does nothing. The address is trimmed before use.
        if (!app.emailInput.getText().toString().trim().isEmpty()) {
            // Swaps the progress view out and the result view in, 200 ms each, before the lookup
            // starts.
            CommonUtils.fadeOut(app.progressView, 200, false);
            CommonUtils.fadeIn(app.resultView, 200);
            LicenceManager licenceManager = app.licenceManager;
            // The e-mail is inserted into the decoded URL template through String.format.
            String email = app.emailInput.getText().toString().trim();
            licenceManager.onRequestStarted();
            // Licence lookup for the entered e-mail, tagged so that an earlier one can be replaced
            c.b.c.o request = new c.b.c.x.g_2(0,
                    String.format(CommonUtils.finishDecode(CommonUtils.decodeStep(CommonUtils.decodeStep("gwtv1u'1gepgekn1krc1oqe0tcvuvegvqtr0fwqne{o11<urvvj"))),
                            email), new JSONObject(new HashMap()), new LicenceCallback(licenceManager), licenceManager);
            // This tag must equal the string passed on the next line, so both refer to the same
            // requests.
            request.o_2 = "request_license";
            licenceManager.requestQueue.b("request_license");
            licenceManager.requestQueue.a(request);
        }
    }
}
