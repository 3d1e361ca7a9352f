/*
 * Copies a Customer's five fields into a map under id, firstName, lastName, email and company, so
 * it can be wrapped in a JSONObject and stored in the licence JSON.
 */
package app.breach;

import java.util.HashMap;

public class CustomerMap extends HashMap<String, Object> {

    public final LicenceManager.Customer customer;

    public CustomerMap(LicenceManager.Customer customer) {
        this.customer = customer;
        put("id", customer.id);
        put("firstName", customer.firstName);
        put("lastName", customer.lastName);
        put("email", customer.email);
        put("company", customer.company);
    }
}
