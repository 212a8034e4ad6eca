/*
 * Lets the user view and change the stored server hostname. The edit field is filled from
 * NeaGestConfigManager when the screen is created. The save button passes the typed text to
 * NeaGestManager and confirms it with an alert.
 */
package it.mivatra.neagestapp.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import it.mivatra.helper.NLDialogueHelper;
import it.mivatra.neagestapp.R;
import it.mivatra.neagestapp.activity.core.NeaGestRootFragmentActivity;
import it.mivatra.neagestapp.core.NeaGestConfigManager;
import it.mivatra.neagestapp.core.NeaGestManager;

public class NeaGestAdminActivity extends NeaGestRootFragmentActivity {

	private Button mBtnSalvaHostname;
	private EditText mEditTextHostname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.neagest_admin_activity);

		mEditTextHostname = (EditText) findViewById(R.id.EditText_hostname);
		// Prefilling shows the current value, so saving without edits writes the same hostname
		// again.
		mEditTextHostname.setText(NeaGestConfigManager.getHostname(this));

		mBtnSalvaHostname = (Button) findViewById(R.id.Button_salvaHostname);

		mBtnSalvaHostname.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String hostname = mEditTextHostname.getText().toString();
				// The text is passed exactly as typed, with no trimming and no empty check in this
				// listener.
				NeaGestManager.getInstance().setHostname(v.getContext(), hostname);
				NLDialogueHelper.alert(v.getContext(), String.format("L'hostname %s è stato salvato", hostname));
			}
		});

		setDisplayHomeAsUpEnabled(true);
		// Runs last, after the views and listener are set up.
		createMenu();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void refresh() {
	}

	@Override
	public Intent manageBackPressed() {
		return null;
	}
}
