/*
 * Builds a static, grouped list in the style of a table inside three stacked containers: header,
 * sections and footer, all filled by commit. commit asks mDataSource for section and row counts
 * and mDelegate for section headers and cell data, inflating one section layout per section and
 * one row layout per row; with rounded sections it picks top, middle, bottom or single row
 * layouts. setupItem fills each row either as a text and image cell (UITableViewCellBase, with an
 * optional async thumbnail through UIAsyncImageView) or as a custom view cell
 * (UITableViewCellView). Clicks report the row's NLIndexPath to the delegate. Each commit rebuilds
 * every section from scratch and reuses no row views.
 */
package it.mivatra.helper.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import it.mivatra.helper.NLLoggerHelper;
import it.mivatra.helper.R;
import it.mivatra.helper.ui.delegate.UITableViewDataSource;
import it.mivatra.helper.ui.delegate.UITableViewDelegate;
import it.mivatra.helper.ui.model.NLIndexPath;
import it.mivatra.helper.ui.model.UITableViewCell;
import it.mivatra.helper.ui.model.UITableViewCellBase;
import it.mivatra.helper.ui.model.UITableViewCellView;

public class UITableView extends LinearLayout {
	/**
	 * Both mDataSource and mDelegate must be set before commit, otherwise the sections stay empty;
	 * the delegate also receives any exception thrown while building.
	 */
	public UITableViewDataSource mDataSource;
	public UITableViewDelegate mDelegate;
	/**
	 * Switches commit to the rounded section and rounded row layouts.
	 */
	public boolean mHasRoundedSection = false;
	
	private LayoutInflater mInflater;
	private LinearLayout mContainerHeader;
	private LinearLayout mContainerSections;
	private LinearLayout mContainerFooter;
	private UITableViewCellView mHeaderView;
	private UITableViewCellView mFooterView;
	
	public UITableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOrientation(LinearLayout.VERTICAL);
		
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		mContainerHeader = (LinearLayout) mInflater.inflate(R.layout.nl_ui_tableview_container_header, null);
		LinearLayout.LayoutParams container_header_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The order of the three addView calls sets the vertical order: header, sections, footer.
		this.addView(mContainerHeader, container_header_params);

		mContainerSections = (LinearLayout) mInflater.inflate(R.layout.nl_ui_tableview_container_sections, null);
		LinearLayout.LayoutParams container_sections_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		this.addView(mContainerSections, container_sections_params);

		mContainerFooter = (LinearLayout) mInflater.inflate(R.layout.nl_ui_tableview_container_footer, null);
		LinearLayout.LayoutParams container_footer_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		this.addView(mContainerFooter, container_footer_params);
	}
	
	public void setHasRoundedSection(boolean hasRoundedSection){
		mHasRoundedSection = hasRoundedSection;
	}

	public void setTableHeaderView(UITableViewCellView viewItemHeader){
		// Takes effect only on the next commit with headerRefresh true.
		mHeaderView = viewItemHeader;
	}
	
	public void setTableFooterView(UITableViewCellView viewItemFooter){
		mFooterView = viewItemFooter;
	}
	
	private NLIndexPath getIndexPathFor(int section, int row){
		NLIndexPath indexPath = new NLIndexPath();
		indexPath.section = section;
		indexPath.row = row;
		return indexPath;
	}

	public void commit() {
		this.commit(true, true);
	}
	
	/**
	 * Passing false for headerRefresh or footerRefresh leaves that container as it is, while the
	 * sections are always cleared and rebuilt.
	 */
	public void commit(boolean headerRefresh, boolean footerRefresh) {
		try {
			NLLoggerHelper.log(Log.INFO, getClass().getName(), "commit");
			
			if (headerRefresh) {
				clearContainerHeader();
				if (mHeaderView != null) {
					mHeaderView.setClickable(mHeaderView.isClickable());
					View itemContainer = mHeaderView.getView();
					if (itemContainer != null) {
						// The header container was emptied just above, so the same header view can
						// be added again on each commit without still having this container as its
						// parent.
						mContainerHeader.addView(itemContainer);
					}
				}
			}
			
			if (footerRefresh) {
				clearContainerFooter();
				if (mFooterView != null) {
					mFooterView.setClickable(mFooterView.isClickable());
					View itemContainer = mFooterView.getView();
					if (itemContainer != null) {
						mContainerFooter.addView(itemContainer);
					}
				}
			}
			
			clearContainerSections();
			
			if(mDataSource != null && mDelegate != null){
				int numberOfSections = mDataSource.getNumberOfSectionsInTableView(this);
	
				if (numberOfSections != 0) {
					for (int section = 0; section < numberOfSections; section++){
						int numberOfRows = mDataSource.getNumberOfRowsInSection(section);
						
						LinearLayout sectionContainer;
						if (mHasRoundedSection) {
							sectionContainer = (LinearLayout) mInflater.inflate(R.layout.nl_ui_tableview_rounded_section, null);
						} else {
							sectionContainer = (LinearLayout) mInflater.inflate(R.layout.nl_ui_tableview_section, null);
						}
						LinearLayout sectionHeader = (LinearLayout) sectionContainer.findViewById(R.id.sectionHeader);
						LinearLayout sectionButtons = (LinearLayout) sectionContainer.findViewById(R.id.sectionButtons);
						
						// A null header leaves the section's header area empty.
						UITableViewCellView itemHeader = mDelegate.getViewForHeaderInSection(section);
						if (itemHeader != null) {
							itemHeader.setClickable(itemHeader.isClickable());
							View itemContainer = itemHeader.getView();
							if (itemContainer != null) {
								sectionHeader.addView(itemContainer);
							}
						}
						
						// A section with zero rows is still added below, showing only its header.
						if (numberOfRows > 0){
							if (mHasRoundedSection) {
								// Row layouts by position: with 3 rows, row 0 is top, row 1 middle
								// and row 2 bottom; with 2 rows it is top then bottom, with no
								// middle.
								if (numberOfRows > 1) {
									for(int row = 0; row < numberOfRows; row++){
										NLIndexPath indexPath = getIndexPathFor(section, row);
				
										UITableViewCell itemData = mDelegate.getCellForRowAtIndexPath(indexPath);
										
										View itemView;
										if (row == 0) {
											itemView = mInflater.inflate(R.layout.nl_ui_tableview_list_item_rounded_top, null);
										} else if (row == numberOfRows - 1) {
											itemView = mInflater.inflate(R.layout.nl_ui_tableview_list_item_rounded_bottom, null);
										} else {
											itemView = mInflater.inflate(R.layout.nl_ui_tableview_list_item_rounded_middle, null);
										}
				
										setupItem(itemView, itemData, indexPath);

										// A null cell from the delegate throws here and ends up in
										// the catch below.
										itemView.setClickable(itemData.isClickable());
										
										sectionButtons.addView(itemView);
									}
								} else if (numberOfRows == 1) {
									View itemView = mInflater.inflate(R.layout.nl_ui_tableview_list_item_rounded_single, null);
									
									NLIndexPath indexPath = getIndexPathFor(section, 0);
									UITableViewCell itemData = mDelegate.getCellForRowAtIndexPath(indexPath);
									
									setupItem(itemView, itemData, indexPath);
									
									itemView.setClickable(itemData.isClickable());
									
									sectionButtons.addView(itemView);
								}
							} else {
								for(int row = 0; row < numberOfRows; row++){
									NLIndexPath indexPath = getIndexPathFor(section, row);
			
									UITableViewCell itemData = mDelegate.getCellForRowAtIndexPath(indexPath);
									View itemView = mInflater.inflate(R.layout.nl_ui_tableview_list_item, null);
			
									setupItem(itemView, itemData, indexPath);

									itemView.setClickable(itemData.isClickable());
									
									sectionButtons.addView(itemView);
								}
							}
						}
						
						mContainerSections.addView(sectionContainer);
					}
				}
			}
		} catch (Exception e){
			// An exception stops the build partway, leaving the sections already added on screen.
			mDelegate.manageUITableViewException(e);
		}
	}

	/**
	 * A cell of any other type leaves the inflated row unfilled, though commit still adds it.
	 */
	private void setupItem(View itemView, UITableViewCell data, NLIndexPath indexPath){
		NLLoggerHelper.log(Log.INFO, getClass().getName(), "setupItem");
		
		if(data instanceof UITableViewCellBase){
			setupBasicItem(itemView, (UITableViewCellBase)data, indexPath);
		} else if(data instanceof UITableViewCellView){
			setupViewItem(itemView, (UITableViewCellView)data, indexPath);
		}
	}

	private void setupBasicItem(View itemView, UITableViewCellBase data, final NLIndexPath indexPath){
		NLLoggerHelper.log(Log.INFO, getClass().getName(), "setupBasicItem");
		
		// Hidden at first; for thumbnail cells it is handed to UIAsyncImageView, which shows it
		// while downloading.
		ProgressBar progress = (ProgressBar) itemView.findViewById(R.id.progress);
		
		if (progress != null) {
			progress.setVisibility(View.GONE);
		}
		
		// A value of -1 or lower means no image. For the title color only -1 means none, since
		// every opaque color is a negative int.
		if(data.getDrawable() > -1)
			((ImageView)itemView.findViewById(R.id.image)).setBackgroundResource(data.getDrawable());
		
		// A null subtitle hides the subtitle view instead of leaving it blank.
		if(data.getSubtitle() != null){
			((TextView) itemView.findViewById(R.id.subtitle)).setText(data.getSubtitle());
			((TextView) itemView.findViewById(R.id.subtitle)).setSingleLine(false);
		} else {
			((TextView) itemView.findViewById(R.id.subtitle)).setVisibility(View.GONE);
		}
		
		((TextView) itemView.findViewById(R.id.title)).setText(data.getTitle());
		if(data.getColor() != -1)
			((TextView) itemView.findViewById(R.id.title)).setTextColor(data.getColor());
		((TextView) itemView.findViewById(R.id.title)).setSingleLine(data.titleIsSingleLine());
		
		if (data.getThumbnailerURLFactory() != null){
			// The row layout's image view must be a UIAsyncImageView for this cast to succeed.
			UIAsyncImageView imgView = (UIAsyncImageView) itemView.findViewById(R.id.image);
			imgView.setProgressBar(progress);
			imgView.download(data.getThumbnailerURLFactory());
		}
		
		// The index path is kept as the tag and read back in onClick, so the listener reports the
		// row it belongs to.
		itemView.setTag(indexPath);
		if (data.isClickable()) {
			itemView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mDelegate != null){
						mDelegate.didSelectRowAtIndexPath((NLIndexPath) v.getTag());
					}
				}
			});
		} else {
			((ImageView)itemView.findViewById(R.id.chevron)).setVisibility(View.GONE);
		}
	}

	/**
	 * Places the cell's own view inside the row's itemContainer, filling it, and gives only
	 * clickable cells a listener, attached to the container rather than the row.
	 */
	private void setupViewItem(View itemView, UITableViewCellView data, final NLIndexPath indexPath){
		NLLoggerHelper.log(Log.INFO, getClass().getName(), "setupViewItem");
		
		View view = data.getView();
		
		LinearLayout itemContainer;
		LayoutParams params;
		if(view != null){
			itemContainer = (LinearLayout) itemView.findViewById(R.id.itemContainer);
			// Empties the container first so the cell's view is its only child.
			itemContainer.removeAllViews();
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			itemContainer.addView(data.getView(), params);
			if (data.isClickable()) {
				itemContainer.setTag(indexPath);
				itemContainer.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(mDelegate != null){
							mDelegate.didSelectRowAtIndexPath((NLIndexPath) v.getTag());
						}
					}
				});
			}
		}
	}

	/**
	 * Drops the header view so later commits show none, while the footer view is kept and shown
	 * again by the next commit with footerRefresh true.
	 */
	public void clear(){
		mHeaderView = null;
		clearContainerHeader();
		clearContainerSections();
		clearContainerFooter();
	}

	public void clearContainerHeader(){
		if (mContainerHeader != null) {
			mContainerHeader.removeAllViews();
		}
	}

	public void clearContainerSections(){
		if (mContainerSections != null) {
			mContainerSections.removeAllViews();
		}
	}

	public void clearContainerFooter(){
		if (mContainerFooter != null) {
			mContainerFooter.removeAllViews();
		}
	}
}
