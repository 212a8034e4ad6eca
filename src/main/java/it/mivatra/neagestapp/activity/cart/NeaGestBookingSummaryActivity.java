/*
 * Shows the booking held in the static mBooking as a confirmation table and sends it to the
 * server. onResume fills in the booking's origine and user, makes this fragment the table's data
 * source and delegate, loads the header and commits the table, so mBooking must be set before the
 * fragment resumes. The table has four sections when the booking has products (summary, products,
 * cart totals, confirm button) and two when it has none (summary, button). The button calls
 * doBooking, which locks the screen and sends the save request with this fragment as the delegate.
 * asyncObjectReceived unlocks the screen and then either shows an alert or clears the booking
 * state and opens the cart fragment.
 */
package it.mivatra.neagestapp.activity.cart;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;

import it.mivatra.helper.NLDeviceHelper;
import it.mivatra.helper.NLDialogueHelper;
import it.mivatra.helper.NLLoggerHelper;
import it.mivatra.helper.NLStringHelper;
import it.mivatra.helper.ui.delegate.UITableViewDataSource;
import it.mivatra.helper.ui.delegate.UITableViewDelegate;
import it.mivatra.helper.ui.model.NLIndexPath;
import it.mivatra.helper.ui.model.UITableViewCell;
import it.mivatra.helper.ui.model.UITableViewCellView;
import it.mivatra.helper.ui.widget.UIAsyncImageView;
import it.mivatra.helper.ui.widget.UITableView;
import it.mivatra.neagestapp.NeaGestAppActivity;
import it.mivatra.neagestapp.R;
import it.mivatra.neagestapp.activity.core.NeaGestRootUITableViewFragment;
import it.mivatra.neagestapp.activity.product.NeaGestProductActivity;
import it.mivatra.neagestapp.core.NeaGestConfigManager;
import it.mivatra.neagestapp.core.NeaGestManager;
import it.mivatra.neagestapp.core.NeaGestThumbnailerURLFactory;
import it.mivatra.neagestapp.core.delegate.NeaGestObjectDelegate;
import it.mivatra.neagestapp.core.model.NeaGestWebResponse;
import it.mivatra.neagestapp.core.model.booking.NeaGestBooking;
import it.mivatra.neagestapp.core.model.booking.NeaGestBookingProduct;
import it.mivatra.neagestapp.core.model.product.NeaGestProduct;
import it.mivatra.nlacttionbarsherlockhelper.utils.NLFragmentsTabManagerException;

import java.util.Calendar;

public class NeaGestBookingSummaryActivity extends NeaGestRootUITableViewFragment 
							implements UITableViewDataSource, 
									   UITableViewDelegate,
									   NeaGestObjectDelegate<NeaGestWebResponse>{
	
	/**
	 * Shared static booking; every data-source and delegate callback reads it without a null
	 * check, so it must be set before the table queries this fragment.
	 */
	public static NeaGestBooking mBooking;
	
	private ProgressBar mProgress;
	/**
	 * Booking maximum quantity read from configuration; zero removes the quantity row from section
	 * 0 and shifts the summary row mapping.
	 */
	private int mMaxQuantita = 0;
	
	public NeaGestBookingSummaryActivity() {
		super();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// inizzializzo tutto quello che serve alla factory (new style)
		super.onCreateView(inflater, container, savedInstanceState);
		
		View rootView = inflater.inflate(R.layout.neagest_activity_ui_tableview, container, false);
        mTableView = (UITableView) rootView.findViewById(R.id.TableView_tableview);
        
        mProgress = (ProgressBar) rootView.findViewById(R.id.ProgresBar_tableview);
        
        mProgress.setVisibility(View.GONE);
        
        // Read once per view creation; getNumberOfRowsInSection and getBookingSummaryViewCell must
        // agree on this value for rows to map correctly.
        mMaxQuantita = NeaGestConfigManager.getBookingMaxQuantita(getActivity());
        
		return rootView;
	}
	
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// refresh does nothing on this screen, so its menu item is hidden.
		hideMenuItemRefresh();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// inizzializzo tutto quello che serve alla factory (new style)
		mTableView.mDataSource = this;
		mTableView.mDelegate = this;
		
		// note: l'header lo reinizializzo sempre nel resume.. sennò si rimane con una intestazione vuota..
			// inizializzo l'header..
			mBooking.origine = String.format("Mobile Android - %s", NLDeviceHelper.getDevice());
			mBooking.user = NeaGestManager.getInstance().getUserInfoFromUserDefaults(getActivity());
			loadHeader();
		
		// Committed only after the data source, delegate, origine and user are set, so the table
		// is built from the updated booking.
		mTableView.commit();
	}
	
	
	// -----------------------------------------------------------------------
	// * UITableViewDataSource
	// -----------------------------------------------------------------------

	@Override
	public int getNumberOfSectionsInTableView(UITableView tableView) {
		// The section count decides the meaning of section 1: the product list in cart mode, or
		// the confirm button when there are no products.
		if (mBooking.getBookingProductCount() > 0){
			return 4;
		} else {
			return 2;
		}
	}
	
	@Override
	public int getNumberOfRowsInSection(int section) {
		// Each case overwrites this starting value; the default case covers section 3, the button,
		// with one row.
		int ret = 2;
		switch (section) {
		case 0:
			// Starts from date, time, quantity and note. For example, an empty note and
			// mMaxQuantita 0 leave two rows: date and time.
			ret = 4;
			if (NLStringHelper.isNullOrEmpty(mBooking.noteCliente)){
				// se non ho note dal cliente
				ret--;
			}
			if (mMaxQuantita == 0){
				ret--;
			}
			break;

		case 1:
			// In cart mode there is one row per product; otherwise the section holds only the
			// confirm button.
			if (mBooking.getBookingProductCount() > 0){
				ret = mBooking.getBookingProductCount(); 
			} else {
				ret = 1; // button
			}
			break;
			
		case 2:
			if (mBooking.getBookingProductCount() > 0){
				// Two cart rows: the item count and the total, matching rows 0 and 1 in
				// getBookingCartSummaryViewCell.
				ret = 2; // il carrello prodotti
			} else {
				ret = 1;
			}
			break;

		default:
			ret = 1; // button
			break;
		}
		return ret;
	}

	@Override
	public UITableViewCell getCellForRowAtIndexPath(NLIndexPath indexPath) {
		UITableViewCell ret = null;
		// In section 0 the last row renders the note cell when there is a note. All other rows
		// render summary cells.
		if (indexPath.section == 0){
			// The note takes the last row only when a note exists. For example, with four rows and
			// a note, rows 0 to 2 are summary cells and row 3 is the note; with no note every row
			// is a summary cell.
			if (indexPath.row < getNumberOfRowsInSection(0)-1 || NLStringHelper.isNullOrEmpty(mBooking.noteCliente)){
				ret = getBookingSummaryViewCell(indexPath);
			} else {
				ret = getBookingSummaryNoteViewCell();
			}
		} else if (mBooking.getBookingProductCount() > 0){
			// sono in modalità di visualizzazione carrello
			if (indexPath.section == 1){
				ret = getBookingCartSummaryProductViewCell(indexPath);
			} else if (indexPath.section == 2){
				ret = getBookingCartSummaryViewCell(indexPath);
			} else {
				ret = getBookingSummaryButtonViewCell();
			}
		} else {
			// In two-section mode, every section after 0 is the confirm button.
			ret = getBookingSummaryButtonViewCell();
		}
		return ret;
	}
	
	private UITableViewCell getBookingCartSummaryViewCell(NLIndexPath indexPath){
		NLLoggerHelper.log(Log.INFO, this.getClass().getName(), "getBookingCartSummaryViewCell");
		
		LinearLayout view = (LinearLayout)mInflater.inflate(R.layout.neagest_summary_view_cell, null);
		UITableViewCellView viewItem = new UITableViewCellView(view);
		viewItem.setClickable(false);
			
		TextView txtLabel = (TextView)view.findViewById(R.id.TxtView_summaryLabel);
		TextView txtContent = (TextView)view.findViewById(R.id.TxtView_summaryContent);
		
		switch (indexPath.row) {
		case 0:
			// row 0 -> numero di prodotti
			txtLabel.setText("Prodotti");
			txtContent.setText(String.format("%d", mBooking.getBookingProductItemsCount()));
			break;
		case 1:
			// row 1 -> totale ordine
			txtLabel.setText("Totale");
			// The amount is printed with two decimals after the configured currency, for example
			// "€ 12.50" for a total of 12.5.
			txtContent.setText(String.format("%s %.2f", NeaGestConfigManager.getProductDefaultValuta(getActivity()), mBooking.getTotal()));
			break;
			
		default:
			break;
		}
		
		return viewItem;
	}
	
	private UITableViewCell getBookingSummaryViewCell(NLIndexPath indexPath){
		NLLoggerHelper.log(Log.INFO, this.getClass().getName(), "getBookingSummaryViewCell");
		
		LinearLayout view = (LinearLayout)mInflater.inflate(R.layout.neagest_summary_view_cell, null);
		UITableViewCellView viewItem = new UITableViewCellView(view);
		viewItem.setClickable(false);
			
		TextView txtLabel = (TextView)view.findViewById(R.id.TxtView_summaryLabel);
		TextView txtContent = (TextView)view.findViewById(R.id.TxtView_summaryContent);
		
		int summaryIndex = indexPath.row;
		
		// With no maximum quantity, row indexes above 1 move up by one so the quantity case is
		// skipped: row 2 maps to index 3.
		if ((summaryIndex > 1) && (mMaxQuantita == 0)) {
			// senza quantita max la riga della quantità non c'è: salto alla riga successiva
			summaryIndex = summaryIndex + 1;
		}
		
		switch (summaryIndex) {
		case 0:
			// row 0 -> data di prenotazione
			txtLabel.setText("Data Pren.");
			txtContent.setText(mBooking.getDataPrenotazione(NLDeviceHelper.getCurrentLocale(getActivity())));
			break;
		case 1:
			// row 1 -> ora di prenotazione
			txtLabel.setText("Ora Pren.");
			txtContent.setText(mBooking.getOraPrenotazione(NLDeviceHelper.getCurrentLocale(getActivity())));
			break;
		case 2:
			// row 2 -> quantità  (optional)
			txtLabel.setText(NeaGestConfigManager.getBookingQuantitaKeyName(getActivity()));
			txtContent.setText(String.format("%d", mBooking.quantita));
			break;

		default:
			break;
		}
		
		return viewItem;
		
	}
	
	private UITableViewCell getBookingSummaryNoteViewCell(){
		NLLoggerHelper.log(Log.INFO, this.getClass().getName(), "getBookingSummaryNoteViewCell");
		
		LinearLayout view = (LinearLayout)mInflater.inflate(R.layout.neagest_summary_note_view_cell, null);
		UITableViewCellView viewItem = new UITableViewCellView(view);
		viewItem.setClickable(false);
			
		TextView note = (TextView)view.findViewById(R.id.TxtView_summaryContent);
		
		note.setText(mBooking.noteCliente);
		// When focus changes, the typed text is copied back into the booking; doBooking relies on
		// this by clearing focus before sending. The cast requires this layout's content view to
		// be an EditText.
		note.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText editText = (EditText)v;
				mBooking.noteCliente = editText.getText().toString();
			}
		});
		
		return viewItem;
		
	}
	
	private UITableViewCell getBookingCartSummaryProductViewCell(NLIndexPath indexPath){
		NLLoggerHelper.log(Log.INFO, this.getClass().getName(), "getBookingCartSummaryProductViewCellFor");
        
		LinearLayout view = (LinearLayout)mInflater.inflate(R.layout.neagest_product_detail_view_cell, null);
		UITableViewCellView viewItem = new UITableViewCellView(view);
		
		// The row index is used directly on prodotti, so getBookingProductCount must match the
		// size of that list.
		NeaGestBookingProduct bookingProduct = mBooking.prodotti.get(indexPath.row);
        NeaGestProduct product = bookingProduct.prodotto;
        
        
        UIAsyncImageView iconImageView = (UIAsyncImageView)view.findViewById(R.id.UIAsyncImageViewProductIcon);
        ProgressBar progress = (ProgressBar)view.findViewById(R.id.progress);
        
        // The placeholder background and progress bar are set before any download; with no image
        // URI the progress bar is hidden so it does not spin forever.
        iconImageView.setBackgroundResource(NeaGestConfigManager.getCellThumbEmpty());
        iconImageView.setProgressBar(progress);
        
        if (!NLStringHelper.isNullOrEmpty(product.image)){
        	NeaGestThumbnailerURLFactory factory = new NeaGestThumbnailerURLFactory(getActivity());
            factory.setUri(product.image);
			
			iconImageView.download(factory);
        }else{
        	progress.setVisibility(View.GONE);
        }
        
        TextView txtViewTitle = (TextView) view.findViewById(R.id.TxtViewProductTitle);
		txtViewTitle.setText(product.title);
		
		TextView txtViewPrice = (TextView) view.findViewById(R.id.TxtViewProductPrice);
		
		// The unit of measure is shown only when the configuration flag is on and the product has
		// one; otherwise only currency and offer price are printed.
		if (NeaGestConfigManager.getProductShowDisponibilitaUnityMeasure(getActivity()) &&
			!NLStringHelper.isNullOrEmpty(product.unityMeasure)){
			
			txtViewPrice.setText(String.format("%s: %s %.2f %s %s", 
					"Prezzo",
					NeaGestConfigManager.getProductDefaultValuta(getActivity()),
					product.priceOffer,
					getResources().getString(R.string.label_unity_measure_prefix),
					product.unityMeasure));
			
		}else{
			txtViewPrice.setText(String.format("%s: %s %.2f", 
					"Prezzo",
					NeaGestConfigManager.getProductDefaultValuta(getActivity()),
					product.priceOffer));
		}
		
		TextView txtViewQuantity = (TextView) view.findViewById(R.id.TxtViewProductQuantity);
		txtViewQuantity.setText(String.format("%s: %d",
				"Quantit\u00e0",
				bookingProduct.quantita));
		
		return viewItem;
	}
	
	private UITableViewCell getBookingSummaryButtonViewCell(){
		LinearLayout view = (LinearLayout)mInflater.inflate(R.layout.neagest_button_view_cell, null);
		UITableViewCellView viewItem = new UITableViewCellView(view);
			
		Button prenota = (Button)view.findViewById(R.id.Button_simpleButton);
		
		// The button's label is set as its hint.
		prenota.setHint("Conferma");
		prenota.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doBooking();
			}
		});
		
		return viewItem;
	}
	
	private void doBooking(){
		
		// A tap on the button leaves the focus on the note field: clearing it fires the field's
		// listener, which copies the typed note into the booking.
		mTableView.clearFocus();
		
		// mLoadingData blocks a second submit while a request is pending; asyncObjectReceived
		// resets it to false.
		if ((mBooking != null) && !mLoadingData){
			
			mProgress.setVisibility(View.VISIBLE);
			// The screen and the tabs are disabled until a response or an exception arrives.
			enableGUI(false);
			NeaGestAppActivity.mTabManager.enableTabs(false);
			mLoadingData = true;
			
			// The creation date is set to the current time just before the request is sent.
			mBooking.dataCreazione = Calendar.getInstance(); // + Aggiornamento data creazione
			
			try {
				// The result arrives later through asyncObjectReceived or asyncExceptionReceived;
				// exceptions thrown while starting the request go through the same handler.
				NeaGestManager.getInstance().getBookingSaveWithDelegate(getActivity(), this, mBooking);
			} catch (Exception e) {
				manageException(e);
			}
		}
	}
	
	
	
	
	
	@Override
	public UITableViewCellView getViewForHeaderInSection(int section) {
		UITableViewCellView ret = null;
		
		// Section 0 always has a header; sections 1 and 2 have one only in cart mode, and the
		// button section gets null.
		if (section == 0){
			LinearLayout view = (LinearLayout)mInflater.inflate(R.layout.neagest_section_header_view, null);
			ret = new UITableViewCellView(view);
			((TextView)view.findViewById(R.id.TxtView_section_header)).setText("Riepilogo Prenotazione");
		} else if (mBooking.getBookingProductCount() > 0){
			if (section == 1) {
				LinearLayout view = (LinearLayout)mInflater.inflate(R.layout.neagest_section_header_view, null);
				ret = new UITableViewCellView(view);
				// riutilizzo l'header
				((TextView)view.findViewById(R.id.TxtView_section_header)).setText("Prodotti");
			} else if (section == 2){
				LinearLayout view = (LinearLayout)mInflater.inflate(R.layout.neagest_section_header_view, null);
				ret = new UITableViewCellView(view);
				// riutilizzo l'header
				((TextView)view.findViewById(R.id.TxtView_section_header)).setText("Carrello");
			}
		}
		
		return ret;
	}

	@Override
	public UITableViewCellView getViewForFooterInSection(int section) {
		return null;
	}

	@Override
	public void didSelectRowAtIndexPath(NLIndexPath indexPath) {
		// Only product rows in cart mode react to a tap: the product's id is passed under
		// "product_id", and mCaller tells the product screen it was opened from this summary.
		if ((mBooking.getBookingProductCount() > 0) && (indexPath.section == 1)) {
			// mi trovan nella sezione dei prodotti
			NeaGestBookingProduct bookingProduct = mBooking.prodotti.get(indexPath.row);
			NeaGestProduct product = bookingProduct.prodotto;
			
			NeaGestProductActivity.mCaller = NeaGestProductActivity.NeaGestProductDetailCaller.NeaGestBookingSummary;
			
			Bundle bundle = new Bundle();
			bundle.putString("product_id", product.id);
			
			Fragment fragment = Fragment.instantiate(getActivity(), NeaGestProductActivity.class.getName(), bundle);
			
			try {
				NeaGestAppActivity.mTabManager.showFragment(fragment, true);
			} catch (NLFragmentsTabManagerException e) {
				NeaGestAppActivity.mTabManager.manageTabException(e);
			}
		}
	}


	@Override
	public void manageException(Exception e) {
		// Hides the progress bar and turns the tabs back on after the base handling, undoing what
		// doBooking switched on.
		super.manageException(e);
		mProgress.setVisibility(View.GONE);
		NeaGestAppActivity.mTabManager.enableTabs(true);
	}
	
	
	@Override
	public void refresh() {
		// non utilizzato in questa vista
	}
	
	// -----------------------------------------------------------------------
	// * NeaGestObjectDelegate
	// -----------------------------------------------------------------------
	
	@Override
	public void asyncExceptionReceived(Exception e) {
		manageException(e);
	}


	@Override
	public void asyncObjectReceived(NeaGestWebResponse data) {
		// The loading flag, GUI, tabs and progress bar are reset before the result is checked, so
		// both outcomes leave the screen usable.
		mLoadingData = false;
		enableGUI(true);
		NeaGestAppActivity.mTabManager.enableTabs(true);
		mProgress.setVisibility(View.GONE);
		// A null response or a false result shows the server's error text, or a fixed message when
		// that text is empty.
		if (data == null || data.result == false){
			if (data == null || NLStringHelper.isNullOrEmpty(data.errore)){
				NLDialogueHelper.alert(getActivity(), "Errore durante la prenotazione");
			} else {
				NLDialogueHelper.alert(getActivity(), data.errore);
			}
		} else {
			// On success, the stored cart is reset and the static booking, date and time of
			// NeaGestBookingModuleActivity are cleared before the cart fragment is shown.
			NeaGestAppActivity.resetBookingCart(getActivity());
			// resetto il booking Cart
			NeaGestBookingModuleActivity.mBooking = null;
			NeaGestBookingModuleActivity.mDataPrenotazione = null;
			NeaGestBookingModuleActivity.mOraPrenotazione = null;
			
			// lancio il carrello
			Fragment fragment = Fragment.instantiate(getActivity(), NeaGestCartFragment.class.getName(), null);
			
			try {
				NeaGestAppActivity.mTabManager.showFragment(fragment, true);
			} catch (NLFragmentsTabManagerException e) {
				NeaGestAppActivity.mTabManager.manageTabException(e);
			}
		}
	}
	
	
	@Override
	public void manageUITableViewException(Exception e) {
		// Table errors go straight to the base handler, so the progress bar and tabs are left as
		// they are.
		super.manageException(e);
	}
	
	
}
