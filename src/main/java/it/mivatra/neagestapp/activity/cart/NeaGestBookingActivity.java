/*
 * Shows one booking as a sectioned table and lets the user ask to cancel it. The fragment reads an
 * optional booking_id argument and fetches the booking asynchronously through NeaGestManager. The
 * result lands in asyncObjectReceived, which stores it in the static mBooking and commits the
 * table. The data-source methods then rebuild every section and row from mBooking: a detail
 * section, a barcode section, optional client and manager notes, and an optional product list. A
 * shared loading flag stops a new fetch or a cancel request from starting while another request is
 * pending, and each response or error path resets the progress bar and the interface.
 */
package it.mivatra.neagestapp.activity.cart;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;

import it.mivatra.helper.NLBarcodeHelper;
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
import it.mivatra.neagestapp.activity.product.NeaGestProductActivity.NeaGestProductDetailCaller;
import it.mivatra.neagestapp.core.NeaGestConfigManager;
import it.mivatra.neagestapp.core.NeaGestManager;
import it.mivatra.neagestapp.core.NeaGestThumbnailerURLFactory;
import it.mivatra.neagestapp.core.delegate.NeaGestBookingActivityBookingAskDeleteDelegate;
import it.mivatra.neagestapp.core.delegate.NeaGestObjectDelegate;
import it.mivatra.neagestapp.core.model.NeaGestWebResponse;
import it.mivatra.neagestapp.core.model.booking.NeaGestBooking;
import it.mivatra.neagestapp.core.model.booking.NeaGestBooking.Stato;
import it.mivatra.neagestapp.core.model.booking.NeaGestBookingProduct;
import it.mivatra.neagestapp.core.model.booking.NeaGestBookingWebResponse;
import it.mivatra.neagestapp.core.model.product.NeaGestProduct;
import it.mivatra.nlacttionbarsherlockhelper.utils.NLFragmentsTabManagerException;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Acts as its own table data source and delegate, and as the delegate for the booking fetch.
 * mBooking is static, so every instance of this fragment reads and replaces the same booking
 * object.
 */
public class NeaGestBookingActivity extends NeaGestRootUITableViewFragment
		implements UITableViewDataSource,
					UITableViewDelegate,
					NeaGestObjectDelegate<NeaGestBookingWebResponse>
{
	//
	// Attributes
	public static NeaGestBooking 		mBooking;
	/**
	 * Booking id from the fragment arguments, or null when none was given; loadBooking uses it to
	 * decide whether to reuse the static booking.
	 */
	private String						mBookingId;
	private ProgressBar 				mProgress;
	/**
	 * Configured maximum quantity; zero hides the quantity row in the detail section.
	 * getNumberOfRowsInSection and getBookingSummaryDetailViewCell both read it, so they must
	 * agree on that rule.
	 */
	private int							mMaxQuantita = 0;
	
	
	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);		
        View v = inflater.inflate(R.layout.neagest_activity_ui_tableview, container, false);
		Bundle args = getArguments();
		if (args != null) 
		{
			mBookingId 	= args.getString("booking_id"); 
		}
		// Inits
		mTableView = (UITableView)v.findViewById(R.id.TableView_tableview);				
		mProgress  = (ProgressBar) v.findViewById(R.id.ProgresBar_tableview);
		// The progress bar starts hidden and is shown only while a request is pending.
		mProgress.setVisibility(View.GONE);
		// Max Quantita
		mMaxQuantita = NeaGestConfigManager.getBookingMaxQuantita(getActivity());
		// Return 
		return v;
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onResume()
	 */
	@Override
    public void onResume() {
    	super.onResume();
    	// Init lista con View
		mTableView.mDataSource 	= this;
		mTableView.mDelegate	= this;	
		// Load
		loadHeader();
		// Passing false keeps the current rows; the table is only redrawn when the response
		// commits it.
		loadData(false);
    }
    
    
    // Metodo di caricamento dati
	private void loadData(boolean removeAll)
	{
		// Requests are ignored while one is pending. mLoadingData is cleared in the two
		// asyncObjectReceived methods and in manageException.
		if (!mLoadingData)
		{
			mLoadingData = true;
			// Only refresh passes true; the table is then emptied before the new fetch, so stale
			// rows are not shown while waiting.
			if (removeAll)
			{
				mTableView.clear();
				loadHeader();
			}
			loadHeader();
			loadBooking();
		}
	}
	
	/**
	 * Starts the asynchronous fetch with the interface disabled and the progress bar shown; the
	 * booking response re-enables both. A synchronous exception goes to manageException instead.
	 */
	private void loadBooking()
	{
		// Disabilita IU
		enableGUI(false);
		// Show progress
		mProgress.setVisibility(View.VISIBLE);
		// Chiamata asincrona
	  	try
	    {
	  		// mBooking is static, so a booking left by an earlier instance is fetched again as it
	  		// is, unless a booking_id argument names the booking to show.
	  		if (mBooking != null && mBookingId == null)
	    	{
	    		// The user is read again from stored defaults on every fetch, so the request
	    		// carries the current user even when the booking object is reused.
	    		mBooking.user = NeaGestManager.getInstance().getUserInfoFromUserDefaults(getActivity());
	    		NeaGestManager.getInstance().getBookingWithDelegate(getActivity(), this, mBooking);
	    	}
	    	else // Booking e' null, o booking_id indica quale mostrare
	    	{
	    		mBooking = new NeaGestBooking();
	    		// Fetch user
	    		mBooking.user = NeaGestManager.getInstance().getUserInfoFromUserDefaults(getActivity());
	    		// The id comes from the arguments and may be null here when neither a booking nor
	    		// a booking_id exists.
	    		mBooking.id = mBookingId;
	    		NeaGestManager.getInstance().getBookingWithDelegate(getActivity(), this, mBooking);
	    	}
	    }
	    catch(Exception e)
	    {
	    	manageException(e);
	    }
	}

	/**
	 * Entry point for a full reload, for example when the base fragment asks for fresh data.
	 */
	@Override
	public void refresh()
	{
		// Lancia il caricamento di tutti i dati
		loadData(true);
	}
	
	//
	// Methods UITableViewDataSource	
	@Override
	public int getNumberOfSectionsInTableView(UITableView tableView) 
	{
		NLLoggerHelper.log(Log.INFO, getClass().getName(),"getNumberOfSectionsInTableView");
		int sections = 0;
		// With no booking there are zero sections. Otherwise up to five, minus one for each empty
		// part. For example, client notes present, no manager notes and no products gives 5 - 1 -
		// 1 = 3: detail, barcode and client notes at section 2.
		if (mBooking != null)
		{
			// Tot fisse
			sections = 5;
			// Se note gestore e' nulla 
			if (NLStringHelper.isNullOrEmpty(mBooking.noteGestore)) sections--;
			// Se note cliente e' nulla
			if (NLStringHelper.isNullOrEmpty(mBooking.noteCliente)) sections--;
			// Se non ci sono prodotti
			if (mBooking.prodotti == null || mBooking.prodotti.size() == 0)	sections--;
		}
		return sections;
	}

	@Override
	public int getNumberOfRowsInSection(int section) 
	{
		NLLoggerHelper.log(Log.INFO, getClass().getName(),"getNumberOfRowsInSection");
		int rows = 0;		
		// A booking without an id yields no rows in any section, even when the section count is
		// positive.
		if (mBooking != null && !NLStringHelper.isNullOrEmpty(mBooking.id))
		{
			if (isDetailSection(section))
			{				
				Stato stato = mBooking.getStatoCorrente();
				
				if (mBooking.getBookingProductCount() == 0 ) 
				{
					if (   !stato.equals(Stato.ANNULLATA) 
						&& stato.equals(Stato.ATTESA_ANNULLAMENTO))
					{
					}
					// No products: rows 0 to 3 show status, date, time and quantity, and row 4
					// holds the cancel button.
					rows = 5;
				}
				else
				{
					if (   !stato.equals(Stato.ANNULLATA)
						&& stato.equals(Stato.ATTESA_ANNULLAMENTO))
					{
					}
					// With products, two more rows show the item count and the total, so rows 0 to
					// 5 hold details and row 6 holds the button.
					rows = 7;
				}
				// If quantita = 0 remove a row
				if (mMaxQuantita == 0) rows --;
			}
			else if (isBarcodeSection(section))
			{
				rows = 1;
			}
			else if (isNoteClienteSection(section))
			{
				rows = 1;
			}
			else if (isNoteGestoreSection(section))
			{
				rows = 1;
			}
			else if (isProdottiSection(section))
			{
				rows = mBooking.prodotti.size();
			}
		}
		return rows;
	}
	
	/**
	 * Restituisce se la sezione e' quella con 
	 * il dettaglio della prenotazione
	 */
	public boolean isDetailSection(int section)
	{
		return section == 0;
	}
	
	/**
	 * Restituisce se la sezione e' quella del barcode
	 */
	public boolean isBarcodeSection(int section)
	{
		return section == 1;
	}
	
	/**
	 * Restituisce se section richiesta corrisponde
	 * alla sezione in cui si trovano le note cliente
	 */
	public boolean isNoteClienteSection(int section)
	{
		// Client notes, when present, always take section 2, right after the barcode. This check
		// and the next one read mBooking without a null check, so they expect a loaded booking.
		return ( !NLStringHelper.isNullOrEmpty(mBooking.noteCliente)
				&& section == 2
			);
	}
	
	/**
	 * Restituisce se section richiesta corrisponde
	 * alla sezione in cui si trovano le note gestore
	 */
	public boolean isNoteGestoreSection(int section)
	{
		// Manager notes move up to section 2 when there are no client notes; otherwise they sit at
		// section 3 after them.
		return (  ( !NLStringHelper.isNullOrEmpty(mBooking.noteGestore) 
				 	&& NLStringHelper.isNullOrEmpty(mBooking.noteCliente)
				 	&& section == 2
				  )
			   || ( !NLStringHelper.isNullOrEmpty(mBooking.noteGestore)
					&& !NLStringHelper.isNullOrEmpty(mBooking.noteCliente)
					&& section == 3
				  )
			);
	}
	
	
	/**
	 * Restituisce se section richiesta corrisponde 
	 * alla sezione dei prodotti
	 */
	public boolean isProdottiSection(int section)
	{
		// Products take whatever section follows the optional notes. For example, both notes
		// present puts them at 4, and neither puts them at 2. Any section index not claimed by an
		// earlier check matches here, so callers must stay within the section count.
		return (   mBooking != null
				&& mBooking.prodotti != null 
				&& mBooking.prodotti.size() > 0
				&& !isNoteClienteSection(section) 
				&& !isNoteGestoreSection(section)
				&& !isBarcodeSection(section)
				&& !isDetailSection(section)
			);
	}

	@Override
	public UITableViewCell getCellForRowAtIndexPath(NLIndexPath indexPath) {
		NLLoggerHelper.log(Log.INFO, getClass().getName(),"getCellForRowAtIndexPath");
		UITableViewCell viewCell 	= null;		
		
		if (isDetailSection(indexPath.section))
		{			
			// The cancel button is the section's last row, after the last detail row.
			if (indexPath.row == getNumberOfRowsInSection(indexPath.section) - 1)
			{
				// The last row of the detail section is always the cancel button, whatever the row
				// count works out to be.
				viewCell = getBookingSummaryButtonViewCell();
			}
			else
			{				
				viewCell = getBookingSummaryDetailViewCell(indexPath);
			}
		}
		else if (isBarcodeSection(indexPath.section))
		{
			viewCell = getBookingSummaryBarcodeViewCell();
		}
		else if (isNoteClienteSection(indexPath.section))
		{
			viewCell = getBookingSummaryNoteClienteViewCell();
		}
		else if (isNoteGestoreSection(indexPath.section))
		{
			viewCell = getBookingSummaryNoteGestoreViewCell();
		}
		else if (isProdottiSection(indexPath.section))
		{
			viewCell = getBookingSummaryProductViewCell(indexPath);
		}
		
		return viewCell;
	}
	
	/*
	 * return view cell for booking summary details
	 */
	private UITableViewCell getBookingSummaryDetailViewCell(NLIndexPath indexPath)
	{
		// Every cell inflates a fresh layout with no parent; cells are not recycled.
		LinearLayout viewLayout   = (LinearLayout)mInflater.inflate(R.layout.neagest_summary_view_cell, null);
		UITableViewCellView viewItem  = new UITableViewCellView(viewLayout);
		// No clickable
		viewItem.setClickable(false);
		// Fetch components
		TextView txtLabel 	= (TextView)viewLayout.findViewById(R.id.TxtView_summaryLabel);
		TextView txtContent = (TextView)viewLayout.findViewById(R.id.TxtView_summaryContent);
		int summaryIndex = indexPath.row;
		// Cambia summary index in caso quantita = 0
		if (summaryIndex > 2 && mMaxQuantita == 0)
		{
			summaryIndex++;
		}
		
		switch (summaryIndex) {
			case 0:				
				txtLabel.setText("Stato");
				txtContent.setText(mBooking.getStatoCorrenteAsString());				
				break;
			case 1:
				txtLabel.setText("Data Pren.");
				txtContent.setText(mBooking.getDataPrenotazione(NLDeviceHelper.getCurrentLocale(getActivity())));
				break;
			case 2:
				txtLabel.setText("Ora Pren.");
				txtContent.setText(mBooking.getOraPrenotazione(NLDeviceHelper.getCurrentLocale(getActivity())));
				break;
			case 3:
				// The label for the quantity row comes from configuration, not from a fixed
				// string.
				txtLabel.setText(NeaGestConfigManager.getBookingQuantitaKeyName(getActivity()));
				txtContent.setText(String.format("%d", mBooking.quantita));
				break;
			case 4:
				txtLabel.setText("Prodotti");
				txtContent.setText(String.format("%d",mBooking.getBookingProductItemsCount()));
				break;
			case 5:
				txtLabel.setText("Totale Prodotti");					
				// The currency comes from configuration and the total is formatted to two
				// decimals; for example, 12.5 is shown as 12.50, using the default locale's
				// decimal separator.
				txtContent.setText(String.format("%s %.2f", NeaGestConfigManager.getProductDefaultValuta(getActivity()),mBooking.getTotal()));
				break;
			default:
				break;
		}
		return viewItem;
	}
	
	/*
	 * Return ViewCell for Barcode
	 */
	private UITableViewCell getBookingSummaryBarcodeViewCell()
	{
		LinearLayout viewLayout = (LinearLayout)mInflater.inflate(R.layout.neagest_barcode_view_cell, null);
		UITableViewCellView viewItem = new UITableViewCellView(viewLayout);
		viewItem.setClickable(false);
		// Imposta barcode
		ImageView imgViewBarCode = (ImageView)viewLayout.findViewById(R.id.ImageView_barcode);
		try 
		{
			// Renders the booking barcode string as a 600x150 CODE_39 bitmap.
			Bitmap bitmap = NLBarcodeHelper.encodeAsBitmap(mBooking.barcode, BarcodeFormat.CODE_39, 600, 150);
			imgViewBarCode.setImageBitmap(bitmap);	
		}
		catch (WriterException e)
		{
			// If encoding fails, the image stays empty, but the barcode text below is still set.
			e.printStackTrace();
		}
		// Imposta stringa
		TextView txtViewBarCode = (TextView)viewLayout.findViewById(R.id.TxtView_barcode);
		txtViewBarCode.setGravity(Gravity.CENTER_HORIZONTAL);
		txtViewBarCode.setText(mBooking.barcode);
		// Return
		return viewItem;
	}
	
	/*
	 * return view cell for booking note cliente
	 */
	private UITableViewCell getBookingSummaryNoteClienteViewCell()
	{
		LinearLayout viewLayout   = (LinearLayout)mInflater.inflate(R.layout.neagest_summary_note_view_cell, null);
		UITableViewCellView viewItem  = new UITableViewCellView(viewLayout);
		// non cliccabile
		viewItem.setClickable(false);
		// Fetch components
		TextView note = (TextView)viewLayout.findViewById(R.id.TxtView_summaryContent);
		note.setText(mBooking.noteCliente);
		// Return
		return viewItem;
	}
	
	/*
	 * return view cell for booking note gestore
	 */
	private UITableViewCell getBookingSummaryNoteGestoreViewCell()
	{
		LinearLayout viewLayout   = (LinearLayout)mInflater.inflate(R.layout.neagest_summary_note_view_cell, null);
		UITableViewCellView viewItem  = new UITableViewCellView(viewLayout);
		// No clickable
		viewItem.setClickable(false);
		// Fetch components
		TextView note = (TextView)viewLayout.findViewById(R.id.TxtView_summaryContent);
		note.setText(mBooking.noteGestore);
		// Return view
		return viewItem;
	}
	
	/*
	 * return view cell for a booking product
	 */
	private UITableViewCell getBookingSummaryProductViewCell(NLIndexPath indexPath)
	{
		NLLoggerHelper.log(Log.INFO, getClass().getName(),"getBookingCartSummaryProductViewCellFor");
		LinearLayout viewLayout = (LinearLayout)mInflater.inflate(R.layout.neagest_product_detail_view_cell, null);
		UITableViewCellView viewItem = new UITableViewCellView(viewLayout);
		// Fetch bookingProduct
		NeaGestBookingProduct bookingProduct = mBooking.prodotti.get(indexPath.row);
		NeaGestProduct product = bookingProduct.prodotto;
		// Get imageView, progress and download image
      	UIAsyncImageView iconImageView = (UIAsyncImageView)viewLayout.findViewById(R.id.UIAsyncImageViewProductIcon); 
      	ProgressBar progress 		   = (ProgressBar)viewLayout.findViewById(R.id.progress);
      	// The empty thumbnail is set first as a placeholder, and the progress bar is attached so
      	// the async view can manage it during the download.
      	iconImageView.setBackgroundResource(NeaGestConfigManager.getCellThumbEmpty());
      	iconImageView.setProgressBar(progress);      	
    	// Download image and add as backgorund of image view
      	if (!NLStringHelper.isNullOrEmpty(product.image))
      	{
      		// Costruisce il factory corretto gestendo la dimensione
      		// del thumbnail
      		NeaGestThumbnailerURLFactory factory = new NeaGestThumbnailerURLFactory(getActivity());
      		factory.setUri(product.image);
      		iconImageView.download(factory);
      	}
      	else
      	{
      		// nascondi progress
      		progress.setVisibility(View.GONE);
      	}
      	// Set titolo
      	TextView txtViewTitle = (TextView)viewLayout.findViewById(R.id.TxtViewProductTitle);
      	txtViewTitle.setText(product.title);
		// Set prezzo
      	TextView txtViewPrice = (TextView)viewLayout.findViewById(R.id.TxtViewProductPrice);
		// The unit of measure is appended only when configuration enables it and the product has
		// one. Otherwise the price reads "Prezzo: <currency> 3.50" for a priceOffer of 3.5.
		if (NeaGestConfigManager.getProductShowDisponibilitaUnityMeasure(getActivity())
			&& !NLStringHelper.isNullOrEmpty(product.unityMeasure))
		{
			txtViewPrice.setText(String.format("%s: %s %.2f %s %s", "Prezzo", NeaGestConfigManager.getProductDefaultValuta(getActivity()), product.priceOffer, getString(R.string.label_unity_measure_prefix), product.unityMeasure));
		}
		else
		{
			txtViewPrice.setText(String.format("%s: %s %.2f", "Prezzo", NeaGestConfigManager.getProductDefaultValuta(getActivity()), product.priceOffer));
		}
		// Set quantita
		TextView txtViewQuantity = (TextView)viewLayout.findViewById(R.id.TxtViewProductQuantity);
      	// Shows the quantity booked for this product line, not the product stock.
      	txtViewQuantity.setText(String.format("%s: %d", "Quantità", bookingProduct.quantita));
		
		return viewItem;
	}
	
	/*
	 * Return button view cell
	 */
	private UITableViewCell getBookingSummaryButtonViewCell()
	{
		LinearLayout viewLayout = (LinearLayout)mInflater.inflate(R.layout.neagest_button_view_cell, null);
		UITableViewCellView viewItem = new UITableViewCellView(viewLayout);
		Button richiediAnnullamento = (Button)viewLayout.findViewById(R.id.Button_simpleButton);
		// The button text is set as a hint, which shows only while the button has no text of its
		// own.
		richiediAnnullamento.setHint("Richiedi Annullamento");
	    richiediAnnullamento.setOnClickListener(new View.OnClickListener() 
	    {
	        @Override
	        public void onClick(View v) 
	        {
	        	doBookingCancel();
	        }
	    });
	    return viewItem;
	}
	
	// Richiede cancellazione prenotazione
	private void doBookingCancel()
	{
		// Skipped while any request is pending, so a cancel cannot overlap a fetch or a previous
		// cancel.
		if (mBooking != null && !mLoadingData)
		{
			// Show progress
			mProgress.setVisibility(View.VISIBLE);
			// Disabilita IU
			enableGUI(false);
			// Blocca tab manager
			NeaGestAppActivity.mTabManager.enableTabs(false);
			// Load data
			mLoadingData = true;
			// Set data richiesta annullamento
			mBooking.dataRichiestaAnnullamento = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			mBooking.richiestaAnnullamento = true;
			// Create delegate
			NeaGestBookingActivityBookingAskDeleteDelegate delegate = 
					new NeaGestBookingActivityBookingAskDeleteDelegate(this);
			// Esegui chiamate asincrona
		  	try
		    {
		  		mBooking.user = NeaGestManager.getInstance().getUserInfoFromUserDefaults(getActivity());
		    	// The reply goes to a separate delegate object, not to this fragment's booking
		    	// delegate. The tabs stay locked until the reply arrives or manageException runs.
		    	NeaGestManager.getInstance().getBookingAskDeleteWithDelegate(getActivity(), delegate, mBooking);
		    }
		    catch(Exception e)
		    {
		    	manageException(e);
		    }			
		}
	}

	@Override
	public UITableViewCellView getViewForHeaderInSection(int section) 
	{
		// The barcode section and any unmatched section get no header.
		UITableViewCellView viewItem 	 = null;		 
		if (isDetailSection(section))
		{
			LinearLayout viewLayout = (LinearLayout)mInflater.inflate(R.layout.neagest_section_header_view, null);
			viewItem = new UITableViewCellView(viewLayout);
			TextView txtSectionLabel = (TextView)viewLayout.findViewById(R.id.TxtView_section_header);
			txtSectionLabel.setText("Dettaglio Prenotazione");
		}
		else if (isNoteClienteSection(section))
		{
			LinearLayout viewLayout = (LinearLayout)mInflater.inflate(R.layout.neagest_section_header_view, null);
			viewItem = new UITableViewCellView(viewLayout);
			TextView txtSectionLabel = (TextView)viewLayout.findViewById(R.id.TxtView_section_header);
			txtSectionLabel.setText("Note Cliente");
		}
		else if (isNoteGestoreSection(section))
		{
			LinearLayout viewLayout = (LinearLayout)mInflater.inflate(R.layout.neagest_section_header_view, null);
			viewItem = new UITableViewCellView(viewLayout);
			TextView txtSectionLabel = (TextView)viewLayout.findViewById(R.id.TxtView_section_header);
			txtSectionLabel.setText("Note Gestore");
		}
		else if (isProdottiSection(section))
		{
			LinearLayout viewLayout = (LinearLayout)mInflater.inflate(R.layout.neagest_section_header_view, null);
			viewItem = new UITableViewCellView(viewLayout);
			TextView txtSectionLabel = (TextView)viewLayout.findViewById(R.id.TxtView_section_header);
			txtSectionLabel.setText("Prodotti");
		}
			
		return viewItem;
	}

	@Override
	public UITableViewCellView getViewForFooterInSection(int section) 
	{
		// No section has a footer.
		return null;
	}

	//
	// Delegate UITableView
	@Override
	public void didSelectRowAtIndexPath(NLIndexPath indexPath) 
	{
		if (isProdottiSection(indexPath.section))
		{
			// Fetch product
			NeaGestBookingProduct bookingProduct = mBooking.prodotti.get(indexPath.row);
			NeaGestProduct product = bookingProduct.prodotto;
			// Set pressed by rows
			NeaGestProductActivity.mCaller = NeaGestProductDetailCaller.NeagestBookingDetail;
			// Push fragment
			Bundle args = new Bundle();
			// The product detail fragment receives only the product id. The static caller field
			// set above tells it that it was opened from a booking detail.
			args.putString("product_id", product.id);
			// Pushing the fragment can throw a tab-manager exception; the tab manager itself
			// handles that failure.
			Fragment newFragment = Fragment.instantiate(getActivity(), NeaGestProductActivity.class.getName(), args );
			try {
				NeaGestAppActivity.mTabManager.showFragment(newFragment, true);	
			} catch (NLFragmentsTabManagerException e) 
			{
				NeaGestAppActivity.mTabManager.manageTabException(e);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see it.mivatra.neagestapp.activity.core.NeaGestRootUITableViewFragment#manageException(java.lang.Exception)
	 */
	@Override
	public void manageException(Exception e)
	{
		// The base class handles the error first, and the overrides below then restore the
		// progress bar and tabs. A UI-level exception routed through manageUITableViewException
		// skips this part.
		super.manageException(e);
		// Progress is hidden for every error path that goes through here, including async
		// failures, and the tabs that a cancel request locks are given back.
		mProgress.setVisibility(View.GONE);
		NeaGestAppActivity.mTabManager.enableTabs(true);
	}

	//
	// Delegate response
	@Override
	public void asyncExceptionReceived(Exception e) 
	{
		manageException(e);
	}

	@Override
	public void asyncObjectReceived(NeaGestBookingWebResponse data)
	{
		// On success the server's booking replaces the static one, including any booking that
		// another instance left there.
		if (data != null && data.result)
		{
			mBooking = data.booking;
		}
		else
		{
			if (data == null || NLStringHelper.isNullOrEmpty(data.errore))
			{
				NLDialogueHelper.alert(getActivity(), "Errore durante la richiesta della prenotazione utente.");
			}
			else
			{
				NLDialogueHelper.alert(getActivity(), data.errore);
			}
			// After a failure the booking is cleared, so the committed table shows zero sections
			// until a later load succeeds.
			mBooking = null;
		}	
	  	// Reset locale var
	  	mLoadingData = false;
	  	// Abilita IU
	  	enableGUI(true);
	  	// Nascondi progress
		mProgress.setVisibility(View.GONE);
		// Commit table
		mTableView.commit();
	}
	
	/*
	 * Booking ask delete (richiesta annullamento)
	 */
	public void asyncObjectReceived(NeaGestWebResponse data)
	{
		// Reset loading data
		mLoadingData = false;
		// de blocca interfaccia
		enableGUI(true);
		// de blocca tab manager
		NeaGestAppActivity.mTabManager.enableTabs(true);
		// Hide progress
		mProgress.setVisibility(View.GONE);
		// Errore
		if (data == null || !data.result)
		{
			// Lancia alert
			if (data == null || NLStringHelper.isNullOrEmpty(data.errore))
			{
				// The loading flag, interface, tabs and progress are restored before any alert, on
				// success and on failure alike. A server error message is preferred; the fixed
				// text covers a null response or an empty error. Only a successful reply commits
				// the table, and it does so without fetching the booking again.
				NLDialogueHelper.alert(getActivity(), "Errore durante la richiesta di annullamento");
			}
			else
			{
				NLDialogueHelper.alert(getActivity(), data.errore);
			}
		}
		else 
		{
			// Commit UITable
			mTableView.commit();
		}
	}

	@Override
	public void manageUITableViewException(Exception e) {
		// Calls the base implementation directly, so this path neither hides the progress bar nor
		// re-enables the tabs.
		super.manageException(e);		
	}
}
