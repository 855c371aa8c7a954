/*
 * Starts a RegisterTask when the register dialog's confirm button is pressed; the task reaches the
 * activity's busy flag and progress dialog through the login and context fields kept here.
 */
package com.ralvenex.itw.itwtexasholdemhd;

import android.content.Context;
import android.content.DialogInterface;

import app.core.AppHelper;

class RegisterClickListener implements DialogInterface.OnClickListener
{
    final Xa_lg login;
    final Context context;

    RegisterClickListener(Xa_lg login, Context context)
    {
        this.login = login;
        this.context = context;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        AppHelper.playSound();

        new RegisterTask(this).execute();
    }
}
