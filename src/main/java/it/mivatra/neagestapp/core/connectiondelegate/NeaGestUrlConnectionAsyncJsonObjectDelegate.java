/*
 * Runs an HTTP request on an AsyncTask, turns the response body into a T through a pluggable
 * NLJsonHelper, and reports the outcome to a NeaGestObjectDelegate. doInBackground makes the
 * blocking call, onPostExecute hands the wrapped result to handleResult, and the serializer calls
 * back into this object, which forwards results and errors to the delegate. The stored request is
 * checked for abortion before the task starts, after the response arrives and before
 * deserializing.
 */
package it.mivatra.neagestapp.core.connectiondelegate;

import android.os.AsyncTask;

import it.mivatra.helper.delegate.NLResponse;
import it.mivatra.helper.json.NLJsonHelper;
import it.mivatra.helper.json.NLJsonHelperDelegate;
import it.mivatra.helper.stream.FlushedInputStream;
import it.mivatra.neagestapp.core.delegate.NeaGestObjectDelegate;

import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

public class NeaGestUrlConnectionAsyncJsonObjectDelegate< T > implements NLJsonHelperDelegate< T >{
	
	private NeaGestObjectDelegate< T > mDelegate;
	private NLJsonHelper< T > mJsonSerializer;
	/**
	 * Kept so abort state can be checked at every stage; replaced on each execute call.
	 */
	private HttpUriRequest mRequest;
	
	public NeaGestUrlConnectionAsyncJsonObjectDelegate(NeaGestObjectDelegate< T > delegate) {
		mDelegate		= delegate;
	}

	public void setJsonSerializer(NLJsonHelper< T > jsonHelper) {
		mJsonSerializer = jsonHelper;
	}

	public void execute(HttpUriRequest req, HttpParams httpParameters) {
		mRequest  = req;
		
		// A null or already aborted request starts no task and produces no callback.
		if ( mRequest==null || mRequest.isAborted() ) return;
		
		NeaGestUrlConnectionAsyncTask task 	= new NeaGestUrlConnectionAsyncTask();
		task.execute(req, httpParameters);
		
	}
	
	
	private void handleResult(NLResponse< HttpResponse > result) {
		if (result.getError()==null) {
        	if (result.getData()==null) mDelegate.asyncObjectReceived(null);
			else {
	        	HttpEntity entity = result.getData().getEntity();
	        	InputStream stream;
				try {
					stream = entity.getContent();
					
					// If no serializer was set, or the request was aborted meanwhile, the opened
					// stream is not read and the delegate receives no callback.
					if ( mJsonSerializer !=null && mRequest != null && !mRequest.isAborted() ) {
						mJsonSerializer.asyncDeserialize( this , new FlushedInputStream(stream));
					}
				} catch (Exception e) {
					mDelegate.asyncExceptionReceived(e);
				} 
			}
		}
		else mDelegate.asyncExceptionReceived(result.getError());
	}
	
	/**
	 * Blocking call run on the background thread; each call builds a new DefaultHttpClient from
	 * the given parameters and stores any exception in the response instead of throwing it.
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
	public void asyncDeserializeReceived(T object) {
		mDelegate.asyncObjectReceived(object);
	}

	@Override
	public boolean isAborted() {
		return mRequest.isAborted();
	}
		
	private final class NeaGestUrlConnectionAsyncTask extends AsyncTask<Object, String, NLResponse<HttpResponse> > {
		@Override 
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected NLResponse<HttpResponse> doInBackground(Object... params) {
			// Argument order must match task.execute(req, httpParameters).
			return neaGestUrlConnectionSyncObjectDelegate( (HttpUriRequest) params[0] , (HttpParams) params[1]);
		}

		@Override
		protected void onPostExecute(NLResponse<HttpResponse> result) {
			super.onPostExecute(result);
			// Re-checks abort after the network call so a late response is dropped without
			// reaching the delegate.
			if ( mRequest==null || mRequest.isAborted() ) cancel(true);
			else handleResult(result);
		}
	}



}
