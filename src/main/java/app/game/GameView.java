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
import app.tordedex.FrameStrip;
import app.tordedex.ChipSprite;
import app.tordedex.Sprite;
import app.tordedex.Stage;
import app.core.AppHelper;
import app.poker.game.NetworkHub;
import app.poker.game.SpriteRects;
import app.secrets.ActionButton;
import app.util.Utils;
import cards.Card;

import com.ralvenex.itw.itwtexasholdemhd.R;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Message;
import android.os.RemoteException;
import android.view.MotionEvent;
import app.player.Player;
import app.poker.game.SizeTables;
import app.util.ImagePackage;
import app.util.Log2;
import java.util.HashMap;
import java.util.Locale;
import net.ServerConnection;

/**
 * Draws the poker table on a SurfaceView. The constructor starts two daemon threads, a timer loop
 * and a bitmap loader. Both run their work while holding lock, so a timer tick never overlaps with
 * loading.
 *
 * SurfaceView that paints the poker table. Every draw method writes to the canvas field, which
 * holds a canvas only inside render() between lockCanvas and unlockCanvasAndPost, so those methods
 * must run only from render().
 *
 * Drives the timed table animations, the seat sounds and the touch input,
 * and reports user actions to the host through a Messenger.
 */
public class GameView extends SurfaceView implements SurfaceHolder.Callback {
    private static final Matrix.ScaleToFit fillMode = Matrix.ScaleToFit.FILL;
    // Scale factors between screen pixels and virtual coordinates
    /**
     * Rotation pivots are divided by these factors before they are handed to the draw matrix.
     */
    private static float scaleX = 1.0F;
    private static float scaleY = 1.0F;
    /**
     * These bitmaps are static, so every GameView shares them. Each new instance reloads
     * tableBackgroundBitmap in its constructor.
     */
    public static Bitmap tableBackgroundBitmap = null;
    public static Bitmap bombBitmap = null;
    public static Bitmap itemsBitmap = null;
    public static Bitmap actionItemsBitmap = null;
    public static Bitmap arrowBitmap = null;
    public static Bitmap cardsBitmap = null;
    public static Bitmap cardLightBitmap = null;
    public static Bitmap playButtonsBitmap = null;
    public static Bitmap menuButtonsBitmap = null;
    public static Bitmap playerInfoFrameBitmap = null;
    public static Bitmap selfInfoFrameBitmap = null;
    public static Bitmap tableInfoBitmap = null;
    public static Bitmap labelsBitmap = null;
    public static Bitmap scoreBackgroundBitmap = null;
    public static Bitmap scoreExtraFrameBitmap = null;
    public static Bitmap winnerFrameBitmap = null;
    public static Bitmap observerBitmap = null;
    public static Bitmap commonBitmap = null;
    public boolean blinkOn;
    public boolean showChoiceOpen;
    public boolean turnTimerShown;
    public boolean cardsLifted;
    public boolean singlePlay;
    public boolean animateDeal;
    public int actionCount;
    public int boardDealIndex;
    public int foldThrowStep;
    public boolean handshakeDone;
    public int nextWinner;
    public int tempIndex;
    public int roundState;
    public boolean blinkFlag;
    public boolean nextHandPending;
    public boolean autoPlayAllowed;
    public boolean autoPlay;
    public long lastTouchTime;
    public int millisTotal;
    public int maxBet;
    // countdown in milliseconds, shown as seconds beside the bomb
    public int millisLeft;
    public boolean firstTurn;
    public int smallBlindSeat;
    public int turnIndex;
    public boolean showdown;
    public int holeDealStep;
    public int boardDealStep;
    public int rowIndex;
    public int tempCount;
    public int everyStep;
    public int turnStep;
    public boolean showTurnBar;
    /**
     * AppHelper.currentActivity must be set before any GameView is built, because this field reads it
     * during construction.
     */
    // application package used to get application resources
    private final String packageName = AppHelper.currentActivity.getPackageName();
    private long bannerStartTime = 0L;
    private byte bannerState = 0;
    public int batteryLevel = 0;
    private ProgressDialog progressDialog = null;
    private boolean loading = true;
    private int pauseLevel = 0;
    public long kickFlags = 0L;
    public int kickReason = 0;
    public int kickPoints = 0;
    public String kickMessage = null;
    private SurfaceHolder holder = null;
    private boolean surfaceReady = false;
    private final Matrix baseMatrix = new Matrix();
    private final Paint paint = new Paint();
    private Canvas canvas = null;
    private boolean drawingEnabled = false;
    private Activity activity = null;
    private Messenger messenger = null;
    private final List<String> messageQueue = new LinkedList<>();
    /**
     * Scratch rectangles reused by every sprite draw. The draw loops declare a local srcRect that
     * shadows this field, so this.srcRect is the scratch copy and a plain srcRect is the
     * sprite-sheet cell.
     */
    private Rect srcRect = new Rect(0, 0, 0, 0);
    private Rect dstRect = new Rect(0, 0, 0, 0);
    private Matrix drawMatrix = new Matrix();
    private TordeDex.Vec2 cursor = new TordeDex.Vec2();
    private TordeDex.Vec2 targetPoint = new TordeDex.Vec2();
    public final Object lock = new Object();
    public final TordeDex roles = new TordeDex();
    public SoundPool[] soundPools = new SoundPool[8];
    public long[] poolGroups = new long[8];
    public ActionButton checkButton;
    public ActionButton betButton;
    public ActionButton raiseButton;
    public ActionButton menuButton;
    public ActionButton foldButton;
    public ActionButton callButton;
    public Card[] dealtCards;
    public ArrayList<Card> boardCards;
    public Sprite[] boardCardSprites;
    public Sprite[][] holeCardSprites;
    public boolean[] inHand;
    public boolean[] folded;
    public int[] roundBets;
    public ChipSprite[][] stackChips;
    public ArrayList<ArrayList<ChipSprite>> betChipStacks;
    public Sprite smallBlindMarker;
    public Sprite bigBlindMarker;
    public FrameStrip bombSprite;
    public FrameStrip turnArrow;
    public Stage stage;
    public SparseArray<SparseIntArray> soundIdCache;
    // seats whose cards are drawn after the regular seat loops
    ArrayList<Integer> foldedSeats;
    public int pendingCount;
    public boolean[] winners;
    public boolean[][] holeCardLit;
    public boolean[] boardCardLit;
    public Card[][] bestCards;
    public int gameState;
    public boolean redrawNeeded;
    public int bgCount;
    public int breathCounter;
    public int selectedSeat;
    public int infoSeat;
    public int winnerSeat;
    public int potIndex;
    public int chipIndex;
    public int stepLimit;
    public int stepCount;
    public boolean offScreen;
    /**
     * Each row is {running flag, start time in ms, tick interval in ms}, as filled in by startTurn
     * (row 6) and startBreakTimer (row 18).
     */
    public long[][] timers;

    public FrameStrip winnerFrame;
    public ActionButton showButton;
    public ActionButton passButton;
    public boolean dealingHoleCards, lastSeatShown, scoreBoardShown;
    public int[] winnerSeats;
    public int hurryDelay, hurryElapsed;
    public FrameStrip overlayView;
    public boolean notifyServer;
    public int roundStep;
    public int phaseStep;
    /** Number of sound variants per result, keyed by player token. */
    public SparseArray<int[]> clipCounts;
    public int winnerCount;
    public int  seatToAct;
    public boolean seatsPlaced;
    public boolean resultShown;
    /** Number of cards to deal, indexed by dealType - 1 */
    public final int [] dealCounts;
    public int roundCount;
    public int raiseAmount;
    public int minRaise;
    private static float scale = 1;
    public int[] payouts;
    public int holeDealSeat;
    public int[] handRanks;
    public boolean paused;
    public boolean showResult;
    public int potAmount;
    public int bigBlindSeat;
    public int roundIndex;
    public int turnSeat;
    public int smallBlind;
    public int bigBlind;
    public boolean betting;
    public ActionButton leftButton;
    public ActionButton rightButton;
    public Sprite potSprite;
    public Sprite cardSprite;
    public int[] seatChips;
    public int handCount;
    public int viewWidth;
    public int viewHeight;
    public int frameCount;
    public int bombLevel;
    public int playerIndex;
    public int blinkPhase;
    public int blinkCount;
    public int lastTouch;
    public int actionSeat;
    public boolean roundOver;
    private final ArrayList<Integer> loadedSoundGroups;
    public int roundNumber = 0;
    public int roundCounter;
    public boolean deferKick;
    public boolean scoreBoardTimedOut;
    public int holeDealLap;
    public int lastAction;
    public int lastActions[];
    public int actionBet;
    public int bodyAction;
    public int turnCounter;
    public int payoutStep;
    public int nextPayoutStep;
    private int loopCount = 0;
    public boolean tableReady;
    public boolean showingCards;
    public boolean breakActive;
    public int     turnState;
    public boolean waiting;
    public int     roundState2;
    public Card[][] cache;
    public int     frameSpeed;
    public int dealType;
    public boolean delayFlag;
    public int tutorialLevel;
    public int levelIndex;
    private boolean firstRun = true;

    public GameView(Object context, Messenger messenger, boolean singlePlay) {
        super((Context) context);
        new Point(0, 0);
        new Point(0, 0);
        soundIdCache = new SparseArray<>();
        clipCounts = new SparseArray<>();
        checkButton = new ActionButton();
        betButton = new ActionButton();
        raiseButton = new ActionButton();
        menuButton = new ActionButton();
        showButton = new ActionButton();
        foldButton = new ActionButton();
        callButton = new ActionButton();
        passButton = new ActionButton();
        dealtCards = new Card[]{new Card(), new Card(), new Card()};
        boardCards = new ArrayList<>();
        boardCardSprites = new Sprite[]{new Sprite(), new Sprite(), new Sprite(), new Sprite(), new Sprite()};
        holeCardSprites = new Sprite[][]{{new Sprite(), new Sprite()}, {new Sprite(), new Sprite()},
                {new Sprite(), new Sprite()}, {new Sprite(), new Sprite()},
                {new Sprite(), new Sprite()}, {new Sprite(), new Sprite()},
                {new Sprite(), new Sprite()}, {new Sprite(), new Sprite()}};
        inHand = new boolean[8];
        folded = new boolean[8];
        roundBets = new int[8];
        stackChips = new ChipSprite[][]{
                {new ChipSprite(), new ChipSprite(), new ChipSprite(), new ChipSprite(), new ChipSprite()},
                {new ChipSprite(), new ChipSprite(), new ChipSprite(), new ChipSprite(), new ChipSprite()},
                {new ChipSprite(), new ChipSprite(), new ChipSprite(), new ChipSprite(), new ChipSprite()},
                {new ChipSprite(), new ChipSprite(), new ChipSprite(), new ChipSprite(), new ChipSprite()},
                {new ChipSprite(), new ChipSprite(), new ChipSprite(), new ChipSprite(), new ChipSprite()},
                {new ChipSprite(), new ChipSprite(), new ChipSprite(), new ChipSprite(), new ChipSprite()},
                {new ChipSprite(), new ChipSprite(), new ChipSprite(), new ChipSprite(), new ChipSprite()},
                {new ChipSprite(), new ChipSprite(), new ChipSprite(), new ChipSprite(), new ChipSprite()}};
        betChipStacks = new ArrayList<>(9);
        smallBlindMarker = new Sprite();
        bigBlindMarker = new Sprite();
        bombSprite = new FrameStrip();
        turnArrow = new FrameStrip();
        winnerFrame = new FrameStrip();
        stage = new Stage();
        seatToAct = 255;
        lastActions = new int[8];
        foldedSeats = new ArrayList<>(8);
        this.singlePlay = false;
        pendingCount = 0;
        winners = new boolean[8];
        holeCardLit = (boolean[][]) Array.newInstance(boolean.class, 8, 2);
        boardCardLit = new boolean[5];
        winnerSeats = new int[8];
        // Array.newInstance leaves all 8 × 7 Card slots null, unlike dealtCards, which is filled with
        // new Card objects.
        bestCards = (Card[][]) Array.newInstance(Card.class, 8, 7);
        handRanks = new int[8];
        payouts = new int[8];
        gameState = 0;
        redrawNeeded = true;
        bgCount = 0;
        breathCounter = 0;
        dealCounts = new int[]{3, 1, 1};
        selectedSeat = -1;
        infoSeat = 0;
        winnerSeat = 0;
        potIndex = 0;
        chipIndex = 0;
        stepLimit = 20;
        stepCount = 0;
        loadedSoundGroups = new ArrayList<>();
        offScreen = false;
        // The array has 20 slots of three longs each, all starting at zero. clearTimers zeroes
        // every slot, including slot 2 armed in the constructor.
        timers = (long[][]) Array.newInstance(long.class, 20, 3);
        // The context must be an Activity, or this cast throws. saveRecords and the loading dialog
        // rely on it.
        activity = (Activity) context;
        this.messenger = messenger;
        // This overrides the false set above, so the parameter is the value that stays.
        this.singlePlay = singlePlay;
        setFocusable(true);
        requestFocus();
        (holder = getHolder()).addCallback(this);
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);
        paint.setDither(true);
        clearState();

        bannerStartTime = System.currentTimeMillis();

        bannerState = 0;

        for (int i = 0; i < 8; i++) {
            poolGroups[i] = -1L;
        }

        // Every entry holds seven values. Key 3 has no entry, so clipCounts.get(3) returns null.
        clipCounts.put(1, new int[]{2, 2, 3, 2, 2, 2, 3});
        clipCounts.put(2, new int[]{3, 3, 2, 1, 2, 2, 1});
        clipCounts.put(4, new int[]{1, 3, 4, 1, 1, 1, 3});
        clipCounts.put(5, new int[]{2, 3, 2, 2, 3, 4, 2});
        clipCounts.put(6, new int[]{4, 3, 2, 2, 1, 2, 2});
        clipCounts.put(7, new int[]{2, 2, 1, 1, 2, 4, 1});
        clipCounts.put(8, new int[]{1, 3, 4, 1, 1, 1, 3});
        clipCounts.put(9, new int[]{2, 3, 4, 1, 1, 1, 2});
        clipCounts.put(10, new int[]{5, 2, 3, 2, 2, 2, 1});
        clipCounts.put(100, new int[]{3, 1, 3, 1, 1, 1, 2});
        clipCounts.put(65534, new int[]{2, 1, 1, 2, 3, 2, 2});

        tableBackgroundBitmap = Utils.loadBitmap("gamebg.dat", AppHelper.decodeOptions);

        // Slot 2 is filled before the timer thread starts, so the first tick already sees it. Each
        // slot holds three longs, here 1, the current time and 30.
        long[] timer2 = timers[2];
        timer2[0] = 1L;
        timer2[1] = System.currentTimeMillis();
        timer2[2] = 30L;

        // This loop runs until NetworkHub.inGame turns false. It calls runTimers under lock about
        // every 30 ms. An exception is logged and the loop keeps going, so one failed tick does
        // not stop the timers.
        Thread threadTimers = new Thread(() -> {
            while (NetworkHub.inGame) {
                try {
                    synchronized (lock) {
                        GameView.this.runTimers();
                    }
                } catch (Exception exc1) {
                    Log2.logException(exc1);
                }

                try {
                    // The sleep happens outside the synchronized block, so the loader and other
                    // holders of lock can get in between ticks.
                    Thread.sleep(30L);
                } catch (Exception exc2) {
                    Log2.logException(exc2);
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
                // when the seat's avatar is non-zero. The key depends only on that value, so two seats
                // with the same avatar write the same key and the later seat wins.
                for (int i = 0; i < 8; i++) {
                    long id = NetworkHub.entryBuckets.getSlot(i);

                    if (!NetworkHub.isValidId(id))  // Invalid record
                    {
                        continue;
                    }

                    if (NetworkHub.entryBuckets.avatars[NetworkHub.entryBuckets.indexOfValue(id)] != 0) {
                        String key = "Record_Role" + NetworkHub.entryBuckets.avatars[NetworkHub.entryBuckets.indexOfValue(id)];
                        String value = AppHelper.encodeId(NetworkHub.entryBuckets.values[NetworkHub.entryBuckets.indexOfValue(id)]);
                        editor.putString(key, value);
                    }
                }

                // apply writes in the background. If an exception is thrown earlier in the loop,
                // nothing from this call is saved.
                editor.apply();
            }
        } catch (Exception exc) {
            Log2.logException(exc);
        }
    }

    public void drawBatteryLevel() {
        resetPaint();

        // batteryLevel picks a row of the step-icon strip. Row n sits n icon heights below the first,
        // so with a 20 px icon, batteryLevel 3 reads from 60 px down. Nothing is drawn from 6 upward or
        // while gameState is 2.
        if (batteryLevel < 6 && gameState != 2) {
            srcRect.set(SpriteRects.stepIconRect);
            srcRect.offset(0, batteryLevel * SpriteRects.stepIconRect.height());
            dstRect.set(srcRect);
            dstRect.offsetTo(SpriteRects.stepIconPos.x, SpriteRects.stepIconPos.y);
            canvas.drawBitmap(itemsBitmap, srcRect, dstRect, paint);
        }
    }

    public void clearTimers() {
        // Every one of the 20 slots has all three fields set to zero.
        for (int i = 0; i < 20; i++) {
            timers[i][0] = 0;
            timers[i][1] = 0;
            timers[i][2] = 0;
        }
    }

    public void drawBlindMarkers() {
        resetPaint();

        // 255 marks an unset seat
        if (NetworkHub.localSeat == 255 || smallBlindSeat == 255) {
            return;
        }

        canvas.save();

        // The shift halves the integer size before it becomes a float, so a 31 px wide marker
        // gives 15. The half sizes centre each marker on its sprite's position.
        float halfW = SpriteRects.dealerRect.width() >> 1;
        float halfH = SpriteRects.dealerRect.height() >> 1;

        // Draw the pointer image overlaying the existing frame
        srcRect.set(SpriteRects.dealerRect);
        srcRect.offsetTo((int) (smallBlindMarker.getX() - halfW), (int) (smallBlindMarker.getY() - halfH));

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
        // itemsBitmap.
        canvas.drawBitmap(itemsBitmap, SpriteRects.dealerRect, srcRect, paint);

        srcRect.set(SpriteRects.enemyRect);
        srcRect.offsetTo((int) (bigBlindMarker.getX() - halfW), (int) (bigBlindMarker.getY() - halfH));

        drawMatrix.reset();
        drawMatrix.setRotate(0, (srcRect.left + halfW) / scaleX, (srcRect.top + halfH) / scaleY);

        canvas.setMatrix(drawMatrix);

        if (drawingEnabled) {
            canvas.concat(baseMatrix);
        }

        canvas.drawBitmap(itemsBitmap, SpriteRects.enemyRect, srcRect, paint);

        // baseMatrix is put back before restore, so later draws in this frame still use the scaled
        // matrix.
        canvas.setMatrix(baseMatrix);
        canvas.restore();
    }

    public void sendShowChoice(boolean show) {
        // Slot 7 is cleared before resetTurnTimer runs.
        timers[7][0] = 0;

        resetTurnTimer();

        showChoiceOpen = false;
        postMessage(new StringBuilder(128).append(ServerConnection.getMessage(3016L)).append(
                "\u001f").append(show ? "1" : "0")
                .toString());

        // Each button is both hidden and disabled, so it neither draws nor reacts once the choice
        // is sent.
        foldButton.setVisible(false);
        foldButton.setEnabled(false);

        callButton.setVisible(false);
        callButton.setEnabled(false);
    }

    // Draws certain layers that require smooth animation
    public void drawButtons(int k) {
        resetPaint();

        // Buttons are drawn in this order, so a later button is painted over an earlier one where
        // they overlap.
        checkButton.draw(canvas, paint);
        betButton.draw(canvas, paint);
        raiseButton.draw(canvas, paint);
        menuButton.draw(canvas, paint);
        showButton.draw(canvas, paint);
        foldButton.draw(canvas, paint);
        callButton.draw(canvas, paint);
        passButton.draw(canvas, paint);
    }

    public void onIdle() {

    }

    /**
     * Draws seat markers, then each seat's cards face up or face down, then the cards of
     * foldedSeats last so they sit on top.
     */
    public void drawCards() {
        resetPaint();

        // Returns before canvas.save(), so restore() is never called without a matching save.
        if(NetworkHub.localSeat == 255) {
            return;
        }

        canvas.save();

        for(int i = 0; i < boardCards.size(); i++) {
            Rect srcRect = SpriteRects.bannerRect;
            // Integer half size taken by shift, so odd sizes round down: a width of 61 gives 30.
            float hw = srcRect.width() >> 1;
            float hh = srcRect.height() >> 1;

            if(blinkOn && boardCardLit[i]) {
                this.srcRect.set(srcRect);
                this.srcRect.offsetTo((int)(boardCardSprites[i].getX() - hw), (int)(boardCardSprites[i].getY() - hh));

                drawMatrix.reset();
                // The pivot is the sprite centre, so the sprite turns in place instead of around
                // the canvas origin.
                drawMatrix.setRotate(boardCardSprites[i].getAngle(), (this.srcRect.left + hw) / scaleX, (this.srcRect.top + hh) / scaleY);
                // setMatrix replaces the whole transform, so baseMatrix has to be concatenated
                // again after every rotation.
                canvas.setMatrix(drawMatrix);
                if(drawingEnabled)
                    canvas.concat(baseMatrix);

                canvas.drawBitmap(cardLightBitmap, srcRect, this.srcRect, paint);
            }
        }

        for(int i = 0; i < boardCards.size(); i++) {
            Rect srcRect = SpriteRects.iconRect;
            float hw = srcRect.width() >> 1;
            float hh = srcRect.height() >> 1;

            // The sheet is a grid with ranks as columns and suits as rows: rank 3 with 40 px cells
            // starts 120 px right of the first cell.
            this.srcRect.left = srcRect.left + boardCards.get(i).getRank() * srcRect.width();
            this.srcRect.top = srcRect.top + boardCards.get(i).getSuit() * srcRect.height();

            this.srcRect.right = this.srcRect.left + srcRect.width();
            this.srcRect.bottom = this.srcRect.top + srcRect.height();

            this.dstRect.set(this.srcRect);
            this.dstRect.offsetTo((int)(boardCardSprites[i].getX() - hw), (int)(boardCardSprites[i].getY() - hh));

            drawMatrix.reset();
            drawMatrix.setRotate(boardCardSprites[i].getAngle(), (this.dstRect.left + hw) / scaleX, (this.dstRect.top + hh) / scaleY);
            canvas.setMatrix(drawMatrix);
            if(drawingEnabled)
                canvas.concat(baseMatrix);

            canvas.drawBitmap(cardsBitmap, this.srcRect, this.dstRect, paint);
        }

        for(int i = 0; i < 8; i++) {
            // Bucket and player lookups use the raw index i, while folded, holeCardLit and
            // holeCardSprites use the mapped index j.
            int j = NetworkHub.passThrough(i);

            if(NetworkHub.entryBuckets.getSlot(i) != 0 && !folded[j]) {
                for(int k = 0; k < NetworkHub.entryBuckets.getBucket(i).getCards().size(); k++) {

                    if(blinkOn && holeCardLit[j][k]) {
                        Rect srcRect = SpriteRects.panelRect;
                        float hw = srcRect.width() >> 1;
                        float hh = srcRect.height() >> 1;

                        this.srcRect.set(srcRect);
                        this.srcRect.offsetTo((int)(holeCardSprites[j][k].getX() - hw), (int)(holeCardSprites[j][k].getY() - hh));

                        drawMatrix.reset();
                        drawMatrix.setRotate(holeCardSprites[j][k].getAngle(), (this.srcRect.left + hw) / scaleX, (this.srcRect.top + hh) / scaleY);
                        canvas.setMatrix(drawMatrix);
                        if(drawingEnabled)
                            canvas.concat(baseMatrix);

                        canvas.drawBitmap(cardLightBitmap, srcRect, this.srcRect, paint);
                    }
                }
            }
        }

        for(int i = 0; i < 8; i++) {
            int j = NetworkHub.passThrough(i);

            if(NetworkHub.entryBuckets.getSlot(i) != 0 && !folded[j]) {
                for(int k = 0; k < NetworkHub.entryBuckets.getBucket(i).getCards().size(); k++) {

                    // && binds tighter than ||, so this is (own seat and hole cards dealt) or
                    // showdown or (lastSeatShown on winnerSeats[0]). The outer check already
                    // requires !folded[j], so the middle clause holds whenever showdown is true.
                    if(i == NetworkHub.localSeat && !dealingHoleCards || showdown && !folded[j] || (lastSeatShown && j == winnerSeats[0])) {
                        Rect srcRect = SpriteRects.cardFaceRect;
                        float hw = srcRect.width() >> 1;
                        float hh = srcRect.height() >> 1;

                        float a = holeCardSprites[j][k].getAngle();

                        // Cards on seats 0, 1, 6 and 7 are turned half a circle so their faces
                        // read the right way up.
                        if(j == 0 || j == 1 || j == 6 || j == 7) {
                            a += 180;

                            // Brings the angle back into range: 270 + 180 = 450 becomes 90.
                            // Exactly 360 is left unchanged.
                            while(a > 360) {
                                a -= 360;
                            }
                        }

                        this.srcRect.left = srcRect.left + NetworkHub.entryBuckets.getBucket(i).getCards().get(k).getRank() * srcRect.width();
                        this.srcRect.top = srcRect.top + NetworkHub.entryBuckets.getBucket(i).getCards().get(k).getSuit() * srcRect.height();

                        this.srcRect.right = this.srcRect.left + srcRect.width();
                        this.srcRect.bottom = this.srcRect.top + srcRect.height();

                        this.dstRect.set(this.srcRect);
                        this.dstRect.offsetTo((int)(holeCardSprites[j][k].getX() - hw), (int)(holeCardSprites[j][k].getY() - hh));

                        drawMatrix.reset();
                        drawMatrix.setRotate(a, (this.dstRect.left + hw) / scaleX, (this.dstRect.top + hh) / scaleY);
                        canvas.setMatrix(drawMatrix);
                        if(drawingEnabled)
                            canvas.concat(baseMatrix);

                        canvas.drawBitmap(cardsBitmap, this.srcRect, this.dstRect, paint);
                    }
                    else{
                        // Face-down branch: the whole tab cell is drawn with no rank or suit
                        // offset.
                        Rect srcRect = SpriteRects.cardBackMain;
                        float hw = srcRect.width() >> 1;
                        float hh = srcRect.height() >> 1;

                        this.srcRect.set(srcRect);
                        this.srcRect.offsetTo((int)(holeCardSprites[j][k].getX() - hw), (int)(holeCardSprites[j][k].getY() - hh));

                        drawMatrix.reset();
                        drawMatrix.setRotate(holeCardSprites[j][k].getAngle(), (this.srcRect.left + hw) / scaleX, (this.srcRect.top + hh) / scaleY);
                        canvas.setMatrix(drawMatrix);
                        if(drawingEnabled)
                            canvas.concat(baseMatrix);

                        canvas.drawBitmap(cardsBitmap, srcRect, this.srcRect, paint);
                    }
                }
            }
        }

        // These ids go straight into getBucket and holeCardSprites without passThrough. Only the seat
        // equal to NetworkHub.localSeat is drawn face up.
        for(int i = 0; i < foldedSeats.size(); i++) {
            int id = foldedSeats.get(i);

            for(int k = 0; k < NetworkHub.entryBuckets.getBucket(id).getCards().size(); k++) {

                if(id == NetworkHub.localSeat) {
                    Rect srcRect = SpriteRects.cardFaceRect;
                    float hw = srcRect.width() >> 1;
                    float hh = srcRect.height() >> 1;

                    this.srcRect.left = srcRect.left + NetworkHub.entryBuckets.getBucket(id).getCards().get(k).getRank() * srcRect.width();
                    this.srcRect.top = srcRect.top + NetworkHub.entryBuckets.getBucket(id).getCards().get(k).getSuit() * srcRect.height();

                    this.srcRect.right = this.srcRect.left + srcRect.width();
                    this.srcRect.bottom = this.srcRect.top + srcRect.height();

                    this.dstRect.set(this.srcRect);
                    this.dstRect.offsetTo((int)(holeCardSprites[id][k].getX() - hw), (int)(holeCardSprites[id][k].getY() - hh));

                    drawMatrix.reset();
                    drawMatrix.setRotate(holeCardSprites[id][k].getAngle(), (this.dstRect.left + hw) / scaleX, (this.dstRect.top + hh) / scaleY);
                    canvas.setMatrix(drawMatrix);
                    if(drawingEnabled)
                        canvas.concat(baseMatrix);

                    canvas.drawBitmap(cardsBitmap, this.srcRect, this.dstRect, paint);
                }
                else{
                    Rect srcRect = SpriteRects.cardBackMain;
                    float hw = srcRect.width() >> 1;
                    float hh = srcRect.height() >> 1;

                    this.srcRect.set(srcRect);
                    this.srcRect.offsetTo((int)(holeCardSprites[id][k].getX() - hw), (int)(holeCardSprites[id][k].getY() - hh));

                    drawMatrix.reset();
                    drawMatrix.setRotate(holeCardSprites[id][k].getAngle(), (this.srcRect.left + hw) / scaleX, (this.srcRect.top + hh) / scaleY);
                    canvas.setMatrix(drawMatrix);
                    if(drawingEnabled)
                        canvas.concat(baseMatrix);

                    canvas.drawBitmap(cardsBitmap, srcRect, this.srcRect, paint);
                }
            }
        }

        // Puts the base transform back before restore so later draws are not left with the last
        // sprite's rotation.
        canvas.setMatrix(baseMatrix);
        canvas.restore();
    }

    /**
     * Puts id in the first of the 8 slots that holds -1 and returns that slot. Returns -1 when all
     * slots are taken, and then no sounds are loaded.
     */
    public int claimSoundPool(final long id) {
        int slot = -1;

        for(int i = 0; i < 8; i++) {
            if(poolGroups[i] == -1) {
                slot = i;

                poolGroups[i] = id;
                if (this.soundPools[i] == null) {
                    this.loadSound(i);
                }

                // The cast keeps only the low 32 bits of id.
                loadSoundsAsync((int)id);

                break;
            }
        }

        return slot;
    }

    /**
     * Draws the five bet chips of each occupied seat, then the chip stacks. Nothing is drawn
     * unless the seats are placed.
     */
    public void drawBetChips() {
        resetPaint();

        if(NetworkHub.localSeat == 255 || !seatsPlaced) {
            return;
        }

        canvas.save();

        for(int i = 0; i < 8; i++) {
            if(roles.isSeatEmpty(i)) {
                continue;
            }

            // Each seat always has exactly five chip sprites, so stackChips[i] needs at least five
            // entries.
            for(int j = 0; j < 5; j++) {
                Rect srcRect = SpriteRects.chipRect;
                float hw = srcRect.width() >> 1;
                float hh = srcRect.height() >> 1;

                this.srcRect.set(srcRect);
                // The chip frame picks a column in the sheet: frame 2 with 24 px cells shifts the
                // source 48 px right.
                this.srcRect.offset(srcRect.width() * stackChips[i][j].getFrame(), 0);

                this.dstRect.set(this.srcRect);
                this.dstRect.offsetTo((int) (stackChips[i][j].getX() - hw), (int) (stackChips[i][j].getY() - hh));

                drawMatrix.reset();
                // The angle is zero, but the matrix is still set so that baseMatrix is applied the
                // same way as for rotated sprites.
                drawMatrix.setRotate(0, (this.dstRect.left + hw) / scaleX, (this.dstRect.top + hh) / scaleY);
                canvas.setMatrix(drawMatrix);
                if(drawingEnabled)
                    canvas.concat(baseMatrix);

                canvas.drawBitmap(itemsBitmap, this.srcRect, this.dstRect, paint);
            }
        }

        // chip stacks, at most the top 30 chips of each
        for(int i = 0; i <= 8; i++) {
            // The loop runs from 0 to 8 inclusive, so betChipStacks must hold nine lists.
            ArrayList<ChipSprite> chips = betChipStacks.get(i);

            int maxStack = 30;
            // With 45 chips, iBegin is 15 and chips 15 to 44 are drawn. Stacks of 30 or fewer are
            // drawn whole.
            int iBegin = chips.size() - maxStack;
        
            if(iBegin < 0) {
                iBegin = 0;
            }

            for(int j = iBegin; j < chips.size(); j++) {
                ChipSprite chip = chips.get(j);

                Rect srcRect = SpriteRects.chipRect;
                float hw = srcRect.width() >> 1;
                float hh = srcRect.height() >> 1;

                this.srcRect.set(srcRect);
                this.srcRect.offset(srcRect.width() * chip.getFrame(), 0);

                this.dstRect.set(this.srcRect);
                this.dstRect.offsetTo((int) (chip.getX() - hw), (int) (chip.getY() - hh));

                drawMatrix.reset();
                drawMatrix.setRotate(0, (this.dstRect.left + hw) / scaleX, (this.dstRect.top + hh) / scaleY);
                canvas.setMatrix(drawMatrix);
                if(drawingEnabled)
                    canvas.concat(baseMatrix);

                canvas.drawBitmap(itemsBitmap, this.srcRect, this.dstRect, paint);
            }
        }

        // reset matrix and restore the canvas state
        canvas.setMatrix(baseMatrix);
        canvas.restore();
    }

    /**
     * Turns the seats toward the player whose turn it is. If that is the local seat, shows the
     * action buttons for the actionMenu code and starts the turn timer.
     */
    public void startTurn(final int seat, final int actionMenu) {
        final int bias = 8;

        this.roles.alignSeatAngles(NetworkHub.passThrough(seat), bias);

        // This sets the view's own seatToAct field, not NetworkHub.localSeat.
        seatToAct = seat;

        if(NetworkHub.localSeat == seat) {
        	
            // Code 6 shows fold, call and raise. Code 7 shows fold, check and raise. Code 8
            // shows fold, check, bet and raise. Code 9 shows fold and call. Any other code
            // shows nothing new.
            switch(actionMenu) {
                case 6: {
                    foldButton.setVisible(true);
                    callButton.setVisible(true);
                    raiseButton.setVisible(true);
                }
                break;

                case 7: {
                    foldButton.setVisible(true);
                    checkButton.setVisible(true);
                    raiseButton.setVisible(true);
                }
                break;

                case 8: {
                    foldButton.setVisible(true);
                    checkButton.setVisible(true);
                    betButton.setVisible(true);
                    raiseButton.setVisible(true);
                }
                break;

                case 9: {
                    foldButton.setVisible(true);
                    callButton.setVisible(true);
                }
                break;
            }

            // Enables all five buttons. Which ones can be seen was already decided by the switch
            // above.
            refreshButtons();

            // Both counters start from the same turn time.
            this.millisTotal = this.millisLeft = NetworkHub.turnLimit * 1000;

            if (!singlePlay) {
                this.timers[6][0] = 1;
                this.timers[6][1] = System.currentTimeMillis();
                this.timers[6][2] = 1000;
                turnTimerShown = true;
            }

        }
        else{
            // Stops the turn timer when it is another player's turn.
            this.timers[6][0] = 0;

            resetTurnTimer();
        }
    }

    public void drawTimerIcons() {
        resetPaint();

        if(showChoiceOpen) {
            srcRect.set(SpriteRects.timerIconRect);
            srcRect.offsetTo(SpriteRects.timerIconPos.x, SpriteRects.timerIconPos.y);

            canvas.drawBitmap(labelsBitmap, SpriteRects.timerIconRect, srcRect, paint);
        }

        if (NetworkHub.entryBuckets.getBucket(NetworkHub.localSeat).getValue() == false && !scoreBoardShown) {
            this.srcRect.set(SpriteRects.badgeRect);
            this.srcRect.offsetTo(SpriteRects.badgePos.x, SpriteRects.badgePos.y);

            canvas.drawBitmap(observerBitmap, SpriteRects.badgeRect, this.srcRect, paint);
        }
    }

    /**
     * Marks seat as the one to act. For a shown hand of a seat other than the local one, that
     * seat receives the first two cards, so cards must then hold at least two entries.
     */
    public void showLastSeat(boolean shown, int seat, Card[] cards) {
        this.lastSeatShown = shown;
        this.winnerCount = 1;
        this.winnerSeats[0] = seat;

        // hand the two cards to another seat
        if(shown && seat != NetworkHub.localSeat) {
            NetworkHub.entryBuckets.getBucket(seat).addCard(cards[0]);
            NetworkHub.entryBuckets.getBucket(seat).addCard(cards[1]);
        }

        playSoundById(3L, 2);
    }

    /**
     * Draws one frame. Does nothing while the surface is missing or not ready, or while pauseLevel
     * is above zero.
     */
    public void render() {
        if(holder == null || !surfaceReady || pauseLevel > 0) {
            return;
        }

        try {
            // A failed lock skips this frame instead of ending the loop.
            canvas = holder.lockCanvas();
        }
        catch (Exception e) {
            return;
        }

        if (canvas == null) {
            return;
        }

        if(drawingEnabled) {
            canvas.concat(baseMatrix);
        }

        drawBackground(gameState);

        // Table layers are drawn only while loading is false. Draw order sets stacking, so later
        // calls appear on top.
        if(!loading) {
            switch(gameState) {
                case 0:
                case 1: {
                    drawCards();
                    drawBetChips();
                    drawBlindMarkers();

                    roles.draw(canvas, paint);

                    drawTableInfo();
                    drawSeatMarks();
                    drawSeats();

                    drawTurnArrow();
                    drawTurnTimer();

                    drawScoreBoard();
                }
                break;

                case 2: {
                    drawBreakCountdown();
                }
                break;
            }

            // draw common
            drawButtons(gameState);

            drawTimerIcons();
            drawStage();
            drawBatteryLevel();
        }

        // Reached only after a successful lock, so every locked canvas is posted.
        holder.unlockCanvasAndPost(canvas);
        // Cleared so that no draw method keeps using a canvas that has already been posted.
        canvas = null;
    }

    public void refreshButtons() {
        foldButton.setEnabled(true);
        checkButton.setEnabled(true);
        betButton.setEnabled(true);
        callButton.setEnabled(true);
        raiseButton.setEnabled(true);
    }

    /**
     * Draws the panel, name, points and pot text for each occupied seat. The local seat uses the
     * self info frame and dark text.
     */
    public void drawSeats() {
        resetPaint();

        for(int i = 0; i < 8; i++) {
            if(NetworkHub.entryBuckets.isEmptySlot(i)) {
                continue;
            }

            // draw seat panel
            srcRect.set(SpriteRects.seatPanelRect);
            srcRect.offsetTo(SpriteRects.mapPoints[i].x, SpriteRects.mapPoints[i].y);

            canvas.drawBitmap(i == NetworkHub.localSeat ? selfInfoFrameBitmap: playerInfoFrameBitmap, SpriteRects.seatPanelRect, srcRect, paint);

            // calc seat index
            int index = i;
            // The mapped index is used only to look up the player. All other per-seat data uses i.
            index = NetworkHub.passThrough(index);

            String nickname;
            long value;

            Player player = NetworkHub.findEntry(NetworkHub.entryBuckets.getSlot(index));

            if(NetworkHub.entryBuckets.isOccupied(i)) {
                if(!singlePlay) {
                    nickname = player.getNickname();
                }
                else{
                    nickname = activity.getString(R.string.games_player_nickname);
                }
            }
            else{
                if(singlePlay) {
                    nickname = nicknameOf(NetworkHub.entryBuckets.avatars[i]);
                }
                else{
                    nickname = activity.getString(R.string.games_ai_nickname);
                }
            }

            srcRect.set(SpriteRects.mapPoints[i].x + SpriteRects.nameRect.left, SpriteRects.mapPoints[i].y + SpriteRects.nameRect.top,
                    SpriteRects.mapPoints[i].x + SpriteRects.nameRect.left + SpriteRects.nameRect.width(), SpriteRects.mapPoints[i].y + SpriteRects.nameRect.top + SpriteRects.nameRect.height());

            paint.setTextSize(16.0f);
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setColor(i == NetworkHub.localSeat ? Color.argb(0xff, 0x00, 0x00, 0x00): Color.argb(0xff, 0xff, 0xff, 0xff));
            // Text at size 16 is placed on a baseline 12 px below the top of its box.
            canvas.drawText(nickname, srcRect.left, srcRect.top + 12, paint);

            String pointString = null;

            if(!singlePlay) {
                // While the game runs, dirty data or a virtual seat shows a placeholder instead of
                // a number.
                if(NetworkHub.entryBuckets.dirty || NetworkHub.entryBuckets.isSpecial(i)) {
                    pointString = Log2.context.getString(R.string.games_point_virtual);
                }
                else{
                    if(NetworkHub.entryBuckets.isOccupied(i)) {
                        value = player.getPoints();
                    }
                    else{
                        value = NetworkHub.entryBuckets.values[i];
                    }

                    pointString = String.format(Log2.context.getString(R.string.games_point_player), value);
                }
            }
            else{ // singlePlay
                if(NetworkHub.entryBuckets.isOccupied(i)) {
                    value = player.getPoints();
                }
                else{
                    value = NetworkHub.entryBuckets.values[i];
                }

                pointString = String.format(Log2.context.getString(R.string.games_point_player), value);
            }

            srcRect.set(SpriteRects.mapPoints[i].x + SpriteRects.pointsRect.left, SpriteRects.mapPoints[i].y + SpriteRects.pointsRect.top,
                    SpriteRects.mapPoints[i].x + SpriteRects.pointsRect.left + SpriteRects.pointsRect.width(), SpriteRects.mapPoints[i].y + SpriteRects.pointsRect.top + SpriteRects.pointsRect.height());

            paint.setTextSize(16.0f);
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setColor(i == NetworkHub.localSeat ? Color.argb(0xff, 0x00, 0x00, 0x00): Color.argb(0xff, 0xff, 0xff, 0xff));
            canvas.drawText(pointString, srcRect.left, srcRect.top + 12, paint);

            pointString = String.format(Log2.context.getString(R.string.games_point_pot), roundBets[i]);

            srcRect.set(SpriteRects.mapPoints[i].x + SpriteRects.potRect.left, SpriteRects.mapPoints[i].y + SpriteRects.potRect.top,
                    SpriteRects.mapPoints[i].x + SpriteRects.potRect.left + SpriteRects.potRect.width(), SpriteRects.mapPoints[i].y + SpriteRects.potRect.top + SpriteRects.potRect.height());

            paint.setTextSize(16.0f);
            paint.setTextAlign(Paint.Align.LEFT);
            // Pot text uses its own colour pair, so it stands apart from the name and points.
            paint.setColor(i == NetworkHub.localSeat ? Color.argb(0xff, 0x00, 0x03, 0xff): Color.argb(0xff, 0xff, 0xfc, 0x00));
            canvas.drawText(pointString, srcRect.left, srcRect.top + 12, paint);
        }
    }

    /**
     * In single play, starts the break countdown with a one-second tick. Otherwise ends any
     * break at once.
     */
    public void startBreakTimer() {
        if(singlePlay) {
            sendMessage(203, 0, 0);

            // Held in milliseconds: 30 break seconds become 30000.
            millisLeft = AppHelper.breakSeconds * 1000;

            timers[18][0] = 1;
            timers[18][1] = System.currentTimeMillis();
            timers[18][2] = 1000;
        }
        else{
            endBreak();
        }
    }

    public void drawBreakCountdown() {
        resetPaint();

        // Integer division shows whole seconds, rounded down: 29999 ms shows as 29.
        String breakPrompt = String.format(activity.getString(R.string.games_take_break_countdown), millisLeft / 1000);
        paint.setTextSize(12.0f);
        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setColor(Color.argb(0xff, 0xff, 0xff, 0xff));
        // Right-aligned, so the text ends at x 800 with its baseline at y 480.
        canvas.drawText(breakPrompt, 800.0f, 480.0f, paint);
    }

    /**
     * Stops the break timer. Sends message 204 only while gameState is 2, and stops the game if an
     * action is pending.
     */
    public void endBreak() {
        timers[18][0] = 0;

        if(gameState == 2) {
            sendMessage(204, 0, 0);
        }

        if(nextHandPending) {
            requestNextHand();
        }
    }
    

	/**
	 * Draws the eight table positions in two passes, then the centre counter. Winning
	 * seats are painted in the second pass, so they lie over every other seat. Needs canvas,
	 * srcRect and dstRect assigned before it runs.
	 */
	public void drawScoreBoard() {
		resetPaint();

		// Nothing, not even the background, is drawn while scoreBoardShown is false.
		if (!scoreBoardShown) {
			return;
		}
		srcRect.set(SpriteRects.backgroundRect);
		srcRect.offsetTo(SpriteRects.backgroundPoint.x, SpriteRects.backgroundPoint.y);
		canvas.drawBitmap(scoreBackgroundBitmap, SpriteRects.backgroundRect, srcRect, paint);
		// seats that did not win
		for (int i = 0; i < 8; i++) {
			// A vacant position gets only a marker, placed by the table position i. An occupied
			// one is laid out by the seat that NetworkHub.passThrough maps i to.
			if (NetworkHub.entryBuckets.isEmptySlot(i)) {
				srcRect.set(SpriteRects.markerRect);
				srcRect.offsetTo(SpriteRects.seatPoints[i].x, SpriteRects.seatPoints[i].y);
				canvas.drawBitmap(scoreExtraFrameBitmap, SpriteRects.markerRect, srcRect, paint);
			} else {
				int seat = NetworkHub.passThrough(i);
				if(!winners[seat]){
					// The check marker is matched and placed by position i, not by the mapped
					// seat.
					if (i == NetworkHub.localSeat) {
						srcRect.set(SpriteRects.checkRect);
						srcRect.offsetTo(SpriteRects.seatPoints[i].x, SpriteRects.seatPoints[i].y);
						canvas.drawBitmap(scoreExtraFrameBitmap, SpriteRects.checkRect, srcRect, paint);
					}
					String nickname;
					String pointsText;
					Player player = NetworkHub.findEntry(NetworkHub.entryBuckets.getSlot(i));
					if (NetworkHub.entryBuckets.isOccupied(i)) {
						// In single play a human seat shows the generic player nickname instead of
						// its own. AI seats do the reverse: the generic AI name outside single play,
						// in it the name looked up from its avatar.
						nickname = this.singlePlay ? activity.getString(R.string.games_player_nickname) : player.getNickname();
						int points = NetworkHub.entryBuckets.dirty == true ? NetworkHub.entryBuckets.indices[i] : (int) (player.getPoints());
						// While findEntry.dirty is set, the virtual-points string is shown and the
						// number picked above is not printed.
						pointsText = (NetworkHub.entryBuckets.dirty == false ? String.format(Locale.US,
								Log2.context.getString(R.string.games_point_player), points) : Log2.context
								.getString(R.string.games_point_virtual));
					} else {
						nickname = this.singlePlay ? nicknameOf(NetworkHub.entryBuckets.avatars[i]) : activity
								.getString(R.string.games_ai_nickname);
						// AI points are only revealed in single play.
						pointsText = (this.singlePlay ? String.format(Locale.US,
								Log2.context.getString(R.string.games_point_player), NetworkHub.entryBuckets.values[i])
								: Log2.context.getString(R.string.games_point_virtual));
					}
					// Each text block sets size, alignment and colour again because the same Paint
					// is reused for every bitmap and text draw in this method.
					paint.setTextSize(12);
					paint.setTextAlign(Paint.Align.LEFT);
					paint.setColor(Color.argb(255, 0, 0, 0));
					// srcRect is scratch space shared by every element. Each block sets all four
					// edges, or calls set, before drawing, so none depends on what the previous
					// block left there.
					srcRect.left = SpriteRects.seatPoints[seat].x + SpriteRects.nameRect.left;
					srcRect.top = SpriteRects.seatPoints[seat].y + SpriteRects.nameRect.top;
					srcRect.right = srcRect.left + SpriteRects.nameRect.width();
					srcRect.bottom = srcRect.top + SpriteRects.nameRect.height();
					// This is the baseline for 12-pixel text centred vertically in the box. A box
					// 20 high with top 100 gives (20 - 12) / 2 + 100 + 12 = 116.
					int nameBaseline = ((srcRect.height() - 12) / 2) + srcRect.top + 12;
					canvas.drawText(nickname, srcRect.left, nameBaseline, paint);
					paint.setTextSize(12);
					paint.setTextAlign(Paint.Align.LEFT);
					paint.setColor(Color.argb(255, 255, 0, 0));
					srcRect.left = SpriteRects.seatPoints[seat].x + SpriteRects.pointsRect.left;
					srcRect.top = SpriteRects.seatPoints[seat].y + SpriteRects.pointsRect.top;
					srcRect.right = srcRect.left + SpriteRects.pointsRect.width();
					srcRect.bottom = srcRect.top + SpriteRects.pointsRect.height();
					int pointsBaseline = ((srcRect.height() - 12) / 2) + srcRect.top + 12;
					canvas.drawText(pointsText, srcRect.left, pointsBaseline, paint);
					// Because of the else-if, the small blind badge wins when the small blind seat is
					// also bigBlindSeat.
					if (seat == this.smallBlindSeat) {
						srcRect.set(SpriteRects.dealerRect);
						srcRect.offsetTo(SpriteRects.seatPoints[seat].x + SpriteRects.badgeOffset.x, SpriteRects.seatPoints[seat].y
								+ SpriteRects.badgeOffset.y);
						canvas.drawBitmap(itemsBitmap, SpriteRects.dealerRect, srcRect, paint);
					} else if (seat == this.bigBlindSeat) {
						srcRect.set(SpriteRects.enemyRect);
						srcRect.offsetTo(SpriteRects.seatPoints[seat].x + SpriteRects.badgeOffset.x, SpriteRects.seatPoints[seat].y
								+ SpriteRects.badgeOffset.y);
						canvas.drawBitmap(itemsBitmap, SpriteRects.enemyRect, srcRect, paint);
					}
					// At a showdown, a seat with a hand rank shows seven face-up cards from bestCards:
					// five in the blindOffset row and two in the secondOffset row. So
					// bestCards[seat] must hold at least seven cards.
					if (showdown) {
						if (handRanks[seat] != 0) {
							int cardX = SpriteRects.blindOffset.x;
							for (int j = 0; j < 5; j++) {
								// Inside the cardFaceRect sheet, a card's rank picks the column
								// and its suit picks the row.
								srcRect.left = SpriteRects.cardFaceRect.left + bestCards[seat][j].getRank() * SpriteRects.cardFaceRect.width();
								srcRect.top = SpriteRects.cardFaceRect.top + bestCards[seat][j].getSuit() * SpriteRects.cardFaceRect.height();
								srcRect.right = srcRect.left + SpriteRects.cardFaceRect.width();
								srcRect.bottom = srcRect.top + SpriteRects.cardFaceRect.height();
								// Copying the cell keeps its width and height. offsetTo then only
								// moves it to the seat.
								dstRect.set(srcRect);
								dstRect.offsetTo(SpriteRects.seatPoints[seat].x + cardX, SpriteRects.seatPoints[seat].y + SpriteRects.blindOffset.y);
								canvas.drawBitmap(cardsBitmap, srcRect, dstRect, paint);
								cardX += SpriteRects.cardFaceRect.width();
							}
							cardX = SpriteRects.secondOffset.x;
							for (int j = 5; j < 7; j++) {
								srcRect.left = SpriteRects.cardFaceRect.left + bestCards[seat][j].getRank() * SpriteRects.cardFaceRect.width();
								srcRect.top = SpriteRects.cardFaceRect.top + bestCards[seat][j].getSuit() * SpriteRects.cardFaceRect.height();
								srcRect.right = srcRect.left + SpriteRects.cardFaceRect.width();
								srcRect.bottom = srcRect.top + SpriteRects.cardFaceRect.height();
								dstRect.set(srcRect);
								dstRect.offsetTo(SpriteRects.seatPoints[seat].x + cardX, SpriteRects.seatPoints[seat].y + SpriteRects.secondOffset.y);
								canvas.drawBitmap(cardsBitmap, srcRect, dstRect, paint);
								cardX += SpriteRects.cardFaceRect.width();
							}
							// The bet-chip sheet is three cells wide and counted from 1, so
							// handRanks must be positive here. A value of 5 gives cell 4, which is
							// column 4 % 3 = 1 and row 4 / 3 = 1.
							srcRect.left = SpriteRects.betChipRect.left + SpriteRects.betChipRect.width() * ((handRanks[seat] - 1) % 3);
							srcRect.top = SpriteRects.betChipRect.top + SpriteRects.betChipRect.height() * ((handRanks[seat] - 1) / 3);
							srcRect.right = srcRect.left + SpriteRects.betChipRect.width();
							srcRect.bottom = srcRect.top + SpriteRects.betChipRect.height();
							dstRect.set(srcRect);
							dstRect.offsetTo(SpriteRects.seatPoints[seat].x + SpriteRects.betChipOffset.x, SpriteRects.seatPoints[seat].y
									+ SpriteRects.betChipOffset.y);
							canvas.drawBitmap(itemsBitmap, srcRect, dstRect, paint);
						} else {
							// A seat with no hand rank that is not in the hand shows the bank badge instead
							// of cards.
							if (!inHand[seat]) {
								srcRect.set(SpriteRects.bankRect);
								srcRect.offsetTo(SpriteRects.seatPoints[seat].x + SpriteRects.bankOffset.x, SpriteRects.seatPoints[seat].y
										+ SpriteRects.bankOffset.y);
								canvas.drawBitmap(observerBitmap, SpriteRects.bankRect, srcRect, paint);
							} else {
								int cardX = SpriteRects.blindOffset.x;
								int cardType;
								for (int j = 0; j < 2; j++) {
									cardType = j == 0 ? 0 : 1;
									// Only the NetworkHub.localSeat seat has its two hole cards drawn
									// face up, read from its bucket, which must hold at least two
									// cards. Every other seat gets card backs.
									if (seat == NetworkHub.localSeat) {
										srcRect.left = SpriteRects.cardFaceRect.left
												+ NetworkHub.entryBuckets.getBucket(seat).getCards().get(cardType).getRank()
												* SpriteRects.cardFaceRect.width();
										srcRect.top = SpriteRects.cardFaceRect.top
												+ NetworkHub.entryBuckets.getBucket(seat).getCards().get(cardType).getSuit()
												* SpriteRects.cardFaceRect.height();
										srcRect.right = srcRect.left + SpriteRects.cardFaceRect.width();
										srcRect.bottom = srcRect.top + SpriteRects.cardFaceRect.height();
										dstRect.set(srcRect);
										dstRect.offsetTo(SpriteRects.seatPoints[seat].x + cardX, SpriteRects.seatPoints[seat].y
												+ SpriteRects.blindOffset.y);
										canvas.drawBitmap(cardsBitmap, srcRect, dstRect, paint);
									} else {
										srcRect.set(SpriteRects.cardBackMain);
										srcRect.offsetTo(SpriteRects.seatPoints[seat].x + cardX, SpriteRects.seatPoints[seat].y
												+ SpriteRects.blindOffset.y);
										canvas.drawBitmap(cardsBitmap, SpriteRects.cardBackMain, srcRect, paint);
									}
									cardX += SpriteRects.cardBackMain.width();
								}
								int originX;
								int originY;
								// These halves centre the chip stack on the join between the two
								// cards. It is centred horizontally on the second card's left edge
								// and vertically on the card's mid-height. With chipStackRect 45
								// wide and cardBackMain 32 wide, x = seat x + blindOffset.x + 32 - 22.
								originX = SpriteRects.chipStackRect.width() >> 1;
								originY = SpriteRects.chipStackRect.height() >> 1;
								srcRect.set(SpriteRects.chipStackRect);
								srcRect.offsetTo(SpriteRects.seatPoints[seat].x + SpriteRects.blindOffset.x + SpriteRects.cardBackMain.width() - originX,
										SpriteRects.seatPoints[seat].y + SpriteRects.blindOffset.y + (SpriteRects.cardBackMain.height() >> 1) - originY);
								canvas.drawBitmap(itemsBitmap, SpriteRects.chipStackRect, srcRect, paint);
							}
						}
					} else {
						if(!winners[seat]){
							if (!inHand[seat]) {
								srcRect.set(SpriteRects.bankRect);
								srcRect.offsetTo(SpriteRects.seatPoints[seat].x + SpriteRects.bankOffset.x, SpriteRects.seatPoints[seat].y
										+ SpriteRects.bankOffset.y);
								canvas.drawBitmap(observerBitmap, SpriteRects.bankRect, srcRect, paint);
							} else {
								int cardX = SpriteRects.blindOffset.x;
								for (int j = 0; j < 2; j++) {
									srcRect.set(SpriteRects.cardBackMain);
									srcRect.offsetTo(SpriteRects.seatPoints[seat].x + cardX, SpriteRects.seatPoints[seat].y
											+ SpriteRects.blindOffset.y);
									canvas.drawBitmap(cardsBitmap, SpriteRects.cardBackMain, srcRect, paint);
									cardX += SpriteRects.cardBackMain.width();
								}
								int originX;
								int originY;
								originX = SpriteRects.chipStackRect.width() >> 1;
								originY = SpriteRects.chipStackRect.height() >> 1;
								srcRect.set(SpriteRects.chipStackRect);
								srcRect.offsetTo(SpriteRects.seatPoints[seat].x + SpriteRects.blindOffset.x + SpriteRects.cardFaceRect.width()
										- originX, SpriteRects.seatPoints[seat].y + SpriteRects.blindOffset.y + (SpriteRects.cardFaceRect.height() >> 1)
										- originY);
								canvas.drawBitmap(itemsBitmap, SpriteRects.chipStackRect, srcRect, paint);
							}
						}
					}
					paint.setTextSize(12);
					paint.setTextAlign(Paint.Align.CENTER);
					paint.setColor(Color.argb(255, 0, 0, 0));
					srcRect.left = SpriteRects.seatPoints[seat].x + SpriteRects.scoreRect1.left;
					srcRect.top = SpriteRects.seatPoints[seat].y + SpriteRects.scoreRect1.top;
					srcRect.right = srcRect.left + SpriteRects.scoreRect1.width();
					srcRect.bottom = srcRect.top + SpriteRects.scoreRect1.height();
					int betBaseline = ((srcRect.height() - 12) / 2) + srcRect.top + 12;
					// Scores are formatted in the default locale, unlike the point strings, which
					// use Locale.US.
					String betText = String.format(Log2.context.getString(R.string.games_score_rate_score), roundBets[seat]);
					canvas.drawText(betText, srcRect.left + (srcRect.width() >> 1), betBaseline, paint);
					srcRect.left = SpriteRects.seatPoints[seat].x + SpriteRects.scoreRect2.left;
					srcRect.top = SpriteRects.seatPoints[seat].y + SpriteRects.scoreRect2.top;
					srcRect.right = srcRect.left + SpriteRects.scoreRect2.width();
					srcRect.bottom = srcRect.top + SpriteRects.scoreRect2.height();
					int payoutBaseline = ((srcRect.height() - 12) / 2) + srcRect.top + 12;
					String payoutText = String.format(Log2.context.getString(R.string.games_score_rate_score), payouts[seat]);
					canvas.drawText(payoutText, srcRect.left + (srcRect.width() >> 1), payoutBaseline, paint);
					srcRect.left = SpriteRects.seatPoints[seat].x + SpriteRects.scoreRect3.left;
					srcRect.top = SpriteRects.seatPoints[seat].y + SpriteRects.scoreRect3.top;
					srcRect.right = srcRect.left + SpriteRects.scoreRect3.width();
					srcRect.bottom = srcRect.top + SpriteRects.scoreRect3.height();
					int maxBetBaseline = ((srcRect.height() - 12) / 2) + srcRect.top + 12;
					// winners[seat] is false throughout this pass, so the third score always
					// shows 0 here.
					String maxBetText = String.format(Log2.context.getString(R.string.games_score_rate_score), winners[seat] == true ? maxBet : 0);
					canvas.drawText(maxBetText, srcRect.left + (srcRect.width() >> 1), maxBetBaseline, paint);
				}
			}
		}
		// winning seats, drawn over the others
			for (int i = 0; i < 8; i++) {
				// This pass visits every position, vacant ones included. It draws the winner
				// frame at position i before the seat-based details.
				int seat = NetworkHub.passThrough(i);
				if (winners[seat]) { 
					srcRect.set(winnerFrame.getFrameRect());
					srcRect.offsetTo(SpriteRects.seatPoints[i].x + SpriteRects.buttonOffset.x, SpriteRects.seatPoints[i].y + SpriteRects.buttonOffset.y);
					canvas.drawBitmap(winnerFrame.getBitmap(), winnerFrame.getFrameRect(), srcRect, paint);
					
					String nickname;
					String pointsText;
					Player player = NetworkHub.findEntry(NetworkHub.entryBuckets.getSlot(i));
					if (NetworkHub.entryBuckets.isOccupied(i)) {
						// A winning human seat always shows its own nickname, even in single play.
						nickname = player.getNickname();
						int points = NetworkHub.entryBuckets.dirty == true ? NetworkHub.entryBuckets.indices[i] : (int) (player.getPoints());
						pointsText = (NetworkHub.entryBuckets.dirty == false ? String.format(Locale.US,
								Log2.context.getString(R.string.games_point_player), points) : Log2.context
								.getString(R.string.games_point_virtual));
					} else {
						nickname = NetworkHub.entryBuckets.isOccupied(i) ? player.getNickname() : this.singlePlay ? nicknameOf(NetworkHub.entryBuckets.avatars[i]) : activity
								.getString(R.string.games_ai_nickname);
						pointsText = (this.singlePlay ? String.format(Locale.US,
								Log2.context.getString(R.string.games_point_player), NetworkHub.entryBuckets.values[i])
								: Log2.context.getString(R.string.games_point_virtual));
					}
					paint.setTextSize(12);
					paint.setTextAlign(Paint.Align.LEFT);
					paint.setColor(Color.argb(255, 0, 0, 0));
					srcRect.left = SpriteRects.seatPoints[seat].x + SpriteRects.nameRect.left;
					srcRect.top = SpriteRects.seatPoints[seat].y + SpriteRects.nameRect.top;
					srcRect.right = srcRect.left + SpriteRects.nameRect.width();
					srcRect.bottom = srcRect.top + SpriteRects.nameRect.height();
					int nameBaseline = ((srcRect.height() - 12) / 2) + srcRect.top + 12;
					canvas.drawText(nickname, srcRect.left, nameBaseline, paint);
					paint.setTextSize(12);
					paint.setTextAlign(Paint.Align.LEFT);
					paint.setColor(Color.argb(255, 255, 0, 0));
					srcRect.left = SpriteRects.seatPoints[seat].x + SpriteRects.pointsRect.left;
					srcRect.top = SpriteRects.seatPoints[seat].y + SpriteRects.pointsRect.top;
					srcRect.right = srcRect.left + SpriteRects.pointsRect.width();
					srcRect.bottom = srcRect.top + SpriteRects.pointsRect.height();
					int pointsBaseline = ((srcRect.height() - 12) / 2) + srcRect.top + 12;
					canvas.drawText(pointsText, srcRect.left, pointsBaseline, paint);
					if (seat == this.smallBlindSeat) {
						srcRect.set(SpriteRects.dealerRect);
						srcRect.offsetTo(SpriteRects.seatPoints[seat].x + SpriteRects.badgeOffset.x, SpriteRects.seatPoints[seat].y + SpriteRects.badgeOffset.y);
						canvas.drawBitmap(itemsBitmap, SpriteRects.dealerRect, srcRect, paint);
					} else if (seat == this.bigBlindSeat) {
						srcRect.set(SpriteRects.enemyRect);
						srcRect.offsetTo(SpriteRects.seatPoints[seat].x + SpriteRects.badgeOffset.x, SpriteRects.seatPoints[seat].y + SpriteRects.badgeOffset.y);
						canvas.drawBitmap(itemsBitmap, SpriteRects.enemyRect, srcRect, paint);
					}
					int originX;
					int originY;
					int cardX;
					// In this pass, at a showdown a seat with no hand rank that is not in the hand draws neither
					// cards nor the bank badge.
					if (showdown) {
						if (handRanks[seat] != 0) {
							cardX = SpriteRects.blindOffset.x;
							for (int j = 0; j < 5; j++) {
								srcRect.left = SpriteRects.cardFaceRect.left + bestCards[seat][j].getRank() * SpriteRects.cardFaceRect.width();
								srcRect.top = SpriteRects.cardFaceRect.top + bestCards[seat][j].getSuit() * SpriteRects.cardFaceRect.height();
								srcRect.right = srcRect.left + SpriteRects.cardFaceRect.width();
								srcRect.bottom = srcRect.top + SpriteRects.cardFaceRect.height();
								dstRect.set(srcRect);
								dstRect.offsetTo(SpriteRects.seatPoints[seat].x + cardX, SpriteRects.seatPoints[seat].y + SpriteRects.blindOffset.y);
								canvas.drawBitmap(cardsBitmap, srcRect, dstRect, paint);
								cardX += SpriteRects.cardFaceRect.width();
							}
							cardX = SpriteRects.secondOffset.x;
							for (int j = 5; j < 7; j++) {
								srcRect.left = SpriteRects.cardFaceRect.left + bestCards[seat][j].getRank() * SpriteRects.cardFaceRect.width();
								srcRect.top = SpriteRects.cardFaceRect.top + bestCards[seat][j].getSuit() * SpriteRects.cardFaceRect.height();
								srcRect.right = srcRect.left + SpriteRects.cardFaceRect.width();
								srcRect.bottom = srcRect.top + SpriteRects.cardFaceRect.height();
								dstRect.set(srcRect);
								dstRect.offsetTo(SpriteRects.seatPoints[seat].x + cardX, SpriteRects.seatPoints[seat].y + SpriteRects.secondOffset.y);
								canvas.drawBitmap(cardsBitmap, srcRect, dstRect, paint);
								cardX += SpriteRects.cardFaceRect.width();
							}
							srcRect.left = SpriteRects.betChipRect.left + SpriteRects.betChipRect.width() * ((handRanks[seat] - 1) % 3);
							srcRect.top = SpriteRects.betChipRect.top + SpriteRects.betChipRect.height() * ((handRanks[seat] - 1) / 3);
							srcRect.right = srcRect.left + SpriteRects.betChipRect.width();
							srcRect.bottom = srcRect.top + SpriteRects.betChipRect.height();
							dstRect.set(srcRect);
							dstRect.offsetTo(SpriteRects.seatPoints[seat].x + SpriteRects.betChipOffset.x, SpriteRects.seatPoints[seat].y + SpriteRects.betChipOffset.y);
							canvas.drawBitmap(itemsBitmap, srcRect, dstRect, paint);
						} else if (inHand[seat]) {
							cardX = SpriteRects.blindOffset.x;
							int cardType;
							for (int j = 0; j < 2; j++) {
								cardType = j == 0 ? 0 : 1;
								if (seat == NetworkHub.localSeat) {
									srcRect.left = SpriteRects.cardFaceRect.left + NetworkHub.entryBuckets.getBucket(seat).getCards().get(cardType).getRank() * SpriteRects.cardFaceRect.width();
									srcRect.top = SpriteRects.cardFaceRect.top + NetworkHub.entryBuckets.getBucket(seat).getCards().get(cardType).getSuit() * SpriteRects.cardFaceRect.height();
									srcRect.right = srcRect.left + SpriteRects.cardFaceRect.width();
									srcRect.bottom = srcRect.top + SpriteRects.cardFaceRect.height();
									dstRect.set(srcRect);
									dstRect.offsetTo(SpriteRects.seatPoints[seat].x + cardX, SpriteRects.seatPoints[seat].y + SpriteRects.blindOffset.y);
									canvas.drawBitmap(cardsBitmap, srcRect, dstRect, paint);
								} else {
									srcRect.set(SpriteRects.cardBackMain);
									srcRect.offsetTo(SpriteRects.seatPoints[seat].x + cardX, SpriteRects.seatPoints[seat].y + SpriteRects.blindOffset.y);
									canvas.drawBitmap(cardsBitmap, SpriteRects.cardBackMain, srcRect, paint);
								}
								cardX += SpriteRects.cardBackMain.width();
							}
							originX = SpriteRects.chipStackRect.width() >> 1;
							originY = SpriteRects.chipStackRect.height() >> 1;
							srcRect.set(SpriteRects.chipStackRect);
							srcRect.offsetTo(SpriteRects.seatPoints[seat].x + SpriteRects.blindOffset.x + SpriteRects.cardBackMain.width() - originX,
									SpriteRects.seatPoints[seat].y + SpriteRects.blindOffset.y + (SpriteRects.cardBackMain.height() >> 1) - originY);
							canvas.drawBitmap(itemsBitmap, SpriteRects.chipStackRect, srcRect, paint);
						}
					} else {
						if (winners[seat]) {
							cardX = SpriteRects.blindOffset.x;
							for (int j = 0; j < 2; j++) {
								// For a winner and no showdown, lastSeatShown turns the two
								// card backs into the seat's real hole cards from its bucket.
								if (lastSeatShown) {
									srcRect.left = SpriteRects.cardFaceRect.left
											+ NetworkHub.entryBuckets.getBucket(seat).getCards().get(j).getRank()
											* SpriteRects.cardFaceRect.width();
									srcRect.top = SpriteRects.cardFaceRect.top
											+ NetworkHub.entryBuckets.getBucket(seat).getCards().get(j).getSuit()
											* SpriteRects.cardFaceRect.height();
									srcRect.right = srcRect.left + SpriteRects.cardFaceRect.width();
									srcRect.bottom = srcRect.top + SpriteRects.cardFaceRect.height();
									dstRect.set(srcRect);
									dstRect.offsetTo(SpriteRects.seatPoints[seat].x + cardX, SpriteRects.seatPoints[seat].y + SpriteRects.blindOffset.y);
									canvas.drawBitmap(cardsBitmap, srcRect, dstRect, paint);
								} else {
									srcRect.set(SpriteRects.cardBackMain);
									srcRect.offsetTo(SpriteRects.seatPoints[seat].x + cardX, SpriteRects.seatPoints[seat].y + SpriteRects.blindOffset.y);
									canvas.drawBitmap(cardsBitmap, SpriteRects.cardBackMain, srcRect, paint);
								}
								cardX += SpriteRects.cardFaceRect.width();
							}
						}
					}
					// The fold overlay is drawn after the cards so it lies on top of them.
					if (winners[seat]) {
						srcRect.set(SpriteRects.foldRect);
						srcRect.offsetTo(SpriteRects.seatPoints[seat].x + SpriteRects.foldOffset.x, SpriteRects.seatPoints[seat].y + SpriteRects.foldOffset.y);
						canvas.drawBitmap(itemsBitmap, SpriteRects.foldRect, srcRect, paint);
					}
					paint.setTextSize(12);
					paint.setTextAlign(Paint.Align.CENTER);
					paint.setColor(Color.argb(255, 0, 0, 0));
					srcRect.left = SpriteRects.seatPoints[seat].x + SpriteRects.scoreRect1.left;
					srcRect.top = SpriteRects.seatPoints[seat].y + SpriteRects.scoreRect1.top;
					srcRect.right = srcRect.left + SpriteRects.scoreRect1.width();
					srcRect.bottom = srcRect.top + SpriteRects.scoreRect1.height();
					int betBaseline = ((srcRect.height() - 12) / 2) + srcRect.top + 12;
					String betText = String.format(Log2.context.getString(R.string.games_score_rate_score), roundBets[seat]);
					canvas.drawText(betText, srcRect.left + (srcRect.width() >> 1), betBaseline, paint);
					srcRect.left = SpriteRects.seatPoints[seat].x + SpriteRects.scoreRect2.left;
					srcRect.top = SpriteRects.seatPoints[seat].y + SpriteRects.scoreRect2.top;
					srcRect.right = srcRect.left + SpriteRects.scoreRect2.width();
					srcRect.bottom = srcRect.top + SpriteRects.scoreRect2.height();
					int payoutBaseline = ((srcRect.height() - 12) / 2) + srcRect.top + 12;
					String payoutText = String.format(Log2.context.getString(R.string.games_score_rate_score), payouts[seat]);
					canvas.drawText(payoutText, srcRect.left + (srcRect.width() >> 1), payoutBaseline, paint);
					srcRect.left = SpriteRects.seatPoints[seat].x + SpriteRects.scoreRect3.left;
					srcRect.top = SpriteRects.seatPoints[seat].y + SpriteRects.scoreRect3.top;
					srcRect.right = srcRect.left + SpriteRects.scoreRect3.width();
					srcRect.bottom = srcRect.top + SpriteRects.scoreRect3.height();
					int maxBetBaseline = ((srcRect.height() - 12) / 2) + srcRect.top + 12;
					// This is always maxBet here, since only winning seats reach this pass.
					String maxBetText = String.format(Log2.context.getString(R.string.games_score_rate_score), winners[seat] == true ? maxBet : 0);
					canvas.drawText(maxBetText, srcRect.left + (srcRect.width() >> 1), maxBetBaseline, paint);
				}
			}
		// The centre counter is drawn last, over both seat passes.
		paint.setTextSize(12);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(Color.argb(255, 0, 0, 0));
		srcRect.set(SpriteRects.centerRect);
		String potText = String.format(Log2.context.getString(R.string.games_score_rate_score), potAmount);
		int potBaseline = ((srcRect.height() - 12) / 2) + srcRect.top + 12;
		canvas.drawText(potText, srcRect.left + (srcRect.width() >> 1), potBaseline, paint);
	}

    protected void loadBitmaps() {
        ImagePackage images = new ImagePackage();
        images.loadPackage("games.pkg");
        images.setPlaceholder(R.drawable.empty);
        GameView.bombBitmap = images.loadBitmap("GameBomb.png", AppHelper.decodeOptions);
        itemsBitmap = images.loadBitmap("GameItems.png", AppHelper.decodeOptions);
        actionItemsBitmap = images.loadBitmap("GameActionItems.png", AppHelper.decodeOptions);
        arrowBitmap = images.loadBitmap("GameArrow.png", AppHelper.decodeOptions);
        cardsBitmap = images.loadBitmap("Cards.png", AppHelper.decodeOptions);
        cardLightBitmap = images.loadBitmap("CardLight.png", AppHelper.decodeOptions);
        playButtonsBitmap = images.loadBitmap("GamePlayBtn.png", AppHelper.decodeOptions);
        menuButtonsBitmap = images.loadBitmap("GameMenuBtn.png", AppHelper.decodeOptions);
        playerInfoFrameBitmap = images.loadBitmap("GamePlayerInfoFrame.png", AppHelper.decodeOptions);
        selfInfoFrameBitmap = images.loadBitmap("GamePlayerInfoSelfFrame.png", AppHelper.decodeOptions);
        tableInfoBitmap = images.loadBitmap("GameTableInfo.png", AppHelper.decodeOptions);
        labelsBitmap = images.loadBitmap("GameLabels.png", AppHelper.decodeOptions);
        scoreBackgroundBitmap = images.loadBitmap("ScoreBG.jpg", AppHelper.decodeOptions);
        scoreExtraFrameBitmap = images.loadBitmap("ScoreExtraFrame.png", AppHelper.decodeOptions);
        winnerFrameBitmap = images.loadBitmap("ScoreWinnerFrame.png", AppHelper.decodeOptions);
        observerBitmap = images.loadBitmap("GameObserver.png", AppHelper.decodeOptions);
        commonBitmap = images.loadBitmap("common.jpg", AppHelper.decodeOptions);
        // All loads must happen before close; the setup calls below only use bitmaps already held
        // in the static fields.
        images.close();
        // bombSprite carries the bomb bitmap; drawTurnTimer draws its current frame.
        bombSprite.setup(bombBitmap, SpriteRects.singleBombRect, 2, -1, null, null, null, SpriteRects.origin.x, SpriteRects.origin.y, 0, 0, 0, SpriteRects.levelSizes[2]);
        bombSprite.setVisible(true);
        turnArrow.setup(arrowBitmap, SpriteRects.arrowRect, 4, -1, null, null, null, 0, 0, 0, 0, 0, 400);
        turnArrow.setVisible(true);
        winnerFrame.setup(winnerFrameBitmap, SpriteRects.winnerFrameRect, 2, -1, null, null, null, 0, 0, 0, 0, 0, 300);
        winnerFrame.setVisible(true);

        // Play buttons start hidden and disabled with ids 1 to 7; only the menu button, id 8, is
        // usable right after loading.
        foldButton.setup(playButtonsBitmap, SpriteRects.tileA, SpriteRects.tileRowsA[0], SpriteRects.tileRowsA[1], SpriteRects.tileRowsA[2]);
        foldButton.setId(1L);
        foldButton.setVisible(false);
        foldButton.setEnabled(false);
        checkButton.setup(playButtonsBitmap, SpriteRects.tileB, SpriteRects.tileRowsB[0], SpriteRects.tileRowsB[1], SpriteRects.tileRowsB[2]);
        checkButton.setId(2L);
        checkButton.setVisible(false);
        checkButton.setEnabled(false);
        betButton.setup(playButtonsBitmap, SpriteRects.tileC, SpriteRects.tileRowsC[0], SpriteRects.tileRowsC[1], SpriteRects.tileRowsC[2]);
        betButton.setId(3L);
        betButton.setVisible(false);
        betButton.setEnabled(false);
        callButton.setup(playButtonsBitmap, SpriteRects.tileD, SpriteRects.tileRowsD[0], SpriteRects.tileRowsD[1], SpriteRects.tileRowsD[2]);
        callButton.setId(4L);
        callButton.setVisible(false);
        callButton.setEnabled(false);
        raiseButton.setup(playButtonsBitmap, SpriteRects.tileE, SpriteRects.tileRowsE[0], SpriteRects.tileRowsE[1], SpriteRects.tileRowsE[2]);
        raiseButton.setId(5L);
        raiseButton.setVisible(false);
        raiseButton.setEnabled(false);
        showButton.setup(playButtonsBitmap, SpriteRects.tileF, SpriteRects.tileRowsF[0], SpriteRects.tileRowsF[1], SpriteRects.tileRowsF[2]);
        showButton.setId(6L);
        showButton.setVisible(false);
        showButton.setEnabled(false);
        passButton.setup(playButtonsBitmap, SpriteRects.tileG, SpriteRects.tileRowsG[0], SpriteRects.tileRowsG[1], SpriteRects.tileRowsG[2]);
        passButton.setId(7L);
        passButton.setVisible(false);
        passButton.setEnabled(false);

        menuButton.setup(menuButtonsBitmap, SpriteRects.tileH, SpriteRects.tileRowsH[0], SpriteRects.tileRowsH[1], SpriteRects.tileRowsH[2]);
        menuButton.setId(8L);
        menuButton.setVisible(true);
        menuButton.setEnabled(true);

        // final assets initialization
        roles.load(Log2.resources, packageName, scaleX, scaleY);
        initSeatRoles();

        // loading completed
        loading = false;
        // progressDialog starts null, so it must be assigned before this method runs.
        progressDialog.dismiss();
        // Sent last, after loading is cleared and the dialog is gone, so message 1001 marks
        // loading as complete.
        sendMessage(1001, 0, 0);
    }

    // draws the stage
    public void drawStage() {
        // Paint state is reset first so nothing from an earlier draw carries into the stage.
        resetPaint();
        stage.draw(canvas, paint);
    }

    // adds chip sprites worth "amount" to the stack of the given seat (8 is the pot)
    public void distributeChips(int seat, int amount) {

        // Seats are 0 to 7 and 8 is the pot; any higher index is ignored before roundBets or
        // betChipStacks are touched.
        if (seat > 8) {
            return;
        }

        if (amount == 0) {
            return;
        }

        // The pot (index 8) has no entry in roundBets; only seats 0 to 7 record the amount.
        if (seat < 8) {
            roundBets[seat] += amount;
        }

        int[] chips = new int[5];
        // Whole 500-unit chips come first, capped at 10; at 5000 or more only ten such chips are
        // made and the rest of the amount gets no sprite.
        chips[0] = amount / 500;

        if (chips[0] >= 10) {
            chips[0] = 10;
        }

        if (chips[0] < 10) {
            int chipCount = chips[0];

            // we need to find other chips that sum up together to the "amount" parameter
            int rest = amount % 500;
            int type = 1;
            while (rest != 0) {
                // finding least number of chips
                if (rest >= SizeTables.scoreSteps[type]) {
                    rest -= SizeTables.scoreSteps[type];
                    chips[type]++;
                    chipCount++;

                    // find no more than 10 chips
                    if (chipCount >= 10) {
                        break;
                    }
                } else {
                    type++;
                }
            }
        }

        ChipSprite sprite = null;

        // Runs from index 4 down, so the smallest chips are added to the stack first and the 500
        // chips last.
        for (int i = 4; i >= 0; i--) {
            for (int c = 0; c < chips[i]; c++) {
                // 500 chips get a random look from 4 to 7; the others map index 1..4 to type 3..0,
                // so each chip size keeps a fixed look.
                int type = i == 0 ? AppHelper.random.nextInt(4) + 4 : 4 - i;
                sprite = new ChipSprite(type);

                // start at the seat position
                roles.getSeatPosition(seat, cursor);

                float x, y;

                // Pot chips land in a small box offset from the pot position, 0..19 across and
                // -75..-51 down; seat chips scatter over betArea, centred on its left/top corner.
                if (seat == 8) {
                    x = AppHelper.random.nextInt(20);
                    y = AppHelper.random.nextInt(25) - 75;
                    roles.locateSeatPoint(8, x, y, targetPoint);
                } else {
                    x = (float) (AppHelper.random.nextInt(SpriteRects.betArea.width()) - (SpriteRects.betArea.width() >> 1)) + SpriteRects.betArea.left;
                    y = (float) (AppHelper.random.nextInt(SpriteRects.betArea.height()) - (SpriteRects.betArea.height() >> 1)) + SpriteRects.betArea.top;
                    roles.locateSeatPoint(seat, x, y, targetPoint);
                }

                // Each chip flies from the seat position in cursor to the random target in
                // targetPoint.
                sprite.animate(cursor.x, cursor.y, targetPoint.x, targetPoint.y, 2, 30);
                sprite.setActive(true);

                betChipStacks.get(seat).add(sprite);
            }
        }

        roles.setBodyAction(seat, 8, false);
    }

    // draws the table info: balance, pot and the own bet, each followed by a suffix label
    public void drawTableInfo() {
        resetPaint();

        // 255 means this client has no seat; then nothing at all is drawn, not even the table
        // info.
        if (NetworkHub.localSeat == 255) {
            return;
        }
        if (NetworkHub.entryBuckets.done) {
            srcRect.set(SpriteRects.labelRect);
            srcRect.offsetTo(SpriteRects.labelPos.x, SpriteRects.labelPos.y);
            // srcRect is used here as the destination: labelRect at labelPos.
            canvas.drawBitmap(labelsBitmap, SpriteRects.labelRect, srcRect, paint);
        }
        srcRect.set(SpriteRects.tableInfoRect);
        srcRect.offsetTo(SpriteRects.tableInfoPos.x, SpriteRects.tableInfoPos.y);
        canvas.drawBitmap(tableInfoBitmap, SpriteRects.tableInfoRect, srcRect, paint);


        int balance = 0, pot = 0, ownBet = 0;
        // Pot and own bet stay 0 unless size2 is non-zero and playerIndex is below 4, since tmpB
        // is read by playerIndex.
        if (NetworkHub.entryBuckets.size2 != 0 && playerIndex < 4) {
            ownBet = NetworkHub.entryBuckets.tmpB[playerIndex];
            pot = NetworkHub.entryBuckets.size2;
        }
        balance = (int) NetworkHub.selfStats.getPoints();

        int values[] = {balance, pot, ownBet};

        for (int i = 0; i < 3; i++) {
            int digitX = SpriteRects.valuePositions[i].x;
            String digits = String.valueOf(values[i]);

            for (int lo = 0; lo < digits.length(); lo++) {
                srcRect.set(SpriteRects.infoDigitRect);
                // Glyphs sit left to right in digit order, so the character code minus 48 ('0') is
                // the digit and picks the column; "305" takes columns 3, 0 and 5.
                srcRect.offset(SpriteRects.infoDigitRect.width() * (digits.charAt(lo) - 48), 0);
                dstRect.set(srcRect);
                dstRect.offsetTo(digitX, SpriteRects.valuePositions[i].y);
                canvas.drawBitmap(tableInfoBitmap, srcRect, dstRect, paint);
                // Each digit starts 2 pixels before the previous one ends, so digits overlap
                // slightly; with a width of 10 and three digits they start at x, x+8 and x+16.
                digitX += SpriteRects.infoDigitRect.width() - 2;
            }

            // Adds back the overlap so the suffix starts exactly where the last digit ends: x+24+2
            // = x+26, the right edge of the digit at x+16.
            digitX += 2;

            srcRect.set(SpriteRects.suffixRect);
            srcRect.offsetTo(digitX, SpriteRects.valuePositions[i].y);
            canvas.drawBitmap(tableInfoBitmap, SpriteRects.suffixRect, srcRect, paint);
        }
    }

    // draws the bomb and the seconds left beside it
    public void drawTurnTimer() {
        resetPaint();


        if (!turnTimerShown) {
            return;
        }

        srcRect.set(bombSprite.getFrameRect());
        srcRect.offsetTo(SpriteRects.origin.x, SpriteRects.origin.y);
        // The bomb is always drawn while turnTimerShown is set; the countdown is only added when time
        // is left.
        canvas.drawBitmap(bombSprite.getBitmap(), bombSprite.getFrameRect(), srcRect, paint);

        if (millisLeft <= 0) {
            return;
        }
        // Milliseconds are truncated to whole seconds, e.g. 12500 shows 12 (tens 1, ones 2);
        // anything from 1 to 999 shows 0.
        int value = millisLeft / 1000;
        // The digit layout depends on whether bombLevel is above 1 and on the parity of
        // the bomb's current frame, so the number follows the animated bomb.
        if (bombLevel > 1) {
            if (bombSprite.getFrame() % 2 != 0) {
                if (value > 9) {
                    srcRect.left = SpriteRects.multiOddTensRect.left;
                    srcRect.right = SpriteRects.multiOddTensRect.right;
                    // Digit strips run top to bottom, so the digit times the glyph height gives
                    // the row.
                    srcRect.top = SpriteRects.multiOddTensRect.top + SpriteRects.multiOddTensRect.height() * (value / 10);
                    srcRect.bottom = srcRect.top + SpriteRects.multiOddTensRect.height();

                    dstRect.set(srcRect);
                    dstRect.offsetTo(SpriteRects.origin.x + SpriteRects.multiOddTensPos.x, SpriteRects.origin.y + SpriteRects.multiOddTensPos.y);
                    canvas.drawBitmap(bombBitmap, srcRect, dstRect, paint);

                    srcRect.left = SpriteRects.multiOddOnesRect.left;
                    srcRect.right = SpriteRects.multiOddOnesRect.right;
                    srcRect.top = SpriteRects.multiOddOnesRect.top + SpriteRects.multiOddOnesRect.height() * (value % 10);
                    srcRect.bottom = srcRect.top + SpriteRects.multiOddOnesRect.height();

                    dstRect.set(srcRect);
                    dstRect.offsetTo(SpriteRects.origin.x + SpriteRects.multiOddOnesPos.x, SpriteRects.origin.y + SpriteRects.multiOddOnesPos.y);
                    canvas.drawBitmap(bombBitmap, srcRect, dstRect, paint);
                } else {
                    srcRect.left = SpriteRects.multiOddDigitRect.left;
                    srcRect.right = SpriteRects.multiOddDigitRect.right;
                    srcRect.top = SpriteRects.multiOddDigitRect.top + SpriteRects.multiOddDigitRect.height() * value;
                    srcRect.bottom = srcRect.top + SpriteRects.multiOddDigitRect.height();

                    dstRect.set(srcRect);
                    dstRect.offsetTo(SpriteRects.origin.x + SpriteRects.multiOddDigitPos.x, SpriteRects.origin.y + SpriteRects.multiOddDigitPos.y);
                    canvas.drawBitmap(bombBitmap, srcRect, dstRect, paint);
                }
            } else {
                if (value > 9) {
                    srcRect.left = SpriteRects.multiEvenTensRect.left;
                    srcRect.right = SpriteRects.multiEvenTensRect.right;
                    srcRect.top = SpriteRects.multiEvenTensRect.top + SpriteRects.multiEvenTensRect.height() * (value / 10);
                    srcRect.bottom = srcRect.top + SpriteRects.multiEvenTensRect.height();

                    dstRect.set(srcRect);
                    dstRect.offsetTo(SpriteRects.origin.x + SpriteRects.multiEvenTensPos.x, SpriteRects.origin.y + SpriteRects.multiEvenTensPos.y);
                    canvas.drawBitmap(bombBitmap, srcRect, dstRect, paint);

                    srcRect.left = SpriteRects.multiEvenOnesRect.left;
                    srcRect.right = SpriteRects.multiEvenOnesRect.right;
                    srcRect.top = SpriteRects.multiEvenOnesRect.top + SpriteRects.multiEvenOnesRect.height() * (value % 10);
                    srcRect.bottom = srcRect.top + SpriteRects.multiEvenOnesRect.height();

                    dstRect.set(srcRect);
                    dstRect.offsetTo(SpriteRects.origin.x + SpriteRects.multiEvenOnesPos.x, SpriteRects.origin.y + SpriteRects.multiEvenOnesPos.y);
                    canvas.drawBitmap(bombBitmap, srcRect, dstRect, paint);

                } else {
                    // The one-digit case here reuses the plain digitRect strip, placed at the
                    // multi-even position.
                    srcRect.left = SpriteRects.digitRect.left;
                    srcRect.right = SpriteRects.digitRect.right;
                    srcRect.top = SpriteRects.digitRect.top + SpriteRects.digitRect.height() * value;
                    srcRect.bottom = srcRect.top + SpriteRects.digitRect.height();

                    dstRect.set(srcRect);
                    dstRect.offsetTo(SpriteRects.origin.x + SpriteRects.multiEvenDigitPos.x, SpriteRects.origin.y + SpriteRects.multiEvenDigitPos.y);
                    canvas.drawBitmap(bombBitmap, srcRect, dstRect, paint);
                }
            }
        } else {
            if (value > 9) {
                if (bombSprite.getFrame() % 2 != 0) {
                    srcRect.left = SpriteRects.singleOddTensRect.left;
                    srcRect.right = SpriteRects.singleOddTensRect.right;
                    srcRect.top = SpriteRects.singleOddTensRect.top + SpriteRects.singleOddTensRect.height() * (value / 10);
                    srcRect.bottom = srcRect.top + SpriteRects.singleOddTensRect.height();

                    dstRect.set(srcRect);
                    dstRect.offsetTo(SpriteRects.origin.x + SpriteRects.singleOddTensPos.x, SpriteRects.origin.y + SpriteRects.singleOddTensPos.y);
                    canvas.drawBitmap(bombBitmap, srcRect, dstRect, paint);

                    srcRect.left = SpriteRects.singleOddOnesRect.left;
                    srcRect.right = SpriteRects.singleOddOnesRect.right;
                    srcRect.top = SpriteRects.singleOddOnesRect.top + SpriteRects.singleOddOnesRect.height() * (value % 10);
                    srcRect.bottom = srcRect.top + SpriteRects.singleOddOnesRect.height();

                    dstRect.set(srcRect);
                    dstRect.offsetTo(SpriteRects.origin.x + SpriteRects.singleOddOnesPos.x, SpriteRects.origin.y + SpriteRects.singleOddOnesPos.y);
                    canvas.drawBitmap(bombBitmap, srcRect, dstRect, paint);
                } else {
                    srcRect.left = SpriteRects.singleEvenTensRect.left;
                    srcRect.right = SpriteRects.singleEvenTensRect.right;
                    srcRect.top = SpriteRects.singleEvenTensRect.top + SpriteRects.singleEvenTensRect.height() * (value / 10);
                    srcRect.bottom = srcRect.top + SpriteRects.singleEvenTensRect.height();

                    dstRect.set(srcRect);
                    dstRect.offsetTo(SpriteRects.origin.x + SpriteRects.singleEvenTensPos.x, SpriteRects.origin.y + SpriteRects.singleEvenTensPos.y);
                    canvas.drawBitmap(bombBitmap, srcRect, dstRect, paint);

                    srcRect.left = SpriteRects.singleEvenOnesRect.left;
                    srcRect.right = SpriteRects.singleEvenOnesRect.right;
                    srcRect.top = SpriteRects.singleEvenOnesRect.top + SpriteRects.singleEvenOnesRect.height() * (value % 10);
                    srcRect.bottom = srcRect.top + SpriteRects.singleEvenOnesRect.height();

                    dstRect.set(srcRect);
                    dstRect.offsetTo(SpriteRects.origin.x + SpriteRects.singleEvenOnesPos.x, SpriteRects.origin.y + SpriteRects.singleEvenOnesPos.y);
                    canvas.drawBitmap(bombBitmap, srcRect, dstRect, paint);
                }
            } else {
                srcRect.left = SpriteRects.digitRect.left;
                srcRect.right = SpriteRects.digitRect.right;
                srcRect.top = SpriteRects.digitRect.top + SpriteRects.digitRect.height() * value;
                srcRect.bottom = srcRect.top + SpriteRects.digitRect.height();

                dstRect.set(srcRect);
                if (bombSprite.getFrame() % 2 != 0) {
                    dstRect.offsetTo(SpriteRects.origin.x + SpriteRects.singleOddDigitPos.x, SpriteRects.origin.y + SpriteRects.singleOddDigitPos.y);
                } else {
                    dstRect.offsetTo(SpriteRects.origin.x + SpriteRects.singleEvenDigitPos.x, SpriteRects.origin.y + SpriteRects.singleEvenDigitPos.y);
                }
                canvas.drawBitmap(bombBitmap, srcRect, dstRect, paint);
            }
        }
    }

    // queues the message while singlePlay is set, otherwise sends it at once
    public void postMessage(String actionString) {
        if (singlePlay) {
            // Locks the list itself so adds do not interleave with other code that locks
            // pendingLines.
            synchronized (NetworkHub.pendingLines) {
                NetworkHub.pendingLines.addLast(actionString);
            }
        } else {
            NetworkHub.connection.send(actionString);
            // lastAckTime is stamped only for messages sent at once, not for queued ones.
            NetworkHub.lastAckTime = System.currentTimeMillis();
        }
    }

    // blinks for ten steps, then stops timer 15 and starts timer 16
    public void updateBlink() {
        switch (blinkPhase) {
            case 0:
                if (blinkCount < 10) {
                    // Over steps 0 to 9 blinkOn is false on even steps and true on odd ones, so it
                    // is left true when blinking ends.
                    blinkOn = blinkCount % 2 == 1;
                    blinkCount++;
                } else {
                    // The eleventh call only switches to the reset case; the twelfth clears timer
                    // 15, sets timer 16 and restarts the cycle.
                    blinkPhase = 1;
                }
                break;
            case 1:
                timers[15][0] = 0;
                blinkPhase = 0;
                blinkCount = 0;

                // Timer 16 gets 1, the current time and 30 in slots 0, 1 and 2.
                timers[16][0] = 1;
                timers[16][1] = System.currentTimeMillis();
                timers[16][2] = 30;
                break;
        }
    }

    // removes the player with the given net id and moves its chips to the pot
    public void removePlayer(long netId, int tableSeat) {
        // This local playerIndex hides the field of the same name; the field is not changed here.
        int playerIndex = roles.indexOfId(netId);

        // 255 means the net id has no seat; nothing is reset in that case.
        if (playerIndex == 255) {
            return;
        }

        folded[playerIndex] = false;
        inHand[playerIndex] = false;

        NetworkHub.entryBuckets.getBucket(tableSeat).reset();

        roles.setHeadAction(playerIndex, 8, false);

        // While gameState is 1 the player's counted amount is not added to potAmount, but it is
        // still zeroed below.
        if (gameState != 1) {
            potAmount += roundBets[playerIndex];
        }

        roundBets[playerIndex] = 0;

        for (int i = 0; i < betChipStacks.get(playerIndex).size(); i++) {
            // Each chip gets its own random target inside potArea, measured from the pot position.
            roles.locateSeatPoint(8, (float) (AppHelper.random.nextInt(SpriteRects.potArea.width()) - (SpriteRects.potArea.width() >> 1)) + SpriteRects.potArea.left, AppHelper.random.nextInt(SpriteRects.potArea.height()) - (SpriteRects.potArea.height() >> 1) + SpriteRects.potArea.top, cursor);
            betChipStacks.get(playerIndex).get(i).moveTo(cursor.x, cursor.y, 5, 30);
            betChipStacks.get(playerIndex).get(i).setActive(true);
            // Chips are appended to the pot stack while the seat stack is still being read by
            // index; the seat stack is cleared only after the loop.
            betChipStacks.get(8).add(betChipStacks.get(playerIndex).get(i));
        }

        betChipStacks.get(playerIndex).clear();
    }

	// Launches both hole cards of the acting seat toward random points of the badge area,
	// waits until both have finished, then clears the launch timer.
	public void updateFoldThrow()
	{
		switch (foldThrowStep)
		{
			case 0:
			{
				Rect area = SpriteRects.badgeRect;
				// Random point centred on the rect's left/top. Example: left 100, width 40 gives
				// 80 to 119. Random.nextInt throws if the width or height is 0.
				float targetX = (float) area.left + (float) AppHelper.random.nextInt(area.width()) - (float) (area.width() >> 1);
				float targetY = (float) area.top + (float) AppHelper.random.nextInt(area.height()) - (float) (area.height() >> 1);
				roles.getSeatPosition(actionSeat, cursor);
				roles.getSeatPosition(8, targetPoint);
				// Adds a jitter of -5 to +4 to the angle.
				float angle = TordeDex.angleBetween(cursor, targetPoint) + (float) AppHelper.random.nextInt(10) - 5.0F;
				// The angle must be computed before cursor is overwritten here with the launch
				// point.
				roles.locateSeatPoint(8, targetX, targetY, cursor);
				holeCardSprites[actionSeat][0].launch(cursor.x, cursor.y, angle, 2, 30);
				holeCardSprites[actionSeat][0].setActive(true);
				targetX = (float) area.left + (float) AppHelper.random.nextInt(area.width()) - (float) (area.width() >> 1);
				targetY = (float) area.top + (float) AppHelper.random.nextInt(area.height()) - (float) (area.height() >> 1);
				roles.getSeatPosition(actionSeat, cursor);
				roles.getSeatPosition(8, targetPoint);
				angle = TordeDex.angleBetween(cursor, targetPoint) + (float) AppHelper.random.nextInt(10) - 5.0F;
				roles.locateSeatPoint(8, targetX, targetY, cursor);
				holeCardSprites[actionSeat][1].launch(cursor.x, cursor.y, angle, 2, 30);
				holeCardSprites[actionSeat][1].setActive(true);
				playSoundById(1L, 2);
				// Moving to step 1 keeps the launch from repeating on the next call.
				foldThrowStep = 1;
				break;
			}
			case 1:
			{
				// Moves to step 2 only when both sprites have stopped; while either is still moving
				// the state stays at 1.
				if (holeCardSprites[actionSeat][0].isMoving() || holeCardSprites[actionSeat][1].isMoving())
				{
					break;
				}

				foldThrowStep = 2;
				break;
			}
			case 2:
			{
				timers[14][0] = 0L;
				// Back to step 0, so the next call launches again.
				foldThrowStep = 0;
				NetworkHub.holdMidQueue = false;
				break;
			}
		}
	}

	public void resetRound()
	{
		timers[6][0] = 0L;

		resetTurnTimer();
		int seat = 0;
		while (seat < 8)
		{
			// Head and body actions are cleared for all eight seats before the seats are snapped.
			roles.setHeadAction(seat, 0, false);
			roles.setBodyAction(seat, 0, false);
			++seat;
		}
		roles.snapSeats(8);
		seatToAct = 255;
	}

	/**
	 * Maps 1 to 5 onto the shared clip keys 91 to 95.
	 */
	public int rawKeyOf(int value)
	{
		return value + 90;
	}

	// Builds and caches the raw resource ids of a sound group: keys 91 to 95 for the shared clips,
	// 9000 + bank * 10 + clip for the clips of each of the seven banks.
	public SparseIntArray buildSoundIds(int group)
	{
		// The first result for a group is cached, including the empty map of an unknown group, so
		// a later call never rebuilds it.
		if (soundIdCache.get(group) != null)
		{
			return soundIdCache.get(group);
		}
		else
		{
			SparseIntArray ids = new SparseIntArray();
			switch (group)
			{
				case 1:
				{
					int index;
					for (index = 1; index <= 5; index++)
					{
						int key = index + 90;
						// A fixed locale keeps the digits in the resource name the same on every
						// device. getIdentifier returns 0 for a missing resource, and that 0 is
						// stored as the id.
						ids.put(key, Log2.resources.getIdentifier(String.format(Locale.TAIWAN, "r%d_%d", group, key), "raw", packageName));
					}

					int[] counts = new int[] {2, 2, 3, 2, 2, 2, 3};

					// Only the first counts array stored for a group is kept.
					if (clipCounts.indexOfKey(group) < 0)
					{
						clipCounts.put(group, counts);
					}

					for (int bank = 0; bank < 7; bank++)
					{
						for (int clip = 0; clip < counts[bank]; clip++)
						{
							// Key layout is 9000 + bank * 10 + clip, both counted from 1. Example:
							// bank 3, clip 2 gives 9032 from "r1_3_2". A bank holds at most 9
							// clips before its keys run into the next bank.
							ids.put((bank + 1) * 10 + 9000 + clip + 1, Log2.resources.getIdentifier(String.format(Locale.TAIWAN, "r%d_%d_%d", group, bank + 1, clip + 1), "raw", packageName));
						}
					}
					break;
				}
				case 2:
				{
					int index;
					for (index = 1; index <= 5; index++)
					{
						int key = index + 90;
						ids.put(key, Log2.resources.getIdentifier(String.format(Locale.TAIWAN, "r%d_%d", group, key), "raw", packageName));
					}

					int[] counts = new int[] {3, 3, 2, 1, 2, 2, 1};

					if (clipCounts.indexOfKey(group) < 0)
					{
						clipCounts.put(group, counts);
					}

					for (index = 0; index < 7; index++)
					{
						for (int clip = 0; clip < counts[index]; clip++)
						{
							ids.put((index + 1) * 10 + 9000 + clip + 1, Log2.resources.getIdentifier(String.format(Locale.TAIWAN, "r%d_%d_%d", group, index + 1, clip + 1), "raw", packageName));
						}
					}
					break;
				}
				case 3:
				case 10:
				{
					int index;
					for (index = 1; index <= 5; index++)
					{
						int key = index + 90;
						// Groups 3 and 10 both load the "r10_" resources, but each is cached under
						// its own group number.
						ids.put(key, Log2.resources.getIdentifier(String.format(Locale.TAIWAN, "r%d_%d", 10, key), "raw", packageName));
					}

					int[] counts = new int[] {5, 2, 3, 2, 2, 2, 1};

					if (clipCounts.indexOfKey(group) < 0)
					{
						clipCounts.put(group, counts);
					}

					for (index = 0; index < 7; index++)
					{
						for (int clip = 0; clip < counts[index]; clip++)
						{
							ids.put((index + 1) * 10 + 9000 + clip + 1, Log2.resources.getIdentifier(String.format(Locale.TAIWAN, "r%d_%d_%d", 10, index + 1, clip + 1), "raw", packageName));
						}
					}
					break;
				}
				case 4:
				case 8:
				{
					int index;
					for (index = 1; index <= 5; index++)
					{
						int key = index + 90;
						// Groups 4 and 8 both load the "r8_" resources, but each is cached under
						// its own group number.
						ids.put(key, Log2.resources.getIdentifier(String.format(Locale.TAIWAN, "r%d_%d", 8, key), "raw", packageName));
					}

					int[] counts = new int[] {1, 3, 4, 1, 1, 1, 3};

					if (clipCounts.indexOfKey(group) < 0)
					{
						clipCounts.put(group, counts);
					}

					for (index = 0; index < 7; index++)
					{
						for (int clip = 0; clip < counts[index]; clip++)
						{
							ids.put((index + 1) * 10 + 9000 + clip + 1, Log2.resources.getIdentifier(String.format(Locale.TAIWAN, "r%d_%d_%d", 8, index + 1, clip + 1), "raw", packageName));
						}
					}
					break;
				}
				case 5:
				{
					int index;
					for (index = 1; index <= 5; index++)
					{
						int key = index + 90;
						ids.put(key, Log2.resources.getIdentifier(String.format(Locale.TAIWAN, "r%d_%d", group, key), "raw", packageName));
					}

					int[] counts = new int[] {2, 3, 2, 2, 3, 4, 2};

					if (clipCounts.indexOfKey(group) < 0)
					{
						clipCounts.put(group, counts);
					}

					for (index = 0; index < 7; index++)
					{
						for (int clip = 0; clip < counts[index]; clip++)
						{
							ids.put((index + 1) * 10 + 9000 + clip + 1, Log2.resources.getIdentifier(String.format(Locale.TAIWAN, "r%d_%d_%d", group, index + 1, clip + 1), "raw", packageName));
						}
					}
					break;
				}
				case 6:
				{
					int index;
					for (index = 1; index <= 5; index++)
					{
						int key = index + 90;
						ids.put(key, Log2.resources.getIdentifier(String.format(Locale.TAIWAN, "r%d_%d", group, key), "raw", packageName));
					}

					int[] counts = new int[] {4, 3, 2, 2, 1, 2, 2};

					if (clipCounts.indexOfKey(group) < 0)
					{
						clipCounts.put(group, counts);
					}

					for (index = 0; index < 7; index++)
					{
						for (int clip = 0; clip < counts[index]; clip++)
						{
							ids.put((index + 1) * 10 + 9000 + clip + 1, Log2.resources.getIdentifier(String.format(Locale.TAIWAN, "r%d_%d_%d", group, index + 1, clip + 1), "raw", packageName));
						}
					}

					break;
				}
				case 7:
				{
					int index;
					for (index = 1; index <= 5; index++)
					{
						int key = index + 90;
						ids.put(key, Log2.resources.getIdentifier(String.format(Locale.TAIWAN, "r%d_%d", group, key), "raw", packageName));
					}

					int[] counts = new int[] {2, 2, 1, 1, 2, 4, 1};

					if (clipCounts.indexOfKey(group) < 0)
					{
						clipCounts.put(group, counts);
					}

					for (index = 0; index < 7; index++)
					{
						for (int clip = 0; clip < counts[index]; clip++)
						{
							ids.put((index + 1) * 10 + 9000 + clip + 1, Log2.resources.getIdentifier(String.format(Locale.TAIWAN, "r%d_%d_%d", group, index + 1, clip + 1), "raw", packageName));
						}
					}

					break;
				}
				case 9:
				{
					int index;
					for (index = 1; index <= 5; index++)
					{
						int key = index + 90;
						ids.put(key, Log2.resources.getIdentifier(String.format(Locale.TAIWAN, "r%d_%d", group, key), "raw", packageName));
					}

					int[] counts = new int[] {2, 3, 4, 1, 1, 1, 2};

					if (clipCounts.indexOfKey(group) < 0)
					{
						clipCounts.put(group, counts);
					}

					for (index = 0; index < 7; index++)
					{
						for (int clip = 0; clip < counts[index]; clip++)
						{
							ids.put((index + 1) * 10 + 9000 + clip + 1, Log2.resources.getIdentifier(String.format(Locale.TAIWAN, "r%d_%d_%d", group, index + 1, clip + 1), "raw", packageName));
						}
					}

					break;
				}
				default:
					break;
			}

			soundIdCache.put(group, ids);
			return ids;
		}
	}

	public String nicknameOf(long id)
	{
		// getString throws Resources.NotFoundException when no "nickname<id>" string exists,
		// because the identifier is then 0.
		return activity.getString(Log2.resources.getIdentifier(String.format(Locale.TAIWAN, "nickname%d", id), "string", packageName));
	}

	public int indexOfPoolGroup(long id)
	{
		for (int index = 0; index < 8; index++)
		{
			if (poolGroups[index] == id)
			{
				return index;
			}
		}

		// Only poolGroups[0] to poolGroups[7] are searched.
		return -1;
	}

	public void initSeatRoles()
	{
		Log2.log("initTordeDexRole");
		roles.setSeatRole(4294967280L, 8, 61441, 0, 0);
		for (int seat = 0; seat < 8; ++seat)
		{
			if (!NetworkHub.entryBuckets.isEmptySlot(seat))
			{
				long playerId = NetworkHub.entryBuckets.getSlot(seat);
				if (NetworkHub.entryTable.containsKey(playerId))
				{
					Player player = NetworkHub.findEntry(playerId);
					roles.setSeatRole(playerId, seat, (int) player.getAvatar(), 0, player.getLevel());
				}
				else
				{
					// A seat without a known player gets a random count of 0 or 1 and a new random
					// value.
					NetworkHub.entryBuckets.counts[seat] = AppHelper.random.nextInt(2);
					NetworkHub.entryBuckets.avatars[seat] = AppHelper.pickRandomValue((int) NetworkHub.entryBuckets.avatars[seat]);
					roles.setSeatRole(playerId, seat, (int) NetworkHub.entryBuckets.avatars[seat], 0, NetworkHub.entryBuckets.counts[seat]);
				}
			}
		}
	}

	public boolean restoreRound(int smallBlindIndex, int bigBlindIndex, int round, int angleSeatId, int reserve, int tableSize, int pot, boolean dirty, int[] totalScores, boolean[] inHandFlags, boolean[] foldedFlags, int[] bets, int cardCount, Card[] cards)
	{
		smallBlindSeat = NetworkHub.passThrough(smallBlindIndex);
		roles.locateSeatPoint(smallBlindSeat, SpriteRects.basePoint.x, SpriteRects.basePoint.y, cursor);
		// cursor is a shared scratch vector, so its position is copied out before the next
		// locateSeatPoint call reuses it.
		smallBlindMarker.setPosition(cursor.x, cursor.y);
		bigBlindSeat = NetworkHub.passThrough(bigBlindIndex);
		roles.locateSeatPoint(bigBlindSeat, SpriteRects.basePoint.x, SpriteRects.basePoint.y, cursor);
		bigBlindMarker.setPosition(cursor.x, cursor.y);
		roundIndex = round;
		roles.alignSeatAngles(NetworkHub.passThrough(angleSeatId), 8);

		if (reserve != 0)
		{
			NetworkHub.entryBuckets.fill(NetworkHub.localSeat, reserve);
		}

		NetworkHub.entryBuckets.size2 = tableSize;
		potAmount = pot;
		distributeChips(8, pot);
		NetworkHub.entryBuckets.dirty = dirty;

		int index = 0;

		while (index < 8)
		{
			// Input arrays are read by index, while inHand and folded are stored by the seat that
			// NetworkHub.passThrough maps the index to.
			NetworkHub.entryBuckets.indices[index] = totalScores[index];

			if (!NetworkHub.entryBuckets.isEmptySlot(index))
			{
				int seat = NetworkHub.passThrough(index);
				placeStackChips(seat);
				inHand[seat] = inHandFlags[index];
				folded[seat] = foldedFlags[index];

				if (inHand[seat])
				{
					TordeDex.Vec2 firstPoint = new TordeDex.Vec2();
					TordeDex.Vec2 secondPoint = new TordeDex.Vec2();
					float firstAngle;
					float secondAngle;

					if (folded[seat])
					{
						// Offsets run -10 to +9 in x and -110 to -91 in y.
						float offsetX = ((float) (AppHelper.random.nextInt(20)) + -10.0F);
						float offsetY = ((float) (AppHelper.random.nextInt(20)) + -10.0F - 100.0F);
						roles.getSeatPosition(seat, cursor);
						roles.getSeatPosition(8, targetPoint);
						firstAngle = TordeDex.angleBetween(cursor, targetPoint) - 10.0F + (float) (AppHelper.random.nextInt(10));
						roles.locateSeatPoint(8, offsetX, offsetY, firstPoint);
						offsetX = (float) (AppHelper.random.nextInt(20)) + -10.0F;
						offsetY = (float) (AppHelper.random.nextInt(20)) + -10.0F - 100.0F;
						roles.getSeatPosition(seat, cursor);
						roles.getSeatPosition(8, targetPoint);
						secondAngle = TordeDex.angleBetween(cursor, targetPoint) - 10.0F + (float) (AppHelper.random.nextInt(10));
						roles.locateSeatPoint(8, offsetX, offsetY, secondPoint);
						// The seat is queued in foldedSeats only on the folded path.
						foldedSeats.add(seat);
					}
					else
					{
						roles.locateSeatPoint(seat, SpriteRects.bannerPoints[0].x, SpriteRects.bannerPoints[0].y, firstPoint);
						firstAngle = roles.getSeatAngle(seat);
						roles.locateSeatPoint(seat, SpriteRects.bannerPoints[1].x, SpriteRects.bannerPoints[1].y, secondPoint);
						secondAngle = roles.getSeatAngle(seat);
					}

					holeCardSprites[seat][0].setPosition(firstPoint.x, firstPoint.y);
					holeCardSprites[seat][0].setAngle(firstAngle);
					holeCardSprites[seat][1].setPosition(secondPoint.x, secondPoint.y);
					holeCardSprites[seat][1].setAngle(secondAngle);
					NetworkHub.entryBuckets.getBucket(index).setValue(true);
				}

				distributeChips(seat, bets[index]);
			}

			++index;
		}

		seatsPlaced = true;
		int slot = 0;

		// cardCount must not exceed the lengths of cards, boardCardSprites and SpriteRects.slotPoints.
		// boardCards is appended to, not cleared, here.
		while (slot < cardCount)
		{
			boardCards.add(cards[slot]);
			boardCardSprites[slot].setPosition(SpriteRects.slotPoints[slot].x, SpriteRects.slotPoints[slot].y);
			++slot;
		}

		resetTurnTimer();
		// Integer division, so 15 seconds left gives a hurryDelay of 7.
		hurryDelay = millisLeft / 2;
		resetButtons();
		return true;
	}

	public boolean resetScene()
	{
		// A finished game applies the table deltas and saves records; otherwise the table is only
		// refreshed.
		if (singlePlay)
		{
			NetworkHub.entryBuckets.applyDeltas(NetworkHub.entryBuckets.indices);
			saveRecords();
		}
		else
		{
			NetworkHub.entryBuckets.refresh();
		}

		roles.locateSeatPoint(8, -15.0F, -80.0F, cursor);
		smallBlindMarker.setPosition(cursor.x, cursor.y);
		roles.locateSeatPoint(8, 15.0F, -80.0F, cursor);
		bigBlindMarker.setPosition(cursor.x, cursor.y);
		for (int seat = 0; seat < 8; ++seat)
		{
			if (!NetworkHub.entryBuckets.isEmptySlot(seat))
			{
				placeStackChips(seat);
			}
		}

		seatsPlaced = true;
		resetTurnTimer();
		hurryDelay = millisLeft / 2;
		resetButtons();
		seatToAct = 255;
		return true;
	}

	public void placeStackChips(int seat)
	{
		for (int chip = 0; chip < 5; chip++)
		{
			// Each of the 5 chips gets a random stack of 0 to 7 and a random point inside tipRect.
			stackChips[seat][chip].setFrame(AppHelper.random.nextInt(8));
			roles.locateSeatPoint(seat, AppHelper.random.nextInt(SpriteRects.tipRect.width()) - (SpriteRects.tipRect.width() >> 1) + SpriteRects.tipRect.left, AppHelper.random.nextInt(SpriteRects.tipRect.height()) - (SpriteRects.tipRect.height() >> 1) + SpriteRects.tipRect.top, cursor);
			stackChips[seat][chip].setPosition(cursor.x, cursor.y);
		}
	}

	public void resetPaint()
	{
		// reset() clears every flag, so filtering, antialiasing and dithering must be set again
		// afterwards.
		paint.reset();
		paint.setFilterBitmap(true);
		paint.setAntiAlias(true);
		paint.setDither(true);
	}

	protected void clearState()
	{
		messageQueue.clear();
		NetworkHub.lastTick = 0L;
	}

	// Loads the clips of a sound group into its pool on a background thread, once per group.
	protected void loadSoundsAsync(final int group)
	{
		for (Integer loaded : loadedSoundGroups)
		{
			if (loaded.intValue() == group)
			{
				return;
			}
		}

		// The group is recorded before the pool lookup, so a group with no matching seat is never
		// tried again.
		loadedSoundGroups.add(group);
		final SparseIntArray ids = buildSoundIds(group);
		// The pool is chosen by the seat whose poolGroups entry equals the group number; -1 means no
		// seat matches and nothing is loaded.
		final int poolIndex = indexOfPoolGroup(group);
		if (poolIndex == -1)
		{
			return;
		}

		try
		{
			Thread loader = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					for (int index = 0; index < ids.size(); index++)
					{
						// Each clip has its own catch, so one failed load does not stop the rest
						// of the group.
						try
						{
							int key = ids.keyAt(index);
							int id;
							// Holding loadedSoundGroups serializes pool loads across all loader
							// threads.
							synchronized (loadedSoundGroups)
							{
								id = soundPools[poolIndex].load(activity, ids.get(key), 1);
							}
							synchronized (AppHelper.soundPoolIds)
							{
								// The cache key packs the group above bit 16 and the clip key
								// below it; clip keys stay under 65536, so groups never collide.
								// Example: group 2, key 9032 gives 131072 | 9032 = 140104.
								AppHelper.soundPoolIds.put((long) (key | group << 16), Integer.valueOf(id));
							}
						}
						catch (Exception ex)
						{
							Log2.logException(ex);
						}
					}
				}
			});

			// As a daemon thread the loader does not keep the process alive; priority 1 is the
			// lowest Java priority.
			loader.setDaemon(true);
			loader.setPriority(1);
			loader.start();
		}
		catch (Exception ex)
		{
			AppHelper.soundOn = true;
			Log2.logException(ex);
		}
	}

    /**
     * Returns the view to its pre-game state. The loops assume the arrays hold at least 8 seats (5
     * for boardCardSprites and boardCardLit) and that every sprite slot is non-null.
     */
    public void reset()
    {
        NetworkHub.uiLocked = false;
        // A table left during a seat's or a deal's animation leaves the hub's pump flag set.
        NetworkHub.holdMidQueue = false;
        handshakeDone = false;
        // Each timers row is a timer slot: [0] is the armed flag, [1] the start time in ms and
        // [2] the period in ms. Slot 2 is left alone here; recycleBitmaps is what clears its flag.
        for (int i=0; i<20; i++)
        {
            if (i != 2)
            {
                timers[i][0] = 0L;
                timers[i][1] = 0L;
                timers[i][2] = 0L;
            }
        }

        roundCounter = 0;
        boardCards.clear();
        for (int i=0; i<5; i++)
        {
            boardCardSprites[i].reset();
        }
        for (int i=0; i<8; i++)
        {
            holeCardSprites[i][0].reset();
            holeCardSprites[i][1].reset();
            for (int j=0; j<5; j++)
                stackChips[i][j].reset();
            inHand[i] = folded[i] = false;
            roundBets[i] = 0;
        }
        potAmount = 0;
        seatsPlaced = false;
        betChipStacks.clear();
        // stepSprites reads indices 0 through 8, so exactly 9 stacks must exist after every
        // reset.
        for (int i=0; i<9; i++)
            betChipStacks.add(new ArrayList(64));
        // 255 stays in both until moveBlinds assigns real screen seats.
        smallBlindSeat = bigBlindSeat = 255;
        smallBlindMarker.reset();
        bigBlindMarker.reset();

        dealingHoleCards = false;
        holeDealSeat = 0;
        holeDealLap = -1;
        seatToAct = 255;
        actionSeat = 0;
        lastAction = 1;
        for (int i=0; i<8; i++)
            lastActions[i] = 0;
        actionBet = 0;
        bodyAction = 0;

        cardsLifted = false;
        foldedSeats.clear();
        nextHandPending = false;
        showChoiceOpen = false;
        lastSeatShown = false;
        blinkOn = false;
        for (int i=0; i<5;  i++)
            boardCardLit[i] = false;
        for (int i=0; i<8; i++)
        {
            holeCardLit[i][0] = holeCardLit[i][1] = false;
            winners[i] = false;
            winnerSeats[i] = 0;
            handRanks[i] = 0;
            payouts[i] = 0;
            for (int j=0; j<7; j++)
             bestCards[i][j] = null;
        }
        scoreBoardShown = false;
        showdown = false;
        winnerCount = maxBet = 0;
        turnCounter = 0;
        turnTimerShown = false;
        millisLeft = millisTotal = 0;
        bombLevel = 3;
        autoPlayAllowed = false;
        autoPlay = false;
        deferKick = true;
        scoreBoardTimedOut = false;
        hurryDelay = hurryElapsed = 0;
        scaleX = scaleY = 1.0F;
        holeDealStep = boardDealStep =0;
        boardDealIndex = -1;
        foldThrowStep = 0;
        blinkPhase = blinkCount = 0;
        payoutStep = 0;
        nextPayoutStep = 20;
        nextWinner = 0;
        // Arms timer 5 with a 30 ms period, starting now.
        timers[5][0] = 1L;
        timers[5][1] = System.currentTimeMillis();
        timers[5][2] = 30L;

    }
    /**
     * Input arrays are indexed by table seat; the view arrays are indexed by the screen seat from
     * NetworkHub.passThrough.
     */
    public boolean showUncontestedResult(boolean wonFlags[], int bets[], int payoutAmounts[], Card holeCards[][], int potAmount,
                                 int maxBet, int totals[])
    {
        NetworkHub.uiLocked = true;
        NetworkHub.entryBuckets.size2 = 0;
        winnerCount = 1;
        for (int i=0; i<8; i++)
        {
            int seat = NetworkHub.passThrough(i);
            winners[seat] = wonFlags[i];
            roundBets[seat] = bets[i];
            payouts[seat] = payoutAmounts[i];
            // winnerSeats[0] is overwritten on each winning seat, so it ends as the last
            // winning screen seat. winnerCount stays 1.
            if (winners[seat])
            {
                winnerSeats[0] = seat;
                // The local seat's hole cards are not added to its bucket.
                if (seat != NetworkHub.localSeat)
                {
                    NetworkHub.entryBuckets.getBucket(i).addCard(holeCards[i][0]);
                    NetworkHub.entryBuckets.getBucket(i).addCard(holeCards[i][1]);
                }
            }
            NetworkHub.entryBuckets.indices[i] = totals[i];
        }
        this.potAmount = potAmount;
        this.maxBet = maxBet;
        showdown = false;
        timers[16][0] = 1L;
        timers[16][1] = System.currentTimeMillis();
        timers[16][2] = 30L;
        return true;
    }

    /**
     * Notifying while holding each queue's monitor wakes any thread waiting on it, so worker
     * threads can observe the stop. notify() outside the synchronized block would throw
     * IllegalMonitorStateException.
     */
    public void requestNextHand()
    {
        nextHandPending = false;
        setGameState(0);
        if (NetworkHub.closing)
        {
            LinkedList outQueue = NetworkHub.pendingLines;
            synchronized (outQueue)
            {
                outQueue.notify();
            }
            LinkedList inQueue = NetworkHub.priorityQueueMid;
            synchronized (inQueue)
            {
                inQueue.notify();
            }
            NetworkHub.connection.stop();
            sendMessage(1012, 0, 0);
        }
        deferKick = false;

        // deferKick is held false only while processKick runs. The message is built only
        // when that call returns false.
        if (!processKick())
        {
            StringBuilder stringbuilder = new StringBuilder(128);
            // Message layout is the looked-up token, '\037', then fields separated by '\001'.
            stringbuilder.append(ServerConnection.getMessage(3024L)).append('\037');
            stringbuilder.append(0).append('\001');
            stringbuilder.append(NetworkHub.localSeat);
            postMessage(stringbuilder.toString());
        }

        deferKick = true;
    }

    /**
     * Entries are appended at winnerCount, so it must count the entries already in winnerSeats
     * (0 after reset()).
     */
    public boolean showShowdownResult(boolean wonFlags[], int ranks[], Card holeCards[][], Card bestHands[][],
                                      int bets[], int payoutAmounts[],  int potAmount, int maxBet, int totals[])
    {
        NetworkHub.uiLocked = true;
        NetworkHub.entryBuckets.size2 = 0;
        for (int i=0; i<8; i++)
        {
            int actualIndex = NetworkHub.passThrough(i);
            winners[actualIndex] = wonFlags[i];
            if (winners[actualIndex])
                winnerSeats[winnerCount++] = actualIndex;
            handRanks[actualIndex] = ranks[i];
            // bestCards is filled only for seats with a nonzero hand rank. Every seat listed in
            // winnerSeats also needs a nonzero hand rank, or the matching loop below reads null.
            if (handRanks[actualIndex] != 0)
            {
                if (actualIndex != NetworkHub.localSeat)
                {
                    NetworkHub.entryBuckets.getBucket(i).addCard(holeCards[i][0]);
                    NetworkHub.entryBuckets.getBucket(i).addCard(holeCards[i][1]);
                }
                for (int j=0; j<7; j++)
                    bestCards[actualIndex][j] = bestHands[i][j];
            }
            roundBets[actualIndex] = bets[i];
            payouts[actualIndex] = payoutAmounts[i];
            NetworkHub.entryBuckets.indices[i] = totals[i];
        }
        this.potAmount = potAmount;
        this.maxBet = maxBet;
        // For each winning seat, its first five cached cards are matched against the five board
        // cards in boardCards, then the seat's two hole cards. The first match wins, marking
        // boardCardLit[board index] or holeCardLit[seat][hole index]. boardCards must hold at least 5
        // cards.
        for (int j=0; j<winnerCount; j++)
        {
            int seat = winnerSeats[j];
            int i = NetworkHub.passThrough(seat);
            for (int k = 0; k < 5; k++)
            {
                boolean cont = true;
                for (int cc=0; cc<5 && cont; cc++)
                    if (bestCards[seat][k].equals(boardCards.get(cc)))
                    {
                        boardCardLit[cc] = true;
                        cont = false;
                    }
                for (int cc=0; cc<2 && cont; cc++)
                    if (bestCards[seat][k].equals(NetworkHub.entryBuckets.getBucket(i).getCards().get(cc)))
                    {
                        holeCardLit[seat][cc] = true;
                        cont = false;
                    }
            }
        }
        showdown = true;
        blinkOn = true;
        // Arms timer 15 with a 300 ms period; showdown and blinkOn are set together with it.
        timers[15][0] = 1L;
        timers[15][1] = System.currentTimeMillis();
        timers[15][2] = 300L;
        return true;
    }

    /**
     * msgType 8 only opens the menu. Any value up to 5 (including 0 or negatives) builds and posts
     * the action message, but only 1 to 5 append an action code and call into the player. 6 and 7
     * send the show choice.
     */
    public void doAction(int msgType, int arg2)
    {
        if (msgType == 8)
        {
            requestMenu();
            return;
        }
        StringBuilder stringbuilder = new StringBuilder(128);
        if (msgType <= 5)
        {
            timers[6][0] = 0L;
            resetTurnTimer();
            stringbuilder.append(ServerConnection.getMessage(3013L)).append('\037');
            stringbuilder.append(NetworkHub.localSeat).append('\001');
        }
        switch (msgType)
        {
        case 1:
            stringbuilder.append(1);
            NetworkHub.selfStats.incrementFoldCount();
            NetworkHub.selfStats.incrementActionCount();
            break;
        case 2:
            stringbuilder.append(2);
            NetworkHub.selfStats.incrementCheckCount();
            NetworkHub.selfStats.incrementActionCount();
            break;
        case 3:
            stringbuilder.append(3);
            NetworkHub.selfStats.incrementBetCount();
            NetworkHub.selfStats.incrementActionCount();
            break;
        case 4:
            stringbuilder.append(4);
            NetworkHub.selfStats.incrementCallCount();
            NetworkHub.selfStats.incrementActionCount();
            break;
        case 5:
            stringbuilder.append(5);
            NetworkHub.selfStats.incrementRaiseCount();
            NetworkHub.selfStats.incrementActionCount();
            break;
        case 6:
            sendShowChoice(true);
            break;
        case 7:
            sendShowChoice(false);
            break;
        }
        // Buttons are disabled and hidden right after posting, so one turn cannot send a second
        // action.
        if (msgType <= 5)
        {
            postMessage(stringbuilder.toString());
            foldButton.setEnabled(false);
            foldButton.setVisible(false);
            checkButton.setEnabled(false);
            checkButton.setVisible(false);
            betButton.setEnabled(false);
            betButton.setVisible(false);
            callButton.setEnabled(false);
            callButton.setVisible(false);
            raiseButton.setEnabled(false);
            raiseButton.setVisible(false);
        }
    }

    public void requestMenu()
    {
        sendMessage(10004, 0, 0);
    }

    /**
     * The three conditional releases follow the flags that show their sprites: turnTimerShown,
     * seatToAct not 255 and scoreBoardShown.
     */
    public void stepSprites()
    {
        if (turnTimerShown)
            bombSprite.tick();
        if (seatToAct != 255)
            turnArrow.tick();
        if (scoreBoardShown)
            winnerFrame.tick();
        roles.update();
        smallBlindMarker.tick();
        bigBlindMarker.tick();
        for (int i=0; i<5; i++)
            boardCardSprites[i].tick();
        for (int i=0; i<8; i++)
        {
            holeCardSprites[i][0].tick();
            holeCardSprites[i][1].tick();
        }
        for (int i=0; i<=8; i++)
        {
            ArrayList<ChipSprite> stack = betChipStacks.get(i);
            for (int j=0; j<stack.size(); j++)
                stack.get(j).tick();

        }
    }

    public void startMessagePump()
    {
        timers[3][0] = 1L;
        timers[3][1] = System.currentTimeMillis();
        timers[3][2] = 300L;
    }

    /**
     * Timer 19 runs for NetworkHub.timeLeft seconds; closeScoreBoard disarms it.
     */
    public void showScoreBoard()
    {
        if (singlePlay)
        {
            NetworkHub.entryBuckets.applyDeltas(NetworkHub.entryBuckets.indices);
            saveRecords();
        }
        else
        {
            NetworkHub.entryBuckets.refresh();
        }
        setGameState(1);
        scoreBoardShown = true;
        sendMessage(202, 0, 0);
        timers[19][0] = 1L;
        timers[19][1] = System.currentTimeMillis();
        timers[19][2] = NetworkHub.timeLeft * 1000;
        NetworkHub.uiLocked = false;
    }

    public void closeScoreBoard()
    {
        timers[19][0] = 0L;
        scoreBoardShown = false;
        resetGame();
        // autoPlay is turned off only when the score board did not time out, and
        // onAutoPlayChanged runs after the change.
        if (!scoreBoardTimedOut && autoPlay)
        {
            autoPlay = !autoPlay;
            onAutoPlayChanged();
        }
        if (!NetworkHub.entryBuckets.getBucket(NetworkHub.localSeat).getValue())
            NetworkHub.entryBuckets.clearAll();
        scoreBoardTimedOut = false;
        nextHandPending = true;
        startBreakTimer();
    }

    /**
     * Takes table seats and stores screen seats. uiLocked stays true until postBlinds sees both
     * sprites idle. Timer 8 polls that every 30 ms. cursor is reused, so each moveTo must follow
     * its own locateSeatPoint.
     */
    public void moveBlinds(int smallBlindIndex, int bigBlindIndex)
    {
        NetworkHub.uiLocked = true;
        smallBlindSeat = NetworkHub.passThrough(smallBlindIndex);
        bigBlindSeat = NetworkHub.passThrough(bigBlindIndex);
        roles.locateSeatPoint(smallBlindSeat, SpriteRects.basePoint.x, SpriteRects.basePoint.y, cursor);
        smallBlindMarker.moveTo(cursor.x, cursor.y, 3, 30);
        smallBlindMarker.setVisible(true);
        roles.locateSeatPoint(bigBlindSeat, SpriteRects.basePoint.x, SpriteRects.basePoint.y, cursor);
        bigBlindMarker.moveTo(cursor.x, cursor.y, 3, 30);
        bigBlindMarker.setVisible(true);
        timers[8][0] = 1L;
        timers[8][1] = System.currentTimeMillis();
        timers[8][2] = 30L;
    }

    /**
     * The bitmaps are static and shared by every instance. Each one is nulled after recycle, so a
     * second call skips it.
     */
    public void recycleBitmaps()
    {
        timers[2][0] = 0L;

        if (tableBackgroundBitmap != null)
        {
            tableBackgroundBitmap.recycle();
            tableBackgroundBitmap = null;
        }
        if (bombBitmap != null)
        {
            bombBitmap.recycle();
            bombBitmap = null;
        }
        if (itemsBitmap != null)
        {
            itemsBitmap.recycle();
            itemsBitmap = null;
        }
        if (actionItemsBitmap != null)
        {
            actionItemsBitmap.recycle();
            actionItemsBitmap = null;
        }
        if (arrowBitmap != null)
        {
            arrowBitmap.recycle();
            arrowBitmap = null;
        }
        if (cardsBitmap != null)
        {
            cardsBitmap.recycle();
            cardsBitmap = null;
        }
        if (cardLightBitmap != null)
        {
            cardLightBitmap.recycle();
            cardLightBitmap = null;
        }
        if (playButtonsBitmap != null)
        {
            playButtonsBitmap.recycle();
            playButtonsBitmap = null;
        }
        if (menuButtonsBitmap != null)
        {
            menuButtonsBitmap.recycle();
            menuButtonsBitmap = null;
        }
        if (playerInfoFrameBitmap != null)
        {
            playerInfoFrameBitmap.recycle();
            playerInfoFrameBitmap = null;
        }
        if (selfInfoFrameBitmap != null)
        {
            selfInfoFrameBitmap.recycle();
            selfInfoFrameBitmap = null;
        }
        if (tableInfoBitmap != null)
        {
            tableInfoBitmap.recycle();
            tableInfoBitmap = null;
        }
        if (labelsBitmap != null)
        {
            labelsBitmap.recycle();
            labelsBitmap = null;
        }
        if (scoreBackgroundBitmap != null)
        {
            scoreBackgroundBitmap.recycle();
            scoreBackgroundBitmap = null;
        }
        if (scoreExtraFrameBitmap != null)
        {
            scoreExtraFrameBitmap.recycle();
            scoreExtraFrameBitmap = null;
        }
        if (winnerFrameBitmap != null)
        {
            winnerFrameBitmap.recycle();
            winnerFrameBitmap = null;
        }
        if (observerBitmap != null)
        {
            observerBitmap.recycle();
            observerBitmap = null;
        }
        if (commonBitmap != null)
        {
            commonBitmap.recycle();
            commonBitmap = null;
        }
        roles.clear();
        // Sound ids 0 to 7 are released here, matching the ids loadSound may create.
        for (int i=0; i<8; i++)
            releaseSound(i);
        trimCache();
    }

    protected void loadSound(int index)
    {
        // Releasing first keeps a reload from leaving the previous pool for this index allocated.
        releaseSound(index);
        soundPools[index] = Log2.createSoundPool(4);
    }

    /**
     * The game draws in a fixed 800x480 space. scaleX and scaleY map screen pixels back to it,
     * e.g. width 1600 gives scaleX 0.5. They are static, so the latest size applies to every
     * instance. Drawing starts only after the first size is known.
     */
    protected void applySize(int newW, int newH)
    {
        scaleX = 800F / newW;
        scaleY = 480F / newH;
        baseMatrix.setRectToRect(new RectF(0.0F, 0.0F, 800F, 480F), new RectF(0.0F, 0.0F, newW, newH), fillMode);
        drawingEnabled = true;
    }

    public void offerShowChoice()
    {
        foldButton.setActive(true);
        checkButton.setActive(true);
        betButton.setActive(true);
        callButton.setActive(true);
        raiseButton.setActive(true);
        showButton.setVisible(true);
        showButton.setEnabled(true);
        passButton.setVisible(true);
        passButton.setEnabled(true);
        showChoiceOpen = true;
        NetworkHub.selfStats.incrementAllFoldCount();
        // Both counters start at the turn length in ms, e.g. 15 seconds gives 15000. The 1 s timer
        // 7 and turnTimerShown start only outside single play.
        millisTotal = millisLeft = NetworkHub.turnLimit * 1000;
        if (!singlePlay)
        {
            timers[7][0] = 1L;
            timers[7][1] = System.currentTimeMillis();
            timers[7][2] = 1000L;
            turnTimerShown = true;
        }
    }

    public void onAutoPlayChanged()
    {
    }

    public void playSeatGesture(int kind, int seat, int dx)
    {
        switch(kind)
        {
        // 50% chance per call. bodyAction is 6 or 1, but always 1 for the local seat.
        case 0:
            if (AppHelper.random.nextInt(100) < 50)
            {
                bodyAction = AppHelper.random.nextInt(2) == 0 ? 6 : 1;
                if (seat == NetworkHub.localSeat)
                    bodyAction = 1;
                cardsLifted = false;
                roles.setBodyAction(NetworkHub.passThrough(seat), bodyAction, false);
            }
            break;

        // About half of the other seats still in play get head action 7, and at most one of them
        // plays a sound per call (30% chance each until one does).
        case 1:
            boolean soundPending = true;
            for (int i=0; i<8; i++)
            {
                if (i != NetworkHub.localSeat && NetworkHub.entryBuckets.getBucket(i).getValue() && AppHelper.random.nextInt(100) < 50)
                {
                    roles.setHeadAction(NetworkHub.passThrough(i), 7, false);
                    if (soundPending && AppHelper.random.nextInt(100) < 30)
                    {
                        playSeatSound(i, 7, 0);
                        soundPending = false;
                    }
                }
            }
            break;
        }
    }

    public void onNavigationKey()
    {
    }


    public void postBlinds()
    {
        // Runs only once both sprites have stopped. The cast applies before the shift, so the
        // small blind seat gets half the blind rounded down: blind 100 gives 50, blind 101 also gives
        // 50.
        if (!smallBlindMarker.isMoving() && !bigBlindMarker.isMoving())
        {
            timers[8][0] = 0L;
            distributeChips(smallBlindSeat, (int)NetworkHub.entryBuckets.getTotal() >> 1);
            distributeChips(bigBlindSeat, (int)NetworkHub.entryBuckets.getTotal());
            NetworkHub.entryBuckets.size2 = (int)NetworkHub.entryBuckets.getTotal();
            NetworkHub.uiLocked = false;
        }
    }


    public void runTimers() {

        long now = System.currentTimeMillis();

        if (this.bannerState == 0) {
            if (now - this.bannerStartTime > 8000L) {
                this.bannerState = 1;
                this.sendMessage(201, 0, 0);
            }
        } else if (this.bannerState == 1 && now - this.bannerStartTime > (8000 + AppHelper.gameBannerTime * 1000)) {
            this.bannerState = 2;
            this.sendMessage(202, 0, 0);
        }

        long now2;
        for (int timerIdx = 0; timerIdx < 20; ++timerIdx) {
            now2 = System.currentTimeMillis();

            if (this.timers[timerIdx][0] != 0L && now2 - this.timers[timerIdx][1] >= this.timers[timerIdx][2]) {
                switch (timerIdx)
                {
                    case 1:
                        if (singlePlay == true) {
                            LinkedList<String> pendingLines = NetworkHub.pendingLines;
                            String line = null;
                            synchronized (pendingLines)
                            {
                                if (!pendingLines.isEmpty())
                                {
                                    line = pendingLines.removeFirst();
                                }
                            }

                            if (line != null)
                            {
                                NetworkHub.game.handleMessage(line);
                            }
                        }
                        break;
                    case 2:
                        this.render();
                        break;
                    case 3:
                    {
                        NetworkHub.flushAcks();
                        String[] midMessage = null;
                        LinkedList midQueue = NetworkHub.priorityQueueMid;
                        synchronized (midQueue)
                        {
                            if (!NetworkHub.holdMidQueue && !midQueue.isEmpty())
                            {
                                midMessage = (String[]) midQueue.removeFirst();
                            }
                        }

                        if (midMessage != null) {
                            this.handleMessage(midMessage);
                        }

                        String[] highMessage = null;
                        LinkedList highQueue = NetworkHub.priorityQueueHigh;
                        synchronized (highQueue) {
                            if (!highQueue.isEmpty()) {
                                highMessage = (String[]) highQueue.removeFirst();
                            }
                        }

                        if (highMessage != null) {
                            this.handleServerMessage(highMessage);
                        }
                        break;
                    }
                    case 4:
                        this.timers[4][0] = 0L;
                        NetworkHub.holdMidQueue = false;
                        if (this.actionCount != 0) {
                            this.onIdle();
                        }
                        this.actionCount = 0;
                        break;
                    case 5:
                        this.stepSprites();
                        break;
                    case 6:
                        if (this.millisLeft <= 1000) {
                            this.timers[6][0] = 0L;
                            this.resetTurnTimer();
                            this.doAction(1, 0);
                        } else {
                            this.millisLeft -= 1000;

                            for (int level = this.bombLevel; level >= 1; --level) {
                                if (this.millisLeft <= this.millisTotal * level / 3 && this.bombLevel != level) {
                                    this.setBombState(level);
                                    break;
                                }
                            }

                            this.hurryElapsed += 1000;
                            if (this.hurryElapsed >= this.hurryDelay) {
                                this.hurryElapsed = 0;
                                this.playSeatGesture(1, 0, 0);
                            }
                        }
                        break;
                    case 7:
                        if (this.millisLeft <= 1000) {
                            this.timers[7][0] = 0L;
                            this.resetTurnTimer();
                            this.sendShowChoice(false);
                        } else {
                            this.millisLeft -= 1000;

                            for (int level = this.bombLevel; level >= 1; --level) {
                                if (this.millisLeft <= this.millisTotal * level / 3 && this.bombLevel != level) {
                                    this.setBombState(level);
                                    break;
                                }
                            }
                        }
                        break;
                    case 8:
                        this.postBlinds();
                        break;
                    case 9:
                        this.updateHoleCardDeal();
                        break;
                    case 10:
                        this.waitHoleCardsDone();
                        break;
                    case 11:
                        this.updateBoardDeal();
                        break;
                    case 12:
                        this.waitBoardCardsDone();
                        break;
                    case 13:
                        this.updateSeatAction();
                        break;
                    case 14:
                        this.updateFoldThrow();
                        break;
                    case 15:
                        this.updateBlink();
                        break;
                    case 16:
                        this.runPayoutAnimation();
                        break;
                    case 17:
                        this.timers[17][0] = 0L;
                        NetworkHub.holdMidQueue = false;
                        break;
                    case 18:
                        if (NetworkHub.paused){
                            break;
                        }

                        if (this.millisLeft <= 1000) {
                            this.timers[18][0] = 0L;
                            this.resetTurnTimer();
                            this.endBreak();
                        } else {
                            this.millisLeft -= 1000;
                        }
                        break;
                    case 19:
                        this.scoreBoardTimedOut = true;
                        this.closeScoreBoard();
                        break;
                    default:
                        break;
                }

                this.timers[timerIdx][1] = now2;
            }
        }


    }


    /**
     * Hit-tests the buttons at virtual coordinates and posts the action code of the one hit.
     */
    public boolean handleTap(int x, int y, int action, int reserved) {
        long hitActionCode = -1L;

        int hit = this.menuButton.hitTest(x, y, action);
        if (hit == 1) {
            hitActionCode = this.menuButton.getActionCode();
        }

        if (hitActionCode == -1L && this.gameState == 0) {
            hit = this.foldButton.hitTest(x, y, action);
            if (hit == 1) {
                hitActionCode = this.foldButton.getActionCode();
            } else {
                hit = this.checkButton.hitTest(x, y, action);
                if (hit == 1) {
                    hitActionCode = this.checkButton.getActionCode();
                } else {
                    hit = this.betButton.hitTest(x, y, action);
                    if (hit == 1) {
                        hitActionCode = this.betButton.getActionCode();
                    } else {
                        hit = this.callButton.hitTest(x, y, action);
                        if (hit == 1) {
                            hitActionCode = this.callButton.getActionCode();
                        } else {
                            hit = this.raiseButton.hitTest(x, y, action);
                            if (hit == 1) {
                                hitActionCode = this.raiseButton.getActionCode();
                            } else {
                                hit = this.showButton.hitTest(x, y, action);
                                if (hit == 1) {
                                    hitActionCode = this.showButton.getActionCode();
                                } else {
                                    hit = this.passButton.hitTest(x, y, action);
                                    if (hit == 1) {
                                        hitActionCode = this.passButton.getActionCode();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        if (hitActionCode != -1L) {
            this.sendMessage(1002, (int)hitActionCode, 0);
            return true;
        }

        return false;

    }

    /* Starts the action animation of a seat */
    public void beginSeatAction(int seat, int action, int bet) {
        NetworkHub.holdMidQueue = true;
        this.actionSeat = NetworkHub.passThrough(seat);
        this.lastAction = action;
        this.actionBet = bet;
        this.bodyAction = 0;
        this.timers[13][0] = 1L;
        this.timers[13][1] = System.currentTimeMillis();
        this.timers[13][2] = 30L;
    }


    public void waitBoardCardsDone() {

        for (int sp = 0; sp < 5; ++sp) {
            if (this.boardCardSprites[sp].isMoving())
            {
                return;
            }
        }

        this.timers[12][0] = 0L;
        NetworkHub.holdMidQueue = false;
    }

    /**
     * Controls a sound of the shared pool.
     *
     * @param index sound key, or stream id for stop and pause
     * @param op    0 stop, 1 pause, 2 play once, 3 play looping
     * @return the stream id when playing, else 0
     */
    protected int playSoundById(long index, int op) {

        if (AppHelper.soundPool == null) {
            return 0;
        }

        if (op == 0) {
            AppHelper.soundPool.stop((int)index);
        } else if (op == 1) {
            AppHelper.soundPool.pause((int)index);
        } else if (NetworkHub.muted == false && AppHelper.soundOn == true && this.pauseLevel <= 0) {
            HashMap<Long, Integer> map = AppHelper.soundPoolIds;
            synchronized (map) {
                if (map.containsKey(index) == true) {
                    if (op == 2) {
                        return AppHelper.soundPool.play(map.get(index), 1.0F, 1.0F, 1, 0, 1.0F);
                    }

                    if (op == 3) {
                        return AppHelper.soundPool.play(map.get(index), 1.0F, 1.0F, 1, -1, 1.0F);
                    }
                }
            }
        }

        return 0;
    }


    public void waitHoleCardsDone() {

        for (int s = 0; s < 8; ++s) {
            if (this.inHand[s]
                    && (this.holeCardSprites[s][0].isMoving() || this.holeCardSprites[s][1].isMoving())) {
                return;
            }
        }

        this.dealingHoleCards = false;
        this.timers[10][0] = 0L;
        NetworkHub.holdMidQueue = false;
    }

    public void finishSeatAction() {
        this.lastActions[this.actionSeat] = this.lastAction;
        if (this.lastAction == 1) {
            this.folded[this.actionSeat] = true;
            this.foldedSeats.add(this.actionSeat);
            this.timers[14][0] = 1L;
            this.timers[14][1] = System.currentTimeMillis();
            this.timers[14][2] = 30L;
            this.roles.setBodyAction(this.actionSeat, 8, false);
        } else {
            if (this.lastAction == 3 | this.lastAction == 4 | this.lastAction == 5 ) {
                this.distributeChips(this.actionSeat, this.actionBet - this.roundBets[this.actionSeat]);
                NetworkHub.entryBuckets.spare = this.actionBet;
            }

            NetworkHub.holdMidQueue = false;
        }

        this.playSeatSound(this.actionSeat, this.rawKeyOf(this.lastAction), 1);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        this.applySize(w, h);
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (this.loading == true) {
            return true;
        }

        int x = (int)(event.getX() * scaleX);
        int y = (int)(event.getY() * scaleY);

        if (this.handleTap(x, y, event.getAction(), 0) == true) {
            return true;
        }

        synchronized (this.lock) {
            long now = System.currentTimeMillis();
            if (this.gameState == 1 && now - this.lastTouchTime >= 3000L) {
                this.closeScoreBoard();
            }
        }

        int touchAction = event.getAction();
        if (touchAction == 0) {
            this.sendMessage(1013, 0, 0);
        }

        return true;
    }


    /**
     * Processes the flags packed in kickFlags and posts the matching messages.
     * Returns false if no flag is set or the flags are blocked.
     */
    public boolean processKick() {

        if (this.kickFlags == 0L) {
            return false;
        } else if ((this.kickFlags & 0x2000000L) != 0L && this.deferKick == true) {
            return false;
        } else {
            this.handshakeDone = false;
            this.clearTimers();
        }

        if ((this.kickFlags & 0x1000000L) != 0L) {
            this.postMessage("" + ServerConnection.getMessage(1017L) + "\u001f" + 2);
        }
        this.postMessage("" + ServerConnection.getMessage(3005L) + "\u001f"
                + NetworkHub.roomId + "\u0001" + NetworkHub.localSeat);

        switch (this.kickReason) {
            case 2:
                this.sendMessage(1008, 0, 0);
                break;
            case 3:
                this.sendMessage(1009, 0, 0);
                break;
            case 4:
                this.sendMessage(1010, 0, 0);
                break;
            default:
                break;
        }

        if ((this.kickFlags & 0x4000000L) == 0L) {
            if ((this.kickFlags & 0x8000000L) != 0L) {
                this.sendMessage(1011, 0, 0);
            } else if ((this.kickFlags & 0x10000000L) != 0L) {
                if (this.kickReason == 4) {
                    LinkedList queue = NetworkHub.priorityQueueMid;
                    synchronized (queue)
                    {
                        queue.notify();
                    }

                    queue = NetworkHub.priorityQueueHigh;
                    synchronized (queue) {
                        queue.notify();
                    }
                    NetworkHub.connection.flush();
                }
                this.sendMessage(1012, 0, 0);
            }
        }
        return true;
    }

    /**
     * Plays the sound of a seat.
     *
     * @param seat
     * @param result
     * @param direct 0 picks a random variant of the result sound (9000 + 10 * result + n),
     *                 otherwise result is played as the sound id
     */
    protected void playSeatSound( int seat, int result, int direct) {
        if (seat >= 8) return;

        // player's token stored in slot seat
        int playerToken = (int)NetworkHub.entryBuckets.avatars[seat];
        int soundId;
        if (direct == 0) {
            if (result == 0) return;
            int seatSoundKey = playerToken;
            if (clipCounts.indexOfKey(seatSoundKey) < 0) {
                int base = 9000 + 10 * result;
                soundId = base + 1;   // at least one sample
            } else {
                int base = 9000 + 10 * result;
                /* random variant within available samples */
                soundId = base + AppHelper.random.nextInt(clipCounts.get(seatSoundKey)[result - 1]) + 1;
            }
        } else
            soundId = result;   // caller-supplied sound ID

        if (soundId == 0) return;
        this.playPooledSound(seat, soundId, playerToken, 2); // 2 plays once
    }

    /* Moves the two sprites of the acting seat according to its role */
    public void updateSeatAction() {

        if (this.roles.isBodyActing(this.actionSeat) == true) {


            if (this.bodyAction == 6) {
                int roleId = this.roles.getRoleId(this.actionSeat);

                if (roleId >= 1 && roleId < 4 && this.cardsLifted == false) {
                    this.cardsLifted = true;
                    /* left side */
                    this.roles.locateSeatPoint(this.actionSeat, SpriteRects.bannerPoints[0].x + 3.0F,
                            SpriteRects.bannerPoints[0].y + 5.0F, this.cursor);
                    this.holeCardSprites[this.actionSeat][0].launch(this.cursor.x, this.cursor.y,
                            this.roles.getSeatAngle(this.actionSeat) - 5.0F, 2, 30);
                    this.holeCardSprites[this.actionSeat][0].setVisible(true);
                    /* right side */
                    this.roles.locateSeatPoint(this.actionSeat, SpriteRects.bannerPoints[1].x - 3.0F,
                            SpriteRects.bannerPoints[1].y + 5.0F, this.cursor);
                    this.holeCardSprites[this.actionSeat][1].launch(this.cursor.x, this.cursor.y,
                            this.roles.getSeatAngle(this.actionSeat) + 5.0F, 2, 30);
                    this.holeCardSprites[this.actionSeat][1].setVisible(true);

                }

                if (roleId >= 4 && this.cardsLifted == true) {
                    this.cardsLifted = false;
                    this.roles.locateSeatPoint(this.actionSeat, SpriteRects.bannerPoints[0].x,
                            SpriteRects.bannerPoints[0].y, this.cursor);
                    this.holeCardSprites[this.actionSeat][0].launch(this.cursor.x, this.cursor.y,
                            this.roles.getSeatAngle(this.actionSeat), 2, 30);
                    this.holeCardSprites[this.actionSeat][0].setVisible(true);
                    this.roles.locateSeatPoint(this.actionSeat, SpriteRects.bannerPoints[1].x,
                            SpriteRects.bannerPoints[1].y, this.cursor);
                    this.holeCardSprites[this.actionSeat][1].launch(this.cursor.x, this.cursor.y,
                            this.roles.getSeatAngle(this.actionSeat), 2, 30);
                    this.holeCardSprites[this.actionSeat][1].setVisible(true);
                }
            }

        } else {
            this.bodyAction = 0;
            this.timers[13][0] = 0L;
            this.finishSeatAction();
        }
    }


    /**
     * Controls a sound in the pool of a player, loading the pool when needed.
     *
     * @param op 0 stop, 1 pause, 2 play once, 3 play looping
     * @return the stream id when playing, else 0
     */
    protected int playPooledSound(int seat, int soundId, int group, int op) {
        long groupKey = group;
        int slot = this.indexOfPoolGroup(groupKey);

        if (slot == -1) {
            slot = this.claimSoundPool(groupKey);
            if (slot == -1) return 0;
        }

        if (this.soundPools[slot] == null) {
            return 0;
        }

        switch (op) {
            case 0:
                this.soundPools[slot].stop(soundId);
                return 0;
            case 1:
                this.soundPools[slot].pause(soundId);
                return 0;
            default:

                if (NetworkHub.muted == true || AppHelper.soundOn == false || this.pauseLevel > 0) {
                    return 0;
                }

                long key = 0L;
                if (group > 0) {
                    key = soundId | group << 16;
                }

                HashMap<Long, Integer> map = AppHelper.soundPoolIds;
                synchronized (map) {
                    if (map.containsKey(key) == true) {
                        int mainSoundId = map.get(key);
                        if (op == 2) {
                            return this.soundPools[slot].play(mainSoundId, 1.0F, 1.0F, 1, 0, 1.0F);
                        }
                        if (op == 3) {
                            return this.soundPools[slot].play(mainSoundId, 1.0F, 1.0F, 1, -1, 1.0F);
                        }
                    }
                    return 0;
                }
        }
    }


    public void runPayoutAnimation() {
        switch(this.payoutStep) {
            case 0:
                for (int seat = 0; seat < 8; seat++) {
                    if (this.winners[seat]) {
                        this.roles.setBodyAction(seat, 4, false);
                    }
                }
                this.payoutStep = 1;
                break;
            case 1:
            {
                boolean acting = false;
                for (int seat = 0; seat < 8; seat++) {
                    if (this.winners[seat] && this.roles.isBodyActing(seat)) {
                        acting = true;
                        break;
                    }
                }
                if (!acting) {
                    this.payoutStep = 20;
                }
                return;
            }
            case 3:
                for (int stack = 0; stack <= 8; stack++) {
                    for (int chip = 0; chip < this.betChipStacks.get(stack).size(); chip++) {
                        this.roles.locateSeatPoint(this.winnerSeats[this.nextWinner], 0.0F, 0.0F, this.cursor);
                        this.nextWinner = (this.nextWinner + 1) % this.winnerCount;
                        this.betChipStacks.get(stack).get(chip).moveTo(this.cursor.x, this.cursor.y, 2, 30);
                        this.betChipStacks.get(stack).get(chip).setVisible(true);
                    }
                }
                this.payoutStep = 4;
                this.nextPayoutStep = 5;
                break;
            case 4:
            {
                boolean settled = true;
                for (int stack = 0; stack <= 8 && settled; stack++) {
                    for (int chip = 0; chip < this.betChipStacks.get(stack).size() && settled; chip++) {
                        if (this.betChipStacks.get(stack).get(chip).isMoving()) {
                            settled = false;
                            break;
                        }
                    }
                }

                if (settled) {
                    this.payoutStep = this.nextPayoutStep;
                }
                break;
            }
            case 5:
                this.timers[16][0] = 0L;
                this.payoutStep = 0;
                this.nextPayoutStep = 20;
                this.nextWinner = 0;
                for (int stack = 0; stack <= 8; stack++) {
                    this.betChipStacks.get(stack).clear();
                }
                this.blinkOn = false;
                this.showScoreBoard();
                break;
            case 20:
                for (int stack = 0; stack < 8; stack++) {

                    for (int chip = 0; chip < this.betChipStacks.get(stack).size(); chip++) {
                        this.roles.locateSeatPoint(8, AppHelper.random.nextInt(20), AppHelper.random.nextInt(25) - 120, this.cursor);
                        this.betChipStacks.get(stack).get(chip).moveTo(this.cursor.x, this.cursor.y, 2, 30);
                        this.betChipStacks.get(stack).get(chip).setVisible(true);
                    }
                }

                this.payoutStep = 4;
                this.nextPayoutStep = 3;
                break;
            default:
                break;
        }

    }

    public void sendMessage(int what, int arg1, int arg2){

        try
        {
            this.messenger.send(Message.obtain(null, what, arg1, arg2));
        }
        catch (RemoteException e)
        {
        }

    }

    public void dealBoardCards(int roundType, Card[] cards) {

        NetworkHub.holdMidQueue = true;
        this.dealType = roundType;
        for( int i = 0; i < cards.length; i++) {
            dealtCards[i] = cards[i];
        }
        this.lastAction = 1;
        for( int seat = 0; seat < 8; seat += 1) {
            this.lastActions[seat] = 0;
        }

        this.seatToAct = 255;
        this.timers[11][0] = 1L;
        this.timers[11][1] = System.currentTimeMillis();
        this.timers[11][2] = 30L;
    }


    public void handleServerMessage(String[] message) {
        int command = (int)ServerConnection.parseCode(message[0]);

        if (this.handshakeDone == false) {
            if (command == 3002) {
                this.handshakeDone = true;
            }

        } else {
            if (command == 3502) {
                String[] tokens = message[1].split("\u0001", -1);
                this.roles.setHeadActionById(Long.parseLong(tokens[0]), Integer.parseInt(tokens[1]), false);
            }
        }
    }


	public void setBombState(int level) {
		Rect[] rects = new Rect[3];
		rects[0] = SpriteRects.singleBombRect;
		rects[2] = rects[1] = SpriteRects.multiBombRect;
		bombLevel = level;
		bombSprite.setBounds(rects[level - 1], null);
		bombSprite.setImage(bombBitmap);
	}

	public void setGameState(int state) {
		gameState = state;
	}

	public void setPause(int level) {
		pauseLevel=level;
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) 
	{
		applySize(width, height);
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) 
	{
		surfaceReady = true;
	}

	/** Marks the surface as not ready when it is destroyed. */
	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		surfaceReady=false;
	}

	/** Steps the card dealing animation one phase further. */
	public void updateBoardDeal()
	{
		switch(boardDealStep){
		case 0:
			if(++boardDealIndex<dealCounts[dealType-1])
			{
				if(dealType==1){roles.setSeatAnglesToPoint(SpriteRects.slotPoints[boardDealIndex].x,SpriteRects.slotPoints[boardDealIndex].y,8);}
				else if(dealType==2)roles.setSeatAnglesToPoint(SpriteRects.slotPoints[3].x,SpriteRects.slotPoints[3].y,8);
				else roles.setSeatAnglesToPoint(SpriteRects.slotPoints[4].x,SpriteRects.slotPoints[4].y,8);
				boardDealStep=1;
			}
			else{
				roles.snapSeatAngles(8,8);
				boardDealStep=4;
			}
			break;
		case 1:
			if(!roles.isRotating(8))boardDealStep=2;
			break;
		case 2:

			roles.getSeatPosition(8, cursor);
			if(dealType==1)
			{
				boardCards.add(dealtCards[boardDealIndex]);
				boardCardSprites[boardDealIndex].flyTo(cursor.x, cursor.y,180f,
						SpriteRects.slotPoints[boardDealIndex].x, SpriteRects.slotPoints[boardDealIndex].y,
						0f,2, 30);
				boardCardSprites[boardDealIndex].setVisible(true);
			}
			else
			{      
				if(dealType==2)
				{
					boardCards.add(dealtCards[0]);
					boardCardSprites[3].flyTo(cursor.x, cursor.y,180f,
							SpriteRects.slotPoints[3].x, SpriteRects.slotPoints[3].y,
							0f,2, 30);
					boardCardSprites[3].setVisible(true);
				}
				else 
				{boardCards.add(dealtCards[0]);
				boardCardSprites[4].flyTo(cursor.x, cursor.y,180f,
						SpriteRects.slotPoints[4].x, SpriteRects.slotPoints[4].y,
						0f,2, 30);
				boardCardSprites[4].setVisible(true);}

			}
			roles.setBodyAction(8, 9, false);
			this.playSoundById(1, 2);
			boardDealStep=3;break;
		case 3:
			if(!roles.isActing(8))
				boardDealStep=0;
			break;
		case 4:	timers[11][0]=0;boardDealIndex=-1;boardDealStep=0;
		timers[12][0]=1;
		timers[12][1]=System.currentTimeMillis();
		timers[12][2]=30;
		}
	}

	public void handleMessage(String[] msg) {
		int server = (int) ServerConnection.parseCode(msg[0]);
		if (!handshakeDone) {
			if (server == 3002) 
			{
				handshakeDone = true;
			}
		} else {
			switch (server) {
			case 3003: {
				String[] fields = msg[1].split("\u0002", -1);
				NetworkHub.entryBuckets.setState(Integer.parseInt(fields[0]));
				int smallBlindIndex = Integer.parseInt(fields[1]);
				int bigBlindIndex = Integer.parseInt(fields[2]);
				int round = Integer.parseInt(fields[3]);
				int angleSeat = Integer.parseInt(fields[4]);
				int cardCount = Integer.parseInt(fields[5]);
				String[] cardFields = fields[6].split("\u0001", -1);
				if (cardCount < 0 || cardCount > cardFields.length)
					break;
				Card[] cards = new Card[cardCount];
				for (int i = 0; i < cardCount; i++)
					cards[i] = new Card(cardFields[i]);
				boolean[] inHandFlags = new boolean[8];
				String[] inHandFields = fields[7].split("\u0001", -1);
				for (int i = 0; i < 8; i++)
					inHandFlags[i] = !inHandFields[i].equals("0");
				boolean[] foldedFlags = new boolean[8];
				String[] foldedFields = fields[8].split("\u0001", -1);
				for (int i = 0; i < 8; i++)
					foldedFlags[i] = !foldedFields[i].equals("0");
				boolean[] seatFlags = new boolean[8];
				String[] seatFlagFields = fields[9].split("\u0001", -1);
				for (int i = 0; i < 8; i++)
					seatFlags[i] = !seatFlagFields[i].equals("0");
				boolean[] playing = new boolean[8];
				String[] playingFields = fields[10].split("\u0001", -1);
				for (int i = 0; i < 8; i++)
					playing[i] = !playingFields[i].equals("0");
				int[] bets = new int[8];
				String[] betFields = fields[11].split("\u0001", -1);
				for (int i = 0; i < 8; i++)
					bets[i] = Integer.parseInt(betFields[i]);

				int pot = Integer.parseInt(fields[12]);
				int tableSize = Integer.parseInt(fields[13]);
				boolean newSession = !fields[14].equals("0");
				int[] totalScores = new int[8];
				String[] scoreFields = fields[15].split("\u0001", -1);
				for (int i = 0; i < 8; i++) {
					totalScores[i] = Integer.parseInt(scoreFields[i]);
				}
				int reserve = Integer.parseInt(fields[16]);

				for (int i = 0; i < 8; i++) {
					NetworkHub.entryBuckets.getBucket(i).setValue(playing[i]);
					NetworkHub.entryBuckets.flags[i] = seatFlags[i];
				}

				restoreRound( smallBlindIndex, bigBlindIndex, round, angleSeat, reserve, tableSize, pot, newSession,
						totalScores, inHandFlags, foldedFlags, bets, cardCount, cards);
				if (singlePlay) {
					NetworkHub.entryBuckets.applyDeltas(NetworkHub.entryBuckets.indices);
					saveRecords();
				} else {
					NetworkHub.entryBuckets.refresh();
				}
				break;
			}
			case 3004: {
				String[] fields = msg[1].split("\u0001", -1);
				long accountId = Long.parseLong(fields[0]);
				int seat = Integer.parseInt(fields[1]);
				if (seat < 0 || seat >= NetworkHub.entryBuckets.avatars.length)
					break;
				long role = Long.parseLong(fields[3]);
				NetworkHub.entryBuckets.put(seat, accountId);
				long oldRole = NetworkHub.entryBuckets.avatars[seat];
				if (NetworkHub.entryTable.containsKey(accountId)) {
					Player player = NetworkHub.findEntry(accountId);
					roles.setSeatRole(accountId, seat,
							(int) player.getAvatar(), 0,
							player.getLevel());
					NetworkHub.entryBuckets.avatars[seat] = player.getAvatar();
				} else {
					NetworkHub.entryBuckets.avatars[seat] = AppHelper.pickRandomValue((int) role);
					NetworkHub.entryBuckets.counts[seat] = AppHelper.random
							.nextInt(2);
					roles.setSeatRole(accountId, seat, (int) NetworkHub.entryBuckets.avatars[seat],
							0, NetworkHub.entryBuckets.counts[seat]); 
				}
				placeStackChips(seat);
				releaseSoundGroup(oldRole);
				removeUnmatchedCacheEntries();
				break;
			}
			case 3005: {
				String[] fields = msg[1].split("\u0001", -1);
				long accountId = Long.parseLong(fields[0]);
				int seat = Integer.parseInt(fields[1]);
				if (accountId != NetworkHub.localPlayerId) {
					removePlayer(accountId, seat);
					NetworkHub.entryBuckets.clearValue(accountId);
				}
				break;
			}
			case 3007: {
				String[] fields = msg[1].split("\u0001", -1);
				int seat = Integer.parseInt(fields[0]);
				if (seat < 0 || seat >= NetworkHub.entryBuckets.avatars.length)
					break;

				NetworkHub.localSeat = NetworkHub.entryBuckets
						.indexOfValue(NetworkHub.localPlayerId);
				if (seat == NetworkHub.localSeat) {
					autoPlay = true;
				}
				NetworkHub.entryBuckets.getBucket(seat).setValue(
						!fields[1].equals("0"));
				NetworkHub.entryBuckets.getBucket(seat).setValue(!fields[1].equals("0"));
				break;
			}
			case 3008:
				resetScene();
				setGameState(0);
				break;
			case 3009: {
				String[] parts = msg[1].split("\u0002",
						-1);
				NetworkHub.entryBuckets.dirty = !parts[0]
						.equals("0");
				String[] scoreFields = parts[1].split(
						"\u0001", -1);
				for (int i = 0; i < 8; i++)
					NetworkHub.entryBuckets.indices[i] = Integer
							.parseInt(scoreFields[i]);
				int accountBalance = Integer.parseInt(parts[2]);
				if (accountBalance != 0)
					NetworkHub.selfStats.addPoints(accountBalance);
				break;
			}
			case 3010: {
				String[] fields = msg[1].split("\u0001", -1);
				int smallBlindIndex =Integer.parseInt(fields[0]);
				int bigBlindIndex = Integer.parseInt(fields[1]);
				moveBlinds( smallBlindIndex, bigBlindIndex);

				break;
			}
			case 3011: {

				bannerStartTime = System.currentTimeMillis();
				bannerState = 0;
				String[] parts = msg[1].split("\u0002", -1);
				Card hand[] = new Card[2];
				hand[0] = new Card(parts[0]);
				hand[1] = new Card(parts[1]);
				boolean[] inHandFlags = new boolean[8];
				String[] inHandFields = parts[2].split("\u0001",
						-1);
				for (int i = 0; i < 8; i++)
					inHandFlags[i] = !inHandFields[i].equals("0");
				dealHoleCards(inHandFlags, hand);

				break;
			}
			case 3012: {
				String[] roundInfo = msg[1].split("\u0001", -1);
				int seat = Integer.parseInt(roundInfo[0]);
				int actionMenu = Integer.parseInt(roundInfo[1]);
				startTurn( seat, actionMenu);
				break;
			}
			case 3013: {
				String[] betInfo = msg[1].split("\u0001", -1);
				beginSeatAction( Integer.parseInt(betInfo[0]),
						Integer.parseInt(betInfo[1]),
						Integer.parseInt(betInfo[2])
						);
				break;
			}
			case 3014: {
				String[] fields = msg[1].split("\u0001", -1);
				int dealType = Integer.parseInt(fields[0]);
				Card cards[] = null;
				if (dealType == 1) {
					cards = new Card[3];
					cards[0] = new Card(fields[1]);
					cards[1] = new Card(fields[2]);
					cards[2] = new Card(fields[3]);
				} else {
					cards = new Card[1];
					cards[0] = new Card(fields[1]);
				}
				dealBoardCards( dealType, cards);
				break;
			}
			case 3015:
				resetRound();

				break;
			case 3016:
				offerShowChoice();
				break;
			case 3017: {
				String[] fields = msg[1].split("\u0001", -1);
				boolean shown = !fields[0].equals("0");
				int seat = Integer.parseInt(fields[1]);
				Card cards[] = new Card[2];
				cards[0] = new Card(fields[2]);
				cards[1] = new Card(fields[3]);
				showLastSeat(shown, seat,cards);
				break;
			}
			case 3018: {
				String[] parts = msg[1].split("\u0002", -1);
				boolean[] wonFlags = new boolean[8];
				String[] wonFields = parts[0].split("\u0001",
						-1);

				for (int i = 0; i < 8; i++)
					wonFlags[i] = !wonFields[i].equals("0");
				int[] bets = new int[8];
				String[] betFields = parts[2].split("\u0001",
						-1);
				for (int i = 0; i < 8; i++)
					bets[i] = Integer.parseInt(betFields[i]);
				Card[][] holeCards = new Card[8][2];
				String[] cardFields = parts[1].split("\u0001",
						-1);
				for (int i = 0; i < 8; i++) {
					holeCards[i][0] = new Card(cardFields[i * 2]);
					holeCards[i][1] = new Card(cardFields[i * 2 + 1]);
				}
				int potAmount = Integer.parseInt(parts[3]);
				int[] payoutAmounts = new int[8];
				String[] payoutFields = parts[4].split("\u0001",
						-1);
				for (int i = 0; i < 8; i++)
					payoutAmounts[i] = Integer.parseInt(payoutFields[i]);
				int maxBet = Integer.parseInt(parts[5]);
				int[] totals = new int[8];
				String[] totalFields = parts[6].split("\u0001", -1);
				for (int i = 0; i < 8; i++)
					totals[i] = Integer.parseInt(totalFields[i]);
				showUncontestedResult( wonFlags, bets, payoutAmounts,
						holeCards, potAmount, maxBet, totals);
				break;
			}
			case 3019: {
				String[] parts = msg[1].split("\u0002", -1);
				boolean[] wonFlags = new boolean[8];
				String[] wonFields = parts[0].split("\u0001", -1);

				for (int i = 0; i < 8; i++)
					wonFlags[i] = !wonFields[i].equals("0");
				int[] ranks = new int[8];
				String[] rankFields = parts[1].split("\u0001", -1);
				for (int i = 0; i < 8; i++)
					ranks[i] = Integer.parseInt(rankFields[i]);

				Card[][] holeCards = new Card[8][2];
				String[] cardFields = parts[2].split("\u0001", -1);
				for (int i = 0; i < 8; i++) {
					holeCards[i][0] = new Card(cardFields[i * 2]);
					holeCards[i][1] = new Card(cardFields[i * 2 + 1]);
				}
				Card[][] bestHands = new Card[8][7];
				cardFields = parts[3].split("\u0001", -1);
				for (int i = 0; i < 8; i++) {
					bestHands[i][0] = new Card(cardFields[i * 7]);
					bestHands[i][1] = new Card(cardFields[i * 7 + 1]);
					bestHands[i][2] = new Card(cardFields[i * 7 + 2]);
					bestHands[i][3] = new Card(cardFields[i * 7 + 3]);
					bestHands[i][4] = new Card(cardFields[i * 7 + 4]);
					bestHands[i][5] = new Card(cardFields[i * 7 + 5]);
					bestHands[i][6] = new Card(cardFields[i * 7 + 6]);
				}

				int[] bets = new int[8];
				String[] betFields = parts[4].split("\u0001", -1);
				for (int i = 0; i < 8; i++)
					bets[i] = Integer.parseInt(betFields[i]);
				int potAmount = Integer.parseInt(parts[5]);
				int[] payoutAmounts = new int[8];
				String[] fields = parts[6].split("\u0001", -1);
				for (int i = 0; i < 8; i++)
					payoutAmounts[i] = Integer.parseInt(fields[i]);
				int maxBet = Integer.parseInt(parts[7]);

				int[] totals = new int[8];
				fields = parts[8].split("\u0001", -1);
				for (int i = 0; i < 8; i++)
					totals[i] = (int) Long.parseLong(fields[i]);

				showShowdownResult( wonFlags, ranks,
						holeCards, bestHands, bets, payoutAmounts, potAmount, maxBet, totals);
				break;
			}
			case 3020: {
				if(singlePlay) break;

				String[] fields = msg[1].split("\u0001", -1);	
				this.kickReason = Integer.parseInt(fields[2]);
				this.kickPoints = Integer.parseInt(fields[3]);
				kickMessage = fields[4];
				switch (kickReason) {
				case 0:
					this.kickFlags = 134217729L;
					sendMessage( 1006, 0, 0);
					break;
				case 1:
				case 5:
				case 6:
					this.kickFlags = 134217729L;
					sendMessage( 1007, 0, 0);
					break;
				case 4:
				case 2:
					this.kickFlags = 301989888L;
					break;
				case 3:
					this.kickFlags = 167772162L;
				}

				processKick();
				break;
			}
			case 3021: {
				String[] flagFields = msg[1].split("\u0001", -1);
				for (int i = 0; i < 8; i++)
					NetworkHub.entryBuckets.flags[i] = !(flagFields[i]
							.equals("0"));
				break;
			}
			case 3022:
				NetworkHub.hostId = Long.parseLong(msg[1]);
				NetworkHub.isHost = NetworkHub.localPlayerId == NetworkHub.hostId;
				if(NetworkHub.isHost)	sendMessage(1003,0,0);
					break;
			case 3023:
				NetworkHub.entryBuckets.setState(Integer.parseInt(msg[1]));
				if (gameState == 1
						&& NetworkHub.entryBuckets.getState() != 7)
					closeScoreBoard();
				break;
			case 3027: {
				String[] fields = msg[1].split("\u0001", -1);
				NetworkHub.entryBuckets.tmpA[0] = Integer.parseInt(fields[0]);
				NetworkHub.entryBuckets.tmpA[1] = Integer.parseInt(fields[1]);
				NetworkHub.entryBuckets.tmpA[2] = Integer.parseInt(fields[2]);
				NetworkHub.entryBuckets.tmpA[3] = Integer.parseInt(fields[3]);
				break;
			}
			}

		}
	}

	public void dealHoleCards(boolean[] inHandFlags, Card[] hand) {
		NetworkHub.roundStarted=true;
		for (int i = 0; i < 8; i++)
			inHand[NetworkHub
			       .passThrough(i)] = inHandFlags[i];
		NetworkHub.entryBuckets.getBucket(NetworkHub.localSeat)
		.addCard(hand[0]);
		NetworkHub.entryBuckets.getBucket(NetworkHub.localSeat)
		.addCard(hand[1]);
		this.holeDealSeat = NetworkHub.entryBuckets
				.previous(smallBlindSeat);
		this.holeDealLap = -1;
		this.dealingHoleCards = true;

		timers[9][0]=1;
		timers[9][1]=System.currentTimeMillis();
		timers[9][2]=30;

	}

    protected void trimCache() {
        synchronized (AppHelper.soundPoolIds) {
            var it = AppHelper.soundPoolIds.entrySet().iterator();
            while (it.hasNext()) {
                // Only keys up to 0xFFFF survive.
                if (it.next().getKey() > 0xFFFFL) it.remove();
            }
        }
    }

    // Steps the seat animation: pick the next seat, rotate to it, fly the sprite, wait, finish.
    public void updateHoleCardDeal() {
        switch (holeDealStep) {
            case 0:
                // Each step moves to the next seat. holeDealLap only increments when the small
                // blind's seat is reached, because && short-circuits otherwise, so it counts laps. The
                // loop stops at the next seat in the hand, or when holeDealLap reaches 2.
                do {
                    holeDealSeat = NetworkHub.entryBuckets.next(holeDealSeat);
                } while ((holeDealSeat != smallBlindSeat || ++holeDealLap != 2)
                        && !inHand[holeDealSeat]);
                // holeDealLap 2 means both laps are done, so the sequence skips to the finishing
                // step.
                if (holeDealLap < 2) {
                    roles.snapSeatAngles(holeDealSeat, 8);
                    holeDealStep = 1;
                } else {
                    roles.snapSeatAngles(8, 8);
                    holeDealStep = 4;
                }
                break;
            case 1:
                if (!roles.isRotating(8)) holeDealStep = 2;
                break;
            case 2:
                // The flight starts at seat 8, past the player seats 0–7, and ends at this lap's
                // banner point in the chosen seat's frame.
                roles.getSeatPosition(8, cursor);
                roles.locateSeatPoint(holeDealSeat, SpriteRects.bannerPoints[holeDealLap].x,
                        SpriteRects.bannerPoints[holeDealLap].y, targetPoint);
                holeCardSprites[holeDealSeat][holeDealLap].flyTo(cursor.x, cursor.y, roles.getSeatAngle(8),
                        targetPoint.x, targetPoint.y, roles.getSeatAngle(holeDealSeat),2, 30);
                holeCardSprites[holeDealSeat][holeDealLap].setVisible(true);
                NetworkHub.entryBuckets.getBucket(NetworkHub.passThrough(holeDealSeat))
                        .setValue(true);
                roles.setBodyAction(8,9, false);
                playSoundById(1, 2);
                holeDealStep = 3;
                break;
            case 3:
                // The next seat is only picked once seat 8 has stopped acting.
                if (!roles.isActing(8)) holeDealStep = 0;
                break;
            case 4:
                // holeDealSeat 0 and holeDealLap -1 match resetGame, so the next run starts before the
                // first lap.
                timers[9][0] = 0L;
                holeDealStep = 0;
                holeDealSeat = 0;
                holeDealLap = -1;
                timers[10][0] = 1L;
                // timers[10] is armed with the current time in milliseconds.
                timers[10][1] = System.currentTimeMillis();
                timers[10][2] = 30L;
                break;
        }
    }

    protected void releaseSound(int index) {
        // The null check and the nulling make repeated calls harmless.
        if (soundPools[index] == null) return;
        soundPools[index].release();
        soundPools[index] = null;
    }

    public void resetButtons() {
        foldButton.setEnabled(false);
        foldButton.setVisible(false);
        checkButton.setEnabled(false);
        checkButton.setVisible(false);
        betButton.setEnabled(false);
        betButton.setVisible(false);
        callButton.setEnabled(false);
        callButton.setVisible(false);
        raiseButton.setEnabled(false);
        raiseButton.setVisible(false);
    }

    // Removes large keys whose upper bits match none of the player tokens.
    protected void removeUnmatchedCacheEntries() {
        synchronized (AppHelper.soundPoolIds) {
            var it = AppHelper.soundPoolIds.entrySet().iterator();
            while (it.hasNext()) {
                var entry = it.next();
                boolean shouldRemove = true;
                for (int i = 0; i < 8; i++) {
                    // Keys up to 0xFFFF are always kept. Larger keys are kept only when their
                    // upper bits equal a token, e.g. 0x30005 >> 16 == 3 matches token 3.
                    if (entry.getKey() <= 0xFFFFL || entry.getKey() >> 16 == NetworkHub.entryBuckets.avatars[i]) {
                        shouldRemove = false;
                        break;
                    }
                }
                if (shouldRemove) it.remove();
            }
        }
    }

    public void drawSeatMarks() {
        resetPaint();
        // 0xFF marks "no seat", and nothing is drawn then.
        if (NetworkHub.localSeat == 0xFF || smallBlindSeat == 0xFF) return;
        for (int i = 0; i < 8; i++) {
            if (NetworkHub.entryBuckets.isEmptySlot(i)) continue;
            if (folded[i]) {
                srcRect.set(SpriteRects.emptySlotRect);
                srcRect.offsetTo(SpriteRects.emptySlotPoints[i].x, SpriteRects.emptySlotPoints[i].y);
                canvas.drawBitmap(actionItemsBitmap, SpriteRects.emptySlotRect, srcRect, paint);
            } else {
                // Position points are indexed by screen slot i, while lastActions is indexed by
                // the mapped seat.
                int seat = NetworkHub.passThrough(i);
                if (lastActions[seat] >= 2) {
                    srcRect.left = SpriteRects.countRect.left;
                    // The count sheet stacks frames vertically, starting at level 2, so level 4
                    // reads the frame two heights below countRect.top. Levels below 2 draw
                    // nothing.
                    srcRect.top = SpriteRects.countRect.top + SpriteRects.countRect.height() * (lastActions[seat] - 2);
                    srcRect.right = srcRect.left + SpriteRects.countRect.width();
                    srcRect.bottom = srcRect.top + SpriteRects.countRect.height();
                    dstRect.set(srcRect);
                    dstRect.offsetTo(SpriteRects.countPoints[i].x, SpriteRects.countPoints[i].y);
                    canvas.drawBitmap(actionItemsBitmap, srcRect, dstRect, paint);
                }
            }
        }
    }

    public void resetTurnTimer() {
        turnTimerShown = false;
        // Both counters start from the same time value.
        millisLeft = millisTotal = NetworkHub.turnLimit;
        hurryElapsed = 0;
        setBombState(3);
    }

    public void drawTurnArrow() {
        resetPaint();
        canvas.save();
        if (seatToAct != 0xFF) {
            int seat = NetworkHub.passThrough(seatToAct);
            // Integer halving, so odd sizes lose half a pixel.
            float halfW = SpriteRects.arrowRect.width() >> 1,
                    halfH = SpriteRects.arrowRect.height() >> 1,
                    angle = roles.getSeatAngle(seat) - 180;
            roles.locateSeatPoint(seat, SpriteRects.arrowPoint.x, SpriteRects.arrowPoint.y, cursor);
            srcRect.set(turnArrow.getFrameRect());
            srcRect.offsetTo((int) (cursor.x - halfW), (int) (cursor.y - halfH));
            drawMatrix.reset();
            // The rotation pivots on the arrow's centre, expressed before baseMatrix is
            // concatenated.
            drawMatrix.setRotate(angle, (srcRect.left + halfW) / scaleX,
                    (srcRect.top + halfH) / scaleY);
            canvas.setMatrix(drawMatrix);
            if (drawingEnabled) canvas.concat(baseMatrix);
            canvas.drawBitmap(turnArrow.getBitmap(), turnArrow.getFrameRect(), srcRect, paint);
        }
        // baseMatrix is restored even when no arrow is drawn, and restore pairs with the save
        // above.
        canvas.setMatrix(baseMatrix);
        canvas.restore();
    }

    public void resetGame() {
        timers[19][0] = 0L;
        timers[6][0] = 0L;
        timers[7][0] = 0L;
        resetTurnTimer();
        // A locked local seat is released and unreadied, and auto play is turned off.
        if (NetworkHub.entryBuckets.getBucket(NetworkHub.localSeat).getValue()) {
            NetworkHub.entryBuckets.getBucket(NetworkHub.localSeat).setValue(false);
            NetworkHub.entryBuckets.getBucket(NetworkHub.localSeat).setValue(false);
            autoPlay = false;
        }
        // The server is notified unless single play ended without a deal animation.
        if (animateDeal || !singlePlay) {
            notifyServer = true;
            sendMessage(1005, 0, 0);
        }
        roundStep = 0;
        lastAction = 1;
        // Per-seat state covers 8 seats with 7 cached cards each. boardCardLit and winners are cleared for 5 and
        // 4 entries.
        for (int i = 0; i < 8; i++) {
            lastActions[i] = 0;
            inHand[i] = false;
            folded[i] = false;
            roundBets[i] = 0;
            holeCardLit[i][0] = false;
            holeCardLit[i][1] = false;
            winnerSeats[i] = 0;
            for (int j = 0; j < 7; j++) bestCards[i][j] = null;
            handRanks[i] = 0;
            payouts[i] = 0;
        }
        potAmount = 0;
        boardCards.clear();
        dealingHoleCards = false;
        holeDealSeat = 0;
        holeDealLap = -1;
        foldedSeats.clear();
        lastSeatShown = false;
        for (int i = 0; i < 5; i++) boardCardLit[i] = false;
        showdown = false;
        for (int i = 0; i < 4; i++) winners[i] = false;
        winnerCount = 0;
        maxBet = 0;
        setGameState(0);
        resetButtons();
        // The hub is reset only after local state has been cleared.
        NetworkHub.entryBuckets.clearAll();
        NetworkHub.holdMidQueue = false;
    }

    public void drawBackground(int state) {
        resetPaint();
        switch (state) {
            // state 0 and 1 share the menu bitmap, and other values draw nothing.
            case 0, 1 -> canvas.drawBitmap(tableBackgroundBitmap, 0, 0, paint);
            case 2 -> canvas.drawBitmap(commonBitmap, 0, 0, paint);
        }
    }

    public void releaseSoundGroup(long id) {
        boolean shouldRemove = true;
        for (int i = 0; i < 8; i++) {
            if (NetworkHub.entryBuckets.avatars[i] == id) {
                shouldRemove = false;
                break;
            }
        }
        // The sound is released only once its id belongs to no current token.
        if (!shouldRemove) return;
        int index;
        if ((index = indexOfPoolGroup(id)) != -1) {
            // -1 marks the slot as free.
            poolGroups[index] = -1L;
            releaseSound(index);
            // soundId is an Integer, so remove takes an object and removes by value, not by index.
            // The == compares numerically against the long id. Breaking right after the removal
            // avoids modifying the list mid-iteration.
            for (var soundId : loadedSoundGroups) {
                if (soundId == id) {
                    loadedSoundGroups.remove(soundId);
                    break;
                }
            }
        }
    }

}
