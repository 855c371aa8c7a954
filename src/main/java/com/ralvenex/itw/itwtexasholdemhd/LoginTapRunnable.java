/*
 * Decides on the handler's thread which login to start: it copies both prompt texts into the
 * scene, then sends 1002 (Facebook login) or 1001 (account login) to the scene.
 */
package com.ralvenex.itw.itwtexasholdemhd;

import app.core.AppHelper;

class LoginTapRunnable implements Runnable
{
    final LoginTapListener listener;

    LoginTapRunnable(LoginTapListener listener)
    {
        this.listener = listener;
    }

    public void run()
    {
        AppHelper.playSound();
        listener.scene.accountText = listener.accountInput.getText();
        listener.scene.passwordText = listener.passwordInput.getText();
        // Example: a saved Facebook account "u1" and a typed account "u1" with an empty password
        // give 1002; any typed password or any other account gives 1001.
        if ((listener.scene.accountText.length() > 0) && listener.fbAccount.equals(listener.scene.accountText) &&
                (listener.scene.passwordText.length() == 0))
            listener.scene.sendMessage(1002);
        else
            listener.scene.sendMessage(1001);
    }
}
