/*
 * A horizontal paged carousel that draws up to five items around the current one, with fade and
 * scale by distance, an optional background and a dot page indicator. Dragging moves scrollOffset
 * and shifts currentIndex each time the drag passes one spacing. On release, snapToItem picks a
 * rest target and startAnimation turns it into a velocity. updateScroll then applies that velocity
 * on each call until the target is reached, and resets the offset to zero. A tap on the centred
 * item, or notifySelected, sends the item's tag through the Messenger. Snapping only progresses
 * while updateScroll keeps being called.
 */
package app.anim;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.MotionEvent;

import app.util.Log2;

import java.util.ArrayList;

public class CarouselView {

	/**
	 * One carousel entry: a Sprite created on first use that holds the bitmap, plus an integer tag
	 * sent in click messages. A tag of -1 makes the item ignore taps.
	 */
	public static class CarouselItem {

		private int tag = 0;
		protected Layer view = null;

		public CarouselItem() {
		}

		/**
		 * Positions, fades and scales the view before drawing. Does nothing until setBitmap has
		 * created a view.
		 */
		public void drawItem(int offset, int top, int alpha, float scale,
				Canvas canvas, Paint paint, Matrix matrix) {
			if (view == null)
				return;
			view.setPosition(offset, top);
			view.setAlpha(alpha, true);
			view.setScale(scale, scale);
			view.draw(canvas, paint, matrix);
		}

		public int getHeight() {
			return view != null ? view.getHeight() : 0;
		}

		public int getTag() {
			return tag;
		}

		public int getWidth() {
			return view != null ? view.getWidth() : 0;
		}

		/**
		 * Drops the view after resetting it. getWidth and getHeight then return 0, and drawItem
		 * skips the item until setBitmap is called again.
		 */
		public void release() {
			if (view != null) {
				view.reset();
				view = null;
			}
		}

		/**
		 * A null bitmap leaves the item unchanged. The first call creates the Sprite with a
		 * top-left pivot, so drawItem's offset and top place the item's top-left corner. Later
		 * calls reuse that Sprite.
		 */
		public void setBitmap(Bitmap bitmap, Rect cardBounds) {
			if (bitmap == null)
				return;

			if (view == null) {
				view = new Sprite();
				view.setPivot(0f, 0f);
				((Sprite) view).setRecycleOnDestroy(true);
			}

			((Sprite) view).setBitmap(bitmap, cardBounds);
		}

		public void setTag(int tag) {
			this.tag = tag;
		}

	}

	/**
	 * Defaults only. The constructor recomputes spacing as half the screen width and farSpacing as
	 * three times spacing, so 800 px gives 400 and 1200.
	 */
	protected int screenWidth = 800;
	protected int spacing = screenWidth / 2;
	protected int farSpacing = spacing * 3;
	protected int screenHeight = 480;
	/**
	 * Integer.MAX_VALUE means no pin, and items are centred vertically. Any other value places
	 * each item's vertical centre on pinY.
	 */
	protected int pinY = Integer.MAX_VALUE;
	protected Messenger messenger = null;
	protected int messageWhat = 0;
	/**
	 * Set once the finger is more than 20 px from where it went down. This suppresses the tap on
	 * release.
	 */
	protected boolean moved = false;

	private boolean backgroundScrolls = false;
	private int bgStep = 0;
	private Bitmap background = null;
	private Rect backgroundBounds = new Rect();
	private Bitmap inactiveDot = null;
	private Bitmap activeDot = null;
	private Rect dotBounds = new Rect();
	private int dotAlign = 0;
	private int dotMargin = 10;
	private Rect drawBounds = new Rect();
	private ArrayList<CarouselItem> items = new ArrayList<CarouselItem>();
	private int currentIndex = 0;
	/**
	 * Horizontal displacement in pixels from the resting position of currentIndex. onTouch and
	 * updateScroll fold whole spacings into currentIndex, which keeps this near the ±spacing
	 * range.
	 */
	private float scrollOffset = 0;
	private int downX = 0;
	private int lastX = 0;
	/**
	 * True while a snap animation runs. It blocks scrollNext, scrollPrevious and taps.
	 */
	private boolean settling = false;
	private boolean touching = false;
	/**
	 * The snap distance is divided by this to get the per-update speed, so a snap takes about six
	 * updateScroll calls.
	 */
	private int dragDivisor = 6;
	private float velocity = 0;
	/**
	 * Either 0, spacing or -spacing. It is the offset where the animation stops, and it decides
	 * which neighbour becomes current there.
	 */
	private float snapTarget = 0;
	/**
	 * The minimum item scale. Items far from centre, or with their centre off-screen, are drawn at
	 * this scale.
	 */
	private float scale = 1.0f;

	public CarouselView(int screenWidth, int screenHeight, Messenger messenger,
			int message) {
		super();
		this.screenWidth = screenWidth;
		this.spacing = screenWidth / 2;
		this.farSpacing = this.spacing * 3;
		this.screenHeight = screenHeight;
		this.messenger = messenger;
		this.messageWhat = message;
	}

	/**
	 * Turns a distance into a per-update speed: -400 becomes about -66.7 px. Speeds under 1 px are
	 * raised to ±1 so that short snaps still finish.
	 */
	private void startAnimation(float velocity) {
		this.velocity = velocity / dragDivisor;
		if (Math.abs(this.velocity) < 1)
			this.velocity = velocity > 0 ? 1 : -1;
		settling = true;
	}

	/**
	 * Stops the tap wobble on every item and straightens it.
	 */
	public void resetItems() {
		for (CarouselItem item : items) {
			if (item.view == null)
				continue;
			item.view.clearActions();
			item.view.setRotation(0f);
		}
	}

	public synchronized void addItem(CarouselItem item) {
		items.add(item);
	}

	/**
	 * Chooses where a released drag comes to rest, from the down and last x. With no snap pending,
	 * an offset over 20 px towards an existing neighbour targets that neighbour, and anything else
	 * slides back to 0. For example, with spacing 400, scrollOffset -150 and a next item present,
	 * snapTarget becomes -400 and the animation covers -250. With a snap already pending, a drag
	 * of more than 20 px against its direction cancels it back to 0. A shorter drag keeps the
	 * target if that neighbour exists.
	 */
	protected synchronized void snapToItem(int start, int end) {
		this.velocity = 0;
		settling = false;
		float distance = end - start;
		float targetOffset = scrollOffset;
		if (snapTarget != 0) {
			if (Math.abs(distance) > 20) {
				if (snapTarget == -spacing) {
					if (distance > 0) {
						targetOffset = -scrollOffset;
						snapTarget = 0;
					} else if (currentIndex < items.size() - 1)
						targetOffset = -spacing - scrollOffset;
					else
						targetOffset = -scrollOffset;

				} else if (snapTarget == spacing) {
					if (distance < 0 || currentIndex <= 0) {
						targetOffset = -scrollOffset;
						snapTarget = 0;
					} else
						targetOffset = spacing - scrollOffset;

				}
			} else {
				if (snapTarget == -spacing) {
					if (currentIndex < items.size() - 1)
						targetOffset = -spacing - scrollOffset;

				} else if (snapTarget == spacing) {
					if (currentIndex > 0)
						targetOffset = spacing - scrollOffset;

				}
			}
		} else {
			if (Math.abs(scrollOffset) > 20) {
				if (scrollOffset > 0) {
					if (currentIndex > 0) {
						snapTarget = spacing;
						targetOffset = spacing - scrollOffset;
					} else
						targetOffset = -scrollOffset;

				} else if (scrollOffset < 0) {
					if (currentIndex < items.size() - 1) {
						snapTarget = -spacing;
						targetOffset = -spacing - scrollOffset;
					} else {
						targetOffset = -scrollOffset;
						snapTarget = 0;
					}

				}
			} else {
				targetOffset = -scrollOffset;
				snapTarget = 0;
			}
		}
		// A zero distance leaves velocity at 0 and settling false, so nothing moves.
		if (targetOffset != 0)
			// Animate from the current scroll position to the snap position.
			startAnimation(targetOffset);
	}

	/**
	 * Hit-tests only the current item, using its unscaled size centred on the screen without pinY
	 * or scrollOffset. A 300x200 item on an 800x480 screen spans x 250–550 and y 140–340. A hit
	 * starts an endless ±3 degree wobble and sends what=messageWhat with arg1 set to the tag. A
	 * failed send is ignored.
	 */
	protected boolean handleTap(int x, int y) {
		if (items.size() <= 0)
			return false;
		CarouselItem found = items.get(currentIndex);
		if (found.getTag() == -1)
			return false;
		int itemLeft = (screenWidth - found.getWidth()) / 2;
		int top = (screenHeight - found.getHeight()) / 2;
		drawBounds.set(itemLeft, top, itemLeft + found.getWidth(), top
				+ found.getHeight());
		if (drawBounds.contains(x, y)) {
			// Show rotation feedback
			found.view.clearActions();
			found.view.setRotation(3f);
			ArrayList<Action> seq = new ArrayList<Action>();
			seq.add(new RotateByAction(-6, 400));
			seq.add(new RotateByAction(6, 400));

			found.view.addAction(new RepeatAction(new SequenceAction(seq), -1));
			// Send click
			try {
				messenger.send(Message.obtain(null, messageWhat, found
						.getTag(), 0));
			} catch (RemoteException e) {
			}
			return true;
		} else
			return false;
	}

	/**
	 * Sends the same message as a tap on the current item, without the wobble. Only tags of 0 or
	 * more are sent. An exception, such as from an empty list, is logged.
	 */
	public synchronized void notifySelected() {
		try {
			CarouselItem found = items.get(currentIndex);
			if (found.getTag() > -1)
				// Send click
				try {
					messenger.send(Message.obtain(null, messageWhat, found
							.getTag(), 0));
				} catch (RemoteException e) {
				}
		} catch (Exception e) {
			Log2.logException(e);
		}
	}

	/**
	 * Each item is drawn at a fixed slot shifted by scrollOffset: -spacing for two back, 0 for one
	 * back, spacing for the current item, screenWidth for one ahead and farSpacing for two ahead.
	 * The list bounds decide which slots exist.
	 */
	public synchronized void draw(Canvas cv, Paint paint, Matrix matrix) {
		int left = 0;
		// Draw background
		if (background != null) {
			// Draw background
			if (backgroundScrolls)
				left = (int) (currentIndex * bgStep + bgStep - (scrollOffset * bgStep)
						/ spacing);

			// The background keeps its source size, with its left edge at left and its top at 0.
			drawBounds.set(backgroundBounds);
			drawBounds.offsetTo(left, 0);
			cv.drawBitmap(background, backgroundBounds, drawBounds, paint);
		}
		// Saves the caller's paint alpha. The indicator forces it to 255 and it is restored at the
		// end.
		int alpha = paint.getAlpha();
		if (currentIndex > 1) {
			// Draw menu items
			CarouselItem found = items.get(currentIndex - 2);
			// Two items back. Drawn only once its right edge reaches the screen, which happens
			// during a drag to the right.
			left = (int) (-spacing - found.getWidth() / 2 + scrollOffset);
			if (left + found.getWidth() >= 0) {
				int top = pinY != Integer.MAX_VALUE ? pinY - found.getHeight()
						/ 2 : (screenHeight - found.getHeight()) / 2;
				int center = found.getWidth() / 2 + left;
				float scale = 0;
				int itemAlpha = 0;

				// Alpha falls from 255 at screen centre to 127 at a distance of one spacing, and
				// scale falls from 1 towards 0 but not below this.scale. For example, with spacing
				// 400 and a centre at 600, distance 200 gives alpha 191 and scale 0.5. A centre
				// off-screen gives alpha 127 and the minimum scale.
				if (center > 0 && center < screenWidth) {
					int distance = center - spacing;
					if (distance < 0)
						distance = -distance;
					itemAlpha = 255 - (int) (distance * 128 * 1f / spacing);
					scale = 1f - distance / (float) spacing;
					if (scale < this.scale)
						scale = this.scale;
				} else {
					itemAlpha = 127;
					scale = this.scale;
				}
				found.drawItem(left, top, itemAlpha, scale, cv, paint, matrix);
			}
		}
		if (currentIndex > 0) {
			// Draw menu items
			CarouselItem found = items.get(currentIndex - 1);
			// The previous item rests centred on the left edge, x = 0.
			left = (int) (0 - found.getWidth() / 2 + scrollOffset);
			if (left + found.getWidth() >= 0) {
				int top = pinY != Integer.MAX_VALUE ? pinY - found.getHeight()
						/ 2 : (screenHeight - found.getHeight()) / 2;
				int center = found.getWidth() / 2 + left;
				float scale = 0;
				int itemAlpha = 0;

				if (center > 0 && center < screenWidth) {
					int distance = center - spacing;
					if (distance < 0)
						distance = -distance;
					itemAlpha = 255 - (int) (distance * 128 * 1f / spacing);
					scale = 1f - distance / (float) spacing;
					if (scale < this.scale)
						scale = this.scale;
				} else {
					itemAlpha = 127;
					scale = this.scale;
				}
				found.drawItem(left, top, itemAlpha, scale, cv, paint, matrix);
			}
		}
		if (items.size() != 0) {
			// Draw menu items
			CarouselItem found = items.get(currentIndex);
			// The current item rests at screen centre. Both edges are checked because it can be
			// dragged off either side.
			left = (int) (spacing - found.getWidth() / 2 + scrollOffset);
			if (left + found.getWidth() >= 0 && left <= screenWidth) {
				int top = pinY != Integer.MAX_VALUE ? pinY - found.getHeight()
						/ 2 : (screenHeight - found.getHeight()) / 2;
				int center = found.getWidth() / 2 + left;
				float scale = 0;
				int itemAlpha = 0;

				if (center > 0 && center < screenWidth) {
					int distance = center - spacing;
					if (distance < 0)
						distance = -distance;
					itemAlpha = 255 - (int) (distance * 128 * 1f / spacing);
					scale = 1f - distance / (float) spacing;
					if (scale < this.scale)
						scale = this.scale;
				} else {
					itemAlpha = 127;
					scale = this.scale;
				}
				found.drawItem(left, top, itemAlpha, scale, cv, paint, matrix);
			}
		}
		if (currentIndex < items.size() - 1) {
			// Draw menu items
			CarouselItem found = items.get(currentIndex + 1);
			// The next item rests centred on the right edge, x = screenWidth.
			left = (int) (screenWidth - found.getWidth() / 2 + scrollOffset);
			if (left <= screenWidth) {
				int top = pinY != Integer.MAX_VALUE ? pinY - found.getHeight()
						/ 2 : (screenHeight - found.getHeight()) / 2;
				int center = found.getWidth() / 2 + left;
				float scale = 0;
				int itemAlpha = 0;

				if (center > 0 && center < screenWidth) {
					int distance = center - spacing;
					if (distance < 0)
						distance = -distance;
					itemAlpha = 255 - (int) (distance * 128 * 1f / spacing);
					scale = 1f - distance / (float) spacing;
					if (scale < this.scale)
						scale = this.scale;
				} else {
					itemAlpha = 127;
					scale = this.scale;
				}
				found.drawItem(left, top, itemAlpha, scale, cv, paint, matrix);
			}
		}
		if (currentIndex < items.size() - 2) {
			CarouselItem found = items.get(currentIndex + 2);
			// Two items ahead rests at 1.5 screen widths and stays off-screen until dragged left.
			left = (int) (farSpacing - found.getWidth() / 2 + scrollOffset);
			if (left <= screenWidth) {
				int top = pinY != Integer.MAX_VALUE ? pinY - found.getHeight()
						/ 2 : (screenHeight - found.getHeight()) / 2;

				int center = found.getWidth() / 2 + left;
				float scale = 0;
				int itemAlpha = 0;

				if (center > 0 && center < screenWidth) {
					int distance = center - spacing;
					if (distance < 0)
						distance = -distance;
					itemAlpha = 255 - (int) (distance * 128 * 1f / spacing);
					scale = 1f - distance / (float) spacing;
					if (scale < this.scale)
						scale = this.scale;
				} else {
					itemAlpha = 127;
					scale = this.scale;
				}
				found.drawItem(left, top, itemAlpha, scale, cv, paint, matrix);
			}
		}
		paint.setAlpha(255);

		// Draw indicator
		if (inactiveDot != null) {
			// Dots are placed edge to edge and centred, so 5 dots of 20 px on 800 px start at x =
			// 350. dotAlign 0 puts them dotMargin above the bottom; any other value puts them
			// dotMargin below the top.
			int total = this.dotBounds.width() * items.size();
			int nextLeft = (screenWidth - total) / 2;
			int dotTop = dotAlign == 0 ? screenHeight - dotMargin
					- dotBounds.height() : dotMargin;
			this.drawBounds.set(dotBounds);
			for (int x = 0; x < items.size(); x++) {
				this.drawBounds.offsetTo(nextLeft, dotTop);
				cv.drawBitmap(
						x == currentIndex ? activeDot : inactiveDot,
						dotBounds, drawBounds, paint);
				nextLeft += dotBounds.width();
			}
		}

		paint.setAlpha(alpha);
	}

	/**
	 * Animates one item forward, unless a snap is running or this is the last item. From a resting
	 * offset of 0 it stops exactly at -spacing, where updateScroll advances currentIndex.
	 */
	public synchronized void scrollNext() {
		if (settling || currentIndex >= items.size() - 1)
			return;
		snapTarget = -spacing;
		startAnimation(-spacing);
	}

	/**
	 * Releases every item's view but keeps the items, index and offset. Items without a view are
	 * skipped when drawn.
	 */
	public void recycleItems() {
		for (CarouselItem item : items) {
			item.release();
		}
	}

	public synchronized boolean onTouch(int x, int y, int action) {
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			this.lastX = x;
			this.downX = x;
			this.moved = false;
			this.touching = true;
			break;
		case MotionEvent.ACTION_MOVE:
			// Movement since the previous event. Dragging outward at the first or last item moves
			// at half speed, with integer division, so 31 px becomes 15.
			int offsetX = x - lastX;
			// Rubber banding at either end
			if ((currentIndex == 0 && offsetX > 0)
					|| (currentIndex == items.size() - 1 && offsetX < 0))
				offsetX /= 2;

			scrollOffset += offsetX;
			// Passing a whole spacing steps currentIndex and rebases the offset. With spacing 400,
			// an offset of 410 becomes index - 1 and offset 10.
			if (scrollOffset >= spacing && currentIndex > 0) {
				currentIndex--;
				scrollOffset -= spacing;
			} else if (scrollOffset <= -spacing
					&& currentIndex < items.size() - 1) {
				currentIndex++;
				scrollOffset += spacing;
			}
			if (Math.abs(x - downX) > 20)
				moved = true;

			lastX = x;
			break;
		case MotionEvent.ACTION_UP:
			// Taps are ignored while a snap is still running, or after the finger moved.
			if (!settling && !moved)
				handleTap(x, y);
			// Clearing touching lets updateScroll animate the snap.
			touching = false;
			// Snap to item
			snapToItem(downX, lastX);
			break;
		}
		return true;
	}

	/**
	 * Mirror of scrollNext: moves one item back unless settling or at the first item.
	 */
	public synchronized void scrollPrevious() {
		if (settling || currentIndex <= 0)
			return;
		snapTarget = spacing;
		startAnimation(spacing);
	}

	/**
	 * Releases and drops all items and resets scroll state. pinY, scale, the indicator and the
	 * background stay as they were.
	 */
	public synchronized void clear() {
		for (CarouselItem item : items) {
			item.release();
		}
		items.clear();
		currentIndex = 0;
		scrollOffset = 0;
		settling = false;
		touching = false;
		dragDivisor = 6;
		velocity = 0;
		snapTarget = 0;
	}

	public synchronized void setPinY(int pinY) {
		this.pinY = pinY;
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	public void setIndicator(Bitmap inactive, Bitmap active, Rect src, int align, int margin) {
		this.inactiveDot = inactive;
		this.activeDot = active;
		this.dotBounds.set(src);
		dotAlign = align;
		this.dotMargin = margin;
	}

	/**
	 * Advances the snap by one step, and does nothing while a finger is down. Once the offset
	 * reaches or passes snapTarget in the direction of travel, a target of ±spacing steps
	 * currentIndex, clamped to the list. The offset, velocity and target then reset to 0, so the
	 * new current item rests centred.
	 */
	public synchronized void updateScroll() {
		if (touching == true)
			return;

		if (velocity != 0) {
			// Update position
			scrollOffset += velocity;

			// Check if we have reached our snap target.
			if (velocity > 0 && scrollOffset >= snapTarget) {
				if (snapTarget == spacing)
					currentIndex--;
				if (currentIndex < 0)
					currentIndex = 0;
			} else if (velocity < 0 && scrollOffset <= snapTarget) {
				if (snapTarget == -spacing)
					currentIndex++;
				if (currentIndex >= items.size())
					currentIndex = items.size() - 1;
			} else
				return;

			snapTarget = 0;
			velocity = 0;
			scrollOffset = 0;
			settling = false;
		}
	}

}
