/*
 * Runs the login screen: LoginScene draws a fixed 1280x720 layout of input prompts and buttons,
 * and each button's tag is sent as a message to LoginHandler, which calls the matching action on
 * the main thread. Account login, Facebook login and registration share the busy flag, set when a
 * request starts and cleared when it ends or fails, so only one runs at a time. The chosen
 * account, password and login type live in AppHelper's static fields, and the preference slots
 * Saveacc_1 to Saveacc_4 with their Savepwd_n passwords pre-fill the prompts. A login counts as
 * done only on result code 11000, which saves settings and opens Xa_s.
 */
package com.ralvenex.itw.itwtexasholdemhd;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;

import app.anim.ButtonSprite;
import app.anim.Hotspot;
import app.anim.InputPrompt;
import app.anim.Sprite;
import app.anim.SpriteTapListener;
import app.anim.SwitchSprite;
import app.anim.TextInputListener;
import app.anim.TextInputSprite;
import app.core.AppHelper;
import app.game.MenuItem;
import app.poker.game.NetworkHub;
import social.FacebookSession;
import app.util.Log2;
import app.xml.DeviceStatus;
import app.xml.UserInfoHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

public class Xa_lg extends BaseActivity
{
    /**
     * Set by loginWithAccount, loginFacebook and showRegisterDialog before they start, and each of
     * them returns at once while it is true; every end or failure path resets it, and a path that
     * left it set would block all three actions.
     */
    boolean busy = false;
    /**
     * Held by whichever task is running; its onPostExecute dismisses and nulls it, and it stays
     * null if ProgressDialog.show threw.
     */
    ProgressDialog progressDialog = null;
    /**
     * Read from the Savepwd preference in buildScene, kept in step with the remember switch, and
     * passed to AppHelper.saveAccount only after a successful account login.
     */
    protected boolean rememberPassword = true;
    /**
     * Created only in onCreate's guarded branch; every lifecycle override null-checks it, so they
     * run unchanged when it was never created.
     */
    protected FacebookSession facebookSession = null;

    /**
     * Scene on a 1280x720 virtual canvas; the sprite tree under rootSprite is built and searched
     * by tag under lock.
     */
    protected class LoginScene extends BaseScreen
    {
        /**
         * Filled from the prompts by LoginTapRunnable and readCredentials; loginWithAccount reads
         * both fields right after calling readCredentials.
         */
        public String accountText = "";
        public String passwordText = "";

        public LoginScene(BaseActivity parentActivity, Messenger msgr)
        {
            super(parentActivity, 1280, 720, msgr);
            // Building under lock keeps setCredentials, readCredentials and releaseButtons, which
            // take the same lock, from seeing a half-built sprite tree.
            synchronized (lock)
            {
                buildScene();
            }
        }

        // enclosing activity, used by the login button listener to reach its handler
        Xa_lg getLoginActivity()
        {
            return Xa_lg.this;
        }

        /**
         * Loads saved accounts from preferences, then adds sprites in draw order: background,
         * panel, password and account prompts, then the buttons. The tags set here are the message
         * codes LoginHandler switches on and the keys that setCredentials, readCredentials and
         * releaseButtons look up.
         */
        @Override
        protected void buildScene()
        {
            String fbAccount = "";
            String[] names = null;

            // A preference failure is only logged; the scene is still built, with names left null
            // and whatever account AppHelper already holds.
            try
            {
                SharedPreferences settings = getSharedPreferences(AppHelper.prefsName, 0);

                if (settings != null)
                {
                    // Four slots, read from keys Saveacc_1 to Saveacc_4; the format adds 1 because
                    // the loop index starts at 0.
                    final int maxCount = 4;
                    int index;
                    String account;
                    String[] accounts = new String[maxCount];
                    int count = 0;

                    fbAccount = settings.getString("FBAccount", "");

                    for (index = 0; index < maxCount; index++)
                    {
                        account = settings.getString(String.format(Locale.US, "Saveacc_%d", index + 1), "");
                        // Empty slots are skipped and the rest packed to the front, so with only
                        // slots 1 and 3 filled, count ends at 2 and names gets two entries.
                        if ((account != null) && (account.length() != 0))
                            accounts[count++] = account;
                    }

                    // names stays null when no account is saved, and is passed to the account
                    // prompt as is.
                    if (count > 0)
                    {
                        names = new String[count];
                        System.arraycopy(accounts, 0, names, 0, count);
                    }

                    // first use the last used account
                    account = settings.getString("UseAccount", "");
                    // An empty or missing UseAccount keeps the account name AppHelper already
                    // holds.
                    if ((account != null) && (account.length() > 0))
                        AppHelper.accountName = account;

                    // match account password
                    if (AppHelper.accountName.length() > 0)
                    {
                        // The password comes from the first slot whose account matches
                        // case-insensitively; with no match AppHelper.accountPassword is left
                        // unchanged.
                        for (index = 0; index < maxCount; index++)
                        {
                            if (AppHelper.accountName.equalsIgnoreCase(
                                    settings.getString(String.format(Locale.US, "Saveacc_%d", index + 1), "")))
                            {
                                AppHelper.accountPassword = settings.getString(
                                        String.format(Locale.US, "Savepwd_%d", index + 1), "");
                                break;
                            }
                        }
                    }

                    // Defaults to true when the key was never written.
                    rememberPassword = settings.getBoolean("Savepwd", true);
                }
            }
            catch (Exception e)
            {
                Log2.logException(e);
            }

            // A fresh root on each build; sprites are placed in canvas coordinates, with pivots
            // set per sprite.
            rootSprite = new Sprite();

            // background image
            Sprite spBackground = new Sprite(AppHelper.menuImages.loadBitmap("common.jpg", AppHelper.decodeOptions));
            // Stretches the background over the whole canvas, for example a 640x360 bitmap gets
            // factors 2.0 and 2.0; this relies on decodeOptions holding the size of the bitmap
            // loaded just before.
            spBackground.setScaleAndPivot(1280.0f / AppHelper.decodeOptions.outWidth,
                    720.0f / AppHelper.decodeOptions.outHeight, 0.0f, 0.0f);
            spBackground.setRecycleOnDestroy(true);
            spBackground.setPosition(0, 0);
            rootSprite.addChild(spBackground);

            // login panel
            Sprite spPanel = new Sprite(AppHelper.menuImages.loadBitmap("login_bg.png", AppHelper.decodeOptions));
            spPanel.setRecycleOnDestroy(true);
            spPanel.setPivot(0.0f, 0.0f);
            spPanel.setPosition(223, 138);
            rootSprite.addChild(spPanel);
            InputPrompt spPassword = new InputPrompt(getContext(), new Rect(0, 0, 390, 75));
            spPassword.setPivot(0.0f, 0.0f);
            spPassword.setPosition(416, 318);
            spPassword.setTextSize(56.0f);
            spPassword.setMasked(true);
            // Tag 1007 is how setCredentials and readCredentials find this prompt, and
            // LoginHandler routes message 1007 to activateInput.
            spPassword.setTag(1007);
            // With a saved Facebook account the password stays empty and the hint points to
            // Facebook login, which matches LoginTapRunnable choosing Facebook login only when the
            // password is empty.
            if ("".equals(fbAccount))
            {
                spPassword.setHint(getString(R.string.hint_loginpassword));
                spPassword.setText(AppHelper.accountPassword);
            }
            else
            {
                spPassword.setHint(getString(R.string.hint_fblogin));
            }
            spPassword.setTextFit(true, 16.0f);
            spPassword.setDialogWidth(AppHelper.computeLayoutWidth());
            // Focus changes only redraw the scene so the prompt shows its new state.
            spPassword.setListener(new TextInputListener()
            {
                @Override
                public void onFocusGained(TextInputSprite sender)
                {
                    invalidate();
                }

                @Override
                public void onFocusLost(TextInputSprite sender)
                {
                    invalidate();
                }
            });
            rootSprite.addChild(spPassword);

            // Receives the saved account names gathered above, or null when none were found.
            InputPrompt spAccount = new InputPrompt(getContext(), new Rect(0, 0, 600, 75), names);
            spAccount.setPivot(0.0f, 0.0f);
            spAccount.setPosition(416, 223);
            spAccount.setTextSize(56.0f);
            // Tag 1006 is how setCredentials and readCredentials find this prompt.
            spAccount.setTag(1006);
            spAccount.setHint(getString(R.string.hint_loginaccount));
            // A saved Facebook account takes precedence over the last used account name.
            if ("".equals(fbAccount))
                spAccount.setText(AppHelper.accountName);
            else
                spAccount.setText(fbAccount);
            spAccount.setTextFit(true, 16.0f);
            spAccount.setDialogWidth(AppHelper.computeLayoutWidth());
            spAccount.setListener(new TextInputListener()
            {
                @Override
                public void onFocusGained(TextInputSprite sender)
                {
                    invalidate();
                }

                @Override
                public void onFocusLost(TextInputSprite sender)
                {
                    // Leaving the account prompt makes its text the current account and reloads
                    // the matching saved password, so picking another saved account refills the
                    // password prompt.
                    String account = sender.getText();

                    AppHelper.accountName = account;
                    // An empty account is still stored in AppHelper, but the password prompt and
                    // its hint are left as they were.
                    if (account.length() > 0)
                    {
                        try
                        {
                            SharedPreferences settings = getSharedPreferences(AppHelper.prefsName, 0);
                            if (settings != null)
                            {
                                // Cleared first so an account with no saved slot ends with an
                                // empty password instead of the previous account's.
                                AppHelper.accountPassword = "";

                                final int maxCount = 4;
                                for (int index = 0; index < maxCount; index++)
                                {
                                    if (AppHelper.accountName.equalsIgnoreCase(
                                            settings.getString(String.format(Locale.US, "Saveacc_%d", index + 1), "")))
                                    {
                                        AppHelper.accountPassword = settings.getString(
                                                String.format(Locale.US, "Savepwd_%d", index + 1), "");
                                        break;
                                    }
                                }

                                String fbAccount = settings.getString("FBAccount", "");
                                // For the Facebook account the password prompt keeps its current
                                // text and only switches to the Facebook hint; this comparison is
                                // case-sensitive, unlike the slot search above.
                                if (AppHelper.accountName.equals(fbAccount))
                                {
                                    spPassword.setHint(getString(R.string.hint_fblogin));
                                }
                                else
                                {
                                    spPassword.setHint(getString(R.string.hint_loginpassword));
                                    spPassword.setText(AppHelper.accountPassword);
                                }
                            }
                        }
                        catch (Exception e)
                        {
                            Log2.logException(e);
                        }
                    }
                    invalidate();
                }
            });

            rootSprite.addChild(spAccount);

            addButton(spAccount);
            addButton(spPassword);

            // login button
            ButtonSprite spLogin = new ButtonSprite(AppHelper.menuImages.loadBitmap("login_loginbtn.png", AppHelper.decodeOptions),
                    AppHelper.menuImages.loadBitmap("login_loginbtn2.png", AppHelper.decodeOptions));
            spLogin.setPosition(858, 318);
            spLogin.setPivot(0.0f, 0.0f);
            spLogin.setTag(1001);
            // Login does not send its own tag: LoginTapListener first copies the prompt texts and
            // then chooses 1001 or 1002.
            spLogin.setListener(new LoginTapListener(this, spAccount, spPassword, fbAccount));
            rootSprite.addChild(spLogin, 100);
            addButton(spLogin);

            // register button
            ButtonSprite spRegister = new ButtonSprite(AppHelper.menuImages.loadBitmap("login_registerbtn.png", AppHelper.decodeOptions),
                    AppHelper.menuImages.loadBitmap("login_registerbtn2.png", AppHelper.decodeOptions));
            spRegister.setPosition(310, 420);
            spRegister.setPivot(0.0f, 0.0f);
            spRegister.setTag(1003);
            spRegister.setListener(new SpriteTapListener()
            {
                @Override
                public void onTapped(Hotspot sender)
                {
                    AppHelper.playSound();
                    // Sends 1003, which LoginHandler turns into showRegisterDialog.
                    sendMessage(sender.getTag());
                }
            });
            rootSprite.addChild(spRegister, 100);
            addButton(spRegister);

            // forgot password button
            int buttonX = 310 + spRegister.getWidth() + 30;
            // The variable is reused for the forgot password button with tag 1004; the register
            // button already added keeps its own tag and listener.
            spRegister = new ButtonSprite(AppHelper.menuImages.loadBitmap("login_fgpwdbtn.png", AppHelper.decodeOptions),
                    AppHelper.menuImages.loadBitmap("login_fgpwdbtn2.png", AppHelper.decodeOptions));

            spRegister.setPosition(buttonX, 420);
            spRegister.setPivot(0.0f, 0.0f);
            spRegister.setTag(1004);
            spRegister.setListener(new SpriteTapListener()
            {
                @Override
                public void onTapped(Hotspot sender)
                {
                    AppHelper.playSound();
                    sendMessage(sender.getTag());
                }
            });
            rootSprite.addChild(spRegister, 100);
            addButton(spRegister);

            // remember password button
            buttonX += spRegister.getWidth() + 30;
            final SwitchSprite spRemember = new SwitchSprite(AppHelper.menuImages.loadBitmap("login_savepwdbtn.png", AppHelper.decodeOptions),
                    AppHelper.menuImages.loadBitmap("login_savepwdbtn2.png", AppHelper.decodeOptions),
                    AppHelper.menuImages.loadBitmap("login_savepwdcbtn.png", AppHelper.decodeOptions),
                    AppHelper.menuImages.loadBitmap("login_savepwdcbtn2.png", AppHelper.decodeOptions));

            spRemember.setPosition(buttonX, 420);
            spRemember.setPivot(0.0f, 0.0f);
            spRemember.setTag(1005);
            // Starts in the state read from the Savepwd preference.
            spRemember.setToggled(rememberPassword);
            spRemember.setListener(new SpriteTapListener()
            {
                @Override
                public void onTapped(Hotspot sender)
                {
                    AppHelper.playSound();
                    // Copies the switch state into rememberPassword, which only a successful
                    // account login reads.
                    rememberPassword = spRemember.isToggled();
                }
            });
            rootSprite.addChild(spRemember, 100);
            addButton(spRemember);

            // privacy button
            buttonX += spRemember.getWidth() + 60;
            ButtonSprite spPrivacy = new ButtonSprite(Log2.loadResourceBitmap(R.drawable.privacy0, AppHelper.decodeOptions),
                    Log2.loadResourceBitmap(R.drawable.privacy1, AppHelper.decodeOptions));

            spPrivacy.setPosition(buttonX, 420);
            spPrivacy.setPivot(0.0f, 0.0f);
            spPrivacy.setTag(1008);
            spPrivacy.setListener(new SpriteTapListener()
            {
                @Override
                public void onTapped(Hotspot sender)
                {
                    AppHelper.playSound();
                    // LoginHandler answers 1008 with AppHelper.openPageDialog.
                    sendMessage(sender.getTag());
                }
            });
            rootSprite.addChild(spPrivacy, 100);
            addButton(spPrivacy);

            // facebook login button
            ButtonSprite spFacebook = new ButtonSprite(AppHelper.menuImages.loadBitmap("login_fbbtn.png", AppHelper.decodeOptions),
                    AppHelper.menuImages.loadBitmap("login_fbbtn2.png", AppHelper.decodeOptions));
            spFacebook.setPosition(640, 516);
            // Centered pivot, so the button is centered on x 640, the middle of the 1280-wide
            // canvas.
            spFacebook.setPivot(0.5f, 0.5f);
            spFacebook.setTag(1002);
            // Hidden when Facebook is disabled, but still registered through addButton.
            spFacebook.setVisible(AppHelper.facebookEnabled);
            spFacebook.setListener(new SpriteTapListener()
            {
                @Override
                public void onTapped(Hotspot sender)
                {
                    AppHelper.playSound();
                    sendMessage(sender.getTag());
                }
            });
            rootSprite.addChild(spFacebook, 100);
            addButton(spFacebook);

            // menu button
            ButtonSprite spMenu = new ButtonSprite(AppHelper.menuImages.loadBitmap("menubtn.png", AppHelper.decodeOptions),
                    AppHelper.menuImages.loadBitmap("menubtn2.png", AppHelper.decodeOptions));
            // A bottom-left pivot at (0, 720) anchors the menu button to the canvas's bottom-left
            // corner.
            spMenu.setPosition(0, 720);
            spMenu.setPivot(0.0f, 1.0f);
            spMenu.setTag(900);
            spMenu.setListener(new SpriteTapListener()
            {
                @Override
                public void onTapped(Hotspot sender)
                {
                    // The menu is shown from the handler's queue rather than inside the tap
                    // callback; message 900 reaches the same showMenu through LoginHandler.
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            AppHelper.playSound();
                            showMenu(true);
                        }
                    });
                }
            });
            rootSprite.addChild(spMenu, 100);
            addButton(spMenu);

            // back button
            ButtonSprite spBack = new ButtonSprite(AppHelper.menuImages.loadBitmap("backbtn.png", AppHelper.decodeOptions),
                    AppHelper.menuImages.loadBitmap("backbtn2.png", AppHelper.decodeOptions));
            // A bottom-right pivot at (1280, 720) anchors the back button to the canvas's
            // bottom-right corner.
            spBack.setPosition(1280, 720);
            spBack.setPivot(1.0f, 1.0f);
            spBack.setTag(901);
            spBack.setListener(new SpriteTapListener()
            {
                @Override
                public void onTapped(Hotspot sender)
                {
                    AppHelper.playSound();
                    // Sends 901, which LoginHandler answers by opening MainMenuActivity.
                    sendMessage(sender.getTag());
                }
            });
            rootSprite.addChild(spBack, 100);
            addButton(spBack);

            // Called last, after rootSprite and every button exist.
            super.buildScene();
        }

        /**
         * Writes the account and password into the prompts tagged 1006 and 1007, skipping a prompt
         * that is not found; handleRegisterResult uses it to show a newly registered account.
         */
        protected void setCredentials(String account, String password)
        {
            synchronized (lock)
            {
                InputPrompt sp = (InputPrompt)rootSprite.findChildByTag(1006);
                if (sp != null)
                    sp.setText(account);
                sp = (InputPrompt)rootSprite.findChildByTag(1007);
                if (sp != null)
                    sp.setText(password);
            }
        }

        // a tapped ButtonSprite stays latched; the screen stays after a refusal, an error or a dialog
        void releaseButtons()
        {
            synchronized (lock)
            {
                // Covers tags 1001 to 1008; the instanceof test skips anything that is not a
                // ButtonSprite, such as the two prompts, and tags with no sprite.
                for (int tag = 1001; tag <= 1008; tag++)
                    if (rootSprite.findChildByTag(tag) instanceof ButtonSprite)
                        ((ButtonSprite)rootSprite.findChildByTag(tag)).unlatch();
            }
        }

        /**
         * Copies both prompt texts into accountText and passwordText, keeping the previous value
         * for a prompt that is not found.
         */
        public void readCredentials()
        {
            synchronized (lock)
            {
                InputPrompt sp = (InputPrompt)rootSprite.findChildByTag(1006);
                if (sp != null)
                    accountText = sp.getText();
                sp = (InputPrompt)rootSprite.findChildByTag(1007);
                if (sp != null)
                    passwordText = sp.getText();
            }
        }
    }

    // dispatches the messages sent by the scene's buttons
    static class LoginHandler extends Handler
    {
        /**
         * Weak, so a queued message cannot keep a finished activity alive; messages that arrive
         * after it is collected go straight to super.handleMessage.
         */
        private final WeakReference<Xa_lg> activityRef;

        LoginHandler(Xa_lg activity)
        {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg)
        {
            Xa_lg activity = activityRef.get();

            if (activity != null)
            {
                // Every message first unlatches the scene's buttons, whichever case follows,
                // including codes the switch ignores.
                int what = msg.what;

                ((LoginScene)activity.screen).releaseButtons();
                switch (what)
                {
                    // Codes 0 and 901 both return to MainMenuActivity.
                    case 0:
                        activity.openActivity(MainMenuActivity.class);
                        return;
                    case 900:
                        activity.showMenu(true);
                        return;
                    case 901:
                        activity.openActivity(MainMenuActivity.class);
                        return;
                    case 1001:
                        activity.loginWithAccount();
                        return;
                    case 1002:
                        activity.loginFacebook();
                        return;
                    case 1003:
                        activity.showRegisterDialog();
                        return;
                    case 1004:
                        AppHelper.showContactDialog(activity, true);
                        return;
                    // Tags of the two prompts; activateInput receives the tag unchanged.
                    case 1006:
                    case 1007:
                        activity.screen.activateInput(what);
                        return;
                    // Unlike the other cases, 1008 and unknown codes break out and also reach
                    // super.handleMessage.
                    case 1008:
                        AppHelper.openPageDialog(activity, 20);
                        break;
                    default:
                        break;
                }
            }

            super.handleMessage(msg);
        }
    }

    /**
     * Runs DeviceStatus.login with the credentials already placed in AppHelper, so callers must
     * set accountName, accountPassword and loginType first; busy stays set until handleLoginResult
     * clears it.
     */
    private void startLogin()
    {
        final Xa_lg login = this;

        new AsyncTask<Void, Void, UserInfoHandler>()
        {
            // Set at the start of doInBackground and used only for the minimum display time.
            private long startTime = 0;

            protected UserInfoHandler doInBackground(Void... param)
            {
                try
                {
                    startTime = System.currentTimeMillis();

                    // Updated before the login request, so the count changes even when the login
                    // then fails.
                    AppHelper.adCount = AppHelper.incrementAdCount(Xa_lg.this, false);

                    UserInfoHandler result = DeviceStatus.login(AppHelper.accountName, AppHelper.accountPassword);

                    // ensure visible for no less than 1500ms
                    try
                    {
                        if (System.currentTimeMillis() - startTime < 1500)
                            Thread.sleep(1500);
                    }
                    catch (Exception e)
                    {
                        Log2.logException(e);
                    }

                    return result;
                }
                catch (Exception e)
                {
                    // Any exception from the counter or the login yields null, which
                    // handleLoginResult treats as code -1.
                    Log2.logException(e);
                }

                return null;
            }

            protected void onPostExecute(UserInfoHandler result)
            {
                // Null when the dialog could not be shown in onPreExecute.
                if (progressDialog != null)
                {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                handleLoginResult(result);
            }

            protected void onPreExecute()
            {
                try
                {
                    // Indeterminate and not cancelable, so it stays up until onPostExecute
                    // dismisses it.
                    progressDialog = ProgressDialog.show(login, "", getString(R.string.progress_auth), true, false);
                }
                catch (Exception e)
                {
                    Log2.logException(e);
                }
            }
        }.execute();
    }

    /**
     * Turns a login result into either entering the game or an error dialog; a null result becomes
     * code -1 and ends in the default connect-failed text.
     */
    private void handleLoginResult(UserInfoHandler result)
    {
        int errno = (result != null)? Integer.parseInt(result.resultCode) : -1;

        busy = false;
        // On success settings are saved, the account is stored only for account logins (loginType
        // 0), and FBAccount is written for Facebook logins (loginType 1) and removed otherwise,
        // which decides whether the next buildScene opens in Facebook mode.
        if (errno == 11000)
        {
            AppHelper.saveSettings(this);

            // save account and password to preference
            if (AppHelper.loginType == 0)
            {
                AppHelper.saveAccount(this, AppHelper.accountName, AppHelper.accountPassword, rememberPassword);
            }

            SharedPreferences settings = getSharedPreferences(AppHelper.prefsName, 0);

            if (settings != null)
            {
                SharedPreferences.Editor editor = settings.edit();
                if (AppHelper.loginType == 1)
                    editor.putString("FBAccount", AppHelper.accountName);
                else
                    editor.remove("FBAccount");
                editor.apply();
            }

            // The player's own stats take the account name and the result's points before Xa_s
            // opens.
            NetworkHub.selfStats.playerId = AppHelper.accountName;
            NetworkHub.selfStats.balance = result.points;

            openActivity(Xa_s.class);
        }
        else
        {
            String message;

            // A nonempty server message wins over the code table; codes without a case, such as
            // 11020 or -1, fall to the connect-failed string.
            if ((result != null) && (result.message.length() > 0))
            {
                message = result.message;
            }
            else
            {
                int id;

                switch (errno)
                {
                    case 11002:
                        // login failed
                        id = R.string.error_login_fatalfailed;
                        break;
                    case 11003:
                        // account error
                        id = R.string.error_login_accounterror;
                        break;
                    case 11004:
                        // password error
                        id = R.string.error_login_passworderror;
                        break;
                    case 11005:
                        // account banned
                        id = R.string.error_login_accountban;
                        break;
                    case 11006:
                        // virtual ip address
                        id = R.string.error_login_virtualip;
                        break;
                    case 11007:
                        // MAC banned
                        id = R.string.error_login_macban;
                        break;
                    case 11008:
                        id = R.string.error_login_avectorkey;
                        break;
                    case 11009:
                        // IP banned
                        id = R.string.error_login_ipban;
                        break;
                    case 11010:
                        // multiple login
                        id = R.string.error_login_multilogin;
                        break;
                    case 11011:
                        // user full
                        id = R.string.error_login_userfull;
                        break;
                    case 11012:
                        // server closed
                        id = R.string.error_login_serverclose;
                        break;
                    case 11013:
                        id = R.string.error_login_noenoughtpoint;
                        break;
                    case 11014:
                        id = R.string.error_login_waitlogin;
                        break;
                    case 11015:
                        id = R.string.error_login_databaseerror;
                        break;
                    case 11016:
                        id = R.string.error_login_connectcancel;
                        break;
                    case 11017:
                        id = R.string.error_login_timeout;
                        break;
                    case 11018:
                        id = R.string.error_login_versionnotsupport;
                        break;
                    case 11019:
                        id = R.string.error_login_aukban;
                        break;
                    case 11021:
                        id = R.string.error_login_pointmorethan;
                        break;
                    case 11100:
                        id = R.string.error_login_loseconnection;
                        break;
                    case 11101:
                        id = R.string.error_login_ipforbidden;
                        break;
                    case 11102:
                        id = R.string.error_login_logindelay;
                        break;
                    default:
                        id = R.string.error_login_connectfailed;
                        break;
                }

                message = getString(id);
            }

            busy = false;

            try
            {
                // A failure to build or show the dialog is only logged; busy is already cleared by
                // then.
                final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setIcon(R.drawable.com_cus_cancle01_icon);
                dialog.setTitle(R.string.title_login);
                dialog.setMessage(message);
                dialog.setPositiveButton(R.string.alert_dlg_ok,
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                AppHelper.playSound();
                            }
                        });

                dialog.show();
            }
            catch (Exception e)
            {
                Log2.logException(e);
            }
        }
    }

    /**
     * Code 100 saves the account and password held in AppHelper, puts them into the prompts and
     * announces them in a message dialog. Code 101 saves and fills in the same way but reports
     * through error_registerlater, filled with result.points and the account name. Any other code
     * shows the server message, or error_register formatted with the code.
     */
    final void handleRegisterResult(UserInfoHandler result)
    {
        String message;
        int errno = (result != null)? Integer.parseInt(result.resultCode) : -1;

        busy = false;
        if (errno == 100)
        {
            // Saved with the remember argument always true, whatever the switch shows.
            AppHelper.saveAccount(this, AppHelper.accountName, AppHelper.accountPassword, true);
            ((LoginScene)screen).setCredentials(AppHelper.accountName, AppHelper.accountPassword);

            message = String.format(Locale.US,
                    getString(R.string.success_register), AppHelper.accountName, AppHelper.accountPassword);
            AppHelper.showMessageDialog(this, getString(R.string.title_register), message);

            // Returns so only codes other than 100 reach the dialog below.
            return;
        }
        else if (errno == 101)
        {
            AppHelper.saveAccount(this, AppHelper.accountName, AppHelper.accountPassword, true);
            ((LoginScene)screen).setCredentials(AppHelper.accountName, AppHelper.accountPassword);

            message = String.format(Locale.US,
                    getString(R.string.error_registerlater), result.points, AppHelper.accountName);
        }
        else
        {
            if ((result != null) && (result.message.length() > 0))
                message = result.message;
            else
                message = String.format(Locale.US, getString(R.string.error_register), errno);
        }

        try
        {
            final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setIcon(R.drawable.com_cus_cancle01_icon);
            dialog.setTitle(R.string.title_register);
            dialog.setMessage(message);
            dialog.setPositiveButton(R.string.alert_dlg_ok,
                    new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            AppHelper.playSound();
                        }
                    });

            dialog.show();
        }
        catch (Exception e)
        {
            Log2.logException(e);
        }
    }

    @Override
    public void handleMenuItem(MenuItem menuItem)
    {
        // IDs 1501 and 1502 are the two labels of the one music item, so both just toggle music;
        // unlisted IDs only reach the base class.
        switch (menuItem.getId())
        {
            case 1501:
            case 1502:
                // music
                AppHelper.toggleMusic(this);
                break;

            case 1503:
                // service
                AppHelper.showContactDialog(this, false);
                break;

            case 1506:
                // language
                AppHelper.showLanguageDialog(this);
                break;

            case 1507:
                // exit
                AppHelper.showQuitDialog(this, NotificationReceiver.class, Xa_py.class);
                break;

            case 1511:
                // notice
                AppHelper.targetClass = getClass();
                openActivity(Xa_n.class);
                break;
        }

        // Every item, handled above or not, is also passed to the base class.
        super.handleMenuItem(menuItem);
    }

    @Override
    protected boolean buildMenu(ArrayList<MenuItem> menuList, int maxCol, int maxRow)
    {
        MenuItem menuItem;

        menuItem = new MenuItem();
        // The music item offers the opposite of the current state: with music on it shows the off
        // icon and label under ID 1501.
        if (AppHelper.musicOn)
        {
            menuItem.setIcon(AppHelper.menuImages.loadBitmap("menu_musicoff.png", AppHelper.decodeOptions));
            menuItem.setPressedIcon(AppHelper.menuImages.loadBitmap("menu_musicoff2.png", AppHelper.decodeOptions));
            menuItem.setLabel(getString(R.string.menu_txt_musicoff));
            menuItem.setId(1501);
        }
        else
        {
            menuItem.setIcon(AppHelper.menuImages.loadBitmap("menu_musicon.png", AppHelper.decodeOptions));
            menuItem.setPressedIcon(AppHelper.menuImages.loadBitmap("menu_musicon2.png", AppHelper.decodeOptions));
            menuItem.setLabel(getString(R.string.menu_txt_musicon));
            menuItem.setId(1502);
        }
        menuList.add(menuItem);

        menuItem = new MenuItem();
        menuItem.setIcon(AppHelper.menuImages.loadBitmap("menu_service.png", AppHelper.decodeOptions));
        menuItem.setPressedIcon(AppHelper.menuImages.loadBitmap("menu_service2.png", AppHelper.decodeOptions));
        menuItem.setLabel(getString(R.string.menu_txt_service));
        menuItem.setId(1503);
        menuList.add(menuItem);

        menuItem = new MenuItem();
        menuItem.setIcon(AppHelper.menuImages.loadBitmap("menu_notice.png", AppHelper.decodeOptions));
        menuItem.setPressedIcon(AppHelper.menuImages.loadBitmap("menu_notice2.png", AppHelper.decodeOptions));
        menuItem.setLabel(getString(R.string.menu_txt_notice));
        menuItem.setId(1511);
        menuList.add(menuItem);

        menuItem = new MenuItem();
        menuItem.setIcon(AppHelper.menuImages.loadBitmap("menu_exit.png", AppHelper.decodeOptions));
        menuItem.setPressedIcon(AppHelper.menuImages.loadBitmap("menu_exit2.png", AppHelper.decodeOptions));
        menuItem.setLabel(getString(R.string.menu_txt_exit));
        menuItem.setId(1507);
        menuList.add(menuItem);

        // The base class always receives 5 and 5, whatever maxCol and maxRow were passed in.
        return super.buildMenu(menuList, 5, 5);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to the Facebook session, then busy is cleared, so returning from
        // any started activity also ends a pending lock.
        if (facebookSession != null)
            facebookSession.onActivityResult(requestCode, resultCode, data);

        busy = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Assigned before super.onCreate, so that call already sees these values.
        showTitle = false;
        fullScreen = true;
        allowRotate = false;
        bannerBit = 8;
        adMode = AppHelper.onlineAd;

        super.onCreate(savedInstanceState);

        // The handler, scene and Facebook session are only created on a fresh start with a nonzero
        // adMediationType; otherwise facebookSession stays null and handler and screen keep what
        // super.onCreate left.
        if ((AppHelper.adMediationType != 0) &&
                (savedInstanceState == null))
        {
            // The handler must exist before the scene, whose buttons send through this Messenger.
            handler = new LoginHandler(this);
            Messenger messenger = new Messenger(handler);

            LoginScene sc = new LoginScene(this, messenger);
            screen = sc;
            // Index 0 puts the scene beneath any other views already in rootLayout.
            rootLayout.addView(sc, 0);
            initLayout();

            // facebook session
            facebookSession = new FacebookSession(this, savedInstanceState);
        }
    }

    @Override
    protected void onDestroy()
    {
        // The session is shut down before the base class is destroyed.
        if (facebookSession != null)
            facebookSession.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        // The session pauses before the base class, and in onResume it resumes after the base
        // class.
        if (facebookSession != null)
            facebookSession.onPause();
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (facebookSession != null)
            facebookSession.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // The session writes its state after the base class has written its own.
        if (facebookSession != null)
            facebookSession.onSaveInstanceState(outState);
    }

    /**
     * Facebook login runs in three asynchronous steps, token, user info, then startLogin, and any
     * early failure clears busy.
     */
    protected void loginFacebook()
    {
        if (busy)
            return;

        busy = true;

        // Set before the token arrives, so a successful login later records FBAccount.
        AppHelper.loginType = 1;

        facebookSession.login(new FacebookSession.TokenCallback()
        {
            @Override
            public void onToken(String appToken)
            {
                // Account name and password both become the token and the app_id string joined by
                // an underscore: token "t9" and app_id "42" give "t9_42".
                AppHelper.accountPassword = AppHelper.accountName =
                        String.format("%s_%s", appToken, getString(R.string.app_id));
                facebookSession.requestUserInfo(new FacebookSession.UserCallback()
                {
                    @Override
                    public void onFailure()
                    {
                        // A failed user-info request only clears busy, with no message shown.
                        busy = false;
                    }

                    @Override
                    public void onUser(String userId)
                    {
                        AppHelper.fbUserId = userId;
                        startLogin();
                    }
                });
            }

            @Override
            public void onError(Exception e)
            {
                busy = false;
                // A null exception clears busy without any dialog.
                if (e != null)
                {
                    AppHelper.showMessageDialog(Xa_lg.this, "",
                            String.format(Locale.US, getString(R.string.error_fblogin), e.getMessage()));
                }
            }
        });
    }

    /**
     * Both fields must be nonempty; otherwise a prompt dialog appears, busy is cleared and no
     * request is sent.
     */
    protected void loginWithAccount()
    {
        if (busy)
            return;

        busy = true;

        // loginType 0 makes a successful login save the account and remove FBAccount.
        AppHelper.loginType = 0;

        ((LoginScene)screen).readCredentials();
        String account = ((LoginScene)screen).accountText;
        String password = ((LoginScene)screen).passwordText;
        if ((account.length() == 0) || (password.length() == 0))
        {
            busy = false;
            AppHelper.showMessageDialog(this,
                    getString(R.string.title_login), getString(R.string.alert_dlg_inputaccpwd));
        }
        else
        {
            // Copied into AppHelper only after the check passes; startLogin reads them from there.
            AppHelper.accountName = account;
            AppHelper.accountPassword = password;
            startLogin();
        }
    }

    /**
     * show register dialog
     */
    protected void showRegisterDialog()
    {
        // busy stays set while the dialog is open; the cancel button or the end of RegisterTask
        // clears it.
        if (busy)
            return;

        busy = true;

        try
        {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setIcon(R.drawable.com_cus_infom_icon);
            dialog.setTitle(R.string.title_register);
            // Not cancelable, so back or an outside tap cannot close it while busy is still set.
            dialog.setCancelable(false);
            dialog.setMessage(R.string.registeraccount);
            // The activity serves as both the login owner and the Context for the task's progress
            // dialog.
            dialog.setPositiveButton(R.string.alert_dlg_ok, new RegisterClickListener(this, this));

            dialog.setNegativeButton(R.string.alert_dlg_cancel,
                    new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            AppHelper.playSound();
                            busy = false;
                        }
                    });

            dialog.show();
        }
        catch (Exception e)
        {
            Log2.logException(e);
        }
    }
}
