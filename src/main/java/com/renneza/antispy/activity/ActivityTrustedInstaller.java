/*
 * Scans installed apps for those that can install other apps and lets the user mark each one as a
 * trusted or untrusted installer. An app is listed if it requests REQUEST_INSTALL_PACKAGES or
 * INSTALL_PACKAGES, if it is the "android" package, or if its name is already in the trusted list.
 * onCreate loads the trusted list and starts InstallerScanTask. That task builds sorted, headed
 * sections off the main thread and hands an InstallerAdapter to the UI, which then shows search.
 * Toggling a row edits trustedPackages in place and sets pendingSave, and onPause writes the list
 * out. searchQuery is shared with InstallerFilter, which sets it and relies on the adapter to
 * highlight matches.
 */
package com.renneza.antispy.activity;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.util.CommonUtils;
import app.activity.BaseActivity;
import app.breach.ToastHelper;
import app.listeners.InstallerActionClickListener;
import app.listeners.InstallerOptionClickListener;
import app.listeners.NameComparator;
import app.listeners.TrustedInstallerFilterClickListener;
import app.listeners.TrustedInstallerFilterListener;
import app.listeners.TrustedInstallerFocusListener;
import app.listeners.TrustedInstallerNameComparator;
import app.listeners.TrustedInstallerQueryListener;

import com.renneza.antispy.R;
import com.renneza.antispy.activity.settings.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ActivityTrustedInstaller extends BaseActivity {

    /**
     * Cache of the apps that appeared in the list, filled once after the first scan; while it is
     * empty, a scan asks the package manager for every installed app, and later scans start from
     * this cached subset instead.
     */
    public List<ApplicationInfo> allApps = new ArrayList<>();
    /**
     * Mutable list of trusted package names; toggleTrusted edits it in place and onPause persists
     * it.
     */
    public ArrayList<String> trustedPackages;
    public InstallerAdapter adapter;
    public RecyclerView recyclerView;
    public LinearLayout loadingLayout;
    public SwipeRefreshLayout refreshLayout;
    public TextView loadingText;
    /**
     * Non-null only while a scan is running. onRefresh checks it so pulls cannot start a second
     * scan, and onPostExecute and finish clear it.
     */
    public InstallerScanTask scanTask;
    public Menu optionsMenu;
    public SearchView searchView;
    /**
     * Set by every successful toggle so that onPause writes preferences only after a real change.
     */
    public boolean pendingSave = false;
    /**
     * Trimmed, lowercased query written by InstallerFilter; the adapter reads it for highlighting
     * and to choose between section-based and position-based row backgrounds; empty means
     * unfiltered.
     */
    public String searchQuery = "";

    /**
     * The null check covers a layout or theme that provides no support action bar.
     */
    public static void setHomeUpEnabled(ActivityTrustedInstaller activity, boolean state) {
        final ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(state);
            actionBar.setDisplayShowHomeEnabled(state);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Cancelling makes the background loop stop at its next isCancelled check, so an
        // unfinished scan does not keep running after the screen closes.
        if (scanTask != null) {
            scanTask.cancel(true);
        }
        scanTask = null;
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an open search and restores the up arrow; only a second press, with
        // search closed, leaves the screen.
        if (searchView != null && !searchView.isIconified()) {
            searchView.onActionViewCollapsed();
            setHomeUpEnabled(this, true);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trusted_installers);
        CommonUtils.setupToolbar(this, getString(R.string.settings_scan_trusted_installer));

        loadingLayout = findViewById(R.id.mLoading);
        loadingText = findViewById(R.id.mLoadingText);

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(null);

        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        trustedPackages = Settings.getWhitelistedInstallers(this);

        refreshLayout = findViewById(R.id.refreshLayout);
        // Pull-to-refresh stays off until the first scan finishes, because onPostExecute is what
        // re-enables it.
        refreshLayout.setEnabled(false);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pulls that arrive during a running scan are ignored; otherwise any open search
                // is collapsed before the list is rebuilt.
                if (scanTask == null) {
                    if (!searchView.isIconified()) {
                        searchView.onActionViewCollapsed();
                        setHomeUpEnabled(ActivityTrustedInstaller.this, true);
                    }
                    scanTask = new InstallerScanTask();
                    scanTask.execute();
                }
            }
        });

        scanTask = new InstallerScanTask();
        scanTask.execute();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_trusted_installer, menu);

        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        EditText searchEditText = searchView.findViewById(R.id.search_src_text);
        searchEditText.setTextColor(getResources().getColor(android.R.color.white));
        searchEditText.setHintTextColor(getResources().getColor(R.color.white24));
        // Integer.MAX_VALUE lets the expanded search field take the full toolbar width.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setQueryHint(getString(R.string.search_source) + "...");
        searchView.setOnCloseListener(new TrustedInstallerFilterListener(this));
        searchView.setOnSearchClickListener(new TrustedInstallerFilterClickListener(this));
        searchView.setOnQueryTextFocusChangeListener(new TrustedInstallerFocusListener(this));
        searchView.setOnQueryTextListener(new TrustedInstallerQueryListener(this));

        optionsMenu = menu;
        // Search stays hidden until a scan delivers an adapter to filter; onPostExecute makes it
        // visible.
        if (optionsMenu != null) {
            optionsMenu.findItem(R.id.action_search).setVisible(false);
        }

        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The flag is cleared before the write so that a later pause without further toggles does
        // not save again.
        if (pendingSave) {
            pendingSave = false;
            prefs.putStringList("deepdetective_whitelist_installer_packages2", trustedPackages);
        }
    }

    /**
     * Per-app snapshot of package name, label and icon, loaded during the scan. trusted is the
     * only mutable field, and toggles flip it.
     */
    public static class TrustedAppInfo {
        public final String packageName, label;
        public final Drawable icon;
        public boolean trusted;

        public TrustedAppInfo(Context context, ApplicationInfo info, boolean trusted) {
            PackageManager pm = context.getPackageManager();
            packageName = info.packageName;
            label = CommonUtils.getAppLabel(context, packageName);
            icon = pm.getApplicationIcon(info);
            this.trusted = trusted;
        }
    }

    /**
     * One list entry. A header carries only title, while a row carries info; firstInSection and
     * lastInSection select the rounded backgrounds when no search is active.
     */
    public static class SourceListItem {

        public ItemType type;
        public TrustedAppInfo info;
        public String title;
        public boolean firstInSection = false;
        public boolean lastInSection = false;

        public static SourceListItem createHeader(String name) {
            final SourceListItem item = new SourceListItem();
            item.type = ItemType.Header;
            item.title = name;
            return item;
        }

        /**
         * The int values 0 and 1 are the view types that onBindViewHolder and onCreateViewHolder
         * switch on.
         */
        public enum ItemType {
            Header(0),
            Row(1);

            private final int value;

            ItemType(final int newValue) {
                value = newValue;
            }

            public int toInt() {
                return value;
            }
        }

    }

    /**
     * Runs in three phases: onPreExecute shows the loading view on the UI thread, doInBackground
     * builds the items, and onPostExecute installs the adapter. visibleApps collects every app
     * that made it into either section.
     */
    public class InstallerScanTask extends AsyncTask<Void, String, InstallerAdapter> {
        public List<ApplicationInfo> visibleApps = new ArrayList<>();
        public ArrayList<ActivityTrustedInstaller.SourceListItem> trustedItems = new ArrayList<>();
        public ArrayList<ActivityTrustedInstaller.SourceListItem> untrustedItems = new ArrayList<>();

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            refreshLayout.setEnabled(false);
            // The list is hidden and the loading panel shown while items are rebuilt.
            recyclerView.setVisibility(View.GONE);
            CommonUtils.fadeOut(recyclerView, 0, false);
            loadingText.setText(getString(R.string.loadings_installers));
            CommonUtils.fadeIn(loadingLayout, 0);
        }

        @Override
        public InstallerAdapter doInBackground(Void[] params) {
            PackageManager pm = getPackageManager();
            // Works on a copy of the cache; an empty cache triggers a full query with
            // GET_META_DATA.
            List<ApplicationInfo> allApps = new ArrayList<>(ActivityTrustedInstaller.this.allApps);
            if (allApps.isEmpty()) {
                allApps = CommonUtils.getInstalledApplications(ActivityTrustedInstaller.this, PackageManager.GET_META_DATA);
            }
            int processed = 0;
            for (ApplicationInfo app : allApps) {
                if (isCancelled()) {
                    break;
                }

                // This app's own package is never listed.
                if (app.packageName.equals(getPackageName())) {
                    continue;
                }

                try {
                    // Already-trusted packages are listed without a permission check, so they
                    // appear even if they no longer request install permissions.
                    if (trustedPackages.contains(app.packageName)) {
                        ActivityTrustedInstaller.TrustedAppInfo trustedInfo = new ActivityTrustedInstaller.TrustedAppInfo(ActivityTrustedInstaller.this, app, true);
                        ActivityTrustedInstaller.SourceListItem item = new ActivityTrustedInstaller.SourceListItem();
                        item.type = ActivityTrustedInstaller.SourceListItem.ItemType.Row;
                        item.info = trustedInfo;
                        trustedItems.add(item);
                        visibleApps.add(app);
                    } else {
                        // Untrusted candidates need their requested permissions;
                        // requestedPermissions is null when an app requests none.
                        final PackageInfo info = pm.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS);
                        final String[] requestedPermissions = info.requestedPermissions;
                        if ((requestedPermissions != null &&
                                (Arrays.asList(requestedPermissions).contains("android.permission.REQUEST_INSTALL_PACKAGES") ||
                                        Arrays.asList(requestedPermissions).contains("android.permission.INSTALL_PACKAGES")))
                                || app.packageName.equals("android")) {
                            ActivityTrustedInstaller.TrustedAppInfo untrustedInfo = new ActivityTrustedInstaller.TrustedAppInfo(ActivityTrustedInstaller.this, app, false);
                            ActivityTrustedInstaller.SourceListItem item = new ActivityTrustedInstaller.SourceListItem();
                            item.type = ActivityTrustedInstaller.SourceListItem.ItemType.Row;
                            item.info = untrustedInfo;
                            untrustedItems.add(item);
                            visibleApps.add(app);
                        }
                    }
                } catch (Exception ignored) {
                    // Ignored
                }
                processed++;
                // Example: 37 of 150 apps processed gives 24.67, which rounds to 25, so "25%" is
                // formatted into the loading text.
                long percent = Math.round((processed / (double) allApps.size()) * 100);
                publishProgress(String.format(Locale.getDefault(), getString(R.string.loadings_installers_percent), percent + "%"));
            }
            // Only the first scan fills the shared cache, and it stores just the listed apps.
            if (ActivityTrustedInstaller.this.allApps.isEmpty()) {
                ActivityTrustedInstaller.this.allApps = new ArrayList<>(visibleApps);
            }

            // Each phase checks for cancellation and returns null early; AsyncTask does not call
            // onPostExecute for a cancelled task.
            if (isCancelled()) {
                return null;
            } else {
                Collections.sort(trustedItems, new TrustedInstallerNameComparator(this));
            }

            if (isCancelled()) {
                return null;
            } else {
                Collections.sort(untrustedItems, new NameComparator(this));
            }

            // & Add pretty layout with small separator at each element
            if (isCancelled()) {
                return null;
            } else {
                // The first row is flagged before the header is inserted at index 0, so the header
                // is never flagged; the final element is still the last row. With one row, that
                // row gets both flags, and onBindViewHolder picks item_top because firstInSection
                // is tested first.
                if (!trustedItems.isEmpty()) {
                    trustedItems.get(0).firstInSection = true;
                    trustedItems.add(0, ActivityTrustedInstaller.SourceListItem.createHeader(getString(R.string.trusted)));
                    trustedItems.get(trustedItems.size() - 1).lastInSection = true;
                }
            }

            if (isCancelled()) {
                return null;
            } else {
                if (!untrustedItems.isEmpty()) {
                    untrustedItems.get(0).firstInSection = true;
                    untrustedItems.add(0, ActivityTrustedInstaller.SourceListItem.createHeader(getString(R.string.untrusted)));
                    untrustedItems.get(untrustedItems.size() - 1).lastInSection = true;
                }
            }

            // The combined list puts the trusted section, with its header, before the untrusted
            // section; the adapter keeps this list as allItems.
            trustedItems.addAll(untrustedItems);
            return new InstallerAdapter(ActivityTrustedInstaller.this, trustedItems);
        }

        @Override
        public void onProgressUpdate(String[] values) {
            super.onProgressUpdate(values);
            // values[0] is the formatted percentage string published from the loop.
            loadingText.setText(values[0]);
        }

        @Override
        public void onPostExecute(InstallerAdapter installerAdapter) {
            super.onPostExecute(installerAdapter);
            adapter = installerAdapter;
            refreshLayout.setEnabled(true);
            // setRefreshing(false) stops the spinner that a pull started.
            refreshLayout.setRefreshing(false);
            if (optionsMenu != null) {
                optionsMenu.findItem(R.id.action_search).setVisible(true);
            }
            recyclerView.setAdapter(adapter);
            CommonUtils.fadeIn(recyclerView, 100);
            CommonUtils.fadeOut(loadingLayout, 100, false);
            // Clearing the reference is what allows the next pull to start a scan.
            scanTask = null;
        }
    }

    /**
     * allItems is the full sectioned list. shownItems is either that same list or the filtered
     * list from InstallerFilter, and every count, type and bind reads shownItems.
     */
    public class InstallerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

        public ArrayList<ActivityTrustedInstaller.SourceListItem> allItems;
        public ArrayList<ActivityTrustedInstaller.SourceListItem> shownItems;
        public LayoutInflater inflater;
        public int sideMargin, bottomMargin;
        public float elevation;

        public InstallerAdapter(Context context, ArrayList<ActivityTrustedInstaller.SourceListItem> installers) {
            allItems = installers;
            shownItems = allItems;
            inflater = LayoutInflater.from(context);

            // Pixel sizes are computed once per adapter and reused on every bind.
            sideMargin = CommonUtils.dpToPx(context, 13.0);
            bottomMargin = CommonUtils.dpToPx(context, 50.0);
            elevation = CommonUtils.dpToPx(context, 3.0);
        }

        // Adds the installer to or removes it from the trusted list and marks the list for saving.
        public static void toggleTrusted(InstallerAdapter adapter, ActivityTrustedInstaller.TrustedAppInfo trustedApp, RowHolder rowHolder) {
            // Trust is removed only when the name was actually in the list; if removal fails,
            // nothing changes and pendingSave stays as it was.
            if (trustedApp.trusted) {
                if (adapter.getActivity().trustedPackages.remove(trustedApp.packageName)) {
                    trustedApp.trusted = false;
                    rowHolder.trustSwitch.setChecked(false);
                    ToastHelper.showToast(adapter.getActivity(),
                            String.format(Locale.getDefault(), adapter.getActivity().getString(R.string.trusted_toast_removed),
                                    trustedApp.label));
                    CommonUtils.recordStatistic(adapter.getActivity(),
                            String.format(Locale.getDefault(), adapter.getActivity().getString(R.string.trusted_toast_removed),
                                    trustedApp.label));
                    adapter.getActivity().pendingSave = true;
                }
            } else if (adapter.getActivity().trustedPackages.contains(trustedApp.packageName)
                    || adapter.getActivity().trustedPackages.add(trustedApp.packageName)) {
                trustedApp.trusted = true;
                rowHolder.trustSwitch.setChecked(true);
                ToastHelper.showToast(adapter.getActivity(),
                        String.format(Locale.getDefault(), adapter.getActivity().getString(R.string.trusted_toast_added), trustedApp.label));
                CommonUtils.recordStatistic(adapter.getActivity(),
                        String.format(Locale.getDefault(), adapter.getActivity().getString(R.string.trusted_toast_added), trustedApp.label));
                adapter.getActivity().pendingSave = true;
            }
        }

        @Override
        public int getItemCount() {
            return shownItems.size();
        }

        @Override
        public int getItemViewType(int position) {
            return shownItems.get(position).type.toInt();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ActivityTrustedInstaller.SourceListItem item = shownItems.get(position);
            switch (getItemViewType(position)) {
                case 0: {
                    HeaderHolder headerHolder = (HeaderHolder) holder;
                    headerHolder.titleView.setText(item.title);
                    break;
                }
                case 1: {
                    RowHolder rowHolder = (RowHolder) holder;
                    TrustedAppInfo trustedApp = item.info;

                    SpannableString nameSpannable = new SpannableString(trustedApp.label);
                    String label = trustedApp.label;
                    // Matching is done on a lowercased copy, and that index marks the span on the
                    // original label. Example: query "play" in "Google Play Store" gives start 7
                    // and colours characters 7 to 11. Only the first occurrence is highlighted.
                    if (!searchQuery.isEmpty() && label.toLowerCase().contains(searchQuery)) {
                        int start = label.toLowerCase().indexOf(searchQuery);
                        ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(ContextCompat.getColor(ActivityTrustedInstaller.this, R.color.colorAccent));
                        nameSpannable.setSpan(foregroundSpan, start, start + searchQuery.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    SpannableString packageSpannable = new SpannableString(trustedApp.packageName);
                    String packageName = trustedApp.packageName;
                    if (!searchQuery.isEmpty() && packageName.toLowerCase().contains(searchQuery)) {
                        int start = packageName.toLowerCase().indexOf(searchQuery);
                        ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(ContextCompat.getColor(ActivityTrustedInstaller.this, R.color.colorAccent));
                        packageSpannable.setSpan(foregroundSpan, start, start + searchQuery.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    rowHolder.iconView.setImageDrawable(trustedApp.icon);
                    rowHolder.titleView.setText(nameSpannable);
                    rowHolder.subtitleView.setText(packageSpannable);
                    rowHolder.trustSwitch.setChecked(trustedApp.trusted);

                    // Without a search, the background comes from the section flags, and the last
                    // row of a section hides its divider.
                    if (searchQuery.isEmpty()) {
                        rowHolder.itemView.setBackgroundResource(
                                item.firstInSection
                                        ? R.drawable.item_top
                                        : item.lastInSection
                                        ? R.drawable.item_bottom
                                        : R.drawable.item_middle);
                        rowHolder.dividerView.setVisibility(item.lastInSection ? View.INVISIBLE : View.VISIBLE);
                    } else {
                        // A filtered list is one count header followed by rows, so a size of 2
                        // means a single match, which gets the fully rounded background.
                        if (getItemCount() == 2) {
                            rowHolder.itemView.setBackgroundResource(R.drawable.item_top_bottom);
                            rowHolder.dividerView.setVisibility(rowHolder.getAdapterPosition() != getItemCount() - 1 ? View.VISIBLE : View.INVISIBLE);
                        } else {
                            // Position 1 is the first row after the count header; the final
                            // position gets the bottom background.
                            rowHolder.itemView.setBackgroundResource(
                                    rowHolder.getAdapterPosition() == 1
                                            ? R.drawable.item_top
                                            : rowHolder.getAdapterPosition() != getItemCount() - 1
                                            ? R.drawable.item_middle
                                            : R.drawable.item_bottom);
                            rowHolder.dividerView.setVisibility(rowHolder.getAdapterPosition() != getItemCount() - 1 ? View.VISIBLE : View.INVISIBLE);
                        }
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        rowHolder.itemView.setElevation(elevation);
                    }

                    View view = rowHolder.itemView;
                    // Only the very last item in the list gets the bottom margin, leaving space
                    // below the final row; new LayoutParams on every bind reset margins left by
                    // recycled views.
                    int bottomMargin = rowHolder.getAdapterPosition() < getItemCount() - 1 ? 0 : this.bottomMargin;
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(sideMargin, 0, sideMargin, bottomMargin);
                    view.setLayoutParams(params);

                    // Listeners are rebuilt on each bind because holders are recycled and must
                    // refer to the app they currently show.
                    rowHolder.clickArea.setOnClickListener(new InstallerOptionClickListener(this, trustedApp, rowHolder));
                    rowHolder.trustSwitch.setOnClickListener(new InstallerActionClickListener(this, trustedApp, rowHolder));
                    break;
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Any view type other than the two ItemType values is rejected.
            switch (viewType) {
                case 0:
                    return new HeaderHolder(inflater.inflate(R.layout.adapter_sources_header, parent, false));
                case 1:
                    return new RowHolder(inflater.inflate(R.layout.adapter_sources_row, parent, false));
                default:
                    throw new IllegalArgumentException("Invalid ViewType");
            }
        }

        @Override
        public Filter getFilter() {
            // Every call creates a new filter bound to this adapter.
            return new InstallerFilter(this);
        }

        /**
         * Gives the filter and the click listeners access to the activity's shared state.
         */
        ActivityTrustedInstaller getActivity() {
            return ActivityTrustedInstaller.this;
        }

        public class HeaderHolder extends RecyclerView.ViewHolder {
            public TextView titleView;

            public HeaderHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.title);
            }
        }

        public class RowHolder extends RecyclerView.ViewHolder {
            public ImageView iconView;
            public TextView titleView, subtitleView;
            public View dividerView;
            public LinearLayout clickArea;
            public Switch trustSwitch;

            public RowHolder(View itemView) {
                super(itemView);
                iconView = itemView.findViewById(R.id.icon);
                titleView = itemView.findViewById(R.id.title);
                subtitleView = itemView.findViewById(R.id.subtitle);
                dividerView = itemView.findViewById(R.id.divider);
                clickArea = itemView.findViewById(R.id.clickArea);
                trustSwitch = itemView.findViewById(R.id.mSwitchInstaller);
            }
        }

    }
}
