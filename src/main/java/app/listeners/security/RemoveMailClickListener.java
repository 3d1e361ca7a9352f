/*
 * Removes the address shown in the mail input from the observed list, saves the list, and flips
 * the mail card back to its front side.
 */
package app.listeners.security;

import android.view.View;

import app.util.CommonUtils;

import com.renneza.antispy.R;
import com.renneza.antispy.activity.screen.ScreenSecurityBreaches;

public class RemoveMailClickListener implements View.OnClickListener {

    public final ScreenSecurityBreaches screen;

    public RemoveMailClickListener(ScreenSecurityBreaches screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View v) {
        String mail = this.screen.mailInput.getText().toString().trim();
        // remove returns false for an address not in the list, so nothing is saved; the business
        // card is rebound only while its front is visible.
        if (this.screen.observedMails.remove(mail)) {
            this.screen.getStorage().putStringList("observed_mails", this.screen.observedMails);
            if (this.screen.getView().findViewById(R.id.cardMailFrontBusiness).getVisibility() == View.VISIBLE) {
                this.screen.bindBusinessCard();
            }
        }

        // The flip runs whether or not an address was removed.
        CommonUtils.animateFlipTransition(this.screen.getView().findViewById(R.id.cardMail), this.screen.getView().findViewById(R.id.cardMailBack), this.screen.getView().findViewById(R.id.cardMailFront), null);
    }
}
