package app.game;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.SoundPool;
import android.os.Messenger;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import app.tordedex.TordeDex;
import app.tordedex.Button2;
import app.tordedex.ChipSprite;
import app.tordedex.Sprite;
import app.tordedex.Stage;
import app.core.AppHelper;
import app.poker.game.NetworkHub;
import app.poker.game.SpriteRects;
import app.secrets.ActionButton;
import app.text.StringTable;
import app.util.Utils;
import cards.Card;

import com.ralvenex.itw.itwtexasholdemhd.R;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Draws the poker table on a SurfaceView. The constructor starts two daemon threads, a timer loop
 * and a bitmap loader. Both run their work while holding lock, so a timer tick never overlaps with
 * loading.
 */
public class GameView extends SurfaceView implements SurfaceHolder.Callback {
    private static final Matrix.ScaleToFit fillMode = Matrix.ScaleToFit.FILL;
    private static float scaleX = 1.0F;
    private static float scaleY = 1.0F;
    /**
     * These bitmaps are static, so every GameView shares them. Each new instance reloads
     * backgroundBitmap2 in its constructor.
     */
    public static Bitmap backgroundBitmap2 = (Bitmap) null;
    public static Bitmap bitmapSlot2 = (Bitmap) null;
    public static Bitmap betChipBitmap = (Bitmap) null;
    public static Bitmap actionItemsBitmap = (Bitmap) null;
    public static Bitmap arrowBitmap = (Bitmap) null;
    public static Bitmap actionMarkerBitmap = (Bitmap) null;
    public static Bitmap allInMarkBitmap = (Bitmap) null;
    public static Bitmap bitmapSlot8 = (Bitmap) null;
    public static Bitmap bitmapSlot9 = (Bitmap) null;
    public static Bitmap bitmapSlot10 = (Bitmap) null;
    public static Bitmap activeAvatarBitmap = (Bitmap) null;
    public static Bitmap bitmapSlot12 = (Bitmap) null;
    public static Bitmap bitmapSlot13 = (Bitmap) null;
    public static Bitmap backgroundBitmap = (Bitmap) null;
    public static Bitmap bitmapSlot15 = (Bitmap) null;
    public static Bitmap arrowSprite = (Bitmap) null;
    public static Bitmap badgeSprite = (Bitmap) null;
    public static Bitmap bitmapSlot18 = (Bitmap) null;
    public boolean blinkOn;
    public boolean dialogShown;
    public boolean isBonusActive;
    public boolean needsRedraw;
    public boolean gameOver;
    public boolean animateDeal;
    public int actionCount;
    public int focusIndex;
    public int hitCount;
    public boolean handshakeDone;
    public int cardIndex;
    public int tempIndex;
    public int roundState;
    public boolean blinkFlag;
    public boolean actionPending;
    public boolean isSoundOn;
    public boolean isMenuShown;
    public long lastTouchTime;
    public int bombTotal;
    public int maxBet;
    public int breakSecondsLeft;
    public boolean firstTurn;
    public int dealerSeat;
    public int turnIndex;
    public boolean animating;
    public int animFrame;
    public int animStep;
    public int rowIndex;
    public int tempCount;
    public int everyStep;
    public int turnStep;
    public boolean showTurnBar;
    /**
     * AppHelper.appContext must be set before any GameView is built, because this field reads it
     * during construction.
     */
    private final String packageName = AppHelper.appContext.getPackageName();
    private long startTime = 0L;
    private byte state = 0;
    public int counter = 0;
    private ProgressDialog progressDialog = null;
    private boolean running = true;
    private int frameIndex = 0;
    public long elapsedMillis = 0L;
    public int frame = 0;
    public int activeIndex = 0;
    public String message = null;
    private SurfaceHolder holder = null;
    private boolean surfaceReady = false;
    private final Matrix baseMatrix = new Matrix();
    private final Paint paint = new Paint();
    private Canvas canvas = null;
    private boolean drawingEnabled = false;
    private Activity activity = null;
    private Messenger messenger = null;
    private final List<String> messageQueue = new LinkedList<>();
    private Rect srcRect = new Rect(0, 0, 0, 0);
    private Rect dstRect = new Rect(0, 0, 0, 0);
    private Matrix drawMatrix = new Matrix();
    private TordeDex.Vec2 cursor = new TordeDex.Vec2();
    private TordeDex.Vec2 rightEffect = new TordeDex.Vec2();
    public final Object lock = new Object();
    public final TordeDex assets = new TordeDex();
    public SoundPool[] soundPools = new SoundPool[8];
    public long[] soundIds = new long[8];
    public SparseArray<SparseIntArray> betMap;
    public SparseArray<int[]> cardMap;
    public ActionButton callButton;
    public ActionButton raiseButton;
    public ActionButton allInButton;
    public ActionButton chatButton;
    public ActionButton menuButton;
    public ActionButton foldButton;
    public ActionButton checkButton;
    public ActionButton betButton;
    public Card[] seats;
    public ArrayList<Card> seatList;
    public Sprite[] actors;
    public Sprite[][] actorGrid;
    public boolean[] active;
    public boolean[] flagged;
    public int[] counters;
    public ChipSprite[][] balls;
    public ArrayList<ArrayList<ChipSprite>> betChipStacks;
    public Sprite dealSprite;
    public Sprite animator;
    public Button2 avatarView;
    public Button2 arrowView;
    public Button2 badgeView;
    public Stage stage;
    public int fadeAlpha;
    public int[] seatBets;
    ArrayList<Integer> pendingIds;
    public boolean spectator;
    public int pendingCount;
    public boolean[] buttonHeld;
    public boolean[][] cardVisible;
    public boolean[] allIn;
    public int[] lastBets;
    public Card[][] cardCache;
    public int[] chipCounts;
    public int[] currentBets;
    public int gameState;
    public boolean redrawNeeded;
    public int bgCount;
    public int breathCounter;
    public final int[] stepPattern;
    public int selectedSeat;
    public int infoSeat;
    public int winnerSeat;
    public int potIndex;
    public int chipIndex;
    public int stepLimit;
    public int stepCount;
    private final ArrayList<Integer> queuedIds;
    public boolean offScreen;
    public long[][] timers;

    public GameView(Object context, Messenger messenger, boolean spectator) {
        super((Context) context);
        new Point(0, 0);
        new Point(0, 0);
        betMap = new SparseArray<>();
        cardMap = new SparseArray<>();
        callButton = new ActionButton();
        raiseButton = new ActionButton();
        allInButton = new ActionButton();
        chatButton = new ActionButton();
        menuButton = new ActionButton();
        foldButton = new ActionButton();
        checkButton = new ActionButton();
        betButton = new ActionButton();
        seats = new Card[]{new Card(), new Card(), new Card()};
        seatList = new ArrayList<>();
        actors = new Sprite[]{new Sprite(), new Sprite(), new Sprite(), new Sprite(), new Sprite()};
        actorGrid = new Sprite[][]{{new Sprite(), new Sprite()}, {new Sprite(), new Sprite()},
                {new Sprite(), new Sprite()}, {new Sprite(), new Sprite()},
                {new Sprite(), new Sprite()}, {new Sprite(), new Sprite()},
                {new Sprite(), new Sprite()}, {new Sprite(), new Sprite()}};
        active = new boolean[8];
        flagged = new boolean[8];
        counters = new int[8];
        balls = new ChipSprite[][]{
                {new ChipSprite(), new ChipSprite(), new ChipSprite(), new ChipSprite(), new ChipSprite()},
                {new ChipSprite(), new ChipSprite(), new ChipSprite(), new ChipSprite(), new ChipSprite()},
                {new ChipSprite(), new ChipSprite(), new ChipSprite(), new ChipSprite(), new ChipSprite()},
                {new ChipSprite(), new ChipSprite(), new ChipSprite(), new ChipSprite(), new ChipSprite()},
                {new ChipSprite(), new ChipSprite(), new ChipSprite(), new ChipSprite(), new ChipSprite()},
                {new ChipSprite(), new ChipSprite(), new ChipSprite(), new ChipSprite(), new ChipSprite()},
                {new ChipSprite(), new ChipSprite(), new ChipSprite(), new ChipSprite(), new ChipSprite()},
                {new ChipSprite(), new ChipSprite(), new ChipSprite(), new ChipSprite(), new ChipSprite()}};
        betChipStacks = new ArrayList<>(9);
        dealSprite = new Sprite();
        animator = new Sprite();
        avatarView = new Button2();
        arrowView = new Button2();
        badgeView = new Button2();
        stage = new Stage();
        fadeAlpha = 255;
        seatBets = new int[8];
        pendingIds = new ArrayList<>(8);
        this.spectator = false;
        pendingCount = 0;
        buttonHeld = new boolean[5];
        cardVisible = (boolean[][]) Array.newInstance(boolean.class, 8, 2);
        allIn = new boolean[8];
        lastBets = new int[8];
        // Array.newInstance leaves all 8 × 7 Card slots null, unlike seats, which is filled with
        // new Card objects.
        cardCache = (Card[][]) Array.newInstance(Card.class, 8, 7);
        chipCounts = new int[8];
        currentBets = new int[8];
        gameState = 0;
        redrawNeeded = true;
        bgCount = 0;
        breathCounter = 0;
        stepPattern = new int[]{3, 1, 1};
        selectedSeat = -1;
        infoSeat = 0;
        winnerSeat = 0;
        potIndex = 0;
        chipIndex = 0;
        stepLimit = 20;
        stepCount = 0;
        queuedIds = new ArrayList<>();
        offScreen = false;
        // The array has 20 slots of three longs each, all starting at zero. clearStats zeroes
        // every slot, including slot 2 armed in the constructor.
        timers = (long[][]) Array.newInstance(long.class, 20, 3);
        // The context must be an Activity, or this cast throws. saveRecords and the loading dialog
        // rely on it.
        activity = (Activity) context;
        this.messenger = messenger;
        // This overrides the false set above, so the parameter is the value that stays.
        this.spectator = spectator;
        setFocusable(true);
        requestFocus();
        (holder = getHolder()).addCallback(this);
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);
        paint.setDither(true);
        clearState();

        startTime = System.currentTimeMillis();

        state = 0;

        for (int i = 0; i < 8; i++) {
            soundIds[i] = -1L;
        }

        // Every entry holds seven values. Key 3 has no entry, so cardMap.get(3) returns null.
        cardMap.put(1, new int[]{2, 2, 3, 2, 2, 2, 3});
        cardMap.put(2, new int[]{3, 3, 2, 1, 2, 2, 1});
        cardMap.put(4, new int[]{1, 3, 4, 1, 1, 1, 3});
        cardMap.put(5, new int[]{2, 3, 2, 2, 3, 4, 2});
        cardMap.put(6, new int[]{4, 3, 2, 2, 1, 2, 2});
        cardMap.put(7, new int[]{2, 2, 1, 1, 2, 4, 1});
        cardMap.put(8, new int[]{1, 3, 4, 1, 1, 1, 3});
        cardMap.put(9, new int[]{2, 3, 4, 1, 1, 1, 2});
        cardMap.put(10, new int[]{5, 2, 3, 2, 2, 2, 1});
        cardMap.put(100, new int[]{3, 1, 3, 1, 1, 1, 2});
        cardMap.put(65534, new int[]{2, 1, 1, 2, 3, 2, 2});

        backgroundBitmap2 = Utils.loadBitmap("gamebg.dat", AppHelper.bitmapSource);

        // Slot 2 is filled before the timer thread starts, so the first tick already sees it. Each
        // slot holds three longs, here 1, the current time and 30.
        long[] timer2 = timers[2];
        timer2[0] = 1L;
        timer2[1] = System.currentTimeMillis();
        timer2[2] = 30L;

        // This loop runs until NetworkHub.running turns false. It calls runTimers under lock about
        // every 30 ms. An exception is logged and the loop keeps going, so one failed tick does
        // not stop the timers.
        Thread threadTimers = new Thread(() -> {
            while (NetworkHub.running) {
                try {
                    synchronized (lock) {
                        GameView.this.runTimers();
                    }
                } catch (Exception exc1) {
                    Utils.logError(exc1);
                }

                try {
                    // The sleep happens outside the synchronized block, so the loader and other
                    // holders of lock can get in between ticks.
                    Thread.sleep(30L);
                } catch (Exception exc2) {
                    Utils.logError(exc2);
                }
            }
        }, "GView Timer");

        threadTimers.setDaemon(true);
        threadTimers.start();

        // If the dialog cannot be shown, the error is swallowed and loading still starts.
        // setCancelable(false) overrides the cancelable true passed to show.
        try {
            progressDialog = ProgressDialog.show(activity, "", activity.getString(R.string.loading_message), true,
                    true);
            progressDialog.setCancelable(false);
        } catch (Exception exc) {
        }

        // Start a thread to handle a load of the game data
        Thread threadLoadData = new Thread("LGData") {
            @Override
            public void run() {
                try {
                    // This uses the same lock as the timer thread, so timer ticks wait until every
                    // bitmap has loaded.
                    synchronized (lock) {
                        GameView.this.loadBitmaps();
                    }
                } catch (Exception exc) {
                    exc.printStackTrace();
                }
            }
        };

        threadLoadData.setDaemon(true);
        threadLoadData.start();
    }

    /**
     * Saves the role records of the seated players to preferences.
     */
    private void saveRecords() {
        try {
            SharedPreferences sharedPrefs = activity.getSharedPreferences(AppHelper.prefsName, Context.MODE_PRIVATE);

            if (sharedPrefs != null) {
                SharedPreferences.Editor editor = sharedPrefs.edit();

                // Seats 0 to 7 are scanned and invalid ids are skipped. A record is written only
                // when lastValues is non-zero. The key depends only on that value, so two seats
                // with the same lastValues write the same key and the later seat wins.
                for (int i = 0; i < 8; i++) {
                    long id = NetworkHub.findEntry.idAt(i);

                    if (NetworkHub.isInvalidId(id))  // Invalid record
                    {
                        continue;
                    }

                    if (NetworkHub.findEntry.lastValues[NetworkHub.findEntry.indexOf(id)] != 0) {
                        String s1 = "Record_Role" + NetworkHub.findEntry.lastValues[NetworkHub.findEntry.indexOf(id)];
                        String s2 = AppHelper.encodeId(NetworkHub.findEntry.values[NetworkHub.findEntry.indexOf(id)]);
                        editor.putString(s1, s2);
                    }
                }

                // apply writes in the background. If an exception is thrown earlier in the loop,
                // nothing from this call is saved.
                editor.apply();
            }
        } catch (Exception exc) {
            Utils.logError(exc);
        }
    }

    public void drawHighlight() {
        resetPaint();

        // counter picks a row of the step-icon strip. Row n sits n icon heights below the first,
        // so with a 20 px icon, counter 3 reads from 60 px down. Nothing is drawn from 6 upward or
        // while gameState is 2.
        if (counter < 6 && gameState != 2) {
            srcRect.set(SpriteRects.stepIconRect);
            srcRect.offset(0, counter * SpriteRects.stepIconRect.height());
            dstRect.set(srcRect);
            dstRect.offsetTo(SpriteRects.stepIconPos.x, SpriteRects.stepIconPos.y);
            canvas.drawBitmap(betChipBitmap, srcRect, dstRect, paint);
        }
    }

    public void clearStats() {
        // Every one of the 20 slots has all three fields set to zero.
        for (int i = 0; i < 20; i++) {
            timers[i][0] = 0;
            timers[i][1] = 0;
            timers[i][2] = 0;
        }
    }

    public void drawPointers() {
        resetPaint();

        // 255 marks an unset seat
        if (NetworkHub.localSeat == 255 || dealerSeat == 255) {
            return;
        }

        canvas.save();

        // The shift halves the integer size before it becomes a float, so a 31 px wide marker
        // gives 15. The half sizes centre each marker on its sprite's position.
        float halfW = SpriteRects.firstMarkerRect.width() >> 1;
        float halfH = SpriteRects.firstMarkerRect.height() >> 1;

        // Draw the pointer image overlaying the existing frame
        srcRect.set(SpriteRects.firstMarkerRect);
        srcRect.offsetTo((int) (dealSprite.getX() - halfW), (int) (dealSprite.getY() - halfH));

        drawMatrix.reset();
        // A zero angle leaves the matrix as identity, whatever the pivot.
        drawMatrix.setRotate(0, (srcRect.left + halfW) / scaleX, (srcRect.top + halfH) / scaleY);

        // setMatrix replaces the whole canvas matrix, so baseMatrix has to be concatenated again
        // afterwards to keep the screen scaling.
        canvas.setMatrix(drawMatrix);

        if (drawingEnabled) {
            canvas.concat(baseMatrix);
        }

        // srcRect serves as the destination here, and the source is the marker cell in
        // betChipBitmap.
        canvas.drawBitmap(betChipBitmap, SpriteRects.firstMarkerRect, srcRect, paint);

        srcRect.set(SpriteRects.secondMarkerRect);
        srcRect.offsetTo((int) (animator.getX() - halfW), (int) (animator.getY() - halfH));

        drawMatrix.reset();
        drawMatrix.setRotate(0, (srcRect.left + halfW) / scaleX, (srcRect.top + halfH) / scaleY);

        canvas.setMatrix(drawMatrix);

        if (drawingEnabled) {
            canvas.concat(baseMatrix);
        }

        canvas.drawBitmap(betChipBitmap, SpriteRects.secondMarkerRect, srcRect, paint);

        // baseMatrix is put back before restore, so later draws in this frame still use the scaled
        // matrix.
        canvas.setMatrix(baseMatrix);
        canvas.restore();
    }

    public void resetTable(boolean forced1) {
        // Slot 7 is cleared before resetRound2 runs.
        timers[7][0] = 0;

        resetRound2();

        dialogShown = false;
        postMessage(new StringBuilder(128).append(StringTable.get(3016L)).append(
                "\u001f").append(forced1 ? "1" : "0")
                .toString());

        // Each button is both hidden and disabled, so it neither draws nor reacts while the table
        // resets.
        foldButton.setVisible(false);
        foldButton.setEnabled(false);

        checkButton.setVisible(false);
        checkButton.setEnabled(false);
    }

    // Draws certain layers that require smooth animation
    public void drawLayers(int k) {
        resetPaint();

        // Buttons are drawn in this order, so a later button is painted over an earlier one where
        // they overlap.
        callButton.draw(canvas, paint);
        raiseButton.draw(canvas, paint);
        allInButton.draw(canvas, paint);
        chatButton.draw(canvas, paint);
        menuButton.draw(canvas, paint);
        foldButton.draw(canvas, paint);
        checkButton.draw(canvas, paint);
        betButton.draw(canvas, paint);
    }

    public void onIdle() {

    }
}
