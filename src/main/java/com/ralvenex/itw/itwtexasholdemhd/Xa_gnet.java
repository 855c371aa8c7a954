package com.ralvenex.itw.itwtexasholdemhd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

import app.core.AppHelper;
import app.game.GameView;
import app.game.MenuItem;
import app.player.ConnectionListener;
import app.player.EventListener;
import app.util.Log2;
import net.ServerConnection;
import app.poker.game.NetworkHub;
import app.xml.DeviceStatus;

public class Xa_gnet extends Activity implements EventListener,ConnectionListener,MenuManager.MenuListener {

    protected MenuManager menu=null;
    private FrameLayout rootLayout=null;
    protected GameView gameView=null;
    protected boolean leaving=false;
    protected boolean resumed=false;
    private boolean musicPlaying=false;
    private boolean canNavigate=true;
    public boolean ready=false;
    public Messenger messenger=null;
    public Handler handler=null;

    static class GameHandler extends Handler {
        private final WeakReference<Xa_gnet> activityRef;

        GameHandler(Xa_gnet activity) {
            super();
            activityRef=new WeakReference<Xa_gnet>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            Xa_gnet activity=activityRef.get();
            if(activity!=null)try {
                String s;
                switch(msg.what) {
                    case 1001:
                        synchronized(activity.gameView.lock) {
                            activity.gameView.startMessagePump();
                        }
                        break;
                    case 1002:
                        synchronized(activity.gameView.lock) {
                            activity.gameView.doAction(msg.arg1,msg.arg2);
                        }
                        break;
                    case 10002:
                        // ignored
                        break;
                    case 10004:
                        activity.showMenu(true);
                        break;
                    case 1009:
                        s=String.format(activity.getString(R.string.games_kicknopointatsession),activity.gameView.kickPoints);
                        activity.showToast(s);
                        break;
                    case 1010:
                        s=String.format(activity.getString(R.string.games_kicknopointatserver),activity.gameView.kickPoints);
                        activity.showToast(s);
                        break;
                    case 1003:
                        s=activity.getString(R.string.games_tobemaster);
                        activity.showToast(s);
                        break;
                    case 1006:
                        s=String.format(activity.getString(R.string.games_kickreson), activity.gameView.kickMessage);
                        activity.showToast(s);
                        break;
                    case 1008:
                        s=activity.getString(R.string.games_kicksystemmaintenance);
                        activity.showToast(s);
                        break;
                    case 1007:
                        s=activity.getString(R.string.games_kicksystemclose);
                        activity.showToast(s);
                        break;
                    case 1011:
                        String cmdString=ServerConnection.getMessage(1017L)+"\u001f"+2;
                        NetworkHub.connection.send(cmdString);
                        if(activity.canNavigate) {
                            activity.canNavigate=false;
                            activity.leaving=true;
                            activity.musicPlaying=false;
                            activity.startActivity(new Intent(activity,Xa_lb.class));
                        }
                        else return;
                        activity.finish();
                        break;
                    case 1012:
                        activity.ready=false;
                        if(activity.canNavigate) {
                            activity.canNavigate=false;
                            activity.leaving=true;
                            activity.musicPlaying=false;
                            activity.startActivity(new Intent(activity,MainMenuActivity.class));
                        }
                        else return;
                        activity.finish();
                        break;
                    case 1013:
                        activity.showMenu(false);
                        break;
                    default:
                        super.handleMessage(msg);
                        break;
                }
            } catch(Exception ex){
                ex.printStackTrace();
            }
        }
    }

    private final Runnable showErrorRunnable=new Runnable() {
        public void run() {
            showErrorMessage();
        }
    };

    private final Runnable queueRunnable=new Runnable() {
        public void run() {
            if(AppHelper.pendingMessages.size()>0) {
                AppHelper.Notice msg=AppHelper.pendingMessages.remove(0);
                if(msg!=null) {
                    AppHelper.showAlertByFlags(msg.type,Xa_gnet.this,handler,this,msg.title,msg.content,1);
                }
            }
        }
    };

    private boolean batteryUpdating=false;
    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context,Intent intent) {
            String action = intent.getAction();
            if(action!=null) {
                if(action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                    // 디바이스가 충전중이면 배터리량을 255로 설정한다.
                    int charge=100;
                    int status=intent.getIntExtra("status", 0);
                    if(status==BatteryManager.BATTERY_STATUS_CHARGING || status==BatteryManager.BATTERY_STATUS_FULL) {
                        if(status==BatteryManager.BATTERY_STATUS_CHARGING)charge=255;
                        gameView.batteryLevel=5;
                    }
                    else {
                        int level=intent.getIntExtra("level",0);
                        int scale=intent.getIntExtra("scale",100);
                        if(scale>0) {
                            charge=100*level/scale;
                            if(charge>=80)gameView.batteryLevel=0;
                            else if(charge>=60)gameView.batteryLevel=1;
                            else if(charge>=40)gameView.batteryLevel=2;
                            else if(charge>=20)gameView.batteryLevel=3;
                            else gameView.batteryLevel=4;
                        }
                        else {
                            charge=-1;
                            gameView.batteryLevel=99;
                        }
                    }
                    if(!batteryUpdating) {
                        batteryUpdating=true;
                        final int value=charge;
                        new AsyncTask<Void,Void,Void>() {
                            protected Void doInBackground(Void... arg0) {
                                try{
                                    DeviceStatus.updateBattery(value);
                                }
                                catch(Exception ex) {
                                    Log2.logException(ex);
                                }
                                return null;
                            }
                        }.execute();
                    }
                }
            }
        }
    };

    protected void hideSystemUi() {
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
            final View decorView=getWindow().getDecorView();
            if(decorView!=null) {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
                decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        if((visibility&View.SYSTEM_UI_FLAG_FULLSCREEN)==0) {
                            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
                        }
                    }
                });
            }
        }
    }

    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(AppHelper.adMediationType==0 || savedInstanceState!=null) {
            startActivity(new Intent(this,SplashActivity.class));
            finish();
            return;
        }
        NetworkHub.lastMessage="";
        NetworkHub.eventListener=this;
        NetworkHub.connectionListener=this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        hideSystemUi();
        try {
            SharedPreferences prefs=getSharedPreferences(AppHelper.prefsName,Context.MODE_PRIVATE);
            AppHelper.soundOn=prefs.getBoolean("Sound",true);
            if(AppHelper.silentMode)AppHelper.soundOn=false;
        }
        catch(Exception ex) {
            Log2.logException(ex);
        }

        handler=new GameHandler(this);
        messenger=new Messenger(handler);
        menu=new MenuManager(this,this,getLayoutInflater());
        menu.setRows(5);
        menu.setColumns(5);
        rootLayout=new FrameLayout(Xa_gnet.this);
        musicPlaying=true;
        NetworkHub.muted=true;
        NetworkHub.inGame=true;
        NetworkHub.autoPlay=false;
        AppHelper.currentActivity=Xa_gnet.this;

        gameView=new GameView(this,messenger,false);
        gameView.requestFocus();
        gameView.setKeepScreenOn(true);
        rootLayout.addView(gameView);
        gameView.reset();
        setContentView(rootLayout);
        ready=true;
    }

    @Override
    protected void onDestroy() {
        NetworkHub.muted=false;
        NetworkHub.inGame=false;
        if(gameView!=null) {
            synchronized(gameView.lock) {
                gameView.recycleBitmaps();
            }
            synchronized(NetworkHub.priorityQueueMid) {
                NetworkHub.priorityQueueMid.clear();
            }
            synchronized(NetworkHub.priorityQueueHigh) {
                NetworkHub.priorityQueueHigh.clear();
            }
            gameView.handshakeDone=false;
        }
        if(handler!=null)handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch(keyCode){
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                gameView.onNavigationKey();
                return true;
            case KeyEvent.KEYCODE_BACK:
                showExitDialog(true);
                return true;
            case KeyEvent.KEYCODE_MENU:
                showMenu(true);
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onPause() {
        if(musicPlaying && AppHelper.musicPlayer!=null)AppHelper.musicPlayer.pause();
        if(!leaving) {
            showToast(getString(R.string.autoplay_pause));
            String cmdString=ServerConnection.getMessage(3028L)+
                    "\u001f"+NetworkHub.localSeat+
                    "\u0001"+0;
            NetworkHub.connection.send(cmdString);
            NetworkHub.autoPlay=true;

            synchronized(gameView.lock) {
                gameView.setPause(1);
                if(NetworkHub.localSeat<8 &&
                        !NetworkHub.entryBuckets.getBucket(NetworkHub.localSeat).getValue()) {
                    gameView.autoPlay=true;
                    gameView.onAutoPlayChanged();
                }
            }

            String cmdString2=ServerConnection.getMessage(3005L)+
                    "\u001f"+NetworkHub.roomId+
                    "\u0001"+NetworkHub.localSeat;
            NetworkHub.connection.send(cmdString2);

            synchronized(NetworkHub.priorityQueueMid) {
                NetworkHub.priorityQueueMid.notify();
            }
            synchronized(NetworkHub.priorityQueueHigh) {
                NetworkHub.priorityQueueHigh.notify();
            }
            NetworkHub.connection.flush();
            try {messenger.send(Message.obtain(null,1012,0,0));}
            catch(Exception ex) {Log2.logException(ex);}
        }
        unregisterReceiver(batteryReceiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        IntentFilter batteryIntentFilter = new IntentFilter();
        batteryIntentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(batteryReceiver, batteryIntentFilter);

        if(musicPlaying && AppHelper.musicPlayer!=null)AppHelper.musicPlayer.start();
        String cmdString=ServerConnection.getMessage(3028L)+
                "\u001f"+NetworkHub.localSeat+
                "\u0001"+1;
        NetworkHub.connection.send(cmdString);
        if(resumed) {
            NetworkHub.autoPlay=false;
            synchronized(gameView.lock) {
                gameView.setPause(0);
                if(NetworkHub.localSeat<8 &&
                        !NetworkHub.entryBuckets.getBucket(NetworkHub.localSeat).getValue()) {
                    gameView.autoPlay=false;
                    gameView.onAutoPlayChanged();
                }
            }
        }
        resumed=true;
        super.onResume();
    }

    protected boolean showMenu(boolean show) {
        if(menu==null)return false;
        if(menu.isShowing()) {
            menu.hide();
            return true;
        }
        else if(show) {
            ArrayList<MenuItem> list=new ArrayList<MenuItem>();
            MenuItem musicItem=new MenuItem();
            int stringId;
            if(AppHelper.musicOn) {
                musicItem.setIcon(AppHelper.menuImages.loadBitmap("menu_musicoff.png",AppHelper.decodeOptions));
                musicItem.setPressedIcon(AppHelper.menuImages.loadBitmap("menu_musicoff2.png",AppHelper.decodeOptions));
                stringId=R.string.menu_txt_musicoff;
            }
            else {
                musicItem.setIcon(AppHelper.menuImages.loadBitmap("menu_musicon.png",AppHelper.decodeOptions));
                musicItem.setPressedIcon(AppHelper.menuImages.loadBitmap("menu_musicon2.png",AppHelper.decodeOptions));
                stringId=R.string.menu_txt_musicon;
            }
            musicItem.setLabel(getString(stringId));
            musicItem.setId(1513);
            list.add(musicItem);
            MenuItem soundItem=new MenuItem();
            if(AppHelper.soundOn) {
                soundItem.setIcon(AppHelper.menuImages.loadBitmap("menu_soundoff.png",AppHelper.decodeOptions));
                soundItem.setPressedIcon(AppHelper.menuImages.loadBitmap("menu_soundoff2.png",AppHelper.decodeOptions));
                stringId=R.string.menu_txt_soundoff;
            }
            else {
                soundItem.setIcon(AppHelper.menuImages.loadBitmap("menu_soundon.png",AppHelper.decodeOptions));
                soundItem.setPressedIcon(AppHelper.menuImages.loadBitmap("menu_soundon2.png",AppHelper.decodeOptions));
                stringId=R.string.menu_txt_soundon;
            }
            soundItem.setLabel(getString(stringId));
            soundItem.setId(1514);
            list.add(soundItem);
            MenuItem optionItem=new MenuItem();
            optionItem.setIcon(AppHelper.menuImages.loadBitmap("menu_option.png",AppHelper.decodeOptions));
            optionItem.setPressedIcon(AppHelper.menuImages.loadBitmap("menu_option2.png",AppHelper.decodeOptions));
            optionItem.setLabel(getString(R.string.menu_txt_option));
            optionItem.setId(1515);
            list.add(optionItem);
            MenuItem exitItem=new MenuItem();
            exitItem.setIcon(AppHelper.menuImages.loadBitmap("menu_exit.png",AppHelper.decodeOptions));
            exitItem.setPressedIcon(AppHelper.menuImages.loadBitmap("menu_exit2.png",AppHelper.decodeOptions));
            exitItem.setLabel(getString(R.string.menu_txt_exit));
            exitItem.setId(1507);
            list.add(exitItem);
            try {
                menu.setRows(5);
                menu.setColumns(5);
                menu.setItems(list);
                menu.show(rootLayout);
                return true;
            }
            catch(Exception ex) {
                Log2.logException(ex);
            }
        }
        return false;
    }

    private void showExitDialog(boolean fromBackKey) {
        if(showMenu(false) && fromBackKey)return;
        final Activity activity=this;
        androidx.appcompat.app.AlertDialog.Builder builder=new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle(R.string.alert_dlg_exittitle);
        builder.setMessage(R.string.exitgamesmsg);
        builder.setIcon(R.drawable.exclamation);
        builder.setPositiveButton(R.string.alert_dlg_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                leaving=true;
                String cmdString=ServerConnection.getMessage(3005L)+
                        "\u001f"+NetworkHub.roomId+
                        "\u0001"+NetworkHub.localSeat;
                NetworkHub.connection.send(cmdString);
                if(canNavigate) {
                    canNavigate=false;
                    musicPlaying=false;
                    startActivity(new Intent(activity,Xa_lb.class));
                    finish();
                }
            }
        });
        builder.setNegativeButton(R.string.alert_dlg_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {}
        });
        try {
            builder.show();
        }
        catch(Exception ex) {
            Log2.logException(ex);
        }
    }

    protected void showErrorMessage() {
        if(NetworkHub.lastMessage!=null && NetworkHub.lastMessage.length()>0) {
            androidx.appcompat.app.AlertDialog.Builder builder=new androidx.appcompat.app.AlertDialog.Builder(this);
            builder.setIcon(R.drawable.exclamation); // 아이콘
            builder.setTitle(R.string.app_name); // 제목
            builder.setMessage(NetworkHub.lastMessage); // 메시지
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.alert_dlg_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int which) {
                    if(!ready) {
                        if(canNavigate) {
                            canNavigate=false;
                            leaving=true;
                            musicPlaying=false;
                            startActivity(new Intent(Xa_gnet.this,MainMenuActivity.class));
                            finish();
                        }
                    }
                }
            });
            try {builder.show();}
            catch(Exception ex) {Log2.logException(ex);}
        }
    }

    @Override
    public void onConnectionLost() {
        leaving=true;
        if(ready) {
            NetworkHub.lastMessage=getString(R.string.error_login_loseconnection);
            handler.postDelayed(showErrorRunnable,300);
        }
        ready=false;
        NetworkHub.muted=false;
        NetworkHub.inGame=false;
        synchronized(NetworkHub.priorityQueueMid) {
            NetworkHub.priorityQueueMid.notify();
        }
        synchronized(NetworkHub.priorityQueueHigh) {
            NetworkHub.priorityQueueHigh.notify();
        }
        NetworkHub.connection.flush();
    }

    @Override
    public void onSessionClosed() {
        leaving=true;
        ready=false;
        NetworkHub.connection.flush();
        if(canNavigate) {
            canNavigate=false;
            musicPlaying=false;
            startActivity(new Intent(this,MainMenuActivity.class));
            finish();
        }
    }

    @Override
    public void queueEvent(AppHelper.Notice msg) {
        AppHelper.pendingMessages.add(msg);
        if(handler!=null)handler.postDelayed(queueRunnable,500);
    }

    protected void showToast(String text) {
        if(text.length()==0)return;
        LayoutInflater inflater=(LayoutInflater)Xa_gnet.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout=inflater.inflate(R.layout.notify,null);
        TextView messageBox=(TextView)layout.findViewById(R.id.message);
        messageBox.setText(text);
        Toast toast=new Toast(Xa_gnet.this);
        toast.setView(layout);
        toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL,0,0);
        toast.setDuration(Toast.LENGTH_LONG);
        try {toast.show();}
        catch(Exception ex) {Log2.logException(ex);}
    }

    @Override
    public void handleMenuItem(MenuItem item) {
        switch(item.getId()) {
            case 1513:
                AppHelper.toggleMusic(Xa_gnet.this);
                break;
            case 1514:
                AppHelper.soundOn=!AppHelper.soundOn;
                try {
                    SharedPreferences prefs=getSharedPreferences(AppHelper.prefsName,Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor=prefs.edit();
                    editor.putBoolean("Sound",AppHelper.soundOn);
                    editor.apply();
                }
                catch(Exception ex) {
                    Log2.logException(ex);
                }
                break;
            case 1515:
                showOpenSessionDialog();
                break;
            case 1507:
                String cmdString=ServerConnection.getMessage(1017L)+
                        "\u001f"+1;
                NetworkHub.connection.send(cmdString);
                try {Thread.sleep(2000);}
                catch(Exception ex){Log2.logException(ex);}
                showExitDialog(false);
                break;
            default:
                break;
        }
    }

    private void showOpenSessionDialog() {
        LayoutInflater inflater=(LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        final View sessionView=inflater.inflate(R.layout.opensession,null);
        sessionView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT));
        Spinner betSpinner=(Spinner)sessionView.findViewById(R.id.bet2);
        betSpinner.setVisibility(View.GONE);
        EditText bet=(EditText)sessionView.findViewById(R.id.bet1);
        bet.setVisibility(View.VISIBLE);
        bet.setText(String.format(Locale.US,getString(R.string.sessioninfo_txt_info),NetworkHub.tableStake));
        bet.setEnabled(false);
        String[] items={getString(R.string.lobby_speed_txt_1),getString(R.string.lobby_speed_txt_2),getString(R.string.lobby_speed_txt_3)};
        Spinner speedSpinner=(Spinner)sessionView.findViewById(R.id.speed);
        ArrayAdapter<String> adapter=new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,items);
        speedSpinner.setAdapter(adapter);
        speedSpinner.setSelection(NetworkHub.tableSpeed);
        speedSpinner.setEnabled(false);
        EditText note=(EditText)sessionView.findViewById(R.id.note);
        note.setText(NetworkHub.playerName);
        note.setEnabled(NetworkHub.isHost && !NetworkHub.noteLocked);
        EditText pass=(EditText)sessionView.findViewById(R.id.pass);
        pass.setText(NetworkHub.playerToken);
        pass.setEnabled(NetworkHub.isHost && !NetworkHub.passwordLocked);
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_dialog_info);
        builder.setTitle(R.string.app_name);
        builder.setView(sessionView);
        builder.setPositiveButton(R.string.alert_dlg_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if(NetworkHub.isHost) {
                    String enteredNote="";
                    if(!NetworkHub.noteLocked) enteredNote=((EditText)sessionView.findViewById(R.id.note)).getText().toString().trim();
                    String enteredPassword="";
                    if(!NetworkHub.passwordLocked) enteredPassword=((EditText)sessionView.findViewById(R.id.pass)).getText().toString().trim();
                    if(NetworkHub.playerToken.compareTo(enteredPassword)==0 && NetworkHub.playerName.compareTo(enteredNote)==0)return;
                    String cmdString=ServerConnection.getMessage(2004L)+
                            "\u001f"+enteredPassword+"\u0001"+enteredNote;
                    NetworkHub.connection.send(cmdString);
                    NetworkHub.playerToken=enteredPassword;
                    NetworkHub.playerName=enteredNote;
                }
            }
        });
        builder.setNegativeButton(R.string.alert_dlg_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton){}
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {}
        });
        try{builder.show();} catch(Exception ex){Log2.logException(ex);}
   }
}
