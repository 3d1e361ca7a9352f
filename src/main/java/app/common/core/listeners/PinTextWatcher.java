package app.common.core.listeners;

import android.text.Editable;
import android.text.TextWatcher;

import com.renneza.antispy.activity.ActivityAuthentication;

/**
 * Redraws the PIN dots on every change of the input. While the screen shows a result (input
 * disabled), digits typed meanwhile are not checked again.
 */
public class PinTextWatcher implements TextWatcher {
    public final ActivityAuthentication activity;

    public PinTextWatcher(ActivityAuthentication activity) {
        this.activity = activity;
    }

    /**
     * Only the text after a change matters; the other two callbacks are required by TextWatcher.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // inputEnabled is false while a result is shown, so digits typed then are not judged
        // again.
        if (activity.inputEnabled) ActivityAuthentication.refreshPin(activity);
    }
}
