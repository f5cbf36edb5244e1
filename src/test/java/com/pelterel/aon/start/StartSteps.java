/*
 * Shared steps that let the start tests act as the user and as the device would: tapping through
 * the tour, driving the web view as its page does, reading and pressing dialog buttons, and
 * leaving and returning to the app. Several steps reach into AppRun, the startup library and
 * ProcessLifecycleOwner by reflection, because those objects live for the whole test JVM and would
 * otherwise carry an earlier test's state. end and settle wait on the AsyncTask pool, so work
 * started by one test cannot finish during the next.
 */
package com.pelterel.aon.start;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;
import androidx.viewpager.widget.ViewPager;

import com.pelterel.aon.AonApplication;
import com.pelterel.aon.AppRun;
import com.pelterel.aon.R;
import com.pelterel.aon.ui.comm.activity.CommonActivity;
import com.pelterel.aon.ui.setup.QuickTourActivity;
import com.pelterel.aon.ui.setup.WebappActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Steps the start tests share: the web page's own navigation, dialog texts, a quiet end. */
final class StartSteps {
	private StartSteps() {
	}

	/** Taps the tour's button through its pages; returns the button's text on each page. */
	static List<String> takeTour(AppRun run, QuickTourActivity tour) {
		ViewPager pager = tour.findViewById(R.id.quick_tour_viewpager);
		// the screen's own button below the pages (each page also holds one)
		ViewGroup bottom = (ViewGroup) pager.getParent();
		// The last child of the pager's parent is taken as the screen's button, so this relies on
		// that button being laid out last.
		Button next = (Button) bottom.getChildAt(bottom.getChildCount() - 1);
		List<String> labels = new ArrayList<>();
		// Four taps, with the page index checked before each one, so a tap that did not advance
		// fails on the next round and labels holds four texts.
		for (int page = 0; page < 4; page++) {
			assertEquals(page, pager.getCurrentItem());
			labels.add(next.getText().toString());
			next.performClick();
			run.idle();
			sleep(420); // the button takes one tap in 400 ms
		}
		return labels;
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** The page a WebappActivity shows (its web view's URL), once loaded. */
	static String pageUrl(AppRun run, WebappActivity a) {
		WebView web = a.findViewById(R.id.webview);
		// The shadow's last loaded URL stays null until the activity loads its page, so the wait
		// covers loading that happens later.
		run.waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
		return shadowOf(web).getLastLoadedUrl();
	}

	/** The web page navigates to url, as its own links and scripts do. */
	static void open(AppRun run, WebappActivity a, String url) {
		WebView web = a.findViewById(R.id.webview);
		// The URL goes through the activity's own WebViewClient, so the app's handling of its
		// command URLs runs as if the page had navigated; the returned boolean is ignored.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
		run.idle();
	}

	/** The texts of the dialogs the activity shows. */
	static List<String> dialogTexts(FragmentActivity a) {
		List<String> texts = new ArrayList<>();
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			// Only dialogs that are still showing count, so a dismissed fragment the manager still
			// holds adds no texts.
			if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null
					&& ((DialogFragment) f).getDialog().isShowing()) {
				texts.addAll(AppRun.visibleTexts(((DialogFragment) f).getDialog().getWindow().getDecorView()));
			}
		}
		return texts;
	}

	/** Presses the button labelled label on the dialog the activity shows. */
	static void press(AppRun run, FragmentActivity a, String label) {
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() instanceof AlertDialog) {
				AlertDialog d = (AlertDialog) ((DialogFragment) f).getDialog();
				// Positive is tried before negative, and the first matching button is clicked
				// before returning, so with several matching dialogs only the first one found is
				// pressed.
				for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
					if (d.getButton(which) != null && label.contentEquals(d.getButton(which).getText())) {
						d.getButton(which).performClick();
						run.idle();
						return;
					}
				}
			}
		}
		throw new AssertionError("no dialog button " + label);
	}

	/**
	 * The user leaves the app from this screen, stays away awayMs, and comes back to it: the
	 * screen stops and restarts as Android does, and the app's own clock of the time it left is
	 * moved back by awayMs.
	 */
	static void awayAndBack(AppRun run, Activity a, long awayMs) {
		// the screens that finished before are gone, as on a device
		for (ActivityController<?> gone : controllers(run)) {
			// Screens that finished but were never destroyed are destroyed first; the screen being
			// left is skipped even if it is finishing.
			if (gone.get() != a && gone.get().isFinishing() && !gone.get().isDestroyed()) {
				gone.pause().stop().destroy();
			}
		}
		ActivityController<?> c = controller(run, a);
		// Resetting the counters to 1 lets this one stop bring them to zero, so the process
		// lifecycle reports that the app has left.
		shownAlone(a);
		c.pause().stop();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the app's process-wide stop comes late
		// Moving the app's recorded leave time back by awayMs makes the return look awayMs later
		// without waiting; 61000 shifts it one minute and one second earlier.
		CommonActivity.goTobackgroundMs -= awayMs;
		c.restart().resume();
		run.idle();
	}

	/**
	 * Hands the app's process-wide lifecycle to this test's application. The start-up library
	 * keeps its initializers done once per test JVM, so in any test but the first the process
	 * lifecycle still watches an earlier application's screens and never tells this app that it
	 * left or came back, while the applications of earlier tests still hear of it. Call before
	 * the app's first screen.
	 */
	static void attachProcessLifecycle(AppRun run) {
		try {
			Field instance = AppInitializer.class.getDeclaredField("sInstance");
			instance.setAccessible(true);
			Field context = AppInitializer.class.getDeclaredField("mContext");
			context.setAccessible(true);
			Object done = instance.get(null);
			// The initializer is reset only when it holds another application's context; on the
			// first test, or on a second call in the same test, it is kept.
			if (done != null && context.get(done) != run.app) {
				instance.set(null, null);
				// Setting up the provider again runs the initializers for this run's application.
				Robolectric.setupContentProvider(InitializationProvider.class, "com.pelterel.aon.androidx-startup");
			}
			// the applications of earlier tests still observe it: only this one stays
			Lifecycle lifecycle = ProcessLifecycleOwner.get().getLifecycle();
			Field observers = LifecycleRegistry.class.getDeclaredField("observerMap");
			observers.setAccessible(true);
			List<Object> stale = new ArrayList<>();
			// Stale observers are collected first and removed after the loop, so the registry's
			// map is not changed while it is being iterated.
			for (Object entry : (Iterable<?>) observers.get(lifecycle)) {
				Object observer = ((Map.Entry<?, ?>) entry).getKey();
				if (observer instanceof AonApplication && observer != run.app) {
					stale.add(observer);
				}
			}
			for (Object observer : stale) {
				lifecycle.removeObserver((LifecycleObserver) observer);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The process-wide lifecycle is one object for the whole test JVM and still counts the
	 * screens of earlier tests; here it counts the one screen shown, as in a fresh process.
	 */
	private static void shownAlone(Activity a) {
		try {
			Object owner = ProcessLifecycleOwner.get();
			// Started and resumed are both set to 1, as if this screen alone were shown, and
			// neither pause nor stop counts as sent yet.
			for (String name : new String[] {"startedCounter", "resumedCounter"}) {
				Field f = ProcessLifecycleOwner.class.getDeclaredField(name);
				f.setAccessible(true);
				f.setInt(owner, 1);
			}
			for (String name : new String[] {"pauseSent", "stopSent"}) {
				Field f = ProcessLifecycleOwner.class.getDeclaredField(name);
				f.setAccessible(true);
				f.setBoolean(owner, false);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static ActivityController<?> controller(AppRun run, Activity a) {
		for (ActivityController<?> c : controllers(run)) {
			if (c.get() == a) {
				return c;
			}
		}
		throw new IllegalStateException("not started by the run: " + a);
	}

	@SuppressWarnings("unchecked")
	private static List<ActivityController<?>> controllers(AppRun run) {
		try {
			Field f = AppRun.class.getDeclaredField("mControllers");
			f.setAccessible(true);
			// A copy is returned, so awayAndBack can destroy controllers while iterating without
			// touching AppRun's own list.
			return new ArrayList<>((List<ActivityController<?>>) f.get(run));
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Ends the run so that none of its work reaches the next test: the app's background tasks are
	 * waited for, the run is finished, the number list's 2 s teardown timer (started by the
	 * screens' destruction; it logs out and drops the app's handlers, making some again) is let
	 * run, and what it made again is dropped by finishing once more.
	 */
	static void end(AppRun run) {
		settle(run);
		run.finish();
		// Idles for 2.5 s of real time, 500 ms past the 2 s teardown timer, so the timer has
		// surely fired.
		long until = System.currentTimeMillis() + 2500;
		while (System.currentTimeMillis() < until) {
			run.idle();
		}
		settle(run);
		run.finish();
	}

	/** Waits for the app's background tasks to end. */
	static void settle(AppRun run) {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long end = System.currentTimeMillis() + 15000;
		// The loop stops once the pool has no active task and an empty queue, or after 15 s;
		// reaching the deadline does not fail, and the final idle runs whatever the last task
		// posted.
		while (System.currentTimeMillis() < end && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty())) {
			run.idle();
		}
		run.idle();
	}
}
