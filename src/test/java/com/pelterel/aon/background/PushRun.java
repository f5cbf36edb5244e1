/*
 * Runs the services the app asked Android to start and delivers Firebase push and token intents to
 * whichever service the manifest resolves for com.google.firebase.MESSAGING_EVENT. processStarts
 * recreates the app and runs the push registration services it started. push and newToken build
 * the intent, resolve its owning service through the package manager and hand it to run. run picks
 * the IntentService or plain Service lifecycle.
 */
package com.pelterel.aon.background;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.pelterel.aon.FCMRetryService;
import com.pelterel.aon.FCM.MyFirebaseMessagingService;

import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * Plays what Android and the push network do for the app's background parts: runs the services
 * the app started, and delivers a push or a new token the way Firebase does (to the service that
 * owns com.google.firebase.MESSAGING_EVENT in the manifest).
 */
final class PushRun {
	private PushRun() {
	}

	/** Runs the services of the given classes that the app has started; others are dropped. */
	@SafeVarargs
	static int runStarted(Application app, Class<? extends Service>... classes) {
		List<Class<? extends Service>> wanted = Arrays.asList(classes);
		int ran = 0;
		Intent next;
		// Drains Robolectric's queue of started services until it is empty; services started while
		// one runs join the queue and are handled in the same loop, and intents for classes not
		// asked for are consumed and dropped.
		while ((next = shadowOf(app).getNextStartedService()) != null) {
			for (Class<? extends Service> cls : wanted) {
				if (next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName())) {
					run(cls, next);
					ran++;
				}
			}
		}
		// Zero means none of the wanted services was started.
		return ran;
	}

	@SuppressWarnings("unchecked")
	private static void run(Class<? extends Service> cls, Intent intent) {
		// An IntentService gets its work done through handleIntent; any other service gets
		// onStartCommand with flags 0 and start id 1.
		if (IntentService.class.isAssignableFrom(cls)) {
			Robolectric.buildIntentService((Class<? extends IntentService>) cls, intent).create().handleIntent();
		} else {
			Robolectric.buildService(cls, intent).create().startCommand(0, 1);
		}
	}

	/**
	 * The process of the signed-in user starts anew: what was started before it goes, the app is
	 * created, and the services it starts (push registration) run.
	 */
	static void processStarts(Application app) {
		// Services left from before are cleared so that only what onCreate starts gets run.
		shadowOf(app).clearStartedServices();
		app.onCreate();
		runStarted(app, FCMRetryService.class, MyFirebaseMessagingService.class);
	}

	/** A push message with the given data, as Firebase delivers it. */
	static void push(Application app, String... keyValues) {
		Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
		Bundle extras = new Bundle();
		// Every push carries a from field as Firebase messages do; a caller key of the same name
		// overwrites it, and keyValues are read in pairs, so push(app, "type", "popImg") yields
		// extras from and type.
		extras.putString("from", "push-sender");
		for (int i = 0; i < keyValues.length; i += 2) {
			extras.putString(keyValues[i], keyValues[i + 1]);
		}
		intent.putExtras(extras);
		deliver(app, intent);
	}

	/** Firebase gives the app a new token (the stand-in takes NEW_TOKEN at the same service). */
	static void newToken(Application app, String token) {
		Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
		// The owner is resolved while the action is still MESSAGING_EVENT and only then switched
		// to NEW_TOKEN, so the token goes to the same service that receives pushes.
		ResolveInfo owner = app.getPackageManager().resolveService(intent, 0);
		intent.setAction("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", token);
		try {
			run(Class.forName(owner.serviceInfo.name).asSubclass(Service.class), intent);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void deliver(Application app, Intent intent) {
		ResolveInfo owner = app.getPackageManager().resolveService(intent, 0);
		// Fails with the action named when the manifest declares no service for it.
		if (owner == null) {
			throw new AssertionError("no service owns " + intent.getAction());
		}
		try {
			run(Class.forName(owner.serviceInfo.name).asSubclass(Service.class), intent);
		} catch (ClassNotFoundException e) {
			// The class name comes from the manifest; a missing class is rethrown unchecked so
			// callers need no throws clause.
			throw new IllegalStateException(e);
		}
	}
}
