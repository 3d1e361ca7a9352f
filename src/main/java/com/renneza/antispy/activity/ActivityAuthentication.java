/*
 * Runs a four-digit PIN screen whose behaviour is chosen by the integer intent extra "auth_key": 0
 * records a new PIN after two matching entries, 1 checks the entry against the stored PIN and
 * removes it, 2 checks it before moving on, and any other value, including a missing extra, shows
 * an error and closes. The digit, delete, cancel and show-PIN listeners built in onCreate each
 * receive this activity. refreshPin redraws the dots and digit labels from pinInput and, once four
 * characters are present, judges the entry. setState then colours the screen and locks or unlocks
 * input, and the next step is posted on the shared handler after a short delay. onResume and
 * onPause call resetAuthentication so each visit starts from an empty screen in its normal state.
 */
package com.renneza.antispy.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;

import app.activity.Billing;
import app.activity.Prefs;
import app.listeners.AlertAuthTask;
import app.listeners.AuthPinDigit0Listener;
import app.listeners.AuthPinDigit1Listener;
import app.listeners.AuthPinDigit2Listener;
import app.listeners.AuthPinDigit3Listener;
import app.listeners.AuthPinDigit4Listener;
import app.listeners.AuthPinDigit5Listener;
import app.listeners.AuthPinDigit6Listener;
import app.listeners.AuthPinDigit7Listener;
import app.listeners.AuthPinDigit8Listener;
import app.listeners.AuthPinDigit9Listener;
import app.listeners.AuthenticationHideClickListener;
import app.listeners.AuthenticationToggleClickListener;
import app.listeners.ConfirmAuthTask;
import app.listeners.DeleteCharClickListener;
import app.listeners.EnterPinTask;
import app.listeners.FinishAuthTask;
import app.common.core.listeners.PinTextWatcher;
import app.listeners.RedAuthTask;
import app.listeners.RouteAuthTask;
import app.listeners.ShowPinReenterTask;
import app.breach.ToastHelper;
import app.util.locale.LocaleHelper;
import app.util.CommonUtils;

import com.renneza.antispy.R;

public class ActivityAuthentication extends Activity {
    /**
     * Mode value for setting a PIN; it is the value matched by the first case in refreshPin's
     * switch on "auth_key".
     */
    public static final int AUTH_KEY_SET_PIN = 0;
    /**
     * Every delayed follow-up task is posted here, and each post first clears this handler's
     * queue, so only the most recently scheduled task can still run.
     */
    public final Handler handler = new Handler();
    /**
     * Each dot position has white, red and green variants; refreshPin checks all three together,
     * and setState decides whether the red or green ones are visible.
     */
    public RadioButton dot1White, dot2White, dot3White, dot4White;
    public RadioButton dot1Red, dot2Red, dot3Red, dot4Red;
    public RadioButton dot1Green, dot2Green, dot3Green, dot4Green;
    public TextView digit1Text, digit2Text, digit3Text, digit4Text;
    public TextView titleText;
    public TextView showPinToggle;
    public EditText pinInput;

    public Vibrator vibrator;

    /**
     * Holds the first entry while setting a PIN; null means the next four digits are the first
     * entry rather than the confirmation.
     */
    public String firstPin = null;
    /**
     * Mirrors the last enabled value passed to setState, kept alongside pinInput's own enabled
     * flag.
     */
    public boolean inputEnabled = true;
    public Prefs preferences;
    /**
     * Becomes true only in setState's GREEN case and is not cleared anywhere in this class; after
     * that, onPause stops resetting the screen.
     */
    public boolean pinSucceeded = false;

    /**
     * Derives every indicator from pinInput's current length, so it can be called after any change
     * to the text; for example, length 2 checks dots 1–2 in all three colours and fills digit
     * labels 1–2 with the first two characters.
     */
    public static void refreshPin(ActivityAuthentication activity) {
        int length = activity.pinInput.length();
        activity.dot1White.setChecked(length >= 1);
        activity.dot2White.setChecked(length >= 2);
        activity.dot3White.setChecked(length >= 3);
        activity.dot4White.setChecked(length >= 4);

        activity.dot1Red.setChecked(length >= 1);
        activity.dot2Red.setChecked(length >= 2);
        activity.dot3Red.setChecked(length >= 3);
        activity.dot4Red.setChecked(length >= 4);

        activity.dot1Green.setChecked(length >= 1);
        activity.dot2Green.setChecked(length >= 2);
        activity.dot3Green.setChecked(length >= 3);
        activity.dot4Green.setChecked(length >= 4);

        activity.digit1Text.setText(length >= 1 ? String.valueOf(activity.pinInput.getText().charAt(0)) : "");
        activity.digit2Text.setText(length >= 2 ? String.valueOf(activity.pinInput.getText().charAt(1)) : "");
        activity.digit3Text.setText(length >= 3 ? String.valueOf(activity.pinInput.getText().charAt(2)) : "");
        activity.digit4Text.setText(length >= 4 ? String.valueOf(activity.pinInput.getText().charAt(3)) : "");

        // Only a complete entry is judged; shorter input just updates the indicators above.
        if (activity.pinInput.length() >= 4) {
            switch (activity.getIntent().getIntExtra("auth_key", -1)) {
                case AUTH_KEY_SET_PIN:
                    // Example: entering 1234 stores "1234" here and schedules ShowPinReenterTask
                    // after 100 ms; entering 1234 again then matches and saves it, while entering
                    // 1243 clears firstPin, so the flow restarts from the first entry.
                    if (activity.firstPin == null) {
                        activity.firstPin = activity.pinInput.getText().toString();
                        ShowPinReenterTask showPinReenterTask = new ShowPinReenterTask(activity);
                        activity.handler.removeCallbacksAndMessages(null);
                        activity.handler.postDelayed(showPinReenterTask, 100);
                    } else {
                        if (activity.firstPin.equals(activity.pinInput.getText().toString())) {
                            // The new PIN is persisted under the "Build" key, which the other two
                            // modes read back.
                            activity.preferences.putString("Build", activity.firstPin);
                            // Passing false disables input, so no further digits can arrive before
                            // the finishing task runs 400 ms later.
                            activity.setState(false, PinState.GREEN, activity.getString(R.string.pin_successfully_set));

                            FinishAuthTask finishAuthTask = new FinishAuthTask(activity);
                            activity.handler.removeCallbacksAndMessages(null);
                            activity.handler.postDelayed(finishAuthTask, 400);
                        } else {
                            activity.firstPin = null;
                            activity.setState(false, PinState.RED, activity.getString(R.string.auth_pin_wrong));

                            EnterPinTask enterPinTask = new EnterPinTask(activity);
                            activity.handler.removeCallbacksAndMessages(null);
                            // The longer 650 ms delay leaves the red state and shake on screen
                            // before EnterPinTask runs.
                            activity.handler.postDelayed(enterPinTask, 650);
                        }
                    }
                    break;
                case 1:
                    // If no PIN has been stored, getString returns null and String.equals(null) is
                    // false, so this mode takes the red path.
                    if (activity.pinInput.getText().toString().equals(activity.preferences.preferences.getString("Build", null))) {
                        // Removing the key means mode 2 can no longer match any entry until mode 0
                        // stores a new PIN.
                        activity.preferences.preferences.edit().remove("Build").apply();
                        activity.setState(false, PinState.GREEN, activity.getString(R.string.remove_successful));

                        ConfirmAuthTask confirmAuthTask = new ConfirmAuthTask(activity);
                        activity.handler.removeCallbacksAndMessages(null);
                        activity.handler.postDelayed(confirmAuthTask, 400);
                    } else {
                        activity.setState(false, PinState.RED, activity.getString(R.string.auth_pin_wrong));

                        RedAuthTask redAuthTask = new RedAuthTask(activity);
                        activity.handler.removeCallbacksAndMessages(null);
                        activity.handler.postDelayed(redAuthTask, 400);
                    }
                    break;
                case 2:
                    // The same comparison as mode 1, but the stored PIN is kept; a match schedules
                    // RouteAuthTask and a mismatch schedules AlertAuthTask, each after 400 ms.
                    if (activity.pinInput.getText().toString().equals(activity.preferences.preferences.getString("Build", null))) {
                        activity.setState(false, PinState.GREEN, activity.getString(R.string.pin_code_successful));

                        RouteAuthTask routeAuthTask = new RouteAuthTask(activity);
                        activity.handler.removeCallbacksAndMessages(null);
                        activity.handler.postDelayed(routeAuthTask, 400);
                    } else {
                        activity.setState(false, PinState.RED, activity.getString(R.string.auth_pin_wrong));

                        AlertAuthTask alertAuthTask = new AlertAuthTask(activity);
                        activity.handler.removeCallbacksAndMessages(null);
                        activity.handler.postDelayed(alertAuthTask, 400);
                    }
                    break;
                // Reached for any unlisted value, including -1 when the intent has no "auth_key"
                // extra.
                default:
                    ToastHelper.showToast(activity, activity.getString(R.string.error_occurred));
                    activity.finish();
            }
        }
    }

    @SuppressLint("MissingPermission")
    public final void setState(boolean enabled, PinState state, String text) {
        pinInput.setEnabled(enabled);
        inputEnabled = enabled;
        if (text != null) titleText.setText(text);

        dot1Red.setVisibility(View.GONE);
        dot2Red.setVisibility(View.GONE);
        dot3Red.setVisibility(View.GONE);
        dot4Red.setVisibility(View.GONE);
        dot1Green.setVisibility(View.GONE);
        dot2Green.setVisibility(View.GONE);
        dot3Green.setVisibility(View.GONE);
        dot4Green.setVisibility(View.GONE);
        switch (state) {
            case NORMAL:
                // NORMAL always empties pinInput, so every indicator driven by its length is
                // cleared as well.
                clearInput();

                titleText.setTextColor(ContextCompat.getColor(this, R.color.colorTint));
                digit1Text.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
                digit2Text.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
                digit3Text.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
                digit4Text.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
                break;
            case GREEN:
                pinSucceeded = true;

                titleText.setTextColor(ContextCompat.getColor(this, R.color.accentGreen));
                digit1Text.setTextColor(ContextCompat.getColor(this, R.color.accentGreen));
                digit2Text.setTextColor(ContextCompat.getColor(this, R.color.accentGreen));
                digit3Text.setTextColor(ContextCompat.getColor(this, R.color.accentGreen));
                digit4Text.setTextColor(ContextCompat.getColor(this, R.color.accentGreen));

                dot1Green.setVisibility(View.VISIBLE);
                dot2Green.setVisibility(View.VISIBLE);
                dot3Green.setVisibility(View.VISIBLE);
                dot4Green.setVisibility(View.VISIBLE);
                break;
            case RED:
                // With input re-enabled, RED just clears the entry; with input locked, as
                // refreshPin passes on a wrong PIN, it vibrates for 200 ms and shakes the title
                // instead.
                if (enabled) clearInput();
                else {
                    vibrator.vibrate(200L);
                    titleText.startAnimation(AnimationUtils.loadAnimation(this, R.anim.authentication_shake));
                }

                titleText.setTextColor(ContextCompat.getColor(this, R.color.accentRed));
                digit1Text.setTextColor(ContextCompat.getColor(this, R.color.accentRed));
                digit2Text.setTextColor(ContextCompat.getColor(this, R.color.accentRed));
                digit3Text.setTextColor(ContextCompat.getColor(this, R.color.accentRed));
                digit4Text.setTextColor(ContextCompat.getColor(this, R.color.accentRed));

                dot1Red.setVisibility(View.VISIBLE);
                dot2Red.setVisibility(View.VISIBLE);
                dot3Red.setVisibility(View.VISIBLE);
                dot4Red.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * In mode 2 finishAffinity also closes the activities below this one in the same task; in
     * every other mode, only this screen closes. The back button routes here.
     */
    public final void exitAuthentication() {
        if (getIntent().getIntExtra("auth_key", -1) == 2)
            finishAffinity();
        else finish();
    }

    /**
     * Returns the screen to a first-entry state: empty input, no pending first PIN, digits and
     * white dots hidden, and input enabled through setState.
     */
    public final void resetAuthentication() {
        clearInput();
        firstPin = null;
        setDotsVisibility(View.GONE);
        // digit1Text was hidden on the line above, so the toggle is given the "show" label here.
        showPinToggle.setText(digit1Text.getVisibility() == View.GONE ? R.string.auth_pin_show : R.string.auth_pin_hide);
        setState(true, PinState.NORMAL, getString(R.string.auth_pin_enter));
    }

    public final void clearInput() {
        pinInput.setText("");
    }

    /**
     * Applies one visibility value to the digit labels and to the white circles; the circles are
     * looked up by id on every call instead of being kept in fields.
     */
    public final void setDotsVisibility(int visibility) {
        digit1Text.setVisibility(visibility);
        digit2Text.setVisibility(visibility);
        digit3Text.setVisibility(visibility);
        digit4Text.setVisibility(visibility);

        findViewById(R.id.mRad1White).setVisibility(visibility);
        findViewById(R.id.mRad2White).setVisibility(visibility);
        findViewById(R.id.mRad3White).setVisibility(visibility);
        findViewById(R.id.mRad4White).setVisibility(visibility);
    }

    @Override
    public void onBackPressed() {
        exitAuthentication();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication);

        CommonUtils.setNavigationBarColor(this, R.color.colorPrimaryDark);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // Prefs is created before the views are bound, since refreshPin reads the stored PIN
        // through it.
        preferences = new Prefs(this);
        LocaleHelper.applyLanguage(this);

        dot1White = findViewById(R.id.mRad1);
        dot2White = findViewById(R.id.mRad2);
        dot3White = findViewById(R.id.mRad3);
        dot4White = findViewById(R.id.mRad4);

        dot1Green = findViewById(R.id.mRad1Green);
        dot2Green = findViewById(R.id.mRad2Green);
        dot3Green = findViewById(R.id.mRad3Green);
        dot4Green = findViewById(R.id.mRad4Green);

        dot1Red = findViewById(R.id.mRad1Red);
        dot2Red = findViewById(R.id.mRad2Red);
        dot3Red = findViewById(R.id.mRad3Red);
        dot4Red = findViewById(R.id.mRad4Red);

        digit1Text = findViewById(R.id.mRad1Text);
        digit2Text = findViewById(R.id.mRad2Text);
        digit3Text = findViewById(R.id.mRad3Text);
        digit4Text = findViewById(R.id.mRad4Text);

        titleText = findViewById(R.id.mTitle);
        pinInput = findViewById(R.id.mEditText);
        showPinToggle = findViewById(R.id.mShowPinCode);

        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        // Each keypad button gets its own listener object bound to this activity; the text watcher
        // added below is what sees changes to pinInput.
        findViewById(R.id.authBack).setOnClickListener(new DeleteCharClickListener(this));
        findViewById(R.id.auth0).setOnClickListener(new AuthPinDigit0Listener(this));
        findViewById(R.id.auth1).setOnClickListener(new AuthPinDigit1Listener(this));
        findViewById(R.id.auth2).setOnClickListener(new AuthPinDigit2Listener(this));
        findViewById(R.id.auth3).setOnClickListener(new AuthPinDigit3Listener(this));
        findViewById(R.id.auth4).setOnClickListener(new AuthPinDigit4Listener(this));
        findViewById(R.id.auth5).setOnClickListener(new AuthPinDigit5Listener(this));
        findViewById(R.id.auth6).setOnClickListener(new AuthPinDigit6Listener(this));
        findViewById(R.id.auth7).setOnClickListener(new AuthPinDigit7Listener(this));
        findViewById(R.id.auth8).setOnClickListener(new AuthPinDigit8Listener(this));
        findViewById(R.id.auth9).setOnClickListener(new AuthPinDigit9Listener(this));

        pinInput.addTextChangedListener(new PinTextWatcher(this));

        findViewById(R.id.authCancel).setOnClickListener(new AuthenticationHideClickListener(this));
        findViewById(R.id.mShowPinCode).setOnClickListener(new AuthenticationToggleClickListener(this));

        TextView version = findViewById(R.id.current_version);
        // Unlicensed shows "FREE"; a licensed lifetime subscriber shows "LIFETIME"; any other
        // licensed user shows "PRO".
        String info = !Billing.isLicensed(this) ? "FREE" :
                Billing.isLifetimeSubscriber(this) ? "LIFETIME" : "PRO";
        version.setText(info);
    }

    @Override
    public void onPause() {
        // Leaving the screen before a successful entry discards the partial PIN and any first
        // entry.
        if (!pinSucceeded) resetAuthentication();

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the foreground, including the first one after onCreate, so the
        // title, colours and input are always set up here rather than in onCreate.
        resetAuthentication();
    }

    /**
     * Selects the colour scheme that setState applies: NORMAL clears input and uses the theme
     * colours, GREEN marks success, RED marks a wrong entry.
     */
    public enum PinState {
        NORMAL,
        GREEN,
        RED
    }
}
