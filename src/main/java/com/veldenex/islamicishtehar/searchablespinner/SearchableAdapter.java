/*
 * String adapter whose filter narrows the shown rows to entries that contain the typed text,
 * ignoring case. getCount and getItem read filteredData, which starts as the same list as
 * originalData. ItemFilter builds a new list from originalData on the filter pass, and
 * publishResults swaps that list into filteredData and refreshes the attached views. A null or
 * empty query brings back the full list.
 */
package com.veldenex.islamicishtehar.searchablespinner;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.veldenex.islamicishtehar.webutils.WebClientService;

import java.util.ArrayList;
import java.util.List;

public class SearchableAdapter extends ArrayAdapter<String> implements Filterable {

    private LayoutInflater mInflater;
    /**
     * The unfiltered source. Each query filters this list rather than the current result, so
     * queries never stack on each other.
     */
    private List<String> originalData = null;
    private List<String> filteredData = null;
    private ItemFilter mFilter = new ItemFilter();
    public SearchableAdapter(Context context, int textViewResourceId, List<String> objects) {
        // A field id of 0 makes ArrayAdapter treat the whole inflated row layout as the TextView.
        super(context, textViewResourceId, 0, objects);
        mInflater = LayoutInflater.from(context);
        this.filteredData = objects ;
        this.originalData = objects ;
    }

    @Override
    public int getCount() {
        // Overridden so the row count follows the filtered list instead of the list ArrayAdapter
        // holds.
        return filteredData.size();
    }

    @Override
    public String getItem(int position) {
        return filteredData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence filterSequence) {
            FilterResults results = new FilterResults();
            // Example: the query "Pur" becomes "pur" and keeps "Jaipur" and "Purnia" but drops
            // "Delhi".
            if(!WebClientService.isNull(filterSequence) && filterSequence.toString().length()>0){
                // case-insensitive substring match against the full list
                String filterString = filterSequence.toString().toLowerCase();
                List<String> originalList = originalData ;
                int count = originalList.size();
                final ArrayList<String> nlist = new ArrayList<>(count);
                for (int i = 0; i < count; i++) {
                    String filterableString = originalList.get(i);
                    if (filterableString.toLowerCase().contains(filterString)) {
                        nlist.add(filterableString);
                    }
                }
                results.values = nlist ;
                results.count = nlist.size();
            }else {
                synchronized (this) {
                    results.values = originalData;
                    results.count = originalData.size();
                }
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence contraint, FilterResults results) {
            // Runs on the UI thread after performFiltering finishes. notifyDataSetChanged makes
            // the bound view re-read getCount and getItem.
            filteredData = (ArrayList<String>) results.values;
            notifyDataSetChanged();
        }
    }

    static class ViewHolder {
        TextView text;
    }
}
