package app.details.adapter;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.scan.rules.ScanRule;
import app.threat.RiskLevel;
import app.threat.match.ThreatMatch;

import com.renneza.antispy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DetailsAdapterTest {
    final Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    DetailsAdapter adapter(DetailsAdapter.Item... items) {
        ArrayList<DetailsAdapter.Item> list = new ArrayList<>();
        for (DetailsAdapter.Item item : items) list.add(item);
        return new DetailsAdapter(activity, list, null);
    }

    DetailsAdapter.Item malware(String pkg) {
        return malware(pkg, 0);
    }

    DetailsAdapter.Item malware(String pkg, long installed) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.firstInstallTime = installed;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(activity.getPackageManager()).installPackage(info);
        shadowOf(activity.getPackageManager()).setApplicationIcon(pkg, new ColorDrawable());
        ThreatMatch match = new ThreatMatch(pkg);
        match.addTag(ScanRule.RuleTag.createMalware());
        match.raiseType(RiskLevel.MALWARE);
        return new DetailsAdapter.Item(DetailsAdapter.Item.Type.Malware, match);
    }

    @Test
    public void threatCardShowsTheRealInstaller() {
        DetailsAdapter adapter = adapter(malware("com.example.sideloaded"), malware("com.example.unknown"));
        activity.getPackageManager().setInstallerPackageName("com.example.sideloaded", "org.example.store");
        FrameLayout parent = new FrameLayout(activity);

        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, 4);
        adapter.onBindViewHolder(holder, 0);
        assertEquals("org.example.store", ((DetailsAdapter.DetailsViewHolder) holder).sourceText.getText().toString());
        adapter.onBindViewHolder(holder, 1);
        assertEquals(activity.getString(R.string.unknown), ((DetailsAdapter.DetailsViewHolder) holder).sourceText.getText().toString());
    }

    @Test
    public void twelveHourClockTellsMorningFromEveningInstalls() {
        ShadowSettings.set24HourTimeFormat(false);
        Calendar morning = Calendar.getInstance(), evening = Calendar.getInstance();
        morning.set(Calendar.HOUR_OF_DAY, 9);
        evening.set(Calendar.HOUR_OF_DAY, 21);
        DetailsAdapter adapter = adapter(malware("com.example.morning", morning.getTimeInMillis()), malware("com.example.evening", evening.getTimeInMillis()));
        DetailsAdapter.DetailsViewHolder holder = (DetailsAdapter.DetailsViewHolder) adapter.onCreateViewHolder(new FrameLayout(activity), 4);

        adapter.onBindViewHolder(holder, 0);
        String first = holder.installText.getText().toString();
        adapter.onBindViewHolder(holder, 1);
        assertNotEquals(first, holder.installText.getText().toString());
    }

    @Test
    public void recycledSettingCardKeepsItsIgnoreButton() {
        DetailsAdapter adapter = adapter(
                new DetailsAdapter.Item(DetailsAdapter.Item.Type.Setting, new ThreatMatch("com.renneza.antispy.cloud_outdated")),
                new DetailsAdapter.Item(DetailsAdapter.Item.Type.Setting, new ThreatMatch("com.renneza.antispy.never_scanned")));
        DetailsAdapter.SettingViewHolder holder = (DetailsAdapter.SettingViewHolder) adapter.onCreateViewHolder(new FrameLayout(activity), 1);

        adapter.onBindViewHolder(holder, 0);
        assertEquals(View.GONE, holder.negButton.getVisibility());
        adapter.onBindViewHolder(holder, 1);
        assertEquals(View.VISIBLE, holder.negButton.getVisibility());
        assertEquals(activity.getString(R.string.ignore), holder.negButton.getText().toString());
        assertEquals(0, holder.icon.getPaddingLeft());
    }
}
