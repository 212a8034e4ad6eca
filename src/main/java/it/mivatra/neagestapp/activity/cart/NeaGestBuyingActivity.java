package it.mivatra.neagestapp.activity.cart;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import it.mivatra.helper.ui.delegate.UITableViewDataSource;
import it.mivatra.helper.ui.delegate.UITableViewDelegate;
import it.mivatra.helper.ui.model.NLIndexPath;
import it.mivatra.helper.ui.model.UITableViewCell;
import it.mivatra.helper.ui.model.UITableViewCellView;
import it.mivatra.helper.ui.widget.UITableView;
import it.mivatra.neagestapp.R;
import it.mivatra.neagestapp.activity.core.NeaGestRootUITableViewFragment;
import it.mivatra.neagestapp.core.NeaGestManager;
import it.mivatra.neagestapp.core.delegate.NeaGestObjectDelegate;
import it.mivatra.neagestapp.core.model.buyings.NeaGestBuying;
import it.mivatra.neagestapp.core.model.buyings.NeaGestBuyingWebResponse;

import java.io.UnsupportedEncodingException;

/**
 * Fragment that requests a buying from the server by booking id. Its table data source always
 * reports no sections.
 */
public class NeaGestBuyingActivity extends NeaGestRootUITableViewFragment 
						   implements UITableViewDataSource, 
									  UITableViewDelegate,
									  NeaGestObjectDelegate<NeaGestBuyingWebResponse>{
	
	/**
	 * Static and shared. When already set, it is requested again with its own id, and the
	 * booking_id argument is not applied.
	 */
	public static NeaGestBuying mBuying;

	private String mBookingId;
	private ProgressBar mProgress;
	
	
	public NeaGestBuyingActivity() {
		super();
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// inizzializzo tutto quello che serve alla factory (new style)
		super.onCreateView(inflater, container, savedInstanceState);
		
		View rootView = inflater.inflate(R.layout.neagest_activity_ui_tableview, container, false);

		Bundle arguments = getArguments();
		if (arguments != null){
			// Stays null when the fragment was created without a booking_id argument.
			mBookingId = arguments.getString("booking_id");
		}
        
        mTableView = (it.mivatra.helper.ui.widget.UITableView) rootView.findViewById(R.id.TableView_tableview);
        
        mProgress = (ProgressBar) rootView.findViewById(R.id.ProgresBar_tableview);
        mProgress.setVisibility(View.GONE);
        
		return rootView;
	}
	

	@Override
	public void onResume() {
		super.onResume();
		
		// inizzializzo tutto quello che serve alla factory (new style)
		mTableView.mDataSource = this;
		mTableView.mDelegate = this;
		
		loadHeader();
		
		loadData(false);
	}
	
	
	
	// -----------------------------------------------------------------------
	// * Request
	// -----------------------------------------------------------------------
	
	private void loadData(boolean remove_all){
		// Skips the request while one is already marked in flight.
		if (!mLoadingData){
			mLoadingData = true;
			if (remove_all){
				// sono stato invocato dal refresh
				mTableView.clear();
				loadHeader();
			}
			
			loadHeader();
			
			loadBuying();
		}
	}
	
	
    
    private void loadBuying() {
    	// Disable input and show the progress bar before the request starts.
    	enableGUI(false);
    	mProgress.setVisibility(View.VISIBLE);
    	try {
    		if (mBuying != null){
    			// The user is reloaded from user defaults on every request, so a login change is
    			// picked up.
    			mBuying.user = NeaGestManager.getInstance().getUserInfoFromUserDefaults(getActivity());
    			NeaGestManager.getInstance().getBuyingWithDelegate(getActivity(), this, mBuying);
    		} else {
    			mBuying = new NeaGestBuying();
    			mBuying.user = NeaGestManager.getInstance().getUserInfoFromUserDefaults(getActivity());
    			mBuying.id = mBookingId;
    			NeaGestManager.getInstance().getBuyingWithDelegate(getActivity(), this, mBuying);
    		}
			
		} catch (UnsupportedEncodingException e) {
			manageException(e);
		}
	}
		
	

	public void refresh(){
		loadData(true);
	}



	
	@Override
	public int getNumberOfSectionsInTableView(UITableView tableView) {
		// No sections, so the table shows nothing below its header.
		return 0;
	}

	@Override
	public int getNumberOfRowsInSection(int section) {
		return 0;
	}

	@Override
	public UITableViewCell getCellForRowAtIndexPath(NLIndexPath indexPath) {
		return null;
	}



	@Override
	public UITableViewCellView getViewForHeaderInSection(int section) {
		return null;
	}



	@Override
	public UITableViewCellView getViewForFooterInSection(int section) {
		return null;
	}



	@Override
	public void didSelectRowAtIndexPath(NLIndexPath indexPath) {
		
	}
	
	
	// -----------------------------------------------------------------------
	// * NeaGestObjectDelegate
	// -----------------------------------------------------------------------

	@Override
	public void manageUITableViewException(Exception e) {
		super.manageException(e);
	}
	
	
	@Override
	public void asyncExceptionReceived(Exception e) {
		
	}


	@Override
	public void asyncObjectReceived(NeaGestBuyingWebResponse data) {
		
	}
	
	
}
