/*
 * Data for a standard table row, filled through setters and read back through getters; nothing
 * else happens here. There is no setter for the color, so it stays -1 unless a subclass overrides
 * getColor.
 */
package it.mivatra.helper.ui.model;

import it.mivatra.helper.media.ThumbnailerURLFactory;

/**
 * A standard row: title, optional subtitle, image and chevron. A drawable or color of -1 means
 * none; a null subtitle hides it.
 */
public class UITableViewCellBase implements UITableViewCell {
	private String mTitle;
	private String mSubtitle;
	private int mDrawable = -1;
	/**
	 * -1 is also the int of opaque white (0xFFFFFFFF), so white reads as no color.
	 */
	private int mColor = -1;
	/**
	 * Titles default to a single line, and rows default to clickable.
	 */
	private boolean mTitleIsSingleLine = true;
	private boolean mClickable = true;
	private ThumbnailerURLFactory mThumbnailerURLFactory;

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getSubtitle() {
		return mSubtitle;
	}

	public void setSubtitle(String subtitle) {
		mSubtitle = subtitle;
	}

	public int getDrawable() {
		return mDrawable;
	}

	public void setDrawable(int drawable) {
		mDrawable = drawable;
	}

	public int getColor() {
		return mColor;
	}

	public boolean titleIsSingleLine() {
		return mTitleIsSingleLine;
	}

	public void setTitleIsSingleLine(boolean titleIsSingleLine) {
		mTitleIsSingleLine = titleIsSingleLine;
	}

	public ThumbnailerURLFactory getThumbnailerURLFactory() {
		return mThumbnailerURLFactory;
	}

	public void setThumbnailerURLFactory(ThumbnailerURLFactory thumbnailerURLFactory) {
		mThumbnailerURLFactory = thumbnailerURLFactory;
	}

	public boolean isClickable() {
		return mClickable;
	}

	public void setClickable(boolean clickable) {
		mClickable = clickable;
	}
}
