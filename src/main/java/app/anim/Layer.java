/*
 * A node in a tree of drawable layers that carries position, pivot, size, scale, rotation, alpha,
 * an optional color filter and the actions attached to it. draw walks the tree depth first. Each
 * layer sorts its children by zOrder and then insertion order, and builds its matrix on top of its
 * parent's. It draws the children with negative zOrder, then itself through onDraw, then the rest.
 * One Paint and one base Matrix serve the whole walk, so each layer restores the paint's alpha and
 * filter before returning.
 */
package app.anim;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class Layer implements Comparator<Layer> {
	
	private Layer parent = null;
	private boolean visible = true;
	private long tag = 0;
	private int zOrder = 0;
	private long insertOrder = 0; // for correct sorting of layers with the same zOrder
	private boolean sortNeeded = false;
	private List<Layer> children = new LinkedList<Layer>();
	private boolean boundsDirty = false;
	private List<Action> actions = new LinkedList<Action>();
	
	private Matrix matrix = new Matrix();
	private Point tempPoint = new Point();
	
	protected Point position = new Point();
	protected PointF pivot = new PointF(0, 0);
	
	protected int width = 0;
	protected int height = 0;
	
	protected PointF scale = new PointF(1, 1);
	protected PointF scalePivot = new PointF(0.5f, 0.5f);
	
	protected float rotation = 0;
	protected PointF rotationPivot = new PointF(0.5f, 0.5f);
	protected float rotationX = 0;
	protected float rotationY = 0;
	protected float rotationZ = -1.0f;
	
	/**
	 * Set by setAlpha with manual true; the next draw pushes alpha to every child.
	 */
	private boolean alphaDirty = false;
	protected int alpha = 255;
	
	protected ColorMatrix colorMatrix = null;
	protected ColorMatrixColorFilter colorFilter = null;
	
	protected Frame context = null;
	
	protected Rect bounds = new Rect();
	
	/**
	 * Shared counter for insertOrder. Each add or reorder takes the next value, so the most recent
	 * one sorts last among siblings with equal zOrder.
	 */
	private static long nextOrder = 0;
	private static long newOrder() {
		return ++nextOrder;
	}
	
	public Layer() {
		this(null);
	}
	
	public Layer(ViewParams params) {
		init(params);
	}

	public void init(ViewParams params) {
		
	}
	
	public void setTag(long tag) {
		this.tag = tag;
	}
	
	/**
	 * Truncates the stored long tag to int, while findChildByTag compares the full long.
	 */
	public int getTag() {
		return (int)tag;
	}
	
	/**
	 * Has no effect on a layer without a parent; such a layer's zOrder is then set only by
	 * addChild.
	 */
	public void setZOrder(int z) {
		if (parent != null) {
			parent.reorderChild(this, z);
		}
	}
	
	/**
	 * Marks this layer and its subtree for a bounds reset. A layer that is already dirty returns
	 * at once, because its subtree was marked with it and addChild marks each new child.
	 */
	protected void invalidate() {
		if (boundsDirty) {
			return;
		}
		boundsDirty = true;
		for (Layer child : children) {
			child.invalidate();
		}
	}
	
	/**
	 * Overwrites each child's alpha with this one and marks the child manual too. Each child then
	 * does the same when it draws, so one draw carries the value through the whole subtree.
	 */
	protected void applyAlpha() {
		if (alphaDirty) {
			for (Layer child : children) {
				child.setAlpha(alpha, true);
			}
			alphaDirty = false;
		}
	}
	
	protected void resetBounds() {
		bounds.set(0, 0, width, height);
	}
	
	protected void updateBounds() {
		if (parent != null) {
			parent.updateBounds();
		}
		if (boundsDirty) {
			resetBounds();
			boundsDirty = false;
		}
	}
	
	protected void sortIfNeeded() {
		if (sortNeeded) {
			sortChildren();
		}
	}
	
	/**
	 * The pre-operations make points get scaled first, then rotated, then translated into parent
	 * space. Pivots are fractions of the size: width 200 with pivot x 0.5 turns about x=100. width
	 * and height are refreshed from getWidth/getHeight so overrides drive the bounds.
	 */
	protected void computeMatrix(Matrix parentMatrix) {
		if (parentMatrix == null) {
			matrix.reset();
		} else {
			matrix.set(parentMatrix);
		}
		width = getWidth();
		height = getHeight();
		bounds.set(0, 0, width, height);
		// Position (100, 50), size 40x20 and pivot 0.5 give an origin of (80, 40), which centers
		// the layer on its position.
		computeOrigin(tempPoint);
		matrix.preTranslate(tempPoint.x, tempPoint.y);
		matrix.preRotate(rotation, width * rotationPivot.x, height * rotationPivot.y);
		matrix.preScale(scale.x, scale.y, width * scalePivot.x, height * scalePivot.y);
	}

	/**
	 * parentMatrix already holds the full chain above this layer. Each layer therefore sets the
	 * canvas back to baseMatrix and concatenates its own matrix, rather than stacking on the
	 * canvas state.
	 */
	private void draw(Canvas canvas, Paint paint, Matrix baseMatrix, Matrix parentMatrix) {
		if (!visible) {
			// Reset as a drawn layer's is below, so a hidden child keeps its place among its siblings.
			insertOrder = 0;
			return;
		}
		
		sortIfNeeded();
		updateBounds();
		applyAlpha();
		
		// The paint is shared by the whole walk. Alpha is replaced rather than multiplied, and a
		// layer with no colorFilter keeps its parent's filter, so both are saved here and restored
		// below.
		int currentAlpha = paint.getAlpha();
		paint.setAlpha(alpha);
		
		ColorFilter currentColorFilter = paint.getColorFilter();
		if (colorFilter != null) {
			paint.setColorFilter(colorFilter);
		}
		
		computeMatrix(parentMatrix);
		
		if (children.size() == 0) {
			canvas.setMatrix(baseMatrix);
			canvas.concat(matrix);
			onDraw(canvas, paint);
		} else {
			// children with negative zOrder are drawn below this layer, the rest above it
			Iterator<Layer> iterator = children.iterator();
			Layer child = null;
			boolean needMyDraw = false;
			// Children are sorted ascending, so the loop stops at the first child with zOrder 0 or
			// more and keeps it in child, to draw right after onDraw.
			while (iterator.hasNext()) {
				child = iterator.next();
				if (child.zOrder >= 0) {
					needMyDraw = true;
					break;
				}
				child.draw(canvas, paint, baseMatrix, matrix);
			}
			canvas.setMatrix(baseMatrix);
			canvas.concat(matrix);
			onDraw(canvas, paint);
			if (needMyDraw) {
				child.draw(canvas, paint, baseMatrix, matrix);
			}
			while (iterator.hasNext()) {
				child = iterator.next();
				child.draw(canvas, paint, baseMatrix, matrix);
			}
		};
		
		canvas.setMatrix(baseMatrix);
		paint.setAlpha(currentAlpha);
		paint.setColorFilter(currentColorFilter);
		
		// Cleared after each draw so that drawn siblings tie at 0 and the stable sort keeps their
		// order. A child reordered later gets a fresh counter and goes last: with A and B at
		// zOrder 0, reorderChild(A, 0) sorts B before A.
		insertOrder = 0;
	}
	
	public void draw(Canvas canvas, Paint paint, Matrix baseMatrix) {
		draw(canvas, paint, baseMatrix, null);
	}
	
	protected void onDraw(Canvas canvas, Paint paint) {
		
	}
	
	/**
	 * The owner is set only the first time, but ActionRunner.start runs every time, so adding an
	 * action that is running makes it run once more after it finishes.
	 */
	public void addAction(Action action) {
		if (!actions.contains(action)) {
			action.setOwner(this);
			actions.add(action);
		}
		ActionRunner.start(action);
	}
	
	/**
	 * Handles only actions in this layer's list: it stops them, calls onCancel and queues their
	 * removal from the runner.
	 */
	public void removeAction(Action action) {
		if (actions.contains(action)) {
			ActionRunner.stop(action);
			actions.remove(action);
		}
	}
	
	public void clearActions() {
		for (Action action : actions) {
			ActionRunner.stop(action);
		}
		actions.clear();
	}
	
	/**
	 * Resets each child before dropping them, which clears the child's actions and subtree and
	 * nulls its parent.
	 */
	public void removeAllChildren() {
		for (Layer child : children) {
			child.reset();
		}
		children.clear();
	}
	
	/**
	 * Compares by identity and removes only the first match. child.parent is left as it is;
	 * detachFromParent clears it.
	 */
	public void removeChild(Layer child) {
		if (child == null) {
			return;
		}
		Iterator<Layer> iterator = children.iterator();
		while (iterator.hasNext()) {
			if (iterator.next() == child) {
				iterator.remove();
				break;
			}
		}
	}
	
	public void detachFromParent() {
		if (parent != null) {
			parent.removeChild(this);
			parent = null;
		}
	}
	
	public void release() {
		detachFromParent();
		reset();
	}
	
	public void reset() {
		clearActions();
		removeAllChildren();
		parent = null;
	}
	
	/**
	 * Each layer sorts its own children with itself as the comparator: ascending zOrder, then
	 * ascending insertOrder.
	 */
	@Override
	public int compare(Layer lhs, Layer rhs) {
		int lz = lhs.zOrder;
		int rz = rhs.zOrder;
		if (lz < rz) {
			return -1;
		} else if (lz > rz) {
			return 1;
		} else {
			long lo = lhs.insertOrder;
			long ro = rhs.insertOrder;
			if (lo < ro) {
				return -1;
			} else if (lo > ro) {
				return 1;
			} else {
				return 0;
			}
		}
	}
	
	private void sortChildren() {
		if (sortNeeded) {
			Collections.sort(children, this);
			sortNeeded = false;
		}
	}
	
	/**
	 * Action.start only takes effect when this returns true, so an override returning false defers
	 * the actions, and ActionRunner retries them each frame.
	 */
	public boolean canDraw() {
		return true;
	}
	
	/**
	 * Takes a fresh insertOrder, so the child sorts last among siblings with the same zOrder at
	 * the next draw.
	 */
	public void reorderChild(Layer child, int zOrder) {
		if (child == null) {
			return;
		}
		sortNeeded = true;
		child.insertOrder = newOrder();
		child.zOrder = zOrder;
	}
	
	public void addChild(Layer child) {
		if (child == null) {
			return;
		}
		// Keeps the child's current zOrder, which is 0 unless it was set before.
		addChild(child, child.zOrder);
	}
	
	public void addChild(Layer child, int z) {
		if (child == null) {
			return;
		}
		sortNeeded = true;
		child.parent = this;
		child.insertOrder = newOrder();
		child.zOrder = z;
		child.invalidate();
		children.add(child);
		
		if (context != null) {
			child.setContext(context);
		}
	}
	
	public Layer findChildByTag(long tag) {
		for (Layer child : children) {
			if (child.tag == tag) {
				return child;
			}
		}
		return null;
	}
	
	public void setPosition(Point p) {
		setPosition(p.x, p.y);
	}
	
	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	
	public void computeOrigin(Point p) {
		p.x = position.x - (int)(getWidth() * pivot.x);
		p.y = position.y - (int)(getHeight() * pivot.y);
	}
	
	/**
	 * The first call builds this layer's own Frame from the argument, and later calls reuse it
	 * through copyFrom. Each child then does the same from this layer's Frame, so no two layers
	 * hold one object. A null clears the whole subtree.
	 */
	public void setContext(Frame frame) {
		if (frame == null) {
			context = null;
		} else if (context == null) {
			context = new Frame(frame);
		} else {
			context.copyFrom(frame);
		}
		for (Layer child : children) {
			child.setContext(context);
		}
	}
	
	public boolean isVisible() {
		return visible;
	}
	
	/**
	 * Uses the width field, which computeMatrix refreshes: position x 100, width 40 and pivot 0
	 * give 120.
	 */
	public int getCenterX() {
		return (int) (position.x + width * (0.5f - pivot.x));
	}
	
	public int getCenterY() {
		return (int) (position.y + height * (0.5f - pivot.y));
	}
	
	public int getWidth() {
		return width;
	}
	
	public int getHeight() {
		return height;
	}
	
	public int getAlpha() {
		return alpha;
	}
	
	/**
	 * Returns the live PointF, so changing it changes the layer.
	 */
	public PointF getScale() {
		return scale;
	}
	
	/**
	 * Values outside 0..1 fall back to the center, 0.5.
	 */
	public void setScalePivot(float x, float y) {
		if (x < 0 || x > 1) x = 0.5f;
		if (y < 0 || y > 1) y = 0.5f;
		scalePivot.set(x, y);
	}
	
	public void setRotationPivot(float x, float y) {
		if (x < 0 || x > 1) x = 0.5f;
		if (y < 0 || y > 1) y = 0.5f;
		rotationPivot.set(x, y);
	}
	
	public PointF getScalePivot() {
		return scalePivot;
	}
	
	public PointF getRotationPivot() {
		return rotationPivot;
	}
	
	public float getRotation() {
		return rotation;
	}
		
	public float getRotationX() {
		return rotationX;
	}
	
	public float getRotationY() {
		return rotationY;
	}
	
	public float getRotationZ() {
		return rotationZ;
	}
	
	/**
	 * Also sets the rotation pivot back to the center and the angles to (0, 0, -1).
	 */
	public void setRotation(float rotation) {
		setTransform(rotation, 0.5f, 0.5f, 0.0f, 0.0f, -1.0f);
	}
	
	public void setTransform(float rotation, float rotationPivotX, float rotationPivotY, float rotationX, float rotationY, float rotationZ) {
		this.rotation = rotation;
		setRotationPivot(rotationPivotX, rotationPivotY);
		setRotationAngles(rotationX, rotationY, rotationZ);
	}
	
	public void setRotationAngles(float rotationX, float rotationY, float rotationZ) {
		this.rotationX = rotationX;
		this.rotationY = rotationY;
		this.rotationZ = rotationZ;
	}
	
	public void setUniformScale(float s) {
		setScale(s, s);
	}
	
	/**
	 * Also resets the scale pivot to the center; setScaleAndPivot keeps a given pivot.
	 */
	public void setScale(float x, float y) {
		setScaleAndPivot(x, y, 0.5f, 0.5f);
	}
	
	public void setScaleAndPivot(float x, float y, float pivotX, float pivotY) {
		scale.set(x, y);
		setScalePivot(pivotX, pivotY);
	}
	
	public void setColorMatrix(ColorMatrix cm) {
		// Copies the given matrix, so later edits to cm do not reach the filter.
		colorMatrix = new ColorMatrix(cm);
		colorFilter = new ColorMatrixColorFilter(colorMatrix);
	}
	
	public ColorMatrix getColorMatrix() {
		return colorMatrix;
	}
	
	/**
	 * Does no clamping. manual false also drops any push to children that is still pending.
	 */
	public void setAlpha(int a, boolean manual) {
		alpha = a;
		alphaDirty = manual;
	}
	
	public void setPivot(float x, float y) {
		invalidate();
		// Values outside 0..1 fall back to 0 here, not 0.5: setPivot(1.5, 0.5) stores (0, 0.5).
		if (x < 0 || x > 1) x = 0;
		if (y < 0 || y > 1) y = 0;
		pivot.set(x, y);
	}
	
	public void setPosition(int x, int y) {
		invalidate();
		position.set(x, y);
	}
	
	public void setPosition(float x, float y) {
		// The casts truncate toward zero: 2.9 becomes 2 and -2.9 becomes -2.
		setPosition((int)x, (int)y);
	}
	
	public int getX() {
		return position.x;
	}
	
	public int getY() {
		return position.y;
	}
	
	public void setSize(int width, int height) {
		invalidate();
		this.width = width;
		this.height = height;
		bounds.set(0, 0, width, height);
	}
	
	public Matrix getMatrix() {
		// Rebuilds the matrix chain from the root on every call and returns the layer's own
		// Matrix, which the next draw overwrites.
		computeMatrix(parent != null ? parent.getMatrix() : null);
		return matrix;
	}
	
}
