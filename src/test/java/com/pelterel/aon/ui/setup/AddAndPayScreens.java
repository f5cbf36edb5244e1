/*
 * Screen steps for the setup and payment tests. Views are found only once visible, and after each
 * tap the test waits for the UI. List rows are matched by their text. Dialogs are read and
 * answered. The test can move the device onto cellular data, clear CommonActivity's static flags,
 * let the main looper's clock run, and play a card payment against the gateway page, passing its
 * redirect back to the web view client.
 */
package com.pelterel.aon.ui.setup;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pelterel.aon.AppRun;

import java.util.ArrayList;
import java.util.List;

/** What the setup and payment tests do on a screen: find, wait for and tap views. */
final class AddAndPayScreens {
	private AddAndPayScreens() {
	}

	/** Waits until the activity shows a visible view of that id, and returns it. */
	@SuppressWarnings("unchecked")
	static <T extends View> T await(AppRun run, Activity a, int id) {
		// Polls until the view is attached and shown. The cast is unchecked, so the wrong T fails
		// at the caller with a ClassCastException.
		run.waitUntil(() -> shown(a, id) != null);
		return (T) shown(a, id);
	}

	/** AddAonActivity from its plan choice of a new 30-day number through its terms, accepted. */
	static AddAonActivity addANumberThroughItsTerms(AppRun run) {
		// The extra marks a start from the number list, the path these tests cover.
		AddAonActivity add = (AddAonActivity) run.start(new android.content.Intent(run.app, AddAonActivity.class)
				.putExtra("fromSecondaryNumberList", true));
		tap(run, add, com.pelterel.aon.R.id.upgrade_plan_next);                       // 30-day plan
		tap(run, add, com.pelterel.aon.R.id.pre_check_balance_accept_new_mobile_btn); // a new number
		// Scrolls the terms web view before the agreement checkbox is tapped.
		AddAndPayScreens.<android.view.View>await(run, add, com.pelterel.aon.R.id.tnc_webview).scrollTo(0, 100); // read
		tap(run, add, com.pelterel.aon.R.id.tnc_force_read_agreement_checkbox_layout);
		tap(run, add, com.pelterel.aon.R.id.tnc_force_read_confirm_next);
		return add;
	}

	/** The device leaves Wi-Fi for mobile data on a Pelterel SIM (the in-network case). */
	static void onMobileDataWithAPelterelSim(AppRun run) {
		android.net.ConnectivityManager cm = run.app.getSystemService(android.net.ConnectivityManager.class);
		// Gives the active network capabilities with a cellular transport and internet access, so
		// the device appears to be on mobile data.
		android.net.NetworkCapabilities caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
		org.robolectric.Shadows.shadowOf(caps).addTransportType(android.net.NetworkCapabilities.TRANSPORT_CELLULAR);
		org.robolectric.Shadows.shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
		org.robolectric.Shadows.shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
		// Sets the telephony subscriber ID, which together with the cellular network makes up the
		// in-network case.
		org.robolectric.Shadows.shadowOf(run.app.getSystemService(android.telephony.TelephonyManager.class))
				.setSubscriberId("454060000623000");
	}

	/**
	 * The one-shot flags CommonActivity keeps in static fields start cleared, as in a new process
	 * (AppRun.finish does not clear them, and a test that ends mid-check leaves them set).
	 */
	static void freshProcessFlags() {
		// The names must match CommonActivity's static fields. A missing field ends in an
		// IllegalStateException that wraps the cause.
		String[] flags = {"sIsDeprovisionInProgress", "sIsValidateProfileFromBg", "sIsAddedAonSuccess",
				"sIsInvalidSession"};
		try {
			for (String name : flags) {
				java.lang.reflect.Field f = com.pelterel.aon.ui.comm.activity.CommonActivity.class.getDeclaredField(name);
				f.setAccessible(true);
				// The fields are static, so setBoolean takes a null receiver.
				f.setBoolean(null, false);
			}
			java.lang.reflect.Field list = com.pelterel.aon.ui.comm.activity.CommonActivity.class
					.getDeclaredField("sSecondaryNumberListActivity");
			list.setAccessible(true);
			// Drops the number list activity that CommonActivity keeps, as a new process would.
			list.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Waits as run.waitUntil does, letting the app's clock run on meanwhile, so what the app posts
	 * with a delay (Handler.postDelayed) comes due.
	 */
	static void waitWhileTimePasses(AppRun run, java.util.function.BooleanSupplier cond) {
		run.waitUntil(() -> {
			// Each try moves the clock on by 500 ms, so delayed posts come due between the checks.
			org.robolectric.shadows.ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
			return cond.getAsBoolean();
		});
	}

	static void tap(AppRun run, Activity a, int id) {
		// Waits for the view to be shown, so a hidden view is never clicked; idles afterwards.
		View v = await(run, a, id);
		v.performClick();
		run.idle();
	}

	/** Taps the row of a list view whose texts contain text. */
	static void tapRow(AppRun run, Activity a, int listId, String text) {
		ListView list = await(run, a, listId);
		// The adapter may fill after the list appears, so the test waits for a matching row.
		run.waitUntil(() -> row(list, text) != null);
		row(list, text).performClick();
		run.idle();
	}

	private static View row(ListView list, String text) {
		// Builds each row through the adapter's getView with no view to reuse, so rows not yet
		// laid out are found too.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View r = list.getAdapter().getView(i, null, list);
			List<String> texts = new ArrayList<>();
			collect(r, texts);
			if (String.join(" ", texts).replace(" ", "").contains(text.replace(" ", ""))) {
				// the row the list shows, so its click listener is the live one
				return r;
			}
		}
		return null;
	}

	/**
	 * Walks the tree depth first, adding TextView texts in layout order.
	 */
	private static void collect(View v, List<String> texts) {
		if (v instanceof android.widget.TextView) {
			texts.add(((android.widget.TextView) v).getText().toString());
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				collect(((android.view.ViewGroup) v).getChildAt(i), texts);
			}
		}
	}

	private static View shown(Activity a, int id) {
		View v = a.findViewById(id);
		// isShown is false when the view or any parent is not visible.
		if (v == null || !v.isShown()) {
			return null;
		}
		return v;
	}

	/** Taps a button (DialogInterface.BUTTON_POSITIVE, ...) of the app's alert dialog. */
	static void answer(AppRun run, FragmentActivity a, int which) {
		// Waits until any dialog is showing, then taps the button on every AlertDialog fragment
		// present.
		run.waitUntil(() -> alert(a) != null);
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() instanceof android.app.AlertDialog) {
				((android.app.AlertDialog) ((DialogFragment) f).getDialog()).getButton(which).performClick();
			}
		}
		run.idle();
	}

	/**
	 * Plays the user on the card page a web view shows: a card is submitted on the page's form and
	 * the page goes where the gateway sends it (back to the app's return URL), as the web view
	 * would hand that navigation to its client.
	 */
	static void submitCard(AppRun run, android.webkit.WebView page) throws java.io.IOException {
		// Adds the card parameter to the URL the page last loaded, as the form would.
		String url = org.robolectric.Shadows.shadowOf(page).getLastLoadedUrl() + "&card=4000000000000002";
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
		// Redirects are not followed, so the gateway's Location header can be read.
		c.setInstanceFollowRedirects(false);
		String next = c.getHeaderField("Location");
		c.disconnect();
		if (next == null) {
			throw new AssertionError("the card page did not return to the app: " + url);
		}
		// Passes the return URL to the page's client, as the web view would on navigation.
		org.robolectric.Shadows.shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, next);
		run.idle();
	}

	/** The message of the app's alert dialog shown on the activity, or null. */
	static String alert(FragmentActivity a) {
		// Returns the texts of the first showing dialog, one per line; null when none shows.
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null
					&& ((DialogFragment) f).getDialog().isShowing()) {
				List<String> texts = new ArrayList<>();
				collect(((DialogFragment) f).getDialog().getWindow().getDecorView(), texts);
				return String.join("\n", texts);
			}
		}
		return null;
	}
}
