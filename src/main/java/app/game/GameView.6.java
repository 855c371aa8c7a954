package app.game;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.SoundPool;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import app.tordedex.TordeDex;
import app.tordedex.Button2;
import app.tordedex.ChipSprite;
import app.tordedex.Sprite;
import cards.Card;
import app.secrets.ActionButton;
import app.core.AppHelper;
import java.util.ArrayList;
import java.util.LinkedList;
import net.ServerConnection;
import poker.Game;
import app.poker.game.SpriteRects;
import app.util.Log2;

public class GameView extends SurfaceView implements SurfaceHolder.Callback
{
    private static final Matrix.ScaleToFit fillMode = Matrix.ScaleToFit.FILL;
    private static float scaleX = 1.0F;
    private static float scaleY = 1.0F;
    public static Bitmap backgroundBitmap2 = null;
    public static Bitmap bitmapSlot2 = null;
    public static Bitmap betChipBitmap = null;
    public static Bitmap actionItemsBitmap = null;
    public static Bitmap arrowBitmap = null;
    public static Bitmap actionMarkerBitmap = null;
    public static Bitmap allInMarkBitmap = null;
    public static Bitmap bitmapSlot8 = null;
    public static Bitmap bitmapSlot9 = null;
    public static Bitmap bitmapSlot10 = null;
    public static Bitmap activeAvatarBitmap = null;
    public static Bitmap bitmapSlot12 = null;
    public static Bitmap bitmapSlot13 = null;
    public static Bitmap backgroundBitmap = null;
    public static Bitmap bitmapSlot15 = null;
    public static Bitmap arrowSprite = null;
    public static Bitmap badgeSprite = null;
    public static Bitmap bitmapSlot18 = null;
    public boolean actionPending;
    public boolean dialogShown;
    public boolean forcedRaise;
    public boolean blinkOn;
    public boolean bankIconHidden;
    public boolean animating;
    public int actionCount2;
    public final TordeDex assets;
    public int maxBet;
    private final String packageName = AppHelper.activity.getPackageName();
    public int roundCounter;
    public boolean isBonusActive;
    public int breakSecondsLeft;
    public int bombTotal;
    public int activeCount;
    public SoundPool[] soundPools;
    public boolean isSoundOn;
    public ActionButton foldButton;
    public ActionButton callButton;
    public ActionButton raiseButton;
    public ActionButton checkButton;
    public ActionButton allInButton;
    public ActionButton actionButton6;
    public ActionButton actionButton7;
    public boolean isMenuShown;
    public boolean callAllowed;
    public boolean foldAllowed;
    public int bet;
    public int currentBet;
    public ArrayList<Card> seatList;
    public Sprite actors[];
    public Sprite actorGrid[][];
    public boolean active[];
    public boolean flagged[];
    public int counters[];
    public int bombCount;
    public boolean dealing;
    public ArrayList<ArrayList<ChipSprite>> betChipStacks;
    public ChipSprite balls[][];
    public int dealerSeat;
    public Sprite dealSprite;
    public Sprite animator;
    public int enemySlot;
    public boolean bettingOpen;
    public int chipStack;
    public int betLevel;
    public int alpha;
    public Button2 avatarView;
    public Button2 arrowView;
    public Button2 chipStackC;
    public int blindLevel;
    public int lastValue;
    public int blastLevels[];
    public int attackPhase;
    public int animStep2;
    public boolean needsRedraw;
    ArrayList<Integer> pendingIds;
    public boolean gameOver;
    public boolean allIn[];
    public boolean cardVisible[][];
    public boolean buttonHeld[];
    public int activeIndices[];
    public Card cardCache[][];
    public int seatBets2[];
    public int cardIndexes[];
    public int turnCounter;
    public int animFrame;
    public int animStep;
    public int focusIndex;
    public int hitCount;
    public int animCounter;
    public int blinkStep;
    public int animState;
    public int fps;
    private long startTime = 0L;
    private byte stage = 0;
    public int cardIndex;
    public boolean handshakeDone;
    private Rect dstRect;
    private TordeDex.SeatPoint cursor;
    public long elapsedMillis = 0L;
    public long offsets[][];
    public int counter = 0;
    private int loopCount = 0;
    private boolean running = true;
    private SurfaceHolder holder = null;
    private final Matrix baseMatrix = new Matrix();
    private boolean drawingEnabled = false;
    public String message = null;
    private ProgressDialog progressDialog = null;


    /**
     * Returns the view to its pre-game state. The loops assume the arrays hold at least 8 seats (5
     * for actors and allIn) and that every sprite slot is non-null.
     */
    public void reset()
    {
        Game.uiLocked = false;
        handshakeDone = false;
        // Each offsets row is a timer slot: [0] is the armed flag, [1] the start time in ms and
        // [2] the period in ms. Slot 2 is left alone here; recycleBitmaps is what clears its flag.
        for (int i=0; i<20; i++)
        {
            if (i != 2)
            {
                offsets[i][0] = 0L;
                offsets[i][1] = 0L;
                offsets[i][2] = 0L;
            }
        }

        roundCounter = 0;
        seatList.clear();
        for (int i=0; i<5; i++)
        {
            actors[i].reset();
        }
        for (int i=0; i<8; i++)
        {
            actorGrid[i][0].reset();
            actorGrid[i][1].reset();
            for (int j=0; j<5; j++)
                balls[i][j].reset();
            active[i] = flagged[i] = false;
            counters[i] = 0;
        }
        bombCount = 0;
        dealing = false;
        betChipStacks.clear();
        // releaseSprites reads indices 0 through 8, so exactly 9 stacks must exist after every
        // reset.
        for (int i=0; i<9; i++)
            betChipStacks.add(new ArrayList(64));
        // 255 stays in both until setPlayerPositions assigns real screen seats.
        dealerSeat = enemySlot = 255;
        dealSprite.reset();
        animator.reset();

        bettingOpen = false;
        chipStack = 0;
        betLevel = -1;
        alpha = 255;
        blindLevel = 0;
        lastValue = 1;
        for (int i=0; i<8; i++)
            blastLevels[i] = 0;
        attackPhase = 0;
        animStep2 = 0;

        needsRedraw = false;
        pendingIds.clear();
        actionPending = false;
        dialogShown = false;
        forcedRaise = false;
        blinkOn = false;
        for (int i=0; i<5;  i++)
            allIn[i] = false;
        for (int i=0; i<8; i++)
        {
            cardVisible[i][0] = cardVisible[i][1] = false;
            buttonHeld[i] = false;
            activeIndices[i] = 0;
            seatBets2[i] = 0;
            cardIndexes[i] = 0;
            for (int j=0; j<7; j++)
             cardCache[i][j] = null;
        }
        bankIconHidden = false;
        animating = false;
        actionCount2 = maxBet = 0;
        turnCounter = 0;
        isBonusActive = false;
        breakSecondsLeft = bombTotal = 0;
        activeCount = 3;
        isSoundOn = false;
        isMenuShown = false;
        callAllowed = true;
        foldAllowed = false;
        bet = currentBet = 0;
        scaleX = scaleY = 1.0F;
        animFrame = animStep =0;
        focusIndex = -1;
        hitCount = 0;
        animCounter = blinkStep = 0;
        animState = 0;
        fps = 20;
        cardIndex = 0;
        // Arms timer 5 with a 30 ms period, starting now.
        offsets[5][0] = 1L;
        offsets[5][1] = System.currentTimeMillis();
        offsets[5][2] = 30L;

    }
    /**
     * Input arrays are indexed by table seat; the view arrays are indexed by the screen seat from
     * toScreenSeat.
     */
    public boolean restoreState(boolean upCard[], int bets[], int upCardC[], Card upCardCards[][], int bombCount,
                                 int maxBet, int playerNames[])
    {
        Game.uiLocked = true;
        Game.table.size2 = 0;
        actionCount2 = 1;
        for (int i=0; i<8; i++)
        {
            int ii = Game.toScreenSeat(i);
            buttonHeld[ii] = upCard[i];
            counters[ii] = bets[i];
            cardIndexes[ii] = upCardC[i];
            // activeIndices[0] is overwritten on each held seat, so it ends as the last held
            // screen seat. actionCount2 stays 1.
            if (buttonHeld[ii])
            {
                activeIndices[0] = ii;
                // The local seat's hole cards are not added to its bucket.
                if (ii != Game.mySeat)
                {
                    Game.table.getBucket(i).addCard(upCardCards[i][0]);
                    Game.table.getBucket(i).addCard(upCardCards[i][1]);
                }
            }
            Game.table.indices[i] = playerNames[i];
        }
        this.bombCount = bombCount;
        this.maxBet = maxBet;
        animating = false;
        offsets[16][0] = 1L;
        offsets[16][1] = System.currentTimeMillis();
        offsets[16][2] = 30L;
        return true;
    }

    /**
     * Notifying while holding each queue's monitor wakes any thread waiting on it, so worker
     * threads can observe the stop. notify() outside the synchronized block would throw
     * IllegalMonitorStateException.
     */
    public void stopGame()
    {
        actionPending = false;
        setGameState(0);
        if (Game.networked)
        {
            LinkedList outQueue = Game.outQueue;
            synchronized (outQueue)
            {
                outQueue.notify();
            }
            LinkedList inQueue = Game.inQueue;
            synchronized (inQueue)
            {
                inQueue.notify();
            }
            Game.hub.stop();
            sendMessage(1012, 0, 0);
        }
        callAllowed = false;

        // callAllowed is held false only while processPendingFlags runs. The message is built only
        // when that call returns false.
        if (!processPendingFlags())
        {
            StringBuilder stringbuilder = new StringBuilder(128);
            // Message layout is the looked-up token, '\037', then fields separated by '\001'.
            stringbuilder.append(ServerConnection.lookup(3024L)).append('\037');
            stringbuilder.append(0).append('\001');
            stringbuilder.append(Game.mySeat);
            postMessage(stringbuilder.toString());
        }

        callAllowed = true;
    }

    /**
     * Entries are appended at actionCount2, so it must count the entries already in activeIndices
     * (0 after reset()).
     */
    public boolean restoreSavedState(boolean upCard[], int bets[], Card upCardCards[][], Card upHandState[][],
                                      int titleToken[], int upCardC[],  int bombCount, int maxBet, int playerNames[])
    {
        Game.uiLocked = true;
        Game.table.size2 = 0;
        for (int i=0; i<8; i++)
        {
            int actualIndex = Game.toScreenSeat(i);
            buttonHeld[actualIndex] = upCard[i];
            if (buttonHeld[actualIndex])
                activeIndices[actionCount2++] = actualIndex;
            seatBets2[actualIndex] = bets[i];
            // cardCache is filled only for seats with a nonzero bet. Every seat listed in
            // activeIndices also needs a nonzero bet, or the matching loop below reads null.
            if (seatBets2[actualIndex] != 0)
            {
                if (actualIndex != Game.mySeat)
                {
                    Game.table.getBucket(i).addCard(upCardCards[i][0]);
                    Game.table.getBucket(i).addCard(upCardCards[i][1]);
                }
                for (int j=0; j<7; j++)
                    cardCache[actualIndex][j] = upHandState[i][j];
            }
            counters[actualIndex] = titleToken[i];
            cardIndexes[actualIndex] = upCardC[i];
            Game.table.indices[i] = playerNames[i];
        }
        this.bombCount = bombCount;
        this.maxBet = maxBet;
        // For each active seat, its first five cached cards are matched against the five board
        // cards in seatList, then the seat's two hole cards. The first match wins, marking
        // allIn[board index] or cardVisible[seat][hole index]. seatList must hold at least 5
        // cards.
        for (int j=0; j<actionCount2; j++)
        {
            int seat = activeIndices[j];
            int i = Game.toTableSeat(seat);
            for (int k = 0; k < 5; k++)
            {
                boolean cont = true;
                for (int cc=0; cc<5 && cont; cc++)
                    if (cardCache[seat][k].equals(seatList.get(cc)))
                    {
                        allIn[cc] = true;
                        cont = false;
                    }
                for (int cc=0; cc<2 && cont; cc++)
                    if (cardCache[seat][k].equals(Game.table.getBucket(i).getCards().get(cc)))
                    {
                        cardVisible[seat][cc] = true;
                        cont = false;
                    }
            }
        }
        animating = true;
        blinkOn = true;
        // Arms timer 15 with a 300 ms period; animating and blinkOn are set together with it.
        offsets[15][0] = 1L;
        offsets[15][1] = System.currentTimeMillis();
        offsets[15][2] = 300L;
        return true;
    }

    /**
     * msgType 8 only requests quit. Any value up to 5 (including 0 or negatives) builds and posts
     * the action message, but only 1 to 5 append an action code and call into the player. 6 and 7
     * reset the table without posting.
     */
    public void doAction(int msgType, int galaxian)
    {
        if (msgType == 8)
        {
            requestQuit();
            return;
        }
        StringBuilder stringbuilder = new StringBuilder(128);
        if (msgType <= 5)
        {
            offsets[6][0] = 0L;
            resetRound2();
            stringbuilder.append(ServerConnection.lookup(3013L)).append('\037');
            stringbuilder.append(Game.mySeat).append('\001');
        }
        switch (msgType)
        {
        case 1:
            stringbuilder.append(1);
            Game.player.fold();
            Game.player.commit();
            break;
        case 2:
            stringbuilder.append(2);
            Game.player.call();
            Game.player.commit();
            break;
        case 3:
            stringbuilder.append(3);
            Game.player.raise();
            Game.player.commit();
            break;
        case 4:
            stringbuilder.append(4);
            Game.player.check();
            Game.player.commit();
            break;
        case 5:
            stringbuilder.append(5);
            Game.player.allIn();
            Game.player.commit();
            break;
        case 6:
            resetTable(true);
            break;
        case 7:
            resetTable(false);
            break;
        }
        // Buttons are disabled and hidden right after posting, so one turn cannot send a second
        // action.
        if (msgType <= 5)
        {
            postMessage(stringbuilder.toString());
            foldButton.setEnabled(false);
            foldButton.setVisible(false);
            callButton.setEnabled(false);
            callButton.setVisible(false);
            raiseButton.setEnabled(false);
            raiseButton.setVisible(false);
            checkButton.setEnabled(false);
            checkButton.setVisible(false);
            allInButton.setEnabled(false);
            allInButton.setVisible(false);
        }
    }

    public void requestQuit()
    {
        sendMessage(10004, 0, 0);
    }

    /**
     * The three conditional releases follow the flags that show their sprites: isBonusActive,
     * alpha not 255 and bankIconHidden.
     */
    public void releaseSprites()
    {
        if (isBonusActive)
            avatarView.release();
        if (alpha != 255)
            arrowView.release();
        if (bankIconHidden)
            chipStackC.release();
        assets.update();
        dealSprite.release();
        animator.release();
        for (int i=0; i<5; i++)
            actors[i].release();
        for (int i=0; i<8; i++)
        {
            actorGrid[i][0].release();
            actorGrid[i][1].release();
        }
        for (int i=0; i<=8; i++)
        {
            ArrayList<ChipSprite> arraylist = betChipStacks.get(i);
            for (int j=0; j<arraylist.size(); j++)
                arraylist.get(j).release();

        }
    }

    public void startFadeTimer()
    {
        offsets[3][0] = 1L;
        offsets[3][1] = System.currentTimeMillis();
        offsets[3][2] = 300L;
    }

    /**
     * Timer 19 runs for resultSeconds in ms; endTurn disarms it.
     */
    public void resumeGame()
    {
        if (gameOver)
        {
            Game.table.applyDeltas(Game.table.indices);
            saveRecords();
        }
        else
        {
            Game.table.refresh();
        }
        setGameState(1);
        bankIconHidden = true;
        sendMessage(202, 0, 0);
        offsets[19][0] = 1L;
        offsets[19][1] = System.currentTimeMillis();
        offsets[19][2] = Game.resultSeconds * 1000;
        Game.uiLocked = false;
    }

    public void endTurn()
    {
        offsets[19][0] = 0L;
        bankIconHidden = false;
        resetGame();
        // isMenuShown is turned off only when folding is not allowed, and onTick runs after the
        // change.
        if (!foldAllowed && isMenuShown)
        {
            isMenuShown = !isMenuShown;
            onTick();
        }
        if (!Game.table.getBucket(Game.mySeat).isSettled())
            Game.table.settle();
        foldAllowed = false;
        actionPending = true;
        startBreakTimer();
    }

    /**
     * Takes table seats and stores screen seats. uiLocked stays true until updateHud sees both
     * sprites idle. Timer 8 polls that every 30 ms. cursor is reused, so each moveTo must follow
     * its own locateSeatPoint.
     */
    public void setPlayerPositions(int dealerIndex, int enemyIndex)
    {
        Game.uiLocked = true;
        dealerSeat = Game.toScreenSeat(dealerIndex);
        enemySlot = Game.toScreenSeat(enemyIndex);
        assets.locateSeatPoint(dealerSeat, SpriteRects.chipOrigin.x, SpriteRects.chipOrigin.y, cursor);
        dealSprite.moveTo(cursor.x, cursor.y, 3, 30);
        dealSprite.setVisible(true);
        assets.locateSeatPoint(enemySlot, SpriteRects.chipOrigin.x, SpriteRects.chipOrigin.y, cursor);
        animator.moveTo(cursor.x, cursor.y, 3, 30);
        animator.setVisible(true);
        offsets[8][0] = 1L;
        offsets[8][1] = System.currentTimeMillis();
        offsets[8][2] = 30L;
    }

    /**
     * The bitmaps are static and shared by every instance. Each one is nulled after recycle, so a
     * second call skips it.
     */
    public void recycleBitmaps()
    {
        long offs[];
        offs = offsets[2];
        offs[0] = 0L;

        if (backgroundBitmap2 != null)
        {
            backgroundBitmap2.recycle();
            backgroundBitmap2 = null;
        }
        if (bitmapSlot2 != null)
        {
            bitmapSlot2.recycle();
            bitmapSlot2 = null;
        }
        if (betChipBitmap != null)
        {
            betChipBitmap.recycle();
            betChipBitmap = null;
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
        if (actionMarkerBitmap != null)
        {
            actionMarkerBitmap.recycle();
            actionMarkerBitmap = null;
        }
        if (allInMarkBitmap != null)
        {
            allInMarkBitmap.recycle();
            allInMarkBitmap = null;
        }
        if (bitmapSlot8 != null)
        {
            bitmapSlot8.recycle();
            bitmapSlot8 = null;
        }
        if (bitmapSlot9 != null)
        {
            bitmapSlot9.recycle();
            bitmapSlot9 = null;
        }
        if (bitmapSlot10 != null)
        {
            bitmapSlot10.recycle();
            bitmapSlot10 = null;
        }
        if (activeAvatarBitmap != null)
        {
            activeAvatarBitmap.recycle();
            activeAvatarBitmap = null;
        }
        if (bitmapSlot12 != null)
        {
            bitmapSlot12.recycle();
            bitmapSlot12 = null;
        }
        if (bitmapSlot13 != null)
        {
            bitmapSlot13.recycle();
            bitmapSlot13 = null;
        }
        if (backgroundBitmap != null)
        {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }
        if (bitmapSlot15 != null)
        {
            bitmapSlot15.recycle();
            bitmapSlot15 = null;
        }
        if (arrowSprite != null)
        {
            arrowSprite.recycle();
            arrowSprite = null;
        }
        if (badgeSprite != null)
        {
            badgeSprite.recycle();
            badgeSprite = null;
        }
        if (bitmapSlot18 != null)
        {
            bitmapSlot18.recycle();
            bitmapSlot18 = null;
        }
        assets.clear();
        // Sound ids 0 to 7 are released here, matching the ids loadSound may create.
        for (int i=0; i<8; i++)
            releaseSound(i);
        trimCache();
    }

    protected void loadSound(int id)
    {
        // Releasing first keeps a reload from leaving the previous pool for this id allocated.
        releaseSound(id);
        soundPools[id] = Log2.createSoundPool(4);
    }

    /**
     * The game draws in a fixed 800x480 space. scaleX and scaleY map screen pixels back to it,
     * e.g. width 1600 gives scaleX 0.5. They are static, so the latest size applies to every
     * instance. Drawing starts only after the first size is known.
     */
    protected void onSizeChanged2(int newW, int newH)
    {
        scaleX = 800F / (float)newW;
        scaleY = 480F / (float)newH;
        baseMatrix.setRectToRect(new RectF(0.0F, 0.0F, 800F, 480F), new RectF(0.0F, 0.0F, newW, newH), fillMode);
        drawingEnabled = true;
    }

    public void startTurn()
    {
        foldButton.setActive(true);
        callButton.setActive(true);
        raiseButton.setActive(true);
        checkButton.setActive(true);
        allInButton.setActive(true);
        actionButton6.setVisible(true);
        actionButton6.setEnabled(true);
        actionButton7.setVisible(true);
        actionButton7.setEnabled(true);
        dialogShown = true;
        Game.player.beginTurn();
        // Both counters start at the turn length in ms, e.g. 15 seconds gives 15000. The 1 s timer
        // 7 and the bonus flag start only while the game is not over.
        bombTotal = breakSecondsLeft = Game.turnSeconds * 1000;
        if (!gameOver)
        {
            offsets[7][0] = 1L;
            offsets[7][1] = System.currentTimeMillis();
            offsets[7][2] = 1000L;
            isBonusActive = true;
        }
    }

    public void onTick()
    {
    }

    public void aiAction(int spriteIndex, int playerIndex, int dx)
    {
        switch(spriteIndex)
        {
        // 50% chance per call. animStep2 is 6 or 1, but always 1 for the local seat.
        case 0:
            if (AppHelper.random.nextInt(100) < 50)
            {
                animStep2 = AppHelper.random.nextInt(2) == 0 ? 6 : 1;
                if (playerIndex == Game.mySeat)
                    animStep2 = 1;
                needsRedraw = false;
                assets.setBodyAction(Game.toScreenSeat(playerIndex), animStep2, false);
            }
            break;

        // About half of the other seats still in play get head action 7, and at most one of them
        // plays a sound per call (30% chance each until one does).
        case 1:
            boolean flag = true;
            for (int i=0; i<8; i++)
            {
                if (i != Game.mySeat && !Game.table.isOut(i) && AppHelper.random.nextInt(100) < 50)
                {
                    assets.setHeadAction(Game.toScreenSeat(i), 7, false);
                    if (flag && AppHelper.random.nextInt(100) < 30)
                    {
                        playSeatSound(i, 7, 0);
                        flag = false;
                    }
                }
            }
            break;
        }
    }

    public void onIdle2()
    {
    }


    public void updateHud()
    {
        // Runs only once both sprites have stopped. The cast applies before the shift, so the
        // dealer seat gets half the blind rounded down: blind 100 gives 50, blind 101 also gives
        // 50.
        if (!dealSprite.isBusy() && !animator.isBusy())
        {
            offsets[8][0] = 0L;
            distributeChips(dealerSeat, (int)Game.table.getBlind() >> 1);
            distributeChips(enemySlot, (int)Game.table.getBlind());
            Game.table.size2 = (int)Game.table.getBlind();
            Game.uiLocked = false;
        }
    }

}
