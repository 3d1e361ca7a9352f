/*
 * Lets the user mark which installed apps are trusted as installers. LoadTask scans packages on a
 * background thread and builds two sections. The trusted section holds packages already in the
 * saved whitelist. The untrusted section holds apps that request install-package permissions, plus
 * the system package "android". Tapping a row or its switch calls toggleTrust, which edits the
 * shared trustedPackages list and sets changed; onPause then saves that list. The search view
 * feeds InstallerFilter, and its search item stays hidden until a load has produced an adapter.
 */
package com.renneza.antispy;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import app.activity.BaseActivity;
import app.util.CommonUtils;
import com.renneza.antispy.activity.settings.Settings;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class TrustedInstaller extends BaseActivity {
    public Menu menu;
    public SearchView searchView;
    public SwipeRefreshLayout refreshLayout;
    public LinearLayout loadingLayout;
    public TextView loadingText;
    public RecyclerView installersList;
    public InstallerAdapter adapter;
    /**
     * Trimmed, lowercased query written by InstallerFilter; empty means no search, which turns off
     * highlighting and the last-visible-row styling in onBindViewHolder.
     */
    public String searchQuery = "";

    /**
     * Apps kept by the first scan; later runs of LoadTask revisit only these instead of every
     * installed application.
     */
    public List<ApplicationInfo> allApps = new ArrayList<>();
    /**
     * The running load, or null once it has finished; finish() cancels it.
     */
    public LoadTask loadTask;
    public FirebaseAnalytics analytics;

    /**
     * Package names trusted as installers, edited in place by toggleTrust and written out in
     * onPause.
     */
    public ArrayList<String> trustedPackages;
    /**
     * Set by every successful toggle, and read by onPause to decide whether to save.
     */
    public boolean changed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trusted_installers);
        CommonUtils.setupToolbar(TrustedInstaller.this, getString(R.string.settings_scan_trusted_installer));

        loadingLayout = findViewById(R.id.mLoading);
        loadingText = findViewById(R.id.mLoadingText);
        installersList = findViewById(R.id.mInstallers);
        installersList.setHasFixedSize(true);
        installersList.setItemAnimator(null);
        installersList.setLayoutManager(new LinearLayoutManager(TrustedInstaller.this, LinearLayoutManager.VERTICAL, false));
        analytics = FirebaseAnalytics.getInstance(this);

        trustedPackages = Settings.getWhitelistedInstallers(this);
        refreshLayout = findViewById(R.id.refreshLayout);
        // Swipe refresh stays off until the first load finishes; onPostExecute turns it on.
        refreshLayout.setEnabled(false);
        refreshLayout.setOnRefreshListener(new RefreshListener(this));

        (loadTask = new LoadTask()).execute();
    }

    /**
     * One list position: either a header carrying text or a row wrapping an InstallerInfo.
     */
    public static class ListEntry {
        /**
         * The int values are the RecyclerView view types that onCreateViewHolder and
         * onBindViewHolder switch on: 0 for a header, 1 for a row.
         */
        public enum ListEntryType {
            Header(0),
            Row(1);

            public final int value;

            ListEntryType(int value) {
                this.value = value;
            }

            public int toInt() {
                return value;
            }
        }

        public ListEntryType type;
        public String headerText;
        public TrustedInstaller.InstallerInfo item;
        /**
         * Marks the last row of a section, which gets the bottom background and a hidden divider.
         */
        public boolean lastInSection = false;

        public static TrustedInstaller.ListEntry createHeader(String text) {
            TrustedInstaller.ListEntry result = new TrustedInstaller.ListEntry();
            result.type = TrustedInstaller.ListEntry.ListEntryType.Header;
            result.headerText = text;
            return result;
        }
    }

    /**
     * Each run fills its own three lists, so a refresh starts from empty sections.
     */
    public class LoadTask extends AsyncTask<Void, String, InstallerAdapter> {
        public ArrayList<TrustedInstaller.ListEntry> trustedItems = new ArrayList<>();
        public ArrayList<TrustedInstaller.ListEntry> untrustedItems = new ArrayList<>();
        public List<ApplicationInfo> foundApps = new ArrayList<>();

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            // Disabling refresh here keeps a second swipe from starting another task while this
            // one loads.
            refreshLayout.setEnabled(false);
            installersList.setVisibility(View.GONE);
            CommonUtils.fadeOut(installersList, 0, false);
            loadingText.setText(getString(R.string.loadings_installers));
            CommonUtils.fadeIn(loadingLayout, 0);
        }

        @Override
        public void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);

            // Shows the percentage text published from doInBackground.
            loadingText.setText(values[0]);
        }

        @Override
        public InstallerAdapter doInBackground(Void... params) {
            final PackageManager pm = getPackageManager();
            // Copies the cache. On the first run the cache is empty, so every installed
            // application is fetched with its metadata instead.
            List<ApplicationInfo> installedApplications = new ArrayList<>(allApps);
            if (installedApplications.isEmpty())
                installedApplications = pm.getInstalledApplications(PackageManager.GET_META_DATA);
            int index = 0;

            for (ApplicationInfo info : installedApplications) {
                if (isCancelled()) break;
                // The app itself is never listed.
                if (info.packageName.equals(getPackageName())) continue;
                try {
                    // Whitelisted packages go to the trusted section without a permission check,
                    // so they stay listed even if they request no install permission.
                    if (trustedPackages.contains(info.packageName)) {
                        TrustedInstaller.InstallerInfo installerInfo = new TrustedInstaller.InstallerInfo(TrustedInstaller.this,
                                info, true, null);
                        TrustedInstaller.ListEntry entry = new TrustedInstaller.ListEntry();
                        entry.type = TrustedInstaller.ListEntry.ListEntryType.Row;
                        entry.item = installerInfo;
                        trustedItems.add(entry);
                        foundApps.add(info);
                    } else {
                        PackageInfo packageInfo = pm.getPackageInfo(info.packageName, PackageManager.GET_PERMISSIONS);
                        String[] requestedPermissions = packageInfo.requestedPermissions;
                        // requestedPermissions is null when an app requests none. Any other app
                        // qualifies through REQUEST_INSTALL_PACKAGES or INSTALL_PACKAGES, and
                        // "android" always qualifies.
                        if (requestedPermissions != null && (Arrays.asList(requestedPermissions).contains(Manifest.permission.REQUEST_INSTALL_PACKAGES)
                                || Arrays.asList(requestedPermissions).contains(Manifest.permission.INSTALL_PACKAGES))
                                || info.packageName.equals("android")) {
                            TrustedInstaller.InstallerInfo installerInfo = new TrustedInstaller.InstallerInfo(TrustedInstaller.this,
                                    info, false, null);
                            TrustedInstaller.ListEntry entry = new TrustedInstaller.ListEntry();
                            entry.type = TrustedInstaller.ListEntry.ListEntryType.Row;
                            entry.item = installerInfo;
                            untrustedItems.add(entry);
                            foundApps.add(info);
                        }
                    }
                } catch (Exception ignored) {
                }

                // Counts every visited app, matched or not, e.g. 50 of 200 shows 25%; the app's
                // own package skips the increment through continue.
                index++;
                double percent = (double) index / (double) installedApplications.size();
                publishProgress(String.format(Locale.getDefault(), getString(R.string.loadings_installers_percent), Math.round(percent * 100) + "%"));
            }
            // Only the first run fills the cache, and only with apps that landed in a section.
            if (allApps.isEmpty())
                allApps = new ArrayList<>(foundApps);

            // Cancellation is checked between stages; a cancelled AsyncTask gets onCancelled
            // instead of onPostExecute, so the null is never installed as an adapter.
            if (isCancelled()) return null;
            // Sorts by lowercased label with the default locale's Collator, so accented names sort
            // next to their plain forms.
            Collections.sort(trustedItems, new Comparator<TrustedInstaller.ListEntry>() {
                @Override
                public int compare(TrustedInstaller.ListEntry o1, TrustedInstaller.ListEntry o2) {
                    return Collator.getInstance().compare(o1.item.label.toLowerCase(), o2.item.label.toLowerCase());
                }
            });
            if (isCancelled()) return null;
            Collections.sort(untrustedItems, new Comparator<TrustedInstaller.ListEntry>() {
                @Override
                public int compare(TrustedInstaller.ListEntry o1, TrustedInstaller.ListEntry o2) {
                    return Collator.getInstance().compare(o1.item.label.toLowerCase(), o2.item.label.toLowerCase());
                }
            });
            if (isCancelled()) return null;
            // A non-empty section gets its header put first and its last row flagged; an empty
            // section gets neither, so no bare header appears.
            if (!trustedItems.isEmpty()) {
                trustedItems.add(0, TrustedInstaller.ListEntry.createHeader(getString(R.string.trusted)));
                trustedItems.get(trustedItems.size() - 1).lastInSection = true;
            }
            if (isCancelled()) return null;
            if (!untrustedItems.isEmpty()) {
                untrustedItems.add(0, TrustedInstaller.ListEntry.createHeader(getString(R.string.untrusted)));
                untrustedItems.get(untrustedItems.size() - 1).lastInSection = true;
            }
            // Trusted rows come first and untrusted rows follow, joined into one list that becomes
            // the adapter's items.
            trustedItems.addAll(untrustedItems);
            return new TrustedInstaller.InstallerAdapter(TrustedInstaller.this, trustedItems, null);
        }

        @Override
        public void onPostExecute(InstallerAdapter adapter) {
            super.onPostExecute(adapter);

            // Runs on the main thread. The search item is shown here if the menu already exists;
            // otherwise onCreateOptionsMenu checks adapter itself.
            TrustedInstaller.this.adapter = adapter;
            refreshLayout.setEnabled(true);
            refreshLayout.setRefreshing(false);

            if (menu != null)
                menu.findItem(R.id.action_search).setVisible(true);

            installersList.setAdapter(adapter);
            CommonUtils.fadeIn(installersList, 100);
            CommonUtils.fadeOut(loadingLayout, 100, false);

            // Clearing the field tells finish() there is nothing left to cancel.
            loadTask = null;
        }
    }

    /**
     * Row data resolved once during loading: the label, and the icon from PackageManager, are read
     * on the background thread rather than on each bind.
     */
    public class InstallerInfo {
        public final String packageName;
        public final String label;
        public final Drawable icon;
        /**
         * Mutable so toggleTrust can flip it and a later rebind shows the current state.
         */
        public boolean trusted;

        public InstallerInfo(Context context, ApplicationInfo applicationInfo, boolean trusted, RefreshListener listener) {
            this.packageName = applicationInfo.packageName;
            this.label = CommonUtils.getAppLabel(context, packageName);
            this.icon = context.getPackageManager().getApplicationIcon(applicationInfo);
            this.trusted = trusted;
        }
    }

    /**
     * items holds the full list built by LoadTask and visibleItems what is shown; both start as
     * the same list, and the filter replaces visibleItems.
     */
    public class InstallerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
        public final LayoutInflater inflater;
        public final float elevation;
        public final int margin;
        public final int bottomMargin;

        public ArrayList<TrustedInstaller.ListEntry> items;
        public ArrayList<TrustedInstaller.ListEntry> visibleItems;

        public InstallerAdapter(Context context, ArrayList<TrustedInstaller.ListEntry> items, RefreshListener listener) {
            this.items = items;
            this.visibleItems = items;
            this.inflater = LayoutInflater.from(context);
            // Pixel sizes computed once: the side margin, the extra bottom margin for the final
            // row, and the row elevation.
            margin = CommonUtils.dpToPx(context, 13.0);
            bottomMargin = CommonUtils.dpToPx(context, 50.0);
            elevation = CommonUtils.dpToPx(context, 3.0);
        }

        @Override
        public int getItemViewType(int position) {
            return visibleItems.get(position).type.toInt();
        }

        /**
         * Changes state only when the list operation succeeds. Removing needs the package to be
         * present; adding counts an already-present package as success without adding a duplicate.
         * On success it sets info.trusted and the switch, shows a toast, records a statistic, logs
         * an analytics event and sets changed. Rows keep their section until the next load.
         */
        public static void toggleTrust(TrustedInstaller.InstallerAdapter adapter,
                                       TrustedInstaller.InstallerInfo info, RowHolder holder) {
            if (info.trusted) {
                if (adapter.getInstaller().trustedPackages.remove(info.packageName)) {
                    info.trusted = false;
                    holder.toggle.setChecked(false);
                    Toast.makeText(adapter.getInstaller(), String.format(Locale.getDefault(),
                            adapter.getInstaller().getString(R.string.trusted_toast_removed), info.label),
                            Toast.LENGTH_SHORT).show();
                    CommonUtils.recordStatistic(adapter.getInstaller(), String.format(Locale.getDefault(), adapter.getInstaller().getString(R.string.trusted_toast_removed), info.label));
                    logTrustedChange(adapter.getInstaller(),false, info.packageName);
                    adapter.getInstaller().changed = true;
                }
            } else {
                if (adapter.getInstaller().trustedPackages.contains(info.packageName) ||
                        adapter.getInstaller().trustedPackages.add(info.packageName)) {
                    info.trusted = true;
                    holder.toggle.setChecked(true);
                    Toast.makeText(adapter.getInstaller(), String.format(Locale.getDefault(),
                            adapter.getInstaller().getString(R.string.trusted_toast_added), info.label),
                            Toast.LENGTH_SHORT).show();
                    CommonUtils.recordStatistic(adapter.getInstaller(), String.format(Locale.getDefault(), adapter.getInstaller().getString(R.string.trusted_toast_added), info.label));
                    logTrustedChange(adapter.getInstaller(),true, info.packageName);
                    adapter.getInstaller().changed = true;
                }
            }
        }

        @Override
        public int getItemCount() {
            // Counts the filtered list, so positions in binding index visibleItems.
            return visibleItems.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            switch (viewType) {
                case 0: // LIST_HEADER
                    view = inflater.inflate(R.layout.adapter_whitelist_header, parent, false);
                    return new HeaderHolder(view, null);
                case 1: // LIST_ROW
                    view = inflater.inflate(R.layout.adapter_whitelist_row, parent, false);
                    return new RowHolder(view, null);
                default:
                    // Only the two ListEntryType values are expected.
                    throw new IllegalArgumentException("Invalid ViewType");
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            TrustedInstaller.ListEntry item = visibleItems.get(position);
            final int viewType = getItemViewType(position);

            switch (viewType) {
                case 1: // LIST_ROW
                    RowHolder holder = (RowHolder) viewHolder;
                    final TrustedInstaller.InstallerInfo info = item.item;

                    String label = info.label;
                    SpannableString labelText = new SpannableString(label);
                    // Colours only the first match in the label, e.g. query "ore" on "Store"
                    // colours characters 2 to 5.
                    if (!searchQuery.isEmpty() && label.toLowerCase().contains(searchQuery)) {
                        int startPos = label.toLowerCase().indexOf(searchQuery);
                        int endPos = startPos + searchQuery.length();
                        labelText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(TrustedInstaller.this, R.color.colorAccent)),
                                startPos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    String packageName = info.packageName;
                    SpannableString packageNameText = new SpannableString(packageName);
                    // The package name is highlighted independently of whether the label matched.
                    if (!searchQuery.isEmpty() && packageName.toLowerCase().contains(searchQuery)) {
                        int startPos = packageName.toLowerCase().indexOf(searchQuery);
                        int endPos = startPos + searchQuery.length();
                        packageNameText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(TrustedInstaller.this, R.color.colorAccent)),
                                startPos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    holder.icon.setImageDrawable(info.icon);
                    holder.title.setText(labelText);
                    holder.subtitle.setText(packageNameText);
                    holder.toggle.setChecked(info.trusted);
                    // While searching there are no sections, so the last visible row also gets the
                    // bottom background; the same test hides its divider below.
                    holder.itemView.setBackgroundResource((item.lastInSection || (!searchQuery.isEmpty() &&
                            holder.getAdapterPosition() == getItemCount() - 1)) ? R.drawable.item_bottom : R.drawable.item_middle);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        holder.itemView.setElevation(this.elevation);
                    }
                    holder.divider.setVisibility(item.lastInSection || (!searchQuery.isEmpty() &&
                            holder.getAdapterPosition() == getItemCount() - 1) ? View.INVISIBLE : View.VISIBLE);

                    // Only the final row gets the large bottom margin.
                    int bottomMargin = 0;
                    if (holder.getAdapterPosition() >= getItemCount() - 1)
                        bottomMargin = this.bottomMargin;
                    // Fresh layout params on every bind, because a recycled holder may carry the
                    // final row's margin.
                    LinearLayout.LayoutParams marginParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    marginParams.setMargins(margin, 0, margin, bottomMargin);
                    holder.itemView.setLayoutParams(marginParams);

                    // The row area and the switch run the same toggle; the listeners are replaced
                    // on each bind so they capture this position's info.
                    holder.clickArea.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            toggleTrust(InstallerAdapter.this, info, holder);
                        }
                    });
                    holder.toggle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            toggleTrust(InstallerAdapter.this, info, holder);
                        }
                    });
                    break;
                case 0: // LIST_HEADER
                    HeaderHolder headerHolder = (HeaderHolder) viewHolder;
                    headerHolder.title.setText(item.headerText);
                    break;
            }
        }

        public class HeaderHolder extends RecyclerView.ViewHolder {
            public TextView title;

            public HeaderHolder(View view, RefreshListener listener) {
                super(view);
                title = view.findViewById(R.id.title);
            }
        }

        public class RowHolder extends RecyclerView.ViewHolder {
            public ImageView icon;
            public TextView title;
            public TextView subtitle;
            public Switch toggle;
            public View divider;
            public LinearLayout clickArea;

            public RowHolder(View view, RefreshListener listener) {
                super(view);
                icon = view.findViewById(R.id.icon);
                title = view.findViewById(R.id.title);
                subtitle = view.findViewById(R.id.subtitle);
                divider = view.findViewById(R.id.divider);
                clickArea = view.findViewById(R.id.clickArea);
                RelativeLayout certified = view.findViewById(R.id.mCertified);
                toggle = view.findViewById(R.id.mSwitchInstaller);
            }
        }

        /**
         * Gives the static toggleTrust and InstallerFilter access to the owning activity.
         */
        public TrustedInstaller getInstaller() {
            return TrustedInstaller.this;
        }

        @Override
        public Filter getFilter() {
            // Returns a new filter on every call; filters share state only through this adapter
            // and the activity's searchQuery.
            return new InstallerFilter(this);
        }
    }

    /**
     * Cancels a pending load whenever the screen closes, by the up button or by back.
     */
    @Override
    public void finish() {
        super.finish();
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an open search and restores the up arrow; only a second back leaves
        // the screen.
        if (!searchView.isIconified()) {
            searchView.onActionViewCollapsed();
            setHomeUpEnabled(TrustedInstaller.this, true);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Writes only when something was toggled; the stored value is all trusted packages joined
        // by a fixed separator string.
        if (changed) {
            prefs.putStringList("deepdetective_whitelist_installer_packages2", trustedPackages);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_trusted_installer, menu);
        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        EditText searchText = searchView.findViewById(R.id.search_src_text);
        searchText.setTextColor(getResources().getColor(android.R.color.white));
        searchText.setHintTextColor(getResources().getColor(R.color.white24));
        // Lets the expanded search field span the whole toolbar width.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setQueryHint(getString(R.string.search_source) + "...");

        // The up arrow is hidden while searching (on a search click or focus) and restored on
        // close; returning false keeps the SearchView's default close behaviour.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                setHomeUpEnabled(TrustedInstaller.this, true);
                return false;
            }
        });
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setHomeUpEnabled(TrustedInstaller.this, false);
            }
        });
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus)
                    setHomeUpEnabled(TrustedInstaller.this, false);
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to SearchView; filtering already happens on every
                // change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Filters on each keystroke; adapter is set by then because the search item stays
                // hidden until the first load finishes.
                adapter.getFilter().filter(query);
                return true;
            }
        });

        this.menu = menu;
        if (menu != null) {
            // Hidden when no adapter exists yet; onPostExecute shows it later.
            menu.findItem(R.id.action_search).setVisible(adapter != null);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Toggles both the up arrow and its clickability; does nothing when there is no support action
     * bar.
     */
    public static void setHomeUpEnabled(TrustedInstaller context, boolean enabled) {
        ActionBar actionBar = context.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(enabled);
            actionBar.setHomeButtonEnabled(enabled);
        }
    }

    /**
     * Sends one analytics event keyed as added or removed; any exception is swallowed, so logging
     * never breaks a toggle.
     */
    public static void logTrustedChange(TrustedInstaller activity, boolean added, String packageName) {
        try {
            Bundle bundle = new Bundle();
            if (added) {
                bundle.putString("added_installer", packageName);
            } else {
                bundle.putString("removed_installer", packageName);
            }
            activity.analytics.logEvent("trusted_installer", bundle);
        } catch (Exception e) {}
    }
}
