/*
 * Binds schedules to schedule_row views in a RecyclerView and narrows them with a text filter. Two
 * references are kept: list, which every bind, count and edit uses, and ListFilter, the
 * constructor's list, which searches read. performFiltering runs off the main thread and
 * publishResults on it, swapping list and redrawing all rows. Taps reach the host through the
 * ItemClickListener given to setClickListener.
 */
package com.sylanex.homeinspection.Schedule;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.sylanex.homeinspection.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows schedules and filters them by client name, address or date. list is what is displayed;
 * ListFilter holds the list given to the constructor; every query searches it, and an empty query
 * restores it.
 */
public class ScheduleAdapter extends RecyclerView.Adapter<ScheduleAdapter.MyViewHolder> implements Filterable {
    private List<Home_Schedule> list;
    private List<Home_Schedule> ListFilter;
    Context mContext;
    private Filter oFilter;

    public ScheduleAdapter(Context context, List<Home_Schedule> list) {
        this.list = list;
        // Both fields start as the same object, so edits made before any search also change the
        // full list; after a non-empty search list is a new ArrayList and edits touch only the
        // shown results.
        this.ListFilter = list;
        this.mContext = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.schedule_row, parent, false);
        return new MyViewHolder(itemView);

    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.bind(list.get(position));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void removeItem(int position) {
        // Throws IndexOutOfBoundsException if position is outside 0 to getItemCount() - 1; the
        // notify call animates only that row away.
        list.remove(position);
        notifyItemRemoved(position);
    }

    public void addItem(Home_Schedule schedule){
    list.add(schedule);
    notifyDataSetChanged();
    }

    public void updateItem(int position ,Home_Schedule schedule){
        list.set(position, schedule);
        // The schedule goes as a payload, but only the two-argument onBindViewHolder is
        // overridden, so the row is rebound in full.
        notifyItemChanged(position,schedule);
    }


    public Home_Schedule getItem(int position) {
        return list.get(position);
    }


    private ItemClickListener clickListener;

    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    public static interface StatusClickListener {
        public void onClick(View view, int position);
    }

    public void resetData() {
        // No notify call follows, so the rows on screen change only after the next redraw request.
        list = ListFilter;
    }


    public Object sort;

    public Filter getFilter() {
        // Created on first use and reused, so every search shares one filter.
        if (oFilter == null) {
            oFilter = new seaerchFilter();
        }
        return oFilter;
    }


    private class seaerchFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // A null or empty query returns the full list object itself, not a copy.
            if (constraint != null && constraint.length() != 0) {
                List<Home_Schedule> filterList = new ArrayList<Home_Schedule>();
                // Searches the full list, so a widened query finds again what a narrower one left
                // out.
                for (int i = 0; i < ListFilter.size(); i++) {
                    // Matching ignores case by upper-casing both sides; the else-if chain adds
                    // each schedule at most once, and a missing field matches nothing.
                    if (ListFilter.get(i).getClient_name() != null && ListFilter.get(i).getClient_name().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        filterList.add(ListFilter.get(i));
                    } else if (ListFilter.get(i).getClient_address() != null && ListFilter.get(i).getClient_address().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        // For example, the query "main" against the address "12 Main St" compares
                        // "MAIN" with "12 MAIN ST" and adds the row here, unless its client name
                        // already matched.
                        filterList.add(ListFilter.get(i));
                    } else if(ListFilter.get(i).getDate()!=null && ListFilter.get(i).getDate().toUpperCase().contains(constraint.toString().toUpperCase())){
                    filterList.add(ListFilter.get(i));
                }
                }
                results.values = filterList;
                results.count = filterList.size();
            } else {
                results.values = ListFilter;
                results.count = ListFilter.size();

            }
            return results;

        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // A count of zero also comes from an empty query when the full list is empty, so the
            // no-result toast shows then too; list is still replaced so the view empties.
            if (results.count == 0) {
                Toast.makeText(mContext, mContext.getString(R.string.noResult), Toast.LENGTH_SHORT).show();
                list = (List<Home_Schedule>) results.values;
                notifyDataSetChanged();
            } else {
                list = (List<Home_Schedule>) results.values;
                notifyDataSetChanged();
            }

        }
    }

    public interface ItemClickListener {
        void onClick(View view, int position);
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_ScheduleDate,tv_sClientAddress,tv_sNote,tv_sClientName;

        public MyViewHolder(View view) {
            super(view);
            tv_ScheduleDate = view.findViewById(R.id.tv_ScheduleDate);
            tv_sClientAddress = view.findViewById(R.id.tv_sClientAddress);
            tv_sNote = view.findViewById(R.id.tv_sNote);
            tv_sClientName = view.findViewById(R.id.tv_sClientName);
        }

        void bind(final Home_Schedule schedule) {
            // String concatenation turns a null date, time, note or name into the text null, while
            // the address is passed straight to setText.
            tv_ScheduleDate.setText(schedule.getDate()+" "+schedule.getTime());
            tv_sClientAddress.setText(schedule.getClient_address());
            tv_sNote.setText(""+schedule.getNote());
            tv_sClientName.setText(""+schedule.getClient_name());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time, so it follows later removals; it can be
                    // RecyclerView.NO_POSITION while the row is being removed.
                    if (clickListener != null)
                        clickListener.onClick(view, getAdapterPosition());
                }
            });

        }

    }


}
