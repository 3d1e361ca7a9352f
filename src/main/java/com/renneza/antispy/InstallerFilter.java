/*
 * Filters the trusted-installer list by search text. performFiltering stores the trimmed,
 * lowercased query on the activity, which onBindViewHolder later uses for highlighting. It keeps
 * only rows whose label or package name contains the query. publishResults then swaps the
 * adapter's visible list and redraws. An empty query restores the full list with its section
 * headers.
 */
package com.renneza.antispy;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.Locale;

public class InstallerFilter extends Filter {
    public final TrustedInstaller.InstallerAdapter adapter;

    public InstallerFilter(TrustedInstaller.InstallerAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    public FilterResults performFiltering(CharSequence charSequence) {
        // The query goes into the shared activity field before matching, so every later bind
        // highlights the same text; Filter runs this method on a worker thread.
        adapter.getInstaller().searchQuery = charSequence.toString().trim().toLowerCase();

        ArrayList<TrustedInstaller.ListEntry> filteredList;
        if (!adapter.getInstaller().searchQuery.isEmpty()) {
            filteredList = new ArrayList<>();
            for (TrustedInstaller.ListEntry entry : adapter.items) {
                if (entry.type == TrustedInstaller.ListEntry.ListEntryType.Row &&
                        (entry.item.label.toLowerCase().contains(adapter.getInstaller().searchQuery) ||
                        entry.item.packageName.toLowerCase().contains(adapter.getInstaller().searchQuery)))
                    filteredList.add(entry);
            }
            // Headers are dropped while matching and a single count header is put first, e.g. 3
            // matches give a header showing "3" and a list of 4 entries; no matches leave an empty
            // list with no header.
            if (!filteredList.isEmpty())
                filteredList.add(0, TrustedInstaller.ListEntry.createHeader(String.format(Locale.getDefault(), adapter.getInstaller().getString(R.string.sources_found), String.valueOf(filteredList.size()))));
        } else {
            // The same list object as items, not a copy, so the sections and their headers come
            // back as loaded.
            filteredList = adapter.items;
        }

        FilterResults filterResults = new FilterResults();
        filterResults.values = filteredList;
        return filterResults;
    }

    @Override
    public void publishResults(CharSequence charSequence, FilterResults filterResults) {
        // Runs on the main thread, so the list the RecyclerView reads is only replaced there.
        adapter.visibleItems = (ArrayList<TrustedInstaller.ListEntry>) filterResults.values;
        adapter.notifyDataSetChanged();
    }
}
