/*
 * Sends a push device token to the app's server in the background. The constructor stores the
 * device id and a Context, and execute supplies the token. doInBackground logs these values and
 * posts them, with Build.BRAND, MODEL and VERSION.RELEASE, as a URL-encoded form to
 * NeaGestAppActivity.mPushRegistrationUrl. Any exception is printed and drops the device's GCM
 * registration through GCMRegistrar.
 */
package it.mivatra.neagestapp.push;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import it.mivatra.neagestapp.NeaGestAppActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class GCMServerRegistrationTask extends AsyncTask<String, Void, Void> {

    private String deviceid;
    /**
     * Kept only for the GCMRegistrar.unregister call made when the post throws.
     */
    private Context context;

    public GCMServerRegistrationTask(String deviceid, Context context) {
        this.deviceid = deviceid;
        this.context = context;
    }

    /**
     * Requires at least one argument: only devicetokens[0] is read, and the first read happens in
     * the logging before the try block.
     */
    @Override
    protected Void doInBackground(String... devicetokens) {

        Log.d("GCM", "Sending registration ID to server ");
        Log.d("GCM", "devicetoken   = " + devicetokens[0]);
        Log.d("GCM", "deviceid      = " + deviceid);
        Log.d("GCM", "devicename    = " + Build.BRAND);
        Log.d("GCM", "devicemodel   = " + Build.MODEL);
        Log.d("GCM", "deviceversion = " + Build.VERSION.RELEASE);

        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(NeaGestAppActivity.mPushRegistrationUrl);

        try {
            // The capacity 1 is only an initial size; the list grows to hold all five fields.
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);

            nameValuePairs.add(new BasicNameValuePair("devicetoken", devicetokens[0]));
            nameValuePairs.add(new BasicNameValuePair("deviceid", deviceid));
            nameValuePairs.add(new BasicNameValuePair("devicename", Build.BRAND));
            nameValuePairs.add(new BasicNameValuePair("devicemodel", Build.MODEL));
            nameValuePairs.add(new BasicNameValuePair("deviceversion", Build.VERSION.RELEASE));

            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = httpClient.execute(httpPost);
            BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

            String line = "";
            // The response body is only logged line by line; its content does not change the
            // outcome, and null is returned either way.
            while ((line = rd.readLine()) != null) {
                Log.d("GCM", "Server response: " + line);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Only exceptions reach this point, from encoding, the network or reading; an HTTP
            // error status is read and logged like a success.
            GCMRegistrar.unregister(context);
        }
        return null;
    }

}
