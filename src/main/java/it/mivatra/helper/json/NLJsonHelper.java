/*
 * Turns JSON into objects of one class with Gson, either directly or on an AsyncTask that reads an
 * InputStream, can AES-decrypt the text with NLCryptHelper, and parses it. Type adapters go into
 * one shared GsonBuilder, and every serialize or deserialize call builds a new Gson from it. An
 * adapter therefore applies to all calls made after it is registered. The delegate's isAborted
 * flag is checked before the task starts and again before any result is delivered.
 */
package it.mivatra.helper.json;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import it.mivatra.helper.crypt.NLCryptHelper;
import it.mivatra.helper.delegate.NLResponse;
import it.mivatra.helper.stream.NLStreamHelper;

import java.io.InputStream;
import java.lang.reflect.Type;

public class NLJsonHelper<T>  {
	private Class<T> mClassOfT;
	private GsonBuilder mGsonBuilder = new GsonBuilder();
	
	private Boolean mCryptedObject;
	private byte[] mHK32;
	private byte[] mIV16;
	
	public NLJsonHelper(Class<T> classOfT){
		// Plain JSON: decryption is off, and no key or IV is needed.
		this(classOfT, false, null, null);
	}

	/**
	 * When criptedObject is true, hK32 and iV16 go to NLCryptHelper.decrypt and must fit AES/CBC.
	 */
	public NLJsonHelper(Class<T> classOfT, Boolean criptedObject,byte[] hK32, byte[] iV16){
		mClassOfT = classOfT;
		mCryptedObject = criptedObject;
		mHK32 = hK32;
		mIV16 = iV16;
	}
	
	public void registerTypeAdapter(Type type, Object typeAdapter){
		mGsonBuilder.registerTypeAdapter(type, typeAdapter);
	}
	
	public void asyncDeserialize(NLJsonHelperDelegate<T> delegate, InputStream in){
		if(!delegate.isAborted()){
			class NLJsonHelperTask extends AsyncTask<Object, String, NLResponse<T>>{
				final NLJsonHelperDelegate<T> mDelegate;

				public NLJsonHelperTask(NLJsonHelperDelegate<T> delegate){
					mDelegate = delegate;
				}

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
				}

				@Override
				protected NLResponse<T> doInBackground(Object... params) {					
					NLResponse<T> r = new NLResponse<T>();
					try{
						String json = NLStreamHelper.inputStreamToString((InputStream)params[0]);
						// Decryption and parse failures are caught below and handed to the
						// delegate as the error.
						if(mCryptedObject)
							json = NLCryptHelper.decrypt(mHK32, mIV16, json);
						r.setData(deserialize(json));
					} catch (Exception ex){
						r.setError(ex);
					}
					return r;
				}

				@Override
				protected void onPostExecute(NLResponse<T> result) {
					super.onPostExecute(result);
					// An aborted delegate gets no callback at all, not even for an error.
					if(!mDelegate.isAborted())
						handleResult(mDelegate, result);
					else
						cancel(true);
				}
			}

			NLJsonHelperTask asyncTask = new NLJsonHelperTask(delegate);
			asyncTask.execute(in);
		}	
	}

	/**
	 * Data is held back if the delegate aborted in the meantime, but this method passes errors on
	 * whatever the flag says.
	 */
	private void handleResult(NLJsonHelperDelegate<T> delegate, NLResponse<T> result){
		if (result.getError() == null){
			if (!delegate.isAborted()){
				if (result.getData() == null){
					delegate.asyncDeserializeReceived(null);
				}
				else{
					delegate.asyncDeserializeReceived(result.getData());
				}
			}
		}
		else
			delegate.asyncExceptionReceived(result.getError());
	}
	
	/**
	 * Gson returns null for null or empty input, so callers can receive null without an error.
	 */
	public T deserialize(String in){
		Gson gson = mGsonBuilder.create();
		return gson.fromJson(in, mClassOfT);
	}
	
	public String serialize(T in) {
		Gson gson = mGsonBuilder.create();
        return gson.toJson(in);
	}

}
