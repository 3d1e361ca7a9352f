/*
 * Narrows the installer list to rows whose label or package name contains the search text,
 * ignoring case. performFiltering stores the normalized query on the activity, so row highlighting
 * matches the filter, and builds the new list. publishResults then swaps it into the adapter and
 * redraws.
 */
package com.renneza.antispy.activity;

import android.widget.Filter;

import com.renneza.antispy.R;

import java.util.ArrayList;
import java.util.Locale;

public class InstallerFilter extends Filter {
    private final ActivityTrustedInstaller.InstallerAdapter adapter;

    public InstallerFilter(ActivityTrustedInstaller.InstallerAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    public FilterResults performFiltering(CharSequence constraint) {
        adapter.getActivity().searchQuery = constraint.toString().trim().toLowerCase();

        ArrayList<ActivityTrustedInstaller.SourceListItem> filteredItems;

        if (!adapter.getActivity().searchQuery.isEmpty()) {
            filteredItems = new ArrayList<>();
            for (ActivityTrustedInstaller.SourceListItem item : adapter.allItems) {
                // Section headers are dropped and rows are matched on either field; with 3
                // matches, a single count header showing "3" is prepended, and with none the list
                // stays empty.
                if (item.type == ActivityTrustedInstaller.SourceListItem.ItemType.Row &&
                        (item.info.label.toLowerCase().contains(adapter.getActivity().searchQuery)
                                || item.info.packageName.toLowerCase().contains(adapter.getActivity().searchQuery))) {
                    filteredItems.add(item);
                }
            }

            if (!filteredItems.isEmpty()) {
                filteredItems.add(0, ActivityTrustedInstaller.SourceListItem.createHeader(
                        String.format(Locale.getDefault(), adapter.getActivity().getString(R.string.sources_found), String.valueOf(filteredItems.size()))));
            }
        } else {
            // An empty query restores the adapter's full list itself, including the section
            // headers.
            filteredItems = adapter.allItems;
        }

        FilterResults results = new FilterResults();
        results.values = filteredItems;
        return results;
    }

    @Override
    public void publishResults(CharSequence constraint, FilterResults results) {
        adapter.shownItems = (ArrayList<ActivityTrustedInstaller.SourceListItem>) results.values;
        adapter.notifyDataSetChanged();
    }
}
