/*
 * Remembers a package folder and a placeholder drawable id, then decodes named images from assets
 * under that folder; load takes the folder name from a raw resource's entry name through Log2's
 * resources, so Log2.init must have run first. loadBitmap logs any open or decode failure and
 * falls back to the placeholder, so it gives null only when no placeholder is set or that one also
 * fails to decode.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

/**
 * Loads bitmaps by file name from an asset package: a folder such as scene.pkg under the assets,
 * holding the image files by name. A file that is missing gives the placeholder drawable.
 */
public class ImagePackage {
	private String folder;
	private int placeholder;

	public void loadPackage(String name) {
		folder = name;
	}

	/** Opens the package named after a raw resource: R.raw.scene opens scene.pkg. */
	public void load(int rawId) {
		loadPackage(Log2.resources.getResourceEntryName(rawId) + ".pkg");
	}

	public void setPlaceholder(int drawableId) {
		placeholder = drawableId;
	}

	public Bitmap loadBitmap(String name, BitmapFactory.Options options) {
		Bitmap b = null;
		// With no package loaded, folder is null and the path starts with null/, so the open fails
		// and the placeholder is used.
		try (InputStream in = Log2.context.getAssets().open(folder + "/" + name)) {
			b = BitmapFactory.decodeStream(in, null, options);
		} catch (Exception e) {
			Log2.logException(e);
		}
		// A placeholder id of 0 means none is set.
		if (b == null && placeholder != 0) {
			b = Log2.loadResourceBitmap(placeholder, options);
		}
		return b;
	}

	/** Starts over: later misses give the given placeholder. Holders recycle the bitmaps they hold. */
	public void recycleAll(int placeholderId) {
		// Only the placeholder changes; the folder stays as it was.
		placeholder = placeholderId;
	}

	/** Lets the package go; the bitmaps loaded stay with their holders. */
	public void close() {
		folder = null;
	}
}
