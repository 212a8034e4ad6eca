/*
 * Lists the article categories fetched from NeaGestManager and opens the chosen one in a new
 * fragment. Every resume wires the table to this fragment, resets the loading flag and starts a
 * fetch. The reply arrives in asyncObjectReceived or asyncExceptionReceived, after which commit
 * makes the table ask again for its row count and cells. Together, mCategories and the inherited
 * mLoadingData flag decide what the table shows: the categories, nothing while a first fetch runs,
 * or one placeholder row. Tapping a category passes its id to NeaGestArticleCategoryActivity
 * through the app's shared tab manager.
 */
package it.mivatra.neagestapp.activity.article;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import it.mivatra.helper.NLLoggerHelper;
import it.mivatra.helper.NLStringHelper;
import it.mivatra.helper.ui.delegate.UITableViewDataSource;
import it.mivatra.helper.ui.delegate.UITableViewDelegate;
import it.mivatra.helper.ui.model.NLIndexPath;
import it.mivatra.helper.ui.model.UITableViewCell;
import it.mivatra.helper.ui.model.UITableViewCellBase;
import it.mivatra.helper.ui.model.UITableViewCellView;
import it.mivatra.helper.ui.widget.UITableView;
import it.mivatra.neagestapp.NeaGestAppActivity;
import it.mivatra.neagestapp.R;
import it.mivatra.neagestapp.activity.core.NeaGestRootUITableViewFragment;
import it.mivatra.neagestapp.core.NeaGestConfigManager;
import it.mivatra.neagestapp.core.NeaGestManager;
import it.mivatra.neagestapp.core.NeaGestThumbnailerURLFactory;
import it.mivatra.neagestapp.core.delegate.NeaGestObjectDelegate;
import it.mivatra.neagestapp.core.model.article.NeaGestArticleCategory;
import it.mivatra.nlacttionbarsherlockhelper.utils.NLFragmentsTabManagerException;

public class NeaGestArticleCategoriesFragment extends NeaGestRootUITableViewFragment implements UITableViewDataSource, UITableViewDelegate, NeaGestObjectDelegate<NeaGestArticleCategory[]>
{
	private ProgressBar mProgress;
	/**
	 * Null until the first reply and after a refresh. For the row logic, an empty array counts the
	 * same as null.
	 */
	private NeaGestArticleCategory[] mCategories;
	
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	super.onCreateView(inflater, container, savedInstanceState);
    	
		View view = inflater.inflate(R.layout.neagest_activity_ui_tableview, container, false);
		this.mTableView = (UITableView)view.findViewById(R.id.TableView_tableview);
		this.mProgress = (ProgressBar)view.findViewById(R.id.ProgresBar_tableview);
		this.mProgress.setVisibility(View.GONE);
		
        return view;
    }	
    
	@Override public void onResume()
	{
		super.onResume();
		
        // datasource e delegate
        mTableView.mDataSource = this;
        mTableView.mDelegate = this;
		
        this.loadHeader();
        
		// Clearing the flag before loadData means its guard never blocks a resume, even if an
		// earlier fetch had not yet replied.
		this.mLoadingData = false;
		this.mProgress.setVisibility(View.GONE);
		this.loadData(false);
	}
	
	private void loadData(boolean removeAll) 
	{
		// carico le categorie
		if(!mLoadingData)
		{
			this.mLoadingData = true;
			
			if(removeAll) 
			{ 
				mCategories = null; 
				mTableView.clear(); 
				
				// Besides clearing the rows, the header is rebuilt, and the null mCategories makes
				// loadArticleCategories show the spinner.
				this.loadHeader();
			}
			
			this.loadArticleCategories();
		}
	}
	
	private void loadArticleCategories()
	{
		// When categories are already shown, they are committed and kept visible during the
		// re-fetch. Otherwise the GUI is blocked behind the spinner.
		if(this.mCategories == null) {
			this.enableGUI(false);
			this.mProgress.setVisibility(View.VISIBLE);
		}
		else {
			this.mTableView.commit();
		}
		
		// The call is asynchronous, and this fragment receives either the category array or the
		// exception.
		NeaGestManager.getInstance().getArticleCategoriesWithDelegate(this.getActivity(), this);
	}
	
	@Override public void asyncExceptionReceived(Exception e)
	{
		this.manageException(e);
	}
	
	@Override public void manageException(Exception e)
	{
		super.manageException(e);
		this.mProgress.setVisibility(View.GONE);
		this.mTableView.commit();
	}
	
	@Override public void asyncObjectReceived(NeaGestArticleCategory[] data)
	{
        // A null reply is stored as it is and, once loading has finished, yields the single
        // placeholder row.
        this.mCategories = data;
        
		this.mLoadingData = false;
		this.mProgress.setVisibility(View.GONE);
		this.enableGUI(true);
		
		this.mTableView.commit();
	}
	
	@Override public void refresh() {
		// The flag is reset first so that a refresh always starts a new fetch, even while another
		// one is running.
		this.mLoadingData = false;
		this.mProgress.setVisibility(View.GONE);
		this.loadData(true);
	}
	
    @Override public int getNumberOfSectionsInTableView(UITableView tableView) {
    	NLLoggerHelper.log(Log.INFO, this.getClass().getName(), "getNumberOfSectionsInTableView");
        return 1;
    }

    @Override public int getNumberOfRowsInSection(int section) 
    {
    	NLLoggerHelper.log(Log.INFO, this.getClass().getName(), "getNumberOfSectionsInTableView");
    	
    	// one placeholder row when there are no categories and nothing is loading
    	return ((this.mCategories != null && this.mCategories.length != 0) || this.mLoadingData) ? ((this.mCategories == null) ? 0 : this.mCategories.length) : 1;
    }
    
    @Override public UITableViewCell getCellForRowAtIndexPath(NLIndexPath indexPath) 
    {
    	// This is the same non-empty test used by the row count, so indexPath.row stays inside the
    	// array here. Otherwise the only row is the placeholder.
    	if(this.mCategories != null && this.mCategories.length > 0) { 
			UITableViewCellBase cell = new UITableViewCellBase();

			NeaGestArticleCategory category = this.mCategories[indexPath.row];
			
			cell.setTitle(category.title);
			
			// check image / icon
			cell.setDrawable(NeaGestConfigManager.getCellThumbEmpty());
			// The empty thumbnail stays unless the category has an image, in which case a
			// thumbnailer factory is attached for it.
			if(!NLStringHelper.isNullOrEmpty(category.image)) {
				NeaGestThumbnailerURLFactory thumbFactory = new NeaGestThumbnailerURLFactory(this.getActivity());
				thumbFactory.setUri(category.image);
				cell.setThumbnailerURLFactory(thumbFactory);
			}
			
			return cell;
		}
		else
		{
			return this.getCellArticleCategoryEmpty(indexPath);
		}
    }
    
    public UITableViewCell getCellArticleCategoryEmpty(NLIndexPath indexPath)
    {
		UITableViewCellBase cell = new UITableViewCellBase();
		// The placeholder is not clickable, and didSelectRowAtIndexPath also ignores it because
		// there are no categories.
		cell.setClickable(false);
		cell.setTitle("Non ci sono Articoli");
		
		return cell;
    }
    
	@Override public UITableViewCellView getViewForHeaderInSection(int section) 
	{
		UITableViewCellView viewItem = null;
		// Only section 0 gets a header, which matches the single section reported above.
		if(section == 0) { 
			LinearLayout view = (LinearLayout)mInflater.inflate(R.layout.neagest_section_header_view, null);
			viewItem = new UITableViewCellView(view);
			
			TextView txtView = (TextView)view.findViewById(R.id.TxtView_section_header);
			txtView.setText("Articoli");
		}
		
		return viewItem;
	}
	
	@Override public UITableViewCellView getViewForFooterInSection(int section) { return null; }
	

	@Override public void didSelectRowAtIndexPath(NLIndexPath indexPath)
	{
		// Guards against the placeholder row, which has no category behind it.
		if(this.mCategories != null && this.mCategories.length > 0) 
		{ 
			NeaGestArticleCategory category = this.mCategories[indexPath.row];
			
			Bundle extras = new Bundle();
			// The category id travels in the new fragment's arguments under "article_category_id".
			extras.putString("article_category_id", category.id);
			
			Fragment frag = Fragment.instantiate(this.getActivity(), NeaGestArticleCategoryActivity.class.getName(), extras);
			try {
				NeaGestAppActivity.mTabManager.showFragment(frag, true);
			} catch (NLFragmentsTabManagerException e) {
				// A failure to show the fragment goes to the tab manager's own handler, not to
				// this fragment's manageException.
				NeaGestAppActivity.mTabManager.manageTabException(e);
			}
		}
	}
	
	/**
	 * Table errors use the base handler directly, without the spinner-hiding and commit steps of
	 * manageException above.
	 */
	@Override public void manageUITableViewException(Exception e) {
		super.manageException(e);
	}
}
