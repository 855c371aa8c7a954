package app.game;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.SoundPool;
import android.os.Messenger;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import app.tordedex.TordeDex;
import app.tordedex.Button2;
import app.tordedex.Sprite;
import app.tordedex.Stage;
import cards.Card;
import app.secrets.ActionButton;
import app.core.AppHelper;
import app.poker.game.NetworkHub;
import app.poker.game.SpriteRects;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class GameView extends SurfaceView implements SurfaceHolder.Callback
{

    private static float scaleX = 1.0f;
    private static float scaleY = 1.0f;

    public static Bitmap menuBitmap = null,
            emptySlotBitmap = null,countBitmap = null,spareBitmap = null,bitmapSlot18 = null;

    public final int[] cardSizes;
    public final TordeDex assets;
    public Stage stage;
    public ActionButton foldButton, callButton, raiseButton, checkButton, allInButton;
    public boolean[] active, flagged, cardVisible[], allIn;
    public boolean animStep2,animating, isMenuShown,notifyServer, isBonusActive,
            animateDeal, gameOver, forcedRaise, bettingOpen;
    public Button2 arrowView;
    public Sprite[] actors;
    public int[] blastLevels, counters, activeIndices, seatBets2, cardIndexes;
    private ProgressDialog progressDialog = null;
    private boolean firstRun = true;
    private final Matrix baseMatrix = new Matrix();
    private final Paint paint = new Paint();
    private Canvas canvas = null;
    private Rect srcRect, dstRect;
    private boolean drawingEnabled = false;
    private Activity activity = null;
    private Matrix drawMatrix;
    private Messenger messenger = null;
    private final List<String> messageQueue = new LinkedList<>();
    private final ArrayList<Integer> activeSoundIds;
    private TordeDex.Vec2 cursor, rightEffect;
    public SoundPool[] soundPools;
    public long[] soundIds;
    public boolean[] buttonHeld;
    public Card[][] cardCache;
    public long[][] timers;
    public ArrayList<Card> seatList;
    public int animCounter,animFrame,attackPhase,activeSeat,
            animStep,maxBet,bombCount,lastValue;

    public int roundStep,bombTotal,breakSecondsLeft,
            dealerSeat,currentBet,actionCount2,chipStack,betLevel;

    public int bet, phaseStep;

    public Sprite[][] actorGrid;

    ArrayList<Integer> pendingIds;

    protected void trimCache() {
        synchronized (AppHelper.cacheMap) {
            var it = AppHelper.cacheMap.entrySet().iterator();
            while (it.hasNext()) {
                // Only keys up to 0xFFFF survive.
                if (it.next().getKey() > 0xFFFFL) it.remove();
            }
        }
    }

    // Steps the seat animation: pick the next seat, rotate to it, fly the sprite, wait, finish.
    public void updateBombPhase() {
        switch (animFrame) {
            case 0:
                // Each step moves to the next seat. betLevel only increments when the dealer's
                // seat is reached, because && short-circuits otherwise, so it counts laps. The
                // loop stops at the next active seat, or when betLevel reaches 2.
                do {
                    chipStack = NetworkHub.findEntry.nextSeat(chipStack);
                } while ((chipStack != dealerSeat || ++betLevel != 2)
                        && !active[chipStack]);
                // betLevel 2 means both laps are done, so the sequence skips to the finishing
                // step.
                if (betLevel < 2) {
                    assets.snapSeatAngles(chipStack, 8);
                    animFrame = 1;
                } else {
                    assets.snapSeatAngles(8, 8);
                    animFrame = 4;
                }
                break;
            case 1:
                if (!assets.isRotating(8)) animFrame = 2;
                break;
            case 2:
                // The flight starts at seat 8, past the player seats 0–7, and ends at this lap's
                // banner point in the chosen seat's frame.
                assets.getSeatPosition(8, cursor);
                assets.locateSeatPoint(chipStack, SpriteRects.bannerPoints[betLevel].x,
                        SpriteRects.bannerPoints[betLevel].y, rightEffect);
                actorGrid[chipStack][betLevel].startFlight(cursor.x, cursor.y, assets.getSeatAngle(8),
                        rightEffect.x, rightEffect.y, assets.getSeatAngle(chipStack),2, 30);
                actorGrid[chipStack][betLevel].setVisible(true);
                NetworkHub.findEntry.getSeat(NetworkHub.seatOf(chipStack))
                        .setState(1);
                assets.addChipAnimation(8,9, false);
                playSoundById(1, 2);
                animFrame = 3;
                break;
            case 3:
                // The next seat is only picked once seat 8 has stopped acting.
                if (!assets.isActing(8)) animFrame = 0;
                break;
            case 4:
                // chipStack 0 and betLevel -1 match resetGame, so the next run starts before the
                // first lap.
                timers[9][0] = 0L;
                animFrame = 0;
                chipStack = 0;
                betLevel = -1;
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
        callButton.setEnabled(false);
        callButton.setVisible(false);
        raiseButton.setEnabled(false);
        raiseButton.setVisible(false);
        checkButton.setEnabled(false);
        checkButton.setVisible(false);
        allInButton.setEnabled(false);
        allInButton.setVisible(false);
    }

    // Removes large keys whose upper bits match none of the player tokens.
    protected void removeUnmatchedCacheEntries() {
        synchronized (AppHelper.cacheMap) {
            var it = AppHelper.cacheMap.entrySet().iterator();
            while (it.hasNext()) {
                var entry = it.next();
                boolean shouldRemove = true;
                for (int i = 0; i < 8; i++) {
                    // Keys up to 0xFFFF are always kept. Larger keys are kept only when their
                    // upper bits equal a token, e.g. 0x30005 >> 16 == 3 matches token 3.
                    if (entry.getKey() <= 0xFFFFL || entry.getKey() >> 16 == NetworkHub.findEntry.tokens[i]) {
                        shouldRemove = false;
                        break;
                    }
                }
                if (shouldRemove) it.remove();
            }
        }
    }

    public void drawCells() {
        resetPaint();
        // 0xFF marks "no seat", and nothing is drawn then.
        if (NetworkHub.alpha == 0xFF || dealerSeat == 0xFF) return;
        for (int i = 0; i < 8; i++) {
            if (NetworkHub.findEntry.isEmpty(i)) continue;
            if (flagged[i]) {
                srcRect.set(SpriteRects.emptySlotRect);
                srcRect.offsetTo(SpriteRects.emptySlotPoints[i].x, SpriteRects.emptySlotPoints[i].y);
                canvas.drawBitmap(emptySlotBitmap, SpriteRects.emptySlotRect, srcRect, paint);
            } else {
                // Position points are indexed by screen slot i, while blastLevels is indexed by
                // the mapped seat.
                int seat = NetworkHub.mapSeat(i);
                if (blastLevels[seat] >= 2) {
                    srcRect.left = SpriteRects.countRect.left;
                    // The count sheet stacks frames vertically, starting at level 2, so level 4
                    // reads the frame two heights below countRect.top. Levels below 2 draw
                    // nothing.
                    srcRect.top = SpriteRects.countRect.top + SpriteRects.countRect.height() * (blastLevels[seat] - 2);
                    srcRect.right = srcRect.left + SpriteRects.countRect.width();
                    srcRect.bottom = srcRect.top + SpriteRects.countRect.height();
                    dstRect.set(srcRect);
                    dstRect.offsetTo(SpriteRects.countPoints[i].x, SpriteRects.countPoints[i].y);
                    canvas.drawBitmap(countBitmap, srcRect, dstRect, paint);
                }
            }
        }
    }

    public void resetRound2() {
        isBonusActive = false;
        // Both counters start from the same truncated time value.
        breakSecondsLeft = bombTotal = (int) NetworkHub.findEntry.getTime();
        currentBet = 0;
        setBombState(3);
    }

    public void drawRotatedSprite() {
        resetPaint();
        canvas.save();
        if (activeSeat != 0xFF) {
            int seat = NetworkHub.mapSeat(activeSeat);
            // Integer halving, so odd sizes lose half a pixel.
            float halfW = SpriteRects.arrowRect.width() >> 1,
                    halfH = SpriteRects.arrowRect.height() >> 1,
                    angle = assets.getSeatAngle(seat) - 180;
            assets.locateSeatPoint(seat, SpriteRects.arrowPoint.x, SpriteRects.arrowPoint.y, cursor);
            srcRect.set(arrowView.getBounds());
            srcRect.offsetTo((int) (cursor.x - halfW), (int) (cursor.y - halfH));
            drawMatrix.reset();
            // The rotation pivots on the arrow's centre, expressed before baseMatrix is
            // concatenated.
            drawMatrix.setRotate(angle, (srcRect.left + halfW) / scaleX,
                    (srcRect.top + halfH) / scaleY);
            canvas.setMatrix(drawMatrix);
            if (drawingEnabled) canvas.concat(baseMatrix);
            canvas.drawBitmap(arrowView.getImage(), arrowView.getBounds(), srcRect, paint);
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
        resetRound2();
        // A locked local seat is released and unreadied, and the menu is hidden.
        if (NetworkHub.findEntry.getSeat(NetworkHub.alpha).isLocked()) {
            NetworkHub.findEntry.getSeat(NetworkHub.alpha).setLocked(false);
            NetworkHub.findEntry.getSeat(NetworkHub.alpha).setReady(false);
            isMenuShown = false;
        }
        // The server is notified unless the game ended without a deal animation.
        if (animateDeal || !gameOver) {
            notifyServer = true;
            sendMessage(1005, 0, 0);
        }
        roundStep = 0;
        lastValue = 1;
        // Per-seat state covers 8 seats with 7 cached cards each. allIn and buttonHeld hold 5 and
        // 4 entries.
        for (int i = 0; i < 8; i++) {
            blastLevels[i] = 0;
            active[i] = false;
            flagged[i] = false;
            counters[i] = 0;
            cardVisible[i][0] = false;
            cardVisible[i][1] = false;
            activeIndices[i] = 0;
            for (int j = 0; j < 7; j++) cardCache[i][j] = null;
            seatBets2[i] = 0;
            cardIndexes[i] = 0;
        }
        bombCount = 0;
        seatList.clear();
        bettingOpen = false;
        chipStack = 0;
        betLevel = -1;
        pendingIds.clear();
        forcedRaise = false;
        for (int i = 0; i < 5; i++) allIn[i] = false;
        animating = false;
        for (int i = 0; i < 4; i++) buttonHeld[i] = false;
        actionCount2 = 0;
        maxBet = 0;
        setGameState(0);
        resetButtons();
        // The hub is reset only after local state has been cleared.
        NetworkHub.findEntry.reset();
        NetworkHub.gtimerActive = false;
    }

    public void drawBackground(int dir) {
        resetPaint();
        switch (dir) {
            // dir 0 and 1 share the menu bitmap, and other values draw nothing.
            case 0, 1 -> canvas.drawBitmap(menuBitmap, 0, 0, paint);
            case 2 -> canvas.drawBitmap(bitmapSlot18, 0, 0, paint);
        }
    }

    public void removeSoundId(long id) {
        boolean shouldRemove = true;
        for (int i = 0; i < 8; i++) {
            if (NetworkHub.findEntry.tokens[i] == id) {
                shouldRemove = false;
                break;
            }
        }
        // The sound is released only once its id belongs to no current token.
        if (!shouldRemove) return;
        int index;
        if ((index = indexOfPlayer(id)) != -1) {
            // -1 marks the slot as free.
            soundIds[index] = -1L;
            releaseSound(index);
            // soundId is an Integer, so remove takes an object and removes by value, not by index.
            // The == compares numerically against the long id. Breaking right after the removal
            // avoids modifying the list mid-iteration.
            for (var soundId : activeSoundIds) {
                if (soundId == id) {
                    activeSoundIds.remove(soundId);
                    break;
                }
            }
        }
    }

}
