package app.breach;

import android.content.Context;

import app.activity.Billing;
import app.activity.Prefs;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NoCache;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LicenceManagerTest {
    final Context context = RuntimeEnvironment.getApplication();
    final ArrayList<LicenceManager.LicenceStatus> statuses = new ArrayList<>();
    LicenceManager manager;

    @Before
    public void create() {
        manager = new LicenceManager(context, new RequestQueue(new NoCache(), request -> { throw new VolleyError(); }),
                new LicenceManager.StatusListener() {
                    public void showLicenceStatus(LicenceManager.LicenceStatus status) { statuses.add(status); }
                    public void showLicenceInfo(JSONObject info, boolean purchase) { }
                    public void showThankYouDialog() { }
                });
    }

    static JSONObject lookup(int type, int days, Calendar firstActivation, boolean customer) throws Exception {
        String first = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault()).format(firstActivation.getTime());
        return new JSONObject("{\"licence\":{\"id\":\"7\",\"key\":\"KEY-1\",\"type\":" + type + ",\"licenceDuration\":" + days
                + ",\"firstActivationDate\":\"" + first + "\",\"deviceVolume\":3},\"activations\":1,\"customer\":"
                + (customer ? "{\"id\":\"c1\",\"firstName\":\"A\",\"lastName\":\"B\",\"email\":\"a@b.example\",\"company\":\"\"}" : "null") + "}");
    }

    static Calendar daysAgo(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -days);
        c.set(Calendar.HOUR_OF_DAY, 10);
        return c;
    }

    @Test
    public void expiredLicenceIsRefusedAndNothingStored() throws Exception {
        new LicenceCallback(manager).onResponse(lookup(2002, 30, daysAgo(40), true));
        assertEquals(LicenceManager.LicenceStatus.Expired, statuses.get(0));
        assertNull(manager.licence);
        assertFalse(Billing.isLicensed(context));
    }

    @Test
    public void otherLicenceTypesAreWrong() throws Exception {
        new LicenceCallback(manager).onResponse(lookup(2003, 30, daysAgo(1), true));
        assertEquals(LicenceManager.LicenceStatus.Wrong, statuses.get(0));
        assertNull(manager.licence);
    }

    @Test
    public void customerLicenceStoresExpiryFromFirstActivation() throws Exception {
        Calendar first = daysAgo(10);
        manager.licence = lookup(2001, 30, first, true);
        assertTrue(manager.checkExpiry());
        LicenceManager.storeLicence(manager);

        // The day after the first activation, plus 30 days, stored one day later.
        first.add(Calendar.DATE, 1 + 30 + 1);
        Prefs prefs = new Prefs(context);
        assertEquals(new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(first.getTime()), prefs.getString("expire_date", ""));
        assertEquals("KEY-1", prefs.getString("licence_key", ""));
        assertTrue(Billing.isGovUpgrade(context));
        assertFalse(Billing.isLifetimeSubscriber(context));
    }

    @Test
    public void lifetimeLicenceWithoutCustomerIsStoredAsLifetime() throws Exception {
        manager.licence = lookup(2002, 0, daysAgo(400), false);
        manager.customerMissing = true;
        assertTrue(manager.checkExpiry());
        LicenceManager.storeLicence(manager);
        assertEquals("0", new Prefs(context).getString("expire_date", ""));
        assertTrue(Billing.isLifetimeSubscriber(context));
        assertFalse(Billing.isGovUpgrade(context));
        assertTrue(Billing.isLicensed(context));
    }
}
