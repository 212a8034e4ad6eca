/*
 * Shows the list of product categories in a single-section table and opens a category's detail
 * fragment when a row is tapped. onResume makes this fragment the table's data source and
 * delegate, and loadData then asks NeaGestManager for the categories. The reply comes back through
 * asyncObjectReceived or asyncExceptionReceived, which stores mCategories, hides the progress bar
 * and commits the table so it queries the row and cell methods again. mLoadingData stops a second
 * request from starting while one is pending. The show-empty-categories setting decides whether
 * rows map to the full array or only to categories with products, and counting, cell building and
 * selection all make the same choice so row indexes line up.
 */
package it.mivatra.neagestapp.activity.product;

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
import it.mivatra.neagestapp.core.model.product.NeaGestProductCategories;
import it.mivatra.neagestapp.core.model.product.NeaGestProductCategory;
import it.mivatra.nlacttionbarsherlockhelper.utils.NLFragmentsTabManagerException;

import java.util.ArrayList;

public class NeaGestProductCategoriesFragment extends NeaGestRootUITableViewFragment implements UITableViewDataSource, UITableViewDelegate, NeaGestObjectDelegate<NeaGestProductCategory[]>
{	  
	/**
	 * Null before the first reply and after a forced reload; while null, the progress bar is shown
	 * and cells fall back to the "not available" row.
	 */
	private NeaGestProductCategory[] mCategories;
	private ProgressBar mProgress;
    
	/**
	 * Category ng_id values read from the fragment arguments for the custom home; together with
	 * mSpecialCategoriesExclude they filter each reply.
	 */
	private String[] mSpecialCategories;
	private boolean mSpecialCategoriesExclude;
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) 
	{
		super.onCreateView(inflater, container, savedInstanceState);	
		
		View view = inflater.inflate(R.layout.neagest_activity_ui_tableview, container, false);
		 
		// mTableView is inherited and must be assigned here, before onResume sets its data source
		// and delegate.
		mTableView = (UITableView)view.findViewById(R.id.TableView_tableview);
		mProgress = (ProgressBar)view.findViewById(R.id.ProgresBar_tableview);
		
		mProgress.setVisibility(View.GONE);
		
		// Arguments are read only for the custom home. Otherwise both filter fields keep their
		// defaults, and asyncObjectReceived checks the same setting, so the filter never runs.
		if (NeaGestConfigManager.homeCustom(getActivity()))
		{
			Bundle args = getArguments();
			
			mSpecialCategories = args.getStringArray("special_categories");
			mSpecialCategoriesExclude = args.getBoolean("special_categories_exclude");
		}
		 
		return view;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();	
		
		mTableView.mDataSource = this;
		mTableView.mDelegate = this;

        loadHeader();
     
        // Clearing the flag lets each resume start a fresh request, even if an earlier one never
        // returned.
        mLoadingData = false;
        mProgress.setVisibility(View.GONE);
        
        loadData(false);
	}

	/**
	 * With aForceData true, the cached categories are dropped and the table is cleared first, so
	 * the progress bar shows instead of stale rows. With false, the current rows stay visible
	 * while the request runs.
	 */
	private void loadData(boolean aForceData)
	{
		if(!mLoadingData)
		{
			mLoadingData = true;
			
			if(aForceData)
			{
				mCategories = null;
				mTableView.clear();
				
				loadHeader();
			}
				
			loadProductCategories();
		}
	}

	/**
	 * Without cached categories the GUI is disabled and the progress bar shown. With cached ones
	 * the table is only committed, so the old rows stay. The request is sent in both cases.
	 */
	private void loadProductCategories()
	{	
		if(mCategories == null)
		{
			enableGUI(false);
			
			mProgress.setVisibility(View.VISIBLE);
		}
		else
		{
			mTableView.commit();
		}
			
		NeaGestManager.getInstance().getProductCategoriesWithDelegate(this.getActivity(), this);
	}

	@Override
	public void asyncExceptionReceived(Exception anException)
	{
		manageException(anException);
	}
	
	@Override
	public void manageException(Exception anException)
	{
		super.manageException(anException);
		
		// After a failure the progress bar is hidden and the table is committed so it redraws with
		// whatever categories are cached.
		mProgress.setVisibility(View.GONE);
		
		mTableView.commit();
	}
	
	@Override
	public void asyncObjectReceived(NeaGestProductCategory[] anArray)	
	{
		// A category is kept when "its ng_id is listed" differs from the exclude flag. With the
		// list {"a","b"}, exclude false keeps only a and b, and exclude true keeps everything
		// else. An empty list keeps nothing or everything. Input order is kept. An empty reply (no
		// array) is kept as it is.
		if (NeaGestConfigManager.homeCustom(getActivity()) && anArray != null)
		{
			ArrayList<NeaGestProductCategory> filteredArray = new ArrayList<NeaGestProductCategory>();
			
			for (int i=0; i<anArray.length; i++)
			{
				NeaGestProductCategory category = anArray[i];
				
				boolean bFound = false;
				
				// Linear scan of the id list, so n categories against m ids cost up to n*m string
				// comparisons.
				for (int y=0; y<mSpecialCategories.length; y++)
				{
					String id = mSpecialCategories[y];
					
					if (category.ng_id.equals(id))
					{
						bFound = true;
						
						break;
					}
						
				}
				
				if ((bFound && !mSpecialCategoriesExclude) || (!bFound && mSpecialCategoriesExclude))
					filteredArray.add(category);
			}
			
			// Converting back to an array keeps mCategories the same type as an unfiltered reply.
			NeaGestProductCategory[] filteredCategories = new NeaGestProductCategory[filteredArray.size()];
			
			filteredArray.toArray(filteredCategories);
			
			mCategories = filteredCategories;
		}
		else
			mCategories = anArray;
		
		// The flag is cleared before the commit because the row count returns the single "not
		// available" row only when no load is pending.
		mLoadingData = false;
		
		mProgress.setVisibility(View.GONE); 
	 	
		enableGUI(true);
		
		mTableView.commit();
	} 
	  
	@Override
	public void refresh()
	{	 
		// Resetting the flag first means a refresh always starts a new forced load, even while a
		// request is still pending.
		mLoadingData = false;
		mProgress.setVisibility(View.GONE);
		
		loadData(true);
	}
	  
	//  DataSource Methods

	@Override
	public int getNumberOfSectionsInTableView(UITableView tableView)
	{
		NLLoggerHelper.log(Log.INFO, this.getClass().getName(), "getNumberOfSectionsInTableView");
		
		// One section, whose header is built by getViewForHeaderInSection for section 0.
		return 1;
	}

	@Override
	public int getNumberOfRowsInSection(int section)
	{
		NLLoggerHelper.log(Log.INFO, this.getClass().getName(), "getNumberOfSectionsInTableView");
		
		// one row for the "not available" cell when nothing is loaded
		if(NeaGestConfigManager.getShowProductCategoryEmpty(getActivity()))
			return ((mCategories == null || mCategories.length == 0) && !mLoadingData) ? 1:(mCategories == null ? 0:mCategories.length);
		else
			return (NeaGestProductCategories.getCountCategoriesWithProduct(mCategories) == 0 && !mLoadingData) ? 1:NeaGestProductCategories.getCountCategoriesWithProduct(mCategories);
	}

	@Override
	public UITableViewCell getCellForRowAtIndexPath(NLIndexPath indexPath)
	{		
		// categories not loaded
		if(mCategories == null)
		{
			return getCellProductCategoryEmpty(indexPath);
		}
		else
		{			
			if(NeaGestConfigManager.getShowProductCategoryEmpty(getActivity()))
			{
				// categories empty
				if(mCategories.length > 0)
					return getCellProductCategory(indexPath);
				else
					return getCellProductCategoryEmpty(indexPath);
			}
			else
			{
				// categories empty
				if(NeaGestProductCategories.getCountCategoriesWithProduct(mCategories) > 0)
					return getCellProductCategory(indexPath);
				else
					return getCellProductCategoryEmpty(indexPath);
			}
		}
	}

	/**
	 * A non-clickable placeholder row; indexPath is not used.
	 */
	public UITableViewCell getCellProductCategoryEmpty(NLIndexPath indexPath)
	{	 	 
		final UITableViewCellBase cell = new UITableViewCellBase();
		
		cell.setClickable(false);	
		cell.setTitle("Prodotti momentaneamente non disponibili");
		
		return cell;
	}
	
	public UITableViewCell getCellProductCategory(NLIndexPath indexPath)
	{	 	
		final UITableViewCellBase cell = new UITableViewCellBase();
		
		NeaGestProductCategory category;
		
		// The row index maps into either the full array or the subset from
		// getCategoriesWithProduct, matching how getNumberOfRowsInSection counted rows.
		if(NeaGestConfigManager.getShowProductCategoryEmpty(getActivity()))
		{
			category = mCategories[indexPath.row];
		}
		else
		{
			NeaGestProductCategory[] categories = NeaGestProductCategories.getCategoriesWithProduct(mCategories);
			
			category = categories[indexPath.row];
		}
		
		cell.setTitle(category.title);	
		
		// The placeholder thumbnail is set first and is replaced only when the category has an
		// image, loaded through the thumbnailer factory.
		cell.setDrawable(NeaGestConfigManager.getCellThumbEmpty());
		
		if(!NLStringHelper.isNullOrEmpty(category.image))
		{
			NeaGestThumbnailerURLFactory urlFactory = new NeaGestThumbnailerURLFactory(this.getActivity());
			
			urlFactory.setUri(category.image);
			
			cell.setThumbnailerURLFactory(urlFactory);
		}
		
		return cell;
	}

	// header management
	
	@Override
	public UITableViewCellView getViewForHeaderInSection(int section)
	{
		// Only section 0 gets a header, labelled with the products string.
		if(section == 0)
		{
			LinearLayout viewHeaderCell = (LinearLayout)mInflater.inflate(R.layout.neagest_section_header_view, null);
			
			final UITableViewCellView cell = new UITableViewCellView(viewHeaderCell);
			
			TextView txtTitoloSezione = (TextView) viewHeaderCell.findViewById(R.id.TxtView_section_header);
	
			txtTitoloSezione.setText(getString(R.string.label_products));
			
			return cell;
		}
		
		return null;
	}

	@Override
	public UITableViewCellView getViewForFooterInSection(int section)
	{
		return null;
	}

	//  Delegate Methods

	@Override
	public void didSelectRowAtIndexPath(NLIndexPath indexPath)
	{
		NeaGestProductCategory category;
		
		// Taps that arrive before any categories have loaded are ignored.
		if(mCategories != null)
		{
			if(NeaGestConfigManager.getShowProductCategoryEmpty(getActivity()))
			{
				category = mCategories[indexPath.row];
			}
			else
			{ 
				NeaGestProductCategory[] categories = NeaGestProductCategories.getCategoriesWithProduct(mCategories); 
				
				category = categories[indexPath.row];
			}
			
			Bundle args = new Bundle();
			
			// The detail fragment receives category.id, while the custom-home filter matches on
			// ng_id.
			args.putString("product_category_id", category.id);  
			
			// NeaGestProductCategoryActivity reads product_category_id from these arguments in
			// onCreateView.
			Fragment newFrag = Fragment.instantiate(this.getActivity(), NeaGestProductCategoryActivity.class.getName(), args); 
			
			try
			{
				NeaGestAppActivity.mTabManager.showFragment(newFrag, true);
			} 
			catch (NLFragmentsTabManagerException e)
			{
				NeaGestAppActivity.mTabManager.manageTabException(e);
			}
		}
	}
	
	@Override
	public void manageUITableViewException(Exception anException)
	{
		// Calls the base handler directly, skipping this class's override, so the progress bar and
		// table are left unchanged.
		super.manageException(anException);
	}
}
