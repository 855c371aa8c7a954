/*
 * Builds each API request as an ordered form: fields puts the device and user fields from
 * AppHelper first, then the call's own name/value pairs, so a pair using a device key would
 * overwrite that field. send posts the form and, when a body comes back, runs the SAX handler over
 * it and returns that handler filled. Calls that need no parsed reply post directly and ignore the
 * body or only test it. reset restores the shipped base URLs that every request is built on.
 */
package app.xml;

import android.os.Build;
import android.util.Xml;

import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.xml.sax.helpers.DefaultHandler;

import app.core.AppHelper;
import app.util.Log2;

/**
 * The game's HTTP API. Each call posts one form over HttpHelper to AppHelper's base URL plus the
 * path that AppHelper.loadSettings took from the tables, with the device fields of addDeviceInfo,
 * and parses the XML reply with the handler that reads it. No answer, or a reply that does not
 * parse, gives null.
 */
public final class DeviceStatus {

	/**
	 * Generic so each caller gets back its own handler type; the handler returned is the one
	 * passed in, filled by the parse.
	 */
	private static <T extends DefaultHandler> T send(String path, Map<String, String> fields, T handler) {
		String body = HttpHelper.post(AppHelper.baseEnumUrl1 + path, fields);
		if (body == null) {
			return null;
		}
		try {
			// A parse error anywhere drops the whole reply as null, even if the handler had
			// already read part of it.
			Xml.parse(body, handler);
			return handler;
		} catch (Exception e) {
			Log2.logException(e);
			return null;
		}
	}

	/** The device fields, then the name/value pairs given. */
	private static Map<String, String> fields(Object... pairs) {
		// LinkedHashMap keeps insertion order, so the device fields go out first and the call's
		// pairs after them.
		Map<String, String> fields = new LinkedHashMap<String, String>();
		addDeviceInfo(fields);
		// pairs alternate name and value: fields("acc", a, "pwd", p) adds acc, then pwd. An odd
		// count throws at pairs[i + 1], and a name that is not a String fails the cast.
		for (int i = 0; i < pairs.length; i += 2) {
			// String.valueOf turns numbers into decimal text and a null value into the text null.
			fields.put((String) pairs[i], String.valueOf(pairs[i + 1]));
		}
		return fields;
	}

	/** The device and user fields that AppHelper.buildUrl also sends. */
	public static void addDeviceInfo(Map<String, String> fields) {
		// The AppHelper values are read at call time, and numeric ones are sent as decimal text.
		fields.put("gm", String.valueOf(AppHelper.adMediationType));
		fields.put("dv", AppHelper.deviceIdentifier);
		fields.put("ver", AppHelper.appVersion);
		fields.put("os", "2");
		fields.put("mc", AppHelper.deviceSerial);
		fields.put("osv", String.valueOf(Build.VERSION.SDK_INT));
		fields.put("uid", String.valueOf(AppHelper.userId));
		fields.put("lk", AppHelper.loginKey);
		fields.put("uk", AppHelper.userKey);
		fields.put("l", String.valueOf(AppHelper.currentLanguage));
		fields.put("edt", String.valueOf(AppHelper.edition));
		fields.put("vc", AppHelper.versionCode);
		fields.put("bdl", AppHelper.packageName);
		fields.put("cty", AppHelper.countryCode);
	}

	/** The server's settings, which SettingsHandler writes into AppHelper. */
	public static SettingsHandler loadSettings() {
		return send(AppHelper.settingsPath, fields("bi", AppHelper.buildInfo), new SettingsHandler());
	}

	/** Tells the server this device is back at the main menu. */
	public static void refresh() {
		// Posts without parsing; the reply, or the lack of one, is ignored.
		HttpHelper.post(AppHelper.baseEnumUrl1 + AppHelper.refreshPath, fields());
	}

	public static UserInfoHandler login(String account, String password) {
		return send(AppHelper.loginPath, fields("acc", account, "pwd", password), new UserInfoHandler());
	}

	/**
	 * Changes the member's account name and, when password is not empty, its password. nameOnly
	 * is sent as nk.
	 */
	public static StatusHandler updateAccount(String account, String password, boolean nameOnly) {
		// Booleans go as 1 or 0, as in sendAgreement and transferRecord.
		return send(AppHelper.accountPath, fields("acc", account, "pwd", password, "nk", nameOnly ? 1 : 0), new StatusHandler());
	}

	/** Registers AppHelper.accountName with AppHelper.accountPassword. */
	public static UserInfoHandler register() {
		return send(AppHelper.registerPath, fields("acc", AppHelper.accountName, "pwd", AppHelper.accountPassword), new UserInfoHandler());
	}

	/** Fills AppHelper.serverList. */
	public static ServerListParser fetchServerList() {
		return send(AppHelper.serverListPath, fields(), new ServerListParser());
	}

	/** The member's points and payment flags. */
	public static PointParser fetchNotice() {
		return send(AppHelper.noticePath, fields(), new PointParser());
	}

	public static StatusHandler updateIcon(int icon) {
		return send(AppHelper.iconPath, fields("icon", icon), new StatusHandler());
	}

	public static StatusHandler sendContact(int type, String contact, String content) {
		return send(AppHelper.contactPath, fields("ct", type, "cc", contact, "cm", content), new StatusHandler());
	}

	/** True when the server answered. */
	public static Boolean sendAgreement(boolean agree) {
		// Only whether a body came back matters; its content is not read.
		return HttpHelper.post(AppHelper.baseEnumUrl1 + AppHelper.agreementPath, fields("ag", agree ? 1 : 0)) != null;
	}

	/** The signed-in member's points, with the rewarded videos reported. */
	public static PointsHandler fetchPoints() {
		return send(AppHelper.pointsPath, fields("pu", AppHelper.userId), new PointsHandler());
	}

	/** Points granted to this device's single play (for a rewarded video) since the last fetch; userId goes as su. */
	public static PointsHandler fetchPoints(long userId) {
		// The three fetchPoints overloads post to the same path and differ only in the field they
		// add: pu, su or pk.
		return send(AppHelper.pointsPath, fields("su", userId), new PointsHandler());
	}

	/** Points granted to the single-play record of userKey since the last fetch. */
	public static PointsHandler fetchPoints(String userKey) {
		return send(AppHelper.pointsPath, fields("pk", userKey), new PointsHandler());
	}

	/**
	 * A single-play record request: type 0 sends the local record, 1 reports that the server's
	 * record was applied, 2 resets it, 3 uploads the local record over the server's one. Gives the
	 * reply body, which ReplaceHandler reads.
	 */
	public static String postRequest(int type, String key, Map<String, String> record) {
		// Each record entry is added with an r_ prefix: an entry score=10 goes as r_score=10, so
		// record keys do not replace the form's own fields.
		Map<String, String> fields = fields("rt", type, "rk", key);
		if (record != null) {
			for (Map.Entry<String, String> entry : record.entrySet()) {
				fields.put("r_" + entry.getKey(), String.valueOf(entry.getValue()));
			}
		}
		return HttpHelper.post(AppHelper.baseEnumUrl1 + AppHelper.recordPath, fields);
	}

	/** save: stores code (the record) and answers its key; else code is a key and the answer its record. */
	public static MailResponseParser transferRecord(boolean save, String code) {
		return send(AppHelper.transferPath, fields("sv", save ? 1 : 0, "rc", code), new MailResponseParser());
	}

	/** The state of a rewarded video: 0 requested, 1 rewarded, 2 closed, 3 rewarded unverified. */
	public static void recordStatus(int index, int status) {
		// recordStatus, report and updateBattery share statusPath; the server tells them apart by
		// their fields: ad and as, rp and rv, or bt.
		HttpHelper.post(AppHelper.baseEnumUrl1 + AppHelper.statusPath, fields("ad", index, "as", status));
	}

	/** A payment event (2 started, 20 done) with its coins. */
	public static void report(int type, int value) {
		HttpHelper.post(AppHelper.baseEnumUrl1 + AppHelper.statusPath, fields("rp", type, "rv", value));
	}

	/** Battery charge in percent, -1 when unknown. */
	public static void updateBattery(int charge) {
		HttpHelper.post(AppHelper.baseEnumUrl1 + AppHelper.statusPath, fields("bt", charge));
	}

	/** MD5 of text as 32 lower-case hex digits. */
	public static String hash(String text) {
		try {
			byte[] md = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : md) {
				sb.append(String.format(Locale.US, "%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			Log2.logException(e);
			// A failure gives the empty string, not null.
			return "";
		}
	}

	/** Points the API and the web pages back at the shipped URLs. */
	public static void reset() {
		// Only the base URLs are restored; the paths taken from the settings stay as they are.
		AppHelper.baseEnumUrl1 = AppHelper.defaultEnumUrl1;
		AppHelper.baseEnumUrl2 = AppHelper.defaultEnumUrl2;
		AppHelper.baseWebUrl = AppHelper.defaultWebUrl;
	}

	/** Nothing stays open between requests: each closes its connection. */
	public static void shutdown() {
	}
}
