/*
 * Static helpers that drive the messaging screens as a user would, each taking the AppRun that
 * owns the app and waiting on it rather than sleeping. openRooms leads from the launch to the room
 * list and openRoom goes on into one room; send, tapExclamation, tap and confirm then act on what
 * is shown. find is the shared depth-first view search that tap and rowShowing rely on.
 * deviceStorage has to be called before a test saves media, and end stops the receiver's polling
 * before the run is finished.
 */
package com.pelterel.aon.ui.chat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ListView;
import android.widget.TextView;

import com.pelterel.aon.AppRun;
import com.pelterel.aon.R;
import com.pelterel.aon.logic.chat.AonChatReceiver;
import com.pelterel.aon.ui.comm.activity.SecondaryNumberListActivity;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pelterel.aon.ui.comm.FragmentTags;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

/** Steps of the messaging tests, taken as the user takes them. */
public final class ChatFlow {
	/**
	 * Only static members; the class is never instantiated.
	 */
	private ChatFlow() {
	}

	/** From the app's start: the number list, then the SMS button of the number in row. */
	public static ChatRoomListActivity openRooms(AppRun run, int row) {
		run.launch();
		SecondaryNumberListActivity list = run.follow(SecondaryNumberListActivity.class);
		ListView numbers = (ListView) list.findViewById(R.id.secondary_number_list);
		// getChildAt sees only the rows laid out so far, and the list may fill after the activity
		// opens, so this waits for at least row + 1 children; for row 0 that is one child.
		run.waitUntil(() -> numbers.getChildCount() > row);
		numbers.getChildAt(row).findViewById(R.id.secondary_number_sms_btn).performClick();
		return run.follow(ChatRoomListActivity.class);
	}

	/** Taps the room in row of the room list (below the "new message" row). */
	public static ChatDetailsActivity openRoom(AppRun run, ChatRoomListActivity rooms, int row) {
		ListView list = (ListView) rooms.findViewById(R.id.chat_room_list_listview);
		// Child 0 is the "new message" row, so room row r is child r + 1; row 0 waits for two
		// children and clicks child 1.
		run.waitUntil(() -> list.getChildCount() > row + 1);
		list.getChildAt(row + 1).performClick();
		ChatDetailsActivity details = run.follow(ChatDetailsActivity.class);
		ListView chats = (ListView) details.findViewById(R.id.chat_details_listview);
		// Returns only once the details list has an adapter and at least one drawn row, so callers
		// can read the messages at once.
		run.waitUntil(() -> chats.getAdapter() != null && chats.getChildCount() > 0);
		return details;
	}

	/** Types a message and taps Send. */
	public static void send(AppRun run, Activity details, String text) {
		((TextView) details.findViewById(R.id.chat_details_enter_message)).setText(text);
		details.findViewById(R.id.chat_details_send_button).performClick();
		// Lets the work queued by the Send click run before the caller checks the server or the
		// screen.
		run.idle();
	}

	/** Taps the mark of the message that was not sent. */
	public static void tapExclamation(AppRun run, Activity details) {
		ListView chats = (ListView) details.findViewById(R.id.chat_details_listview);
		// A one-element array, because the lambda below cannot assign a local variable; it carries
		// the found mark out of the wait.
		View[] mark = new View[1];
		run.waitUntil(() -> {
			for (int i = 0; i < chats.getChildCount(); i++) {
				View m = chats.getChildAt(i).findViewById(R.id.message_exclamation_img);
				if (m != null && m.getVisibility() == View.VISIBLE) {
					mark[0] = m;
					return true;
				}
			}
			return false;
		});
		// The wait above fills mark[0] when it finds a visible mark in one of the shown rows.
		mark[0].performClick();
		run.idle();
	}

	/** Taps the first shown view whose text is text (or whose child shows it). */
	public static void tap(Activity activity, String text) {
		// Searches only the activity's own window; a dialog has a window of its own, so its texts
		// are not found here.
		View v = find(activity.getWindow().getDecorView(), text);
		if (v == null) {
			// The message lists what was visible, so a failure shows what the screen held instead.
			throw new AssertionError("no \"" + text + "\" in " + AppRun.visibleTexts(activity));
		}
		v.performClick();
	}

	/** The shown row of the list that shows text. */
	public static View rowShowing(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			// Returns the row itself, not the clickable view that find yields, so callers can look
			// up other views inside that row.
			if (find(list.getChildAt(i), text) != null) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row shows \"" + text + "\"");
	}

	/**
	 * Depth-first, in child order, with exact text match; a view that is not VISIBLE is skipped
	 * together with its whole subtree. The result is the matching TextView or its nearest
	 * clickable ancestor, or null when nothing matches.
	 */
	private static View find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		// contentEquals compares characters with any CharSequence, so styled (spanned) text still
		// matches its plain string.
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			View c = v;
			// A label inside a row is often not clickable itself, so this climbs to the nearest
			// clickable ancestor; if there is none, the climb stops at the root, whose parent is
			// not a View, and the root is returned.
			while (!c.isClickable() && c.getParent() instanceof View) {
				c = (View) c.getParent();
			}
			return c;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The alert the activity shows (the app's AlertDialogFragment). */
	public static AlertDialog alert(AppRun run, FragmentActivity activity) {
		run.waitUntil(() -> {
			// The fragment can exist before its dialog is created or shown, so the wait checks for
			// a dialog that is showing, not just for the fragment tagged FragmentTags.AlertDialog.
			Fragment f = activity.getSupportFragmentManager().findFragmentByTag(FragmentTags.AlertDialog.name());
			return f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null
					&& ((DialogFragment) f).getDialog().isShowing();
		});
		// Looked up again after the wait; the cast assumes the fragment's dialog is an
		// AlertDialog.
		return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
				.findFragmentByTag(FragmentTags.AlertDialog.name())).getDialog();
	}

	public static String alertMessage(AppRun run, FragmentActivity activity) {
		// Robolectric's shadow keeps the message set on the dialog; String.valueOf turns a missing
		// message into "null" instead of throwing.
		return String.valueOf(shadowOf(alert(run, activity)).getMessage());
	}

	/** Answers the activity's alert with its positive button. */
	public static void confirm(AppRun run, FragmentActivity activity) {
		// Clicks the positive button, then idles so the handlers it triggers have run when this
		// returns.
		alert(run, activity).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run.idle();
	}

	/**
	 * The device's storage as on a phone: the public media folders in the external storage, a
	 * media store that files media there, and the type of a photo file known.
	 */
	public static void deviceStorage() {
		// Puts the external storage root at the parent of the public Documents folder, so the
		// folders that getExternalStoragePublicDirectory returns lie inside it.
		ShadowEnvironment.setExternalStorageDirectory(
				Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getParentFile().toPath());
		// Registers MediaStoreStandIn under MediaStore.AUTHORITY, so the app's content resolver
		// calls to the media store reach it.
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
		// Registers "jpg", so looking up a photo's type by its extension gives "image/jpeg".
		shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg");
	}

	/** The app's message receiver is polling the server. */
	public static void waitReceiving(AppRun run) {
		// Waits until the receiver reports that polling has started, so messages sent or queued
		// afterwards are handled.
		run.waitUntil(() -> AonChatReceiver.getInstance(run.app).isStartedReceiveMessage());
	}

	/** Ends the run; the message polling threads end too, as with the app's process. */
	public static void end(AppRun run) {
		// Polling is stopped first, using the same run.app the receiver was obtained with, and
		// only then is the run finished.
		AonChatReceiver.getInstance(run.app).stopReceiveMessage();
		run.finish();
	}
}
