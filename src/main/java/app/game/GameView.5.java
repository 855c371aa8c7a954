package app.game;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.SoundPool;
import android.os.Messenger;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import app.tordedex.TordeDex;
import app.tordedex.ChipSprite;
import app.tordedex.Sprite;
import app.tordedex.Stage;
import cards.Card;
import app.core.AppHelper;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import players.Player;
import poker.Game;
import app.poker.game.SpriteRects;
import app.secrets.ActionButton;
import app.util.Log2;

public class GameView extends SurfaceView implements SurfaceHolder.Callback
{
	public int actionCount2;
	public boolean dealing;
	public int dealerSeat;
	public Card[] seats;
	public ArrayList<Card> seatList;
	public int[] activeIndices;
	public ActionButton actionButton7;
	ArrayList<Integer> pendingIds;
	public Sprite animator;
	public int alpha;
	public Sprite[] actors;
	public boolean[] active;
	public boolean[] flagged;
	public int bombCount;
	public int roundIndex;
	public boolean gameOver;
	public int bet;
	public Sprite[][] actorGrid;
	public int animStep;
	public int hitCount;
	public int blindLevel;
	private final String packageName = AppHelper.appContext.getPackageName();
	public final TordeDex assets;
	public Sprite dealSprite;
	public int enemySlot;
	public int breakSecondsLeft;
	public ChipSprite[][] balls;
	public ActionButton chatButton;
	public SparseArray<int[]> seatCards;
	public final int[] cardSizes;
	public SparseArray<SparseIntArray> seatBets;
	public int animFrame;
	public int animCounter;
	public boolean needsRedraw;
	private final ArrayList<Integer> activeSoundIds;
	public SoundPool[] soundPools;
	public long[][] timers;
	public long[] soundIds;
	private byte state = 0;
	public int roundNumber = 0;
	private ProgressDialog progressDialog = null;
	private boolean running = true;
	private boolean surfaceReady = false;
	private final Paint paint = new Paint();
	public Stage stage;
	private Activity activity = null;
	private Messenger messenger = null;
	private final List<String> messageQueue = new LinkedList<>();
	private TordeDex.Vec2 cursor;
	private TordeDex.Vec2 rightEffect;

	// Launches both sprites of the blind seat toward random points of the badge area,
	// waits until both have finished, then clears the launch timer.
	public void updateLaunch()
	{
		switch (hitCount)
		{
			case 0:
			{
				Rect area = SpriteRects.badgeRect;
				// Random point centred on the rect's left/top. Example: left 100, width 40 gives
				// 80 to 119. Random.nextInt throws if the width or height is 0.
				float targetX = (float) area.left + (float) AppHelper.random.nextInt(area.width()) - (float) (area.width() >> 1);
				float targetY = (float) area.top + (float) AppHelper.random.nextInt(area.height()) - (float) (area.height() >> 1);
				assets.getSeatPosition(blindLevel, cursor);
				assets.getSeatPosition(8, rightEffect);
				// Adds a jitter of -5 to +4 to the angle.
				float angle = TordeDex.angleBetween(cursor, rightEffect) + (float) AppHelper.random.nextInt(10) - 5.0F;
				// The angle must be computed before cursor is overwritten here with the launch
				// point.
				assets.locateSeatPoint(8, targetX, targetY, cursor);
				actorGrid[blindLevel][0].launch(cursor.x, cursor.y, angle, 2, 30);
				actorGrid[blindLevel][0].setActive(true);
				targetX = (float) area.left + (float) AppHelper.random.nextInt(area.width()) - (float) (area.width() >> 1);
				targetY = (float) area.top + (float) AppHelper.random.nextInt(area.height()) - (float) (area.height() >> 1);
				assets.getSeatPosition(blindLevel, cursor);
				assets.getSeatPosition(8, rightEffect);
				angle = TordeDex.angleBetween(cursor, rightEffect) + (float) AppHelper.random.nextInt(10) - 5.0F;
				assets.locateSeatPoint(8, targetX, targetY, cursor);
				actorGrid[blindLevel][1].launch(cursor.x, cursor.y, angle, 2, 30);
				actorGrid[blindLevel][1].setActive(true);
				playSoundById(1L, 2);
				// Moving to step 1 keeps the launch from repeating on the next call.
				hitCount = 1;
				break;
			}
			case 1:
			{
				// Moves to step 2 only when isFinished() is false for both sprites; while either
				// returns true the state stays at 1.
				if (actorGrid[blindLevel][0].isFinished() || actorGrid[blindLevel][1].isFinished())
				{
					break;
				}

				hitCount = 2;
				break;
			}
			case 2:
			{
				timers[14][0] = 0L;
				// Back to step 0, so the next call launches again.
				hitCount = 0;
				Game.resultPending = false;
				break;
			}
		}
	}

	public void resetRound()
	{
		timers[6][0] = 0L;

		resetRound2();
		int seat = 0;
		while (seat < 8)
		{
			// Head and body actions are cleared for all eight seats before the seats are snapped.
			assets.setHeadAction(seat, 0, false);
			assets.setBodyAction(seat, 0, false);
			++seat;
		}
		assets.snapSeats(8);
		alpha = 255;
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
		if (seatBets.get(group) != null)
		{
			return seatBets.get(group);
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
					if (seatCards.indexOfKey(group) < 0)
					{
						seatCards.put(group, counts);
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

					if (seatCards.indexOfKey(group) < 0)
					{
						seatCards.put(group, counts);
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

					if (seatCards.indexOfKey(group) < 0)
					{
						seatCards.put(group, counts);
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

					if (seatCards.indexOfKey(group) < 0)
					{
						seatCards.put(group, counts);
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

					if (seatCards.indexOfKey(group) < 0)
					{
						seatCards.put(group, counts);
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

					if (seatCards.indexOfKey(group) < 0)
					{
						seatCards.put(group, counts);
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

					if (seatCards.indexOfKey(group) < 0)
					{
						seatCards.put(group, counts);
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

					if (seatCards.indexOfKey(group) < 0)
					{
						seatCards.put(group, counts);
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

			seatBets.put(group, ids);
			return ids;
		}
	}

	public String nicknameOf(long id)
	{
		// getString throws Resources.NotFoundException when no "nickname<id>" string exists,
		// because the identifier is then 0.
		return activity.getString(Log2.resources.getIdentifier(String.format(Locale.TAIWAN, "nickname%d", id), "string", packageName));
	}

	public int indexOfPlayer(long id)
	{
		for (int index = 0; index < 8; index++)
		{
			if (soundIds[index] == id)
			{
				return index;
			}
		}

		// Only soundIds[0] to soundIds[7] are searched.
		return -1;
	}

	public void initBirdViews()
	{
		Log2.log("initTordeDexRole");
		assets.setSeatRole(4294967280L, 8, 61441, 0, 0);
		for (int seat = 0; seat < 8; ++seat)
		{
			if (!Game.bucketTable.isOccupied(seat))
			{
				long playerId = Game.bucketTable.idAt(seat);
				if (Game.hasPlayer(playerId))
				{
					Player player = Game.getPlayer(playerId);
					assets.setSeatRole(playerId, seat, (int) player.getSeat(), 0, player.getLevel());
				}
				else
				{
					// A seat without a known player gets a random count of 0 or 1 and a new random
					// value.
					Game.bucketTable.counts[seat] = AppHelper.random.nextInt(2);
					Game.bucketTable.lastValues[seat] = AppHelper.pickRandomValue((int) Game.bucketTable.lastValues[seat]);
					assets.setSeatRole(playerId, seat, (int) Game.bucketTable.lastValues[seat], 0, Game.bucketTable.counts[seat]);
				}
			}
		}
	}

	public boolean startRound(int dealerId, int enemyId, int round, int angleSeatId, int reserve, int tableSize, int bombs, boolean dirty, int[] seatIndices, boolean[] activeFlags, boolean[] flags, int[] chipCounts, int cardCount, Card[] cards)
	{
		dealerSeat = Game.seatOf(dealerId);
		assets.locateSeatPoint(dealerSeat, SpriteRects.basePoint.x, SpriteRects.basePoint.y, cursor);
		// cursor is a shared scratch vector, so its position is copied out before the next
		// locateSeatPoint call reuses it.
		dealSprite.setPosition(cursor.x, cursor.y);
		enemySlot = Game.seatOf(enemyId);
		assets.locateSeatPoint(enemySlot, SpriteRects.basePoint.x, SpriteRects.basePoint.y, cursor);
		animator.setPosition(cursor.x, cursor.y);
		roundIndex = round;
		assets.alignSeatAngles(Game.seatOf(angleSeatId), 8);

		if (reserve != 0)
		{
			Game.bucketTable.reserve(reserve);
		}

		Game.bucketTable.size2 = tableSize;
		bombCount = bombs;
		distributeChips(8, bombs);
		Game.bucketTable.dirty = dirty;

		int index = 0;

		while (index < 8)
		{
			// Input arrays are read by index, while active and flagged are stored by the seat that
			// Game.seatOf maps the index to.
			Game.bucketTable.indices[index] = seatIndices[index];

			if (!Game.bucketTable.isOccupied(index))
			{
				int seat = Game.seatOf(index);
				placeBalls(seat);
				active[seat] = activeFlags[index];
				flagged[seat] = flags[index];

				if (active[seat])
				{
					TordeDex.Vec2 firstPoint = new TordeDex.Vec2();
					TordeDex.Vec2 secondPoint = new TordeDex.Vec2();
					float firstAngle;
					float secondAngle;

					if (flagged[seat])
					{
						// Offsets run -10 to +9 in x and -110 to -91 in y.
						float offsetX = ((float) (AppHelper.random.nextInt(20)) + -10.0F);
						float offsetY = ((float) (AppHelper.random.nextInt(20)) + -10.0F - 100.0F);
						assets.getSeatPosition(seat, cursor);
						assets.getSeatPosition(8, rightEffect);
						firstAngle = TordeDex.angleBetween(cursor, rightEffect) - 10.0F + (float) (AppHelper.random.nextInt(10));
						assets.locateSeatPoint(8, offsetX, offsetY, firstPoint);
						offsetX = (float) (AppHelper.random.nextInt(20)) + -10.0F;
						offsetY = (float) (AppHelper.random.nextInt(20)) + -10.0F - 100.0F;
						assets.getSeatPosition(seat, cursor);
						assets.getSeatPosition(8, rightEffect);
						secondAngle = TordeDex.angleBetween(cursor, rightEffect) - 10.0F + (float) (AppHelper.random.nextInt(10));
						assets.locateSeatPoint(8, offsetX, offsetY, secondPoint);
						// The seat is queued in pendingIds only on the flagged path.
						pendingIds.add(seat);
					}
					else
					{
						assets.locateSeatPoint(seat, SpriteRects.bannerPoints[0].x, SpriteRects.bannerPoints[0].y, firstPoint);
						firstAngle = assets.getSeatAngle(seat);
						assets.locateSeatPoint(seat, (float) SpriteRects.bannerPoints[1].x, (float) SpriteRects.bannerPoints[1].y, secondPoint);
						secondAngle = assets.getSeatAngle(seat);
					}

					actorGrid[seat][0].setPosition(firstPoint.x, firstPoint.y);
					actorGrid[seat][0].setAngle(firstAngle);
					actorGrid[seat][1].setPosition(secondPoint.x, secondPoint.y);
					actorGrid[seat][1].setAngle(secondAngle);
					Game.bucketTable.getBucket(index).setLevel(2);
				}

				distributeChips(seat, chipCounts[index]);
			}

			++index;
		}

		dealing = true;
		int slot = 0;

		// cardCount must not exceed the lengths of cards, actors and SpriteRects.slotPoints.
		// seatList is appended to, not cleared, here.
		while (slot < cardCount)
		{
			seatList.add(cards[slot]);
			actors[slot].setPosition((float) SpriteRects.slotPoints[slot].x, (float) SpriteRects.slotPoints[slot].y);
			++slot;
		}

		resetRound2();
		// Integer division, so 15 seconds left gives a bet of 7.
		bet = breakSecondsLeft / 2;
		resetButtons();
		return true;
	}

	public boolean resetScene()
	{
		// A finished game applies the table deltas and saves records; otherwise the table is only
		// refreshed.
		if (gameOver)
		{
			Game.bucketTable.applyDeltas(Game.bucketTable.indices);
			saveRecords();
		}
		else
		{
			Game.bucketTable.refresh();
		}

		assets.locateSeatPoint(8, -15.0F, -80.0F, cursor);
		dealSprite.setPosition(cursor.x, cursor.y);
		assets.locateSeatPoint(8, 15.0F, -80.0F, cursor);
		animator.setPosition(cursor.x, cursor.y);
		for (int seat = 0; seat < 8; ++seat)
		{
			if (!Game.bucketTable.isOccupied(seat))
			{
				placeBalls(seat);
			}
		}

		dealing = true;
		resetRound2();
		bet = breakSecondsLeft / 2;
		resetButtons();
		alpha = 255;
		return true;
	}

	public void placeBalls(int seat)
	{
		for (int ball = 0; ball < 5; ball++)
		{
			// Each of the 5 balls gets a random stack of 0 to 7 and a random point inside tipRect.
			balls[seat][ball].setStack(AppHelper.random.nextInt(8));
			assets.locateSeatPoint(seat, AppHelper.random.nextInt(SpriteRects.tipRect.width()) - (SpriteRects.tipRect.width() >> 1) + SpriteRects.tipRect.left, AppHelper.random.nextInt(SpriteRects.tipRect.height()) - (SpriteRects.tipRect.height() >> 1) + SpriteRects.tipRect.top, cursor);
			balls[seat][ball].setPosition(cursor.x, cursor.y);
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
		Game.lastTick = 0L;
	}

	// Loads the clips of a sound group into its pool on a background thread, once per group.
	protected void loadSoundsAsync(final int group)
	{
		for (Integer loaded : activeSoundIds)
		{
			if (loaded.intValue() == group)
			{
				return;
			}
		}

		// The group is recorded before the pool lookup, so a group with no matching seat is never
		// tried again.
		activeSoundIds.add(group);
		final SparseIntArray ids = buildSoundIds(group);
		// The pool is chosen by the seat whose soundIds entry equals the group number; -1 means no
		// seat matches and nothing is loaded.
		final int poolIndex = indexOfPlayer(group);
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
							// Holding activeSoundIds serializes pool loads across all loader
							// threads.
							synchronized (activeSoundIds)
							{
								id = soundPools[poolIndex].load(activity, ids.get(key), 1);
							}
							synchronized (AppHelper.soundIdCache)
							{
								// The cache key packs the group above bit 16 and the clip key
								// below it; clip keys stay under 65536, so groups never collide.
								// Example: group 2, key 9032 gives 131072 | 9032 = 140104.
								AppHelper.soundIdCache.put((long) (key | group << 16), Integer.valueOf(id));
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
}
