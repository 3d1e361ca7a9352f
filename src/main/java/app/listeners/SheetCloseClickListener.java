/*
 * Dismisses the given dialog on click; the Home argument is accepted by the constructor but not
 * stored.
 */
package app.listeners;

import android.view.View;

import com.renneza.antispy.activity.Home;

import app.breach.DialogBuilder;

public class SheetCloseClickListener implements android.view.View.OnClickListener {
    public final DialogBuilder sheet;

    public SheetCloseClickListener(Home home, DialogBuilder dialogBuilder) {
        sheet = dialogBuilder;
    }

    public void onClick(View view) {
        sheet.dismissDialog();
    }
}
