package app.breach;

import android.content.Context;

import app.activity.Prefs;

import com.renneza.antispy.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BreachTest {

    /** Breaches are stored per address the way SignatureResponseTask does and read back as the list screen does. */
    @Test
    public void storedBreachReadsBackItsFields() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        JSONObject record = new JSONObject("{\"Title\":\"Example\",\"Domain\":\"example.com\",\"BreachDate\":\"2019-05-01\","
                + "\"PwnCount\":150000000,\"DataClasses\":[\"Passwords\",\"Email addresses\",\"Shoe sizes\"]}");
        ArrayList<Object> list = new ArrayList<>();
        list.add(new Breach("me@example.com", record));
        Prefs prefs = new Prefs(context);
        prefs.putObjectList("me@example.com", list);

        Breach breach = (Breach) prefs.getObjectList("me@example.com", Breach.class).get(0);
        assertEquals("Example", breach.getTitle());
        assertEquals("example.com", breach.getDomain());
        assertEquals("2019-05-01", breach.getBreachDate());
        assertEquals(150000000L, breach.getPwnCount());
        // Known classes are translated, an unknown one passes through, and the result is sorted.
        List<String> expected = new ArrayList<>(Arrays.asList("Shoe sizes",
                context.getString(R.string.email_addresses), context.getString(R.string.passwords)));
        Collections.sort(expected);
        assertEquals(expected, breach.getDataClasses(context));
    }
}
