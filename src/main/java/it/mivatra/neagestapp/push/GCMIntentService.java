/*
 * Receives Google Cloud Messaging callbacks through GCMBaseIntentService. On registration it
 * passes the device token and the device id to GCMServerRegistrationTask, which posts them to the
 * app's server. On each message it reads the payload extras and builds a status-bar notification
 * with optional sound, vibration and count. Tapping the notification reopens NeaGestAppActivity,
 * with the payload passed along as extras. Errors and unregistration are only logged.
 */
package it.mivatra.neagestapp.push;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

import it.mivatra.helper.NLDeviceHelper;
import it.mivatra.helper.NLLoggerHelper;
import it.mivatra.neagestapp.NeaGestAppActivity;
import it.mivatra.neagestapp.R;

import java.util.List;

public class GCMIntentService extends GCMBaseIntentService {

    public GCMIntentService() {
        // The sender id given to the base class is read from the static
        // NeaGestAppActivity.mPushSenderId when the service is constructed.
        super(NeaGestAppActivity.mPushSenderId);
    }

    @Override
    protected void onError(Context context, String errorId) {
        NLLoggerHelper.log(Log.INFO, getClass().getName(), "GCM - onError");
    }

    @Override
    protected void onRegistered(Context context, String devicetoken) {

        NLLoggerHelper.log(Log.INFO, getClass().getName(), "GCM - onRegistered");


        String deviceid = NLDeviceHelper.getDeviceID(context);
        // The server call runs on an AsyncTask, so the network work happens on a background
        // thread; devicetoken becomes the task's single argument.
        new GCMServerRegistrationTask(deviceid, context).execute(devicetoken);

    }

    @Override
    protected void onUnregistered(Context context, String regId) {
        NLLoggerHelper.log(Log.INFO, getClass().getName(), "GCM - onUnregistered");
    }

    @Override
    protected void onMessage(Context context, Intent intent) {

        NLLoggerHelper.log(Log.INFO, getClass().getName(), "GCM - onMessage");

        // "sound", "vibrate" and "badge" may be missing; a "badge" that is no decimal integer
        // sets no number.
        String alert = intent.getStringExtra("alert");
        String sound = intent.getStringExtra("sound");
        String vibrate = intent.getStringExtra("vibrate");
        String k = intent.getStringExtra("k");

        String acme1 = intent.getStringExtra("acme1");
        String acme2 = intent.getStringExtra("acme2");

        String badge = intent.getStringExtra("badge");

        NLLoggerHelper.log(Log.INFO, getClass().getName(), "GCM - onMessage ACME1 = " + acme1);
        NLLoggerHelper.log(Log.INFO, getClass().getName(), "GCM - onMessage ACME2 = " + acme2);


        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The alert text serves as ticker, and FLAG_AUTO_CANCEL removes the notification once the
        // user taps it.
        Notification notification = new Notification(R.drawable.ic_launcher, alert, System.currentTimeMillis());
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // Sound and vibration are added only for "default" and "true" respectively, ignoring case;
        // any other or missing value leaves them off.
        if ("default".equalsIgnoreCase(sound)) {
            notification.defaults |= Notification.DEFAULT_SOUND;
        }
        if ("true".equalsIgnoreCase(vibrate)) {
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        }
        try {
            // Integer.parseInt(null) also throws NumberFormatException, so a missing badge is
            // handled by the same catch.
            notification.number = Integer.parseInt(badge);
        } catch (NumberFormatException e) {
            // No number on the notification.
        }

        Intent notificationIntent = new Intent(context, NeaGestAppActivity.class);
        // With CLEAR_TOP and SINGLE_TOP together, an existing NeaGestAppActivity in the task is
        // brought to the top and receives the extras through onNewIntent instead of a new copy
        // being started.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        notificationIntent.putExtra("acme1", acme1);
        notificationIntent.putExtra("acme2", acme2);
        notificationIntent.putExtra("k", k);
        notificationIntent.putExtra("alert", alert);

        // The current time in milliseconds, cast to int, serves as both the PendingIntent request
        // code and the notification id. Each message therefore gets its own notification and its
        // own PendingIntent extras instead of replacing the previous ones. The cast truncates, so
        // ids can be negative, and two messages in the same millisecond share an id.
        int requestID = (int) System.currentTimeMillis();
        PendingIntent contentIntent = PendingIntent.getActivity(context, requestID, notificationIntent, 0);

        // Sets the app name as title and alert as text and attaches contentIntent; notify then
        // posts the notification under requestID.
        notification.setLatestEventInfo(context, context.getString(R.string.app_name), alert, contentIntent);
        notificationManager.notify(requestID, notification);

    }


    /**
     * Compares the package of the top activity in the most recent running task with this app's
     * package, ignoring case; getRunningTasks(1) asks for at most one task.
     */
    private boolean appIsRunning(Context context) {

        ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
        ComponentName componentInfo = taskInfo.get(0).topActivity;

        // !!!!!!!!!! OCIO QUI IN BASE AL PACKAGE NAME !!!!!!!!!
        return componentInfo.getPackageName().equalsIgnoreCase(context.getPackageName());
    }

}
