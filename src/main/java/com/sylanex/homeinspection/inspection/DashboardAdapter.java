/*
 * Feeds the dashboard ListView from a list of Home_Dashboard records and narrows it by search
 * text. It keeps two references: one to the full list passed in and one to the rows currently
 * shown, which start as the same list. The filter always scans the full list and replaces the
 * shown list with its result. Count, items and row views all read the shown list, and resetData
 * points it back at the full list.
 */
package com.sylanex.homeinspection.inspection;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sylanex.homeinspection.R;

import java.util.ArrayList;
import java.util.List;

public class DashboardAdapter extends ArrayAdapter<Home_Dashboard> {
    private final Context mContext;
    /**
     * Rows currently shown, either the full list or the latest filter result.
     */
    private List<Home_Dashboard> mList;

    /**
     * The full list, the same object handed to ArrayAdapter; filtering reads it and never changes
     * it.
     */
    private List<Home_Dashboard> mListFilter;
    private Filter FuelFilter;


    public DashboardAdapter(Context context, List<Home_Dashboard> mList) {
        super(context, R.layout.cloud_inspection_row, mList);
        this.mList = mList;
        this.mListFilter = mList;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Home_Dashboard getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the record's hashCode.
        return mList.get(position).hashCode();
    }

    /** Takes the row from the search result shown as well as from the full list. */
    @Override
    public void remove(Home_Dashboard item) {
        if (mList != mListFilter) mList.remove(item);
        super.remove(item);
    }

    /**
     * Recycled rows reuse the Holder stored in their tag, so findViewById runs only when a row is
     * first inflated.
     */
    public View getView(int position, View convertView, ViewGroup parent) {

        Holder holder = new Holder();
        View rowView = convertView;
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = layoutInflater.inflate(R.layout.cloud_inspection_row, null);
            holder.mTVItem1 = rowView.findViewById(R.id.tv_serialno);
            holder.mTVItem2 = rowView.findViewById(R.id.tv_name);
            holder.mTVItem3 = rowView.findViewById(R.id.tv_Address);
            holder.mTVItem4 = rowView.findViewById(R.id.tv_town);
            holder.tv_date = rowView.findViewById(R.id.tv_date);
            holder.iv_complete = rowView.findViewById(R.id.iv_complete);
            holder.rl_border = rowView.findViewById(R.id.rl_border);
            holder.inspectionLayout = rowView.findViewById(R.id.ll_viewinspection);
            rowView.setTag(holder);
        } else {
            holder = (Holder) rowView.getTag();
        }

        Home_Dashboard inspectionCloud = getItem(position);
        holder.mTVItem1.setText(inspectionCloud.getReport_no());
        holder.mTVItem2.setText(inspectionCloud.getClient_name());
        holder.mTVItem3.setText(inspectionCloud.getClient_address());
        holder.mTVItem4.setText(inspectionCloud.getTown());
        holder.tv_date.setText(inspectionCloud.getInspection_date());
        String Uploaded = inspectionCloud.getUploaded();
        // The cloud-off icon shows for records flagged "0" and for records with no flag; any other
        // value hides it.
        if (Uploaded != null && !Uploaded.equals("0")) {

            holder.iv_complete.setVisibility(View.GONE);
        } else {
            holder.iv_complete.setVisibility(View.VISIBLE);
            holder.iv_complete.setImageResource(R.drawable.ic_file_cloud_off_color);
        }

        holder.position = position;

        return rowView;
    }

    public static class Holder {
        public TextView mTVItem1;
        public TextView mTVItem2, mTVItem3, mTVItem4, tv_date;
        int position;
        public RelativeLayout rl_border;
        public LinearLayout inspectionLayout;
        public ImageView iv_complete;
    }

    public void resetData() {
        mList = mListFilter;
    }

    @Override
    public Filter getFilter() {
        // One filter is created on first use and then reused.
        if (FuelFilter == null) {
            FuelFilter = new fuelFilter();
        }

        return FuelFilter;
    }


    private class fuelFilter extends Filter {
        /**
         * Runs on the Filter's worker thread, and publishResults then runs on the UI thread.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {


            FilterResults filterResults = new FilterResults();
            // Matches a case-insensitive substring against report number, client name, address and
            // inspection date, in that order. The else-if chain adds a record once even when
            // several fields match. For example, "main" matches the address "12 Main St". An empty
            // or null query returns the full list object itself.
            if (constraint != null && constraint.length() != 0) {
                List<Home_Dashboard> filterList = new ArrayList<Home_Dashboard>();
                for (Home_Dashboard dt_f : mListFilter) { // this loop will add the data to the filtered list
                    if (dt_f.getReport_no() != null && dt_f.getReport_no().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        filterList.add(dt_f);
                    } else if (dt_f.getClient_name() != null && dt_f.getClient_name().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        filterList.add(dt_f);
                    } else if (dt_f.getClient_address() != null && dt_f.getClient_address().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        filterList.add(dt_f);
                    } else if (dt_f.getInspection_date() != null && dt_f.getInspection_date().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        filterList.add(dt_f);
                    }
                }
                filterResults.count = filterList.size();
                filterResults.values = filterList;
            } else {
                filterResults.count = mListFilter.size();
                filterResults.values = mListFilter;
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            if (filterResults.count == 0) {
                // The shown list becomes the result list, so an empty result leaves no rows until
                // the query changes.
                mList = (List<Home_Dashboard>) filterResults.values;
                notifyDataSetChanged();
            } else {
                mList = (List<Home_Dashboard>) filterResults.values;
                notifyDataSetChanged();
            }
        }
    }
}
