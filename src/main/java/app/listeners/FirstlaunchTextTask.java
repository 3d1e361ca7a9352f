/*
 * Runnable that sets a TextView's text, then calls fadeText with true, the view and the target
 * alpha, so the new text is in place before the fade starts. It touches views, so it must run on
 * the UI thread.
 */
package app.listeners;

import android.widget.TextView;

import com.renneza.antispy.activity.ActivityFirstlaunch;

public class FirstlaunchTextTask implements Runnable {
    public final TextView view;
    public final float alpha;
    public final String text;
    public final ActivityFirstlaunch firstlaunch;

    public FirstlaunchTextTask(ActivityFirstlaunch instance, TextView textView, String newText, float targetAlpha) {
        firstlaunch = instance;
        view = textView;
        text = newText;
        alpha = targetAlpha;
    }

    public void run() {
        view.setText(text);
        firstlaunch.fadeText(true, view, alpha);
    }
}
