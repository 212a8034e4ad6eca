package it.mivatra.neagestapp.activity.product;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Debug;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.mivatra.helper.NLDeviceHelper;
import it.mivatra.helper.NLDialogueHelper;
import it.mivatra.helper.NLHtmlHelper;
import it.mivatra.helper.NLLoggerHelper;
import it.mivatra.helper.NLStringHelper;
import it.mivatra.helper.NLUIHelper;
import it.mivatra.helper.ui.delegate.UITableViewDataSource;
import it.mivatra.helper.ui.delegate.UITableViewDelegate;
import it.mivatra.helper.ui.model.NLIndexPath;
import it.mivatra.helper.ui.model.UITableViewCell;
import it.mivatra.helper.ui.model.UITableViewCellBase;
import it.mivatra.helper.ui.model.UITableViewCellView;
import it.mivatra.helper.ui.picker.NumberPicker;
import it.mivatra.helper.ui.widget.UIAsyncImageView;
import it.mivatra.helper.ui.widget.UITableView;
import it.mivatra.neagestapp.NeaGestAppActivity;
import it.mivatra.neagestapp.R;
import it.mivatra.neagestapp.activity.core.NeaGestRootUITableViewFragment;
import it.mivatra.neagestapp.core.NeaGestConfigManager;
import it.mivatra.neagestapp.core.NeaGestManager;
import it.mivatra.neagestapp.core.NeaGestThumbnailerURLFactory;
import it.mivatra.neagestapp.core.delegate.NeaGestObjectDelegate;
import it.mivatra.neagestapp.core.model.product.NeaGestProduct;

public class NeaGestProductActivity extends NeaGestRootUITableViewFragment implements UITableViewDataSource, UITableViewDelegate, NeaGestObjectDelegate<NeaGestProduct> {
	public enum NeaGestProductDetailCaller {
		NeaGestBookingSummary, NeagestBookingDetail
	};
	
	public static final class ProductQuantityAddToCartPickerDialogFragment extends DialogFragment implements NumberPicker.OnValueChangeListener {
		public NeaGestProductActivity mFragment;
		NumberPicker mNumberPicker;
		
		private AlertDialog mDialog = null;
		
		@Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) {
	        // Use the Builder class for convenient dialog construction
	        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    		View v = inflater.inflate(R.layout.neagest_number_picker_view, null);
    		builder.setView(v)
    		.setTitle("Quantità")
    		.setPositiveButton(R.string.imposta, new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int id) {
    				// mFragment is only assigned by showProductQuantityAddToCartPickerDialog, so a
    				// dialog the system recreates has it null and the choice is ignored.
    				if(mFragment!=null) {
    					// The refresh rebuilds the booking cell so the quantity field and the "+N
    					// Prenotazione" button show the new value.
    					mFragment.setQuantity(mNumberPicker.getValue());
    					// ri-carico il dettaglio prodotto
        				mFragment.refresh();
    				}
    			}
    		})
    		.setNegativeButton(R.string.annulla, new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int id) {
    			}
    		});
    		mNumberPicker = (NumberPicker) v.findViewById(R.id.numberPicker);
    		
    		// The range runs from 1 to the configured maximum, so the quantity is never below 1.
    		mNumberPicker.setMaxValue(NeaGestConfigManager.getProductMaxQuantita(getActivity()));
    		mNumberPicker.setMinValue(1);
    		mNumberPicker.setFocusable(true);
    		mNumberPicker.setFocusableInTouchMode(true);
    		mNumberPicker.setOnValueChangedListener(this);

    		// Create the AlertDialog object and return it
    		mDialog = builder.create();
    		return mDialog;
	    }

		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			// The title tracks the selection, for example "3 Prodotti".
			mDialog.setTitle(String.format("%d %s", picker.getValue(), "Prodotti"));
		}
	}

	/* Private Variables */
	private NeaGestProduct mProduct;
	private String mProductId;
	private ProgressBar mProgress;
	private int mQuantity;
	/**
	 * Static, so the value is shared by every instance of this fragment.
	 */
	public static NeaGestProductDetailCaller mCaller;
	
	/*navigations contoller-delegate public methods */
	public void addProduct() {
		// The current mQuantity is added, which is 1 unless the picker set another value. The
		// first dialog listener opens the booking module and the second leaves the user on this
		// page.
		NeaGestAppActivity.addProduct(mProduct, mQuantity);
		NLDialogueHelper.confirm(
				getActivity(), 
				"L'articolo è stato aggiunto alla Prenotazione",
				"Prenotazione",
				"Continua",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						NeaGestAppActivity.goToBookingModule(getActivity());
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						/*do nothing*/
					}
				});
	}
	
	public void showProductQuantityAddToCartPickerDialog(View v) {
		ProductQuantityAddToCartPickerDialogFragment newFragment = new ProductQuantityAddToCartPickerDialogFragment();
		newFragment.mFragment = this;
	    newFragment.show(getActivity().getSupportFragmentManager(), "productQuantityAddToCartPicker");
	}
	
	 /** 
     * On create view
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.neagest_activity_ui_tableview, container, false);
		 /*****
		  * onCreateView
		  * 1. Carico le variabili di istanza
		  * */
		 
		// 1. Carico le variabili di istanza
		mProductId = getArguments().getString("product_id");
		mTableView = (UITableView)view.findViewById(R.id.TableView_tableview);
		mProgress = (ProgressBar)view.findViewById(R.id.ProgresBar_tableview);
		mProgress.setVisibility(View.GONE);
		// Each new view starts with a quantity of 1, the picker minimum.
		mQuantity = 1;
		return view;
	}
	
	protected void setQuantity(int q) {
		mQuantity = q;
	}
		 
	/**
	* On resume
	* @return
	*/
	@Override
	public void onResume() {
		/*****
		 * onResume
		 * 1. Associo l'istanza di Tableview a un DataSource
		 * 2. Associo l'istanza di Tableview a un Delegate
		 * 3. Carico i dati
		 * */
			
		//Super.onResume called 
		super.onResume();
			
		// 1. Associo l'istanza di Tableview a un DataSource
		mTableView.mDataSource = this;
			
		// 2. Associo l'istanza di Tableview a un Delegate
		mTableView.mDelegate = this;
			
		// 3. Carico i dati
		loadData(false);
	}
	 		
	/**
	* Load data
	* @return
	*/
	private void loadData(boolean refresh) {
		 /*****
		  * loadData
		  * - Carico i dati nella Table
		  * */
		
		// 0. Se sono asincronicamente occupato, esco
		if (mLoadingData) return;
		else mLoadingData = true;
		
		// Ricarico i dati con flag di refresh
		if (refresh) {
			 // Azzero il dataset e cancello la tableview
			 mProduct = null;
			 
			 // Cancello il dataset della tableview
			 mTableView.clear();
		}
		
		// Carico il prodotto
		 loadProduct();
	 }
	 
	 /**
	 * Se richiesto, ricarico il dataset
	 * @return
	 */
	 @Override
	 public void refresh() {
		/*****
		 * refresh
		 * - Azzero il dataset interno
		 * - Aggiorno la table view
		 * - Carico i dati
		 * */
		
		// reset lato client
		loadData(true);
	 }
	
	 /**
	 * Setta l'header della List
	 * @return
	 */
	@Override
	public void loadHeader() {
		//Log
		NLLoggerHelper.log(Log.INFO, getClass().getName(), "loadHeader " + Debug.getNativeHeapAllocatedSize()/1024l + "/" + Debug.getNativeHeapSize()/1024L + " | Free: " + Debug.getNativeHeapFreeSize()/1024L + " | MemoryClass (MB): " + NLDeviceHelper.getMemoryClass(this.getActivity()));

		// Carico la vista
		RelativeLayout view = (RelativeLayout) mInflater.inflate(R.layout.neagest_header_item_view, null);
		UITableViewCellView viewItem = new UITableViewCellView(view);
		
		// Header
		UIAsyncImageView headerImageView = (UIAsyncImageView)view.findViewById(R.id.UIAsyncImageView_neagest_header_item);
		// Placeholders are set first so the header keeps them when the product has no image or the
		// download does not finish.
		headerImageView.setBackgroundResource(NeaGestConfigManager.getHeaderThumbEmpty());
		
		UIAsyncImageView iconImageView = (UIAsyncImageView)view.findViewById(R.id.UIAsyncImageView_neagest_header_item_icon);
		iconImageView.setBackgroundResource(NeaGestConfigManager.getHeaderIconThumbEmpty());
		 
		// This dereferences mProduct, so loadHeader runs only after asyncObjectReceived has stored
		// it.
		if (!NLStringHelper.isNullOrEmpty(mProduct.image)) {
		 	NeaGestThumbnailerURLFactory factory = new NeaGestThumbnailerURLFactory(getActivity());
			factory.setUri(mProduct.image);
            ProgressBar progress = (ProgressBar)view.findViewById(R.id.progressIcon);
			iconImageView.setProgressBar(progress);
			iconImageView.download(factory);   
		} 

		// Titolo
		TextView txtView = (TextView) view.findViewById(R.id.TxtView_neagest_header_item_title);
		txtView.setText(mProduct.title);
		txtView.setMaxLines(2);
		
		// setto l'header view
		mTableView.setTableHeaderView(viewItem);
	 }
	
	 /**
	 * Carica i prodotti
	 * @return
	 */
	 private void loadProduct() {
		// dati
		if (mProduct==null) {
			enableGUI(false);
			mProgress.setVisibility(View.VISIBLE);
		} else mTableView.commit();
		NeaGestManager.getInstance().getProductWithDelegate(this.getActivity(), this, mProductId);
	 }

	 /**
	  * eccezioni
	  * @param e
	  * @return
	  */
	 @Override
	 public void manageException(Exception e) {
		 // After the base handling the progress is hidden and the table committed, so the rows for
		 // a missing product are shown.
		 super.manageException(e);
		 mProgress.setVisibility(View.GONE);
		 mTableView.commit();
	 }
	 
	 /*********
	  * Delegation methods NeaGestObjectDelegate<NeaGestProduct>
	  */
	 @Override
	 public void asyncExceptionReceived(Exception e) {
		 manageException(e);
	 }

	 @Override
	 public void asyncObjectReceived(NeaGestProduct data) {
		 // The product is stored before loadHeader and commit because both read mProduct to build
		 // the header and the sections. An empty reply (no product) gets no header, and its one
		 // section shows the "not available" cell.
		 mProduct = data;
		 mLoadingData = false;
		 mProgress.setVisibility(View.GONE);
		 if (mProduct != null) loadHeader();
		 mTableView.commit();
		 // abilito la GUI
		 enableGUI(true);
	 }
	 
	 /*******
	  * 
	  * UiTableViewDataSource + Delegate
	  * 
	  * */

	/**
	 * 1. Ritorno il numero di sezioni: calcolo secondo numero di azioni possibili
	 * NOTA: si può optare per un controllo di disponibilità positiva
	 * @param tableView
	 * @return
	 */
	@Override
	public int getNumberOfSectionsInTableView(UITableView tableView) {
		int sectionCount = 0;
		
		NLLoggerHelper.log(Log.INFO, getClass().getName(), "getNumberOfSectionsInTableView");
		
		// Errore
		if (mProduct==null || mProduct.id==null) sectionCount = 1;
		else {
			/**
			 * 1. Prezzo + Disp 
			 * -> Check NeaGestConfigManager.getProductShowDisponibilita()
			 * -> Check NeaGestConfigManager.getProductShowPrezzo()
             * -> enabledBookingProduct
             *      -> check NeaGestConfigManager.isEnableBookingProductWithoutAvailability
             *      -> check mProduct.availability>0
             * 2. Descrizione
             * -> Non Empty DescriproductDescription
			 * */
			
			// Prenotazione
		    if(NeaGestConfigManager.isEnableBookingProduct(getActivity()) && (NeaGestConfigManager.isEnableBookingProductWithoutAvailability(getActivity())||(!NeaGestConfigManager.isEnableBookingProductWithoutAvailability(getActivity()) && mProduct.availability>0))){
                // Booking counts when it is enabled and either booking without availability is
                // allowed or availability is above 0. The same test is repeated in
                // getCellForRowAtIndexPath and getViewForHeaderInSection, so the three must change
                // together.
                sectionCount++;
            }
            // Descrizione
			if(!NLStringHelper.isNullOrEmpty(mProduct.description)) sectionCount++;

			// Prezzo + Disponibilità
			if (((NeaGestConfigManager.getProductShowDisponibilita(getActivity()) && mProduct.availability>=0) || NeaGestConfigManager.getProductShowPrezzo(getActivity()))) sectionCount++;

        }
		
		// ritorno
		return sectionCount;
	}

	/**
	 * 2. Righe
	 */
	@Override
	public int getNumberOfRowsInSection(int section) {
		// Every section has one row except the price/availability section at 0. The error section
		// shown when there is no product also gets its single row from this default.
		int rowNumber = 1;
		/***
		 * getNumberOfSectionsInSection
		 * - check on data
		 * - check on configuration
		 * - check on section
		 * */
		
		NLLoggerHelper.log(Log.INFO, getClass().getName(), "getNumberOfSectionsInTableView");
		
		// Check on data
		if (mProduct != null && mProduct.id != null) {
			
			// Controllo sulla configurazione + sezione
            if (((NeaGestConfigManager.getProductShowDisponibilita(getActivity()) && mProduct.availability >= 0) || NeaGestConfigManager.getProductShowPrezzo(getActivity())) && section == 0) {
				rowNumber = 0;
                
				// Prezzo
				if (NeaGestConfigManager.getProductShowPrezzo(getActivity())) {
					if (mProduct.priceOffer > 0 || NeaGestConfigManager.getProductShowPrezzoZero(getActivity())) {
						// A lower offer price takes two rows, the struck list price and the offer.
						// For example, price 10 and offer 8 with availability 5 shown gives 3
						// rows; price 10 and offer 10 gives 2.
						if (mProduct.priceOffer < mProduct.price) rowNumber+=2;
						else rowNumber++;
					}
				}
			
				// availability
				if (NeaGestConfigManager.getProductShowDisponibilita(getActivity()) && mProduct.availability >= 0) rowNumber++;
			}
		}
		
		// Ritorno
		return rowNumber;
	}

	/**
	 * 3. Return Cell From IndexPath
	 */
	@Override
	public UITableViewCell getCellForRowAtIndexPath(NLIndexPath indexPath) {
		//Cell
		UITableViewCell cell = null;

		NLLoggerHelper.log(Log.INFO, getClass().getName(), "getCellForRowAtIndexPath");
		
		// Errore
		if (mProduct==null || mProduct.id==null) {
			// With no product or no id, one non-clickable message cell replaces all content. This
			// matches the single section and single row counted for this case.
			UITableViewCellBase emptyCell = new UITableViewCellBase();
			emptyCell.setClickable(false);
			emptyCell.setTitle("Il prodotto non è momentaneamente disponibile.");
			emptyCell.setTitleIsSingleLine(false);
			return emptyCell;
		}

        // Without a price/availability section (price not shown, and availability not shown or
        // negative) the section order is: description at 0 when present, otherwise the booking
        // button. With that section the order is: price/availability at 0, then the booking button
        // at 1 when booking is allowed, then the description. For example, with price shown,
        // booking enabled and a description, sections 0, 1 and 2 are price, booking and description.
        if(!(NeaGestConfigManager.getProductShowDisponibilita(getActivity()) && mProduct.availability>=0) && !NeaGestConfigManager.getProductShowPrezzo(getActivity())){
            if (!NLStringHelper.isNullOrEmpty(mProduct.description) && indexPath.section==0) cell = getProductDescriptionViewCell();
            else {
                // Sezione della prenotazione
                if(NeaGestConfigManager.isEnableBookingProduct(getActivity()) && (NeaGestConfigManager.isEnableBookingProductWithoutAvailability(getActivity())||(!NeaGestConfigManager.isEnableBookingProductWithoutAvailability(getActivity()) && mProduct.availability>0))){
                    cell = getProductDetailButtonViewCellFor(indexPath);
                }
            }
        } else {
            // Rows after the price rows fall through to the availability cell. With an offer, row
            // 2 is availability; without one, row 1 is; with no price rows (a zero price that is
            // not shown), row 0 is.
            if (indexPath.section==0) {
                // check on prices
                if (NeaGestConfigManager.getProductShowPrezzo(getActivity()) && (mProduct.priceOffer > 0 || NeaGestConfigManager.getProductShowPrezzoZero(getActivity()))) {
                    // Controllo se devo visualizzare il prezzo
                    if (mProduct.priceOffer < mProduct.price) {
                        //	prezzo
                        if (indexPath.row==0) {
                            cell = getProductPriceViewCell("Prezzo", mProduct.price, true, Color.BLACK);
                            return cell;
                        }

                        //	offerta
                        if (indexPath.row==1){
                            cell = getProductPriceViewCell("Prezzo Offerta", mProduct.priceOffer, false, Color.RED);
                            return cell;
                        }

                    } else {
                        if (indexPath.row==0) {
                            cell = getProductPriceViewCell("Prezzo", mProduct.price, false, Color.BLACK);
                            return cell;
                        }
                    }
                }

                // Disponibilità
                LinearLayout view = (LinearLayout) mInflater.inflate(R.layout.neagest_textview_view_cell, null);
                cell = new UITableViewCellView(view);

                TextView txtView = (TextView) view.findViewById(R.id.simpleTxtView);
                if (NeaGestConfigManager.getProductShowDisponibilita(getActivity()) && mProduct.availability>=0) {
                    // check on numeric availability
                    if ( NeaGestConfigManager.getProductShowDisponibilitaValue(getActivity()) ) {
                        // check on zero availability
                        if (mProduct.availability == 0d) txtView.setText("Non disponibile");
                        // avaialbility > 0
                        else {
                            if (NeaGestConfigManager.getProductShowDisponibilitaValueWithDecimal(getActivity())) {
                                // check on unity measure
                                if (NeaGestConfigManager.getProductShowDisponibilitaUnityMeasure(getActivity())) txtView.setText(String.format("%s: %s %.2f", "Disponibilità", mProduct.unityMeasure, mProduct.availability));
                                else txtView.setText(String.format("%s: %.2f", "Disponibilità", mProduct.availability));
                            } else {
                                // check on unity measure
                                if (NeaGestConfigManager.getProductShowDisponibilitaUnityMeasure(getActivity())) txtView.setText(String.format("%s: %s %.0f", "Disponibilità", mProduct.unityMeasure, mProduct.availability));
                                else txtView.setText(String.format("%s: %.0f", "Disponibilità", mProduct.availability));
                            }
                        }
                    } else {
                        if (mProduct.availability == 0d) txtView.setText("Non disponibile");
                        else txtView.setText("Disponibile");
                    }
                }
            } else {
                //Se mi trovo all'indice possibile per effettuare il bytton mi carico questo nuovo controller
                if(indexPath.section==1 && NeaGestConfigManager.isEnableBookingProduct(getActivity()) && (NeaGestConfigManager.isEnableBookingProductWithoutAvailability(getActivity())||(!NeaGestConfigManager.isEnableBookingProductWithoutAvailability(getActivity()) && mProduct.availability>0))){
                    cell=getProductDetailButtonViewCellFor(indexPath);
                } else {
                    cell = getProductDescriptionViewCell();
                }
            }
        }

		return cell;
	}
	
	/**
	 * 
	 * @return UITableViewCellView
	 */
	public UITableViewCell getProductDescriptionViewCell() {
		LinearLayout view = (LinearLayout) mInflater.inflate(R.layout.neagest_webview_view_cell, null);
		UITableViewCellView viewItem = new UITableViewCellView(view);

		WebView webview = (WebView) view.findViewById(R.id.WebView_simpleWebView);

		viewItem.setClickable(false);
		
		webview.setWebViewClient(
				new WebViewClient() {
				    
				    // The loading flag and the GUI are released once the description HTML has
				    // rendered.
				    @Override
				    public void onPageFinished(WebView view, String url) {
				    	mLoadingData = false;
				    	enableGUI(true);
				    }
				    
				    @Override
				    public boolean shouldOverrideUrlLoading(WebView view, String url) {
				    	NLUIHelper.browser(NeaGestProductActivity.this.getActivity(), url);
				        return true;
				    }
				}
		);
		
		// carico l'html
		webview.loadDataWithBaseURL(null, NLHtmlHelper.getCreatedHTMLPage(mProduct.title, mProduct.description, true), "text/html", "UTF-8", null);
		return viewItem;
	}
	
	public UITableViewCell getProductPriceViewCell(String label, Double amount, Boolean strike, int color) {
		LinearLayout view = (LinearLayout) mInflater.inflate(R.layout.neagest_textview_view_cell, null);
		UITableViewCellView viewItem = new UITableViewCellView(view);
		viewItem.setClickable(false);
		
		TextView txtView = (TextView) view.findViewById(R.id.simpleTxtView);
		if (NeaGestConfigManager.getProductShowDisponibilitaUnityMeasure(this.getActivity()) && !NLStringHelper.isNullOrEmpty(mProduct.unityMeasure)) {
			// Amounts always show two decimals, for example 12.5 prints as "12.50". The unit
			// suffix appears only when the unit measure is enabled in the configuration and the
			// product has one.
			txtView.setText(String.format("%s: %s %.2f %s %s", label, NeaGestConfigManager.getProductDefaultValuta(getActivity()), amount, getString(R.string.label_unity_measure_prefix), mProduct.unityMeasure));
		} else {
			txtView.setText(String.format("%s: %s %.2f", label, NeaGestConfigManager.getProductDefaultValuta(getActivity()), amount));
		}
		
		// The strike flag is OR'ed in so the existing paint flags are kept.
		if (strike) txtView.setPaintFlags(txtView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		txtView.setTextColor(color);
		return viewItem;
	}
	
	/**
	 * 
	 * @return UITableViewCellView
	 */
	private UITableViewCell getProductDetailButtonViewCellFor(NLIndexPath indexPath) {
		LinearLayout view = (LinearLayout) mInflater.inflate(R.layout.neagest_product_detail_button_add_to_cart, null);
		UITableViewCellView viewItem = new UITableViewCellView(view);
		
		EditText editTextQuantity = (EditText) view.findViewById(R.id.cart_quantity);
		editTextQuantity.requestFocus();
		editTextQuantity.setHint("");
		// TYPE_NULL keeps the soft keyboard closed. Both the focus listener and the click listener
		// open the picker, so the first tap and later taps each show it.
		editTextQuantity.setInputType(InputType.TYPE_NULL); 
		editTextQuantity.setText(String.format("%d", mQuantity));
		editTextQuantity.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					showProductQuantityAddToCartPickerDialog(v);
				}
			}
		});
		editTextQuantity.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showProductQuantityAddToCartPickerDialog(v);
			}
		});
		
		Button prenota = (Button) view.findViewById(R.id.addToCart);
        prenota.setText(String.format("+%d Prenotazione", mQuantity));
		prenota.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				addProduct();
			}
        });
		
		return viewItem;
	}
	
	/******
	 * 
	 * @param section
	 * @return
	 */
	@Override
	public UITableViewCellView getViewForHeaderInSection(int section) {
		// This mirrors the section order in getCellForRowAtIndexPath, so the description header
		// lands on the description section: 0 without price/availability, 2 when the booking
		// section sits at 1, otherwise 1.
		if (mProduct!=null && !NLStringHelper.isNullOrEmpty(mProduct.description)) {
            if(!(NeaGestConfigManager.getProductShowDisponibilita(getActivity()) && mProduct.availability>=0) && !NeaGestConfigManager.getProductShowPrezzo(getActivity())){
                if (section==0) return getHeaderForDescriptionSection();
            } else {
                if(NeaGestConfigManager.isEnableBookingProduct(getActivity())){
                    if(NeaGestConfigManager.isEnableBookingProductWithoutAvailability(getActivity())||(!NeaGestConfigManager.isEnableBookingProductWithoutAvailability(getActivity()) && mProduct.availability>0)){
                        if (section==2) return getHeaderForDescriptionSection();
                    } else {
                        if (section==1) return getHeaderForDescriptionSection();
                    }
                } else {
                    if (section==1) return getHeaderForDescriptionSection();
                }
            }
        }
		return null;
	}
	
	
	/**
	 * Header Desc
	 * @return
	 */
	public UITableViewCellView getHeaderForDescriptionSection() {
		return null;
	}

	@Override
	public UITableViewCellView getViewForFooterInSection(int section) {
		return null;
	}
	
	@Override
	public void didSelectRowAtIndexPath(NLIndexPath indexPath) {
	}
	
	/*******
	  * 
	  * Loading Delegation
	  * 
	  * */
	@Override
	public void manageUITableViewException(Exception e) {
		super.manageException(e);
	}

}
