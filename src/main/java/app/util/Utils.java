/*
 * Decodes an image from the top level of the assets, like ImagePackage.loadBitmap but with no
 * folder and no placeholder.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

public class Utils {
	/** Decodes an image file kept at the top of the assets; null when it can't be read. */
	public static Bitmap loadBitmap(String name, BitmapFactory.Options options) {
		// try-with-resources closes the stream on both paths; decodeStream can also return null
		// for data it cannot decode.
		try (InputStream in = Log2.context.getAssets().open(name)) {
			return BitmapFactory.decodeStream(in, null, options);
		} catch (Exception e) {
			Log2.logException(e);
			return null;
		}
	}
}
