/*
 * Shows service orders in a RecyclerView, one so_row per order with six text fields, and lets a
 * search box narrow the rows. It keeps two lists: woModelListFilter holds every order handed in,
 * and woModelList is the list that is actually displayed, bound, counted and edited by position.
 * The Filter builds a new list from the full one on a background thread and publishes it as the
 * displayed list on the main thread. Row taps go to an ItemClickListener set by the owner,
 * together with the row's adapter position.
 */
package com.sylanex.homeinspection.service_order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sylanex.homeinspection.R;

import java.util.ArrayList;
import java.util.List;

public class SOAdapter extends RecyclerView.Adapter<SOAdapter.MyViewHolder> implements Filterable {
    /**
     * The list shown on screen: onBindViewHolder, getItemCount, getItem and the position-based
     * edits all use it, so every position refers to the current search result, not to the full
     * list.
     */
    private List<Home_ServiceOrder> woModelList;
    /**
     * The full list that every search starts from; a search with empty text publishes this very
     * object back as the displayed list.
     */
    private List<Home_ServiceOrder> woModelListFilter;
    private Filter oFilter;
    private ItemClickListener clickListener;
    private StatusClickListener statusClickListener;
    private int source;
    private Context mContext;

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv1, tv2, tv3, tv4, tv5, tv6;

        MyViewHolder(View view) {
            super(view);
            tv1 = view.findViewById(R.id.tv1);
            tv2 = view.findViewById(R.id.tv2);
            tv3 = view.findViewById(R.id.tv3);
            tv4 = view.findViewById(R.id.tv4);
            tv5 = view.findViewById(R.id.tv5);
            tv6 = view.findViewById(R.id.tv6);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition gives the row's place in the displayed list at tap time,
                    // or RecyclerView.NO_POSITION (-1) while the row is being removed, and the
                    // listener receives that value as it is. A tap before any listener is set does
                    // nothing.
                    if (clickListener != null) {
                        clickListener.onClick(view, getAdapterPosition());
                    }
                }
            });
        }
    }

    public SOAdapter(Context mContext, List<Home_ServiceOrder> workOrderList, int source) {
        this.woModelList = workOrderList;
        // Both fields point at the same list object, so until a filter publishes a new list,
        // removeItem, addItem and updateItem also change the list an empty search restores;
        // after that, removeItem still takes the row from both.
        this.woModelListFilter = workOrderList;
        this.mContext = mContext;
        this.source = source;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.so_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // position indexes the displayed list, so with a search active the third row is the third
        // match, not the third order overall.
        Home_ServiceOrder workOrder = woModelList.get(position);
        holder.tv1.setText(workOrder.getSo_number());
        holder.tv2.setText(workOrder.getSo_title());
        holder.tv3.setText(workOrder.getClient_name());
        holder.tv4.setText(workOrder.getClient_address());
        holder.tv5.setText(workOrder.getTotal_cost());
        holder.tv6.setText(workOrder.getService_date());
    }

    @Override
    public int getItemCount() {
        return woModelList.size();
    }

    public void removeItem(int position) {
        // The removed order is kept so that the same object, found by equals, can be taken from
        // the full list when the two lists differ.
        Home_ServiceOrder removed = woModelList.remove(position);
        // While a search shows its own list, the row leaves the full list too.
        if (woModelList != woModelListFilter) woModelListFilter.remove(removed);
        notifyItemRemoved(position);
    }

    public void addItem(Home_ServiceOrder workOrder) {
        // Appends to the displayed list only; while a search result is shown, that list is the
        // result list, so the new order is not in the full list that the next search reads.
        woModelList.add(workOrder);
        notifyDataSetChanged();
    }

    public void updateItem(int position, Home_ServiceOrder workOrder) {
        // The order is passed as the change payload; the default three-argument bind ignores
        // payloads and calls onBindViewHolder above, so the whole row is rebound.
        woModelList.set(position, workOrder);
        notifyItemChanged(position, workOrder);
    }

    public Home_ServiceOrder getItem(int pos) {
        return woModelList.get(pos);
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setStatusClickListener(StatusClickListener statusClickListener) {
        this.statusClickListener = statusClickListener;
    }

    public void resetData() {
        // Makes the displayed list the full list again; nothing is notified here, so RecyclerView
        // sees the change at its next layout or notify.
        woModelList = woModelListFilter;
    }

    @Override
    public Filter getFilter() {
        // One Filter is created on first use and then reused, so every search from the owner goes
        // through the same instance.
        if (oFilter == null) {
            oFilter = new seaerchFilter();
        }
        return oFilter;
    }

    public interface ItemClickListener {
        void onClick(View view, int position);
    }

    public interface StatusClickListener {
        void onClick(View view, int position);
    }

    private class seaerchFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults oResult = new FilterResults();
            // Null or empty text returns the full list unchanged. Otherwise both sides are
            // upper-cased, so with the text "ab" an order numbered "SO-AB12" matches, because
            // "SO-AB12" contains "AB".
            if (constraint != null && constraint.length() != 0) {
                List<Home_ServiceOrder> tempList = new ArrayList<>();

                // This searches the full list, woModelListFilter, so a broader term brings back
                // rows that an earlier, narrower search left out.
                for (Home_ServiceOrder wo : woModelListFilter) {
                    // The else-if chain adds an order once, at its first matching field, even when
                    // several of its fields contain the text.
                    if (wo.getSo_number().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        tempList.add(wo);
                    } else if (wo.getSo_title().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        tempList.add(wo);
                    } else if (wo.getTechnician() != null && wo.getTechnician().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        tempList.add(wo);
                    } else if (wo.getSo_type() != null && wo.getSo_type().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        tempList.add(wo);
                    } else if (wo.getDescription() != null && wo.getDescription().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        tempList.add(wo);
                    } else if (wo.getClient_name() != null && wo.getClient_name().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        tempList.add(wo);
                    } else if (wo.getClient_address() != null && wo.getClient_address().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        tempList.add(wo);
                    }
                }

                // count is filled in, but publishResults uses only values.
                oResult.values = tempList;
                oResult.count = tempList.size();
            } else {
                oResult.values = woModelListFilter;
                oResult.count = woModelListFilter.size();
            }
            return oResult;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // values is either a fresh match list or the full list object itself, so an empty
            // search makes both fields share one list again.
            woModelList = (List<Home_ServiceOrder>) results.values;
            notifyDataSetChanged();
        }
    }
}
