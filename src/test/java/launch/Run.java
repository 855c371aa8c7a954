/*
 * Runs an interactive session over the app under Robolectric. main reruns itself in a class loader
 * that asks the JDK first, then runs the session test through JUnitCore. The session starts
 * StandInServer and the SplashActivity, then reads one command per line from standard input. Each
 * command is followed by 50 ms of clock and real time and a report of the top activity and any new
 * dialog or toast. Between commands, pump drives the activity stack by hand. It pushes activities
 * the top one started, pops finished ones, passes their results down and fires surface callbacks.
 * The stack and requests lists always change together, index for index.
 */
package launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import com.ralvenex.itw.itwtexasholdemhd.SplashActivity;

/**
 * The start: boots the app under Robolectric from its launcher activity, with the stand-in
 * server on loopback, and plays the host for the commands read from standard input (README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class Run {
	public static void main(String[] args) throws Exception {
		ClassLoader loader = Run.class.getClassLoader();
		// Reruns only when the loader's parent isn't the platform loader. The rerun's loader has
		// that parent, so it passes this check and does not loop.
		if (loader instanceof URLClassLoader && loader.getParent() != ClassLoader.getPlatformClassLoader()) {
			// exec:java's loader looks in the class path before the JDK, where android-all's javax.xml would
			// shadow the JDK's: run again from a loader that asks the JDK first, as the test runner does.
			URLClassLoader plain = new URLClassLoader(((URLClassLoader) loader).getURLs(), ClassLoader.getPlatformClassLoader());
			Thread.currentThread().setContextClassLoader(plain);
			// Calls main of the Run class loaded in the new loader. The return below keeps this
			// copy from running the session too.
			plain.loadClass(Run.class.getName()).getMethod("main", String[].class).invoke(null, (Object) args);
			return;
		}
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		// The exit code is 0 only when the session test passed, which includes leaving it with
		// "quit" or at end of input.
		org.junit.runner.Result result = JUnitCore.runClasses(Run.class);
		result.getFailures().forEach(f -> System.out.println(f.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** The started activities, the top one last, each with the request code it was started for. */
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	/**
	 * The request code for each stack entry, at the same index; -1 marks an activity that was not
	 * started for a result, so no result is passed back when it ends.
	 */
	private final List<Integer> requests = new ArrayList<>();
	/**
	 * Hold what report last printed, so a dialog or toast is printed once and not after every
	 * command.
	 */
	private Dialog lastDialog;
	private Toast lastToast;
	/** The surface views whose surface exists (the host told their callbacks). */
	private final Set<View> created = Collections.newSetFromMap(new WeakHashMap<>());

	@Test
	public void session() throws Exception {
		try {
			// A BindException means the port is in use; the session goes on and the app reaches
			// whatever server already listens there.
			standin.StandInServer.main(new String[0]);
		} catch (java.net.BindException e) {
			System.out.println("stand-in server: its port is taken, the app talks to the server already there");
		}
		start(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class), -1);
		report();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null; ) {
			// Splits at the first space only, so "tap 10 20" gives the command "tap" and the
			// argument "10 20", and typed text keeps its spaces.
			String[] a = line.trim().split(" ", 2);
			String arg = a.length > 1 ? a[1] : "";
			try {
				switch (a[0]) {
					case "tap": tap(arg); break;
					case "back": back(); break;
					case "menu": key(KeyEvent.KEYCODE_MENU); break;
					case "type": type(arg); break;
					case "button": button(arg); break;
					case "open": open(arg); break;
					case "wait": run(Long.parseLong(arg)); break;
					case "shot": shot(arg); break;
					case "where": where(); break;
					case "quit": return;
					case "": break;
					default: System.out.println("? tap X Y | back | menu | type TEXT | button positive|negative|neutral | open URL | wait MS | shot FILE.png | where | quit");
				}
				// After every command, including unknown ones, the clock runs 50 ms so pump can
				// act on what the command started or finished.
				run(50);
			} catch (Exception e) {
				// Reflection wraps the app's exception, so the cause is printed instead. A failing
				// command prints an error and the session continues.
				Throwable cause = e instanceof java.lang.reflect.InvocationTargetException ? e.getCause() : e;
				System.out.println("error: " + cause + (cause.getStackTrace().length > 0 ? " at " + cause.getStackTrace()[0] : ""));
			}
			report();
		}
	}

	private Activity top() {
		// Requires a non-empty stack; with none it throws.
		return stack.get(stack.size() - 1).get();
	}

	private Dialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Scans from the last shown dialog back, so the newest one still showing wins.
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing()) return shown.get(i);
		}
		return null;
	}

	private void start(Intent intent, int request) {
		// The current top is paused and stopped before the new one is created, in the order the
		// platform uses.
		if (!stack.isEmpty()) stack.get(stack.size() - 1).pause().stop();
		Class<? extends Activity> cls;
		try {
			// Needs an explicit component, and that class must be on the class path.
			cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		stack.add(Robolectric.buildActivity(cls, intent).setup());
		requests.add(request);
	}

	/** The host's part between commands: starts what was started, ends what finished, lets surfaces exist. */
	private void pump() {
		// Repeats until a pass changes nothing, since starting or ending one activity can make
		// another start or finish.
		for (boolean busy = true; busy && !stack.isEmpty(); ) {
			busy = false;
			ShadowActivity.IntentForResult next = shadowOf(top()).getNextStartedActivityForResult();
			if (next != null) {
				busy = true;
				Intent intent = next.intent;
				// Only activities of the app's own package are started here; any other intent is
				// just printed.
				if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(top().getPackageName())) {
					start(intent, next.requestCode);
				} else {
					System.out.println("intent: " + intent.getAction() + " " + intent.getDataString() + " " + intent.getExtras());
				}
			}
			for (int i = stack.size() - 1; i >= 0; i--) {
				Activity activity = stack.get(i).get();
				if (!activity.isFinishing() && !activity.isDestroyed()) continue;
				boolean wasTop = i == stack.size() - 1;
				// What the top one started as it finished starts first.
				if (wasTop && shadowOf(activity).peekNextStartedActivityForResult() != null) {
					busy = true;
					break;
				}
				ActivityController<? extends Activity> c = stack.remove(i);
				int request = requests.remove(i);
				// Only the top one is still resumed; lower ones were paused and stopped when
				// something was pushed above them.
				if (wasTop && !activity.isDestroyed()) c.pause().stop();
				if (!activity.isDestroyed()) c.destroy();
				busy = true;
				if (wasTop && !stack.isEmpty()) {
					// The finished activity's result code and result intent reach the one below
					// only when it was started with a request code of 0 or more.
					if (request >= 0) shadowOf(top()).receiveResult(activity.getIntent(), shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
					// The uncovered activity comes back through restart and resume, as when
					// returning from another activity.
					stack.get(stack.size() - 1).restart().resume();
				}
			}
		}
		if (!stack.isEmpty()) surfaces(top().getWindow().getDecorView());
	}

	private void surfaces(View v) {
		// Only laid-out surface views count, since a width of 0 means no size to report yet.
		if (v instanceof SurfaceView && v.getWidth() > 0 && created.add(v)) {
			ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) org.robolectric.shadow.api.Shadow.extract(v)).getFakeSurfaceHolder();
			// The callbacks are copied first, so a callback that adds or removes one during the
			// call doesn't disturb the loop.
			for (SurfaceHolder.Callback cb : new ArrayList<>(holder.getCallbacks())) cb.surfaceCreated(holder);
			holder.emitSurfaceChanged(PixelFormat.RGBA_8888, v.getWidth(), v.getHeight());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) surfaces(((ViewGroup) v).getChildAt(i));
		}
	}

	/** The clock and the loopers run on for ms, in real time too (background tasks and the servers). */
	private void run(long ms) throws InterruptedException {
		// Steps of 20 ms rounded up, so wait 50 gives three steps and 60 ms, and wait 0 gives
		// none.
		for (long t = 0; t < ms; t += 20) {
			Thread.sleep(20);
			// Advances the main looper's clock by the same 20 ms that really slept, so posted
			// tasks and real background threads stay roughly in step.
			ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
			pump();
		}
	}

	private void tap(String arg) {
		String[] xy = arg.split(" ");
		// Takes "X Y" in window pixels; a missing Y throws, which the session prints as an error.
		float x = Float.parseFloat(xy[0]), y = Float.parseFloat(xy[1]);
		View root = top().getWindow().getDecorView();
		Dialog d = dialog();
		if (d != null) {
			// A dialog takes the touches; it shows centred on the screen (as in a shot).
			View dv = d.getWindow().getDecorView();
			// A window of 1280 and a dialog of 400 wide give an offset of 440, so a tap at x 640
			// lands at 200 inside the dialog.
			x -= (root.getWidth() - dv.getWidth()) / 2f;
			y -= (root.getHeight() - dv.getHeight()) / 2f;
			root = dv;
		}
		long t = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
		root.dispatchTouchEvent(down);
		// The clock moves 50 ms between down and up, so the view sees a short press and not a long
		// one.
		ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
		MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
		root.dispatchTouchEvent(up);
	}

	private void back() {
		Dialog d = dialog();
		// A showing dialog gets back first; only without one does the key go to the top activity.
		if (d != null) d.onBackPressed();
		else key(KeyEvent.KEYCODE_BACK);
	}

	private void key(int code) {
		top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	private void type(String text) {
		Dialog d = dialog();
		View root = d != null ? d.getWindow().getDecorView() : top().getWindow().getDecorView();
		View focus = root.findFocus();
		// When focus isn't on an EditText, the first one found depth-first is used instead.
		if (!(focus instanceof EditText)) focus = find(root, EditText.class);
		if (focus == null) throw new IllegalStateException("no input");
		((EditText) focus).getText().append(text);
	}

	private void button(String which) {
		// The index minus 3 gives neutral -3, negative -2 and positive -1, the platform's button
		// ids; an unknown word gives -4.
		int id = Arrays.asList("neutral", "negative", "positive").indexOf(which) - 3;
		Dialog d = dialog();
		View b = d instanceof android.app.AlertDialog ? ((android.app.AlertDialog) d).getButton(id)
				: d instanceof androidx.appcompat.app.AlertDialog ? ((androidx.appcompat.app.AlertDialog) d).getButton(id) : null;
		if (b == null) throw new IllegalStateException("no " + which + " button");
		b.performClick();
	}

	private void open(String url) {
		Dialog d = dialog();
		WebView web = find(d != null ? d.getWindow().getDecorView() : top().getWindow().getDecorView(), WebView.class);
		if (web == null) throw new IllegalStateException("no web view");
		android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
		// A client that returns true handles the URL itself and nothing is loaded. Otherwise the
		// page-load callbacks fire before the URL is recorded as loaded.
		if (client == null || !client.shouldOverrideUrlLoading(web, url)) {
			shadowOf(web).performSuccessfulPageLoadClientCallbacks();
			web.loadUrl(url);
		}
	}

	private void shot(String file) throws Exception {
		View root = top().getWindow().getDecorView();
		// Each side is at least 1, since createBitmap rejects a size of 0, as an unlaid-out window
		// has.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		frames(root, true);
		try {
			root.draw(canvas);
		} finally {
			// The backgrounds are taken off even when drawing throws, so the table view's normal
			// drawing isn't left changed.
			frames(root, false);
		}
		Dialog d = dialog();
		if (d != null) {
			View dv = d.getWindow().getDecorView();
			// The dialog is drawn centred, with the same offset tap takes off.
			canvas.translate((bitmap.getWidth() - dv.getWidth()) / 2f, (bitmap.getHeight() - dv.getHeight()) / 2f);
			dv.draw(canvas);
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("shot: " + file + " " + bitmap.getWidth() + "x" + bitmap.getHeight());
	}

	/** For the shot, the table's surface view draws its surface's frame in its place in the window, below the views above it. */
	private void frames(View v, boolean on) {
		// The frame is drawn as the view's background, so it lands in the view's place and under
		// its children and the views above it. Turning it off sets the background to null.
		if (v instanceof app.game.GameView) v.setBackground(!on ? null : new android.graphics.drawable.ColorDrawable() {
			@Override
			public void draw(Canvas canvas) {
				frame((app.game.GameView) v, canvas);
			}
		});
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) frames(((ViewGroup) v).getChildAt(i), on);
		}
	}

	/** The frame the view's own render() draws, taken as the app's render path takes it: under the view's lock. */
	private void frame(app.game.GameView v, Canvas canvas) {
		try {
			Field f = app.game.GameView.class.getDeclaredField("holder");
			f.setAccessible(true);
			synchronized (v.lock) {
				Object old = f.get(v);
				f.set(v, Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {SurfaceHolder.class},
						(p, m, a) -> m.getName().equals("lockCanvas") ? canvas : m.getName().equals("unlockCanvasAndPost") ? null : m.invoke(old, a)));
				// Saving and restoring keeps any transform or clip render sets from reaching the
				// rest of the shot.
				canvas.save();
				try {
					v.render();
				} finally {
					canvas.restore();
					// The real holder is put back before the lock is released, so the app's render
					// path never sees the proxy.
					f.set(v, old);
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The dialog, toast and notifications now shown (the activity on top follows, as after every command). */
	private void where() {
		Dialog d = dialog();
		// Prints the dialog even if report already showed it, unlike report.
		if (d != null) System.out.println("dialog: " + texts(d.getWindow().getDecorView(), new StringBuilder()));
		if (ShadowToast.getLatestToast() != null) System.out.println("toast: " + toastText(ShadowToast.getLatestToast()));
		WebView web = find(d != null ? d.getWindow().getDecorView() : top().getWindow().getDecorView(), WebView.class);
		if (web != null) page(web);
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			CharSequence text = n.extras.getCharSequence(Notification.EXTRA_TEXT);
			if (text == null && n.contentView != null) {
				// With no text extra, the notification's remote views are inflated and their
				// visible texts collected.
				text = texts(n.contentView.apply(RuntimeEnvironment.getApplication(), null), new StringBuilder());
			}
			System.out.println("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " " + text);
		}
	}

	/** The web view's page as text, with its links (the host draws no HTML): what it loaded, or fetched from its URL. */
	private void page(WebView web) {
		String url = shadowOf(web).getLastLoadedUrl(), html = null;
		// Data passed with a base URL wins, then plain loaded data, then the body fetched from an
		// http or https URL; a failed fetch shows its exception as the page.
		if (shadowOf(web).getLastLoadDataWithBaseURL() != null) html = shadowOf(web).getLastLoadDataWithBaseURL().data;
		else if (shadowOf(web).getLastLoadData() != null) html = shadowOf(web).getLastLoadData().data;
		else if (url != null && url.startsWith("http")) {
			try (java.io.InputStream in = new java.net.URL(url).openStream()) {
				html = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
			} catch (Exception e) {
				html = e.toString();
			}
		}
		if (url != null) System.out.println("web: " + url);
		if (html == null) return;
		// Catches only quoted href values, up to the closing quote.
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("href=[\"']([^\"']*)").matcher(html);
		StringBuilder links = new StringBuilder();
		while (m.find()) {
			try {
				// With an http page, a relative link such as "b.html" is resolved against the
				// loaded URL. Anything that doesn't resolve is printed as written.
				links.append(' ').append(url != null && url.startsWith("http") ? new java.net.URL(new java.net.URL(url), m.group(1)) : m.group(1));
			} catch (java.net.MalformedURLException e) {
				links.append(' ').append(m.group(1));
			}
		}
		// Script blocks and then all tags become spaces, and whitespace runs collapse to one
		// space.
		System.out.println("page: " + html.replaceAll("(?s)<script.*?</script>|<[^>]*>", " ").replaceAll("\\s+", " ").trim());
		if (links.length() > 0) System.out.println("links:" + links);
	}

	/** After each command: the activity on top, and any new dialog or toast text. */
	private void report() {
		System.out.println("on " + (stack.isEmpty() ? "nothing" : top().getClass().getSimpleName()));
		Dialog d = dialog();
		// Only a dialog not equal to the last one reported is printed; lastDialog is updated even
		// when none shows.
		if (d != null && d != lastDialog) System.out.println("dialog: " + texts(d.getWindow().getDecorView(), new StringBuilder()));
		lastDialog = d;
		Toast t = ShadowToast.getLatestToast();
		if (t != null && t != lastToast) System.out.println("toast: " + toastText(t));
		lastToast = t;
		System.out.flush();
	}

	private String toastText(Toast t) {
		// Plain text toasts give their text; a toast with a custom view gives that view's visible
		// texts, and otherwise an empty string.
		String s = ShadowToast.getTextOfLatestToast();
		return s != null ? s : t.getView() != null ? texts(t.getView(), new StringBuilder()).toString() : "";
	}

	private StringBuilder texts(View v, StringBuilder sb) {
		// A view that isn't visible is skipped along with its whole subtree.
		if (v.getVisibility() != View.VISIBLE) return sb;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			// Texts are joined with " | " and buttons are bracketed, so a label "Quit?" and
			// buttons OK and Cancel give "Quit? | [OK] | [Cancel]".
			sb.append(sb.length() > 0 ? " | " : "").append(v instanceof android.widget.Button ? "[" + ((TextView) v).getText() + "]" : ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
		}
		return sb;
	}

	private <T extends View> T find(View v, Class<T> type) {
		// Depth-first, the root included; the first match wins, or null when none.
		if (type.isInstance(v)) return type.cast(v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = find(((ViewGroup) v).getChildAt(i), type);
				if (found != null) return found;
			}
		}
		return null;
	}
}
