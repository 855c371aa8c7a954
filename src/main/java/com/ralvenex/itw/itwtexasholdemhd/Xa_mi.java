/*
 * Shows a fixed 1280x720 sprite scene with three text prompts (new account, new password,
 * confirmation) and send, menu and back buttons. The button tags go to sendMessage, and
 * AccountHandler routes those ids to navigation, the options menu, input activation or
 * submitAccount. submitAccount reads the prompts into the activity's string fields through
 * AccountView.collectInputs and checks lengths and the password match. It then runs the update in
 * an AsyncTask whose result reaches handleSubmitResult on the UI thread. The updating flag is set
 * at the start of a submit and cleared on every early return and in handleSubmitResult, so taps
 * while a request is pending are ignored.
 */
package com.ralvenex.itw.itwtexasholdemhd;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;

import app.anim.ButtonSprite;
import app.anim.FrameSprite;
import app.anim.Hotspot;
import app.anim.InputPrompt;
import app.anim.Sprite;
import app.anim.SpriteTapListener;
import app.anim.TextInputListener;
import app.anim.TextInputSprite;
import app.core.AppHelper;
import app.game.InfoSprite;
import app.game.MenuItem;
import app.util.Log2;
import app.xml.DeviceStatus;
import app.xml.StatusHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Account-update screen. The player can enter a new account name, a new password, or both.
 * Submitting validates the input, runs DeviceStatus.updateAccount off the main thread, and reports the
 * outcome in a dialog.
 */
public class Xa_mi extends BaseActivity {

    /**
     * These three fields are filled from the prompts by collectInputs. An empty string means that
     * field was left blank, and submitAccount treats a blank name or blank password pair as not
     * being changed.
     */
    protected String accountName = "";
    protected String password = "";
    protected String confirmPassword = "";
    protected String savedAccount = "";
    /**
     * Only submitAccount and handleSubmitResult touch this flag, and both run on the main thread:
     * one from the handler created in onCreate, the other from onPostExecute.
     */
    private boolean updating = false;
    /**
     * Created in onPreExecute and dismissed and nulled in onPostExecute. It stays null if
     * ProgressDialog.show throws, and onPostExecute checks for that.
     */
    private ProgressDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These flags are set before super.onCreate so they are already in place when the base
        // class runs.
        showTitle = true;
        fullScreen = true;
        allowRotate = false;
        bannerBit = 512L;
        adMode = AppHelper.onlineAd;
        super.onCreate(savedInstanceState);
        if (AppHelper.adMediationType != 0) {
            // The screen is built only on a fresh start. When savedInstanceState is non-null, or
            // adMediationType is 0, nothing is added to rootLayout here.
            if (savedInstanceState == null) {
                // The handler must exist before the Messenger and the view, because AccountView's
                // taps post to handler and its constructor receives the messenger.
                handler = new AccountHandler(this);
                Messenger messenger = new Messenger(handler);
                screen = new AccountView(this, messenger);
                rootLayout.addView(screen, 0);
                initLayout();
            }
        }
    }

    @Override
    public void handleMenuItem(MenuItem item) {
        // The ids match those given out in buildMenu; 1501 and 1502 are the two faces of the same
        // music toggle. super.handleMenuItem always runs afterwards, whether or not an id matched.
        switch (item.getId()) {
            case 1501:
            case 1502:
                AppHelper.toggleMusic(this);
                break;
            case 1506:
                AppHelper.showLanguageDialog(this);
                break;
            case 1511:
                AppHelper.targetClass = getClass();
                openActivity(Xa_n.class);
                break;
            case 1503:
                AppHelper.showContactDialog(this, false);
                break;
            case 1507:
                AppHelper.showQuitDialog(this, NotificationReceiver.class, Xa_py.class);
                break;
        }
        super.handleMenuItem(item);
    }

    @Override
    protected boolean buildMenu(ArrayList<MenuItem> menuItems, int cols, int rows) {
        MenuItem item;
        item = new MenuItem();
        if (AppHelper.musicOn) {
            item.setIcon(AppHelper.menuImages.loadBitmap("menu_musicoff.png", AppHelper.decodeOptions));
            item.setPressedIcon(AppHelper.menuImages.loadBitmap("menu_musicoff2.png", AppHelper.decodeOptions));
            item.setLabel(getString(R.string.menu_txt_musicoff));
            item.setId(1501);
        } else {
            item.setIcon(AppHelper.menuImages.loadBitmap("menu_musicon.png", AppHelper.decodeOptions));
            item.setPressedIcon(AppHelper.menuImages.loadBitmap("menu_musicon2.png", AppHelper.decodeOptions));
            item.setLabel(getString(R.string.menu_txt_musicon));
            item.setId(1502);
        }
        menuItems.add(item);

        item = new MenuItem();
        item.setIcon(AppHelper.menuImages.loadBitmap("menu_service.png", AppHelper.decodeOptions));
        item.setPressedIcon(AppHelper.menuImages.loadBitmap("menu_service2.png", AppHelper.decodeOptions));
        item.setLabel(getString(R.string.menu_txt_service));
        item.setId(1503);
        menuItems.add(item);

        item = new MenuItem();
        item.setIcon(AppHelper.menuImages.loadBitmap("menu_notice.png", AppHelper.decodeOptions));
        item.setPressedIcon(AppHelper.menuImages.loadBitmap("menu_notice2.png", AppHelper.decodeOptions));
        item.setLabel(getString(R.string.menu_txt_notice));
        item.setId(1511);
        menuItems.add(item);

        item = new MenuItem();
        item.setIcon(AppHelper.menuImages.loadBitmap("menu_exit.png", AppHelper.decodeOptions));
        item.setPressedIcon(AppHelper.menuImages.loadBitmap("menu_exit2.png", AppHelper.decodeOptions));
        item.setLabel(getString(R.string.menu_txt_exit));
        item.setId(1507);
        menuItems.add(item);

        return super.buildMenu(menuItems, 5, 5);
    }

    /**
     * Holds the activity weakly so a queued message does not keep a finished activity reachable.
     * Once the activity is collected, every message falls through to the base Handler.
     */
    static class AccountHandler extends Handler {
        private final WeakReference<Xa_mi> activityRef;

        AccountHandler(Xa_mi activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message message) {
            Xa_mi activity = this.activityRef.get();
            if (activity != null) {
                // Ids 0 and 901 both open Xa_m. Ids 1002 to 1004 are the prompt tags and are
                // passed unchanged to activateInput.
                switch (message.what) {
                    case 0:
                        activity.openActivity(Xa_m.class);
                        return;
                    case 900: // menu button
                        activity.showMenu(true);
                        return;
                    case 901: // back button
                        activity.openActivity(Xa_m.class);
                        return;
                    case 1001: // submit
                        activity.submitAccount();
                        return;
                    case 1002:
                    case 1003:
                    case 1004:
                        activity.screen.activateInput(message.what);
                        return;
                    default:
                        break;
                }
            }
            // Reached for ids not listed above or when the activity is gone.
            super.handleMessage(message);
        }
    }

    /**
     * Rules: a non-empty name must be 2 to 12 characters. If either password field is non-empty,
     * the password must be 2 to 12 characters and match the confirmation ignoring case. Examples:
     * name "Al" with both passwords empty passes with mode 1; password "abcd" and confirm "ABCD"
     * pass with mode 2; password empty with confirm "x" fails on length.
     */
    private void submitAccount() {
        if (updating) {
            return;
        }
        updating = true;

        // Bit 1 marks a name change and bit 2 a password change. Below, only zero versus non-zero
        // is tested, and the mode itself is not passed to the update call.
        int updateMode = 0;
        AccountView view = (AccountView) screen;
        view.collectInputs();
        if (accountName.length() > 0) {
            updateMode |= 1;
            int len = accountName.length();
            if (len < 2 || len > 12) {
                AppHelper.showMessageDialog(this, getString(R.string.title_update),
                    getString(R.string.error_accountlength));
                updating = false;
                return;
            }
        }
        if (password.length() > 0 || confirmPassword.length() > 0) {
            updateMode |= 2;
            int len = password.length();
            if (len < 2 || len > 12) {
                AppHelper.showMessageDialog(this, getString(R.string.title_update),
                    getString(R.string.error_passwordlength));
                updating = false;
                return;
            } else if (!password.equalsIgnoreCase(confirmPassword)) {
                AppHelper.showMessageDialog(this, getString(R.string.title_update),
                    getString(R.string.error_passworderror));
                updating = false;
                return;
            }
        }
        if (updateMode == 0) {
            // nothing to update
            AppHelper.showMessageDialog(this, getString(R.string.title_update),
                getString(R.string.error_updateaccpwd));
            updating = false;
            return;
        }
        // Snapshot of the login account taken before the request. On success it is passed together
        // with the account that the server's reply left in AppHelper.account.
        savedAccount = AppHelper.accountName;
        // Inside the anonymous AsyncTask, this refers to the task, so the activity is captured
        // here for ProgressDialog.show.
        final BaseActivity activity = this;
        // onPreExecute and onPostExecute run on the UI thread; only the update call runs in the
        // background.
        AsyncTask<Void, Void, StatusHandler> task = new AsyncTask<Void, Void, StatusHandler>() {
            @Override
            protected StatusHandler doInBackground(Void... voids) {
                StatusHandler st;
                try {
                    // accountName and password are read on the background thread. When only one of
                    // them is being changed, the other is passed as an empty string. Any exception
                    // becomes a null result, which handleSubmitResult reports as code 0.
                    st = DeviceStatus.updateAccount(accountName, password, false);
                } catch (Exception ex) {
                    Log2.logException(ex);
                    return null;
                }
                return st;
            }

            @Override
            protected void onPostExecute(StatusHandler st) {
                // The dialog is null here when ProgressDialog.show failed in onPreExecute.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                handleSubmitResult(st);
            }

            @Override
            protected void onPreExecute() {
                try {
                    // The dialog is indeterminate and not cancelable, so the player cannot dismiss
                    // it while the request runs.
                    progressDialog = ProgressDialog.show(activity, "",
                        getString(R.string.progress_update), true, false);
                } catch (Exception ex) {
                    Log2.logException(ex);
                }
            }
        };
        // updating stays true until handleSubmitResult runs, so further send taps return early
        // instead of starting a second task.
        task.execute();
    }

    /**
     * Clears updating first, so another submit is possible whatever the outcome. A result of -1
     * opens MainMenuActivity, 100 means success, and anything else shows an error dialog.
     */
    private void handleSubmitResult(StatusHandler st) {
        updating = false;
        // A null st counts as code 0 and lands in the error branch. st.resultCode is expected to
        // hold a decimal integer string.
        int resultCode = (st != null) ? Integer.parseInt(st.resultCode) : 0;
        if (resultCode == -1) {
            openActivity(MainMenuActivity.class);
            return;
        }

        String msg;
        if (resultCode == 100) {
            // Called only on success, with the pre-request account, the current one, and the
            // new password.
            AppHelper.updateAccountPassword(this, savedAccount,
                AppHelper.account, password);
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setIcon(R.drawable.ic_dialog_info);
                builder.setTitle(R.string.title_update);
                builder.setMessage(R.string.success_update);
                builder.setPositiveButton(R.string.alert_dlg_ok,
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        AppHelper.playSound();
                        // The screen is left only after the player acknowledges success.
                        openActivity(Xa_m.class);
                    }
                });
                builder.show();
            } catch (Exception ex) {
                Log2.logException(ex);
            }
        } else {
            // A non-empty server message is shown as is. Otherwise the code is formatted into
            // error_update, so a null result shows code 0. Locale.US keeps the digits ASCII
            // whatever the device locale.
            if ((st != null) && st.message.length() > 0) {
                msg = st.message;
            } else {
                msg = String.format(Locale.US, getString(R.string.error_update), resultCode);
            }
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setIcon(R.drawable.exclamation);
                builder.setTitle(R.string.title_update);
                builder.setMessage(msg);
                builder.setPositiveButton(R.string.alert_dlg_ok,
                    new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Closing the failure dialog keeps the player on this screen, with the
                        // prompts as they were, so they can correct and resend.
                        AppHelper.playSound();
                    }
                });
                builder.show();
            } catch (Exception ex) {
                Log2.logException(ex);
            }
        }
    }

    /**
     * Builds the scene under lock, which collectInputs also holds while it searches the sprite
     * tree.
     */
    protected class AccountView extends BaseScreen {
        public AccountView(BaseActivity activity, Messenger messenger) {
            super(activity, 1280, 720, messenger);
            synchronized (lock) {
                buildScene();
            }
        }

        @Override
        protected void buildScene() {
            Sprite sp;
            rootSprite = new Sprite();

            Bitmap bm;

            // background
            sp = new Sprite(AppHelper.menuImages.loadBitmap("common.jpg", AppHelper.decodeOptions));
            // Stretches the background to 1280x720; a 1920x1080 image gets a scale of 0.667 on
            // each axis. It reads the shared decodeOptions, so it must stay directly after this
            // load and before any other load.
            sp.setScaleAndPivot(1280.0f / AppHelper.decodeOptions.outWidth,
                720.0f / AppHelper.decodeOptions.outHeight, 0, 0);
            sp.setVisible(true);
            sp.setPosition(0, 0);
            rootSprite.addChild(sp);

            // panel
            bm = AppHelper.menuImages.loadBitmap("accpwd_bg2.png", AppHelper.decodeOptions);
            sp = new Sprite(bm);
            sp.setVisible(true);
            sp.setPivot(0, 0);
            sp.setPosition(89, 199);
            rootSprite.addChild(sp);

            // notice
            bm = AppHelper.menuImages.loadBitmap("infobg.png", AppHelper.decodeOptions);
            InfoSprite is = new InfoSprite(bm);
            is.refresh();
            rootSprite.addChild(is);

            InputPrompt ip;
            // All three prompts share a 389x65 box at x 402. Their ids 1002 to 1004 are also what
            // collectInputs and AccountHandler look up.
            Rect rc = new Rect(0, 0, 389, 65);
            ip = new InputPrompt(getContext(), rc);
            ip.setPivot(0, 0);
            ip.setPosition(402, 233);
            ip.setTextSize(56);
            ip.setTag(1002);
            ip.setTextFit(true, 20);
            ip.setHint(getString(R.string.hint_newaccount));
            ip.setDialogWidth(AppHelper.computeLayoutWidth());
            ip.setListener(new TextInputListener() {
                @Override
                public void onFocusGained(TextInputSprite editor) {
                    invalidate();
                }

                @Override
                public void onFocusLost(TextInputSprite editor) {
                    invalidate();
                }
            });
            rootSprite.addChild(ip);
            addButton(ip);

            rc = new Rect(0, 0, 389, 65);
            ip = new InputPrompt(getContext(), rc);
            ip.setPivot(0, 0);
            ip.setPosition(402, 369);
            ip.setTextSize(56);
            // The password and confirmation prompts are masked; only the account prompt shows its
            // text.
            ip.setMasked(true);
            ip.setTag(1003);
            ip.setTextFit(true, 20);
            ip.setHint(getString(R.string.hint_newpassword1));
            ip.setDialogWidth(AppHelper.computeLayoutWidth());
            ip.setListener(new TextInputListener() {
                @Override
                public void onFocusGained(TextInputSprite editor) {
                    invalidate();
                }

                @Override
                public void onFocusLost(TextInputSprite editor) {
                    invalidate();
                }
            });
            rootSprite.addChild(ip);
            addButton(ip);

            rc = new Rect(0, 0, 389, 65);
            ip = new InputPrompt(getContext(), rc);
            ip.setPivot(0, 0);
            ip.setPosition(402, 455);
            ip.setTextSize(56);
            ip.setMasked(true);
            ip.setTag(1004);
            ip.setTextFit(true, 20);
            ip.setHint(getString(R.string.hint_newpassword2));
            ip.setDialogWidth(AppHelper.computeLayoutWidth());
            ip.setListener(new TextInputListener() {
                @Override
                public void onFocusGained(TextInputSprite editor) {
                    invalidate();
                }

                @Override
                public void onFocusLost(TextInputSprite editor) {
                    invalidate();
                }
            });
            rootSprite.addChild(ip);
            addButton(ip);

            // submit button
            FrameSprite fsp;
            fsp = new FrameSprite(AppHelper.menuImages.loadBitmap("sendbtn.png", AppHelper.decodeOptions),
                AppHelper.menuImages.loadBitmap("sendbtn2.png", AppHelper.decodeOptions));
            fsp.setPosition(640, 570);
            fsp.setPivot(0.5f, 0.5f);
            fsp.setTag(1001);
            fsp.setListener(new SpriteTapListener() {
                @Override
                public void onTapped(Hotspot hotspot) {
                    // Posted to handler, so the work runs as a message on that handler's
                    // looper, not inside the tap callback. collectInputs runs before sendCommand
                    // so the fields are current; submitAccount collects them once more itself.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            AppHelper.playSound();
                            collectInputs();
                            sendMessage(hotspot.getTag());
                        }
                    });
                }
            });
            rootSprite.addChild(fsp, 100);
            addButton(fsp);

            // menu button
            FrameSprite menuSprite = new FrameSprite(
                AppHelper.menuImages.loadBitmap("menubtn.png", AppHelper.decodeOptions),
                AppHelper.menuImages.loadBitmap("menubtn2.png", AppHelper.decodeOptions));
            menuSprite.setPosition(0, 720);
            menuSprite.setPivot(0, 1);
            menuSprite.setTag(900);
            menuSprite.setListener(new SpriteTapListener() {
                @Override
                public void onTapped(Hotspot hotspot) {
                    // The menu button calls showMenu directly from the posted runnable instead of
                    // sending 900 through sendMessage.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            AppHelper.playSound();
                            showMenu(true);
                        }
                    });
                }
            });
            rootSprite.addChild(menuSprite, 100);
            addButton(menuSprite);

            // back button
            Bitmap bm1 = AppHelper.menuImages.loadBitmap("backbtn.png", AppHelper.decodeOptions);
            Bitmap bm2 = AppHelper.menuImages.loadBitmap("backbtn2.png", AppHelper.decodeOptions);
            ButtonSprite bs = new ButtonSprite(bm1, bm2);
            bs.setPosition(1280, 720);
            bs.setPivot(1, 1);
            bs.setTag(901);
            bs.setListener(new SpriteTapListener() {
                @Override
                public void onTapped(Hotspot hotspot) {
                    // The back button acts directly in the tap callback instead of posting to
                    // handler. AccountHandler's 901 case matches this id.
                    AppHelper.playSound();
                    sendMessage(901);
                }
            });
            rootSprite.addChild(bs, 100);
            addButton(bs);

            super.buildScene();
        }

        /**
         * A prompt that cannot be found leaves its field at the previous value rather than
         * clearing it.
         */
        public void collectInputs() {
            synchronized (lock) {
                InputPrompt ip = (InputPrompt) rootSprite.findChildByTag(1002);
                if (ip != null) {
                    accountName = ip.getText();
                }
                ip = (InputPrompt) rootSprite.findChildByTag(1003);
                if (ip != null) {
                    password = ip.getText();
                }
                ip = (InputPrompt) rootSprite.findChildByTag(1004);
                if (ip != null) {
                    confirmPassword = ip.getText();
                }
            }
        }
    }
}
