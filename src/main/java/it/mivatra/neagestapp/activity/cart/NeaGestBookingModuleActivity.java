/*
 * Builds a booking form as a table: section 0 holds date, time and optional quantity fields plus a
 * notes field, section 1 a booking button, and sections 2 and 3 list the shared booking cart's
 * products and its summary, or an empty-cart message. The table gets its layout through the data
 * source and delegate callbacks, which read the static date, time and booking fields and the cart
 * held on NeaGestAppActivity. Picker dialog fragments write those fields and call refresh, which
 * commits the table again; after a date is accepted, refresh goes straight on to the time picker.
 * doBooking validates the fields and hands the booking to the summary fragment through that
 * fragment's static field.
 */
package it.mivatra.neagestapp.activity.cart;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;

import it.mivatra.helper.NLDateHelper;
import it.mivatra.helper.NLDeviceHelper;
import it.mivatra.helper.NLDialogueHelper;
import it.mivatra.helper.NLKeyboardHelper;
import it.mivatra.helper.NLLoggerHelper;
import it.mivatra.helper.NLStringHelper;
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
import it.mivatra.neagestapp.activity.product.NeaGestProductActivity;
import it.mivatra.neagestapp.core.NeaGestConfigManager;
import it.mivatra.neagestapp.core.NeaGestThumbnailerURLFactory;
import it.mivatra.neagestapp.core.model.booking.NeaGestBooking;
import it.mivatra.neagestapp.core.model.booking.NeaGestBookingProduct;
import it.mivatra.neagestapp.core.model.product.NeaGestProduct;
import it.mivatra.nlacttionbarsherlockhelper.utils.NLFragmentsTabManagerException;

import java.text.DateFormat;
import java.util.Calendar;

/**
 * Acts as both data source and delegate of its own UITableView. The static fields outlive any one
 * instance, so the chosen date, time and booking survive the fragment being recreated, and the
 * static dialog classes below can reach them.
 */
public class NeaGestBookingModuleActivity extends NeaGestRootUITableViewFragment implements UITableViewDataSource, UITableViewDelegate  {
	
	/**
	 * Chosen booking day, null until the date picker accepts a day. While it is null the time row
	 * is dropped from section 0, and visible rows past 0 are shifted when mapped to fields.
	 */
	public static Calendar mDataPrenotazione = null;
	/**
	 * Chosen time of day, set only by the time picker; doBooking merges it with the date.
	 */
	public static Calendar mOraPrenotazione = null;
	/**
	 * Booking being filled in, created on first resume and passed by reference to the summary
	 * fragment.
	 */
	public static NeaGestBooking mBooking = null;
	/**
	 * Set by the date picker so that the next refresh opens the time picker; refresh clears it
	 * before doing so, and view creation resets it, so it fires once.
	 */
	private static boolean mShowOraPrenotazione = false;
	/**
	 * Configured quantity limit; 0 removes the quantity row and skips the quantity check in
	 * doBooking.
	 */
	private int mMaxQuantita 						= 0;
	/**
	 * Notes field of the most recently built note cell.
	 */
	private EditText mEditTextNoteCliente;
	/**
	 * Starts hidden; manageException hides it again after an error.
	 */
	private ProgressBar mProgress;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {		
		super.onCreateView(inflater, container, savedInstanceState);
		
		View view = inflater.inflate(R.layout.neagest_activity_ui_tableview, container, false);

	    mTableView = (UITableView)view.findViewById(R.id.TableView_tableview);
	    mProgress = (ProgressBar)view.findViewById(R.id.ProgresBar_tableview);
	    mProgress.setVisibility(ProgressBar.GONE);
	    
	    // Reset so a date-to-time chain pending from an earlier view does not open a picker on
	    // this one.
	    mShowOraPrenotazione = false;
	    
	    // Read once per view creation; the row count and doBooking use this copy, while the
	    // quantity dialog reads the setting again for its maximum.
	    mMaxQuantita = NeaGestConfigManager.getBookingMaxQuantita(getActivity());
      	
		return view;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);    	
    	// Hides the inherited refresh item; refresh here only commits the table again from local
    	// state.
    	hideMenuItemRefresh();
    } 
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Data source and delegate are set on every resume, before the table is committed.
		mTableView.mDataSource = this;
    	mTableView.mDelegate = this;
    	
    	// Kept across resumes, so notes and quantity entered earlier persist; only created the
    	// first time.
    	if (mBooking == null)
    		mBooking = new NeaGestBooking();
    	
    	// The table code is taken from configuration on every resume, overwriting any earlier
    	// value.
    	mBooking.codice = NeaGestConfigManager.getBookingCodeTavolo(getActivity());
    	
    	loadHeader();
    	
    	// Commits the table after the header is loaded and before setupUI receives it.
    	mTableView.commit();
    	
    	setupUI(mTableView);
    }
	
	@Override
	public void refresh() {
		
		mTableView.commit();
		
		if (mShowOraPrenotazione) {
			mShowOraPrenotazione = false;
			showTimePickerDialog(mTableView);
		}
	}

	/**
	 * Example: two products in the cart give 4 sections; a null or empty cart gives 3, and section
	 * 2 then holds the empty-cart message.
	 */
	@Override
	public int getNumberOfSectionsInTableView(UITableView tableView) {
		//Se non ho alcun articolo nel carrello non viene restituita la sezione del riepilogo
		return ((NeaGestAppActivity.mBookingCart != null) && (NeaGestAppActivity.mBookingCart.getBookingProductCount() != 0 )) ? 4 : 3;
	} 

	@Override
	public int getNumberOfRowsInSection(int section) {
		// Default of one row covers section 1, the button, and section 2 when it only shows the
		// empty-cart message.
		int numberOfRows = 1;
		
		NLLoggerHelper.log(Log.INFO, getClass().getName(), "getNumberOfRowsInSection");
		
		if (section == 0) {
			// Date, time, quantity and notes. Example: no date yet and mMaxQuantita 0 gives 4 - 1
			// - 1 = 2 rows, the date field and the notes; with a date and a quantity limit all 4
			// remain.
			numberOfRows = 4;
			if  (mDataPrenotazione == null)
				numberOfRows--;
			
			if (mMaxQuantita == 0)
				numberOfRows--;	
		}
		else {
			if ((NeaGestAppActivity.mBookingCart != null) && (NeaGestAppActivity.mBookingCart.getBookingProductCount() > 0) ) {
				// One row per cart entry counted by getBookingProductCount; each row index is read
				// from prodotti when the cell is built.
				if (section == 2)
					numberOfRows = NeaGestAppActivity.mBookingCart.getBookingProductCount(); //Numero di righe relative ai prodotti nel carrello
				else if (section == 3)
					numberOfRows = 2;
					
			}
		}
		   
		return numberOfRows;
	}
	
	@Override
	public UITableViewCell getCellForRowAtIndexPath(NLIndexPath indexPath) {
		UITableViewCell cell = null ;
		
		if (indexPath.section == 0) {
			// Every row but the last is a picker field; the last is the notes cell, whichever rows
			// were dropped.
			if (indexPath.row < (getNumberOfRowsInSection(0) - 1))
				cell = getBookingModuleTextFieldViewCell(indexPath);
			else
				cell = getBookingModuleNoteViewCell();
		}
		else if  (indexPath.section == 1) {
			// Section 1 holds only the booking button.
			cell = getBookingModuleButtonViewCell();
		}
		else if ((NeaGestAppActivity.mBookingCart != null) && (NeaGestAppActivity.mBookingCart.getBookingProductCount() > 0) ) {
			// With a non-empty cart, section 2 is the product list and section 3 the two-row
			// summary.
			if (indexPath.section == 2) 
				cell = getBookingCartProductViewCellFor(indexPath);
			else if (indexPath.section == 3) 
				cell = getBookingCartSummaryLabelViewCellFor(indexPath);
		}
		else {
			// Empty cart: section 2 is a single non-clickable, multi-line message row; any other
			// section here yields a null cell.
			if (indexPath.section == 2) {
				UITableViewCellBase viewItem = new UITableViewCellBase();
				viewItem.setClickable(false);
				viewItem.setTitle(NeaGestConfigManager.getBookingCartEmptyLabel(getActivity()));
				viewItem.setTitleIsSingleLine(false);
				cell = viewItem;
			}
		}
		
		return cell;
    }
	
	/**
	 * Row 0 shows the item count from getBookingProductItemsCount, row 1 the cart total after the
	 * configured currency with two decimals, so a total of 12.5 shows as 12.50 with the default
	 * locale's decimal separator. Any other row keeps the labels as inflated.
	 */
	private UITableViewCell getBookingCartSummaryLabelViewCellFor(NLIndexPath indexPath) {
		NLLoggerHelper.log(Log.INFO, getClass().getName(), "getBookingCartSummaryLabelViewCellFor");
		
		LinearLayout view = (LinearLayout)mInflater.inflate(R.layout.neagest_summary_view_cell, null);
		
		UITableViewCellView viewItem = new UITableViewCellView(view);
		viewItem.setClickable(false);
		
		TextView txtLabel = (TextView)view.findViewById(R.id.TxtView_summaryLabel);
		TextView txtContent = (TextView)view.findViewById(R.id.TxtView_summaryContent);
		
		switch (indexPath.row) {
			case 0: 
				txtLabel.setText("Prodotti");
				txtContent.setText(String.format("%d", NeaGestAppActivity.mBookingCart.getBookingProductItemsCount()));
				break;
			case 1: 
				txtLabel.setText("Totale");
				txtContent.setText(String.format("%s %.2f", NeaGestConfigManager.getProductDefaultValuta(getActivity()), NeaGestAppActivity.mBookingCart.getTotal()));
				break;
		}
		
		return viewItem;
	}
	
	/**
	 * Builds one editable cart line for the prodotti entry at the row index: thumbnail, title,
	 * description, price with an optional offer price, and a quantity field and remove button
	 * bound to that entry's product.
	 */
	private UITableViewCell getBookingCartProductViewCellFor(NLIndexPath indexPath) {
		NLLoggerHelper.log(Log.INFO, getClass().getName(), "getBookingCartProductCellFor");
		
		LinearLayout view = (LinearLayout)mInflater.inflate(R.layout.neagest_product_edit_view_cell, null);
		
		UITableViewCellView viewItem = new UITableViewCellView(view);
		
		NeaGestBookingProduct bookingProduct = NeaGestAppActivity.mBookingCart.prodotti.get(indexPath.row);
		final NeaGestProduct product = bookingProduct.prodotto;
		
		UIAsyncImageView iconImageView = (UIAsyncImageView)view.findViewById(R.id.UIAsyncImageViewProductIcon);
		ProgressBar progress = (ProgressBar)view.findViewById(R.id.progress);
		
		// The empty-thumbnail background is set first and stays in place when the product has no
		// image.
		iconImageView.setBackgroundResource(NeaGestConfigManager.getHeaderIconThumbEmpty());
		iconImageView.setProgressBar(progress);
		
		// Only a non-empty image path starts a thumbnail download; otherwise the progress bar
		// handed to the image view is hidden at once.
		if (!NLStringHelper.isNullOrEmpty(product.image)) {
			NeaGestThumbnailerURLFactory urlFactory = new NeaGestThumbnailerURLFactory(getActivity());
    		urlFactory.setUri(product.image);
    		iconImageView.download(urlFactory);
		}
		else
			progress.setVisibility(ProgressBar.GONE);
		
		TextView txtViewTitle = (TextView)view.findViewById(R.id.TxtViewProductTitle);
		txtViewTitle.setText(product.title);
		
		TextView txtViewSubTitle = (TextView)view.findViewById(R.id.TxtViewProductSubtitle);
		// Description is limited to two lines ending in an ellipsis; with no description the
		// subtitle is removed from the layout.
		if (!NLStringHelper.isNullOrEmpty(product.description)) {
			txtViewSubTitle.setText(product.description);
			txtViewSubTitle.setSingleLine(false);
			txtViewSubTitle.setEllipsize(TextUtils.TruncateAt.END);
			txtViewSubTitle.setLines(2);
		}
		else
			txtViewSubTitle.setVisibility(TextView.GONE);
		
		
		TextView txtViewPrice = (TextView)view.findViewById(R.id.TxtViewProductPrice);
		txtViewPrice.setText("Prezzo:");
    	
    	TextView txtViewPriceValue = (TextView)view.findViewById(R.id.TxtViewProductPriceValue);
    	txtViewPriceValue.setText(String.format("%s %.2f", NeaGestConfigManager.getProductDefaultValuta(getActivity()), product.price));
    	
    	
    	TextView txtViewUnityMeasure = (TextView)view.findViewById(R.id.TxtViewProductUnityMeasure);
    	// Unit text is set only when the configuration enables it and the product has a unit;
    	// otherwise the view keeps its layout text.
    	if (NeaGestConfigManager.getProductShowDisponibilitaUnityMeasure(getActivity()) &&
    		(!NLStringHelper.isNullOrEmpty(product.unityMeasure))) 
    		txtViewUnityMeasure.setText(String.format("%s %s", getString(R.string.label_unity_measure_prefix), product.unityMeasure));
			
		
		LinearLayout priceOfferedContainer = (LinearLayout)view.findViewById(R.id.ProductPriceOfferedContainer);
		TextView txtViewPriceOffered = (TextView)view.findViewById(R.id.TxtViewProductPriceOffered);
		TextView txtViewPriceOfferedValue = (TextView)view.findViewById(R.id.TxtViewProductPriceOfferedValue);
		
		// Example: price 10.00 and priceOffer 8.00 strike through 10.00 and show 8.00 in red; a
		// priceOffer equal to or above the price hides the whole offer row.
		if (product.priceOffer < product.price) {
			txtViewPriceOffered.setText("Prezzo Offerta:");
			txtViewPriceOfferedValue.setTextColor(Color.RED);
			txtViewPriceValue.setPaintFlags(txtViewPriceValue.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			txtViewPriceOfferedValue.setText(String.format("%s %.2f", NeaGestConfigManager.getProductDefaultValuta(getActivity()), product.priceOffer));
		}
		else
			priceOfferedContainer.setVisibility(LinearLayout.GONE);
		
    	
    	LinearLayout priceShippingContainer = (LinearLayout)view.findViewById(R.id.ProductPriceShippingContainer);
    	// Shipping is always hidden in this cell.
    	priceShippingContainer.setVisibility(LinearLayout.GONE);
    	
		TextView txtViewQuantity = (TextView)view.findViewById(R.id.TxtViewProductQuantity);
		
		txtViewQuantity.setText("Quantit\u00e0:");

		final EditText editTextQuantity = (EditText)view.findViewById(R.id.EditTextProductQuantity);
		editTextQuantity.setHint("");
		// TYPE_NULL keeps the soft keyboard away; the quantity changes only through the picker
		// opened on focus or click.
		editTextQuantity.setInputType(EditorInfo.TYPE_NULL);
		editTextQuantity.setText(String.format("%d", bookingProduct.quantita));
		
		// Both focus and click open the picker: a first tap on the field may only give it focus,
		// while a tap on an already focused field only clicks.
		editTextQuantity.setOnFocusChangeListener(new View.OnFocusChangeListener() {

	        @Override
	        public void onFocusChange(View v, boolean hasFocus) {
	            if(hasFocus) {
	            	NLLoggerHelper.log(Log.INFO, getClass().getName(), "Edit Text Quantity Has Focus") ;
	            	showProductInCartQuantityPickerDialog(v, product);
	            }
	        }

	    });
		
		editTextQuantity.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NLLoggerHelper.log(Log.INFO, getClass().getName(), "Edit Text Quantity Cliecked") ;
				showProductInCartQuantityPickerDialog(v, product);
			}
		});
		
		Button rimuovi = (Button)view.findViewById(R.id.ButtonProductRemove);
		rimuovi.setText("Rimuovi");

		rimuovi.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Removes the product from the shared cart; refresh then rebuilds the table, which
				// drops to 3 sections if the cart is now empty.
				NeaGestAppActivity.removeProduct(product);
				
				refresh();
			}
		});		
		
		return viewItem;
	}
    
	/**
	 * Maps the visible row to a field number: 0 date, 1 time, 2 quantity. With no date set the
	 * time row is hidden, so visible row 1 becomes 2, the quantity field. The notes row never
	 * reaches here, and a number above 2 returns null.
	 */
	private UITableViewCell getBookingModuleTextFieldViewCell(NLIndexPath indexPath) {
    	UITableViewCellView viewItem = null;
    	
    	int cellNumber = indexPath.row;
    	
    	if (cellNumber > 0) {
    		if  (mDataPrenotazione == null)
    			cellNumber++;
    	}
    	
    	switch (cellNumber) {
			case 0:
			{
		    	LinearLayout view = (LinearLayout)mInflater.inflate(R.layout.neagest_edittext_view_cell, null);
	    		
		    	viewItem = new UITableViewCellView(view);
		    	
		    	viewItem.setClickable(false);
		    	
				final EditText editText = (EditText)view.findViewById(R.id.EditText_simpleEditText);
				
				editText.setHint("Data Prenotazione");
				
				if (mDataPrenotazione != null) {
					// LONG date style in the device locale, so the month is written out rather
					// than shown as a number.
					DateFormat df = DateFormat.getDateInstance(DateFormat.LONG, NLDeviceHelper.getCurrentLocale(getActivity()));
					editText.setText(df.format(mDataPrenotazione.getTime()));
				}
				
				// Keyboard suppressed; the date changes only through the date picker.
				editText.setInputType(EditorInfo.TYPE_NULL);
				
				editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if(hasFocus) {
			               showDatePickerDialog(v);
			           }
						
					}
				});
				
				editText.setOnClickListener(new View.OnClickListener() {
					@Override
					
					public void onClick(View v) {
						
						showDatePickerDialog(v);
					}
				});
				
			}
			break;
			
			case 1:
				{
			    	LinearLayout view = (LinearLayout)mInflater.inflate(R.layout.neagest_edittext_view_cell, null);
		    		
			    	viewItem = new UITableViewCellView(view);
			    	
			    	viewItem.setClickable(false);
			    	
					final EditText editText = (EditText)view.findViewById(R.id.EditText_simpleEditText);
					
					editText.setHint("Ora Prenotazione");
					editText.setInputType(EditorInfo.TYPE_NULL);
					
					// Only hour and minute are shown, in the locale's SHORT time style.
					if (mOraPrenotazione != null) {
						DateFormat df = DateFormat.getTimeInstance(DateFormat.SHORT, NLDeviceHelper.getCurrentLocale(getActivity()));
						editText.setText(df.format(mOraPrenotazione.getTime()));
					}
					
					editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
						
						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							if(hasFocus) {
				               showTimePickerDialog(v);
				           }
							
						}
					});
					
					editText.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							showTimePickerDialog(v);
						}
					});
				}
				
				break;
							
			case 2:{
			    	LinearLayout view = (LinearLayout)mInflater.inflate(R.layout.neagest_edittext_view_cell, null);
		    		
			    	viewItem = new UITableViewCellView(view);
			    	
			    	viewItem.setClickable(false);
			    	
					final EditText editText = (EditText)view.findViewById(R.id.EditText_simpleEditText);
					
					editText.setHint(NeaGestConfigManager.getBookingQuantitaKeyName(getActivity()));
					editText.setInputType(EditorInfo.TYPE_NULL);
					
					// 0 means no quantity chosen yet, so the hint stays instead of showing 0.
					if (mBooking.quantita != 0) 
						editText.setText(String.format("%d", mBooking.quantita));
					
					editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
						
						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							if(hasFocus) {
				               showQuantityPickerDialog(v);
				           }
							
						}
					});
					
					editText.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							showQuantityPickerDialog(v);
						}
					});
							
				}
				break;
		}
    	
		return viewItem;
	}
	
	/**
	 * The notes text reaches mBooking only through the focus listener, so typed text is saved once
	 * focus leaves the field; doBooking relies on this by moving focus to the table.
	 */
	private UITableViewCell getBookingModuleNoteViewCell() {
    	
		LinearLayout view = (LinearLayout)mInflater.inflate(R.layout.neagest_edittext_note_view_cell, null);
		
		UITableViewCellView viewItem = new UITableViewCellView(view);
		
		// Replaced on each rebuild, so it always refers to the note cell currently in the table.
		mEditTextNoteCliente = (EditText)view.findViewById(R.id.EditText_simpleNoteEditText);
		
		mEditTextNoteCliente.setHint("Note");
		
		// Restores notes saved before the table was rebuilt.
		if (!NLStringHelper.isNullOrEmpty(mBooking.noteCliente))
			mEditTextNoteCliente.setText(mBooking.noteCliente);
		
		mEditTextNoteCliente.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		// Multi-line text with a Done action on the keyboard.
		mEditTextNoteCliente.setImeOptions(EditorInfo.IME_ACTION_DONE);
		
		mEditTextNoteCliente.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				
				// Runs on both gaining and losing focus, storing whatever text the field holds at
				// that moment.
				mBooking.noteCliente = ((EditText)v).getText().toString();			           
			}
		});
		
		return viewItem;
	}
	
	private UITableViewCell getBookingModuleButtonViewCell() {
    	
		LinearLayout view = (LinearLayout)mInflater.inflate(R.layout.neagest_button_view_cell, null);
		
		UITableViewCellView viewItem = new UITableViewCellView(view);
		
		final Button prenota = (Button)view.findViewById(R.id.Button_simpleButton);
		
		// The label is set as a hint, so it shows while the button has no text of its own.
		prenota.setHint("Prenota");
		
		prenota.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				doBooking();
			}
		});
		
		return viewItem;
	}


	/**
	 * Section 0 gets the form title and section 1 no header; with items in the cart, sections 2
	 * and 3 get the products and cart titles, and otherwise section 2 gets the empty-cart title.
	 */
	@Override
	public UITableViewCellView getViewForHeaderInSection(int section) {
		UITableViewCellView viewItem = null;
		
		if  (section == 0) {
			LinearLayout view = (LinearLayout)mInflater.inflate(R.layout.neagest_section_header_view, null);
		    viewItem = new UITableViewCellView(view);
		    TextView txtSectionLabel = (TextView)view.findViewById(R.id.TxtView_section_header);
		    txtSectionLabel.setText("Modulo Prenotazione");
		}
		else if (section == 1) {
			;
		}
		else if ((NeaGestAppActivity.mBookingCart != null) && (NeaGestAppActivity.mBookingCart.getBookingProductItemsCount() > 0) ) {
			if (section == 2) {
				LinearLayout view = (LinearLayout)mInflater.inflate(R.layout.neagest_section_header_view, null);
			    viewItem = new UITableViewCellView(view);
			    TextView txtSectionLabel = (TextView)view.findViewById(R.id.TxtView_section_header);
			    txtSectionLabel.setText("Prodotti");
			}
			else if (section == 3) {
				LinearLayout view = (LinearLayout)mInflater.inflate(R.layout.neagest_section_header_view, null);
			    viewItem = new UITableViewCellView(view);
			    TextView txtSectionLabel = (TextView)view.findViewById(R.id.TxtView_section_header);
			    txtSectionLabel.setText("Carrello");
			}
		}
		else {
			if (section == 2) {
				LinearLayout view = (LinearLayout)mInflater.inflate(R.layout.neagest_section_header_view, null);
			    viewItem = new UITableViewCellView(view);
			    TextView txtSectionLabel = (TextView)view.findViewById(R.id.TxtView_section_header);
			    txtSectionLabel.setText("Il Carrello \u00e8 vuoto");
			}
		}
		
	    return viewItem;
	}

	/**
	 * No section has a footer.
	 */
	@Override
	public UITableViewCellView getViewForFooterInSection(int section) {
	    return null;
	}

	/**
	 * Selection follows the cells: section 0 rows open the matching picker through the same
	 * row-to-field mapping as getBookingModuleTextFieldViewCell, section 1 starts the booking, and
	 * a cart row opens that product's detail fragment.
	 */
	@Override
	public void didSelectRowAtIndexPath(NLIndexPath indexPath) {
		// The last row of section 0 is the note, which opens no picker, as in getCellForRowAtIndexPath.
		if (indexPath.section == 0 && indexPath.row < (getNumberOfRowsInSection(0) - 1)) {
			// Example: with no date set, visible row 1 maps to 2 and opens the quantity picker.
			int cellNumber = indexPath.row;
	    	
	    	if (cellNumber > 0) {
	    		if  (mDataPrenotazione == null)
	    			cellNumber++;
	    	}
	    	
			switch (cellNumber) {
				case 0:					
					showDatePickerDialog(mTableView);
					break;
				case 1:
					showTimePickerDialog(mTableView);
					break;
				case 2:
					showQuantityPickerDialog(mTableView);
					break;
				default:
					break;
			}
		}
		
		if (indexPath.section == 1) {
			doBooking();
		}
		
		if ((NeaGestAppActivity.mBookingCart != null) && (NeaGestAppActivity.mBookingCart.getBookingProductItemsCount() > 0) ) {
			if  (indexPath.section == 2) {
				NeaGestBookingProduct bookingProduct = NeaGestAppActivity.mBookingCart.prodotti.get(indexPath.row);
				final NeaGestProduct product = bookingProduct.prodotto;
				
				// The detail fragment receives only the product id, under the key product_id.
				Bundle args = new Bundle();
                args.putString("product_id", product.id);
                
                Fragment fragment = Fragment.instantiate(getActivity(), NeaGestProductActivity.class.getName(), args);
                
                try {
					// Shown through the shared tab manager; its exceptions go back to the same
					// manager's handler.
					NeaGestAppActivity.mTabManager.showFragment(fragment, true);
				} catch (NLFragmentsTabManagerException e) {
					NeaGestAppActivity.mTabManager.manageTabException(e);
				}
			}
			
		}
	}
	
	/**
	 * Checks run in order: date set, time set, merged moment valid and not in the past, then
	 * quantity when a limit exists. The first failing check shows one alert and stops; on success
	 * any cart products are attached and the booking is handed to the summary fragment.
	 */
	private void doBooking() {
		
		// Hides the keyboard before any alert or navigation.
		NLKeyboardHelper.hideSoftKeyboard(getActivity());
		
		// Moving focus to the table takes it off the notes field, whose focus listener then copies
		// the notes into mBooking before the checks read it.
		mTableView.requestFocus();
		
		if (mBooking != null) {
			
			if  (mDataPrenotazione == null) {
				NLDialogueHelper.alert(getActivity(), "Il campo data prenotazione non pu\u00f2 essere vuoto!");
			}
			else if (mOraPrenotazione == null) {
				NLDialogueHelper.alert(getActivity(), "Il campo ora prenotazione non pu\u00f2 essere vuoto!");
			}
			else {
				
				// Combines the chosen day with the chosen time into the booking's date.
				mBooking.dataPrenotazione = NLDateHelper.merge(mDataPrenotazione, mOraPrenotazione);
					
				// A null merge and a moment earlier than now give the same alert; the second
				// covers a time for today that was still ahead when picked but has since passed.
				if (mBooking.dataPrenotazione == null) {
					
					NLDialogueHelper.alert(getActivity(), "Non puoi prenotare per questa data!");
					
				}
				else if (mBooking.dataPrenotazione.compareTo(Calendar.getInstance()) < 0) {

						NLDialogueHelper.alert(getActivity(), "Non puoi prenotare per questa data!");
				}
				else if (mMaxQuantita > 0 && mBooking.quantita == 0) {
					// A quantity is required only when a limit exists; 0 is the unset value.
					NLDialogueHelper.alert(getActivity(), String.format("Il campo %s non pu\u00f2 essere vuoto!", NeaGestConfigManager.getBookingQuantitaKeyName(getActivity())));
				}
				else {
					
					// The booking takes the cart's own list object, so later changes to the cart
					// also show in the booking.
					if ((NeaGestAppActivity.mBookingCart != null) && (NeaGestAppActivity.mBookingCart.getBookingProductCount() > 0))
						mBooking.prodotti = NeaGestAppActivity.mBookingCart.prodotti;
					
					Fragment fragment = Fragment.instantiate(getActivity(), NeaGestBookingSummaryActivity.class.getName(), null);
					
					// The summary reads the booking from its static field, which is set before the
					// fragment is shown.
					NeaGestBookingSummaryActivity.mBooking = mBooking;
					
					try {
						NeaGestAppActivity.mTabManager.showFragment(fragment, true);
					} catch (NLFragmentsTabManagerException e) {
						NeaGestAppActivity.mTabManager.manageTabException(e);
					}			
					
				}
			}
			
		}
	}
	
	/**
	 * Hands the error to the base handler, then hides the progress bar.
	 */
	@Override
	public void manageException(Exception exception) {
		super.manageException(exception);

		mProgress.setVisibility(ProgressBar.GONE);
	}	

	/**
	 * Table errors go through the same base exception handler.
	 */
	@Override
	public void manageUITableViewException(Exception exception) {
		super.manageException(exception);
		
	}
	
    /**
     * Product and this fragment are passed by field assignment; the dialog looks up the product's
     * cart entry itself when it opens and again on confirm.
     */
    public void showProductInCartQuantityPickerDialog(View v, NeaGestProduct product) {
    	NLLoggerHelper.log(Log.INFO, getClass().getName(), "showProductInCartQuantityPickerDialog") ;
        
    	DialogFragment newFragment = new ProductInCartQuantityPickerDialogFragment();
    	
    	((ProductInCartQuantityPickerDialogFragment)newFragment).mProduct = product;  
    	((ProductInCartQuantityPickerDialogFragment)newFragment).mMainFragment = this;  
    	
        newFragment.show(getActivity().getSupportFragmentManager(), "productInCartQuantityPicker");
        
	}
	
	
	/**
	 * The dialog writes mBooking.quantita itself; this fragment is passed only so the dialog can
	 * call refresh.
	 */
	public void showQuantityPickerDialog(View v) {
		DialogFragment newFragment = new QuantityPickerDialogFragment();
  	
    	((QuantityPickerDialogFragment)newFragment).mFragment = this;  
        
        newFragment.show(getActivity().getSupportFragmentManager(), "quantityPicker");
    }
	
	public void showDatePickerDialog(View v) {
		DialogFragment newFragment = new DatePickerFragment();
    	
    	((DatePickerFragment)newFragment).mFragment = this;    
        
        newFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
    }
	
	/**
	 * Also called from refresh right after a date is accepted, with the table as the view.
	 */
	public void showTimePickerDialog(View v) {
        DialogFragment newFragment = new TimePickerFragment();
  	
    	((TimePickerFragment)newFragment).mFragment = this;  
    	
        newFragment.show(getActivity().getSupportFragmentManager(), "timePicker");
        
    }
    
    
    /**
     * Opens on today's date and accepts only today or a later day; an accepted day becomes
     * mDataPrenotazione and arms the time picker for the next refresh.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    	
    	public NeaGestBookingModuleActivity mFragment;
    	
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
        	Calendar c = Calendar.getInstance();
        	
            int cYear = c.get(Calendar.YEAR);
            int cMonth = c.get(Calendar.MONTH);
            int cDay = c.get(Calendar.DAY_OF_MONTH);
            
            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, cYear, cMonth, cDay);
        }

		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {

			try {
				
				// The body runs only while the picker view is on screen.
				if (view.isShown()) {

					Calendar c = Calendar.getInstance();
					
					int cYear = c.get(Calendar.YEAR);
					int cMonth = c.get(Calendar.MONTH);
					int cDay = c.get(Calendar.DAY_OF_MONTH);
					
			        // Year, then month, then day are compared with today; months are zero-based on
			        // both sides, so they compare directly. Example: on 15 March, picking 14 March
			        // fails the day test, while 1 April passes on the month.
			        if (year < cYear) {
			        	NLDialogueHelper.alert(getActivity(), "Non puoi prenotare per questa data!");
			        }
			        else if (year == cYear && month < cMonth) {
			        	NLDialogueHelper.alert(getActivity(), "Non puoi prenotare per questa data!");
			        }
			        else if (year == cYear && month == cMonth && day < cDay) {
			        	NLDialogueHelper.alert(getActivity(), "Non puoi prenotare per questa data!");
			        }
			        else {
			        	// The day is set on a Calendar taken at the moment of selection, so
			        	// set(year, month, day) leaves its hour and minute at that moment.
			        	mDataPrenotazione = c;       	
			        	mDataPrenotazione.set(year, month, day);
			        	
			        	mShowOraPrenotazione = true;
			        }
			        
				
					// Refresh runs after rejected picks too; after an accepted one it shows the
					// time row and opens the time picker.
					if (mFragment!= null) {		
						mFragment.refresh();
					}		
				}
			}
            catch (Exception exception) {}
            
		}
    }
	
	/**
	 * A number picker from 1 to the configured booking maximum; confirming stores the value in the
	 * static booking and refreshes, cancelling changes nothing.
	 */
	public static final class QuantityPickerDialogFragment extends DialogFragment implements NumberPicker.OnValueChangeListener {
       		    
	    NumberPicker mNumberPicker;
	    
	    public NeaGestBookingModuleActivity mFragment;
	    
	    private AlertDialog mDialog = null;
	    
	    @Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) {
	        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	        // Get the layout inflater
	        LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        View v = inflater.inflate(R.layout.neagest_number_picker_view, null);
	        
	        // Inflate and set the layout for the dialog
	        // Pass null as the parent view because its going in the dialog layout
	        builder.setView(v)
	        	   .setTitle(NeaGestConfigManager.getBookingQuantitaKeyName(getActivity()))
	               .setPositiveButton(R.string.imposta, new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int id) {
	                         
	                	   // Stored in the shared static booking, which the quantity cell reads
	                	   // when the table is rebuilt.
	                	   mBooking.quantita = mNumberPicker.getValue();
	                	   
	                	   if (mFragment!= null) {		
	                		   mFragment.refresh();
	   					   }
	                   }
	               })
	               .setNegativeButton(R.string.annulla, new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int id) {
	                	   ;
	                   }
	               });
	        
	        mNumberPicker = (NumberPicker)v.findViewById(R.id.numberPicker);
	        
	        // Maximum read again from configuration, the same setting whose zero value removes the
	        // quantity row.
	        mNumberPicker.setMaxValue(NeaGestConfigManager.getBookingMaxQuantita(getActivity()));
	        mNumberPicker.setMinValue(1);
	        // It opens on the number already chosen, so confirming it unchanged keeps it.
	        if (mBooking.quantita > 0)
	        	mNumberPicker.setValue(mBooking.quantita);
        
	        mNumberPicker.setFocusable(true);
        
	        mNumberPicker.setFocusableInTouchMode(true);
			
	        mNumberPicker.setOnValueChangedListener(this);
	        mDialog = builder.create();
	        
	        // Create the AlertDialog object and return it
	        return mDialog;
	    }

		@Override
		public void onValueChange(NumberPicker picker, int oldVal,
				int newVal) {
			
			// Title follows the picker: value 3 shows 3 followed by the configured quantity name.
			mDialog.setTitle(String.format("%d %s", picker.getValue(), NeaGestConfigManager.getBookingQuantitaKeyName(getActivity())));
			
		}
    }
	
	/**
	 * Edits one cart entry's quantity between 1 and the configured product maximum, finding the
	 * entry by product both when opening and on confirm.
	 */
	public static final class ProductInCartQuantityPickerDialogFragment extends DialogFragment implements NumberPicker.OnValueChangeListener {
	    
	    NumberPicker mNumberPicker;
	    
	    public NeaGestProduct 		 mProduct;
	    public NeaGestBookingModuleActivity mMainFragment;
	    
	    private AlertDialog mDialog = null;
	    
	    @Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) {
	        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	        // Get the layout inflater
	        LayoutInflater inflater = getActivity().getLayoutInflater();
	        View v = inflater.inflate(R.layout.neagest_number_picker_view, null);
	        
	        // Inflate and set the layout for the dialog
	        // Pass null as the parent view because its going in the dialog layout	      
	        
	        builder.setView(v)
	        	   .setTitle("Quantit\u00e0")
	               .setPositiveButton(R.string.imposta, new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int id) {
	                         
	                	   NeaGestBookingProduct bookingProduct = NeaGestAppActivity.mBookingCart.getBookingProductWith(mProduct);
	                	   // Written into the cart entry itself, so the item count and total in
	                	   // the summary change on the refresh below.
	                	   bookingProduct.quantita = mNumberPicker.getValue();
	                	   
	                	   if (mMainFragment!= null) {		
	                		   mMainFragment.refresh();	                		   
	   					   }
	                   }
	               })
	               .setNegativeButton(R.string.annulla, new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int id) {
	                	   ;
	                   }
	               });
	        
	        mNumberPicker = (NumberPicker)v.findViewById(R.id.numberPicker);
	        
	        mNumberPicker.setMaxValue(NeaGestConfigManager.getProductMaxQuantita(getActivity()));
	        mNumberPicker.setMinValue(1);
	        // It opens on the product's quantity, so confirming it unchanged keeps it.
	        mNumberPicker.setValue(NeaGestAppActivity.mBookingCart.getBookingProductWith(mProduct).quantita);
          
	        mNumberPicker.setFocusable(true);
          
	        mNumberPicker.setFocusableInTouchMode(true);
			
	        mNumberPicker.setOnValueChangedListener(this);
	        	        
	        mDialog = builder.create();
	        
	        // Create the AlertDialog object and return it
	        return mDialog;
	    }

		@Override
		public void onValueChange(NumberPicker picker, int oldVal,
				int newVal) {					
			// Example: value 4 titles the dialog 4 Prodotti.
			mDialog.setTitle(String.format("%d %s", picker.getValue(), "Prodotti"));					
		}
	    
    }
	
	/**
	 * Opens at 00:00 in the device's 12 or 24 hour format. For a booking day other than today any
	 * time is accepted; for today the time must not be earlier than the current hour and minute.
	 */
	public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
    		
    	public NeaGestBookingModuleActivity mFragment;
    	
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Create a new instance of TimePickerDialog and return it
            return new TimePickerDialog(getActivity(), this, 0, 0,
                    android.text.format.DateFormat.is24HourFormat(getActivity()));
        }

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

			try {
				
				if (view.isShown()) {

					// The accepted time is built on the current Calendar, so its date part is
					// today; only hour, minute and second are changed.
					Calendar c = Calendar.getInstance();
					
					int cYear 	= c.get(Calendar.YEAR);
					int cMonth 	= c.get(Calendar.MONTH);
					int cDay 	= c.get(Calendar.DAY_OF_MONTH);
					int cHourOfDay = c.get(Calendar.HOUR_OF_DAY);
					int cMinute = c.get(Calendar.MINUTE);
					
			        // Example: booking today at 18:30 now, picking 18:29 fails the minute test and
			        // 18:30 passes; another day skips both tests. Unlike the date picker, refresh
			        // here runs only after an accepted time.
			        if ((mDataPrenotazione.get(Calendar.YEAR)!= cYear) || (mDataPrenotazione.get(Calendar.MONTH) != cMonth) || (mDataPrenotazione.get(Calendar.DAY_OF_MONTH) != cDay)) {

			        	mOraPrenotazione = c;       	
			        	mOraPrenotazione.set(Calendar.HOUR_OF_DAY, hourOfDay);
			        	mOraPrenotazione.set(Calendar.MINUTE, minute);
			        	mOraPrenotazione.set(Calendar.SECOND, 0);
			        	
			        	if (mFragment!= null) {		
							mFragment.refresh();
						}		
			        	
			        }
			        else if (hourOfDay < cHourOfDay)
			        	NLDialogueHelper.alert(getActivity(), "Non puoi prenotare per questa data");
			        else if (hourOfDay == cHourOfDay && minute < cMinute)
			        	NLDialogueHelper.alert(getActivity(), "Non puoi prenotare per questa data");
			        else {
			        	mOraPrenotazione = c;       	
			        	mOraPrenotazione.set(Calendar.HOUR_OF_DAY, hourOfDay);
			        	mOraPrenotazione.set(Calendar.MINUTE, minute);
			        	mOraPrenotazione.set(Calendar.SECOND, 0);
			        	
			        	if (mFragment!= null) {		
							mFragment.refresh();
						}		
			        	
			        }			
				}
			}
            catch (Exception exception) {}
            
		}
    }  

}
