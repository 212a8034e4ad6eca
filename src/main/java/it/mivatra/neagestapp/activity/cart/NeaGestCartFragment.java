/*
 * Shows the signed-in user's cart as a two-section table: section 0 holds one row that starts a
 * new booking or purchase, and section 1 lists the user's bookings or purchases. onResume builds
 * the header, makes this fragment the table's data source and delegate, and calls loadData.
 * loadData picks a list by the enabled features and the segmented control, then starts a request
 * through NeaGestManager. The asyncObjectReceived overloads store the result and commit the table,
 * whose callbacks read mBookings, mBuyings and the static mSegmentedSelected. The mLoadingData
 * flag keeps a second request from starting while one is pending.
 */
package it.mivatra.neagestapp.activity.cart;

import android.content.Context;
import android.os.Bundle;
import android.os.Debug;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import it.mivatra.helper.NLDeviceHelper;
import it.mivatra.helper.NLDialogueHelper;
import it.mivatra.helper.NLLoggerHelper;
import it.mivatra.helper.NLStringHelper;
import it.mivatra.helper.ui.delegate.UITableViewDataSource;
import it.mivatra.helper.ui.delegate.UITableViewDelegate;
import it.mivatra.helper.ui.model.NLIndexPath;
import it.mivatra.helper.ui.model.UITableViewCell;
import it.mivatra.helper.ui.model.UITableViewCellBase;
import it.mivatra.helper.ui.model.UITableViewCellView;
import it.mivatra.helper.ui.widget.SegmentedRadioGroup;
import it.mivatra.helper.ui.widget.UIAsyncImageView;
import it.mivatra.helper.ui.widget.UITableView;
import it.mivatra.neagestapp.NeaGestAppActivity;
import it.mivatra.neagestapp.R;
import it.mivatra.neagestapp.activity.core.NeaGestRootUITableViewFragment;
import it.mivatra.neagestapp.activity.user.NeaGestUserLoginActivity;
import it.mivatra.neagestapp.core.NeaGestConfigManager;
import it.mivatra.neagestapp.core.NeaGestManager;
import it.mivatra.neagestapp.core.delegate.NeaGestCartFragmentBookingsWebResponseDelegate;
import it.mivatra.neagestapp.core.delegate.NeaGestCartFragmentBuyingsWebResponseDelegate;
import it.mivatra.neagestapp.core.model.booking.NeaGestBooking;
import it.mivatra.neagestapp.core.model.booking.NeaGestBookingsWebResponse;
import it.mivatra.neagestapp.core.model.buyings.NeaGestBuying;
import it.mivatra.neagestapp.core.model.buyings.NeaGestBuyingsWebResponse;
import it.mivatra.neagestapp.core.model.user.NeaGestUser;
import it.mivatra.nlacttionbarsherlockhelper.utils.NLFragmentsTabManagerException;

import java.io.UnsupportedEncodingException;

public class NeaGestCartFragment extends NeaGestRootUITableViewFragment implements UITableViewDataSource, UITableViewDelegate {
	
	/**
	 * Shown only when a list is fetched with nothing cached, and hidden again by either response
	 * handler or by manageException.
	 */
	private ProgressBar mProgress;
	private SegmentedRadioGroup mSegmented;
	/**
	 * Static, so the chosen segment is shared by every instance and survives recreating the
	 * fragment. 0 selects bookings and any other value selects buyings.
	 */
	private static int mSegmentedSelected = 0;
	/**
	 * Null means not loaded, cleared by refresh, or cleared by a failed response. loadBookings and
	 * loadBuyings use null to decide whether to show the progress bar.
	 */
	private NeaGestBooking[] mBookings;
	private NeaGestBuying[] mBuyings;
	
	/**
	 * Read once per view creation. When it is above zero, booking rows show the quantity as their
	 * title instead of the booking date.
	 */
	private int mMaxQuantita = 0; 
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        
		View rootView = inflater.inflate(R.layout.neagest_activity_ui_tableview, container, false);
		// Every other method uses mTableView, so this view must be created before onResume runs.
		mTableView = (UITableView) rootView.findViewById(R.id.TableView_tableview);
		
		mProgress  		= (ProgressBar)rootView.findViewById(R.id.ProgresBar_tableview);
		mProgress.setVisibility(View.GONE);
		
		mMaxQuantita = NeaGestConfigManager.getBookingMaxQuantita(getActivity());
		
		return rootView;
	}
	 
	@Override
	public void onResume() {
		super.onResume();
		loadHeader();
		// Assigned on each resume, before loadData, so the table has this fragment as source and
		// delegate when loadData or a response commits it.
		mTableView.mDataSource = this;
		mTableView.mDelegate = this;
		// Passing false keeps any cached arrays. A resume then commits the old list at once and
		// fetches a fresh one without showing the progress bar.
		loadData(false);
	}

	@Override
	public void loadHeader() {  
		// Heap figures are divided by 1024, so they are logged in KiB.
		NLLoggerHelper.log(Log.INFO, getActivity().getClass().getName(), "loadHeader " 
		+ Debug.getNativeHeapAllocatedSize()  / 1024L + "/" + Debug.getNativeHeapSize() / 1024L + " | Free: " + Debug.getNativeHeapFreeSize() / 1024L 
		+ " | MemoryClass (MB): " + NLDeviceHelper.getMemoryClass(getActivity()));
	 		
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new header view is inflated on every call and replaces the table header, so header
		// state is not reused between resumes.
		LinearLayout view = (LinearLayout)inflater.inflate(R.layout.neagest_cart_header_view, null);
		
		// HEADER IMAGE
		UIAsyncImageView header = (UIAsyncImageView) view.findViewById(R.id.UIAsyncImageViewNeagestHeader);
		header.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NeaGestAppActivity.redirectToSite(v.getContext());
			}
		});
		
		mSegmented = (SegmentedRadioGroup)view.findViewById(R.id.SegmentedRagioGroupBookingFragment);
		// The segmented control appears only when both bookings and buyings are enabled. Otherwise
		// it is hidden, and loadData forces the one available list.
		if(NeaGestAppActivity.CanBooking(getActivity()) && NeaGestAppActivity.CanBuying(getActivity()))
		{
			// The stored selection is checked before the listener is attached, so restoring it
			// does not trigger a refresh.
			mSegmented.check((mSegmentedSelected == 0) ? R.id.RadioButtonBooking : R.id.RadioButtonBuying);
			mSegmented.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					int prev = mSegmentedSelected;
					if(checkedId == R.id.RadioButtonBooking)
						mSegmentedSelected = 0;
					else
						mSegmentedSelected = 1;
					
					// Only a real change of segment reloads. refresh passes true, which clears
					// both arrays, so the new list starts from the progress bar.
					if(prev != mSegmentedSelected)
						refresh();
				}
			});
		}
		else
		{
			mSegmented.setVisibility(View.GONE);
		}
		
		UITableViewCellView viewItem = new UITableViewCellView(view);
		mTableView.setTableHeaderView(viewItem);
	}
	
	private void loadData(boolean removeAll)
	{
		// Drops a load while one is pending; the flag is cleared in the asyncObjectReceived
		// callbacks, or here when no request is made.
		if(!mLoadingData)
		{
			mLoadingData = true;
			// Clearing both arrays makes the next load show progress instead of committing the
			// stale list.
			if(removeAll)
			{
				mBookings = null;
				mBuyings = null;
			}
			NeaGestUser userInfo = NeaGestManager.getInstance().getUserInfoFromUserDefaults(getActivity());
			// A request is made only for a stored user who is not an admin, and only when
			// LOGIN_AUTH is set. Every other case clears the flag and just commits, leaving
			// section 1 empty.
			if(userInfo != null && !userInfo.systemAdmin && NeaGestManager.LOGIN_AUTH)
			{
				if(NeaGestAppActivity.CanBooking(getActivity()) && NeaGestAppActivity.CanBuying(getActivity()))
				{
					// vale il segmento scelto
					if(mSegmentedSelected == 0)
						loadBookings();
					else
						loadBuyings();
				}
				else if(NeaGestAppActivity.CanBooking(getActivity()))
				{
					// di default parto con i booking
					loadBookings();
					// Forcing the selection makes the data source methods read mBookings, because
					// the segmented control is hidden in this case.
					mSegmentedSelected = 0;
				}
				else if(NeaGestAppActivity.CanBuying(getActivity()))
				{
					// di default parto con i buyings
					loadBuyings();
					mSegmentedSelected = 1;
				}
				else
				{
					// nessuna prenotazione e nessuna vendita abilitata
					mLoadingData = false;
					mTableView.commit();
				}
			}
			else
			{
				// non loggato, amministratore o login non abilitato
				mLoadingData = false;
				mTableView.commit();			
			}
		}
	}
	
	@Override
	public void refresh() {
		loadData(true);
	}
	
	private void loadBookings()
	{
		// On a first load the GUI is disabled and progress shown. With a cached list, the cached
		// rows are committed right away and replaced when the response arrives.
		if(mBookings == null){
			enableGUI(false);
			mProgress.setVisibility(View.VISIBLE);
		}
		else
		{
			mTableView.commit();
		}
		NeaGestUser userInfo = NeaGestManager.getInstance().getUserInfoFromUserDefaults(getActivity());
		try 
		{
			NeaGestCartFragmentBookingsWebResponseDelegate delegate = new NeaGestCartFragmentBookingsWebResponseDelegate(this);
			// Any exception thrown while starting the request goes to manageException, which hides
			// the progress bar and commits the table.
			NeaGestManager.getInstance().getBookingsWithDelegate(getActivity(), delegate, userInfo);
		} 
		catch (Exception e) 
		{
			manageException(e);
		}						
	}
	
	private void loadBuyings()
	{
		if(mBuyings == null){
			enableGUI(false);
			mProgress.setVisibility(View.VISIBLE);
		}
		else
		{
			mTableView.commit();
		}
		NeaGestUser userInfo = NeaGestManager.getInstance().getUserInfoFromUserDefaults(getActivity());
		try 
		{
			NeaGestCartFragmentBuyingsWebResponseDelegate delegate = new NeaGestCartFragmentBuyingsWebResponseDelegate(this);
			// Only UnsupportedEncodingException is caught here, while loadBookings catches any
			// Exception.
			NeaGestManager.getInstance().getBuyingsWithDelegate(getActivity(), delegate, userInfo);
		} 
		catch (UnsupportedEncodingException e) 
		{
			manageException(e);
		}		
	}
	
	/**
	 * On success the server array replaces mBookings. On a null or failed response the user gets
	 * the server's errore text, or a generic message when it is empty, and the list is cleared so
	 * section 1 shows its placeholder row. Both paths then clear mLoadingData, re-enable the GUI,
	 * hide the progress bar and commit.
	 */
	public void asyncObjectReceived(NeaGestBookingsWebResponse data) {
	    if (data != null && data.result) 
	    {	
	    	mBookings = data.bookings;
		}
	    else
	    {
		    if(data == null || NLStringHelper.isNullOrEmpty(data.errore))
				NLDialogueHelper.alert(getActivity(), "Errore durante la richiesta delle prenotazioni utente.");
	    	else
	    		NLDialogueHelper.alert(getActivity(), data.errore);
		    
		    // elimino le prenotazioni
		    mBookings = null;
		}	    

	    mLoadingData = false;
	    
		enableGUI(true);
		mProgress.setVisibility(View.GONE);
		
		mTableView.commit();
	}
	
	/**
	 * Same flow as the bookings overload, applied to mBuyings.
	 */
	public void asyncObjectReceived(NeaGestBuyingsWebResponse data) {
	    if (data != null && data.result) 
	    {	
	    	mBuyings = data.buyings;
		}
	    else
	    {
		    if(data == null || NLStringHelper.isNullOrEmpty(data.errore))
				NLDialogueHelper.alert(getActivity(), "Errore durante la richiesta delle prenotazioni utente.");
	    	else
	    		NLDialogueHelper.alert(getActivity(), data.errore);
		    
		    // elimino gli acquisti
		    mBuyings = null;
		}	    

	    mLoadingData = false;
	    
		enableGUI(true);
		mProgress.setVisibility(View.GONE);
		
		mTableView.commit();
	}
	
	@Override
	public void manageException(Exception e){
		// After the base handling, the progress bar is hidden and the table is committed with
		// whatever lists are still held.
		super.manageException(e);
	
		mProgress.setVisibility(View.GONE);
		mTableView.commit();
	}
	
	public void asyncExceptionReceived(Exception e) {
	    manageException(e);
	}

	// DATASOURCE-DELEGATE
	@Override
	public int getNumberOfSectionsInTableView(UITableView tableView) {
		// Returns 2 when at least one feature is enabled and 0 otherwise, so the table is empty
		// when neither bookings nor buyings are allowed.
		return (NeaGestAppActivity.CanBooking(getActivity()) || NeaGestAppActivity.CanBuying(getActivity())) ? 2 : 0;
	}

	@Override
	public int getNumberOfRowsInSection(int section) {
		// righe della lista del segmento selezionato
		int count = (mSegmentedSelected == 0)
				? (mBookings == null ? 0 : mBookings.length)
				: (mBuyings == null ? 0 : mBuyings.length);
		// Section 0 always has one row, the "new" action. Section 1 has one row per item, or one
		// placeholder row when the list is null or empty. For example, 3 bookings give 3 rows, and
		// a null list gives 1 row.
		return (section == 0 || count == 0) ? 1 : count;		
	}

	@Override
	public UITableViewCell getCellForRowAtIndexPath(NLIndexPath indexPath) {
		
		NLLoggerHelper.log(Log.INFO, getClass().getName(), "getNumberOfRowsInSection");
		
		UITableViewCellBase cell = new UITableViewCellBase();
	 	if (indexPath.section == 0)  
    	{	
	 		if(mSegmentedSelected == 0)
	 			cell.setTitle("Nuova Prenotazione");
	 		else
	 			cell.setTitle("Nuovo Acquisto");
    	} 
    	else 
    	{    	
    		if(mSegmentedSelected == 0)
    		{
    			// BOOKINGS
		    	if(mBookings == null || mBookings.length == 0){
		    		cell.setTitle("Non ci sono Prenotazioni");
		    		cell.setClickable(false);
		    	}
		    	else
		    	{
			    	// Section 1 has exactly one row per array item when the list is not empty, so
			    	// the row index is used directly as the array index.
			    	NeaGestBooking booking = mBookings[indexPath.row];	
			    	
			    	// A booking whose codice matches the configured product code (compared
			    	// ignoring case) is shown like a purchase, with an item count and total. Every
			    	// other booking is shown by its booked date and time.
			    	if(booking.codice.equalsIgnoreCase(NeaGestConfigManager.getBookingCodeProdotto(getActivity())))
			    	{
				    	cell.setTitle(String.format("Prodotti: %d", booking.getBookingProductItemsCount()));				
				    	// "%.2f" prints the total with two decimals, so 12.5 becomes "12.50".
				    	// "\r\n" splits the subtitle into a total line and a date line.
				    	cell.setSubtitle(String.format("Totale: %s %.2f\r\nData: %s %s", NeaGestConfigManager.getProductDefaultValuta(getActivity()), booking.getTotal(), booking.getDataCreazione(NLDeviceHelper.getCurrentLocale(getActivity())), booking.getOraCreazione(NLDeviceHelper.getCurrentLocale(getActivity()))));
			    	}
			    	else
			    	{
				    	if(mMaxQuantita > 0)
			    		{
				    		cell.setTitle(String.format("%s: %s", NeaGestConfigManager.getBookingQuantitaKeyName(getActivity()), booking.quantita));				
				    		cell.setSubtitle(String.format("Prenotazione: %s %s\r\nData: %s %s", booking.getDataPrenotazione(NLDeviceHelper.getCurrentLocale(getActivity())), booking.getOraPrenotazione(NLDeviceHelper.getCurrentLocale(getActivity())), booking.getDataCreazione(NLDeviceHelper.getCurrentLocale(getActivity())), booking.getOraCreazione(NLDeviceHelper.getCurrentLocale(getActivity())))); 			
			    		}
			    		else
			    		{		    		
							cell.setTitle(String.format("%s %s", booking.getDataPrenotazione(NLDeviceHelper.getCurrentLocale(getActivity())), booking.getOraPrenotazione(NLDeviceHelper.getCurrentLocale(getActivity()))));				
				    		cell.setSubtitle(String.format("Data: %s %s", booking.getDataCreazione(NLDeviceHelper.getCurrentLocale(getActivity())), booking.getOraCreazione(NLDeviceHelper.getCurrentLocale(getActivity()))));
						}
			    	}
			    	// A value of zero or less means no image is set on the row.
			    	int drawable = getBookingProductImageStatus(booking);
			    	if(drawable > 0)
			    		cell.setDrawable(drawable);
		    	}
    		}
    		else
    		{
    			// BUYINGS    			
		    	if(mBuyings == null || mBuyings.length == 0){
		    		cell.setTitle("Non ci sono Acquisti");
		    		cell.setClickable(false);
		    	}
		    	else
		    	{
			    	NeaGestBuying buying = mBuyings[indexPath.row];	
			    	
			    	cell.setTitle(String.format("Prodotti: %d", buying.getBuyingProductItemsCount()));				
			    	cell.setSubtitle(String.format("Totale: %s %.2f\r\nData: %s %s", NeaGestConfigManager.getProductDefaultValuta(getActivity()), buying.getTotale(), buying.getDataCreazione(NLDeviceHelper.getCurrentLocale(getActivity())), buying.getOraCreazione(NLDeviceHelper.getCurrentLocale(getActivity()))));
			    	int drawable = getBuyingImageStatus(buying);
			    	if(drawable > 0)
			    		cell.setDrawable(drawable);
			    }
    		}
    	}
	    	
		return cell;
	}
	
	private int getBookingProductImageStatus(NeaGestBooking pBooking)
    {
		// Only the three listed states have their own thumbnails. Any other state falls back to
		// the awaiting-confirmation image.
		NeaGestBooking.Stato stato = pBooking.getStatoCorrente();
		if(stato.equals(NeaGestBooking.Stato.ANNULLATA))
			return NeaGestConfigManager.getBookingThumbStatusAnnullato();
		else if(stato.equals(NeaGestBooking.Stato.ATTESA_ANNULLAMENTO))
			return NeaGestConfigManager.getBookingThumbStatusAttesaAnnullamento();
		else if(stato.equals(NeaGestBooking.Stato.CONFERMATA))
			return NeaGestConfigManager.getBookingThumbStatusConfermato();
		else 
			return NeaGestConfigManager.getBookingThumbStatusAttesaConferma();
    }
	
	private int getBuyingImageStatus(NeaGestBuying pBuying)
    {		
		// ATTENZIONE NON gestisco le immagini del pagato dell'acquisto	
		return 0;
    }
	
	@Override
	public UITableViewCellView getViewForHeaderInSection(int section) {
		// The header for section 1 follows the selected segment. Any section other than 0 or 1
		// gets null.
		if (section == 0) 
		{						
			LinearLayout view = (LinearLayout)mInflater.inflate(R.layout.neagest_section_header_view, null);
		    UITableViewCellView viewItem = new UITableViewCellView(view);
		    TextView sectionHeader = (TextView) view.findViewById(R.id.TxtView_section_header);
			sectionHeader.setText("Prenotazioni");
		    return viewItem;
		} 
		else if (section == 1) 
		{
			LinearLayout view = (LinearLayout)mInflater.inflate(R.layout.neagest_section_header_view, null);
		    UITableViewCellView viewItem = new UITableViewCellView(view);
		    TextView sectionHeader = (TextView) view.findViewById(R.id.TxtView_section_header);
		    if(mSegmentedSelected == 0)
		    	sectionHeader.setText("Le mie prenotazioni");
		    else
		    	sectionHeader.setText("I miei acquisti");
		    return viewItem;
		}

		return null;
	}
	
	@Override
	public UITableViewCellView getViewForFooterInSection(int section) {
		return null;
	}

	@Override
	public void didSelectRowAtIndexPath(NLIndexPath indexPath) {
		// The user is read again on each tap, so a login or logout since the last load is taken
		// into account.
		NeaGestUser userInfo = NeaGestManager.getInstance().getUserInfoFromUserDefaults(getActivity());
		if (indexPath.section == 0) 
		{
			// In section 0, an admin gets an alert. Otherwise, with LOGIN_AUTH set, the booking or
			// buying module for the selected segment opens. Without it, mLoginCaller records which
			// module asked for login and the login fragment opens.
			if(userInfo != null && userInfo.systemAdmin)
				NLDialogueHelper.alert(getActivity(), "L'amministratore non pu\u00f2 prenotare");
			else if(NeaGestManager.LOGIN_AUTH)
			{
				// Creo il controller di Prenotazioni/Vendita
				Fragment fragment;
		    	if(mSegmentedSelected == 0)
		    		fragment = Fragment.instantiate(getActivity(), NeaGestBookingModuleActivity.class.getName(), null);	    			
		    	else
		    		fragment = Fragment.instantiate(getActivity(), NeaGestBuyingModuleActivity.class.getName(), null);
				try {
		        	NeaGestAppActivity.mTabManager.showFragment(fragment, true);
				} catch (NLFragmentsTabManagerException e) {
					NeaGestAppActivity.mTabManager.manageTabException(e);
				}
			}
			else
			{
				// Creo il controller di Login
				if(mSegmentedSelected == 0)
					NeaGestAppActivity.mLoginCaller = NeaGestAppActivity.NeaGestLoginCaller.NeaGestBookingModule;
				else
					NeaGestAppActivity.mLoginCaller = NeaGestAppActivity.NeaGestLoginCaller.NeaGestBuyingModule;
				Fragment fragment = Fragment.instantiate(getActivity(), NeaGestUserLoginActivity.class.getName(), null);
		    	try {
					NeaGestAppActivity.mTabManager.showFragment(fragment, true);
				} catch (NLFragmentsTabManagerException e) {
					NeaGestAppActivity.mTabManager.manageTabException(e);
				}
			}
		} 
		else 
		{
			// Show dettaglio prenotazione/acquisto
			Fragment fragment;			
			if(mSegmentedSelected == 0)
			{
				// The detail fragment gets its item through a static field. The field is set right
				// after instantiate and before showFragment.
				NeaGestBooking booking = mBookings[indexPath.row];
				fragment = Fragment.instantiate(getActivity(), NeaGestBookingActivity.class.getName(), null);	 
				NeaGestBookingActivity.mBooking = booking;
			}	    		
	    	else
	    	{
	    		NeaGestBuying buying = mBuyings[indexPath.row];
	    		fragment = Fragment.instantiate(getActivity(), NeaGestBuyingActivity.class.getName(), null);
	    		NeaGestBuyingActivity.mBuying = buying;
	    	}
	    	
	    	try {
	        	NeaGestAppActivity.mTabManager.showFragment(fragment, true);
			} catch (NLFragmentsTabManagerException e) {
				NeaGestAppActivity.mTabManager.manageTabException(e);
			}
		} 
	}

	@Override
	public void manageUITableViewException(Exception e) {
		// This calls the base manageException directly, so unlike this class's override it does
		// not hide the progress bar or commit the table.
		super.manageException(e);		
	}
}
