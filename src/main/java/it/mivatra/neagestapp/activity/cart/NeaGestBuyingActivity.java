/*
 * onResume makes this fragment the table's data source and delegate, then calls loadData. loadData
 * returns at once while a request is pending; otherwise it calls loadBuying, which sends the
 * static mBuying through NeaGestManager with this fragment as the delegate. If mBuying is null,
 * loadBuying first creates a new one carrying the booking id from the arguments.
 * asyncObjectReceived replaces mBuying with the server's buying, or clears it on error, then
 * unlocks the screen and commits the table. The table then draws ten detail rows, one row per
 * product and four totals. Because mBuying is static, a buying left over from an earlier request
 * is sent again and the new booking_id argument is not used.
 */
package it.mivatra.neagestapp.activity.cart;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import it.mivatra.helper.NLDeviceHelper;
import it.mivatra.helper.NLDialogueHelper;
import it.mivatra.helper.NLStringHelper;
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
import it.mivatra.neagestapp.core.model.buyings.NeaGestBuying;
import it.mivatra.neagestapp.core.model.buyings.NeaGestBuyingProduct;
import it.mivatra.neagestapp.core.model.buyings.NeaGestBuyingWebResponse;

import java.io.UnsupportedEncodingException;

/**
 * Fragment that requests a buying from the server by booking id and shows its detail, its
 * products and its totals.
 */
public class NeaGestBuyingActivity extends NeaGestRootUITableViewFragment 
						   implements UITableViewDataSource, 
									  UITableViewDelegate,
									  NeaGestObjectDelegate<NeaGestBuyingWebResponse>{
	
	/**
	 * Shared static buying: reused by loadBuying when it is non-null, replaced on a successful
	 * response and set to null on a failed one, which leaves the table with no sections.
	 */
	public static NeaGestBuying mBuying;

	/**
	 * Taken from the "booking_id" argument; stays null when the fragment has no arguments, and is
	 * used only when mBuying is null.
	 */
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
			mBookingId = arguments.getString("booking_id");
		}
        
        mTableView = (UITableView) rootView.findViewById(R.id.TableView_tableview);
        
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
		
		// Each resume starts a new request unless one is already pending.
		loadData(false);
	}
	
	
	
	// -----------------------------------------------------------------------
	// * Request
	// -----------------------------------------------------------------------
	
	private void loadData(boolean removeAll){
		// mLoadingData blocks overlapping requests until asyncObjectReceived sets it back to
		// false.
		if (!mLoadingData){
			mLoadingData = true;
			// Only the refresh path clears the table before reloading.
			if (removeAll){
				// sono stato invocato dal refresh
				mTableView.clear();
				loadHeader();
			}
			
			loadHeader();
			
			loadBuying();
		}
	}
	
	
    
    private void loadBuying() {
    	// The screen stays disabled, with the progress bar shown, until asyncObjectReceived or
    	// manageException runs.
    	enableGUI(false);
    	mProgress.setVisibility(View.VISIBLE);
    	try {
    		// An existing buying is sent again with the current user; otherwise a new buying is
    		// built from the stored booking id.
    		if (mBuying != null){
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
		
	

	/**
	 * Clears the table and requests the buying again.
	 */
	public void refresh(){
		loadData(true);
	}



	
	@Override
	public int getNumberOfSectionsInTableView(UITableView tableView) {
		// Dettaglio, prodotti e totali; none after an error, which clears mBuying.
		return (mBuying != null) ? 3 : 0;
	}

	@Override
	public int getNumberOfRowsInSection(int section) {
		// Data, stato and the eight shipping rows; one row per product; four totals.
		return (section == 0) ? 10 : (section == 1) ? mBuying.getBuyingProductCount() : 4;
	}

	@Override
	public UITableViewCell getCellForRowAtIndexPath(NLIndexPath indexPath) {
		// Sections 0 and 2 share the summary builder, which tells them apart by section number.
		return (indexPath.section == 1) ? getBuyingProductViewCell(indexPath) : getBuyingSummaryViewCell(indexPath);
	}
	
	private UITableViewCell getBuyingSummaryViewCell(NLIndexPath indexPath) {
		LinearLayout view = (LinearLayout) mInflater.inflate(R.layout.neagest_summary_view_cell, null);
		UITableViewCellView viewItem = new UITableViewCellView(view);
		viewItem.setClickable(false);
		TextView txtLabel = (TextView)view.findViewById(R.id.TxtView_summaryLabel);
		TextView txtContent = (TextView)view.findViewById(R.id.TxtView_summaryContent);
		// The currency is read once and used by the three money rows.
		String valuta = NeaGestConfigManager.getProductDefaultValuta(getActivity());
		// The totals section continues the numbering after the ten detail rows.
		switch ((indexPath.section == 0) ? indexPath.row : 10 + indexPath.row) {
			case 0:
				txtLabel.setText("Data");
				txtContent.setText(String.format("%s %s", mBuying.getDataCreazione(NLDeviceHelper.getCurrentLocale(getActivity())), mBuying.getOraCreazione(NLDeviceHelper.getCurrentLocale(getActivity()))));
				break;
			case 1:
				txtLabel.setText("Stato");
				txtContent.setText(mBuying.stato);
				break;
			case 2:
				txtLabel.setText("Nome Destinatario");
				txtContent.setText(mBuying.shippingInfo.nomeDestinatario);
				break;
			case 3:
				txtLabel.setText("Indirizzo spedizione");
				txtContent.setText(mBuying.shippingInfo.indirizzo);
				break;
			case 4:
				txtLabel.setText("Telefono");
				txtContent.setText(mBuying.shippingInfo.recapitoTelefonico);
				break;
			case 5:
				txtLabel.setText("Nazione");
				// Nazione, regione, provincia and comune are read through shippingInfo without
				// checks, so the response must fill all of them.
				txtContent.setText(mBuying.shippingInfo.nazione.nome);
				break;
			case 6:
				txtLabel.setText("Regione");
				txtContent.setText(mBuying.shippingInfo.regione.nome);
				break;
			case 7:
				txtLabel.setText("Provincia");
				txtContent.setText(mBuying.shippingInfo.provincia.nome);
				break;
			case 8:
				txtLabel.setText("Comune");
				txtContent.setText(mBuying.shippingInfo.comune.nome);
				break;
			case 9:
				txtLabel.setText("Cap");
				txtContent.setText(mBuying.shippingInfo.cap);
				break;
			// The totals section starts at 10: for example, section 2 row 0 maps to 10 (Prodotti)
			// and row 3 maps to 13 (Totale).
			case 10:
				txtLabel.setText("Prodotti");
				txtContent.setText(String.format("%d", mBuying.getBuyingProductItemsCount()));
				break;
			case 11:
				txtLabel.setText("Totale Spedizione");
				txtContent.setText(String.format("%s %.2f", valuta, mBuying.getTotaleSpedizione()));
				break;
			case 12:
				txtLabel.setText("Totale Prodotti");
				txtContent.setText(String.format("%s %.2f", valuta, mBuying.getTotaleNetto()));
				break;
			case 13:
				txtLabel.setText("Totale");
				txtContent.setText(String.format("%s %.2f", valuta, mBuying.getTotale()));
				break;
		}
		return viewItem;
	}
	
	private UITableViewCell getBuyingProductViewCell(NLIndexPath indexPath) {
		LinearLayout view = (LinearLayout) mInflater.inflate(R.layout.neagest_product_detail_view_cell, null);
		UITableViewCellView viewItem = new UITableViewCellView(view);
		viewItem.setClickable(false);
		// The row index is used directly on prodotti, so getBuyingProductCount must match the size
		// of that list.
		NeaGestBuyingProduct buyingProduct = mBuying.prodotti.get(indexPath.row);
		UIAsyncImageView iconImageView = (UIAsyncImageView) view.findViewById(R.id.UIAsyncImageViewProductIcon);
		ProgressBar progress = (ProgressBar) view.findViewById(R.id.progress);
		iconImageView.setBackgroundResource(NeaGestConfigManager.getCellThumbEmpty());
		iconImageView.setProgressBar(progress);
		// The image is downloaded only when the product has a URI; otherwise the progress bar is
		// hidden.
		if (!NLStringHelper.isNullOrEmpty(buyingProduct.prodotto.image)){
			NeaGestThumbnailerURLFactory factory = new NeaGestThumbnailerURLFactory(getActivity());
			factory.setUri(buyingProduct.prodotto.image);
			iconImageView.download(factory);
		} else {
			progress.setVisibility(View.GONE);
		}
		((TextView)view.findViewById(R.id.TxtViewProductTitle)).setText(buyingProduct.prodotto.title);
		((TextView)view.findViewById(R.id.TxtViewProductPrice)).setText(String.format("%s: %s %.2f", "Prezzo", NeaGestConfigManager.getProductDefaultValuta(getActivity()), buyingProduct.prodotto.priceOffer));
		TextView txtViewPriceShipping = (TextView)view.findViewById(R.id.TxtViewProductPriceShipping);
		txtViewPriceShipping.setText(String.format("%s: %s %.2f", "Costo spedizione", NeaGestConfigManager.getProductDefaultValuta(getActivity()), buyingProduct.prodotto.costoSpedizione));
		// The shipping-cost line is made visible only in this cell, not in the booking product
		// cell.
		txtViewPriceShipping.setVisibility(View.VISIBLE);
		((TextView)view.findViewById(R.id.TxtViewProductQuantity)).setText(String.format("%s: %d", "Quantita", buyingProduct.quantita));
		return viewItem;
	}


	@Override
	public UITableViewCellView getViewForHeaderInSection(int section) {
		LinearLayout view = (LinearLayout) mInflater.inflate(R.layout.neagest_section_header_view, null);
		TextView label = (TextView)view.findViewById(R.id.TxtView_section_header);
		// Every section gets a header, with titles chosen by section index 0, 1 or other.
		label.setText((section == 0) ? "Dettaglio Acquisto" : (section == 1) ? "Prodotti" : "Carrello");
		return new UITableViewCellView(view);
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
		// Table errors go straight to the base handler, so the progress bar is left as it is.
		super.manageException(e);
	}
	
	
	@Override
	public void manageException(Exception e) {
		super.manageException(e);
		// Hides the progress bar after the base handling of an encoding or request error.
		mProgress.setVisibility(View.GONE);
	}
	
	
	@Override
	public void asyncExceptionReceived(Exception e) {
		manageException(e);
	}


	@Override
	public void asyncObjectReceived(NeaGestBuyingWebResponse data) {
		// On success the server's buying replaces mBuying; on failure an alert is shown and
		// mBuying becomes null.
		if (data != null && data.result) {
			mBuying = data.buying;
		} else {
			if (data == null || NLStringHelper.isNullOrEmpty(data.errore))
				NLDialogueHelper.alert(getActivity(), "Errore durante la richiesta dell'acquisto utente.");
			else
				NLDialogueHelper.alert(getActivity(), data.errore);
			mBuying = null;
		}
		mLoadingData = false;
		enableGUI(true);
		mProgress.setVisibility(View.GONE);
		// Committed after mBuying is updated, so the table's section count reflects the response:
		// 3 on success, 0 after an error.
		mTableView.commit();
	}
	
	
}
