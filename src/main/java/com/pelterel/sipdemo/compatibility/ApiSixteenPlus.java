/*
 * Static helpers matching ApiElevenPlus, but using expanded notification styles: big-picture for
 * messages and big-text for network changes. For calls they use the platform builder or the
 * androidx compat builder, depending on whether a large icon is given. No state is kept, and each
 * method returns a Notification for the caller to post. One more helper detaches a global layout
 * listener from a ViewTreeObserver.
 */
package com.pelterel.sipdemo.compatibility;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewTreeObserver;

import androidx.core.app.NotificationCompat;

import com.pelterel.sipsdk.R;

public class ApiSixteenPlus {

	public static Notification createMessageNotification(Context context,
			int nbUnreadMessages, String displayName, String message,
			Bitmap bm, PendingIntent intent) {
		String title = null;

		if (nbUnreadMessages == 1) {
			String msg = "Unread message from %s";
			title = msg.replace("%s", displayName);
		} else {
			String msg = "%i unread messages";
			title = msg.replace("%i", String.valueOf(nbUnreadMessages));
		}

		// BigPictureStyle is given no picture, only an empty summary text, and the large icon
		// comes from the wrapped builder.
		Notification notif = new Notification.BigPictureStyle(new Notification.Builder(
				context).setContentTitle(title).setContentText(message)

		.setSmallIcon(R.drawable.call_refused_icon).setAutoCancel(true)
				.setDefaults(Notification.DEFAULT_SOUND
						| Notification.DEFAULT_VIBRATE
						| Notification.DEFAULT_LIGHTS)
				.setWhen(System.currentTimeMillis()).setLargeIcon(bm))
				.setSummaryText("").build();

		notif.contentIntent = intent;
		return notif;
	}

	public static Notification createNetworkChangeNotification(
			Context context, int resource, String ticker, String title,
			String firstLine, Bitmap bm, PendingIntent intent) {
		Notification notif = new Notification.BigTextStyle(new Notification.Builder(context)
				.setContentTitle(title).setContentText(firstLine)
				.setSmallIcon(R.drawable.noti_big_icon).setAutoCancel(true)
				.setTicker(ticker).setDefaults(Notification.DEFAULT_SOUND
						| Notification.DEFAULT_VIBRATE
						| Notification.DEFAULT_LIGHTS)
				.setWhen(System.currentTimeMillis()).setLargeIcon(bm))
				.bigText(firstLine).build();

		notif.contentIntent = intent;
		return notif;
	}

	public static Notification createInCallNotification(Context context,
			String title, String message, int icon, Bitmap bm,
			String displayName, PendingIntent intent) {
		Notification mNotification;

		// Without a large icon, the platform builder marks the notification ongoing through
		// setOngoing. With one, the compat builder does not, so ONGOING_EVENT is OR-ed into the
		// flags after building.
		if (bm == null) {

			Notification.Builder builder = new Notification.Builder(context);

			builder.setAutoCancel(false);
			builder.setTicker(title);
			builder.setContentTitle(title);
			builder.setContentText(message);
			builder.setSmallIcon(icon);
			builder.setContentIntent(intent);
			builder.setOngoing(true);
			// -1 has every bit set, so it turns on all defaults (sound, vibration and lights), the
			// same as DEFAULT_ALL.
			builder.setDefaults(-1);

			mNotification = builder.getNotification();
			mNotification.flags |= Notification.FLAG_NO_CLEAR;
		} else {
			NotificationCompat.Builder builder = new NotificationCompat.Builder(
					context);

			mNotification = builder.setLargeIcon(bm).setSmallIcon(icon)
					.setContentTitle(title).setContentText(message)
					.setAutoCancel(false).setDefaults(-1)
					.setWhen(System.currentTimeMillis()).build();
			mNotification.flags |= Notification.FLAG_NO_CLEAR
					| Notification.FLAG_ONGOING_EVENT;
		}

		// This is set again after building, so both branches end with the same PendingIntent on
		// tap, including the compat branch that never passes it to its builder.
		mNotification.contentIntent = intent;
		return mNotification;
	}

	public static void removeGlobalLayoutListener(ViewTreeObserver vto,
			ViewTreeObserver.OnGlobalLayoutListener previousListener) {
		vto.removeOnGlobalLayoutListener(previousListener);
	}
}
