/*
 * Shows the installed apps as a list in which the user marks each one as allowed or not allowed,
 * and saves the allowed package names in preferences under "screen_protector_allowed_apps". A
 * background task builds one row per installed app, or reuses the list cached on
 * DeviceStatus.instance, and then hands the rows to the adapter. The adapter's filter splits the
 * matching rows into an allowed group and a not-allowed group, each under its own header. The
 * search box, swipe-to-refresh and the filter panel all run that filter again, and each run writes
 * the current query back into the adapter for highlighting. Toggling an app edits the adapter's
 * shared set and marks it changed, and onPause then saves the set and broadcasts an update; this
 * app's own package is instead saved and broadcast at once with a reload flag.
 */
package com.renneza.antispy.activity;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.activity.BaseActivity;
import app.activity.Prefs;
import app.breach.DialogBuilder;
import app.breach.ScrollerHideListener;
import app.breach.ToastHelper;
import app.listeners.AllowedAppNameComparator;
import app.listeners.AllowedAppsFilterClickListener;
import app.listeners.AllowedAppsFilterToggleListener;
import app.listeners.AllowedAppsFocusListener;
import app.listeners.AllowedAppsPanelCollapseClickListener;
import app.listeners.AllowedAppsPanelListener;
import app.listeners.AllowedAppsQueryListener;
import app.listeners.AllowedAppsSearchCloseListener;
import app.listeners.AllowedAppsSectionClickListener;
import app.listeners.UsageAccessDialogListener;
import app.util.CommonUtils;

import com.futuremind.recyclerviewfastscroll.FastScroller;
import com.renneza.antispy.DeviceStatus;
import com.renneza.antispy.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class ActivityAllowedApps extends BaseActivity {
    /**
     * Null until LoadAppsTask delivers its result; the refresh listener, the filter menu item and
     * onPause all check for null before using it.
     */
    public AppsAdapter adapter;

    public RecyclerView recyclerView;
    public LinearLayout loadingLayout;
    public TextView loadingText;
    public SearchView searchView;
    public SlidingUpPanelLayout slidingLayout;

    public Prefs allowedAppsPrefs;
    public LocalBroadcastManager broadcastManager;
    /**
     * Held so onDestroy can cancel a load that is still running; the task sets it back to null
     * when it posts its result.
     */
    public LoadAppsTask loadTask;

    /**
     * Categories kept in AppsAdapter.filters. A row passes the filter when its app is a system app
     * and System is present, or when it is not a system app and NonSystem is present.
     */
    public enum AppCategory {
        NonSystem(0),
        System(1);

        private int pos;

        AppCategory(int pos) {
            this.pos = pos;
        }
    }

    /**
     * The same flag is passed to both toggles; without an action bar this does nothing.
     */
    public static void setActionBarToggles(ActivityAllowedApps activity, boolean show) {
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(show);
            actionBar.setDisplayShowHomeEnabled(show);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes things in a set order: an open filter panel first, then an expanded search
        // box, and only then the activity itself.
        if (slidingLayout.getPanelState() != SlidingUpPanelLayout.PanelState.COLLAPSED)
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        else if (searchView == null || searchView.isIconified())
            super.onBackPressed();
        else {
            searchView.onActionViewCollapsed();
            // Turns the up and home toggles back on after the search view collapses.
            setActionBarToggles(this, true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            // Hardware acceleration is requested before super.onCreate and setContentView; any
            // exception is swallowed so the screen still opens.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        } catch (Exception ignored) {
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_allowedapps);
        CommonUtils.setupToolbar(this, getString(R.string.whitelisted_apps));
        allowedAppsPrefs = new Prefs(this);
        broadcastManager = LocalBroadcastManager.getInstance(this);

        loadingLayout = findViewById(R.id.mLoading);
        loadingText = findViewById(R.id.mLoadingText);

        // Configure RecyclerView
        recyclerView = findViewById(R.id.recyclerView);
        // No item animator is used, and there is no adapter until the load task delivers its list.
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(null);

        final SwipeRefreshLayout refreshLayout = findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setColorSchemeResources(R.color.colorAccent);
        refreshLayout.setProgressBackgroundColorSchemeResource(R.color.backgroundCardView);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pulling to refresh runs the filter again with the last query, which regroups any
                // rows whose allowed state changed. The spinner is stopped right away rather than
                // when filtering ends.
                if (adapter != null)
                    new AppsAdapter.AppsFilter(adapter).filter(adapter.query);
                refreshLayout.setRefreshing(false);
            }
        });

        final FastScroller fastScroller = findViewById(R.id.fastScroller);
        // The fast scroller starts hidden, and ScrollerHideListener is attached to receive its
        // later scroll events.
        CommonUtils.fadeOut(fastScroller, 0, true);
        fastScroller.setRecyclerView(recyclerView);
        fastScroller.addScrollerListener(new ScrollerHideListener(fastScroller));

        loadTask = new LoadAppsTask();
        // execute calls onPreExecute at once on this thread, so recyclerView, loadingText and
        // loadingLayout must be assigned before this line.
        loadTask.execute(new Void[0]);

        // Filter view
        slidingLayout = findViewById(R.id.sliding_layout);
        // With touch dragging turned off, the panel moves only when code sets its state, as the
        // filter menu item and onBackPressed do.
        slidingLayout.setTouchEnabled(false);
        slidingLayout.addPanelSlideListener(new AllowedAppsPanelListener(this));

        findViewById(R.id.blankArea).setOnClickListener(new AllowedAppsPanelCollapseClickListener(this));
        findViewById(R.id.closeFilter).setOnClickListener(new AllowedAppsPanelCollapseClickListener(this));
        findViewById(R.id.nonSystem).setOnClickListener(new AllowedAppsFilterToggleListener(this, AppCategory.NonSystem, findViewById(R.id.nonSystem)));
        findViewById(R.id.system).setOnClickListener(new AllowedAppsFilterToggleListener(this, AppCategory.System, findViewById(R.id.system)));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_allowed_apps, menu);

        MenuItem item = menu.findItem(R.id.action_search);
        // searchView stays null until the menu is built, and onBackPressed allows for that.
        searchView = (SearchView) item.getActionView();

        EditText editText = searchView.findViewById(R.id.search_src_text);
        editText.setTextColor(getResources().getColor(android.R.color.white));
        editText.setHintTextColor(getResources().getColor(R.color.white24));

        // The maximum width lets the expanded search field stretch across the toolbar.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setQueryHint(getString(R.string.search_hint) + "...");
        searchView.setOnCloseListener(new AllowedAppsSearchCloseListener(this));
        searchView.setOnSearchClickListener(new AllowedAppsFilterClickListener(this));
        searchView.setOnQueryTextFocusChangeListener(new AllowedAppsFocusListener(this));
        searchView.setOnQueryTextListener(new AllowedAppsQueryListener(this));

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling with interruption lets doInBackground stop at its next isCancelled check. A
        // task that has already finished has cleared loadTask, so it is not cancelled here.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == R.id.action_filter) {
            // The filter panel opens only after the list has loaded. Each category button's
            // background is set from the adapter's current filters before the panel expands.
            if (adapter != null) {
                findViewById(R.id.nonSystem).setBackgroundResource(adapter.filters.contains(AppCategory.NonSystem) ? R.drawable.view_filter_on : R.drawable.view_filter_off);
                findViewById(R.id.system).setBackgroundResource(adapter.filters.contains(AppCategory.System) ? R.drawable.view_filter_on : R.drawable.view_filter_off);
                findViewById(R.id.filterArea).setVisibility(View.VISIBLE);
                slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pending toggles are written once per pause. The broadcast carries no forceReload extra,
        // unlike the immediate save that toggleAllowed does for this app's own package.
        if (adapter != null && adapter.changed) {
            adapter.changed = false;
            allowedAppsPrefs.putStringSet("screen_protector_allowed_apps", adapter.allowedPackages);
            broadcastManager.sendBroadcast(new Intent("com.renneza.antispy.update_allowed_apps"));
        }
    }

    /**
     * Adapter over one flat list that mixes header items and app rows. shownItems is what gets
     * drawn, and AppsFilter replaces it as a whole; allItems keeps every loaded row.
     */
    public static class AppsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
        public final Context context;
        public final Prefs prefs;
        public final LocalBroadcastManager broadcastManager;
        public final LayoutInflater inflater;

        /**
         * Set whenever an app is toggled, and cleared by onPause after it saves.
         */
        public boolean changed = false;
        /**
         * Package names marked as allowed. toggleAllowed edits this set in place, and the activity
         * saves it on pause.
         */
        public final HashSet<String> allowedPackages;
        public ArrayList<ListItem> allItems;
        public ArrayList<ListItem> shownItems;
        /**
         * The trimmed, lowercased query from the last filter run, which onBindViewHolder
         * highlights.
         */
        public String query = "";
        public final List<AppCategory> filters = new ArrayList<>();

        /**
         * Converted from dp once, so that binding does not have to convert them again.
         */
        public final int sideMargin;
        public final int bottomMargin;

        public AppsAdapter(final Context context, final ArrayList items) {
            super();
            this.context = context;
            this.prefs = new Prefs(context);
            this.inflater = LayoutInflater.from(context);
            this.broadcastManager = LocalBroadcastManager.getInstance(context);
            this.allowedPackages = prefs.getStringSet("screen_protector_allowed_apps");
            this.allItems = items;
            this.shownItems = items;
            this.sideMargin = CommonUtils.dpToPx(context, 15.0);
            this.bottomMargin = CommonUtils.dpToPx(context, 55.0);

            // By default only non-system apps are shown. If both saved flags are false, NonSystem
            // is added anyway so the filter never starts empty.
            if (prefs.preferences.getBoolean("allowed_apps_show_non_system", true))
                filters.add(AppCategory.NonSystem);

            if (prefs.preferences.getBoolean("allowed_apps_show_system", false))
                filters.add(AppCategory.System);

            if (filters.isEmpty())
                filters.add(AppCategory.NonSystem);

            // Filter.filter works asynchronously. Until its results are published, shownItems is
            // the unfiltered list of rows that was passed in, with no headers.
            new AppsFilter(this).filter(query);
        }

        @Override
        public int getItemCount() {
            return shownItems.size();
        }

        @Override
        public int getItemViewType(final int position) {
            // Header maps to 0 and Row maps to 1, which matches the cases in onBindViewHolder and
            // onCreateViewHolder.
            return shownItems.get(position).type.toInt();
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            final ListItem item = shownItems.get(position);
            switch (getItemViewType(position)) {
                case 0:
                    ((HeaderViewHolder) holder).title.setText(item.header);
                    break;
                case 1:
                    final AppViewHolder appHolder = (AppViewHolder) holder;
                    final AppInfo app = item.app;

                    final String labelString = app.label;
                    final SpannableString title = new SpannableString(labelString);
                    // The query is already lowercased, so the first match in the lowercased label
                    // is colored. For example, with label "Camera" and query "me", the match
                    // starts at 2 and the span covers 2 to 4.
                    if (!query.isEmpty())
                        if (labelString.toLowerCase().contains(query)) {
                            final int starts = labelString.toLowerCase().indexOf(query);
                            title.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorAccent)), starts, starts + query.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    final String subtitleString = app.packageName;
                    final SpannableString subtitle = new SpannableString(subtitleString);
                    // The package name gets the same first-match highlight.
                    if (!query.isEmpty())
                        if (subtitleString.toLowerCase().contains(query)) {
                            final int starts = subtitleString.toLowerCase().indexOf(query);
                            subtitle.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorAccent)), starts, starts + query.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }

                    appHolder.icon.setImageDrawable(app.icon);
                    appHolder.title.setText(title);
                    appHolder.subtitle.setText(subtitle);

                    // Allowed apps show the unlock icon tinted red and the others show the lock
                    // icon tinted green; toggleAllowed applies the same pairs directly to the
                    // holder.
                    appHolder.lock.setImageResource(app.allowed ? R.mipmap.ic_whitelist_unlock : R.mipmap.ic_whitelist_lock);
                    appHolder.lock.setColorFilter(ContextCompat.getColor(context, app.allowed ? R.color.accentRed : R.color.accentGreen), PorterDuff.Mode.SRC_IN);
                    // A row's shape depends on where it sits in its group. A row that is alone in
                    // its group uses the top-and-bottom shape; otherwise the first row gets the
                    // top shape, the last row the bottom shape and the rest the middle shape. The
                    // divider is hidden under a group's last row.
                    appHolder.itemView.setBackgroundResource(item.first && item.last ? R.drawable.item_top_bottom : item.last ? R.drawable.item_bottom : item.first ? R.drawable.item_top : R.drawable.item_middle);
                    appHolder.divider.setVisibility(item.last ? View.GONE : View.VISIBLE);

                    int marginSide, marginBottom;
                    marginSide = sideMargin;
                    // Only the final position in the whole list gets the extra bottom margin,
                    // which leaves space below the last row.
                    marginBottom = position == getItemCount() - 1 ?
                            bottomMargin : 0;
                    final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(marginSide, 0, marginSide, marginBottom);
                    appHolder.itemView.setLayoutParams(params);

                    // The row's header area and its lock both get the same kind of listener. New
                    // listeners are made on every bind so that each one holds the current app and
                    // holder.
                    appHolder.header.setOnClickListener(new AllowedAppsSectionClickListener(this, app, appHolder));
                    appHolder.lock.setOnClickListener(new AllowedAppsSectionClickListener(this, app, appHolder));
                    break;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            switch (viewType) {
                case 0:
                    return new HeaderViewHolder(inflater.inflate(R.layout.adapter_allowed_apps_header, parent, false));
                case 1:
                    return new AppViewHolder(inflater.inflate(R.layout.adapter_allowed_apps_row, parent, false));
                default:
                    // Only 0 and 1 are valid view types; any other value throws.
                    throw new IllegalArgumentException("Invalid ViewType");
            }
        }

        @Override
        public Filter getFilter() {
            return new AppsFilter(this);
        }

        public static class AppViewHolder extends RecyclerView.ViewHolder {
            public final ImageView lock;
            public final ImageView icon;
            public final TextView title;
            public final TextView subtitle;
            public final View divider;
            public final LinearLayout header;

            public AppViewHolder(final View itemView) {
                super(itemView);
                lock = itemView.findViewById(R.id.lock);
                icon = itemView.findViewById(R.id.icon);
                title = itemView.findViewById(R.id.title);
                subtitle = itemView.findViewById(R.id.subtitle);
                divider = itemView.findViewById(R.id.divider);
                header = itemView.findViewById(R.id.header);
            }
        }

        public static class HeaderViewHolder extends RecyclerView.ViewHolder {
            public final TextView title;

            public HeaderViewHolder(final View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.title);
            }
        }

        /**
         * Flips one app between allowed and not allowed, updating the set, the AppInfo flag and
         * the lock icon, showing a toast and marking the adapter changed. The row is not moved to
         * the other group here; that happens the next time the filter runs.
         */
        public static void toggleAllowed(AppsAdapter adapter, AppInfo app, AppViewHolder holder) {
            if (app.allowed) {
                // If the package was not in the set, nothing changes.
                if (adapter.allowedPackages.remove(app.packageName)) {
                    // This app's own package is saved and broadcast at once with forceReload set,
                    // instead of waiting for onPause.
                    if (app.packageName.equals(adapter.context.getPackageName())) {
                        adapter.prefs.putStringSet("screen_protector_allowed_apps", adapter.allowedPackages);
                        adapter.broadcastManager.sendBroadcast(new Intent("com.renneza.antispy.update_allowed_apps").putExtra("forceReload", true));
                    }
                    app.allowed = false;
                    holder.lock.setImageResource(R.mipmap.ic_whitelist_lock);
                    holder.lock.setColorFilter(ContextCompat.getColor(adapter.context, R.color.accentGreen), PorterDuff.Mode.SRC_IN);
                    ToastHelper.showToast(adapter.context, String.format(adapter.context.getString(R.string.added_allowed_apps), app.label));
                    adapter.changed = true;
                }
            } else {
                // Usage stats access is required before an app can be toggled
                boolean hasPermission = true;
                // Below Lollipop the permission is assumed to be granted. From Q on,
                // unsafeCheckOpNoThrow is called instead of checkOpNoThrow. Only MODE_ALLOWED
                // counts as granted, so MODE_DEFAULT is treated as missing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    AppOpsManager appOpsManager = (AppOpsManager) adapter.context.getSystemService(Context.APP_OPS_SERVICE);
                    int mode;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        mode = appOpsManager.unsafeCheckOpNoThrow("android:get_usage_stats", android.os.Process.myUid(), adapter.context.getPackageName());
                    } else {
                        mode = appOpsManager.checkOpNoThrow("android:get_usage_stats", android.os.Process.myUid(), adapter.context.getPackageName());
                    }
                    hasPermission = (mode == AppOpsManager.MODE_ALLOWED);
                }
                if (hasPermission) {
                    // The app is marked allowed whether or not the set already held it, because
                    // add runs only when contains is false.
                    if (adapter.allowedPackages.contains(app.packageName) || adapter.allowedPackages.add(app.packageName)) {
                        if (app.packageName.equals(adapter.context.getPackageName())) {
                            adapter.prefs.putStringSet("screen_protector_allowed_apps", adapter.allowedPackages);
                            adapter.broadcastManager.sendBroadcast(new Intent("com.renneza.antispy.update_allowed_apps").putExtra("forceReload",  true));
                        }
                        app.allowed = true;
                        holder.lock.setImageResource(R.mipmap.ic_whitelist_unlock);
                        holder.lock.setColorFilter(ContextCompat.getColor(adapter.context, R.color.accentRed), PorterDuff.Mode.SRC_IN);
                        ToastHelper.showToast(adapter.context, String.format(adapter.context.getString(R.string.removed_allowed_apps), app.label));
                        adapter.changed = true;
                    }
                } else {
                    // Without usage access, a dialog asks the user to grant it, and the app stays
                    // not allowed.
                    DialogBuilder dialog = new DialogBuilder(adapter.context);
                    dialog.setTitleText(adapter.context.getString(R.string.missing_permission));
                    dialog.setMessageText(adapter.context.getString(R.string.permission_trusted_apps));
                    dialog.setPositiveButtonText(adapter.context.getString(R.string.permit), new UsageAccessDialogListener(adapter));
                    dialog.setNegativeButtonText(adapter.context.getString(android.R.string.cancel), null);
                    dialog.show();
                }
            }
        }

        /**
         * Rebuilds shownItems from allItems. It keeps the rows whose label or package name
         * contains the query and whose category is enabled, then outputs the allowed group and the
         * not-allowed group, each under its header.
         */
        public static class AppsFilter extends Filter {
            public final AppsAdapter adapter;

            public AppsFilter(AppsAdapter adapter) {
                super();
                this.adapter = adapter;
            }

            @Override
            public void publishResults(final CharSequence query, final FilterResults results) {
                // The whole list is swapped and fully redrawn; Filter delivers this on the thread
                // that called filter.
                adapter.shownItems = (ArrayList) results.values;
                adapter.notifyDataSetChanged();
            }

            @Override
            public FilterResults performFiltering(final CharSequence query) {
                // The normalized query is stored on the adapter so that binding highlights the
                // same text that was matched.
                adapter.query = query.toString().trim().toLowerCase();
                ArrayList<ListItem> items = new ArrayList<>();

                // Filter apps
                if (!adapter.filters.isEmpty()) {
                    ArrayList<ListItem> allowedApps = new ArrayList<>();
                    ArrayList<ListItem> notAllowedApps = new ArrayList<>();
                    for (ListItem item : adapter.allItems) {
                        // Only rows are considered; headers are always built anew below.
                        if (item.type != ListItem.ItemType.Row) {
                            continue;
                        }
                        if (item.app.label.toLowerCase().contains(adapter.query) || (item.app.packageName.toLowerCase().contains(adapter.query))) {
                            if ((item.app.system && adapter.filters.contains(AppCategory.System)) || (!item.app.system && adapter.filters.contains(AppCategory.NonSystem))) {
                                // first and last are cleared on each kept row because the same
                                // item objects are reused across runs and may have ended a group
                                // in an earlier run.
                                item.first = false;
                                item.last = false;
                                if (item.app.allowed)
                                    allowedApps.add(item);
                                else
                                    notAllowedApps.add(item);
                            }
                        }
                    }


                    // For matching allowed apps A, B and C and a not-allowed app D, the result is:
                    // header, A (first), B, C (last), header, D (both first and last), six items
                    // in all. A group with no rows gets no header.
                    if (!allowedApps.isEmpty()) {
                        ListItem allowedHeader = new ListItem();
                        allowedHeader.type = ListItem.ItemType.Header;
                        allowedHeader.header = adapter.context.getString(R.string.title_allowed_apps);
                        items.add(allowedHeader);

                        allowedApps.get(0).first = true;
                        allowedApps.get(allowedApps.size() - 1).last = true;
                        items.addAll(allowedApps);
                    }

                    if (!notAllowedApps.isEmpty()) {
                        ListItem notAllowedHeader = new ListItem();
                        notAllowedHeader.type = ListItem.ItemType.Header;
                        notAllowedHeader.header = adapter.context.getString(R.string.title_not_allowed_apps);
                        items.add(notAllowedHeader);

                        notAllowedApps.get(0).first = true;
                        notAllowedApps.get(notAllowedApps.size() - 1).last = true;
                        items.addAll(notAllowedApps);
                    }
                }

                // With no filters selected, the result is an empty list.
                final FilterResults filterResults = new FilterResults();
                filterResults.values = items;
                return filterResults;
            }
        }
    }

    /*
      AsyncTask that loads all relevant installed apps
    */
    public class LoadAppsTask extends AsyncTask {
        /**
         * Rows built so far. They are returned even if the task is cancelled mid-loop, but they
         * are cached only when the loop completes.
         */
        public final ArrayList<ListItem> items = new ArrayList<>();

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The list is hidden and the loading message is shown until onPostExecute swaps them
            // back.
            recyclerView.setVisibility(View.GONE);
            CommonUtils.fadeOut(recyclerView, 0, false);
            loadingText.setText(getString(R.string.loadings_apps));
            CommonUtils.fadeIn(loadingLayout, 0);
        }

        @Override
        public Object doInBackground(final Object[] params) {
            final PackageManager packageManager = getPackageManager();
            final HashSet<String> allowedSet = allowedAppsPrefs.getStringSet("screen_protector_allowed_apps");

            final List<ApplicationInfo> foundApps = CommonUtils.getInstalledApplications(ActivityAllowedApps.this, 0);

            try {
                // If a cached list exists with exactly as many entries as there are installed
                // apps, it is reused after a short pause instead of building labels and icons
                // again; its allowed flags date from when it was built. Any error in this check
                // falls through to a full load.
                if (DeviceStatus.instance != null && DeviceStatus.instance.allowedApps != null && DeviceStatus.instance.allowedApps.size() == foundApps.size()) {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException ignored) {
                    }
                    return DeviceStatus.instance.allowedApps;
                }
            } catch (Throwable ignored) {
            }

            int current = 0;
            int outOf = foundApps.size();
            // Cancellation is checked before each app. An app whose AppInfo cannot be built is
            // skipped but still counts toward the progress.
            for (final ApplicationInfo ai : foundApps) {
                if (isCancelled())
                    break;
                try {
                    AppInfo app = new AppInfo(ActivityAllowedApps.this, ai, allowedSet.contains(ai.packageName),
                            CommonUtils.isInstalledBeforeSystem(packageManager, ai));
                    final ListItem appItem = new ListItem();
                    appItem.type = ListItem.ItemType.Row;
                    appItem.app = app;
                    items.add(appItem);
                } catch (final Exception ignored) {
                }
                // The percentage is rounded from the number of apps processed so far; for example,
                // the 3rd of 8 apps gives 37.5, which is shown as 38%.
                publishProgress(new String[]{String.format(Locale.getDefault(), getString(R.string.loadings_installers_percent), Math.round(++current / (double) outOf * 100) + "%")});
            }
            // Only a complete list is sorted and stored on DeviceStatus.instance for the next time
            // the screen opens.
            if (!isCancelled()) {
                Collections.sort(items, new AllowedAppNameComparator(this));
                DeviceStatus.instance.allowedApps = items;
            }
            return items;
        }

        @Override
        public void onProgressUpdate(final Object[] progress) {
            super.onProgressUpdate((String[]) progress);
            // progress[0] is the formatted percentage message built in doInBackground.
            loadingText.setText((String) progress[0]);
        }

        @Override
        public void onPostExecute(final Object result) {
            super.onPostExecute((ArrayList<ListItem>) result);
            // Set adapter
            adapter = new AppsAdapter(ActivityAllowedApps.this, new ArrayList<>((ArrayList<ListItem>) result));

            loadingText.setVisibility(View.GONE);
            recyclerView.setAdapter(adapter);
            CommonUtils.fadeIn(recyclerView, 100);
            CommonUtils.fadeOut(loadingLayout, 100, false);
            // Cleared so that onDestroy does not cancel a task that has already finished.
            loadTask = null;
        }
    }

    /**
     * One entry in the adapter list: a Header uses header, and a Row uses app. AppsFilter sets
     * first and last to mark a row's position within its group.
     */
    public static class ListItem {
        public String header;
        public AppInfo app;
        public boolean first, last;
        public ItemType type;

        public enum ItemType {
            Header(0),
            Row(1);

            private final int value;

            ItemType(final int value) {
                this.value = value;
            }

            /**
             * The returned value is used directly as the RecyclerView view type.
             */
            public int toInt() {
                return value;
            }
        }

        public ListItem() {
            this.first = false;
            this.last = false;
        }

    }

    /**
     * Per-package data shown in a row. The label and icon are loaded once in the constructor,
     * allowed changes as the user toggles the app, and system decides which category filter
     * applies to it.
     */
    public static class AppInfo {
        public final String packageName, label;
        public final Drawable icon;
        public boolean allowed;
        public boolean system;

        public AppInfo(Context context, ApplicationInfo info, boolean allowed, boolean system) {
            this.packageName = info.packageName;
            this.label = CommonUtils.getAppLabel(context, packageName);
            this.icon = context.getPackageManager().getApplicationIcon(info);
            this.allowed = allowed;
            this.system = system;
        }
    }
}
