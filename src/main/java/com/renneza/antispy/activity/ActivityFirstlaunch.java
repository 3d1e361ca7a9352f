/*
 * Shows a paged onboarding flow that ends on a policy page; once the stored flags say onboarding
 * was seen and the policy accepted, it only opens Home and closes. On the first launch it also
 * records a "never scanned" warning and animates the title and description per page. On later
 * launches before acceptance, it goes straight to the last item with the texts hidden. A shared
 * MainButton is driven by three sources: its initial setup, the policy page's checkbox callback
 * and the page change listener. Pressing it on the last item stores "policy_accepted" and opens
 * Home.
 */
package com.renneza.antispy.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.activity.Prefs;
import app.listeners.FirstlaunchTextTask;
import app.threat.match.ThreatMatch;
import app.scan.rules.ScanRule;
import app.util.locale.LocaleHelper;
import app.util.CommonUtils;

import com.renneza.antispy.DeviceStatus;
import com.renneza.antispy.R;
import com.renneza.antispy.utility.adapter.TabsPagerAdapter;
import com.renneza.antispy.utility.view.CustomViewPager;
import com.renneza.antispy.utility.view.MainButton;


/**
 * Onboarding screen shown on the first launch. Later launches forward straight to Home once the
 * policy is accepted.
 */
public class ActivityFirstlaunch extends AppCompatActivity {
    public static final int START_INDEX = 0;
    /**
     * Holds the page indicator dots; onPageSelected restyles them, and they are faded out on item
     * 4.
     */
    public LinearLayout dotContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Prefs prefs = new Prefs(this);
        final boolean first = prefs.preferences.getBoolean("firstLaunch", true);

        // Once "firstLaunch" is false and the policy is accepted, this screen only starts Home and
        // closes itself; without acceptance it opens on the policy page again.
        if (!first && prefs.preferences.getBoolean("policy_accepted", false)) {
            startActivity(new Intent(this, Home.class));
            finish();
        } else {
            // The flag is cleared before any UI is built, so interrupted onboarding shows only the
            // policy page on the next launch.
            prefs.putBoolean("firstLaunch", false);

            LocaleHelper.applyLanguage(this);
            setContentView(R.layout.launch_screen_main);
            CommonUtils.setNavigationBarColor(this, R.color.colorPrimaryDark);

            // Added only on the very first launch; any exception is swallowed so the onboarding
            // screen still builds.
            if (first)
                try {
                    DeviceStatus deviceStatus = DeviceStatus.instance;
                    ThreatMatch neverScanned = new ThreatMatch("com.renneza.antispy.never_scanned");
                    neverScanned.addTag(ScanRule.RuleTag.createNeverScanned());
                    deviceStatus.addWarning(neverScanned, true);
                } catch (Exception ignored) {
                }

            dotContainer = findViewById(R.id.mPos);
            final TextView title = findViewById(R.id.mTitle);
            final TextView desc = findViewById(R.id.mDesc);
            final MainButton skip = findViewById(R.id.mSkip);
            final CustomViewPager pager = findViewById(R.id.mViewPager);

            // On the first launch, the first page's texts are shown and the pager fades in over
            // 700 ms after a 500 ms delay; otherwise, the texts stay invisible because the policy
            // page does not use them.
            if (first) {
                title.setText(R.string.fw_title_1);
                desc.setText(R.string.fw_desc_1);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CommonUtils.fadeIn(pager, 700);
                    }
                }, 500);
            } else {
                title.setVisibility(View.INVISIBLE);
                desc.setVisibility(View.INVISIBLE);
            }

            final TabsPagerAdapter.FirstLaunchPagePolicy pagePolicy = new TabsPagerAdapter.FirstLaunchPagePolicy();
            final TabsPagerAdapter adapter = new TabsPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            adapter.pages.add(pagePolicy);
            pager.setAdapter(adapter);
            // Setting the limit to the page count keeps every page created while swiping, so the
            // policy page keeps its checkbox state and listener.
            pager.setOffscreenPageLimit(adapter.getCount());

            // The policy page's checkbox alone decides whether the button can be pressed on that
            // page: checked gives an enabled button in Scan mode, unchecked a disabled one, with
            // the "accept" label in both cases.
            pagePolicy.policyListener = new TabsPagerAdapter.FirstLaunchPagePolicy.PolicyListener() {
                @Override
                public void onPolicyChecked(boolean checked) {
                    if (checked) {
                        skip.setMode(MainButton.ButtonMode.Scan);
                        skip.setText(getString(R.string.accept));
                        skip.setEnabled(true);
                    } else {
                        skip.setMode(MainButton.ButtonMode.Disabled);
                        skip.setText(getString(R.string.accept));
                        skip.setEnabled(false);
                    }
                }
            };

            // The first launch starts with an enabled "skip" button; a later launch starts with a
            // disabled "accept" button until the policy checkbox is ticked.
            skip.setMode(first ? MainButton.ButtonMode.Scan : MainButton.ButtonMode.Disabled);
            skip.setText(getString(first ? R.string.skip : R.string.accept));
            skip.setEnabled(first);
            // On item adapter.getCount() - 1, this records policy_accepted and opens Home with a fade. On
            // any other item, it jumps to item adapter.getCount() - 1 instead.
            skip.buttonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pager.getCurrentItem() == adapter.getCount() - 1) {
                        prefs.putBoolean("policy_accepted", true);
                        Activity activity = ActivityFirstlaunch.this;
                        activity.startActivity(new Intent(activity, Home.class));
                        activity.overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
                        activity.finish();
                    } else pager.setCurrentItem(adapter.getCount() - 1);
                }
            });

            // Each dot gets a 2.5 dp margin on all sides and a fixed 10 × 10 dp size.
            int dotsMargin = CommonUtils.dpToPx(this, 2.5);
            // One dot fewer than adapter.getCount() is created, so item adapter.getCount() - 1 has no dot. Dot 0
            // starts with the bordered background that marks the current item.
            for (int i = 0; i < adapter.getCount() - 1; i++) {
                View dot = new View(this);
                dotContainer.addView(dot, i);

                dot.setBackgroundResource(i == 0 ? R.drawable.view_circle_white_border : R.drawable.view_circle_white);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(dotsMargin, dotsMargin, dotsMargin, dotsMargin);
                params.height = CommonUtils.dpToPx(this, 10.0);
                params.width = CommonUtils.dpToPx(this, 10.0);
                dot.setLayoutParams(params);
            }

            ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
                // Remembers the previously selected item so case 3 can tell a return from the last
                // item apart from a forward move.
                int lastPosition = 0;

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Set current page indicator
                    for (int i = 0; i < dotContainer.getChildCount(); i++) {
                        dotContainer.getChildAt(i).setBackgroundResource(R.drawable.view_circle_white);
                    }
                    // Item adapter.getCount() - 1 has no dot, so getChildAt returns null there;
                    // the exception is ignored and every dot stays plain.
                    try {
                        dotContainer.getChildAt(position).setBackgroundResource(R.drawable.view_circle_white_border);
                    } catch (Exception ignored) {
                    }

                    // Set texts and skip button
                    switch (position) {
                        // Items 0 to 2 swap in their own title and description, fading the title
                        // to 0.87 alpha and the description to 0.6, and reset the label to "skip".
                        case 0:
                            animateTextChange(ActivityFirstlaunch.this, getString(R.string.fw_title_1), title, 0.87f);
                            animateTextChange(ActivityFirstlaunch.this, getString(R.string.fw_desc_1), desc, 0.6f);
                            skip.setText(getString(R.string.skip));
                            break;
                        case 1:
                            animateTextChange(ActivityFirstlaunch.this, getString(R.string.fw_title_2), title, 0.87f);
                            animateTextChange(ActivityFirstlaunch.this, getString(R.string.fw_desc_2), desc, 0.6f);
                            skip.setText(getString(R.string.skip));
                            break;
                        case 2:
                            animateTextChange(ActivityFirstlaunch.this, getString(R.string.fw_title_3), title, 0.87f);
                            animateTextChange(ActivityFirstlaunch.this, getString(R.string.fw_desc_3), desc, 0.6f);
                            skip.setText(getString(R.string.skip));
                            break;
                        case 3:
                            // Coming back from item adapter.getCount() - 1 only fades the current texts
                            // back in, instead of swapping them.
                            if (lastPosition == adapter.getCount() - 1) {
                                CommonUtils.fadeInTo(title, 200, 0.87f);
                                CommonUtils.fadeInTo(desc, 200, 0.6f);
                            } else {
                                animateTextChange(ActivityFirstlaunch.this, getString(R.string.fw_title_4), title, 0.87f);
                                animateTextChange(ActivityFirstlaunch.this, getString(R.string.fw_desc_4), desc, 0.6f);
                            }
                            // Item 3 always re-enables the button, undoing the disabled state that
                            // item 4 sets when the user swipes back.
                            skip.setMode(MainButton.ButtonMode.Scan);
                            skip.setText(getString(R.string.skip));
                            skip.setEnabled(true);
                            break;
                        case 4:
                            // Item 4 locks swiping and fades out the texts and dots; the button
                            // stays disabled until onPolicyChecked enables it.
                            pager.setPagingEnabled(false);
                            CommonUtils.fadeOut(title, 200, true);
                            CommonUtils.fadeOut(desc, 200, true);
                            CommonUtils.fadeOut(dotContainer, 200, true);
                            skip.setMode(MainButton.ButtonMode.Disabled);
                            skip.setText(getString(R.string.accept));
                            skip.setEnabled(false);
                            break;
                    }
                    lastPosition = position;
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            };
            // Registers the page change listener on the pager
            pager.addOnPageChangeListener(pageChangeListener);

            if (!first) {
                // Later launches open directly on the last item, and the pager then fades in with
                // the same 500 ms delay and 700 ms duration as on the first launch.
                pager.setCurrentItem(adapter.getCount() - 1);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CommonUtils.fadeIn(pager, 700);
                    }
                }, 500);
            }
        }
    }

    /**
     * Fading in animates from 0 to newAlpha; fading out animates from newAlpha to 0, over 200 ms
     * either way.
     */
    public final void fadeText(boolean fadeIn, View view, float newAlpha) {
        view.setAlpha(fadeIn ? 0f : newAlpha);
        view.animate().alpha(fadeIn ? newAlpha : 0f).setDuration(200L);
    }

    /**
     * Fades the old text out over 200 ms and posts FirstlaunchTextTask at the same 200 ms delay,
     * so that task runs once the fade-out has finished.
     */
    public static void animateTextChange(final ActivityFirstlaunch activity, final String text, final TextView textView, final float alpha) {
        activity.fadeText(false, textView, alpha);

        new Handler().postDelayed(new FirstlaunchTextTask(activity, textView, text, alpha), 200L);
    }
}
