/*
 * Shows the player's stored record on a web page inside a 1280x720 sprite scene and lets the
 * player reset, upload or download that record. onCreate builds a WebView and places it over a
 * MenuLayer, and loadRecordPage fills the page from shared preferences and HTML assets. Links with
 * the itwjs: scheme on that page open the reset, save and restore dialogs, which edit the Record_
 * preference entries and call DeviceStatus on AsyncTask threads. Sprite taps reach the activity
 * through ActivityHandler, and the options menu reaches it through buildMenu and handleMenuItem.
 * Every dialog walks recordKeys in the same order, so the comma-separated save code lines up with
 * it.
 */
package com.ralvenex.itw.itwtexasholdemhd;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.anim.ButtonSprite;
import app.anim.FrameSprite;
import app.anim.Hotspot;
import app.anim.Sprite;
import app.anim.SpriteTapListener;
import app.core.AppHelper;
import app.core.StringIds;
import app.game.MenuItem;
import app.xml.DeviceStatus;
import app.xml.MailResponseParser;

import app.util.Log2;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

public class Xa_sglrc extends BaseActivity
{
	/**
	 * Record field names from the record string array, in a fixed order; each name maps to a
	 * "Record_" + name preference. Loading, reset, save and restore all walk this array in this
	 * order, so the position of a value in the save code and its index into the page titles both
	 * depend on it.
	 */
	final private String[] recordKeys = Log2.resources.getStringArray(R.array.record);
	
	/**
	 * Sprite scene drawn at the 1280x720 design size, holding the background plus a menu button at
	 * the bottom-left and a back button at the bottom-right.
	 */
	protected class MenuLayer extends BaseScreen
	{
		public MenuLayer(BaseActivity activity, Messenger messenger)
		{
			super(activity, 1280, 720, messenger);
			// The scene is built while holding the inherited lock, so any code that synchronizes
			// on the same lock waits until all sprites are added.
			synchronized ( lock )
			{
				buildScene();
			}
		}
		
		@Override
		protected void buildScene()
		{
			rootSprite = new Sprite();
			Sprite bgImage = new Sprite(AppHelper.menuImages.loadBitmap("common.jpg", AppHelper.decodeOptions));
			// The scale uses the size reported by the load into decodeOptions, so this must run
			// right after loading the background.
			float screenScaleX = 1280.0f / AppHelper.decodeOptions.outWidth;
			float screenScaleY = 720.0f / AppHelper.decodeOptions.outHeight;
			bgImage.setScaleAndPivot(screenScaleX, screenScaleY, 0, 0);
			bgImage.setRecycleOnDestroy(true);
			bgImage.setPosition(0, 0);
			rootSprite.addChild(bgImage);
			
			// 메뉴버튼
			FrameSprite menuSprite = new FrameSprite(AppHelper.menuImages.loadBitmap("menubtn.png", AppHelper.decodeOptions), AppHelper.menuImages.loadBitmap("menubtn2.png", AppHelper.decodeOptions));
			menuSprite.setPosition(0, 720);
			menuSprite.setPivot(0, 1);
			// Tag 900 matches the ActivityHandler case that also shows the menu, but this tap
			// posts its own Runnable instead of sending a message.
			menuSprite.setTag(900);
			menuSprite.setListener(new SpriteTapListener()
			{
				@Override
				public void onTapped( Hotspot hotspot )
				{
					// The tap is handed to the activity's handler, so the sound and showMenu run
					// on the handler's thread and not inside the sprite tap callback.
					Xa_sglrc.this.handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							AppHelper.playSound();
							Xa_sglrc.this.showMenu(true);
						}
					});
				}
			});
			rootSprite.addChild(menuSprite, 100);
			
			addButton(menuSprite);
			
			// 백 버튼
			ButtonSprite backSprite = new ButtonSprite(AppHelper.menuImages.loadBitmap("backbtn.png", AppHelper.decodeOptions), AppHelper.menuImages.loadBitmap("backbtn2.png", AppHelper.decodeOptions));
			backSprite.setPosition(1280, 720);
			backSprite.setPivot(1, 1);
			backSprite.setTag(901);
			backSprite.setListener(new SpriteTapListener()
			{
				@Override
				public void onTapped( Hotspot hotspot )
				{
					AppHelper.playSound();
					// Sends the tag 901 through the screen's messenger, and ActivityHandler's 901
					// case opens Xa_sgl.
					MenuLayer.this.sendMessage(hotspot.getTag());
				}
			});
			rootSprite.addChild(backSprite, 100);
			
			addButton(backSprite);
			
			// The base buildScene is called only after all sprites and buttons are added, so it
			// works on the complete tree.
			super.buildScene();
			
		}
		
	}
	
	/**
	 * Creates the record WebView, wires its error and link handling, places it over part of the
	 * scene and loads the page. onCreate calls it after super.onCreate and before the MenuLayer is
	 * added.
	 */
	private void setupWebView()
	{		
		// WebView 영역
		int l = (int) (AppHelper.screenWidth / 1280.0f * 100.0f);
		// These four values scale the design rectangle (left 100, top 120, width 1080, height 485
		// in 1280x720 units) to the real screen; on 1920x1080 they give 150, 180, 1620 and 727,
		// the last truncated from 727.5.
		int t = (int) (AppHelper.screenHeight / 720.0f * 120.0f);
		int w = (int) (AppHelper.screenWidth / 1280.0f * 1080.0f);
		int h = (int) (AppHelper.screenHeight / 720.0f * 485.0f);
		
		// WebView
		WebView webView = AppHelper.createWebView(this);
        webView.setWebViewClient( new WebViewClient()
        {
			// Host lookup failures and timeouts replace the page with the noNetwork string
			// rendered as HTML; every other error code keeps the default WebViewClient handling.
			@SuppressWarnings( "deprecation" )
			@Override
			public void onReceivedError( WebView view, int errorCode, final String description, final String failingUrl )
			{		
				if ( errorCode != ERROR_HOST_LOOKUP && errorCode != ERROR_TIMEOUT )
				{
					super.onReceivedError( view, errorCode, description, failingUrl );
				}
				// 접속실패하였을때 안내 페이지 표시
				else
				{
					view.loadDataWithBaseURL( null, getString(StringIds.noNetwork), "text/html", "UTF-8", null );
				}
			}
			
			// API 23 이상에 대한 처리
			@TargetApi(23)
			@Override
			public void onReceivedError( WebView view, WebResourceRequest request, WebResourceError error )
			{
				// Only main-frame failures are forwarded to the older overload, so a failed image
				// or script inside the page does not replace the whole record page.
				if ( request.isForMainFrame() )
				onReceivedError( view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString() );
			}
			
			// API 24 이상에 대한 처리
			@TargetApi(24)
			@Override
			public boolean shouldOverrideUrlLoading( WebView view, WebResourceRequest request )
			{
				// Newer devices are routed through the String overload, so both API levels share
				// one link handler.
				return shouldOverrideUrlLoading( view, request.getUrl().toString() );
			}
			
			@Override
			public boolean shouldOverrideUrlLoading( WebView view, String url )
			{
				// Limit -1 keeps trailing empty parts, so "itwjs:" alone splits into "itwjs" and
				// "", and tokens[1] exists for any URL that passes the prefix test; "itwjs:save"
				// gives tokens[1] = "save".
				String[] tokens = url.split( ":", -1 );
				
				if ( url.startsWith( "itwjs:" ) )
				{
					if ( "reset".equals( tokens[1] ) )
						showResetDialog();
					else if ( "save".equals( tokens[1] ) )
						showSaveDialog();
					else if ( "restore".equals( tokens[1] ) )
						showRestoreDialog();
				}
				
				// Returning true for every URL keeps the WebView on the generated page; itwjs
				// actions other than reset, save and restore, and all ordinary links, are dropped.
				return true;
			}
		} );
        webView.setWebChromeClient( new WebChromeClient() );
		
		// layout parameter
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams( w, h, Gravity.TOP | Gravity.LEFT );
		params.leftMargin = l;
		params.topMargin = t;
		webView.setLayoutParams( params );
		rootLayout.addView( webView );
		
        loadRecordPage(webView);
	}

	/**
	 * Builds the page as one HTML string from head.html, one body.html row per title and
	 * tail.html. It loads the result with the asset folder as base URL, so relative references in
	 * those files resolve under html/record/.
	 */
	private void loadRecordPage(WebView webView)
	{
        String html = "";
        String[] recordtitle = Log2.resources.getStringArray(R.array.recordtitle);
        // One value slot per page title; slots are filled by position while walking recordKeys, so
        // the i-th key supplies the value for the i-th title.
        String[] recordvalue = new String[recordtitle.length];
        
        try
		{
			SharedPreferences preferences;
			
			if ( (preferences = getSharedPreferences(AppHelper.prefsName, Activity.MODE_PRIVATE)) != null )
			{
				int index = 0;
				for ( final String key : recordKeys )
				{
					// 닉네임은 그대로
					if ( key.equals("Nickname") )
					{
						// The nickname is stored as plain text by the restore code, so it is shown
						// unchanged, with "" when absent.
						recordvalue[index] = preferences.getString("Record_" + key, "");
					}
					// 놀이시간은 변환
					else if ( key.equals("PlayTime") )
					{
						// PlayTime is a second count passed through decodeId, split into days,
						// hours, minutes and seconds by repeated division and subtraction; 90061 s
						// gives 1 day with 3661 s left, then 1 h with 61 s left, then 1 min and 1
						// s.
						long seconds = AppHelper.decodeId(preferences.getString("Record_" + key, ""));
						long days = seconds / (24 * 60 * 60);
						seconds -= days * (24 * 60 * 60);
						long hours = seconds / (60 * 60);
						seconds -= hours * (60 * 60);
						long minutes = seconds / 60;
						seconds -= minutes * 60;
						
						// The day count prefixes the clock only when it is nonzero, so 90061 s
						// shows "1 01:01:01" and 3661 s shows "01:01:01".
						if ( days > 0 )
							recordvalue[index] = String.format(Locale.US, "%d %02d:%02d:%02d", days, hours, minutes, seconds);
						else
							recordvalue[index] = String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
					}
					// 나머지 값들은 복호화
					else
						recordvalue[index] = String.valueOf(AppHelper.decodeId(preferences.getString("Record_" + key, "")));
					// index advances for every key, including Nickname and PlayTime, which keeps
					// the slots aligned with recordKeys.
					index++;
				}
			}			
		}
		catch ( Exception ex )
		{
			Log2.logException( ex );
		}
		
		try
		{
			int count;
			ByteArrayOutputStream baos = new ByteArrayOutputStream( 64 * 1024 );
			BufferedInputStream bis = new BufferedInputStream( getAssets().open("html/record/head.html"), 16 * 1024 );
			byte[] buffer = new byte[1024];
			// Each asset is copied in 1024-byte reads until read returns -1; a zero-length read
			// writes nothing.
			while ( (count = bis.read(buffer, 0, 1024)) >= 0 )
			{
				if ( count > 0 )
					baos.write( buffer, 0, count );
			}			
			// toString decodes the collected bytes with the platform default charset.
			html += baos.toString();
			bis.close();
			baos.close();
			
			baos = new ByteArrayOutputStream( 64 * 1024 );
			bis = new BufferedInputStream( getAssets().open("html/record/body.html"), 16 * 1024 );
			while ( (count = bis.read(buffer, 0, 1024)) >= 0 )
			{
				if ( count > 0 )
					baos.write( buffer, 0, count );
			}
			// body.html is used as a format string, not fixed text; it is filled once per row with
			// the title first and then the value.
			String template = baos.toString();
			bis.close();
			baos.close();
			// Rows stop at the first title containing '#', so that title and every later one are
			// left out of the page.
			for ( int i = 0; i < recordtitle.length && !recordtitle[i].contains("#"); i++ )
			{
				html += String.format(Locale.US, template, recordtitle[i], recordvalue[i]);
			}
			
			baos = new ByteArrayOutputStream( 64 * 1024 );
			bis = new BufferedInputStream( getAssets().open("html/record/tail.html"), 16 * 1024 );
			while ( (count = bis.read(buffer, 0, 1024)) >= 0 )
			{
				if ( count > 0 )
					baos.write( buffer, 0, count );
			}
			html += baos.toString();
			bis.close();
			baos.close();
		}
		catch ( Exception ex )
		{
			// A failure while reading any asset keeps the HTML appended before it, and that
			// partial page is still loaded below.
			Log2.logException( ex );
		}
		
		webView.loadDataWithBaseURL( "file:///android_asset/html/record/", html, "text/html", "UTF-8", null );
	}
	
	/**
	 * Sets the flags, runs the base setup, and builds the handler, web view and scene only for a
	 * fresh start with a nonzero adMediationType. A restored instance or a zero adMediationType
	 * returns right after super.onCreate.
	 */
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		hasMenu = true;
		backEnabled = true;
		bannerEnabled = false;
		
		bannerBit = 2;
		adMode = AppHelper.singleAd;
		
		// The flags, bannerBit and adMode are assigned before super.onCreate so they are in place
		// when it runs.
		super.onCreate( savedInstanceState );
		
		if ( AppHelper.adMediationType == 0
			|| savedInstanceState != null )
			return;
		
		// The handler must exist before the Messenger that wraps it, and both before MenuLayer,
		// whose sprites deliver taps through them.
		handler = new ActivityHandler(this);
		Messenger messenger = new Messenger(handler);

		setupWebView();

		MenuLayer menuLayer = new MenuLayer(this, messenger);
		screen = menuLayer;
		// Index 0 puts the scene first among rootLayout's children, so it is drawn under the web
		// view added earlier by setupWebView.
		rootLayout.addView(menuLayer, 0);

		initLayout();
	}
	
	/**
	 * call from JavaScript
	 */
	protected void showResetDialog()
	{
		// Asks for confirmation. On OK it removes every Record_ entry except the nickname, calls
		// DeviceStatus.postRequest with 2 and the user key in the background, and opens Xa_sgl
		// once that call finishes.
		try
		{
				AlertDialog.Builder alert = new AlertDialog.Builder( this );
				alert.setTitle( R.string.alert_dlg_resettitle );
				alert.setMessage( R.string.alert_dlg_reset );
				alert.setIcon( R.drawable.ic_launcher );
				alert.setPositiveButton( R.string.alert_dlg_ok, new DialogInterface.OnClickListener()
				{
					public void onClick( DialogInterface dialog, int which )
					{
						AppHelper.playSound();
						try
						{
							SharedPreferences.Editor prefsEditor = getSharedPreferences(AppHelper.prefsName, Activity.MODE_PRIVATE).edit();
							for ( final String key : recordKeys )
							{
								if ( !key.equals("Nickname") )
									prefsEditor.remove("Record_" + key);
							}
							// The local removal is started before the request, so the reset does
							// not depend on the server call.
							prefsEditor.apply();
						}
						catch ( Exception ex )
						{
							Log2.logException( ex );
						}
						new AsyncTask<Void, Void, String>()
						{
							@Override
							protected String doInBackground( Void... params )
							{
								try
								{
									return DeviceStatus.postRequest(2, AppHelper.userKey, null);
								}
								catch ( Exception e )
								{
									Log2.logException(e);
								}
								return null;
							}

							@Override
							protected void onPostExecute( String result )
							{
								// The response is ignored; a failed request returns null and still
								// opens Xa_sgl.
								openActivity(Xa_sgl.class);
							}

						}.execute();
					}
				} );
				alert.setNegativeButton( R.string.alert_dlg_cancel, new DialogInterface.OnClickListener()
				{
					public void onClick( DialogInterface dialog, int which )
					{
						AppHelper.playSound();
					}
				} );
				alert.show();
		}
		catch ( Exception ex )
		{
			Log2.logException( ex );
		}
	}

	/**
	 * call from JavaScript
	 */
	protected void showRestoreDialog()
	{
		// Shows an input dialog prefilled with the last code stored under RecordKey by
		// showSaveDialog. On OK it downloads the record for the typed code and rewrites every
		// Record_ entry from it.
		LayoutInflater inflater = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		final View dialogView = inflater.inflate( R.layout.record, null );
		TextView txt = (TextView) dialogView.findViewById( R.id.info );
		txt.setText( R.string.recordrestore );
		
		String key = "";
		try
		{
			key = getSharedPreferences(AppHelper.prefsName, Activity.MODE_PRIVATE).getString("RecordKey", "");
		}
		catch ( Exception ex )
		{
			Log2.logException( ex );
		}
		
		EditText code = (EditText) dialogView.findViewById( R.id.code );
		code.setEnabled( true );
		code.setText( key );
		
		try
		{
				AlertDialog.Builder alert = new AlertDialog.Builder( this );
				alert.setTitle( R.string.app_name );
				alert.setView( dialogView );
				alert.setCancelable( true );
				alert.setNegativeButton( R.string.alert_dlg_cancel, new DialogInterface.OnClickListener()
				{
					public void onClick( DialogInterface dialog, int which )
					{
						AppHelper.playSound();
					}
				} );
				alert.setPositiveButton( R.string.alert_dlg_ok, new DialogInterface.OnClickListener()
				{
					public void onClick( DialogInterface dialog, int which )
					{
						AppHelper.playSound();
						final String key = ( (EditText) dialogView.findViewById( R.id.code ) ).getText()
							.toString()
							.trim();
						// A blank code, or one longer than 30 characters after trimming, closes
						// the dialog without any request or message.
						if ( key.length() == 0 || key.length() > 30 )
							return;
						new AsyncTask<Void, Void, MailResponseParser>()
						{
							@Override
							protected MailResponseParser doInBackground( Void... params )
							{
								// false selects the download direction; showSaveDialog calls the
								// same method with true and the record string.
								return DeviceStatus.transferRecord(false, key);
							}
							
							@Override
							protected void onPostExecute( MailResponseParser resp )
							{
								if ( resp != null)
								{
									// Only result code "100" stores the record; any other code
									// only shows the server message and leaves preferences
									// untouched.
									if ( "100".equals(resp.resultCode) )
									{
										// The record is the comma-separated list built by
										// showSaveDialog, one token per recordKeys entry in the
										// same order; split drops the trailing empty part left by
										// its final comma.
										String[] tokens = resp.record.split(",");
										// Kept so the global nickname can be put back if storing
										// fails after it was changed.
										final String oldNickname = AppHelper.nickname;
										try
										{
											SharedPreferences.Editor prefsEditor = getSharedPreferences(AppHelper.prefsName, Activity.MODE_PRIVATE).edit();
											int index = 0;
											for ( final String key : recordKeys )
											{
												// 닉네임은 Base64 디코딩
												if ( key.equals("Nickname") )
												{
													String nickname = tokens[index];
													// The token has the form Nickname=<text>. Splitting
													// at the first '=' keeps any '=' inside the text,
													// and '#' and '@' are turned back into '=' and '+'
													// before Base64 decoding, reversing the substitution
													// in showSaveDialog.
													String[] subTokens = nickname.split( "=",
														2 );
													subTokens[1] = subTokens[1].replace( "#", "=" );
													subTokens[1] = subTokens[1].replace( "@", "+" );
													
													boolean bEncoded = false;
													try
													{
														subTokens[1] = new String( Base64.decode( subTokens[1].getBytes(), Base64.DEFAULT ) );
														// Only text that decodes and starts with the AVECTOR
														// marker counts as encoded; the 7 marker characters
														// are cut off to give the nickname.
														if ( subTokens[1].startsWith( "AVECTOR" ) )
														{
															bEncoded = true;
															AppHelper.nickname = subTokens[1].substring( 7 );
														}
													}
													catch ( Exception e )
													{
														e.printStackTrace();
													}
													// Otherwise the whole token is used as the nickname,
													// exactly as received.
													if ( !bEncoded )
													{
														AppHelper.nickname = tokens[index];
													}
													prefsEditor.putString("Record_" + key, AppHelper.nickname);
												}
												else
												{
													// Every other field must parse as a decimal long; it
													// is stored through encodeId, matching the decodeId
													// reads elsewhere in this class. A non-numeric token
													// throws and jumps to the catch below before apply.
													long value = Long.parseLong(tokens[index]);
													prefsEditor.putString("Record_" + key, AppHelper.encodeId(value));
												}
												index++;
											}
											// apply runs only after every token has been handled,
											// so a failure part way leaves all stored entries as
											// they were.
											prefsEditor.apply();
										}
										catch ( Exception ex )
										{
											Log2.logException( ex );
											// Nothing was stored: the nickname stays, and the page says so.
											AppHelper.nickname = oldNickname;
											AppHelper.showShortToast(Xa_sglrc.this, getString(R.string.recordfailed));
											return;
										}
										
										AppHelper.showShortToast(Xa_sglrc.this, resp.msg);
										// On success the server message is shown and Xa_sgl is
										// opened with the restored record.
										openActivity(Xa_sgl.class);
										return;
									}
									else
									{
										AppHelper.showShortToast(Xa_sglrc.this, resp.msg);
										return;
									}
								}
								else
								{
									AppHelper.showShortToast(Xa_sglrc.this, getString(R.string.recordfailed));
									return;
								}
							}
						}.execute();
					}
				} );
				alert.show();
		}
		catch ( Exception ex )
		{
			Log2.logException( ex );
		}
	}

	/**
	 * call from JavaScript
	 */
	protected void showSaveDialog()
	{
		// Asks for confirmation, then builds a record string from preferences and uploads it with
		// transferRecord(true, ...). On success it stores the returned code under RecordKey and
		// shows it, with an option to send it by mail.
		try
		{
				AlertDialog.Builder alert = new AlertDialog.Builder( this );
				alert.setTitle( R.string.app_name );
				alert.setMessage( R.string.recordsave );
				alert.setCancelable( true );
				alert.setNegativeButton( R.string.alert_dlg_cancel, new DialogInterface.OnClickListener()
				{
					public void onClick( DialogInterface dialog, int which )
					{
						AppHelper.playSound();
					}
				} );
				alert.setPositiveButton( R.string.alert_dlg_ok, new DialogInterface.OnClickListener()
				{
					public void onClick( DialogInterface dialog, int which )
					{
						AppHelper.playSound();

						String key = "";
						try
						{
							SharedPreferences preferences = getSharedPreferences(AppHelper.prefsName, Activity.MODE_PRIVATE);
							for ( final String k : recordKeys )
							{
								if ( k.equals("Nickname") )
								{
									// The nickname gets the AVECTOR marker, is Base64 encoded, and
									// has '=' and '+' replaced by '#' and '@'; showRestoreDialog
									// undoes each step in reverse.
									String nickname = preferences.getString("Record_" + k, "");
									nickname = "AVECTOR" + nickname;
									byte[] enc = Base64.encode(nickname.getBytes(), Base64.DEFAULT);
									nickname = new String(enc);
									nickname = nickname.replace( "=", "#" );
									nickname = nickname.replace( "+", "@" );
									key += k + "=" + nickname;
								}
								else if ( k.contains("Role") )
									key += AppHelper.decodeId(preferences.getString("Record_" + k, AppHelper.encodeId(AppHelper.defaultRecordPoint)));
								else
									key += AppHelper.decodeId(preferences.getString("Record_" + k, ""));
								// Every field, the last included, is followed by a comma; with
								// keys Nickname, A and B the code reads
								// Nickname=<encoded>,<A>,<B>,
								key += ",";
							}
						}
						catch ( Exception ex )
						{
							Log2.logException( ex );
						}
						// Final copy for the AsyncTask; if reading preferences failed part way,
						// the partial string is still sent.
						final String code = key;
						new AsyncTask<Void, Void, MailResponseParser>()
						{
							@Override
							protected MailResponseParser doInBackground( Void... params )
							{
								return DeviceStatus.transferRecord(true, code);
							}
							
							@Override
							protected void onPostExecute( final MailResponseParser response )
							{									
								if ( response != null )
								{
									// On "100" the returned key is put in the dialog's code field
									// and stored under RecordKey, so showRestoreDialog can prefill
									// it later.
									if ( "100".equals( response.resultCode ) )
									{
										LayoutInflater inflater = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE );
										View dialogView = inflater.inflate( R.layout.record, null );
										EditText code = (EditText) dialogView.findViewById( R.id.code );
										code.setText( response.key );
										
										try
										{
											SharedPreferences.Editor prefsEditor = getSharedPreferences(AppHelper.prefsName, Activity.MODE_PRIVATE).edit();
											prefsEditor.putString("RecordKey", response.key);
											prefsEditor.apply();
										}
										catch ( Exception ex )
										{
											Log2.logException( ex );
										}
										
										try
										{
											AlertDialog.Builder alert = new AlertDialog.Builder(Xa_sglrc.this);
											alert.setTitle( R.string.app_name );
											alert.setView( dialogView );
											alert.setCancelable( true );
											alert.setNegativeButton( R.string.alert_dlg_cancel, new DialogInterface.OnClickListener()
											{
												public void onClick( DialogInterface dialog, int which )
												{
													AppHelper.playSound();
												}
											} );
											alert.setNeutralButton( R.string.recordsavecode, new DialogInterface.OnClickListener()
											{
												public void onClick( DialogInterface dialog, int which )
												{
													AppHelper.playSound();
													
													String title = String.format(getString(R.string.recordmailtitle), getString( R.string.app_name ));
													
													String content = response.mailText;
													// An empty mailText falls back to the local
													// template built from the app name and the code.
													if ( content.length() == 0 )
														content = String.format(getString(R.string.recordmailcontent), getString( R.string.app_name ), response.key);
													
													// Lets the user pick any app that accepts
													// ACTION_SEND for the subject and text; the
													// recipient list holds one empty address.
													Intent intent = new Intent( Intent.ACTION_SEND );
													intent.setType( "plain/text" );
													intent.putExtra( Intent.EXTRA_EMAIL, new String[] { "" } );
													intent.putExtra( Intent.EXTRA_SUBJECT, title );
													intent.putExtra( Intent.EXTRA_TEXT, content );
													startActivity( Intent.createChooser( intent, getString( R.string.recordmail ) ) );
												}
											} );
											alert.show();
										}
										catch ( final Exception ex )
										{
											Log2.logException( ex );
										}
									}
									// The server message is shown for any non-null response: after
									// the code dialog on success, and alone otherwise.
									AppHelper.showShortToast(Xa_sglrc.this, response.msg);
								}
								else
								{
									AppHelper.showShortToast(Xa_sglrc.this, getString(R.string.recordfailed));
								}
							}
						}.execute();
					}
				} );
				alert.show();
		}
		catch ( Exception ex )
		{
			Log2.logException( ex );
		}
	}
	
	/**
	 * Adds five items in order: music toggle, service, notice, nickname and exit. The music item
	 * follows the current state, with id 1501 when music is on and 1502 when it is off, and
	 * handleMenuItem treats both ids the same. The cols and rows passed in are replaced by 3 and 3
	 * for the base call.
	 */
	@Override
	protected boolean buildMenu(ArrayList<MenuItem> menuItems , int cols, int rows)
	{
		MenuItem item = new MenuItem();
		if ( AppHelper.musicOn )
		{
			item.setIcon( AppHelper.menuImages.loadBitmap( "menu_musicoff.png", AppHelper.decodeOptions ) );
			item.setPressedIcon( AppHelper.menuImages.loadBitmap( "menu_musicoff2.png", AppHelper.decodeOptions ) );
			item.setLabel( getString( R.string.menu_txt_musicoff ) );
			item.setId( 1501 );
		}
		else
		{
			item.setIcon( AppHelper.menuImages.loadBitmap( "menu_musicon.png", AppHelper.decodeOptions ) );
			item.setPressedIcon( AppHelper.menuImages.loadBitmap( "menu_musicon2.png", AppHelper.decodeOptions ) );
			item.setLabel( getString( R.string.menu_txt_musicon ) );
			item.setId( 1502 );
		}
		menuItems.add( item );
		
		item = new MenuItem();
		item.setIcon( AppHelper.menuImages.loadBitmap( "menu_service.png", AppHelper.decodeOptions ) );
		item.setPressedIcon( AppHelper.menuImages.loadBitmap( "menu_service2.png", AppHelper.decodeOptions ));
		item.setLabel( getString( R.string.menu_txt_service ) );
		item.setId( 1503 );
		menuItems.add( item );
		
		item = new MenuItem();
		item.setIcon( AppHelper.menuImages.loadBitmap( "menu_notice.png", AppHelper.decodeOptions ) );
		item.setPressedIcon( AppHelper.menuImages.loadBitmap( "menu_notice2.png", AppHelper.decodeOptions ) );
		item.setLabel( getString( R.string.menu_txt_notice ) );
		item.setId( 1511 );
		menuItems.add( item );
		
		item = new MenuItem();
		item.setIcon( AppHelper.menuImages.loadBitmap( "menu_nickname.png", AppHelper.decodeOptions ) );
		item.setPressedIcon( AppHelper.menuImages.loadBitmap( "menu_nickname2.png", AppHelper.decodeOptions ) );
		item.setLabel( getString( R.string.menu_txt_changenick ) );
		item.setId( 1510 );
		menuItems.add( item );
		
		item = new MenuItem();
		item.setIcon( AppHelper.menuImages.loadBitmap( "menu_exit.png", AppHelper.decodeOptions ) );
		item.setPressedIcon( AppHelper.menuImages.loadBitmap( "menu_exit2.png", AppHelper.decodeOptions ) );
		item.setLabel( getString( R.string.menu_txt_exit ) );
		item.setId( 1507 );
		menuItems.add( item );
		
		return super.buildMenu(menuItems , 3, 3);
	}
	
	/**
	 * Runs the action for the item's id, then always passes the item to the base handler,
	 * including ids with no case here. Case 1511 records this class in AppHelper.targetClass
	 * before opening Xa_n.
	 */
	@Override
	public void handleMenuItem(MenuItem mi)
	{
		switch (mi.getId()) {
		case 1501:
		case 1502:
			AppHelper.toggleMusic(this);
			break;

		case 1503:
			AppHelper.showContactDialog(this, false);
			break;

		case 1506:
			AppHelper.showLanguageDialog(this);
			break;

		case 1507:
			AppHelper.showQuitDialog(this, NotificationReceiver.class, Xa_py.class);
			break;

		case 1510:
			AppHelper.showNicknameDialog(this, false, null);
			break;

		case 1511:
			AppHelper.targetClass = getClass();
			openActivity(Xa_n.class);
			break;

		default:
			break;
		}		

		super.handleMenuItem(mi);
	}
	
	/**
	 * Holds the activity through a WeakReference, so queued messages do not keep it reachable;
	 * once it has been collected, messages go to the base Handler.
	 */
	static class ActivityHandler extends Handler
	{
		private final WeakReference<Xa_sglrc> activityRef;

		ActivityHandler(Xa_sglrc activity)
		{
			activityRef = new WeakReference<Xa_sglrc>(activity);
		}

		@Override
		public void handleMessage(Message msg)
		{
			final Xa_sglrc activity = activityRef.get();
			if ( activity == null )
			{
				super.handleMessage(msg);
				return;
			}

			// what 0 and the back button's 901 both open Xa_sgl, and 900 shows the menu; any other
			// value goes to the base Handler.
			switch ( msg.what )
			{
				case 0:
					activity.openActivity(Xa_sgl.class);
					break;
				case 900:
					activity.showMenu(true);
					break;
				case 901:
					activity.openActivity(Xa_sgl.class);
					break;
				default:
					super.handleMessage(msg);
					break;
			}
		}
	}
}
