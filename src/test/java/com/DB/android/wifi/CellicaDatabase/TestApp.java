package com.DB.android.wifi.CellicaDatabase;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.DB.android.wifi.CellicaLibrary.DatabaseHandler;
import com.DB.android.wifi.CellicaLibrary.FormHandler;
import com.DB.android.wifi.CellicaLibrary.SyncSettings;

/**
 * What the screen tests share. As a rule ({@code @Rule public final TestApp app = new TestApp();}) each test
 * runs as a new process of the app; the rest starts screens as Android does, reads what they show and waits
 * for the app's worker threads.
 */
public class TestApp extends ExternalResource {

	@Override
	protected void before() {
		newProcess();
	}

	@Override
	protected void after() {
		newProcess();
	}

	/** Robolectric keeps static fields between tests: the singletons go that hold the last test's context, database and values. */
	static void newProcess() {
		DatabaseHandler.getInstance().releaseDatabaseInstance();
		try {
			Field settings = SyncSettings.class.getDeclaredField("syncSettings");
			settings.setAccessible(true);
			settings.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		SyncDialog.syncDialogInstance = null;
		homeScreen.selectedTab = null;
		FormHandler.clearJumpInfo();
	}

	/** The app's start screen. */
	static homeScreen home() {
		homeScreen home = Robolectric.buildActivity(homeScreen.class).setup().get();
		ShadowLooper.idleMainLooper();
		return home;
	}

	/** Starts the activity the intent names. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T start(Intent intent) throws Exception {
		Activity a = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
				.setup().get();
		ShadowLooper.idleMainLooper();
		return (T) a;
	}

	/** Starts the activity that this one started last. */
	static <T extends Activity> T next(Activity from) throws Exception {
		return start(shadowOf(from).getNextStartedActivity());
	}

	/** The list of homeScreen's tab (0 FORMS, 1 PROFILES). */
	static ListView list(homeScreen home, int tab) {
		TabHost tabs = (TabHost) home.findViewById(android.R.id.tabhost);
		tabs.setCurrentTab(tab);
		ShadowLooper.idleMainLooper();
		return (ListView) ((ViewGroup) tabs.getCurrentView()).getChildAt(0);
	}

	/** The names the list's entries show. */
	static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add(((TextView) row(list, i).findViewById(R.id.toptext)).getText().toString());
		return names;
	}

	/** Taps the entry of that name in homeScreen's tab, and answers the screen it started. */
	static Intent tap(homeScreen home, int tab, String name) {
		ListView list = list(home, tab);
		int at = names(list).indexOf(name);
		list.performItemClick(row(list, at), at, at);
		return shadowOf(home).getNextStartedActivity();
	}

	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	static <T> List<T> views(View v, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(v))
			found.add(type.cast(v));
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			found.addAll(views(((ViewGroup) v).getChildAt(i), type));
		return found;
	}

	/** The texts of the view's TextViews, one a line. */
	static String texts(View root) {
		StringBuilder out = new StringBuilder();
		for (TextView t : views(root, TextView.class))
			out.append(t.getText()).append('\n');
		return out.toString();
	}

	static String texts(Dialog dialog) {
		return texts(dialog.getWindow().getDecorView());
	}

	static List<EditText> edits(Dialog dialog) {
		return views(dialog.getWindow().getDecorView(), EditText.class);
	}

	/** The dialog shown last, once the main looper has run. */
	static AlertDialog dialog() {
		ShadowLooper.idleMainLooper();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void ok(AlertDialog dialog) {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Lets the main looper run until the condition holds; a real thread or socket answers in its time, within a minute. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 60000; !condition.getAsBoolean(); Thread.sleep(10)) {
			ShadowLooper.idleMainLooper();
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
		}
	}

	/**
	 * The screens save, load, export and encrypt on their own threads (unnamed, as Thread-n) and report back to the
	 * main looper: waits for each to end, within a minute, and lets the main looper run what they posted.
	 */
	static void waitForWorkers() throws InterruptedException {
		boolean waited = true;
		for (int round = 0; waited && round < 10; round++) {
			waited = false;
			ShadowLooper.idleMainLooper();
			for (Thread t : Thread.getAllStackTraces().keySet())
				if (t.isAlive() && t.getName().startsWith("Thread-")) {
					t.join(60000);
					if (t.isAlive())
						throw new AssertionError(t + " still runs");
					waited = true;
				}
		}
		ShadowLooper.idleMainLooper();
	}
}
