package app.game;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import app.tordedex.Sprite;
import app.tordedex.Stage;
import app.core.AppHelper;
import app.poker.game.NetworkHub;
import app.poker.game.SpriteRects;
import app.secrets.ActionButton;
import cards.Card;
import com.ralvenex.itw.itwtexasholdemhd.R;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import app.util.Log2;
import players.Player;

public class GameView extends SurfaceView implements SurfaceHolder.Callback {
	public static Bitmap backgroundBitmap2;
	public static Bitmap betChipBitmap;
	public static Bitmap arrowBitmap;
	public static Bitmap actionMarkerBitmap;
	public static Bitmap backgroundBitmap;
	public static Bitmap bitmapSlot15;
	public static Bitmap badgeSprite;
	private static float scale = 1;
	private final String packageName = AppHelper.appContext.getPackageName();
	private Rect srcRect;
	private Rect dstRect;
	private long startTime = 0;
	public int counter = 0;
	private ProgressDialog progressDialog = null;
	private boolean running = true;
	public String message = null;
	private SurfaceHolder holder = null;
	private boolean surfaceReady = false;
	private final Paint paint = new Paint();
	private Canvas canvas = null;
	private boolean drawingEnabled = false;
	private Activity activity = null;

	private final List<String> messageQueue = new LinkedList<String>();

	public Card[][] cardCache;
	public int[] cardIndexes;
	public int actionCount;
	public boolean[] active;
	public boolean animating;
	public int chipStack;
	public int dealerSeat;
	public int[] seatBets2;
	public boolean gameOver;
	public boolean needsRedraw;
	public int[] counters;
	public Card[] seats;
	public ArrayList<Card> seatList;
	public boolean[] allIn;
	ArrayList<Integer> pendingIds;
	public boolean paused;
	public boolean forcedRaise;
	public boolean showResult;
	public boolean bankIconHidden;
	public int maxBet;
	public int bombCount;
	public int enemySlot;
	public boolean dealing;
	public int roundIndex;
	public int turnSeat;
	public int smallBlind;
	public int bigBlind;
	public int minRaise;
	public int currentBet;
	public boolean betting;
	public ActionButton leftButton;
	public ActionButton rightButton;
	public Stage stage;
	public Sprite potSprite;
	public Sprite cardSprite;
	public Sprite chipStackC;
	public int winnerSeat;
	public int[] seatChips;
	public int handCount;
	public boolean[] buttonHeld;
	public int viewWidth;
	public int viewHeight;
	public int frameCount;

	/**
	 * Draws the eight table positions in two passes, then the centre counter. Seats with a held
	 * button are painted in the second pass, so they lie over every other seat. Needs canvas,
	 * srcRect and dstRect assigned before it runs.
	 */
	public void drawSeats2() {
		resetPaint();

		// Nothing, not even the background, is drawn while bankIconHidden is false.
		if (!bankIconHidden) {
			return;
		}
		srcRect.set(SpriteRects.backgroundRect);
		srcRect.offsetTo(SpriteRects.backgroundPoint.x, SpriteRects.backgroundPoint.y);
		canvas.drawBitmap(backgroundBitmap, SpriteRects.backgroundRect, srcRect, paint);
		// seats whose button is not held
		for (int i = 0; i < 8; i++) {
			// A vacant position gets only a marker, placed by the table position i. An occupied
			// one is laid out by the seat that seatOf maps i to.
			if (NetworkHub.findEntry.isVacant(i)) {
				srcRect.set(SpriteRects.markerRect);
				srcRect.offsetTo(SpriteRects.seatPoints[i].x, SpriteRects.seatPoints[i].y);
				canvas.drawBitmap(bitmapSlot15, SpriteRects.markerRect, srcRect, paint);
			} else {
				int seat = NetworkHub.seatOf(i);
				if(!buttonHeld[seat]){
					// The check marker is matched and placed by position i, not by the mapped
					// seat.
					if (i == NetworkHub.alpha) {
						srcRect.set(SpriteRects.checkRect);
						srcRect.offsetTo(SpriteRects.seatPoints[i].x, SpriteRects.seatPoints[i].y);
						canvas.drawBitmap(bitmapSlot15, SpriteRects.checkRect, srcRect, paint);
					}
					String value2;
					String value;
					Player player = NetworkHub.findPlayer(NetworkHub.findEntry.playerIdAt(i));
					if (NetworkHub.findEntry.isHuman(i)) {
						// At game over a human seat shows the generic player nickname instead of
						// its own. AI seats do the reverse: the generic AI name until game over,
						// then the name looked up from lastValues.
						value2 = this.gameOver ? activity.getString(R.string.games_player_nickname) : player.getNickname();
						int number = NetworkHub.findEntry.dirty == true ? NetworkHub.findEntry.indices[i] : (int) (player.getPoints());
						// While findEntry.dirty is set, the virtual-points string is shown and the
						// number picked above is not printed.
						value = (NetworkHub.findEntry.dirty == false ? String.format(Locale.US,
								Log2.context.getString(R.string.games_point_player), number) : Log2.context
								.getString(R.string.games_point_virtual));
					} else {
						value2 = this.gameOver ? nicknameOf(NetworkHub.findEntry.lastValues[i]) : activity
								.getString(R.string.games_ai_nickname);
						// AI points are only revealed at game over.
						value = (this.gameOver ? String.format(Locale.US,
								Log2.context.getString(R.string.games_point_player), NetworkHub.findEntry.values[i])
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
					int srcRect_bottom = ((srcRect.height() - 12) / 2) + srcRect.top + 12;
					canvas.drawText(value2, srcRect.left, srcRect_bottom, paint);
					paint.setTextSize(12);
					paint.setTextAlign(Paint.Align.LEFT);
					paint.setColor(Color.argb(255, 255, 0, 0));
					srcRect.left = SpriteRects.seatPoints[seat].x + SpriteRects.pointsRect.left;
					srcRect.top = SpriteRects.seatPoints[seat].y + SpriteRects.pointsRect.top;
					srcRect.right = srcRect.left + SpriteRects.pointsRect.width();
					srcRect.bottom = srcRect.top + SpriteRects.pointsRect.height();
					int srcRect_bottom2 = ((srcRect.height() - 12) / 2) + srcRect.top + 12;
					canvas.drawText(value, srcRect.left, srcRect_bottom2, paint);
					// Because of the else-if, the dealer badge wins when the dealer seat is also
					// enemySlot.
					if (seat == this.dealerSeat) {
						srcRect.set(SpriteRects.dealerRect);
						srcRect.offsetTo(SpriteRects.seatPoints[seat].x + SpriteRects.badgeOffset.x, SpriteRects.seatPoints[seat].y
								+ SpriteRects.badgeOffset.y);
						canvas.drawBitmap(betChipBitmap, SpriteRects.dealerRect, srcRect, paint);
					} else if (seat == this.enemySlot) {
						srcRect.set(SpriteRects.enemyRect);
						srcRect.offsetTo(SpriteRects.seatPoints[seat].x + SpriteRects.badgeOffset.x, SpriteRects.seatPoints[seat].y
								+ SpriteRects.badgeOffset.y);
						canvas.drawBitmap(betChipBitmap, SpriteRects.enemyRect, srcRect, paint);
					}
					// While animating, a seat with a bet shows seven face-up cards from cardCache:
					// five in the blindOffset row and two in the secondOffset row. So
					// cardCache[seat] must hold at least seven cards.
					if (animating) {
						if (seatBets2[seat] != 0) {
							int left_temp = SpriteRects.blindOffset.x;
							for (int j = 0; j < 5; j++) {
								// Inside the tabActiveRect sheet, a card's rank picks the column
								// and its suit picks the row.
								srcRect.left = SpriteRects.tabActiveRect.left + cardCache[seat][j].getRank() * SpriteRects.tabActiveRect.width();
								srcRect.top = SpriteRects.tabActiveRect.top + cardCache[seat][j].getSuit() * SpriteRects.tabActiveRect.height();
								srcRect.right = srcRect.left + SpriteRects.tabActiveRect.width();
								srcRect.bottom = srcRect.top + SpriteRects.tabActiveRect.height();
								// Copying the cell keeps its width and height. offsetTo then only
								// moves it to the seat.
								dstRect.set(srcRect);
								dstRect.offsetTo(SpriteRects.seatPoints[seat].x + left_temp, SpriteRects.seatPoints[seat].y + SpriteRects.blindOffset.y);
								canvas.drawBitmap(actionMarkerBitmap, srcRect, dstRect, paint);
								left_temp += SpriteRects.tabActiveRect.width();
							}
							left_temp = SpriteRects.secondOffset.x;
							for (int j = 5; j < 7; j++) {
								srcRect.left = SpriteRects.tabActiveRect.left + cardCache[seat][j].getRank() * SpriteRects.tabActiveRect.width();
								srcRect.top = SpriteRects.tabActiveRect.top + cardCache[seat][j].getSuit() * SpriteRects.tabActiveRect.height();
								srcRect.right = srcRect.left + SpriteRects.tabActiveRect.width();
								srcRect.bottom = srcRect.top + SpriteRects.tabActiveRect.height();
								dstRect.set(srcRect);
								dstRect.offsetTo(SpriteRects.seatPoints[seat].x + left_temp, SpriteRects.seatPoints[seat].y + SpriteRects.secondOffset.y);
								canvas.drawBitmap(actionMarkerBitmap, srcRect, dstRect, paint);
								left_temp += SpriteRects.tabActiveRect.width();
							}
							// The bet-chip sheet is three cells wide and counted from 1, so
							// seatBets2 must be positive here. A value of 5 gives cell 4, which is
							// column 4 % 3 = 1 and row 4 / 3 = 1.
							srcRect.left = SpriteRects.betChipRect.left + SpriteRects.betChipRect.width() * ((seatBets2[seat] - 1) % 3);
							srcRect.top = SpriteRects.betChipRect.top + SpriteRects.betChipRect.height() * ((seatBets2[seat] - 1) / 3);
							srcRect.right = srcRect.left + SpriteRects.betChipRect.width();
							srcRect.bottom = srcRect.top + SpriteRects.betChipRect.height();
							dstRect.set(srcRect);
							dstRect.offsetTo(SpriteRects.seatPoints[seat].x + SpriteRects.betChipOffset.x, SpriteRects.seatPoints[seat].y
									+ SpriteRects.betChipOffset.y);
							canvas.drawBitmap(betChipBitmap, srcRect, dstRect, paint);
						} else {
							// A seat with no bet that is not active shows the bank badge instead
							// of cards.
							if (!active[seat]) {
								srcRect.set(SpriteRects.bankRect);
								srcRect.offsetTo(SpriteRects.seatPoints[seat].x + SpriteRects.bankOffset.x, SpriteRects.seatPoints[seat].y
										+ SpriteRects.bankOffset.y);
								canvas.drawBitmap(badgeSprite, SpriteRects.bankRect, srcRect, paint);
							} else {
								int left_temp = SpriteRects.blindOffset.x;
								int cardType;
								for (int j = 0; j < 2; j++) {
									cardType = j == 0 ? 0 : 1;
									// Only the NetworkHub.alpha seat has its two hole cards drawn
									// face up, read from its bucket, which must hold at least two
									// cards. Every other seat gets card backs.
									if (seat == NetworkHub.alpha) {
										srcRect.left = SpriteRects.tabActiveRect.left
												+ ((Card) NetworkHub.findEntry.getBucket(seat).getCards().get(cardType)).getRank()
												* SpriteRects.tabActiveRect.width();
										srcRect.top = SpriteRects.tabActiveRect.top
												+ ((Card) NetworkHub.findEntry.getBucket(seat).getCards().get(cardType)).getSuit()
												* SpriteRects.tabActiveRect.height();
										srcRect.right = srcRect.left + SpriteRects.tabActiveRect.width();
										srcRect.bottom = srcRect.top + SpriteRects.tabActiveRect.height();
										dstRect.set(srcRect);
										dstRect.offsetTo(SpriteRects.seatPoints[seat].x + left_temp, SpriteRects.seatPoints[seat].y
												+ SpriteRects.blindOffset.y);
										canvas.drawBitmap(actionMarkerBitmap, srcRect, dstRect, paint);
									} else {
										srcRect.set(SpriteRects.tabRect);
										srcRect.offsetTo(SpriteRects.seatPoints[seat].x + left_temp, SpriteRects.seatPoints[seat].y
												+ SpriteRects.blindOffset.y);
										canvas.drawBitmap(actionMarkerBitmap, SpriteRects.tabRect, srcRect, paint);
									}
									left_temp += SpriteRects.tabRect.width();
								}
								int originX;
								int originY;
								// These halves centre the chip stack on the join between the two
								// cards. It is centred horizontally on the second card's left edge
								// and vertically on the card's mid-height. With chipStackRect 20
								// wide and tabRect 30 wide, x = seat x + blindOffset.x + 30 - 10.
								originX = SpriteRects.chipStackRect.width() >> 1;
								originY = SpriteRects.chipStackRect.height() >> 1;
								srcRect.set(SpriteRects.chipStackRect);
								srcRect.offsetTo(SpriteRects.seatPoints[seat].x + SpriteRects.blindOffset.x + SpriteRects.tabRect.width() - originX,
										SpriteRects.seatPoints[seat].y + SpriteRects.blindOffset.y + (SpriteRects.tabRect.height() >> 1) - originY);
								canvas.drawBitmap(betChipBitmap, SpriteRects.chipStackRect, srcRect, paint);
							}
						}
					} else {
						if(!buttonHeld[seat]){
							if (!active[seat]) {
								srcRect.set(SpriteRects.bankRect);
								srcRect.offsetTo(SpriteRects.seatPoints[seat].x + SpriteRects.bankOffset.x, SpriteRects.seatPoints[seat].y
										+ SpriteRects.bankOffset.y);
								canvas.drawBitmap(badgeSprite, SpriteRects.bankRect, srcRect, paint);
							} else {
								int left_temp = SpriteRects.blindOffset.x;
								for (int j = 0; j < 2; j++) {
									srcRect.set(SpriteRects.tabRect);
									srcRect.offsetTo(SpriteRects.seatPoints[seat].x + left_temp, SpriteRects.seatPoints[seat].y
											+ SpriteRects.blindOffset.y);
									canvas.drawBitmap(actionMarkerBitmap, SpriteRects.tabRect, srcRect, paint);
									left_temp += SpriteRects.tabRect.width();
								}
								int originX;
								int originY;
								originX = SpriteRects.chipStackRect.width() >> 1;
								originY = SpriteRects.chipStackRect.height() >> 1;
								srcRect.set(SpriteRects.chipStackRect);
								srcRect.offsetTo(SpriteRects.seatPoints[seat].x + SpriteRects.blindOffset.x + SpriteRects.tabActiveRect.width()
										- originX, SpriteRects.seatPoints[seat].y + SpriteRects.blindOffset.y + (SpriteRects.tabActiveRect.height() >> 1)
										- originY);
								canvas.drawBitmap(betChipBitmap, SpriteRects.chipStackRect, srcRect, paint);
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
					int sbottom5 = ((srcRect.height() - 12) / 2) + srcRect.top + 12;
					// Scores are formatted in the default locale, unlike the point strings, which
					// use Locale.US.
					String sval5 = String.format(Log2.context.getString(R.string.games_score_rate_score), counters[seat]);
					canvas.drawText(sval5, srcRect.left + (srcRect.width() >> 1), sbottom5, paint);
					srcRect.left = SpriteRects.seatPoints[seat].x + SpriteRects.scoreRect2.left;
					srcRect.top = SpriteRects.seatPoints[seat].y + SpriteRects.scoreRect2.top;
					srcRect.right = srcRect.left + SpriteRects.scoreRect2.width();
					srcRect.bottom = srcRect.top + SpriteRects.scoreRect2.height();
					int sbottom6 = ((srcRect.height() - 12) / 2) + srcRect.top + 12;
					String sval6 = String.format(Log2.context.getString(R.string.games_score_rate_score), cardIndexes[seat]);
					canvas.drawText(sval6, srcRect.left + (srcRect.width() >> 1), sbottom6, paint);
					srcRect.left = SpriteRects.seatPoints[seat].x + SpriteRects.scoreRect3.left;
					srcRect.top = SpriteRects.seatPoints[seat].y + SpriteRects.scoreRect3.top;
					srcRect.right = srcRect.left + SpriteRects.scoreRect3.width();
					srcRect.bottom = srcRect.top + SpriteRects.scoreRect3.height();
					int sbottom7 = ((srcRect.height() - 12) / 2) + srcRect.top + 12;
					// buttonHeld[seat] is false throughout this pass, so the third score always
					// shows 0 here.
					String sval7 = String.format(Log2.context.getString(R.string.games_score_rate_score), buttonHeld[seat] == true ? maxBet : 0);
					canvas.drawText(sval7, srcRect.left + (srcRect.width() >> 1), sbottom7, paint);
				}
			}
		}
		// seats whose button is held, drawn over the others
			for (int i = 0; i < 8; i++) {
				// This pass visits every position, vacant ones included. It draws the held-button
				// graphic at position i before the seat-based details.
				int seat = NetworkHub.seatOf(i);
				if (buttonHeld[seat]) { 
					srcRect.set(chipStackC.getRect());
					srcRect.offsetTo(SpriteRects.seatPoints[i].x + SpriteRects.buttonOffset.x, SpriteRects.seatPoints[i].y + SpriteRects.buttonOffset.y);
					canvas.drawBitmap(chipStackC.getBitmap(), chipStackC.getRect(), srcRect, paint);
					
					String value2;
					String value;
					Player player = NetworkHub.findPlayer(NetworkHub.findEntry.playerIdAt(i));
					if (NetworkHub.findEntry.isHuman(i)) {
						// A held human seat always shows its own nickname, even at game over.
						value2 = player.getNickname();
						int number = NetworkHub.findEntry.dirty == true ? NetworkHub.findEntry.indices[i] : (int) (player.getPoints());
						value = (NetworkHub.findEntry.dirty == false ? String.format(Locale.US,
								Log2.context.getString(R.string.games_point_player), number) : Log2.context
								.getString(R.string.games_point_virtual));
					} else {
						value2 = NetworkHub.findEntry.isHuman(i) ? player.getNickname() : this.gameOver ? nicknameOf(NetworkHub.findEntry.lastValues[i]) : activity
								.getString(R.string.games_ai_nickname);
						value = (this.gameOver ? String.format(Locale.US,
								Log2.context.getString(R.string.games_point_player), NetworkHub.findEntry.values[i])
								: Log2.context.getString(R.string.games_point_virtual));
					}
					paint.setTextSize(12);
					paint.setTextAlign(Paint.Align.LEFT);
					paint.setColor(Color.argb(255, 0, 0, 0));
					srcRect.left = SpriteRects.seatPoints[seat].x + SpriteRects.nameRect.left;
					srcRect.top = SpriteRects.seatPoints[seat].y + SpriteRects.nameRect.top;
					srcRect.right = srcRect.left + SpriteRects.nameRect.width();
					srcRect.bottom = srcRect.top + SpriteRects.nameRect.height();
					int srcRect_bottom = ((srcRect.height() - 12) / 2) + srcRect.top + 12;
					canvas.drawText(value2, srcRect.left, srcRect_bottom, paint);
					paint.setTextSize(12);
					paint.setTextAlign(Paint.Align.LEFT);
					paint.setColor(Color.argb(255, 255, 0, 0));
					srcRect.left = SpriteRects.seatPoints[seat].x + SpriteRects.pointsRect.left;
					srcRect.top = SpriteRects.seatPoints[seat].y + SpriteRects.pointsRect.top;
					srcRect.right = srcRect.left + SpriteRects.pointsRect.width();
					srcRect.bottom = srcRect.top + SpriteRects.pointsRect.height();
					int srcRect_bottom2 = ((srcRect.height() - 12) / 2) + srcRect.top + 12;
					canvas.drawText(value, srcRect.left, srcRect_bottom2, paint);
					if (seat == this.dealerSeat) {
						srcRect.set(SpriteRects.dealerRect);
						srcRect.offsetTo(SpriteRects.seatPoints[seat].x + SpriteRects.badgeOffset.x, SpriteRects.seatPoints[seat].y + SpriteRects.badgeOffset.y);
						canvas.drawBitmap(betChipBitmap, SpriteRects.dealerRect, srcRect, paint);
					} else if (seat == this.enemySlot) {
						srcRect.set(SpriteRects.enemyRect);
						srcRect.offsetTo(SpriteRects.seatPoints[seat].x + SpriteRects.badgeOffset.x, SpriteRects.seatPoints[seat].y + SpriteRects.badgeOffset.y);
						canvas.drawBitmap(betChipBitmap, SpriteRects.enemyRect, srcRect, paint);
					}
					int originX;
					int originY;
					int left_temp;
					// In this pass, an animating seat with no bet that is not active draws neither
					// cards nor the bank badge.
					if (animating) {
						if (seatBets2[seat] != 0) {
							left_temp = SpriteRects.blindOffset.x;
							for (int j = 0; j < 5; j++) {
								srcRect.left = SpriteRects.tabActiveRect.left + cardCache[seat][j].getRank() * SpriteRects.tabActiveRect.width();
								srcRect.top = SpriteRects.tabActiveRect.top + cardCache[seat][j].getSuit() * SpriteRects.tabActiveRect.height();
								srcRect.right = srcRect.left + SpriteRects.tabActiveRect.width();
								srcRect.bottom = srcRect.top + SpriteRects.tabActiveRect.height();
								dstRect.set(srcRect);
								dstRect.offsetTo(SpriteRects.seatPoints[seat].x + left_temp, SpriteRects.seatPoints[seat].y + SpriteRects.blindOffset.y);
								canvas.drawBitmap(actionMarkerBitmap, srcRect, dstRect, paint);
								left_temp += SpriteRects.tabActiveRect.width();
							}
							left_temp = SpriteRects.secondOffset.x;
							for (int j = 5; j < 7; j++) {
								srcRect.left = SpriteRects.tabActiveRect.left + cardCache[seat][j].getRank() * SpriteRects.tabActiveRect.width();
								srcRect.top = SpriteRects.tabActiveRect.top + cardCache[seat][j].getSuit() * SpriteRects.tabActiveRect.height();
								srcRect.right = srcRect.left + SpriteRects.tabActiveRect.width();
								srcRect.bottom = srcRect.top + SpriteRects.tabActiveRect.height();
								dstRect.set(srcRect);
								dstRect.offsetTo(SpriteRects.seatPoints[seat].x + left_temp, SpriteRects.seatPoints[seat].y + SpriteRects.secondOffset.y);
								canvas.drawBitmap(actionMarkerBitmap, srcRect, dstRect, paint);
								left_temp += SpriteRects.tabActiveRect.width();
							}
							srcRect.left = SpriteRects.betChipRect.left + SpriteRects.betChipRect.width() * ((seatBets2[seat] - 1) % 3);
							srcRect.top = SpriteRects.betChipRect.top + SpriteRects.betChipRect.height() * ((seatBets2[seat] - 1) / 3);
							srcRect.right = srcRect.left + SpriteRects.betChipRect.width();
							srcRect.bottom = srcRect.top + SpriteRects.betChipRect.height();
							dstRect.set(srcRect);
							dstRect.offsetTo(SpriteRects.seatPoints[seat].x + SpriteRects.betChipOffset.x, SpriteRects.seatPoints[seat].y + SpriteRects.betChipOffset.y);
							canvas.drawBitmap(betChipBitmap, srcRect, dstRect, paint);
						} else if (active[seat]) {
							left_temp = SpriteRects.blindOffset.x;
							int cardType;
							for (int j = 0; j < 2; j++) {
								cardType = j == 0 ? 0 : 1;
								if (seat == NetworkHub.alpha) {
									srcRect.left = SpriteRects.tabActiveRect.left + ((Card) NetworkHub.findEntry.getBucket(seat).getCards().get(cardType)).getRank() * SpriteRects.tabActiveRect.width();
									srcRect.top = SpriteRects.tabActiveRect.top + ((Card) NetworkHub.findEntry.getBucket(seat).getCards().get(cardType)).getSuit() * SpriteRects.tabActiveRect.height();
									srcRect.right = srcRect.left + SpriteRects.tabActiveRect.width();
									srcRect.bottom = srcRect.top + SpriteRects.tabActiveRect.height();
									dstRect.set(srcRect);
									dstRect.offsetTo(SpriteRects.seatPoints[seat].x + left_temp, SpriteRects.seatPoints[seat].y + SpriteRects.blindOffset.y);
									canvas.drawBitmap(actionMarkerBitmap, srcRect, dstRect, paint);
								} else {
									srcRect.set(SpriteRects.tabRect);
									srcRect.offsetTo(SpriteRects.seatPoints[seat].x + left_temp, SpriteRects.seatPoints[seat].y + SpriteRects.blindOffset.y);
									canvas.drawBitmap(actionMarkerBitmap, SpriteRects.tabRect, srcRect, paint);
								}
								left_temp += SpriteRects.tabRect.width();
							}
							originX = SpriteRects.chipStackRect.width() >> 1;
							originY = SpriteRects.chipStackRect.height() >> 1;
							srcRect.set(SpriteRects.chipStackRect);
							srcRect.offsetTo(SpriteRects.seatPoints[seat].x + SpriteRects.blindOffset.x + SpriteRects.tabRect.width() - originX,
									SpriteRects.seatPoints[seat].y + SpriteRects.blindOffset.y + (SpriteRects.tabRect.height() >> 1) - originY);
							canvas.drawBitmap(betChipBitmap, SpriteRects.chipStackRect, srcRect, paint);
						}
					} else {
						if (buttonHeld[seat]) {
							left_temp = SpriteRects.blindOffset.x;
							for (int j = 0; j < 2; j++) {
								// With the button held and no animation, forcedRaise turns the two
								// card backs into the seat's real hole cards from its bucket.
								if (forcedRaise) {
									srcRect.left = SpriteRects.tabActiveRect.left
											+ ((Card) NetworkHub.findEntry.getBucket(seat).getCards().get(j)).getRank()
											* SpriteRects.tabActiveRect.width();
									srcRect.top = SpriteRects.tabActiveRect.top
											+ ((Card) NetworkHub.findEntry.getBucket(seat).getCards().get(j)).getSuit()
											* SpriteRects.tabActiveRect.height();
									srcRect.right = srcRect.left + SpriteRects.tabActiveRect.width();
									srcRect.bottom = srcRect.top + SpriteRects.tabActiveRect.height();
									dstRect.set(srcRect);
									dstRect.offsetTo(SpriteRects.seatPoints[seat].x + left_temp, SpriteRects.seatPoints[seat].y + SpriteRects.blindOffset.y);
									canvas.drawBitmap(actionMarkerBitmap, srcRect, dstRect, paint);
								} else {
									srcRect.set(SpriteRects.tabRect);
									srcRect.offsetTo(SpriteRects.seatPoints[seat].x + left_temp, SpriteRects.seatPoints[seat].y + SpriteRects.blindOffset.y);
									canvas.drawBitmap(actionMarkerBitmap, SpriteRects.tabRect, srcRect, paint);
								}
								left_temp += SpriteRects.tabActiveRect.width();
							}
						}
					}
					// The fold overlay is drawn after the cards so it lies on top of them.
					if (buttonHeld[seat]) {
						srcRect.set(SpriteRects.foldRect);
						srcRect.offsetTo(SpriteRects.seatPoints[seat].x + SpriteRects.foldOffset.x, SpriteRects.seatPoints[seat].y + SpriteRects.foldOffset.y);
						canvas.drawBitmap(betChipBitmap, SpriteRects.foldRect, srcRect, paint);
					}
					paint.setTextSize(12);
					paint.setTextAlign(Paint.Align.CENTER);
					paint.setColor(Color.argb(255, 0, 0, 0));
					srcRect.left = SpriteRects.seatPoints[seat].x + SpriteRects.scoreRect1.left;
					srcRect.top = SpriteRects.seatPoints[seat].y + SpriteRects.scoreRect1.top;
					srcRect.right = srcRect.left + SpriteRects.scoreRect1.width();
					srcRect.bottom = srcRect.top + SpriteRects.scoreRect1.height();
					int sbottom5 = ((srcRect.height() - 12) / 2) + srcRect.top + 12;
					String sval5 = String.format(Log2.context.getString(R.string.games_score_rate_score), counters[seat]);
					canvas.drawText(sval5, srcRect.left + (srcRect.width() >> 1), sbottom5, paint);
					srcRect.left = SpriteRects.seatPoints[seat].x + SpriteRects.scoreRect2.left;
					srcRect.top = SpriteRects.seatPoints[seat].y + SpriteRects.scoreRect2.top;
					srcRect.right = srcRect.left + SpriteRects.scoreRect2.width();
					srcRect.bottom = srcRect.top + SpriteRects.scoreRect2.height();
					int sbottom6 = ((srcRect.height() - 12) / 2) + srcRect.top + 12;
					String sval6 = String.format(Log2.context.getString(R.string.games_score_rate_score), cardIndexes[seat]);
					canvas.drawText(sval6, srcRect.left + (srcRect.width() >> 1), sbottom6, paint);
					srcRect.left = SpriteRects.seatPoints[seat].x + SpriteRects.scoreRect3.left;
					srcRect.top = SpriteRects.seatPoints[seat].y + SpriteRects.scoreRect3.top;
					srcRect.right = srcRect.left + SpriteRects.scoreRect3.width();
					srcRect.bottom = srcRect.top + SpriteRects.scoreRect3.height();
					int sbottom7 = ((srcRect.height() - 12) / 2) + srcRect.top + 12;
					// This is always maxBet here, since only held seats reach this pass.
					String sval7 = String.format(Log2.context.getString(R.string.games_score_rate_score), buttonHeld[seat] == true ? maxBet : 0);
					canvas.drawText(sval7, srcRect.left + (srcRect.width() >> 1), sbottom7, paint);
				}
			}
		// The centre counter is drawn last, over both seat passes.
		paint.setTextSize(12);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(Color.argb(255, 0, 0, 0));
		srcRect.set(SpriteRects.centerRect);
		String sval = String.format(Log2.context.getString(R.string.games_score_rate_score), bombCount);
		int sbottom = ((srcRect.height() - 12) / 2) + srcRect.top + 12;
		canvas.drawText(sval, srcRect.left + (srcRect.width() >> 1), sbottom, paint);
	}
}
