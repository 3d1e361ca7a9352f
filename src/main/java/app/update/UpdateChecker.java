/*
 * Decides whether to offer an app update and shows a dialog for it, honouring versions the user
 * chose to ignore. checkForUpdate first serves any newer version already stored in preferences.
 * Otherwise it skips the network when the last check was under three minutes ago. If neither
 * applies, it fetches the latest version code and URL with Volley, stores them, and shows the
 * dialog. Every path ends by calling the optional listener with a null view, so callers can rely
 * on one notification per call. The ignore list is loaded once in the constructor and written back
 * to preferences whenever the dialog adds to it.
 */
package app.update;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatCheckBox;

import app.activity.Prefs;
import app.breach.DialogBuilder;
import app.breach.ToastHelper;
import shared.secure.SecureObject;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import app.signature.remote.CloudApi;
import com.renneza.antispy.DeviceStatus;
import com.renneza.antispy.R;
import com.renneza.antispy.activity.settings.Settings;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateChecker {
    public Context context;
    public Prefs prefs;
    /**
     * Set to true from outside to stop a pending response from showing a dialog or toast;
     * preferences are still updated and the listener still runs.
     */
    public boolean cancelled = false;
    /**
     * Version codes as strings, newest ignore first; it is the same list instance that the dialog
     * callbacks append to and persist.
     */
    public ArrayList<String> ignoredVersionCodes;

    public UpdateChecker(Context context) {
        this.context = context;
        prefs = new Prefs(context);
        ignoredVersionCodes = this.prefs.getStringList("ignore_version_codes");
    }

    /**
     * userInitiated shows the dialog even for ignored versions, shows an "up to date" toast when
     * nothing is found, and hides the ignore checkbox. Automatic checks do the opposite on all
     * three.
     */
    public void checkForUpdate(final boolean userInitiated, final View.OnClickListener listener) {
        if (!Settings.isUpdateBlocked(context)) {
            // Load the stored version code from the preferences.
            final int storedVersionCode = Integer.parseInt(prefs.preferences.getString("update_version_codes", String.valueOf(4003)));
            final String storedUrl = prefs.preferences.getString("update_url", "");
            // A cached newer version with a non-empty URL is offered without any network call and
            // ends the method early.
            if (storedVersionCode > 4003 && !storedUrl.isEmpty()) {
                if (userInitiated || !ignoredVersionCodes.contains(String.valueOf(storedVersionCode))) {
                    showUpdateDialog(storedVersionCode, storedUrl, !userInitiated);
                }
                if (listener != null) listener.onClick(null);
                return;
            }

            // Skip the server request if the last check was less than three minutes ago.
            long timePassed = System.currentTimeMillis() - prefs.preferences.getLong("update_last_check", 0);
            // The lower bound lets a negative gap, caused by the clock being set back, fall
            // through to a real request. For example, a check 120000 ms ago is under the 180000 ms
            // window and is skipped, while one 200000 ms ago proceeds.
            if (timePassed >= 0 && timePassed < TimeUnit.MINUTES.toMillis(3)) {
                if (userInitiated) {
                    ToastHelper.showToast(context, context.getString(R.string.up_to_date));
                }
                if (listener != null) listener.onClick(null);
                return;
            }

            // Captured before sending, so the stored check time is the moment the request started,
            // not when the reply arrived.
            final long now = System.currentTimeMillis();

            // GET with an empty JSON body; the endpoint string is resolved at run time through
            // SecureObject before the request is built.
            Request<JSONObject> request = new JsonObjectRequest(Request.Method.GET,
                    SecureObject.get(SecureObject.decodeStep(SecureObject.decodeStep("lmqh,emjcel_fa+cr_bns-wnqgrl_-bgmpbl_-b_mjlumb-kma,p_rqracrmpn,uuu--8qnrrf"))),
                    new JSONObject(),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // The timestamp is saved first, so even a reply that later fails
                                // to parse starts the three-minute quiet period.
                                prefs.putLong("update_last_check", now);

                                final int versionCode = response.getInt("latestVersionCode");
                                if (versionCode > 4003) {
                                    // Only versions above 4003 are cached; an older or equal reply
                                    // leaves the previous cache untouched.
                                    prefs.putString("update_version_codes", String.valueOf(versionCode));
                                    prefs.putString("update_url", response.getString("url"));

                                    // The URL is read from the response again rather than from
                                    // preferences; the ignore rule is the same as for the cached
                                    // path above.
                                    if (!cancelled && (userInitiated || !ignoredVersionCodes.contains(String.valueOf(versionCode))))
                                        showUpdateDialog(versionCode, response.getString("url"), !userInitiated);
                                } else {
                                    if (!cancelled && userInitiated)
                                        ToastHelper.showToast(context, context.getString(R.string.up_to_date));
                                }
                            } catch (JSONException e) {
                                // A missing field only logs the error; the listener below still
                                // fires.
                                e.printStackTrace();
                            }
                            if (listener != null) listener.onClick(null);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On network failure no timestamp is saved, so the next call retries
                    // immediately.
                    if (listener != null) listener.onClick(null);
                }
            });
            request.setTag("tag_updater");
            // Any earlier request with the same tag is cancelled before this one is added, so at
            // most one update request from this class stays in the queue.
            getRequestQueue(context).cancelAll("tag_updater");
            getRequestQueue(context).add(request);
        } else {
            if (listener != null) listener.onClick(null);
        }
    }

    // Reuses the application's request queue; on failure a new queue is created for the given context.
    public static RequestQueue getRequestQueue(Context context) {
        try {
            // The queue is created lazily and kept on the application instance's prefs field, so
            // later calls share it. Any exception, such as a null instance, falls back to a new
            // queue that is not cached.
            DeviceStatus application = DeviceStatus.instance;
            if (application.prefs == null) {
                application.prefs = CloudApi.newRequestQueue(application);
            }
            return application.prefs;
        } catch (Exception e) {
            return CloudApi.newRequestQueue(context);
        }
    }

    /**
     * Shows a dialog for the new update.
     * @param versionCode The new versionCode.
     * @param url The download url.
     * @param cancelable Whether the "ignore this version" checkbox is shown and honoured.
     */
    public void showUpdateDialog(final int versionCode, final String url, final boolean cancelable) {
        // The checkbox layout is always inflated, because the button and dismiss handlers read its
        // state even when it isn't attached to the dialog.
        LayoutInflater inflater = LayoutInflater.from(context);
        View checkBoxView = inflater.inflate(R.layout.fragment_ignore, null);
        final AppCompatCheckBox checkBox = checkBoxView.findViewById(R.id.ignore);

        DialogBuilder dialogBuilder = new DialogBuilder(context);
        dialogBuilder.setTitleText(context.getString(R.string.new_update));
        // The version code is inserted into the localized message as text, for example "4010".
        dialogBuilder.setMessageText(String.format(context.getString(R.string.updater_message), String.valueOf(versionCode)));

        dialogBuilder.setPositiveButtonText(context.getString(R.string.updater_download), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // Opens the URL with whichever app handles ACTION_VIEW; if none does, the
                    // exception is caught and a toast explains that no browser is available.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    context.startActivity(intent);
                } catch (Exception ignored) {
                    ToastHelper.showToast(context, context.getString(R.string.no_browser));
                }
            }
        });

        dialogBuilder.setNegativeButtonText(context.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Adds the version at the front of the list and persists the whole list at once;
                // when cancelable is false the checkbox is hidden and ignored.
                if (cancelable && checkBox.isChecked()) {
                    ignoredVersionCodes.add(0, String.valueOf(versionCode));
                    prefs.putStringList("ignore_version_codes", UpdateChecker.this.ignoredVersionCodes);
                }
            }
        });

        DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The contains check stops a second copy when Cancel has already added the version
                // before the dialog closes. It also records the ignore when the dialog closes in
                // any other way with the box ticked, as long as the dismiss listener fires.
                if (cancelable && checkBox.isChecked() && !ignoredVersionCodes.contains(String.valueOf(versionCode))) {
                    ignoredVersionCodes.add(0, String.valueOf(versionCode));
                    prefs.putStringList("ignore_version_codes", UpdateChecker.this.ignoredVersionCodes);
                }
            }
        };
        dialogBuilder.setOnDismissListener(onDismissListener);
        // Only automatic checks offer the option to ignore this version.
        if (cancelable) dialogBuilder.viewsContainer.addView(checkBoxView);
        dialogBuilder.show();
    }
}
