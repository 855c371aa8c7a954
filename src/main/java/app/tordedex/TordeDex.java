/*
 * Animates role characters seated around a table. load() reads the table, chair and seat layout
 * from Android resources, and setSeatRole() seats a role, parsing its head and body actions into
 * frame lists on first use. update() advances angles and frames each tick, and draw() paints the
 * result. Seats live in the parallel arrays m_Seat, m_SeatState and m_SeatId, indexed 0 to
 * m_NumSeat-1; index 255 selects every seat in the angle setters and is what indexOfId returns
 * when no seat matches. Bitmaps come from assets through loadBitmap, which passes part of each
 * file through AssetCodec, and are held in an LRU cache that recycles evicted entries; clear()
 * releases everything, so load() must run again afterwards.
 */
package app.tordedex;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import codec.AssetCodec;

public class TordeDex
{
	private static final String TAG = "TordeDex";
	
	/**
	 * Subtracted from every summed angle in draw(), so a seat angle plus role angles totalling 180
	 * degrees draws the bitmap unrotated.
	 */
	private static final float FRONT_VIEW_ANGLE = 180.0f;
	
	/**
	 * Choosing this head action in setHeadAction() empties the seat and queues the role's exit
	 * animation as a RoleTransition.
	 */
	private static final int ID_LEAVE_SEAT = 8;		// 離席動作編號

	/**
	 * Serves both as an action index and a chair image index: action 0 is the idle action that
	 * finished actions fall back to, and chair set 0 is the image set a seat returns to when its
	 * role leaves.
	 */
	private static final int DEFAULT_IMAGE_INDEX = 0;
	
	/**
	 * Indexes into the two-element list built by loadRole(), slot 0 for head actions and slot 1
	 * for body actions.
	 */
	private static final int ROLE_ACTIONTYPE_HEAD	= 0;
	private static final int ROLE_ACTIONTYPE_BODY	= 1;
	
	/**
	 * Upper bound on cached bitmaps; also used as the initial capacity of both action maps.
	 */
	private static final int BITMAP_CACHE_SIZE = 64;
	
	/**
	 * Seeded with the current time; picks a random table or shadow image when the configured index
	 * is out of range.
	 */
	public Random m_Rand = new Random(System.currentTimeMillis());
	
	/**
	 * Set by load() and nulled by clear(); every resource and asset lookup goes through it, so
	 * loadRole() and loadBitmap() need a completed load().
	 */
	public Resources m_Resources;
	public String m_PackageName;
	
	/**
	 * Mutable 2D point in screen coordinates, with y growing downward as angleBetween() assumes;
	 * instances are reused as outputs rather than allocated per call.
	 */
	public static class Vec2
	{
		public float x, y;
		
		public Vec2()
		{
			x = y = 0.0f;
		}
		
		public void reset()
		{
			x = y = 0.0f;
		}
		
		public void copyFrom(Vec2 other)
		{
			x = other.x;
			y = other.y;
		}
		
		public void set(float fx, float fy)
		{
			x = fx;
			y = fy;
		}
	}
	
	/**
	 * Scratch points written by rotatePoint() on each call; because they are static, all TordeDex
	 * instances and threads share them.
	 */
	public static Vec2	s_Vec2a = new Vec2();
	public static Vec2	s_Vec2b = new Vec2();
	
	/**
	 * Fixed layout of one seat from load(): its screen position, its base facing angle, and
	 * references to the bitmaps and rects of one ChairImages entry, assigned by setSeatImages().
	 */
	public class Seat
	{
		/**
		 * Index into m_ChairImages of the image set currently assigned.
		 */
		public int imageIndex = 0;
		public final Vec2 position = new Vec2();			// 座標點位置
		public Bitmap headImage = null;		// 本座位椅墊角色臉
		/**
		 * Holds the chair entry's own Rect object, not a copy, so ChairImages.recycle() empties it
		 * here too.
		 */
		public Rect headRect;
		public final Vec2 offset = new Vec2();			// 本座位椅墊角色臉的偏移座標點
		
		// 本座位椅墊角色臉頸部基底角度
		public float baseAngle = 0.0f;

		// 椅墊角色身體
		public Bitmap bodyImage = null;
		public Rect bodyRect;
		public Bitmap shadowImage = null;
		public Rect shadowRect;
		
		public boolean enabled;
	};
	
	/**
	 * One frame of a role action, parsed by loadRole(); image holds an asset path such as
	 * bvr5/name.
	 */
	public class ActionFrame
	{
		public String image = "";									// 欲顯示圖片檔
		public float centerX = 0, centerY = 0;						// 欲顯示圖片中心點
		/**
		 * Milliseconds; update() compares it with the time since the action timer was last reset.
		 */
		public long duration = 100;									// 此畫面顯示時間
		/**
		 * Zero is treated as no request, so after a nonzero angle a later frame cannot ask for
		 * exactly 0 degrees.
		 */
		public float angle = 0.0f;									// 目標旋轉角度
		/**
		 * Passed to Paint.setAlpha() in draw(), 0 to 255.
		 */
		public int alpha = 255;										// 漸變 (alpha)
		
		public void reset()
		{
			image = "";
			centerX = 0; centerY = 0;
			duration = 100;
			angle = 0.0f;
			alpha = 255;
		}
	};
	
	/**
	 * One head or body animation of a role: an ordered frame list plus flags that update() and
	 * draw() read.
	 */
	public class RoleAction
	{
		/**
		 * Comes from the framenum resource and bounds frames; update() wraps frame indexes when
		 * they reach it, and setHeadAction() and setBodyAction() refuse actions where it is 0.
		 */
		public int frameCount= 0;									// 動作的 framers 張數.
		/**
		 * When true the action loops instead of returning to action 0 after its last frame.
		 */
		public boolean repeat = false;								// 動作是否反覆落實?!
		/**
		 * The hide flags work crosswise in draw(): a body action with hideHead suppresses the
		 * head, and a head action with hideBody suppresses the body.
		 */
		public boolean hideHead = false;
		public boolean hideBody = false;
		public boolean exclusiveTurning = false;	// 轉到動作指定角度後才換下一幕
		/**
		 * Added to the seat and state offsets when placing frames in draw().
		 */
		public final Vec2 offset = new Vec2();		// 繪圖偏移點
		public ArrayList<ActionFrame> frames = new ArrayList<ActionFrame>(16);	// 動作每一幕 ActionFrame

		/**
		 * Called from clear() to empty the actions cached in the action maps.
		 */
		public void reset()
		{
			frameCount = 0;
			repeat = hideHead = hideBody = exclusiveTurning = false;
			offset.reset();
			for (int i = 0; i < frames.size(); i++)
			{
				frames.get(i).reset();
			}
			frames.clear();
		}
	};
	
	/**
	 * Bitmaps and rects for one chair type, filled by load() from a bv_chair_data entry; seats
	 * reference these objects directly.
	 */
	public class ChairImages
	{
		public Bitmap headImage = null;
		public Rect headRect = new Rect();

		public Bitmap bodyImage = null;
		public Rect bodyRect = new Rect();
		
		public Bitmap shadowImage = null;
		public Rect shadowRect = new Rect();
		
		/**
		 * Recycles and drops each bitmap and empties the rects in place; seats pointing at these
		 * objects then see recycled bitmaps and empty rects.
		 */
		public void recycle()
		{
			if (headImage != null)
			{
				headImage.recycle();
				headImage = null;
			}
			if (bodyImage != null)
			{
				bodyImage.recycle();
				bodyImage = null;
			}
			if (shadowImage != null)
			{
				shadowImage.recycle();
				shadowImage = null;
			}
			headRect.setEmpty();
			bodyRect.setEmpty();
			shadowRect.setEmpty();
		}
		
	};
	
	/**
	 * Table and optional shadow bitmaps, with positions and rects from the bv_table resources; one
	 * instance lives as long as the object, and recycle() empties it for reuse.
	 */
	public class TableImages
	{
		public Bitmap tableImage = null;
		public final Vec2 tablePosition = new Vec2();
		public Rect tableRect = new Rect();
		public Bitmap shadowImage = null;
		public final Vec2 shadowPosition = new Vec2();
		public Rect shadowRect = new Rect();
		
		/**
		 * Keeps the object but releases its bitmaps, so the next load() finds null images and
		 * loads them again.
		 */
		public void recycle()
		{
			if (tableImage != null)
			{
				tableImage.recycle();
				tableImage = null;
			}
			tablePosition.reset();
			tableRect.setEmpty();
			
			if (shadowImage != null)
			{
				shadowImage.recycle();
				shadowImage = null;
			}
			shadowPosition.reset();
			shadowRect.setEmpty();
		}
		
	};
	
	/**
	 * Number of chair types from bv_chair_typenum, also the length of m_ChairImages.
	 */
	public int m_NumChairImages = 0;
	public int m_NumSeat = 0;				// 座位數，呼叫 clear() 後回歸 0
	/**
	 * Degrees that approachAngle() moves an angle per call, read from bv_misc_angleincrement; a
	 * larger value turns faster per update().
	 */
	public float m_AngleIncrem = 0.0f;
	
	/**
	 * Chair image sets indexed by chair type; seat images point into these, so recycling them
	 * affects the seats.
	 */
	public ChairImages[] m_ChairImages = null;
	/**
	 * Caller-chosen id per seat; 0 marks an empty seat in isSeatEmpty() and is written when a role
	 * leaves.
	 */
	public long[] m_SeatId = null;			// 呼叫 clear() 後回歸 null
	public Seat[] m_Seat = null;			// 呼叫 clear() 後回歸 null

	/**
	 * A detached copy of a seat's state that plays the leave animation after the seat itself has
	 * been reset; seatIndex supplies the position and base angle.
	 */
	public class RoleTransition
	{
		public int seatIndex = 0;
		public SeatState state = new SeatState();
		public void setState(SeatState st)
		{
			// Copies field by field, so the queued state does not change when the seat's state is
			// reset; the action lists are shared references.
			state.copyFrom(st);
		}
	};
	/**
	 * Exit animations in flight: update() advances them, draw() paints them after the seated
	 * roles, and update() removes each one when its last frame passes.
	 */
	public LinkedList<RoleTransition> m_TransitionQueue;
	
	// 代入動作指令時才載入，且無論切換其他角色與否都常駐記憶體，直到呼叫 clear() 才釋放記憶體
	public Hashtable<Integer, ArrayList<RoleAction>> m_HeadActionMap;
	/**
	 * Body-action counterpart to m_HeadActionMap, keyed by the same role ids and filled in the
	 * same loadRole() call.
	 */
	public Hashtable<Integer, ArrayList<RoleAction>> m_BodyActionMap;
	
	public TableImages m_TableImages;
	/**
	 * Options passed to every BitmapFactory decode in loadBitmap(); the constructor sets
	 * inPurgeable on it.
	 */
	public final BitmapFactory.Options m_OptsReuse = new BitmapFactory.Options();
	
	/**
	 * The third constructor argument true makes the map access-ordered, so get() moves an entry to
	 * the end and the eldest entry is the least recently used one.
	 */
	public LinkedHashMap<String, Bitmap> m_BmpCaches = new LinkedHashMap<String, Bitmap>(BITMAP_CACHE_SIZE, 0.75f, true) {
		private static final long serialVersionUID = 1L;
		@Override
		public boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest)
		{
			// Evicts only once an insertion pushes the size past 64, recycling the evicted bitmap
			// first; a bitmap obtained earlier through getBitmap() cannot be drawn after its
			// eviction.
			if (this.size() > BITMAP_CACHE_SIZE)
			{
				if (!eldest.getValue().isRecycled())
					eldest.getValue().recycle();
				return true;
			}
			return false;
		}
	};
	
	/**
	 * Per-seat animation state that changes at run time. headAngle and bodyAngle track a look
	 * direction toward their targets, while the Current/Pending pairs track the rotation requested
	 * by action frames; draw() adds both.
	 */
	private class SeatState
	{
		public int roleId;
		public final Vec2 offset = new Vec2();		// 座位上角色的偏移座標點
		public float headTargetAngle = 0.0f;
		public float headAngle = 0.0f;
		public float bodyTargetAngle = 0.0f;
		public float bodyAngle = 0.0f;
		
		public boolean active;			// false 代表無角色
		public boolean removed;			// 初始化為 false!! 動作期間標示角色是否已從椅墊離開.
		
		public ArrayList<RoleAction> headActions;
		/**
		 * Index into headActions; 0 is the idle action that isHeadActing() tests against.
		 */
		public int headActionIndex;
		public int headFrameIndex;
		/**
		 * Head counterpart of bodyHold: keeps a finished action selected instead of falling back
		 * to action 0.
		 */
		public boolean holdAfterAction;
		public float headPendingAngle;
		public float headCurrentAngle;
		/**
		 * Time in milliseconds when the current head frame began, compared against the frame
		 * duration.
		 */
		public long headActionTime;
		
		public ArrayList<RoleAction> bodyActions;
		public int bodyActionIndex;
		public int bodyFrameIndex;
		public boolean bodyHold;
		public float bodyPendingAngle;
		public float bodyCurrentAngle;
		public long bodyActionTime;
		
		/**
		 * Restores the fresh state; active becomes false, so update() and draw() skip the seat.
		 */
		public void reset()
		{
			roleId = 0;
			offset.reset();
			headTargetAngle = 0.0f; headAngle = 0.0f;
			bodyTargetAngle = 0.0f; bodyAngle = 0.0f;
			active = removed = false;
			headActions = null; headActionIndex = 0; headFrameIndex = 0; headPendingAngle = 0.0f; headCurrentAngle = 0.0f; holdAfterAction = false; headActionTime = 0;
			bodyActions = null; bodyActionIndex = 0; bodyFrameIndex = 0; bodyPendingAngle = 0.0f; bodyCurrentAngle = 0.0f; bodyHold = false; bodyActionTime = 0;
		}
		
		/**
		 * Shallow copy: the action lists are shared with the source, while the offset Vec2 is
		 * copied by value.
		 */
		public void copyFrom(SeatState other)
		{
			roleId = other.roleId;
			offset.copyFrom(other.offset);
			headTargetAngle = other.headTargetAngle; headAngle = other.headAngle;
			bodyTargetAngle = other.bodyTargetAngle; bodyAngle = other.bodyAngle;
			active = other.active; removed = other.removed;
			headActions = other.headActions; headActionIndex = other.headActionIndex; headFrameIndex = other.headFrameIndex; holdAfterAction = other.holdAfterAction; headPendingAngle = other.headPendingAngle; headCurrentAngle = other.headCurrentAngle; headActionTime = other.headActionTime;
			bodyActions = other.bodyActions; bodyActionIndex = other.bodyActionIndex; bodyFrameIndex = other.bodyFrameIndex; bodyHold = other.bodyHold; bodyPendingAngle = other.bodyPendingAngle; bodyCurrentAngle = other.bodyCurrentAngle; bodyActionTime = other.bodyActionTime;
		}

	}

	public SeatState[] m_SeatState;
	
	/**
	 * Converts degrees to radians; the float literal widens to double, so the result is the degree
	 * times pi over 180.
	 */
	public static double toRadians(double degree)
	{
		return degree * Math.PI / 180.0f;
	}
	
	public static double toDegrees(double radian)
	{
		return radian * 180.0f / Math.PI;
	}
	
	/**
	 * Returns the heading from p1 to p2 in screen coordinates, measured clockwise: 0 points up
	 * (toward smaller y), 90 right, 180 down and 270 left.
	 */
	public static float angleBetween(Vec2 p1, Vec2 p2)
	{
		float angle = 0.0f;
		
		// 若在同一點，角度為 0.0
		if (p1.x == p2.x && p1.y == p2.y)
			return angle;
		
		float x = p2.x - p1.x;
		float y = p2.y - p1.y;
		
		// 若座標點非垂直於 X 軸
		if (x != 0.0f)
		{
			// atan2 with -y turns screen coordinates into math orientation, and 450 minus that
			// angle makes it clockwise from up. Example: p2 to the right with x=10, y=0 gives
			// atan2(0,10)=0, then 450-0=450, reduced below to 90.
			angle = (float) (450.0 - toDegrees(Math.atan2(-y, x)));
		}
		else
		{
			// 若否，座標點垂直於 X 軸
			// 若 P2 點高於 P1 點，角度為 180.0
			// 若 P2 點低於 P1 點，角度為 0.0
			if (y > 0.0f)
				angle = 180.0f;
			else
				angle = 0.0f;
		}
		
		// Brings the result into range; an exact 360 stays 360 because only values above it are
		// reduced.
		while (angle > 360.0f)
			angle -= 360.0f;
		while (angle < 0.0f)
			angle += 360.0f;
		
		return angle;
	}
	
	/**
	 * Places the point (x,y), given in a frame rotated by rotateAngle, relative to centerPt in
	 * screen coordinates, and writes it to result. Example: x=3, y=0, rotateAngle 90 gives
	 * localAngle 90+90=180, which becomes a math angle of 270 degrees; deltaX is 0 and deltaY is
	 * -3, so result is centerPt moved 3 down.
	 */
	public static void rotatePoint(Vec2 centerPt, float rotateAngle, float x, float y, Vec2 result)
	{
		// The offset's own heading is measured from the origin, using the shared static scratch
		// points.
		s_Vec2a.set(0.0f, 0.0f);
		s_Vec2b.set(x, y);
		float localAngle = TordeDex.angleBetween(s_Vec2a, s_Vec2b) + rotateAngle;
		double distance = Math.sqrt(x * x + y * y);
		// Converts the clockwise-from-up heading back to a math angle for sin and cos.
		double radian = (float) toRadians(450.0f - localAngle);
		double deltaY = distance * Math.sin(radian);
		double deltaX = distance * Math.cos(radian);
		result.x = (float) (centerPt.x + deltaX);
		// deltaY is subtracted because screen y grows downward.
		result.y = (float) (centerPt.y - deltaY);
	}
	
	/**
	 * Builds a role's head and body action lists from integer and string resources named
	 * bvr<roleId>_<head|body>_<field><action>, and stores both lists in the action maps only if
	 * every action parsed. A per-frame field holds either one comma-separated value applied to
	 * every frame or exactly frameCount values; any other count fails the whole role.
	 */
	private boolean loadRole(long seatId, int seatIndex, int roleId, int randV)
	{
		final String SEP = ",";
		
		String roleName;
		// roleName only labels log messages. Ids below 102, 0xF001, and 0xFF01 to 0xFF06 are
		// accepted, the last group becoming RA through RF; any other id fails before resources are
		// read.
		if (roleId < 102) roleName = String.format(Locale.TAIWAN, "R%d", roleId);
		else if (roleId > 0xF000 && roleId < 0xF002) roleName = String.format(Locale.TAIWAN, "RS%d", roleId - 0xF000);
		else if (roleId > 0xFF00 && roleId < 0xFF07) roleName = String.format(Locale.TAIWAN, "R%c", 'A' + (roleId - 0xFF00 - 1));
		else
		{
			String reason = String.format(Locale.TAIWAN, "Undefined role ID [0x%X]", roleId);
			Log.d(TAG, reason);
			return false;
		}
		
		ArrayList<ArrayList<RoleAction>> actionLists = new ArrayList<ArrayList<RoleAction>>(2);
		actionLists.add(null); actionLists.add(null);
		boolean success = true;
		// Slot j holds head actions for j=0 and body actions for j=1; a failure while parsing the
		// head also stops the body from being parsed.
		for (int j = 0; j < 2; j++)
		{
			if (!success) break;
			String typeName = (j == ROLE_ACTIONTYPE_HEAD ? "head" : "body");

			String identifier = String.format(Locale.TAIWAN, "bvr%d_%s_actionnum", roleId, typeName);
			int id = m_Resources.getIdentifier(identifier, "integer", m_PackageName);
			if (id == 0)
			{
				String reason = String.format(Locale.TAIWAN, "Identifier \"%s\" not found", identifier);
				Log.d(TAG, reason);
				// The role then has no actions of this type, as with a count of 0.
				actionLists.set(j, new ArrayList<RoleAction>());
				continue;
			}
			int numRoleAction = m_Resources.getInteger(id);
			ArrayList<RoleAction> roleActions = new ArrayList<RoleAction>(numRoleAction);
			actionLists.set(j, roleActions);
			for (int i = 0; i < numRoleAction; i++)
			{
				if (!success) break;
				RoleAction action = new RoleAction();
					
				identifier = String.format(Locale.TAIWAN, "bvr%d_%s_framenum%d", roleId, typeName, i);
				id = m_Resources.getIdentifier(identifier, "integer", m_PackageName);
				if (id == 0)
				{
					String reason = String.format(Locale.TAIWAN, "Identifier \"%s\" not found", identifier);
					Log.d(TAG, reason);
					continue;
				}
				action.frameCount = m_Resources.getInteger(id);
				
				identifier = String.format(Locale.TAIWAN, "bvr%d_%s_repeat%d", roleId, typeName, i);
				id = m_Resources.getIdentifier(identifier, "string", m_PackageName);
				if (id != 0)
				{
					String valueStr = m_Resources.getString(id);
					// Any value but the exact text 0 enables the flag; an absent resource leaves
					// the default false.
					action.repeat = !("0".equals(valueStr));
				}
				
				identifier = String.format(Locale.TAIWAN, "bvr%d_%s_hidehead%d", roleId, typeName, i);
				id = m_Resources.getIdentifier(identifier, "string", m_PackageName);
				if (id != 0)
				{
					String valueStr = m_Resources.getString(id);
					action.hideHead = !("0".equals(valueStr));
				}

				identifier = String.format(Locale.TAIWAN, "bvr%d_%s_hidebody%d", roleId, typeName, i);
				id = m_Resources.getIdentifier(identifier, "string", m_PackageName);
				if (id != 0)
				{
					String valueStr = m_Resources.getString(id);
					action.hideBody = !("0".equals(valueStr));
				}

				identifier = String.format(Locale.TAIWAN, "bvr%d_%s_exclusiveturning%d", roleId, typeName, i);
				id = m_Resources.getIdentifier(identifier, "string", m_PackageName);
				if (id != 0)
				{
					String valueStr = m_Resources.getString(id);
					action.exclusiveTurning = !("0".equals(valueStr));
				}
				
				identifier = String.format(Locale.TAIWAN, "bvr%d_%s_offset%d", roleId, typeName, i);
				id = m_Resources.getIdentifier(identifier, "string", m_PackageName);
				if (id != 0)
				{
					String valueStr = m_Resources.getString(id);
					// Needs at least two tokens, x then y; the limit -1 keeps empty trailing
					// fields.
					String[] tokens = valueStr.split(SEP, -1);
					action.offset.x = Float.parseFloat(tokens[0]);
					action.offset.y = Float.parseFloat(tokens[1]);
				}
				
				String[] validImages = null;
				identifier = String.format(Locale.TAIWAN, "bvr%d_%s_image%d", roleId, typeName, i);
				id = m_Resources.getIdentifier(identifier, "string", m_PackageName);
				if (id != 0)
				{
					String valueStr = m_Resources.getString(id);
					// With limit -1, even an empty string yields one empty token, so the length is
					// at least 1 and the single-value path applies.
					validImages = valueStr.split(SEP, -1);
					// A single image serves every frame. Example: with frameCount 4, the image
					// list a,b,c fails, while a alone or a,b,c,d is accepted.
					if (validImages.length != 1 && validImages.length != action.frameCount)
					{
						String reason = String.format(Locale.TAIWAN, "Mismatched data num on [%s] of role %s",
								identifier, roleName);
						Log.d(TAG, reason);
						success = false;
						break;
					}
				}
				
				String[] validCenterX = null;
				identifier = String.format(Locale.TAIWAN, "bvr%d_%s_centerx%d", roleId, typeName, i);
				id = m_Resources.getIdentifier(identifier, "string", m_PackageName);
				if (id != 0)
				{
					String valueStr = m_Resources.getString(id);
					validCenterX = valueStr.split(SEP, -1);
					// split always yields at least one token, so length > 1 here is the same test
					// as the image check's length != 1.
					if (validCenterX.length > 1 && validCenterX.length != action.frameCount)
					{
						String reason = String.format(Locale.TAIWAN, "Mismatched data num on [%s] of role %s",
								identifier, roleName);
						Log.d(TAG, reason);
						success = false;
						break;
					}
				}
				
				String[] validCenterY = null;
				identifier = String.format(Locale.TAIWAN, "bvr%d_%s_centery%d", roleId, typeName, i);
				id = m_Resources.getIdentifier(identifier, "string", m_PackageName);
				if (id != 0)
				{
					String valueStr = m_Resources.getString(id);
					validCenterY = valueStr.split(SEP, -1);
					if (validCenterY.length > 1 && validCenterY.length != action.frameCount)
					{
						String reason = String.format(Locale.TAIWAN, "Mismatched data num on [%s] of role %s",
								identifier, roleName);
						Log.d(TAG, reason);
						success = false;
						break;
					}
				}
				
				String[] validDuration = null;
				identifier = String.format(Locale.TAIWAN, "bvr%d_%s_duration%d", roleId, typeName, i);
				id = m_Resources.getIdentifier(identifier, "string", m_PackageName);
				if (id != 0)
				{
					String valueStr = m_Resources.getString(id);
					validDuration = valueStr.split(SEP, -1);
					if (validDuration.length > 1 && validDuration.length != action.frameCount)
					{
						String reason = String.format(Locale.TAIWAN, "Mismatched data num on [%s] of role %s",
								identifier, roleName);
						Log.d(TAG, reason);
						success = false;
						break;
					}
				}

				String[] validAngles = null;
				identifier = String.format(Locale.TAIWAN, "bvr%d_%s_angle%d", roleId, typeName, i);
				id = m_Resources.getIdentifier(identifier, "string", m_PackageName);
				if (id != 0)
				{
					String valueStr = m_Resources.getString(id);
					validAngles = valueStr.split(SEP, -1);
					if (validAngles.length > 1 && validAngles.length != action.frameCount)
					{
						String reason = String.format(Locale.TAIWAN, "Mismatched data num on [%s] of role %s",
								identifier, roleName);
						Log.d(TAG, reason);
						success = false;
						break;
					}
				}
				
				String[] validAlphas = null;
				identifier = String.format(Locale.TAIWAN, "bvr%d_%s_alpha%d", roleId, typeName, i);
				id = m_Resources.getIdentifier(identifier, "string", m_PackageName);
				if (id != 0)
				{
					String valueStr = m_Resources.getString(id);
					validAlphas = valueStr.split(SEP, -1);
					if (validAlphas.length > 1 && validAlphas.length != action.frameCount)
					{
						String reason = String.format(Locale.TAIWAN, "Mismatched data num on [%s] of role %s",
								identifier, roleName);
						Log.d(TAG, reason);
						success = false;
						break;
					}
				}
				
				// Builds each frame from the parsed lists, keeping ActionFrame defaults for fields
				// whose resource is absent.
				for (int k = 0; k < action.frameCount; k++)
				{
					if (!success) break;
					ActionFrame frame = new ActionFrame();

					if (validImages != null)
					{
						if (validImages.length == 1) frame.image = validImages[0];
						else frame.image = validImages[k];
						// Prefixes the role's folder, so the cache key and asset path become
						// bvr<roleId>/<name>.
						frame.image = String.format(Locale.TAIWAN, "bvr%d/%s", roleId, frame.image);
					}
					
					if (validCenterX != null)
					{
						String valueStr;
						if (validCenterX.length == 1)
						{
							valueStr = validCenterX[0];
							frame.centerX = Float.parseFloat(valueStr);
						}
						else
						{
							if (validCenterX.length > 1)
							{
								valueStr = validCenterX[k];
								frame.centerX = Float.parseFloat(valueStr);
							}
						}
					}
					
					if (validCenterY != null)
					{
						String valueStr;
						if (validCenterY.length == 1)
						{
							valueStr = validCenterY[0];
							frame.centerY = Float.parseFloat(valueStr);
						}
						else {
							if (validCenterY.length > 1)
							{
								valueStr = validCenterY[k];
								frame.centerY = Float.parseFloat(valueStr);
							}
						}
					}
					
					if (validDuration != null)
					{
						String valueStr;
						if (validDuration.length == 1)
						{
							valueStr = validDuration[0];
							// Parsed as int and widened to the long duration field; non-numeric
							// text throws NumberFormatException out of loadRole().
							frame.duration = Integer.parseInt(valueStr);
						}
						else
						{
							if (validDuration.length > 1)
							{
								valueStr = validDuration[k];
								frame.duration = Integer.parseInt(valueStr);
							}
						}
					}
					
					if (validAngles != null)
					{
						String valueStr;
						if (validAngles.length == 1)
						{
							valueStr = validAngles[0];
							frame.angle = Float.parseFloat(valueStr);
						}
						else
						{
							if (validAngles.length > 1)
							{
								valueStr = validAngles[k];
								frame.angle = Float.parseFloat(valueStr);
							}
						}
					}
					
					if (validAlphas != null)
					{
						String valueStr;
						if (validAlphas.length == 1)
						{
							valueStr = validAlphas[0];
							frame.alpha = Integer.parseInt(valueStr);
						}
						else
						{
							if (validAlphas.length > 1)
							{
								valueStr = validAlphas[k];
								frame.alpha = Integer.parseInt(valueStr);
							}
						}
					}
					
					action.frames.add(frame);
				}
				
				roleActions.add(action);
				
			}
		}
		// Nothing is stored on failure, so setSeatRole() tries to load the role again on its next
		// call.
		if (success)
		{
			m_HeadActionMap.put(roleId, actionLists.get(ROLE_ACTIONTYPE_HEAD));
			m_BodyActionMap.put(roleId, actionLists.get(ROLE_ACTIONTYPE_BODY));
			Log.d(TAG, String.format(Locale.TAIWAN, "Role %s loaded", roleName));
			return true;
		}
		Log.d(TAG, String.format(Locale.TAIWAN, "Failed to load role %s", roleName));
		return false;
	}

	/**
	 * Turns the heads of active, non-removed seats toward seat seatIndex; anotherIndex picks one
	 * seat, or 255 picks all. The seat at seatIndex itself gets target 0, its straight-ahead
	 * direction. Only targets change; update() moves headAngle toward them.
	 */
	public void alignSeatAngles(int seatIndex, int anotherIndex)
	{
		// index 小於座位數或 255 都可以接受，其餘都無效!
		if (seatIndex >= m_NumSeat)
			return;
		if (anotherIndex >= m_NumSeat && anotherIndex != 255)
			return;
		Seat seat = m_Seat[seatIndex];
		for (int i = 0; i < m_NumSeat; i++)
		{
			SeatState state = m_SeatState[i];
			if (state.removed || state.active == false)
				continue;
			if (anotherIndex == 255 || i == anotherIndex)
			{
				if (i == seatIndex)
					state.headTargetAngle = 0.0f;
				else
				{
					// The heading is made relative to the looking seat's base angle and wrapped
					// into 0 to 360. Example: a seat at (0,0) with baseAngle 90 looking at a seat
					// at (0,-100) gets 0 from angleBetween, minus 90 is -90, wrapped to 270.
					float angle = TordeDex.angleBetween(m_Seat[i].position, seat.position) - m_Seat[i].baseAngle;
					if (angle < 0.0f) angle += 360.0f;
					else if (angle >= 360.0f) angle -= 360.0f;
					state.headTargetAngle = angle;
				}
			}
		}
	}
	
	/**
	 * Turns the head and body of the chosen seat, or of all seats for 255, toward a screen point
	 * such as a touch; m_ScratchVec2 holds the target point.
	 */
	public void setSeatAnglesToPoint(float touchX, float touchY, int seatIndex)
	{
		// index 小於座位數或 255 都可以接受，其餘都無效!
		if (seatIndex >= m_NumSeat && seatIndex != 255)
			return;
		m_ScratchVec2.set(touchX, touchY);
		for (int i = 0; i < m_NumSeat; i++)
		{
			SeatState state = m_SeatState[i];
			if (state.removed || state.active == false)
				continue;
			if (seatIndex == 255 || i == seatIndex)
			{
				float angle = TordeDex.angleBetween(m_Seat[i].position, m_ScratchVec2) - m_Seat[i].baseAngle;
				if (angle < 0.0f) angle += 360.0f;
				else if (angle >= 360.0f) angle -= 360.0f;
				state.headTargetAngle = state.bodyTargetAngle = angle;
			}
		}
	}
	
	/**
	 * Faces the chosen seat, or every active seat for 255, straight ahead: snapSeatAngles(i, i)
	 * takes its own-seat case and zeroes both targets.
	 */
	public void snapSeats(int seatIndex)
	{
		// index 小於座位數或 255 都可以接受，其餘都無效!
		if (seatIndex >= m_NumSeat && seatIndex != 255)
			return;
		for (int i = 0; i < m_NumSeat; i++)
		{
			SeatState state = m_SeatState[i];
			if (state.removed || state.active == false)
				continue;
			if (seatIndex == 255 || i == seatIndex)
			{
				snapSeatAngles(i, i);
			}
		}
	}

	/**
	 * Same as alignSeatAngles(), except that both head and body targets are turned.
	 */
	public void snapSeatAngles(int seatIndex, int anotherIndex)
	{
		// index 小於座位數或 255 都可以接受，其餘都無效!
		if (seatIndex >= m_NumSeat)
			return;
		if (anotherIndex >= m_NumSeat && anotherIndex != 255)
			return;
		Seat seat = m_Seat[seatIndex];
		for (int i = 0; i < m_NumSeat; i++)
		{
			SeatState state = m_SeatState[i];
			if (state.removed || state.active == false)
				continue;
			if (anotherIndex == 255 || i == anotherIndex)
			{
				if (i == seatIndex)
					state.headTargetAngle = state.bodyTargetAngle = 0.0f;
				else
				{
					float angle = TordeDex.angleBetween(m_Seat[i].position, seat.position) - m_Seat[i].baseAngle;
					if (angle < 0.0f) angle += 360.0f;
					else if (angle >= 360.0f) angle -= 360.0f;
					state.headTargetAngle = state.bodyTargetAngle = angle;
				}
			}
		}
	}
	
	/**
	 * Steps angle by one m_AngleIncrem toward targetAngle, taking the short way round the circle,
	 * and returns targetAngle when it is within one step. Example with increment 5: angle 350 and
	 * target 10 give a spread of 340, which exceeds 180, so the step goes up to 355 rather than
	 * down.
	 */
	public float approachAngle(float angle, float targetAngle)
	{
		if (angle == targetAngle)
			return angle;
		
		float delta = m_AngleIncrem;
		float spread = (targetAngle >= angle ? targetAngle - angle : angle - targetAngle);
		// Snapping when the gap is smaller than a step keeps the angle from overshooting back and
		// forth around the target.
		if (spread < delta) return targetAngle;
		if (targetAngle < angle)
			delta = -delta;
		if (spread <= 180.0f)
			angle += delta;
		else
			angle -= delta;
		
		// Wraps a step that crossed 0 or 360 back into 0 to 360.
		if (angle < 0.0f)
			angle += 360.0f;
		else if (angle >= 360.0f)
			angle -= 360.0f;
		
		return angle;
	}
	
	/**
	 * Moves a leaving role one step per call and advances its head frames. While the head is still
	 * turning toward its pending angle, the role slides 3 units along the seat's rotated x axis;
	 * otherwise it moves by (-1, 5) in the seat's frame. Returns true once the last frame's time
	 * is up, which tells the caller to drop the transition.
	 */
	public boolean advanceTransitState(Seat seat, SeatState state, RoleAction action, ActionFrame frame, long timeNow)
	{
		if (state.headCurrentAngle != state.headPendingAngle)
		{
			m_ScratchVec2.set(seat.position.x + state.offset.x, seat.position.y + state.offset.y);
			rotatePoint(m_ScratchVec2, seat.baseAngle, 3.0f, 0.0f, m_ScratchVec2Ret);
		}
		else
		{
			m_ScratchVec2.set(seat.position.x + state.offset.x, seat.position.y + state.offset.y);
			rotatePoint(m_ScratchVec2, seat.baseAngle, -1.0f, 5.0f, m_ScratchVec2Ret);
		}
		// The new point minus the seat position becomes the accumulated offset, so the movement
		// speed depends on how often update() runs.
		state.offset.x = m_ScratchVec2Ret.x - seat.position.x;
		state.offset.y = m_ScratchVec2Ret.y - seat.position.y;

		if (timeNow - state.headActionTime >= frame.duration)
		{
			state.headActionTime = timeNow;
			
			// Frames advance only after the requested turn has finished.
			if (state.headCurrentAngle == state.headPendingAngle)
			{
				state.headFrameIndex++;
				if (state.headFrameIndex == action.frameCount)
				{
					// 移除本轉場動作，返回值為 true!
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * On each tick: eases each active seat's look angles, advances body and head frames by
	 * wall-clock time, then moves the queued exit transitions. Timing uses
	 * System.currentTimeMillis(), and a frame index advances at most once per update() call,
	 * however long the gap.
	 */
	public void update()
	{
		for (int i = 0; i < m_NumSeat; i++)
		{
			SeatState state = m_SeatState[i];
			if (state.active == false)
				continue;

			// 逐步轉動逼近目標角度 (headTargetAngle / bodyTargetAngle)，讓畫面看來不會生硬
			state.headAngle = approachAngle(state.headAngle, state.headTargetAngle);
			state.bodyAngle = approachAngle(state.bodyAngle, state.bodyTargetAngle);
				
			// A role whose head or body list is empty has no frames to index; draw() makes the
			// same check.
			if (state.headActions.isEmpty() || state.bodyActions.isEmpty())
				continue;
			long timeNow = System.currentTimeMillis();
			RoleAction action = state.bodyActions.get(state.bodyActionIndex);
			ActionFrame frame = action.frames.get(state.bodyFrameIndex);
			// A frame.angle of 0 keeps the previous pending angle.
			if (frame.angle != 0.0f)
				state.bodyPendingAngle = frame.angle;
			// 事實上每次都是透過逐步轉動，逼近實際角度!
			state.bodyCurrentAngle = approachAngle(state.bodyCurrentAngle, state.bodyPendingAngle);

			// With exclusiveTurning, the frame timer is not checked until the turn completes, so
			// the frame stays longer than its duration.
			if (action.exclusiveTurning == false || state.bodyCurrentAngle == state.bodyPendingAngle)
			{
				if (timeNow - state.bodyActionTime >= frame.duration)
				{
					state.bodyActionTime = timeNow;
					
					state.bodyFrameIndex++;
					// On wrapping to frame 0, a repeating or held action restarts; otherwise
					// action 0 takes over from its first frame.
					if (state.bodyFrameIndex == action.frameCount)
					{
						state.bodyFrameIndex = 0;
						
						// 若非重複或停留動作，動作編號改為第一個動作
						if (action.repeat == false && state.bodyHold == false)
						{
							state.bodyActionIndex = 0;
						}
					}
				}
			}
			
			action = state.headActions.get(state.headActionIndex);
			frame = action.frames.get(state.headFrameIndex);
			if (frame.angle != 0.0f)
				state.headPendingAngle = frame.angle;
			// 事實上每次都是透過逐步轉動，逼近實際角度!
			state.headCurrentAngle = approachAngle(state.headCurrentAngle, state.headPendingAngle);
			if (state.headActionIndex == ID_LEAVE_SEAT)
			{
				advanceTransitState(m_Seat[i], state, action, frame, timeNow);
			}
			else
			{
				if (action.exclusiveTurning == false || state.headCurrentAngle == state.headPendingAngle)
				{
					if (timeNow - state.headActionTime >= frame.duration)
					{
						state.headActionTime = timeNow;
						
						state.headFrameIndex++;
						if (state.headFrameIndex == action.frameCount)
						{
							state.headFrameIndex = 0;
							
							if (!(action.repeat || state.holdAfterAction))
							{
								// 若非重複或停留動作，動作編號改為第一個動作
								state.headActionIndex = 0;
							}
						}
					}
				}
			}
		}
		// An explicit Iterator is used so that finished transitions can be removed during the
		// loop.
		Iterator<RoleTransition> iterator = m_TransitionQueue.iterator();
		while (iterator.hasNext())
		{
			RoleTransition trans = iterator.next();
			SeatState trState = trans.state;
			{
				// Queued copies always have a valid head action here, because setHeadAction()
				// queues only after checking the action index and its nonzero frame count.
				RoleAction roleAction = trState.headActions.get(trState.headActionIndex);
				ActionFrame roleFrame = roleAction.frames.get(trState.headFrameIndex);
				if (roleFrame.angle != 0.0f)
					trState.headPendingAngle = roleFrame.angle;
				// 事實上每次都是透過逐步轉動，逼近實際角度!
				trState.headCurrentAngle = approachAngle(trState.headCurrentAngle, trState.headPendingAngle);
				if (advanceTransitState(m_Seat[trans.seatIndex], trState, roleAction, roleFrame, System.currentTimeMillis()))
				{
					// 移除本轉場動作
					iterator.remove();
				}
			}
		}
	}

	/**
	 * Releases everything load() and setSeatRole() built: chair and table bitmaps, cached bitmaps,
	 * role actions, seat arrays and transitions. Seat queries then see zero seats, and load() must
	 * run again before seating roles or loading bitmaps, since m_Resources is null.
	 */
	public void clear()
	{
		m_Resources = null;
		m_PackageName = "";

		m_NumChairImages = 0;
		m_NumSeat = 0;
		m_AngleIncrem = 0.0f;
		if (m_ChairImages != null)
		{
			for (int i = 0; i < m_ChairImages.length; i++)
			{
				if (m_ChairImages[i] != null)
				{
					m_ChairImages[i].recycle();
					m_ChairImages[i] = null;
				}
			}
			m_ChairImages = null;
		}
		m_SeatId = null;
		m_Seat = null;
		m_SeatState = null;
		
		m_TransitionQueue.clear();
		
		// Each action is reset before the maps are cleared.
		Iterator<Map.Entry<Integer, ArrayList<RoleAction>>> iter = m_HeadActionMap.entrySet().iterator();
		while (iter.hasNext())
		{
			Map.Entry<Integer, ArrayList<RoleAction>> entry = iter.next();
			ArrayList<RoleAction> actions = entry.getValue();
			for (int i = 0; i < actions.size(); i++)
			{
				RoleAction action = actions.get(i);
				action.reset();
			}
		}
		m_HeadActionMap.clear();

		iter = m_BodyActionMap.entrySet().iterator();
		while (iter.hasNext())
		{
			Map.Entry<Integer, ArrayList<RoleAction>> entry = iter.next();
			ArrayList<RoleAction> actions = entry.getValue();
			for (int i = 0; i < actions.size(); i++)
			{
				RoleAction action = actions.get(i);
				action.reset();
			}
		}
		m_BodyActionMap.clear();
		
		m_TableImages.recycle();
		
		// Recycles every cached bitmap, including ones already handed out by getBitmap().
		Iterator<Map.Entry<String, Bitmap>> iterBitmap = m_BmpCaches.entrySet().iterator();
		while (iterBitmap.hasNext())
		{
			Map.Entry<String, Bitmap> entryBmp = iterBitmap.next();
			if (!entryBmp.getValue().isRecycled())
				entryBmp.getValue().recycle();
		}
		m_BmpCaches.clear();
	}
	
	/**
	 * Reads an asset fully into memory, runs AssetCodec.decode over its first and last bytes in
	 * place, and decodes the result with BitmapFactory. Returns null when the asset cannot be
	 * opened or BitmapFactory cannot decode the bytes; the result is not cached here.
	 */
	public Bitmap loadBitmap(String imageName)
	{
		byte[] data= null;
		int fileSize= 0;
		try
		{
			InputStream is= m_Resources.getAssets().open(imageName);
			// available() is taken as the full asset length when sizing the buffer.
			fileSize= is.available();
			data= new byte[fileSize];
			is.read(data);
			is.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		if (data == null)
			return null;
		
		// Up to 400 bytes, the codec sees the whole buffer; above that it sees only two slices.
		// Example: a 1000-byte file has bytes 0 to 299 decoded in place, and bytes 900 to 999
		// copied out, decoded and copied back, leaving bytes 300 to 899 as read.
		if (fileSize <= 400)
		{
			AssetCodec.decode(data, fileSize);
		}
		else
		{
			// 圖檔若大於 400 位元組，只解碼開頭 300 + 結尾 100 共 400 位元組
			int i;
			byte dataEnd[]= new byte[100];
			AssetCodec.decode(data, 300);
			for (i= 0; i < 100; ++i) dataEnd[i]= data[fileSize - 100 + i];
			AssetCodec.decode(dataEnd, 100);
			for (i= 0; i < 100; ++i) data[fileSize - 100 + i]= dataEnd[i];
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length, m_OptsReuse);
	}

	/**
	 * Scratch objects reused by draw(), setSeatAnglesToPoint() and advanceTransitState() to avoid
	 * allocating per frame; they hold no state between calls.
	 */
	public Matrix m_RotateMat = new Matrix();
	public Vec2 m_ScratchVec2 = new Vec2();
	public Vec2 m_ScratchVec2Ret = new Vec2();
	
	// 角度及畫面切換都在 update() 事先計算，draw() 只負責繪圖
	public void draw(Canvas canvas, Paint paint)
	{
		// The body is painted before the head so the head lies on top, and transitions come after
		// all seated roles. The Matrix rotates each bitmap about its frame center, then the canvas
		// is translated so that center lands on the seat position plus the state and action
		// offsets; the translation is undone after each draw.
		canvas.save();

		int savedAlpha = paint.getAlpha();
		
		// 繪製坐在椅墊上的角色
		for (int i = 0; i < m_NumSeat; i++)
		{
			SeatState state = m_SeatState[i];
			if (state.active == false)
				continue;
			Seat seat = m_Seat[i];
			// A role with no head or no body actions has no frame to draw, as in update().
			if (state.headActions.isEmpty() || state.bodyActions.isEmpty())
				continue;

			RoleAction headAction = state.headActions.get(state.headActionIndex);
			RoleAction bodyAction = state.bodyActions.get(state.bodyActionIndex);
			
			// Visibility is crossed: the head action can hide the body, and the body action can
			// hide the head.
			if (!headAction.hideBody)
			{
				ActionFrame bodyFrame = bodyAction.frames.get(state.bodyFrameIndex);
				// 繪製角色身體.
				Bitmap bmp = getBitmap(bodyFrame.image);
				if (bmp == null)
				{
					String reason = String.format(Locale.TAIWAN, "Failed to read image %s of role %d", bodyFrame.image, state.roleId);
					Log.d(TAG, reason);
					// A missing body image skips the rest of this seat, head included.
					continue;
				}
				
				// Example: a seat at (100, 200) with no offsets and a frame center of (32, 40) is
				// translated by (68, 160), which puts the rotation center at (100, 200).
				float offsetX = (seat.position.x + state.offset.x + bodyAction.offset.x) - bodyFrame.centerX;
				float offsetY = (seat.position.y + state.offset.y + bodyAction.offset.y) - bodyFrame.centerY;
				// Sum of the seat's base angle, the look angle and the frame rotation; 180 of it
				// cancels FRONT_VIEW_ANGLE.
				float totalAngle = seat.baseAngle + state.bodyAngle + state.bodyCurrentAngle - FRONT_VIEW_ANGLE;
				m_RotateMat.reset();
				m_RotateMat.setRotate(totalAngle, bodyFrame.centerX, bodyFrame.centerY);
				paint.setAlpha(bodyFrame.alpha);
				// Offsets are truncated to whole pixels.
				canvas.translate((int) offsetX, (int) offsetY);
				canvas.drawBitmap(bmp, m_RotateMat, paint);
				canvas.translate((int) -offsetX, (int) -offsetY);
			}

			if (!bodyAction.hideHead)
			{
				ActionFrame headFrame = headAction.frames.get(state.headFrameIndex);
				// 繪製椅墊上角色頭部
				Bitmap bmp = getBitmap(headFrame.image);
				if (bmp == null)
				{
					String reason = String.format(Locale.TAIWAN, "Failed to read image %s of role %d", headFrame.image, state.roleId);
					Log.d(TAG, reason);
				}
				else
				{
					float offsetX = (seat.position.x + state.offset.x + headAction.offset.x) - headFrame.centerX;
					float offsetY = (seat.position.y + state.offset.y + headAction.offset.y) - headFrame.centerY;
					float totalAngle = seat.baseAngle + state.headAngle + state.headCurrentAngle - FRONT_VIEW_ANGLE;
					m_RotateMat.reset();
					m_RotateMat.setRotate(totalAngle, headFrame.centerX, headFrame.centerY);
					paint.setAlpha(headFrame.alpha);
					canvas.translate((int) offsetX, (int) offsetY);
					canvas.drawBitmap(bmp, m_RotateMat, paint);
					canvas.translate((int) -offsetX, (int) -offsetY);
				}
			}
		}
		// 繪製轉場動作
		for (RoleTransition trans : m_TransitionQueue)
		{
			// Transitions draw only the head action frames of their copied state, at the offset
			// that advanceTransitState() has accumulated.
			Seat seat = m_Seat[trans.seatIndex];
			SeatState trState = trans.state;
			RoleAction action = trState.headActions.get(trState.headActionIndex);
			ActionFrame frame = action.frames.get(trState.headFrameIndex);
			Bitmap bmp = getBitmap(frame.image);
			if (bmp == null)
			{
				String reason = String.format(Locale.TAIWAN, "Failed to read image %s of role %d", frame.image, trState.roleId);
				Log.d(TAG, reason);
				continue;
			}
			float offsetX = (seat.position.x + trState.offset.x + action.offset.x) - frame.centerX;
			float offsetY = (seat.position.y + trState.offset.y + action.offset.y) - frame.centerY;
			float totalAngle = seat.baseAngle + trState.headAngle + trState.headCurrentAngle - FRONT_VIEW_ANGLE;
			m_RotateMat.reset();
			m_RotateMat.setRotate(totalAngle, frame.centerX, frame.centerY);
			paint.setAlpha(frame.alpha);
			canvas.translate((int) offsetX, (int) offsetY);
			canvas.drawBitmap(bmp, m_RotateMat, paint);
			canvas.translate((int) -offsetX, (int) -offsetY);
		}

		// Restores the caller's paint alpha, which was changed per frame above.
		paint.setAlpha(savedAlpha);
		canvas.restore();
	}

	/**
	 * Returns a cached bitmap, or loads and caches it; failed loads are not cached, so a missing
	 * image is tried again on each call. The lookup goes through get(), which also marks the entry
	 * as most recently used.
	 */
	public Bitmap getBitmap(String imageName)
	{
		if (m_BmpCaches.containsKey(imageName))
		{
			// 從快取
			return m_BmpCaches.get(imageName);
		}
		else
		{
			// 從檔案
			Bitmap bmp = loadBitmap(imageName);
			if (bmp != null) m_BmpCaches.put(imageName, bmp);
			return bmp;
		}
	}
	
	// 取得目前座位角色身體動作的畫面編號
	public int getBodyFrameIndex(int seatIndex)
	{
		// Returns 0 for an index past the seats.
		if (seatIndex < m_NumSeat) return m_SeatState[seatIndex].bodyFrameIndex;
		return 0;
	}
	
	/**
	 * Converts a point given in the seat's own frame, with keyX and keyY relative to its position
	 * and rotated by baseAngle, to screen coordinates; result is (0, 0) for an index past the
	 * seats.
	 */
	public void locateSeatPoint(int seatIndex, float keyX, float keyY, Vec2 result)
	{
		result.reset();
		if (seatIndex >= m_NumSeat) return;
		rotatePoint(m_Seat[seatIndex].position, m_Seat[seatIndex].baseAngle, keyX, keyY, result);
	}

	public float getSeatAngle(int seatIndex)
	{
		if (seatIndex < m_NumSeat) return m_Seat[seatIndex].baseAngle;
		return 0.0f;
	}
	
	/**
	 * Linear search; 255 means not found, which is also the value the angle setters read as all
	 * seats, so check for it before passing the index on, as setHeadActionById() does.
	 */
	public int indexOfId(long seatId)
	{
		for (int i = 0; i < m_NumSeat; i++)
			if (m_SeatId[i] == seatId)
				return i;
		return 255;
	}
	
	// 取得椅墊 (座位) 座標點
	public void getSeatPosition(int seatIndex, Vec2 position)
	{
		position.reset();
		if (seatIndex < m_NumSeat)
			position.copyFrom(m_Seat[seatIndex].position);
	}
	
	/**
	 * Reads table, shadow, chair, seat and angle-step data from resources and loads their bitmaps.
	 * A missing required identifier or image logs and returns false, leaving whatever was set up
	 * so far. Images already present are kept, so a second load() without clear() reuses them.
	 */
	public boolean load(final Resources resources, String packageName, float sfWidth, float sfHeight)
	{
		m_Resources = resources;
		m_PackageName = packageName;
		
		String reason;
		final String SEP = ",";
		
		String identifier = "bv_table_tableimage";
		int id = m_Resources.getIdentifier(identifier, "string", m_PackageName);
		if (id == 0)
		{
			reason = String.format(Locale.TAIWAN, "Identifier \"%s\" not found", identifier);
			Log.d(TAG, reason);
			return false;
		}
		String[] tableNames = m_Resources.getString(id).split(SEP, -1);
		
		identifier = "bv_table_tabledata";
		id = m_Resources.getIdentifier(identifier, "string", m_PackageName);
		if (id == 0)
		{
			reason = String.format(Locale.TAIWAN, "Identifier \"%s\" not found", identifier);
			Log.d(TAG, reason);
			return false;
		}
		
		String[] fields = m_Resources.getString(id).split(SEP, -1);
		// The fields are index, x, y, then rect left, top, right and bottom; with fewer than 7
		// fields the table section is skipped. Example: index 5 with three table names is out of
		// range, so one of the three is picked at random.
		if (fields.length >= 7)
		{
			// tableIndex -> 使用其中之一桌面圖片，超出範圍則隨機
			int tableIndex = Integer.parseInt(fields[0]);
			if (tableIndex >= tableNames.length) tableIndex = -1;
			String imagePath = "tordedex/" + tableNames[tableIndex == -1 ? m_Rand.nextInt(tableNames.length) : tableIndex];
			if (m_TableImages.tableImage == null)
			{
				m_TableImages.tableImage = loadBitmap(imagePath);
				if (m_TableImages.tableImage == null)
				{
					reason = String.format(Locale.TAIWAN,
							"Failed to read image %s", imagePath);
					Log.d(TAG, reason);
					return false;
				}
			}
			
			m_TableImages.tablePosition.x = Float.parseFloat(fields[1]);
			m_TableImages.tablePosition.y = Float.parseFloat(fields[2]);
			m_TableImages.tableRect.left = Integer.parseInt(fields[3]);
			m_TableImages.tableRect.top = Integer.parseInt(fields[4]);
			m_TableImages.tableRect.right = Integer.parseInt(fields[5]);
			m_TableImages.tableRect.bottom = Integer.parseInt(fields[6]);
		}
		
		String[] shadowNames = null;
		identifier = "bv_table_shadowimage";
		id = m_Resources.getIdentifier(identifier, "string", m_PackageName);
		if (id != 0)
			shadowNames = m_Resources.getString(id).split(SEP, -1);
		
		fields = null;
		identifier = "bv_table_shadowdata";
		id = m_Resources.getIdentifier(identifier, "string", m_PackageName);
		if (id != 0)
			fields = m_Resources.getString(id).split(SEP, -1);
		
		// The shadow is optional: both resources must exist, otherwise it is left unset.
		if (shadowNames != null && fields != null && fields.length >= 7)
		{
			// tableIndex -> 使用其中之一陰影圖片，超出範圍則隨機
			int tableIndex = Integer.parseInt(fields[0]);
			if (tableIndex >= shadowNames.length) tableIndex = -1;
			String imagePath = "tordedex/" + shadowNames[tableIndex == -1 ? m_Rand.nextInt(shadowNames.length) : tableIndex];
			if (m_TableImages.shadowImage == null)
			{
				m_TableImages.shadowImage = loadBitmap(imagePath);
				if (m_TableImages.shadowImage == null)
				{
					reason = String.format(Locale.TAIWAN,
							"Failed to read image %s", imagePath);
					Log.d(TAG, reason);
					return false;
				}
			}
			
			m_TableImages.shadowPosition.x = Float.parseFloat(fields[1]);
			m_TableImages.shadowPosition.y = Float.parseFloat(fields[2]);
			m_TableImages.shadowRect.left = Integer.parseInt(fields[3]);
			m_TableImages.shadowRect.top = Integer.parseInt(fields[4]);
			m_TableImages.shadowRect.right = Integer.parseInt(fields[5]);
			m_TableImages.shadowRect.bottom = Integer.parseInt(fields[6]);
		}
		
		identifier = "bv_chair_typenum";				// integer
		id = resources.getIdentifier(identifier, "integer", m_PackageName);
		if (id != 0)
		{
			m_NumChairImages = resources.getInteger(id);
			m_ChairImages = new ChairImages[m_NumChairImages];
			for (int i = 0; i < m_NumChairImages; i++)
			{
				int num = i;
				m_ChairImages[num] = new ChairImages();
				m_ChairImages[num].headImage = null;
	
				identifier = String.format(Locale.TAIWAN,
						"bv_chair_data%d", num);
				id = m_Resources.getIdentifier(identifier, "string", m_PackageName);
				if (id == 0)
				{
					reason = String.format(Locale.TAIWAN, "Identifier \"%s\" not found", identifier);
					Log.d(TAG, reason);
					return false;
				}
				// Fifteen fields: head image and rect, body image and rect, shadow image and rect,
				// each image followed by left, top, right and bottom.
				fields = m_Resources.getString(id).split(SEP, -1);
				
				String imagePath = "tordedex/" + fields[0];
				if (m_ChairImages[num].headImage == null)
				{
					m_ChairImages[num].headImage = loadBitmap(imagePath);
					if (m_ChairImages[num].headImage == null)
					{
						reason = String.format(Locale.TAIWAN,
								"Failed to read image %s", imagePath);
						Log.d(TAG, reason);
						return false;
					}
				}
				
				m_ChairImages[num].headRect.left = Integer.parseInt(fields[1]);
				m_ChairImages[num].headRect.top = Integer.parseInt(fields[2]);
				m_ChairImages[num].headRect.right = Integer.parseInt(fields[3]);
				m_ChairImages[num].headRect.bottom = Integer.parseInt(fields[4]);
				
				imagePath = "tordedex/" + fields[5];
				if (m_ChairImages[num].bodyImage == null)
				{
					m_ChairImages[num].bodyImage = loadBitmap(imagePath);
					if (m_ChairImages[num].bodyImage == null)
					{
						reason = String.format(Locale.TAIWAN,
								"Failed to read image %s", imagePath);
						Log.d(TAG, reason);
						return false;
					}
				}
				
				m_ChairImages[num].bodyRect.left = Integer.parseInt(fields[6]);
				m_ChairImages[num].bodyRect.top = Integer.parseInt(fields[7]);
				m_ChairImages[num].bodyRect.right = Integer.parseInt(fields[8]);
				m_ChairImages[num].bodyRect.bottom = Integer.parseInt(fields[9]);
				
				imagePath = "tordedex/" + fields[10];
				if (m_ChairImages[num].shadowImage == null)
				{
					m_ChairImages[num].shadowImage = loadBitmap(imagePath);
					if (m_ChairImages[num].shadowImage == null)
					{
						reason = String.format(Locale.TAIWAN,
								"Failed to read image %s", imagePath);
						Log.d(TAG, reason);
						return false;
					}
				}
				
				m_ChairImages[num].shadowRect.left = Integer.parseInt(fields[11]);
				m_ChairImages[num].shadowRect.top = Integer.parseInt(fields[12]);
				m_ChairImages[num].shadowRect.right = Integer.parseInt(fields[13]);
				m_ChairImages[num].shadowRect.bottom = Integer.parseInt(fields[14]);
			}
		}
		else
		{
			reason = "Identifier \"bv_chair_typenum\" not found";
			Log.d(TAG, reason);
			return false;
		}
		
		identifier = "bv_seat_seatnum";
		id = resources.getIdentifier(identifier, "integer", m_PackageName);
		if (id != 0)
			m_NumSeat = resources.getInteger(id);
		else
		{
			reason = "Identifier \"bv_seat_seatnum\" not found";
			Log.d(TAG, reason);
			return false;
		}
		// Seats start empty, with active false and seat id 0, until setSeatRole() fills them.
		m_Seat = new Seat[m_NumSeat];
		m_SeatState = new SeatState[m_NumSeat];
		m_SeatId = new long[m_NumSeat];
		for (int i = 0; i < m_NumSeat; i++)
		{
			m_Seat[i] = new Seat();
			m_SeatState[i] = new SeatState();
			m_Seat[i].enabled = true;
			m_SeatState[i].active = false;
			
			// 座位資料：x,y,偏移 x,偏移 y,角度
			identifier = String.format(Locale.TAIWAN,
					"bv_seat_seatpos%d", i);
			id = resources.getIdentifier(identifier, "string", m_PackageName);
			if (id == 0)
			{
				reason = String.format(Locale.TAIWAN, "Identifier \"%s\" not found", identifier);
				Log.d(TAG, reason);
				return false;
			}
			fields = m_Resources.getString(id).split(SEP, -1);
			
			// Each seat starts with chair type 0, so at least one chair type must be configured.
			m_Seat[i].shadowImage = m_ChairImages[0].shadowImage;
			m_Seat[i].headImage = m_ChairImages[0].headImage;
			m_Seat[i].position.x = Float.parseFloat(fields[0]);
			m_Seat[i].position.y = Float.parseFloat(fields[1]);
			m_Seat[i].headRect = m_ChairImages[0].headRect;
			m_Seat[i].bodyImage = m_ChairImages[0].bodyImage;
			m_Seat[i].offset.x = Float.parseFloat(fields[2]);
			m_Seat[i].offset.y = Float.parseFloat(fields[3]);
			m_Seat[i].bodyRect = m_ChairImages[0].bodyRect;
			m_Seat[i].shadowImage = m_ChairImages[0].shadowImage;
			m_Seat[i].shadowRect = m_ChairImages[0].shadowRect;
			m_Seat[i].baseAngle = Float.parseFloat(fields[4]);
		}
		identifier = "bv_misc_angleincrement";
		id = resources.getIdentifier(identifier, "integer", m_PackageName);
		// Read through getString and parsed as a float.
		if (id != 0)
			m_AngleIncrem = Float.parseFloat(resources.getString(id));
		else
		{
			reason = "Identifier \"bv_misc_angleincrement\" not found";
			Log.d(TAG, reason);
			return false;
		}
		
		Log.d(TAG, "TordeDex loaded");
		return true;
	}
	
	/**
	 * Seats a role: remaps some ids, loads the role's actions on first use, records the seat id,
	 * applies chair image set imageIndex, and restarts both head and body on action 0. Returns
	 * false when no seats are loaded, when the index is past them, or when the role fails to load.
	 */
	public boolean setSeatRole(long seatId, int index, int roleId, int imageIndex, int randV)
	{
		// Id 3 is shown as role 10, and ids 0xFFCF to 0xFFFC as role 1; the remapped id is the one
		// stored and looked up.
		if (roleId == 3)
			roleId = 10;
		else if (roleId >= 0xFFCF && roleId <= 0xFFFC)
			roleId = 1;
		if (m_NumSeat == 0)
			return false;
		if (index >= m_NumSeat)
			return false;
		// Presence in the head map stands for both maps, since loadRole() fills them together.
		if (!m_HeadActionMap.containsKey(roleId))
		{
			if (loadRole(seatId, index, roleId, randV) == false)
			{
				// Rebuilds loadRole()'s label, used only for this log line.
				String roleName = "";
				if (roleId < 102) roleName = String.format(Locale.TAIWAN, "R%d", roleId);
				else if (roleId > 0xF000 && roleId < 0xF002) roleName = String.format(Locale.TAIWAN, "RS%d", roleId - 0xF000);
				else if (roleId > 0xFF00 && roleId < 0xFF07) roleName = String.format(Locale.TAIWAN, "R%c", 'A' + (roleId - 0xFF00 - 1));
				String reason = String.format(Locale.TAIWAN, "Failed to initialize %s", roleName);
				Log.d(TAG, reason);
				return false;
			}
		}
			
		m_SeatId[index] = seatId;
		setSeatImages(m_Seat[index], imageIndex);
		SeatState state = m_SeatState[index];
		state.roleId = roleId;
		state.offset.x = state.offset.y = 0.0f;
		state.headTargetAngle = state.headAngle = 0.0f;
		state.bodyTargetAngle = state.bodyAngle = 0.0f;
		// Order matters: active must be true and headActions set before setHeadAction(), which
		// returns early on an inactive state and indexes headActions.
		state.active = true; state.removed = false;		// 初始化為 false!! 動作期間標示角色是否已從椅墊離開.
		state.headActions = m_HeadActionMap.get(roleId); state.headPendingAngle = state.headCurrentAngle = 0.0f;
		setHeadAction(index, DEFAULT_IMAGE_INDEX, false);		// 動作編號, 是否保持
		state.bodyActions = m_BodyActionMap.get(roleId); state.bodyPendingAngle = state.bodyCurrentAngle = 0.0f;
		setBodyAction(index, DEFAULT_IMAGE_INDEX, false);
		return true;
	}
	
	/**
	 * The role seated at the index, 0 for an index past the seats.
	 */
	public int getRoleId(int seatIndex)
	{
		return seatIndex < m_NumSeat ? m_SeatState[seatIndex].roleId : 0;
	}
	
	/**
	 * Acting means a non-idle action, one with an index other than 0, on the head or the body.
	 */
	public boolean isActing(int seatIndex)
	{
		boolean acting = false;
		if (seatIndex < m_NumSeat)
		{
			acting = isHeadActing(seatIndex)
					|| isBodyActing(seatIndex);
		}
		return acting;
	}

	public boolean isBodyActing(int seatIndex)
	{
		boolean acting = false;
		if (seatIndex < m_NumSeat)
		{
			acting = (m_SeatState[seatIndex].bodyActionIndex != 0);
		}
		return acting;
	}
	
	/**
	 * True while either the look angle or the frame rotation has not reached its target.
	 */
	public boolean isHeadRotating(int seatIndex)
	{
		boolean rotating = false;
		if (seatIndex < m_NumSeat)
		{
			rotating = (m_SeatState[seatIndex].headAngle != m_SeatState[seatIndex].headTargetAngle
					|| m_SeatState[seatIndex].headCurrentAngle != m_SeatState[seatIndex].headPendingAngle);
		}
		return rotating;
	}
	
	/**
	 * A seat counts as empty when its id is 0; an index past the last seat also counts as empty.
	 */
	public boolean isSeatEmpty(int index)
	{
		boolean empty = true;
		if (index < m_NumSeat)
		{
			empty = (m_SeatId[index] == 0);
		}
		return empty;
	}
	
	public boolean isHeadActing(int seatIndex)
	{
		boolean acting = false;
		if (seatIndex < m_NumSeat)
		{
			acting = (m_SeatState[seatIndex].headActionIndex != 0);
		}
		return acting;
	}

	public boolean isBodyRotating(int seatIndex)
	{
		boolean rotating = false;
		if (seatIndex < m_NumSeat)
		{
			rotating = (m_SeatState[seatIndex].bodyAngle != m_SeatState[seatIndex].bodyTargetAngle
					|| m_SeatState[seatIndex].bodyCurrentAngle != m_SeatState[seatIndex].bodyPendingAngle);
		}
		return rotating;
	}
	
	public boolean isRotating(int seatIndex)
	{
		boolean rotating = false;
		if (seatIndex < m_NumSeat)
		{
			rotating = (isHeadRotating(seatIndex) || isBodyRotating(seatIndex));
		}
		return rotating;
	}
	
	/**
	 * Points the seat at chair set imageIndex's bitmaps and Rect objects by reference; imageIndex
	 * must be below m_NumChairImages.
	 */
	public void setSeatImages(Seat seat, int imageIndex)
	{
		seat.imageIndex = imageIndex;
		Bitmap headImage = m_ChairImages[imageIndex].headImage;
		Rect headRect = m_ChairImages[imageIndex].headRect;
		Bitmap bodyImage = m_ChairImages[imageIndex].bodyImage;
		Rect bodyRect = m_ChairImages[imageIndex].bodyRect;
		Bitmap shadowImage = m_ChairImages[imageIndex].shadowImage;
		Rect shadowRect = m_ChairImages[imageIndex].shadowRect;
		seat.headImage = headImage; seat.headRect = headRect;
		seat.bodyImage = bodyImage; seat.bodyRect = bodyRect;
		seat.shadowImage = shadowImage; seat.shadowRect = shadowRect;
	}
	
	/**
	 * Switches the body to action, restarting at frame 0 with a fresh timer. The call is ignored
	 * for inactive or leaving seats, for action indexes past the role's list, and for actions with
	 * no frames; hold keeps the action selected after its last frame.
	 */
	public void setBodyAction(int seatIndex, int action, boolean hold)
	{
		if (seatIndex >= m_NumSeat)
			return;
		SeatState state = m_SeatState[seatIndex];
		if (state.active == false || state.removed)
			return;
		if (action >= m_BodyActionMap.get(state.roleId).size())
			return;
		if (state.bodyActions.get(action).frameCount == 0)
			return;
		state.bodyActionIndex = action;
		state.bodyFrameIndex = 0;
		state.bodyHold = hold;
		state.bodyActionTime = System.currentTimeMillis();
	}
	
	/**
	 * Routes through indexOfId() and skips its 255 miss, so an unknown id cannot address all
	 * seats.
	 */
	public void setHeadActionById(long seatId, int action, boolean hold)
	{
		int seatIndex = indexOfId(seatId);
		if (seatIndex != 255)
			setHeadAction(seatIndex, action, hold);
	}

	/**
	 * Action ID_LEAVE_SEAT empties the seat. Angles are zeroed and the state is copied into a
	 * RoleTransition. The state is then reset and the seat id set to 0, so the leaving animation
	 * runs only from the queued copy.
	 */
	public void setHeadAction(int seatIndex, int action, boolean hold)
	{
		if (seatIndex >= m_NumSeat)
			return;
		SeatState state = m_SeatState[seatIndex];
		if (state.active == false || state.removed)
			return;
		if (action >= m_HeadActionMap.get(state.roleId).size())
			return;
		if (state.headActions.get(action).frameCount == 0)
			return;
		state.headActionIndex = action;
		state.headFrameIndex = 0;
		state.headActionTime = System.currentTimeMillis();
		// The queued copy is taken after the angles are zeroed and removed is set, so the exit
		// animation starts facing forward from the current offset.
		if (action == ID_LEAVE_SEAT)
		{
			state.headTargetAngle = state.headAngle = 0.0f;
			state.bodyTargetAngle = state.bodyAngle = 0.0f;
			state.holdAfterAction = state.bodyHold = false;
			state.removed = true;		// 標示角色已離開椅墊
			
			RoleTransition roleTrans = new RoleTransition();
			roleTrans.seatIndex = seatIndex;
			roleTrans.setState(state);
			// Only roles with ids 1 to 101 or 0xFF01 to 0xFF06 get an exit animation; any other
			// role disappears at once.
			if ((0x0 < state.roleId && state.roleId < 0x0066)
					|| (0xFF00 < state.roleId && state.roleId < 0xFF07))
			{
				m_TransitionQueue.addLast(roleTrans);
			}
			// Returns the seat to chair set 0 before the state is cleared.
			setSeatImages(m_Seat[seatIndex], DEFAULT_IMAGE_INDEX);
			state.reset();
			m_SeatId[seatIndex] = 0;
		}
		else
		{
			state.holdAfterAction = hold;
		}
	}
	
	/**
	 * Creates empty containers; load() must follow before the object holds any seat.
	 */
	public TordeDex()
	{
		m_Resources = null;
		// Initial capacity only; the action maps grow with each loaded role and are not bounded by
		// the cache size.
		m_HeadActionMap = new Hashtable<Integer, ArrayList<RoleAction>>(BITMAP_CACHE_SIZE);
		m_BodyActionMap = new Hashtable<Integer, ArrayList<RoleAction>>(BITMAP_CACHE_SIZE);
		
		m_TableImages = new TableImages();

		m_TransitionQueue = new LinkedList<RoleTransition>();
		
		m_NumChairImages = 0;
		m_NumSeat = 0;
		m_AngleIncrem = 0.0f;
		m_ChairImages = null;
		m_SeatId = null;
		m_Seat = null;
		m_SeatState = null;
		
		m_OptsReuse.inPurgeable = true;		// 可清除記憶體
	}
}
