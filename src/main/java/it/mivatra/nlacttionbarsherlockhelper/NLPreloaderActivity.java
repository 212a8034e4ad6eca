/*
 * Runs a subclass's preload in the background through an AsyncTask while the inherited progress
 * bar tracks it. Data moves through four hooks: beforePreloadData on the UI thread, preloadData on
 * a worker thread, onProgressData or updateProgress on the UI thread when progress is published,
 * and preloadFinished with preloadData's return value.
 */
package it.mivatra.nlacttionbarsherlockhelper;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import it.mivatra.helper.NLDeviceHelper;
import it.mivatra.helper.NLLoggerHelper;

/**
 * This is an abstract activity you can use to preload data in background while updating a progress bar on the activity
 *
 */
public abstract class NLPreloaderActivity extends NLProgressActivity {
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	protected abstract int preloadData(ProgressTask task);
	protected abstract void onProgressData(ProgressTask task, Integer position);
	protected abstract void beforePreloadData(ProgressTask task);
	protected abstract void preloadFinished(ProgressTask task, Integer result);
	
	/**
	 * Builds a fresh task on every call, since an AsyncTask instance can only be executed once.
	 */
	public final void startPreload() {
		ProgressTask task = new ProgressTask();
		task.execute();        	
	}
	
	/**
	 * Inner class, so its callbacks can call the activity's hooks and updateProgress directly.
	 */
	public class ProgressTask extends AsyncTask<Object, Integer, Integer> {					    	
	    
	    /**
	     * Public wrapper over the protected AsyncTask method so preloadData can publish; two
	     * values mean position and count for the progress bar.
	     */
	    public void publishProgress(Integer position, Integer count)
	    {
	    	super.publishProgress(position, count);
	    }
	    
	    public void publishProgress(Integer position)
	    {	
        	// Logs the item number with native-heap figures in KB before publishing it.
        	NLLoggerHelper.log(Log.INFO, this.getClass().getName(),"Preloaded data: " + position + " | Native memory (KB):" + android.os.Debug.getNativeHeapAllocatedSize()/1024 + "/"+android.os.Debug.getNativeHeapSize()/1024 + " | Free: " + android.os.Debug.getNativeHeapFreeSize()/1024 + " | MemoryClass (MB): " + NLDeviceHelper.getMemoryClass(NLPreloaderActivity.this));    	    	
	    	super.publishProgress(position);
	    }	    	    
	    
	    @Override
		protected void onPreExecute() {	    	
			beforePreloadData(this);
	    	
			super.onPreExecute();
	    }

		@Override
		protected Integer doInBackground(Object... args) {
			// Runs off the UI thread, so preloadData must not touch views; its return value
			// becomes onPostExecute's result.
			return preloadData(this);
		}
	    
	    // Two values update the progress bar, a single value reports preloaded data
	    @Override
	    protected void onProgressUpdate(Integer... progress) {
	    	// Any other number of values is ignored.
	    	if(progress.length==2)
	    	{
	    		updateProgress(progress[0], progress[1]);
	    	}
	    	else if(progress.length==1)
	    	{
	    		onProgressData(this, progress[0]);
	    	}
	    	
	    	super.onProgressUpdate(progress);
	    }
	    
	    @Override
		protected void onPostExecute(Integer result) {	    	
			preloadFinished(this, result);	    	
	        
			super.onPostExecute(result);
	    }
	 }
	
}
