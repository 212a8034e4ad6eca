/*
 * Profile tab built as a one-section table whose rows depend on the static
 * NeaGestManager.LOGIN_AUTH and the stored user. Logged out, it shows Login and Registrazione. A
 * stored systemAdmin sees Configurazione Sistema and Logout, and other users see Profilo, Carta
 * Fedeltà and Logout. On resume the stored credentials are accepted locally if they match the
 * configured system account; otherwise they are checked with a server login whose reply sets
 * LOGIN_AUTH in asyncObjectReceived. The data source reads that state on every
 * mTableView.commit(), so each change to it must be followed by a commit. Logout results are
 * handled by asyncObjectLogoutReceived.
 */
package it.mivatra.neagestapp.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import it.mivatra.helper.NLDialogueHelper;
import it.mivatra.helper.NLLoggerHelper;
import it.mivatra.helper.ui.delegate.UITableViewDataSource;
import it.mivatra.helper.ui.delegate.UITableViewDelegate;
import it.mivatra.helper.ui.model.NLIndexPath;
import it.mivatra.helper.ui.model.UITableViewCell;
import it.mivatra.helper.ui.model.UITableViewCellBase;
import it.mivatra.helper.ui.model.UITableViewCellView;
import it.mivatra.helper.ui.widget.UITableView;
import it.mivatra.neagestapp.NeaGestAppActivity;
import it.mivatra.neagestapp.R;
import it.mivatra.neagestapp.activity.cart.NeaGestBookingModuleActivity;
import it.mivatra.neagestapp.activity.core.NeaGestRootUITableViewFragment;
import it.mivatra.neagestapp.core.NeaGestConfigManager;
import it.mivatra.neagestapp.core.NeaGestManager;
import it.mivatra.neagestapp.core.delegate.NeaGestObjectDelegate;
import it.mivatra.neagestapp.core.delegate.NeaGestUserLogoutDelegate;
import it.mivatra.neagestapp.core.model.NeaGestWebResponse;
import it.mivatra.neagestapp.core.model.user.NeaGestUser;
import it.mivatra.nlacttionbarsherlockhelper.utils.NLFragmentsTabManagerException;

public class NeaGestUserFragment extends NeaGestRootUITableViewFragment implements UITableViewDataSource, UITableViewDelegate, NeaGestObjectDelegate<NeaGestWebResponse> {

	private ProgressBar mProgress;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// The view is inflated without attaching, because the fragment framework adds the returned
		// view to the container itself.
		View view = inflater.inflate(R.layout.neagest_activity_ui_tableview, container, false);
		mTableView = (UITableView) view.findViewById(R.id.TableView_tableview);
		mProgress = (ProgressBar) view.findViewById(R.id.ProgresBar_tableview);
		mProgress.setVisibility(View.GONE);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Riazzeriamo caller;
		NeaGestAppActivity.mLoginCaller = null;

		// The data source and delegate are set again on every resume, before the header and rows
		// are loaded.
		mTableView.mDataSource = this;
		mTableView.mDelegate = this;
		loadHeader();
		// Forcing the flag off means a request left pending when the fragment paused cannot block
		// this reload. A late reply to it still updates LOGIN_AUTH.
		mLoadingData = false;
		mProgress.setVisibility(View.GONE);
		loadData(false);
	}

	/**
	 * removeAll would clear the rows and rebuild the header first, but every caller here passes
	 * false.
	 */
	private void loadData(boolean removeAll) {

		if (!mLoadingData) {
			mLoadingData = true;

			if (removeAll) {
				mTableView.clear();
				loadHeader();
			}
			loadUserInfo();
		}
	}

	private void loadUserInfo() {
		// The GUI stays disabled until the stored-credential check finishes.
		enableGUI(false);
		mProgress.setVisibility(View.VISIBLE);

		doUserAuthentication();
	}

	/**
	 * Authentication Request For Login Procedure
	 * 
	 */
	private void doUserAuthentication() {

		NeaGestUser userInfo = NeaGestManager.getInstance().getUserInfoFromUserDefaults(this.getActivity());

		// With no stored user there is nothing to verify. LOGIN_AUTH is left unchanged and the
		// table is redrawn.
		if (userInfo == null) {
			mLoadingData = false;
			mProgress.setVisibility(View.GONE);
			enableGUI(true);
			mTableView.commit();
		}
		else if (userInfo != null && userInfo.username.equalsIgnoreCase(NeaGestConfigManager.getSystemUsername(this.getActivity()))
				&& userInfo.password.equals(NeaGestConfigManager.getSystemPassword(this.getActivity()))) {

			// The stored username matches the configured system username ignoring case, and the
			// password matches exactly, so login is accepted locally without a server call.
			NeaGestManager.LOGIN_AUTH = true;
			mLoadingData = false;
			mProgress.setVisibility(View.GONE);
			enableGUI(true);
			mTableView.commit();
		}
		else {
			try {
				// For any other account, the server is asked to log in again with the stored
				// credentials.
				NeaGestManager.getInstance().getUserLoginWithDelegate(this.getActivity(), this, userInfo);
			} catch (Exception e) {
				manageException(e);
			}
		}
	}

	@Override
	public void asyncExceptionReceived(Exception e) {
		manageException(e);
	}

	@Override
	public void manageException(Exception e) {
		super.manageException(e);

		mProgress.setVisibility(View.GONE);
		// The table is redrawn from the current LOGIN_AUTH even when the request failed.
		mTableView.commit();
	}

	@Override
	public void asyncObjectReceived(NeaGestWebResponse data) {

		// Login Authentication Result
		if (data != null && data.result) {
			NeaGestManager.LOGIN_AUTH = true;
		}
		else {
			// A null reply or a false result both count as not logged in.
			NeaGestManager.LOGIN_AUTH = false;
		}
		mLoadingData = false;
		mProgress.setVisibility(View.GONE);
		enableGUI(true);
		mTableView.commit();
	}

	/**
	 * Handles a logout reply. On success it clears the booking, both carts, the stored credentials
	 * and LOGIN_AUTH. On failure the user stays logged in and an alert is shown.
	 */
	public void asyncObjectLogoutReceived(NeaGestWebResponse data) {
		// logout Result
		if (data != null && data.result) {
			NeaGestBookingModuleActivity.mBooking = null;

			NeaGestAppActivity.resetBookingCart(this.getActivity());
			NeaGestAppActivity.resetBuyingCart(this.getActivity());
			NeaGestManager.getInstance().deleteUserInfoOnUserDefaults(this.getActivity());
			NeaGestManager.LOGIN_AUTH = false;
		}
		else {
			NLDialogueHelper.alert(this.getActivity(), "Impossibile completare il Logout! Errore di comunicazione");
		}
		mLoadingData = false;
		mProgress.setVisibility(View.GONE);
		enableGUI(true);
		mTableView.commit();
	}

	@Override
	public void refresh() {

		mLoadingData = false;
		mProgress.setVisibility(View.GONE);
		loadData(false);
	}

	@Override
	public int getNumberOfSectionsInTableView(UITableView tableView) {
		NLLoggerHelper.log(Log.INFO, this.getClass().getName(), "getNumberOfSectionsInTableView");
		// The table always has exactly one section.
		return 1;
	}

	@Override
	public int getNumberOfRowsInSection(int section) {
		// Row count works like this: logged out gives 2 (Login, Registrazione); logged in as
		// systemAdmin gives 2; any other logged-in user gives 3. For example, with LOGIN_AUTH true
		// and systemAdmin false, the result is 3.
		int rows = 2;
		NLLoggerHelper.log(Log.INFO, this.getClass().getName(), "getNumberOfSectionsInTableView");
		if (NeaGestManager.LOGIN_AUTH) {
			NeaGestUser userInfo = NeaGestManager.getInstance().getUserInfoFromUserDefaults(this.getActivity());

			rows = (userInfo != null && userInfo.systemAdmin) ? 2 : 3;
		}

		return rows;
	}

	@Override
	public UITableViewCell getCellForRowAtIndexPath(NLIndexPath indexPath) {

		// The stored user is read again for every cell, so the rows follow the latest stored
		// state.
		NeaGestUser userInfo = NeaGestManager.getInstance().getUserInfoFromUserDefaults(this.getActivity());
		UITableViewCellBase cell = new UITableViewCellBase();

		if (NeaGestManager.LOGIN_AUTH) {
			if (userInfo != null && userInfo.systemAdmin) {
				if (indexPath.row == 0) {
					cell.setTitle("Configurazione Sistema");
				}
				else {
					cell.setTitle("Logout");
				}
			}
			else {
				if (indexPath.row == 0) {
					cell.setTitle("Profilo");
				}
				else if (indexPath.row == 1) {
					cell.setTitle("Carta Fedeltà");
				}
				else {
					cell.setTitle("Logout");
				}
			}
		}
		else {
			// The count is 2 in this state, so only rows 0 and 1 occur.
			if (indexPath.row == 0) {
				cell.setTitle("Login");
			}
			else if (indexPath.row == 1) {
				cell.setTitle("Registrazione");
			}
		}

		return cell;
	}

	@Override
	public UITableViewCellView getViewForHeaderInSection(int section) {

		UITableViewCellView viewItem = null;

		// Only section 0 gets a header, titled Profilo, built with the inherited mInflater.
		if (section == 0) {
			LinearLayout view = (LinearLayout) mInflater.inflate(R.layout.neagest_section_header_view, null);
			viewItem = new UITableViewCellView(view);
			((TextView) view.findViewById(R.id.TxtView_section_header)).setText("Profilo");
		}
		return viewItem;
	}

	@Override
	public UITableViewCellView getViewForFooterInSection(int section) {
		return null;
	}

	@Override
	public void didSelectRowAtIndexPath(NLIndexPath indexPath) {

		NeaGestUser userInfo = NeaGestManager.getInstance().getUserInfoFromUserDefaults(this.getActivity());

		// These branches mirror getCellForRowAtIndexPath, so each row index opens the entry whose
		// title it shows.
		if (NeaGestManager.LOGIN_AUTH) {
			if (userInfo != null && userInfo.systemAdmin) {
				if (indexPath.row == 0) {
					Intent intent = new Intent(this.getActivity(), NeaGestAdminActivity.class);
					startActivity(intent);
				}
				else {
					// Admin logout is local only. Unlike doLogout, it deletes the stored
					// credentials without a server call and does not reset the carts.
					NeaGestManager.getInstance().deleteUserInfoOnUserDefaults(this.getActivity());
					NeaGestManager.LOGIN_AUTH = false;
					mTableView.commit();
				}
			}
			else {
				if (indexPath.row == 0) {
					// The profile screen is created by class name with no arguments and shown
					// through the shared tab manager. Tab errors go to manageTabException.
					Fragment fragment = Fragment.instantiate(this.getActivity(), NeaGestUserProfileActivity.class.getName(), null);

					try {
						NeaGestAppActivity.mTabManager.showFragment(fragment, true);
					} catch (NLFragmentsTabManagerException e) {
						NeaGestAppActivity.mTabManager.manageTabException(e);
					}
				}
				else if (indexPath.row == 1) {

					Intent intent = new Intent(this.getActivity(), NeaGestCustomerCardActivity.class);
					startActivity(intent);

				}
				else {
					doLogout();
				}
			}
		}
		else {
			if (indexPath.row == 0) {
				Fragment fragment = Fragment.instantiate(this.getActivity(), NeaGestUserLoginActivity.class.getName(), null);

				try {
					NeaGestAppActivity.mTabManager.showFragment(fragment, true);
				} catch (NLFragmentsTabManagerException e) {
					NeaGestAppActivity.mTabManager.manageTabException(e);
				}
			}
			else if (indexPath.row == 1) {
				Fragment fragment = Fragment.instantiate(this.getActivity(), NeaGestUserRegistrationActivity.class.getName(), null);

				try {
					NeaGestAppActivity.mTabManager.showFragment(fragment, true);
				} catch (NLFragmentsTabManagerException e) {
					NeaGestAppActivity.mTabManager.manageTabException(e);
				}
			}
		}
	}

	/**
	 * The system account is logged out locally. Any other account starts an asynchronous server
	 * logout. The booking and carts are reset right away regardless of the server's reply, and
	 * even when no user is stored.
	 */
	private void doLogout() {

		NeaGestUser userInfo = NeaGestManager.getInstance().getUserInfoFromUserDefaults(this.getActivity());

		if (userInfo != null) {
			// Se l'utente è un amministratore non effettuo nulla di specifico
			if (userInfo.username.equalsIgnoreCase(NeaGestConfigManager.getSystemUsername(this.getActivity()))
					&& userInfo.password.equals(NeaGestConfigManager.getSystemPassword(this.getActivity()))) {
				NeaGestManager.getInstance().deleteUserInfoOnUserDefaults(this.getActivity());
				NeaGestManager.LOGIN_AUTH = false;
				mTableView.commit();
			}
			else {
				// Setting the flag stops loadData from starting a login check while logout is
				// pending.
				mLoadingData = true;
				enableGUI(false);
				mProgress.setVisibility(View.VISIBLE);

				try {
					NeaGestUserLogoutDelegate delegate = new NeaGestUserLogoutDelegate(this);
					// The reply comes through NeaGestUserLogoutDelegate, which is built on this
					// fragment.
					NeaGestManager.getInstance().getUserLogoutWithDelegate(this.getActivity(), delegate, userInfo);
				} catch (Exception e) {
					manageException(e);
				}
			}
		}

		NeaGestBookingModuleActivity.mBooking = null;

		NeaGestAppActivity.resetBookingCart(this.getActivity());
		NeaGestAppActivity.resetBuyingCart(this.getActivity());
	}

	@Override
	public void manageUITableViewException(Exception e) {
		// This calls the base manageException directly and skips this class's override, so the
		// spinner is not hidden and the table is not redrawn.
		super.manageException(e);
	}
}
