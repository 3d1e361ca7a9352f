/*
 * Handles the registration server's reply, whose body is the new customer id. It builds a Customer
 * from that id and the details given at construction, saves it as JSON in prefs, adds it to the
 * manager's licence JSON under "customer" and refreshes the listener's licence view.
 */
package app.breach;

import com.google.gson.Gson;
import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerCallback  implements Response.Listener<String> {

    public final LicenceManager manager;
    public final String firstName;
    public final String lastName;
    public final String email;
    public final String company;

    public CustomerCallback(LicenceManager manager, String firstName, String lastName, String email, String company) {
        this.manager = manager;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.company = company;
    }

    @Override
    public void onResponse(String id) {
        // The response is the customer id

        // Store the customer and show it with the licence
        LicenceManager.Customer customer = new LicenceManager.Customer(id, firstName, lastName, email, company, null);
        // LicenceCallback reads this saved entry back when a later lookup returns no customer.
        manager.prefs.putString2("customer", new Gson().toJson(customer));
        try {
            // The "id" key written here is what registerLicence later sends as CustomerId; a
            // JSONException is ignored and the listener is still updated.
            manager.licence.put("customer", new JSONObject(new CustomerMap(customer)));
        } catch (JSONException ignore) {}
        if (manager.listener != null) {
            manager.listener.showLicenceInfo(manager.licence, false);
        }
    }
}
