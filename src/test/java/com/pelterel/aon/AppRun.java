/*
 * Drives the whole app inside a Robolectric test. The constructor starts one AonServerStandIn for
 * the JVM, points AonApi at it, fakes Wi-Fi, grants every requested permission and installs a
 * handler that records uncaught exceptions. Tests then add a subscriber, launch the app and follow
 * the activities it starts, idling the main looper so that posted work runs. finish must end every
 * run: it destroys the activities, stops the SIP service and chat receiver, waits for AsyncTask
 * work, resets static state and fails with the first recorded exception.
 */
package com.pelterel.aon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.net.NetworkCapabilities;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.startup.InitializationProvider;

import com.pelterel.aon.config.AonApi;
import com.pelterel.aon.logic.common.UserProfileHandler;
import com.pelterel.aon.logic.chat.AonChatReceiver;
import com.pelterel.aon.logic.storage.AonFileHandler;
import com.pelterel.aon.logic.storage.DatabaseHandler;
import com.pelterel.aon.ui.comm.activity.CommonActivity;
import com.pelterel.sipsdk.SipServiceManager;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowSettings;

import standin.AonServerStandIn;

/**
 * Runs the app as Android would under Robolectric, against the server stand-in on 127.0.0.1: the
 * launcher intent starts it, and each activity the app starts is created in turn. One stand-in
 * serves the whole test JVM (classes that copy a URL keep the first base); tests use numbers of
 * their own.
 */
public class AppRun {
	/**
	 * Static, so every AppRun in the JVM shares one server and its base URLs; nothing here ever
	 * stops it.
	 */
	private static AonServerStandIn sServer;

	public final AonServerStandIn server;
	public final AonApplication app;
	private final List<ActivityController<? extends Activity>> mControllers = new ArrayList<>();
	/**
	 * Copy-on-write because the uncaught handler can add from any thread while finish reads the
	 * list.
	 */
	private final List<Throwable> mUncaught = new java.util.concurrent.CopyOnWriteArrayList<>();

	public AppRun() {
		// Only the first AppRun in the JVM starts the server.
		if (sServer == null) {
			// Hessian reads its serializer lists through the context class loader and each of its
			// parents: hand it the sandbox's classes alone, not the class path's copies beneath
			ClassLoader sandbox = AppRun.class.getClassLoader();
			ClassLoader before = Thread.currentThread().getContextClassLoader();
			// With a null parent, lookups skip the class path's loaders and reach the sandbox
			// through findClass; only bootstrap classes are still found before it.
			Thread.currentThread().setContextClassLoader(new ClassLoader(null) {
				@Override
				protected Class<?> findClass(String name) throws ClassNotFoundException {
					return sandbox.loadClass(name);
				}

				@Override
				protected java.net.URL findResource(String name) {
					return sandbox.getResource(name);
				}

				@Override
				protected java.util.Enumeration<java.net.URL> findResources(String name) throws java.io.IOException {
					return sandbox.getResources(name);
				}
			});
			// The previous context loader is restored even if start throws.
			try {
				sServer = AonServerStandIn.start();
			} finally {
				Thread.currentThread().setContextClassLoader(before);
			}
		}
		server = sServer;
		// Set again on every run; the URLs are the same each time because the server is shared.
		AonApi.setServer(server.baseUrl(), server.tlsBaseUrl());
		app = (AonApplication) RuntimeEnvironment.getApplication();
		// Creates the androidx startup InitializationProvider under its manifest authority, so
		// that its initializers run.
		Robolectric.setupContentProvider(InitializationProvider.class, "com.pelterel.aon.androidx-startup");
		// the device is on Wi-Fi with internet
		ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
		NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
		shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
		shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
		// The capabilities are attached to the active network, so code that checks that network
		// sees Wi-Fi with internet.
		shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
		// the user has granted what the app asks for (a test that denies takes it back)
		try {
			// Grants exactly the permissions the manifest requests.
			String[] asked = app.getPackageManager().getPackageInfo(app.getPackageName(),
					PackageManager.GET_PERMISSIONS).requestedPermissions;
			shadowOf(app).grantPermissions(asked);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
		// Drawing over other apps is allowed through settings, not through a runtime permission,
		// so it is set separately.
		ShadowSettings.setCanDrawOverlays(true);
		// what a test before this one left behind goes; the state this app's start set stays
		CommonActivity.ActivityStatus status = CommonActivity.sActivityStatus;
		resetProcessState();
		CommonActivity.sActivityStatus = status;
		// ACRA (started by the app) ends the process on an uncaught exception: here that would
		// end the test JVM, so such an exception is kept, and finish fails with it
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
			System.err.println("uncaught in " + thread.getName());
			e.printStackTrace();
			mUncaught.add(e);
		});
	}

	/** A subscriber the stand-in knows, signed in on this device as sign-up leaves it. */
	public AonServerStandIn.User subscriber(String msisdn, String type, String... addons) {
		// The record that server.user returns is filled in place and handed back, so a test can
		// change it further.
		AonServerStandIn.User u = server.user(msisdn);
		u.type = type;
		u.smcToken = "token-" + msisdn;
		u.deviceId = "device-" + msisdn;
		for (String aon : addons) {
			AonServerStandIn.Addon a = new AonServerStandIn.Addon();
			a.id = u.addons.size() + 1;
			a.msisdn = aon;
			a.alias = "Line " + a.id;
			a.billdate = "20270101";
			a.regdate = "20261201000000";
			u.addons.add(a);
		}
		// Stores the same device id and token on the device side, so the app starts as a signed-in
		// subscriber.
		UserProfileHandler.getInstance(app).addUserProfile(msisdn, u.deviceId, u.smcToken, null, "");
		return u;
	}

	/** Starts the app from its launcher intent. */
	public Activity launch() {
		// Uses the manifest's launcher activity, as a tap on the app's icon would.
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return start(launcher);
	}

	/** Creates and resumes the activity of an intent the app started (or a test gives). */
	@SuppressWarnings("unchecked")
	public Activity start(Intent intent) {
		try {
			// The intent must name an explicit component, whose class is loaded by name.
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			// setup() takes the activity through create, start, post-create and resume, and makes
			// it visible.
			ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
			// Kept so that finish can destroy it.
			mControllers.add(c);
			// Lets work posted during creation run before the activity is returned.
			idle();
			return c.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Follows the activities the app starts, oldest first, until one of class cls is shown;
	 * the background work of each screen is waited for.
	 */
	@SuppressWarnings("unchecked")
	public <T extends Activity> T follow(Class<T> cls) {
		List<String> seen = new ArrayList<>();
		// Gives up after 20 seconds of wall-clock time.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			idle();
			// getNextStartedActivity removes the intent it returns, so each started activity is
			// looked at once, oldest first.
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next == null) {
				pause(50);
				continue;
			}
			seen.add(next.getComponent() == null ? String.valueOf(next) : next.getComponent().getShortClassName());
			// Intents with no component, or for another package, are only recorded for the failure
			// message and are never started.
			if (next.getComponent() == null || !next.getComponent().getPackageName().equals(app.getPackageName())) {
				continue;
			}
			// Every activity of the app met on the way is created, not just the target, so screens
			// that route onward get to start their successors.
			Activity a = start(next);
			if (cls.isInstance(a)) {
				return (T) a;
			}
		}
		// The message lists every started intent in order, which shows where the routing went.
		throw new AssertionError("no " + cls.getSimpleName() + " started; started: " + seen);
	}

	/** Idles the main looper until cond holds (background tasks post their results there). */
	public void waitUntil(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 20000;
		// The condition is checked before each round, so one that already holds returns at once.
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in time");
			}
			idle();
			// The sleep between rounds gives background threads time to post their results.
			pause(50);
		}
	}

	public void idle() {
		// Five rounds of idling and a 20 ms sleep, then one last idle, let work that background
		// threads post during the sleeps run; this takes about 100 ms in all.
		for (int i = 0; i < 5; i++) {
			ShadowLooper.idleMainLooper();
			pause(20);
		}
		ShadowLooper.idleMainLooper();
	}

	private static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Restores the interrupt flag so that the caller can still see it.
			Thread.currentThread().interrupt();
		}
	}

	/** The texts of the visible text views of an activity's window, top to bottom. */
	public static List<String> visibleTexts(Activity activity) {
		return visibleTexts(activity.getWindow().getDecorView());
	}

	/** The texts of the visible text views under root, top to bottom. */
	public static List<String> visibleTexts(View root) {
		List<String> texts = new ArrayList<>();
		collect(root, texts);
		return texts;
	}

	private static void collect(View v, List<String> texts) {
		// A view that is not visible hides its whole subtree, so the walk does not descend into
		// it.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are skipped; buttons are TextViews, so their labels are included.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			texts.add(((TextView) v).getText().toString());
		}
		// Children are visited depth first in index order, so the list follows the view tree, not
		// measured screen positions.
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), texts);
			}
		}
	}

	/** Writes what the activity's window shows as a PNG. */
	public static void png(Activity activity, String file) throws Exception {
		View root = activity.getWindow().getDecorView();
		// A window that has not been laid out has size 0; 480 by 800 is used then.
		int w = root.getWidth() > 0 ? root.getWidth() : 480;
		int h = root.getHeight() > 0 ? root.getHeight() : 800;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// FileOutputStream fails if the file's folder does not exist.
		try (FileOutputStream out = new FileOutputStream(file)) {
			// The quality argument is ignored for PNG, which is lossless.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Ends the run: the app's screens, handlers and SIP service go, as when its process ends. */
	public void finish() {
		// Waiting first lets running tasks deliver their results while the screens still exist.
		waitForBackgroundTasks();
		for (ActivityController<? extends Activity> c : mControllers) {
			try {
				// Each controller is taken through pause, stop and destroy; one the app has
				// already finished throws, and that is ignored.
				c.pause().stop().destroy();
			} catch (RuntimeException e) {
				// already finished by the app
			}
		}
		// The service must be stopped here because the JVM, and with it the service, lives on into
		// the next test.
		SipServiceManager.getInstance(app).stopService();
		AonChatReceiver.getInstance(app).stopReceiveMessage();
		// Waits again for tasks that the shutdown itself started.
		waitForBackgroundTasks();
		resetProcessState();
		// Only the first recorded exception is reported, as the cause.
		if (!mUncaught.isEmpty()) {
			throw new AssertionError("the app ended on an uncaught exception", mUncaught.get(0));
		}
	}

	/** Lets the background tasks the app started end, as they would before its process ends. */
	private void waitForBackgroundTasks() {
		// The cast relies on AsyncTask's shared pool being a ThreadPoolExecutor, as it is on
		// Android.
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long end = System.currentTimeMillis() + 15000;
		// Running and queued tasks both count; after 15 s the wait ends anyway, with no error.
		while ((tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty()) && System.currentTimeMillis() < end) {
			idle();
		}
	}

	/** What the end of the app's process clears: its singletons and static state. */
	private void resetProcessState() {
		app.destroyHandlers();
		AonAppChecker.destroyInstance();
		AonPushHandler.getInstance(app);
		AonPushHandler.destroyInstance();
		try {
			// the screens' process-wide flags and links, and the database helper of this process
			for (Field f : CommonActivity.class.getDeclaredFields()) {
				Class<?> t = f.getType();
				if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
						&& !f.isSynthetic() && f.getName().startsWith("s") || f.getName().equals("goTobackgroundMs")) {
					f.setAccessible(true);
					f.set(null, t == boolean.class ? Boolean.FALSE : t == long.class ? Long.valueOf(0) : null);
				}
			}
			Field helper = DatabaseHandler.class.getDeclaredField("mDatabaseOpenHelper");
			helper.setAccessible(true);
			helper.set(null, null);
			// the folders of this process's data directory (each test has its own)
			for (String name : new String[] {"sAppFolderPath", "sAppChatRoomMainFolderPath", "sUserMediaFolderPath"}) {
				Field f = AonFileHandler.class.getDeclaredField(name);
				f.setAccessible(true);
				f.set(null, null);
			}
			// FileProvider caches its path roots per authority in a static map; clearing it keeps
			// a later run from reusing roots built under an earlier run's directories.
			Field roots = FileProvider.class.getDeclaredField("sCache");
			roots.setAccessible(true);
			((java.util.Map<?, ?>) roots.get(null)).clear();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		// Set explicitly because the field loop above has just nulled it.
		CommonActivity.sActivityStatus = CommonActivity.ActivityStatus.Unknown;
	}
}
