/*
 * Shows the shared buying cart in NeaGestAppActivity.mBuyingKart as a read-only, sectioned summary
 * table and submits it as an order when the confirm button is pressed. The table calls back into
 * the data source methods, and the section count, row count, cell builder and header builder all
 * branch on whether the cart holds products. With products there are four sections (shipping,
 * product list, totals, confirm button); without them there are two (shipping, button). onResume
 * wires the data source and delegate and stamps origin and user onto the cart before committing
 * the table. doBuying disables the GUI and tabs during the save, and asyncObjectReceived or
 * manageException turns tabs back on and hides the progress bar.
 */
package it.mivatra.neagestapp.activity.cart;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import it.mivatra.neagestapp.core.model.buyings.NeaGestBuyingProduct;
import it.mivatra.neagestapp.core.model.product.NeaGestProduct;
import it.mivatra.nlacttionbarsherlockhelper.utils.NLFragmentsTabManagerException;

import java.io.UnsupportedEncodingException;

/**
 * Acts as its own table data source, table delegate and receiver of the asynchronous save
 * response, so every table callback and the order result land in this one fragment.
 */
public class NeaGestBuyingSummaryActivity extends NeaGestRootUITableViewFragment
	implements 	UITableViewDataSource, UITableViewDelegate, NeaGestObjectDelegate<NeaGestWebResponse> {
	
	/**
	 * Progress bar of the inflated layout; it is visible only while a save request is in flight.
	 */
	private ProgressBar mProgress;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflated with attachToRoot false because the fragment framework attaches the returned
		// view to the container itself.
		View view = inflater.inflate(R.layout.neagest_activity_ui_tableview, container, false);
		mTableView = (UITableView)view.findViewById(R.id.TableView_tableview);
		mProgress = (ProgressBar)view.findViewById(R.id.ProgresBar_tableview);
		// Starts hidden; doBuying shows it and the response or error paths hide it again.
		mProgress.setVisibility(View.GONE);
		return view;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// The refresh item is hidden because refresh below does nothing for this screen.
		hideMenuItemRefresh();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Data source and delegate must be set before commit, since the table asks these callbacks
		// for its sections, rows and cells.
		mTableView.mDataSource = this;
		mTableView.mDelegate = this;
		// The origin string has the form "Mobile Android - <device>", with the device text taken
		// from NLDeviceHelper.
		NeaGestAppActivity.mBuyingKart.origine = String.format("Mobile Android - %s", NLDeviceHelper.getDevice());
		NeaGestAppActivity.mBuyingKart.user = NeaGestManager.getInstance().getUserInfoFromUserDefaults(getActivity());
		loadHeader();
		mTableView.commit();
	}

	/**
	 * TableView datasource
	 */
	// Sections
	public int getNumberOfSectionsInTableView(UITableView tableView) {
		/** numero di sezioni: 4 con prodotti nel carrello, altrimenti 2
		 * riepilogo spedizione e note
		 * lista prodotti del carrello
		 * riepilogo carrello
		 * pulsante di conferma
		*/
		return (NeaGestAppActivity.mBuyingKart.getBuyingProductCount() > 0) ? 4 : 2;
	}
	// Rows
	public int getNumberOfRowsInSection(int section) {
		int rowCount;
		// Section 0 has eight fixed shipping rows, plus a ninth for the customer note only when
		// noteCliente is non-empty. getCellForRowAtIndexPath sends row 8 to the note cell, so both
		// methods must keep the same count.
		boolean notes = !NLStringHelper.isNullOrEmpty(NeaGestAppActivity.mBuyingKart.noteCliente);
		if (section == 0) {
			rowCount = (notes) ? 9 : 8;
		} else if (NeaGestAppActivity.mBuyingKart.getBuyingProductCount() > 0){
			if (section == 1) {
				rowCount = NeaGestAppActivity.mBuyingKart.getBuyingProductCount();
			} else if (section == 2) {
				rowCount = 4;
			} else {
				rowCount = 1;
			}
		} else {
			rowCount = 1;
		}
		return rowCount;
	}
	
	public UITableViewCell getCellForRowAtIndexPath(NLIndexPath indexPath) {
		UITableViewCell cell;
		// Row 8 exists only when getNumberOfRowsInSection counted a ninth row for the customer
		// note, so rows 0 to 7 always go to the shipping cell.
		if(indexPath.section == 0){
			// riepilogo prenotazione
			cell = (indexPath.row == 8) ?	getBuyingSummaryNoteViewCell() :
											getBuyingSummaryViewCell(indexPath);
		} else if (NeaGestAppActivity.mBuyingKart.getBuyingProductCount() > 0){
			if (indexPath.section == 1) {
				cell = getBuyingCartSummaryProductViewCell(indexPath);
			} else if (indexPath.section == 2) {
				cell = getBuyingCartSummaryViewCell(indexPath);
			} else {
				cell = getBuyingSummaryButtonViewCell();
			}
		} else {
			// With an empty cart the second and last section is the confirm button.
			cell = getBuyingSummaryButtonViewCell();
		}
		return cell;
	}
	
	/**
	 * Builds one of the four totals rows counted for section 2; row 0 shows the item count and
	 * rows 1 to 3 show amounts.
	 */
	private UITableViewCell getBuyingCartSummaryViewCell(NLIndexPath indexPath) {
		NLLoggerHelper.log(Log.INFO, getClass().getName(), "getBookingCartSummaryViewCell");
		LinearLayout view = (LinearLayout) mInflater.inflate(R.layout.neagest_summary_view_cell, null);
		UITableViewCellView viewItem = new UITableViewCellView(view);
		viewItem.setClickable(false);
		TextView txtLabel = (TextView)view.findViewById(R.id.TxtView_summaryLabel);
		TextView txtContent = (TextView)view.findViewById(R.id.TxtView_summaryContent);
		switch (indexPath.row) {
			case 0:
				txtLabel.setText("Prodotti");
				txtContent.setText(String.format("%d", NeaGestAppActivity.mBuyingKart.getBuyingProductItemsCount()));
				break;
			case 1:
				txtLabel.setText("Totale Spedizione");
				// "%s %.2f" prints the configured currency and the amount rounded to two decimals,
				// so 12.5 becomes "12.50" (the decimal separator follows the default locale).
				txtContent.setText(String.format("%s %.2f", NeaGestConfigManager.getProductDefaultValuta(getActivity()), NeaGestAppActivity.mBuyingKart.getTotaleSpedizione()));
				break;
			case 2:
				txtLabel.setText("Totale Prodotti");
				txtContent.setText(String.format("%s %.2f", NeaGestConfigManager.getProductDefaultValuta(getActivity()), NeaGestAppActivity.mBuyingKart.getTotaleNetto()));
				break;
			case 3:
				txtLabel.setText("Totale");
				txtContent.setText(String.format("%s %.2f", NeaGestConfigManager.getProductDefaultValuta(getActivity()), NeaGestAppActivity.mBuyingKart.getTotale()));
				break;
		}
		return viewItem;
	}
	/**
	 * Builds one of the eight fixed shipping rows; nazione, regione, provincia and comune must be
	 * set on shippingInfo, since their nome is read without a null check.
	 */
	private UITableViewCell getBuyingSummaryViewCell(NLIndexPath indexPath) {
		NLLoggerHelper.log(Log.INFO, getClass().getName(), "getBuyingSummaryViewCell");
		LinearLayout view = (LinearLayout) mInflater.inflate(R.layout.neagest_summary_view_cell, null);
		UITableViewCellView viewItem = new UITableViewCellView(view);		
		viewItem.setClickable(false);
		TextView txtLabel = (TextView)view.findViewById(R.id.TxtView_summaryLabel);
		TextView txtContent = (TextView)view.findViewById(R.id.TxtView_summaryContent);
		switch (indexPath.row) {
			case 0:
				txtLabel.setText("Nome Destinatario");
				txtContent.setText(NeaGestAppActivity.mBuyingKart.shippingInfo.nomeDestinatario);
				break;
			case 1:
				txtLabel.setText("Indirizzo spedizione");
				txtContent.setText(NeaGestAppActivity.mBuyingKart.shippingInfo.indirizzo);
				break;
			case 2:
				txtLabel.setText("Telefono");
				txtContent.setText(NeaGestAppActivity.mBuyingKart.shippingInfo.recapitoTelefonico);
				break;
			case 3:
				txtLabel.setText("Nazione");
				txtContent.setText(NeaGestAppActivity.mBuyingKart.shippingInfo.nazione.nome);
				break;
			case 4:
				txtLabel.setText("Regione");
				txtContent.setText(NeaGestAppActivity.mBuyingKart.shippingInfo.regione.nome);
				break;
			case 5:
				txtLabel.setText("Provincia");
				txtContent.setText(NeaGestAppActivity.mBuyingKart.shippingInfo.provincia.nome);
				break;
			case 6:
				txtLabel.setText("Comune");
				txtContent.setText(NeaGestAppActivity.mBuyingKart.shippingInfo.comune.nome);
				break;
			case 7:
				txtLabel.setText("Cap");
				txtContent.setText(NeaGestAppActivity.mBuyingKart.shippingInfo.cap);
				break;
		}
		return viewItem;
	}
	
	/**
	 * Used only for row 8 of section 0, which exists only when noteCliente is non-empty.
	 */
	private UITableViewCell getBuyingSummaryNoteViewCell() {
		NLLoggerHelper.log(Log.INFO, getClass().getName(), "getBuyingSummaryNoteViewCell");
		LinearLayout view = (LinearLayout) mInflater.inflate(R.layout.neagest_summary_note_view_cell, null);
		UITableViewCellView viewItem = new UITableViewCellView(view);		
		viewItem.setClickable(false);
		TextView note = (TextView)view.findViewById(R.id.TxtView_summaryContent);
		note.setText(NeaGestAppActivity.mBuyingKart.noteCliente);
		return viewItem;
	}
	
	private UITableViewCell getBuyingCartSummaryProductViewCell(NLIndexPath indexPath) {
		NLLoggerHelper.log(Log.INFO, getClass().getName(), "getBookingCartSummaryProductViewCellFor");
		LinearLayout view = (LinearLayout) mInflater.inflate(R.layout.neagest_product_detail_view_cell, null);
		UITableViewCellView viewItem = new UITableViewCellView(view);		
		// The row index is used directly as the index into prodotti, so the section 1 row count
		// taken from getBuyingProductCount has to match the list length.
		NeaGestBuyingProduct buyingProduct = NeaGestAppActivity.mBuyingKart.prodotti.get(indexPath.row);
		NeaGestProduct product = buyingProduct.prodotto;
		// thumb image
		UIAsyncImageView iconImageView = (UIAsyncImageView) view.findViewById(R.id.UIAsyncImageViewProductIcon);
		ProgressBar progress = (ProgressBar) view.findViewById(R.id.progress);
		// The empty-thumbnail background is set first so the cell shows a placeholder until or
		// unless the download finishes.
		iconImageView.setBackgroundResource(NeaGestConfigManager.getCellThumbEmpty());
		iconImageView.setProgressBar(progress);
		// A download runs only for a non-empty image path; without one the spinner is hidden,
		// because nothing would ever stop it.
		if (!NLStringHelper.isNullOrEmpty(product.image)){
			NeaGestThumbnailerURLFactory factory = new NeaGestThumbnailerURLFactory(getActivity());
			factory.setUri(product.image);
			iconImageView.download(factory);
		} else {
			progress.setVisibility(View.GONE);
		}
		// titolo del prodotto
		TextView txtViewTitle = (TextView)view.findViewById(R.id.TxtViewProductTitle);
		txtViewTitle.setText(product.title);
		// prezzo del prodotto
		TextView txtViewPrice = (TextView)view.findViewById(R.id.TxtViewProductPrice);
		// The unit of measure is appended only when the configuration enables it and the product
		// actually has one; otherwise just currency and offer price are shown.
		if (NeaGestConfigManager.getProductShowDisponibilitaUnityMeasure(getActivity()) && !NLStringHelper.isNullOrEmpty(product.unityMeasure)) {
			txtViewPrice.setText(String.format("%s: %s %.2f %s %s",
														"Prezzo",
														NeaGestConfigManager.getProductDefaultValuta(getActivity()),
														product.priceOffer,
														getString(R.string.label_unity_measure_prefix),
														product.unityMeasure));
		} else {
			txtViewPrice.setText(String.format("%s: %s %.2f",
					"Prezzo",
					NeaGestConfigManager.getProductDefaultValuta(getActivity()),
					product.priceOffer));
		}
		// costo di spedizione del prodotto
		TextView txtViewPriceShipping = (TextView)view.findViewById(R.id.TxtViewProductPriceShipping);
		txtViewPriceShipping.setText(String.format("%s: %s %.2f",
														"Costo spedizione",
														NeaGestConfigManager.getProductDefaultValuta(getActivity()),
														product.costoSpedizione));
		txtViewPriceShipping.setVisibility(View.VISIBLE);
		// quantita del prodotto
		TextView txtViewQuantity = (TextView)view.findViewById(R.id.TxtViewProductQuantity);
		// %d needs quantita to be an integer type; a floating value would throw at format time.
		txtViewQuantity.setText(String.format("%s: %d",
														"Quantita",
														buyingProduct.quantita));
		return viewItem;
	}
	
	/**
	 * The confirm label is set as a hint, which a TextView shows only while its text is empty.
	 */
	private UITableViewCell getBuyingSummaryButtonViewCell() {
		LinearLayout view = (LinearLayout) mInflater.inflate(R.layout.neagest_button_view_cell, null);
		UITableViewCellView viewItem = new UITableViewCellView(view);		
		Button conferma = (Button)view.findViewById(R.id.Button_simpleButton);
		conferma.setHint("Conferma");
		conferma.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doBuying();
			}
		});
		return viewItem;
	}
	
	/**
	 * Sends the cart only when no request is already running and checkBuyingCartValue accepts it,
	 * which blocks a double submission from repeated taps. The GUI and tabs are disabled before
	 * the call and the flag is raised. An encoding failure thrown synchronously goes to
	 * manageException, which hides the progress bar and re-enables tabs.
	 */
	private void doBuying() {
		if (!mLoadingData) {
			if (NeaGestAppActivity.checkBuyingCartValue(getActivity())){
				mProgress.setVisibility(View.VISIBLE);
				enableGUI(false);
				NeaGestAppActivity.mTabManager.enableTabs(false);
				mLoadingData = true;
				try {
					NeaGestManager.getInstance().getBuyingSaveWithDelegate(getActivity(), this, NeaGestAppActivity.mBuyingKart);
				} catch (UnsupportedEncodingException e) {
					manageException(e);
				}
			}
		}
	}
	
	/**
	 * Returns null, meaning no header, for the button section: section 3 with products, or section
	 * 1 with an empty cart.
	 */
	public UITableViewCellView getViewForHeaderInSection(int section) {
		UITableViewCellView viewItem = null;
		if(section == 0){
			LinearLayout view = (LinearLayout) mInflater.inflate(R.layout.neagest_section_header_view, null);
		    viewItem = new UITableViewCellView(view);
		    TextView label = (TextView)view.findViewById(R.id.TxtView_section_header);
		    label.setText("Riepilogo Prenotazione");
		} else if (NeaGestAppActivity.mBuyingKart.getBuyingProductCount() > 0){
			if (section == 1) {
				LinearLayout view = (LinearLayout) mInflater.inflate(R.layout.neagest_section_header_view, null);
			    viewItem = new UITableViewCellView(view);
			    TextView label = (TextView)view.findViewById(R.id.TxtView_section_header);
			    label.setText("Prodotti");
			} else if (section == 2) {
				LinearLayout view = (LinearLayout) mInflater.inflate(R.layout.neagest_section_header_view, null);
			    viewItem = new UITableViewCellView(view);
			    TextView label = (TextView)view.findViewById(R.id.TxtView_section_header);
			    label.setText("Carrello");			}
		}
		return viewItem;
	}
	
	public UITableViewCellView getViewForFooterInSection(int section) {
		return null;
	}
	
	/**
	 * Only product rows open a detail screen; mCaller is set before the fragment is created so the
	 * product screen knows it was opened from this summary. The product id travels in the bundle
	 * under "product_id".
	 */
	public void didSelectRowAtIndexPath(NLIndexPath indexPath){
		if (NeaGestAppActivity.mBuyingKart.getBuyingProductCount() > 0 && indexPath.section == 1){
			NeaGestBuyingProduct buyingProduct = NeaGestAppActivity.mBuyingKart.prodotti.get(indexPath.row);
			NeaGestProduct product = buyingProduct.prodotto;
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
	public void refresh() { }
	 
	@Override
	public void manageException(Exception e) {
		super.manageException(e);
		mProgress.setVisibility(View.GONE);
		NeaGestAppActivity.mTabManager.enableTabs(true);
	}
	
	/**
	 * Object Delegate & Async
	 */
	public void asyncExceptionReceived(Exception e) {
		manageException(e);
	}

	@Override
	public void asyncObjectReceived(NeaGestWebResponse data) {
		// Loading state, GUI, tabs and progress are restored before any alert or navigation, so
		// they recover on success and on failure alike.
		mLoadingData = false;
		enableGUI(true);
		NeaGestAppActivity.mTabManager.enableTabs(true);
		mProgress.setVisibility(View.GONE);
		// A null response or a false result is a failure; the server's errore text is shown when
		// present, otherwise a generic message.
		if (data == null || !data.result) {
			if (data == null || NLStringHelper.isNullOrEmpty(data.errore)) {
				NLDialogueHelper.alert(getActivity(), "Errore durante la prenotazione");
			} else {
				NLDialogueHelper.alert(getActivity(), data.errore);
			}
		} else {
			// On success the buying cart is cleared before the cart fragment is shown, so it does
			// not display the order just sent.
			NeaGestAppActivity.resetBuyingCart(getActivity());
			Fragment fragment = Fragment.instantiate(getActivity(), NeaGestCartFragment.class.getName(), null);
			try {
				NeaGestAppActivity.mTabManager.showFragment(fragment, true);
			} catch (NLFragmentsTabManagerException e) {
				NeaGestAppActivity.mTabManager.manageTabException(e);
			}
		}
	}

	/**
	 * Table errors go straight to the base manageException, bypassing this class's override, so
	 * the progress bar and tabs are not touched on this path.
	 */
	@Override
	public void manageUITableViewException(Exception exception) { super.manageException(exception); }
}
