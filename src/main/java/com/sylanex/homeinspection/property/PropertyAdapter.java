/*
 * Binds Home_Property rows to list rows and supports live search. mListFilter keeps the
 * constructor's list, while mList points at whatever is currently shown. The filter builds a new
 * list of matches from mListFilter on a worker thread, and publishResults swaps mList to it on the
 * UI thread. getCount, getItem and getItemId read mList, so the view sees the search result. The
 * ArrayAdapter base keeps its own reference to the constructor's list.
 */
package com.sylanex.homeinspection.property;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylanex.homeinspection.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of PropertyList. Count and items come from mList, which holds either the full list or the
 * last search result; sort works on the full list given to the constructor, and remove takes the
 * row from both.
 */
public class PropertyAdapter extends ArrayAdapter<Home_Property> implements Filterable {
    private final Context mContext;
    /**
     * Rows shown: the constructor's list, or a search result list after filtering.
     */
    private List<Home_Property> mList;

    /**
     * Despite the name this is the full list; it is assigned only in the constructor.
     */
    private List<Home_Property> mListFilter;
    /**
     * Created on first use and reused, so getFilter returns the same instance on each call.
     */
    private Filter propertyFilter;

    public PropertyAdapter(Context context, List<Home_Property> mList) {
        super(context, R.layout.property_row, mList);
        this.mList = mList;
        this.mListFilter = mList;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Home_Property getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Home_Property does not override hashCode, so this is the object's identity hash and
        // stays stable only while the same object is shown.
        return mList.get(position).hashCode();
    }

    @Override
    public void remove(Home_Property property) {
        // While a search result is shown, mList is a separate list, so the row is taken out of it
        // here, and super.remove takes it from the constructor's list. Without a search both are
        // the same list, and super.remove alone suffices.
        if (mList != mListFilter) mList.remove(property);
        super.remove(property);
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        // A fresh Holder is made on each call; for a recycled view it is replaced by the one
        // stored in the tag.
        Holder holder = new Holder();
        View rowView = convertView;
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so the row root's layout params are not applied.
            rowView = layoutInflater.inflate(R.layout.property_row, null);
            holder.tv1 = rowView.findViewById(R.id.tv1);
            holder.tv2 = rowView.findViewById(R.id.tv2);
            holder.tv3 = rowView.findViewById(R.id.tv3);
            holder.tv4 = rowView.findViewById(R.id.tv4);
            holder.tv5 = rowView.findViewById(R.id.tv5);
            holder.select = rowView.findViewById(R.id.select);
            holder.action = rowView.findViewById(R.id.action);
            // The tag caches the looked-up views so recycled rows skip findViewById.
            rowView.setTag(holder);
        } else {
            holder = (Holder) rowView.getTag();
        }

        Home_Property property = getItem(position);
        holder.tv1.setText(property.getClient_name());
        // Null parts print as "null", e.g. a missing postcode gives "1 Main St Springfield-null".
        holder.tv2.setText(property.getProperty_address() + " " + property.getTown() + "-" + property.getPostcode());
        holder.tv3.setText(property.getYear_Built());
        holder.tv4.setText(property.getSquare_Footage() + " " + property.getArea_unit());
        holder.tv5.setText(property.getProperty_type());

        // Here a row tap opens the update/delete menu, so the action icon shows and the select
        // label (used by the property picker) is hidden.
        holder.action.setVisibility(View.VISIBLE);
        holder.select.setVisibility(View.GONE);

        return rowView;
    }

    public static class Holder {
        public TextView tv1, tv2, tv3, tv4, tv5, select;
        public ImageView action;
    }

    /**
     * Only resets the reference; no notifyDataSetChanged is called here, so the list redraws on
     * the next refresh or filter.
     */
    public void resetData() {
        // Restores the full list before a shorter query is filtered again.
        mList = mListFilter;
    }

    @Override
    public Filter getFilter() {
        if (propertyFilter == null) {
            propertyFilter = new PropertyFilter();
        }
        return propertyFilter;
    }

    private class PropertyFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            // Matching ignores case and checks client name, address, postcode and town, over the
            // full list, so replaced text finds rows the old text left out.
            if (constraint != null && constraint.length() != 0) {
                // Upper-casing both sides makes "smith" match "Smith"; toUpperCase uses the
                // default locale.
                String text = constraint.toString().toUpperCase();
                List<Home_Property> filterList = new ArrayList<Home_Property>();
                // Because of the else-if chain, each item is added at most once, by the first
                // field that matches, and null fields are skipped.
                for (Home_Property item : mListFilter) {
                    if (item.getClient_name() != null && item.getClient_name().toUpperCase().contains(text)) {
                        filterList.add(item);
                    } else if (item.getProperty_address() != null && item.getProperty_address().toUpperCase().contains(text)) {
                        filterList.add(item);
                    } else if (item.getPostcode() != null && item.getPostcode().toUpperCase().contains(text)) {
                        filterList.add(item);
                    } else if (item.getTown() != null && item.getTown().toUpperCase().contains(text)) {
                        filterList.add(item);
                    }
                }
                filterResults.count = filterList.size();
                filterResults.values = filterList;
            } else {
                // A null or empty query returns the full list itself, not a copy, so mList becomes
                // mListFilter again and remove takes its single-list path.
                filterResults.count = mListFilter.size();
                filterResults.values = mListFilter;
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults filterResults) {
            // The unchecked cast holds because performFiltering only ever stores lists of
            // Home_Property.
            mList = (List<Home_Property>) filterResults.values;
            notifyDataSetChanged();
        }
    }
}
