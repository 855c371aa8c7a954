/*
 * Runs the single-player menu screen: a 1280 x 720 sprite scene whose buttons send their tags
 * through a Messenger to IncomingHandler, which opens other activities or dialogs. On a fresh
 * creation it seeds a starting point record and asks for a nickname if none is set. It then syncs
 * the record with the server through RecordSyncTask, whose reply may call back into
 * applyRecordResponse, and starts a delayed free-point request. Record values live in shared
 * preferences under AppHelper.prefsName as Record_ keys encoded with AppHelper.encodeId, next to
 * UserKey and the SingleRecord_ sync markers. AppHelper.userKey and AppHelper.nickname mirror the
 * current user.
 */
package com.ralvenex.itw.itwtexasholdemhd;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import app.anim.ButtonSprite;
import app.anim.Frame;
import app.anim.FrameSprite;
import app.anim.Hotspot;
import app.anim.Sprite;
import app.anim.SpriteTapListener;
import app.anim.TextLabel;
import app.core.AppHelper;
import app.game.MenuItem;
import app.xml.DeviceStatus;
import app.xml.PointsHandler;
import app.xml.ReplaceHandler;

import app.util.Log2;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 역  할 : 싱글플레이 페지의 메뉴몬드를 진행하는 클라스
**/
public class Xa_sgl extends BaseActivity
{
    //기록 항목 이름 목록
    private String[] recordKeys = null;

    //수신핸드러
    static class IncomingHandler extends Handler
    {
        /**
         * Held weakly so queued messages do not keep a finished activity alive; once it is
         * collected, every message goes to the base handler.
         */
        private final WeakReference<Xa_sgl> activityRef;

        //생성자
        IncomingHandler(Xa_sgl activity) {
            activityRef = new WeakReference<Xa_sgl>(activity);
        }

        //메시지가 도착했을때 호출된다
        @Override
        public void handleMessage(Message msg)
        {
            // Codes are the sprite tags set in buildScene(). 0, 900 and 901 are handled first; 1001 to
            // 1006 go through the switch. Anything else goes to the base handler.
            int action = msg.what;
            Xa_sgl activity = activityRef.get();
            if (activity != null) {
                // The back button's 901 and code 0 both return to the main menu. The menu button
                // carries 900 but posts showMenu itself, so its own taps do not arrive here.
                if (action == 0)
                {
                    activity.openActivity(MainMenuActivity.class);
                    return;
                }
                else if (action == 900) {
                    activity.showMenu(true);
                    return;
                }
                else if (action == 901) {
                    activity.openActivity(MainMenuActivity.class);
                    return;
                }

                switch (action) {
                    case 1001:
                        //입장시간을 얻는다
                        boolean timePassed = false;
                        // timePassed becomes true once AppHelper.singleTime, read in the default
                        // time zone as yyyyMMdd'T'HHmmss, is at or before now; a parse failure
                        // leaves it false.
                        try {
                            Calendar calendarTime = Calendar.getInstance();
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.US);
                            calendarTime.setTime(dateFormat.parse(AppHelper.singleTime));
                            timePassed = (calendarTime.getTimeInMillis() <= System.currentTimeMillis());
                        }
                        catch (Exception ex) { Log2.logException(ex); }

                        // Entry needs single play unblocked and that time still ahead, e.g. a
                        // singleTime one hour from now opens Xa_gsgl. Otherwise the start button's
                        // blink stops and page dialog 13 opens.
                        if (!AppHelper.blockSingle && !timePassed) {
                            activity.openActivity(Xa_gsgl.class);
                        }
                        else {
                            ((SinglePlayView) activity.screen).stopStartBlink();
                            AppHelper.openPageDialog(activity, 13);
                        }
                        return;
                    case 1002:
                        activity.openActivity(Xa_sglrc.class);
                        return;
                    case 1003:
                        activity.openActivity(Xa_sglrk.class);
                        return;
                    case 1004:
                        AppHelper.openPageDialog(activity, 1);
                        return;
                    case 1005:
                        // The -1 makes updatePointInfo reread the stored point, so the label shows
                        // whatever nickname the dialog left next to the unchanged score.
                        AppHelper.showNicknameDialog(activity, false, new AppHelper.Callback() {
                            @Override
                            public void onResult(boolean cancelled) {
                                ((SinglePlayView)activity.screen).updatePointInfo(-1);
                            }
                        });
                        return;
                    case 1006:
                        activity.openActivity(Xa_sfp.class);
                        return;
                    default:
                        break;
                }
            }
            // Reached for codes not handled above and for any message that arrives after the
            // activity was collected.
            super.handleMessage(msg);
        }
    }

    //메인 UI
    protected class SinglePlayView extends BaseScreen
    {
        //생성자
        //messenger:핸드러에 대한 기술자
        public SinglePlayView(BaseActivity activity, Messenger messenger) {
            // 1280 x 720 is the layout space; every position in buildScene() uses it.
            super(activity, 1280, 720, messenger);

            // buildScene() runs under the same lock that stopStartBlink and updatePointInfo take, so
            // they never see a half-built tree.
            synchronized (lock) {
                buildScene();
            }
        }

        //객체들을 창조한다
        @Override
        protected void buildScene()
        {
            // A fresh root for each build; every sprite below hangs from it, and the tags 4000 and
            // 1001 are later looked up through it.
            rootSprite = new Sprite();

            //공통 배경을 만든다
            Sprite backSprite = new Sprite(AppHelper.menuImages.loadBitmap("common.jpg", AppHelper.decodeOptions));
            // Stretches the background from its decoded size, read from decodeOptions right after
            // the load, to the 1280 x 720 space; a 640 x 360 image gets 2.0 on both axes.
            backSprite.setScaleAndPivot(1280.0f / AppHelper.decodeOptions.outWidth,
                    720.0f / AppHelper.decodeOptions.outHeight,
                    0.0f, 0.0f);
            backSprite.setRecycleOnDestroy(true);
            backSprite.setPosition(0, 0);
            rootSprite.addChild(backSprite);

            //정보글자를 만든다
            Frame rcTxtInfo = new Frame(240, 120, 800, 100);
            TextLabel singleInfo = new TextLabel("", rcTxtInfo.toRect());
            singleInfo.setPivot(0.5f, 0.5f);
            singleInfo.setPosition(rcTxtInfo.centerX(), rcTxtInfo.centerY());
            // Tag 4000 is how updatePointInfo finds this label; it must be attached before the
            // call below, or the text stays empty.
            singleInfo.setTag(4000);
            singleInfo.setTextColor(0xffFFFFFF);
            singleInfo.setShadow(1.0f, 0, 1.0f, 0xff888888);
            singleInfo.setTextSize(40.0f);
            singleInfo.setWrap(true, 12.0f);
            rootSprite.addChild(singleInfo);
            // updatePointInfo takes lock again; Java monitors are reentrant, so calling it inside
            // the constructor's synchronized block does not deadlock.
            updatePointInfo(-1);

            //"입장하기"단추를 만든다
            ButtonSprite startBtn = new ButtonSprite(
                    AppHelper.menuImages.loadBitmap("single_startbtn.png", AppHelper.decodeOptions),
                    AppHelper.menuImages.loadBitmap("single_startbtn2.png", AppHelper.decodeOptions));
            // The five main buttons share y 240 and a top-centre pivot, with centres about 217
            // apart (206, 423, 640, 857, 1079), so the middle one sits on the screen centre 640.
            startBtn.setPosition(206, 240);
            startBtn.setPivot(0.5f, 0.0f);
            // 1001 is both the message code IncomingHandler acts on and the key stopStartBlink
            // looks up.
            startBtn.setTag(1001);
            startBtn.setUniformScale(1.1f);
            startBtn.setListener(new SpriteTapListener() {
                @Override
                public void onTapped(Hotspot hotspot) {
                    // The tapped hotspot's tag becomes the message code that IncomingHandler
                    // switches on.
                    sendMessage(hotspot.getTag());
                }
            });
            rootSprite.addChild(startBtn, 100);
            addButton(startBtn);


            //"기록보기"단추를 만든다
            ButtonSprite recordBtn = new ButtonSprite(
                    AppHelper.menuImages.loadBitmap("single_recordbtn.png", AppHelper.decodeOptions),
                    AppHelper.menuImages.loadBitmap("single_recordbtn2.png", AppHelper.decodeOptions));
            recordBtn.setPosition(423, 240);
            recordBtn.setPivot(0.5f, 0.0f);
            recordBtn.setTag(1002);
            recordBtn.setUniformScale(1.1f);
            recordBtn.setListener(new SpriteTapListener() {
                @Override
                public void onTapped(Hotspot hotspot) {
                    sendMessage(hotspot.getTag());
                }
            });
            rootSprite.addChild(recordBtn, 100);
            addButton(recordBtn);


            //"순위보기"단추를 만든다
            ButtonSprite rankBtn = new ButtonSprite(
                    AppHelper.menuImages.loadBitmap("single_rankbtn.png", AppHelper.decodeOptions),
                    AppHelper.menuImages.loadBitmap("single_rankbtn2.png", AppHelper.decodeOptions));
            rankBtn.setPosition(640, 240);
            rankBtn.setPivot(0.5f, 0.0f);
            rankBtn.setTag(1003);
            rankBtn.setUniformScale(1.1f);
            rankBtn.setListener(new SpriteTapListener() {
                @Override
                public void onTapped(Hotspot hotspot) {
                    sendMessage(hotspot.getTag());
                }
            });
            rootSprite.addChild(rankBtn, 100);
            addButton(rankBtn);


            //"더보기"단추를 만든다
            FrameSprite moreBtn = new FrameSprite(
                    AppHelper.menuImages.loadBitmap("single_morebtn.png", AppHelper.decodeOptions),
                    AppHelper.menuImages.loadBitmap("single_morebtn2.png", AppHelper.decodeOptions));
            moreBtn.setPosition(857, 240);
            moreBtn.setPivot(0.5f, 0.0f);
            moreBtn.setTag(1004);
            moreBtn.setUniformScale(1.1f);
            moreBtn.setListener(new SpriteTapListener() {
                @Override
                public void onTapped(Hotspot hotspot) {
                    sendMessage(hotspot.getTag());
                }
            });
            rootSprite.addChild(moreBtn, 100);
            addButton(moreBtn);


            //"무료로 이용하세요"단추를 만든다
            ButtonSprite freePointBtn = new ButtonSprite(
                    AppHelper.menuImages.loadBitmap("single_freepoint.png", AppHelper.decodeOptions),
                    AppHelper.menuImages.loadBitmap("single_freepoint2.png", AppHelper.decodeOptions));
            freePointBtn.setPosition(1079, 240);
            freePointBtn.setPivot(0.5f, 0.0f);
            freePointBtn.setTag(1006);
            freePointBtn.setUniformScale(1.1f);
            freePointBtn.setListener(new SpriteTapListener() {
                @Override
                public void onTapped(Hotspot hotspot) {
                    sendMessage(hotspot.getTag());
                }
            });
            rootSprite.addChild(freePointBtn, 100);
            addButton(freePointBtn);

            //좌하단 메뉴단추를 만든다
            FrameSprite menuBtn = new FrameSprite(AppHelper.menuImages.loadBitmap("menubtn.png", AppHelper.decodeOptions),
                    AppHelper.menuImages.loadBitmap("menubtn2.png", AppHelper.decodeOptions));
            // Pivot (0, 1) at position (0, 720) pins the button's bottom-left corner to the
            // screen's bottom-left corner, whatever the image size.
            menuBtn.setPosition(0, 720);
            menuBtn.setPivot(0,1);
            menuBtn.setTag(900);
            menuBtn.setListener(new SpriteTapListener() {
                @Override
                public void onTapped(Hotspot hotspot) {
                    // This bypasses sendMessage and posts showMenu straight to the activity's
                    // handler.
                    Xa_sgl.this.handler.post(new Runnable() {
                        public void run() {
                            Xa_sgl.this.showMenu(true);
                        }
                    });
                }
            });
            rootSprite.addChild(menuBtn, 100);
            addButton(menuBtn);


            //뒤돌아가기단추를 만든다
            ButtonSprite backBtn = new ButtonSprite(AppHelper.menuImages.loadBitmap("backbtn.png", AppHelper.decodeOptions),
                    AppHelper.menuImages.loadBitmap("backbtn2.png", AppHelper.decodeOptions));
            // Pivot (1, 1) at (1280, 720) pins the back button's bottom-right corner to the
            // screen's bottom-right corner.
            backBtn.setPosition(1280, 720);
            backBtn.setPivot(1, 1);
            backBtn.setTag(901);
            backBtn.setListener(new SpriteTapListener() {
                @Override
                public void onTapped(Hotspot hotspot) {
                    sendMessage(hotspot.getTag());
                }
            });
            rootSprite.addChild(backBtn, 100);
            addButton(backBtn);

            super.buildScene();
        }

        //"입장하기"단추의 깜빡임을 멈춘다
        public void stopStartBlink() {
            // Holding lock keeps the lookup from running while another thread is part way through
            // building the tree.
            synchronized (lock) {
                // Null if buildScene() has not added it yet.
                ButtonSprite startBtn = (ButtonSprite)rootSprite.findChildByTag(1001);
                if (startBtn != null)
                    startBtn.unlatch();
            }
        }

        //정보글자를 갱신한다
        public void updatePointInfo(long point)
        {
            //point를 얻는다
            if (point < 0) {
                // A negative point means read the stored one: Record_Point is decoded, with an
                // encoded 10000 as the default when the key is absent. If reading fails, point
                // keeps its negative value.
                try {
                    SharedPreferences appPrefs = Xa_sgl.this.getSharedPreferences(AppHelper.prefsName, 0);
                    String strRecPoint = appPrefs.getString("Record_Point", AppHelper.encodeId(10000));
                    point = AppHelper.decodeId(strRecPoint);
                } catch (Exception ex) { Log2.logException(ex); }
            }

            synchronized (lock) {
                TextLabel singleInfo = (TextLabel) rootSprite.findChildByTag(4000);
                if (singleInfo != null) {
                    // The format resource receives the nickname first and the point second;
                    // Locale.US keeps the digits in ASCII.
                    String txtInfo = String.format(Locale.US, activity.getString(R.string.singleplayinfo), AppHelper.nickname, point);
                    singleInfo.setText(txtInfo);
                }
            }
        }
    }

    //무료포인트얻기에 대한 처리를 진행한다
    private void grantFreePoint()
    {
        try {
            //증정 허가를 검사한다
            SharedPreferences appPrefs = getSharedPreferences(AppHelper.prefsName, 0);
            // Record_Free defaults to 1, so a device with no reply so far is eligible; it drops to
            // 0 once a reply arrives.
            int nFreePoint = appPrefs.getInt("Record_Free", 1);
            if (nFreePoint > 0) {
                //UserKey를 얻는다
                final String userKey = appPrefs.getString("UserKey", "");
                // Without a stored UserKey no request is made, and the check runs again on the
                // next fresh creation.
                if (userKey == null || userKey.length() == 0)
                    return;

                // The main-looper handler starts the request 1000 ms later on the main thread,
                // where the AsyncTask is created and executed and where its onPostExecute runs.
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new AsyncTask<Void, Void, PointsHandler>() {
                            @Override
                            protected PointsHandler doInBackground(Void... params) {
                                PointsHandler response = null;
                                try {
                                    response = DeviceStatus.fetchPoints(userKey);
                                } catch (Exception ex) {
                                    Log2.logException(ex);
                                }
                                return response;
                            }

                            protected void onPostExecute(PointsHandler result) {
                                // A null result, from a throw or from fetchPoints itself, leaves
                                // Record_Free at 1 so the next fresh creation asks again.
                                if (result != null) {
                                    if (result.message.length() > 0) {
                                        AppHelper.showShortToast(Xa_sgl.this, result.message);
                                    }
                                    try {
                                        SharedPreferences appPrefs = getSharedPreferences(AppHelper.prefsName, 0);
                                        SharedPreferences.Editor appPrefsEdt = appPrefs.edit();
                                        // Only a positive grant changes the record: a stored 10000
                                        // plus 500 points stores an encoded 10500 and shows it on
                                        // the label at once.
                                        if (0L < result.points) {
                                            long nRecPoint = AppHelper.decodeId(appPrefs.getString("Record_Point", AppHelper.encodeId(10000))) + result.points;
                                            appPrefsEdt.putString("Record_Point", AppHelper.encodeId(nRecPoint));
                                            ((SinglePlayView)(screen)).updatePointInfo(nRecPoint);
                                            AppHelper.showShortToast(Xa_sgl.this, getString(R.string.pointincome));
                                        }
                                        // Cleared after any reply, even one granting nothing, so
                                        // no further grant is requested.
                                        appPrefsEdt.putInt("Record_Free", 0);
                                        appPrefsEdt.apply();
                                    } catch (Exception ex) {
                                        Log2.logException(ex);
                                    }

                                }
                            }
                        }.execute();
                    }
                }, 1000);
            }
        } catch (Exception ex) { Log2.logException(ex); }
    }

    //서버에 보고된 유저기록을 본사 검색된 유저기록으로 대치한다
    final void applyRecordResponse(ReplaceHandler result)
    {
        // Runs on the main thread, either from the sync dialog's OK button or straight from
        // RecordSyncTask for flag 3. It overwrites the local record with the server's map, then
        // reports with request 1.
        try {
            SharedPreferences appPrefs = getSharedPreferences(AppHelper.prefsName, 0);
            if (appPrefs != null)
            {
                SharedPreferences.Editor appPrefsEdt = appPrefs.edit();
                // The static key and nickname change before the loop. If a later value is not
                // numeric, Long.valueOf throws, the catch logs it and apply never runs, yet these
                // statics keep their new values.
                appPrefsEdt.putString("UserKey", AppHelper.userKey = result.replacements.get("UserKey"));
                AppHelper.nickname = result.replacements.get("Nickname");
                // Every returned entry is stored as "Record_" plus its key, with the value encoded
                // as a long.
                // UserKey is kept above, and the nickname is stored as it is, as the nickname dialog does.
                for (Map.Entry<String, String> entry : result.replacements.entrySet())
                    if (!entry.getKey().equals("UserKey"))
                        appPrefsEdt.putString("Record_" + entry.getKey(), entry.getKey().equals("Nickname") ? entry.getValue() : AppHelper.encodeId(Long.valueOf(entry.getValue())));
                appPrefsEdt.apply();

                //기록을 보고한다
                ((SinglePlayView)(screen)).updatePointInfo(Long.valueOf(result.replacements.get("Point")));
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        try {
                            // Request type 1 carries no map, only the user key just taken from the
                            // reply.
                            DeviceStatus.postRequest(1, AppHelper.userKey, null);
                        }
                        catch(Exception ex) { Log2.logException(ex); }
                        return null;
                    }
                }.execute();
            }
        }
        catch(Exception ex) { Log2.logException(ex); }
    }

    //기록을 동기화한다
    private void syncRecord() {
        try {
            SharedPreferences appPrefs = getSharedPreferences(AppHelper.prefsName, 0);
            if (appPrefs != null) {
                // A missing check time reads as 0, so the first call always syncs.
                long lastCheckTime = appPrefs.getLong("SingleRecord_Check", 0);
                // Syncs when the interval has passed (5000 ms in debug builds,
                // AppHelper.singleRecordTime otherwise) or when SingleRecord_Update is set. A
                // check 3000 ms ago in a debug build waits unless the flag is set.
                if (System.currentTimeMillis() - lastCheckTime > (Log2.debugBuild ? 5000L : AppHelper.singleRecordTime) ||
                        appPrefs.getBoolean("SingleRecord_Update", false)) {
                    //파라메터들을 준비한다
                    Map<String, String> replacements = new HashMap<String, String>();
                    // recordKeys must already be loaded, and onCreate loads it before any call.
                    // Nickname is sent as stored; every other key is sent as its decoded number in
                    // decimal text.
                    for (String recordKey : recordKeys) {
                        String recordValue;
                        if (recordKey.equals("Nickname"))
                            recordValue = appPrefs.getString("Record_" + recordKey, "");
                        else
                            recordValue = String.valueOf(AppHelper.decodeId(appPrefs.getString("Record_" + recordKey, "")));
                        replacements.put(recordKey, recordValue);
                    }
                    // Put last, so it replaces any UserKey value taken from recordKeys.
                    replacements.put("UserKey", AppHelper.userKey);
                    ReplaceHandler result = new ReplaceHandler(replacements);
                    // The task posts this map and, depending on the reply, may call back into
                    // applyRecordResponse on this activity.
                    new RecordSyncTask(this, result).execute();
                }
            }
        }
        catch(Exception ex) { Log2.logException(ex); }
    }

    //메뉴셀단추를 눌렀을때 호출된다
    @Override
    public void handleMenuItem(MenuItem menuitem)
    {
        switch (menuitem.getId()) {
            // 1501 and 1502 run the same toggle; buildMenu picks the id that matches the label it
            // shows.
            case 1501:
            case 1502:
                AppHelper.toggleMusic(this);
                break;
            case 1503:
                AppHelper.showContactDialog(this, false);
                break;
            case 1506:
                AppHelper.showLanguageDialog(this);
                break;
            case 1507:
                AppHelper.showQuitDialog(this, NotificationReceiver.class, Xa_py.class);
                break;
            case 1510:
                AppHelper.showNicknameDialog(this, false, new AppHelper.Callback() {
                    @Override
                    public void onResult(boolean cancelled) {
                        ((SinglePlayView)(screen)).updatePointInfo(-1);
                    }
                });
                break;
            case 1511:
                AppHelper.targetClass = this.getClass();
                openActivity(Xa_n.class);
                break;
        }

        // The base handler runs for every item, whether handled here or not.
        super.handleMenuItem(menuitem);
    }

    //메뉴셀객체들(들어갈글자와 그림들, tag(id)들을 준비한다
    @Override
    protected boolean buildMenu(ArrayList<MenuItem> menuItems, int cols, int rows)
    {
        // Items appear in the order they are added. The incoming cols/rows are not used; the base
        // call always gets 3, 3.
        MenuItem menuItem = new MenuItem();

        // The music item offers the opposite of the current state: with music on, it shows the
        // turn-off icon and label under id 1501.
        if (AppHelper.musicOn) {
            menuItem.setIcon(AppHelper.menuImages.loadBitmap("menu_musicoff.png", AppHelper.decodeOptions));
            menuItem.setPressedIcon(AppHelper.menuImages.loadBitmap("menu_musicoff2.png", AppHelper.decodeOptions));
            menuItem.setLabel(getString(R.string.menu_txt_musicoff));
            menuItem.setId(1501);
        }
        else {
            menuItem.setIcon(AppHelper.menuImages.loadBitmap("menu_musicon.png", AppHelper.decodeOptions));
            menuItem.setPressedIcon(AppHelper.menuImages.loadBitmap("menu_musicon2.png", AppHelper.decodeOptions));
            menuItem.setLabel(getString(R.string.menu_txt_musicon));
            menuItem.setId(1502);
        }
        menuItems.add(menuItem);

        menuItem = new MenuItem();
        menuItem.setIcon(AppHelper.menuImages.loadBitmap("menu_service.png", AppHelper.decodeOptions));
        menuItem.setPressedIcon(AppHelper.menuImages.loadBitmap("menu_service2.png", AppHelper.decodeOptions));
        menuItem.setLabel(getString(R.string.menu_txt_service));
        menuItem.setId(1503);
        menuItems.add(menuItem);

        menuItem = new MenuItem();
        menuItem.setIcon(AppHelper.menuImages.loadBitmap("menu_notice.png", AppHelper.decodeOptions));
        menuItem.setPressedIcon(AppHelper.menuImages.loadBitmap("menu_notice2.png", AppHelper.decodeOptions));
        menuItem.setLabel(getString(R.string.menu_txt_notice));
        menuItem.setId(1511);
        menuItems.add(menuItem);

        menuItem = new MenuItem();
        menuItem.setIcon(AppHelper.menuImages.loadBitmap("menu_nickname.png", AppHelper.decodeOptions));
        menuItem.setPressedIcon(AppHelper.menuImages.loadBitmap("menu_nickname2.png", AppHelper.decodeOptions));
        menuItem.setLabel(getString(R.string.menu_txt_changenick));
        menuItem.setId(1510);
        menuItems.add(menuItem);

        menuItem = new MenuItem();
        menuItem.setIcon(AppHelper.menuImages.loadBitmap("menu_exit.png", AppHelper.decodeOptions));
        menuItem.setPressedIcon(AppHelper.menuImages.loadBitmap("menu_exit2.png", AppHelper.decodeOptions));
        menuItem.setLabel(getString(R.string.menu_txt_exit));
        menuItem.setId(1507);
        menuItems.add(menuItem);

        // The five items added above go into a grid of 3 columns and 3 rows.
        return super.buildMenu(menuItems, 3, 3);
    }

    //창조관련초기화들을 진행한다
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        //콤포넌트들의 특수속성들을 설정한다
        fullScreen = true;
        showTitle = false;
        allowRotate = false;
        bannerBit = 1;
        adMode = AppHelper.singleAd;

        super.onCreate(savedInstanceState);

        // With adMediationType 0 the activity stops after the base setup: no scene, handler,
        // record sync or free-point request.
        if (AppHelper.adMediationType == 0) {
            return;
        }

        // Only a fresh creation builds the scene and starts syncing; a recreation from saved state
        // skips all of this.
        if (savedInstanceState == null) {
            ////UI를 담당하는 객체를 창조한다
            recordKeys = Log2.resources.getStringArray(R.array.record);
            // The handler comes first because the Messenger wraps it, and that Messenger is handed
            // to the view.
            handler = new IncomingHandler(this);
            Messenger messenger = new Messenger(handler);
            screen = new SinglePlayView(this, messenger);
            // Index 0 puts the scene before, and so beneath, any views the layout already holds.
            rootLayout.addView(screen, 0);

            initLayout();

            //"기록"관련초기화들을 진행한다
            try {
                SharedPreferences appPrefs = getSharedPreferences(AppHelper.prefsName, 0);
                // Seeds an encoded 10000 only when Record_Point is missing or empty, so an
                // existing score is not reset here.
                String recPoint = appPrefs.getString("Record_Point", "");
                if (recPoint == null || recPoint.length() == 0) {
                    SharedPreferences.Editor appPrefsEdt = appPrefs.edit();
                    appPrefsEdt.putString("Record_Point", AppHelper.encodeId(10000));
                    appPrefsEdt.apply();
                }
            } catch (Exception ex) { Log2.logException(ex); }

            // With no nickname set, syncing waits for the nickname dialog's callback, whether it
            // was cancelled or not; otherwise syncing starts now.
            if (AppHelper.nickname.length() == 0) {
                AppHelper.showNicknameDialog(this, true, new AppHelper.Callback() {
                    @Override
                    public void onResult(boolean cancelled) {
                        ((SinglePlayView)(screen)).updatePointInfo(-1);

                        //기록을 동기화한다
                        syncRecord();
                    }
                });
            }
            else {
                //기록을 동기화한다
                syncRecord();
            }

            //무료포인트를 증정한다
            grantFreePoint();
        }
    }
}
