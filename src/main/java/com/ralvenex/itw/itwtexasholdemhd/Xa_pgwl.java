/*
 * Runs a store screen that sells six coin packs: it loads store prices, starts purchase flows and
 * keeps a persisted queue of purchases until each one is consumed. onCreate builds the
 * PurchaseScene and a MessageHandler, then initBilling sets up the BillingClient, queries the
 * inventory, fills prices and posts code 2001 so the buttons show prices and become enabled. Every
 * purchase is appended to a per-user SharedPreferences queue by saveStoredPurchase.
 * processStoredPurchases consumes slot 1, and the consume callback calls removeStoredPurchase,
 * which compacts the queue and calls processStoredPurchases again until the count reaches zero.
 * Button taps and billing results reach the UI as message codes sent through the messenger to
 * MessageHandler.
 */
package com.ralvenex.itw.itwtexasholdemhd;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;

import app.anim.ButtonSprite;
import app.anim.FrameSprite;
import app.anim.Hotspot;
import app.anim.Sprite;
import app.anim.SpriteTapListener;
import app.anim.TextLabel;

import app.billing.BillingClient;
import app.billing.BillingResult;
import app.billing.Inventory;
import app.billing.PendingPurchase;
import app.billing.PurchaseManager;
import app.billing.SkuDetails;

import app.core.AppHelper;

import app.game.InfoSprite;
import app.game.MenuItem;

import app.secrets.TableRegistry;

import app.xml.DeviceStatus;

import app.util.Log2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Xa_pgwl extends BaseActivity
{
	// Private fields
	private Messenger messenger;

	/**
	 * Display prices by position, so index i matches skus index i and button tag 1001 + i; an
	 * entry stays null when the inventory has no details for that SKU, and updatePrices then
	 * leaves that button disabled.
	 */
	private final String[] prices = new String[6];
	private BillingClient billing = null;
	/**
	 * Filled in order by initBilling; startPurchase and the inventory loops read indexes 0 to 5,
	 * so at least six entries must be present before they run.
	 */
	private final List<String> skus = new ArrayList<>();
	/**
	 * Shown when a purchase flow starts and dismissed on failure, when the stored queue is found
	 * empty, or in onDestroy.
	 */
	private ProgressDialog progressDialog = null;
	private final PurchaseManager purchaseManager = new PurchaseManager();

	/**
	 * Drains the stored purchase queue one slot at a time: when GWP_Count is zero it dismisses the
	 * progress dialog and the chain stops; otherwise slot 1 is consumed and the callback removes
	 * that order id, which calls back here for the next slot.
	 */
	private void processStoredPurchases()
	{
		try
		{
			// The queue file is per user, e.g. userId 42 gives "GWPU42"; slot fields use 1-based
			// suffixes such as GWP_oid_1 and GWP_sku_1.
			SharedPreferences prefs = getSharedPreferences(String.format(Locale.US, "GWPU%d", AppHelper.userId), MODE_PRIVATE);
			int count = prefs.getInt("GWP_Count", 0);
			if (count == 0)
			{
				if (progressDialog != null)
				{
					progressDialog.dismiss();
					progressDialog = null;
				}
				return;
			}
			
			// Consume the first stored purchase; the callback removes it and continues with the next one.
			PendingPurchase pending = new PendingPurchase();
			pending.orderId = prefs.getString("GWP_oid_1", "");
			pending.packageName = prefs.getString("GWP_pkg_1", "");
			pending.sku = prefs.getString("GWP_sku_1", "");
			pending.purchaseTime = prefs.getLong("GWP_tim_1", 0);
			pending.purchaseState = prefs.getInt("GWP_sta_1", 0);
			pending.itemType = prefs.getString("GWP_typ_1", "");
			pending.developerPayload = prefs.getString("GWP_pld_1", "");
			pending.token = prefs.getString("GWP_tok_1", "");
			pending.originalJson = prefs.getString("GWP_jsn_1", "");
			pending.signature = prefs.getString("GWP_sig_1", "");

			billing.consumePurchase(pending, new BillingClient.PurchaseCallback() {
				@Override
				public void onConsumeFinished(PendingPurchase pending, BillingResult result) {
					// The result is not checked here, so the slot is removed by order id whether
					// or not the consume succeeded.
					removeStoredPurchase(pending.getOrderId());
				}
			});
		}
		catch (Exception ex)
		{
			Log2.logException(ex);
		}
	}

	/**
	 * Builds the SKU list from six decoded table values, in the order that maps to buttons 1001 to
	 * 1006, then joins three more decoded values into the key string given to BillingClient; setup
	 * and the inventory query run asynchronously.
	 */
	private void initBilling()
	{
		TableRegistry.SeedTable seedTbl = new TableRegistry.SeedTable();
		skus.add(seedTbl.decode());

		TableRegistry.NonceTable nonceTbl = new TableRegistry.NonceTable();
		skus.add(nonceTbl.decode());

		TableRegistry.SigningKeyTable signTbl = new TableRegistry.SigningKeyTable();
		skus.add(signTbl.decode());

		TableRegistry.KeyStoreAliasTable aliasTbl = new TableRegistry.KeyStoreAliasTable();
		skus.add(aliasTbl.decode());

		TableRegistry.CipherNameTable cipherTbl = new TableRegistry.CipherNameTable();
		skus.add(cipherTbl.decode());

		TableRegistry.HashSaltTable hashTbl = new TableRegistry.HashSaltTable();
		skus.add(hashTbl.decode());

		TableRegistry.MigrationTable migTbl = new TableRegistry.MigrationTable();
		TableRegistry.SchemaTable schemaTbl = new TableRegistry.SchemaTable();
		TableRegistry.WorkerQueueTable workerTbl = new TableRegistry.WorkerQueueTable();
		// The three parts are joined in this fixed order, with no separator.
		String publicKey  = migTbl.decode() + schemaTbl.decode() + workerTbl.decode();
		
		// Begin initialization
		billing = new BillingClient(this, publicKey);
		try
		{
			// A failed setup posts 2000, which shows the unsupported toast and leaves this screen.
			billing.startSetup(new BillingClient.SetupListener() {
				@Override
				public void onSetupFinished(BillingResult result) {
					if (!result.isSuccess())
					{
						Log2.sendMessage(messenger, 2000, 0, 0);
						return;
					}

					// Queries only the six SKUs in the list; a failure also ends in code 2000.
					billing.queryInventoryAsync(true, skus, new BillingClient.InventoryListener() {
						@Override
						public void onInventoryReceived(BillingResult result, Inventory inventory) {
							if (result.isFailure())
							{
								Log2.sendMessage(messenger, 2000, 0, 0);
								return;
							}

							for (int i = 0; i < 6; i++)
							{
								SkuDetails product = inventory.getSkuDetails(skus.get(i));
								if (product != null)
								{
									prices[i] = product.getPrice();
									// Drops every ".00" in the price text, so a price of "$1.00"
									// is shown as "$1".
									prices[i] = prices[i].replace(".00", "");
								}
							}
							// Prices are posted before owned purchases are handled, so the buttons
							// can show their prices while the queue is still draining.
							Log2.sendMessage(messenger, 2001, 0, 0);

							// Check if there are pending orders
							boolean hasPendingTrx = false;
							// Any purchase the inventory still reports for a SKU is queued,
							// verified without a coins listener, and then consumed by
							// processStoredPurchases. If the same order is already stored, it is
							// appended again, but removeStoredPurchase drops every slot with that
							// order id.
							for (int i = 0; i < 6; i++)
							{
								PendingPurchase purchase = inventory.getPurchase(skus.get(i));
								if (purchase != null)
								{
									saveStoredPurchase(purchase);
									purchaseManager.verifyPurchase(Xa_pgwl.this, purchase, false, null);
									hasPendingTrx = true;
								}
							}
							processStoredPurchases();
							if (hasPendingTrx)
							{
								// The toast appears only when at least one owned purchase was
								// found.
								AppHelper.showShortToast(Xa_pgwl.this, getString(R.string.checkout_continue));
							}
						}
					});
				}
			});
		}
		catch (Exception ex)
		{
			Log2.logException(ex);
			// A synchronous throw from setup takes the same unsupported path as a failed setup
			// result.
			Log2.sendMessage(messenger, 2000, 0, 0);
		}
	}

	/**
	 * Compacts the queue: it reads slots 1 to count, skips slots whose order id is empty or equal
	 * to orderId, and rewrites the rest densely from slot 1. For example, with count 3 and a match
	 * in slot 2, slots 1 and 3 become slots 1 and 2, slot 3 is cleared and the count becomes 2.
	 */
	private void removeStoredPurchase(String orderId)
	{
		try
		{
			SharedPreferences prefs = getSharedPreferences(String.format(Locale.US, "GWPU%d", AppHelper.userId), MODE_PRIVATE);
			int count = prefs.getInt("GWP_Count", 0);

			String oid;
			SharedPreferences.Editor editor = prefs.edit();
			ArrayList<PendingPurchase> purchases = new ArrayList<>();
			for (int i = 0; i < count; i++)
			{
				oid = prefs.getString(String.format(Locale.US, "GWP_oid_%d", i + 1), "");
				// A slot with an empty order id is not carried into the rewritten list, so it
				// disappears during compaction.
				if (oid == null || "".equals(oid))
				{
					continue;
				}
				if (oid.equals(orderId))
				{
					editor.remove(String.format(Locale.US, "GWP_oid_%d", i + 1));
					editor.remove(String.format(Locale.US, "GWP_pkg_%d", i + 1));
					editor.remove(String.format(Locale.US, "GWP_sku_%d", i + 1));
					editor.remove(String.format(Locale.US, "GWP_tim_%d", i + 1));
					editor.remove(String.format(Locale.US, "GWP_sta_%d", i + 1));
					editor.remove(String.format(Locale.US, "GWP_typ_%d", i + 1));
					editor.remove(String.format(Locale.US, "GWP_pld_%d", i + 1));
					editor.remove(String.format(Locale.US, "GWP_tok_%d", i + 1));
					editor.remove(String.format(Locale.US, "GWP_jsn_%d", i + 1));
					editor.remove(String.format(Locale.US, "GWP_sig_%d", i + 1));
				}
				else
				{
					PendingPurchase pending = new PendingPurchase();
					pending.orderId = oid;
					pending.packageName = prefs.getString(String.format(Locale.US, "GWP_pkg_%d", i + 1), "");
					pending.sku = prefs.getString(String.format(Locale.US, "GWP_sku_%d", i + 1), "");
					pending.purchaseTime = prefs.getLong(String.format(Locale.US, "GWP_tim_%d", i + 1), 0);
					pending.purchaseState = prefs.getInt(String.format(Locale.US, "GWP_sta_%d", i + 1), 0);
					pending.itemType = prefs.getString(String.format(Locale.US, "GWP_typ_%d", i + 1), "");
					pending.developerPayload = prefs.getString(String.format(Locale.US, "GWP_pld_%d", i + 1), "");
					pending.token = prefs.getString(String.format(Locale.US, "GWP_tok_%d", i + 1), "");
					pending.originalJson = prefs.getString(String.format(Locale.US, "GWP_jsn_%d", i + 1), "");
					pending.signature = prefs.getString(String.format(Locale.US, "GWP_sig_%d", i + 1), "");
					purchases.add(pending);
				}
			}

			int newCount = purchases.size();
			// All rewritten slots, the clear of the slot past the end and the new count go into
			// this one editor and one commit.
			editor = prefs.edit();
			for (int i = 0; i < newCount; i++)
			{
				PendingPurchase pending = purchases.get(i);
				editor.putString(String.format(Locale.US, "GWP_oid_%d", i + 1), pending.orderId);
				editor.putString(String.format(Locale.US, "GWP_pkg_%d", i + 1), pending.packageName);
				editor.putString(String.format(Locale.US, "GWP_sku_%d", i + 1), pending.sku);
				editor.putLong(String.format(Locale.US, "GWP_tim_%d", i + 1), pending.purchaseTime);
				editor.putInt(String.format(Locale.US, "GWP_sta_%d", i + 1), pending.purchaseState);
				editor.putString(String.format(Locale.US, "GWP_typ_%d", i + 1), pending.itemType);
				editor.putString(String.format(Locale.US, "GWP_pld_%d", i + 1), pending.developerPayload);
				editor.putString(String.format(Locale.US, "GWP_tok_%d", i + 1), pending.token);
				editor.putString(String.format(Locale.US, "GWP_jsn_%d", i + 1), pending.originalJson);
				editor.putString(String.format(Locale.US, "GWP_sig_%d", i + 1), pending.signature);
			}
			// Clears the slot just past the new end, which is where the last entry sat before one
			// slot was removed.
			int index = newCount + 1;
			editor.remove(String.format(Locale.US, "GWP_oid_%d", index));
			editor.remove(String.format(Locale.US, "GWP_pkg_%d", index));
			editor.remove(String.format(Locale.US, "GWP_sku_%d", index));
			editor.remove(String.format(Locale.US, "GWP_tim_%d", index));
			editor.remove(String.format(Locale.US, "GWP_sta_%d", index));
			editor.remove(String.format(Locale.US, "GWP_typ_%d", index));
			editor.remove(String.format(Locale.US, "GWP_pld_%d", index));
			editor.remove(String.format(Locale.US, "GWP_tok_%d", index));
			editor.remove(String.format(Locale.US, "GWP_jsn_%d", index));
			editor.remove(String.format(Locale.US, "GWP_sig_%d", index));

			editor.putInt("GWP_Count", newCount);
			// commit is synchronous, so the processStoredPurchases call below already reads the
			// reduced count.
			editor.commit();

			processStoredPurchases();
		}
		catch (Exception ex)
		{
			Log2.logException(ex);
		}
	}

	/**
	 * Appends a purchase at slot count + 1 without checking for duplicates; with count 0 it writes
	 * slot 1 and sets the count to 1.
	 */
	private void saveStoredPurchase(PendingPurchase pending)
	{
		try
		{
			SharedPreferences prefs = getSharedPreferences(String.format(Locale.US, "GWPU%d", AppHelper.userId), MODE_PRIVATE);
			int index = prefs.getInt("GWP_Count", 0) + 1;

			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(String.format(Locale.US, "GWP_oid_%d", index), pending.orderId);
			editor.putString(String.format(Locale.US, "GWP_pkg_%d", index), pending.packageName);
			editor.putString(String.format(Locale.US, "GWP_sku_%d", index), pending.sku);
			editor.putLong(String.format(Locale.US, "GWP_tim_%d", index), pending.purchaseTime);
			editor.putInt(String.format(Locale.US, "GWP_sta_%d", index), pending.purchaseState);
			editor.putString(String.format(Locale.US, "GWP_typ_%d", index), pending.itemType);
			editor.putString(String.format(Locale.US, "GWP_pld_%d", index), pending.developerPayload);
			editor.putString(String.format(Locale.US, "GWP_tok_%d", index), pending.token);
			editor.putString(String.format(Locale.US, "GWP_jsn_%d", index), pending.originalJson);
			editor.putString(String.format(Locale.US, "GWP_sig_%d", index), pending.signature);
			// The count is written in the same commit as the slot fields, so readers never see a
			// count that points past stored data.
			editor.putInt("GWP_Count", index);
			editor.commit();
		}
		catch (Exception ex)
		{
			Log2.logException(ex);
		}
	}

	/**
	 * Maps a button tag to its SKU index and coin amount (1001 gives skus[0] and 1 coin, up to
	 * 1006 giving skus[5] and 80 coins); any other tag posts 2002 and stops. The coin amount is
	 * reported in the background before the flow starts and again after a successful purchase.
	 */
	private void startPurchase(final int itemTag)
	{
		String sku;
		final int coinsFinal;
		switch (itemTag)
		{
			case 1001:
				sku = skus.get(0);
				coinsFinal = 1;
				break;
			case 1002:
				sku = skus.get(1);
				coinsFinal = 5;
				break;
			case 1003:
				sku = skus.get(2);
				coinsFinal = 11;
				break;
			case 1004:
				sku = skus.get(3);
				coinsFinal = 20;
				break;
			case 1005:
				sku = skus.get(4);
				coinsFinal = 40;
				break;
			case 1006:
				sku = skus.get(5);
				coinsFinal = 80;
				break;
			default:
				Log2.sendMessage(messenger, 2002, 0, 0);
				return;
		}

		new AsyncTask<Void, Void, Void>()
		{
			@Override
			protected Void doInBackground(Void... arg0)
			{
				try
				{
					DeviceStatus.report(2, coinsFinal);
					return null;
				}
				catch (Exception ex)
				{
					Log2.logException(ex);
					return null;
				}
			}
		}.execute();

		try
		{
			// The dialog is indeterminate and cannot be cancelled by the user, so only the dismiss
			// calls in this class or onDestroy remove it.
			progressDialog = ProgressDialog.show(Xa_pgwl.this, "", getString(R.string.progress_auth), true, false);
			// Request code 10001 comes back through onActivityResult, which hands it to
			// billing.handleActivityResult first.
			billing.launchPurchaseFlow(this, sku, 10001, new BillingClient.PurchaseFinishedListener() {
				@Override
				public void onPurchaseFinished(BillingResult result, PendingPurchase pending) {
					if (pending == null || result == null)
					{
						// Purchase failed since result is null
						if (progressDialog != null)
						{
							progressDialog.dismiss();
							progressDialog = null;
						}
						Log2.sendMessage(messenger, 2002, 0, 0);
						return;
					}

					// Use a generated id when the purchase has no order id.
					String oid = pending.orderId;
					if (oid == null || "".equals(oid))
					{
						// A generated id, built from the package name, a dot and the current
						// milliseconds, keeps the stored slot from being skipped as empty, so
						// removeStoredPurchase can still match it after the consume.
						pending.orderId = getPackageName() + "." + System.currentTimeMillis();
					}

					if (result.getResponseCode() == -1005 || result.getResponseCode() == 1)
					{
						// These response codes end the flow without a purchase
						if (progressDialog != null)
						{
							progressDialog.dismiss();
							progressDialog = null;
						}
						Log2.sendMessage(messenger, 2002, 0, 0);
					}
					else if (result.isFailure())
					{
						if (progressDialog != null)
						{
							progressDialog.dismiss();
							progressDialog = null;
						}
						Log2.sendMessage(messenger, 2002, 0, 0);
					}
					else
					{
						new AsyncTask<Void, Void, Void>() {
							@Override
							protected Void doInBackground(Void... arg0) {
								try {
									DeviceStatus.report(20, coinsFinal);
									return null;
								} catch (Exception ex) {
									Log2.logException(ex);
									return null;
								}
							}
						}.execute();

						// The purchase is saved before it is verified and consumed, so it stays in
						// the queue if the app stops before the consume finishes, and it is picked
						// up again the next time the queue is processed.
						saveStoredPurchase(pending);
						purchaseManager.verifyPurchase(Xa_pgwl.this, pending, false, new PurchaseManager.CoinsListener() {
							@Override
							public void onCoinsUpdated(int coins, int vipLevel) {
								// Coins and VIP level travel as arg1 and arg2 of message 2003 and
								// fill the success toast.
								Log2.sendMessage(messenger, 2003, coins, vipLevel);
							}
						});
						processStoredPurchases();
					}
				}
			});
		}
		catch (Exception ex)
		{
			Log2.logException(ex);
		}
	}

	/**
	 * The cast holds because onCreate sets screen to a PurchaseScene; this runs on the handler
	 * thread when 2001 arrives.
	 */
	private void refreshPrices()
	{
		((PurchaseScene)screen).updatePrices();
	}

	/**
	 * Both music ids toggle the current state, since the menu shows the action that applies to it.
	 * Unknown ids fall through the switch, and the base handler runs for every item.
	 */
	@Override
	public void handleMenuItem(MenuItem item)
	{
		int action = item.getId();
		switch (action)
		{
			case 1501: // Music is on
			case 1502: // Music is off
				AppHelper.toggleMusic(this);
				break;
			case 1503: // Service
				AppHelper.showContactDialog(this, false);
				break;
			case 1506: // Language
				AppHelper.showLanguageDialog(this);
				break;
			case 1507: // Exit
				AppHelper.showQuitDialog(this, NotificationReceiver.class, Xa_py.class);
				break;
			case 1511: // Notice
				AppHelper.targetClass = this.getClass();
				openActivity(Xa_n.class);
				break;
		}

		// Perform common actions for every menu action
		super.handleMenuItem(item);
	}

	/**
	 * Adds four items in display order: music toggle, service, notice and exit. The music item
	 * offers the opposite of the current state.
	 */
	@Override
	protected boolean buildMenu(ArrayList<MenuItem> items, int cols, int rows)
	{
		MenuItem item;
		item = new MenuItem();
		int action;
		if (AppHelper.musicOn)
		{
			item.setIcon(AppHelper.menuImages.loadBitmap("menu_musicoff.png", AppHelper.decodeOptions));
			item.setPressedIcon(AppHelper.menuImages.loadBitmap("menu_musicoff2.png", AppHelper.decodeOptions));
			item.setLabel(getString(R.string.menu_txt_musicoff));
			action = 1501; // Music is on
		}
		else
		{
			item.setIcon(AppHelper.menuImages.loadBitmap("menu_musicon.png", AppHelper.decodeOptions));
			item.setPressedIcon(AppHelper.menuImages.loadBitmap("menu_musicon2.png", AppHelper.decodeOptions));
			item.setLabel(getString(R.string.menu_txt_musicon));
			action = 1502; // Music is off
		}
		item.setId(action);
		items.add(item);

		item = new MenuItem();
		item.setIcon((AppHelper.menuImages.loadBitmap("menu_service.png", AppHelper.decodeOptions)));
		item.setPressedIcon(AppHelper.menuImages.loadBitmap("menu_service2.png", AppHelper.decodeOptions));
		item.setLabel(getString(R.string.menu_txt_service));
		item.setId(1503); // Service
		items.add(item);

		item = new MenuItem();
		item.setIcon(AppHelper.menuImages.loadBitmap("menu_notice.png", AppHelper.decodeOptions));
		item.setPressedIcon(AppHelper.menuImages.loadBitmap("menu_notice2.png", AppHelper.decodeOptions));
		item.setLabel(getString(R.string.menu_txt_notice));
		item.setId(1511); // Notice
		items.add(item);

		item = new MenuItem();
		item.setIcon(AppHelper.menuImages.loadBitmap("menu_exit.png", AppHelper.decodeOptions));
		item.setPressedIcon(AppHelper.menuImages.loadBitmap("menu_exit2.png", AppHelper.decodeOptions));
		item.setLabel(getString(R.string.menu_txt_exit));
		item.setId(1507); // Exit
		items.add(item);

		// The cols and rows arguments are ignored, and 5 is passed for both.
		return super.buildMenu(items, 5, 5);
	}

	/**
	 * Billing gets the first chance at the result; while billing is null, either before setup or
	 * after onDestroy, the base class handles it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (billing == null || !billing.handleActivityResult(requestCode, resultCode, data))
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * The display flags are assigned before super.onCreate, so they are already set when the base
	 * setup runs.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Hide the window title.
		showTitle = false;

		// Set this activity to be in full screen mode.
		fullScreen = true;
		hasMenu = false;

		// Set up window flags
		bannerBit = 262144L;

		// Set up content view layout.
		super.onCreate(savedInstanceState);
		// The scene, messenger and billing are created only when adMediationType is nonzero and
		// the activity is not being recreated from saved state.
		if (AppHelper.adMediationType != 0 && savedInstanceState == null)
		{
			// Create screen handler
			handler = new MessageHandler(this);
			messenger = new Messenger(handler);

			// Set up the main game screen
			screen = new PurchaseScene(this, messenger);
			rootLayout.addView(screen, 0);
			initLayout();

			// Get and verify item lists
			initBilling();

			// Restore existing purchases
			purchaseManager.restorePurchases(this);
		}
	}

	/**
	 * Disposes billing and nulls it so later activity results fall back to the base class, then
	 * dismisses any open progress dialog.
	 */
	@Override
	protected void onDestroy()
	{
		if (billing != null)
		{
			try
			{
				billing.dispose();
			}
			catch (Exception ex)
			{
				Log2.logException(ex);
			}
			billing = null;
		}
		
		if (progressDialog != null)
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
		
		// Perform common actions on activity destroy
		super.onDestroy();
	}
	
	// PurchaseScene draws the purchase scene.
	protected class PurchaseScene extends BaseScreen
	{
		/**
		 * Lays out the scene on a fixed 1280x720 canvas and builds it while holding lock, the same
		 * lock updatePrices takes.
		 */
		public PurchaseScene(BaseActivity parentActivity, Messenger messenger)
		{
			// Initialize the panel with scene resolution.
			super(parentActivity, 1280, 720, messenger);

			synchronized (lock)
			{
				// Build the scene
				this.buildScene();
			}
		}

		// Build the scene
		@Override
		protected void buildScene()
		{
			// Create scene
			rootSprite = new Sprite();

			// Background image
			Sprite sprite = new Sprite(AppHelper.menuImages.loadBitmap("common.jpg", AppHelper.decodeOptions));
			// Scales the background from its decoded size to the canvas; this relies on loadBitmap
			// having just filled decodeOptions.outWidth and outHeight, so a 640x360 image gets a
			// scale of 2 on each axis.
			sprite.setScaleAndPivot((float)1280 / (float)AppHelper.decodeOptions.outWidth, 720 / (float)AppHelper.decodeOptions.outHeight, 0, 0);
			sprite.setRecycleOnDestroy(true);
			sprite.setPosition(0, 0);
			rootSprite.addChild(sprite);
			
			// Info layer
			InfoSprite infoLayer = new InfoSprite(AppHelper.menuImages.loadBitmap("infobg.png", AppHelper.decodeOptions));
			infoLayer.refresh();
			rootSprite.addChild(infoLayer);

			// Purchase buttons
			FrameSprite button;
			// The six buttons form a three-by-two grid; each point is a top-left corner because
			// the pivot is set to 0, 0.
			Point[] btnPoints = new Point[] {
				new Point(230, 213),
				new Point(514, 213),
				new Point(798, 213),
				new Point(230, 405),
				new Point(514, 405),
				new Point(798, 405)
			};
			String[][] btnNames = new String[][] {
				new String[] { "payment_purchase1btn.png", "payment_purchase1btn2.png", "payment_purchase1btn3.png" },
				new String[] { "payment_purchase2btn.png", "payment_purchase2btn2.png", "payment_purchase2btn3.png" },
				new String[] { "payment_purchase3btn.png", "payment_purchase3btn2.png", "payment_purchase3btn3.png" },
				new String[] { "payment_purchase4btn.png", "payment_purchase4btn2.png", "payment_purchase4btn3.png" },
				new String[] { "payment_purchase5btn.png", "payment_purchase5btn2.png", "payment_purchase5btn3.png" },
				new String[] { "payment_purchase6btn.png", "payment_purchase6btn2.png", "payment_purchase6btn3.png" }
			};
			for (int i = 0; i < 6; i++)
			{
				button = new FrameSprite(
						AppHelper.menuImages.loadBitmap(btnNames[i][0], AppHelper.decodeOptions),
						AppHelper.menuImages.loadBitmap(btnNames[i][1], AppHelper.decodeOptions),
						AppHelper.menuImages.loadBitmap(btnNames[i][2], AppHelper.decodeOptions));
				button.setPosition(btnPoints[i].x, btnPoints[i].y);
				button.setPivot(0, 0);
				// The tag 1001 + i is both the message code that MessageHandler passes to
				// startPurchase and the key updatePrices uses to find the button.
				button.setTag(1001 + i);
				// Stays disabled until updatePrices finds a non-empty price for this index.
				button.setEnabled(false);
				button.setListener(new SpriteTapListener()
				{
					@Override
					public void onTapped(Hotspot sprite)
					{
						// Perform click sound
						AppHelper.playSound();

						sendMessage(sprite.getTag());
					}
				});
				rootSprite.addChild(button, 100);
				addButton(button);
			}

			// Menu button
			button = new FrameSprite(AppHelper.menuImages.loadBitmap("menubtn.png", AppHelper.decodeOptions), AppHelper.menuImages.loadBitmap("menubtn2.png", AppHelper.decodeOptions));
			// Pivot 0, 1 anchors the menu button's bottom-left corner at the canvas bottom-left.
			button.setPosition(0, 720);
			button.setPivot(0, 1);
			button.setTag(900);
			button.setListener(new SpriteTapListener()
			{
				@Override
				public void onTapped(Hotspot sprite)
				{
					// The menu is shown from a runnable posted to the activity handler rather than
					// from inside the tap callback.
					Xa_pgwl.this.handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							// Perform click sound
							AppHelper.playSound();

							// Show menu
							Xa_pgwl.this.showMenu(true);
						}
					});
				}
			});
			rootSprite.addChild(button, 100);
			addButton(button);
			
			// Back button
			ButtonSprite backButton = new ButtonSprite(AppHelper.menuImages.loadBitmap("backbtn.png", AppHelper.decodeOptions), AppHelper.menuImages.loadBitmap("backbtn2.png", AppHelper.decodeOptions));
			// Pivot 1, 1 anchors the back button's bottom-right corner at the canvas bottom-right.
			backButton.setPosition(1280, 720);
			backButton.setPivot(1, 1);
			backButton.setTag(901);
			backButton.setListener(new SpriteTapListener()
			{
				@Override
				public void onTapped(Hotspot sprite)
				{
					// Perform click sound
					AppHelper.playSound();

					sendMessage(901);
				}
			});
			rootSprite.addChild(backButton, 100);
			addButton(backButton);

			// Build normal scene
			super.buildScene();
		}

		/**
		 * Adds a price label to each button that has a non-empty price, then enables that button.
		 * The label box is 192x49, taken from the width and height of the rect, and is centred
		 * horizontally at y 32 on the button.
		 */
		public void updatePrices()
		{
			synchronized (lock)
			{
				TextLabel label;
				FrameSprite button;
				Rect r = new Rect(30, 32, 222, 81);
				for (int i = 0; i < 6; i++)
				{
					button = (FrameSprite)rootSprite.findChildByTag(1001 + i);
					if (button != null && prices[i] != null && !"".equals(prices[i]))
					{
						// Show the price on the button and enable it
						label = new TextLabel(prices[i], new Rect(0, 0, r.width(), r.height()));
						label.setPivot(0.5f, 0);
						label.setPosition(button.getWidth() / 2, r.top);
						label.setTextSize(32);
						label.setTextColor(0xffffffff);
						button.addChild(label);
						button.setEnabled(true);
					}
				}
			}
		}
	}

	// Handler class for receiving messages from other threads.
	static class MessageHandler extends Handler
	{
		/**
		 * A weak reference keeps queued messages from holding a destroyed activity; once it is
		 * gone, messages go straight to the base Handler.
		 */
		private final WeakReference<Xa_pgwl> activityRef;

		MessageHandler(Xa_pgwl activity)
		{
			activityRef = new WeakReference<Xa_pgwl>(activity);
		}

		@Override
		public void handleMessage(Message message)
		{
			final Xa_pgwl activity = activityRef.get();
			if (activity != null)
			{
				switch (message.what)
				{
					case 0: // Leave this screen
					{
						// Leaving the screen opens one of two destinations, chosen by the wallet
						// and web-payment flags; the same choice is made for Back and for code
						// 2000.
						if (AppHelper.googleWalletEnabled && !AppHelper.webPaymentEnabled)
						{
							activity.openActivity(Xa_s.class);
						}
						else
						{
							activity.openActivity(Xa_py.class);
						}
						break;
					}
					case 900: // Menu
						activity.showMenu(true);
						break;
					case 901: // Back
						if (AppHelper.googleWalletEnabled && !AppHelper.webPaymentEnabled)
						{
							activity.openActivity(Xa_s.class);
						}
						else
						{
							activity.openActivity(Xa_py.class);
						}
						break;
					case 1001:
					case 1002:
					case 1003:
					case 1004:
					case 1005:
					case 1006:
						activity.startPurchase(message.what);
						break;
					// Posted when billing setup or the inventory query fails, or when setup
					// throws.
					case 2000:
						AppHelper.showShortToast(activity, activity.getString(R.string.checkout_unsupport));
						if (AppHelper.googleWalletEnabled && !AppHelper.webPaymentEnabled)
						{
							activity.openActivity(Xa_s.class);
						}
						else
						{
							activity.openActivity(Xa_py.class);
						}
						break;
					// Posted after the inventory prices are filled; it puts the prices on the
					// buttons and enables them.
					case 2001:
						activity.refreshPrices();
						break;
					case 2002:
						AppHelper.showShortToast(activity, activity.getString(R.string.checkout_failed));
						break;
					// Posted by the verify listener after a successful purchase; it shows the
					// success toast, then opens the coin screen.
					case 2003:
						AppHelper.showShortToast(activity, String.format(Locale.US, activity.getString(R.string.checkout_success), message.arg1, message.arg2));
						activity.openActivity(CoinActivity.class);
						break;
					case 2004:
						AppHelper.showShortToast(activity, activity.getString(R.string.checkout_pending));
						break;
					default:
						super.handleMessage(message);
						break;
				}
			}
			else
			{
				super.handleMessage(message);
			}
		}
	}
}
