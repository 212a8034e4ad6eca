/*
 * List adapter variant for rated items that adds a rating bar and a count in parentheses to each
 * row. Data storage and filtering come from the base adapter unchanged, so the filter matches on
 * title and detail only.
 */
package it.mivatra.nlacttionbarsherlockhelper.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import it.mivatra.helper.NLStringHelper;
import it.mivatra.helper.ui.widget.UIAsyncImageView;
import it.mivatra.nlacttionbarsherlockhelper.R;

public class NLListFragmentRatedAdapter extends NLListFragmentAdapter{
	
	public NLListFragmentRatedAdapter(Context context) {
		super(context);
	}
	
	/**
	 * This overloads the base setData rather than overriding it. getView casts every element to
	 * NLListFragmentItemRated, so data must be set through this overload for that cast to hold.
	 */
	public void setData(NLListFragmentItemRated[] itemList){
		filteredData = itemList;
		originalData = itemList;
	}	

	public View getView(int position, View convertView, ViewGroup parent) {
		
		
		LayoutInflater vi = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View rowView = vi.inflate(R.layout.nl_cell_view_item_rated, parent, false);
		
		UIAsyncImageView imageViewThumbImage =  (UIAsyncImageView) rowView.findViewById(R.id.UIAsyncImageViewThumbImage);		
		TextView txtViewTitle = (TextView) rowView.findViewById(R.id.TxtViewTitle);
		TextView txtViewDetail = (TextView) rowView.findViewById(R.id.TxtViewDetail);
		RatingBar ratingBarRate = (RatingBar) rowView.findViewById(R.id.RatingBarRate);
		TextView txtViewCountOfRate = (TextView) rowView.findViewById(R.id.TxtViewCountOfRate);
		
		NLListFragmentItemRated item = (NLListFragmentItemRated) filteredData[position];
		
		if (item != null){
			
			if (item.getResThumbImage(context) != 0) imageViewThumbImage.setBackgroundResource(item.getResThumbImage(context));
			if (!NLStringHelper.isNullOrEmpty(item.getTitle())) txtViewTitle.setText(item.getTitle());
			if (!NLStringHelper.isNullOrEmpty(item.getDetail())){
				if (!NLStringHelper.isNullOrEmpty(item.getTitle())){
					txtViewDetail.setText(item.getDetail());
				}else{
					txtViewTitle.setText(item.getDetail());
				}					
			}
			
			// Rating and count are set only for non-null items, and a null item leaves the row's
			// default views.
			ratingBarRate.setRating(item.getRate());
			// A count of 12 is shown as "(12)".
			txtViewCountOfRate.setText(String.format("(%s)", item.getCountOfRate()));
				
		}

		rowView.requestLayout();
		parent.requestLayout();

		return rowView;
	}
	
}
