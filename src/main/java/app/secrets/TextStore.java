package app.secrets;

import java.io.InputStream;
import java.util.Properties;

import app.util.Log2;

/**
 * The texts the tables of StringTables and TableRegistry hand out: the app's shipped settings,
 * the asset "settings" (read through the class loader, so it is there before any Context), one
 * name=value line per table, keyed by the table's class name. A name it does not give reads as
 * null.
 */
public class TextStore {
	/**
	 * Loaded once on first use and shared by every caller and every instance.
	 */
	private static Properties texts;

	static synchronized String text(String name) {
		// After a failed or missing load the set stays empty and is never read again, so every
		// name reads null for the rest of the run.
		if (texts == null) {
			texts = new Properties();
			// A null stream means no such asset; it is skipped quietly, unlike a read error, which
			// is logged.
			try (InputStream in = TextStore.class.getClassLoader().getResourceAsStream("assets/settings")) {
				if (in != null) {
					texts.load(in);
				}
			} catch (Exception e) {
				Log2.logException(e);
			}
		}
		return texts.getProperty(name);
	}

	/** Keeps value, followed by extra, under name for the rest of the run. */
	public void store(String name, String value, String extra) {
		// This call makes sure texts is loaded before setProperty; without it the first call would
		// hit a null field. The value is kept in memory only, and String concatenation turns a
		// null extra into "null".
		text(name);
		texts.setProperty(name, value + extra);
	}
}
