/*
 * Shows the home tab in one of three modes chosen from config: a full-screen logo, a custom layout
 * whose five buttons open configured articles or categories, or a table of featured articles and
 * product categories. In table mode, onResume wires this fragment as the table's data source and
 * delegate, sets the section order and starts an asynchronous load through NeaGestManager. The
 * result comes back through asyncObjectReceived, which stores the contents and commits the table
 * so it queries the data-source methods again. Every table callback maps a section index to
 * articles or categories the same way, falling back to the other list when the section's own list
 * is empty. Taps push a new fragment through NeaGestAppActivity.mTabManager.
 */
package it.mivatra.neagestapp;

import android.content.Context;
import android.os.Bundle;
import android.os.Debug;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.mivatra.helper.NLDeviceHelper;
import it.mivatra.helper.NLLoggerHelper;
import it.mivatra.helper.NLStringHelper;
import it.mivatra.helper.ui.delegate.UITableViewDataSource;
import it.mivatra.helper.ui.delegate.UITableViewDelegate;
import it.mivatra.helper.ui.model.NLIndexPath;
import it.mivatra.helper.ui.model.UITableViewCell;
import it.mivatra.helper.ui.model.UITableViewCellBase;
import it.mivatra.helper.ui.model.UITableViewCellView;
import it.mivatra.helper.ui.widget.UITableView;
import it.mivatra.neagestapp.activity.article.NeaGestArticleActivity;
import it.mivatra.neagestapp.activity.article.NeaGestArticleCategoryActivity;
import it.mivatra.neagestapp.activity.core.NeaGestRootUITableViewFragment;
import it.mivatra.neagestapp.activity.product.NeaGestProductCategoriesFragment;
import it.mivatra.neagestapp.activity.product.NeaGestProductCategoryActivity;
import it.mivatra.neagestapp.core.NeaGestConfigManager;
import it.mivatra.neagestapp.core.NeaGestManager;
import it.mivatra.neagestapp.core.NeaGestThumbnailerURLFactory;
import it.mivatra.neagestapp.core.delegate.NeaGestObjectDelegate;
import it.mivatra.neagestapp.core.model.NeaGestHomeContents;
import it.mivatra.neagestapp.core.model.article.NeaGestArticle;
import it.mivatra.neagestapp.core.model.product.NeaGestProductCategories;
import it.mivatra.neagestapp.core.model.product.NeaGestProductCategory;
import it.mivatra.nlacttionbarsherlockhelper.utils.NLFragmentsTabManagerException;

public class NeaGestHomeFragment extends NeaGestRootUITableViewFragment
		implements NeaGestObjectDelegate<NeaGestHomeContents>, UITableViewDataSource, UITableViewDelegate {
	
	@Override
	public void manageUITableViewException(Exception ex) {
		super.manageException(ex);
	}
	
	/**
	 * Null until the first result arrives and reset to null by a full reload. While null, every
	 * data-source method reports no sections, rows, cells or headers.
	 */
	private NeaGestHomeContents mHomeContents;

	private ProgressBar mProgress;

	/**
	 * Articles come first by default. onResume swaps the two indexes when config asks to invert
	 * articles and products.
	 */
	private int articlesSectionIndex = 0;
	private int productsSectionIndex = 1;
	
	/**
	 * Both flags are read once in onCreateView. When either is set, the table is never wired to a
	 * data source and no data is loaded.
	 */
	private boolean mShowLogoOnly = false;
	private boolean mCustomHome = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The root of this layout is cast to RelativeLayout below in both overlay modes, so it
		// must stay a RelativeLayout.
		View view = inflater.inflate(R.layout.neagest_activity_ui_tableview, container, false);
		mTableView = (UITableView) view.findViewById(R.id.TableView_tableview);
		mProgress = (ProgressBar) view.findViewById(R.id.ProgresBar_tableview);
		mProgress.setVisibility(View.GONE);
		
		
		mShowLogoOnly = NeaGestConfigManager.homeLogoOnly(getActivity());
		mCustomHome = NeaGestConfigManager.homeCustom(getActivity());
		// Logo-only mode wins when both config flags are set.
		if (mShowLogoOnly) {
			RelativeLayout layout = (RelativeLayout) view;
			ImageView logo = new ImageView(getActivity());
			logo.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.home_logo_only));
			logo.setScaleType(ScaleType.FIT_CENTER);
			logo.setBackgroundColor(getResources().getColor(R.color.HomeLogoOnlyBk));
			RelativeLayout.LayoutParams layoutParams =
				    new RelativeLayout.LayoutParams(
				       LayoutParams.FILL_PARENT,
				       LayoutParams.FILL_PARENT);
			logo.setLayoutParams(layoutParams);
			// Added after the table, so the logo fills the fragment and covers the table.
			layout.addView(logo);
		} else if (mCustomHome) {
			RelativeLayout layout = (RelativeLayout) view;
			
			// Inflated without a parent, so the fill-parent layout params are set on it explicitly
			// before it is added.
			View customHome = inflater.inflate(R.layout.neagest_home_custom, null);
			customHome.setBackgroundColor(getResources().getColor(R.color.HomeCustomBk));
			RelativeLayout.LayoutParams layoutParams =
				    new RelativeLayout.LayoutParams(
				       LayoutParams.FILL_PARENT,
				       LayoutParams.FILL_PARENT);
			customHome.setLayoutParams(layoutParams);
			layout.addView(customHome);
			
			// Each handler reads its target id from config at click time, not when the view is
			// built.
			customHome.findViewById(R.id.homeCustomInfo).setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					NLLoggerHelper.log(Log.INFO, NeaGestHomeFragment.this.getActivity().getClass().getName(), "homeCustomInfo clicked");
					showArticle(NeaGestConfigManager.homeCustomArticleIdInfo(NeaGestHomeFragment.this.getActivity()));
				}
			});
			customHome.findViewById(R.id.homeCustomBrand).setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					NLLoggerHelper.log(Log.INFO, NeaGestHomeFragment.this.getActivity().getClass().getName(), "homeCustomBrand clicked");
					showProductCategories(NeaGestConfigManager.homeCustomSpecialCategoriesIds(NeaGestHomeFragment.this.getActivity()), false);
				}
			});
			customHome.findViewById(R.id.homeCustomProducts).setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					NLLoggerHelper.log(Log.INFO, NeaGestHomeFragment.this.getActivity().getClass().getName(), "homeCustomProducts clicked");
					// Uses the same special category ids as the brand button, with the exclude
					// flag set to true instead of false.
					showProductCategories(NeaGestConfigManager.homeCustomSpecialCategoriesIds(NeaGestHomeFragment.this.getActivity()), true);
				}
			});
			customHome.findViewById(R.id.homeCustomPromo).setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					NLLoggerHelper.log(Log.INFO, NeaGestHomeFragment.this.getActivity().getClass().getName(), "homeCustomPromo clicked");
					showArticleCategory(NeaGestConfigManager.homeCustomArticleCategoryIdPromo(NeaGestHomeFragment.this.getActivity()));
				}
			});
			customHome.findViewById(R.id.homeCustomFeatured).setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					NLLoggerHelper.log(Log.INFO, NeaGestHomeFragment.this.getActivity().getClass().getName(), "homeCustomFeatured clicked");
					showArticle(NeaGestConfigManager.homeCustomArticleIdFeatured(NeaGestHomeFragment.this.getActivity()));
				}
			});
			
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!mShowLogoOnly && !mCustomHome) {
			mTableView.mDataSource = this;
			mTableView.mDelegate = this;
			// Runs on every resume. It only ever sets articles to 1 and products to 0, never back
			// to the defaults.
			if (NeaGestConfigManager.invertArticlesWithProducts(getActivity()))
			{
				articlesSectionIndex = 1;
				productsSectionIndex = 0;
			}
			loadHeader();
			// false keeps the existing contents, so the table stays filled while the new request
			// runs.
			loadData(false);
		}
	}	

	private void loadData(boolean removeAll) {
		// The flag stops a second request from starting while one is pending. asyncObjectReceived
		// and refresh clear it.
		if(!mLoadingData) {
			mLoadingData = true;
			// Dropping the contents makes loadHomeContents take its first-load branch, which shows
			// the spinner and disables the GUI.
			if(removeAll){
				mHomeContents = null;
				mTableView.clear();
				loadHeader();
			}
			loadHomeContents();
		}
	}

	private void loadHomeContents(){
		// On a first load the GUI is disabled and the spinner shown. With contents already held,
		// the table is only redrawn from the old data.
		if(mHomeContents == null) {
			enableGUI(false);
			mProgress.setVisibility(View.VISIBLE);
		} else {
			mTableView.commit();
		}
		// The outcome arrives through asyncObjectReceived on success or asyncExceptionReceived on
		// failure.
		NeaGestManager.getInstance().getHomeContentsWithDelegate(getActivity(), this);
	}


	//////////////////////// NeaGestObjectDelegate /////////////////////
	public void asyncExceptionReceived(Exception ex) {
		manageException(ex);
	}

    @Override
    public void manageException(Exception ex) {
        super.manageException(ex);
        // After the base handling, the spinner is hidden and the table recommitted, so it redraws
        // from whatever contents are still held.
        mProgress.setVisibility(View.GONE);
        mTableView.commit();
    }
	
	public void asyncObjectReceived(NeaGestHomeContents object) {
		mHomeContents = object;
		// Clearing the flag here is what allows the next loadData call to send a request.
		mLoadingData = false;
		mProgress.setVisibility(View.GONE);
		enableGUI(true);
		mTableView.commit();
	}

	public void refresh() {
		loadHeader();
		// Resetting the flag first makes loadData(true) start a new request even if one is still
		// pending. loadHeader runs again inside loadData(true).
		mLoadingData = false;
		mProgress.setVisibility(View.GONE);
		loadData(true);
	}

	///////////////////////// UITableViewDataSource ///////////////////
	public int getNumberOfSectionsInTableView(UITableView tableView) {
		NLLoggerHelper.log(
				Log.INFO,
				getActivity().getClass().getName(),
                "getNumberOfSectionsInTableView" + Debug.getNativeHeapAllocatedSize()/1024 + "/"
				+ Debug.getNativeHeapSize()/1024  + " | Free: " + Debug.getNativeHeapFreeSize()/1024 + " | MemoryClass (MB): "
				+ NLDeviceHelper.getMemoryClass(getActivity()));
		// Yields 0, 1 or 2. For example, with 3 articles, 2 categories that have no products, and
		// empty categories hidden, the category list counts as 0 and there is 1 section.
		int count = 0;
		if (mHomeContents != null){
			if (mHomeContents.productCategories != null) {
				// Config decides whether categories without products count. Otherwise only
				// categories holding products are counted.
				if(NeaGestConfigManager.getShowProductCategoryEmpty(getActivity())){
					if (mHomeContents.productCategories.size() > 0)
						count += 1;
				} else {
					if (NeaGestProductCategories.getCountCategoriesWithProduct(mHomeContents.productCategories) > 0)
						count += 1;
				}
			}
			if (mHomeContents.articles != null  && mHomeContents.articles.size() > 0) {
				count += 1;
			}
		}
		return count;
	}

	public int getNumberOfRowsInSection(int section) {
		NLLoggerHelper.log(Log.INFO, getClass().getName(), "getNumberOfRowsInSection");
		int count = 0;
		// Section numbers are positional. With only one list present, a single section 0 exists,
		// and the fallbacks below still give it rows.
		if (mHomeContents == null)
			return count;
		// With only articles or only product categories, one section exists, and it sits at 0,
		// whichever of the two indexes the config gives 0. That section therefore falls back to
		// listing the other contents.
		if (section == articlesSectionIndex){
			if (mHomeContents.articles != null && mHomeContents.articles.size() > 0){
				count = mHomeContents.articles.size();
			} else if (mHomeContents.productCategories != null && getProductCategoryCount() > 0) {
				count = getProductCategoryCount();
			}
		} else if (section == productsSectionIndex) {
			if (mHomeContents.productCategories != null && getProductCategoryCount() > 0) {
				count =getProductCategoryCount();
			} else if (mHomeContents.articles != null && mHomeContents.articles.size() > 0) {
				count = mHomeContents.articles.size();
			}
		}
		return count;
	}
	
	/**
	 * The row, cell, header and selection code all use this count, so they agree with the list
	 * that cells index into. For example, 4 categories with 1 holding products and empty
	 * categories hidden gives 1.
	 */
	public int getProductCategoryCount(){
		return mHomeContents.productCategories != null ?
				NeaGestConfigManager.getShowProductCategoryEmpty(getActivity()) ? 
						mHomeContents.productCategories.size() :
						NeaGestProductCategories.getCountCategoriesWithProduct(mHomeContents.productCategories) :
				0;
	}

	/**
	 * Uses the same section mapping as getNumberOfRowsInSection. A section matching neither index
	 * returns null.
	 */
	public UITableViewCell getCellForRowAtIndexPath(NLIndexPath indexPath) {
		NLLoggerHelper.log(Log.INFO, getClass().getName(), "getCellForRowAtIndexPath");
		if (mHomeContents == null)
			return null;
		// indexPath.row must be below the count that getNumberOfRowsInSection gave for this
		// section, because it indexes the chosen list directly.
		if (indexPath.section == articlesSectionIndex){
			if (mHomeContents.articles != null && mHomeContents.articles.size() > 0){
				return getArticlesCellFor(indexPath);
			} else if (getProductCategoryCount() > 0) {
				return getProductCategoriesCellFor(indexPath);
			}
		} else if (indexPath.section == productsSectionIndex) {
			if (getProductCategoryCount() > 0){
				return getProductCategoriesCellFor(indexPath);
			} else if (mHomeContents.articles != null && mHomeContents.articles.size() > 0) {
				return getArticlesCellFor(indexPath);
			}
		}
		
		return null ;

	}

	@Override
	public UITableViewCellView getViewForHeaderInSection(int section) {
		NLLoggerHelper.log(Log.INFO, getClass().getName(), "getViewForHeaderInSection " + section);
		if (mHomeContents == null)
			return null;
		// Headers follow the same fallback as rows, so a lone section is labelled after the list
		// it actually shows.
		if (section == articlesSectionIndex){
			if (mHomeContents.articles != null && mHomeContents.articles.size() > 0){
				return getArticlesSectionHeader();
			} else if (getProductCategoryCount() > 0) {
				return getProductCategoriesSectionHeader();
			}
		} else if (section == productsSectionIndex) {
			if (getProductCategoryCount() > 0){
				return getProductCategoriesSectionHeader();
			} else if (mHomeContents.articles != null && mHomeContents.articles.size() > 0) {
				return getArticlesSectionHeader();
			}
		} 
		return null;
	}

	@Override
	public UITableViewCellView getViewForFooterInSection(int section) {
		// No section has a footer.
		return null;
	}

	///////////////////////////// UITableViewDelegate //////////////////////////////////
	public void didSelectRowAtIndexPath(NLIndexPath indexPath) {
		if (mHomeContents == null)
			return;
		// Mirrors the mapping in getCellForRowAtIndexPath, so a tap opens the item whose cell was
		// shown in that row.
		if (indexPath.section == articlesSectionIndex){
			if (mHomeContents.articles != null && mHomeContents.articles.size() > 0){
				showArticlesActivity(indexPath);
			} else if (getProductCategoryCount() > 0) {
				showProductCategoriesActivity(indexPath);
			}
		} else if (indexPath.section == productsSectionIndex) {
			if (getProductCategoryCount() > 0){
				showProductCategoriesActivity(indexPath);
			} else if (mHomeContents.articles != null && mHomeContents.articles.size() > 0) {
				showArticlesActivity(indexPath);
			}
		}
	}

	/////////////////////////////// Key Privates /////////////////////////////////////////
	private UITableViewCell getProductCategoriesCellFor(NLIndexPath indexPath){
		NeaGestProductCategory pc = null;
		// With empty categories hidden, the row indexes the filtered list, which matches
		// getProductCategoryCount. That list is rebuilt on each call.
		if(NeaGestConfigManager.getShowProductCategoryEmpty(getActivity())){
			pc = mHomeContents.productCategories.get(indexPath.row);
		} else {
			pc = NeaGestProductCategories.getCategoriesWithProduct(mHomeContents.productCategories).get(indexPath.row); 
		}
		UITableViewCellBase cell = new UITableViewCellBase();
		cell.setTitle(pc.title);
		// The empty placeholder is set first. A thumbnail factory is added only when an image URI
		// exists, so cells without one keep the placeholder.
		cell.setDrawable(NeaGestConfigManager.getCellThumbEmpty());
		
		if(!NLStringHelper.isNullOrEmpty(pc.image)){
			NeaGestThumbnailerURLFactory thumb = new NeaGestThumbnailerURLFactory(getActivity());
			thumb.setUri(pc.image);
			cell.setThumbnailerURLFactory(thumb);
		}
		return cell;
	}
	
	/**
	 * Builds a cell showing only the home logo drawable, with no title or thumbnail.
	 */
	private UITableViewCell getLogoCell(){
		UITableViewCellBase cell = new UITableViewCellBase();
		cell.setDrawable(R.drawable.home_logo);
		return cell;
	}

	private UITableViewCell getArticlesCellFor(NLIndexPath indexPath){
		UITableViewCellBase cell = new UITableViewCellBase();
		NeaGestArticle art = mHomeContents.articles.get(indexPath.row);
		cell.setTitle(art.title);
		cell.setSubtitle(art.categoryTitle);
		// Same placeholder rule as the category cells, using the article's icon URI and its
		// category title as subtitle.
		cell.setDrawable(NeaGestConfigManager.getCellThumbEmpty());
		
		if(!NLStringHelper.isNullOrEmpty(art.icon)){
			NeaGestThumbnailerURLFactory thumb = new NeaGestThumbnailerURLFactory(getActivity());
			thumb.setUri(art.icon);
			cell.setThumbnailerURLFactory(thumb);
		}
		return cell;
	}

	private UITableViewCellView getArticlesSectionHeader(){
		LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A fresh header view is inflated on each call and wrapped as a table cell view.
		LinearLayout view = (LinearLayout) inflater.inflate(R.layout.neagest_section_header_view, null);
		UITableViewCellView viewItem = new UITableViewCellView(view);
		TextView sectionHeader = (TextView)view.findViewById(R.id.TxtView_section_header);
		// The articles section is labelled with the featured string, not a generic articles label.
		sectionHeader.setText(getString(R.string.label_featured));
		return viewItem;
	}

	private UITableViewCellView getProductCategoriesSectionHeader(){
		LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout view = (LinearLayout) inflater.inflate(R.layout.neagest_section_header_view, null);
		UITableViewCellView viewItem = new UITableViewCellView(view);
		TextView sectionHeader = (TextView)view.findViewById(R.id.TxtView_section_header);
		sectionHeader.setText(getString(R.string.label_products));
		return viewItem;
	}

	private void showArticlesActivity(NLIndexPath indexPath){
		if (mHomeContents != null && mHomeContents.articles != null) {
			NeaGestArticle art = mHomeContents.articles.get(indexPath.row);
			showArticle(art.id);
		}
	}
	
	private void showArticle(String articleId) {
		Bundle b = new Bundle();
		b.putString("article_id", articleId);
	
		// The fragment is built by class name with the id in its arguments. A tab-manager
		// exception raised while showing it goes to the tab manager's own handler.
		Fragment frag = Fragment.instantiate(getActivity(), NeaGestArticleActivity.class.getName(), b);
		try {
			NeaGestAppActivity.mTabManager.showFragment(frag, true);
		} catch (NLFragmentsTabManagerException ex) {
			NeaGestAppActivity.mTabManager.manageTabException(ex);
		}
		
	}
	
	private void showArticleCategory(String articleCategoryId) {
		Bundle b = new Bundle();
		b.putString("article_category_id", articleCategoryId);
	
		Fragment frag = Fragment.instantiate(getActivity(), NeaGestArticleCategoryActivity.class.getName(), b);
		try {
			NeaGestAppActivity.mTabManager.showFragment(frag, true);
		} catch (NLFragmentsTabManagerException ex) {
			NeaGestAppActivity.mTabManager.manageTabException(ex);
		}
		
	}
	
	/**
	 * The exclude flag goes into the arguments next to the ids, so the opened fragment receives
	 * both.
	 */
	private void showProductCategories(String[] specialCategoryIds, boolean exclude) {
		Bundle b = new Bundle();
		b.putStringArray("special_categories", specialCategoryIds);
		b.putBoolean("special_categories_exclude", exclude);
		
		Fragment frag = Fragment.instantiate(getActivity(), NeaGestProductCategoriesFragment.class.getName(), b);
		try {
			NeaGestAppActivity.mTabManager.showFragment(frag, true);
		} catch (NLFragmentsTabManagerException ex) {
			NeaGestAppActivity.mTabManager.manageTabException(ex);
		}
	}
	
	private void showProductCategoriesActivity(NLIndexPath indexPath){
		// Picks the category with the same empty-category rule as getProductCategoriesCellFor, so
		// the tapped row resolves to the category shown in it.
		if (mHomeContents != null && mHomeContents.productCategories != null) {
			Bundle b = new Bundle();
			NeaGestProductCategory pc = null;
			if(NeaGestConfigManager.getShowProductCategoryEmpty(getActivity())){
				pc = mHomeContents.productCategories.get(indexPath.row);
			} else {
				pc = NeaGestProductCategories.getCategoriesWithProduct(mHomeContents.productCategories).get(indexPath.row); 
			}
			b.putString("product_category_id", pc.id);
			Fragment frag = Fragment.instantiate(getActivity(), NeaGestProductCategoryActivity.class.getName(), b);
			try {
				NeaGestAppActivity.mTabManager.showFragment(frag, true);
			} catch (NLFragmentsTabManagerException ex) {
				NeaGestAppActivity.mTabManager.manageTabException(ex);
			}
		}
	}

	
}
