/*
 * Plays a list of keyframe bitmaps on a Sprite owner, showing each for its own duration. start
 * turns the durations into absolute end times. update skips every frame whose end time has passed
 * and shows the current one. After the last frame it leaves that frame on the sprite or, in
 * bitmapMode, restores the bitmap and bounds the sprite had at start. onCancel recycles each frame
 * bitmap other than the one the sprite currently shows.
 */
package app.anim;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.util.ArrayList;

public class FrameAction extends Action {
	
	private ArrayList<Keyframe> frames;
	private int frameIndex;
	private Bitmap currentBitmap;
	private Rect bounds;
	private boolean bitmapMode;
	
	public FrameAction(ArrayList<Keyframe> frames) {
		this(frames, false);
	}

	public FrameAction(ArrayList<Keyframe> frames, boolean bitmapMode) {
		// Copies the list but shares the Keyframe objects, whose endTime start rewrites.
		this.frames = new ArrayList<Keyframe>(frames);
		this.bitmapMode = bitmapMode;
		if (bitmapMode) {
			bounds = new Rect();
		}
	}
	
	private void showFrame(int index) {
		Keyframe frame = frames.get(index);
		if (owner instanceof Sprite) {
			((Sprite)owner).setBitmap(frame.bitmap, frame.frameBounds);
			if (frame.keepBounds) {
				((Sprite)owner).applyBounds(frame.frameBounds);
			}
		}
	}
	
	public static class Keyframe {
		public Bitmap bitmap;
		public Rect frameBounds;
		public int duration;
		public long endTime;
		public boolean keepBounds;

		public Keyframe(Bitmap bmp, int delay) {
			this(bmp, delay, false);
		}
		
		public Keyframe(Bitmap bmp, int delay, boolean keepBounds) {
			bitmap = bmp;
			// The bounds cover the whole bitmap, so bmp must not be null.
			frameBounds = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
			duration = delay;
			this.keepBounds = keepBounds;
		}
	}
	
	@Override
	public void onCancel() {
		if (owner instanceof Sprite) {
			Bitmap originalBitmap = ((Sprite)owner).getBitmap();
			for (Keyframe frame : frames) {
				if (frame.bitmap != originalBitmap) {
					((Sprite)owner).recycleBitmap(frame.bitmap);
				}
			}
		}
	}
	
	@Override
	public void update(long now) {
		if (finished) {
			return;
		}
		// With durations 100 and 50 and a start at 1000, the end times are 1100 and 1150. At 1120
		// the index moves to 1; at 1150 it reaches 2 and the action ends.
		while (frameIndex < frames.size() && now >= frames.get(frameIndex).endTime) {
			++frameIndex;
		}
		if (frameIndex >= frames.size()) {
			frameIndex = frames.size() - 1;
			if (bitmapMode && owner instanceof Sprite) {
				((Sprite)owner).setBitmap(currentBitmap, bounds);
			} else {
				showFrame(frameIndex);
			}
			finished = true;
		} else {
			showFrame(frameIndex);
		}
	}
	
	@Override
	public void start() {
		if (frames.isEmpty()) {
			finished = true;
			return;
		}
		super.start();
		long endTime = System.currentTimeMillis();
		for (Keyframe frame : frames) {
			endTime += frame.duration;
			frame.endTime = endTime;
		}
		frameIndex = 0;
		if (bitmapMode && owner instanceof Sprite) {
			currentBitmap = ((Sprite)owner).getBitmap();
			bounds.set(((Sprite)owner).getBounds());
		}
	}
}
