package com.pelterel.aon.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pelterel.aon.AppRun;
import com.pelterel.aon.R;
import com.pelterel.aon.ui.comm.activity.CommonActivity;
import com.pelterel.aon.ui.setup.WebappActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Steps the start tests share: the web page's own navigation, dialog texts, a quiet end. */
final class StartSteps {
	private StartSteps() {
	}

	/** The page a WebappActivity shows (its web view's URL), once loaded. */
	static String pageUrl(AppRun run, WebappActivity a) {
		WebView web = a.findViewById(R.id.webview);
		run.waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
		return shadowOf(web).getLastLoadedUrl();
	}

	/** The web page navigates to url, as its own links and scripts do. */
	static void open(AppRun run, WebappActivity a, String url) {
		WebView web = a.findViewById(R.id.webview);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
		run.idle();
	}

	/** The texts of the dialogs the activity shows. */
	static List<String> dialogTexts(FragmentActivity a) {
		List<String> texts = new ArrayList<>();
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null
					&& ((DialogFragment) f).getDialog().isShowing()) {
				collect(((DialogFragment) f).getDialog().getWindow().getDecorView(), texts);
			}
		}
		return texts;
	}

	private static void collect(View v, List<String> texts) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			texts.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), texts);
			}
		}
	}

	/**
	 * The user leaves the app from this screen, stays away awayMs, and comes back to it: the
	 * screen stops and restarts as Android does, and the app's own clock of the time it left is
	 * moved back by awayMs.
	 */
	static void awayAndBack(AppRun run, Activity a, long awayMs) {
		// the screens that finished before are gone, as on a device
		for (ActivityController<?> gone : controllers(run)) {
			if (gone.get() != a && gone.get().isFinishing() && !gone.get().isDestroyed()) {
				gone.pause().stop().destroy();
			}
		}
		ActivityController<?> c = controller(run, a);
		c.pause().stop();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the app's process-wide stop comes late
		CommonActivity.goTobackgroundMs -= awayMs;
		c.restart().resume();
		run.idle();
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
			return new ArrayList<>((List<ActivityController<?>>) f.get(run));
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Waits for the app's background tasks to end before the run is finished, so that none posts
	 * into the next test.
	 */
	static void settle(AppRun run) {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty())) {
			run.idle();
		}
		run.idle();
	}
}
