/*
 * Hosts the security screen as two swipeable tabs, a system audit page and a data breaches page,
 * inside a CustomViewPager driven by a SmartTabLayout. The app language is applied before the
 * layout is inflated, and both tab pages stay alive because the offscreen limit equals the page
 * count.
 */
package com.renneza.antispy.activity;

import android.os.Bundle;
import android.view.MenuItem;

import app.activity.Billing;
import app.details.adapter.TabPagerAdapter;
import app.util.locale.LocaleHelper;
import app.util.CommonUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentPagerAdapter;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.renneza.antispy.R;
import com.renneza.antispy.activity.screen.ScreenSecurityAudit;
import com.renneza.antispy.activity.screen.ScreenSecurityBreaches;
import com.renneza.antispy.utility.view.CustomViewPager;

public class ActivitySecurity extends AppCompatActivity {

    /**
     * Closing plays the open_in/open_out transition, including when the home button calls finish.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_transition_open_in, R.anim.activity_transition_open_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CommonUtils.setNavigationBarColor(this, R.color.colorPrimaryDark);

        LocaleHelper.applyLanguage(this);
        setContentView(R.layout.activity_security);
        CommonUtils.setupToolbar(this, getString(R.string.security_audit));

        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible tab's fragment reaches the
        // resumed state; the other is held at most started.
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        String sku = Billing.skuMonth;
        adapter.add(new ScreenSecurityAudit(), getString(R.string.system_advisor));
        adapter.add(new ScreenSecurityBreaches(), getString(R.string.data_breaches));

        CustomViewPager mViewPager = findViewById(R.id.mViewPager);
        mViewPager.setAdapter(adapter);
        // With the two pages added above the limit is 2, so swiping never recreates a tab.
        mViewPager.setOffscreenPageLimit(adapter.getCount());
        SmartTabLayout smartLayout = findViewById(R.id.mSmartTabLayout);
        smartLayout.setViewPager(mViewPager);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
