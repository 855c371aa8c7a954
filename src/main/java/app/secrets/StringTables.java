/*
 * Gives each text its own empty subclass of Table. A text is read through its class alone: text()
 * looks up the simple name of the runtime class, so the subclass name is the key. For example, new
 * EncodedText49().text() returns the setting stored under "EncodedText49". Renaming a class
 * changes its key, and it reads null unless the settings use the new name. Moving it to another
 * outer class keeps the key. No instance holds state, so instances can be made freely and shared.
 */
package app.secrets;

/**
 * Hidden texts, one class each. text() gives what the shipped settings (TextStore) hold under
 * the class's own name, or null.
 */
public final class StringTables {
	public static class Table {
		public String text() {
			// getClass() is the runtime subclass, not Table, so the single method serves every
			// entry. A plain Table would look up "Table".
			return TextStore.text(getClass().getSimpleName());
		}
	}

	/**
	 * These subclasses differ only by name, and the number is part of the key.
	 */
	public static class EncodedText49 extends Table {}
	public static class EncodedText50 extends Table {}
	public static class EncodedText51 extends Table {}
	public static class EncodedText52 extends Table {}
	public static class EncodedText53 extends Table {}
	public static class EncodedText54 extends Table {}
	public static class EncodedText55 extends Table {}
	public static class EncodedText56 extends Table {}
	public static class EncodedText57 extends Table {}
	public static class EncodedText58 extends Table {}
	public static class EncodedText59 extends Table {}
	public static class EncodedText60 extends Table {}
	public static class EncodedText62 extends Table {}
	public static class EncodedText64 extends Table {}
	public static class EncodedText65 extends Table {}
	public static class EncodedText66 extends Table {}
	public static class EncodedText67 extends Table {}
	public static class EncodedText68 extends Table {}
	public static class EncodedText69 extends Table {}
	public static class EncodedText70 extends Table {}
	public static class EncodedText71 extends Table {}
	public static class EncodedText72 extends Table {}
	public static class EncodedText73 extends Table {}
	public static class EncodedText74 extends Table {}
	public static class EncodedText75 extends Table {}
	public static class EncodedText76 extends Table {}
	public static class EncodedText77 extends Table {}
	public static class EncodedText78 extends Table {}
	public static class EncodedText79 extends Table {}
	public static class EncodedText80 extends Table {}
	public static class EncodedText81 extends Table {}
	/**
	 * Each kind of entry is grouped in numbered runs from 4 to 11. The lookup is the same for all;
	 * only the name sets the key.
	 */
	public static class NormalBanner4 extends Table {}
	public static class NormalBanner5 extends Table {}
	public static class NormalBanner6 extends Table {}
	public static class NormalBanner7 extends Table {}
	public static class NormalBanner8 extends Table {}
	public static class NormalBanner9 extends Table {}
	public static class NormalBanner10 extends Table {}
	public static class NormalBanner11 extends Table {}
	/**
	 * Adding an entry means adding a subclass here and a line with its simple name in the
	 * settings.
	 */
	public static class NormalInterstitial4 extends Table {}
	public static class NormalInterstitial5 extends Table {}
	public static class NormalInterstitial6 extends Table {}
	public static class NormalInterstitial7 extends Table {}
	public static class NormalInterstitial8 extends Table {}
	public static class NormalInterstitial9 extends Table {}
	public static class NormalInterstitial10 extends Table {}
	public static class NormalInterstitial11 extends Table {}
	public static class NormalPopup4 extends Table {}
	public static class NormalPopup5 extends Table {}
	public static class NormalPopup6 extends Table {}
	public static class NormalPopup7 extends Table {}
	public static class NormalPopup8 extends Table {}
	public static class NormalPopup9 extends Table {}
	public static class NormalPopup10 extends Table {}
	public static class NormalPopup11 extends Table {}
	/**
	 * These subclasses' names are their keys too, so names must stay unique within the settings.
	 */
	public static class MediationBanner4 extends Table {}
	public static class MediationBanner5 extends Table {}
	public static class MediationBanner6 extends Table {}
	public static class MediationBanner7 extends Table {}
	public static class MediationBanner8 extends Table {}
	public static class MediationBanner9 extends Table {}
	public static class MediationBanner10 extends Table {}
	public static class MediationBanner11 extends Table {}
	public static class MediationInterstitial4 extends Table {}
	public static class MediationInterstitial5 extends Table {}
	public static class MediationInterstitial6 extends Table {}
	public static class MediationInterstitial7 extends Table {}
	public static class MediationInterstitial8 extends Table {}
	public static class MediationInterstitial9 extends Table {}
	public static class MediationInterstitial10 extends Table {}
	public static class MediationInterstitial11 extends Table {}
	public static class MediationPopup4 extends Table {}
	public static class MediationPopup5 extends Table {}
	public static class MediationPopup6 extends Table {}
	public static class MediationPopup7 extends Table {}
	public static class MediationPopup8 extends Table {}
	public static class MediationPopup9 extends Table {}
	public static class MediationPopup10 extends Table {}
	public static class MediationPopup11 extends Table {}
}
