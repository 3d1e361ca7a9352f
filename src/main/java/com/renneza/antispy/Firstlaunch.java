/*
 * Runs the first-launch walkthrough and the policy acceptance screen that lead to Home. Two stored
 * flags pick the path. A returning user who accepted the policy is forwarded at once, a first run
 * shows the paged walkthrough from its start, and a later run without acceptance jumps straight to
 * the last page. A pager listener keeps the dot indicator, title, description and main button in
 * step with the current page, and the policy page's callback enables the button only while it
 * reports the box checked. Accepting stores the flag and hands off to Home through openHome.
 */
package com.renneza.antispy;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.activity.Billing;
import app.activity.Prefs;
import app.scan.rules.ScanRule;
import app.threat.match.ThreatMatch;
import app.util.CommonUtils;
import app.util.locale.LocaleHelper;

import com.renneza.antispy.utility.adapter.TabsPagerAdapter;
import com.renneza.antispy.utility.view.CustomViewPager;
import com.renneza.antispy.utility.view.MainButton;

public class Firstlaunch extends AppCompatActivity {

    /**
     * Holds one dot per pager page; onPageSelected indexes its children by page position, so the
     * number of dots must match the adapter's page count.
     */
    public LinearLayout dotLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Prefs storage = new Prefs(Firstlaunch.this);
        // Defaults to true when the key was never written, so a fresh install counts as a first
        // run.
        boolean init = storage.preferences.getBoolean("firstLaunch", true);

        if (!init && storage.preferences.getBoolean("policy_accepted", false)) {
            // returning users who accepted the policy go straight to Home
            startActivity(new Intent(Firstlaunch.this, Home.class));
            finish();
            return;
        }

        // The flag is cleared before the layout is built, so a walkthrough left unfinished shows
        // only the policy page on the next launch.
        storage.putBoolean("firstLaunch", false);
        LocaleHelper.applyLanguage(this);

        setContentView(R.layout.launch_screen_main);

        // Setting the navigation bar color needs API 21 or later; any exception here is swallowed
        // and the screen still opens.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setNavigationBarColor(ContextCompat.getColor(Firstlaunch.this, R.color.colorPrimaryDark));
            }
        } catch (Exception e) {
        }

        if(init) {
            Billing.verifyPurchases(getApplicationContext(), true, (View.OnClickListener) null);

            // record that no scan has run yet
            try {
                // Failures while recording the warning are ignored so the walkthrough is still
                // shown.
                DeviceStatus deviceStatus = DeviceStatus.instance;
                ThreatMatch deviceEvent = new ThreatMatch("com.renneza.antispy.never_scanned");
                deviceEvent.addTag(ScanRule.RuleTag.createNeverScanned());
                deviceStatus.addWarning(deviceEvent, true);
            } catch (Exception e) {
            }
        }

        dotLayout = findViewById(R.id.mPos);
        TextView mTitle = findViewById(R.id.mTitle);
        TextView mDesc = findViewById(R.id.mDesc);
        MainButton mSkip = findViewById(R.id.mSkip);
        CustomViewPager viewPager = findViewById(R.id.mViewPager);

        if(init) {
            mTitle.setText(R.string.fw_title_1);
            mDesc.setText(R.string.fw_desc_1);

            // The pager is faded in over 700 ms after a 500 ms delay, so the first title and
            // description appear before it.
            new Handler().postDelayed(() -> CommonUtils.fadeIn(viewPager, 700), 500);
        } else {
            // On a later run the walkthrough texts are hidden, but INVISIBLE keeps their space in
            // the layout.
            mTitle.setVisibility(View.INVISIBLE);
            mDesc.setVisibility(View.INVISIBLE);
        }

        TabsPagerAdapter.FirstLaunchPagePolicy policyPage = new TabsPagerAdapter.FirstLaunchPagePolicy();
        TabsPagerAdapter pagerAdapter = new TabsPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        pagerAdapter.pages.add(policyPage);
        viewPager.setAdapter(pagerAdapter);
        // Setting the offscreen limit to the page count keeps every page's fragment attached
        // instead of recreating it while swiping.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());

        // Swaps the button between an enabled Accept and a disabled Accept as the policy page
        // reports its checkbox state.
        policyPage.policyListener = new TabsPagerAdapter.FirstLaunchPagePolicy.PolicyListener() {
            @Override
            public void onPolicyChecked(boolean enabled) {
                if(enabled) {
                    mSkip.setMode(MainButton.ButtonMode.Scan);
                    mSkip.setText(getString(R.string.accept));
                    mSkip.setEnabled(true);
                } else {
                    mSkip.setMode(MainButton.ButtonMode.Disabled);
                    mSkip.setText(getString(R.string.accept));
                    mSkip.setEnabled(false);
                }
            }
        };

        // Initial state: a first run shows an enabled Next, and a later run shows a disabled
        // Accept until the policy page reports it checked.
        mSkip.setMode((init) ? MainButton.ButtonMode.Scan : MainButton.ButtonMode.Disabled);
        mSkip.setText(getString((init) ? R.string.next : R.string.accept));
        mSkip.setEnabled(init);
        mSkip.buttonView.setOnClickListener(v -> {
            // The last index is count - 1; with five pages, a press on index 4 accepts, while a
            // press on indexes 0 to 3 advances one page.
            if (viewPager.getCurrentItem() == pagerAdapter.getCount() - 1) {
                // The stored preference is set before leaving, so Home sees the acceptance now.
                storage.putBoolean("policy_accepted", true);
                openHome(Firstlaunch.this);
            } else {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            }
        });

        // A 2.5 dp margin on each side leaves 5 dp between neighbouring 10 dp dots.
        int margin = CommonUtils.dpToPx(this, 2.5);

        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            View view = new View(this);
            dotLayout.addView(view, i);
            // Grey marks the current page, and index 0 is the page shown when the pager opens.
            view.setBackgroundResource(i == 0 ? R.drawable.view_circle_grey : R.drawable.view_circle_white);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(margin, margin, margin, margin);
            params.height = CommonUtils.dpToPx(this, 10.0);
            params.width = CommonUtils.dpToPx(this, 10.0);
            view.setLayoutParams(params);
        }

        ViewPager.OnPageChangeListener viewPagerListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // All dots are reset to white before the selected one is marked, so exactly one
                // dot is grey.
                for (int i = 0; i < dotLayout.getChildCount(); i++) {
                    dotLayout.getChildAt(i).setBackgroundResource(R.drawable.view_circle_white);
                }
                dotLayout.getChildAt(position).setBackgroundResource(R.drawable.view_circle_grey);

                // Each walkthrough page fades in its own title at alpha 0.87 and its description
                // at 0.6 through swapText.
                switch (position) {
                    case 0:
                        swapText(Firstlaunch.this, getString(R.string.fw_title_1), mTitle, 0.87f);
                        swapText(Firstlaunch.this, getString(R.string.fw_desc_1), mDesc, 0.6f);
                        mSkip.setText(getString(R.string.next));
                        break;
                    case 1:
                        swapText(Firstlaunch.this, getString(R.string.fw_title_4), mTitle, 0.87f);
                        swapText(Firstlaunch.this, getString(R.string.fw_desc_4), mDesc, 0.6f);
                        mSkip.setText(getString(R.string.next));
                        break;
                    case 2:
                        swapText(Firstlaunch.this, getString(R.string.fw_title_2), mTitle, 0.87f);
                        swapText(Firstlaunch.this, getString(R.string.fw_desc_2), mDesc, 0.6f);
                        mSkip.setText(getString(R.string.next));
                        break;
                    case 3:
                        swapText(Firstlaunch.this, getString(R.string.fw_title_3), mTitle, 0.87f);
                        swapText(Firstlaunch.this, getString(R.string.fw_desc_3), mDesc, 0.6f);
                        mSkip.setText(getString(R.string.next));
                        break;
                    // On index 4 the texts fade out, the button becomes a disabled Accept and
                    // swiping is turned off, so leaving this page needs the policy check and a
                    // press of the button.
                    case 4:
                        CommonUtils.fadeOut(mTitle, 200, true);
                        CommonUtils.fadeOut(mDesc, 200, true);
                        mSkip.setMode(MainButton.ButtonMode.Disabled);
                        mSkip.setText(getString(R.string.accept));
                        mSkip.setEnabled(false);
                        viewPager.setPagingEnabled(false);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        viewPager.addOnPageChangeListener(viewPagerListener);

        if(!init) {
            // Set after the listener is attached, so if this changes the page, onPageSelected runs
            // for the last index and applies that page's button and paging state.
            viewPager.setCurrentItem(pagerAdapter.getCount() - 1);

            new Handler().postDelayed(() -> CommonUtils.fadeIn(viewPager, 700), 500);
        }
    }

    /**
     * Finishing after starting Home takes this screen off the back stack, so Back from Home does
     * not return here.
     */
    public static void openHome(Firstlaunch firstlaunch) {
        firstlaunch.startActivity(new Intent(firstlaunch, Home.class));
        firstlaunch.finish();
    }

    /**
     * The old text fades out over 200 ms and the new text is set after the same 200 ms, once the
     * view has faded.
     */
    public static void swapText(Firstlaunch firstlaunch, String text, TextView textView, float maxAlpha) {
        firstlaunch.fadeView(false, textView, maxAlpha);
        new Handler().postDelayed(() -> {
            textView.setText(text);
            firstlaunch.fadeView(true, textView, maxAlpha);
        }, 200);
    }

    /**
     * The start alpha is set before animating, so each fade begins from a known value even if an
     * earlier fade was cut short; showing a title, for example, goes from 0 to 0.87 over 200 ms.
     */
    public final void fadeView(boolean show, View view, float maxAlpha) {
        view.setAlpha((show) ? 0 : maxAlpha);
        view.animate().alpha((show) ? maxAlpha : 0).setDuration(200);
    }
}
