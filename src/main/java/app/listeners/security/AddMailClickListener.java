/*
 * Handles the add button on the breach screen: for pro users it checks the typed address, stores
 * it at the front of the observed list, applies a rate limit on checks and shows the result.
 * Non-pro users are sent to SettingsInApp with the close transition instead. An empty, malformed
 * or duplicate address only sets an error on the input field and changes nothing else.
 */
package app.listeners.security;

import android.content.Intent;
import android.util.Patterns;
import android.view.View;

import app.breach.ToastHelper;

import com.renneza.antispy.R;
import com.renneza.antispy.activity.screen.ScreenSecurityBreaches;
import com.renneza.antispy.activity.settings.SettingsInApp;

import java.util.concurrent.TimeUnit;

public class AddMailClickListener implements View.OnClickListener {

    public final ScreenSecurityBreaches screen;

    public AddMailClickListener(ScreenSecurityBreaches screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View v) {
        if (this.screen.isPro) {
            String mail = this.screen.mailInput.getText().toString().trim();
            if (!mail.isEmpty()) {
                if (Patterns.EMAIL_ADDRESS.matcher(mail).matches()) {
                    // New addresses go to index 0, so the newest comes first, and the list is
                    // persisted at once.
                    if (!this.screen.observedMails.contains(mail)) {
                        this.screen.observedMails.add(0, mail);
                        this.screen.getStorage().putStringList("observed_mails", this.screen.observedMails);

                        int checks = 0;
                        boolean showCheck = true;
                        // Counts how many of the five newest check times fall within the last 30
                        // minutes, and reaching 4 blocks this check. Example: checks 2, 8, 15 and
                        // 25 minutes ago give 4, so showCheck becomes false.
                        for (int i = 0; i < Math.min(this.screen.checkTimes.size(), 5); i++) {
                            if (System.currentTimeMillis() - this.screen.checkTimes.get(i) <= TimeUnit.MINUTES.toMillis(30)) {
                                checks++;
                            }
                            if (checks >= 4) {
                                showCheck = false;
                                break;
                            }
                        }

                        if (showCheck) {
                            this.screen.checkTimes.add(0, System.currentTimeMillis());
                            // The newest time is prepended and the oldest dropped, keeping at most
                            // 10 stored timestamps.
                            if (this.screen.checkTimes.size() > 10) {
                                this.screen.checkTimes.remove(this.screen.checkTimes.size() - 1);
                            }
                            this.screen.getStorage().putLongList("observed_checks", this.screen.checkTimes);
                        } else {
                            // The address stays saved even when the limit is hit; showCheck is
                            // then false when passed to showPersonalResult.
                            ToastHelper.showToast(this.screen.context, this.screen.getString(R.string.breaches_limit));
                        }

                        ScreenSecurityBreaches.hideKeyboard(this.screen);
                        this.screen.showPersonalResult(mail, true, showCheck);
                        this.screen.bindBusinessCard();
                    } else {
                        this.screen.mailInput.setError(this.screen.getString(R.string.mail_exists));
                    }
                } else {
                    this.screen.mailInput.setError(this.screen.getString(R.string.mail_error));
                }
            } else {
                this.screen.mailInput.setError(this.screen.getString(R.string.mail_error));
            }
        } else {
            this.screen.startActivity(new Intent(this.screen.context, SettingsInApp.class));
            ScreenSecurityBreaches.playCloseTransition(this.screen);
        }
    }
}
