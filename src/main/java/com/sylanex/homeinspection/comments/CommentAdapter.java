/*
 * Binds comment items to list rows and numbers each row from one. The row's two text views are
 * cached in a Holder stored as the view's tag, so a recycled row skips the lookups.
 */
package com.sylanex.homeinspection.comments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filterable;
import android.widget.TextView;

import com.sylanex.homeinspection.R;

public class CommentAdapter extends ArrayAdapter<Home_Comment> implements Filterable {
	int mLayoutResourceId;
	Context mContext;


	public CommentAdapter(Context context, int layoutResourceId) {
		super(context, layoutResourceId);
		mContext = context;
		mLayoutResourceId = layoutResourceId;

	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		Holder holder = new Holder();
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(mLayoutResourceId, null);
			holder.termsNo = view.findViewById(R.id.tv_commentNo);
			holder.terms = view.findViewById(R.id.tv_comment);
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}
		Home_Comment item = getItem(pos);
        // The number is the position plus one, so position 0 shows "1." and position 4 shows "5.".
        holder.termsNo.setText(""+(pos+1) + ".");
		holder.terms.setText(item.getComment());
		return view;
	}

	/**
	 * Row cache, attached as the view's tag when the row is first inflated.
	 */
	public class Holder {
		TextView termsNo;
		TextView terms;
	}
}
