/*
 * Shows a free-points screen where watching a rewarded video ad can earn points. onCreate loads
 * the button bitmaps, checks the cooldown for reward index 6, builds the handler, messenger and
 * FreePointView, then creates and loads a RewardAdManager. The reward button (tag 1006) starts
 * disabled, and rewardListener.onRewardReady enables it once an ad is loaded and the cooldown
 * allows. A tap sends 1006 to FreePointHandler, which calls showRewardDialog. If the user
 * confirms, the ad plays and the claim is recorded. When the ad closes, a 1102 message carries the
 * result to checkPointIncome, which waits 5 s, fetches points and refreshes the balance.
 */
package com.ralvenex.itw.itwtexasholdemhd;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import app.util.Log2;

import app.xml.DeviceStatus;
import app.xml.PointsHandler;

import app.anim.Frame;
import app.anim.FrameSprite;
import app.anim.Hotspot;
import app.anim.SpriteTapListener;
import app.anim.TextLabel;
import app.anim.Sprite;
import app.core.AppHelper;
import app.game.InfoSprite;
import app.game.MenuItem;
import app.poker.game.NetworkHub;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

public class Xa_mfp extends BaseActivity
{
    static final class Consts {
        /**
         * 1006 serves as both the button tag and the message code. Subtracting 1000 gives reward
         * index 6, the index checked in onCreate, and setButtonEnabled adds the 1000 back.
         */
        static final int FREEPOINT = 1006;
        /**
         * Slots 0 to 2 hold the three button frames and slot 3 holds the tag image. onDestroy
         * recycles all four.
         */
        static final int IMG_COUNT = 4;
    }

    // 刷新前的点数
    private long lastPoints = 0L;

    // 奖励视频(Rewarded Ads)
    private RewardAdManager rewardAds = null;

    // 奖励状态
    private boolean rewardReady = false;
    
    // 奖励按钮资源(freepointbtn0~2.png及freepointtag.png)
    protected final Bitmap[] freePointBitmaps = new Bitmap[Consts.IMG_COUNT];
    
    /**
     * Set only on the fresh-start path of onCreate. While it is null, onRewardClosed returns at
     * once.
     */
    private Messenger messenger;

    // ====================================================

    // 记录领取奖励
    private void recordReward(final int index) {
        // recordStatus runs on a background task with status 0, and any exception is only logged.
        // onRewardClosed later records status 1, 2 or 3 for the same index.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    DeviceStatus.recordStatus(index, 0);
                }
                catch (Exception ex) {
                    Log2.logException(ex);
                }
                return null;
            }
        }.execute();
    }

    // =======================================
    private void showRewardDialog(final int index) {

        // The cooldown is checked again on every tap, with false as the third argument. true is
        // passed only after a rewarded close. If the check fails, no dialog appears and the button
        // is disabled.
        rewardReady = AppHelper.checkAdCooldown(this, index, false);
        if (rewardReady)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(R.mipmap.ic_launcher);
            builder.setTitle(R.string.app_name);
            builder.setMessage(R.string.rewardnotice);
            // Cancel only dismisses the dialog. Nothing is shown or recorded.
            builder.setNegativeButton(getString(R.string.alert_dlg_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            builder.setPositiveButton(getString(R.string.alert_dlg_ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The claim is recorded when the user confirms, before the ad's
                            // outcome is known.
                            rewardAds.show();
                            recordReward(index);
                        }
                    });
            // If showing the dialog throws, the exception is logged and the dialog does not
            // appear.
            try {
                builder.show();
            } catch (Exception ex) {
                Log2.logException(ex);
            }
        }
        else
            ((FreePointView)screen).setButtonEnabled(index + 1000, false);

    }

    // 播放广告的回调接口
    private final RewardAdManager.RewardAdListener rewardListener = new RewardAdManager.RewardAdListener()
    {
        @Override
        public void onRewardReady(int rewardIndex, boolean isLoaded) {
            // Does nothing while no FreePointView exists, since the cast below needs one.
            if (screen == null)
                return;

            // The button is enabled only when the cooldown allows and the ad has loaded. Reward
            // index 6 maps to tag 6 + 1000 = 1006.
            rewardReady = AppHelper.checkAdCooldown(Xa_mfp.this, rewardIndex, false);
            ((FreePointView)screen).setButtonEnabled(rewardIndex + 1000, (rewardReady && isLoaded));
        }

        @Override
        public void onRewardClosed(int rewardIndex, boolean rewarded, boolean rewardVerify) {
            // Without a messenger the result cannot reach the handler, so the whole callback is
            // skipped, including the status record.
            if (messenger == null)
                return;

            // 更新冷却状态
            if (rewarded)
                rewardReady = AppHelper.checkAdCooldown(Xa_mfp.this, rewardIndex, true);

            // This callback only ever disables the button. Enabling is left to onRewardReady.
            if (!rewardReady)
                ((FreePointView)screen).setButtonEnabled(rewardIndex + 1000, false);

            // 记录广告状态
            int status = 2; // 关闭
            // Status codes: a close without reward records 2, a verified reward records 1, and an
            // unverified reward records 3.
            if (rewarded)
                status = rewardVerify ? 1 : 3;
            // Unlike recordReward, this call runs on whatever thread invokes the callback, and it
            // has no try/catch around it.
            DeviceStatus.recordStatus(rewardIndex, status);

            try {
                // The 1102 message carries the rewarded flag in arg1 and the verified flag in
                // arg2, as 1 or 0. Going through the messenger runs checkPointIncome on the
                // handler's thread.
                Message msg = Message.obtain(null, 1102,
                        rewarded ? 1 : 0, rewardVerify ? 1 : 0);
                messenger.send(msg);
            } catch (Exception ex) {
                Log2.logException(ex);
            }
        }
    };

    // ====================================================


    // ====================================================

    @Override
    public void handleMenuItem(MenuItem item)
    {
        // The cases must match the ids set in buildMenu.
        switch (item.getId())
        {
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
            case 1511:
                AppHelper.targetClass = getClass();
                openActivity(Xa_n.class);
                break;
            case 1507:
                AppHelper.showQuitDialog(this, NotificationReceiver.class, Xa_py.class);
                break;
        }
        super.handleMenuItem(item);
    }


    @Override
    protected boolean buildMenu(ArrayList<MenuItem> menuItems, int cols, int rows)
    {
        // 音乐开/关
        MenuItem menuItem = new MenuItem();
        int nId;
        // As with the music item, the id records which icon is shown, and both 1501 and 1502
        // toggle music.
        if (AppHelper.musicOn)
        {
            menuItem.setIcon(AppHelper.menuImages.loadBitmap("menu_musicoff.png", AppHelper.decodeOptions));
            menuItem.setPressedIcon(AppHelper.menuImages.loadBitmap("menu_musicoff2.png", AppHelper.decodeOptions));
            menuItem.setLabel(getString(R.string.menu_txt_musicoff));
            nId = 1501;
        }
        else
        {
            menuItem.setIcon(AppHelper.menuImages.loadBitmap("menu_musicon.png", AppHelper.decodeOptions));
            menuItem.setPressedIcon(AppHelper.menuImages.loadBitmap("menu_musicon2.png", AppHelper.decodeOptions));
            menuItem.setLabel(getString(R.string.menu_txt_musicon));
            nId = 1502;
        }
        menuItem.setId(nId);
        menuItems.add(menuItem);

        // 联系我们
        menuItem = new MenuItem();
        menuItem.setIcon(AppHelper.menuImages.loadBitmap("menu_service.png", AppHelper.decodeOptions));
        menuItem.setPressedIcon(AppHelper.menuImages.loadBitmap("menu_service2.png", AppHelper.decodeOptions));
        menuItem.setLabel(getString(R.string.menu_txt_service));
        menuItem.setId(1503);
        menuItems.add(menuItem);

        // 系统通知
        menuItem = new MenuItem();
        menuItem.setIcon(AppHelper.menuImages.loadBitmap("menu_notice.png", AppHelper.decodeOptions));
        menuItem.setPressedIcon(AppHelper.menuImages.loadBitmap("menu_notice2.png", AppHelper.decodeOptions));
        menuItem.setLabel(getString(R.string.menu_txt_notice));
        menuItem.setId(1511);
        menuItems.add(menuItem);

        // 退出
        menuItem = new MenuItem();
        menuItem.setIcon(AppHelper.menuImages.loadBitmap("menu_exit.png", AppHelper.decodeOptions));
        menuItem.setPressedIcon(AppHelper.menuImages.loadBitmap("menu_exit2.png", AppHelper.decodeOptions));
        menuItem.setLabel(getString(R.string.menu_txt_exit));
        menuItem.setId(1507);
        menuItems.add(menuItem);

        // The cols and rows arguments are not passed on. The superclass always gets a 5 by 5 grid.
        return super.buildMenu(menuItems, 5, 5);
    }

    // =========================================================

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // These fields are set before super.onCreate, so the superclass sees them when it runs.
        fullScreen = true;
        hasMenu = true;
        backEnabled = false;
        // 1048576 is the single bit 1L << 20.
        bannerBit = 1048576L;
        adMode = AppHelper.onlineAd;

        super.onCreate(savedInstanceState);

        // When adMediationType is 0, the method returns before the bitmaps, handler, messenger,
        // screen and ad manager exist. rewardAds and messenger stay null, and onDestroy and
        // onRewardClosed both check for that.
        if (AppHelper.adMediationType == 0)
            return;

        if (savedInstanceState == null)
        {
            // 加载奖励按钮图片
            for (int i = 0; i < (Consts.IMG_COUNT - 1); i++)
                freePointBitmaps[i] = AppHelper.menuImages.loadBitmap(
                        String.format(Locale.US, "freepointbtn%d.png", i), AppHelper.decodeOptions);
            // The loop above filled slots 0 to 2 from freepointbtn0.png to freepointbtn2.png. The
            // tag image goes in the last slot.
            freePointBitmaps[Consts.IMG_COUNT - 1] = AppHelper.menuImages.loadBitmap("freepointtag.png", AppHelper.decodeOptions);

            // 状态初始化
            rewardReady = AppHelper.checkAdCooldown(this, 6, false);

            // The handler must exist before the Messenger, and the Messenger before the view that
            // keeps it.
            handler = new FreePointHandler(this);
            messenger = new Messenger(handler);

            // FreePointView's buildScene reads rewardReady and freePointBitmaps, so both must be
            // set before this line. If rewardReady is false, no reward button is built.
            screen = new FreePointView(this, messenger);
            rootLayout.addView(screen, 0);

            initLayout();

            // 广告
            rewardAds = new RewardAdManager(
                    this,
                    String.format(Locale.US, "%s_%d_%d", AppHelper.loginKey, AppHelper.sessionTime, AppHelper.adMediationType),
                    rewardListener
            );
            // Loading starts only after the screen exists, because the listener's callbacks cast
            // screen to FreePointView.
            rewardAds.load();

            // A toast tells the user whether a reward is available now.
            if (rewardReady)
                AppHelper.showShortToast(this, getString(R.string.freepoint));
            else
            {
                AppHelper.showShortToast(this, getString(R.string.no_rewardvideo));
                // 901 goes through the handler to openActivity(Xa_s.class), so the screen is left
                // as soon as it is created.
                Log2.sendMessage(messenger, 901, 0, 0);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // rewardAds is null when onCreate returned early or skipped building on recreation.
        if (rewardAds != null) {
            rewardAds.destroy();
        }
        // The activity owns these bitmaps, because the button sprite is set not to recycle them.
        // Each slot is nulled after recycling so it is never reused.
        for (int i = 0; i < Consts.IMG_COUNT; i++)
        {
            if (freePointBitmaps[i] != null)
            {
                freePointBitmaps[i].recycle();
                freePointBitmaps[i] = null;
            }
        }
        super.onDestroy();
    }

    // ====================================================

    static class FreePointHandler extends Handler
    {
        /**
         * The activity is held weakly, so pending messages do not keep it alive. Once it is gone,
         * messages go to the superclass.
         */
        private final WeakReference<Xa_mfp> activityRef;

        FreePointHandler(Xa_mfp activity)
        {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg)
        {
            Xa_mfp activity = activityRef.get();
            if (activity != null)
            {
                switch (msg.what)
                {
                    // Code 0 is treated like the back code 901.
                    case 0:
                    case 901:
                        activity.openActivity(Xa_s.class);
                        return;
                    case 900:
                        activity.showMenu(true);
                        return;
                    case Consts.FREEPOINT:
                        // msg.what is 1006 in this case, so index is 6.
                        int index = msg.what - 1000;
                        activity.showRewardDialog(index);
                        // This case breaks instead of returning, so the message also reaches
                        // super.handleMessage.
                        break;
                    case 1102:
                        // Any positive arg counts as true, matching the 1 or 0 values sent by
                        // onRewardClosed.
                        boolean rewarded = msg.arg1 > 0;
                        boolean verify = msg.arg2 > 0;
                        activity.checkPointIncome(rewarded, verify);
                        return;

                }
            }
            super.handleMessage(msg);
        }
    }

    // 检查信息更新
    protected void checkPointIncome(boolean rewarded, boolean verify)
    {
        // A close without a reward triggers no toast and no refresh.
        if (!rewarded)
            return;

        // 提示信息
        AppHelper.showShortToast(this, getString((!verify) ? R.string.noclickpoint : R.string.delaypoint));

        // 刷新Point
        lastPoints = NetworkHub.selfStats.getPoints();
        // After a 5000 ms delay on the main looper, the fetch runs on a background task and its
        // result returns on the main thread.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                new AsyncTask<Void, Void, PointsHandler>() {
                    @Override
                    protected PointsHandler doInBackground(Void... voids) {
                        PointsHandler info = null;
                        try {
                            // If the fetch fails, null is returned and onPostExecute changes
                            // nothing.
                            info = DeviceStatus.fetchPoints();
                        } catch (Exception ex) {
                            Log2.logException(ex);
                        }
                        return info; // 返回结果
                    }

                    @Override
                    protected void onPostExecute(PointsHandler result) {
                        if (result != null)
                        {
                            // Only a strict increase shows the toast, but the balance below is set
                            // either way.
                            if (lastPoints < result.points)
                                AppHelper.showShortToast(Xa_mfp.this, getString(R.string.pointincome));
                            // The balance is stored first and the info panel is refreshed after
                            // it.
                            NetworkHub.selfStats.setBalance(result.points);
                            ((FreePointView)screen).refreshInfoBg();
                        }
                    }
                }.execute();
            }
        }, 5000L); // 延时

    }

    // ====================================================

    protected class FreePointView extends BaseScreen
    {
        /**
         * Kept so refreshInfoBg can redraw the panel. It is null until buildScene runs.
         */
        private InfoSprite infoBg = null;

        /**
         * constructor
         */
        public FreePointView(BaseActivity activity, Messenger messenger)
        {
            // 1280x720 is the design size used by every position below.
            super(activity, 1280, 720, messenger);
            synchronized (lock)
            {
                buildScene();
            }
        }

        @Override
        protected void buildScene()
        {
            Sprite sprite;
            FrameSprite fBtnSprite;

            rootSprite = new Sprite();

            // 背景
            sprite = new Sprite(AppHelper.menuImages.loadBitmap("common.jpg", AppHelper.decodeOptions));
            // The scale reads the sizes the common.jpg load just left in decodeOptions, so it must
            // follow that load with no other decode between. A 640x360 image gets a scale of 2.0
            // on both axes.
            sprite.setScaleAndPivot(1280f / AppHelper.decodeOptions.outWidth, 720f / AppHelper.decodeOptions.outHeight, 0, 0 );
            sprite.setVisible(true);
            sprite.setPosition(0, 0);
            rootSprite.addChild(sprite);

            // 信息背景
            infoBg = new InfoSprite(AppHelper.menuImages.loadBitmap("infobg.png", AppHelper.decodeOptions));
            infoBg.refresh();
            rootSprite.addChild(infoBg);

            // One Frame is reused to give the label the bounds of the tag sprite.
            Frame frame = new Frame();

            // The button exists only if the reward was ready when the scene was built. Otherwise
            // setButtonEnabled finds no child with tag 1006 and does nothing.
            if (rewardReady)
            {
                fBtnSprite = new FrameSprite(freePointBitmaps[0], freePointBitmaps[1], freePointBitmaps[2]);
                fBtnSprite.setPosition(640, 370);
                fBtnSprite.setPivot(0.5f, 0.5f);
                // The three frames belong to freePointBitmaps, which onDestroy recycles.
                fBtnSprite.setRecycleOnDestroy(false);
                fBtnSprite.setTag(Consts.FREEPOINT);
                // The button starts disabled until onRewardReady sees a loaded ad.
                fBtnSprite.setEnabled(false);
                fBtnSprite.setUniformScale(1.6f);
                fBtnSprite.setListener(new SpriteTapListener()
                {
                    // Each listener keeps its own lastTapTime starting at 0, so the first tap
                    // always passes the 5000 ms check.
                    long lastTapTime = 0L;

                    @Override
                    public void onTapped(Hotspot hotspot) {
                        long now = System.currentTimeMillis();
                        // 5秒内不重复响应
                        if (now - lastTapTime > 5000L)
                        {
                            // The time is updated only on accepted taps. A tap at t + 3000 shows
                            // the progress toast, while one at t + 6000 sends the message.
                            lastTapTime = now;
                            AppHelper.playSound();
                            // The tag sent here is Consts.FREEPOINT, 1006.
                            sendMessage(hotspot.getTag());
                        }
                        else
                        {
                            AppHelper.showShortToast(Xa_mfp.this, getString(R.string.progress_update));
                        }
                    }
                });
                rootSprite.addChild(fBtnSprite, 100);
                addButton(fBtnSprite);

                // 标签
                sprite = new Sprite(freePointBitmaps[3]);
                // The tag sprite starts hidden, and nothing in this class makes it visible.
                sprite.setVisible(false);
                sprite.setPivot(0.5f, 0.4f);
                // The position is in the button's local space: centred horizontally on its bottom
                // edge, with the tag's pivot 40% down its height.
                sprite.setPosition(fBtnSprite.getWidth() / 2, fBtnSprite.getHeight());
                fBtnSprite.addChild(sprite);

                // The frame covers the tag sprite's local bounds, so the label is centred within
                // it.
                frame.set(0, 0, sprite.getWidth(), sprite.getHeight());

                TextLabel label = new TextLabel(activity.getString(R.string.alert_dlg_freepointtitle), frame.toRect());
                label.setPivot(0.5f, 0.5f);
                label.setPosition(frame.centerX(), frame.centerY());
                label.setTextColor(Color.BLACK);
                label.setShadow(1.0f, 0f, 1.0f, Color.LTGRAY);
                // The text height is 70% of the label's rect height.
                label.setTextHeightRatio(0.7f);
                sprite.addChild(label);

            }

            // 菜单按钮
            fBtnSprite = new FrameSprite(AppHelper.menuImages.loadBitmap("menubtn.png", AppHelper.decodeOptions),
                    AppHelper.menuImages.loadBitmap("menubtn2.png", AppHelper.decodeOptions));
            fBtnSprite.setPosition(0, 720);
            fBtnSprite.setPivot(0, 1f);
            fBtnSprite.setTag(900L);
            fBtnSprite.setListener(new SpriteTapListener()
            {
                @Override
                public void onTapped(Hotspot hotspot)
                {
                    // This button posts straight to the handler instead of calling sendMessage, so
                    // its 900 tag is not what opens the menu on a tap.
                    Xa_mfp.this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            AppHelper.playSound();
                            Xa_mfp.this.showMenu(true);
                        }
                    });
                }
            });
            rootSprite.addChild(fBtnSprite, 100);
            addButton(fBtnSprite);

            // 返回按钮
            fBtnSprite = new FrameSprite(AppHelper.menuImages.loadBitmap("backbtn.png", AppHelper.decodeOptions),
                    AppHelper.menuImages.loadBitmap("backbtn2.png", AppHelper.decodeOptions));
            fBtnSprite.setPosition(1280, 720);
            fBtnSprite.setPivot(1f, 1f);
            fBtnSprite.setTag(901L);
            fBtnSprite.setListener(new SpriteTapListener()
            {
                @Override
                public void onTapped(Hotspot hotspot)
                {
                    AppHelper.playSound();
                    // The back button sends its tag, 901, which the handler turns into
                    // openActivity(Xa_s.class).
                    sendMessage(hotspot.getTag());
                }
            });
            rootSprite.addChild(fBtnSprite, 100);
            addButton(fBtnSprite);

            // 粒子效果
            Rect area = new Rect(0, 160, 1280, 620);
            // The particle area spans the full width between y = 160 and y = 620.
            AppHelper.spawnParticles(rootSprite, AppHelper.particleBitmap, 8, area, null);

            // Runs only after rootSprite holds all its children.
            super.buildScene();

        }

        // 禁用/启用按钮
        public void setButtonEnabled(int tag, boolean bEnabled)
        {
            // Holding lock keeps the lookup from running while rootSprite is being built.
            synchronized (lock)
            {
                // A null result, as when no reward button was built, is skipped.
                FrameSprite fBtnSprite = (FrameSprite)rootSprite.findChildByTag(tag);
                if (fBtnSprite != null)
                    fBtnSprite.setEnabled(bEnabled);
            }
        }

        // 刷新信息背景
        protected void refreshInfoBg()
        {
            // infoBg is null until buildScene has run, and the refresh is skipped in that case.
            synchronized (lock)
            {
                if (infoBg != null)
                    infoBg.refresh();
            }
        }

    }

}
