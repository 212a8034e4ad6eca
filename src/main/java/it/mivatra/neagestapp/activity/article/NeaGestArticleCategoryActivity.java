/*
 * Shows one article category in a table fragment: a header with its icon and title, an optional
 * HTML description, its articles and, when it has any, its subcategories. onResume makes the
 * fragment the table's data source and delegate and calls loadData, which asks NeaGestManager for
 * the category; the answer comes back through asyncObjectReceived or asyncExceptionReceived. The
 * inherited mLoadingData flag keeps a second load from starting while one is pending; it is
 * cleared when the category arrives or when the description page finishes loading. The section
 * count, row, cell, header and selection methods each work out the same section order from the
 * loaded category, so they must change together.
 */
package it.mivatra.neagestapp.activity.article;

import android.os.Bundle;
import android.os.Debug;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.mivatra.helper.NLDeviceHelper;
import it.mivatra.helper.NLHtmlHelper;
import it.mivatra.helper.NLLoggerHelper;
import it.mivatra.helper.NLStringHelper;
import it.mivatra.helper.ui.delegate.UITableViewDataSource;
import it.mivatra.helper.ui.delegate.UITableViewDelegate;
import it.mivatra.helper.ui.model.NLIndexPath;
import it.mivatra.helper.ui.model.UITableViewCell;
import it.mivatra.helper.ui.model.UITableViewCellBase;
import it.mivatra.helper.ui.model.UITableViewCellView;
import it.mivatra.helper.ui.widget.UIAsyncImageView;
import it.mivatra.helper.ui.widget.UITableView;
import it.mivatra.neagestapp.NeaGestAppActivity;
import it.mivatra.neagestapp.R;
import it.mivatra.neagestapp.activity.core.NeaGestRootUITableViewFragment;
import it.mivatra.neagestapp.core.NeaGestConfigManager;
import it.mivatra.neagestapp.core.NeaGestManager;
import it.mivatra.neagestapp.core.NeaGestThumbnailerURLFactory;
import it.mivatra.neagestapp.core.delegate.NeaGestObjectDelegate;
import it.mivatra.neagestapp.core.model.article.NeaGestArticle;
import it.mivatra.neagestapp.core.model.article.NeaGestArticleCategory;
import it.mivatra.nlacttionbarsherlockhelper.utils.NLFragmentsTabManagerException;

public class NeaGestArticleCategoryActivity extends NeaGestRootUITableViewFragment implements UITableViewDataSource, UITableViewDelegate, NeaGestObjectDelegate<NeaGestArticleCategory> {
	
	/**
	 * Read from the "article_category_id" argument in onCreateView and sent with every request;
	 * selecting a subcategory passes the child's id under the same key.
	 */
	private String mArticleCategoryId;
	/**
	 * Null before the first reply and after refresh; loadArticleCategory and the data source
	 * methods test it to choose between an empty table and the loaded layout.
	 */
	private NeaGestArticleCategory mArticleCategory;
	private ProgressBar mProgress;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		View rootView = inflater.inflate(R.layout.neagest_activity_ui_tableview, container, false);
		// getArguments is null for a fragment created without a Bundle, so callers must pass one,
		// as didSelectRowAtIndexPath does through Fragment.instantiate.
		mArticleCategoryId = getArguments().getString("article_category_id");	
		
		mTableView = (UITableView)rootView.findViewById(R.id.TableView_tableview);	
		mProgress = (ProgressBar)rootView.findViewById(R.id.ProgresBar_tableview);
		// Stays hidden until loadArticleCategory finds no category to show.
		mProgress.setVisibility(View.GONE);

		return rootView;
	}
	
	public void onResume(){
		super.onResume();
		// The wiring is redone on every resume, and loadData(false) fetches the category again
		// while keeping rows already shown, so coming back to this screen updates it without
		// emptying the table.
		mTableView.mDataSource = this;
		mTableView.mDelegate = this;
		loadData(false);
	}
	
	public void loadHeader(){
		// Logs native heap allocated and total size in KB, free KB and the device memory class in
		// MB.
		NLLoggerHelper.log(Log.INFO, getClass().getName(), "loadHeader " + Debug.getNativeHeapAllocatedSize() / 1024L + "/" + Debug.getNativeHeapSize() / 1024L + " | Free: " + Debug.getNativeHeapFreeSize() / 1024L + " | MemoryClass (MB): " + NLDeviceHelper.getMemoryClass(getActivity()));
		
		RelativeLayout view = (RelativeLayout)mInflater.inflate(R.layout.neagest_header_item_view, null);
		UITableViewCellView viewItem =new UITableViewCellView(view);
		
        UIAsyncImageView pictureView = (UIAsyncImageView)view.findViewById(R.id.UIAsyncImageView_neagest_header_item);
        // Both images start from the configured empty placeholders; only the small icon is
        // downloaded, from the category image when it has one, so the large picture keeps its
        // placeholder.
        pictureView.setBackgroundResource(NeaGestConfigManager.getHeaderThumbEmpty());
        
        UIAsyncImageView pictureMiniView = (UIAsyncImageView)view.findViewById(R.id.UIAsyncImageView_neagest_header_item_icon);
		pictureMiniView.setBackgroundResource(NeaGestConfigManager.getHeaderIconThumbEmpty());

		if (!NLStringHelper.isNullOrEmpty(mArticleCategory.image)){
			NeaGestThumbnailerURLFactory thumbFactory  = new NeaGestThumbnailerURLFactory(getActivity());
			thumbFactory.setUri(mArticleCategory.image);
			pictureMiniView.download(thumbFactory);
		}
		
		TextView txtView = (TextView)view.findViewById(R.id.TxtView_neagest_header_item_title);
		txtView.setText(mArticleCategory.title);
		txtView.setMaxLines(2);
		// Called on each non-null reply, so a new header replaces the previous one.
		mTableView.setTableHeaderView(viewItem);
	}
	
	
    private void loadData(boolean removeAll){
    	// A call made while a request is pending is dropped entirely, including the clearing asked
    	// for by removeAll.
    	if (!mLoadingData){
    		mLoadingData = true;
    		// Dropping the category here makes loadArticleCategory see null and show the spinner
    		// with the GUI disabled, instead of redrawing the old rows.
    		if (removeAll){
    			mArticleCategory = null;
    			mTableView.clear();
    		}
	    	loadArticleCategory();
    	}
	}
    
    public void refresh(){
		loadData(true);
	}
	
	private void loadArticleCategory(){
		// No category yet, on the first load or after refresh: block input and show the spinner.
		// Otherwise the current rows are redrawn and the fetch runs with the screen still usable.
		if (mArticleCategory==null){
			enableGUI(false);
			mProgress.setVisibility(View.VISIBLE);
		}else{
			mTableView.commit();
		}
		// The answer arrives later on this fragment through asyncObjectReceived or
		// asyncExceptionReceived.
		NeaGestManager.getInstance().getArticleCategoryWithDelegate(getActivity(), this,mArticleCategoryId);
	}
	
	public void manageException(final Exception e){
		super.manageException(e);
		// After the inherited handling, the spinner is hidden and the table is redrawn with
		// whatever category is still held, possibly none.
		mProgress.setVisibility(View.GONE);
		mTableView.commit();
	}

	@Override
	public void asyncExceptionReceived(Exception exception) {
		manageException(exception);
	}

	@Override
	public void asyncObjectReceived(NeaGestArticleCategory data) {
		// mLoadingData is cleared before the table is rebuilt, so a refresh triggered from here is
		// not ignored. An empty reply (no category) gets no header and no section.
		mArticleCategory = data;
		mLoadingData = false;
		mProgress.setVisibility(View.GONE);
		if (mArticleCategory != null) loadHeader();

		mTableView.commit();
		enableGUI(true);
	}


	@Override
	public int getNumberOfSectionsInTableView(UITableView tableView) {
		if (mArticleCategory==null){
			return 0;
		}else{
		
			// The articles section is always counted, plus one for a non-empty description and one
			// for subcategories. Example: a description and 3 subcategories give 3 sections, 0
			// description, 1 articles, 2 subcategories; with no description, 0 is articles and 1
			// subcategories.
			int sections=1;
			
			if (!NLStringHelper.isNullOrEmpty(mArticleCategory.description)){
				sections++;
			}
			if (mArticleCategory.numberOfSubcategories>0){
				sections++;
			}
			return sections;
		}
	}


	@Override
	public int getNumberOfRowsInSection(int section) {
		if (mArticleCategory==null){
			return 0;
		}else if (!NLStringHelper.isNullOrEmpty(mArticleCategory.description)){//Prima sezione descirzione
			if (section==0){
				return 1; //ho una prima cella con la descrizione
			}else if (mArticleCategory.numberOfSubcategories>0 && section==2){//Sezione 2 sotto categorie
				// Row counts come from the numberOf fields, not from the list sizes, so the
				// subcategories and articles lists must hold at least that many entries or the get
				// calls in the cell and selection methods throw.
				return mArticleCategory.numberOfSubcategories; 
			}
		}else if (mArticleCategory.numberOfSubcategories>0 && section==1){//Sezione 2 sotto categorie
			return mArticleCategory.numberOfSubcategories; 
		}
		// Any section not matched above is the articles section; with zero articles it still
		// reports one row, for the placeholder cell built in getCellForRowAtIndexPath.
		return mArticleCategory.numberOfArticles!=0 ? mArticleCategory.numberOfArticles : 1;
	}
	

	@Override
	public UITableViewCell getCellForRowAtIndexPath(NLIndexPath indexPath) {
		NLLoggerHelper.log(Log.INFO, getClass().getName(), "getNumberOfRowsInSection");
		// Uses the same section mapping as getNumberOfRowsInSection; a section not matched here
		// goes to the articles branch below.
		if (!NLStringHelper.isNullOrEmpty(mArticleCategory.description)){
			if (indexPath.section==0){
				return getArticleCategoryDescriptionCell();
			}else if (mArticleCategory.numberOfSubcategories>0 && indexPath.section==2){
				return getSubArticleCategoryCell(indexPath);
			}
		}else if (mArticleCategory.numberOfSubcategories>0 && indexPath.section==1){
			return getSubArticleCategoryCell(indexPath);
		}
		UITableViewCell cell;
		// With no articles, the single row is a fixed-text cell that cannot be clicked.
		if (mArticleCategory.numberOfArticles==0){
			UITableViewCellBase cellBase = new UITableViewCellBase();
			cellBase.setTitle("Non ci sono Articoli");
			cellBase.setClickable(false);
			cell=cellBase;
		}else {
			cell = getArticleCell(indexPath);
		}
		
		
		return cell;
	}
	
	private UITableViewCell getArticleCategoryDescriptionCell() {
		LinearLayout view = (LinearLayout)mInflater.inflate(R.layout.neagest_webview_view_cell, null);
		UITableViewCellView viewItem =new UITableViewCellView(view);
		viewItem.setClickable(false);
		
		// Each call inflates a fresh web view and loads the HTML again; when the page finishes,
		// mLoadingData is cleared and the GUI is enabled again.
		WebView webview = (WebView)view.findViewById(R.id.WebView_simpleWebView);
		// Set it's web client to know when it has finished loading
        webview.setWebViewClient(new WebViewClient(){
            public void onPageFinished(WebView view, String url){
                super.onPageFinished(view, url);
                mLoadingData = false;
    			enableGUI(true);
            }
        });

		// The page is built by NLHtmlHelper from the category title and description and loaded
		// with no base URL.
		webview.loadDataWithBaseURL(null, NLHtmlHelper.getCreatedHTMLPage(mArticleCategory.title ,mArticleCategory.description, true), "text/html", "UTF-8", null);		
		return viewItem;
	}
	
	private UITableViewCell getSubArticleCategoryCell(NLIndexPath indexPath){
		UITableViewCellBase cell = new UITableViewCellBase();
		// indexPath.row indexes the subcategories list directly, because this section's rows are
		// counted from numberOfSubcategories.
		NeaGestArticleCategory subcategory = mArticleCategory.subcategories.get(indexPath.row);
		
		cell.setTitle(subcategory.title);
		// The empty placeholder is set first, and a thumbnail factory is attached only for a
		// non-empty image, so cells without one keep the placeholder.
		cell.setDrawable(NeaGestConfigManager.getCellThumbEmpty());
		
		if (!NLStringHelper.isNullOrEmpty(subcategory.image)){
			NeaGestThumbnailerURLFactory thumbFactory  = new NeaGestThumbnailerURLFactory(getActivity());
			thumbFactory.setUri(subcategory.image);
			cell.setThumbnailerURLFactory(thumbFactory);
		}
		
		return cell;
	}
	
	private UITableViewCell getArticleCell(NLIndexPath indexPath){
		UITableViewCellBase cell = new UITableViewCellBase();
		// Same rule as subcategory cells: row indexes the articles list, and the placeholder
		// remains unless an icon is given.
		NeaGestArticle article = mArticleCategory.articles.get(indexPath.row);
		
		cell.setTitle(article.title);
		cell.setDrawable(NeaGestConfigManager.getCellThumbEmpty());
		
		if (!NLStringHelper.isNullOrEmpty(article.icon)){
			NeaGestThumbnailerURLFactory thumbFactory  = new NeaGestThumbnailerURLFactory(getActivity());
			thumbFactory.setUri(article.icon);
			cell.setThumbnailerURLFactory(thumbFactory);
		}
		
		return cell;
	}

	@Override
	public UITableViewCellView getViewForHeaderInSection(int section) {
		// Only the subcategories section, index 2 with a description and 1 without, gets a header;
		// every other section returns null.
		if (!NLStringHelper.isNullOrEmpty(mArticleCategory.description)){//Prima sezione descirzione
			if (mArticleCategory.numberOfSubcategories>0 && section==2){//Sezione 2 sotto categorie
				return getSubArticleCategorySectionHeader(); 
			}
		}else if (mArticleCategory.numberOfSubcategories>0 && section==1){//Sezione 2 sotto categorie
			return getSubArticleCategorySectionHeader(); 
		}
		return null;
	}
	
	private UITableViewCellView getSubArticleCategorySectionHeader(){
		LinearLayout view = (LinearLayout)mInflater.inflate(R.layout.neagest_section_header_view, null);
		UITableViewCellView viewItem =new UITableViewCellView(view);
		TextView titleView = (TextView)view.findViewById(R.id.TxtView_section_header);
		titleView.setText("Sotto Categorie");
		return viewItem;
	}


	@Override
	public UITableViewCellView getViewForFooterInSection(int section) {
		return null;
	}

	@Override
	public void didSelectRowAtIndexPath(NLIndexPath indexPath) {
	
		// A row in the subcategories section opens a new instance of this same fragment for the
		// child id, shown through the shared tab manager; tab errors go to the manager's own
		// handler.
		if (!NLStringHelper.isNullOrEmpty(mArticleCategory.description)){
			//Prima sezione descirzione
			if (mArticleCategory.numberOfSubcategories>0 && indexPath.section==2){//Sezione 2 sotto categorie
				NeaGestArticleCategory subcategory = mArticleCategory.subcategories.get(indexPath.row);
				Bundle args = new Bundle();
				args.putString("article_category_id", subcategory.id);
				Fragment newFragment = Fragment.instantiate(getActivity(), NeaGestArticleCategoryActivity.class.getName(), args);
				try {
					NeaGestAppActivity.mTabManager.showFragment(newFragment, true);
				} catch (NLFragmentsTabManagerException e) {
					NeaGestAppActivity.mTabManager.manageTabException(e);
				}	
				return;
			}
		}else if (mArticleCategory.numberOfSubcategories>0 && indexPath.section==1){//Sezione 2 sotto categorie
			NeaGestArticleCategory subcategory = mArticleCategory.subcategories.get(indexPath.row);
			Bundle args = new Bundle();
			args.putString("article_category_id", subcategory.id);
			Fragment newFragment = Fragment.instantiate(getActivity(), NeaGestArticleCategoryActivity.class.getName(), args);
			try {
				NeaGestAppActivity.mTabManager.showFragment(newFragment, true);
			} catch (NLFragmentsTabManagerException e) {
				NeaGestAppActivity.mTabManager.manageTabException(e);
			}	
			return;
		}
		// Any other section is treated as articles: it opens NeaGestArticleActivity with both the
		// current category id and the article id.
		NeaGestArticle article = mArticleCategory.articles.get(indexPath.row);
		Bundle args = new Bundle();
		args.putString("article_category_id", mArticleCategoryId);
		args.putString("article_id", article.id);
		Fragment newFragment = Fragment.instantiate(getActivity(), NeaGestArticleActivity.class.getName(), args);
		try {
			NeaGestAppActivity.mTabManager.showFragment(newFragment, true);
		} catch (NLFragmentsTabManagerException e) {
			NeaGestAppActivity.mTabManager.manageTabException(e);
		}	
	}
	
	public void manageUITableViewException(final Exception e){
		// Unlike manageException, this runs only the inherited handling and leaves the spinner and
		// table as they are.
		super.manageException(e);
	}

}
