package app.game;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.SoundPool;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import app.tordedex.TordeDex;
import app.tordedex.Button2;
import app.tordedex.ChipSprite;
import app.tordedex.Sprite;
import app.tordedex.Stage;
import cards.Card;
import com.ralvenex.itw.itwtexasholdemhd.GameActivity;
import app.core.AppHelper;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Random;
import net.ServerConnection;
import app.poker.game.NetworkHub;
import app.poker.game.SpriteRects;
import app.secrets.ActionButton;

/**
 * GameView - the game SurfaceView.
 *
 * Drives the timed table animations, the seat sounds and the touch input,
 * and reports user actions to the host through a Messenger.
 */
public class GameView extends SurfaceView implements SurfaceHolder.Callback {

    // Scale factors between screen pixels and virtual coordinates
    private static float scaleX = 1.0F;
    private static float scaleY = 1.0F;

    // ── Game state ───────────────────────────────────────────────────
    public boolean animating;
    public boolean tableReady;
    public boolean showingCards;
    public boolean blinkOn;
    public boolean breakActive;
    public int     actionCount2;
    public int     roundType;
    public int     breakSecondsLeft;
    public int     bombTotal;
    public int     activeCount;
    public boolean callAllowed;
    public boolean foldAllowed;
    public long    lastTouchTime;
    public int     bet;
    public int     turnState;
    public int     currentBet;
    public boolean waiting;
    public boolean bettingOpen;
    public int     roundState;
    public int     roundState2;
    public int     blindLevel;
    public int     lastValue;
    public int     attackPhase;
    public int     animStep2;
    public boolean needsRedraw;

    // ── Screen/surface state ─────────────────────────────────────────
    private long                startTime        = 0L;
    private byte                state            = 0;
    public int                  counter          = 0;
    private ProgressDialog      progressDialog   = null;
    private boolean             running          = true;
    private int                 frameIndex       = 0;
    public long                 elapsedMillis    = 0L;
    public int                  frame            = 0;
    public int                  activeIndex      = 0;
    public String               message          = null;
    private SurfaceHolder       holder           = null;
    private boolean             surfaceReady     = false;
    private final Matrix        baseMatrix       = new Matrix();
    private final Paint         paint            = new Paint();
    private Canvas              canvas           = null;
    private Activity            activity         = null;
    private Messenger           messenger        = null;

    // ── Core references ──────────────────────────────────────────────
    private TordeDex.Vec2 cursor;
    public final Object lock;
    public final TordeDex assets;

    // ── Sound ────────────────────────────────────────────────────────
    public SoundPool[] soundPools;
    public long[] soundIds;
    /** Number of sound variants per result, keyed by player token. */
    public SparseArray<int[]> seatCards;

    // ── UI buttons ───────────────────────────────────────────────────
    public ActionButton
            foldButton, callButton, raiseButton,
            checkButton, allInButton,
            actionButton6, actionButton7,
            chatButton;

    // ── Card / seat state ────────────────────────────────────────────
    public Card[]     seats;
    public Sprite[]   actors;
    public Sprite[][] actorGrid;
    public boolean[]  active;
    public boolean[]  flagged;
    public int[]      counters;

    // ── Chip / bet display ───────────────────────────────────────────
    public ChipSprite[][] balls;
    public ArrayList<ArrayList<ChipSprite>> betChipStacks;

    public Sprite  dealSprite;
    public Sprite  animator;
    public Button2 arrowView;
    public Button2 chipStackC;
    public Stage   stage;
    public int     alpha;
    public int[]   blastLevels;
    ArrayList<Integer> pendingIds;
    public boolean gameOver;
    public int     actionCount;
    public boolean[] buttonHeld;
    public int[]   activeIndices;
    public Card[][] cache;
    public int     gameState;
    public final int[] cardSizes;
    public int     frameSpeed;
    public int     animState;
    public int     fps;
    public int     cardIndex;
    public boolean handshakeDone;
    public long[][] timers;

    public void runTimers() {

        long now = System.currentTimeMillis();

        if (this.state == 0) {
            if (now - this.startTime > 8000L) {
                this.state = 1;
                this.sendMessage(201, 0, 0);
            }
        } else if (this.state == 1 && now - this.startTime > (8000 + AppHelper.gameBannerTime * 1000)) {
            this.state = 2;
            this.sendMessage(202, 0, 0);
        }

        long now2;
        for (int timerIdx = 0; timerIdx < 20; ++timerIdx) {
            now2 = System.currentTimeMillis();

            if (this.timers[timerIdx][0] != 0L && now2 - this.timers[timerIdx][1] >= this.timers[timerIdx][2]) {
                switch (timerIdx)
                {
                    case 1:
                        if (gameOver == true) {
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
                                NetworkHub.instance.send(line);
                            }
                        }
                        break;
                    case 2:
                        this.render();
                        break;
                    case 3:
                    {
                        NetworkHub.pollMessages();
                        String[] midMessage = null;
                        LinkedList midQueue = NetworkHub.priorityQueueMid;
                        synchronized (midQueue)
                        {
                            if (!NetworkHub.gtimerActive && !midQueue.isEmpty())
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
                        NetworkHub.gtimerActive = false;
                        if (this.actionCount != 0) {
                            this.onIdle();
                        }
                        this.actionCount = 0;
                        break;
                    case 5:
                        this.releaseSprites();
                        break;
                    case 6:
                        if (this.breakSecondsLeft <= 1000) {
                            this.timers[6][0] = 0L;
                            this.resetRound2();
                            this.onMenuAction(1, 0);
                        } else {
                            this.breakSecondsLeft -= 1000;

                            for (int level = this.activeCount; level >= 1; --level) {
                                if (this.breakSecondsLeft <= this.bombTotal * level / 3 && this.activeCount != level) {
                                    this.setBombState(level);
                                    break;
                                }
                            }

                            this.currentBet += 1000;
                            if (this.currentBet >= this.bet) {
                                this.currentBet = 0;
                                this.aiAction(1, 0, 0);
                            }
                        }
                        break;
                    case 7:
                        if (this.breakSecondsLeft <= 1000) {
                            this.timers[7][0] = 0L;
                            this.resetRound2();
                            this.resetTable(false);
                        } else {
                            this.breakSecondsLeft -= 1000;

                            for (int level = this.activeCount; level >= 1; --level) {
                                if (this.breakSecondsLeft <= this.bombTotal * level / 3 && this.activeCount != level) {
                                    this.setBombState(level);
                                    break;
                                }
                            }
                        }
                        break;
                    case 8:
                        this.updateHud();
                        break;
                    case 9:
                        this.updateBombPhase();
                        break;
                    case 10:
                        this.waitChipsDone();
                        break;
                    case 11:
                        this.advancePhase();
                        break;
                    case 12:
                        this.waitCardsDone();
                        break;
                    case 13:
                        this.updateSeatHighlight();
                        break;
                    case 14:
                        this.updateLaunch();
                        break;
                    case 15:
                        this.updateBlink();
                        break;
                    case 16:
                        this.runDealAnimation();
                        break;
                    case 17:
                        this.timers[17][0] = 0L;
                        NetworkHub.gtimerActive = false;
                        break;
                    case 18:
                        if (GameActivity.paused){
                            return;
                        }

                        if (this.breakSecondsLeft <= 1000) {
                            this.timers[18][0] = 0L;
                            this.resetRound2();
                            this.endBreak();
                        } else {
                            this.breakSecondsLeft -= 1000;
                        }
                        break;
                    case 19:
                        this.foldAllowed = true;
                        this.endTurn();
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

        int winnerHit = this.chatButton.hitTest(x, y, action);
        if (winnerHit == 1) {
            hitActionCode = this.chatButton.getActionCode();
        }

        if (hitActionCode == -1L && this.gameState == 0) {
            winnerHit = this.foldButton.hitTest(x, y, action);
            if (winnerHit == 1) {
                hitActionCode = this.foldButton.getActionCode();
            } else {
                winnerHit = this.callButton.hitTest(x, y, action);
                if (winnerHit == 1) {
                    hitActionCode = this.callButton.getActionCode();
                } else {
                    winnerHit = this.raiseButton.hitTest(x, y, action);
                    if (winnerHit == 1) {
                        hitActionCode = this.raiseButton.getActionCode();
                    } else {
                        winnerHit = this.checkButton.hitTest(x, y, action);
                        if (winnerHit == 1) {
                            hitActionCode = this.checkButton.getActionCode();
                        } else {
                            winnerHit = this.allInButton.hitTest(x, y, action);
                            if (winnerHit == 1) {
                                hitActionCode = this.allInButton.getActionCode();
                            } else {
                                winnerHit = this.actionButton6.hitTest(x, y, action);
                                if (winnerHit == 1) {
                                    hitActionCode = this.actionButton6.getActionCode();
                                } else {
                                    winnerHit = this.actionButton7.hitTest(x, y, action);
                                    if (winnerHit == 1) {
                                        hitActionCode = this.actionButton7.getActionCode();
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
    public void beginSeatAction(int seatIdx, int result, int betValue) {
        NetworkHub.gtimerActive = true;
        this.blindLevel = NetworkHub.passThrough(seatIdx);
        this.lastValue = result;
        this.attackPhase = betValue;
        this.animStep2 = 0;
        this.timers[13][0] = 1L;
        this.timers[13][1] = System.currentTimeMillis();
        this.timers[13][2] = 30L;
    }


    public void waitCardsDone() {

        for (int sp = 0; sp < 5; ++sp) {
            if (this.actors[sp].isMoving())
            {
                return;
            }
        }

        this.timers[12][0] = 0L;
        NetworkHub.gtimerActive = false;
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
        } else if (AppHelper.muted == false && AppHelper.soundOn == true && this.frameIndex <= 0) {
            HashMap<Long, Integer> map = AppHelper.soundIdMap;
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


    public void waitChipsDone() {

        for (int s = 0; s < 8; ++s) {
            if (this.active[s]
                    && (this.actorGrid[s][0].isMoving() || this.actorGrid[s][1].isMoving())) {
                return;
            }
        }

        this.bettingOpen = false;
        this.timers[10][0] = 0L;
        NetworkHub.gtimerActive = false;
    }

    public void finishSeatAction() {
        this.blastLevels[this.blindLevel] = this.lastValue;
        if (this.lastValue == 1) {
            this.flagged[this.blindLevel] = true;
            this.pendingIds.add(this.blindLevel);
            this.timers[14][0] = 1L;
            this.timers[14][1] = System.currentTimeMillis();
            this.timers[14][2] = 30L;
            this.assets.setBodyAction(this.blindLevel, 8, false);
        } else {
            if (this.lastValue == 3 | this.lastValue == 4 | this.lastValue == 5 ) {
                this.distributeChips(this.blindLevel, this.attackPhase - this.counters[this.blindLevel]);
                NetworkHub.findEntry.x = this.attackPhase;
            }

            NetworkHub.gtimerActive = false;
        }

        this.playSeatSound(this.blindLevel, this.resolveResult(this.lastValue), 1);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        this.onSizeChanged2(w, h);
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (this.running == true) {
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
                this.endTurn();
            }
        }

        int touchAction = event.getAction();
        if (touchAction == 0) {
            this.sendMessage(1013, 0, 0);
        }

        return true;
    }


    /**
     * Processes the flags packed in elapsedMillis and posts the matching messages.
     * Returns false if no flag is set or the flags are blocked.
     */
    public boolean processPendingFlags() {

        if (this.elapsedMillis == 0L) {
            return false;
        } else if ((this.elapsedMillis & 0x2000000L) != 0L && this.callAllowed == true) {
            return false;
        } else {
            this.handshakeDone = false;
            this.clearStats();
        }

        if ((this.elapsedMillis & 0x1000000L) != 0L) {
            this.postMessage("" + ServerConnection.formatCommand(1017L) + "\u001f" + 2);
        }
        this.postMessage("" + ServerConnection.formatCommand(3005L) + "\u001f"
                + NetworkHub.roomNumber + "\u0001" + NetworkHub.alpha);

        switch (this.frame) {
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

        if ((this.elapsedMillis & 0x4000000L) == 0L) {
            if ((this.elapsedMillis & 0x8000000L) != 0L) {
                this.sendMessage(1011, 0, 0);
            } else if ((this.elapsedMillis & 0x10000000L) != 0L) {
                if (this.frame == 4) {
                    LinkedList queue = NetworkHub.priorityQueueMid;
                    synchronized (queue)
                    {
                        queue.notify();
                    }

                    queue = NetworkHub.priorityQueueHigh;
                    synchronized (queue) {
                        queue.notify();
                    }
                    NetworkHub.outbox.flush();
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
     * @param optional 0 picks a random variant of the result sound (9000 + 10 * result + n),
     *                 otherwise result is played as the sound id
     */
    protected void playSeatSound( int seat, int result, int optional) {
        if (seat >= 8) return;

        // player's token stored in slot seat
        int playerToken = (int)NetworkHub.findEntry.playerToken[seat];
        int soundId;
        if (optional == 0) {
            if (result == 0) return;
            int seatSoundKey = playerToken;
            if (seatCards.indexOfKey(seatSoundKey) < 0) {
                int base = 9000 + 10 * result;
                soundId = base + 1;   // at least one sample
            } else {
                int base = 9000 + 10 * result;
                Random random = AppHelper.random;
                /* random variant within available samples */
                soundId = base + random.nextInt(seatCards.get(seatSoundKey)[result - 1]) + 1;
            }
        } else
            soundId = result;   // caller-supplied sound ID

        if (soundId == 0) return;
        this.playPooledSound(seat, soundId, playerToken, 2); // 2 plays once
    }

    /* Moves the two sprites of the acting seat according to its role */
    public void updateSeatHighlight() {

        if (this.assets.isBodyActing(this.blindLevel) == true) {


            if (this.animStep2 == 6) {
                int roleId = this.assets.getRoleId(this.blindLevel);

                if (roleId >= 1 && roleId < 4 && this.needsRedraw == false) {
                    this.needsRedraw = true;
                    /* left side */
                    this.assets.locateSeatPoint(this.blindLevel, SpriteRects.bannerPoints[0].x + 3.0F,
                            SpriteRects.bannerPoints[0].y + 5.0F, this.cursor);
                    this.actorGrid[this.blindLevel][0].startAnim(this.cursor.x, this.cursor.y,
                            this.assets.getSeatAngle(this.blindLevel) - 5.0F, 1.0F, 0.8F, 2, 30);
                    this.actorGrid[this.blindLevel][0].setVisible(true);
                    /* right side */
                    this.assets.locateSeatPoint(this.blindLevel, SpriteRects.bannerPoints[1].x - 3.0F,
                            SpriteRects.bannerPoints[1].y + 5.0F, this.cursor);
                    this.actorGrid[this.blindLevel][1].startAnim(this.cursor.x, this.cursor.y,
                            this.assets.getSeatAngle(this.blindLevel) + 5.0F, 1.0F, 0.8F, 2, 30);
                    this.actorGrid[this.blindLevel][1].setVisible(true);

                }

                if (roleId >= 4 && this.needsRedraw == true) {
                    this.needsRedraw = false;
                    this.assets.locateSeatPoint(this.blindLevel, SpriteRects.bannerPoints[0].x,
                            SpriteRects.bannerPoints[0].y, this.cursor);
                    this.actorGrid[this.blindLevel][0].startAnim(this.cursor.x, this.cursor.y,
                            this.assets.getSeatAngle(this.blindLevel), 1.0F, 1.0F, 2, 30);
                    this.actorGrid[this.blindLevel][0].setVisible(true);
                    this.assets.locateSeatPoint(this.blindLevel, SpriteRects.bannerPoints[1].x,
                            SpriteRects.bannerPoints[1].y, this.cursor);
                    this.actorGrid[this.blindLevel][1].startAnim(this.cursor.x, this.cursor.y,
                            this.assets.getSeatAngle(this.blindLevel), 1.0F, 1.0F, 2, 30);
                    this.actorGrid[this.blindLevel][1].setVisible(true);
                }
            }

        } else {
            this.animStep2 = 0;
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
    protected int playPooledSound(int seatIdRoles, int soundId, int friendlyId, int op) {
        long playerKey = friendlyId;
        int slot = this.indexOfPlayer(playerKey);

        if (slot == -1) {
            slot = this.occupySeat(playerKey);
            if (slot == -1) return 0;
            if (this.soundPools[slot] == null) {
                this.loadSound(slot);
            }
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

                if (AppHelper.muted == true || AppHelper.soundOn == false || this.frameIndex > 0) {
                    return 0;
                }

                long key = 0L;
                if (friendlyId > 0) {
                    key = soundId | friendlyId << 16;
                }

                HashMap<Long, Integer> map = AppHelper.soundIdMap;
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


    public void runDealAnimation() {
        switch(this.animState) {
            case 0:
                for (int seat = 0; seat < 8; seat++) {
                    if (this.buttonHeld[seat]) {
                        this.assets.setBodyAction(seat, 4, false);
                    }
                }
                this.animState = 1;
                break;
            case 1:
            {
                boolean acting = false;
                for (int seat = 0; seat < 8; seat++) {
                    if (this.buttonHeld[seat] && this.assets.isBodyActing(seat)) {
                        acting = true;
                        break;
                    }
                }
                if (!acting) {
                    this.animState = 20;
                }
                return;
            }
            case 3:
                for (int stack = 0; stack <= 8; stack++) {
                    for (int chip = 0; chip < this.betChipStacks.get(stack).size(); chip++) {
                        this.assets.locateSeatPoint(this.activeIndices[this.cardIndex], 0.0F, 0.0F, this.cursor);
                        this.cardIndex = (this.cardIndex + 1) % this.actionCount2;
                        Sprite sprite = this.betChipStacks.get(stack).get(chip);
                        TordeDex.Vec2 point = this.cursor;
                        sprite.startFly(point.x, point.y, 2, 30);
                        this.betChipStacks.get(stack).get(chip).setVisible(true);
                    }
                }
                this.animState = 4;
                this.fps = 5;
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
                    this.animState = this.fps;
                }
                break;
            }
            case 5:
                this.timers[16][0] = 0L;
                this.animState = 0;
                this.fps = 20;
                this.cardIndex = 0;
                for (int stack = 0; stack <= 8; stack++) {
                    this.betChipStacks.get(stack).clear();
                }
                this.blinkOn = false;
                this.resumeGame();
                break;
            case 20:
                for (int stack = 0; stack < 8; stack++) {

                    for (int chip = 0; chip < this.betChipStacks.get(stack).size(); chip++) {
                        this.assets.locateSeatPoint(8, AppHelper.random.nextInt(20), AppHelper.random.nextInt(25) - 120, this.cursor);
                        Sprite sprite = this.betChipStacks.get(stack).get(chip);
                        TordeDex.Vec2 point = this.cursor;
                        sprite.startFly(point.x, point.y, 2, 30);
                        this.betChipStacks.get(stack).get(chip).setVisible(true);
                    }
                }

                this.animState = 4;
                this.fps = 3;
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

    public void startDealing(int roundType, Card[] cards) {

        NetworkHub.gtimerActive = true;
        this.roundType = roundType;
        for( int seatToCardIdx = 0; seatToCardIdx < cards.length; seatToCardIdx++) {
            seats[seatToCardIdx] = cards[seatToCardIdx];
        }
        this.lastValue = 1;
        for( int seatToCardIdx2 = 0; seatToCardIdx2 < 8; seatToCardIdx2 += 1) {
            this.blastLevels[seatToCardIdx2] = 0;
        }

        this.alpha = 255;
        this.timers[11][0] = 1L;
        this.timers[11][1] = System.currentTimeMillis();
        this.timers[11][2] = 30L;
    }


    public void handleServerMessage(String[] message) {
        int command = (int)ServerConnection.parseCommand(message[0]);

        if (this.handshakeDone == false) {
            if (command == 3002) {
                this.handshakeDone = true;
            }

        } else {
            if (command == 3502) {
                String[] tokens = message[0].split("\u0001", -1);
                this.assets.setHeadActionById(Long.parseLong(tokens[0]), Integer.parseInt(tokens[1]), false);
            }
        }
    }

}
