/*
 * Shows price entries in a RecyclerView as "code - country" rows with a flag image, and narrows
 * them with a text search. It keeps two list references: oList is what gets bound, counted and
 * indexed by position, and oListFilter is the list every search scans. getFilter's filter builds
 * the matching list off oListFilter, and publishResults makes it the new oList and redraws. A row
 * tap passes its view and adapter position to the listener from setClickListener, so
 * getItem(position) returns the tapped entry from the filtered rows.
 */
package com.sylanex.homeinspection.subscription.currency;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sylanex.homeinspection.R;

import java.util.ArrayList;
import java.util.List;

public class CurrencyAdapter extends RecyclerView.Adapter<CurrencyAdapter.MyViewHolder> implements Filterable {
    /**
     * Displayed list. After a search it refers to a new filtered list, or back to oListFilter when
     * the query is empty.
     */
    private List<PriceModel> oList;
    /**
     * Search source. The constructor makes it the same object as oList, so addItem and removeItem
     * called before any search also change the list searched later.
     */
    private List<PriceModel> oListFilter;
    private Filter oFilter;
    private Context mContext;
    private ItemClickListener clickListener;

    public CurrencyAdapter(Context context, List<PriceModel> oList) {
        this.oList = oList;
        this.oListFilter = oList;
        mContext = context;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView icon;

        MyViewHolder(View view) {
            super(view);
            title =  view.findViewById(R.id.title);
            icon =  view.findViewById(R.id.icon);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position counts rows of the current oList, which may be a filtered
                    // subset of the full list.
                    if (clickListener != null) clickListener.onClick(view, getAdapterPosition());
                }
            });
        }
    }

    @NonNull
    @Override
    public CurrencyAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.currency_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull CurrencyAdapter.MyViewHolder holder, int position) {
        PriceModel priceModel = oList.get(position);
        // The row text is the code and country joined by " - ", e.g. "USD - United States".
        holder.title.setText(priceModel.getCurrency_code() + " - " +priceModel.getCountry());
        holder.icon.setImageResource(priceModel.getFlag());
    }

    @Override
    public int getItemCount() {
        return oList.size();
    }

    /**
     * @param position int
     */
    public void removeItem(int position) {
        // Removes by position from whatever list oList currently refers to, which may be the
        // filtered one.
        oList.remove(position);
        // notify the item removed by position
        // to perform recycler view delete animations
        // NOTE: don't call notifyDataSetChanged()
        notifyItemRemoved(position);
    }

    /**
     * @param item PriceModel
     */
    public void addItem(PriceModel item) {
        oList.add(item);
        notifyDataSetChanged();
    }

    /**
     * @param position int
     * @return PriceModel
     */
    public PriceModel getItem(int position) {
        return oList.get(position);
    }

    /**
     * @param itemClickListener  ItemClickListener
     */
    public void setClickListener(ItemClickListener itemClickListener) {
        clickListener = itemClickListener;
    }

    /**
     * Points oList back at the full list but does not notify the RecyclerView, so the caller must
     * trigger a redraw.
     */
    public void resetData() {
        this.oList = this.oListFilter;
    }

    @Override
    public Filter getFilter() {
        // Created on first request and reused, so every caller shares one filter.
        if (oFilter == null) {
            oFilter = new seaerchFilter();
        }
        return oFilter;
    }

    private class seaerchFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // A null or empty query returns the full list object itself rather than a copy.
            if (constraint != null && constraint.length() != 0) {
                List<PriceModel> list = new ArrayList<>();
                for (PriceModel model : oListFilter) {
                    // Case-insensitive substring match on the currency code first, then on the
                    // country. The else-if adds a model at most once. For example, "swi" matches
                    // the CHF row through "Switzerland".
                    if (model.getCurrency_code().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        list.add(model);
                    } else if (model.getCountry().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        list.add(model);
                    }
                }
                results.count = list.size();
                results.values = list;
            } else {
                results.count = oListFilter.size();
                results.values = oListFilter;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Filter delivers results on the UI thread, so swapping oList and notifying here is
            // done on the main thread.
            oList = (List<PriceModel>) results.values;
            notifyDataSetChanged();
        }
    }

    public interface ItemClickListener {
        void onClick(View view, int position);
    }
}
