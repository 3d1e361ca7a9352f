package app.breach;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Sends the customer fields as a JSON body.
 */
public class CustomerRequest extends c.b.c.x.k {

    public final String email;
    public final String firstName;
    public final String lastName;
    public final String company;

    public CustomerRequest(LicenceManager manager, int method, String url, c.b.c.q.b_2 listener, c.b.c.q.a_2 errorListener, String email, String firstName, String lastName, String company) {
        super(method, url, listener, errorListener);
        this.email = email;
        this.firstName = firstName;
        this.lastName = lastName;
        this.company = company;
    }

    @Override
    public byte[] l() {
        // The body is encoded with the platform default charset, which is UTF-8 on Android.
        return new JSONObject(new HashMap<String, String>(){{
            // The email is lowercased with the default locale, and a null email throws here.
            put("Email", CustomerRequest.this.email.toLowerCase());
            put("FirstName", CustomerRequest.this.firstName);
            put("LastName", CustomerRequest.this.lastName);
            put("Company", CustomerRequest.this.company);
        }}).toString().getBytes();
    }

    @Override
    public String m() {
        return "application/json";
    }
}
