package it.mivatra.helper.ui.model;

import android.view.View;

/**
 * A row, section header or table header made of a custom view.
 */
public class UITableViewCellView implements UITableViewCell {
	private View mView;
	private boolean mClickable = true;

	public UITableViewCellView(View view) {
		mView = view;
	}

	public View getView() {
		return mView;
	}

	public boolean isClickable() {
		return mClickable;
	}

	public void setClickable(boolean clickable) {
		mClickable = clickable;
	}
}
