package com.renneza.antispy;

import a.b.k.h;
import a.g.f.a_2;
import a.x.a.b_2;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import b.c.a.d.b0.d_2;
import b.d.a.AdHelper;
import b.d.a.LogStore;
import b.d.a.SwapTextTask;
import b.d.a.j1.p.WelcomeAdapter;
import b.d.b.AppState;
import b.d.b.j.c.EventType;
import b.d.b.j.c.b.DeviceEvent;

import com.renneza.antispy.utility.CustomViewPager;
import com.renneza.antispy.utility.view.MainButton;

import java.util.ArrayList;

public class Firstlaunch extends h {

    public LinearLayout dotLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogStore logStore = new LogStore(Firstlaunch.this);
        boolean init = logStore.prefs.getBoolean("firstLaunch", true);

        if (!init) {
            // returning users always go straight to Home
            logStore.prefs.getBoolean("policy_accepted", false);
            startActivity(new Intent(Firstlaunch.this, Home.class));
            finish();
            return;
        }

        // The flag is cleared before the layout is built, so a walkthrough left unfinished is not
        // shown again on the next launch.
        logStore.putBoolean("firstLaunch", false);
        d_2.g(this);

        setContentView(R.layout.launch_screen_main);

        // Any failure while setting the navigation bar color is ignored and the screen still
        // loads.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setNavigationBarColor(a_2.a(Firstlaunch.this, R.color.colorPrimaryDark));
            }
        } catch (Exception e) {
        }

        if(init) {
            AdHelper.init(getApplicationContext(), (View.OnClickListener) null);

            // record that no scan has run yet
            try {
                // A failure to record the event is ignored so setup continues.
                DeviceStatus deviceStatus = DeviceStatus.instance;
                DeviceEvent deviceEvent = new DeviceEvent("com.renneza.antispy.never_scanned");
                deviceEvent.setKind(EventType.Kind.NeverScanned);
                deviceStatus.record(deviceEvent, true);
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

            new Handler().postDelayed(() -> d_2.a(viewPager, 700), 500);
        } else {
            mTitle.setVisibility(View.INVISIBLE);
            mDesc.setVisibility(View.INVISIBLE);
        }

        WelcomeAdapter.Page page4 = new WelcomeAdapter.Page();
        WelcomeAdapter watchAdapter = new WelcomeAdapter(f(), 1);
        watchAdapter.fragments.add(page4);
        viewPager.setAdapter(watchAdapter);
        viewPager.setOffscreenPageLimit(watchAdapter.a());

        // The last page controls the button: while it reports not enabled, the user cannot accept.
        page4.listener = new WelcomeAdapter.Page.PageListener() {
            @Override
            public void onPageChanged(boolean enabled) {
                if(enabled) {
                    mSkip.setMode(MainButton.Mode.Scan);
                    mSkip.setText(getString(R.string.accept));
                    mSkip.setEnabled(true);
                } else {
                    mSkip.setMode(MainButton.Mode.Disabled);
                    mSkip.setText(getString(R.string.accept));
                    mSkip.setEnabled(false);
                }
            }
        };

        mSkip.setMode((init) ? MainButton.Mode.Scan : MainButton.Mode.Disabled);
        mSkip.setText(getString((init) ? R.string.next : R.string.accept));
        mSkip.setEnabled(init);
        mSkip.button.setOnClickListener(v -> {
            // Only the last page accepts the policy; on any earlier page the button just advances
            // one page. With the single page added here, index 0 is already the last page.
            if (viewPager.getCurrentItem() == watchAdapter.a() - 1) {
                // The stored preference and the in-memory setting are both set before leaving, so
                // Home sees the acceptance now and later launches skip this screen.
                logStore.putBoolean("policy_accepted", true);
                AppState.settings.policyAccepted = true;
                openHome(Firstlaunch.this);
            } else {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            }
        });

        int margin = d_2.a(this, 2.5);

        // One dot per adapter page; the first starts grey to mark the page shown at start.
        for (int i = 0; i < watchAdapter.a(); i++) {
            View view = new View(this);
            dotLayout.addView(view, i);
            view.setBackgroundResource(i == 0 ? R.drawable.view_circle_grey : R.drawable.view_circle_white);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
            params.setMargins(margin, margin, margin, margin);
            params.height = d_2.a(this, 10.0);
            params.width = d_2.a(this, 10.0);
            view.setLayoutParams(params);
        }

        b_2.i viewPagerListener = new b_2.i() {
            @Override
            public void a(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void b(int position) {
                // Every dot is reset to white first, so exactly one dot is grey after each page
                // change.
                for (int i = 0; i < dotLayout.getChildCount(); i++) {
                    dotLayout.getChildAt(i).setBackgroundResource(R.drawable.view_circle_white);
                }
                // getChildAt returns null for a position past the dots created above, so the dot
                // count must match the page count.
                dotLayout.getChildAt(position).setBackgroundResource(R.drawable.view_circle_grey);

                // Positions 0 to 3 swap in their title and description; position 4 hides both
                // texts, disables the button and locks paging until the page listener enables it.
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
                    case 4:
                        d_2.a(mTitle, 200, true);
                        d_2.a(mDesc, 200, true);
                        mSkip.setMode(MainButton.Mode.Disabled);
                        mSkip.setText(getString(R.string.accept));
                        mSkip.setEnabled(false);
                        viewPager.setPagingEnabled(false);
                        break;
                }
            }

            @Override
            public void a(int state) {

            }
        };
        // The listener list may not exist yet, so it is created before adding.
        if (viewPager.S == null) {
            viewPager.S = new ArrayList<>();
        }
        viewPager.S.add(viewPagerListener);

        if(!init) {
            viewPager.setCurrentItem(watchAdapter.a() - 1);

            new Handler().postDelayed(() -> d_2.a(viewPager, 700), 500);
        }
    }

    /**
     * Finishing removes this screen, so Back from Home does not return to the walkthrough.
     */
    public static void openHome(Firstlaunch firstlaunch) {
        firstlaunch.startActivity(new Intent(firstlaunch, Home.class));
        firstlaunch.finish();
    }

    /**
     * The old text fades out over 200 ms and SwapTextTask runs after the same 200 ms, so the new
     * text is set once the view has faded.
     */
    public static void swapText(Firstlaunch firstlaunch, String text, TextView textView, float maxAlpha) {
        firstlaunch.fadeView(false, textView, maxAlpha);
        new Handler().postDelayed(new SwapTextTask(firstlaunch, textView, text, maxAlpha), 200);
    }

    /**
     * The alpha is set to the starting value first, so the animation runs even if the view already
     * sits at the target. Example: show false with maxAlpha 0.6 goes from 0.6 to 0 over 200 ms.
     */
    public final void fadeView(boolean show, View view, float maxAlpha) {
        view.setAlpha((show) ? 0 : maxAlpha);
        view.animate().alpha((show) ? maxAlpha : 0).setDuration(200);
    }
}
