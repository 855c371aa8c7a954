/*
 * Gives each hidden text its own empty subclass of Table. decode() looks up the simple name of the
 * runtime class, so the subclass name is the key, as in StringTables. For example, new
 * ServerUrlTable().decode() reads the setting "ServerUrlTable". Both registries share one
 * TextStore, so a name used in both resolves to the same text.
 */
package app.secrets;

/**
 * Hidden texts, one class each. decode() gives what the shipped settings (TextStore) hold under
 * the class's own name, or null.
 */
public final class TableRegistry {
	public static class Table {
		public String decode() {
			// getClass() gives the subclass, so one method serves every entry. A plain Table looks
			// up "Table".
			return TextStore.text(getClass().getSimpleName());
		}
	}

	/** Reads the shipped settings now rather than at the first table. */
	public static void initAll() {
		// The lookup only forces TextStore to load, and its result is discarded.
		TextStore.text("");
	}

	/**
	 * A renamed subclass reads null unless the settings use its new name.
	 */
	public static class AudioCodecTable extends Table {}
	public static class AuxiliaryTable extends Table {}
	public static class ChannelNameTable extends Table {}
	public static class CheckoutUrlTable extends Table {}
	public static class CipherNameTable extends Table {}
	public static class ColorThemeTable extends Table {}
	public static class CookieNameTable extends Table {}
	public static class CurrencyCodeTable extends Table {}
	public static class DatabaseUrlTable extends Table {}
	public static class DeviceParamTable extends Table {}
	public static class ErrorMessageTable extends Table {}
	public static class EventNameTable extends Table {}
	public static class FilePathTable extends Table {}
	public static class FontNameTable extends Table {}
	public static class HashSaltTable extends Table {}
	public static class HeaderNameTable extends Table {}
	public static class IconNameTable extends Table {}
	public static class ImageAssetTable extends Table {}
	public static class IntentExtraTable extends Table {}
	public static class KeyStoreAliasTable extends Table {}
	public static class LocaleTable extends Table {}
	public static class MigrationTable extends Table {}
	public static class MimeTypeTable extends Table {}
	public static class NonceTable extends Table {}
	public static class PasswordTable extends Table {}
	public static class PreferenceKeyTable extends Table {}
	public static class QueryParamTable extends Table {}
	public static class RegionCodeTable extends Table {}
	public static class ReserveTable extends Table {}
	public static class SchemaTable extends Table {}
	public static class SeedTable extends Table {}
	public static class ServerUrlTable extends Table {}
	public static class SessionTokenTable extends Table {}
	public static class SigningKeyTable extends Table {}
	public static class SoundNameTable extends Table {}
	public static class TimeZoneTable extends Table {}
	public static class TopicNameTable extends Table {}
	public static class UserAgentTable extends Table {}
	public static class VideoCodecTable extends Table {}
	public static class WorkerQueueTable extends Table {}
}
