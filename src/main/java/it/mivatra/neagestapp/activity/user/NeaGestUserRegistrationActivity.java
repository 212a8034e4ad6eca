/*
 * Runs a user registration form laid out as a three-section table: section 0 holds the text and
 * picker fields, section 1 the privacy consent and section 2 the Registrati button. The user being
 * edited, the lookup arrays and the scroll view are static so that the static nested dialog
 * fragments can read and write them directly. onResume starts by loading the nazioni and sessi.
 * Picking a nazione then loads its regioni, a regione loads its province and a provincia loads its
 * comuni, and each callback stores its array and rebuilds the table, which grows from 19 to 22
 * field rows as these levels are filled. doRegistration checks the fields and sends mUser through
 * NeaGestManager. The reply comes back to the NeaGestUserWebResponse callback, which either shows
 * an error or saves the user and moves to the profile tab.
 */
package it.mivatra.neagestapp.activity.user;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import it.mivatra.helper.NLDateHelper;
import it.mivatra.helper.NLDialogueHelper;
import it.mivatra.helper.NLKeyboardHelper;
import it.mivatra.helper.NLStringHelper;
import it.mivatra.helper.ui.delegate.UITableViewDataSource;
import it.mivatra.helper.ui.delegate.UITableViewDelegate;
import it.mivatra.helper.ui.model.NLIndexPath;
import it.mivatra.helper.ui.model.UITableViewCell;
import it.mivatra.helper.ui.model.UITableViewCellView;
import it.mivatra.helper.ui.picker.NumberPicker;
import it.mivatra.helper.ui.widget.UITableView;
import it.mivatra.neagestapp.NeaGestAppActivity;
import it.mivatra.neagestapp.NeaGestFragmentsTabManager;
import it.mivatra.neagestapp.NeaGestPrivacyPolicyActivity;
import it.mivatra.neagestapp.R;
import it.mivatra.neagestapp.activity.core.NeaGestRootUITableViewFragment;
import it.mivatra.neagestapp.core.NeaGestConfigManager;
import it.mivatra.neagestapp.core.NeaGestManager;
import it.mivatra.neagestapp.core.delegate.NeaGestObjectDelegate;
import it.mivatra.neagestapp.core.delegate.NeaGestUserRegistrationDataComuniDelegate;
import it.mivatra.neagestapp.core.delegate.NeaGestUserRegistrationDataDelegate;
import it.mivatra.neagestapp.core.delegate.NeaGestUserRegistrationDataProvinceDelegate;
import it.mivatra.neagestapp.core.delegate.NeaGestUserRegistrationDataRegioniDelegate;
import it.mivatra.neagestapp.core.model.user.NeaGestComune;
import it.mivatra.neagestapp.core.model.user.NeaGestNazione;
import it.mivatra.neagestapp.core.model.user.NeaGestProvincia;
import it.mivatra.neagestapp.core.model.user.NeaGestRegione;
import it.mivatra.neagestapp.core.model.user.NeaGestSesso;
import it.mivatra.neagestapp.core.model.user.NeaGestUser;
import it.mivatra.neagestapp.core.model.user.NeaGestUserRegistrationData;
import it.mivatra.neagestapp.core.model.user.NeaGestUserWebResponse;
import it.mivatra.nlacttionbarsherlockhelper.utils.NLFragmentsTabManagerException;

import java.util.Calendar;
import java.util.TimeZone;

public class NeaGestUserRegistrationActivity extends NeaGestRootUITableViewFragment implements UITableViewDataSource, UITableViewDelegate, NeaGestObjectDelegate<NeaGestUserWebResponse> {

	/**
	 * The registration being filled in. The field listeners and the picker dialogs write into it.
	 * It is set to null after a successful registration, and onResume then creates a fresh one.
	 * Because it is static, a half-filled form survives the fragment being rebuilt.
	 */
	static NeaGestUser                	 mUser                 	   = null;
	/**
	 * The last registration reply received. loadData(true) clears it before reloading.
	 */
	public static NeaGestUserWebResponse mUserWebResponse          = null;
	/**
	 * Mirrors the privacy checkbox. The checkbox is set from it each time that cell is rebuilt, so
	 * the tick survives refreshTable. It is reset only after a successful registration.
	 */
	private static boolean               mPrivacyPolicyAccepted    = false;
	
	/**
	 * Each picker dialog indexes its array by the picker's value, so the array has to be loaded
	 * before that dialog is created. mRegioni, mProvince and mComuni hold the lists for the
	 * nazione, regione and provincia chosen most recently. Each one is replaced whole by its load
	 * callback.
	 */
	static NeaGestRegione[]   mRegioni   = null;
	static NeaGestProvincia[] mProvince  = null;
	static NeaGestComune[]    mComuni    = null;
	static NeaGestNazione[]   mNazioni   = null;
	static NeaGestSesso[]     mSessi     = null;
	
	/**
	 * The Genere field of the most recently built cell. GeneriPickerDialogFragment has no fragment
	 * reference and writes the chosen value straight into this field.
	 */
	static EditText mEditTxtGenere = null;
	/**
	 * Static so that every nested dialog can post its scroll reset after it changes the form.
	 */
	static ScrollView mScrollView  = null;
	
	/**
	 * Shown while any data load or registration request is in flight, and hidden again by each
	 * callback or exception handler.
	 */
	private ProgressBar mProgress = null;
	
	/**
	 * Annulla in the retry dialog of a failed regioni, province or comuni load releases the form
	 * as a load that succeeds does.
	 */
	private final DialogInterface.OnClickListener mReleaseGUI = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Clears the same state that a successful callback clears, but the previous lookup
			// array is kept, so the picker still shows the old list.
			mLoadingData = false;
			mProgress.setVisibility(ProgressBar.GONE);
			enableGUI(true);
		}
	};
	
	/**
	 * A date dialog for the birth date. It writes the chosen day into mUser.dataNascita at
	 * midnight UTC.
	 */
	@SuppressLint("ValidFragment")
	public static class DataNascitaPickerFragment extends DialogFragment implements OnDateSetListener {
		
		/**
		 * Set by showDatePickerDialog. When it is null the date is still stored, but the table is
		 * not rebuilt to show it.
		 */
		public NeaGestUserRegistrationActivity mFragment = null;
		
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The dialog opens on the stored birth date, or on today when none is stored.
            Calendar date;
            if(mUser == null || mUser.dataNascita == null){
                date = Calendar.getInstance(); 
            }
            else{
                date = mUser.dataNascita; 
            }
            // Reading year, month and day in UTC matches how onDateSet stores them. When the
            // stored date is used, this sets the zone on that same Calendar object.
            date.setTimeZone(TimeZone.getTimeZone("UTC"));
            int year  = date.get(Calendar.YEAR);  
            int month = date.get(Calendar.MONTH); 
            int day   = date.get(Calendar.DAY_OF_MONTH);
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }
        
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
        	// A new Calendar is built rather than mutating the old one. The month arrives
        	// zero-based from the DatePicker and is passed as is, so choosing 5 March gives month
        	// 2.
        	mUser.dataNascita = Calendar.getInstance();
        	mUser.dataNascita.setTimeZone(TimeZone.getTimeZone("UTC"));
        	mUser.dataNascita.set(year, month, day);
        	mUser.dataNascita.set(Calendar.HOUR_OF_DAY, 0);
        	mUser.dataNascita.set(Calendar.MINUTE, 0);
        	mUser.dataNascita.set(Calendar.SECOND, 0);
        	// Rebuilds the rows so that the Data Nascita cell shows the new date.
        	if(mFragment != null){
        		mFragment.refreshTable();
          	}
          	// Posted so that it runs after the rebuild's layout. It re-applies the current
          	// vertical offset with x at 0, so the view stays where the user was.
          	mScrollView.post(new Runnable() { 
               @Override
               public void run() { 
            	   mScrollView.scrollTo(0, mScrollView.getScrollY());
             }
          }); 
        }
    }

	/**
	 * A wheel picker over the names in mNazioni. Confirming stores the nazione and starts the
	 * regioni load.
	 */
	@SuppressLint("ValidFragment")
	public static final class NazioniPickerDialogFragment extends DialogFragment implements NumberPicker.OnValueChangeListener {

		NumberPicker mNumberPicker;
		/**
		 * Kept so that onValueChange can retitle the open dialog.
		 */
		private AlertDialog mDialog = null;
		public  NeaGestUserRegistrationActivity mFragment = null;
		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

		    AlertDialog.Builder builder  = new AlertDialog.Builder(getActivity());
		    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    View v = inflater.inflate(R.layout.neagest_number_picker_view, null);
			
		    builder.setView(v).setTitle("Scegli Nazione").setPositiveButton(R.string.imposta,
			        new DialogInterface.OnClickListener() {
			            @Override
			            public void onClick(DialogInterface dialog, int which) {
			            	
			            	// The picker range is 0 to length minus 1, so its value is a direct
			            	// index into mNazioni.
			            	NeaGestNazione nazioneSelected = mNazioni[mNumberPicker.getValue()];
			            	// Nazioni are compared by nome. A different one clears regione,
			            	// provincia, comune and cap, because they belong to the old nazione.
			            	// Picking the same one keeps them, but the regioni are still reloaded.
			            	if( (mUser.nazione == null) || !mUser.nazione.nome.equals(nazioneSelected.nome)){
				            	mUser.regione   = null;
					            mUser.provincia = null;
					            mUser.comune    = null;
					            mUser.cap       = null;
			            	}
			            	mUser.nazione = nazioneSelected;
			            	if(mFragment != null){
				            	// The load disables the form and shows the spinner. refreshTable
				            	// straight after already shows the Regione row, since nazione is
				            	// now set.
				            	mFragment.loadRegioniByNazione(nazioneSelected);
			            		mFragment.refreshTable();
			            	}
			            	mScrollView.post(new Runnable() { 
	                             @Override
	                             public void run() { 
	                          	   mScrollView.scrollTo(0, mScrollView.getScrollY());
	                           }
			            }); 
			            }
			        }).setNegativeButton(R.string.annulla, new DialogInterface.OnClickListener() {
			            @Override
			            public void onClick(DialogInterface dialog, int which) {
			            	// Do nothing
			            }
			        });
		     mNumberPicker = (NumberPicker)v.findViewById(R.id.numberPicker);
		     // For example, 3 nazioni give values 0 to 2.
		     mNumberPicker.setMaxValue(mNazioni.length - 1);
	         mNumberPicker.setMinValue(0);
	         initDisplayedValues();
		     // The wheel starts on the configured default nazione, even when the user picked
		     // another one earlier. An unknown id falls back to position 0.
		     int selectedNazionePos = getNazioneWithId(NeaGestConfigManager.getApiUserRegistrationNazioneDefaultId(getActivity()));
		     mNumberPicker.setShowedValue(selectedNazionePos);
		     mNumberPicker.setFocusable(true);
		     mNumberPicker.setFocusableInTouchMode(true);
		     mNumberPicker.setOnValueChangedListener(this);
		      
		     mDialog = builder.create();
		     return mDialog;
		}
		
		/**
		 * A linear search by id that returns the first match. It returns 0 when there is no match,
		 * so the first nazione is shown.
		 */
		private int getNazioneWithId(String id){
			for (int i = 0; i < mNazioni.length; i++) {
				NeaGestNazione nazione = mNazioni[i];
				if(nazione.id.equals(id)){
					return i;
				}
			}
			return 0;
		}
		
		private void initDisplayedValues(){
			// The names are shown in array order, so position i on the wheel is mNazioni[i].
			String[] s = new String[mNazioni.length];
		    for(int i = 0; i < mNazioni.length; i++) {
		    	s[i] = mNazioni[i].nome;
		    }
		    mNumberPicker.setDisplayedValues(s);
		}
		
		/**
		 * The title starts as "Scegli Nazione" and follows the wheel once it moves.
		 */
		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			NeaGestNazione nazioneSelected = mNazioni[picker.getValue()];
			mDialog.setTitle(nazioneSelected.nome);
		}
	}
	
	/**
	 * A picker over mRegioni. It works like the nazioni picker but has no default preselection,
	 * and it re-reads the names on resume.
	 */
	@SuppressLint("ValidFragment")
	public static final class RegioniPickerDialogFragment extends DialogFragment implements NumberPicker.OnValueChangeListener {

		NumberPicker mNumberPicker;
		AlertDialog mDialog = null;
		public NeaGestUserRegistrationActivity mFragment = null;
		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

		    AlertDialog.Builder builder  = new AlertDialog.Builder(getActivity());
		    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    View v = inflater.inflate(R.layout.neagest_number_picker_view, null);
			
		    builder.setView(v).setTitle("Scegli Regione").setPositiveButton(R.string.imposta,
			        new DialogInterface.OnClickListener() {
			            @Override
			            public void onClick(DialogInterface dialog, int which) {
			            	
			            	NeaGestRegione regioneSelected = mRegioni[mNumberPicker.getValue()];
			            	// A different regione clears provincia, comune and cap. The nazione is
			            	// kept.
			            	if( mUser.regione == null || !mUser.regione.nome.equals(regioneSelected.nome)){
			            		mUser.provincia = null;
					            mUser.comune    = null;
					            mUser.cap       = null;
			            	}
				            mDialog.setTitle(regioneSelected.nome);
				            mUser.regione = regioneSelected;
			            	if(mFragment != null){
				            	// Starts the province load for the chosen regione. The Provincia
				            	// row appears on the rebuild that follows.
				            	mFragment.loadProvinceByRegione(regioneSelected);
			            		mFragment.refreshTable();
			            	}
			            	mScrollView.post(new Runnable() { 
	                             @Override
	                             public void run() { 
	                          	   mScrollView.scrollTo(0, mScrollView.getScrollY());
	                           }
			            }); 
			            }
			        }).setNegativeButton(R.string.annulla, new DialogInterface.OnClickListener() {
			            @Override
			            public void onClick(DialogInterface dialog, int which) {
			            	// Do nothing
			            }
			        });
		     mNumberPicker = (NumberPicker)v.findViewById(R.id.numberPicker);
		     mNumberPicker.setMaxValue(mRegioni.length - 1);
	         mNumberPicker.setMinValue(0);
	         initDisplayedValues();
		     mNumberPicker.setFocusable(true);
		     mNumberPicker.setFocusableInTouchMode(true);
		     mNumberPicker.setOnValueChangedListener(this);
		      
		     mDialog = builder.create();
		     return mDialog;
		}
		
		/**
		 * Re-applies the names from the current mRegioni each time the dialog resumes. The wheel
		 * range stays as it was set in onCreateDialog.
		 */
		@Override
		public void onResume() {
			super.onResume();
			initDisplayedValues();
		}
		
		private void initDisplayedValues(){
			String[] s = new String[mRegioni.length];
		    for(int i = 0; i < mRegioni.length; i++) {
		    	s[i] = mRegioni[i].nome;
		    }
		    mNumberPicker.setDisplayedValues(s);
		}
		
		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			NeaGestRegione regioneSelected = mRegioni[picker.getValue()];
			mDialog.setTitle(regioneSelected.nome);
		}
	}
	
	/**
	 * A picker over mProvince. Confirming stores the provincia and starts the comuni load.
	 */
	@SuppressLint("ValidFragment")
	public static final class ProvincePickerDialogFragment extends DialogFragment implements NumberPicker.OnValueChangeListener {

		NumberPicker mNumberPicker;
		AlertDialog mDialog = null;
		public NeaGestUserRegistrationActivity mFragment = null;
		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

		    AlertDialog.Builder builder  = new AlertDialog.Builder(getActivity());
		    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    View v = inflater.inflate(R.layout.neagest_number_picker_view, null);
			
		    builder.setView(v).setTitle("Scegli Provincia").setPositiveButton(R.string.imposta,
			        new DialogInterface.OnClickListener() {
			            @Override
			            public void onClick(DialogInterface dialog, int which) {
			            	
			            	NeaGestProvincia provinciaSelected = mProvince[mNumberPicker.getValue()];
			            	// A different provincia clears comune and cap. Nazione and regione are
			            	// kept.
			            	if( mUser.provincia == null || !mUser.provincia.nome.equals(provinciaSelected.nome)){
			            		mUser.comune = null;
					            mUser.cap    = null;
			            	}
				            mDialog.setTitle(provinciaSelected.nome);
				            mUser.provincia = provinciaSelected;
			            	if(mFragment != null){
				            	// Starts the comuni load. The Comune row shows up because
				            	// provincia is now set.
				            	mFragment.loadComuniByProvincia(provinciaSelected);
			            		mFragment.refreshTable();
			            	}
			            	mScrollView.post(new Runnable() { 
	                             @Override
	                             public void run() { 
	                          	   mScrollView.scrollTo(0, mScrollView.getScrollY());
	                           }
			            }); 
			            }
			        }).setNegativeButton(R.string.annulla, new DialogInterface.OnClickListener() {
			            @Override
			            public void onClick(DialogInterface dialog, int which) {
			            	// Do nothing
			            }
			        });
		     mNumberPicker = (NumberPicker)v.findViewById(R.id.numberPicker);
		     mNumberPicker.setMaxValue(mProvince.length - 1);
	         mNumberPicker.setMinValue(0);
	         initDisplayedValues();
		     mNumberPicker.setFocusable(true);
		     mNumberPicker.setFocusableInTouchMode(true);
		     mNumberPicker.setOnValueChangedListener(this);
		      
		     mDialog = builder.create();
		     return mDialog;
		}
		
		private void initDisplayedValues(){
			String[] s = new String[mProvince.length];
		    for(int i = 0; i < mProvince.length; i++) {
		    	s[i] = mProvince[i].nome;
		    }
		    mNumberPicker.setDisplayedValues(s);
		}
		
		@Override
		public void onResume() {
			super.onResume();
			initDisplayedValues();
		}
		
		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			NeaGestProvincia provinciaSelected = mProvince[picker.getValue()];
			mDialog.setTitle(provinciaSelected.nome);
		}
	}
	
	/**
	 * A picker over mComuni. It is the last level and starts no further load.
	 */
	@SuppressLint("ValidFragment")
	public static final class ComuniPickerDialogFragment extends DialogFragment implements NumberPicker.OnValueChangeListener {

		NumberPicker mNumberPicker;
		AlertDialog mDialog = null;
		public NeaGestUserRegistrationActivity mFragment = null;
		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

		    AlertDialog.Builder builder  = new AlertDialog.Builder(getActivity());
		    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    View v = inflater.inflate(R.layout.neagest_number_picker_view, null);
			
		    builder.setView(v).setTitle("Scegli Comune").setPositiveButton(R.string.imposta,
			        new DialogInterface.OnClickListener() {
			            @Override
			            public void onClick(DialogInterface dialog, int which) {
			            	NeaGestComune comuneSelected = mComuni[mNumberPicker.getValue()];
				            mDialog.setTitle(comuneSelected.nome);
				            // Choosing a comune also fills cap from it, which overwrites any CAP
				            // typed earlier.
				            mUser.comune = comuneSelected;
				            mUser.cap = comuneSelected.cap;
			            	if(mFragment != null){
			            		mFragment.refreshTable();
			            	}
			            	mScrollView.post(new Runnable() { 
	                             @Override
	                             public void run() { 
	                          	   mScrollView.scrollTo(0, mScrollView.getScrollY());
	                           }
			            }); 
			            }
			        }).setNegativeButton(R.string.annulla, new DialogInterface.OnClickListener() {
			            @Override
			            public void onClick(DialogInterface dialog, int which) {
			            	// Do nothing
			            }
			        });
		     mNumberPicker = (NumberPicker)v.findViewById(R.id.numberPicker);
		     mNumberPicker.setMaxValue(mComuni.length - 1);
	         mNumberPicker.setMinValue(0);
	         initDisplayedValues();
		     mNumberPicker.setFocusable(true);
		     mNumberPicker.setFocusableInTouchMode(true);
		     mNumberPicker.setOnValueChangedListener(this);
		      
		     mDialog = builder.create();
		     return mDialog;
		}
		
		private void initDisplayedValues(){
			String[] s = new String[mComuni.length];
		    for(int i = 0; i < mComuni.length; i++) {
		    	s[i] = mComuni[i].nome;
		    }
		    mNumberPicker.setDisplayedValues(s);
		}
		
		@Override
		public void onResume() {
			super.onResume();
			initDisplayedValues();
		}
		
		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			NeaGestComune comuneSelected = mComuni[picker.getValue()];
			mDialog.setTitle(comuneSelected.nome);
		}
	}
	
	/**
	 * A picker over mSessi. It has no fragment reference, so it writes the label into
	 * mEditTxtGenere instead of rebuilding the table.
	 */
	@SuppressLint("ValidFragment")
	public static final class GeneriPickerDialogFragment extends DialogFragment implements NumberPicker.OnValueChangeListener {

		NumberPicker mNumberPicker;
		private AlertDialog mDialog = null;
		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

		    AlertDialog.Builder builder  = new AlertDialog.Builder(getActivity());
		    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    View v = inflater.inflate(R.layout.neagest_number_picker_view, null);
			
		    builder.setView(v).setTitle("Scegli Genere").setPositiveButton(R.string.imposta,
			        new DialogInterface.OnClickListener() {
			            @Override
			            public void onClick(DialogInterface dialog, int which) {
			            	// Stores the NeaGestSesso object and shows its sesso text in the
			            	// Genere field.
			            	NeaGestSesso sessoSelected = mSessi[mNumberPicker.getValue()];
				            mUser.sesso = sessoSelected;
				            mEditTxtGenere.setText(mUser.sesso.sesso);
			            	mScrollView.post(new Runnable() { 
	                             @Override
	                             public void run() { 
	                          	   mScrollView.scrollTo(0, mScrollView.getScrollY());
	                           }
			            }); 
			            }
			        }).setNegativeButton(R.string.annulla, new DialogInterface.OnClickListener() {
			            @Override
			            public void onClick(DialogInterface dialog, int which) {
			            	// Do nothing
			            }
			        });
		     mNumberPicker = (NumberPicker)v.findViewById(R.id.numberPicker);
		     mNumberPicker.setMaxValue(mSessi.length - 1);
	         mNumberPicker.setMinValue(0);
	         initDisplayedValues();
		     mNumberPicker.setFocusable(true);
		     mNumberPicker.setFocusableInTouchMode(true);
		     mNumberPicker.setOnValueChangedListener(this);
		      
		     mDialog = builder.create();
		     return mDialog;
		}
		
		private void initDisplayedValues(){
			String[] s = new String[mSessi.length];
		    for(int i = 0; i < mSessi.length; i++) {
		    	s[i] = mSessi[i].sesso;
		    }
		    mNumberPicker.setDisplayedValues(s);
		}
		
		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			NeaGestSesso sessoSelected = mSessi[picker.getValue()];
			mDialog.setTitle(sessoSelected.sesso);
		}
	}
	
	/**
	 * Each show method builds a new dialog fragment, gives it this fragment for callbacks, and
	 * shows it under its own tag.
	 */
	public void showNazioniPickerDialog(View v) {
	    NazioniPickerDialogFragment newFragment = new NazioniPickerDialogFragment();
	    newFragment.mFragment = this;
	    newFragment.show(getActivity().getSupportFragmentManager(), "nazioniPicker");
	}
	
	public void showRegioniPickerDialog(View v) {
	    RegioniPickerDialogFragment newFragment = new RegioniPickerDialogFragment();
	    newFragment.mFragment = this;
	    newFragment.show(getActivity().getSupportFragmentManager(), "regioniPicker");
	}
	
	public void showProvincePickerDialog(View v) {
	    ProvincePickerDialogFragment newFragment = new ProvincePickerDialogFragment();
	    newFragment.mFragment = this;
	    newFragment.show(getActivity().getSupportFragmentManager(), "provincePicker");
	}
	
	public void showComuniPickerDialog(View v) {
		ComuniPickerDialogFragment newFragment = new ComuniPickerDialogFragment();
	    newFragment.mFragment = this;
	    newFragment.show(getActivity().getSupportFragmentManager(), "comuniPicker");
	}
	
	/**
	 * No back-reference is set here, because this dialog updates the field through mEditTxtGenere.
	 */
	public void showGeneriPickerDialog(View v) {
	    DialogFragment newFragment = new GeneriPickerDialogFragment();
	    newFragment.show(getActivity().getSupportFragmentManager(), "generiPicker");
	}
	
	public void showDatePickerDialog(View v) {
	    DataNascitaPickerFragment newFragment = new DataNascitaPickerFragment();
	    newFragment.mFragment = this; 
	    newFragment.show(getActivity().getSupportFragmentManager(), "userDateBornPicker");
	}
	
	/**
	 * Binds the scroll view, the table and the spinner from the shared table layout. The spinner
	 * stays hidden until a load starts.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
	    
	    View view = inflater.inflate(R.layout.neagest_activity_ui_tableview, container, false);
	    
	    mScrollView = (ScrollView) view.findViewById(R.id.ScrollView_tableview);
	    mTableView  = (UITableView) view.findViewById(R.id.TableView_tableview);
	    mProgress   = (ProgressBar) view.findViewById(R.id.ProgresBar_tableview);
	    
	    mProgress.setVisibility(ProgressBar.GONE);
	    
		return view;
	}
	
	/**
	 * The data source and delegate are wired before loading, so that the table can build its rows.
	 * mUser is created only when absent, which keeps values entered before a pause.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		mTableView.mDataSource = this;
		mTableView.mDelegate   = this;
		
		if(mUser == null){
			mUser = new NeaGestUser();
		}
		
		loadHeader();
		
		loadData(false);
	}

	private void loadData(boolean removeAll) {
		// Ignored while a load or a registration is in progress. mLoadingData is cleared by a
		// successful data callback, a registration response or Annulla after a failed load.
		if(!mLoadingData){
			mLoadingData = true;
			// Set only by refresh. It drops the last reply and empties the table, then re-adds the
			// header before reloading. mUser and its field values are kept.
			if(removeAll){
				mUserWebResponse = null;
				mTableView.clear();
				loadHeader();
			}
			loadRegistrationData();
		}
	}
	
	/**
	 * Checks the fields of mUser in order and shows the first failure as an alert. If every check
	 * passes, it disables the form and sends the registration request.
	 */
	private void doRegistration(){
		
		NLKeyboardHelper.hideSoftKeyboard(getActivity());
        
		// Moving focus away fires the focus-loss listener of the field being edited. That listener
		// copies the typed text into mUser before the checks below read it.
		mTableView.requestFocus();
		
		// A tap while a load or a registration is running is ignored.
		if(mUser == null || mLoadingData){
			return;
		}
		
		if(NLStringHelper.isNullOrEmpty(mUser.nome)){
			NLDialogueHelper.alert(getActivity(), "Il campo Nome non può essere vuoto!");
			return;
		}
		if(NLStringHelper.isNullOrEmpty(mUser.cognome)){
			NLDialogueHelper.alert(getActivity(), "Il campo Cognome non può essere vuoto!");
			return;
		}
		if(NLStringHelper.isNullOrEmpty(mUser.username)){
			NLDialogueHelper.alert(getActivity(), "Il campo Username non può essere vuoto!");
			return;
		}
		// For example, "abc" fails here with the length message and "" also fails here, while a
		// null password skips this check and hits the empty-field message next.
		if(mUser.password != null && mUser.password.length() < 6){
			NLDialogueHelper.alert(getActivity(), "La Password non può contenete meno di 6 caratteri!");
			return;
		}
		if(NLStringHelper.isNullOrEmpty(mUser.password)){
			NLDialogueHelper.alert(getActivity(), "Il campo Password non può essere vuoto!");
			return;
		}
		if(NLStringHelper.isNullOrEmpty(mUser.confermaPassword)){
			NLDialogueHelper.alert(getActivity(), "Il campo Conferma Password non può essere vuoto!");
			return;
		}
		if(NLStringHelper.isNullOrEmpty(mUser.email)){
			NLDialogueHelper.alert(getActivity(), "Il campo Email non può essere vuoto!");
			return;
		}
		if(NLStringHelper.isNullOrEmpty(mUser.confermaEmail)){
			NLDialogueHelper.alert(getActivity(), "Il campo Conferma Email non può essere vuoto!");
			return;
		}
		// The address format and the equality of the two pairs are checked only after all required
		// fields are present.
		if(!NLStringHelper.isValidEmail(mUser.email)){
			NLDialogueHelper.alert(getActivity(), "Non hai inserito una Email valida!");
			return;
		}
		if(!mUser.password.equals(mUser.confermaPassword)){
			NLDialogueHelper.alert(getActivity(), "Le due password non coincidono!");
			return;
		}
		if(!mUser.email.equals(mUser.confermaEmail)){
			NLDialogueHelper.alert(getActivity(), "Le due email non coincidono!");
			return;
		}
		// The form is refused until the privacy checkbox is ticked.
		if(!mPrivacyPolicyAccepted){
			NLDialogueHelper.alert(getActivity(), "Devi acconsentire al trattamento dei dati personali!");
			return;
		}
		
		// Setting the flag before the call makes a second tap do nothing. The reply arrives in
		// asyncObjectReceived(NeaGestUserWebResponse), and a thrown exception goes to
		// manageException.
		mLoadingData = true;
		enableGUI(false);
		mProgress.setVisibility(ProgressBar.VISIBLE);
		try {
			NeaGestManager.getInstance().getUserRegistrationWithDelegate(getActivity(), this, mUser);
		}
		catch (Exception e) {
			manageException(e);
		}
		
	}
	
	/**
	 * Releases the form and keeps the reply. A null reply or a false result shows the server's
	 * errore, or a generic message when errore is missing. On success the user is saved, the form
	 * is reset and the app leaves this screen for the profile tab.
	 */
	@Override
	public void asyncObjectReceived(NeaGestUserWebResponse data) {
		mLoadingData = false;
		mProgress.setVisibility(ProgressBar.GONE);
		mUserWebResponse = data;
		mTableView.commit();
		enableGUI(true);
		if(data == null || !data.result){
			if(data == null || NLStringHelper.isNullOrEmpty(data.errore)){
				NLDialogueHelper.alert(getActivity(), "Errore durante la registrazione!");
			}
			else{
				NLDialogueHelper.alert(getActivity(), data.errore);
			}
		}
		else{
			// Resetting the consent means a later registration must tick the box again.
			mPrivacyPolicyAccepted = false;
			NeaGestManager.getInstance().setUserInfoOnUserDefaults(getActivity(), mUser);
			// The next onResume starts an empty NeaGestUser.
			mUser = null;
			try {
				// Removes this form from the tab stack and then shows the profile tab. Tab errors
				// go to the tab manager.
				NeaGestAppActivity.mTabManager.popCurrentFragment();
				NeaGestAppActivity.mTabManager.switchTabByTag(NeaGestFragmentsTabManager.mTabEnum.NeaGestProfile.toString(), true);
			} catch (NLFragmentsTabManagerException e) {
				NeaGestAppActivity.mTabManager.manageTabException(e);
			}
		}
	}

	/**
	 * Fetches nazioni and sessi. The delegate is built with this fragment, and the
	 * NeaGestUserRegistrationData overload below handles that data type.
	 */
	private void loadRegistrationData(){
		enableGUI(false);
		mProgress.setVisibility(ProgressBar.VISIBLE);
		NeaGestUserRegistrationDataDelegate delegate = new NeaGestUserRegistrationDataDelegate(this);
		NeaGestManager.getInstance().getUserRegistrationDataWithDelegate(getActivity(), delegate);
	}
	
	/**
	 * Loads the regioni for the nazione's id. The NeaGestRegione[] overload below handles the
	 * result.
	 */
	final void loadRegioniByNazione(NeaGestNazione nazione){
		enableGUI(false);
		mProgress.setVisibility(ProgressBar.VISIBLE);
		NeaGestUserRegistrationDataRegioniDelegate delegate = new NeaGestUserRegistrationDataRegioniDelegate(this);
		NeaGestManager.getInstance().getUserRegistrationDataRegioniWithDelegate(getActivity(), delegate, nazione.id);
	}
	
	/**
	 * Loads the province for the regione's id. The NeaGestProvincia[] overload below handles the
	 * result.
	 */
	final void loadProvinceByRegione(NeaGestRegione regione){
		enableGUI(false);
		mProgress.setVisibility(ProgressBar.VISIBLE);
		NeaGestUserRegistrationDataProvinceDelegate delegate = new NeaGestUserRegistrationDataProvinceDelegate(this);
		NeaGestManager.getInstance().getUserRegistrationDataProvinceWithDelegate(getActivity(), delegate, regione.id);
	}
	
	/**
	 * Loads the comuni for the provincia's id. The NeaGestComune[] overload below handles the
	 * result.
	 */
	final void loadComuniByProvincia(NeaGestProvincia provincia){
		enableGUI(false);
		mProgress.setVisibility(ProgressBar.VISIBLE);
		NeaGestUserRegistrationDataComuniDelegate delegate = new NeaGestUserRegistrationDataComuniDelegate(this);
		NeaGestManager.getInstance().getUserRegistrationDataComuniWithDelegate(getActivity(), delegate, provincia.id);
	}
	
	/**
	 * Handles the nazioni and sessi load. On failure the form stays disabled, and a dialog offers
	 * Ricarica to retry or Home to return to the profile tab. On success it stores both arrays and
	 * releases the form.
	 */
	public void asyncObjectReceived(NeaGestUserRegistrationData data) {
		if(data == null){
			NLDialogueHelper.confirm(getActivity(), "Caricamento Dati per la registrazione fallito" , "Ricarica", "Home", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					loadRegistrationData();
				}
			}, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						NeaGestAppActivity.mTabManager.popCurrentFragment();
						NeaGestAppActivity.mTabManager.switchTabByTag(NeaGestFragmentsTabManager.mTabEnum.NeaGestProfile.toString(), true);
					} catch (NLFragmentsTabManagerException e) {
						NeaGestAppActivity.mTabManager.manageTabException(e);
					}
				}
			});
		}
		else{
			// Only nazioni and sessi come from this load. The regioni, province and comuni arrays
			// stay as they were.
			mLoadingData = false;
			mProgress.setVisibility(ProgressBar.GONE);
			mNazioni = data.nazioni;
			mSessi   = data.sessi;
			refreshTable();
			enableGUI(true);
		}
	}

	public void asyncObjectReceived(NeaGestRegione[] data) {
		if(data == null){
			// The retry reads mUser.nazione when pressed. Annulla releases the form.
			NLDialogueHelper.confirm(getActivity(), "Caricamento Dati per la registrazione fallito", "Ricarica", "Annulla", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					loadRegioniByNazione(mUser.nazione);
				}
			}, mReleaseGUI);
		}
		else{
			mLoadingData = false;
			mProgress.setVisibility(ProgressBar.GONE);
			mRegioni = data;
			refreshTable();
			enableGUI(true);
		}
	}
	
	/**
	 * Handles the province load. The retry reads mUser.regione at the moment it is pressed.
	 */
	public void asyncObjectReceived(NeaGestProvincia[] data) {
		if(data == null){
			NLDialogueHelper.confirm(getActivity(), "Caricamento Dati per la registrazione fallito", "Ricarica", "Annulla", new DialogInterface.OnClickListener() {
			
				@Override
				public void onClick(DialogInterface dialog, int which) {
					loadProvinceByRegione(mUser.regione);
				}
			}, mReleaseGUI);
		}
		else{
			mLoadingData = false;
			mProgress.setVisibility(ProgressBar.GONE);
			mProvince = data;
			refreshTable();
			enableGUI(true);
		}
	}
	
	/**
	 * Handles the comuni load. The retry reads mUser.provincia at the moment it is pressed.
	 */
	public void asyncObjectReceived(NeaGestComune[] data) {
		if(data == null){
			NLDialogueHelper.confirm(getActivity(), "Caricamento Dati per la registrazione fallito", "Ricarica", "Annulla", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					loadComuniByProvincia(mUser.provincia);
				}
			}, mReleaseGUI);
		}
		else{
			mLoadingData = false;
			mProgress.setVisibility(ProgressBar.GONE);
			mComuni = data;
			refreshTable();
			enableGUI(true);
		}
	}
	
	/**
	 * Called after any change to mUser or to the lookup arrays. Both the row count and the cell
	 * contents are computed from them, so the rows are built again.
	 */
	public void refreshTable(){
		mTableView.commit();
		setupUI(mTableView);
	}
	
	/**
	 * A pull or refresh action reloads the base data and resets the table, but keeps the values
	 * entered.
	 */
	@Override
	public void refresh() {
		loadData(true);
	}
	
	/**
	 * Section 0 holds the fields, section 1 the privacy consent and section 2 the button.
	 */
	@Override
	public int getNumberOfSectionsInTableView(UITableView tableView) {
		return 3;
	}

	/**
	 * Logical fields 0 to 11 and 15 to 21 are always shown, which gives 19 rows. Regione (12),
	 * Provincia (13) and Comune (14) are added one at a time once the level above is chosen. For
	 * example, with nazione and regione set but no provincia there are 21 rows.
	 */
	@Override
	public int getNumberOfRowsInSection(int section) {
		
		if( section == 0 ){
			if( mUser != null ){
				if (mUser.nazione == null) {
					return 19; // senza regione, provincia e comune
				}
				else if (mUser.regione == null) {
					return 20; // senza provincia e comune
				}
				else if (mUser.provincia == null) {
					return 21; // senza comune
				}
				else {
					return 22; // tutti i campi
				}
			}
		}
		
		return 1;
	}
	
	@Override
	public UITableViewCell getCellForRowAtIndexPath(NLIndexPath indexPath) {
		// When mUser is null, section 0 reports one row, and that row gets the button cell.
		return (mUser != null && indexPath.section == 0 ? getUserRegistrationTextFieldViewCell(indexPath) : indexPath.section == 1 ? getUserRegistrationPrivacyPolicyViewCell() : getUserRegistrationButtonViewCell());
    }
	
	/**
	 * Builds a new field cell for each row. The visible row number is first mapped to a logical
	 * field index, and that index selects the hint, the input type, the stored value and a
	 * listener that writes back into mUser.
	 */
	private UITableViewCell getUserRegistrationTextFieldViewCell(NLIndexPath indexPath){
		
		LinearLayout view = (LinearLayout)mInflater.inflate(R.layout.neagest_edittext_view_cell, null);
		UITableViewCellView viewItem = new UITableViewCellView(view);
		viewItem.setClickable(false);
		
		EditText edit = (EditText) view.findViewById(R.id.EditText_simpleEditText);
		edit.setInputType(InputType.TYPE_CLASS_TEXT);
		edit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		
		int i = indexPath.row;
		
		// salta le righe di regione, provincia e comune finché non sono selezionabili
		if( (i > 11) && (mUser.nazione == null)){
			i += 3;
		}
		else if( (i > 12) && (mUser.regione == null)){
			i += 2;
		}
		else if( (i > 13) && (mUser.provincia == null)){
			i++;
		}
		
		switch (i) {
        case 0:
        	/* NOME */
        	edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
			edit.setHint("Nome (obbligatorio)");
			if(!NLStringHelper.isNullOrEmpty(mUser.nome)){
				edit.setText(mUser.nome);
			}
			// Text reaches mUser only when the field loses focus. Typed text is therefore stored
			// on the next focus change, such as the one doRegistration forces.
			edit.setOnFocusChangeListener(new OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(!hasFocus){
						final EditText editText = (EditText)v;
						mUser.nome = editText.getText().toString();
					}
				}
			});
			break;
        case 1:
        	/* COGNOME */
        	edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
			edit.setHint("Cognome (obbligatorio)");
			if(!NLStringHelper.isNullOrEmpty(mUser.cognome)){
				edit.setText(mUser.cognome);
			}
			edit.setOnFocusChangeListener(new OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(!hasFocus){
						final EditText editText = (EditText)v;
						mUser.cognome = editText.getText().toString();
					}
				}
			});
			break;
        case 2:
        	/* USERNAME */
			edit.setHint("Username (obbligatorio)");
			if(!NLStringHelper.isNullOrEmpty(mUser.username)){
				edit.setText(mUser.username);
			}
			edit.setOnFocusChangeListener(new OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(!hasFocus){
						final EditText editText = (EditText)v;
						mUser.username = editText.getText().toString();
					}
				}
			});
			break;
        case 3:
        	/* PASSWORD */
			edit.setHint("Password (obbligatorio)");
			edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			edit.setTypeface(Typeface.DEFAULT);
			if(!NLStringHelper.isNullOrEmpty(mUser.password)){
				edit.setText(mUser.password);
			}
			edit.setOnFocusChangeListener(new OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(!hasFocus){
						final EditText editText = (EditText)v;
						final String text = editText.getText().toString();
						// A password that is too short is still stored after the alert.
						// doRegistration refuses it later.
						if(text.length() < 6){
							NLDialogueHelper.alert(v.getContext(), "La Password non può contenete meno di 6 caratteri!");
						}
						mUser.password = text;
					}
				}
			});
			break;
        case 4:
        	/* CONFERMA PASSWORD */
			edit.setHint("Conferma Password (obbligatorio)");
			edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			edit.setTypeface(Typeface.DEFAULT);
			if(!NLStringHelper.isNullOrEmpty(mUser.confermaPassword)){
				edit.setText(mUser.confermaPassword);
			}
			edit.setOnFocusChangeListener(new OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(!hasFocus){
						final EditText editText = (EditText)v;
						final String text = editText.getText().toString();
						// The alert fires when no password has been stored yet or when the two
						// differ. The confirmation is stored either way.
						if(mUser.password == null || !mUser.password.equals(text)){
							NLDialogueHelper.alert(v.getContext(), "La due password non coincidono!");
						}
						mUser.confermaPassword = text;
					}
				}
			});
			break;
        case 5:
        	/* EMAIL */
			edit.setHint("Email (obbligatorio)");
			edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			if(!NLStringHelper.isNullOrEmpty(mUser.email)){
				edit.setText(mUser.email);
			}
			edit.setOnFocusChangeListener(new OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(!hasFocus){
						final EditText editText = (EditText)v;
						final String email = editText.getText().toString();
						// An invalid address is stored too, as shown, and doRegistration
						// refuses it.
						if(!NLStringHelper.isValidEmail(email)){
							NLDialogueHelper.alert(v.getContext(), "Non hai inserito una Email valida!");
						}
						mUser.email = email;
					}
				}
			});
			break;
        case 6:
        	/* CONFERMA EMAIL */
			edit.setHint("Conferma Email (obbligatorio)");
			edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			if(!NLStringHelper.isNullOrEmpty(mUser.confermaEmail)){
				edit.setText(mUser.confermaEmail);
			}
			edit.setOnFocusChangeListener(new OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(!hasFocus){
						final EditText editText = (EditText)v;
						final String text = editText.getText().toString();
						// Unlike the password check, no alert is shown while Email is still null.
						if(mUser.email != null && !mUser.email.equals(text)){
							NLDialogueHelper.alert(v.getContext(), "La due email non coincidono!");
						}
						mUser.confermaEmail = text;
					}
				}
			});
			break;
		case 7:
			/* RAGIONE SOCIALE */
			edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
			edit.setHint("Ragione Sociale");
			if(!NLStringHelper.isNullOrEmpty(mUser.ragioneSociale)){
				edit.setText(mUser.ragioneSociale);
			}
			edit.setOnFocusChangeListener(new OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(!hasFocus){
						EditText editText = (EditText)v;
						mUser.ragioneSociale = editText.getText().toString();
					}
				}
			});
			break;
		case 8:
			/* SESSO */
			mEditTxtGenere = edit;
			edit.setHint("Genere");
			if(mUser.sesso != null){
				edit.setText(mUser.sesso.sesso);
			}
			// Input type 0 keeps the keyboard closed, so this value comes only from the picker.
			// Both focus gain and click open it, since the first tap on the field may only move
			// focus to it.
			edit.setInputType(0);
			edit.setOnFocusChangeListener(new OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(hasFocus){
						showGeneriPickerDialog(v);
					}
				}
			});
			edit.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showGeneriPickerDialog(v);
				}
			});
			break;
		case 9:
			/* DATA NASCITA */
			edit.setHint("Data Nascita");
			if(mUser.dataNascita != null){
				// The stored Calendar is shown as a UTC date-time string. There is no listener
				// that reads typed text back, so only the date dialog changes dataNascita.
				edit.setText(NLDateHelper.getUTCDateTimeStringFromDate(mUser.dataNascita));
			}
			edit.setOnFocusChangeListener(new OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(hasFocus){
						showDatePickerDialog(v);
					}
				}
			});
			edit.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showDatePickerDialog(v);
				}
			});
			break;
		case 10:
			/* INDIRIZZO */
			edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
			edit.setHint("Indirizzo");
			if(!NLStringHelper.isNullOrEmpty(mUser.indirizzo)){
				edit.setText(mUser.indirizzo);
			}
			edit.setOnFocusChangeListener(new OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(!hasFocus){
						EditText editText = (EditText)v;
						mUser.indirizzo = editText.getText().toString();
					}
				}
			});
			break;
		case 11:
			/* NAZIONE */
			edit.setHint("Nazione");
			if(mUser.nazione != null){
				edit.setText(mUser.nazione.nome);
			}
			// Opens the nazioni picker on focus or click. The picker needs mNazioni from the base
			// load.
			edit.setInputType(0);
			edit.setOnFocusChangeListener(new OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(hasFocus){
						showNazioniPickerDialog(v);
					}
				}
			});
			edit.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showNazioniPickerDialog(v);
				}
			});
			break;
		case 12:
			/* REGIONE */
			edit.setHint("Regione");
			if(mUser.regione != null){
				edit.setText(mUser.regione.nome);
			}
			// This row exists only after a nazione is chosen, and that choice is also what starts
			// the regioni load.
			edit.setInputType(0);
			edit.setOnFocusChangeListener(new OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(hasFocus){
						showRegioniPickerDialog(v);
					}	
				}
			});
			edit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showRegioniPickerDialog(v);
				}
			});
			break;
		case 13:
			/* PROVINCIA */
			edit.setHint("Provincia");
			if(mUser.provincia != null){
				edit.setText(mUser.provincia.nome);
			}
			// This row exists only after a regione is chosen, and that choice is also what starts
			// the province load.
			edit.setInputType(0);
			edit.setOnFocusChangeListener(new OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(hasFocus){
						showProvincePickerDialog(v);
					}	
				}
			});
			edit.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showProvincePickerDialog(v);
				}
			});
			break;
		case 14:
			/* COMUNE */
			edit.setHint("Comune");
			if(mUser.comune != null){
				edit.setText(mUser.comune.nome);
			}
			// This row exists only after a provincia is chosen, and that choice is also what
			// starts the comuni load.
			edit.setInputType(0);
			edit.setOnFocusChangeListener(new OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(hasFocus){
						showComuniPickerDialog(v);
					}	
				}
			});
			edit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showComuniPickerDialog(v);
				}
			});
			break;
		case 15:
			/* CAP */
			edit.setHint("CAP");
			// CAP is limited to 5 characters and uses the phone keypad. Choosing a comune fills it
			// as well.
			InputFilter[] filters = new InputFilter[1];
			filters[0] = new InputFilter.LengthFilter(5);
			edit.setFilters(filters);
			edit.setInputType(InputType.TYPE_CLASS_PHONE);
			if(!NLStringHelper.isNullOrEmpty(mUser.cap)){
				edit.setText(mUser.cap);
			}
			edit.setOnFocusChangeListener(new OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(!hasFocus){
						EditText editText = (EditText)v;
						mUser.cap = editText.getText().toString();
					}	
				}
			});
			break;
		case 16:
			/* TELEFONO */
			edit.setHint("Telefono");
			edit.setInputType(InputType.TYPE_CLASS_PHONE);
			if(!NLStringHelper.isNullOrEmpty(mUser.telefono)){
				edit.setText(mUser.telefono);
			}
			edit.setOnFocusChangeListener(new OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(!hasFocus){
						EditText editText = (EditText)v;
						mUser.telefono = editText.getText().toString();
					}
				}
			});
			break;
		case 17:
			/* MOBILE */
			edit.setHint("Cellulare");
			edit.setInputType(InputType.TYPE_CLASS_PHONE);
			if(!NLStringHelper.isNullOrEmpty(mUser.mobile)){
				edit.setText(mUser.mobile);
			}
			edit.setOnFocusChangeListener(new OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(!hasFocus){
						EditText editText = (EditText)v;
						mUser.mobile = editText.getText().toString();
					}
				}
			});
			break;
		case 18:
			/* FAX */
			edit.setHint("Fax");
			edit.setInputType(InputType.TYPE_CLASS_PHONE);
			if(!NLStringHelper.isNullOrEmpty(mUser.fax)){
				edit.setText(mUser.fax);
			}
			edit.setOnFocusChangeListener(new OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(!hasFocus){
						EditText editText = (EditText)v;
						mUser.fax = editText.getText().toString();
					}
				}
			});
			break;
		case 19:
			/* CF */
			edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
			edit.setHint("CF");
			// CF is limited to 16 characters and typed in capitals.
			InputFilter[] cfFilters = new InputFilter[1];
			cfFilters[0] = new InputFilter.LengthFilter(16);
			edit.setFilters(cfFilters);
			if(!NLStringHelper.isNullOrEmpty(mUser.cf)){
				edit.setText(mUser.cf);
			}
			edit.setOnFocusChangeListener(new OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(!hasFocus){
						EditText editText = (EditText)v;
						mUser.cf = editText.getText().toString();
					}
				}
			});
			break;
		case 20:
			/* PIVA */
			edit.setHint("Partita Iva");
			// Partita Iva is limited to 11 characters and uses the phone keypad.
			InputFilter[] pivaFilters = new InputFilter[1];
			pivaFilters[0] = new InputFilter.LengthFilter(11);
			edit.setFilters(pivaFilters);
			edit.setInputType(InputType.TYPE_CLASS_PHONE);
			if(!NLStringHelper.isNullOrEmpty(mUser.piva)){
				edit.setText(mUser.piva);
			}
			edit.setOnFocusChangeListener(new OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(!hasFocus){
						EditText editText = (EditText)v;
						mUser.piva = editText.getText().toString();
					}
				}
			});
			break;
		case 21:
			/* SITO WEB */
			edit.setHint("Sito Web");
			edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
			if(!NLStringHelper.isNullOrEmpty(mUser.sitoWeb)){
				edit.setText(mUser.sitoWeb);
			}
			// As the last field it gets Done on the keyboard instead of Next.
			edit.setImeOptions(EditorInfo.IME_ACTION_DONE);
			edit.setOnFocusChangeListener(new OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(!hasFocus){
						EditText editText = (EditText)v;
						mUser.sitoWeb = editText.getText().toString();
					}
				}
			});
			break;	
		// Indexes above 21 cannot occur with at most 22 rows. Any other index returns an empty
		// edit cell.
		default:
			break;
		}
		
		return viewItem;
	}
	
	/**
	 * Builds the consent row. The checkbox is set from mPrivacyPolicyAccepted and writes each
	 * change back to it, and the button opens NeaGestPrivacyPolicyActivity.
	 */
	private UITableViewCell getUserRegistrationPrivacyPolicyViewCell(){
		
		LinearLayout view = (LinearLayout)mInflater.inflate(R.layout.neagest_privacy_policy_view_cell, null);
		UITableViewCellView viewItem = new UITableViewCellView(view);
		viewItem.setClickable(false);
		
		CheckBox checkBoxPrivacyPolicy = (CheckBox)view.findViewById(R.id.CheckBoxPrivacyPolicy);
		checkBoxPrivacyPolicy.setChecked(mPrivacyPolicyAccepted);
        checkBoxPrivacyPolicy.setOnCheckedChangeListener(new OnCheckedChangeListener() {
        	  @Override
        	  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        		  mPrivacyPolicyAccepted = isChecked;
        	  }
        });
        
        Button btnPrivacyPolicyRead = (Button)view.findViewById(R.id.ButtonPrivacyPolicyRead);
        btnPrivacyPolicyRead.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(), NeaGestPrivacyPolicyActivity.class);
				startActivity(intent);
			}
		});
        
		return viewItem;
	}
	
	/**
	 * Builds the Registrati row. Its label is set as a hint, and a click runs doRegistration.
	 */
	private UITableViewCell getUserRegistrationButtonViewCell(){
		
		LinearLayout view = (LinearLayout)mInflater.inflate(R.layout.neagest_button_view_cell, null);
		UITableViewCellView viewItem = new UITableViewCellView(view);
		
		Button registrati = (Button)view.findViewById(R.id.Button_simpleButton);
		registrati.setHint("Registrati");
		registrati.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doRegistration();
			}
		});
		
		return viewItem;
	}
	
	/**
	 * Only section 0 gets a header, titled Modulo Registrazione. The other sections return null.
	 */
	@Override
	public UITableViewCellView getViewForHeaderInSection(int section) {
		
		UITableViewCellView viewItem = null;
		
		if(section == 0){
			LinearLayout view = (LinearLayout)mInflater.inflate(R.layout.neagest_section_header_view, null);
			viewItem = new UITableViewCellView(view);
			TextView textView = (TextView)view.findViewById(R.id.TxtView_section_header);
			textView.setText("Modulo Registrazione");
		}
		
		return viewItem;
	}
	
	@Override
	public UITableViewCellView getViewForFooterInSection(int section) {
		return null;
	}
	
	/**
	 * Selecting the section 2 row also registers, so the row and its button both start
	 * doRegistration.
	 */
	@Override
	public void didSelectRowAtIndexPath(NLIndexPath indexPath) {
		if(indexPath.section == 2){
			doRegistration();
		}
	}
	
	/**
	 * Runs the base handling and then hides the spinner started by a request.
	 */
	@Override
	public void manageException(Exception e) {
		super.manageException(e);
		mProgress.setVisibility(ProgressBar.GONE);
	}
	
	/**
	 * Exceptions reported by NeaGestManager requests take the same path as synchronous ones.
	 */
	@Override
	public void asyncExceptionReceived(Exception e) {
		manageException(e);
	}
	
	/**
	 * Table errors go to the base handler only, and the spinner is left as it is.
	 */
	@Override
	public void manageUITableViewException(Exception e) {
		super.manageException(e);
	}
}
