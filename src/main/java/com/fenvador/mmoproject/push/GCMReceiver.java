/*
 * Handles push broadcasts in two ways. When the extras carry "registration_id", that value is
 * saved under "regId" in the private "gcmPref" preferences. Any other intent is read as a
 * notification: the "default" extra holds a title, a body and a numeric id separated by '|', and
 * postNotification shows it with a tap action that opens AmazonActivity.
 */
package com.fenvador.mmoproject.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.fenvador.mmoproject.AmazonActivity;
import com.fenvador.mmoproject.R;

public class GCMReceiver extends BroadcastReceiver {

    /**
     * Preferences file name used by getGCMPreferences; the registration value is kept there under
     * "regId".
     */
    static String PREFERENCES = "gcmPref";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent!=null) {
            Bundle extras = intent.getExtras();
            handleExtras(extras, context);
        }
    }

    public static SharedPreferences getGCMPreferences(Context pContext) {
        return pContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    protected static void handleExtras(Bundle extras, Context context) {

        // check message type
        String sReg = (String) extras.get("registration_id");
        // A registration message returns right after saving and never posts a notification, even
        // if it also carries "default".
        if (sReg!=null) {
            SharedPreferences sharedPreferences = GCMReceiver.getGCMPreferences(context);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("regId", sReg);
            editor.commit();
            return;
        } else {
            // we assume that we have a notification
            String sMessage = (String) extras.get("default");
            if (sMessage!=null) {
                // split takes a regular expression, so the pipe is escaped. For example,
                // "Hi|Body|7" gives title "Hi", body "Body" and id "7". Fewer than three parts
                // posts nothing, and parts past the third are ignored.
                String[] sLines = sMessage.split("\\|");
                if (sLines!=null && sLines.length>=3) {
                    String sTitle = sLines[0];
                    String sContent = sLines[1];
                    String sUnique = sLines[2];
                    Intent intent = new Intent(context, AmazonActivity.class);
                    postNotification(intent, context, sTitle, sContent, sUnique);
                }
            }
        }
    }

    protected static void postNotification(Intent intent, Context context, String sTitle, String sMessage, String sUnique) {

        NotificationManager notificationManager=(NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Request code 0 and flags 0 are used for every notification, so each tap target is the
        // same activity intent.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
        Notification notification = new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.app_icon)
                        .setContentTitle(sTitle)
                        .setContentText(sMessage)
                        .setContentIntent(contentIntent)
                        .setAutoCancel(true)
                        .getNotification();
        // Adds the platform default sound, vibration and lights on top of the builder settings.
        notification.defaults = Notification.DEFAULT_ALL;
        // The third message part is parsed as the notification id, so a later message with the
        // same id replaces the one shown. A non-numeric value throws NumberFormatException here.
        notificationManager.notify(Integer.valueOf(sUnique), notification);
    }
}
