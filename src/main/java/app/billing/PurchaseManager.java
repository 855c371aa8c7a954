/*
 * Keeps in-app purchases that still need server confirmation in per-user SharedPreferences and
 * sends each one to a verification URL. Each purchase fills a numbered slot from 1 to Ck_Count,
 * with keys such as Ck_od_N and Ck_it_N. verifyPurchase can append a new slot and then posts the
 * purchase on a worker thread. It parses the XML reply with VerifyResponseHandler and, for some
 * result codes, calls removePurchase, which blanks the slot and rewrites the remaining slots from
 * 1. restorePurchases reloads every stored slot and verifies each again, and the listener field is
 * set by every verifyPurchase call and read by its worker.
 */
package app.billing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Xml;

import app.core.AppHelper;
import app.util.Log2;
import app.xml.DeviceStatus;
import app.xml.HttpHelper;
import app.secrets.TableRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PurchaseManager {

	/**
	 * Filled by restorePurchases from the stored slots and cleared at the start of each call.
	 */
	private ArrayList<PendingPurchase> pendingPurchases = new ArrayList<PendingPurchase>();

	public interface CoinsListener {
		void onCoinsUpdated(int addedCoins, int coinsTotal);
	};

	/**
	 * Replaced on every verifyPurchase call, so a restore, which passes null, reports no coin
	 * updates.
	 */
	private CoinsListener listener = null;

	/**
	 * Restore checkouts that never successfully completed
	 */
	public void restorePurchases(Activity act) {
		pendingPurchases.clear();
		try {
			Locale locale = Locale.US;
			// The user id is part of the preferences name, so each user has a separate set of
			// slots; Locale.US keeps the digits in keys ASCII.
			SharedPreferences prefs = act.getSharedPreferences(String.format(locale, "Avector.Ck.%d", AppHelper.userId), Context.MODE_PRIVATE);
			if (prefs != null) {
				// Slots are numbered from 1 up to Ck_Count, which is 0 when nothing was ever
				// stored.
				int j = prefs.getInt("Ck_Count", 0);
				for (int i = 0; i < j; i++) {
					String s = prefs.getString(String.format(locale, "Ck_od_%d", (i + 1)), "");
					// An empty order id means the slot was removed or never written, so it is
					// skipped.
					if (!s.equals("")) {
						try {
							String it = prefs.getString(String.format(locale, "Ck_it_%d", (i + 1)), "");
							String json = prefs.getString(String.format(locale, "Ck_json_%d", (i + 1)), "");
							String sign = prefs.getString(String.format(locale, "Ck_sign_%d", (i + 1)), "");

							PendingPurchase purchase = new PendingPurchase(it,json,sign);
							purchase.orderId = s;
							purchase.packageName = prefs.getString(String.format(locale, "Ck_pn_%d", (i + 1)), "");
							purchase.sku = prefs.getString(String.format(locale, "Ck_pi_%d", (i + 1)), "");
							// Time and state fall back to -1 when their key is missing.
							purchase.purchaseTime = prefs.getLong(String.format(locale, "Ck_pt_%d", (i + 1)),-1);
							purchase.purchaseState = prefs.getInt(String.format(locale, "Ck_ps_%d", (i + 1)),-1);
							pendingPurchases.add(purchase);
						} catch (Exception ex) {
							Log2.logException(ex);
						}
					}
				}
			}
		} catch (Exception ex) {
			Log2.logException(ex);
		}

		// for each in list, raise process thread to verify it
		for (PendingPurchase p : pendingPurchases) {
			verifyPurchase(act, p, true, null);
		}
	}

	/**
	 * Blanks the first slot whose order id matches, then rewrites the non-empty slots from 1.
	 * Example: slots 1..3 hold A, B, C; removing B blanks slot 2, the rescan finds A and C and
	 * writes slot 1=A, slot 2=C, Ck_Count=2. Slot 3's keys stay but lie past Ck_Count, so reads
	 * ignore them and the next append overwrites them.
	 */
	protected void removePurchase(Activity act, String orderId) {
		try {
			Locale locale = Locale.US;
			SharedPreferences prefs = act.getSharedPreferences(String.format(locale, "Avector.Ck.%d", AppHelper.userId), Context.MODE_PRIVATE);

			int j = prefs.getInt("Ck_Count", 0);
			for (int i = 0; i < j; i++) {
				String s = prefs.getString(String.format(locale, "Ck_od_%d", (i + 1)), "");
				if (s.equals(orderId)) {
					SharedPreferences.Editor edit = prefs.edit();
					edit.remove(String.format(locale, "Ck_od_%d", (i + 1)));
					edit.remove(String.format(locale, "Ck_pn_%d", (i + 1)));
					edit.remove(String.format(locale, "Ck_pi_%d", (i + 1)));
					edit.remove(String.format(locale, "Ck_pt_%d", (i + 1)));
					edit.remove(String.format(locale, "Ck_ps_%d", (i + 1)));
					edit.remove(String.format(locale, "Ck_sign_%d", (i + 1)));
					edit.remove(String.format(locale, "Ck_json_%d", (i + 1)));
					edit.remove(String.format(locale, "Ck_it_%d", (i + 1)));
					// Committed before the rescan so that the blanked slot reads back empty and is
					// left out.
					edit.commit();
					break;
				}
			}

			// Now recount non empty
			List<PendingPurchase> newly = new LinkedList<PendingPurchase>();

			// The rescan uses the old count, so it covers every slot that existed before the
			// removal.
			for (int i = 0; i < j; i++) {
				String s = prefs.getString(String.format(locale, "Ck_od_%d", (i + 1)), "");
				if (!s.equals("")) {
					String it = prefs.getString(String.format(locale, "Ck_it_%d", (i + 1)), "");
					String json = prefs.getString(String.format(locale, "Ck_json_%d", (i + 1)), "");
					String sign = prefs.getString(String.format(locale, "Ck_sign_%d", (i + 1)), "");
					try {
						PendingPurchase purchase = new PendingPurchase(it,json,sign);
						purchase.orderId = s;
						purchase.packageName = prefs.getString(String.format(locale, "Ck_pn_%d", (i + 1)), "");
						purchase.sku = prefs.getString(String.format(locale, "Ck_pi_%d", (i + 1)), "");
						purchase.purchaseTime = prefs.getLong(String.format(locale, "Ck_pt_%d", (i + 1)),-1);
						purchase.purchaseState = prefs.getInt(String.format(locale, "Ck_ps_%d", (i + 1)),-1);
						newly.add(purchase);
					} catch (Exception ex) {
						Log2.logException(ex);
					}
				}
			}

			int k = newly.size();

			// Slots are rewritten in their old order, so surviving purchases keep their relative
			// order.
			SharedPreferences.Editor edit = prefs.edit();
			for (int i = 0; i < k; i++) {
				PendingPurchase aCheckout = newly.get(i);
				edit.putString(String.format(locale, "Ck_od_%d", (i + 1)), aCheckout.getOrderId());
				edit.putString(String.format(locale, "Ck_pn_%d", (i + 1)), aCheckout.getPackageName());
				edit.putString(String.format(locale, "Ck_pi_%d", (i + 1)), aCheckout.getProductId());
				edit.putLong(String.format(locale, "Ck_pt_%d", (i + 1)), aCheckout.getPurchaseTime());
				edit.putInt(String.format(locale, "Ck_ps_%d", (i + 1)), aCheckout.getPurchaseState());
				edit.putString(String.format(locale, "Ck_sign_%d", (i + 1)), aCheckout.getSignature());
				edit.putString(String.format(locale, "Ck_json_%d", (i + 1)), aCheckout.getJson());
				edit.putString(String.format(locale, "Ck_it_%d", (i + 1)), aCheckout.getToken());
			}
			edit.putInt("Ck_Count", k);
			edit.commit();
		} catch (Exception ex) {
			Log2.logException(ex);
		}
	}

	/**
	 * @param alreadyStored if true, only verify. If false, also save to prefs
	 */
	public void verifyPurchase(final Activity act, final PendingPurchase purchase, boolean alreadyStored, CoinsListener coinsListener) {
		listener = coinsListener;

		// Storing the purchase first, as slot Ck_Count+1, keeps it for a later restorePurchases if
		// the request fails or gets no final answer.
		if (!alreadyStored) {
			try {
				Locale locale = Locale.US;
				SharedPreferences prefs = act.getSharedPreferences(String.format(locale, "Avector.Ck.%d", AppHelper.userId), Context.MODE_PRIVATE);

				if (prefs != null) {
					int j = prefs.getInt("Ck_Count", 0);

					// Example: with Ck_Count 2 the purchase goes into slot 3 and Ck_Count becomes
					// 3.
					j++;

					SharedPreferences.Editor edit = prefs.edit();
					edit.putString(String.format(locale, "Ck_od_%d", j), purchase.getOrderId());
					edit.putString(String.format(locale, "Ck_pn_%d", j), purchase.getPackageName());
					edit.putString(String.format(locale, "Ck_pi_%d", j), purchase.getProductId());
					edit.putLong(String.format(locale, "Ck_pt_%d", j), purchase.getPurchaseTime());
					edit.putInt(String.format(locale, "Ck_ps_%d", j), purchase.getPurchaseState());
					edit.putString(String.format(locale, "Ck_sign_%d", j), purchase.getSignature());
					edit.putString(String.format(locale, "Ck_json_%d", j), purchase.getJson());
					edit.putString(String.format(locale, "Ck_it_%d", j), purchase.getToken());
					edit.putInt("Ck_Count", j);
					edit.commit();
				}
			} catch (Exception ex) {
				Log2.logException(ex);
			}
		}

		// A new handler for each call, so result, addedCoins and currentCoins start at 0.
		final VerifyResponseHandler handler = new VerifyResponseHandler();

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try
				{
					Map<String, String> fields = new HashMap<String, String>();

					DeviceStatus.addDeviceInfo(fields);
					TableRegistry.IntentExtraTable extra = new TableRegistry.IntentExtraTable();
					Locale locale = Locale.US;

					// The key hash combines keyPrefix, the user id and the decoded table value;
					// the check hash below uses checkSalt, the order id and the same decoded
					// value.
					String key = String.format(locale, "%s%d%s", AppHelper.keyPrefix, AppHelper.userId, extra.decode());
					fields.put("key", DeviceStatus.hash(key));
					String check = String.format(locale, "%s%s%s", AppHelper.checkSalt, purchase.getOrderId(), extra.decode());
					fields.put("check", DeviceStatus.hash(check));
					fields.put("ud", String.format(locale, "%d", AppHelper.userId));
					fields.put("od", purchase.getOrderId());
					fields.put("pn", purchase.getPackageName());
					fields.put("pi", purchase.getProductId());
					fields.put("pt", String.format(locale, "%d", purchase.getPurchaseTime()));
					fields.put("ps", String.format(locale, "%d", purchase.getPurchaseState()));
					fields.put("sign", purchase.getSignature());
					fields.put("json", purchase.getJson());
					fields.put("it", purchase.getToken());

					// A null response skips the switch, so the slot stays stored for the next
					// restore.
					String resp = HttpHelper.post(AppHelper.googleCheckoutUrl, fields);
					if (resp != null) {
						try {
							// A parse failure is logged, and the switch still runs with whatever
							// values the handler had set, or 0 if none.
							Xml.parse(resp, handler);
						} catch (Exception ex) {
							Log2.logException(ex);
						}

						// Codes 100 and 6 remove the slot and report coins; 101, 7, 2 and 3 only
						// remove it; any other code, including the default 0, keeps it for a later
						// retry.
						switch (handler.result) {
						case 100:
						case 6:
							removePurchase(act, purchase.getOrderId());

							if(listener != null)
								listener.onCoinsUpdated(handler.addedCoins, handler.currentCoins);
							break;
						case 101:
						case 7:
						case 2:
						case 3:
							removePurchase(act, purchase.getOrderId());
							break;
						}
					}
				}
				catch (Exception ex) {
					Log2.logException(ex);
				}
			}
		});
		thread.setDaemon(false);
		thread.start();

		try {
			// The caller blocks until the request and any slot removal have finished; if the join
			// is interrupted, that is logged and the method returns while the worker may still be
			// running.
			thread.join();
		} catch (Exception ex) {
			Log2.logException(ex);
		}
	}

	/**
	 * SAX handler that reads integer text from result, currentcoins and addcoins elements, taking
	 * text only while inside a checkout element.
	 */
	public class VerifyResponseHandler extends DefaultHandler
	{
		public int result = 0;
		public boolean inCheckout = false;
		public int currentCoins = 0;
		public int addedCoins = 0;

		private boolean readingValue = false;
		private StringBuffer sb = new StringBuffer();

		@Override
		public void characters(char[]ch, int start, int length) throws SAXException {
			// Text may arrive in several chunks, so it is appended until the element ends.
			if (inCheckout && readingValue) {
				sb.append(ch, start, length);
			}
			super.characters(ch, start, length);
		}

		@Override
		public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
			if (localName.equals("checkout")) {
				inCheckout = false;
			} else if (localName.equals("result")) {
				// With no collected text the field keeps its default; non-numeric text makes
				// parseInt throw, which ends the parse.
				if (sb.length() > 0) {
					String s = sb.toString().trim();
					result = Integer.parseInt(s);
				}
			} else if (localName.equals("currentcoins")) {
				if (sb.length() > 0) {
					String s = sb.toString().trim();
					currentCoins = Integer.parseInt(s);
				}
			} else if (localName.equals("addcoins")) {
				if (sb.length() > 0) {
					String s = sb.toString().trim();
					addedCoins = Integer.parseInt(s);
				}
			}
			// Cleared after every end tag so text never carries into the next element.
			readingValue = false;
			sb.setLength(0);
			super.endElement(namespaceURI, localName, qName);
		}

		@Override
		public void startElement(String namespaceURI, String localName,
				String qName, Attributes attributes) throws SAXException {
			if (localName.equals("checkout")) {
				inCheckout = true;
			} else if (localName.equals("result")) {
				readingValue = true;
			} else if (localName.equals("currentcoins")) {
				readingValue = true;
			} else if (localName.equals("addcoins")) {
				readingValue = true;
			}

			// Cleared at every start tag, so for <result>6</result> the buffer holds only "6" when
			// the end tag arrives.
			sb.setLength(0);
			super.startElement(namespaceURI, localName, qName, attributes);
		}

	}
}
