/*
 * Shows checklist rows in a RecyclerView and filters them by search text. The adapter keeps two
 * lists: oList is what is displayed and what every position indexes, and oListFilter is the full
 * list the search runs over. The filter swaps oList for a match list, and resetData swaps it back;
 * the remove and update methods act on positions in oList. Row buttons forward their clicks, with
 * the row's current position, to listeners set by the owning screen.
 */
package com.sylanex.homeinspection.checklist.inspection_form;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.sylanex.homeinspection.R;
import com.sylanex.homeinspection.util.SharedValue;

import java.util.ArrayList;
import java.util.List;

public class ChecklistAdapter extends RecyclerView.Adapter<ChecklistAdapter.MyViewHolder> implements Filterable {

    /**
     * The displayed list; getItem, getItemCount and binding all read this one.
     */
    private List<Home_Checklist1> oList;
    private ItemClickListener clickListener;
    private InspectionClickListener inspectionClickListener;
    private ViewClickListener viewClickListener;

    /**
     * The full list given to the constructor; searches and resetData always start from it.
     */
    private List<Home_Checklist1> oListFilter;
    private Filter oFilter;

    private Context mContext;
    SharedValue shared;


    public ChecklistAdapter(Context mContext, List<Home_Checklist1> oList) {
        this.oList = oList;
        // Both fields start as the same list object. Until a search replaces oList, add changes the
        // full list as well; remove always does.
        this.oListFilter = oList;

        this.mContext = mContext;
        shared = new SharedValue(mContext);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.checklist_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Rows are numbered by displayed position, so the first match of a search shows "1."
        // whatever its place in the full list.
        Home_Checklist1 groups = oList.get(position);
        holder.tv1.setText((position + 1) + ".");
        holder.tv2.setText(groups.getTemplate_name());
        holder.tv3.setText(groups.getDescription());

        // Rows whose master email is "JRSPIM", ignoring case, get no action icon. The else branch
        // is needed because recycled views keep the previous row's visibility.
        if (groups.getMaster_email().equalsIgnoreCase("JRSPIM")) {
            holder.action.setVisibility(View.GONE);
        } else {
            holder.action.setVisibility(View.VISIBLE);
        }


    }

    @Override
    public int getItemCount() {
        return oList.size();
    }

    /**
     * Positions are positions in the displayed list, which may be a search result; the row also
     * leaves the full list.
     */
    public void removeItem(int position) {
        // The full-list copy is removed by object first, while position still points at it in the
        // displayed list.
        if (oList != oListFilter) oListFilter.remove(oList.get(position));
        oList.remove(position);
        notifyItemRemoved(position);
    }

    public void addItem(Home_Checklist1 vehicleGroup) {
        // Only the displayed list grows, so during a search the full list does not get the new
        // row.
        oList.add(vehicleGroup);
        notifyDataSetChanged();
    }

    public void updateItem(int position, Home_Checklist1 vehicleGroup) {
        // Replaces the slot in the displayed list only. The row object is passed as the change
        // payload.
        oList.set(position, vehicleGroup);
        notifyItemChanged(position, vehicleGroup);

    }

    public Home_Checklist1 getItem(int position) {
        return oList.get(position);
    }

    public void setInspectionClickListener(InspectionClickListener inspectionClickListener) {
        this.inspectionClickListener = inspectionClickListener;
    }

    public void setViewClickListener(ViewClickListener viewClickListener) {
        this.viewClickListener = viewClickListener;
    }


    public void setClickListener(ItemClickListener itemClickListener) {
        clickListener = itemClickListener;
    }

    /**
     * Points the display back at the full list without notifying; a filter call is expected to
     * follow and redraw.
     */
    public void resetData() {
        oList = oListFilter;
    }

    @Override
    public Filter getFilter() {
        // One filter instance is made lazily and reused for every search.
        if (oFilter == null) {
            oFilter = new seaerchFilter();
        }

        return oFilter;
    }

    public interface ItemClickListener {
        void onClick(View view, int position);
    }

    public interface InspectionClickListener {
        void onClick(View view, int position);
    }

    public interface StatusClickListener {
        void onClick(View view, int position);
    }

    public interface ViewClickListener {
        void onClick(View view, int position);
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tv1, tv2, tv3;
        ImageView action;
        MaterialButton btn_insp, btn_view;

        MyViewHolder(View view) {
            super(view);

            tv1 = view.findViewById(R.id.tv1);
            tv2 = view.findViewById(R.id.tv2);
            tv3 = view.findViewById(R.id.tv3);

            btn_insp = view.findViewById(R.id.btn_insp);
            btn_view = view.findViewById(R.id.btn_view);

            action = view.findViewById(R.id.action);

            // Listeners are read at click time, so ones set after the holder exists still work,
            // and with none set the click is ignored. getAdapterPosition gives the row's current
            // place, which stays correct after rows above it are removed.
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onClick(v, getAdapterPosition());
                    }
                }
            });

            btn_insp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (inspectionClickListener != null) {
                        inspectionClickListener.onClick(v, getAdapterPosition());
                    }
                }
            });

            btn_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewClickListener != null) {
                        viewClickListener.onClick(v, getAdapterPosition());
                    }
                }
            });
        }
    }

    private class seaerchFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();

            // A null or empty query gives back the full list object itself, so afterwards oList
            // and oListFilter are the same list again.
            if (constraint != null && constraint.length() != 0) {
                List<Home_Checklist1> tempList = new ArrayList<Home_Checklist1>();

                // The full original list is searched, so text that replaces the old query finds
                // rows the old one left out.
                for (Home_Checklist1 template : oListFilter) {
                    // Case-insensitive substring match on the name, then on the description when
                    // it is not null. For example, "roof" matches "Roof Inspection" because both
                    // sides are upper-cased first.
                    if (template.getTemplate_name().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        tempList.add(template);
                    } else {
                        if (template.getDescription() != null && template
                                .getDescription().toUpperCase()
                                .contains(constraint.toString().toUpperCase())) {
                            tempList.add(template);
                        }
                    }
                }
                // A new list holding the same row objects, so edits to a matched row also show in
                // the full list.
                filterResults.values = tempList;
                filterResults.count = tempList.size();
            } else {
                filterResults.values = oListFilter;
                filterResults.count = oListFilter.size();
            }

            return filterResults;
        }

        /**
         * Android runs this on the main thread after performFiltering has run on a worker thread.
         * It replaces the displayed list and redraws every row.
         */
        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {

            //noinspection unchecked
            oList = (List<Home_Checklist1>) filterResults.values;
            notifyDataSetChanged();
        }
    }

}
