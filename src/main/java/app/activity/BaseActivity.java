package app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import app.util.CommonUtils;
import app.util.locale.LocaleHelper;

import com.renneza.antispy.R;
import com.renneza.antispy.activity.ActivityAuthentication;

/**
 * Base of the app's screens: applies the stored language, holds the preferences, plays the
 * screen transitions and hands protected screens over to the PIN check.
 */
public class BaseActivity extends AppCompatActivity implements LocaleHelper.LocaleListener {
    public Prefs prefs;
    public LocaleHelper localeHelper;
    /** Screens that play their own closing animation set this to false. */
    public boolean shouldAnimateClose = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so the stored language is in place before AppCompat sets up
        // the screen and its layout.
        LocaleHelper.applyLanguage(this);
        CommonUtils.setNavigationBarColor(this, R.color.colorPrimaryDark);
        super.onCreate(savedInstanceState);
        // prefs and localeHelper are set only here, so subclasses must call super.onCreate before
        // using them.
        prefs = new Prefs(this);
        localeHelper = new LocaleHelper(this, this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's back arrow closes the screen through finish, so it plays the same close
        // transition as Back.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        // The transition is set after super.finish so it replaces the default close animation.
        super.finish();
        if (shouldAnimateClose)
            overridePendingTransition(R.anim.activity_transition_close_in, R.anim.activity_transition_close_out);
    }

    public void startWithTransition(boolean animate, Intent intent) {
        startActivity(intent);
        if (animate) overridePendingTransition(R.anim.activity_transition_open_in, R.anim.activity_transition_open_out);
    }

    /**
     * With a PIN stored, hands over to the PIN screen, which opens target (0 Home, 1 Logs,
     * 2 purchase screen) once the PIN is right. A screen opened by the PIN screen
     * (auth_key 0) stays.
     */
    public void startAuthentication(int target) {
        // An intent without auth_key gives -1, so every screen not opened by the PIN screen is
        // sent there while a value is stored under "Build".
        if (prefs.preferences.getString("Build", null) != null && getIntent().getIntExtra("auth_key", -1) != 0) {
            startActivity(new Intent(this, ActivityAuthentication.class)
                    .putExtra("auth_key", 2)
                    .putExtra("activity", target)
                    .putExtra("manageMode", getIntent().getBooleanExtra("manageMode", false)));
            // Closing this screen keeps it out of the back stack, so Back from the PIN screen
            // cannot reveal it.
            finish();
        }
    }
}
