/*
 * Static helpers with no shared state that build notifications through Notification.Builder and
 * getNotification, plus one that copies text to the clipboard. Each builder sets the title, text,
 * icons and the current time, and the caller still has to post the returned Notification. Message
 * and network notifications cancel on tap and use the default sound, vibration and lights, while
 * the in-call one stays ongoing and cannot be cleared.
 */
package com.pelterel.sipdemo.compatibility;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;

import com.pelterel.sipsdk.R;

public class ApiElevenPlus {

	public static Notification createMessageNotification(Context context,
			int nbUnreadMessages, String displayName, String message,
			Bitmap bm, PendingIntent intent) {
		String title = null;

		// A count of 1 names the sender, and any other count, 0 included, puts the number in the
		// title: 3 gives "3 unread messages".
		if (nbUnreadMessages == 1) {
			String msg = "Unread message from %s";
			title = msg.replace("%s", displayName);
		} else {
			String msg = "%i unread messages";
			title = msg.replace("%i", String.valueOf(nbUnreadMessages));
		}

		Notification notif = new Notification.Builder(context)
				.setContentTitle(title).setContentText(message)

				.setSmallIcon(R.drawable.call_refused_icon).setAutoCancel(true)
				.setDefaults(Notification.DEFAULT_SOUND
						| Notification.DEFAULT_VIBRATE
						| Notification.DEFAULT_LIGHTS)
				.setWhen(System.currentTimeMillis()).setLargeIcon(bm)
				.getNotification();

		// contentIntent is set on the built object rather than through the builder, so tapping the
		// notification fires the given PendingIntent.
		notif.contentIntent = intent;
		return notif;
	}

	public static Notification createNetworkChangeNotification(
			Context context, int resource, String ticker, String title,
			String firstLine, Bitmap bm, PendingIntent intent) {
		Notification notif = new Notification.Builder(context)
				.setContentTitle(title).setContentText(firstLine)
				.setSmallIcon(R.drawable.noti_big_icon).setAutoCancel(true)
				.setTicker(ticker).setDefaults(Notification.DEFAULT_SOUND
						| Notification.DEFAULT_VIBRATE
						| Notification.DEFAULT_LIGHTS)
				.setWhen(System.currentTimeMillis()).setLargeIcon(bm)
				.getNotification();

		notif.contentIntent = intent;
		return notif;
	}

	public static Notification createInCallNotification(Context context,
			String title, String message, int icon, Bitmap bm,
			String displayName, PendingIntent intent) {

		Notification mNotification;
		// The display name and large icon are used only when both are present; otherwise the title
		// is shown and no large icon is set.
		if (displayName != null && bm != null) {
			mNotification = new Notification.Builder(context)
					.setContentTitle(displayName).setContentText(message)
					.setSmallIcon(icon).setAutoCancel(false)
					.setWhen(System.currentTimeMillis()).setLargeIcon(bm)
					.getNotification();
		} else {
			mNotification = new Notification.Builder(context)
					.setContentTitle(title).setContentText(message)

					.setSmallIcon(icon).setAutoCancel(false)
					.setWhen(System.currentTimeMillis())
					.getNotification()
					;

		}

		mNotification.contentIntent = intent;
		// Assigning flags replaces whatever the builder set, leaving only ongoing and no-clear, so
		// the user cannot swipe it away.
		mNotification.flags = Notification.FLAG_ONGOING_EVENT
				| Notification.FLAG_NO_CLEAR;

		return mNotification;
	}

	public static void copyTextToClipboard(Context context, String text) {
		ClipboardManager cm = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = ClipData
				.newPlainText("Message", text);
		cm.setPrimaryClip(clip);
	}

}
