/*
 * A Volley string request that sends customer details as a JSON body with the keys Email,
 * FirstName, LastName and Company, declaring a JSON content type. The reply reaches the given
 * listener as a string.
 */
package app.breach;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;

import org.json.JSONObject;

public class CustomerRequest extends StringRequest {

    public final String email;
    public final String firstName;
    public final String lastName;
    public final String company;

    public CustomerRequest(LicenceManager manager, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener, String email, String firstName, String lastName, String company) {
        super(method, url, listener, errorListener);
        this.email = email;
        this.firstName = firstName;
        this.lastName = lastName;
        this.company = company;
    }

    @Override
    public byte[] getBody() {
        return new JSONObject(new HashMap<String, String>(){{
            // The email is lower-cased with the default locale, so addresses differing only in
            // case send the same value; a null email throws NullPointerException here.
            put("Email", CustomerRequest.this.email.toLowerCase());
            put("FirstName", CustomerRequest.this.firstName);
            put("LastName", CustomerRequest.this.lastName);
            put("Company", CustomerRequest.this.company);
        }}).toString().getBytes();
    }

    @Override
    public String getBodyContentType() {
        return "application/json";
    }
}
