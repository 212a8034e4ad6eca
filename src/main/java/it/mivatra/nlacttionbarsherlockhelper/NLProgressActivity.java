/*
 * Abstract activity that keeps a subclass's progress bar in line with a position and a count,
 * calling the onProgress hook and logging each update first.
 */
package it.mivatra.nlacttionbarsherlockhelper;

import android.os.Bundle;
import android.util.Log;
import android.widget.ProgressBar;

import it.mivatra.helper.NLLoggerHelper;

/**
 * This is an abstract activity you can use to handle a progress bar on the activity
 *
 */
public abstract class NLProgressActivity extends NLBaseActivity {
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	protected abstract ProgressBar getProgressBar();
	protected abstract void onProgress(Integer position, Integer count);
		
	protected void updateProgress(Integer position, Integer count)
	{
		// A null bar makes the whole update a no-op, so onProgress is not called and nothing is
		// logged.
		ProgressBar _progress = getProgressBar();
		
		if(_progress!=null)
		{
			onProgress(position, count);
	        NLLoggerHelper.log(Log.INFO, this.getClass().getName(), "Progress: " + position + "/" + count);
	        	                
	        // The maximum is reset only when the count changes: position 3 with count 10 sets max
	        // 10, then progress 3.
	        if (_progress.getMax() != count) {
	        	_progress.setMax(count);
	        }
	        
	        _progress.setProgress(position);
		}
	}
	
}
