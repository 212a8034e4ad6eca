/*
 * Shows the checkout form as a table: shipping fields, a buy button, the cart's products with
 * quantity and remove controls, and the cart totals. onResume makes sure the shared cart in
 * NeaGestAppActivity exists, attaches the stored user, and fetches buying data once; the reply
 * prefills the shipping info and supplies the region list. Region, province and town lists are
 * fetched through delegate objects that call back the overloaded asyncObjectReceived methods, and
 * they are kept in static fields that the static nested picker dialogs read directly. Each picker
 * writes its choice into the cart's shippingInfo, clears the levels below it when the choice
 * changes, and starts the next level's fetch. onCreateView must run before onResume, which uses
 * the table and progress bar it finds.
 */
package it.mivatra.neagestapp.activity.cart;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;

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
import it.mivatra.neagestapp.core.NeaGestManager;
import it.mivatra.neagestapp.core.NeaGestThumbnailerURLFactory;
import it.mivatra.neagestapp.core.delegate.NeaGestBuyingModuleComuniDelegate;
import it.mivatra.neagestapp.core.delegate.NeaGestBuyingModuleProvinceDelegate;
import it.mivatra.neagestapp.core.delegate.NeaGestBuyingModuleRegioniDelegate;
import it.mivatra.neagestapp.core.delegate.NeaGestObjectDelegate;
import it.mivatra.neagestapp.core.model.buyings.NeaGestBuyingData;
import it.mivatra.neagestapp.core.model.buyings.NeaGestBuyingProduct;
import it.mivatra.neagestapp.core.model.product.NeaGestProduct;
import it.mivatra.neagestapp.core.model.user.NeaGestComune;
import it.mivatra.neagestapp.core.model.user.NeaGestNazione;
import it.mivatra.neagestapp.core.model.user.NeaGestProvincia;
import it.mivatra.neagestapp.core.model.user.NeaGestRegione;
import it.mivatra.neagestapp.core.model.user.NeaGestUser;
import it.mivatra.nlacttionbarsherlockhelper.utils.NLFragmentsTabManagerException;

public class NeaGestBuyingModuleActivity extends NeaGestRootUITableViewFragment implements UITableViewDataSource, UITableViewDelegate, NeaGestObjectDelegate<NeaGestBuyingData>
{
	/**
	 * Static, so it outlives this fragment: while it is non-null, getBuyingData only redraws the
	 * table and does not fetch again. asyncObjectReceived stores whatever arrives, so a null reply
	 * leaves it null and the next resume fetches again.
	 */
	public static NeaGestBuyingData mBuyingData;

	private EditText mEditTextNoteCliente;
	/**
	 * Set each time the region row is built. After the region list arrives it is passed to
	 * showRegioniPickerDialog, which does not read its View argument.
	 */
	private EditText mEditTxtRegione;

	/**
	 * The three lists are static so the nested dialog fragments can read them without a reference
	 * to this fragment. mRegioni comes from the buying data or from a region fetch; mProvince and
	 * mComuni are replaced on each fetch and set to null when one fails.
	 */
	static NeaGestRegione[] mRegioni;
	static NeaGestProvincia[] mProvince;
	static NeaGestComune[] mComuni;
	private ProgressBar mProgress;
	/**
	 * Static for the same reason: each picker's confirm handler posts a scroll onto it.
	 */
	static ScrollView mScrollView;

	/**
	 * "Annulla" of a failed load's retry dialog: gives the form back, as a load that succeeds does.
	 */
	private final DialogInterface.OnClickListener mReleaseGUI = new DialogInterface.OnClickListener()
	{
		public void onClick(DialogInterface dialog, int which)
		{
			mLoadingData = false;
			mProgress.setVisibility(View.GONE);
			enableGUI(true);
		}
	};

	/**
	 * Inflates the table layout and keeps the table, the progress bar and the scroll view. The
	 * progress bar starts hidden and is shown only while a fetch runs.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		View view = inflater.inflate(
			R.layout.neagest_activity_ui_tableview,
			container,
			false);

		mTableView = (UITableView) view
				.findViewById(R.id.TableView_tableview);

		mProgress = (ProgressBar) view
				.findViewById(R.id.ProgresBar_tableview);
		mProgress.setVisibility(View.GONE);

		mScrollView = (ScrollView) view
				.findViewById(R.id.ScrollView_tableview);

		return view;
	}

	/**
	 * Only the inherited refresh item is hidden; data for this screen is loaded from onResume.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		hideMenuItemRefresh();
	}

	/**
	 * The table's data source and delegate are set again on every resume. The cart is created
	 * first if it is missing, because the next step writes the user into it.
	 */
	@Override
	public void onResume()
	{
		super.onResume();

		mTableView.mDataSource = this;
		mTableView.mDelegate = this;

		if (NeaGestAppActivity.mBuyingKart == null)
		{
			NeaGestAppActivity.initBuyingCart(getActivity());
		}

		NeaGestUser userInfo = NeaGestManager.getInstance()
				.getUserInfoFromUserDefaults(getActivity());

		NeaGestAppActivity.mBuyingKart.user = userInfo;

		loadHeader();
		// loadHeader comes from the base class; getBuyingData then either fetches or only redraws.
		getBuyingData();
	}

	/**
	 * Unlike refresh, this also runs the inherited setupUI over the table after committing it.
	 */
	public void refreshTable()
	{
		mTableView.commit();
		setupUI(mTableView);
	}

	/**
	 * The form and the progress bar are locked before the request, and the reply arrives in
	 * asyncObjectReceived(NeaGestBuyingData). If the request throws at once, manageException hides
	 * the progress bar.
	 */
	private void getBuyingData()
	{
		if (mBuyingData == null)
		{
			enableGUI(false);
			mProgress.setVisibility(View.VISIBLE);

			try
			{
				NeaGestManager.getInstance().getBuyingDataWithDelegate(
					getActivity(),
					this,
					NeaGestAppActivity.mBuyingKart);
			}
			catch (Exception e)
			{
				manageException(e);
			}
		}
		else
		{
			refreshTable();
		}
	}

	/**
	 * Releases the form, then prefills shipping info only when the user request succeeded and a
	 * user came back.
	 */
	public void asyncObjectReceived(NeaGestBuyingData data)
	{
		mLoadingData = false;
		mProgress.setVisibility(View.GONE);
		enableGUI(true);

		mBuyingData = data;

		if (data != null && data.resultUserRequest == true && data.user != null)
		{
			// The recipient is the surname followed by the first name, separated by one space.
			NeaGestAppActivity.mBuyingKart.shippingInfo.nomeDestinatario = String.format(
				"%s %s",
				data.user.cognome,
				data.user.nome);

			NeaGestAppActivity.mBuyingKart.shippingInfo.indirizzo = data.user.indirizzo;

			// The mobile number is preferred over the landline; if both are null, the phone
			// already in the cart stays.
			if (data.user.mobile != null)
			{
				NeaGestAppActivity.mBuyingKart.shippingInfo.recapitoTelefonico = data.user.mobile;
			}
			else if (data.user.telefono != null)
			{
				NeaGestAppActivity.mBuyingKart.shippingInfo.recapitoTelefonico = data.user.telefono;
			}

			// Region, province and town are copied only when the user's nation has the same id as
			// the cart's nation, because the pickers list places of that nation. This reads
			// shippingInfo.nazione.id, so the cart's nation must be set.
			if (data.user.nazione != null && NeaGestAppActivity.mBuyingKart.shippingInfo.nazione.id.equals(data.user.nazione.id))
			{
				NeaGestAppActivity.mBuyingKart.shippingInfo.regione = data.user.regione;
				NeaGestAppActivity.mBuyingKart.shippingInfo.provincia = data.user.provincia;
				NeaGestAppActivity.mBuyingKart.shippingInfo.comune = data.user.comune;
				// The province and town pickers list those of the prefilled region and province.
				if (data.user.regione != null)
				{
					loadProvinceByRegione(data.user.regione);
				}
				if (data.user.provincia != null)
				{
					loadComuniByProvincia(data.user.provincia);
				}
			}

			// The postal code is copied whatever the nation.
			NeaGestAppActivity.mBuyingKart.shippingInfo.cap = data.user.cap;
		}

		// A null list is fetched on demand when the region field is touched.
		mRegioni = (mBuyingData != null) ? mBuyingData.regioni : null;

		refreshTable();
	}

	/**
	 * Only commits the table. It is used after a quantity change or a removal, where the form
	 * needs no new setup.
	 */
	public void refresh()
	{
		mTableView.commit();
	}

	/**
	 * With a missing or empty cart there is one section holding the empty-cart message. Otherwise
	 * there are four: form, buy button, products and totals.
	 */
	public int getNumberOfSectionsInTableView(UITableView tableView)
	{
		return (NeaGestAppActivity.mBuyingKart == null || NeaGestAppActivity.mBuyingKart.getBuyingProductCount() == 0) ? 1
				: 4;
	}

	/**
	 * Section 0 counts the form rows. With no region there are 7 (name, address, phone, nation,
	 * region, CAP, notes); with a region but no province there are 8, adding province; with both
	 * there are 9, adding town. Section 2 has one row per cart product, and the other sections
	 * keep the default of 1 except the four totals rows.
	 */
	public int getNumberOfRowsInSection(int section)
	{
		int result = 1;

		NLLoggerHelper.log(Log.INFO, getClass().getName(), "getNumberOfRowsInSection");

		if (NeaGestAppActivity.mBuyingKart != null && NeaGestAppActivity.mBuyingKart.getBuyingProductCount() > 0)
		{
			if (section == 0)
			{
				// Provincia and Comune rows appear only once the previous level is chosen
				result = (NeaGestAppActivity.mBuyingKart.shippingInfo.regione == null) ? 7
						: (NeaGestAppActivity.mBuyingKart.shippingInfo.provincia == null) ? 8 : 9;

			}
			else if (section == 1)
			{
				// Bottones
				result = 1;
			}
			else if (section == 2)
			{
				result = NeaGestAppActivity.mBuyingKart.getBuyingProductCount();
			}
			else if (section == 3)
			{
				// Prodotti
				// Totale Spedizione
				// Totale Prodotti
				// Totale
				result = 4;
			}
		}

		return result;
	}

	public UITableViewCell getCellForRowAtIndexPath(NLIndexPath indexPath)
	{
		UITableViewCell cell = null;

		if (NeaGestAppActivity.mBuyingKart == null || NeaGestAppActivity.mBuyingKart.getBuyingProductCount() == 0)
		{
			UITableViewCellBase cellBase = new UITableViewCellBase();
			cell = cellBase;
			cellBase.setClickable(false);

			cellBase.setTitle(NeaGestConfigManager.getBookingCartEmptyLabel(getActivity()));
			cellBase.setTitleIsSingleLine(false);
		}
		else
		{
			if (indexPath.section == 0)
			{
				// The notes row is always the last form row: index 8 of 9, 7 of 8 or 6 of 7. These
				// numbers must stay in step with getNumberOfRowsInSection.
				int noteRowNumber = 8;
				if (NeaGestAppActivity.mBuyingKart.shippingInfo.regione == null)
				{
					noteRowNumber = 6;
				}
				else if (NeaGestAppActivity.mBuyingKart.shippingInfo.provincia == null)
				{
					noteRowNumber = 7;
				}

				if (indexPath.row == noteRowNumber)
				{
					cell = getBuyingModuleNoteViewCell();
				}
				else
				{
					cell = getBuyingModuleTextFieldViewCell(indexPath);
				}
			}
			else if (indexPath.section == 1)
			{
				cell = getBuyingModuleButtonViewCell();
			}
			else if (indexPath.section == 2)
			{
				cell = getBuyingCartProductViewCellFor(indexPath);
			}
			else if (indexPath.section == 3)
			{
				cell = getBuyingCartSummaryLabelViewCellFor(indexPath);
			}
		}

		return cell;
	}

	/**
	 * Builds a new edit-text cell on every call. Each cell starts as plain enabled text with a
	 * Next action, and the switch below overrides this per field.
	 */
	private UITableViewCell getBuyingModuleTextFieldViewCell(NLIndexPath indexPath)
	{
		LinearLayout contentView = (LinearLayout) mInflater.inflate(
			R.layout.neagest_edittext_view_cell,
			null);

		UITableViewCellView view = new UITableViewCellView(contentView);
		view.setClickable(false);

		EditText editText = (EditText) contentView
				.findViewById(R.id.EditText_simpleEditText);

		editText.setInputType(InputType.TYPE_CLASS_TEXT);
		editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);

		editText.setEnabled(true);

		int row = indexPath.row;

		// Turns the visible row into a field number 0 to 7: name, address, phone, nation, region,
		// province, town, CAP. With no region, visible row 5 becomes 7 (CAP). With a region but no
		// province, row 5 stays province and row 6 becomes 7 (CAP). The same mapping appears in
		// didSelectRowAtIndexPath.
		if (row > 4)
		{
			if (NeaGestAppActivity.mBuyingKart.shippingInfo.regione == null)
			{
				row += 2;
			}
			else if (row > 5)
			{
				if (NeaGestAppActivity.mBuyingKart.shippingInfo.provincia == null)
				{
					row += 1;
				}
			}
		}

		switch (row)
		{
			// In each free-text case the stored value is shown only when it is non-empty, so the
			// hint shows otherwise. Typed text is written back to the cart when the field loses
			// focus or is clicked.
			case 0:
				editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
				editText.setHint("Nome Destinatario");
				if (!NLStringHelper
						.isNullOrEmpty(NeaGestAppActivity.mBuyingKart.shippingInfo.nomeDestinatario))
				{
					editText.setText(NeaGestAppActivity.mBuyingKart.shippingInfo.nomeDestinatario);
				}

				editText.setOnFocusChangeListener(new OnFocusChangeListener()
				{
					public void onFocusChange(View v, boolean hasFocus)
					{
						if (!hasFocus)
						{
							EditText textField = ((EditText) v);
							NeaGestAppActivity.mBuyingKart.shippingInfo.nomeDestinatario = textField
									.getText().toString();
						}
					}
				});

				editText.setOnClickListener(new OnClickListener()
				{
					public void onClick(View v)
					{
						EditText textField = ((EditText) v);
						NeaGestAppActivity.mBuyingKart.shippingInfo.nomeDestinatario = textField
								.getText().toString();
					}
				});

				break;
			case 1:
				editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
				editText.setHint("Indirizzo spedizione");
				if (!NLStringHelper
						.isNullOrEmpty(NeaGestAppActivity.mBuyingKart.shippingInfo.indirizzo))
				{
					editText.setText(NeaGestAppActivity.mBuyingKart.shippingInfo.indirizzo);
				}

				editText.setOnFocusChangeListener(new OnFocusChangeListener()
				{
					public void onFocusChange(View v, boolean hasFocus)
					{
						if (!hasFocus)
						{
							EditText textField = ((EditText) v);
							NeaGestAppActivity.mBuyingKart.shippingInfo.indirizzo = textField
									.getText().toString();
						}
					}
				});

				editText.setOnClickListener(new OnClickListener()
				{
					public void onClick(View v)
					{
						EditText textField = ((EditText) v);
						NeaGestAppActivity.mBuyingKart.shippingInfo.indirizzo = textField.getText()
								.toString();
					}
				});

				break;
			case 2:
				editText.setHint("Telefono");
				editText.setInputType(InputType.TYPE_CLASS_PHONE);
				if (!NLStringHelper
						.isNullOrEmpty(NeaGestAppActivity.mBuyingKart.shippingInfo.recapitoTelefonico))
				{
					editText
							.setText(NeaGestAppActivity.mBuyingKart.shippingInfo.recapitoTelefonico);
				}

				editText.setOnFocusChangeListener(new OnFocusChangeListener()
				{
					public void onFocusChange(View v, boolean hasFocus)
					{
						if (!hasFocus)
						{
							EditText textField = ((EditText) v);
							NeaGestAppActivity.mBuyingKart.shippingInfo.recapitoTelefonico = textField
									.getText().toString();
						}
					}
				});

				editText.setOnClickListener(new OnClickListener()
				{
					public void onClick(View v)
					{
						EditText textField = ((EditText) v);
						NeaGestAppActivity.mBuyingKart.shippingInfo.recapitoTelefonico = textField
								.getText().toString();
					}
				});

				break;
			case 3:
				// The nation is read-only and comes from the cart, so shippingInfo.nazione must
				// not be null.
				editText.setText(NeaGestAppActivity.mBuyingKart.shippingInfo.nazione.nome);
				editText.setInputType(InputType.TYPE_NULL);
				editText.setEnabled(false);
				break;
			case 4:
				// Kept so the region picker can be opened against this field once the region list
				// arrives.
				mEditTxtRegione = editText;
				editText.setHint("Regione");
				if (NeaGestAppActivity.mBuyingKart.shippingInfo.regione != null)
				{
					editText.setText(NeaGestAppActivity.mBuyingKart.shippingInfo.regione.nome);
				}
				// TYPE_NULL takes no typed input, so the region can be set only through the picker
				// that focus or a click opens.
				editText.setInputType(InputType.TYPE_NULL);
				editText.setOnFocusChangeListener(new OnFocusChangeListener()
				{
					public void onFocusChange(View v, boolean hasFocus)
					{
						if (hasFocus)
						{
							// With no list yet, the picker is not opened here. The fetch's success
							// callback opens it.
							if (mRegioni == null)
							{
								loadRegioniByNazione(NeaGestAppActivity.mBuyingKart.shippingInfo.nazione);
							}
							else
							{
								showRegioniPickerDialog(v);
							}
						}
					}
				});

				editText.setOnClickListener(new OnClickListener()
				{
					public void onClick(View v)
					{
						if (mRegioni == null)
						{
							loadRegioniByNazione(NeaGestAppActivity.mBuyingKart.shippingInfo.nazione);
						}
						else
						{
							showRegioniPickerDialog(v);
						}
					}
				});

				break;
			// The province and town fields take their values only from pickers. Their show methods
			// fetch the list first when it is missing.
			case 5:
				editText.setHint("Provincia");
				if (NeaGestAppActivity.mBuyingKart.shippingInfo.provincia != null)
				{
					editText.setText(NeaGestAppActivity.mBuyingKart.shippingInfo.provincia.nome);
				}
				editText.setInputType(InputType.TYPE_NULL);
				editText.setOnFocusChangeListener(new OnFocusChangeListener()
				{
					public void onFocusChange(View v, boolean hasFocus)
					{
						if (hasFocus)
						{
							showProvincePickerDialog(v);
						}
					}
				});

				editText.setOnClickListener(new OnClickListener()
				{
					public void onClick(View v)
					{
						showProvincePickerDialog(v);
					}
				});

				break;
			case 6:
				editText.setHint("Comune");
				if (NeaGestAppActivity.mBuyingKart.shippingInfo.comune != null)
				{
					editText.setText(NeaGestAppActivity.mBuyingKart.shippingInfo.comune.nome);
				}
				editText.setInputType(InputType.TYPE_NULL);
				editText.setOnFocusChangeListener(new OnFocusChangeListener()
				{
					public void onFocusChange(View v, boolean hasFocus)
					{
						if (hasFocus)
						{
							showComuniPickerDialog(v);
						}
					}
				});

				editText.setOnClickListener(new OnClickListener()
				{
					public void onClick(View v)
					{
						showComuniPickerDialog(v);
					}
				});

				break;
			case 7:
				editText.setHint("CAP");
				// The postal code is capped at 5 characters and uses the phone keypad.
				InputFilter[] filters = new InputFilter[1];
				filters[0] = new InputFilter.LengthFilter(5);
				editText.setFilters(filters);
				editText.setInputType(InputType.TYPE_CLASS_PHONE);
				if (!NLStringHelper.isNullOrEmpty(NeaGestAppActivity.mBuyingKart.shippingInfo.cap))
				{
					editText.setText(NeaGestAppActivity.mBuyingKart.shippingInfo.cap);
				}

				editText.setOnFocusChangeListener(new OnFocusChangeListener()
				{
					public void onFocusChange(View v, boolean hasFocus)
					{
						if (!hasFocus)
						{
							EditText textField = ((EditText) v);
							NeaGestAppActivity.mBuyingKart.shippingInfo.cap = textField.getText()
									.toString();
						}
					}
				});

				editText.setOnClickListener(new OnClickListener()
				{
					public void onClick(View v)
					{
						EditText textField = ((EditText) v);
						NeaGestAppActivity.mBuyingKart.shippingInfo.cap = textField.getText()
								.toString();
					}
				});

				break;
		}

		return view;
	}

	/**
	 * Builds one of the four totals rows. The amounts are prefixed with the configured currency
	 * and have two decimals; because String.format uses the default locale, 12.5 shows as "12,50"
	 * under an Italian locale.
	 */
	private UITableViewCell getBuyingCartSummaryLabelViewCellFor(NLIndexPath indexPath)
	{
		NLLoggerHelper.log(Log.INFO, getClass().getName(), "getBuyingCartSummaryLabelViewCellFor");

		LinearLayout contentView = (LinearLayout) mInflater.inflate(
			R.layout.neagest_summary_view_cell,
			null);

		UITableViewCellView view = new UITableViewCellView(contentView);
		view.setClickable(false);

		TextView txtLabel = (TextView) contentView
				.findViewById(R.id.TxtView_summaryLabel);
		TextView txtContent = (TextView) contentView
				.findViewById(R.id.TxtView_summaryContent);

		switch (indexPath.row)
		{
			case 0:
				// This counts items through getBuyingProductItemsCount, while the product
				// section's row count comes from getBuyingProductCount.
				txtLabel.setText("Prodotti");
				txtContent.setText(String.format(
					"%d",
					NeaGestAppActivity.mBuyingKart.getBuyingProductItemsCount()));
				break;
			case 1:
				txtLabel.setText("Totale Spedizione");
				txtContent.setText(String.format(
					"%s %.2f",
					NeaGestConfigManager.getProductDefaultValuta(getActivity()),
					NeaGestAppActivity.mBuyingKart.getTotaleSpedizione()));
				break;
			case 2:
				txtLabel.setText("Totale Prodotti");
				txtContent.setText(String.format(
					"%s %.2f",
					NeaGestConfigManager.getProductDefaultValuta(getActivity()),
					NeaGestAppActivity.mBuyingKart.getTotaleNetto()));
				break;
			case 3:
				txtLabel.setText("Totale");
				txtContent.setText(String.format(
					"%s %.2f",
					NeaGestConfigManager.getProductDefaultValuta(getActivity()),
					NeaGestAppActivity.mBuyingKart.getTotale()));
				break;
		}

		return view;
	}

	/**
	 * Builds one product row from the cart entry at the same index as the row.
	 */
	private UITableViewCell getBuyingCartProductViewCellFor(NLIndexPath indexPath)
	{
		NLLoggerHelper.log(Log.INFO, getClass().getName(), "getBookingCartProductCellFor");

		LinearLayout contentView = (LinearLayout) mInflater.inflate(
			R.layout.neagest_product_edit_view_cell,
			null);

		UITableViewCellView view = new UITableViewCellView(contentView);

		NeaGestBuyingProduct buyingProduct = NeaGestAppActivity.mBuyingKart.prodotti.get(indexPath.row);
		final NeaGestProduct product = buyingProduct.prodotto;

		UIAsyncImageView iconImageView = (UIAsyncImageView) contentView
				.findViewById(R.id.UIAsyncImageViewProductIcon);

		ProgressBar progress = (ProgressBar) contentView
				.findViewById(R.id.progress);

		iconImageView.setBackgroundResource(NeaGestConfigManager.getHeaderIconThumbEmpty());
		iconImageView.setProgressBar(progress);

		// The thumbnail is downloaded only when the product has an image path; otherwise the row's
		// spinner is hidden and the empty placeholder stays.
		if (!NLStringHelper.isNullOrEmpty(product.image))
		{
			NeaGestThumbnailerURLFactory urlFactory = new NeaGestThumbnailerURLFactory(
				getActivity());
			urlFactory.setUri(product.image);

			iconImageView.download(urlFactory);
		}
		else
		{
			progress.setVisibility(View.GONE);
		}

		TextView txtViewTitle = (TextView) contentView
				.findViewById(R.id.TxtViewProductTitle);
		txtViewTitle.setText(product.title);

		TextView subtitle = (TextView) contentView
				.findViewById(R.id.TxtViewProductSubtitle);
		if (!NLStringHelper.isNullOrEmpty(product.description))
		{
			subtitle.setText(product.description);
			subtitle.setSingleLine(false);
			subtitle.setEllipsize(TextUtils.TruncateAt.END);
			subtitle.setLines(2);
		}
		else
		{
			subtitle.setVisibility(View.GONE);
		}

		TextView txtViewPrice = (TextView) contentView
				.findViewById(R.id.TxtViewProductPrice);
		txtViewPrice.setText("Prezzo:");

		TextView txtViewPriceValue = (TextView) contentView
				.findViewById(R.id.TxtViewProductPriceValue);

		// The unit of measure follows the price only when configuration enables it and the product
		// has one.
		if (NeaGestConfigManager.getProductShowDisponibilitaUnityMeasure(getActivity()) && !NLStringHelper.isNullOrEmpty(product.unityMeasure))
		{
			txtViewPriceValue.setText(String.format(
				"%s %.2f %s %s",
				NeaGestConfigManager.getProductDefaultValuta(getActivity()),
				product.price,
				getString(R.string.label_unity_measure_prefix),
				product.unityMeasure));
		}
		else
		{
			txtViewPriceValue.setText(String.format(
				"%s %.2f",
				NeaGestConfigManager.getProductDefaultValuta(getActivity()),
				product.price));
		}

		LinearLayout priceOfferedContainer = (LinearLayout) contentView
				.findViewById(R.id.ProductPriceOfferedContainer);
		TextView txtViewPriceOffered = (TextView) contentView
				.findViewById(R.id.TxtViewProductPriceOffered);

		TextView txtViewPriceOfferedValue = (TextView) contentView
				.findViewById(R.id.TxtViewProductPriceOfferedValue);

		// The offer shows only when it is lower than the list price. For example, with price 10.00
		// and offer 8.00, the 10.00 is struck through and 8.00 is shown in red; an equal or higher
		// offer hides the offer line.
		if (product.priceOffer < product.price)
		{
			txtViewPriceOffered.setText("Prezzo Offerta:");

			txtViewPriceOfferedValue.setTextColor(Color.RED);
			txtViewPriceValue.setPaintFlags(txtViewPriceValue.getPaintFlags()
					| Paint.STRIKE_THRU_TEXT_FLAG);

			txtViewPriceOfferedValue.setText(String.format(
					"%s %.2f",
					NeaGestConfigManager.getProductDefaultValuta(getActivity()),
					product.priceOffer));
		}
		else
		{
			priceOfferedContainer.setVisibility(View.GONE);
		}

		LinearLayout priceShippingContainer = (LinearLayout) contentView
				.findViewById(R.id.ProductPriceShippingContainer);
		priceShippingContainer.setVisibility(View.VISIBLE);

		TextView txtViewPriceShipping = (TextView) contentView
				.findViewById(R.id.TxtViewProductPriceShipping);
		txtViewPriceShipping.setText("Costo Spedizione");

		TextView txtViewPriceShippingValue = (TextView) contentView
				.findViewById(R.id.TxtViewProductPriceShippingValue);

		txtViewPriceShippingValue.setText(String.format(
			"%s %.2f",
			NeaGestConfigManager.getProductDefaultValuta(getActivity()),
			product.costoSpedizione));

		TextView txtViewQuantity = (TextView) contentView
				.findViewById(R.id.TxtViewProductQuantity);
		txtViewQuantity.setText("Quantita");

		EditText editTextQuantity = ((EditText) contentView
				.findViewById(R.id.EditTextProductQuantity));

		editTextQuantity.setHint("");
		// TYPE_NULL blocks typing, so the quantity changes only through the picker dialog opened
		// on focus or click.
		editTextQuantity.setInputType(InputType.TYPE_NULL);

		editTextQuantity.setText(String.format("%d", buyingProduct.quantita));

		editTextQuantity.setOnFocusChangeListener(new OnFocusChangeListener()
		{
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (hasFocus)
				{
					NLLoggerHelper.log(Log.INFO, getClass().getName(), "Edit Text Quantity Has Focus");
					showProductInCartQuantityPickerDialog(v, product);
				}
			}
		});

		editTextQuantity.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				NLLoggerHelper.log(Log.INFO, getClass().getName(), "Edit Text Quantity Clicked");
				showProductInCartQuantityPickerDialog(v, product);
			}
		});

		Button rimuovi = (Button) contentView
				.findViewById(R.id.ButtonProductRemove);

		rimuovi.setText("Rimuovi");

		// After removal the table is only committed. Row and section counts are read again from
		// the cart, so removing the last product switches the table to the single empty-cart
		// section.
		rimuovi.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				NeaGestAppActivity.removeProductToBuiyingKart(product);
				refresh();
			}
		});

		return view;
	}

	/**
	 * The notes field is stored in a field and saved into the cart on every focus change, gained
	 * or lost, and on click. The text fields above save only when focus is lost.
	 */
	private UITableViewCell getBuyingModuleNoteViewCell()
	{
		LinearLayout contentView = (LinearLayout) mInflater.inflate(
			R.layout.neagest_edittext_note_view_cell,
			null);

		UITableViewCellView view = new UITableViewCellView(contentView);

		mEditTextNoteCliente = (EditText) contentView
				.findViewById(R.id.EditText_simpleNoteEditText);

		mEditTextNoteCliente.setHint("Note");
		if (!NLStringHelper.isNullOrEmpty(NeaGestAppActivity.mBuyingKart.noteCliente))
		{
			mEditTextNoteCliente.setText(NeaGestAppActivity.mBuyingKart.noteCliente);
		}

		mEditTextNoteCliente.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		mEditTextNoteCliente.setImeOptions(EditorInfo.IME_ACTION_DONE);

		mEditTextNoteCliente
				.setOnFocusChangeListener(new OnFocusChangeListener()
				{
					public void onFocusChange(View v, boolean hasFocus)
					{
						NeaGestAppActivity.mBuyingKart.noteCliente = ((EditText) v)
								.getText().toString();
					}
				});

		mEditTextNoteCliente.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				NeaGestAppActivity.mBuyingKart.noteCliente = ((EditText) v).getText().toString();
			}
		});

		return view;
	}

	/**
	 * The label is set as a hint, and a tap runs doBuying, as selecting the row itself does.
	 */
	private UITableViewCell getBuyingModuleButtonViewCell()
	{
		LinearLayout contentView = (LinearLayout) mInflater.inflate(
			R.layout.neagest_button_view_cell,
			null);

		UITableViewCellView view = new UITableViewCellView(contentView);

		Button acquista = (Button) contentView
				.findViewById(R.id.Button_simpleButton);

		acquista.setHint("Acquista");

		acquista.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				doBuying();
			}
		});

		return view;
	}

	/**
	 * Sections 0, 2 and 3 get titled headers, and section 1 gets none (null). With a missing or
	 * empty cart, the single section gets the empty-cart title.
	 */
	public UITableViewCellView getViewForHeaderInSection(int section)
	{
		LinearLayout contentView;
		UITableViewCellView view = null;

		if (NeaGestAppActivity.mBuyingKart != null && NeaGestAppActivity.mBuyingKart.getBuyingProductCount() > 0)
		{
			if (section == 0)
			{
				contentView = (LinearLayout) mInflater.inflate(
					R.layout.neagest_section_header_view,
					null);

				view = new UITableViewCellView(contentView);
				TextView textView = (TextView) contentView
						.findViewById(R.id.TxtView_section_header);
				textView.setText("Modulo Acquisto");

				return view;
			}
			else if (section == 1)
			{
				// No header
				return view;
			}
			else if (section == 2)
			{
				contentView = (LinearLayout) mInflater.inflate(
					R.layout.neagest_section_header_view,
					null);

				view = new UITableViewCellView(contentView);
				TextView textView = (TextView) contentView
						.findViewById(R.id.TxtView_section_header);
				textView.setText("Prodotti");

				return view;
			}
			else if (section == 3)
			{
				contentView = (LinearLayout) mInflater.inflate(
					R.layout.neagest_section_header_view,
					null);

				view = new UITableViewCellView(contentView);
				TextView textView = (TextView) contentView
						.findViewById(R.id.TxtView_section_header);
				textView.setText("Carrello");

				return view;
			}
		}

		// Carrello vuoto

		contentView = (LinearLayout) mInflater.inflate(
			R.layout.neagest_section_header_view,
			null);

		view = new UITableViewCellView(contentView);
		TextView textView = (TextView) contentView
				.findViewById(R.id.TxtView_section_header);
		textView.setText("Il Carrello \u00e8 vuoto");

		return view;
	}

	public UITableViewCellView getViewForFooterInSection(int section)
	{
		return null;
	}

	public void didSelectRowAtIndexPath(NLIndexPath indexPath)
	{
		// Modoulo Acquisto
		if (indexPath.section == 0)
		{
			// These are field numbers after the same visible-to-field mapping used when building
			// the cells: 4 region, 5 province, 6 town. Selecting any other form row does nothing.
			int regioneIndex = 4;
			int provinciaIndex = 5;
			int comuneIndex = 6;

			int editTextIndex = indexPath.row;

			if (editTextIndex > 4)
			{
				if (NeaGestAppActivity.mBuyingKart.shippingInfo.regione == null)
				{
					editTextIndex += 2;
				}
				else if (editTextIndex > 5)
				{
					if (NeaGestAppActivity.mBuyingKart.shippingInfo.provincia == null)
					{
						editTextIndex += 1;
					}
				}
			}

			if (editTextIndex == regioneIndex)
			{
				showRegioniPickerDialog(mTableView);
			}
			else if (editTextIndex == provinciaIndex)
			{
				showProvincePickerDialog(mTableView);
			}
			else if (editTextIndex == comuneIndex)
			{
				showComuniPickerDialog(mTableView);
			}
		}

		// Selecting the button row buys, just as the button does.
		if (indexPath.section == 1)
		{
			doBuying();
		}

		if (NeaGestAppActivity.mBuyingKart != null)
		{
			// A product row opens that product's detail fragment, passing its id under
			// "product_id", through the shared tab manager.
			if (NeaGestAppActivity.mBuyingKart.getBuyingProductItemsCount() > 0)
			{
				if (indexPath.section == 2)
				{
					NeaGestBuyingProduct buyingProduct = NeaGestAppActivity.mBuyingKart.prodotti.get(indexPath.row);
					NeaGestProduct product = buyingProduct.prodotto;

					Bundle args = new Bundle();
					args.putString("product_id", product.id);
					Fragment productFragment = Fragment.instantiate(
						getActivity(),
						NeaGestProductActivity.class.getName(),
						args);

					try
					{
						NeaGestAppActivity.mTabManager.showFragment(productFragment, true);
					}
					catch (NLFragmentsTabManagerException e)
					{
						NeaGestAppActivity.mTabManager.manageTabException(e);
					}
				}
			}
		}
	}

	/**
	 * Hiding the keyboard and moving focus to the table makes the focused field lose focus. Its
	 * listener then writes the typed text into the cart before checkBuyingCartValue reads the
	 * cart. Only a cart that passes the check opens the summary fragment.
	 */
	private void doBuying()
	{
		NLKeyboardHelper.hideSoftKeyboard(getActivity());
		mTableView.requestFocus();

		if (NeaGestAppActivity.checkBuyingCartValue(getActivity()))
		{
			Fragment fragment = Fragment.instantiate(
				getActivity(),
				NeaGestBuyingSummaryActivity.class.getName(),
				null);

			try
			{
				NeaGestAppActivity.mTabManager.showFragment(fragment, true);
			}
			catch (NLFragmentsTabManagerException e)
			{
				NeaGestAppActivity.mTabManager.manageTabException(e);
			}
		}
	}

	/**
	 * Besides the inherited handling, hides the progress bar left visible by a failed fetch.
	 */
	@Override
	public void manageException(Exception exception)
	{
		super.manageException(exception);
		mProgress.setVisibility(View.GONE);
	}

	/**
	 * Table errors go to the inherited handler without touching the progress bar.
	 */
	public void manageUITableViewException(Exception exception)
	{
		super.manageException(exception);
	}

	public void showProductInCartQuantityPickerDialog(View v, NeaGestProduct product)
	{
		NLLoggerHelper.log(Log.INFO, getClass().getName(), "showProductInCartQuantityPickerDialog");
		// The dialog gets its product and this fragment through public fields set before it is
		// shown. Its confirm handler calls refresh on this fragment.
		DialogFragment newFragment = new ProductInBuyingCartQuantityPickerDialogFragment();
		((ProductInBuyingCartQuantityPickerDialogFragment) newFragment).mProduct = product;
		((ProductInBuyingCartQuantityPickerDialogFragment) newFragment).mMainFragment = this;

		newFragment.show(
			getActivity().getSupportFragmentManager(),
			"productInBuyingCartQuantityPicker");
	}

	public void showRegioniPickerDialog(View v)
	{
		// The dialog builds its choices from the static mRegioni, not from data passed to it.
		DialogFragment newFragment = new BuyingModuleRegioniPickerDialogFragment();
		((BuyingModuleRegioniPickerDialogFragment) newFragment).mFragment = this;
		newFragment.show(
			getActivity().getSupportFragmentManager(),
			"NeaGestBuyingModuleActivity-BuyingModuleRegioniPickerDialogFragment");
	}

	public void showProvincePickerDialog(View v)
	{
		// A list that failed to load is fetched again instead, as the region field does.
		if (mProvince == null)
		{
			loadProvinceByRegione(NeaGestAppActivity.mBuyingKart.shippingInfo.regione);
			return;
		}
		DialogFragment newFragment = new BuyingModuleProvincePickerDialogFragment();
		((BuyingModuleProvincePickerDialogFragment) newFragment).mFragment = this;
		newFragment.show(
			getActivity().getSupportFragmentManager(),
			"NeaGestBuyingModuleActivity-BuyingModuleProvincePickerDialogFragment");
	}

	public void showComuniPickerDialog(View v)
	{
		// A list that failed to load is fetched again instead, as the region field does.
		if (mComuni == null)
		{
			loadComuniByProvincia(NeaGestAppActivity.mBuyingKart.shippingInfo.provincia);
			return;
		}
		DialogFragment newFragment = new BuyingModuleComuniPickerDialogFragment();
		((BuyingModuleComuniPickerDialogFragment) newFragment).mFragment = this;
		newFragment.show(
			getActivity().getSupportFragmentManager(),
			"NeaGestBuyingModuleActivity-BuyingModuleComuniPickerDialogFragment");
	}

	/**
	 * Load Regioni
	 */
	private void loadRegioniByNazione(NeaGestNazione nazione)
	{
		// The GUI is locked and the progress bar shown until the callback runs. The delegate wraps
		// this fragment and delivers to asyncObjectReceived(NeaGestRegione[]).
		enableGUI(false);
		mProgress.setVisibility(View.VISIBLE);

		NeaGestBuyingModuleRegioniDelegate regioniDelegate = new NeaGestBuyingModuleRegioniDelegate(
			this);

		NeaGestManager.getInstance().getUserRegistrationDataRegioniWithDelegate(
			getActivity(),
			regioniDelegate,
			nazione.id);
	}

	/**
	 * Package-private so the static picker dialogs can call it. The region must not be null, since
	 * its id is read. The reply reaches asyncObjectReceived(NeaGestProvincia[]).
	 */
	final void loadProvinceByRegione(NeaGestRegione fromRegioneSelected)
	{
		enableGUI(false);
		mProgress.setVisibility(View.VISIBLE);

		NeaGestBuyingModuleProvinceDelegate provinceDelegate = new NeaGestBuyingModuleProvinceDelegate(
			this);
		NeaGestManager.getInstance().getUserRegistrationDataProvinceWithDelegate(
			getActivity(),
			provinceDelegate,
			fromRegioneSelected.id);
	}

	/**
	 * Same pattern for towns. The reply reaches asyncObjectReceived(NeaGestComune[]), and the
	 * province must not be null.
	 */
	final void loadComuniByProvincia(NeaGestProvincia fromProvinciaSelected)
	{
		enableGUI(false);
		mProgress.setVisibility(View.VISIBLE);

		NeaGestBuyingModuleComuniDelegate comuniDelegate = new NeaGestBuyingModuleComuniDelegate(
			this);
		NeaGestManager.getInstance().getUserRegistrationDataComuniWithDelegate(
			getActivity(),
			comuniDelegate,
			fromProvinciaSelected.id);
	}

	public void asyncObjectReceived(NeaGestRegione[] data)
	{
		// On failure a dialog offers to load again (Ricarica); Annulla gives the form back without
		// the list.
		if (data == null)
		{
			DialogInterface.OnClickListener okButton = new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					loadRegioniByNazione(NeaGestAppActivity.mBuyingKart.shippingInfo.nazione);
				}
			};

			NLDialogueHelper.confirm(
				getActivity(),
				"Caricamento Dati Regione fallito.",
				"Ricarica",
				"Annulla",
				okButton,
				mReleaseGUI);
		}
		else
		{
			// Region fetches start only from the region field or from this method's retry, so the
			// picker opens as soon as the list is stored.
			mLoadingData = false;
			mProgress.setVisibility(View.GONE);

			mRegioni = data;
			refreshTable();

			enableGUI(true);

			showRegioniPickerDialog(mEditTxtRegione);
		}
	}

	public void asyncObjectReceived(NeaGestProvincia[] data)
	{
		if (data == null)
		{
			// The list of the region chosen before is not the one to pick from.
			mProvince = null;

			DialogInterface.OnClickListener okButton = new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					loadProvinceByRegione(NeaGestAppActivity.mBuyingKart.shippingInfo.regione);
				}
			};

			NLDialogueHelper.confirm(
				getActivity(),
				"Caricamento Dati Province fallito.",
				"Ricarica",
				"Annulla",
				okButton,
				mReleaseGUI);
		}
		else
		{
			// Unlike regions, the province picker is not opened here. It opens when the user
			// touches the province field.
			mLoadingData = false;
			mProgress.setVisibility(View.GONE);

			mProvince = data;

			refreshTable();

			enableGUI(true);
		}
	}

	public void asyncObjectReceived(NeaGestComune[] data)
	{
		if (data == null)
		{
			// The list of the province chosen before is not the one to pick from.
			mComuni = null;

			DialogInterface.OnClickListener okButton = new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					loadComuniByProvincia(NeaGestAppActivity.mBuyingKart.shippingInfo.provincia);
				}
			};

			NLDialogueHelper.confirm(
				getActivity(),
				"Caricamento Dati Comuni fallito.",
				"Ricarica",
				"Annulla",
				okButton,
				mReleaseGUI);
		}
		else
		{
			// The town list is stored without opening the picker; the town row becomes usable
			// after the redraw.
			mLoadingData = false;
			mProgress.setVisibility(View.GONE);

			mComuni = data;

			refreshTable();

			enableGUI(true);
		}
	}

	/**
	 * Delegate exceptions go through manageException, which also hides the progress bar.
	 */
	public void asyncExceptionReceived(Exception exc)
	{
		manageException(exc);
	}

	/**
	 * Quantity picker for one cart product. The range runs from 1 to the configured maximum;
	 * confirming writes the value into that product's cart entry and refreshes the table so the
	 * totals follow.
	 */
	public static final class ProductInBuyingCartQuantityPickerDialogFragment extends DialogFragment implements NumberPicker.OnValueChangeListener
	{
		NumberPicker mNumberPicker;
		public NeaGestProduct mProduct;
		public NeaGestBuyingModuleActivity mMainFragment;

		private AlertDialog mDialog = null;

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

			LayoutInflater inflater = getActivity().getLayoutInflater();
			View v = inflater.inflate(R.layout.neagest_number_picker_view, null);

			builder.setView(v).setTitle("Quantita").setPositiveButton(
				R.string.imposta,
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						NeaGestBuyingProduct buyingProduct = NeaGestAppActivity.mBuyingKart.getBuyingProductWith(mProduct);
						buyingProduct.quantita = mNumberPicker.getValue();

						if (mMainFragment != null)
						{
							mMainFragment.refresh();
						}
					}
				}).setNegativeButton(
				R.string.annulla,
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						// User cancelled the dialog
					}
				});

			// Set Number Picker
			int maxQuantita = NeaGestConfigManager.getBuyingMaxQuantita(getActivity());

			mNumberPicker = (NumberPicker) v.findViewById(R.id.numberPicker);
			mNumberPicker.setMaxValue(maxQuantita);
			mNumberPicker.setMinValue(1);
			// It opens on the product's quantity, so confirming it unchanged keeps it.
			mNumberPicker.setValue(NeaGestAppActivity.mBuyingKart.getBuyingProductWith(mProduct).quantita);
			mNumberPicker.setFocusable(true);
			mNumberPicker.setFocusableInTouchMode(true);
			mNumberPicker.setOnValueChangedListener(this);

			// Create the AlertDialog object and return it
			mDialog = builder.create();

			return mDialog;
		}

		public void onValueChange(NumberPicker picker, int oldVal, int newVal)
		{
			// The title follows the wheel, for example 3 shows as "3 Prodotti".
			mDialog.setTitle(String.format(
				"%d %s",
				picker.getValue(),
				"Prodotti"));
		}
	}

	/**
	 * Region picker. Its values are indexes 0 to length-1 into mRegioni, shown by name.
	 */
	public static final class BuyingModuleRegioniPickerDialogFragment extends DialogFragment implements NumberPicker.OnValueChangeListener
	{
		public NeaGestBuyingModuleActivity mFragment;

		NumberPicker mNumberPicker;

		AlertDialog mDialog = null;

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.neagest_number_picker_view, null);

			builder.setView(v).setTitle("Scegli Regione").setPositiveButton(
				R.string.imposta,
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						NeaGestRegione regioneSelected = mRegioni[mNumberPicker.getValue()];

						// Regions are compared by name. A different region, or none before, clears
						// province, town and CAP, because they belong to the old region; choosing
						// the same name keeps them.
						if (NeaGestAppActivity.mBuyingKart.shippingInfo.regione == null ||
								!NeaGestAppActivity.mBuyingKart.shippingInfo.regione.nome.equals(regioneSelected.nome))
						{
							NeaGestAppActivity.mBuyingKart.shippingInfo.provincia = null;
							NeaGestAppActivity.mBuyingKart.shippingInfo.comune = null;
							NeaGestAppActivity.mBuyingKart.shippingInfo.cap = null;
						}

						mDialog.setTitle(regioneSelected.nome);
						NeaGestAppActivity.mBuyingKart.shippingInfo.regione = regioneSelected;

						if (mFragment != null)
						{
							// Sets the new region, starts its province fetch, then redraws so the
							// province row appears.
							mFragment.loadProvinceByRegione(regioneSelected);
							mFragment.refreshTable();
						}

						// Posted to the scroll view's message queue, so it runs after this click
						// handler. It scrolls to the current vertical offset with horizontal
						// offset 0.
						mScrollView.post(new Runnable()
						{
							public void run()
							{
								mScrollView.scrollTo(0, mScrollView.getScrollY());
							}
						});
					}
				}).setNegativeButton(
				R.string.annulla,
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						// User cancelled the dialog
					}
				});

			mNumberPicker = (NumberPicker) v.findViewById(R.id.numberPicker);
			mNumberPicker.setMaxValue(mRegioni.length - 1);
			mNumberPicker.setMinValue(0);

			initDisplayedValues();

			mNumberPicker.setFocusable(true);
			mNumberPicker.setFocusableInTouchMode(true);
			mNumberPicker.setOnValueChangedListener(this);

			// Create the AlertDialog object and return it
			mDialog = builder.create();

			return mDialog;
		}

		/**
		 * Sets the names again on every resume, so the labels match mRegioni as it is then.
		 */
		@Override
		public void onResume()
		{
			super.onResume();
			initDisplayedValues();
		}

		/**
		 * Index i shows the name of mRegioni[i], so the picked value can be used directly as an
		 * array index.
		 */
		private void initDisplayedValues()
		{
			String[] s = new String[mRegioni.length];

			for (int i = 0; i < mRegioni.length; i++)
			{
				s[i] = mRegioni[i].nome;
			}

			mNumberPicker.setDisplayedValues(s);
		}

		public void onValueChange(NumberPicker picker, int oldVal, int newVal)
		{
			NeaGestRegione regioneSelected = mRegioni[picker.getValue()];

			mDialog.setTitle(regioneSelected.nome);
		}
	}

	/**
	 * Province picker built like the region picker. Choosing a different province name, or the
	 * first one, clears town and CAP only, then starts the town fetch.
	 */
	public static final class BuyingModuleProvincePickerDialogFragment extends DialogFragment implements NumberPicker.OnValueChangeListener
	{
		public NeaGestBuyingModuleActivity mFragment;

		NumberPicker mNumberPicker;

		AlertDialog mDialog = null;

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.neagest_number_picker_view, null);

			builder.setView(v).setTitle("Scegli Provincia").setPositiveButton(
				R.string.imposta,
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						NeaGestProvincia provinciaSelected = mProvince[mNumberPicker.getValue()];

						if (NeaGestAppActivity.mBuyingKart.shippingInfo.provincia == null ||
							!NeaGestAppActivity.mBuyingKart.shippingInfo.provincia.nome.equals(provinciaSelected.nome))
						{
							NeaGestAppActivity.mBuyingKart.shippingInfo.comune = null;
							NeaGestAppActivity.mBuyingKart.shippingInfo.cap = null;
						}

						mDialog.setTitle(provinciaSelected.nome);
						NeaGestAppActivity.mBuyingKart.shippingInfo.provincia = provinciaSelected;

						if (mFragment != null)
						{
							mFragment.loadComuniByProvincia(provinciaSelected);
							mFragment.refreshTable();
						}

						mScrollView.post(new Runnable()
						{
							public void run()
							{
								mScrollView.scrollTo(0, mScrollView.getScrollY());
							}
						});
					}
				}).setNegativeButton(
				R.string.annulla,
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						// User cancelled the dialog
					}
				});

			mNumberPicker = (NumberPicker) v.findViewById(R.id.numberPicker);
			mNumberPicker.setMaxValue(mProvince.length - 1);
			mNumberPicker.setMinValue(0);

			initDisplayedValues();

			mNumberPicker.setFocusable(true);
			mNumberPicker.setFocusableInTouchMode(true);
			mNumberPicker.setOnValueChangedListener(this);

			// Create the AlertDialog object and return it
			mDialog = builder.create();

			return mDialog;
		}

		@Override
		public void onResume()
		{
			super.onResume();
			initDisplayedValues();
		}

		private void initDisplayedValues()
		{
			String[] s = new String[mProvince.length];

			for (int i = 0; i < mProvince.length; i++)
			{
				s[i] = mProvince[i].nome;
			}

			mNumberPicker.setDisplayedValues(s);
		}

		public void onValueChange(NumberPicker picker, int oldVal, int newVal)
		{
			NeaGestProvincia provinciaSelected = mProvince[picker.getValue()];

			mDialog.setTitle(provinciaSelected.nome);
		}
	}

	/**
	 * Town picker. Confirming sets both the town and the postal code taken from that town, and
	 * starts no further fetch.
	 */
	public static final class BuyingModuleComuniPickerDialogFragment extends DialogFragment implements NumberPicker.OnValueChangeListener
	{
		public NeaGestBuyingModuleActivity mFragment;

		NumberPicker mNumberPicker;

		AlertDialog mDialog = null;

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.neagest_number_picker_view, null);

			builder.setView(v).setTitle("Scegli Comune").setPositiveButton(
				R.string.imposta,
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						NeaGestComune comuneSelected = mComuni[mNumberPicker.getValue()];
						mDialog.setTitle(comuneSelected.nome);

						NeaGestAppActivity.mBuyingKart.shippingInfo.comune = comuneSelected;
						// The picked town's code replaces any postal code typed before.
						NeaGestAppActivity.mBuyingKart.shippingInfo.cap = comuneSelected.cap;

						if (mFragment != null)
						{
							mFragment.refreshTable();
						}

						mScrollView.post(new Runnable()
						{
							public void run()
							{
								mScrollView.scrollTo(0, mScrollView.getScrollY());
							}
						});
					}
				}).setNegativeButton(
				R.string.annulla,
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						// User cancelled the dialog
					}
				});

			mNumberPicker = (NumberPicker) v.findViewById(R.id.numberPicker);
			mNumberPicker.setMaxValue(mComuni.length - 1);
			mNumberPicker.setMinValue(0);

			initDisplayedValues();

			mNumberPicker.setFocusable(true);
			mNumberPicker.setFocusableInTouchMode(true);
			mNumberPicker.setOnValueChangedListener(this);

			// Create the AlertDialog object and return it
			mDialog = builder.create();

			return mDialog;
		}

		private void initDisplayedValues()
		{
			String[] s = new String[mComuni.length];

			for (int i = 0; i < mComuni.length; i++)
			{
				s[i] = mComuni[i].nome;
			}

			mNumberPicker.setDisplayedValues(s);
		}

		@Override
		public void onResume()
		{
			super.onResume();
			initDisplayedValues();
		}

		public void onValueChange(NumberPicker picker, int oldVal, int newVal)
		{
			NeaGestComune comuneSelected = mComuni[picker.getValue()];
			mDialog.setTitle(comuneSelected.nome);
		}
	}
}
