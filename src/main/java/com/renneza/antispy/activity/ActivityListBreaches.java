/*
 * Shows a scrollable list of data breaches passed in as a JSON string under the intent extra
 * "mail". onCreate turns that string into Breach objects through prefs.getObjectList and hands
 * them to BreachAdapter, which binds each breach into a BreachViewHolder card with a formatted
 * date, an HTML description and the leaked data types. An empty extra shows an error toast and
 * closes the screen instead. A help menu item opens an explanatory dialog, and closing through
 * finish plays the open-transition animations.
 */
package com.renneza.antispy.activity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.activity.BaseActivity;
import app.breach.Breach;
import app.breach.DialogBuilder;
import app.breach.ScrollerHideListener;
import app.breach.ToastHelper;
import app.util.locale.LocaleHelper;
import app.util.CommonUtils;

import com.futuremind.recyclerviewfastscroll.FastScroller;
import com.renneza.antispy.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ActivityListBreaches extends BaseActivity {

    /**
     * The transition is set right after super.finish so the closing screen animates with the
     * open_in/open_out pair; the home button and the empty-data path both leave through here.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_transition_open_in, R.anim.activity_transition_open_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_breaches);
        shouldAnimateClose = false;
        CommonUtils.setupToolbar(this, getString(R.string.data_breaches));

        // The extra is expected to hold a JSON list of breaches; an empty string counts as a
        // failure and goes to the else branch.
        String breachesInJson = getIntent().getStringExtra("mail");
        if (!breachesInJson.isEmpty()) {
            RecyclerView recyclerView = findViewById(R.id.recyclerView);
            // Item animations are off and the adapter stays null until the end, so the real
            // adapter is only assigned after the fast scroller has been attached to this
            // RecyclerView.
            recyclerView.setItemAnimator(null);
            recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
            recyclerView.setAdapter(null);

            FastScroller fastScroller = findViewById(R.id.fastScroller);
            // The scroller starts faded out; its visibility afterwards is left to the registered
            // ScrollerHideListener.
            CommonUtils.fadeOut(fastScroller, 0, true);
            fastScroller.setRecyclerView(recyclerView);
            fastScroller.addScrollerListener(new ScrollerHideListener(fastScroller));

            // prefs.getObjectList parses the JSON into Breach objects, which the adapter later
            // casts one by one when binding.
            recyclerView.setAdapter(new BreachAdapter(this, prefs.getObjectList(breachesInJson, Breach.class)));
        } else {
            ToastHelper.showToast(this, getString(R.string.error_occurred));
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_breach, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home leaves through the overridden finish, help shows a dialog whose single OK button
        // has no listener, and any other item goes to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == R.id.action_help) {
            DialogBuilder builder = new DialogBuilder(this);
            builder.setTitleText(getString(R.string.breach_help_title));
            builder.setMessageText(getString(R.string.breach_help_desc));
            builder.setPositiveButtonRes(android.R.string.ok, null);
            builder.show();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Binds a list of breaches to card views; the list is untyped, so every element must be a
     * Breach for the cast in onBindViewHolder to succeed.
     */
    public static class BreachAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public final LayoutInflater inflater;
        public final ArrayList<Object> items;
        public final Context context;
        public final SimpleDateFormat displayDateFormat;
        public final SimpleDateFormat isoDateFormat;

        public BreachAdapter(Context context, ArrayList items) {
            super();
            this.context = context;
            this.items = items;
            this.inflater = LayoutInflater.from(context);
            // Both formats use the app's chosen locale: isoDateFormat reads the stored yyyy-MM-dd
            // breach date and displayDateFormat rewrites it as weekday, day, abbreviated month and
            // year.
            this.displayDateFormat = new SimpleDateFormat("EEE, d MMM yyyy", LocaleHelper.getLocale(context));
            this.isoDateFormat = new SimpleDateFormat("yyyy-MM-dd", LocaleHelper.getLocale(context));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            return new BreachViewHolder(inflater.inflate(R.layout.adapter_breach, null));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            BreachViewHolder vh = (BreachViewHolder) holder;
            Breach breach = (Breach) items.get(position);

            vh.titleText.setText(breach.getTitle());
            vh.domainText.setText(breach.getDomain());
            // The domain row collapses when the breach has no domain text.
            vh.domainText.setVisibility(vh.domainText.getText().toString().isEmpty() ? View.GONE : View.VISIBLE);
            // API 24 and later take the flag-based fromHtml, older releases the single-argument
            // form; in both cases LinkMovementMethod makes links inside the description tappable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                vh.descriptionText.setText(Html.fromHtml(breach.getDescription(), Html.FROM_HTML_MODE_COMPACT));
                vh.descriptionText.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                vh.descriptionText.setText(Html.fromHtml(breach.getDescription()));
                vh.descriptionText.setMovementMethod(LinkMovementMethod.getInstance());
            }
            try {
                // If the stored date does not parse as yyyy-MM-dd, the raw string is shown
                // unchanged instead.
                Date date = isoDateFormat.parse(breach.getBreachDate());
                vh.dateText.setText(displayDateFormat.format(date));
            } catch (ParseException e) {
                vh.dateText.setText(breach.getBreachDate());
            }
            vh.countText.setText(String.valueOf(breach.getPwnCount()));
            // Data class names come from Breach.getDataClasses and are shown as one
            // comma-separated line.
            vh.leakedText.setText(TextUtils.join(", ", breach.getDataClasses(context)));

            // Padding is set on every bind because holders are recycled: the first row gets 10dp
            // on top, the last 40dp at the bottom, all others zero. With 5 items, position 0 gets
            // only the top padding and position 4 only the bottom; a single item gets both.
            holder.itemView.setPadding(0, position == 0 ? CommonUtils.dpToPx(context, 10.0) : 0, 0, position == getItemCount() - 1 ? CommonUtils.dpToPx(context, 40.0) : 0);
        }

        /**
         * Caches the text views of one breach card; field names differ from the view IDs, with
         * domainText reading mName, descriptionText mSubtitle, leakedText mSubtitleLeaked,
         * dateText mSubtitleTime and countText mSubtitleAmount.
         */
        public static class BreachViewHolder extends RecyclerView.ViewHolder {
            public final TextView titleText;
            public final TextView domainText;
            public final TextView descriptionText;
            public final TextView dateText;
            public final TextView countText;
            public final TextView leakedText;

            public BreachViewHolder(View item) {
                super(item);
                AppCompatImageView mIcon = item.findViewById(R.id.mIcon);
                domainText = item.findViewById(R.id.mName);
                titleText = item.findViewById(R.id.mTitle);
                descriptionText = item.findViewById(R.id.mSubtitle);
                leakedText = item.findViewById(R.id.mSubtitleLeaked);
                dateText = item.findViewById(R.id.mSubtitleTime);
                countText = item.findViewById(R.id.mSubtitleAmount);
            }
        }
    }
}
