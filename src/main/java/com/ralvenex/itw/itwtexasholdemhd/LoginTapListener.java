/*
 * Relays a tap on the login button to the login activity's handler, so the choice between account
 * and Facebook login runs from the handler's queue in LoginTapRunnable rather than inside the tap
 * callback.
 */
package com.ralvenex.itw.itwtexasholdemhd;

import app.anim.Hotspot;
import app.anim.InputPrompt;
import app.anim.SpriteTapListener;

class LoginTapListener implements SpriteTapListener
{
    final Xa_lg.LoginScene scene;
    final InputPrompt accountInput;
    final InputPrompt passwordInput;
    /**
     * Empty when no Facebook account is saved, so it can never equal a nonempty typed account.
     */
    final String fbAccount;

    LoginTapListener(Xa_lg.LoginScene scene,
                     InputPrompt accountInput, InputPrompt passwordInput, String fbAccount)
    {
        this.scene = scene;
        this.accountInput = accountInput;
        this.passwordInput = passwordInput;
        this.fbAccount = fbAccount;
    }

    @Override
    public void onTapped(Hotspot sender)
    {
        scene.getLoginActivity().handler.post(new LoginTapRunnable(this));
    }
}
