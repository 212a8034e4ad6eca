/*
 * Presents a login form as a two-section table: section 0 holds username and password fields, and
 * section 1 holds a single login button. Typed text is mirrored into a static NeaGestUser that
 * outlives the fragment, so entered values survive cell rebuilds and new instances. Pressing login
 * either matches the configured system credentials locally or starts an asynchronous request
 * through NeaGestManager, whose answer arrives in asyncObjectReceived or asyncExceptionReceived.
 * After a successful login the user is stored, NeaGestManager.LOGIN_AUTH is set, and doRedirect
 * picks the next fragment or tab from the static login caller.
 */
package it.mivatra.neagestapp.activity.user;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import it.mivatra.helper.NLDialogueHelper;
import it.mivatra.helper.NLKeyboardHelper;
import it.mivatra.helper.NLStringHelper;
import it.mivatra.helper.ui.delegate.UITableViewDataSource;
import it.mivatra.helper.ui.delegate.UITableViewDelegate;
import it.mivatra.helper.ui.model.NLIndexPath;
import it.mivatra.helper.ui.model.UITableViewCell;
import it.mivatra.helper.ui.model.UITableViewCellView;
import it.mivatra.helper.ui.widget.UITableView;
import it.mivatra.neagestapp.NeaGestAppActivity;
import it.mivatra.neagestapp.NeaGestFragmentsTabManager;
import it.mivatra.neagestapp.R;
import it.mivatra.neagestapp.activity.cart.NeaGestBookingActivity;
import it.mivatra.neagestapp.activity.core.NeaGestRootUITableViewFragment;
import it.mivatra.neagestapp.core.NeaGestConfigManager;
import it.mivatra.neagestapp.core.NeaGestManager;
import it.mivatra.neagestapp.core.delegate.NeaGestObjectDelegate;
import it.mivatra.neagestapp.core.model.NeaGestWebResponse;
import it.mivatra.neagestapp.core.model.user.NeaGestUser;
import it.mivatra.nlacttionbarsherlockhelper.utils.NLFragmentsTabManagerException;

public class NeaGestUserLoginActivity extends NeaGestRootUITableViewFragment implements UITableViewDataSource, UITableViewDelegate, NeaGestObjectDelegate <NeaGestWebResponse> {

	/**
	 * Static, so it is shared by every instance of this fragment; the text watchers write into it
	 * on each edit, and the login paths read it.
	 */
	private static NeaGestUser					mUserInfo;
	private EditText 							mEditUsername;
	private EditText 							mEditPassword;
	private Button	 							mLoginButton;
	private ProgressBar							mProgress;
	/**
	 * Arguments this fragment was created with; doRedirect passes them on unchanged to the booking
	 * fragment.
	 */
	private Bundle								mBundle;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		super.onCreateView(inflater, container, savedInstanceState);
		final View view = inflater.inflate(R.layout.neagest_activity_ui_tableview, container, false);
		mBundle = getArguments();
		mTableView = (UITableView) view.findViewById(R.id.TableView_tableview);
		mProgress = (ProgressBar) view.findViewById(R.id.ProgresBar_tableview);
		mProgress.setVisibility(View.GONE);
		
		// Created only when absent, so values typed in an earlier instance are kept and used to
		// prefill the fields.
		if(mUserInfo==null)
			mUserInfo = new NeaGestUser();
		
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Data source and delegate are wired before commit so that the table queries this class's
		// methods when it builds its rows.
		mTableView.mDataSource = this;
		mTableView.mDelegate = this;
		loadHeader();
		mTableView.commit();
		setupUI(mTableView);
	}
	
	@Override
	public void refresh() {
		
	}

	@Override
	public UITableViewCell getCellForRowAtIndexPath(NLIndexPath indexPath) {
		
		// Cells are built anew on every call, which replaces the mEditUsername, mEditPassword and
		// mLoginButton references. Section 0 row 0 gives the username field, any other row of
		// section 0 the password field, and any other section the button.
		UITableViewCell cell = null;
		if(indexPath.section == 0) {
			if(indexPath.row==0) {
				LinearLayout itemLayOut = (LinearLayout) mInflater.inflate(R.layout.neagest_edittext_view_cell, null);
				cell = new UITableViewCellView(itemLayOut);
				((UITableViewCellView)cell).setClickable(false);
				mEditUsername = (EditText) itemLayOut.findViewById(R.id.EditText_simpleEditText);
				mEditUsername.setHint("Username");
				mEditUsername.setInputType(InputType.TYPE_CLASS_TEXT);
				mEditUsername.setImeOptions(EditorInfo.IME_ACTION_NEXT);
				mEditUsername.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
						if (actionId == EditorInfo.IME_ACTION_NEXT) {
							// Moving focus assumes the password cell, row 1 of the same section,
							// has already been built.
							mEditPassword.requestFocus();
				            return true;
				        }
				        return false;
					}
				}); 
				
				mEditUsername.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {}
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
					@Override
					public void afterTextChanged(Editable s) {
						// Every edit is copied into the static user, which is how a rebuilt cell
						// or a new instance gets its text back.
						mUserInfo.username = s.toString();
					}
				});
				
				// Prefill order: the in-memory value first, otherwise the username saved in user
				// defaults; the password is only ever restored from memory.
				if(mUserInfo!=null && !NLStringHelper.isNullOrEmpty(mUserInfo.username))
					mEditUsername.setText(mUserInfo.username);
				else {
					NeaGestUser userInfo = NeaGestManager.getInstance().getUserInfoFromUserDefaults(getActivity());
					if(userInfo!= null && !NLStringHelper.isNullOrEmpty(userInfo.username))
						mEditUsername.setText(userInfo.username);
				}
			} else {
				LinearLayout itemLayOut = (LinearLayout) mInflater.inflate(R.layout.neagest_edittext_view_cell, null);
				cell = new UITableViewCellView(itemLayOut);
				((UITableViewCellView)cell).setClickable(false);
				mEditPassword = (EditText) itemLayOut.findViewById(R.id.EditText_simpleEditText);
				mEditPassword.setHint("Password");
				// The password variation makes the field mask its input.
				mEditPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				mEditPassword.setImeOptions(EditorInfo.IME_ACTION_DONE);
				mEditPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							NLKeyboardHelper.hideSoftKeyboard(getActivity());
							return true;
				        }
				        return false;
					}
				}); 
				
				mEditPassword.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {}
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
					@Override
					public void afterTextChanged(Editable s) {
						mUserInfo.password = s.toString();
					}
				});
				
				if(mUserInfo!=null && !NLStringHelper.isNullOrEmpty(mUserInfo.password))
					mEditPassword.setText(mUserInfo.password);
			}
		} else {
			LinearLayout itemLayOut = (LinearLayout) mInflater.inflate(R.layout.neagest_button_view_cell, null);
			cell = new UITableViewCellView(itemLayOut);
			mLoginButton = (Button) itemLayOut.findViewById(R.id.Button_simpleButton);
			mLoginButton.setHint("Login");
			mLoginButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Values are read from the fields at click time rather than from mUserInfo.
					// Both must be non-empty, otherwise an alert is shown and no login starts.
					String username = mEditUsername.getText().toString();
					String password = mEditPassword.getText().toString();
					if(!NLStringHelper.isNullOrEmpty(username) && !NLStringHelper.isNullOrEmpty(password)) {
						mUserInfo.username = username;
						mUserInfo.password = password;
						doUserAuthentication();
					} else 
						NLDialogueHelper.alert(v.getContext(), "Username e Password non possono essere vuoti");
				}
			});
		}
		
		return cell;
	}
	
	private void doUserAuthentication() {
		// The progress bar is shown before branching; the remote path also sets mLoadingData and
		// disables the GUI until asyncObjectReceived or manageException runs.
		mProgress.setVisibility(View.VISIBLE);
		if(mUserInfo!=null) {
			// The username is compared ignoring case and the password exactly. A match marks the
			// user as systemAdmin, saves it and redirects without any network call.
			if(mUserInfo.username.equalsIgnoreCase(NeaGestConfigManager.getSystemUsername(getActivity())) && mUserInfo.password.equals(NeaGestConfigManager.getSystemPassword(getActivity()))) {
				mUserInfo.systemAdmin = true;
				NeaGestManager.LOGIN_AUTH = true;
				NeaGestManager.getInstance().setUserInfoOnUserDefaults(getActivity(), mUserInfo);
				doRedirect(mUserInfo);
			} else {
				mLoadingData = true;
				enableGUI(false);
				try {
					NeaGestManager.getInstance().getUserLoginWithDelegate(getActivity(), this, mUserInfo);
				} catch (Exception e) {
					// A failure to start the request is routed through manageException, which also
					// hides the progress bar.
					manageException(e);
				}
			}
		}
	}
	
	@Override
	public UITableViewCellView getViewForHeaderInSection(int section) {
		UITableViewCellView viewItem = null;
		
		// Only section 0 gets a header; every other section returns null.
		if(section == 0) {
			LinearLayout headerLayout = (LinearLayout) mInflater.inflate(R.layout.neagest_section_header_view, null);
			viewItem = new UITableViewCellView(headerLayout);
			TextView sectionTextView = (TextView) headerLayout.findViewById(R.id.TxtView_section_header);
			sectionTextView.setText("Informazioni Account");
		}
		
		return viewItem;
	}

	@Override
	public UITableViewCellView getViewForFooterInSection(int section) {
		return null;
	}

	@Override
	public void didSelectRowAtIndexPath(NLIndexPath indexPath) {}
	
	@Override
	public int getNumberOfSectionsInTableView(UITableView tableView) {
		// Two sections, with two rows in the first and one in the second, giving the three cells
		// that getCellForRowAtIndexPath builds.
		return 2;
	}

	@Override
	public int getNumberOfRowsInSection(int section) {
		if(section==0)
			return 2;
		return 1;
	}
	
	@Override
	public void asyncExceptionReceived(Exception exception) {
		manageException(exception);
	}
	
	@Override
	public void asyncObjectReceived(NeaGestWebResponse objectReceived) {
		// A null response and a false result are both treated as failure. The server's error text
		// is shown when present, otherwise a generic message, and the GUI is restored so the user
		// can retry.
		if(objectReceived == null || !objectReceived.result) {
			if(objectReceived == null || NLStringHelper.isNullOrEmpty(objectReceived.errore))
				NLDialogueHelper.alert(getActivity(), "Errore durante il login");
			else
				NLDialogueHelper.alert(getActivity(), objectReceived.errore);
			NeaGestManager.LOGIN_AUTH = false;
			mLoadingData = false;
			enableGUI(true);
			mProgress.setVisibility(View.GONE);
		} else {
			NeaGestManager.LOGIN_AUTH = true;
			mLoadingData = false;
			enableGUI(true);
			mProgress.setVisibility(View.GONE);
			// systemAdmin is cleared before saving, so a remotely authenticated user is never
			// stored as an admin. The static user is then replaced by an empty one, which blanks
			// the form for later visits, and that fresh object, not the saved one, is what
			// doRedirect examines.
			mUserInfo.systemAdmin = false;
			NeaGestManager.getInstance().setUserInfoOnUserDefaults(getActivity(), mUserInfo);
			mUserInfo = new NeaGestUser();
			doRedirect(mUserInfo);
		}
	}
	
	@Override
	public void manageException(Exception exception) {
		// Adds hiding the progress bar to the base exception handling.
		super.manageException(exception);
		mProgress.setVisibility(View.GONE);
	}
	
	public void doRedirect(NeaGestUser userInfo) {
		
		try {
			// Routing: a non-admin user with the booking-push caller goes to booking; a non-admin
			// user with any other caller goes to the profile fragment; a non-admin user with no
			// caller goes to the profile tab; a null or admin user goes to the home tab.
			if(userInfo!=null && !userInfo.systemAdmin) {
				
				if(NeaGestAppActivity.mLoginCaller!=null) {
					if(NeaGestAppActivity.mLoginCaller.equals(NeaGestAppActivity.NeaGestLoginCaller.NeaGestBookingPush)) {
						
						// The login fragment is popped first so that booking replaces it instead
						// of stacking on it. The caller is cleared afterwards so that later logins
						// do not route to booking again.
						NeaGestAppActivity.mTabManager.popCurrentFragment();
						
						Fragment newFragment = Fragment.instantiate(getActivity(), NeaGestBookingActivity.class.getName(), mBundle);
						NeaGestAppActivity.mTabManager.showFragment(newFragment, true);
						NeaGestAppActivity.mLoginCaller = null;
						
					} else {
						// Unlike the other branches, this one pushes the profile fragment without
						// popping the login fragment.
						Fragment newFragment = Fragment.instantiate(getActivity(), NeaGestUserProfileActivity.class.getName(), null);
						NeaGestAppActivity.mTabManager.showFragment(newFragment, true);
					}
				} else {
					// Without a caller, the login fragment is dropped and the profile tab is
					// selected.
					NeaGestAppActivity.mTabManager.popCurrentFragment();
					NeaGestAppActivity.mTabManager.switchTabByTag(NeaGestFragmentsTabManager.mTabEnum.NeaGestProfile.toString(), true);
				}
			} else {
				NeaGestAppActivity.mTabManager.popCurrentFragment();
				NeaGestAppActivity.mTabManager.switchTabByTag(NeaGestFragmentsTabManager.mTabEnum.NeaGestHome.toString(), true);
			}	
		} catch (NLFragmentsTabManagerException e) {
			// Navigation failures from the tab manager are handed back to it for handling.
			NeaGestAppActivity.mTabManager.manageTabException(e);
		}
	}

	@Override
	public void manageUITableViewException(Exception exception) {
		// Calls the superclass handler directly, so the override above that hides the progress bar
		// is not run for table errors.
		super.manageException(exception);
	}
}
