/*
 * Background task for the Cancel choice. It sends the local record snapshot as request type 3
 * under the user key from the server's reply, then saves that key in shared preferences.
 */
package com.ralvenex.itw.itwtexasholdemhd;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import app.core.AppHelper;
import app.xml.DeviceStatus;

import app.util.Log2;

class UploadRecordTask extends AsyncTask<Void, Void, Void>
{
    final UploadRecordClickListener listener;

    UploadRecordTask(UploadRecordClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // Request type 3 uploads the local record. AppHelper.userKey takes the server's key
            // before the call.
            DeviceStatus.postRequest(3,
                    AppHelper.userKey = listener.task.result.replacements.get("UserKey"),
                    listener.task.localRecord);
            // Reached only when the post returns without throwing; a failed upload leaves the
            // stored UserKey unchanged, although AppHelper.userKey was already replaced.
            SharedPreferences appPrefs = listener.task.activity.getSharedPreferences(AppHelper.prefsName, 0);
            if (appPrefs != null) {
                SharedPreferences.Editor appPrefsEdt = appPrefs.edit();
                appPrefsEdt.putString("UserKey", AppHelper.userKey);
                appPrefsEdt.apply();
            }
        }
        catch(Exception ex) { Log2.logException(ex); }
        return null;
    }
}
