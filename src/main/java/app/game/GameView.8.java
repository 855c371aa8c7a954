package app.game;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import app.tordedex.TordeDex;
import app.tordedex.Button2;
import app.tordedex.Sprite;
import app.tordedex.Stage;
import app.core.AppHelper;
import app.poker.game.NetworkHub;
import app.poker.game.SpriteRects;
import app.player.Player;
import app.secrets.ActionButton;
import app.server.ServerConnection;
import cards.Card;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class GameView extends SurfaceView implements SurfaceHolder.Callback {

	// -- Sprites & view --
	public final TordeDex assets;
	public Stage stage;

	public static Bitmap allInMarkBitmap = null;
	public Button2 avatarView, overlayView;

	// -- Timing --
	private long startTime = 0L;
	private byte state = 0;

	public int counter = 0;
	private ProgressDialog progressDialog = null;

	// -- Game model --
	public Sprite dealSprite;
	public Sprite[] actors;
	public int dealerSeat, bombCount, bombState, focusIndex;
	public int chipStack, betLevel, gameState, lastValue, bet;
	public long elapsedMillis = 0L;
	public int noticeType = 0;
	public int noticeValue = 0;
	public int animateDeal;
	public int animStep;
	public int mode;
	public int activeCount;

	public int[] activeIndices;
	public boolean[] active;
	public String message = null;
	public Card[] seats;
	public ArrayList<Card> seatList;

	// -- Flags --
	public boolean blinkOn, isMenuShown, bettingOpen, gameOver;
	public boolean[] allIn;

	// -- Menus --
	public ActionButton actionButton6, chatButton;

	private final String packageName = AppHelper.activity.getPackageName();

	// -- Rendering --
	private SurfaceHolder holder = null;
	private boolean surfaceReady = false;
	private final Paint paint = new Paint();
	private Canvas canvas = null;

	public long[][] timers;

	// -- Thread control --
	private boolean drawingEnabled = false;
	private boolean running = true;
	private int frameIndex = 0;

	/** Number of cards to deal, indexed by mode - 1 */
	public final int[] cardSizes;

	private TordeDex.Vec2 cursor;
	public boolean delayFlag;
	public boolean dealing;
	public int tutorialLevel;
	public boolean handshakeDone;
	public int levelIndex;

	public void setBombState(int x) {
		Rect[] rects = new Rect[3];
		rects[0] = SpriteRects.singleBombRect;
		rects[2] = rects[1] = SpriteRects.multiBombRect;
		bombState = x;
		int s = x - 1;
		avatarView.setBounds(rects[s], null);
		avatarView.setImage(SpriteRects.bombImages[s]);
	}

	public void setGameState(int x) {
		gameState = x;
	}

	public void setPause(int x) {
		frameIndex=x;
	}

	@Override
	public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) 
	{
		onSizeChanged2(arg2, arg3);
	}

	@Override
	public void surfaceCreated(SurfaceHolder arg0) 
	{
		surfaceReady = true;
	}

	/** Marks the surface as not ready when it is destroyed. */
	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {
		surfaceReady=false;
	}

	/** Steps the card dealing animation one phase further. */
	public void advancePhase()
	{
		switch(animStep){
		case 0:
			if(++focusIndex<cardSizes[mode-1])
			{
				if(mode==1){assets.moveMarker(SpriteRects.slotPoints[focusIndex].x,SpriteRects.slotPoints[focusIndex].y,8);}
				else if(mode==2)assets.moveMarker(SpriteRects.slotPoints[3].x,SpriteRects.slotPoints[3].y,8);
				else assets.moveMarker(SpriteRects.slotPoints[4].x,SpriteRects.slotPoints[4].y,8);
				animStep=1;
			}
			else{
				assets.stopMarker(8,8);
				animStep=4;
			}
			break;
		case 1:
			if(!assets.isMoving(8))animStep=2;
			break;
		case 2:

			assets.getPosition(8, cursor);
			if(mode==1)
			{
				seatList.add(seats[focusIndex]);
				actors[focusIndex].flyTo(cursor.x, cursor.y,180f,
						SpriteRects.slotPoints[focusIndex].x, SpriteRects.slotPoints[focusIndex].y,
						(float) 0f,2, 30);
				actors[focusIndex].setVisible(true);
			}
			else
			{      
				if(mode==2)
				{
					seatList.add(seats[0]);
					actors[3].flyTo(cursor.x, cursor.y,180f,
							SpriteRects.slotPoints[3].x, SpriteRects.slotPoints[3].y,
							(float) 0f,2, 30);
					actors[3].setVisible(true);
				}
				else 
				{seatList.add(seats[0]);
				actors[4].flyTo(cursor.x, cursor.y,180f,
						SpriteRects.slotPoints[4].x, SpriteRects.slotPoints[4].y,
						(float) 0f,2, 30);
				actors[4].setVisible(true);}

			}
			assets.setState(8, 9, false);
			this.playSoundById(1, 2);
			animStep=3;break;
		case 3:
			if(!assets.isAnimating(8))
				animStep=0;
			break;
		case 4:	timers[11][0]=0;focusIndex=-1;animStep=0;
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
				String[] player = msg[1].split("\u0002", -1);
				NetworkHub.table.setStatus(Integer.parseInt(player[0]));
				int elapsedMs = Integer.parseInt(player[1]);
				int a = Integer.parseInt(player[2]);
				int d = Integer.parseInt(player[3]);
				int h = Integer.parseInt(player[4]);
				int hc = Integer.parseInt(player[5]);
				String[] oc = player[6].split("\u0001", -1);
				if (hc < 0 || hc > oc.length)
					break;
				Card[] oc2 = new Card[hc];
				for (int i = 0; i < hc; i++)
					oc2[i] = new Card(oc[i]);
				boolean[] u = new boolean[8];
				String[] uS = player[7].split("\u0001", -1);
				for (int i = 0; i < 8; i++)
					u[i] = !uS[i].equals("0");
				boolean[] b_items = new boolean[8];
				String[] b_itemsS = player[8].split("\u0001", -1);
				for (int i = 0; i < 8; i++)
					b_items[i] = !b_itemsS[i].equals("0");
				boolean[] b_flag = new boolean[8];
				String[] b_flagS = player[9].split("\u0001", -1);
				for (int i = 0; i < 8; i++)
					b_flag[i] = !b_flagS[i].equals("0");
				boolean[] isXmark = new boolean[8];
				String[] xS = player[10].split("\u0001", -1);
				for (int i = 0; i < 8; i++)
					isXmark[i] = !xS[i].equals("0");
				int[] allin = new int[8];
				String[] ai = player[11].split("\u0001", -1);
				for (int i = 0; i < 8; i++)
					allin[i] = Integer.parseInt(ai[i]);

				int lafta = Integer.parseInt(player[12]);
				int first = Integer.parseInt(player[13]);
				boolean isU = !player[14].equals("0");
				int[] cb = new int[8];
				String[] cbS = player[15].split("\u0001", -1);
				for (int i = 0; i < 8; i++) {
					cb[i] = Integer.parseInt(cbS[i]);
				}
				int b = Integer.parseInt(player[16]);

				for (int i = 0; i < 8; i++) {
					NetworkHub.table.seatAt(i).setMarked(isXmark[i]);
					NetworkHub.table.seatFlags[i] = b_flag[i];
				}

				setupTable( elapsedMs, a, d, h, b, first, lafta, isU,
						cb, u, b_items, allin, hc, oc2);
				if (gameOver) {
					NetworkHub.table.applyScores(NetworkHub.table.scores);
					finishGame();
				} else {
					NetworkHub.table.clearResults();
				}
				break;
			}
			case 3004: {
				String[] p = msg[1].split("\u0001", -1);
				long accountId = Long.parseLong(p[0]);
				int sit = Integer.parseInt(p[1]);
				if (sit < 0 || sit >= NetworkHub.table.seatChips.length)
					break;
				long chips2 = Long.parseLong(p[3]);
				NetworkHub.table.setSeatPlayer(sit, accountId);
				long co = NetworkHub.table.seatChips[sit];
				if (NetworkHub.hasPlayer(accountId)) {
					Player player5 = NetworkHub.getPlayer(accountId);
					assets.addPlayer(accountId, sit,
							(int) player5.getChips(), 0,
							player5.getAvatar());
					NetworkHub.table.seatChips[sit] = player5.getChips();
				} else {
					NetworkHub.table.seatChips[sit] = AppHelper.toChips((int) chips2);
					NetworkHub.table.seatAvatars[sit] = AppHelper.random
							.nextInt(2);
					assets.addPlayer(accountId, sit, (int) NetworkHub.table.seatChips[sit],
							0, NetworkHub.table.seatAvatars[sit]); 
				}
				refreshSeat(sit);
				onChipsChanged(co);
				refreshTable();
				break;
			}
			case 3005: {
				String[] p = msg[1].split("\u0001", -1);
				long retAccount = Long.parseLong(p[0]);
				int r = Integer.parseInt(p[1]);
				if (retAccount != NetworkHub.ownId) {
					onPlayerLeft(retAccount, r);
					NetworkHub.table.removePlayer(retAccount);
				}
				break;
			}
			case 3007: {
				String[] p = msg[1].split("\u0001", -1);
				int f = Integer.parseInt(p[0]);
				if (f < 0 || f >= NetworkHub.table.seatChips.length)
					break;

				NetworkHub.ownSeat = NetworkHub.table
						.seatOf(NetworkHub.ownId);
				if (f == NetworkHub.ownSeat) {
					isMenuShown = true;
				}
				NetworkHub.table.seatAt(f).setActive(
						!p[1].equals("0"));
				NetworkHub.table.seatAt(f).setMarked(!p[1].equals("0"));
				break;
			}
			case 3008:
				resetScene();
				setGameState(0);
				break;
			case 3009: {
				String[] standupSeat = msg[1].split("\u0002",
						-1);
				NetworkHub.table.roundOver = !standupSeat[0]
						.equals("0");
				String[] data = standupSeat[1].split(
						"\u0001", -1);
				for (int i = 0; i < 8; i++)
					NetworkHub.table.scores[i] = Integer
							.parseInt(data[i]);
				int accountBalance = Integer.parseInt(standupSeat[2]);
				if (accountBalance != 0)
					NetworkHub.table.applyBalance(accountBalance);
				break;
			}
			case 3010: {
				String[] two = msg[1].split("\u0001", -1);
				int newDealer =Integer.parseInt(two[0]);
				int bettingRound = Integer.parseInt(two[1]);
				setPlayerPositions( newDealer, bettingRound);

				break;
			}
			case 3011: {

				startTime = System.currentTimeMillis();
				state = 0;
				String[] two = msg[1].split("\u0002", -1);
				Card op1 = new Card(two[0]);
				Card op2 = new Card(two[1]);
				Card op[] = new Card[2];
				op[0] = op1;
				op[1] = op2;
				boolean[] op4 = new boolean[8];
				String[] op5 = two[2].split("\u0001",
						-1);
				for (int i = 0; i < 8; i++)
					op4[i] = !op5[i].equals("0");
				beginRound(op4, op);

				break;
			}
			case 3012: {
				String[] roundInfo = msg[1].split("\u0001", -1);
				int firstActor = Integer.parseInt(roundInfo[0]);
				int to = Integer.parseInt(roundInfo[1]);
				startTurn( firstActor, to);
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
				String[] oc = msg[1].split("\u0001", -1);
				int dealType = Integer.parseInt(oc[0]);
				Card oc11[] = null;
				if (dealType == 1) {
					oc11 = new Card[3];
					oc11[0] = new Card(oc[1]);
					oc11[1] = new Card(oc[2]);
					oc11[2] = new Card(oc[3]);
				} else {
					oc11 = new Card[1];
					oc11[0] = new Card(oc[1]);
				}
				startDealing( dealType, oc11);
				break;
			}
			case 3015:
				resetRound();

				break;
			case 3016:
				startRound();
				break;
			case 3017: {
				String[] oc = msg[1].split("\u0001", -1);
				boolean clearCards = !oc[0].equals("0");
				int dealCount = Integer.parseInt(oc[1]);
				Card dealCards[] = new Card[2];
				dealCards[0] = new Card(oc[2]);
				dealCards[1] = new Card(oc[3]);
				prepareDeal(clearCards, dealCount,dealCards);
				break;
			}
			case 3018: {
				String[] oc = msg[1].split("\u0002", -1);
				boolean[] uX = new boolean[8];
				String[] uX2 = oc[0].split("\u0001",
						-1);

				for (int i = 0; i < 8; i++)
					uX[i] = !uX2[i].equals("0");
				int[] ui0 = new int[8];
				String[] ui1 = oc[2].split("\u0001",
						-1);
				for (int i = 0; i < 8; i++)
					ui0[i] = Integer.parseInt(ui1[i]);
				Card[][] oc0 = new Card[8][2];
				String[] oc1 = oc[1].split("\u0001",
						-1);
				for (int i = 0; i < 8; i++) {
					oc0[i][0] = new Card(oc1[i * 2]);
					oc0[i][1] = new Card(oc1[i * 2 + 1]);
				}
				int lc1 = Integer.parseInt(oc[3]);
				int[] l1 = new int[8];
				String[] foldWager = oc[4].split("\u0001",
						-1);
				for (int i = 0; i < 8; i++)
					l1[i] = Integer.parseInt(foldWager[i]);
				int spd = Integer.parseInt(oc[5]);
				int[] w2 = new int[8];
				String[] p = oc[6].split("\u0001", -1);
				for (int i = 0; i < 8; i++)
					w2[i] = Integer.parseInt(p[i]);
				restoreState( uX, ui0, l1,
						oc0, lc1, spd, w2);
				break;
			}
			case 3019: {
				String[] oc = msg[1].split("\u0002", -1);
				boolean[] uX = new boolean[8];
				String[] uX2 = oc[0].split("\u0001", -1);

				for (int i = 0; i < 8; i++)
					uX[i] = !uX2[i].equals("0");
				int[] ui0 = new int[8];
				String[] ui1 = oc[1].split("\u0001", -1);
				for (int i = 0; i < 8; i++)
					ui0[i] = Integer.parseInt(ui1[i]);

				Card[][] oc0 = new Card[8][2];
				String[] oc1 = oc[2].split("\u0001", -1);
				for (int i = 0; i < 8; i++) {
					oc0[i][0] = new Card(oc1[i * 2]);
					oc0[i][1] = new Card(oc1[i * 2 + 1]);
				}
				Card[][] cd2 = new Card[8][7];
				oc1 = oc[3].split("\u0001", -1);
				for (int i = 0; i < 8; i++) {
					cd2[i][0] = new Card(oc1[i * 7]);
					cd2[i][1] = new Card(oc1[i * 7 + 1]);
					cd2[i][2] = new Card(oc1[i * 7 + 2]);
					cd2[i][3] = new Card(oc1[i * 7 + 3]);
					cd2[i][4] = new Card(oc1[i * 7 + 4]);
					cd2[i][5] = new Card(oc1[i * 7 + 5]);
					cd2[i][6] = new Card(oc1[i * 7 + 6]);
				}

				int[] l1 = new int[8];
				String[] foldWager = oc[4].split("\u0001", -1);
				for (int i = 0; i < 8; i++)
					l1[i] = Integer.parseInt(foldWager[i]);
				int lc1 = Integer.parseInt(oc[5]);
				int[] w2 = new int[8];
				String[] p = oc[6].split("\u0001", -1);
				for (int i = 0; i < 8; i++)
					w2[i] = Integer.parseInt(p[i]);
				int spd = Integer.parseInt(oc[7]);

				int[] w3 = new int[8];
				p = oc[8].split("\u0001", -1);
				for (int i = 0; i < 8; i++)
					w3[i] = (int) Long.parseLong(p[i]);

				restoreSavedState( uX, ui0,
						oc0, cd2, l1, w2, lc1, spd, w3);
				break;
			}
			case 3020: {
				if(gameOver) break;

				String[] p = msg[1].split("\u0001", -1);	
				this.noticeType = Integer.parseInt(p[2]);
				this.noticeValue = Integer.parseInt(p[3]);
				message = p[4];
				switch (noticeType) {
				case 0:
					this.elapsedMillis = 134217729L;
					postEvent( 1006, 0, 0);
					break;
				case 1:
				case 5:
				case 6:
					this.elapsedMillis = 134217729L;
					postEvent( 1007, 0, 0);
					break;
				case 4:
				case 2:
					this.elapsedMillis = 301989888L;
					break;
				case 3:
					this.elapsedMillis = 167772162L;
				}

				showNotice();
				break;
			}
			case 3021: {
				String[] p = msg[1].split("\u0001", -1);
				for (int i = 0; i < 8; i++)
					NetworkHub.table.seatFlags[i] = !(p[i]
							.equals("0"));
				break;
			}
			case 3022:
				NetworkHub.table.setHostId(Long.parseLong(msg[1]));
				NetworkHub.isHost = NetworkHub.ownId == NetworkHub.table.getHostId();
				if(NetworkHub.isHost)	postEvent(1003,0,0);
					break;
			case 3023:
				NetworkHub.table.setStatus(Integer.parseInt(msg[1]));
				if (gameState == 1
						&& NetworkHub.table.getStatus() != 7)
					refreshWaiting();
				break;
			case 3027: {
				String[] oc = msg[1].split("\u0001", -1);
				NetworkHub.table.levelInfo[0] = Integer.parseInt(oc[0]);
				NetworkHub.table.levelInfo[1] = Integer.parseInt(oc[1]);
				NetworkHub.table.levelInfo[2] = Integer.parseInt(oc[2]);
				NetworkHub.table.levelInfo[3] = Integer.parseInt(oc[3]);
				break;
			}
			}

		}
	}

	public void beginRound(boolean[] seats, Card[] hand) {
		NetworkHub.roundStarted=true;
		for (int i = 0; i < 8; i++)
			active[NetworkHub
			       .toViewSeat(i)] = seats[i];
		NetworkHub.table.seatAt(NetworkHub.ownSeat)
		.addCard(hand[0]);
		NetworkHub.table.seatAt(NetworkHub.ownSeat)
		.addCard(hand[1]);
		this.chipStack = NetworkHub.table
				.stakeAt(dealerSeat);
		this.betLevel = -1;
		this.bettingOpen = true;

		timers[9][0]=1;
		timers[9][1]=System.currentTimeMillis();
		timers[9][2]=30;

	}
}
