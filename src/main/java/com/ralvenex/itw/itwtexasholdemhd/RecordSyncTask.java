/*
 * Background task that posts the local single-player record to the server, parses the reply into
 * the same ReplaceHandler and acts on its result code. doInBackground sends request 0 with the
 * current map. onPostExecute runs on the main thread: it parses the reply and stamps the check
 * time in shared preferences. For code 101 it then either asks the user (flag 2) or applies the
 * server record at once (flag 3). Both dialog buttons keep a reference to this task, which gives
 * them its activity, result and localRecord.
 */
package com.ralvenex.itw.itwtexasholdemhd;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Xml;

import app.core.AppHelper;
import app.core.StringIds;
import app.xml.DeviceStatus;
import app.xml.ReplaceHandler;

import app.util.Log2;

import java.util.HashMap;
import java.util.Map;

//서버 적용을 위한 응답분석용 스레드
class RecordSyncTask extends AsyncTask<Void, Void, String>
{
    final Xa_sgl activity;
    final ReplaceHandler result;
    // The local record as sent: the reply is parsed into result's map, over these values.
    final Map<String, String> localRecord;

    RecordSyncTask(Xa_sgl activity, ReplaceHandler result) {
        this.activity = activity;
        this.result = result;
        // Copied before the request, so parsing the reply into result.replacements cannot change
        // what a later upload sends.
        this.localRecord = new HashMap<String, String>(result.replacements);
    }

    @Override
    protected String doInBackground(Void... params) {
        // Stays null if the post throws; onPostExecute then does nothing, leaving both preference
        // keys untouched so the next check retries.
        String strResponse = null;
        try {
            strResponse = DeviceStatus.postRequest(0, AppHelper.userKey, result.replacements);
        }
        catch(Exception ex) { Log2.logException(ex); }
        return strResponse;
    }

    @Override
    protected void onPostExecute(String strResponse) {
        if (strResponse != null) {
            try {
                Xml.parse(strResponse, result);
            }
            catch (Exception ex) { Log2.logException(ex); }

            try {
                SharedPreferences appPrefs = activity.getSharedPreferences(AppHelper.prefsName, 0);
                if (appPrefs != null) {
                    SharedPreferences.Editor appPrefsEdt = appPrefs.edit();
                    // Codes 100, 101 and 102 clear the pending-update flag; any other code leaves
                    // it set, so syncRecord keeps posting on each call.
                    if (result.resultCode.equals("100") || result.resultCode.equals("101") || result.resultCode.equals("102"))
                        appPrefsEdt.putBoolean("SingleRecord_Update", false);

                    //서버 적용시간을 현재시간으로 되돌린다
                    appPrefsEdt.putLong("SingleRecord_Check", System.currentTimeMillis());
                    appPrefsEdt.apply();
                }
            }
            catch(Exception ex) { Log2.logException(ex); }

            if (result.resultCode.equals("101")) {
                // Only code 101 goes further: flag 2 lets the user choose, flag 3 replaces without
                // asking, and any other flag does nothing.
                if (result.replaceFlag == 2) {
                    try {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle(R.string.app_name);
                        builder.setMessage(result.resultMessage);
                        // Not cancelable, so the dialog closes only through one of its two
                        // buttons.
                        builder.setCancelable(false);
                        builder.setIcon(R.drawable.ic_launcher);
                        // OK adopts the server's record; Cancel uploads the local snapshot under
                        // the user key from the reply.
                        builder.setPositiveButton(R.string.alert_dlg_ok, new ApplyRecordClickListener(this));
                        builder.setNegativeButton(StringIds.dialogCancel, new UploadRecordClickListener(this));
                        builder.show();
                    }
                    catch(Exception ex) { Log2.logException(ex); }
                }
                else if (result.replaceFlag == 3) {
                    activity.applyRecordResponse(result);
                }
            }
        }
    }
}
