/*
 * Shows the user's loyalty card full screen in landscape. Each resume clears the cached profile,
 * requests the stored user's profile from NeaGestManager with this activity as delegate, and
 * renders the reply through commit. The reply is kept in the static mUserWebResponse, which commit
 * and the set* helpers read. The inherited mLoadingData flag blocks overlapping requests. Errors
 * or an empty reply swap the content for a refresh panel whose image starts the request again.
 */
package it.mivatra.neagestapp.activity.user;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;

import it.mivatra.helper.NLBarcodeHelper;
import it.mivatra.helper.NLDialogueHelper;
import it.mivatra.helper.NLStringHelper;
import it.mivatra.helper.NLUIHelper;
import it.mivatra.neagestapp.R;
import it.mivatra.neagestapp.activity.core.NeaGestRootFragmentActivity;
import it.mivatra.neagestapp.core.NeaGestConfigManager;
import it.mivatra.neagestapp.core.NeaGestManager;
import it.mivatra.neagestapp.core.delegate.NeaGestObjectDelegate;
import it.mivatra.neagestapp.core.model.user.NeaGestUser;
import it.mivatra.neagestapp.core.model.user.NeaGestUserWebResponse;

public class NeaGestCustomerCardActivity extends NeaGestRootFragmentActivity implements NeaGestObjectDelegate<NeaGestUserWebResponse> {

	/**
	 * Because this field is static, it is shared by all instances and outlives the activity.
	 * loadData(true) nulls it before each request, so an old profile is not redrawn once a new
	 * load starts.
	 */
	public static NeaGestUserWebResponse mUserWebResponse;

	private RelativeLayout mContainerContent;
	private RelativeLayout mContainerRefresh;
	private ImageView mImageViewRefresh;
	private ProgressBar mProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Full Screen ---------------------------------------------------------------------------------------------
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		// The no-title feature is requested before this call because Android rejects
		// requestWindowFeature after the content view is set.
		setContentView(R.layout.neagest_activity_customer_card);

		// getSupportActionBar may return null, so it is checked before hiding.
		if (getSupportActionBar() != null) {
			getSupportActionBar().hide();
		}

		mContainerRefresh = (RelativeLayout) findViewById(R.id.ContainerRefresh);
		mContainerContent = (RelativeLayout) findViewById(R.id.ContainerContent);

		// The screen starts with the content shown and the refresh panel hidden, and the content
		// stays unfilled until commit runs.
		mContainerRefresh.setVisibility(View.GONE);
		mContainerContent.setVisibility(View.VISIBLE);

		mProgress = (ProgressBar) findViewById(R.id.ProgresBarCustomerCard);
		// doUserAuthentication shows the spinner only while there is no cached response.
		mProgress.setVisibility(View.GONE);

		mImageViewRefresh = (ImageView) findViewById(R.id.ImageViewRefresh);
		mImageViewRefresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This goes through loadData(true), so a tap is ignored while a request is still
				// running.
				refresh();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every return to the foreground reloads and throws away the previous response first.
		loadData(true);
	}

	/**
	 * Only one profile request runs at a time, and calls made while mLoadingData is set are
	 * dropped. Both callers pass true, so the cached response is always cleared first.
	 */
	private void loadData(boolean removeAll) {
		if (!mLoadingData) {
			mLoadingData = true;
			if (removeAll) {
				mUserWebResponse = null;
			}

			doUserAuthentication();
		}
	}

	/**
	 * Requests the profile of the stored user.
	 * 
	 */
	private void doUserAuthentication() {

		// With no cached response, the content area and spinner are shown while the request runs.
		// This branch always runs from loadData(true).
		if (mUserWebResponse == null) {
			mContainerRefresh.setVisibility(View.GONE);
			mContainerContent.setVisibility(View.VISIBLE);
			mProgress.setVisibility(View.VISIBLE);
		}

		try {
			// The result arrives later on asyncObjectReceived or asyncExceptionReceived. A failure
			// while reading the stored user or starting the call goes straight to manageException.
			NeaGestUser userInfo = NeaGestManager.getInstance().getUserInfoFromUserDefaults(this);
			NeaGestManager.getInstance().getUserProfileWithDelegate(this, this, userInfo);
		} catch (Exception e) {
			manageException(e);
		}
	}

	@Override
	public void refresh() {
		loadData(true);
	}

	@Override
	public void asyncExceptionReceived(Exception e) {
		manageException(e);
	}

	@Override
	public void asyncObjectReceived(NeaGestUserWebResponse data) {
		// Profile request result
		if (data == null || data.result == false) {
			// The server's errore text is shown when it is present. A null reply, or one with
			// empty error text, gets a generic message.
			if (data == null || NLStringHelper.isNullOrEmpty(data.errore)) {
				NLDialogueHelper.alert(this, "Errore durante la richiesta del profilo.");
			}
			else {
				NLDialogueHelper.alert(this, data.errore);
			}
			// Clearing the cache makes commit show the refresh panel instead of stale card data.
			mUserWebResponse = null;
		}
		else {
			mUserWebResponse = data;
		}

		// Clearing the flag lets the next resume or refresh start a new request.
		mLoadingData = false;
		mProgress.setVisibility(View.GONE);

		commit();
	}

	/**
	 * Commit data to the User Interface.
	 * 
	 */
	public void commit() {

		// A missing response or missing user shows the refresh panel. The else branch does not set
		// the content visible; it relies on onCreate or doUserAuthentication having done so.
		if (mUserWebResponse == null || mUserWebResponse.user == null) {
			mContainerRefresh.setVisibility(View.VISIBLE);
			mContainerContent.setVisibility(View.GONE);
		}
		else {
			// These setters read mUserWebResponse.user without their own null check, so they
			// depend on the test above.
			setUserData();
			setCodiceUltimaCarta();
			setBarcodeCodiceRichiestaCarta();
		}
	}

	/**
	 * Each field is shown only when its value is non-empty and hidden otherwise, so missing data
	 * leaves no blank line.
	 */
	private void setUserData() {

		// Initialize TextViews
		TextView txtViewRagioneSociale = (TextView) findViewById(R.id.TxtViewRagSociale);
		TextView txtViewCognome = (TextView) findViewById(R.id.TxtViewCognome);
		TextView txtViewNome = (TextView) findViewById(R.id.TxtViewNome);
		TextView txtViewIndirizzo = (TextView) findViewById(R.id.TxtViewIndirizzo);
		TextView txtViewEmail = (TextView) findViewById(R.id.TxtViewEmail);

		if (!NLStringHelper.isNullOrEmpty(mUserWebResponse.user.ragioneSociale)) {
			txtViewRagioneSociale.setText(mUserWebResponse.user.ragioneSociale);
			txtViewRagioneSociale.setVisibility(View.VISIBLE);
		}
		else {
			txtViewRagioneSociale.setVisibility(View.GONE);
		}

		if (!NLStringHelper.isNullOrEmpty(mUserWebResponse.user.cognome)) {
			txtViewCognome.setText(mUserWebResponse.user.cognome);
			txtViewCognome.setVisibility(View.VISIBLE);
		}
		else {
			txtViewCognome.setVisibility(View.GONE);
		}

		if (!NLStringHelper.isNullOrEmpty(mUserWebResponse.user.nome)) {
			txtViewNome.setText(mUserWebResponse.user.nome);
			txtViewNome.setVisibility(View.VISIBLE);
		}
		else {
			txtViewNome.setVisibility(View.GONE);
		}

		if (!NLStringHelper.isNullOrEmpty(mUserWebResponse.user.email)) {
			txtViewEmail.setText(mUserWebResponse.user.email);
			txtViewEmail.setVisibility(View.VISIBLE);
		}
		else {
			txtViewEmail.setVisibility(View.GONE);
		}

		// The full address comes from getIndirizzoCompleto, which is called twice: once to test
		// and once to display.
		if (!NLStringHelper.isNullOrEmpty(mUserWebResponse.user.getIndirizzoCompleto())) {
			txtViewIndirizzo.setText(mUserWebResponse.user.getIndirizzoCompleto());
			txtViewIndirizzo.setVisibility(View.VISIBLE);
		}
		else {
			txtViewIndirizzo.setVisibility(View.GONE);
		}
	}

	/**
	 * If the user has a card-request code, it is drawn as a CODE_39 barcode and printed below.
	 * Otherwise the configured fallback text is shown without drawing a barcode. If neither
	 * exists, the text line is hidden.
	 */
	private void setBarcodeCodiceRichiestaCarta() {

		TextView txtViewBarCode = (TextView) findViewById(R.id.TxtViewCodiceRichiestaCarta);
		txtViewBarCode.setVisibility(View.VISIBLE);
		txtViewBarCode.setGravity(Gravity.CENTER_HORIZONTAL);
		String codiceRichiestaCarta = "";

		if (!NLStringHelper.isNullOrEmpty(mUserWebResponse.user.codiceRichiestaCarta)) {

			ImageView imgViewBarCode = (ImageView) findViewById(R.id.ImageViewBarcodeCodiceRichiestaCarta);
			try {
				// Width and height are given in dp (400 by 80) and converted to pixels for this
				// device.
				Bitmap bitmap = NLBarcodeHelper.encodeAsBitmap(mUserWebResponse.user.codiceRichiestaCarta, BarcodeFormat.CODE_39, NLUIHelper.convertDpToPx(
						this, 400), NLUIHelper.convertDpToPx(this, 80));
				imgViewBarCode.setImageBitmap(bitmap);
			} catch (WriterException e) {
				// If ZXing cannot encode the code, the image keeps its previous content, but the
				// text below is still set.
				e.printStackTrace();
			}

			codiceRichiestaCarta = mUserWebResponse.user.codiceRichiestaCarta;
			txtViewBarCode.setText(codiceRichiestaCarta);

		}
		else if (!NLStringHelper.isNullOrEmpty(NeaGestConfigManager.getCodiceRichiestaCartaNonDisponibile(this))) {
			// This path does not touch the barcode image, so it keeps any bitmap set by an earlier
			// commit in this activity.
			codiceRichiestaCarta = NeaGestConfigManager.getCodiceRichiestaCartaNonDisponibile(this);
			txtViewBarCode.setText(codiceRichiestaCarta);
		}
		else {
			txtViewBarCode.setVisibility(View.GONE);
		}
	}

	/**
	 * imposta l'ultimo codice della carta
	 */
	private void setCodiceUltimaCarta() {
		TextView txtViewCodiceUltimaCarta = (TextView) findViewById(R.id.TxtViewCodiceUltimaCarta);

		// The last card code is shown centered when present and hidden otherwise.
		if (!NLStringHelper.isNullOrEmpty(mUserWebResponse.user.ultimoCodiceCarta)) {
			txtViewCodiceUltimaCarta.setGravity(Gravity.CENTER_HORIZONTAL);
			txtViewCodiceUltimaCarta.setText(mUserWebResponse.user.ultimoCodiceCarta);
			txtViewCodiceUltimaCarta.setVisibility(View.VISIBLE);
		}
		else {
			txtViewCodiceUltimaCarta.setVisibility(View.GONE);
		}
	}

	@Override
	public void manageException(Exception e) {
		// After the base handling, this hides the spinner and shows the refresh panel so the user
		// can retry from its image.
		super.manageException(e);

		mProgress.setVisibility(View.GONE);
		mContainerRefresh.setVisibility(View.VISIBLE);
		mContainerContent.setVisibility(View.GONE);
	}

	@Override
	public Intent manageBackPressed() {
		return null;
	}
}
