/*
 * Shows the stored user's profile as a read-only table and lets the user edit and save it. On
 * resume it fetches the profile through NeaGestManager, keeps the server copy in mUserWebResponse
 * and an editable clone in mUser. The header icon first loads nations and genders to enter edit
 * mode, then validates mUser and sends it as the save. Static fields hold the user and the choice
 * lists so the nested picker dialogs can read and write them. Picking a nation, region or province
 * clears the levels below it and fetches the next list, and mEdit decides the row count, the cell
 * builder and whether a profile answer is a load or a save.
 */
package it.mivatra.neagestapp.activity.user;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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
import it.mivatra.neagestapp.R;
import it.mivatra.neagestapp.activity.cart.NeaGestBookingModuleActivity;
import it.mivatra.neagestapp.activity.cart.NeaGestBuyingModuleActivity;
import it.mivatra.neagestapp.activity.core.NeaGestRootUITableViewFragment;
import it.mivatra.neagestapp.core.NeaGestConfigManager;
import it.mivatra.neagestapp.core.NeaGestManager;
import it.mivatra.neagestapp.core.delegate.NeaGestObjectDelegate;
import it.mivatra.neagestapp.core.delegate.NeaGestUserProfileRegistrationDataComuniDelegate;
import it.mivatra.neagestapp.core.delegate.NeaGestUserProfileRegistrationDataDelegate;
import it.mivatra.neagestapp.core.delegate.NeaGestUserProfileRegistrationDataProvinceDelegate;
import it.mivatra.neagestapp.core.delegate.NeaGestUserProfileRegistrationDataRegioniDelegate;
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

/**
 * Acts as data source and delegate of its own UITableView, and receives both the profile load and
 * the profile save as NeaGestObjectDelegate answers. The other asyncObjectReceived overloads take
 * the results of the registration-data requests made through the delegate objects below.
 */
public class NeaGestUserProfileActivity extends NeaGestRootUITableViewFragment implements
		UITableViewDataSource, UITableViewDelegate, NeaGestObjectDelegate<NeaGestUserWebResponse> {

	/**
	 * True while the table shows editable fields. It is set when registration data arrives, and
	 * cleared by a failed registration-data load or by a save the server accepts. It also switches
	 * the header icon between edit and save.
	 */
	private boolean mEdit;
	
	/**
	 * Static so the static genere picker can write the chosen value straight into the field
	 * without rebuilding the table. It is assigned each time the genere cell is built.
	 */
	static EditText mEditGenere;
	/**
	 * These hold the region, province and comune fields of the last built table, so a picker
	 * opened after a list finishes loading gets a view argument.
	 */
	private EditText mEditRegione;
	private EditText mEditProvincia;
	private EditText mEditComune;

    /**
     * Static so the nested dialog fragments can re-apply the scroll offset after they rebuild the
     * table.
     */
    static ScrollView mScrollView;
    private ProgressBar mProgress;
    
    // user
	public static NeaGestUserWebResponse mUserWebResponse;
    /**
     * Editable copy of the profile, cloned from mUserWebResponse.user. The fields write into it as
     * they lose focus, and the save sends it. When null the table has no sections.
     */
    static NeaGestUser mUser;

    // dati registrazione
    static NeaGestNazione[] mNazioni;
    /**
     * Choice lists filled by the registration-data loads. Each picker maps its value straight to
     * an index in these arrays, so a picker shown for an array must see that array unchanged until
     * its positive button runs.
     */
    static NeaGestSesso[] mSessi;
    static NeaGestRegione[] mRegioni;
    static NeaGestProvincia[] mProvince;
    static NeaGestComune[] mComuni;

    /**
     * Each flag is set when a field gains focus while its list is still empty. The matching
     * asyncObjectReceived overload then opens that picker instead of only refreshing the table,
     * and clears the flag.
     */
    private boolean mShowComuni = false;
    private boolean mShowRegioni = false;
    private boolean mShowProvince = false;
    
    /**
     * Annulla in the retry dialog of a failed regioni, province or comuni load releases the
     * screen as a load that succeeds does.
     */
    private final DialogInterface.OnClickListener mReleaseGUI = new DialogInterface.OnClickListener() {
    	
    	@Override
    	public void onClick(DialogInterface dialog, int which) {
    		
    		mLoadingData = false;
    		mProgress.setVisibility(View.GONE);
    		
    		enableGUI(true);
    		
    	}
    };
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////ALERT DIALOG METHODS////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////////////////
	///////////////////////
	//Metodi di selezione//
	///////////////////////
	public void showNazioniPickerDialog(View v) {
		
		// mFragment gives the static dialog a way back to this instance, so that its positive
		// button can start the region load and rebuild the table.
		NazioniPickerDialogFragment newFragment = new NazioniPickerDialogFragment();
		newFragment.mFragment = this;
		newFragment.show(getActivity().getSupportFragmentManager(), "NeaGestUserProfileActivity-NazioniPicker");
	    	
	}
	
	/**
	 * Picker over mNazioni. Confirming a nation stores it in mUser, clears the dependent address
	 * fields when the nation changes, and starts the region load.
	 */
	public static final class NazioniPickerDialogFragment extends DialogFragment implements NumberPicker.OnValueChangeListener{

		public NeaGestUserProfileActivity mFragment;
		NumberPicker mNumberPicker;
		private AlertDialog mDialog = null;
		
		@Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) {
			
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			
			//il layout
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.neagest_number_picker_view, null);
		
			builder.setView(v)
				   .setTitle("Scegli Nazione")
				   
				   // Add action buttons
			       .setPositiveButton(R.string.imposta, new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        	   
			        	   // The picker runs from 0 to length - 1, and initDisplayedValues fills
			        	   // the labels in array order, so the value is the array index. For
			        	   // example, value 2 selects mNazioni[2].
			        	   NeaGestNazione nazioneSelected = mNazioni[mNumberPicker.getValue()];
			        	   
			        	   // The two nations are compared by nome. When the user had no nation, or
			        	   // picks a different one, the region, province, comune and cap are
			        	   // cleared. Otherwise lists loaded for the old nation could stay paired
			        	   // with the new one. Picking the same nation again keeps them.
			        	   if(mUser.nazione == null || !mUser.nazione.nome.equals(nazioneSelected.nome))
						   {
			        		   mUser.regione = null;
							   mUser.provincia = null;
							   mUser.comune = null;
							   mUser.cap = null;
						   }
			        	   
			        	   mUser.nazione = nazioneSelected;
			        	   
			        	   // mFragment is set only by showNazioniPickerDialog. A picker built any
			        	   // other way skips the load and the rebuild here, and keeps only the
			        	   // change to mUser.
			        	   if(mFragment != null){
			        		   
			        		   // The rebuild runs at once with the region still cleared. The row
			        		   // count moves from 18, with no nation, to 19, so the region field
			        		   // appears at row 11 while the region list loads behind the progress
			        		   // bar.
			        		   mFragment.loadRegioniByNazione(nazioneSelected);
			        		   mFragment.refreshTable();
			        		   
			        	   }
			        	   
			        	   // post a Runnable to keep the current scroll position
			        	    mScrollView.post(new Runnable() {
			        	        @Override
			        	        public void run() {
			        	            // getScrollY is read when the posted Runnable runs, after the
			        	            // table rebuild already queued on the same thread. The offset
			        	            // that is re-applied is therefore the one left once the new
			        	            // rows are in place.
			        	            mScrollView.scrollTo(0, mScrollView.getScrollY());
			        	        }
			        	    });
			        	   
			           }
			       })
			       .setNegativeButton(R.string.annulla, new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			               
			           }
			       });      
			
			mNumberPicker = (NumberPicker) v.findViewById(R.id.numberPicker);
			
			// The range matches the array bounds, so any value the picker can report is a valid
			// index into mNazioni.
			mNumberPicker.setMaxValue(mNazioni.length - 1);
			mNumberPicker.setMinValue(0);
			
			initDisplayedValues();
			
			// Preselects the nation whose id matches the configured default. It does not preselect
			// mUser.nazione, and falls back to position 0 when no id matches.
			int selectedNazionePos = this.getNazioneWithId(NeaGestConfigManager.getApiUserRegistrationNazioneDefaultId(getActivity()));
			
			mNumberPicker.setShowedValue(selectedNazionePos);
			
			mNumberPicker.setFocusable(true);
			mNumberPicker.setFocusableInTouchMode(true);
			mNumberPicker.setOnValueChangedListener(this);
			mDialog = builder.create();
			return mDialog;
	    }
		
		/**
		 * Ricerca l'indice della nazione con l'id indicato
		 * @param id
		 * @return l'indice della nazione corrispondente all'id, 0 se non trovata
		 */
		private int getNazioneWithId(String id){
			
			// The scan checks each nation in array order and returns the first whose id equals the
			// given one.
			for(int i = 0; i < mNazioni.length; i++){
				
				NeaGestNazione nazione = mNazioni[i];
				
				if(nazione.id.equals(id)){
					
					return i;
				}
					
			}
			
			return 0;
		}

		private void initDisplayedValues() {
			
		    // Builds one label per nation in array order, so the picker value and the mNazioni
		    // index point to the same entry.
		    String[] s = new String[mNazioni.length];
		    for (int i = 0; i < mNazioni.length; i++) {
		    	
		        s[i] = mNazioni[i].nome;
		    }
		    
		    mNumberPicker.setDisplayedValues(s);
		}

		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			
			// Shows the nation under the wheel as the dialog title while the user scrolls, before
			// anything is stored.
			NeaGestNazione nazioneSelected = mNazioni[picker.getValue()];
			mDialog.setTitle(nazioneSelected.nome);
			
		}
	}
	
	public void showRegioniPickerDialog(View v) {
		
		// Opened from the region field's focus and click listeners, and from
		// asyncObjectReceived(NeaGestRegione[]) when mShowRegioni was set.
		RegioniPickerDialogFragment newFragment = new RegioniPickerDialogFragment();
		newFragment.mFragment = this;
		newFragment.show(getActivity().getSupportFragmentManager(), "NeaGestUserProfileActivity-RegioniPicker");
	    	
	}
	
	/**
	 * Picker over mRegioni. Confirming clears the province, comune and cap when the region
	 * changes, keeps the nation, and loads the provinces of the chosen region.
	 */
	public static final class RegioniPickerDialogFragment extends DialogFragment implements NumberPicker.OnValueChangeListener{

		public NeaGestUserProfileActivity mFragment;
		NumberPicker mNumberPicker;
		AlertDialog mDialog = null;
		
		@Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) {
			
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			
			//il layout
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.neagest_number_picker_view, null);
		
			builder.setView(v)
				   .setTitle("Scegli Regione")
				   
				   // Add action buttons
			       .setPositiveButton(R.string.imposta, new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        	   
			        	   NeaGestRegione regioneSelected = mRegioni[mNumberPicker.getValue()];
			        	   
			        	   // The regions are compared by nome. For example, switching from one
			        	   // region to another nulls mUser.provincia, so getNumberOfRowsInSection
			        	   // returns 20 and the comune row is hidden until a province is picked.
			        	   if(mUser.regione == null || !mUser.regione.nome.equals(regioneSelected.nome))
						   {
							   mUser.provincia = null;
							   mUser.comune = null;
							   mUser.cap = null;
						   }
			        	   
			        	   mDialog.setTitle(regioneSelected.nome);
			        	   
			        	   mUser.regione = regioneSelected;
			        	   
			        	   if(mFragment != null){
			        		   
			        		   // After this the user has a region but no province, so the rebuild
			        		   // shows 20 rows. The province list arrives later through
			        		   // asyncObjectReceived(NeaGestProvincia[]).
			        		   mFragment.loadProvinceByRegione(regioneSelected);
			        		   mFragment.refreshTable();
			        		   
			        	   }
			        	   
			        	// post a Runnable to keep the current scroll position
			        	    mScrollView.post(new Runnable() {
			        	        @Override
			        	        public void run() {
			        	            mScrollView.scrollTo(0, mScrollView.getScrollY());
			        	        }
			        	    });
			        	   
			           }
			       })
			       .setNegativeButton(R.string.annulla, new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			               
			           }
			       });      
			
			mNumberPicker = (NumberPicker) v.findViewById(R.id.numberPicker);
			
			// The range follows mRegioni as it is when the dialog is created. Later replacements
			// of the static array are picked up only by the label refresh in onResume.
			mNumberPicker.setMaxValue(mRegioni.length - 1);
			mNumberPicker.setMinValue(0);
			
			initDisplayedValues();
			
			mNumberPicker.setFocusable(true);
			mNumberPicker.setFocusableInTouchMode(true);
			mNumberPicker.setOnValueChangedListener(this);
			mDialog = builder.create();
			return mDialog;
	    }
		
		@Override
		public void onResume(){
			
			super.onResume();
			// The labels are read again from the static array each time the dialog resumes, so
			// they match the list most recently loaded into mRegioni.
			initDisplayedValues();
			
		}

		private void initDisplayedValues() {
			
		    String[] s = new String[mRegioni.length];
		    for (int i = 0; i < mRegioni.length; i++) {
		    	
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
	
	public void showProvincePickerDialog(View v) {
		
		ProvincePickerDialogFragment newFragment = new ProvincePickerDialogFragment();
		newFragment.mFragment = this;
		newFragment.show(getActivity().getSupportFragmentManager(), "NeaGestUserProfileActivity-ProvincePicker");
	    	
	}
	
	/**
	 * Picker over mProvince. Confirming clears the comune and cap when the province changes, and
	 * starts the comune load for the chosen province.
	 */
	public static final class ProvincePickerDialogFragment extends DialogFragment implements NumberPicker.OnValueChangeListener{

		public NeaGestUserProfileActivity mFragment;
		NumberPicker mNumberPicker;
		AlertDialog mDialog = null;
		
		@Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) {
			
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			
			//il layout
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.neagest_number_picker_view, null);
		
			builder.setView(v)
				   .setTitle("Scegli Provincia")
				   
				   // Add action buttons
			       .setPositiveButton(R.string.imposta, new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        	   
			        	   NeaGestProvincia provinciaSelected = mProvince[mNumberPicker.getValue()];
			        	   
			        	   // The provinces are compared by nome. A different province drops the
			        	   // comune and cap because they belong to the old province's list.
			        	   if(mUser.provincia == null || !mUser.provincia.nome.equals(provinciaSelected.nome))
						   {
							   mUser.comune = null;
							   mUser.cap = null;
						   }
			        	   
						   mDialog.setTitle(provinciaSelected.nome);
			        	   
			        	   mUser.provincia = provinciaSelected;
			        	   
			        	   if(mFragment != null){
			        		   
			        		   // With a province set, the edit table shows all 21 rows, including
			        		   // the comune field, while the comune list loads.
			        		   mFragment.loadComuniByProvincia(provinciaSelected);
			        		   mFragment.refreshTable();
			        		   
			        	   }
			        	   
			        	// post a Runnable to keep the current scroll position
			        	    mScrollView.post(new Runnable() {
			        	        @Override
			        	        public void run() {
			        	            mScrollView.scrollTo(0, mScrollView.getScrollY());
			        	        }
			        	    });
			        	   
			           }
			       })
			       .setNegativeButton(R.string.annulla, new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			               
			           }
			       });      
			
			mNumberPicker = (NumberPicker) v.findViewById(R.id.numberPicker);
			
			mNumberPicker.setMaxValue(mProvince.length - 1);
			mNumberPicker.setMinValue(0);
			
			initDisplayedValues();
			
			mNumberPicker.setFocusable(true);
			mNumberPicker.setFocusableInTouchMode(true);
			mNumberPicker.setOnValueChangedListener(this);
			mDialog = builder.create();
			return mDialog;
	    }
		
		@Override
		public void onResume(){
			
			super.onResume();
			initDisplayedValues();
			
		}

		private void initDisplayedValues() {
			
		    String[] s = new String[mProvince.length];
		    for (int i = 0; i < mProvince.length; i++) {
		    	
		        s[i] = mProvince[i].nome;
		    }
		    
		    mNumberPicker.setDisplayedValues(s);
		}

		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			
			NeaGestProvincia provinciaSelected = mProvince[picker.getValue()];
			mDialog.setTitle(provinciaSelected.nome);
			
		}
	}
	
	public void showComuniPickerDialog(View v) {
		
		ComuniPickerDialogFragment newFragment = new ComuniPickerDialogFragment();
		newFragment.mFragment = this;
		newFragment.show(getActivity().getSupportFragmentManager(), "NeaGestUserProfileActivity-ComuniPicker");
	    	
	}
	
	/**
	 * Picker over mComuni. Confirming sets both the comune and its cap, then rebuilds the table.
	 * It starts no further load, since the comune is the last level.
	 */
	public static final class ComuniPickerDialogFragment extends DialogFragment implements NumberPicker.OnValueChangeListener{

		public NeaGestUserProfileActivity mFragment;
		NumberPicker mNumberPicker;
		AlertDialog mDialog = null;
		
		@Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) {
			
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			
			//il layout
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.neagest_number_picker_view, null);
		
			builder.setView(v)
				   .setTitle("Scegli Comune")
				   // Add action buttons
			       .setPositiveButton(R.string.imposta, new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        	   
			        	   NeaGestComune comuneSelected = mComuni[mNumberPicker.getValue()];
			        	   
			        	   mDialog.setTitle(comuneSelected.nome);
			        	   
			        	   mUser.comune = comuneSelected;
			        	   
			        	   // The cap is taken from the chosen comune, so the CAP field shows it
			        	   // after the rebuild. The user can still overwrite it there.
			        	   mUser.cap = comuneSelected.cap;
			        	   
			        	   if(mFragment != null){
			        		   
			        		   mFragment.refreshTable();
			        		   
			        	   }
			        	   
			        	// post a Runnable to keep the current scroll position
			        	    mScrollView.post(new Runnable() {
			        	        @Override
			        	        public void run() {
			        	            mScrollView.scrollTo(0, mScrollView.getScrollY());
			        	        }
			        	    });
			        	   
			           }
			       })
			       .setNegativeButton(R.string.annulla, new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			               
			           }
			       });      
			
			mNumberPicker = (NumberPicker) v.findViewById(R.id.numberPicker);
			
			mNumberPicker.setMaxValue(mComuni.length - 1);
			mNumberPicker.setMinValue(0);
			
			initDisplayedValues();
			
			mNumberPicker.setFocusable(true);
			mNumberPicker.setFocusableInTouchMode(true);
			mNumberPicker.setOnValueChangedListener(this);
			mDialog = builder.create();
			return mDialog;
	    }

		private void initDisplayedValues() {
			
		    String[] s = new String[mComuni.length];
		    for (int i = 0; i < mComuni.length; i++) {
		    	
		        s[i] = mComuni[i].nome;
		    }
		    
		    mNumberPicker.setDisplayedValues(s);
		}
		
		@Override
		public void onResume(){
			
			super.onResume();
			initDisplayedValues();
			
		}

		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			
			NeaGestComune comuneSelected = mComuni[picker.getValue()];
			mDialog.setTitle(comuneSelected.nome);
			
		}
	}
	
	public void showGeneriPickerDialog(View v) {
		
	    // This dialog gets no reference to the fragment. It updates mUser and the field held in
	    // mEditGenere directly, so no table rebuild happens after a genere is picked.
	    DialogFragment newFragment = new GeneriPickerDialogFragment();
	    newFragment.show(getActivity().getSupportFragmentManager(), "NeaGestUserProfileActivity-GeneriPicker");
	    	
	}
	
	public static final class GeneriPickerDialogFragment extends DialogFragment implements NumberPicker.OnValueChangeListener{

		NumberPicker mNumberPicker;
		private AlertDialog mDialog = null;
		
		@Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) {
			
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			
			//il layout
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.neagest_number_picker_view, null);
		
			builder.setView(v)
				   .setTitle("Scegli Genere")
				   
				   // Add action buttons
			       .setPositiveButton(R.string.imposta, new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        	   
			        	   NeaGestSesso sessoSelected = mSessi[mNumberPicker.getValue()];
							
			        	   mUser.sesso = sessoSelected;
						   // This line needs mEditGenere to have been set by building the genere
						   // cell. The dialog can only be reached from that cell.
						   mEditGenere.setText(mUser.sesso.sesso);
			        	   
			        	// post a Runnable to keep the current scroll position
			        	    mScrollView.post(new Runnable() {
			        	        @Override
			        	        public void run() {
			        	            mScrollView.scrollTo(0, mScrollView.getScrollY());
			        	        }
			        	    });
			        	   
			           }
			       })
			       .setNegativeButton(R.string.annulla, new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			               
			           }
			       });      
			
			mNumberPicker = (NumberPicker) v.findViewById(R.id.numberPicker);
			
			mNumberPicker.setMaxValue(mSessi.length - 1);
			mNumberPicker.setMinValue(0);
			
			initDisplayedValues();
			
			mNumberPicker.setFocusable(true);
			mNumberPicker.setFocusableInTouchMode(true);
			mNumberPicker.setOnValueChangedListener(this);
			mDialog = builder.create();
			return mDialog;
	    }

		private void initDisplayedValues() {
			
		    String[] s = new String[mSessi.length];
		    for (int i = 0; i < mSessi.length; i++) {
		    	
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
	
	/////////////////////////////
	//Metodi di richiesta dati//
	////////////////////////////
	public void showDatePickerDialog(View v) {
		
		// The date picker writes the chosen birth date into mUser and then rebuilds the table
		// through mFragment.
		DataNascitaPickerFragment newFragment = new DataNascitaPickerFragment();
		newFragment.mFragment = this;
		newFragment.show(getActivity().getSupportFragmentManager(), "NeaGestUserProfileActivity-UserDateBornPicker");
	    	
	}
	
	public static class DataNascitaPickerFragment extends DialogFragment
			implements DatePickerDialog.OnDateSetListener {

		public NeaGestUserProfileActivity mFragment;
		
		@Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) {
			
			Calendar calendar = null;
			
			// The picker starts from the stored birth date when there is one. Otherwise it starts
			// from the current date.
			if(mUser != null && mUser.dataNascita != null){
				
				calendar = mUser.dataNascita;
				
			}
			else{
				
				// Use the current date as the default date in the picker
				calendar = Calendar.getInstance();
			}
			
			// The stored calendar is switched to UTC before year, month and day are read, so that
			// the picker shows the same date the table shows through getUTCDateTimeStringFromDate.
			calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
			
			int year = calendar.get(Calendar.YEAR);
		    int month = calendar.get(Calendar.MONTH);
		    int day = calendar.get(Calendar.DAY_OF_MONTH);

		    // Create a new instance of DatePickerDialog and return it
		    return new DatePickerDialog(getActivity(), this, year, month, day);
	    }

		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			
			// A new UTC calendar replaces the stored one. DatePicker and Calendar both count
			// months from zero, so picking 5 March 1990 arrives as (1990, 2, 5) and is passed on
			// unchanged. The time of day is then zeroed to hour 0, minute 0, second 0.
			mUser.dataNascita = Calendar.getInstance();
			mUser.dataNascita.setTimeZone(TimeZone.getTimeZone("UTC"));
        	 
			mUser.dataNascita.set(year, month, day);
			mUser.dataNascita.set(Calendar.HOUR_OF_DAY, 0);
			mUser.dataNascita.set(Calendar.MINUTE, 0);
			mUser.dataNascita.set(Calendar.SECOND, 0);
			
			// When mFragment is set, the rebuild redraws the date field from the new value.
			if(mFragment != null){
        		   
        		   mFragment.refreshTable();
        	   }
			
			// post a Runnable to keep the current scroll position
    	    mScrollView.post(new Runnable() {
    	        @Override
    	        public void run() {
    	            mScrollView.scrollTo(0, mScrollView.getScrollY());
    	        }
    	    });
			
		}
		
	}
	
	/**
	 * Entered from the header icon outside edit mode. It blocks the GUI and shows progress but
	 * does not set mLoadingData. The answer goes to
	 * asyncObjectReceived(NeaGestUserRegistrationData), which releases the GUI.
	 */
	private void loadRegistrationData(){
		
		//progress bar
		enableGUI(false);
    	mProgress.setVisibility(View.VISIBLE);
		
		NeaGestUserProfileRegistrationDataDelegate delegate = new NeaGestUserProfileRegistrationDataDelegate(this);
		
		NeaGestManager.getInstance().getUserRegistrationDataWithDelegate(getActivity(), delegate);
			
	}
	
    /**
     * The nation must be non-null, because its id is sent. The answer goes to
     * asyncObjectReceived(NeaGestRegione[]), and a failure there offers a retry that calls this
     * again with mUser.nazione.
     */
    final void loadRegioniByNazione(NeaGestNazione nazione){
    	
    	//progress bar
    	enableGUI(false);
    	mProgress.setVisibility(View.VISIBLE);
		
		NeaGestUserProfileRegistrationDataRegioniDelegate delegate = new NeaGestUserProfileRegistrationDataRegioniDelegate(this);
		
		NeaGestManager.getInstance().getUserRegistrationDataRegioniWithDelegate(getActivity(), delegate, nazione.id);
    	
    }
    
    /**
     * Same pattern for provinces. The region must be non-null, and the answer goes to
     * asyncObjectReceived(NeaGestProvincia[]).
     */
    final void loadProvinceByRegione(NeaGestRegione regione){
    	
    	//progress bar
    	enableGUI(false);
    	mProgress.setVisibility(View.VISIBLE);
		
		NeaGestUserProfileRegistrationDataProvinceDelegate delegate = new NeaGestUserProfileRegistrationDataProvinceDelegate(this);
		
		NeaGestManager.getInstance().getUserRegistrationDataProvinceWithDelegate(getActivity(), delegate, regione.id);
    	
    }
    
    /**
     * Same pattern for comuni. The province must be non-null, and the answer goes to
     * asyncObjectReceived(NeaGestComune[]).
     */
    final void loadComuniByProvincia(NeaGestProvincia provincia){
    	
    	//progress bar
		enableGUI(false);
    	mProgress.setVisibility(View.VISIBLE);
		
		NeaGestUserProfileRegistrationDataComuniDelegate delegate = new NeaGestUserProfileRegistrationDataComuniDelegate(this);
		
		NeaGestManager.getInstance().getUserRegistrationDataComuniWithDelegate(getActivity(), delegate, provincia.id);
    	
    }
	
    /**
     * Null data means the load failed. The table stays read-only and an alert explains why. In
     * both cases the progress bar and the GUI are released at the end.
     */
    public void asyncObjectReceived(NeaGestUserRegistrationData data)
    {
    	if(data == null){
    		
    		NLDialogueHelper.alert(getActivity(), "Caricamento Dati per la modifica del profilo fallito");
    		
    		mEdit = false;
    		
    	}
    	else{
    		
    		// mEdit is set before refreshTable so the rebuild uses the edit cell builder, the edit
    		// row count and the save icon in the header.
    		mEdit = true;
    		
    		// Only nations and genders come with this data. Regions, provinces and comuni are
    		// fetched on demand when a higher level is chosen or an empty field is focused.
    		mNazioni = data.nazioni;
    		mSessi = data.sessi;
    		
    		refreshTable();
    		
    	}
    	
    	//progress bar
		mLoadingData = false;
    	mProgress.setVisibility(View.GONE);
		
		enableGUI(true);
    	
    }
    
    /**
     * On failure the GUI stays disabled while the retry dialog is shown. Ricarica starts the same
     * request again, and Annulla runs mReleaseGUI. On success the region list is stored, and
     * either the pending picker opens or the table is rebuilt.
     */
    public void asyncObjectReceived(NeaGestRegione[] data)
    {
    	if(data == null){
    		
    		NLDialogueHelper.confirm(getActivity(), "Caricamento Dati per la registrazione fallito", "Ricarica", "Annulla", 
            		new DialogInterface.OnClickListener() {

        				@Override
        				public void onClick(DialogInterface dialog, int which) {
        					
        					// The retry reads mUser.nazione at click time. Annulla releases the
        					// progress bar and the disabled GUI.
        					loadRegioniByNazione(mUser.nazione);
        					
        				}
                	}, 
                	mReleaseGUI);
    		
    	}
    	else{
    		
    		//progress bar
    		mLoadingData = false;
    		mProgress.setVisibility(View.GONE);
    		
    		// The array is replaced before the picker is opened, so the dialog builds its range
    		// and labels from the new list.
    		mRegioni = data;
        	
    		// The flag clears before the picker is shown, so a later region load that no field
    		// asked for only rebuilds the table.
    		if(mShowRegioni){
    			
    			mShowRegioni = false;
    			showRegioniPickerDialog(mEditRegione);
    			
    		}
    		else{
    			
    			refreshTable();
    			
    		}
    		
    		enableGUI(true);
        	
    	}
    	
    }
    
    public void asyncObjectReceived(NeaGestProvincia[] data)
    {
    	if(data == null){
    		
    		// The retry reads mUser.regione at click time, so it uses whatever region is stored
    		// when the user presses Ricarica.
    		NLDialogueHelper.confirm(getActivity(), "Caricamento Dati per la registrazione fallito", "Ricarica", "Annulla", 
            		new DialogInterface.OnClickListener() {

        				@Override
        				public void onClick(DialogInterface dialog, int which) {
        					
        					loadProvinceByRegione(mUser.regione);
        					
        				}
                	}, 
                	mReleaseGUI);
    		
    	}
    	else{
    		
    		//progress bar
    		mLoadingData = false;
    		mProgress.setVisibility(View.GONE);
    		
    		// With mShowProvince set the picker is opened in place of a table rebuild. In either
    		// branch the GUI is released afterwards.
    		mProvince = data;
        	
    		if(mShowProvince){
    			
    			showProvincePickerDialog(mEditProvincia);
    			mShowProvince = false;
    		}
    		else{
    			
    			refreshTable();
    			
    		}
    		
    		enableGUI(true);
        	
    	}
    	
    }
    
    public void asyncObjectReceived(NeaGestComune[] data)
    {
    	if(data == null){
    		
    		// The retry reads mUser.provincia at click time. Annulla releases the progress bar and
    		// the GUI through mReleaseGUI.
    		NLDialogueHelper.confirm(getActivity(), "Caricamento Dati per la registrazione fallito", "Ricarica", "Annulla", 
            		new DialogInterface.OnClickListener() {

        				@Override
        				public void onClick(DialogInterface dialog, int which) {
        					
        					loadComuniByProvincia(mUser.provincia);
        					
        				}
                	}, 
                	mReleaseGUI);
    		
    	}
    	else{
    		
    		//progress bar
    		mLoadingData = false;
    		mProgress.setVisibility(View.GONE);
    		
    		// A comune list that arrives after a focus on an empty comune field opens the picker
    		// at once. Otherwise the table is rebuilt so the comune row reflects the cleared
    		// value.
    		mComuni = data;
        	
    		if(mShowComuni){
    			
    			showComuniPickerDialog(mEditComune);
    			mShowComuni = false;
    		}
    		else{
    			
    			refreshTable();
    			
    		}
    		
    		enableGUI(true);
        	
    	}
    	
    }
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////FINE ALERT DIALOG METHODS///////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////////////////////
	
	public void refreshTable(){
        
        //view
        mTableView.commit();
        //now setUpUI
        setupUI(mTableView);
        
	}
	
	/**
	 * Validates mUser and sends it as the profile save. Each failed check shows one alert and
	 * stops, so the user sees only the first problem.
	 */
	private void doRegistration(){
		
        // Fields copy their text into mUser only when they lose focus. Hiding the keyboard and
        // moving focus to the table makes the field being typed in give up focus, so its value is
        // in mUser before it is checked.
        NLKeyboardHelper.hideSoftKeyboard(getActivity());
        
        mTableView.requestFocus();
		
		// Nothing is sent while another request is marked as loading, or when no profile has been
		// loaded into mUser.
		if(mUser != null && !mLoadingData){
			
			if(NLStringHelper.isNullOrEmpty(mUser.nome))
			{
				NLDialogueHelper.alert(getActivity(), "Il campo Nome non può essere vuoto!");
			}
			else if(NLStringHelper.isNullOrEmpty(mUser.cognome))
			{
				NLDialogueHelper.alert(getActivity(), "Il campo Cognome non può essere vuoto!");
			}
			
			else{
				// An empty password counts as no password change and skips the three password
				// checks. A non-empty one must have at least 6 characters and match the
				// confirmation.
				if(!NLStringHelper.isNullOrEmpty(mUser.password))
				{
					// For example, "abc12" has length 5 and is refused. "abc123" passes this check
					// and goes on to the confirmation checks.
					if(mUser.password.length() < 6)
					{
						NLDialogueHelper.alert(getActivity(), "La Password non può contenete meno di 6 caratteri!");
						return;
					}
					
					else if(NLStringHelper.isNullOrEmpty(mUser.confermaPassword))
					{
						NLDialogueHelper.alert(getActivity(), "Il campo Conferma Password non può essere vuoto!");
						return;
					}
					else if(!mUser.password.equals(mUser.confermaPassword))
			        {
						NLDialogueHelper.alert(getActivity(), "Le due password non coincidono!");
		        		return;
			        }
				}
				
				// The email checks run only when mUser.email differs from the server copy.
				// TextUtils.equals treats two nulls as equal, so a profile with no email that
				// stays empty skips them. Any change must be non-empty, confirmed, valid and
				// identical to the confirmation.
				if(!TextUtils.equals(mUser.email, mUserWebResponse.user.email))
				{
					if(NLStringHelper.isNullOrEmpty(mUser.email))
					{
						NLDialogueHelper.alert(getActivity(), "Il campo Email non può essere vuoto!");
						return;
					}
					
					else if(NLStringHelper.isNullOrEmpty(mUser.confermaEmail))
					{
						NLDialogueHelper.alert(getActivity(), "Il campo Conferma Email non può essere vuoto!");
						return;
					}
					
					else if(!NLStringHelper.isValidEmail(mUser.email))
					{
						NLDialogueHelper.alert(getActivity(), "Non hai inserito una Email valida!");
						return;
					}
					
					else if(!mUser.email.equals(mUser.confermaEmail))
			        {
						NLDialogueHelper.alert(getActivity(), "Le due email non coincidono!");
		        		return;
			        }
				}
				
				//deve passare tutti i controlli allora fa la chiamata
				//progress bar
				mLoadingData = true;
	        	
				// The GUI stays disabled until the answer reaches
				// asyncObjectReceived(NeaGestUserWebResponse) or manageException runs.
				enableGUI(false);
	        	mProgress.setVisibility(View.VISIBLE);
				
		        try{
		        	
		        	// mEdit is still true here, so the answer takes the save branch of
		        	// asyncObjectReceived.
		        	NeaGestManager.getInstance().getUserRegistrationWithDelegate(getActivity(), this, mUser);
		        	
		        }
		        catch(Exception ex){
		        	
		        	// An exception thrown while starting the request resets mLoadingData and
		        	// releases the GUI through this class's override.
		        	manageException(ex);
		        	
		        }
				
			}
			
		}
		
	}
	
    ///////////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////NEAGESTECORE/////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////////////////
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		
		super.onCreateView(inflater, container, savedInstanceState);
		
        View view = inflater.inflate(R.layout.neagest_activity_ui_tableview, container, false);
        
        // The scroll view goes into the static field that the dialog fragments use to restore the
        // offset.
        mScrollView = (ScrollView) view.findViewById(R.id.ScrollView_tableview);
        mTableView = (UITableView) view.findViewById(R.id.TableView_tableview);
        mProgress = (ProgressBar) view.findViewById(R.id.ProgresBar_tableview);
        
        mProgress.setVisibility(View.GONE);
		// Each newly created view starts read-only. The following onResume then takes the loadData
		// branch.
		mEdit = false;
                
        return view;
        
    }
	
	@Override
	public void onResume(){
		
		super.onResume();
		
    	// The table's data source and delegate are assigned before loadHeader and any commit, so
    	// the table asks this fragment for its sections and cells.
    	mTableView.mDataSource = this;
    	mTableView.mDelegate = this;
    	
    	loadHeader();
    	
    	// While editing, a reload's answer would be taken for the save's and end the edits. The
    	// table is drawn again from mUser instead, as the pause cleared its images, and the GUI
    	// is released from a request that the pause cut off.
    	if(mEdit){
    		
    		refreshTable();
    		mProgress.setVisibility(View.GONE);
    		enableGUI(true);
    		
    	}
    	else{
    		
    		loadData(false);
    		
    	}
		
	}
	
    /**
     * Starts a profile fetch unless one is already marked as loading, so overlapping calls are
     * dropped. With removeAll the old response and rows are cleared, and the fetch then blocks the
     * GUI as on a first load.
     */
    private void loadData(boolean removeAll){
		
    	if(!mLoadingData){
    		
    		mLoadingData = true;
    		
    		if(removeAll){
    			
				//clear
    			mUserWebResponse = null;
    			// mUserWebResponse is nulled before doUserAuthentication runs, which makes that
    			// method take its blocking branch.
    			mTableView.clear();
    			
				//reload header
				loadHeader();
    			
    		}
			
    		//async task
    		doUserAuthentication();
    		
    	}
    
    }
    
    /**
     * When no profile is loaded yet, the GUI is blocked behind the progress bar. When one is
     * loaded, the table is committed from current data and stays usable while the new profile is
     * fetched.
     */
    private void doUserAuthentication(){
    	
    	//progress bar
    	
    	if(mUserWebResponse == null){
    		
    		//no profile data loaded yet - blocks UI
    		enableGUI(false);
    		mProgress.setVisibility(View.VISIBLE);
    		
    	}
    	else{
    		
        	mTableView.commit();
    		
    	}
    	
        try{
        	
            // The request carries the user stored on the device. updateLocalUser writes the new
            // password there first when a save changed it.
            NeaGestUser userInfo = NeaGestManager.getInstance().getUserInfoFromUserDefaults(getActivity());
            
            // This fragment is the delegate, so the answer arrives at
            // asyncObjectReceived(NeaGestUserWebResponse), and errors arrive at
            // asyncExceptionReceived.
            NeaGestManager.getInstance().getUserProfileWithDelegate(getActivity(), this, userInfo);
        	
        }
        catch(Exception ex){
        	
        	manageException(ex);
        	
        }
		
	}
	
	@Override
	public void refresh() {
		
		// Outside edit mode a refresh drops the current profile and fetches it again. During edit
		// it does nothing, so pending changes in mUser stay in place.
		if(!mEdit){
			
			loadData(true);
			
		}

	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////EXCEPTION HANDLING///////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void manageException(Exception ex){
		
		// After the parent's handling, the loading flag is cleared, the progress bar hidden and
		// the GUI released, so another request can start.
		super.manageException(ex);
		
		//progress bar
		mLoadingData = false;
    	mProgress.setVisibility(View.GONE);
		
		enableGUI(true);
		
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////NEAGESTEOBJECTDELEGATE///////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void asyncExceptionReceived(Exception ex) {
		
		this.manageException(ex);
		
	}

	/**
	 * Handles both the profile load and the save. Which one it is depends on mEdit: false means a
	 * load, true means a save of mUser.
	 */
	@Override
	public void asyncObjectReceived(NeaGestUserWebResponse object) {
		
		//progress bar
		mLoadingData = false;
    	mProgress.setVisibility(View.GONE);
    	
		// A null answer, or one with result false, is an error. The server's errore text is shown
		// when present; otherwise a generic message is shown.
		if(object == null || !object.result){
			
	        if(object == null || NLStringHelper.isNullOrEmpty(object.errore))
	        {
	            NLDialogueHelper.alert(getActivity(), "Errore durante la richiesta del profilo.");
	        }
	        else
	        {
	        	NLDialogueHelper.alert(getActivity(), object.errore);
	        }
	        
	        // A failed load leaves mUser null, which makes getNumberOfSectionsInTableView return
	        // 0, so the commit empties the table. A failed save keeps the edits, to save again.
	        if(!mEdit){
	        	
	        	mUser = null;
	        	
	        }
	        
	        // The commit runs after mUser may have been cleared, so the table matches the state
	        // left by the error.
	        mTableView.commit();
	        
	        enableGUI(true);
			
		}
		else{
			
			if(!mEdit){
				
	        	// The server copy feeds the read-only cells, and the clone is what the edit cells
	        	// change. Edits then never touch the values shown outside edit mode.
	        	mUserWebResponse = object;
	    		mUser = (NeaGestUser) mUserWebResponse.user.clone();
	    		
	    		//la password della copia in modifica parte vuota
	    		if(mUser != null){
	    			
	    			// Clearing the password makes the edit form start with an empty password
	    			// field. doRegistration reads an empty password as no change.
	    			mUser.password = "";
	    			
	    		}
	    		
	    		mTableView.commit();
	    		
	    		enableGUI(true);
			}
			else{
				
				//aggiornamento su risorsa locale di NeaGestUser
				updateLocalUser();
				// mEdit is cleared before the reload, so the reload's answer takes the load branch
				// and the table returns to read-only.
				mEdit = false;
				loadData(true);
				
			}
        	
		}
		
	}
	
	//aggiorna i dati utente salvati in locale se è stata modificata la password
	public void updateLocalUser(){
		
		// Writes mUser to the device store only for the same non-empty username, when both
		// passwords are non-empty and differ. For example, the same username with stored "old123"
		// and new "new456" is written. An empty new password leaves the store as it is.
		NeaGestUser localUser = NeaGestManager.getInstance().getUserInfoFromUserDefaults(getActivity());
		
		if(mUser != null && localUser != null &&
				!NLStringHelper.isNullOrEmpty(mUser.password) && !NLStringHelper.isNullOrEmpty(localUser.password)
     		   && !NLStringHelper.isNullOrEmpty(mUser.username) && !NLStringHelper.isNullOrEmpty(localUser.username)
     		   && mUser.username.equals(localUser.username) && !mUser.password.equals(localUser.password)){

			NeaGestManager.getInstance().setUserInfoOnUserDefaults(getActivity(), mUser);
			
		}
		
	}
	
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////UITABLEVIEWDATASOURCE////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public int getNumberOfSectionsInTableView(UITableView tableView) {

		// No profile means no sections and an empty table. With a login caller set there is an
		// extra first section for the booking button.
		if(mUser != null){
			return NeaGestAppActivity.mLoginCaller != null?2:1;
		}
		
		return 0;
	}
	
	@Override
	public int getNumberOfRowsInSection(int section) {

		//sezione con il pulsante per continuare la prenotazione
		if(NeaGestAppActivity.mLoginCaller != null && section == 0) return 1;
		
		//edit
    	if(mEdit){
    		
    		// nazione non impostata
    		if(mUser.nazione == null){
    			
    			// Without a nation, the region, province and comune rows are hidden, so 21 - 3 =
    			// 18 rows. This count must agree with the offset in
    			// getUserRegistrationTextFieldViewCell.
    			return 18; 
    			
    		}
    		
    		//manca la regione impostata
    		else if(mUser.regione == null){
    			
    			// A nation but no region hides province and comune: 21 - 2 = 19 rows.
    			return 19;
    			
    		}
    		
    		//provincia impostata: tutti i campi
    		else if(mUser.provincia != null){
    			
    			// A province set shows every edit row, field types 0 to 20.
    			return 21;
    			
    		}
    		
    	}
		
		//numero di campi di UITableViewCellView presenti in UITableViewCell
		return 20;
	
	}
	
	@Override
	public UITableViewCell getCellForRowAtIndexPath(NLIndexPath indexPath) {

		//sezione con il pulsante per continuare la prenotazione
		if(NeaGestAppActivity.mLoginCaller != null && indexPath.section == 0) 
			return getBookingSummaryButtonViewCell();
    	else{
    		
    		//edit settings
    		if(mEdit) return getUserRegistrationTextFieldViewCell(indexPath);
    		
    	}
    	
    	// Both row builders take the row index as the field position. In the booking layout they
    	// are reached with section 1 rows.
    	return getProfileSummaryViewCell(indexPath);
    	
	}
	
	//riepilogo dati utente read-only
    private UITableViewCell getProfileSummaryViewCell(NLIndexPath indexPath)
    {
        // Read-only rows show values from mUserWebResponse.user, the server copy, not the edited
        // mUser. Empty values leave the content text blank.
        LinearLayout view = (LinearLayout)mInflater.inflate(R.layout.neagest_summary_view_cell, null);
        
        UITableViewCellView viewItem = new UITableViewCellView(view);
        viewItem.setClickable(false);
        
        TextView txtLabel = (TextView)view.findViewById(R.id.TxtView_summaryLabel);
    	TextView txtContent = (TextView)view.findViewById(R.id.TxtView_summaryContent);
    	txtContent.setTextColor(Color.BLACK);
        
        // The row index selects the field directly. Rows 0 to 19 cover every case, and any other
        // index gives a cell with no label.
        switch (indexPath.row) {
		
        case 0:
        	
        	txtLabel.setText("Nome");
            if(!NLStringHelper.isNullOrEmpty(mUserWebResponse.user.nome))
	        {
	        	txtContent.setText(mUserWebResponse.user.nome);
	        }
        	
			break;
			
        case 1:
        	
        	txtLabel.setText("Cognome");
	        if(!NLStringHelper.isNullOrEmpty(mUserWebResponse.user.cognome))
	        {
	        	txtContent.setText(mUserWebResponse.user.cognome);
	        }
        	
			break;
			
        case 2:
        	
        	txtLabel.setText("Username");
	        if(!NLStringHelper.isNullOrEmpty(mUserWebResponse.user.username))
	        {
	        	txtContent.setText(mUserWebResponse.user.username);
	        }
        	
			break;
			
        case 3:
        	
        	txtLabel.setText("Email");
	        if(!NLStringHelper.isNullOrEmpty(mUserWebResponse.user.email))
	        {
	        	txtContent.setText(mUserWebResponse.user.email);
	        }
        	
			break;
			
        case 4:
        	
        	txtLabel.setText("Ragione Sociale");
	        if(!NLStringHelper.isNullOrEmpty(mUserWebResponse.user.ragioneSociale))
	        {
	        	txtContent.setText(mUserWebResponse.user.ragioneSociale);
	        }
        	
			break;
			
        case 5:
        	
        	txtLabel.setText("Genere");
            
            if(mUserWebResponse.user.sesso != null) txtContent.setText(mUserWebResponse.user.sesso.sesso);
        	
			break;
			
        case 6:
        	
        	txtLabel.setText("Data Nascita");
            
            // The birth date is formatted in UTC, the same zone the date picker uses when it
            // stores it.
            if(mUserWebResponse.user.dataNascita != null) 
            	txtContent.setText(NLDateHelper.getUTCDateTimeStringFromDate(mUserWebResponse.user.dataNascita));
        	
			break;
			
        case 7:
        	
        	txtLabel.setText("Indirizzo");
	        if(!NLStringHelper.isNullOrEmpty(mUserWebResponse.user.indirizzo))
	        {
	        	txtContent.setText(mUserWebResponse.user.indirizzo);
	        }
        	
			break;
		
        case 8:
        	
        	txtLabel.setText("Nazione");
            
            if(mUserWebResponse.user.nazione != null) txtContent.setText(mUserWebResponse.user.nazione.nome);
        	
			break;
            
        case 9:
        	
        	txtLabel.setText("Regione");
            
            if(mUserWebResponse.user.regione != null) txtContent.setText(mUserWebResponse.user.regione.nome);
        	
			break;
			
        case 10:
        	
        	txtLabel.setText("Provincia");
            
            if(mUserWebResponse.user.provincia != null) txtContent.setText(mUserWebResponse.user.provincia.nome);
        	
			break;
			
        case 11:
        	
        	txtLabel.setText("Comune");
            
            if(mUserWebResponse.user.comune != null) txtContent.setText(mUserWebResponse.user.comune.nome);
        	
			break;
			
        case 12:
        	
        	txtLabel.setText("CAP");
	        if(!NLStringHelper.isNullOrEmpty(mUserWebResponse.user.cap))
	        {
	            txtContent.setText(mUserWebResponse.user.cap);
	        }
        	
			break;
			
        case 13:
        	
        	txtLabel.setText("Telefono");
	        if(!NLStringHelper.isNullOrEmpty(mUserWebResponse.user.telefono))
	        {
	        	txtContent.setText(mUserWebResponse.user.telefono);
	        }
        	
			break;
			
        case 14:
        	
        	txtLabel.setText("Cellulare");
	        if(!NLStringHelper.isNullOrEmpty(mUserWebResponse.user.mobile))
	        {
	        	txtContent.setText(mUserWebResponse.user.mobile);
	        }
        	
			break;
			
        case 15:
        	
        	txtLabel.setText("Fax");
	        if(!NLStringHelper.isNullOrEmpty(mUserWebResponse.user.fax))
	        {
	        	txtContent.setText(mUserWebResponse.user.fax);
	        }
        	
			break;
			
        case 16:
        	
        	txtLabel.setText("CF");
	        if(!NLStringHelper.isNullOrEmpty(mUserWebResponse.user.cf))
	        {
	        	txtContent.setText(mUserWebResponse.user.cf);
	        }
        	
			break;
			
        case 17:
        	
        	txtLabel.setText("Partita Iva");
	        if(!NLStringHelper.isNullOrEmpty(mUserWebResponse.user.piva))
	        {
	        	txtContent.setText(mUserWebResponse.user.piva);
	        }
        	
			break;
			
        case 18:
        	
        	txtLabel.setText("Sito Web");
	        if(!NLStringHelper.isNullOrEmpty(mUserWebResponse.user.sitoWeb))
	        {
	        	txtContent.setText(mUserWebResponse.user.sitoWeb);
	        }
        	
			break;
			
        case 19:
        	
        	txtLabel.setText("Punti");
            
            // Missing or empty punti is displayed as "0" instead of being left blank.
            if(!NLStringHelper.isNullOrEmpty(mUserWebResponse.user.punti))
            	txtContent.setText(mUserWebResponse.user.punti);
            else txtContent.setText("0");
        	
			break;

		default:
			break;
			
		}

        return viewItem;
    }
    
    //dati modificabili durante l'edit
    private UITableViewCell getUserRegistrationTextFieldViewCell(NLIndexPath indexPath)
    {
        // Every edit row reuses one EditText layout. The switch below sets the hint, input type,
        // initial text and listeners for the field type.
        LinearLayout view = (LinearLayout)mInflater.inflate(R.layout.neagest_edittext_view_cell, null);
        
        UITableViewCellView viewItem = new UITableViewCellView(view);
        viewItem.setClickable(false);
        
        EditText edit = (EditText)view.findViewById(R.id.EditText_simpleEditText);
        edit.setInputType(InputType.TYPE_CLASS_TEXT);
        // Each field defaults to Next on the keyboard. Only the last field, Sito Web, switches to
        // Done.
        edit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
    	
    	//offset sui nomi campi
    	int cellType = indexPath.row;
    	
    	// This maps a visible row to a field type by skipping the hidden rows. With no nation, row
    	// 11 maps to type 14 (CAP) and row 17 to type 20. With a region but no province, row 13
    	// maps to type 14, so comune (type 13) is skipped. The else-if chain applies exactly one
    	// offset.
    	if(cellType > 10 && mUser.nazione == null) cellType+=3;
    	else if(cellType > 11 && mUser.regione == null) cellType+=2;
    	else if(cellType > 12 && mUser.provincia == null) cellType+=1;
    	
        edit.setTextColor(Color.BLACK);
        
        switch (cellType) {
		
        case 0:
    		
        	edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
    		edit.setHint("Nome");
    		if(!NLStringHelper.isNullOrEmpty(mUser.nome))
            {
    			edit.setText(mUser.nome);
            }
    		
    		// The value is copied into mUser only when the field loses focus. Text typed without
    		// leaving the field reaches mUser only through the focus change forced in
    		// doRegistration.
    		edit.setOnFocusChangeListener(new OnFocusChangeListener() {
    			
    			@Override
    			public void onFocusChange(View v, boolean hasFocus) {
    				
    				//uscito
    				if(!hasFocus){
    					
    					EditText editText = (EditText)v;
        				
        				mUser.nome = editText.getText().toString();
    					
    				}
    				
    			}
    		});
    		
			break;
			
		case 1:
    		
			edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
    		edit.setHint("Cognome");
    		if(!NLStringHelper.isNullOrEmpty(mUser.cognome))
            {
    			edit.setText(mUser.cognome);
            }
    		
    		edit.setOnFocusChangeListener(new OnFocusChangeListener() {
    			
    			@Override
    			public void onFocusChange(View v, boolean hasFocus) {
    				
    				//uscito
    				if(!hasFocus){
    					
    					EditText editText = (EditText)v;
        				
        				mUser.cognome = editText.getText().toString();
    					
    				}
    				
    			}
    		});
    		
			break;
			
		case 2:
    		
			edit.setHint("Password");
			// The password variation masks the typed characters.
			edit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
    		if(!NLStringHelper.isNullOrEmpty(mUser.password))
            {
    			edit.setText(mUser.password);
            }
    		
    		edit.setOnFocusChangeListener(new OnFocusChangeListener() {
    			
    			@Override
    			public void onFocusChange(View v, boolean hasFocus) {
    				
    				//uscito
    				if(!hasFocus){
    					
    					EditText editText = (EditText)v;
        				String text = editText.getText().toString();
        				
        				// A non-empty password shorter than 6 characters triggers an alert but is
        				// still stored. doRegistration refuses it later. An empty field raises no
        				// alert.
        				if(text.length() > 0 && text.length() < 6){
        					
                    		NLDialogueHelper.alert(v.getContext(), "La Password non può contenete meno di 6 caratteri!");
                    		
        				}
                		
        				mUser.password = text;
    					
    				}
    				
    			}
    		});
        	
			break;
			
		case 3:
			
			edit.setHint("Conferma Password");
			edit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
    		if(!NLStringHelper.isNullOrEmpty(mUser.confermaPassword))
            {
    			edit.setText(mUser.confermaPassword);
            }
    		
    		edit.setOnFocusChangeListener(new OnFocusChangeListener() {
    			
    			@Override
    			public void onFocusChange(View v, boolean hasFocus) {
    				
    				//uscito
    				if(!hasFocus){
    					
    					EditText editText = (EditText)v;
        				String text = editText.getText().toString();
        				
        				// The confirmation is compared with mUser.password as it stands when this
        				// field loses focus. A mismatch alerts but is stored anyway, and
        				// doRegistration repeats the check.
        				if(mUser.password != null && !mUser.password.equals(text)){
        					
                    		NLDialogueHelper.alert(v.getContext(), "La due password non coincidono!");
                    		
        				}
        				
                		mUser.confermaPassword = text;
    					
    				}
    				
    			}
    		});
        	
			break;
			
		case 4:
			
			edit.setHint("Email");
			edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    		if(!NLStringHelper.isNullOrEmpty(mUser.email))
            {
    			edit.setText(mUser.email);
            }
    		
    		edit.setOnFocusChangeListener(new OnFocusChangeListener() {
    			
    			@Override
    			public void onFocusChange(View v, boolean hasFocus) {
    				
    				//uscito
    				if(!hasFocus){
    					
    					EditText editText = (EditText)v;
        				String email = editText.getText().toString();
        				
        				// An invalid email is stored too, as the field shows it, and
        				// doRegistration refuses it.
        				if(!NLStringHelper.isValidEmail(email)){
        					
                    		NLDialogueHelper.alert(v.getContext(), "Non hai inserito una Email valida!");
                    		
        				}
        				mUser.email = email;
    					
    				}
    				
    			}
    		});
			
			
			break;
			
		case 5:
			
			edit.setHint("Conferma Email");
			edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    		if(!NLStringHelper.isNullOrEmpty(mUser.confermaEmail))
            {
    			edit.setText(mUser.confermaEmail);
            }
    		
    		edit.setOnFocusChangeListener(new OnFocusChangeListener() {
    			
    			@Override
    			public void onFocusChange(View v, boolean hasFocus) {
    				
    				//uscito
    				if(!hasFocus){
    					
    					EditText editText = (EditText)v;
    					String text = editText.getText().toString();
    					
    					// This compares against mUser.email, which changes only when the email
    					// field loses focus.
    					if(mUser.email != null && !mUser.email.equals(text)){
        					
                    		NLDialogueHelper.alert(v.getContext(), "La due email non coincidono!");
                    		
        				}
        				
    					mUser.confermaEmail = text;
    					
    				}
    				
    			}
    		});
			
			break;
			
	case 6:
    		
			edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
    		edit.setHint("Ragione Sociale");
    		if(!NLStringHelper.isNullOrEmpty(mUser.ragioneSociale))
            {
    			edit.setText(mUser.ragioneSociale);
            }
    		edit.setOnFocusChangeListener(new OnFocusChangeListener() {
    			
    			@Override
    			public void onFocusChange(View v, boolean hasFocus) {
    				
    				//uscito
    				if(!hasFocus){
    					
    					EditText editText = (EditText)v;
        				
        				mUser.ragioneSociale = editText.getText().toString();
    					
    				}
    				
    			}
    		});
    		
			break;
			
		case 7:
    		
			// The field is kept in the static mEditGenere so the genere picker can update its text
			// directly.
			mEditGenere = edit;
			
			edit.setHint("Genere");
    		if(mUser.sesso != null)
            {
    			edit.setText(mUser.sesso.sesso);
            }
    		
    		// TYPE_NULL keeps the soft keyboard from opening. The value can only change through
    		// the picker.
    		edit.setInputType(InputType.TYPE_NULL);
    		edit.setOnFocusChangeListener(new OnFocusChangeListener() {
    			
    			@Override
    			public void onFocusChange(View v, boolean hasFocus) {
    				
    				//entrato nel campo
    				if(hasFocus){
    					
    					// Gaining focus opens the picker. The click listener covers taps on a
    					// field that already has focus, since those raise no focus change.
    					showGeneriPickerDialog(v);
    					
    				}
    				
    			}
    		});
    		
    		edit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					showGeneriPickerDialog(v);
				
				}
			});
    		
			break;
			
		case 8:
    		
			edit.setHint("Data Nascita");
    		
    		if(mUser.dataNascita != null)
            {
    			// The date is shown in the same UTC format as the read-only table.
    			edit.setText(NLDateHelper.getUTCDateTimeStringFromDate(mUser.dataNascita));
            }
    		// The date field keeps the default text input type, so here too the focus and click
    		// listeners open the date picker.
    		edit.setOnFocusChangeListener(new OnFocusChangeListener() {
    			
    			@Override
    			public void onFocusChange(View v, boolean hasFocus) {
    				
    				//entrato nel campo
    				if(hasFocus){
    					
    					showDatePickerDialog(v);
    					
    				}
    				
    			}
    		});
    		
    		edit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					showDatePickerDialog(v);
				
				}
			});
    		
			break;
			
	case 9:
    		
			edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
    		edit.setHint("Indirizzo");
    		if(!NLStringHelper.isNullOrEmpty(mUser.indirizzo))
            {
    			edit.setText(mUser.indirizzo);
            }
    		edit.setOnFocusChangeListener(new OnFocusChangeListener() {
    			
    			@Override
    			public void onFocusChange(View v, boolean hasFocus) {
    				
    				//uscito
    				if(!hasFocus){
    					
    					EditText editText = (EditText)v;
        				
        				mUser.indirizzo = editText.getText().toString();
    					
    				}
    				
    			}
    		});
    		
			break;
			
	case 10:
    		
			edit.setHint("Nazione");
    		
			if(mUser.nazione != null){
				
				edit.setText(mUser.nazione.nome);
				
			}
    		
    		// TYPE_NULL keeps the keyboard closed. Nations are already loaded with the
    		// registration data, so this picker opens directly without a load.
    		edit.setInputType(InputType.TYPE_NULL);
    		edit.setOnFocusChangeListener(new OnFocusChangeListener() {
    			
    			@Override
    			public void onFocusChange(View v, boolean hasFocus) {
    				
    				//entrato nel campo
    				if(hasFocus){
    					
    					showNazioniPickerDialog(v);
    					
    				}
    				
    			}
    		});
    		
    		edit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					showNazioniPickerDialog(v);
				
				}
			});
    		
			break;
			
		case 11:
			
			// Kept so asyncObjectReceived(NeaGestRegione[]) has this field to pass when it opens
			// the deferred picker.
			mEditRegione = edit;
    		
			edit.setHint("Regione");
    		
			if(mUser.regione != null){
				
				edit.setText(mUser.regione.nome);
				
			}
    		
    		edit.setInputType(InputType.TYPE_NULL);
    		
    		edit.setOnFocusChangeListener(new OnFocusChangeListener() {
    			
    			@Override
    			public void onFocusChange(View v, boolean hasFocus) {
    				
    				//entrato nel campo
    				if(hasFocus){
    					
    					//abbiamo le regioni arrivate dal server
    					if(mRegioni != null && mRegioni.length != 0){
    						
    						// A region list already received from the server is shown at once.
    						showRegioniPickerDialog(v);
    						
    					}
    					else{
    						
    						// With no list yet, the flag marks the picker as pending and the
    						// region load starts. The answer then opens the picker. This branch
    						// needs mUser.nazione, which is set whenever this row is visible.
    						mShowRegioni = true;
    						loadRegioniByNazione(mUser.nazione);
    						
    					}
    					
    				}
    				
    			}
    		});
    		
    		edit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// A tap opens the picker without the list check that the focus listener makes.
					showRegioniPickerDialog(v);
				
				}
			});
    		
			break;
			
		case 12:
			
			mEditProvincia = edit;
    		
			edit.setHint("Provincia");
    		
			if(mUser.provincia != null){
				
				edit.setText(mUser.provincia.nome);
				
			}
    		
    		edit.setInputType(InputType.TYPE_NULL);
    		
    		edit.setOnFocusChangeListener(new OnFocusChangeListener() {
    			
    			@Override
    			public void onFocusChange(View v, boolean hasFocus) {
    				
    				//entrato nel campo
    				if(hasFocus){
    					
    					//abbiamo le province arrivate dal server
    					if(mProvince != null && mProvince.length != 0){
    						
    						showProvincePickerDialog(v);
    						
    					}
    					else{
    						
    						mShowProvince = true;
    						// Same deferred pattern for provinces. mShowProvince makes
    						// asyncObjectReceived(NeaGestProvincia[]) open the picker when the
    						// list arrives.
    						loadProvinceByRegione(mUser.regione);
    						
    					}
    					
    				}
    				
    			}
    		});

    		edit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					showProvincePickerDialog(v);
				
				}
			});
			
			break;
			
		case 13:
			
			mEditComune = edit;
    		
			edit.setHint("Comune");
    		
			if(mUser.comune != null){
				
				edit.setText(mUser.comune.nome);
				
			}
    		
    		edit.setInputType(InputType.TYPE_NULL);
    		
    		edit.setOnFocusChangeListener(new OnFocusChangeListener() {
    			
    			@Override
    			public void onFocusChange(View v, boolean hasFocus) {
    				
    				//entrato nel campo
    				if(hasFocus){
    					
    					//abbiamo i comuni arrivati dal server
    					if(mComuni != null && mComuni.length != 0){
    						
    						showComuniPickerDialog(v);
    						
    					}
    					else{
    						
    						mShowComuni = true;
    						// Same deferred pattern for comuni. The row exists only when a
    						// province is set, so mUser.provincia is non-null here.
    						loadComuniByProvincia(mUser.provincia);
    						
    					}
    					
    				}
    				
    			}
    		});
    		
    		edit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					showComuniPickerDialog(v);
				
				}
			});
			
			break;
			
		case 14:
			
			edit.setHint("CAP");
			
			// filters is declared in this case. The switch block scope lets cases 18 and 19 reuse
			// the name, and each assigns it before use. The CAP is limited to 5 characters.
			InputFilter[] filters = new InputFilter[1];
			filters[0] = new InputFilter.LengthFilter(5);
			edit.setFilters(filters);
			
			// The phone input class brings up a numeric keypad, and the length filter stops input
			// after 5 characters.
			edit.setInputType(InputType.TYPE_CLASS_PHONE);
    		if(!NLStringHelper.isNullOrEmpty(mUser.cap))
            {
    			edit.setText(mUser.cap);
            }
    		edit.setOnFocusChangeListener(new OnFocusChangeListener() {
    			
    			@Override
    			public void onFocusChange(View v, boolean hasFocus) {
    				
    				//uscito
    				if(!hasFocus){
    					
    					EditText editText = (EditText)v;
        				
        				mUser.cap = editText.getText().toString();
    					
    				}
    				
    			}
    		});
    		
			break;
			
	case 15:
    		
			edit.setHint("Telefono");
			
			edit.setInputType(InputType.TYPE_CLASS_PHONE);
    		if(!NLStringHelper.isNullOrEmpty(mUser.telefono))
            {
    			edit.setText(mUser.telefono);
            }
    		edit.setOnFocusChangeListener(new OnFocusChangeListener() {
    			
    			@Override
    			public void onFocusChange(View v, boolean hasFocus) {
    				
    				//uscito
    				if(!hasFocus){
    					
    					EditText editText = (EditText)v;
        				
        				mUser.telefono = editText.getText().toString();
    					
    				}
    				
    			}
    		});
    		
			break;
			
	case 16:
    		
			edit.setHint("Cellulare");
			
			edit.setInputType(InputType.TYPE_CLASS_PHONE);
    		if(!NLStringHelper.isNullOrEmpty(mUser.mobile))
            {
    			edit.setText(mUser.mobile);
            }
    		edit.setOnFocusChangeListener(new OnFocusChangeListener() {
    			
    			@Override
    			public void onFocusChange(View v, boolean hasFocus) {
    				
    				//uscito
    				if(!hasFocus){
    					
    					EditText editText = (EditText)v;
        				
        				mUser.mobile = editText.getText().toString();
    					
    				}
    				
    			}
    		});
    		
			break;
			
	case 17:
    		
			edit.setHint("Fax");
			
			edit.setInputType(InputType.TYPE_CLASS_PHONE);
    		if(!NLStringHelper.isNullOrEmpty(mUser.fax))
            {
    			edit.setText(mUser.fax);
            }
    		edit.setOnFocusChangeListener(new OnFocusChangeListener() {
    			
    			@Override
    			public void onFocusChange(View v, boolean hasFocus) {
    				
    				//uscito
    				if(!hasFocus){
    					
    					EditText editText = (EditText)v;
        				
        				mUser.fax = editText.getText().toString();
    					
    				}
    				
    			}
    		});
    		
			break;
			
	case 18:
			
			edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
    		edit.setHint("CF");
    		
			filters = new InputFilter[1];
			// Input stops at 16 characters, and CAP_CHARACTERS asks the keyboard for capitals.
			filters[0] = new InputFilter.LengthFilter(16);
			edit.setFilters(filters);
			
    		if(!NLStringHelper.isNullOrEmpty(mUser.cf))
            {
    			edit.setText(mUser.cf);
            }
    		edit.setOnFocusChangeListener(new OnFocusChangeListener() {
    			
    			@Override
    			public void onFocusChange(View v, boolean hasFocus) {
    				
    				//uscito
    				if(!hasFocus){
    					
    					EditText editText = (EditText)v;
        				
        				mUser.cf = editText.getText().toString();
    					
    				}
    				
    			}
    		});
    		
			break;
			
	case 19:
    		
			edit.setHint("Partita Iva");
			
			filters = new InputFilter[1];
			// Input stops at 11 characters, entered on the phone keypad.
			filters[0] = new InputFilter.LengthFilter(11);
			edit.setFilters(filters);
			
			edit.setInputType(InputType.TYPE_CLASS_PHONE);
    		if(!NLStringHelper.isNullOrEmpty(mUser.piva))
            {
    			edit.setText(mUser.piva);
            }
    		edit.setOnFocusChangeListener(new OnFocusChangeListener() {
    			
    			@Override
    			public void onFocusChange(View v, boolean hasFocus) {
    				
    				//uscito
    				if(!hasFocus){
    					
    					EditText editText = (EditText)v;
        				
        				mUser.piva = editText.getText().toString();
    					
    				}
    				
    			}
    		});
    		
			break;
			
	case 20:
    		
			edit.setHint("Sito Web");
			
			edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
    		if(!NLStringHelper.isNullOrEmpty(mUser.sitoWeb))
            {
    			edit.setText(mUser.sitoWeb);
            }
    		// The last field gets Done instead of Next, since no later field takes focus.
    		edit.setImeOptions(EditorInfo.IME_ACTION_DONE);
    		edit.setOnFocusChangeListener(new OnFocusChangeListener() {
    			
    			@Override
    			public void onFocusChange(View v, boolean hasFocus) {
    				
    				//uscito
    				if(!hasFocus){
    					
    					EditText editText = (EditText)v;
        				
        				mUser.sitoWeb = editText.getText().toString();
    					
    				}
    				
    			}
    		});
    		
			break;

		default:
			break;
			
		}
    	
    	return viewItem;
    }
    
    private UITableViewCell getBookingSummaryButtonViewCell()
    {
        // Builds the one row of the section shown while a login caller is set. The button
        // continues into the booking or buying module.
        LinearLayout view = (LinearLayout)mInflater.inflate(R.layout.neagest_button_view_cell, null);
    
        UITableViewCellView viewItem = new UITableViewCellView(view);
        Button prenota = (Button) view.findViewById(R.id.Button_simpleButton);
        
        // The label is set as a hint, so it shows as hint text on the button.
        prenota.setHint("Continua Prenotazione");
        
        prenota.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				
				Fragment fragment = null;
				
				// The booking module is chosen only when the caller is the booking module. Any
				// other non-null caller leads to the buying module.
				if(NeaGestAppActivity.mLoginCaller != null && NeaGestAppActivity.mLoginCaller.equals(NeaGestAppActivity.NeaGestLoginCaller.NeaGestBookingModule))
				{
					fragment = Fragment.instantiate(getActivity(), NeaGestBookingModuleActivity.class.getName(), null);
				}
				else
				{
					fragment = Fragment.instantiate(getActivity(), NeaGestBuyingModuleActivity.class.getName(), null);
				}
				
				try
				{
					// The top two fragments of the tab stack are removed before the module is
					// shown. mLoginCaller is cleared before showFragment, so later tables drop the
					// extra button section. A tab-manager exception skips the remaining steps and
					// goes to manageTabException.
					NeaGestAppActivity.mTabManager.popCurrentFragment();
					NeaGestAppActivity.mTabManager.popCurrentFragment();
					NeaGestAppActivity.mLoginCaller = null;
					NeaGestAppActivity.mTabManager.showFragment(fragment, true);
				}
				catch(NLFragmentsTabManagerException ex)
				{
					NeaGestAppActivity.mTabManager.manageTabException(ex);
				}
			}
		});
        
        return viewItem;
    
    }
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////UITABLEVIEWDELEGATE//////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////////////////
    
    @Override
	public UITableViewCellView getViewForHeaderInSection(int section) {
		
		//sezione UserProfile
		if(section == 0)
		{
			// Only section 0 gets a header. When a login caller is set, that is the section
			// holding the booking button.
			RelativeLayout view = (RelativeLayout)mInflater.inflate(R.layout.neagest_section_header_view_profile, null);
	        
			UITableViewCellView viewItem = new UITableViewCellView(view);
	        
			TextView txtView = (TextView) view.findViewById(R.id.TxtView_section_header);
	        txtView.setText("Profilo");
	        
	        ImageView imgView = (ImageView) view.findViewById(R.id.ImageView_profile_edit);
	        // The icon reflects the mode when the header is built: save while editing, edit
	        // otherwise. Each refreshTable or loadHeader builds it again.
	        if(mEdit){
	        	
	        	imgView.setBackgroundResource(R.drawable.ic_menu_save);
	        	
	        }
	        else{
	        	
	        	imgView.setBackgroundResource(R.drawable.edit_query);
	        	
	        }
	        	
	        imgView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// In edit mode the icon saves through doRegistration. Otherwise it loads
					// nations and genders, whose arrival switches the table to edit mode.
					if(mEdit){
						//dopo la modifica dei dati facciamo il salvataggio
						doRegistration();
					}
					else{
						
						//reload registration data
			    		loadRegistrationData();
						
					}
					
				}
			});
			
			return viewItem;
			
		}
		
		return null;
	}
    
	@Override
	public UITableViewCellView getViewForFooterInSection(int section) {

		return null;
	
	}

	@Override
	public void didSelectRowAtIndexPath(NLIndexPath indexPath) {
		
	}

	@Override
	public void manageUITableViewException(Exception ex){
		
		// Calls the parent handler directly, not this class's override, so mLoadingData, the
		// progress bar and the GUI state stay as they are.
		super.manageException(ex);
		
	}
	
}
