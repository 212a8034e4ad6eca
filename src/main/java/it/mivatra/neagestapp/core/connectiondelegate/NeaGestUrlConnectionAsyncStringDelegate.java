/*
 * Runs an HTTP request on an AsyncTask and reads the whole response body as a String through
 * NLInputStreamHelper, reporting the text or any error to a NeaGestObjectDelegate<String>.
 * doInBackground does the blocking call and captures its result or exception in an NLResponse;
 * onPostExecute hands it to handleResult on the UI thread. handleResult passes the content stream
 * to the helper, which calls back through asyncStringReceived or asyncExceptionReceived. Unlike
 * the JSON variant, no abort checks are made.
 */
package it.mivatra.neagestapp.core.connectiondelegate;

import android.os.AsyncTask;

import it.mivatra.helper.delegate.NLResponse;
import it.mivatra.helper.json.NLInputStreamHelper;
import it.mivatra.helper.json.NLInputStreamHelperDelegate;
import it.mivatra.helper.stream.FlushedInputStream;
import it.mivatra.neagestapp.core.delegate.NeaGestObjectDelegate;

import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

public class NeaGestUrlConnectionAsyncStringDelegate  implements NLInputStreamHelperDelegate {
	private NeaGestObjectDelegate <String> mDelegate;

	public NeaGestUrlConnectionAsyncStringDelegate( NeaGestObjectDelegate <String> delegate) {
		mDelegate		= delegate;
	}

	/**
	 * No null or abort check: the request goes straight to the task.
	 */
	public void execute(HttpUriRequest req, HttpParams httpParameters) {		
		NeaGestUrlConnectionAsyncTask task 	= new NeaGestUrlConnectionAsyncTask();
		task.execute(req, httpParameters);
	}
	
	private void handleResult(NLResponse< HttpResponse > result) {
		if (result.getError()==null) {
        	// A missing response is reported as a null string rather than as an error.
        	if (result.getData()==null) mDelegate.asyncObjectReceived(null);
			else {
	        	HttpEntity entity = result.getData().getEntity();
	        	InputStream stream;
				try {
					stream = entity.getContent();
					// A fresh helper for each response, with this object as its callback target.
					NLInputStreamHelper inputStringHelper = new NLInputStreamHelper();
					inputStringHelper.asyncReadStringFromInputStream(this, new FlushedInputStream(stream));
				} catch (Exception e) {
					mDelegate.asyncExceptionReceived(e);
				} 
			}
		}
		else mDelegate.asyncExceptionReceived(result.getError());
	}
	
	/**
	 * Runs on the background thread with a new client per call; failures are stored in the
	 * response, not thrown.
	 */
	private NLResponse< HttpResponse > neaGestUrlConnectionSyncObjectDelegate(HttpUriRequest req, HttpParams httpParameters) {
		NLResponse< HttpResponse > response = new NLResponse< HttpResponse >();
		
		HttpClient client 		= new DefaultHttpClient(httpParameters);
		
		try {
			response.setData( client.execute(req) );
		} catch (Exception e) {
			response.setError(e);
		}	
		
		return response;
	}
	
	@Override
	public void asyncExceptionReceived(Exception e) {
		mDelegate.asyncExceptionReceived(e);	
	}

	@Override
	public void asyncStringReceived(String object) {
		mDelegate.asyncObjectReceived(object);
	}
		
	private final class NeaGestUrlConnectionAsyncTask extends AsyncTask<Object, String, NLResponse<HttpResponse> > {
		@Override 
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected NLResponse<HttpResponse> doInBackground(Object... params) {
			// params[0] is the request and params[1] the client parameters, in the order execute
			// passes them.
			return neaGestUrlConnectionSyncObjectDelegate( (HttpUriRequest) params[0] , (HttpParams) params[1]);
		}

		@Override
		protected void onPostExecute(NLResponse<HttpResponse> result) {
			super.onPostExecute(result);
			handleResult(result);
		}
	}
}
