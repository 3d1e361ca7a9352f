/*
 * Renders scan results as a RecyclerView list with three card layouts: a safe card built from a
 * LogRow, a "never scanned" card, and a detailed threat card for warning, suspicious and malware
 * matches. Each row is an Items wrapper whose ViewType int picks both the layout in
 * onCreateViewHolder and the binding branch in onBindViewHolder. Some button clicks act locally
 * (store and browser links, the whitelist hint dialog, removing rows), while deletion and scanning
 * are handed to the DetailsListener. Bulk deletion runs as a series of deleteAll calls that walk
 * the shared cursor deleteAllPos through the list, and resetUninstall clears that state.
 */
package com.renneza.security.lite.utility.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayout;
import app.details.adapter.LogRow;
import app.scan.rules.ScanRule;
import app.threat.ThreatType;
import app.threat.match.ThreatMatch;
import com.renneza.security.lite.R;
import app.activity.Prefs;
import com.renneza.security.lite.utility.CustomDialog;
import app.util.CommonUtils;
import app.breach.DateHelper;

import java.util.ArrayList;
import java.util.LinkedHashSet;

public class DetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Preference store. Here it only holds the "hint_whitelist" flag, which records that the
     * whitelist explanation dialog has been accepted once.
     */
    private Prefs tinyDB;

    private Context context;
    private DetailsListener detailsListener;
    /**
     * The caller's list is kept by reference, so removeItem changes the caller's list directly and
     * both always see the same rows.
     */
    private ArrayList<Items> items;
    private LayoutInflater mInflater;
    private PackageManager packageManager;
    /**
     * True while a deleteAll pass is running. It tells deleteAll whether a call starts a new pass
     * or advances the current one.
     */
    private boolean deletingAll = false;
    /**
     * Read once at construction. On every bind, each text view's gravity is set to START or END
     * from this value.
     */
    private boolean isLTR = true;
    /**
     * Index in the current list of the row last handed to the listener during a deleteAll pass.
     */
    private int deleteAllPos = 0;

    public DetailsAdapter(Context context, ArrayList<Items> items, DetailsListener detailsListener) {
        this.tinyDB = new Prefs(context);

        this.context = context;
        this.items = items;
        this.mInflater = LayoutInflater.from(context);
        this.packageManager = context.getPackageManager();
        this.detailsListener = detailsListener;

        this.isLTR = CommonUtils.isLayoutLtr(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // There are only three holder classes. Warning, Suspicious and Malware share the
        // CardViewHolder layout and differ only in colour and visibility at bind time. Any other
        // view type throws.
        if (viewType == Items.ViewType.Safe.toInt()) {
            return new SafeViewHolder(mInflater.inflate(R.layout.adapter_card_safe, viewGroup, false));
        } else if (viewType == Items.ViewType.Setting.toInt()) {
            return new SettingViewHolder(mInflater.inflate(R.layout.adapter_card_setting, viewGroup, false));
        } else if (viewType == Items.ViewType.Warning.toInt() || viewType == Items.ViewType.Suspicious.toInt() || viewType == Items.ViewType.Malware.toInt()) {
            return new CardViewHolder(mInflater.inflate(R.layout.adapter_card, viewGroup, false));
        }
        throw new IllegalArgumentException("Missing ViewType for DetailsAdapter.");
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        final Items item = items.get(position);
        int viewType = getItemViewType(position);
        // Holders are recycled across positions, so padding is set on every bind. The first row
        // gets 10dp at the top and the last row gets bottom padding (40dp for a safe card, 80dp
        // otherwise); all other edges get zero. Example: with 3 rows, position 2 gets 80dp at the
        // bottom if it is a threat card.
        viewHolder.itemView.setPadding(0, (position == 0) ? CommonUtils.dpToPx(context, 10) : 0, 0, (position == getItemCount() - 1) ? CommonUtils.dpToPx(context, (viewType == Items.ViewType.Safe.toInt()) ? 40 : 80) : 0);
        if (viewType == Items.ViewType.Safe.toInt()) {
            setSafe((SafeViewHolder) viewHolder, item.ownApp);

        } else if (viewType == Items.ViewType.Setting.toInt()) {
            setSetting((SettingViewHolder) viewHolder, item.match);

        } else if (viewType == Items.ViewType.Warning.toInt() || viewType == Items.ViewType.Suspicious.toInt() || viewType == Items.ViewType.Malware.toInt()) {
            CardViewHolder cardHolder = (CardViewHolder) viewHolder;
            final ThreatMatch match = item.match;

            cardHolder.mTitle.setText(CommonUtils.getAppLabel(context, match.getPackageName()));
            cardHolder.mTitle.setGravity(isLTR ? Gravity.START : Gravity.END);
            // Title colour follows severity: Warning is orange, Suspicious light red, and anything
            // else in this branch (Malware) red.
            cardHolder.mTitle.setTextColor(ContextCompat.getColor(context, viewType == Items.ViewType.Warning.toInt() ? R.color.accentOrange : (viewType == Items.ViewType.Suspicious.toInt() ? R.color.accentRedLight : R.color.accentRed)));
            createTag(cardHolder, match);

            cardHolder.mName.setText(match.getMalwareName());
            cardHolder.mName.setGravity(isLTR ? Gravity.START : Gravity.END);
            // The malware-name row is shown only on Malware cards whose name is non-empty.
            cardHolder.mName.setVisibility(viewType == Items.ViewType.Warning.toInt() || viewType == Items.ViewType.Suspicious.toInt() || match.getMalwareName().isEmpty() ? View.GONE : View.VISIBLE);

            cardHolder.mSubtitle.setText(descForMatch(match));
            cardHolder.mSubtitle.setGravity(isLTR ? Gravity.START : Gravity.END);

            cardHolder.mPackageName.setText(match.getPackageName());
            cardHolder.mPackageName.setGravity(isLTR ? Gravity.START : Gravity.END);

            cardHolder.mSource.setGravity(isLTR ? Gravity.START : Gravity.END);
            try {
                // If no installer is recorded, getInstallerPackageName returns null and trim
                // throws. That case and an uninstalled package both end in the catch and show
                // "unknown". An installer name that is blank after trimming also shows "unknown".
                String installer = packageManager.getInstallerPackageName(match.getPackageName()).trim();
                cardHolder.mSource.setText(installer.isEmpty() ? context.getString(R.string.unknown) : installer);
            } catch (Exception e) {
                cardHolder.mSource.setText(context.getString(R.string.unknown));
            }

            cardHolder.mSHA256.setText(match.getSha256());
            cardHolder.mSHA256.setGravity(isLTR ? Gravity.START : Gravity.END);
            // The whole SHA-256 row is hidden when the match has no hash.
            cardHolder.mLLSHA256.setVisibility(match.getSha256().isEmpty() ? View.GONE : View.VISIBLE);

            cardHolder.mLastUpdate.setGravity(isLTR ? Gravity.START : Gravity.END);
            cardHolder.mInstallDate.setGravity(isLTR ? Gravity.START : Gravity.END);
            // If the package is no longer installed, the icon is cleared and both date rows are
            // hidden; they are shown again on every bind, since the holder may be recycled.
            cardHolder.mLLLastUpdate.setVisibility(View.VISIBLE);
            cardHolder.mLLInstallDate.setVisibility(View.VISIBLE);
            try {
                // The icon and both dates come from the installed package. NameNotFoundException
                // means the package is gone, which the catch handles as described above.
                cardHolder.mIcon.setImageDrawable(packageManager.getApplicationIcon(match.getPackageName()));
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(match.getPackageName(), 0);
                cardHolder.mLastUpdate.setText(DateHelper.formatDateTime(context, packageInfo.lastUpdateTime));
                cardHolder.mInstallDate.setText(DateHelper.formatDateTime(context, packageInfo.firstInstallTime));
            } catch (PackageManager.NameNotFoundException e) {
                cardHolder.mIcon.setImageDrawable(null);
                cardHolder.mLLLastUpdate.setVisibility(View.GONE);
                cardHolder.mLLInstallDate.setVisibility(View.GONE);
            }

            // Listeners are replaced on every bind, so a recycled holder never acts for its old
            // row. Clicks read getAdapterPosition at click time rather than the bound position,
            // because rows above may have been removed since binding. The result can be -1, which
            // removeItem ignores.
            cardHolder.mButtonNeg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (viewType == Items.ViewType.Warning.toInt() || viewType == Items.ViewType.Suspicious.toInt() || viewType == Items.ViewType.Malware.toInt()) {
                        // The negative button whitelists the app, through the one-time hint dialog
                        // if it has not been accepted yet.
                        addToWhitelist(CommonUtils.getAppLabel(context, match.getPackageName()), match.getPackageName(), viewHolder.getAdapterPosition());
                    }
                }
            });
            cardHolder.mButtonPos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (viewType == Items.ViewType.Warning.toInt() || viewType == Items.ViewType.Suspicious.toInt() || viewType == Items.ViewType.Malware.toInt()) {
                        // The positive button asks the listener to uninstall this one package
                        // (single = true). The row is not removed here.
                        deleteApp(item.match.getPackageName(), viewHolder.getAdapterPosition());
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the int id from the row's ViewType, which onCreateViewHolder compares against
        // the same ids.
        return items.get(position).viewType.toInt();
    }

    /**
     * Fills a safe card from a LogRow: level is used as the icon resource, name as the title and
     * date as the subtitle. The negative button opens the readMore dialog for the extra URL, and
     * the positive button opens the store page for the package in detail.
     */
    private void setSafe(final SafeViewHolder holder, final LogRow ownApp) {
        holder.mIcon.setImageResource(ownApp.level);

        holder.mTitle.setText(ownApp.name);
        holder.mTitle.setGravity(isLTR ? Gravity.START : Gravity.END);

        holder.mSubtitle.setText(ownApp.date);
        holder.mSubtitle.setGravity(isLTR ? Gravity.START : Gravity.END);

        holder.mButtonNeg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readMore(ownApp.extra);
            }
        });
        holder.mButtonPos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openApp(ownApp.detail);
            }
        });
    }

    /**
     * Binds fixed "never scanned" strings in orange. Both buttons remove this row at once and call
     * the listener's startScan: Ignore passes skip = true and Scan passes skip = false.
     */
    private void setSetting(final SettingViewHolder holder, final ThreatMatch match) {
        holder.mIcon.setImageResource(R.drawable.vector_scan);
        ImageViewCompat.setImageTintList(holder.mIcon, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.accentOrange)));

        holder.mTitle.setTextColor(ContextCompat.getColor(context, R.color.accentOrange));
        holder.mTitle.setGravity(isLTR ? Gravity.START : Gravity.END);
        holder.mTitle.setText(context.getString(R.string.never_scanned));

        holder.mSubtitle.setText(context.getString(R.string.never_scanned_desc));
        holder.mSubtitle.setGravity(isLTR ? Gravity.START : Gravity.END);

        holder.mButtonNeg.setText(context.getString(R.string.ignore));
        holder.mButtonPos.setText(context.getString(R.string.scan));

        holder.mButtonNeg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startScan(match.getPackageName(), holder.getAdapterPosition(), true);
            }
        });
        holder.mButtonPos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startScan(match.getPackageName(), holder.getAdapterPosition(), false);
            }
        });
    }

    @SuppressLint("InflateParams")
    private void createTag(CardViewHolder holder, ThreatMatch match) {
        // Recycled holders still carry the previous row's chips, so they are cleared before new
        // ones are added.
        holder.flexbox.removeAllViews();
        LinkedHashSet<ScanRule.RuleTag> tags = match.getTags();
        // getTags returns a LinkedHashSet, so chips appear in the set's insertion order, without
        // duplicates.
        for (ScanRule.RuleTag tag : tags) {
            try {
                // -1 marks a tag type with no drawable, and such tags get no chip.
                int drawable = -1;
                switch (tag.getType()) {
                    case INFORMATIVE:
                        drawable = R.drawable.circle_informative;
                        break;
                    case WARNING:
                        drawable = R.drawable.circle_warning;
                        break;
                    case SUSPICIOUS:
                        drawable = R.drawable.circle_suspicious;
                        break;
                    case MALWARE:
                        drawable = R.drawable.circle_threats;
                        break;
                }
                if (drawable != -1) {
                    View view = mInflater.inflate(R.layout.tag, null);
                    ((TextView) view.findViewById(R.id.mText)).setText(typeHumanFriendly(tag));
                    view.findViewById(R.id.mText).setBackgroundResource(drawable);
                    holder.flexbox.addView(view);
                }
            } catch (NullPointerException ignored) {
            }
        }
    }

    /**
     * Maps a rule tag to chip text through its legacy ThreatType. A tag with no ThreatType shows
     * its own toString, mSpy shows the enum name itself, and ThreatTypes without a case fall back
     * to their enum name.
     */
    private String typeHumanFriendly(ScanRule.RuleTag ruleTag) {
        ThreatType tag = legacyTag(ruleTag);
        if (tag == null) return ruleTag.toString();
        switch (tag) {
            case FakeApp:
                return context.getString(R.string.tag_fakeapp);
            case LotsOfAds:
                return context.getString(R.string.tag_lotsofadds);
            case UntrustedSource:
                return context.getString(R.string.tag_untrustedsource);
            case mSpy:
                return ThreatType.mSpy.name();
            case Suspicious:
                return context.getString(R.string.tag_suspicious);
            case ChinesePorn:
                return context.getString(R.string.tag_chineseporn);
            default:
                return tag.name();
        }
    }

    /**
     * The tag's legacy ThreatType, or null for a rule tag that has none.
     */
    private static ThreatType legacyTag(ScanRule.RuleTag ruleTag) {
        // Exact, case-sensitive comparison of each ThreatType name with the rule tag's toString.
        // The first match wins.
        for (ThreatType type : ThreatType.values()) if (type.name().equals(ruleTag.toString())) return type;
        return null;
    }

    /**
     * Builds the description in three parts, each followed by a space: an opening sentence chosen
     * by severity, one sentence for each recognised tag, and a closing sentence for malware or
     * suspicious matches. Trim removes the trailing space. Example: a match that is neither
     * malware nor suspicious, with tags FakeApp and LotsOfAds, gives the multiple-warning opener
     * formatted with the app label, then the fake-app and lots-of-ads sentences, and no closer.
     */
    private String descForMatch(ThreatMatch match) {
        StringBuilder description = new StringBuilder();
        LinkedHashSet<ScanRule.RuleTag> tags = match.getTags();

        if (match.isMalware()) {
            description.append(String.format(context.getString(R.string.text_tag_threat), CommonUtils.getAppLabel(context, match.getPackageName())));
            description.append(" ");
        } else if (match.isSuspicious()) {
            description.append(String.format(context.getString(R.string.text_tag_suspicious), CommonUtils.getAppLabel(context, match.getPackageName())));
            description.append(" ");
        } else if (tags.size() >= 1) {
            description.append(String.format(context.getString(tags.size() > 1 ? R.string.text_tag_warning_multiple : R.string.text_tag_warning_single), CommonUtils.getAppLabel(context, match.getPackageName())));
            description.append(" ");
        }
        for (ScanRule.RuleTag ruleTag : tags) {
            ThreatType tag = legacyTag(ruleTag);
            try {
                // A tag without a legacy ThreatType gives null here, the switch throws, and the
                // catch skips that tag. ThreatTypes with no case, such as Suspicious, add nothing.
                switch (tag) {
                    case FakeApp:
                        description.append(context.getString(R.string.text_tag_fakeapp));
                        description.append(" ");
                        break;
                    case LotsOfAds:
                        description.append(context.getString(R.string.text_tag_lotsofads));
                        description.append(" ");
                        break;
                    case UntrustedSource:
                        description.append(context.getString(R.string.text_tag_untrustedsource));
                        description.append(" ");
                        break;
                    case mSpy:
                        description.append(context.getString(R.string.text_tag_mspy));
                        description.append(" ");
                        break;
                    case ChinesePorn:
                        description.append(context.getString(R.string.text_tag_chineseporn));
                        description.append(" ");
                        break;
                }
            } catch (NullPointerException ignored) {
            }
        }
        if (match.isMalware()) {
            description.append(context.getString(R.string.text_tag_malware_end));
        } else if (match.isSuspicious()) {
            description.append(context.getString(R.string.text_tag_suspicious_end));
        }

        return description.toString().trim();
    }

    /**
     * The first call starts a pass at index 0, and each later call during the pass moves the
     * cursor one row on. Each step hands that row's package to the listener with single = false.
     * deleteAllPos indexes the current list, so rows removed between calls shift later rows down.
     * When the cursor passes the end while rows remain, the state is reset and a fresh pass starts
     * from 0. Example: with 2 rows that stay, the calls visit 0, then 1, then restart at 0. With
     * an empty list, the pass ends at once.
     */
    public void deleteAll() {
        if (!deletingAll) {
            this.deletingAll = true;
            deleteAllPos = 0;
            if (deleteAllPos < items.size()) {
                deleteAppMultiple(items.get(deleteAllPos).match.getPackageName(), deleteAllPos);
            } else {
                resetUninstall();
            }
        } else {
            deleteAllPos++;
            if (deleteAllPos < items.size()) {
                deleteAppMultiple(items.get(deleteAllPos).match.getPackageName(), deleteAllPos);
            } else {
                if (getItemCount() > 0) {
                    resetUninstall();
                    deleteAll();
                } else {
                    resetUninstall();
                }
            }
        }
    }

    /**
     * Clears the pass state so that the next deleteAll call starts a new pass from index 0.
     */
    public void resetUninstall() {
        deleteAllPos = 0;
        deletingAll = false;
    }

    /**
     * Negative positions, such as the -1 that getAdapterPosition can return, are ignored. An
     * out-of-range index falls back to a full refresh.
     */
    public void removeItem(int position) {
        if (position < 0) return;
        try {
            items.remove(position);
            notifyItemRemoved(position);

            if (position == 0) {
                // The row now at the top must be rebound to get the 10dp top padding.
                notifyItemChanged(0);
            }
            // If the removed row was the last one, the new last row is rebound to get the bottom
            // padding. Example: removing position 2 of 3 leaves a count of 2, so position 1 is
            // refreshed.
            if (position == getItemCount()) {
                notifyItemChanged(position - 1);
            }
        } catch (IndexOutOfBoundsException e) {
            this.notifyDataSetChanged();
        }
    }

    private void openApp(String pkgName) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkgName)));
        } catch (Exception ana) {
            try {
                Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkgName));
                // NEW_TASK lets the start work from a non-activity context. The document and
                // multiple-task flags open the page as its own task, and NO_HISTORY keeps it out
                // of the back stack.
                browse.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(browse);
            } catch (Exception e) {
                Toast.makeText(context, context.getString(R.string.no_browser), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void readMore(final String url) {
        new CustomDialog(context)
                .setTitle("Example Security")
                .setMessage(String.format(context.getString(R.string.settings_support_redirect), url.replace("https://www.", "")))
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            browse.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(browse);
                        } catch (Exception e) {
                            Toast.makeText(context, context.getString(R.string.no_browser), Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .show();
    }

    /**
     * Until the hint has been accepted, this call only shows the explanation dialog. Once it has,
     * the row is removed and then the listener is told the package was whitelisted.
     */
    private void addToWhitelist(final String appName, final String pkgName, final int position) {
        if (!tinyDB.getBoolean("hint_whitelist", false)) {
            showHintWhitelist(appName, pkgName, position);
        } else {
            try {
                removeItem(position);
                if (detailsListener != null) detailsListener.onSpywareWhitelisted(pkgName);
            } catch (IndexOutOfBoundsException ignored) {
            }
        }
    }

    private void showHintWhitelist(final String appName, final String pkgName, final int position) {
        new CustomDialog(context)
                .setTitle(context.getString(R.string.whitelist))
                .setMessage(String.format(context.getString(R.string.whitelist_hint), appName))

                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.whitelist, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // The flag is stored before the recursive call, so that call takes the
                        // else branch instead of showing the dialog again.
                        tinyDB.putBoolean("hint_whitelist", true);
                        addToWhitelist(appName, pkgName, position);
                    }
                })
                .show();
    }

    /**
     * Both delete paths leave row removal to the listener. single = true marks a card's own button
     * and false marks a step of a deleteAll pass.
     */
    private void deleteApp(String pkgName, int position) {
        if (detailsListener != null) detailsListener.onDeleteApp(pkgName, position, true);
    }

    private void deleteAppMultiple(String pkgName, int position) {
        if (detailsListener != null) detailsListener.onDeleteApp(pkgName, position, false);
    }

    private void startScan(String pkgName, int position, boolean skip) {
        // The row is removed before the listener is notified, so the list no longer holds it when
        // the scan starts.
        removeItem(position);
        if (detailsListener != null) detailsListener.startScan(pkgName, skip);
    }

    /**
     * Each holder looks its views up once per inflated layout, so binds avoid repeated
     * findViewById calls.
     */
    private static class SafeViewHolder extends RecyclerView.ViewHolder {
        private AppCompatImageView mIcon;
        private TextView mTitle;
        private TextView mSubtitle;

        private Button mButtonNeg;
        private Button mButtonPos;

        private SafeViewHolder(View itemView) {
            super(itemView);

            mIcon = itemView.findViewById(R.id.mIcon);

            mTitle = itemView.findViewById(R.id.mTitle);
            mSubtitle = itemView.findViewById(R.id.mSubtitle);

            mButtonNeg = itemView.findViewById(R.id.mButtonNeg);
            mButtonPos = itemView.findViewById(R.id.mButtonPos);
        }
    }

    private static class SettingViewHolder extends RecyclerView.ViewHolder {
        private AppCompatImageView mIcon;
        private TextView mTitle;
        private TextView mSubtitle;

        private Button mButtonNeg;
        private Button mButtonPos;

        private SettingViewHolder(View itemView) {
            super(itemView);

            mIcon = itemView.findViewById(R.id.mIcon);

            mTitle = itemView.findViewById(R.id.mTitle);
            mSubtitle = itemView.findViewById(R.id.mSubtitle);

            mButtonNeg = itemView.findViewById(R.id.mButtonNeg);
            mButtonPos = itemView.findViewById(R.id.mButtonPos);
        }
    }

    /**
     * Fields prefixed mLL are the rows that hold each detail, shown or hidden as a whole. The
     * other TextViews are the values inside those rows.
     */
    private static class CardViewHolder extends RecyclerView.ViewHolder {
        private AppCompatImageView mIcon;

        private TextView mTitle;
        private TextView mName;
        private FlexboxLayout flexbox;
        private TextView mSubtitle;

        private TextView mPackageName;
        private TextView mSource;
        private TextView mSHA256;
        private TextView mLastUpdate;
        private TextView mInstallDate;

        private RelativeLayout mLLSource;
        private RelativeLayout mLLSHA256;
        private RelativeLayout mLLLastUpdate;
        private RelativeLayout mLLInstallDate;

        private Button mButtonNeg;
        private Button mButtonPos;

        private CardViewHolder(View itemView) {
            super(itemView);

            mIcon = itemView.findViewById(R.id.mIcon);

            mTitle = itemView.findViewById(R.id.mTitle);
            mName = itemView.findViewById(R.id.mName);
            this.flexbox = itemView.findViewById(R.id.flexbox);
            mSubtitle = itemView.findViewById(R.id.mSubtitle);

            mPackageName = itemView.findViewById(R.id.mSubtitlePackage);
            mSource = itemView.findViewById(R.id.mSubtitleSource);
            mSHA256 = itemView.findViewById(R.id.mSubtitleSha256);
            mLastUpdate = itemView.findViewById(R.id.mSubtitleUpdate);
            mInstallDate = itemView.findViewById(R.id.mSubtitleInstall);

            mLLSource = itemView.findViewById(R.id.mAreaSource);
            mLLSHA256 = itemView.findViewById(R.id.mAreaSha256);
            mLLLastUpdate = itemView.findViewById(R.id.mAreaUpdate);
            mLLInstallDate = itemView.findViewById(R.id.mAreaInstall);

            mButtonNeg = itemView.findViewById(R.id.mButtonNeg);
            mButtonPos = itemView.findViewById(R.id.mButtonPos);
        }
    }

    /**
     * One list row. createSafe sets only ownApp and keeps the default Safe type, and the other
     * factories set only match. The constructors are private, so these factories are the only way
     * to build a row, and bind code reads whichever field its view type implies.
     */
    public static class Items {
        private ThreatMatch match;
        private LogRow ownApp;
        private ViewType viewType = ViewType.Safe;

        private Items(LogRow ownApp) {
            this.ownApp = ownApp;
        }

        private Items(ViewType viewType, ThreatMatch match) {
            this.viewType = viewType;
            this.match = match;
        }

        public static Items createSafe(LogRow ownApp) {
            return new Items(ownApp);
        }

        public static Items createSetting(ThreatMatch match) {
            return new Items(ViewType.Setting, match);
        }

        public static Items createWarning(ThreatMatch match) {
            return new Items(ViewType.Warning, match);
        }

        public static Items createSuspicious(ThreatMatch match) {
            return new Items(ViewType.Suspicious, match);
        }

        public static Items createMalware(ThreatMatch match) {
            return new Items(ViewType.Malware, match);
        }

        /**
         * Each constant carries the int RecyclerView view type (0 to 4), which must stay distinct
         * for layouts to map back correctly.
         */
        private enum ViewType {
            Safe(ID_SAFE),
            Setting(ID_SETTING),
            Warning(ID_WARNING),
            Suspicious(ID_SUSPICIOUS),
            Malware(ID_MALWARE);

            private final int value;

            ViewType(final int newValue) {
                value = newValue;
            }

            public int toInt() {
                return value;
            }
        }

        private static final int ID_SAFE = 0;
        private static final int ID_SETTING = 1;
        private static final int ID_WARNING = 2;
        private static final int ID_SUSPICIOUS = 3;
        private static final int ID_MALWARE = 4;
    }

    /**
     * Callbacks implemented by the host. onDeleteApp's single flag separates a card's own button
     * from a deleteAll step. startScan's skip is true when the user picked Ignore on a
     * never-scanned card.
     */
    public interface DetailsListener {
        void onSpywareWhitelisted(String pkgName);

        void onDeleteApp(String pkgName, int position, boolean single);

        void startScan(String pkgName, boolean skip);
    }
}
