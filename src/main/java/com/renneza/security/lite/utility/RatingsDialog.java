/*
 * Shows a five-star rating dialog built on CustomDialog, with a feedback box for ratings 1 to 3
 * and a store link for 4 or 5. The last rating and feedback text are read from Prefs on load. save
 * writes them back and runs on Submit or after the store link is tapped. save also logs the rating
 * to Firebase Analytics and, only when the feedback text changed and the rating is 1 to 3, posts
 * it with Volley through the DeepDetective request queue. Cancel closes the dialog without saving.
 */
package com.renneza.security.lite.utility;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.renneza.deepdetective.DeepDetective;
import com.renneza.deepdetective.Utility;
import com.renneza.security.lite.R;
import app.activity.Prefs;

import java.util.HashMap;
import java.util.Map;

public class RatingsDialog extends CustomDialog {
    private Context context;

    private Prefs tinyDB;
    private FirebaseAnalytics mFirebaseAnalytics;

    private AppCompatImageView star1, star2, star3, star4, star5;
    private EditText feedbackText;
    private TextView feedbackChar;
    private LinearLayout feedback;
    private LinearLayout playstore;

    /**
     * 0 means no star is chosen yet; only updateStars changes it.
     */
    private int userRating = 0;
    /**
     * Feedback text as last loaded or saved; save compares the current text against it to tell
     * whether the text changed.
     */
    private String oldText = "";

    /**
     * Each star view's tag must hold its number as text, 1 to 5. A missing or non-numeric tag
     * makes this parse throw.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int rating = Integer.valueOf(v.getTag().toString());
            updateStars(rating);
        }
    };

    /**
     * Tries the store app's market URI first and falls back to the web listing; a toast appears
     * only if neither opens. The rating is saved and dismiss is attempted either way.
     */
    private View.OnClickListener onClickListenerPlayStore = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
            } catch (ActivityNotFoundException anfe) {
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
                } catch (ActivityNotFoundException ignored) {
                    Toast.makeText(context, context.getString(R.string.no_browser), Toast.LENGTH_SHORT).show();
                }
            }
            save();
            dismiss();
        }
    };

    /**
     * Only refreshes the counter label; for example, 42 characters show as 42/300.
     */
    private final TextWatcher filterTextWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            feedbackChar.setText(feedbackText.getText().length() + "/300");
        }

        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Field initializers, including the listeners, run after super returns, so they exist by the
     * time load wires them up. CustomDialog's private load has already built the frame by then.
     */
    public RatingsDialog(Context context) {
        super(context);
        load(context);
    }

    public RatingsDialog(Context context, int themeResId) {
        super(context, themeResId);
        load(context);
    }

    private void load(Context context) {
        this.context = context;

        tinyDB = new Prefs(context);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);

        View view = LayoutInflater.from(context).inflate(R.layout.fragment_rating, null);
        feedback = view.findViewById(R.id.feedback);
        feedbackText = view.findViewById(R.id.feedbackText);
        feedbackChar = view.findViewById(R.id.feedbackChar);
        feedbackText.addTextChangedListener(filterTextWatcher);
        // Setting the saved text also fires the watcher, so the counter is right at once. The
        // saved text also becomes the baseline that save compares with.
        oldText = tinyDB.getString("user_rating_text", "");
        feedbackText.setText(oldText);

        playstore = view.findViewById(R.id.playstore);
        playstore.setOnClickListener(onClickListenerPlayStore);

        star1 = view.findViewById(R.id.star1);
        star2 = view.findViewById(R.id.star2);
        star3 = view.findViewById(R.id.star3);
        star4 = view.findViewById(R.id.star4);
        star5 = view.findViewById(R.id.star5);

        star1.setOnClickListener(onClickListener);
        star2.setOnClickListener(onClickListener);
        star3.setOnClickListener(onClickListener);
        star4.setOnClickListener(onClickListener);
        star5.setOnClickListener(onClickListener);

        setTitle(R.string.settings_support_rate);
        addView(view);
        // Restores the saved rating. With no saved rating it uses 0, so every star is outlined and
        // both the feedback and store sections stay hidden.
        updateStars(tinyDB.getInt("user_rating", 0));
        setNegativeButton(android.R.string.cancel, null);
        setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                save();
            }
        });
    }

    /**
     * Fills stars 1 through rating and outlines the rest. For example, 2 fills two stars and shows
     * feedback, 4 fills four and shows the store link, and 0 hides both.
     */
    private void updateStars(int rating) {
        userRating = rating;
        star1.setImageResource(rating >= 1 ? R.drawable.vector_star_filled : R.drawable.vector_star_outline);
        star2.setImageResource(rating >= 2 ? R.drawable.vector_star_filled : R.drawable.vector_star_outline);
        star3.setImageResource(rating >= 3 ? R.drawable.vector_star_filled : R.drawable.vector_star_outline);
        star4.setImageResource(rating >= 4 ? R.drawable.vector_star_filled : R.drawable.vector_star_outline);
        star5.setImageResource(rating >= 5 ? R.drawable.vector_star_filled : R.drawable.vector_star_outline);
        feedback.setVisibility(rating != 0 && rating <= 3 ? View.VISIBLE : View.GONE);
        playstore.setVisibility(rating >= 4 ? View.VISIBLE : View.GONE);
    }

    private void save() {
        tinyDB.putInt("user_rating", userRating);
        String text = feedbackText.getText().toString();
        // isUpdate is computed before oldText is replaced, so saving the same text twice sends it
        // only the first time.
        boolean isUpdate = !oldText.equals(text);
        oldText = text;
        tinyDB.putString("user_rating_text", text);

        Toast.makeText(context, context.getString(R.string.thank_you_rating), Toast.LENGTH_SHORT).show();

        logResult();
        sendToAPI(isUpdate, "User rating: " + userRating + "; Feedback: " + text);
    }

    /**
     * Analytics failures, including OutOfMemoryError, are swallowed so that logging never breaks
     * save.
     */
    private void logResult() {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("rating", String.valueOf(userRating));
            mFirebaseAnalytics.logEvent("user_ratings", bundle);
        } catch (OutOfMemoryError | Exception ignored) {
        }
    }

    private void sendToAPI(boolean isUpdate, String text) {
        // Only changed feedback for low ratings is sent
        if (isUpdate && userRating <= 3 && userRating >= 1) {
            StringRequest simpleRequest = new StringRequest(Request.Method.POST, getUrl(), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }) {
                // Sent as form parameters in the POST body; the body text is built by save from
                // the rating and the feedback.
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("key", getKey());
                    params.put("subject", "[AUTO] Anti Spy User Feedback");
                    params.put("body", text);
                    return params;
                }
            };
            // 2500 ms initial timeout, with Volley's default retry count and backoff multiplier.
            simpleRequest.setRetryPolicy(new DefaultRetryPolicy(2500, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            simpleRequest.setTag("rating");
            // Cancelling earlier requests with the same tag means this is the only pending
            // "rating" request once it is added.
            DeepDetective.getInstance().queue().cancelAll("rating");
            DeepDetective.getInstance().queue().add(simpleRequest);
        }
    }

    private String getUrl() {
        return Utility.increase(Utility.increase(Utility.reverse("rpmnnsq+iagso-gn_-kma,p_rqracrmpn--8qnrrf")));
    }

    private String getKey() {
        return Utility.increase(Utility.increase(Utility.reverse("xvvD1phL72BKGv6NSvXs")));
    }
}
