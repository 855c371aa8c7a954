/*
 * Shows the player's saved game statistics in a web page laid over a drawn sprite scene that has a
 * menu button and a back button. On creation, the stats are read from shared preferences and sent
 * as query parameters, together with a key hashed from those parameters, to the ranking page. When
 * the page finishes loading, any values it returns in its final URL query are written back to
 * preferences. Sprite taps either post work to the activity's handler or send a tagged message
 * that MessageHandler turns into navigation. onCreate builds the handler and its Messenger before
 * the scene, because the scene keeps that Messenger and the menu tap posts to that handler.
 */
package com.ralvenex.itw.itwtexasholdemhd;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.os.Build;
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
import app.util.Log2;
import app.game.MenuItem;
import app.secrets.TableRegistry;
import app.xml.DeviceStatus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

//
// 전적 화면을 보여준다.
//
public class Xa_sglrk extends BaseActivity {

    // 화면
    protected class MenuScene extends BaseScreen {

        /**
         * The scene lays out on a 1280x720 design canvas. buildScene runs from the constructor, so
         * every sprite exists once construction returns.
         */
        public MenuScene(final BaseActivity parent, final Messenger messenger) {
            super(parent, 1280, 720, messenger);

            buildScene();
        }

        /**
         * Builds the sprite tree in order: full-screen background, then the menu button at
         * bottom-left, then the back button at bottom-right, and finally the base scene's own
         * buildScene.
         */
        @Override
        protected void buildScene() {

            // 최상단 sprite얻기
            rootSprite = new Sprite();

            // 배경
            Sprite bg = new Sprite(AppHelper.menuImages.loadBitmap("common.jpg", AppHelper.decodeOptions));
            // Stretches the background to exactly 1280x720 using the width and height that
            // decodeOptions holds after the load above; for example, a 640x360 image gets a scale
            // of 2.0 on both axes. A pivot of 0,0 keeps the scaling anchored at the top-left
            // corner.
            bg.setScaleAndPivot(1280.0f / AppHelper.decodeOptions.outWidth, 720.0f / AppHelper.decodeOptions.outHeight, 0.0f, 0.0f);
            bg.setRecycleOnDestroy(true);
            bg.setPosition(0, 0);
            rootSprite.addChild(bg);

            // 메뉴
            FrameSprite menu = new FrameSprite(AppHelper.menuImages.loadBitmap("menubtn.png", AppHelper.decodeOptions),
                                               AppHelper.menuImages.loadBitmap("menubtn2.png", AppHelper.decodeOptions));
            // With a pivot of (0,1), the sprite's bottom-left corner sits at canvas point (0,720),
            // so the button hugs the bottom-left edge whatever its height.
            menu.setPosition(0, 720);
            menu.setPivot(0.0f, 1.0f);
            // Tag 900 matches case 900 in MessageHandler, but this listener opens the menu
            // directly through the handler instead of sending the tag.
            menu.setTag(900L);
            menu.setListener(new SpriteTapListener() {
                @Override
                public void onTapped(Hotspot hotspot) {

                    // Posting to the activity's handler runs the sound and showMenu on the thread
                    // that created the handler in onCreate, instead of inside the tap callback.
                    Xa_sglrk.this.handler.post(new Runnable() {
                        @Override
                        public void run() {

                            AppHelper.playSound();
                            Xa_sglrk.this.showMenu(true);
                        }
                    });
                }
            });
            rootSprite.addChild(menu, 100);
            addButton(menu);

            // 돌아가기
            ButtonSprite back  = new ButtonSprite(AppHelper.menuImages.loadBitmap("backbtn.png", AppHelper.decodeOptions), AppHelper.menuImages.loadBitmap("backbtn2.png", AppHelper.decodeOptions));
            // The position (1280,720) with a pivot of (1,1) puts the button's bottom-right corner
            // at the canvas's bottom-right corner.
            back.setPosition(1280, 720);
            back.setPivot(1.0f, 1.0f);
            back.setTag(901L);
            back.setListener(new SpriteTapListener() {
                @Override
                public void onTapped(Hotspot hotspot) {

                    AppHelper.playSound();
                    // Sends tag 901 through the scene's Messenger, and MessageHandler answers it
                    // by opening Xa_sgl.
                    MenuScene.this.sendMessage(hotspot.getTag());
                }
            });
            rootSprite.addChild(back, 100);
            addButton(back);

            // 상위 씬
            super.buildScene();
        }


    }

    // 메시지 핸들러(UI Thread)
    static class MessageHandler extends Handler {

        /**
         * A weak reference lets a finished activity be collected while messages are still queued;
         * once it is gone, every message falls through to the default handleMessage.
         */
        private final WeakReference<Xa_sglrk> activityRef;

        MessageHandler(Xa_sglrk instance) {
            super();

            activityRef = new WeakReference<>(instance);
        }

        @Override
        public void handleMessage(Message msg) {

            Xa_sglrk instance = activityRef.get();
            if(instance != null) {
                // Both 0 and 901 open Xa_sgl, and 900 opens the menu. Any other id, or a collected
                // activity, goes to super.handleMessage.
                switch (msg.what) {

                    // 끝났음.
                    case 0:
                        instance.openActivity(Xa_sgl.class);
                        return;

                    // 메뉴
                    case 900:
                        instance.showMenu(true);
                        return;

                    // 되돌아 가기
                    case 901:
                        instance.openActivity(Xa_sgl.class);
                        return;

                    default:
                        break;
                }
            }
            super.handleMessage(msg);
        }
    }

    // 전적 페이지를 로딩한다.
    private void loadRecordPage() {

        // The position in this array fixes the wire names: recordKeys[n-1] is sent as r<n> and
        // read back as rr<n>, so r3 and rr3 both mean WinRounds. Reordering or inserting keys
        // changes what every number means.
        String recordKeys[] = {"TotalWinPoint", "TotalLosePoint", "WinRounds", "LoseRounds", "FullHouseTimes", "FourOfAKindTimes", "StraightFlushTimes",
                "ActionTimes", "FoldTimes", "CheckTimes", "BetTimes", "CallTimes", "RaiseTimes", "AllFoldTimes", "PlayTime", "PlayCount", "Point", "LoginCount"
        };

        // 최대사이즈
        final int maxSize = recordKeys.length;

        // 좌표설정
        final int l = (int)(AppHelper.screenWidth/1280.0f*100.0f);
        // l, t, w and h scale the design rectangle at (100,120), size 1080x485, to the real
        // screen. For example, a 1920x1080 screen gives l=150, t=180, w=1620 and h=727.
        final int t = (int)(AppHelper.screenHeight/720.0f*120.0f);
        final int w = (int)(AppHelper.screenWidth/1280.0f*1080.0f);
        final int h = (int)(AppHelper.screenHeight/720.0f*485.0f);

        // 웹 뷰
        WebView webView = AppHelper.createWebView(this);
        webView.setWebViewClient(new WebViewClient() {

            // This newer overload forwards only main-frame errors to the older overload, passing
            // the code, description and URL; errors for images or scripts inside the page are
            // ignored.
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                // 에러수신

                if (req.isForMainFrame())
                onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
            }

            // On a host lookup failure or a timeout, the page is replaced with the localized
            // no-network text as HTML. Every other code gets the default handling.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // 네트워크 에러 등...

                if(errorCode==WebViewClient.ERROR_HOST_LOOKUP || errorCode==WebViewClient.ERROR_TIMEOUT) {

                    view.loadDataWithBaseURL(null, getString(StringIds.noNetwork), "text/html", "UTF-8", null);
                } else {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }
            }

            // Stats come back in the finished page's URL query as rr<n>=<int>, where n indexes
            // recordKeys.
            public void onPageFinished(WebView view, String url) {
                // 정보얻기

                // 확인
                boolean found = false;
                // A limit of 2 splits only at the first '?'. A URL with no query leaves found
                // false, so nothing is stored.
                String querys[] = url.split("\\?", 2);
                if(querys.length > 1) {

                    // 파라메타
                    final String params[] = querys[1].split("&", -1);
                    // The array has 19 slots, 0 to 18, so that rr0 through rr18 index it directly.
                    // -1 marks a value that was not received, so a returned value of -1 or lower
                    // is treated as absent too.
                    final int paramno[] = new int[maxSize + 1];
                    for(int i=0;i<paramno.length;i++) paramno[i] = -1;

                    // 임의의 문자열로 되어있으므로 키의 숫자에 의하여 값을 해석한다.
                    for(String param : params) {

                        // 키와 값의 쌍 구성인가?
                        final String values[] = param.split("=", 2);
                        // Pairs without '=' are skipped, and the limit of 2 keeps any later '='
                        // inside the value.
                        if(values.length > 1) {

                            // rr접두사가 있는가?
                            if(values[0].startsWith("rr")) {

                                // 키얻기 성공?
                                try {

                                    // 키값
                                    final int keyno = Integer.parseInt(values[0].substring(2));
                                    // Numbers of 19 or more are ignored. A negative number, a
                                    // non-numeric suffix or a non-numeric value throws and is
                                    // logged below, and the scan goes on with the next pair.
                                    if(keyno < paramno.length) {

                                        // 값을 저장하고 최하위 값을 쟀다면 값이 끝난것이다.
                                        paramno[keyno] = Integer.parseInt(values[1]);
                                        found = true;
                                        // Reaching rr0 ends the scan, so pairs after it are never
                                        // read; for example, "rr0=0&rr3=5" stores only rr0.
                                        if (keyno == 0) break;
                                    }
                                } catch(Exception e) {

                                    Log2.logException(e);
                                }
                            }
                        }
                    }

                    // 발견하였다면 데이터를 업데이트 한다.
                    if(found) {

                        // 업데이트
                        try {

                            // Preferences are written only when at least one rr pair parsed
                            // successfully.
                            final SharedPreferences.Editor editor = getSharedPreferences(AppHelper.prefsName, MODE_PRIVATE).edit();
                            // Any non-negative rr0 resets every stat to an encoded zero and ignores
                            // the other rr values. rr<n> is the stat the page was sent as r<n>.
                            if (paramno[0] > -1) {

                                for (int i = 1; i <= recordKeys.length; i++) {

                                    editor.putString("Record_" + recordKeys[i - 1], AppHelper.encodeId(0));
                                }
                            } else {

                                for (int i = 1; i <= recordKeys.length; i++) {

                                    // Only stats that came back are rewritten. For example, rr3=7
                                    // alone sets Record_WinRounds to encodeId(7) and leaves the
                                    // other seventeen entries as they were.
                                    if (paramno[i] > -1) {

                                        editor.putString("Record_" + recordKeys[i - 1], AppHelper.encodeId(paramno[i]));
                                    }
                                }
                            }
                            // apply commits the edits in memory right away and writes them to disk
                            // in the background.
                            editor.apply();
                        } catch (Exception e) {

                            Log2.logException(e);
                        }

                    }
                }
                super.onPageFinished(view, url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient());

        // 레이아웃
        FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(w, h, Gravity.START | Gravity.TOP);
        // The margins together with Gravity.START | Gravity.TOP place the view's top-left corner
        // at (l,t) inside rootLayout.
        layout.leftMargin = l;
        layout.topMargin = t;
        webView.setLayoutParams(layout);
        // The WebView is added before onCreate inserts the scene at index 0, so the page is drawn
        // above the sprites.
        rootLayout.addView(webView);

        // 파라메타 생성
        String params = "";
        // Each slot stays null if settings is null, and String.format then prints the word null
        // for it.
        final String values[] = new String[maxSize];
        try {
            final SharedPreferences settings = getSharedPreferences(AppHelper.prefsName, MODE_PRIVATE);
            if(settings != null) {

                int idx = 0;
                // "Nickname" is not in recordKeys, so idx always equals i. If settings is null, the
                // values stay null and are formatted as "null".
                for(int i=0;i<maxSize;i++) {

                    String name = recordKeys[i];
                    if(!name.equals("Nickname")) {

                        // A missing preference reads as an empty string before decodeId, and the
                        // decoded result is sent as text.
                        values[idx++] = String.valueOf(AppHelper.decodeId(settings.getString("Record_" + name, "")));
                    }
                }
            }

            // 파라메타
            params = String.format(Locale.US, "ver=%s&r1=%s&r2=%s&r3=%s&r4=%s&r5=%s&r6=%s&r7=%s&r8=%s&r9=%s&r10=%s&r11=%s&r12=%s&r13=%s&r14=%s&r15=%s&r16=%s&r17=%s&r18=%s",
                                   AppHelper.appVersion, values[0], values[1], values[2], values[3], values[4], values[5], values[6], values[7], values[8],
                                   values[9], values[10], values[11], values[12], values[13], values[14], values[15], values[16], values[17]);
        } catch(Exception e) {

            // If reading or formatting throws, params stays empty, and the key and the URL are
            // built without any stat values.
            Log2.logException(e);
        }

        // 전체 키값
        String key = String.format("%s%s", params, (new TableRegistry.IntentExtraTable()).decode());

        // 키 변환
        char[] keyChars = DeviceStatus.hash(key).toCharArray();
        // The hash of the parameters plus the decoded table text gets characters 1↔3 and 2↔4
        // swapped; for example, "abcdef" becomes "adebcf". The hash needs at least five characters
        // for these swaps.
        char temp;
        temp = keyChars[3]; keyChars[3]=keyChars[1]; keyChars[1] = temp;
        temp = keyChars[4]; keyChars[4]=keyChars[2]; keyChars[2] = temp;
        // key and name are appended after hashing, so neither is part of the hashed text.
        key = new String(keyChars);

        // 사용자이름 첨부
        params = params.concat(String.format(Locale.US, "&key=%s&name=%s", key, AppHelper.nickname));

        // 페이지 로딩
        webView.loadUrl(AppHelper.buildUrl(AppHelper.baseEnumUrl2 + AppHelper.singleRankingPagePath, 0, w, h, params));
    }

    // 메뉴
    @Override
    public void handleMenuItem(MenuItem mi) {
        // Both 1501 and 1502 toggle music, because buildMenu gives the music item one id or the
        // other depending on the current state. super.handleMenuItem runs after every id,
        // including unknown ones.
        switch(mi.getId()) {
            default:
                break;

            case 1501:
            case 1502:
                AppHelper.toggleMusic(this);
                break;

            case 1503:
                AppHelper.showContactDialog(Xa_sglrk.this, false);
                break;

            case 1511:
                // This activity's class is recorded in AppHelper.targetClass before Xa_n opens.
                AppHelper.targetClass = Xa_sglrk.this.getClass();
                Xa_sglrk.this.openActivity(Xa_n.class);
                break;

            case 1510:
                AppHelper.showNicknameDialog(this, false, null);
                break;

            case 1506:
                AppHelper.showLanguageDialog(this);
                break;

            case 1507:
                AppHelper.showQuitDialog(this, NotificationReceiver.class, Xa_py.class);
                break;
        }
        super.handleMenuItem(mi);
    }

    // 메뉴빌드
    @Override
    protected boolean buildMenu(ArrayList<MenuItem> items, int cols, int rows) {

        // While music is on, the item offers "music off" with id 1501; otherwise it offers "music
        // on" with id 1502. Four fixed items follow it in the order they are added.
        MenuItem mi = new MenuItem();
        if(AppHelper.musicOn) {

            mi.setIcon(AppHelper.menuImages.loadBitmap("menu_musicoff.png", AppHelper.decodeOptions));
            mi.setPressedIcon(AppHelper.menuImages.loadBitmap("menu_musicoff2.png", AppHelper.decodeOptions));
            mi.setLabel(getString(R.string.menu_txt_musicoff));
            mi.setId(1501);
        } else {

            mi.setIcon(AppHelper.menuImages.loadBitmap("menu_musicon.png", AppHelper.decodeOptions));
            mi.setPressedIcon(AppHelper.menuImages.loadBitmap("menu_musicon2.png", AppHelper.decodeOptions));
            mi.setLabel(getString(R.string.menu_txt_musicon));
            mi.setId(1502);
        }
        items.add(mi);

        mi = new MenuItem();
        mi.setIcon(AppHelper.menuImages.loadBitmap("menu_service.png", AppHelper.decodeOptions));
        mi.setPressedIcon(AppHelper.menuImages.loadBitmap("menu_service2.png", AppHelper.decodeOptions));
        mi.setLabel(getString(R.string.menu_txt_service));
        mi.setId(1503);
        items.add(mi);

        mi = new MenuItem();
        mi.setIcon(AppHelper.menuImages.loadBitmap("menu_notice.png", AppHelper.decodeOptions));
        mi.setPressedIcon(AppHelper.menuImages.loadBitmap("menu_notice2.png", AppHelper.decodeOptions));
        mi.setLabel(getString(R.string.menu_txt_notice));
        mi.setId(1511);
        items.add(mi);

        mi = new MenuItem();
        mi.setIcon(AppHelper.menuImages.loadBitmap("menu_nickname.png", AppHelper.decodeOptions));
        mi.setPressedIcon(AppHelper.menuImages.loadBitmap("menu_nickname2.png", AppHelper.decodeOptions));
        mi.setLabel(getString(R.string.menu_txt_changenick));
        mi.setId(1510);
        items.add(mi);

        mi = new MenuItem();
        mi.setIcon(AppHelper.menuImages.loadBitmap("menu_exit.png", AppHelper.decodeOptions));
        mi.setPressedIcon(AppHelper.menuImages.loadBitmap("menu_exit2.png", AppHelper.decodeOptions));
        mi.setLabel(getString(R.string.menu_txt_exit));
        mi.setId(1507);
        items.add(mi);

        // A 3x3 grid is always requested, whatever cols and rows were passed in.
        return super.buildMenu(items, 3,3);
    }

    /**
     * The configuration flags are set before super.onCreate so they are already in place when it
     * runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // 설정
        bannerBit = 4L;
        hasMenu = true;
        bannerEnabled = false;
        adMode = AppHelper.singleAd;
        backEnabled = true;
        super.onCreate(savedInstanceState);
        // Setup stops here when adMediationType is 0.
        if(AppHelper.adMediationType == 0) return;

        // 핸들러
        if(savedInstanceState == null) {

            // 핸들러, 리퀘스터(송신객체) 생성
            handler = new MessageHandler(this);
            // The handler, page and scene are built only on a fresh start; when savedInstanceState
            // is not null, none of them is created here.
            final Messenger messenger = new Messenger(handler);

            // 웹 페이지 읽기
            loadRecordPage();

            // 화면 초기화
            rootLayout.addView(screen = new MenuScene(this, messenger), 0);

            // 화면맞추기
            initLayout();
        }
    }
}
