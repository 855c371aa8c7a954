/*
 * Builds a member menu screen and routes its button taps to other activities and dialogs. onCreate
 * sets the base-class flags, creates a MemberMenuHandler, wraps it in a Messenger and passes that
 * to a MemberMenuView, which draws a 1280x720 scene. The scene has four buttons in a row plus a
 * menu button and a back button. Each tap sends an integer code through the messenger, and the
 * handler's switch turns that code into an action. The options menu is filled by buildMenu, and
 * handleMenuItem dispatches on the same item ids. The handler must exist before the view, because
 * the view keeps the messenger built from it.
 */
package com.ralvenex.itw.itwtexasholdemhd;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;

import app.anim.ButtonSprite;
import app.anim.FrameSprite;
import app.anim.SpriteTapListener;
import app.anim.Sprite;
import app.anim.Hotspot;
import app.core.AppHelper;
import app.game.InfoSprite;
import app.game.MenuItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class Xa_m extends BaseActivity
{
    // ======================= 菜单处理 =======================

    @Override
    public void handleMenuItem(MenuItem item)
    {
        // Cases must match the ids set in buildMenu. 1501 and 1502 both toggle, because the
        // id only records which icon was shown.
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
                // targetClass is a static field in AppHelper, shared across activities. It is set
                // to this class right before Xa_n opens, so at that point it holds the caller.
                AppHelper.targetClass = getClass();
                openActivity(Xa_n.class);
                break;
            case 1507:
                AppHelper.showQuitDialog(this, NotificationReceiver.class, Xa_py.class);
                break;
        }
        // The superclass runs for every id, both the ones handled above and any other id.
        super.handleMenuItem(item);
    }


    @Override
    protected boolean buildMenu(ArrayList<MenuItem> menuItems, int cols, int rows)
    {
        // 音乐开/关
        MenuItem menuItem = new MenuItem();
        int nId;
        // The item shows the action a tap will take. With music on it shows the "off" icon and
        // label and gets id 1501. With music off it shows the "on" icon and gets id 1502.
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

        // The cols and rows arguments are not passed on. The superclass always gets 5
        // and 5, which the four items above fit within.
        return super.buildMenu(menuItems, 5, 5);
    }

    // =========================================================

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // These fields are set before super.onCreate, so they are already in place when the
        // superclass onCreate runs.
        fullScreen = true;
        hasMenu = true;
        backEnabled = false;
        // 256 is the single bit 1L << 8.
        bannerBit = 256L;
        adMode = AppHelper.onlineAd;

        super.onCreate(savedInstanceState);

        // When adMediationType is 0, the method returns before any handler or screen is created,
        // so no MemberMenuView is shown.
        if (AppHelper.adMediationType == 0)
            return;

        // The scene is built only on a fresh start. When the activity is recreated with saved
        // state, no handler or screen is made here.
        if (savedInstanceState == null)
        {
            // The handler comes first because the Messenger, and through it the view, wraps this
            // handler.
            handler = new MemberMenuHandler(this);
            Messenger messenger = new Messenger(handler);

            screen = new MemberMenuView(this, messenger);
            // Adding at index 0 places the screen beneath any other children of rootLayout.
            rootLayout.addView(screen, 0);

            // initLayout runs only after the screen is in rootLayout.
            initLayout();
        }
    }

    // ====================================================

    static class MemberMenuHandler extends Handler
    {
        /**
         * The handler holds the activity weakly, so a queued message does not keep a destroyed
         * activity alive. Once the activity is collected, messages go to the superclass.
         */
        private final WeakReference<Xa_m> menuRef;

        MemberMenuHandler(Xa_m activity)
        {
            menuRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg)
        {
            Xa_m activity = menuRef.get();
            if (activity != null)
            {
                switch (msg.what)
                {
                    // Code 0 is handled the same way as 901, the back code.
                    case 0:
                    case 901:       // 返回
                        activity.openActivity(Xa_s.class);
                        return;
                    case 900:       // 菜单
                        activity.showMenu(true);
                        return;
                    case 1001:      // 个人资料
                        activity.openActivity(Xa_mi.class);
                        return;
                    case 1002:      // 角色
                        activity.openActivity(Xa_mrl.class);
                        return;
                    case 1003:      // 记录
                        activity.openActivity(Xa_mrc.class);
                        return;
                    case 1004:      // 联系客服
                        AppHelper.showContactDialog(activity, false);
                        return;
                    case 1005:
                        AppHelper.openPageDialog(activity, 16);
                        return;
                }
            }
            // Reached for any code not listed above, or when the activity has already been
            // collected.
            super.handleMessage(msg);
        }
    }

    // ====================================================

    protected class MemberMenuView extends BaseScreen
    {
        /**
         * constructor
         */
        public MemberMenuView(BaseActivity activity, Messenger messenger)
        {
            // 1280x720 is the design size, and every position and scale in buildScene uses that
            // space.
            super(activity, 1280, 720, messenger);
            // buildScene runs while holding lock, so other code that synchronizes on the same lock
            // never sees rootSprite half built.
            synchronized (lock)
            {
                buildScene();
            }
        }

        @Override
        protected void buildScene()
        {
            int idx;

            Sprite sprite;
            InfoSprite infoSprite;
            ButtonSprite btnSprite;
            FrameSprite fBtnSprite;

            rootSprite = new Sprite();

            // 背景
            sprite = new Sprite(AppHelper.menuImages.loadBitmap("common.jpg", AppHelper.decodeOptions));
            // The scale reads outWidth and outHeight from the shared decodeOptions, which the
            // common.jpg load just filled. This line must therefore follow that load with no other
            // decode in between. For example, a 640x360 image gets a scale of 2.0 on both axes and
            // fills 1280x720.
            sprite.setScaleAndPivot(1280f / AppHelper.decodeOptions.outWidth, 720f / AppHelper.decodeOptions.outHeight, 0, 0 );
            sprite.setVisible(true);
            sprite.setPosition(0, 0);
            rootSprite.addChild(sprite);

            // 信息背景
            infoSprite = new InfoSprite(AppHelper.menuImages.loadBitmap("infobg.png", AppHelper.decodeOptions));
            // The info panel is refreshed once here. It is not kept in a field, so this screen
            // does not refresh it again.
            infoSprite.refresh();
            rootSprite.addChild(infoSprite);

            // 四个按钮的横坐标
            int[] dx = {337, 539, 741, 943};
            // Each button takes dx[idx] and then increments idx, so the four buttons use dx[0] to
            // dx[3] in order. The x values are 202 apart and centred by the 0.5 pivot, so the
            // middle of the row is (337 + 943) / 2 = 640, the centre of the screen.
            idx = 0;

            btnSprite = new ButtonSprite(AppHelper.menuImages.loadBitmap("member_infobtn.png", AppHelper.decodeOptions),
                    AppHelper.menuImages.loadBitmap("member_infobtn2.png", AppHelper.decodeOptions));
            btnSprite.setPosition(dx[idx++], 400);
            btnSprite.setPivot(0.5f, 0.5f);
            // The tag is the message code sendMessage sends. It must match a case in
            // MemberMenuHandler.
            btnSprite.setTag(1001L);
            // The listener sends hotspot.getTag(), so changing the tag alone changes which handler
            // case runs.
            btnSprite.setListener(new SpriteTapListener()
            {
                @Override
                public void onTapped(Hotspot hotspot)
                {
                    AppHelper.playSound();
                    sendMessage(hotspot.getTag());
                }
            });
            // Z order 100 keeps the buttons above the background and the info panel, which were
            // added without one.
            rootSprite.addChild(btnSprite, 100);
            addButton(btnSprite);

            btnSprite = new ButtonSprite(AppHelper.menuImages.loadBitmap("member_rolebtn.png", AppHelper.decodeOptions),
                    AppHelper.menuImages.loadBitmap("member_rolebtn2.png", AppHelper.decodeOptions));
            btnSprite.setPosition(dx[idx++], 400);
            btnSprite.setPivot(0.5f, 0.5f);
            btnSprite.setTag(1002L);
            btnSprite.setListener(new SpriteTapListener()
            {
                @Override
                public void onTapped(Hotspot hotspot)
                {
                    AppHelper.playSound();
                    sendMessage(hotspot.getTag());
                }
            });
            rootSprite.addChild(btnSprite, 100);
            addButton(btnSprite);

            btnSprite = new ButtonSprite(AppHelper.menuImages.loadBitmap("member_recordbtn.png", AppHelper.decodeOptions),
                    AppHelper.menuImages.loadBitmap("member_recordbtn2.png", AppHelper.decodeOptions));
            btnSprite.setPosition(dx[idx++], 400);
            btnSprite.setPivot(0.5f, 0.5f);
            btnSprite.setTag(1003L);
            btnSprite.setListener(new SpriteTapListener()
            {
                @Override
                public void onTapped(Hotspot hotspot)
                {
                    AppHelper.playSound();
                    sendMessage(hotspot.getTag());
                }
            });
            rootSprite.addChild(btnSprite, 100);
            addButton(btnSprite);

            // The fourth button is a FrameSprite rather than a ButtonSprite, but it takes part in
            // the same tag-to-message flow with code 1004.
            fBtnSprite = new FrameSprite(AppHelper.menuImages.loadBitmap("member_servicebtn.png", AppHelper.decodeOptions),
                    AppHelper.menuImages.loadBitmap("member_servicebtn2.png", AppHelper.decodeOptions));
            fBtnSprite.setPosition(dx[idx++], 400);
            fBtnSprite.setPivot(0.5f, 0.5f);
            fBtnSprite.setTag(1004L);
            fBtnSprite.setListener(new SpriteTapListener()
            {
                @Override
                public void onTapped(Hotspot hotspot)
                {
                    AppHelper.playSound();
                    sendMessage(hotspot.getTag());
                }
            });
            rootSprite.addChild(fBtnSprite, 100);
            addButton(fBtnSprite);

            // 菜单按钮
            fBtnSprite = new FrameSprite(AppHelper.menuImages.loadBitmap("menubtn.png", AppHelper.decodeOptions),
                    AppHelper.menuImages.loadBitmap("menubtn2.png", AppHelper.decodeOptions));
            // Pivot (0, 1) at (0, 720) anchors the button's bottom-left corner to the screen's
            // bottom-left corner.
            fBtnSprite.setPosition(0, 720);
            fBtnSprite.setPivot(0, 1f);
            fBtnSprite.setTag(900L);
            fBtnSprite.setListener(new SpriteTapListener()
            {
                @Override
                public void onTapped(Hotspot hotspot)
                {
                    // Unlike the other buttons, this one posts straight to the handler instead of
                    // calling sendMessage, so its 900 tag is not what opens the menu on a tap.
                    Xa_m.this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            AppHelper.playSound();
                            Xa_m.this.showMenu(true);
                        }
                    });
                }
            });
            rootSprite.addChild(fBtnSprite, 100);
            addButton(fBtnSprite);

            btnSprite = new ButtonSprite(AppHelper.menuImages.loadBitmap("backbtn.png", AppHelper.decodeOptions),
                    AppHelper.menuImages.loadBitmap("backbtn2.png", AppHelper.decodeOptions));
            // Pivot (1, 1) at (1280, 720) anchors the button's bottom-right corner to the screen's
            // bottom-right corner.
            btnSprite.setPosition(1280, 720);
            btnSprite.setPivot(1f, 1f);
            btnSprite.setTag(901L);
            btnSprite.setListener(new SpriteTapListener()
            {
                @Override
                public void onTapped(Hotspot hotspot)
                {
                    AppHelper.playSound();
                    // The code 901 is written out here instead of read from the tag. Changing
                    // setTag(901L) alone would therefore not change what this button sends.
                    sendMessage(901);
                }
            });
            rootSprite.addChild(btnSprite, 100);
            addButton(btnSprite);

            // Called only after rootSprite is fully populated.
            super.buildScene();
        }

    }
}
