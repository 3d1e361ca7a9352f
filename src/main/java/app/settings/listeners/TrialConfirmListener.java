/*
 * OK handler of the trial dialog: it reaches through its TrialClickListener to the screen and
 * launches billing for the same SKU details, changing no preference.
 */
package app.settings.listeners;

import android.content.DialogInterface;

public class TrialConfirmListener implements DialogInterface.OnClickListener {
    public final TrialClickListener trialListener;

    public TrialConfirmListener(TrialClickListener trialListener) {
        this.trialListener = trialListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        trialListener.handler.activity.launchBillingFlow(trialListener.details);
    }
}
