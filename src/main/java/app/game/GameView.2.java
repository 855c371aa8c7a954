package app.game;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.SoundPool;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cards.Card;
import app.core.AppHelper;
import com.ralvenex.itw.itwtexasholdemhd.R;
import app.util.Log2;
import app.tordedex.TordeDex;
import app.tordedex.ChipSprite;
import app.tordedex.Sprite;
import app.tordedex.Stage;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import app.secrets.ActionButton;
import app.poker.game.NetworkHub;
import app.poker.game.SpriteRects;

/**
 * SurfaceView that paints the poker table. Every draw method writes to the canvas field, which
 * holds a canvas only inside render() between lockCanvas and unlockCanvasAndPost, so those methods
 * must run only from render().
 */
public class GameView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Rotation pivots are divided by these factors before they are handed to the draw matrix.
     */
    private static float scaleX = 1.0f;
    private static float scaleY = 1.0f;

    private long startTime = 0;

    public int counter = 0;

    private final String packageName = AppHelper.context.getPackageName();
    private ProgressDialog progressDialog = null;

    private boolean running = true;

    private int frameIndex = 0;

    public long elapsedMillis = 0;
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

    private final List<String> messageQueue = new LinkedList<String>();

    public static Bitmap backgroundBitmap2 = null;
    public static Bitmap betChipBitmap = null;
    public static Bitmap arrowBitmap = null;
    public static Bitmap actionMarkerBitmap = null;
    public static Bitmap allInMarkBitmap = null;
    public static Bitmap bitmapSlot10 = null;
    public static Bitmap activeAvatarBitmap = null;
    public static Bitmap bitmapSlot13 = null;
    public static Bitmap badgeSprite = null;

    public final TordeDex assets;
    public boolean actionPending;
    public boolean dialogShown;
    
    public SoundPool[] soundPools;
    public long[] soundIds;
    public SparseArray<SparseIntArray> seatBets;
    public SparseArray<int[]> seatCards;
    public  ActionButton foldButton, callButton, raiseButton, checkButton, allInButton;

    /**
     * Scratch rectangles reused by every sprite draw. The draw loops declare a local srcRect that
     * shadows this field, so this.srcRect is the scratch copy and a plain srcRect is the
     * sprite-sheet cell.
     */
    private Rect srcRect;
    private Rect dstRect;

    private Matrix drawMatrix;
    public boolean bettingOpen, forcedRaise, blinkOn, bankIconHidden, needsRedraw;
    public int [] activeIndices, counters;
    public boolean animating;
    public int actionCount2;
    public boolean isBonusActive;
    public int breakSecondsLeft;
    public int bombTotal;
    public Card [] seats;
    public ArrayList<Card> seatList;
    public int  alpha;

    public boolean gameOver = false;
    public boolean [] allIn, flagged;
    public Sprite[] actors;
    public Sprite[][] actorGrid;
    public boolean [][] cardVisible;
    public ChipSprite [][] balls;
    public ArrayList<ArrayList<ChipSprite>> betChipStacks;
    public int bet, currentBet, gameState;
    public boolean dealing;
    private TordeDex.Vec2 cursor, rightEffect;

    // seats whose cards are drawn after the regular seat loops
    ArrayList<Integer> revealedSeats;
    public boolean resultShown;

    public final int [] cardSizes;
    /**
     * Each row is {running flag, start time in ms, tick interval in ms}, as filled in by startTurn
     * (row 6) and startBreakTimer (row 18).
     */
    public long [][] timers;

    public final Object lock;
    public Stage stage;
    public int actionCount;

    public int roundCount;
    public int raiseAmount;
    public int minRaise;

    /**
     * Draws seat markers, then each seat's cards face up or face down, then the cards of
     * revealedSeats last so they sit on top.
     */
    public void drawTable() {
        resetPaint();

        // Returns before canvas.save(), so restore() is never called without a matching save.
        if(NetworkHub.alpha == 255) {
            return;
        }

        canvas.save();

        for(int i = 0; i < seatList.size(); i++) {
            Rect srcRect = SpriteRects.bannerRect;
            // Integer half size taken by shift, so odd sizes round down: a width of 61 gives 30.
            float hw = srcRect.width() >> 1;
            float hh = srcRect.height() >> 1;

            if(blinkOn && allIn[i]) {
                this.srcRect.set(srcRect);
                this.srcRect.offsetTo((int)(actors[i].getX() - hw), (int)(actors[i].getY() - hh));

                drawMatrix.reset();
                // The pivot is the sprite centre, so the sprite turns in place instead of around
                // the canvas origin.
                drawMatrix.setRotate(actors[i].getAngle(), (this.srcRect.left + hw) / scaleX, (this.srcRect.top + hh) / scaleY);
                // setMatrix replaces the whole transform, so baseMatrix has to be concatenated
                // again after every rotation.
                canvas.setMatrix(drawMatrix);
                if(drawingEnabled)
                    canvas.concat(baseMatrix);

                canvas.drawBitmap(allInMarkBitmap, srcRect, this.srcRect, paint);
            }
        }

        for(int i = 0; i < seatList.size(); i++) {
            Rect srcRect = SpriteRects.iconRect;
            float hw = srcRect.width() >> 1;
            float hh = srcRect.height() >> 1;

            // The sheet is a grid with ranks as columns and suits as rows: rank 3 with 40 px cells
            // starts 120 px right of the first cell.
            this.srcRect.left = srcRect.left + seatList.get(i).getRank() * srcRect.width();
            this.srcRect.top = srcRect.top + seatList.get(i).getSuit() * srcRect.height();

            this.srcRect.right = this.srcRect.left + srcRect.width();
            this.srcRect.bottom = this.srcRect.top + srcRect.height();

            this.dstRect.set(this.srcRect);
            this.dstRect.offsetTo((int)(actors[i].getX() - hw), (int)(actors[i].getY() - hh));

            drawMatrix.reset();
            drawMatrix.setRotate(actors[i].getAngle(), (this.dstRect.left + hw) / scaleX, (this.dstRect.top + hh) / scaleY);
            canvas.setMatrix(drawMatrix);
            if(drawingEnabled)
                canvas.concat(baseMatrix);

            canvas.drawBitmap(actionMarkerBitmap, this.srcRect, this.dstRect, paint);
        }

        for(int i = 0; i < 8; i++) {
            // Bucket and player lookups use the raw index i, while flagged, cardVisible and
            // actorGrid use the mapped index j.
            int j = NetworkHub.passThrough(i);

            if(NetworkHub.findEntry.getPlayerId(i) != 0 && !flagged[j]) {
                for(int k = 0; k < NetworkHub.findEntry.getBucket(i).getCount(); k++) {

                    if(blinkOn && cardVisible[j][k]) {
                        Rect srcRect = SpriteRects.panelRect;
                        float hw = srcRect.width() >> 1;
                        float hh = srcRect.height() >> 1;

                        this.srcRect.set(srcRect);
                        this.srcRect.offsetTo((int)(actorGrid[j][k].getX() - hw), (int)(actorGrid[j][k].getY() - hh));

                        drawMatrix.reset();
                        drawMatrix.setRotate(actorGrid[j][k].getAngle(), (this.srcRect.left + hw) / scaleX, (this.srcRect.top + hh) / scaleY);
                        canvas.setMatrix(drawMatrix);
                        if(drawingEnabled)
                            canvas.concat(baseMatrix);

                        canvas.drawBitmap(allInMarkBitmap, srcRect, this.srcRect, paint);
                    }
                }
            }
        }

        for(int i = 0; i < 8; i++) {
            int j = NetworkHub.passThrough(i);

            if(NetworkHub.findEntry.getPlayerId(i) != 0 && !flagged[j]) {
                for(int k = 0; k < NetworkHub.findEntry.getBucket(i).getCount(); k++) {

                    // && binds tighter than ||, so this is (own seat and betting closed) or
                    // animating or (forced raise on activeIndices[0]). The outer check already
                    // requires !flagged[j], so the middle clause holds whenever animating is true.
                    if(i == NetworkHub.alpha && !bettingOpen || animating && !flagged[j] || (forcedRaise && j == activeIndices[0])) {
                        Rect srcRect = SpriteRects.tabActiveRect;
                        float hw = srcRect.width() >> 1;
                        float hh = srcRect.height() >> 1;

                        float a = actorGrid[j][k].getAngle();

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

                        this.srcRect.left = srcRect.left + ((Card) NetworkHub.findEntry.getBucket(i).getCards().get(k)).getRank() * srcRect.width();
                        this.srcRect.top = srcRect.top + ((Card) NetworkHub.findEntry.getBucket(i).getCards().get(k)).getSuit() * srcRect.height();

                        this.srcRect.right = this.srcRect.left + srcRect.width();
                        this.srcRect.bottom = this.srcRect.top + srcRect.height();

                        this.dstRect.set(this.srcRect);
                        this.dstRect.offsetTo((int)(actorGrid[j][k].getX() - hw), (int)(actorGrid[j][k].getY() - hh));

                        drawMatrix.reset();
                        drawMatrix.setRotate(a, (this.dstRect.left + hw) / scaleX, (this.dstRect.top + hh) / scaleY);
                        canvas.setMatrix(drawMatrix);
                        if(drawingEnabled)
                            canvas.concat(baseMatrix);

                        canvas.drawBitmap(actionMarkerBitmap, this.srcRect, this.dstRect, paint);
                    }
                    else{
                        // Face-down branch: the whole tab cell is drawn with no rank or suit
                        // offset.
                        Rect srcRect = SpriteRects.tabRect;
                        float hw = srcRect.width() >> 1;
                        float hh = srcRect.height() >> 1;

                        this.srcRect.set(srcRect);
                        this.srcRect.offsetTo((int)(actorGrid[j][k].getX() - hw), (int)(actorGrid[j][k].getY() - hh));

                        drawMatrix.reset();
                        drawMatrix.setRotate(actorGrid[j][k].getAngle(), (this.srcRect.left + hw) / scaleX, (this.srcRect.top + hh) / scaleY);
                        canvas.setMatrix(drawMatrix);
                        if(drawingEnabled)
                            canvas.concat(baseMatrix);

                        canvas.drawBitmap(actionMarkerBitmap, srcRect, this.srcRect, paint);
                    }
                }
            }
        }

        // These ids go straight into getBucket and actorGrid without passThrough. Only the seat
        // equal to NetworkHub.alpha is drawn face up.
        for(int i = 0; i < revealedSeats.size(); i++) {
            int id = revealedSeats.get(i);

            for(int k = 0; k < NetworkHub.findEntry.getBucket(id).getCount(); k++) {

                if(id == NetworkHub.alpha) {
                    Rect srcRect = SpriteRects.tabActiveRect;
                    float hw = srcRect.width() >> 1;
                    float hh = srcRect.height() >> 1;

                    this.srcRect.left = srcRect.left + ((Card) NetworkHub.findEntry.getBucket(id).getCards().get(k)).getRank() * srcRect.width();
                    this.srcRect.top = srcRect.top + ((Card) NetworkHub.findEntry.getBucket(id).getCards().get(k)).getSuit() * srcRect.height();

                    this.srcRect.right = this.srcRect.left + srcRect.width();
                    this.srcRect.bottom = this.srcRect.top + srcRect.height();

                    this.dstRect.set(this.srcRect);
                    this.dstRect.offsetTo((int)(actorGrid[id][k].getX() - hw), (int)(actorGrid[id][k].getY() - hh));

                    drawMatrix.reset();
                    drawMatrix.setRotate(actorGrid[id][k].getAngle(), (this.dstRect.left + hw) / scaleX, (this.dstRect.top + hh) / scaleY);
                    canvas.setMatrix(drawMatrix);
                    if(drawingEnabled)
                        canvas.concat(baseMatrix);

                    canvas.drawBitmap(actionMarkerBitmap, this.srcRect, this.dstRect, paint);
                }
                else{
                    Rect srcRect = SpriteRects.tabRect;
                    float hw = srcRect.width() >> 1;
                    float hh = srcRect.height() >> 1;

                    this.srcRect.set(srcRect);
                    this.srcRect.offsetTo((int)(actorGrid[id][k].getX() - hw), (int)(actorGrid[id][k].getY() - hh));

                    drawMatrix.reset();
                    drawMatrix.setRotate(actorGrid[id][k].getAngle(), (this.srcRect.left + hw) / scaleX, (this.srcRect.top + hh) / scaleY);
                    canvas.setMatrix(drawMatrix);
                    if(drawingEnabled)
                        canvas.concat(baseMatrix);

                    canvas.drawBitmap(actionMarkerBitmap, srcRect, this.srcRect, paint);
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
    public int occupySeat(final long id) {
        int seatNumber = -1;

        for(int i = 0; i < 8; i++) {
            if(soundIds[i] == -1) {
                seatNumber = i;

                soundIds[i] = id;

                // The cast keeps only the low 32 bits of id.
                loadSoundsAsync((int)id);

                break;
            }
        }

        return seatNumber;
    }

    /**
     * Draws the five bet chips of each occupied seat, then the chip stacks. Nothing is drawn
     * unless a deal is in progress.
     */
    public void drawBetChips() {
        resetPaint();

        if(NetworkHub.alpha == 255 || !dealing) {
            return;
        }

        canvas.save();

        for(int i = 0; i < 8; i++) {
            if(assets.isSeatEmpty(i)) {
                continue;
            }

            // Each seat always has exactly five chip sprites, so balls[i] needs at least five
            // entries.
            for(int j = 0; j < 5; j++) {
                Rect srcRect = SpriteRects.chipRect;
                float hw = srcRect.width() >> 1;
                float hh = srcRect.height() >> 1;

                this.srcRect.set(srcRect);
                // The chip frame picks a column in the sheet: frame 2 with 24 px cells shifts the
                // source 48 px right.
                this.srcRect.offset(srcRect.width() * balls[i][j].getFrame(), 0);

                this.dstRect.set(this.srcRect);
                this.dstRect.offsetTo((int) (balls[i][j].getX() - hw), (int) (balls[i][j].getY() - hh));

                drawMatrix.reset();
                // The angle is zero, but the matrix is still set so that baseMatrix is applied the
                // same way as for rotated sprites.
                drawMatrix.setRotate(0, (this.dstRect.left + hw) / scaleX, (this.dstRect.top + hh) / scaleY);
                canvas.setMatrix(drawMatrix);
                if(drawingEnabled)
                    canvas.concat(baseMatrix);

                canvas.drawBitmap(betChipBitmap, this.srcRect, this.dstRect, paint);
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
                ChipSprite loc = chips.get(j);

                Rect srcRect = SpriteRects.chipRect;
                float hw = srcRect.width() >> 1;
                float hh = srcRect.height() >> 1;

                this.srcRect.set(srcRect);
                this.srcRect.offset(srcRect.width() * loc.getFrame(), 0);

                this.dstRect.set(this.srcRect);
                this.dstRect.offsetTo((int) (loc.getX() - hw), (int) (loc.getY() - hh));

                drawMatrix.reset();
                drawMatrix.setRotate(0, (this.dstRect.left + hw) / scaleX, (this.dstRect.top + hh) / scaleY);
                canvas.setMatrix(drawMatrix);
                if(drawingEnabled)
                    canvas.concat(baseMatrix);

                canvas.drawBitmap(betChipBitmap, this.srcRect, this.dstRect, paint);
            }
        }

        // reset matrix and restore the canvas state
        canvas.setMatrix(baseMatrix);
        canvas.restore();
    }

    /**
     * Turns the seats toward the player whose turn it is. If that is the local seat, shows the
     * action buttons for the message code and starts the turn timer.
     */
    public void startTurn(final int index, final int message) {
        final int bias = 8;

        this.assets.alignSeatAngles(NetworkHub.passThrough(index), bias);

        // This sets the view's own alpha field, not NetworkHub.alpha.
        alpha = index;

        if(NetworkHub.alpha == index) {
        	
            // Code 6 shows fold, check and all-in. Code 7 shows fold, call and all-in. Code 8
            // shows fold, call, raise and all-in. Code 9 shows fold and check. Any other code
            // shows nothing new.
            switch(message) {
                case 6: {
                    foldButton.setVisible(true);
                    checkButton.setVisible(true);
                    allInButton.setVisible(true);
                }
                break;

                case 7: {
                    foldButton.setVisible(true);
                    callButton.setVisible(true);
                    allInButton.setVisible(true);
                }
                break;

                case 8: {
                    foldButton.setVisible(true);
                    callButton.setVisible(true);
                    raiseButton.setVisible(true);
                    allInButton.setVisible(true);
                }
                break;

                case 9: {
                    foldButton.setVisible(true);
                    checkButton.setVisible(true);
                }
                break;
            }

            // Enables all five buttons. Which ones can be seen was already decided by the switch
            // above.
            refreshButtons();

            // Both counters start from the same turn time.
            this.bombTotal = this.breakSecondsLeft = (int)NetworkHub.findEntry.getTurnTime();

            if (!gameOver) {
                this.timers[6][0] = 1;
                this.timers[6][1] = System.currentTimeMillis();
                this.timers[6][2] = 1000;
                isBonusActive = true;
            }

        }
        else{
            // Stops the turn timer when it is another player's turn.
            this.timers[6][0] = 0;

            resetRound2();
        }
    }

    public void drawTimerIcons() {
        resetPaint();

        if(dialogShown) {
            srcRect.set(SpriteRects.timerIconRect);
            srcRect.offsetTo(SpriteRects.timerIconPos.x, SpriteRects.timerIconPos.y);

            canvas.drawBitmap(bitmapSlot13, SpriteRects.timerIconRect, srcRect, paint);
        }

        if (NetworkHub.findEntry.getBucket(NetworkHub.alpha).hasBadge() && !bankIconHidden) {
            this.srcRect.set(SpriteRects.badgeRect);
            this.srcRect.offsetTo(SpriteRects.badgePos.x, SpriteRects.badgePos.y);

            canvas.drawBitmap(badgeSprite, SpriteRects.badgeRect, this.srcRect, paint);
        }
    }

    /**
     * Marks seat as the one to act. For a forced deal to a seat other than the local one, that
     * seat receives the first two cards, so cards must then hold at least two entries.
     */
    public void prepareDeal(boolean forced, int seat, Card[] cards) {
        this.forcedRaise = forced;
        this.actionCount2 = 1;
        this.activeIndices[0] = seat;

        // hand the two cards to another seat
        if(forced && seat != NetworkHub.alpha) {
            NetworkHub.findEntry.getBucket(seat).addCard(cards[0]);
            NetworkHub.findEntry.getBucket(seat).addCard(cards[1]);
        }

        postEvent(3L, 2);
    }

    /**
     * Draws one frame. Does nothing while the surface is missing or not ready, or while frameIndex
     * is above zero.
     */
    public void render() {
        if(holder == null || !surfaceReady || frameIndex > 0) {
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

        // Table layers are drawn only while running is false. Draw order sets stacking, so later
        // calls appear on top.
        if(!running) {
            switch(gameState) {
                case 0:
                case 1: {
                    drawTable();
                    drawBetChips();
                    drawPointers();

                    assets.draw(canvas, paint);

                    drawLabels();
                    drawCells();
                    drawSeats();

                    drawRotatedSprite();
                    drawPot();

                    drawSeats2();
                }
                break;

                case 2: {
                    drawBreakCountdown();
                }
                break;
            }

            // draw common
            drawLayers(gameState);

            drawTimerIcons();
            redraw();
            drawHighlight();
        }

        // Reached only after a successful lock, so every locked canvas is posted.
        holder.unlockCanvasAndPost(canvas);
        // Cleared so that no draw method keeps using a canvas that has already been posted.
        canvas = null;
    }

    public void refreshButtons() {
        foldButton.setEnabled(true);
        callButton.setEnabled(true);
        raiseButton.setEnabled(true);
        checkButton.setEnabled(true);
        allInButton.setEnabled(true);
    }

    /**
     * Draws the panel, name, points and pot text for each occupied seat. The local seat uses the
     * active panel and dark text.
     */
    public void drawSeats() {
        resetPaint();

        for(int i = 0; i < 8; i++) {
            if(NetworkHub.findEntry.isVacant(i)) {
                continue;
            }

            // draw seat panel
            srcRect.set(SpriteRects.seatPanelRect);
            srcRect.offsetTo(SpriteRects.mapPoints[i].x, SpriteRects.mapPoints[i].y);

            canvas.drawBitmap(i == NetworkHub.alpha ? activeAvatarBitmap: bitmapSlot10, SpriteRects.seatPanelRect, srcRect, paint);

            // calc seat index
            int index = i;
            // The mapped index is used only to look up the player. All other per-seat data uses i.
            index = NetworkHub.passThrough(index);

            String nickname;
            long value;

            l2.Player player = NetworkHub.getPlayer(NetworkHub.findEntry.getPlayerId(index));

            if(NetworkHub.findEntry.isHuman(i)) {
                if(!gameOver) {
                    nickname = player.getName();
                }
                else{
                    nickname = activity.getString(R.string.games_player_nickname);
                }
            }
            else{
                if(gameOver) {
                    nickname = nicknameOf(NetworkHub.findEntry.lastValues[i]);
                }
                else{
                    nickname = activity.getString(R.string.games_ai_nickname);
                }
            }

            srcRect.set(SpriteRects.mapPoints[i].x + SpriteRects.nameRect.left, SpriteRects.mapPoints[i].y + SpriteRects.nameRect.top,
                    SpriteRects.mapPoints[i].x + SpriteRects.nameRect.left + SpriteRects.nameRect.width(), SpriteRects.mapPoints[i].y + SpriteRects.nameRect.top + SpriteRects.nameRect.height());

            paint.setTextSize(16.0f);
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setColor(i == NetworkHub.alpha ? Color.argb(0xff, 0x00, 0x00, 0x00): Color.argb(0xff, 0xff, 0xff, 0xff));
            // Text at size 16 is placed on a baseline 12 px below the top of its box.
            canvas.drawText(nickname, srcRect.left, srcRect.top + 12, paint);

            String pointString = null;

            if(!gameOver) {
                // While the game runs, dirty data or a virtual seat shows a placeholder instead of
                // a number.
                if(NetworkHub.findEntry.dirty || NetworkHub.findEntry.isVirtual(i)) {
                    pointString = Log2.context.getString(R.string.games_point_virtual);
                }
                else{
                    if(NetworkHub.findEntry.isHuman(i)) {
                        value = player.getPoints();
                    }
                    else{
                        value = NetworkHub.findEntry.values[i];
                    }

                    pointString = String.format(Log2.context.getString(R.string.games_point_player), value);
                }
            }
            else{ // gameOver
                if(NetworkHub.findEntry.isHuman(i)) {
                    value = player.getPoints();
                }
                else{
                    value = NetworkHub.findEntry.values[i];
                }

                pointString = String.format(Log2.context.getString(R.string.games_point_player), value);
            }

            srcRect.set(SpriteRects.mapPoints[i].x + SpriteRects.pointsRect.left, SpriteRects.mapPoints[i].y + SpriteRects.pointsRect.top,
                    SpriteRects.mapPoints[i].x + SpriteRects.pointsRect.left + SpriteRects.pointsRect.width(), SpriteRects.mapPoints[i].y + SpriteRects.pointsRect.top + SpriteRects.pointsRect.height());

            paint.setTextSize(16.0f);
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setColor(i == NetworkHub.alpha ? Color.argb(0xff, 0x00, 0x00, 0x00): Color.argb(0xff, 0xff, 0xff, 0xff));
            canvas.drawText(pointString, srcRect.left, srcRect.top + 12, paint);

            pointString = String.format(Log2.context.getString(R.string.games_point_pot), counters[i]);

            srcRect.set(SpriteRects.mapPoints[i].x + SpriteRects.potRect.left, SpriteRects.mapPoints[i].y + SpriteRects.potRect.top,
                    SpriteRects.mapPoints[i].x + SpriteRects.potRect.left + SpriteRects.potRect.width(), SpriteRects.mapPoints[i].y + SpriteRects.potRect.top + SpriteRects.potRect.height());

            paint.setTextSize(16.0f);
            paint.setTextAlign(Paint.Align.LEFT);
            // Pot text uses its own colour pair, so it stands apart from the name and points.
            paint.setColor(i == NetworkHub.alpha ? Color.argb(0xff, 0x00, 0x03, 0xff): Color.argb(0xff, 0xff, 0xfc, 0x00));
            canvas.drawText(pointString, srcRect.left, srcRect.top + 12, paint);
        }
    }

    /**
     * After a game over, starts the break countdown with a one-second tick. Otherwise ends any
     * break at once.
     */
    public void startBreakTimer() {
        if(gameOver) {
            sendMessage(203, 0, 0);

            // Held in milliseconds: 30 break seconds become 30000.
            breakSecondsLeft = AppHelper.breakSeconds * 1000;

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
        String breakPrompt = String.format(activity.getString(R.string.games_take_break_countdown), breakSecondsLeft / 1000);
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

        if(actionPending) {
            stopGame();
        }
    }
    
}
