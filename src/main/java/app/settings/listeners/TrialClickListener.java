/*
 * On click, shows a note dialog describing the trial. OK hands over to TrialConfirmListener, which
 * starts billing for the SKU details held here (the yearly ones where SkuDetailsHandler sets it
 * up); cancel closes the dialog with nothing bought.
 */
package app.settings.listeners;

import android.view.View;

import com.android.billingclient.api.SkuDetails;
import com.renneza.antispy.R;

import app.breach.DialogBuilder;

public class TrialClickListener implements View.OnClickListener {
    public final SkuDetailsHandler handler;
    public final SkuDetails details;

    public TrialClickListener(SkuDetailsHandler handler, SkuDetails details) {
        this.handler = handler;
        this.details = details;
    }

    @Override
    public void onClick(View view) {
        DialogBuilder builder = new DialogBuilder(handler.activity);
        builder.setTitleText(handler.activity.getString(R.string.note));
        builder.setMessageText(handler.activity.getString(R.string.trial_desc_new));
        builder.setPositiveButtonRes(android.R.string.ok, new TrialConfirmListener(this));
        builder.setNegativeButtonRes(android.R.string.cancel, null);
        builder.show();
    }
}
