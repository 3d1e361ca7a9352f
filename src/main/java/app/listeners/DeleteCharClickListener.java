/*
 * Backspace handler for the PIN field: each click removes the last character of the activity's
 * pinInput text in place.
 */
package app.listeners;

import android.view.View;

import com.renneza.antispy.activity.ActivityAuthentication;

public class DeleteCharClickListener implements View.OnClickListener {

    public final ActivityAuthentication activity;

    public DeleteCharClickListener(ActivityAuthentication activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        int length = activity.pinInput.getText().length();
        // An empty field is left unchanged; for text "123", delete(2, 3) leaves "12".
        if (length > 0) {
            activity.pinInput.getText().delete(length - 1, length);
        }
    }
}
