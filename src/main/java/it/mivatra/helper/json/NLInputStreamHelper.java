/*
 * Reads an InputStream fully into a String on an AsyncTask worker thread and reports back through
 * an NLInputStreamHelperDelegate. Failures are caught in the background step and carried in an
 * NLResponse. For each call the delegate gets exactly one of asyncStringReceived or
 * asyncExceptionReceived, on the UI thread.
 */
package it.mivatra.helper.json;

import android.os.AsyncTask;

import it.mivatra.helper.delegate.NLResponse;
import it.mivatra.helper.stream.NLStreamHelper;

import java.io.InputStream;

public class NLInputStreamHelper{
	public void asyncReadStringFromInputStream(NLInputStreamHelperDelegate delegate, InputStream in){
		class NLReadStringFromInputStreamTask extends AsyncTask<Object, String, NLResponse<String>>{
			final NLInputStreamHelperDelegate _delegate;

			public NLReadStringFromInputStreamTask(NLInputStreamHelperDelegate delegate){
				_delegate = delegate;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected NLResponse<String> doInBackground(Object... params) {
				NLResponse<String> r = new NLResponse<String>();
				try{
					r.setData(NLStreamHelper.inputStreamToString((InputStream)params[0]));					
				} catch (Exception ex){
					r.setError(ex);
				}
				return r;
			}

			@Override
			protected void onPostExecute(NLResponse<String> result) {
				super.onPostExecute(result);
				handleResult(_delegate, result);
			}
		}

		NLReadStringFromInputStreamTask asyncTask = new NLReadStringFromInputStreamTask(delegate);
		// AsyncTask requires execute to run on the UI thread; the stream reaches doInBackground as
		// params[0].
		asyncTask.execute(in);
	}

	/**
	 * A null result with no error is delivered as a null string, not as an error.
	 */
	private void handleResult(NLInputStreamHelperDelegate delegate, NLResponse<String> result){
		if (result.getError() == null){
			if (result.getData() == null){
				delegate.asyncStringReceived(null);
			}
			else{
				delegate.asyncStringReceived(result.getData());
			}
		}
		else
			delegate.asyncExceptionReceived(result.getError());
	}

}
