/*
 * Shows a web member page over a 1280x720 sprite scene that holds a background, a notice sprite,
 * and menu and back buttons. setupWebView scales a design-space rectangle to the real screen,
 * places a WebView there and loads the member page URL. Each time a page starts, it checks for a
 * logout=1 query parameter and, if found, sends message -1, which WebPageHandler answers by
 * opening MainMenuActivity. Main-frame host-lookup and timeout failures replace the page with a
 * no-network text. The handler and messenger must be set before setupWebView, because the web
 * client sends through the messenger field.
 */
package com.ralvenex.itw.itwtexasholdemhd;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.Gravity;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import app.anim.ButtonSprite;
import app.anim.FrameSprite;
import app.anim.Hotspot;
import app.anim.Sprite;
import app.anim.SpriteTapListener;
import app.core.AppHelper;
import app.core.StringIds;
import app.game.InfoSprite;
import app.game.MenuItem;
import app.util.Log2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class Xa_mrc extends BaseActivity {

    /**
     * Set in onCreate before setupWebView. It is shared by the web client's logout message and the
     * sprite screen.
     */
    private Messenger messenger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        showTitle = true;
        fullScreen = true;
        allowRotate = false;
        bannerBit = 4096L;
        adMode = AppHelper.onlineAd;

        super.onCreate(savedInstanceState);

        // Nothing is created, including the WebView, when adMediationType is 0 or the activity is
        // being restored.
        if (AppHelper.adMediationType != 0) {
            if (savedInstanceState == null) {
                handler = new WebPageHandler(this);
                messenger = new Messenger(handler);
                // The WebView is added to rootLayout before the sprite screen is inserted at index
                // 0, so the screen comes first in the layout's child order, beneath the WebView.
                setupWebView();
                screen = new WebPageView(this, messenger);
                rootLayout.addView(screen, 0);
                initLayout();
            }
        }
    }

    private void setupWebView() {
        // Maps the 1280x720 design rectangle (left 100, top 210, 1080x395) to device pixels. On a
        // 1920x1080 screen both factors are 1.5, giving left 150, top 315, width 1620 and height
        // 592 after truncation.
        int left = (int)((float)AppHelper.screenWidth / 1280 * 100);
        int top = (int)((float)AppHelper.screenHeight / 720 * 210);
        int width = (int)((float)AppHelper.screenWidth / 1280 * 1080);
        int height = (int)((float)AppHelper.screenHeight / 720 * 395);

        final WebView webView = AppHelper.createWebView(this);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Only the text after the first '?' is scanned, and each '&' piece is split at its
                // first '='. For a.html?x=1&logout=1 the pair logout=1 sets logout. A later logout
                // parameter overrides an earlier one, and a piece with no '=' is skipped.
                boolean logout = false;
                String parts[] = url.split("\\?", 2); // example:
                                                      // a.html?p1=v1&p2=&p3=v3
                if (parts.length > 1) {
                    String params[] = parts[1].split("&", -1);
                    for (String param : params) {
                        String pair[] = param.split("=", 2);
                        if (pair.length > 1) {
                            String name = pair[0];
                            String value = pair[1];
                            if (name.equals("logout"))
                                logout = "1".equals(value);
                        }
                    }
                    if (logout) {
                        // Send a message to the host activity.
                        Log2.sendMessage(messenger, -1, 0, 0);
                    }
                }
                // The page still starts loading after the message; navigation happens when the
                // handler processes -1.
                super.onPageStarted(view, url, favicon);
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedError(WebView view, int errCode, String desc, String failingUrl) {
                // Only these two codes get the offline text, loaded as inline HTML with no base
                // URL. Other codes get the default handling.
                if (errCode == ERROR_HOST_LOOKUP || errCode == ERROR_TIMEOUT) {
                    view.loadDataWithBaseURL(null, getString(StringIds.noNetwork), "text/html", "UTF-8", null);
                } else
                    super.onReceivedError(view, errCode, desc, failingUrl);
            }

            @Override
            @TargetApi(23)
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Subresource errors such as failed images are ignored. Main-frame errors go to
                // the older overload, so both API paths share one rule.
                if (request.isForMainFrame())
                onReceivedError(view, error.getErrorCode(), error.getDescription().toString(),
                    request.getUrl().toString());
            }
        });

        webView.setWebChromeClient(new WebChromeClient());

        // Top-start gravity plus the margins puts the view at the scaled left and top.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height,
            Gravity.TOP | Gravity.START);
        params.leftMargin = left;
        params.topMargin = top;
        webView.setLayoutParams(params);
        String url = AppHelper.baseWebUrl + AppHelper.memberPagePath;
        // The scaled width and height are passed to buildUrl together with the member page
        // address.
        url = AppHelper.buildUrl(url, 0, width, height, "");
        webView.loadUrl(url);

        rootLayout.addView(webView);
    }

    @Override
    public void handleMenuItem(MenuItem item) {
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
     * Holds the activity weakly, as the account screen's handler does. Message -1 is what the web
     * client sends when it sees logout=1.
     */
    static class WebPageHandler extends Handler {
        private final WeakReference<Xa_mrc> activityRef;

        WebPageHandler(Xa_mrc activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message message) {
            // Typed as BaseActivity because only openActivity and showMenu are called on it.
            BaseActivity activity = this.activityRef.get();
            if (activity != null) {
                switch (message.what) {
                    case -1: // logout requested by the web page
                        activity.openActivity(MainMenuActivity.class);
                        return;
                    case 0:
                        activity.openActivity(Xa_m.class);
                        return;
                    case 900: // menu button
                        activity.showMenu(true);
                        return;
                    case 901: // back button
                        activity.openActivity(Xa_m.class);
                        return;
                    default:
                        break;
                }
            }
            super.handleMessage(message);
        }
    }

    /**
     * The scene has no input prompts. The page content is the WebView laid over this screen.
     */
    protected class WebPageView extends BaseScreen {
        public WebPageView(BaseActivity activity, Messenger messenger) {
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
            bm = AppHelper.menuImages.loadBitmap("common.jpg", AppHelper.decodeOptions);
            sp = new Sprite(bm);
            // Stretches the background to 1280x720; a 1920x1080 image gets 0.667 on each axis. It
            // reads decodeOptions as filled by the load just above, so no other load may come
            // between them.
            sp.setScaleAndPivot(1280.0f / AppHelper.decodeOptions.outWidth,
                720.0f / AppHelper.decodeOptions.outHeight, 0, 0);
            sp.setVisible(true);
            sp.setPosition(0, 0);
            rootSprite.addChild(sp);

            // notice
            InfoSprite is;
            bm = AppHelper.menuImages.loadBitmap("infobg.png", AppHelper.decodeOptions);
            is = new InfoSprite(bm);
            is.refresh();
            rootSprite.addChild(is);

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
                    // The tap is posted to handler, so the sound and showMenu run as a message on
                    // that handler's looper.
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
                    // Acts directly in the tap callback. WebPageHandler's 901 case then opens
                    // Xa_m.
                    AppHelper.playSound();
                    sendMessage(901);
                }
            });
            rootSprite.addChild(bs, 100);
            addButton(bs);

            super.buildScene();
        }
    }
}
