/*
 * Shows one product category as a table: a header with the category image and title, an optional
 * HTML description row, and one row per product with its price and a booking or buying button. The
 * category id comes from the fragment arguments. onResume wires up the table and requests the
 * category from NeaGestManager, and asyncObjectReceived stores the reply, builds the header and
 * commits the table. The section layout depends on the description. With a description, section 0
 * holds a web view cell and section 1 the products; without one, section 0 holds the products. The
 * counting, cell and selection methods all read mProductCategory, so it must be set before any
 * commit. Tapping a product opens the product fragment with both the category id and the product
 * id.
 */
package it.mivatra.neagestapp.activity.product;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Debug;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.mivatra.helper.NLDeviceHelper;
import it.mivatra.helper.NLDialogueHelper;
import it.mivatra.helper.NLHtmlHelper;
import it.mivatra.helper.NLLoggerHelper;
import it.mivatra.helper.NLStringHelper;
import it.mivatra.helper.ui.delegate.UITableViewDataSource;
import it.mivatra.helper.ui.delegate.UITableViewDelegate;
import it.mivatra.helper.ui.model.NLIndexPath;
import it.mivatra.helper.ui.model.UITableViewCell;
import it.mivatra.helper.ui.model.UITableViewCellBase;
import it.mivatra.helper.ui.model.UITableViewCellView;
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
import it.mivatra.neagestapp.core.model.product.NeaGestProductCategory;
import it.mivatra.nlacttionbarsherlockhelper.utils.NLFragmentsTabManagerException;

public class NeaGestProductCategoryActivity extends NeaGestRootUITableViewFragment implements UITableViewDataSource, UITableViewDelegate, NeaGestObjectDelegate<NeaGestProductCategory>
{	
	/**
	 * Set once from the arguments in onCreateView; it survives forced reloads and is passed on to
	 * the product fragment.
	 */
	private String mProductCategoryId;
	/**
	 * Null before the first reply and after a forced reload. A null category, or one with a null
	 * id, makes the table show only the "not available" row.
	 */
	private NeaGestProductCategory mProductCategory;
	
	private ProgressBar mProgress;

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) 
	{
		super.onCreateView(inflater, container, savedInstanceState);	

		View view = inflater.inflate(R.layout.neagest_activity_ui_tableview, container, false);
			 
		// Needs arguments set at instantiation, as the categories list supplies them; if
		// getArguments() returned null, this line would throw.
		mProductCategoryId = this.getArguments().getString("product_category_id");
	 
		mTableView = (UITableView) view.findViewById(R.id.TableView_tableview);
		mProgress = (ProgressBar)view.findViewById(R.id.ProgresBar_tableview);
		
		mProgress.setVisibility(View.GONE);
		
		return view;
	}	
	
	@Override
	public void onResume()
	{
		super.onResume();	
			
		mTableView.mDataSource = this;
		mTableView.mDelegate = this;
		 
		loadData(false);
	}
	
	/**
	 * Builds the table header from mProductCategory, reading its image and title directly, so
	 * callers must only invoke it once the category is non-null. Placeholder backgrounds are set
	 * first, and the icon is downloaded only when the category has an image.
	 */
	@Override
	public void loadHeader()
	{
		// Logs native heap allocated over total size, then free space, all divided by 1024 to give
		// KB, followed by the device memory class in MB.
		NLLoggerHelper.log(Log.INFO, this.getClass().getName(), "loadHeader " + Debug.getNativeHeapAllocatedSize()/1024 + "/" + Debug.getNativeHeapSize()/1024 + " | Free: " + Debug.getNativeHeapFreeSize()/1024 + " | MemoryClass (MB): " + NLDeviceHelper.getMemoryClass(this.getActivity()));
		
	 	RelativeLayout viewHeaderCell = (RelativeLayout)mInflater.inflate(R.layout.neagest_header_item_view, null);
		UITableViewCellView viewItem = new UITableViewCellView(viewHeaderCell);
		
		UIAsyncImageView imgView = (UIAsyncImageView)viewHeaderCell.findViewById(R.id.UIAsyncImageView_neagest_header_item);
		imgView.setBackgroundResource(NeaGestConfigManager.getHeaderThumbEmpty());
		
		UIAsyncImageView imgViewIcon = (UIAsyncImageView)viewHeaderCell.findViewById(R.id.UIAsyncImageView_neagest_header_item_icon);
		imgViewIcon.setBackgroundResource(NeaGestConfigManager.getHeaderIconThumbEmpty());
		
		if(!NLStringHelper.isNullOrEmpty(mProductCategory.image))
		{
			NeaGestThumbnailerURLFactory urlFactory = new NeaGestThumbnailerURLFactory(this.getActivity());
			urlFactory.setUri(mProductCategory.image);
		 	
			ProgressBar progressView = (ProgressBar)viewHeaderCell.findViewById(R.id.progressIcon);
		
			imgViewIcon.setProgressBar(progressView);
			imgViewIcon.download(urlFactory);
		}
		
		TextView txtTitoloCellaView = (TextView) viewHeaderCell.findViewById(R.id.TxtView_neagest_header_item_title);
		
		txtTitoloCellaView.setText(mProductCategory.title);
		// Long category titles wrap to at most two lines.
		txtTitoloCellaView.setMaxLines(2);
		
		mTableView.setTableHeaderView(viewItem);
	}
	
	/**
	 * Same pattern as the list fragment: a forced reload drops the category and clears the table,
	 * so the progress bar shows during the request.
	 */
	private void loadData(boolean aForceData)
	{
		if(!mLoadingData)
		{
			mLoadingData = true;
			
			if(aForceData)
			{
				mProductCategory = null;
				
				mTableView.clear();
			}
			
			loadProductCategory();
		}
	}

	@Override
	public void refresh()
	{
		// Unlike the list fragment, this does not reset mLoadingData, so a refresh does nothing
		// while a request is still pending.
		loadData(true);
	}

	private void loadProductCategory()
	{	 
		// The progress bar appears only when no category is held; otherwise the current rows are
		// committed and stay visible during the request.
		if(mProductCategory == null)
		{
			enableGUI(false);
			
			mProgress.setVisibility(View.VISIBLE);
		}
		else
		{
			mTableView.commit();
		}
		
		NeaGestManager.getInstance().getProductCategoryWithDelegate(this.getActivity(), this, mProductCategoryId);
	}
 
	@Override
	public void manageException(Exception anException)
	{
		super.manageException(anException);
		
		// After a failure the progress bar is hidden and the table redraws from whatever category
		// is held.
		mProgress.setVisibility(View.GONE);
		
		mTableView.commit();
	}
	
	@Override
	public void asyncExceptionReceived(Exception anException)
	{
		manageException(anException);
	}
	
	@Override
	public void asyncObjectReceived(NeaGestProductCategory aProductCategory)	
	{
		// The category must be stored before loadHeader, which dereferences it, and before commit,
		// which queries the data source. An empty reply (no category) gets no header.
		mProductCategory = aProductCategory;

		mLoadingData = false;
		mProgress.setVisibility(View.GONE);
			 
		if (mProductCategory != null) loadHeader();
		
		mTableView.commit();
		
		// The GUI is enabled only after the commit, so it is not interactive while the table is
		// being rebuilt.
		enableGUI(true);
	} 
	
	//DataSource Methods

	@Override
	public int getNumberOfSectionsInTableView(UITableView tableView)
	{
		// onError
		if(mProductCategory == null || mProductCategory.id == null)
			return 1;
		else
			return (NLStringHelper.isNullOrEmpty(mProductCategory.description)) ? 1:2;
	}
	
	/**
	 * Example: a category with a description and numberOfProducts 4 gives two sections, with 1 row
	 * in section 0 and 4 in section 1. Without a description it gives one section of 4 rows. The
	 * row count comes from numberOfProducts while cells index the products list, so the two must
	 * agree.
	 */
	@Override
	public int getNumberOfRowsInSection(int section)
	{		
		// onError, or the description cell
		if(mProductCategory == null || mProductCategory.id == null || (section == 0 && !NLStringHelper.isNullOrEmpty(mProductCategory.description)))
			return 1;
		else if((section == 0 && NLStringHelper.isNullOrEmpty(mProductCategory.description)) || section == 1)
			return mProductCategory.numberOfProducts;
		
		return 0;
	}
	
	@Override
	public UITableViewCell getCellForRowAtIndexPath(NLIndexPath indexPath)
	{			
		// The logged tag names getNumberOfRowsInSection although this method builds cells.
		NLLoggerHelper.log(Log.INFO, this.getClass().getName(), "getNumberOfRowsInSection");
		
		// on error 
		if(mProductCategory == null || mProductCategory.id == null)
		{
			final UITableViewCellBase cell = new UITableViewCellBase();				
			
			cell.setClickable(false);	
			cell.setTitle("Prodotti momentaneamente non disponibili");
			// Lets the placeholder text wrap instead of being cut to one line.
			cell.setTitleIsSingleLine(false);  
			
			return cell;
		}
		// webView
		else if(indexPath.section == 0 && !NLStringHelper.isNullOrEmpty(mProductCategory.description))
		{	
			return getProductCategoryWebViewCell();
		}
		// product
		else
		{
			return getProductCategoryCellFor(indexPath);
		}
	}
	
	/**
	 * Renders the title and description as an HTML page in a WebView inside a non-clickable cell.
	 */
	private UITableViewCell getProductCategoryWebViewCell()
	{
		LinearLayout viewItem = (LinearLayout)mInflater.inflate(R.layout.neagest_webview_view_cell, null);
		
		UITableViewCellView cell = new UITableViewCellView(viewItem);
		
		cell.setClickable(false);
		
		WebView webView = (WebView)viewItem.findViewById(R.id.WebView_simpleWebView);
		
		webView.setWebViewClient(new WebViewClient() 
		{
			@Override
			public void onPageFinished(WebView view, String url) 
	        {
				super.onPageFinished(view, url);
				
				// Runs each time the page finishes loading, and clears the flag and re-enables the
				// GUI again after asyncObjectReceived has already done so.
				mLoadingData = false;
				enableGUI(true);
	   		}	
		} ); 
			
		// The page is passed as UTF-8 text, not as a data: URL, so accented text renders correctly
		// and a '%' or '#' in the description is shown as it is.
		webView.loadDataWithBaseURL(null, NLHtmlHelper.getCreatedHTMLPage(mProductCategory.title, mProductCategory.description, true), "text/html", "UTF-8", null);
		
		return cell;
	}
	
	private UITableViewCell getProductCategoryCellFor(NLIndexPath indexPath)
	{
		// The products section always starts at row 0, whether it is section 0 or 1, so
		// indexPath.row indexes the list with no offset.
		final NeaGestProduct product = mProductCategory.products.get(indexPath.row);
		 
		LinearLayout viewItem = (LinearLayout)mInflater.inflate(R.layout.neagest_product_item_view_cell, null);
		
		UITableViewCellView cell = new UITableViewCellView(viewItem); 
		
		ProgressBar progressView = (ProgressBar)viewItem.findViewById(R.id.progress);
		
		if(progressView != null)
		{
			// Hidden until an image download starts.
			progressView.setVisibility(View.GONE);
		}
		
		TextView txtTitle = (TextView)viewItem.findViewById(R.id.TxtView_product_title);
		
		txtTitle.setText(product.title);

		TextView txtPreview = (TextView)viewItem.findViewById(R.id.TxtView_product_subtitle);  
		 
		// A non-empty description shows a two-line preview ending in an ellipsis; otherwise the
		// subtitle is removed from the layout.
		if(!NLStringHelper.isNullOrEmpty(product.description))
		{
			txtPreview.setText(product.getDescriptionPreview());
			txtPreview.setSingleLine(false);
			txtPreview.setEllipsize(TextUtils.TruncateAt.END);
			txtPreview.setLines(2);
		}
		else
		{ 
			txtPreview.setVisibility(View.GONE);
		}

		TextView txtPrice = (TextView)viewItem.findViewById(R.id.TxtView_product_price);
		 
		TextView txtUnityMeasure = (TextView)viewItem.findViewById(R.id.TxtView_product_unityMeasure);
		
		// Example: with price display on and zero prices off, an offer of 0.0 hides the price,
		// while an offer of 8.5 against a price of 10.0 shows the currency with 8.50 in red.
		if (NeaGestConfigManager.getProductShowPrezzo(getActivity())
				&& (product.priceOffer > 0.0 
					|| NeaGestConfigManager.getProductShowPrezzoZero(getActivity())))
		{
			// String.format uses the default locale, so the decimal separator follows the device
			// settings, for example 8,50 under an Italian locale.
			txtPrice.setText(String.format("%s %.2f", NeaGestConfigManager.getProductDefaultValuta(getActivity()), product.priceOffer));
			
			if (product.priceOffer < product.price)
				txtPrice.setTextColor(Color.RED);
			
			// The unit measure is set only inside the price branch, so it never appears without a
			// price.
			if (NeaGestConfigManager.getProductShowDisponibilitaUnityMeasure(getActivity()) 
					&& !NLStringHelper.isNullOrEmpty(product.unityMeasure))
				txtUnityMeasure.setText(String.format(" %s %s", getString(R.string.label_unity_measure_prefix), product.unityMeasure));
		}
		else
			txtPrice.setVisibility(View.GONE);

		// product image
		
		UIAsyncImageView imgView = (UIAsyncImageView)viewItem.findViewById(R.id.UIAsyncImageView_product_icon);
		
		imgView.setBackgroundResource(NeaGestConfigManager.getHeaderIconThumbEmpty());
		// The progress bar is tied to the image view so the download can show and hide it.
		imgView.setProgressBar(progressView);
		
		if(!NLStringHelper.isNullOrEmpty(product.image))
		{		
			NeaGestThumbnailerURLFactory urlFactory = new NeaGestThumbnailerURLFactory(this.getActivity());
			urlFactory.setUri(product.image);
		 	
			imgView.download(urlFactory);
		}
		else
		{
			progressView.setVisibility(View.GONE);
		}
		
		//button
		
		Button btnAddToCart = (Button)viewItem.findViewById(R.id.Button_addToCart);
		
		// The button books a single unit, labelled "+1 Prenotazione", or, with buying on and
		// product booking off, adds a single unit to the buying cart, labelled "+1 Acquisto".
		if (NeaGestAppActivity.CanBookingProduct(this.getActivity()))
		{
			// This count only builds the button label; addProductToBookingCart uses its own count
			// of one.
			int nBookingItems = 1;
			
			btnAddToCart.setText(String.format("+%d Prenotazione", nBookingItems));
			
			btnAddToCart.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v)
				{
					// product is final so these anonymous listeners can capture the row's product.
					addProductToBookingCart(product);
				}
			});
		}
		else if (NeaGestAppActivity.CanBuying(this.getActivity()))
		{
			btnAddToCart.setText("+1 Acquisto");
			
			btnAddToCart.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v)
				{
					addProductToBuyingKart(product);
				}
			});
		}
		else
			btnAddToCart.setVisibility(View.GONE);

		return cell;
	}

	//header management
	
	@Override
	public UITableViewCellView getViewForHeaderInSection(int section)
	{
		return null;
	}
	
	@Override
	public UITableViewCellView getViewForFooterInSection(int section)
	{
		return null;
	}

	//Delegate Methods

	@Override
	public void didSelectRowAtIndexPath(NLIndexPath indexPath)
	{
		final NeaGestProduct product = mProductCategory.products.get(indexPath.row);
		
		Bundle args = new Bundle();
		
		// The product fragment receives both ids: the category id from this fragment's arguments
		// and the tapped product's id.
		args.putString("product_category_id", mProductCategoryId);		
		args.putString("product_id", product.id); 
		
		Fragment newFrag = Fragment.instantiate(this.getActivity(), NeaGestProductActivity.class.getName(), args); 
		
		try
		{
			NeaGestAppActivity.mTabManager.showFragment(newFrag, true);
		} 
		catch (NLFragmentsTabManagerException e)
		{
			NeaGestAppActivity.mTabManager.manageTabException(e);
		}
	}
	
	@Override
	public void manageUITableViewException(Exception anException)
	{
		// Calls the base handler directly, skipping this class's override, so the progress bar and
		// table are left unchanged.
		super.manageException(anException);
	}
	
	/**
	 * Adds one unit to the buying cart held by NeaGestAppActivity, then asks the user to confirm.
	 * "Acquisto" opens the buying module, and "Continua" closes the dialog with no further action.
	 */
	public void addProductToBuyingKart(NeaGestProduct product)
	{
		int nBuyingItems = 1;
		
		NeaGestAppActivity.addProductToBuiyingKart(product, nBuyingItems);
		
		String message = "L'articolo è stato aggiunto all'Aquisto";
		String titles[] = {"Acquisto", "Continua"};
		
		DialogInterface.OnClickListener launchNeaGestBuyingActivity = new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				// The qualified this is needed because, inside the anonymous listener, plain this
				// refers to the listener.
				NeaGestAppActivity.goToBuyingModule(NeaGestProductCategoryActivity.this.getActivity());
			}
		};
		
		DialogInterface.OnClickListener doNothing = new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) {}
		};
		
		NLDialogueHelper.confirm(this.getActivity(), message, titles[0], titles[1], launchNeaGestBuyingActivity, doNothing);
	}
	
	/**
	 * Adds one unit to the booking cart through NeaGestAppActivity.addProduct, then shows the same
	 * kind of confirm dialog, where "Prenotazione" opens the booking module and "Continua" does
	 * nothing.
	 */
	public void addProductToBookingCart(NeaGestProduct product)
	{
		int nBookingItems = 1;
		
		NeaGestAppActivity.addProduct(product, nBookingItems);
		
		String message = "L'articolo è stato aggiunto alla Prenotazione";
		String titles[] = {"Prenotazione", "Continua"};
		
		DialogInterface.OnClickListener launchNeaGestBookingActivity = new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				NeaGestAppActivity.goToBookingModule(NeaGestProductCategoryActivity.this.getActivity());
			}
		};
		
		DialogInterface.OnClickListener doNothing = new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) {}
		};
		
		NLDialogueHelper.confirm(this.getActivity(), message, titles[0], titles[1], launchNeaGestBookingActivity, doNothing);
	}
}
