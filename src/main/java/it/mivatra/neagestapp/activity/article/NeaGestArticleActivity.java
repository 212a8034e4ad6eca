/*
 * Shows one article, fetched by the id passed in the fragment arguments under "article_id", as a
 * table with a header (image, icon and title) and a single row that holds the article body in a
 * WebView. Each resume wires the table to this fragment and starts a fetch through NeaGestManager,
 * and the reply comes back in asyncObjectReceived or asyncExceptionReceived. The mLoadingData flag
 * is set when a fetch starts and keeps a second fetch from starting until the reply or the
 * WebView's page-finished callback clears it. mArticle drives what is shown: while it is null the
 * table has no rows and no header is built.
 */
package it.mivatra.neagestapp.activity.article;

import android.os.Bundle;
import android.os.Debug;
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
import it.mivatra.helper.NLUIHelper;
import it.mivatra.helper.ui.delegate.UITableViewDataSource;
import it.mivatra.helper.ui.delegate.UITableViewDelegate;
import it.mivatra.helper.ui.model.NLIndexPath;
import it.mivatra.helper.ui.model.UITableViewCell;
import it.mivatra.helper.ui.model.UITableViewCellView;
import it.mivatra.helper.ui.widget.UIAsyncImageView;
import it.mivatra.helper.ui.widget.UITableView;
import it.mivatra.neagestapp.R;
import it.mivatra.neagestapp.activity.core.NeaGestRootUITableViewFragment;
import it.mivatra.neagestapp.core.NeaGestConfigManager;
import it.mivatra.neagestapp.core.NeaGestManager;
import it.mivatra.neagestapp.core.NeaGestThumbnailerURLFactory;
import it.mivatra.neagestapp.core.delegate.NeaGestObjectDelegate;
import it.mivatra.neagestapp.core.model.article.NeaGestArticle;

public class NeaGestArticleActivity extends NeaGestRootUITableViewFragment implements UITableViewDataSource, UITableViewDelegate, NeaGestObjectDelegate<NeaGestArticle>
{
	private ProgressBar mProgress;
	/**
	 * Last article received. It is null before the first reply, after a refresh clears it, or when
	 * the reply carried no article.
	 */
	private NeaGestArticle mArticle;
	/**
	 * Read from the arguments in onCreateView and sent with every fetch. A missing key leaves it
	 * null.
	 */
	private String mArticleId;
	
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	super.onCreateView(inflater, container, savedInstanceState);
    	
		View view = inflater.inflate(R.layout.neagest_activity_ui_tableview, container, false);
		
		// The fragment must be created with an arguments Bundle, because getArguments() is
		// dereferenced directly.
		this.mArticleId = this.getArguments().getString("article_id");
		
		this.mTableView = (UITableView)view.findViewById(R.id.TableView_tableview);
		this.mProgress = (ProgressBar)view.findViewById(R.id.ProgresBar_tableview);
		// The spinner starts hidden, and loadArticle shows it only while there is no article to
		// display.
		this.mProgress.setVisibility(View.GONE);
		
        return view;
    }	
    

	@Override public void onResume()
	{
		super.onResume();
		
        // datasource e delegate
        mTableView.mDataSource = this;
        mTableView.mDelegate = this;
		
        // Runs on every resume, not only the first. When an article is already held, the old
        // content stays on screen while a fresh copy is fetched.
        this.loadData(false);
	}
	
	/**
	 * With removeAll true, the current article and rows are dropped first, so the next fetch shows
	 * the spinner and a blank table instead of the old content. The whole call is skipped while a
	 * fetch is in flight.
	 */
	private void loadData(boolean removeAll) 
	{
		// carico l'articolo
		if(!mLoadingData)
		{
			this.mLoadingData = true;
			
			if(removeAll) 
			{ 
				mArticle = null; 
				mTableView.clear(); 
			}
			
			this.loadArticle();
		}
	}	
	
	@Override public void refresh() {
		this.loadData(true);
	}
	
	@Override public void loadHeader() {
		// Logs native heap use in KB, using integer division of byte counts by 1024, so 1,572,864
		// bytes logs as 1536, together with the device memory class in MB.
		NLLoggerHelper.log(Log.INFO, this.getClass().getName(), "loadHeader " + Debug.getNativeHeapAllocatedSize()/1024 + "/" + Debug.getNativeHeapSize()/1024 + " | Free: " + Debug.getNativeHeapFreeSize()/1024 + " | MemoryClass (MB): " + NLDeviceHelper.getMemoryClass(this.getActivity()));
		
		RelativeLayout view = (RelativeLayout)mInflater.inflate(R.layout.neagest_header_item_view, null);
		UITableViewCellView viewItem = new UITableViewCellView(view);
		
		UIAsyncImageView headerImageView = (UIAsyncImageView)view.findViewById(R.id.UIAsyncImageView_neagest_header_item);
		// The empty placeholder is set first, so an article with no image, or one whose download
		// has not finished, still shows a background.
		headerImageView.setBackgroundResource(NeaGestConfigManager.getHeaderThumbEmpty());
		if(!NLStringHelper.isNullOrEmpty(mArticle.image))
		{
			// The header picture uses the SMART thumbnail type, while the icon below uses the
			// factory's default type.
			NeaGestThumbnailerURLFactory thumbFactory = new NeaGestThumbnailerURLFactory(this.getActivity(), NeaGestThumbnailerURLFactory.ThumbnailType.SMART);
			thumbFactory.setUri(mArticle.image);
			
			// set progressBar 
			ProgressBar progressBar = (ProgressBar)view.findViewById(R.id.progressHeader);
			headerImageView.setProgressBar(progressBar);
			
			// set downloaded images
			headerImageView.download(thumbFactory);
		}
		
		UIAsyncImageView iconImageView = (UIAsyncImageView)view.findViewById(R.id.UIAsyncImageView_neagest_header_item_icon);
		iconImageView.setBackgroundResource(NeaGestConfigManager.getHeaderIconThumbEmpty());
		if(!NLStringHelper.isNullOrEmpty(mArticle.icon))
		{
			NeaGestThumbnailerURLFactory thumbFactory = new NeaGestThumbnailerURLFactory(this.getActivity());
			
			// set progressBar 
			ProgressBar progressBar = (ProgressBar)view.findViewById(R.id.progressIcon);
			iconImageView.setProgressBar(progressBar);
			
			thumbFactory.setUri(mArticle.icon);

			// set downloaded images
			iconImageView.download(thumbFactory);
		}
		
		TextView txtView = (TextView)view.findViewById(R.id.TxtView_neagest_header_item_title);	
		txtView.setText(mArticle.title);
		txtView.setMaxLines(2);
		
		// A new header view is built and set on each call, so every successful reply replaces the
		// previous header.
		this.mTableView.setTableHeaderView(viewItem);
	}	
	
	private void loadArticle()
	{
		// On the first load, or after a refresh has cleared the article, the GUI is blocked and
		// the spinner shown. Otherwise the table is committed with the article already held, so it
		// stays visible during the re-fetch.
		if(this.mArticle == null) {
			this.enableGUI(false);
			this.mProgress.setVisibility(View.VISIBLE);
		}
		else {
			this.mTableView.commit();
		}
		
		// The call is asynchronous, and this fragment is the delegate that receives either the
		// article or the exception.
		NeaGestManager.getInstance().getArticleWithDelegate(this.getActivity(), this, this.mArticleId);
	}
	
	@Override public void manageException(Exception e)
	{
		super.manageException(e);
		// Hides the spinner and redraws the table with whatever article is still held, which may
		// be none.
		this.mProgress.setVisibility(View.GONE);
		this.mTableView.commit();
	}
	
	@Override public void asyncExceptionReceived(Exception e)
	{
		this.manageException(e);
	}
	
	
	@Override public void asyncObjectReceived(NeaGestArticle data)
	{
        // The article is stored before loadHeader, which reads its image, icon and title, and
        // before commit, which makes the row count go from 0 to 1. An empty reply (no article)
        // gets no header and no row.
        this.mArticle = data;
        
		this.mLoadingData = false;
		this.mProgress.setVisibility(View.GONE);
		
		if (this.mArticle != null) this.loadHeader();
		
		this.mTableView.commit();
		this.enableGUI(true);
	}
	
    @Override public int getNumberOfSectionsInTableView(UITableView tableView) {
        return 1;
    }

    @Override public int getNumberOfRowsInSection(int section) 
    {
    	// There is at most one row, because the whole article body sits in a single WebView cell.
    	return (this.mArticle == null) ? 0 : 1;
    }
    
    @Override public UITableViewCell getCellForRowAtIndexPath(NLIndexPath indexPath) 
    {
    	NLLoggerHelper.log(Log.INFO, this.getClass().getName(), "getNumberOfRowsInSection");
    	
    	LinearLayout view = (LinearLayout)mInflater.inflate(R.layout.neagest_webview_view_cell, null);
    	UITableViewCellView viewItem = new UITableViewCellView(view);
		viewItem.setClickable(false);
		
		WebView webview = (WebView)view.findViewById(R.id.WebView_simpleWebView);
		// The page finishes rendering after the reply has arrived, so onPageFinished clears the
		// loading flag and re-enables the GUI a second time, once the body is visible.
		webview.setWebViewClient(new WebViewClient(){
			@Override public void onPageFinished(WebView view, String url)
			{
		        mLoadingData = false;
		        enableGUI(true);
			}
			
			// links in the article open in the external browser
			@Override public boolean shouldOverrideUrlLoading(WebView view, String url) {  
				NLUIHelper.browser(NeaGestArticleActivity.this.getActivity(), url);
		        return true;  
		    } 
		});
		
		// This cell is requested only when the row count is 1, which requires mArticle to be
		// non-null, so its fields are read directly.
		String htmlText = NLHtmlHelper.getCreatedHTMLPage(this.mArticle.title, this.mArticle.fullText, false);
		// The page is loaded as UTF-8 text, not as a data: URL, so non-ASCII text renders correctly
		// and a '%' or '#' in the title or body is shown as it is.
		webview.loadDataWithBaseURL(null, htmlText, "text/html", "UTF-8", null); 

		return viewItem;
    }
    
	@Override public UITableViewCellView getViewForHeaderInSection(int section) { return null; }
	@Override public UITableViewCellView getViewForFooterInSection(int section) { return null; }
	

	/**
	 * The single row is not clickable, and selecting it does nothing.
	 */
	@Override public void didSelectRowAtIndexPath(NLIndexPath indexPath)
	{
	}
	
	/**
	 * Table errors go to the base handler only, leaving the spinner and the table as they are.
	 */
	@Override public void manageUITableViewException(Exception e) {
		super.manageException(e);
	}
}
