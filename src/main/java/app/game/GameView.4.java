package app.game;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import app.tordedex.TordeDex;
import app.tordedex.Button2;
import app.tordedex.ChipSprite;
import app.tordedex.Sprite;
import app.tordedex.Stage;
import app.core.AppHelper;
import app.poker.game.NetworkHub;
import app.poker.game.SizeTables;
import app.poker.game.SpriteRects;
import app.secrets.ActionButton;
import cards.Card;
import com.ralvenex.itw.itwtexasholdemhd.R;
import resources.EventQueue;
import app.util.Log2;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

// View representing one poker game at the table
public class GameView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Passed to assets.init when loading finishes; both stay 1.0 unless changed elsewhere.
     */
    private static float scaleX = 1.0f;
    private static float scaleY = 1.0f;

    public static Bitmap bombBitmap = null;
    public static Bitmap betChipBitmap = null;
    public static Bitmap actionItemsBitmap = null;
    public static Bitmap arrowBitmap = null;
    public static Bitmap actionMarkerBitmap = null;
    public static Bitmap allInMarkBitmap = null;
    public static Bitmap playButtonsBitmap = null;
    public static Bitmap menuButtonsBitmap = null;
    public static Bitmap playerInfoFrameBitmap = null;
    public static Bitmap activeAvatarBitmap = null;
    public static Bitmap tableInfoBitmap = null;
    public static Bitmap labelsBitmap = null;
    public static Bitmap backgroundBitmap = null;
    public static Bitmap scoreExtraFrameBitmap = null;
    public static Bitmap arrowSprite = null;
    public static Bitmap badgeSprite = null;
    public static Bitmap commonBitmap = null;

    // application package used to get application resources
    private final String packageName = AppHelper.context.getPackageName();
    private long startTime = 0L;

    private byte state = 0;
    // main scene
    public final TordeDex assets;
    // action buttons
    public ActionButton foldButton;
    public ActionButton callButton;
    public ActionButton raiseButton;
    public ActionButton checkButton;
    public ActionButton allInButton;
    public ActionButton actionButton6;
    public ActionButton actionButton7;
    public ActionButton chatButton;

    public Button2 avatarView;
    public Button2 arrowView;
    public Button2 chipStackC;
    public Stage stage;
    public Sprite dealSprite;
    public Sprite animator;
    public Sprite[] actors;
    public int counter = 0;
    private ProgressDialog progressDialog = null;
    private boolean running = true;
    public int frame = 0;

    private boolean surfaceReady = false;
    private final Paint paint = new Paint();
    private Rect srcRect, dstRect;
    private TordeDex.Vec2 cursor, rightEffect;
    private Canvas canvas = null;
    private boolean drawingEnabled = false;
    private Activity activity = null;

    private final List<String> messageQueue = new LinkedList<String>();
    public int bet;
    public int activeCount;
    public boolean potVisible;
    // countdown in milliseconds, shown as seconds beside the bomb
    public int breakSecondsLeft;
    public int currentBet;
    public int bombCount;
    public int playerIndex;

    public Sprite actorGrid[][];
    public boolean gameOver;

    public int animCounter;

    public int blinkStep;

    public int[] counters;

    public ArrayList<Card> seatList;

    public Card[] seats;
    public boolean[] active;
    public boolean[] flagged;

    public ArrayList<ArrayList<ChipSprite>> betChipStacks;

    public int lastTouch;
    public int gameState;
    public int blindLevel;
    public boolean animateDeal;
    public int dealerSeat;
    public boolean roundOver;

    public boolean[] buttonHeld;
    public Card[][] cardCache;

    public long[][] timers;
    public int cardIndexes[];
    public int actionCount;
    public int dealing;
    public boolean blinkOn;

    protected void loadBitmaps() {
        EventQueue slot3 = new EventQueue();
        slot3.open("games.pkg");
        slot3.setPlaceholder(R.drawable.empty);
        GameView.bombBitmap = slot3.loadBitmap("GameBomb.png", AppHelper.useHighRes);
        betChipBitmap = slot3.loadBitmap("GameItems.png", AppHelper.useHighRes);
        actionItemsBitmap = slot3.loadBitmap("GameActionItems.png", AppHelper.useHighRes);
        arrowBitmap = slot3.loadBitmap("GameArrow.png", AppHelper.useHighRes);
        actionMarkerBitmap = slot3.loadBitmap("Cards.png", AppHelper.useHighRes);
        allInMarkBitmap = slot3.loadBitmap("CardLight.png", AppHelper.useHighRes);
        playButtonsBitmap = slot3.loadBitmap("GamePlayBtn.png", AppHelper.useHighRes);
        menuButtonsBitmap = slot3.loadBitmap("GameMenuBtn.png", AppHelper.useHighRes);
        playerInfoFrameBitmap = slot3.loadBitmap("GamePlayerInfoFrame.png", AppHelper.useHighRes);
        activeAvatarBitmap = slot3.loadBitmap("GamePlayerInfoSelfFrame.png", AppHelper.useHighRes);
        tableInfoBitmap = slot3.loadBitmap("GameTableInfo.png", AppHelper.useHighRes);
        labelsBitmap = slot3.loadBitmap("GameLabels.png", AppHelper.useHighRes);
        backgroundBitmap = slot3.loadBitmap("ScoreBG.jpg", AppHelper.useHighRes);
        scoreExtraFrameBitmap = slot3.loadBitmap("ScoreExtraFrame.png", AppHelper.useHighRes);
        arrowSprite = slot3.loadBitmap("ScoreWinnerFrame.png", AppHelper.useHighRes);
        badgeSprite = slot3.loadBitmap("GameObserver.png", AppHelper.useHighRes);
        commonBitmap = slot3.loadBitmap("common.jpg", AppHelper.useHighRes);
        // All loads must happen before close; the setup calls below only use bitmaps already held
        // in the static fields.
        slot3.close();
        // avatarView carries the bomb bitmap; drawPot draws its current frame.
        avatarView.setup(bombBitmap, SpriteRects.leftPanelRect, 2, -1, null, null, null, SpriteRects.origin.x, SpriteRects.origin.y, 0, 0, 0, SpriteRects.levelSizes[2]);
        avatarView.setVisible(true);
        arrowView.setup(arrowBitmap, SpriteRects.arrowFrameRect, 4, -1, null, null, null, 0, 0, 0, 0, 0, 400);
        arrowView.setVisible(true);
        chipStackC.setup(arrowSprite, SpriteRects.winnerFrameRect, 2, -1, null, null, null, 0, 0, 0, 0, 0, 300);
        chipStackC.setVisible(true);

        // Play buttons start hidden and disabled with ids 1 to 7; only the chat button, id 8, is
        // usable right after loading.
        foldButton.setup(playButtonsBitmap, SpriteRects.tileA, SpriteRects.tileRowsA[0], SpriteRects.tileRowsA[1], SpriteRects.tileRowsA[2]);
        foldButton.setId(1L);
        foldButton.setVisible(false);
        foldButton.setEnabled(false);
        callButton.setup(playButtonsBitmap, SpriteRects.tileB, SpriteRects.tileRowsB[0], SpriteRects.tileRowsB[1], SpriteRects.tileRowsB[2]);
        callButton.setId(2L);
        callButton.setVisible(false);
        callButton.setEnabled(false);
        raiseButton.setup(playButtonsBitmap, SpriteRects.tileC, SpriteRects.tileRowsC[0], SpriteRects.tileRowsC[1], SpriteRects.tileRowsC[2]);
        raiseButton.setId(3L);
        raiseButton.setVisible(false);
        raiseButton.setEnabled(false);
        checkButton.setup(playButtonsBitmap, SpriteRects.tileD, SpriteRects.tileRowsD[0], SpriteRects.tileRowsD[1], SpriteRects.tileRowsD[2]);
        checkButton.setId(4L);
        checkButton.setVisible(false);
        checkButton.setEnabled(false);
        allInButton.setup(playButtonsBitmap, SpriteRects.tileE, SpriteRects.tileRowsE[0], SpriteRects.tileRowsE[1], SpriteRects.tileRowsE[2]);
        allInButton.setId(5L);
        allInButton.setVisible(false);
        allInButton.setEnabled(false);
        actionButton6.setup(playButtonsBitmap, SpriteRects.tileF, SpriteRects.tileRowsF[0], SpriteRects.tileRowsF[1], SpriteRects.tileRowsF[2]);
        actionButton6.setId(6L);
        actionButton6.setVisible(false);
        actionButton6.setEnabled(false);
        actionButton7.setup(playButtonsBitmap, SpriteRects.tileG, SpriteRects.tileRowsG[0], SpriteRects.tileRowsG[1], SpriteRects.tileRowsG[2]);
        actionButton7.setId(7L);
        actionButton7.setVisible(false);
        actionButton7.setEnabled(false);

        chatButton.setup(menuButtonsBitmap, SpriteRects.tileH, SpriteRects.tileRowsH[0], SpriteRects.tileRowsH[1], SpriteRects.tileRowsH[2]);
        chatButton.setId(8L);
        chatButton.setVisible(true);
        chatButton.setEnabled(true);

        // final assets initialization
        assets.init(Log2.resources, packageName, scaleX, scaleY);
        initBirdViews();

        // loading completed
        running = false;
        // progressDialog starts null, so it must be assigned before this method runs.
        progressDialog.dismiss();
        // Sent last, after running is cleared and the dialog is gone, so message 1001 marks
        // loading as complete.
        sendMessage(1001, 0, 0);
    }

    // draws the stage
    public void redraw() {
        // Paint state is reset first so nothing from an earlier draw carries into the stage.
        resetPaint();
        stage.draw(canvas, paint);
    }

    // adds chip sprites worth "amount" to the stack of the given seat (8 is the pot)
    public void distributeChips(int fromPlayerIndex, int amount) {

        // Seats are 0 to 7 and 8 is the pot; any higher index is ignored before counters or
        // betChipStacks are touched.
        if (fromPlayerIndex > 8) {
            return;
        }

        if (amount == 0) {
            return;
        }

        // The pot (index 8) has no entry in counters; only seats 0 to 7 record the amount.
        if (fromPlayerIndex < 8) {
            counters[fromPlayerIndex] += amount;
        }

        int[] chips = new int[5];
        // Whole 500-unit chips come first, capped at 10; at 5000 or more only ten such chips are
        // made and the rest of the amount gets no sprite.
        chips[0] = amount / 500;

        if (chips[0] >= 10) {
            chips[0] = 10;
        }

        if (chips[0] < 10) {
            int chipNumCur = chips[0];

            // we need to find other chips that sum up together to the "amount" parameter
            int chipsSum = amount % 500;
            int type = 1;
            while (chipsSum != 0) {
                // finding least number of chips
                if (chipsSum >= SizeTables.scoreSteps[type]) {
                    chipsSum -= SizeTables.scoreSteps[type];
                    chips[type]++;
                    chipNumCur++;

                    // find no more than 10 chips
                    if (chipNumCur >= 10) {
                        break;
                    }
                } else {
                    type++;
                }
            }
        }

        Sprite sprite = null;

        // Runs from index 4 down, so the smallest chips are added to the stack first and the 500
        // chips last.
        for (int i = 4; i >= 0; i--) {
            for (int c = 0; c < chips[i]; c++) {
                // 500 chips get a random look from 4 to 7; the others map index 1..4 to type 3..0,
                // so each chip size keeps a fixed look.
                int type = i == 0 ? AppHelper.random.nextInt(4) + 4 : 4 - i;
                sprite = new ChipSprite(type);

                // start at the seat position
                assets.getSeatPosition(fromPlayerIndex, cursor);

                float x, y;

                // Pot chips land in a small box offset from the pot position, 0..19 across and
                // -75..-51 down; seat chips scatter over betArea, centred on its left/top corner.
                if (fromPlayerIndex == 8) {
                    x = AppHelper.random.nextInt(20);
                    y = AppHelper.random.nextInt(25) - 75;
                    assets.offsetFromSeat(8, x, y, rightEffect);
                } else {
                    x = (float) (AppHelper.random.nextInt(SpriteRects.betArea.width()) - (SpriteRects.betArea.width() >> 1)) + SpriteRects.betArea.left;
                    y = (float) (AppHelper.random.nextInt(SpriteRects.betArea.height()) - (SpriteRects.betArea.height() >> 1)) + SpriteRects.betArea.top;
                    assets.offsetFromSeat(fromPlayerIndex, x, y, rightEffect);
                }

                // Each chip flies from the seat position in cursor to the random target in
                // rightEffect.
                sprite.animate(cursor.x, cursor.y, rightEffect.x, rightEffect.y, 2, 30);
                sprite.setActive(true);

                ((ArrayList) betChipStacks.get(fromPlayerIndex)).add(sprite);
            }
        }

        assets.updateLayer(fromPlayerIndex, 8, false);
    }

    // draws the table info: balance, pot and the own bet, each followed by a suffix label
    public void drawLabels() {
        resetPaint();

        // 255 means this client has no seat; then nothing at all is drawn, not even the table
        // info.
        if (NetworkHub.ownSeat == 255) {
            return;
        }
        if (NetworkHub.findEntry.labelVisible) {
            srcRect.set(SpriteRects.labelRect);
            srcRect.offsetTo(SpriteRects.labelPos.x, SpriteRects.labelPos.y);
            // srcRect is used here as the destination: labelRect at labelPos.
            canvas.drawBitmap(labelsBitmap, SpriteRects.labelRect, srcRect, paint);
        }
        srcRect.set(SpriteRects.tableInfoRect);
        srcRect.offsetTo(SpriteRects.tableInfoPos.x, SpriteRects.tableInfoPos.y);
        canvas.drawBitmap(tableInfoBitmap, SpriteRects.tableInfoRect, srcRect, paint);


        int balance = 0, bank = 0, bank1 = 0;
        // Pot and own bet stay 0 unless size2 is non-zero and playerIndex is below 4, since tmpB
        // is read by playerIndex.
        if (NetworkHub.findEntry.size2 != 0 && playerIndex < 4) {
            bank1 = NetworkHub.findEntry.tmpB[playerIndex];
            bank = NetworkHub.findEntry.size2;
        }
        balance = (int) NetworkHub.findEntry.getBalance();

        int values[] = {balance, bank, bank1};

        for (int i = 0; i < 3; i++) {
            int balanceL = SpriteRects.valuePositions[i].x;
            String chars = String.valueOf(values[i]);

            for (int lo = 0; lo < chars.length(); lo++) {
                srcRect.set(SpriteRects.infoDigitRect);
                // Glyphs sit left to right in digit order, so the character code minus 48 ('0') is
                // the digit and picks the column; "305" takes columns 3, 0 and 5.
                srcRect.offset(SpriteRects.infoDigitRect.width() * (chars.charAt(lo) - 48), 0);
                dstRect.set(srcRect);
                dstRect.offsetTo(balanceL, SpriteRects.valuePositions[i].y);
                canvas.drawBitmap(tableInfoBitmap, srcRect, dstRect, paint);
                // Each digit starts 2 pixels before the previous one ends, so digits overlap
                // slightly; with a width of 10 and three digits they start at x, x+8 and x+16.
                balanceL += SpriteRects.infoDigitRect.width() - 2;
            }

            // Adds back the overlap so the suffix starts exactly where the last digit ends: x+24+2
            // = x+26, the right edge of the digit at x+16.
            balanceL += 2;

            srcRect.set(SpriteRects.suffixRect);
            srcRect.offsetTo(balanceL, SpriteRects.valuePositions[i].y);
            canvas.drawBitmap(tableInfoBitmap, SpriteRects.suffixRect, srcRect, paint);
        }
    }

    // draws the bomb and the seconds left beside it
    public void drawPot() {
        resetPaint();


        if (!potVisible) {
            return;
        }

        srcRect.set(avatarView.getFrameRect());
        srcRect.offsetTo(SpriteRects.origin.x, SpriteRects.origin.y);
        // The bomb is always drawn while potVisible is set; the countdown is only added when time
        // is left.
        canvas.drawBitmap(avatarView.getBitmap(), avatarView.getFrameRect(), srcRect, paint);

        if (breakSecondsLeft <= 0) {
            return;
        }
        // Milliseconds are truncated to whole seconds, e.g. 12500 shows 12 (tens 1, ones 2);
        // anything from 1 to 999 shows 0.
        int value = breakSecondsLeft / 1000;
        // The digit layout depends on whether more than one player is active and on the parity of
        // the bomb's current frame, so the number follows the animated bomb.
        if (activeCount > 1) {
            if (avatarView.getFrame() % 2 != 0) {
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
                if (avatarView.getFrame() % 2 != 0) {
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
                if (avatarView.getFrame() % 2 != 0) {
                    dstRect.offsetTo(SpriteRects.origin.x + SpriteRects.singleOddDigitPos.x, SpriteRects.origin.y + SpriteRects.singleOddDigitPos.y);
                } else {
                    dstRect.offsetTo(SpriteRects.origin.x + SpriteRects.singleEvenDigitPos.x, SpriteRects.origin.y + SpriteRects.singleEvenDigitPos.y);
                }
                canvas.drawBitmap(bombBitmap, srcRect, dstRect, paint);
            }
        }
    }

    // queues the message while gameOver is set, otherwise sends it at once
    public void postMessage(String actionString) {
        if (gameOver) {
            // Locks the list itself so adds do not interleave with other code that locks
            // pendingLines.
            synchronized (NetworkHub.pendingLines) {
                NetworkHub.pendingLines.addLast(actionString);
            }
        } else {
            NetworkHub.outbox.send(actionString);
            // lastAckTime is stamped only for messages sent at once, not for queued ones.
            NetworkHub.lastAckTime = System.currentTimeMillis();
        }
    }

    // blinks for ten steps, then stops timer 15 and starts timer 16
    public void updateBlink() {
        switch (animCounter) {
            case 0:
                if (blinkStep < 10) {
                    // Over steps 0 to 9 blinkOn is false on even steps and true on odd ones, so it
                    // is left true when blinking ends.
                    blinkOn = blinkStep % 2 == 1;
                    blinkStep++;
                } else {
                    // The eleventh call only switches to the reset case; the twelfth clears timer
                    // 15, sets timer 16 and restarts the cycle.
                    animCounter = 1;
                }
                break;
            case 1:
                timers[15][0] = 0;
                animCounter = 0;
                blinkStep = 0;

                // Timer 16 gets 1, the current time and 30 in slots 0, 1 and 2.
                timers[16][0] = 1;
                timers[16][1] = System.currentTimeMillis();
                timers[16][2] = 30;
                break;
        }
    }

    // removes the player with the given net id and moves its chips to the pot
    public void removePlayer(long netId, int slotId3) {
        // This local playerIndex hides the field of the same name; the field is not changed here.
        int playerIndex = assets.findSeat(netId);

        // 255 means the net id has no seat; nothing is reset in that case.
        if (playerIndex == 255) {
            return;
        }

        flagged[playerIndex] = false;
        active[playerIndex] = false;

        NetworkHub.findEntry.getBucket(slotId3).reset();

        assets.clearLayer(playerIndex, 8, false);

        // While gameState is 1 the player's counted amount is not added to bombCount, but it is
        // still zeroed below.
        if (gameState != 1) {
            bombCount += counters[playerIndex];
        }

        counters[playerIndex] = 0;

        for (int i = 0; i < betChipStacks.get(playerIndex).size(); i++) {
            // Each chip gets its own random target inside potArea, measured from the pot position.
            assets.offsetFromSeat(8, (float) (AppHelper.random.nextInt(SpriteRects.potArea.width()) - (SpriteRects.potArea.width() >> 1)) + SpriteRects.potArea.left, AppHelper.random.nextInt(SpriteRects.potArea.height()) - (SpriteRects.potArea.height() >> 1) + SpriteRects.potArea.top, cursor);
            ((ChipSprite) betChipStacks.get(playerIndex).get(i)).animateTo(cursor.x, cursor.y, 5, 30);
            betChipStacks.get(playerIndex).get(i).setActive(true);
            // Chips are appended to the pot stack while the seat stack is still being read by
            // index; the seat stack is cleared only after the loop.
            betChipStacks.get(8).add(betChipStacks.get(playerIndex).get(i));
        }

        betChipStacks.get(playerIndex).clear();
    }
}
