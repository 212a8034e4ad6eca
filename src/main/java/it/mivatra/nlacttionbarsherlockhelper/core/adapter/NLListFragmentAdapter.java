/*
 * Adapter that shows NLListFragmentItem rows with a thumbnail, a title and a detail, and filters
 * them by case-insensitive text. setData puts the same array in both originalData and
 * filteredData. The filter builds a new array of matches from originalData, and publishResults
 * swaps it into filteredData. getCount, getItem and getView then read the filtered array, and an
 * empty constraint restores the full one.
 */
package it.mivatra.nlacttionbarsherlockhelper.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import it.mivatra.helper.NLStringHelper;
import it.mivatra.helper.ui.widget.UIAsyncImageView;
import it.mivatra.nlacttionbarsherlockhelper.R;

import java.util.LinkedList;
import java.util.List;

public class NLListFragmentAdapter extends BaseAdapter implements Filterable{
	/**
	 * The unfiltered array that every filter pass searches; filteredData is what the list shows.
	 */
	protected NLListFragmentItem[] originalData;
	protected NLListFragmentItem[] filteredData;
	protected Context context = null;
	
	public NLListFragmentAdapter(Context context) {

		this.context = context;

	}
	
	public void setData(NLListFragmentItem[] itemList){
		filteredData = itemList;
		originalData = itemList;
	}

	public int getCount() {
		// Zero before setData, so an empty list is shown until data is set.
		return filteredData == null ? 0:filteredData.length;
	}

	public Object getItem(int position) {
		// The position indexes the filtered array, not the original one.
		return filteredData[position];
	}

	public long getItemId(int position) {

		return position;

	}

	/**
	 * A new row is inflated on every call, and convertView is not reused.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		
		
		LayoutInflater vi = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View rowView = vi.inflate(R.layout.nl_list_fragment_item, parent, false);
		
		UIAsyncImageView imageViewThumbImage =  (UIAsyncImageView) rowView.findViewById(R.id.UIAsyncImageViewThumbImage);		
		TextView txtViewTitle = (TextView) rowView.findViewById(R.id.TxtViewTitle);
		TextView txtViewDetail = (TextView) rowView.findViewById(R.id.TxtViewDetail);
		
		NLListFragmentItem item = filteredData[position];
		
		if (item != null){
			
			if (item.getResThumbImage(context) != 0) imageViewThumbImage.setBackgroundResource(item.getResThumbImage(context));
			if (!NLStringHelper.isNullOrEmpty(item.getTitle())) txtViewTitle.setText(item.getTitle());
			// With no title, the detail goes into the title view so the row is not blank; a null
			// title with detail "x" shows "x" in the title view and leaves the detail view unset.
			if (!NLStringHelper.isNullOrEmpty(item.getDetail())){
				if (!NLStringHelper.isNullOrEmpty(item.getTitle())){
					txtViewDetail.setText(item.getDetail());
				}else{
					txtViewTitle.setText(item.getDetail());
				}					
			}
				
		}

		rowView.requestLayout();
		parent.requestLayout();

		return rowView;
	}
	
	public Filter getFilter() {
		Filter filter = new Filter() {

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {				
				filteredData = (NLListFragmentItem[]) results.values;
				notifyDataSetChanged();

			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();

				// If there's nothing to filter on, return the original data for
				// your list
				if (constraint == null || constraint.length() == 0) {
					// A null or empty constraint returns the whole original array.
					results.values = originalData;
					results.count = originalData.length;
				} else {
					List<NLListFragmentItem> filterResultsData = new LinkedList<NLListFragmentItem>();

					
					for (NLListFragmentItem item : originalData) {
						// Both sides are lowercased, so "AbC" matches the title "xabcx". An item
						// that matches on both title and detail is added once, because the else-if
						// stops after the title match.
						String filterText = constraint.toString().toLowerCase();
						// Match on the title first, then on the detail
						if (item.getTitle() != null && item.getTitle().toLowerCase().contains(filterText)){
							filterResultsData.add(item);
						}else if (item.getDetail() != null && item.getDetail().toLowerCase().contains(filterText)){
							filterResultsData.add(item);
						}						
					}
					
					// toArray fills this array with the matches in their original order.
					NLListFragmentItem[] itemList = new NLListFragmentItem[filterResultsData.size()];
					results.values = filterResultsData.toArray(itemList);
					results.count = filterResultsData.size();
					
				}
				return results;
			}
		};
		
		return filter;
	}	
}
