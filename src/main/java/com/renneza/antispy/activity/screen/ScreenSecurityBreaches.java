/*
 * Runs a screen with two cards, personal and business, that watch email addresses for data
 * breaches, keeping the watched addresses and recent check times in preferences. loadState reads
 * both lists, binds the personal card and calls bindBusinessCard. Depending on the licence flag,
 * each card either shows stored results or is disabled, and the stored address list is cleared.
 * The two show result methods read the stored Breach list for an address, flip the card, and can
 * broadcast a check request. A local update broadcast re-runs loadState, and scheduleBreachCheck
 * sets an alarm that sends the same check broadcast at a random daytime hour.
 */
package com.renneza.antispy.activity.screen;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.activity.Billing;
import app.activity.Prefs;
import app.breach.Breach;
import app.breach.ToastHelper;
import app.listeners.security.AddMailClickListener;
import app.listeners.security.BreachesSettingsClickListener;
import app.listeners.security.RemoveMailClickListener;
import app.util.CommonUtils;

import com.renneza.antispy.R;
import com.renneza.antispy.activity.ActivityListBreaches;
import com.renneza.antispy.activity.settings.SettingsInApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class ScreenSecurityBreaches extends Fragment {

    /**
     * Position in observedMails of the address shown on the personal card. The business card uses
     * position 1.
     */
    public static final int DEFAULT_INDEX = 0;

    /**
     * Set in onAttach and used by getView, getStorage and every intent, so none of these work
     * before the fragment is attached.
     */
    public Context context;
    /**
     * Created lazily by getStorage. Go through that method instead of reading this field directly.
     */
    public Prefs storage;

    /**
     * Inflated once by the getView override and reused for the whole life of the fragment
     * instance.
     */
    public View rootView;

    public EditText mailInput;
    public TextView breachDesc;
    public AppCompatImageView breachIcon;
    public Button viewBreachesButton;

    public EditText mailInputBusiness;
    public TextView breachDescBusiness;
    public AppCompatImageView breachIconBusiness;
    public Button viewBreachesButtonBusiness;

    /**
     * Read once in onCreate, so a licence change only takes effect on a new fragment instance.
     */
    public boolean isPro = false;
    public LocalBroadcastManager localBroadcastManager;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The manager is kept so that onDestroy can unregister the same receiver that is
        // registered here.
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
        isPro = Billing.isLicensed(context);
        // Any local broadcast with this action makes updateReceiver reload the whole screen
        // through loadState.
        localBroadcastManager.registerReceiver(updateReceiver, new IntentFilter("com.renneza.antispy.update_data_breach_screen"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // loadState calls getView(), so the view is inflated and bound before it is returned.
        loadState();
        return getView();
    }

    /**
     * Rebuilds the screen from preferences and rebinds the personal card, and it may be called
     * again at any time by updateReceiver. It needs context to be set, because getView inflates
     * the layout on first use.
     */
    public final void loadState(){
        observedMails = getStorage().getStringList("observed_mails");
        // The check times come back as one string with the values joined by the separator below.
        // For an empty value TextUtils.split returns an empty array, so checkTimes becomes empty.
        String storedChecks = getStorage().preferences.getString("observed_checks", "");

        String[] checkParts = TextUtils.split(storedChecks, "\u201A\u2017\u201A");
        ArrayList<String> checkStrings = new ArrayList<>(Arrays.asList(checkParts));

        ArrayList<Long> times = new ArrayList<>();
        // Each part must parse as a long, because Long.parseLong throws on any other text.
        for (String time : checkStrings) times.add(Long.parseLong(time));
        checkTimes = times;

        mailInput = getView().findViewById(R.id.email);
        breachIcon = getView().findViewById(R.id.breachIcon);
        breachDesc = getView().findViewById(R.id.breachDesc);
        viewBreachesButton = getView().findViewById(R.id.bViewBreaches);
        Button checkBreachMail = getView().findViewById(R.id.checkBreachMail);
        // The add and remove listeners get this fragment so they can reach its public fields and
        // methods.
        checkBreachMail.setOnClickListener(new AddMailClickListener(this));
        getView().findViewById(R.id.bStopBreaches).setOnClickListener(new RemoveMailClickListener(this));

        if (isPro) {
            getView().findViewById(R.id.mProBreaches).setVisibility(View.GONE);
            if (!observedMails.isEmpty()) {
                // The text currently shown on the business card is compared with the first
                // observed address to choose which card to refresh.
                String prevMail = ((TextView) getView().findViewById(R.id.emailObservedBusiness)).getText().toString();
                if (prevMail.equals(observedMails.get(DEFAULT_INDEX))) {
                    bindBusinessCard();
                } else {
                    showPersonalResult(observedMails.get(DEFAULT_INDEX), false, false);
                }
            } else {
                // With nothing observed, the personal card is flipped back to its input side, but
                // only if it is currently showing its back.
                if (getView().findViewById(R.id.cardMailFront).getVisibility() == View.GONE) {
                    CommonUtils.animateFlipTransition(getView().findViewById(R.id.cardMail), getView().findViewById(R.id.cardMailBack), getView().findViewById(R.id.cardMailFront), null);
                }
            }
        } else {
            // Without a licence the personal input and check button are disabled and dimmed, and
            // any stored addresses are wiped, so nothing stays watched.
            mailInput.setText("");
            mailInput.setEnabled(false);
            checkBreachMail.setEnabled(false);
            checkBreachMail.setAlpha(0.6F);
            if (getView().findViewById(R.id.cardMailFront).getVisibility() == View.GONE) {
                CommonUtils.animateFlipTransition(getView().findViewById(R.id.cardMail), getView().findViewById(R.id.cardMailBack), getView().findViewById(R.id.cardMailFront), null);
            }
            getStorage().putStringList("observed_mails", new ArrayList<>());
            // The upgrade banner stays visible in this branch and opens the settings listener when
            // tapped.
            getView().findViewById(R.id.mProBreaches).setOnClickListener(new BreachesSettingsClickListener(this));
        }

        // Runs in every case, so the business card is always rebound after the personal one, even
        // when a branch above already bound it.
        bindBusinessCard();
    }

    public Prefs getStorage() {
        if (storage == null)
            storage = new Prefs(context);

        return storage;
    }

    /**
     * Fills the personal card for mail from the breaches stored under that address as key. For
     * example, three stored entries give the threats icon, the breaches_found text with 3, and a
     * visible list button.
     */
    public final void showPersonalResult(String mail, boolean animate, boolean search) {
        mailInput.setText(mail);
        TextView emailObserved = getView().findViewById(R.id.emailObserved);
        emailObserved.setText(mail);
        ArrayList<Object> breaches = getStorage().getObjectList(mail, Breach.class);
        breachIcon.setImageResource(breaches.isEmpty() ? R.drawable.vector_safe : R.drawable.vector_threats);
        breachDesc.setText(breaches.isEmpty() ? getString(R.string.no_breaches_found) : String.format(getString(R.string.breaches_found), String.valueOf(breaches.size())));
        viewBreachesButton.setVisibility(breaches.isEmpty() ? View.GONE : View.VISIBLE);
        // The button listener is replaced on every call, so it always opens the list for the most
        // recently shown address.
        viewBreachesButton.setOnClickListener(v -> {
            Intent intent = new Intent(context, ActivityListBreaches.class);
            intent.putExtra("mail", mail);
            startActivity(intent);
            ScreenSecurityBreaches.playCloseTransition(this);
        });

        if (animate) {
            // The spinner replaces the icon only when a search is requested and no breaches are
            // stored yet. Otherwise the stored result is shown right away.
            breachIcon.setVisibility(breaches.isEmpty() && search ? View.INVISIBLE : View.VISIBLE);
            final View breachProgress = getView().findViewById(R.id.breachProgress);
            breachProgress.setVisibility(!breaches.isEmpty() || !search ? View.INVISIBLE : View.VISIBLE);
            CommonUtils.animateFlipTransition(getView().findViewById(R.id.cardMail), getView().findViewById(R.id.cardMailFront), getView().findViewById(R.id.cardMailBack),
                    v -> {
                        // The check request is sent only after the flip animation finishes and
                        // only when search is true. It goes out as a normal broadcast, not through
                        // localBroadcastManager.
                        if (search) {
                            Intent checkIntent = new Intent("com.renneza.antispy.check_data_breach");
                            checkIntent.putExtra("mail", mail);
                            context.sendBroadcast(checkIntent);
                        }
                    });
        } else {
            getView().findViewById(R.id.breachProgress).setVisibility(View.INVISIBLE);
            breachIcon.setVisibility(View.VISIBLE);

            // Without animation the card is switched straight to its result side, with no check
            // request sent.
            getView().findViewById(R.id.cardMailFront).setVisibility(View.GONE);
            getView().findViewById(R.id.cardMailBack).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Watched addresses in insertion order. Position 0 is the personal card and position 1 the
     * business card, and the list is saved under observed_mails whenever it changes.
     */
    public ArrayList<String> observedMails = new ArrayList<>();
    /**
     * Times of recent checks in milliseconds, newest first, capped at 10 entries by the business
     * check button.
     */
    public ArrayList<Long> checkTimes = new ArrayList<>();

    /**
     * Static helper that takes the fragment. Any exception, such as getActivity returning null
     * after the fragment is detached, is swallowed so the click handler keeps running.
     */
    public static void hideKeyboard(ScreenSecurityBreaches instance) {
        try {
            View view = instance.getActivity().getCurrentFocus();
            if (view != null) {
                InputMethodManager imm;
                imm = (InputMethodManager) instance.context.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Applies the close animation to the activity that was just started, and does nothing if the
     * fragment has no activity.
     */
    public static void playCloseTransition(ScreenSecurityBreaches instance) {
        try {
            instance.getActivity().overridePendingTransition(R.anim.activity_transition_close_in,
                    R.anim.activity_transition_close_out);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Does nothing without a licence, and any failure while scheduling is ignored.
     */
    public static void scheduleBreachCheck(Context context) {
        if (Billing.isLicensed(context)) {
            try {
                // Pick a random hour between 8 and 20 for the next check
                int[] hours = new int[]{8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20};
                ArrayList<Integer> time = new ArrayList<>();
                // The loop stops after one distinct hour, so the list always holds a single value
                // and sorting it has no effect. nextInt(13) picks an index from 0 to 12, which
                // covers all 13 hours.
                while (time.size() < 1) {
                    int rand = hours[new Random().nextInt(13)];
                    if (!time.contains(rand)) time.add(rand);
                }
                Collections.sort(time);

                AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                boolean pickedTime = false;
                int hour = calendar.get(Calendar.HOUR_OF_DAY);

                for (int t : time) {
                    // The comparison is strict. For example, at 14:xx a pick of 17 stays today,
                    // but a pick of 14 or of 9 moves to tomorrow at that hour.
                    if (hour < t) {
                        calendar.set(Calendar.HOUR_OF_DAY, t);
                        pickedTime = true;
                        break;
                    }
                }
                if (!pickedTime) {
                    // Adding to DAY_OF_MONTH rolls over into the next month or year as needed.
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                    calendar.set(Calendar.HOUR_OF_DAY, time.get(0));
                }
                Calendar alarmTime = Calendar.getInstance();
                // The minute is random from 0 to 59 and the seconds are 0. For example, a pick of
                // 17 with a random minute of 42 fires at 17:42:00 on the chosen day.
                alarmTime.set(
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH),
                        calendar.get(Calendar.HOUR_OF_DAY),
                        new Random().nextInt(60),
                        0);

                Intent alarm_intent = new Intent("com.renneza.antispy.check_data_breach");
                // Request code 0 and the same action give an equal PendingIntent each time, so a
                // new call replaces the alarm set before. With RTC the alarm does not wake the
                // device.
                PendingIntent pending_intent = PendingIntent.getBroadcast(context, 0, alarm_intent, PendingIntent.FLAG_UPDATE_CURRENT);
                am.set(AlarmManager.RTC, alarmTime.getTimeInMillis(), pending_intent);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Registered in onCreate and unregistered in onDestroy. Each update broadcast rebuilds both
     * cards from preferences.
     */
    public final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadState();
        }
    };

    /**
     * Binds the business card, which tracks the address at position 1 of observedMails. Its check
     * button adds an address and, if the rate limit allows, starts a check.
     */
    public final void bindBusinessCard() {
        mailInputBusiness = getView().findViewById(R.id.emailBusiness);
        breachIconBusiness = getView().findViewById(R.id.breachIconBusiness);
        breachDescBusiness = getView().findViewById(R.id.breachDescBusiness);
        viewBreachesButtonBusiness = getView().findViewById(R.id.bViewBreachesBusiness);

        Button checkBreachMail = getView().findViewById(R.id.checkBreachMailBusiness);
        checkBreachMail.setOnClickListener(view -> {
            if (isPro) {
                String mail = mailInputBusiness.getText().toString().trim();
                // An empty or malformed address only shows an error on the field. Nothing is
                // stored and no check is made.
                if (mail.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(mail).matches()) {
                    mailInputBusiness.setError(getString(R.string.mail_error));
                } else {
                    // Check if already added
                    if (observedMails.contains(mail)) {
                        mailInputBusiness.setError(getString(R.string.mail_exists));
                        return;
                    }

                    // Add to observed mails
                    boolean added = observedMails.add(mail);
                    if (added) getStorage().putStringList("observed_mails", observedMails);

                    // Allow at most 4 checks within the last 30 minutes
                    int recentChecks = 0;
                    boolean validCheckTime = true;
                    // At most the five newest entries are examined. Four or more within 30 minutes
                    // block the check. For example, checks 2, 10 and 20 minutes ago count 3, so a
                    // check is allowed, and a fourth recent one blocks the next.
                    for (int i = 0; i < Math.min(checkTimes.size(), 5); i++) {
                        long checkTime = checkTimes.get(i);
                        if (System.currentTimeMillis() - checkTime <= TimeUnit.MINUTES.toMillis(30))
                            recentChecks++;
                        if (recentChecks >= 4) {
                            validCheckTime = false;
                            break;
                        }
                    }

                    if (validCheckTime) {
                        // The new time goes in front so the list stays newest first, and the
                        // oldest entry is dropped once the list grows past 10.
                        checkTimes.add(0, System.currentTimeMillis());
                        if (checkTimes.size() > 10)
                            checkTimes.remove(checkTimes.size() - 1);
                        getStorage().putLongList("observed_checks", checkTimes);
                    } else {
                        // When the limit is hit, the address stays added but the card is shown
                        // with search false, so no check broadcast is sent.
                        Toast toPersonal = ToastHelper.makeToast(context, getString(R.string.breaches_limit));
                        toPersonal.setDuration(Toast.LENGTH_LONG);
                        toPersonal.show();
                    }

                    hideKeyboard(this);
                    showBusinessResult(mail, true, validCheckTime);
                }
            } else {
                // Without a licence the button opens the purchase settings instead of checking.
                startActivity(new Intent(context, SettingsInApp.class));
                playCloseTransition(this);
            }
        });

        getView().findViewById(R.id.bStopBreachesBusiness).setOnClickListener(view -> {
            String mail = mailInputBusiness.getText().toString().trim();
            // Removes whatever address is typed in the business field, and saves the list only if
            // something was actually removed. The card flips back either way.
            boolean removed = observedMails.remove(mail);
            if (removed) getStorage().putStringList("observed_mails", observedMails);
            CommonUtils.animateFlipTransition(getView().findViewById(R.id.cardMailBusiness), getView().findViewById(R.id.cardMailBackBusiness), getView().findViewById(R.id.cardMailFrontBusiness), null);
        });

        if (isPro) {
            getView().findViewById(R.id.mProBreachesBusiness).setVisibility(View.GONE);
            // The business input stays disabled until at least one address is observed. It shows a
            // stored result once a second address exists, and is enabled when exactly one exists.
            if (observedMails.isEmpty()) {
                mailInputBusiness.setText("");
                mailInputBusiness.setEnabled(false);
                checkBreachMail.setEnabled(false);
                checkBreachMail.setAlpha(0.6F);
                if (getView().findViewById(R.id.cardMailFrontBusiness).getVisibility() == View.GONE) {
                    CommonUtils.animateFlipTransition(getView().findViewById(R.id.cardMailBusiness), getView().findViewById(R.id.cardMailBackBusiness), getView().findViewById(R.id.cardMailFrontBusiness), null);
                }
            } else if (observedMails.size() > 1) {
                showBusinessResult(observedMails.get(1), false, false);
            } else {
                mailInputBusiness.setEnabled(true);
                checkBreachMail.setEnabled(true);
                checkBreachMail.setAlpha(1.0F);
            }
        } else {
            mailInputBusiness.setText("");
            mailInputBusiness.setEnabled(false);
            checkBreachMail.setEnabled(false);
            checkBreachMail.setAlpha(0.6F);
            if (getView().findViewById(R.id.cardMailFrontBusiness).getVisibility() == View.GONE) {
                CommonUtils.animateFlipTransition(getView().findViewById(R.id.cardMailBusiness),
                        getView().findViewById(R.id.cardMailBackBusiness),
                        getView().findViewById(R.id.cardMailFrontBusiness),
                        null);
            }
            // As on the personal card, an unlicensed state clears all stored addresses.
            getStorage().putStringList("observed_mails", new ArrayList<>());
            getView().findViewById(R.id.mProBreachesBusiness).setOnClickListener(view -> {
                startActivity(new Intent(context, SettingsInApp.class));
                playCloseTransition(this);
            });
        }
    }

    /**
     * Same steps as showPersonalResult, applied to the business card views, including the delayed
     * check broadcast when search is true.
     */
    public final void showBusinessResult(String mail, boolean animate, boolean search) {
        mailInputBusiness.setText(mail);
        TextView emailObserved = getView().findViewById(R.id.emailObservedBusiness);
        emailObserved.setText(mail);
        ArrayList<Object> breaches = getStorage().getObjectList(mail, Breach.class);
        breachIconBusiness.setImageResource(breaches.isEmpty() ? R.drawable.vector_safe : R.drawable.vector_threats);
        breachDescBusiness.setText(breaches.isEmpty() ? getString(R.string.no_breaches_found) : String.format(getString(R.string.breaches_found), String.valueOf(breaches.size())));
        viewBreachesButtonBusiness.setVisibility(breaches.isEmpty() ? View.GONE : View.VISIBLE);
        viewBreachesButtonBusiness.setOnClickListener(v -> {
            Intent intent = new Intent(context, ActivityListBreaches.class);
            intent.putExtra("mail", mail);
            startActivity(intent);
            ScreenSecurityBreaches.playCloseTransition(this);
        });

        if (animate) {
            breachIconBusiness.setVisibility(breaches.isEmpty() && search ? View.INVISIBLE : View.VISIBLE);
            final View breachProgress = getView().findViewById(R.id.breachProgressBusiness);
            breachProgress.setVisibility(!breaches.isEmpty() || !search ? View.INVISIBLE : View.VISIBLE);
            CommonUtils.animateFlipTransition(getView().findViewById(R.id.cardMailBusiness), getView().findViewById(R.id.cardMailFrontBusiness), getView().findViewById(R.id.cardMailBackBusiness),
                    v -> {
                        if (search) {
                            Intent checkIntent = new Intent("com.renneza.antispy.check_data_breach");
                            checkIntent.putExtra("mail", mail);
                            context.sendBroadcast(checkIntent);
                        }
                    });
        } else {
            getView().findViewById(R.id.breachProgressBusiness).setVisibility(View.INVISIBLE);
            breachIconBusiness.setVisibility(View.VISIBLE);

            getView().findViewById(R.id.cardMailFrontBusiness).setVisibility(View.GONE);
            getView().findViewById(R.id.cardMailBackBusiness).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View getView() {
        if (rootView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            rootView = inflater.inflate(R.layout.screen_security_breaches, null);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering is wrapped so that an exception, for example when onCreate never
        // registered the receiver, does not stop the fragment from being destroyed.
        try {
            localBroadcastManager.unregisterReceiver(updateReceiver);
        } catch (Exception ignored) {
        }
    }
}
