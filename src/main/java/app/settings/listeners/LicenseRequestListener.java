package app.settings.listeners;

import android.view.View;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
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
        // Blank or whitespace-only input does nothing. The key is trimmed before use.
        if (!app.licenceKeyField.getText().toString().trim().isEmpty()) {
            // Swaps the enter view out and the loading view in, 200 ms each, before the lookup
            // starts.
            CommonUtils.fadeOut(app.enterView, 200, false);
            CommonUtils.fadeIn(app.loadingView, 200);
            LicenceManager licenceManager = app.licenceManager;
            // The licence key is inserted into the decoded URL template through String.format.
            String key = app.licenceKeyField.getText().toString().trim();
            licenceManager.reset();
            // Licence lookup for the entered key, tagged so that an earlier one can be replaced
            Request<JSONObject> request = new JsonObjectRequest(Request.Method.GET,
                    String.format(CommonUtils.finishDecode(CommonUtils.decodeStep(CommonUtils.decodeStep("gwtv1u'1gepgekn1krc1oqe0tcvuvegvqtr0fwqne{o11<urvvj"))),
                            key), new JSONObject(new HashMap()), new LicenceCallback(licenceManager), licenceManager);
            // This tag must equal the string passed on the next line, so both refer to the same
            // requests.
            request.setTag("request_license");
            licenceManager.requestQueue.cancelAll("request_license");
            licenceManager.requestQueue.add(request);
        }
    }
}
