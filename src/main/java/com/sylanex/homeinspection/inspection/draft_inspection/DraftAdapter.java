/*
 * Builds the list rows for draft inspections, reusing recycled rows and their Holder so that each
 * bind only sets text. Each row shows the report number, client, address, city and inspection date
 * from a DraftModel, and every row hides the completion icon.
 */
package com.sylanex.homeinspection.inspection.draft_inspection;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylanex.homeinspection.R;

import java.util.List;

/**
 * Rows of DraftDashboard, one per unfinished inspection, in the row layout of the completed list.
 */
public class DraftAdapter extends ArrayAdapter<DraftModel> {
    private final Context mContext;

    public DraftAdapter(Context context, List<DraftModel> mList) {
        super(context, R.layout.cloud_inspection_row, mList);
        this.mContext = context;
    }

    /**
     * A recycled convertView already carries its Holder in its tag, so the view lookups run only
     * on first inflation, and the Holder created first is then dropped.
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
            rowView.setTag(holder);
        } else {
            holder = (Holder) rowView.getTag();
        }

        DraftModel draft = getItem(position);
        // Every field is set on each bind, so a recycled row never keeps an earlier draft's text.
        holder.mTVItem1.setText(draft.getReport_no());
        holder.mTVItem2.setText(draft.getClient_name());
        holder.mTVItem3.setText(draft.getAddress());
        holder.mTVItem4.setText(draft.getCity());
        holder.tv_date.setText(draft.getInspection_date());
        // A draft has no PDF yet, so the upload marker of the completed list does not apply.
        holder.iv_complete.setVisibility(View.GONE);

        return rowView;
    }

    /**
     * Caches the row's views and is stored as the row's tag.
     */
    public static class Holder {
        public TextView mTVItem1;
        public TextView mTVItem2, mTVItem3, mTVItem4, tv_date;
        public ImageView iv_complete;
    }
}
