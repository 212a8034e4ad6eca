/*
 * Holds the current HTTP request so fragments can abort it through releaseRequest; calling it with
 * no request set does nothing.
 */
package it.mivatra.nlacttionbarsherlockhelper.core;

import org.apache.http.client.methods.HttpUriRequest;

public abstract class NLAppManager {

	protected HttpUriRequest mUriRequest;
	
	public void releaseRequest(){
		if (mUriRequest != null){
			mUriRequest.abort();
		}
	}
}
