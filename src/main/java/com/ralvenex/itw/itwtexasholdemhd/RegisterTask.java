/*
 * Registers a new account off the main thread: onPreExecute shows a blocking progress dialog,
 * doInBackground calls DeviceStatus.register, and onPostExecute dismisses the dialog and passes
 * the result, or null after any exception, to handleRegisterResult before clearing busy.
 */
package com.ralvenex.itw.itwtexasholdemhd;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import app.util.Log2;
import app.xml.DeviceStatus;
import app.xml.UserInfoHandler;

class RegisterTask extends AsyncTask<Void, Void, UserInfoHandler>
{
    final RegisterClickListener owner;

    RegisterTask(RegisterClickListener owner)
    {
        this.owner = owner;
    }

    protected UserInfoHandler doInBackground(Void... param)
    {
        try
        {
            return DeviceStatus.register();
        }
        catch (Exception e)
        {
            Log2.logException(e);
            owner.login.busy = false;
        }
        return null;
    }

    protected void onPostExecute(UserInfoHandler result)
    {
        // Null when ProgressDialog.show failed in onPreExecute, so the dismiss is skipped.
        if (owner.login.progressDialog != null)
        {
            owner.login.progressDialog.dismiss();
            owner.login.progressDialog = null;
        }

        owner.login.handleRegisterResult(result);
        // Clearing busy here lets the register, login and Facebook buttons start a new request
        // again.
        owner.login.busy = false;
    }

    protected void onPreExecute()
    {
        try
        {
            owner.login.progressDialog = ProgressDialog.show(owner.context,
                    "", owner.login.getString(R.string.progress_register), true, false);
        }
        catch (Exception e)
        {
            Log2.logException(e);
        }
    }
}
