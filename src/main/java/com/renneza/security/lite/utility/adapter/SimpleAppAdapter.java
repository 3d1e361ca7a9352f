/*
 * Shows a removable list of apps identified by package name, resolving each name to its icon and
 * label through PackageManager when the row is bound. Tapping a row's cross removes the name from
 * the caller's list in place and animates the row out. It then reports the removed name to the
 * optional SimpleAppListener, so the caller sees both the shorter list and the event.
 */
package com.renneza.security.lite.utility.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.renneza.security.lite.R;
import app.util.CommonUtils;

import java.util.ArrayList;

public class SimpleAppAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // Utility

    private Context context;
    private PackageManager manager;
    private LayoutInflater mInflater;

    // Arrays

    private ArrayList<String> pkgNames;

    //Listener

    private SimpleAppListener simpleAppListener;

    /**
     * pkgNames is kept by reference, so removals made here change the caller's list.
     */
    public SimpleAppAdapter(Context context, ArrayList<String> pkgNames, SimpleAppListener simpleAppListener) {
        this.context = context;
        this.pkgNames = pkgNames;
        this.manager = context.getPackageManager();
        this.mInflater = LayoutInflater.from(context);
        this.simpleAppListener = simpleAppListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AppViewHolder(mInflater.inflate(R.layout.adapter_whitelist, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        AppViewHolder holder = (AppViewHolder) viewHolder;

        String pkgName = pkgNames.get(position);

        // Adds 10dp above the first row and 40dp below the last, and zero elsewhere, so a recycled
        // holder drops padding from its old position.
        holder.itemView.setPadding(0, position == 0 ? CommonUtils.dpToPx(context, 10) : 0, 0, position == getItemCount() - 1 ? CommonUtils.dpToPx(context, 40) : 0);

        // For a package not installed on the device, the row falls back to the bare name as its
        // label, with no icon and the package line hidden. The success path sets that line VISIBLE
        // again because a recycled holder may have hidden it.
        try {
            ApplicationInfo applicationInfo = manager.getApplicationInfo(pkgName, 0);
            holder.appIcon.setImageDrawable(manager.getApplicationIcon(pkgName));
            holder.appLabel.setText(manager.getApplicationLabel(applicationInfo));
            holder.appPackage.setText(pkgName);
            holder.appPackage.setVisibility(View.VISIBLE);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            holder.appIcon.setImageDrawable(null);
            holder.appLabel.setText(pkgName);
            holder.appPackage.setVisibility(View.GONE);
        }

        holder.cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than captured at bind, because earlier
                // removals shift indices. Both calls see the same index, since the adapter has not
                // yet been notified. If the holder has no position, getAdapterPosition returns -1,
                // the remove throws, and the catch drops the tap without calling the listener.
                try {
                    pkgNames.remove(holder.getAdapterPosition());
                    notifyItemRemoved(holder.getAdapterPosition());
                    if (simpleAppListener != null) simpleAppListener.onItemRemoved(pkgName);
                } catch (IndexOutOfBoundsException ignore) {
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return pkgNames.size();
    }

    // Interface

    public interface SimpleAppListener {
        void onItemRemoved(String pkgName);
    }

    // View holder

    public class AppViewHolder extends RecyclerView.ViewHolder {
        private ImageView appIcon;
        private TextView appLabel, appPackage;
        private AppCompatImageView cross;

        AppViewHolder(View view) {
            super(view);
            appIcon = view.findViewById(R.id.mIcon);
            appLabel = view.findViewById(R.id.appLabel);
            appPackage = view.findViewById(R.id.appPackage);
            cross = view.findViewById(R.id.cross);
        }
    }
}
