/*
 * Processes the server reply for one account in a breach lookup and decides whether to move to the
 * next. request.index selects the account in request.accounts; doInBackground stores that
 * account's breaches and returns a RetryConfig, and onPostExecute either calls
 * CloudApi.checkBreachedAccount for index + 1 or ends through closable.onFailure. Accounts are
 * thus checked one at a time, 1.5 seconds apart.
 */
package app.signature.remote;

import app.breach.Breach;
import tasks.AsyncJob;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class SignatureResponseTask extends AsyncJob {

    public final CloudApi.BreachRequestContext request;
    public final JSONObject response;

    public SignatureResponseTask(CloudApi.BreachRequestContext request, JSONObject result) {
        this.request = request;
        this.response = result;
    }

    @Override
    public Object doInBackground() {
        // Stays null on the token-refresh path, which makes onPostExecute do nothing.
        CloudApi.RetryConfig pageResult = null;
        try {
            if (response.getBoolean("success")) {
                if (response.has("response")) {
                    String breachJson = response.getString("response");
                    if (!breachJson.isEmpty()) {
                        ArrayList<Object> breachList = new ArrayList<>();
                        JSONArray jsonArray = new JSONArray(breachJson);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject receivedBreach = jsonArray.getJSONObject(i);
                            breachList.add(new Breach(request.accounts.get(request.index), receivedBreach));
                        }

                        // The previous list is read before being overwritten because the change
                        // check below needs it; the stored list is replaced, not merged.
                        List<Object> currentList = request.prefs.getObjectList(request.accounts.get(request.index), Breach.class);
                        request.prefs.putObjectList(request.accounts.get(request.index), breachList);

                        // The user is told only when breaches were found and their count differs
                        // from the stored count: 2 stored and 2 received stays silent even if the
                        // entries differ.
                        boolean notifyUser = breachList.size() > 0;
                        if (notifyUser)
                            notifyUser = currentList.size() != breachList.size();

                        if (notifyUser) {
                            // The second argument is true for the last account, for example index
                            // 2 of 3.
                            if (request.closable != null)
                                request.closable.onBreachResult(
                                        request.accounts.get(request.index), (request.index >= request.accounts.size() - 1), breachList.size());
                        }
                        boolean hasNextPage = (request.index < request.accounts.size() - 1);
                        if (hasNextPage) Thread.sleep(1500);
                        return new CloudApi.RetryConfig(hasNextPage, 0, null);
                    } else {
                        boolean hasNextPage = (request.index < request.accounts.size() - 1);
                        if (hasNextPage) Thread.sleep(1500);
                        return new CloudApi.RetryConfig(hasNextPage, 0, null);
                    }
                } else {
                    boolean hasNextPage = (request.index < request.accounts.size() - 1);
                    if (hasNextPage) Thread.sleep(1500);
                    return new CloudApi.RetryConfig(hasNextPage, 0, null);
                }
            } else {
                String message = response.getString("message");

                // On an invalid token with retries allowed a new token is fetched with this task
                // passed along, and null is returned.
                if (message.contains("Invalid token") && request.retryEnabled) {
                    CloudApi.fetchCloudToken(request.context, new RetryRulesCallback(this));
                } else if (message.contains("Try again later")) {
                    // Stops paging and reports 1 to onFailure.
                    return new CloudApi.RetryConfig(false, 1, null);
                } else {
                    boolean hasNextPage = (request.index < request.accounts.size() - 1);
                    if (hasNextPage) Thread.sleep(1500);
                    return new CloudApi.RetryConfig(hasNextPage, 0, null);
                }
            }
        } catch (Throwable ex) {
            // Any JSON, interrupt or other failure stops paging and ends with code 0.
            pageResult = new CloudApi.RetryConfig(false, 0, null);
        }
        return pageResult;
    }

    @Override
    public void onPostExecute(Object result) {
        CloudApi.RetryConfig pageResult = (CloudApi.RetryConfig) result;
        // The else belongs to the inner check, so a null result skips both branches; without a
        // next page closable.onFailure receives the code, which is 0 even when the last account
        // succeeded.
        if (pageResult != null) if (pageResult.hasNextPage) {
            CloudApi.checkBreachedAccount(
                    request.context,
                    request.accounts,
                    request.index + 1,
                    request.retryEnabled,
                    request.closable);
        } else if (request.closable != null) request.closable.onFailure(pageResult.errorCode);
    }
}
