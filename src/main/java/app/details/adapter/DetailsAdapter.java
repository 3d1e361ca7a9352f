/*
 * Feeds a RecyclerView with cards in three layouts: Safe cards built from a LogRow, Setting cards
 * that ask for a scan or a signature update, and detail cards for Warning, Suspicious and Malware
 * matches. Each Item's Type value is used as the view type, and onCreateViewHolder switches on it,
 * so the item list decides which holder each bind gets. Card buttons call the static whitelistApp,
 * monitorApp, uninstallApp and ignoreOrScan helpers. These drop the row through removeItem and
 * then update DeviceStatus.instance and the listener, which must be a Home. processNext uses the
 * shared started and index fields to request an uninstall for one item per call.
 */
package app.details.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.activity.Prefs;
import app.breach.DateHelper;
import app.breach.DialogBuilder;
import app.breach.LicenceItem;
import app.scan.rules.ScanRule;
import app.threat.match.ThreatMatch;
import app.util.CommonUtils;

import com.google.android.flexbox.FlexboxLayout;
import com.renneza.antispy.DeviceStatus;
import com.renneza.antispy.R;
import com.renneza.antispy.activity.Home;

import java.util.ArrayList;
import java.util.LinkedHashSet;

public class DetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used for resources, colours, package lookups and dialogs, and the listener classes in this
     * package reach it through the adapter.
     */
    public Context context;
    public LayoutInflater inflater;
    public ArrayList<Item> items;
    public Listener listener;
    public PackageManager packageManager;
    /**
     * Gives the language setting and the hint_whitelist and hint_monitor flags, which decide
     * whether whitelisting and monitoring show a hint dialog first.
     */
    public Prefs prefs;
    /**
     * Together with index, this is the batch cursor of processNext. When false, the next call
     * starts from the first item; when true, it moves index on by one.
     */
    public boolean started = false;
    /**
     * Read once, in the constructor. Each bind aligns text to START when this is true and to END
     * when false, so a change of layout direction needs a new adapter.
     */
    public boolean ltr = true;
    public int index = 0;
    /**
     * Preference value, defaulting to en, passed to tag and description localization. It is read
     * only in the constructor.
     */
    public String language;

    public DetailsAdapter(Context context, ArrayList<Item> items, Listener listener) {
        prefs = new Prefs(context);
        this.context = context;
        this.language = prefs.preferences.getString("language", "en");
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        this.packageManager = context.getPackageManager();
        this.listener = listener;
        this.ltr = CommonUtils.isLayoutLtr(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The Type value is used as the view type, so the numbers 0 to 4 must match the cases in
        // onCreateViewHolder and the numeric tests in onBindViewHolder.
        return items.get(position).type.toInt();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final Item item = items.get(position);
        final int viewType = getItemViewType(position);

        // Only the first card gets 10dp of top space, and only the last card gets bottom space:
        // 40dp for a Safe card, 80dp for any other card. Every other card has both set to zero,
        // which clears padding left from recycling. A one-item list gets both. removeItem rebinds
        // the new first or last card so this stays right after a deletion.
        holder.itemView.setPadding(0, position == 0 ? CommonUtils.dpToPx(context, 10.0) : 0, 0, position == getItemCount() - 1 ? CommonUtils.dpToPx(context, viewType == 0 ? 40.0 : 80.0) : 0);

        // Branches follow Type values: 0 is Safe, 1 is Setting, and anything else is a detail
        // card.
        if (viewType == 0) {
            final SafeViewHolder safeHolder = (SafeViewHolder) holder;
            LogRow row = item.row;

            // row.level is used directly as a drawable resource id.
            safeHolder.icon.setImageResource(row.level);
            safeHolder.title.setText(row.name);
            safeHolder.title.setGravity(ltr ? GravityCompat.START : GravityCompat.END);
            safeHolder.subtitle.setText(row.date);
            safeHolder.subtitle.setGravity(ltr ? GravityCompat.START : GravityCompat.END);

            // The left button confirms and then opens the row's link, and the right one passes the
            // row to SafeClickListener.
            safeHolder.negButton.setOnClickListener(new WebsiteClickListener(this, row));
            safeHolder.posButton.setOnClickListener(new SafeClickListener(this, row));

        } else if (viewType == 1) {
            final SettingViewHolder settingHolder = (SettingViewHolder) holder;
            final ThreatMatch threat = item.threat;

            // Setting cards always use the orange title and icon tint, whatever package name they
            // carry.
            settingHolder.title.setTextColor(ContextCompat.getColor(context, R.color.accentOrange));
            settingHolder.title.setGravity(ltr ? GravityCompat.START : GravityCompat.END);
            settingHolder.subtitle.setGravity(ltr ? GravityCompat.START : GravityCompat.END);

            ImageViewCompat.setImageTintList(settingHolder.icon, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.accentOrange)));

            // Two sentinel package names choose the Setting card content. Any other name sets only
            // colours and gravity. A recycled holder may carry the cloud_outdated padding and
            // hidden button.
            settingHolder.icon.setPadding(0, 0, 0, 0);
            settingHolder.negButton.setVisibility(View.VISIBLE);
            // Ignore removes the card and clears the warning, and Scan removes it and starts a
            // manual scan. Both listeners get the holder so they read its position when clicked,
            // not when bound.
            if (threat.getPackageName().equals("com.renneza.antispy.never_scanned")) {
                settingHolder.icon.setImageResource(R.drawable.vector_scan);
                settingHolder.title.setText(context.getString(R.string.never_scanned));
                settingHolder.subtitle.setText(context.getString(R.string.never_scanned_desc));
                settingHolder.negButton.setText(context.getString(R.string.ignore));
                settingHolder.posButton.setText(context.getString(R.string.scan));
                settingHolder.negButton.setOnClickListener(new IgnoreClickListener(this, threat, settingHolder));
                settingHolder.posButton.setOnClickListener(new ScanClickListener(this, threat, settingHolder));

            } else if (threat.getPackageName().equals("com.renneza.antispy.cloud_outdated")) {
                int padding = CommonUtils.dpToPx(context, 9.0);
                settingHolder.icon.setImageResource(R.drawable.vector_update);
                settingHolder.icon.setPadding(padding, padding, padding, padding);
                settingHolder.title.setText(context.getString(R.string.cloud_outdated));
                settingHolder.subtitle.setText(context.getString(R.string.cloud_outdated_desc));
                settingHolder.negButton.setVisibility(View.GONE);
                settingHolder.posButton.setText(context.getString(R.string.b_update));
                settingHolder.posButton.setOnClickListener(new UpdateClickListener(this, threat));
            }

        } else {
            final DetailsViewHolder detailsHolder = (DetailsViewHolder) holder;
            final ThreatMatch threat = item.threat;

            // The title is the app label of the matched package. Its colour follows the type:
            // orange for Warning (2), light red for Suspicious (3) and red for Malware (4).
            detailsHolder.title.setText(CommonUtils.getAppLabel(context, threat.getPackageName()));
            detailsHolder.title.setGravity(ltr ? GravityCompat.START : GravityCompat.END);
            detailsHolder.title.setTextColor(ContextCompat.getColor(context, viewType == 2 ? R.color.accentOrange : viewType == 3 ? R.color.accentRedLight : R.color.accentRed));

            // Recycled holders keep their earlier badges, so the flexbox is emptied before the
            // current match's tags are added.
            detailsHolder.tagsLayout.removeAllViews();
            // A ClassCastException anywhere in the loop ends tag building and keeps the badges
            // added so far. The inner catch drops only the one tag that threw a
            // NullPointerException.
            try {
                // Holds the localized texts already shown. A later tag with the same text in the
                // chosen language is skipped, so two different tags that translate the same give
                // one badge.
                ArrayList<String> addedTags = new ArrayList<>();
                for (ScanRule.RuleTag ruleTag : threat.getTags()) {
                    try {
                        // Stays -1 unless the ordinal is 1 to 4, and a tag left at -1, such as one
                        // with ordinal 0, gets no badge.
                        int resource = -1;
                        String tagText;
                        // Tag type ordinal picks the badge background
                        switch (ruleTag.getType().ordinal()) {
                            case 4:
                                resource = R.drawable.circle_threats;
                                break;
                            case 2:
                                resource = R.drawable.circle_warning;
                                break;
                            case 3:
                                resource = R.drawable.circle_suspicious;
                                break;
                            case 1:
                                resource = R.drawable.circle_informative;
                                break;
                        }

                        tagText = ruleTag.localize(language);

                        if (resource != -1) {
                            if (!addedTags.contains(tagText)) {
                                // Each badge is a fresh view, inflated without a parent and then
                                // added to the flexbox.
                                View view = inflater.inflate(R.layout.tag, null);
                                TextView mText = view.findViewById(R.id.mText);
                                mText.setText(tagText);
                                view.findViewById(R.id.mText).setBackgroundResource(resource);
                                detailsHolder.tagsLayout.addView(view);
                                addedTags.add(tagText);
                            }
                        }
                    } catch (NullPointerException ignored) {
                    }
                }
            } catch (ClassCastException ignored) {
            }

            detailsHolder.name.setText(threat.getMalwareName());
            detailsHolder.name.setGravity(ltr ? GravityCompat.START : GravityCompat.END);
            // The malware name shows only on Malware cards and only when it is not empty; Warning
            // and Suspicious cards always hide it.
            detailsHolder.name.setVisibility(viewType == 2 || viewType == 3 || threat.getMalwareName().isEmpty() ? View.GONE : View.VISIBLE);

            // A localized description is used when there is one, with its {appname} and
            // {packagename} placeholders filled in with the app label and the package name. Text
            // is built from flags and tags only when this description is empty.
            String content = threat.localizedDescription(language);
            if (!content.isEmpty()) {
                content = content.replace("{appname}", CommonUtils.getAppLabel(context, threat.getPackageName())).replace("{packagename}", threat.getPackageName());
            } else {
                // The built text has one lead sentence, then one sentence for each known tag, then
                // a closing sentence for malware or suspicious matches. Each part is followed by a
                // space, which the final trim removes.
                StringBuilder description = new StringBuilder();
                LinkedHashSet<ScanRule.RuleTag> tags = threat.getTags();

                // The lead sentence checks malware first, then suspicious, then plain warning, and
                // the warning form picks singular or plural by tag count. Example: with neither
                // flag set, two tags give text_tag_warning_multiple, one tag gives
                // text_tag_warning_single and no tags give no lead sentence.
                if (threat.isMalware())
                    description.append(String.format(context.getString(R.string.text_tag_threat), CommonUtils.getAppLabel(context, threat.getPackageName()))).append(" ");
                else if (threat.isSuspicious())
                    description.append(String.format(context.getString(R.string.text_tag_suspicious), CommonUtils.getAppLabel(context, threat.getPackageName()))).append(" ");
                else if (tags.size() >= 1)
                    description.append(String.format(context.getString(tags.size() > 1 ? R.string.text_tag_warning_multiple : R.string.text_tag_warning_single), CommonUtils.getAppLabel(context, threat.getPackageName()))).append(" ");

                // Tags are matched by their toString name. Only these five names add a sentence,
                // and any other tag adds nothing.
                for (ScanRule.RuleTag tag : tags) {
                    try {
                        switch (tag.toString()) {
                            case "ChinesePorn":
                                description.append(context.getString(R.string.text_tag_chineseporn)).append(" ");
                                break;
                            case "FakeApp":
                                description.append(context.getString(R.string.text_tag_fakeapp)).append(" ");
                                break;
                            case "LotsOfAds":
                                description.append(context.getString(R.string.text_tag_lotsofads)).append(" ");
                                break;
                            case "mSpy":
                                description.append(context.getString(R.string.text_tag_mspy)).append(" ");
                                break;
                            case "UntrustedSource":
                                description.append(context.getString(R.string.text_tag_untrustedsource)).append(" ");
                                break;
                        }
                    } catch (NullPointerException ignored) {
                    }
                }

                if (threat.isMalware())
                    description.append(context.getString(R.string.text_tag_malware_end));
                else if (threat.isSuspicious())
                    description.append(context.getString(R.string.text_tag_suspicious_end));

                // With neither flag set and no tags, this gives an empty subtitle.
                content = description.toString().trim();
            }

            detailsHolder.subtitle.setText(content);
            detailsHolder.subtitle.setGravity(ltr ? GravityCompat.START : GravityCompat.END);
            detailsHolder.packageText.setText(threat.getPackageName());

            // The installer name falls back to unknown when it is null or blank, or when the
            // lookup throws, for instance for a package that is no longer installed. Otherwise it
            // is shown trimmed.
            try {
                String source = packageManager.getInstallerPackageName(threat.getPackageName());
                detailsHolder.sourceText.setText(source == null || source.trim().isEmpty() ? context.getString(R.string.unknown) : source.trim());
            } catch (Exception e) {
                detailsHolder.sourceText.setText(context.getString(R.string.unknown));
            }

            detailsHolder.sha256Text.setText(threat.getSha256());
            // The SHA-256 row is hidden when the match carries an empty hash.
            detailsHolder.sha256Area.setVisibility(threat.getSha256().isEmpty() ? View.GONE : View.VISIBLE);

            // Both date rows are made visible first because a recycled holder may have hidden
            // them. The catch hides them again when the icon or package info lookup fails, for
            // example for a package that is not installed. The update row shows lastUpdateTime and
            // the install row shows firstInstallTime.
            detailsHolder.updateArea.setVisibility(View.VISIBLE);
            detailsHolder.installArea.setVisibility(View.VISIBLE);
            try {
                detailsHolder.icon.setImageDrawable(packageManager.getApplicationIcon(threat.getPackageName()));
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(threat.getPackageName(), 0);
                detailsHolder.updateText.setText(DateHelper.formatDateTime(context, packageInfo.lastUpdateTime));
                detailsHolder.installText.setText(DateHelper.formatDateTime(context, packageInfo.firstInstallTime));
            } catch (Throwable ignored) {
                detailsHolder.updateArea.setVisibility(View.GONE);
                detailsHolder.installArea.setVisibility(View.GONE);
            }

            // Whitelist and Monitor are hidden on a card that names this app's own package, while
            // Uninstall stays visible.
            detailsHolder.negButton.setVisibility(threat.getPackageName().equals(context.getPackageName()) ? View.GONE : View.VISIBLE);
            // viewType is captured at bind, but getAdapterPosition is read at click time, so
            // earlier removals are taken into account. It returns -1 for a detached holder, and
            // removeItem ignores that.
            detailsHolder.negButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewType == 2 || viewType == 3 || viewType == 4) {
                        whitelistApp(DetailsAdapter.this, item.threat, holder.getAdapterPosition());
                    }
                }
            });
            detailsHolder.monitorButton.setVisibility(threat.getPackageName().equals(context.getPackageName()) ? View.GONE : View.VISIBLE);
            detailsHolder.monitorButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewType == 2 || viewType == 3 || viewType == 4) {
                        monitorApp(DetailsAdapter.this, item.threat, holder.getAdapterPosition());
                    }
                }
            });
            // clicked is true here, while the batch requests from processNext pass false.
            detailsHolder.posButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewType == 2 || viewType == 3 || viewType == 4) {
                        uninstallApp(DetailsAdapter.this, item.threat.getPackageName(), holder.getAdapterPosition(), true);
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types 2, 3 and 4 share one layout and differ only in what onBindViewHolder sets, and any
        // other value throws.
        switch (viewType) {
            case 0:
                return new SafeViewHolder(inflater.inflate(R.layout.adapter_card_safe, parent, false));
            case 1:
                return new SettingViewHolder(inflater.inflate(R.layout.adapter_card_setting, parent, false));
            case 2:
            case 3:
            case 4:
                return new DetailsViewHolder(inflater.inflate(R.layout.adapter_card, parent, false));
        }
        throw new IllegalArgumentException("Missing ViewType for DetailsAdapter.");
    }

    /**
     * Drives a batch uninstall, one item per call. The first call after reset requests item 0, and
     * each later call requests the next index. Past the end it resets, and if items are still
     * listed it starts again from item 0, so rows not removed in the meantime are requested again.
     * Example: with three items and none removed, the fourth call resets and requests item 0. An
     * empty list only resets.
     */
    public void processNext() {
        if (!started) {
            started = true;
            index = 0;

            if (items.size() > 0)
                uninstallApp(DetailsAdapter.this, items.get(index).threat.getPackageName(), index, false);
            else
                reset();
        } else {

            if (++index < items.size()) {
                uninstallApp(DetailsAdapter.this, items.get(index).threat.getPackageName(), index, false);
            } else {
                if (getItemCount() > 0) {
                    reset();
                    processNext();
                } else {
                    reset();
                }
            }
        }
    }

    /**
     * Removes the row at position and tells the RecyclerView. Negative positions, such as -1 from
     * getAdapterPosition, are ignored. After the first row is removed, the new first row is
     * rebound to gain its top padding; after the last row is removed, the new last row is rebound
     * for its bottom padding. Example: with four rows and position 3 removed, the count becomes 3,
     * so row 2 is rebound. A position out of range leads to a full refresh.
     */
    public void removeItem(int position) {
        if (position < 0)
            return;
        try {
            items.remove(position);
            notifyItemRemoved(position);
            if (position == 0)
                notifyItemChanged(0);
            if (position == getItemCount())
                notifyItemChanged(position - 1);
        } catch (IndexOutOfBoundsException e) {
            notifyDataSetChanged();
        }
    }

    /**
     * Returns processNext to its starting state, so its next call requests item 0.
     */
    public void reset() {
        index = 0;
        started = false;
    }

    /**
     * Two-button dialog used for the first-time hints: Cancel with no listener, and a positive
     * button with the caller's text and listener.
     */
    public final void showDialog(String title, String message, String whiteListButtonText, DialogInterface.OnClickListener clickListener) {
        DialogBuilder builder = new DialogBuilder(context);
        builder.setTitleText(title);
        builder.setMessageText(message);
        builder.setNegativeButtonRes(android.R.string.cancel, null);
        builder.setPositiveButtonText(whiteListButtonText, clickListener);
        builder.show();
    }

    /**
     * Passes the package, its row index and whether a user click started the request to
     * Home.uninstallApp. Does nothing when there is no listener.
     */
    private static void uninstallApp(DetailsAdapter adapter, String packageName, int index, boolean clicked) {
        if (adapter.listener != null) {
            ((Home) adapter.listener).uninstallApp(packageName, index, clicked);
        }
    }

    /**
     * Until hint_whitelist is set, only the hint dialog appears and nothing is removed; its
     * positive button goes to WhitelistHintClickListener with the same threat and position. After
     * that, the row is removed. With a listener present, the match is then added to the
     * DeviceStatus filtered apps as a LicenceItem with active set, its result is dropped by
     * package name, and Home refreshes its layout.
     */
    public static void whitelistApp(final DetailsAdapter adapter, final ThreatMatch threat, final int position) {
        if (!adapter.prefs.preferences.getBoolean("hint_whitelist", false)) {
            adapter.showDialog(adapter.context.getString(R.string.whitelist), String.format(adapter.context.getString(R.string.whitelist_hint), CommonUtils.getAppLabel(adapter.context, threat.getPackageName())), adapter.context.getString(R.string.whitelist), new WhitelistHintClickListener(adapter, threat, position));
        } else {
            try {
                adapter.removeItem(position);

                if (adapter.listener != null) {
                    LicenceItem licenceItem = new LicenceItem(threat);
                    // monitorApp sets checked here instead of active; this is the only difference
                    // between the two entries that this code stores.
                    licenceItem.active = true;
                    Home home = (Home) adapter.listener;
                    DeviceStatus.instance.addFilteredApp(licenceItem);
                    DeviceStatus.instance.removeResult(licenceItem.item.getPackageName());
                    home.refreshLayout();
                }
            } catch (IndexOutOfBoundsException ignored) {
            }
        }
    }

    /**
     * Follows the same hint flow as whitelistApp, keyed on hint_monitor. Once the hint has been
     * seen, monitoring needs DeviceStatus.instance.protecting; without it a note dialog appears,
     * and the row and stored results stay as they are.
     */
    public static void monitorApp(final DetailsAdapter adapter, final ThreatMatch threat, final int position) {
        if (!adapter.prefs.preferences.getBoolean("hint_monitor", false)) {
            adapter.showDialog(adapter.context.getString(R.string.monitor), String.format(adapter.context.getString(R.string.monitor_hint), CommonUtils.getAppLabel(adapter.context, threat.getPackageName())), adapter.context.getString(R.string.monitor), new MonitorHintClickListener(adapter, threat, position));
        } else {
            if (!DeviceStatus.instance.protecting) {
                DialogBuilder builder = new DialogBuilder(adapter.context);

                builder.setTitleText(adapter.context.getString(R.string.note));
                builder.setMessageText(adapter.context.getString(R.string.monitor_pro));
                builder.setNegativeButtonRes(android.R.string.ok, null);
                builder.show();
                return;
            }

            try {
                adapter.removeItem(position);

                if (adapter.listener != null) {
                    LicenceItem licenceItem = new LicenceItem(threat);
                    licenceItem.checked = true;
                    Home home = (Home) adapter.listener;
                    DeviceStatus.instance.addFilteredApp(licenceItem);
                    DeviceStatus.instance.removeResult(licenceItem.item.getPackageName());
                    home.refreshLayout();
                }
            } catch (IndexOutOfBoundsException ignored) {
            }
        }
    }

    /**
     * Shared by the Ignore and Scan buttons. The row is removed even without a listener. Ignore
     * clears the package's warning and then closes settings, while Scan closes settings and then
     * starts a manual scan.
     */
    public static void ignoreOrScan(DetailsAdapter adapter, String packageName, int position, boolean ignore) {
        adapter.removeItem(position);

        if (adapter.listener != null) {
            if (ignore) {
                DeviceStatus.instance.removeWarning(packageName);
                ((Home) adapter.listener).closeSettings();
            } else {
                ((Home) adapter.listener).closeSettings();
                ((Home) adapter.listener).startManualScan();
            }
        }
    }

    /**
     * Declares no methods, and every call site in this package casts it to Home, so only a Home
     * instance works as the listener.
     */
    public interface Listener {
    }

    /**
     * Views of the shared card for types 2 to 4, looked up once so each bind avoids repeated
     * findViewById calls.
     */
    public static class DetailsViewHolder extends RecyclerView.ViewHolder {

        public AppCompatImageView icon;
        public TextView title;
        public TextView name;
        public FlexboxLayout tagsLayout;
        public TextView subtitle;
        public TextView packageText;
        public TextView sourceText;
        public TextView sha256Text;
        public TextView updateText;
        public TextView installText;
        public RelativeLayout sha256Area;
        public RelativeLayout updateArea;
        public RelativeLayout installArea;
        public Button negButton;
        public Button monitorButton;
        public Button posButton;

        public DetailsViewHolder(View itemView) {
            super(itemView);
            this.icon = itemView.findViewById(R.id.mIcon);
            this.title = itemView.findViewById(R.id.mTitle);
            this.name = itemView.findViewById(R.id.mName);
            this.tagsLayout = itemView.findViewById(R.id.flexbox);
            this.subtitle = itemView.findViewById(R.id.mSubtitle);
            this.packageText = itemView.findViewById(R.id.mSubtitlePackage);
            this.sourceText = itemView.findViewById(R.id.mSubtitleSource);
            this.sha256Text = itemView.findViewById(R.id.mSubtitleSha256);
            this.updateText = itemView.findViewById(R.id.mSubtitleUpdate);
            this.installText = itemView.findViewById(R.id.mSubtitleInstall);
            this.sha256Area = itemView.findViewById(R.id.mAreaSha256);
            this.updateArea = itemView.findViewById(R.id.mAreaUpdate);
            this.installArea = itemView.findViewById(R.id.mAreaInstall);
            this.negButton = itemView.findViewById(R.id.mButtonNeg);
            this.monitorButton = itemView.findViewById(R.id.mButtonMonitor);
            this.posButton = itemView.findViewById(R.id.mButtonPos);
        }
    }

    public static class SettingViewHolder extends RecyclerView.ViewHolder {

        public AppCompatImageView icon;
        public TextView title;
        public TextView subtitle;
        public Button negButton;
        public Button posButton;

        public SettingViewHolder(View itemView) {
            super(itemView);
            this.icon = itemView.findViewById(R.id.mIcon);
            this.title = itemView.findViewById(R.id.mTitle);
            this.subtitle = itemView.findViewById(R.id.mSubtitle);
            this.negButton = itemView.findViewById(R.id.mButtonNeg);
            this.posButton = itemView.findViewById(R.id.mButtonPos);
        }
    }

    public static class SafeViewHolder extends RecyclerView.ViewHolder {

        public AppCompatImageView icon;
        public TextView title;
        public TextView subtitle;
        public Button negButton;
        public Button posButton;

        public SafeViewHolder(View itemView) {
            super(itemView);
            this.icon = itemView.findViewById(R.id.mIcon);
            this.title = itemView.findViewById(R.id.mTitle);
            this.subtitle = itemView.findViewById(R.id.mSubtitle);
            this.negButton = itemView.findViewById(R.id.mButtonNeg);
            this.posButton = itemView.findViewById(R.id.mButtonPos);
        }
    }

    /**
     * One list entry. threat is set for Setting, Warning, Suspicious and Malware items, and row
     * only for Safe items. The other field stays null, so the bind branch must match the type.
     */
    public static class Item {

        public Type type;

        public ThreatMatch threat;
        public LogRow row;

        public Item(Type type, ThreatMatch threat) {
            this.type = type;
            this.threat = threat;
        }

        public Item(LogRow row) {
            this.type = Type.Safe;
            this.row = row;
        }

        /**
         * The int values are the RecyclerView view types. Safe must stay 0 and Setting 1, because
         * binding tests those numbers directly.
         */
        public enum Type {
            Safe(0),
            Setting(1),
            Warning(2),
            Suspicious(3),
            Malware(4);
            private final int value;

            Type(int value) {
                this.value = value;
            }

            public int toInt() {
                return value;
            }
        }
    }
}
