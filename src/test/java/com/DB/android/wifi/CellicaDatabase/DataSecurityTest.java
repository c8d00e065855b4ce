/*
 * Robolectric tests for the application password and the encrypted database. Options are changed
 * by calling the preferences' listeners directly instead of clicking. exitAndStart then quits
 * through the menu, checks that only the encrypted file is left, and starts a new home screen.
 * That new start must ask for the password, decrypt the database and load the forms again.
 */
package com.DB.android.wifi.CellicaDatabase;

import static com.DB.android.wifi.CellicaDatabase.TestApp.edits;
import static com.DB.android.wifi.CellicaDatabase.TestApp.home;
import static com.DB.android.wifi.CellicaDatabase.TestApp.ok;
import static com.DB.android.wifi.CellicaDatabase.TestApp.waitForWorkers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import android.app.AlertDialog;
import android.os.Environment;
import android.preference.ListPreference;
import android.preference.Preference;

import com.DB.android.wifi.CellicaLibrary.CSSUtilities;
import com.DB.android.wifi.CellicaLibrary.DBProfileHandler;
import com.DB.android.wifi.CellicaLibrary.DatabaseHandler;

/** Preferences ▸ Personal ▸ Data Security: the application password asked at the start, the database encrypted at rest. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RunApp.RealTabHost.class, RunApp.RealTabSpec.class})
public class DataSecurityTest {

	@Rule
	public final TestApp app = new TestApp();

	/** A device with its SD card: the app keeps a second database there, which is encrypted too. */
	@Before
	public void sdCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void startAsksForTheApplicationPasswordAndRefusesAWrongOne() throws Exception {
		homeScreen home = home();
		// setup() runs the preference activity's lifecycle, so its preferences and listeners exist
		// before they are looked up.
		AppPreferenceScreen preferences = Robolectric.buildActivity(AppPreferenceScreen.class).setup().get();
		Preference password = preferences.getPreferenceScreen().findPreference("Password");
		password.getOnPreferenceClickListener().onPreferenceClick(password);
		// Item 0 of the password menu is Set Password.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // Set Password
		AlertDialog set = ShadowAlertDialog.getLatestAlertDialog();
		edits(set).get(0).setText("abc");
		ok(set);
		enable(preferences, "encryptdatabase");

		home = exitAndStart(home);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Enter application password", shadowOf(prompt).getTitle().toString());
		edits(prompt).get(0).setText("xyz");
		ok(prompt);
		AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Incorrect Password !", shadowOf(refused).getMessage().toString());
		// While the password is refused, no forms are loaded, whether formNames is still null or
		// empty.
		assertEquals(0, home.formNames == null ? 0 : home.formNames.length);
		// Dismissing the refusal brings the password prompt back for another try.
		ok(refused);
		prompt = ShadowAlertDialog.getLatestAlertDialog();
		edits(prompt).get(0).setText("abc");
		ok(prompt);
		// This waits for decryption and form loading to finish before the forms are read.
		waitForWorkers();
		assertEquals("SampleOrders_Form", home.formNames[0][0]);
		assertEquals("abc", CSSUtilities.getInstance().GetUserPassword()); // read from the decrypted database
	}

	@Test
	public void compressedEncryptedDatabaseOpensAgainWithItsRecords() throws Exception {
		homeScreen home = home();
		// Record 3 is edited first, so the restart must bring back real data, not just the sample.
		ProfileDataScreensTest.saveInGrid("SampleOrders", 3, "Customer", "Northgate Edit");
		AppPreferenceScreen preferences = Robolectric.buildActivity(AppPreferenceScreen.class).setup().get();
		enable(preferences, "encryptdatabase");
		// Compression is switched on together with encryption, so both steps have to undo cleanly
		// on the next start.
		enable(preferences, "databasecompression");

		home = exitAndStart(home);
		waitForWorkers();
		assertEquals("SampleOrders_Form", home.formNames[0][0]);
		// Index 5 holds the Customer value, as in the backup tests.
		assertEquals("Northgate Edit", DBProfileHandler.getRecordData(1, 3, "SampleOrders")[5]);
	}

	private static void enable(AppPreferenceScreen preferences, String key) {
		ListPreference option = (ListPreference) preferences.getPreferenceScreen().findPreference(key);
		// The listener is given "Enable" as the new value, the same value a user would pick.
		option.getOnPreferenceChangeListener().onPreferenceChange(option, "Enable");
		// Only encryption asks for confirmation, which Continue accepts.
		if ("encryptdatabase".equals(key))
			ok(ShadowAlertDialog.getLatestAlertDialog()); // Continue
	}

	/** More ▸ Exit encrypts the database; only the encrypted file is left until the next start decrypts it. */
	private static homeScreen exitAndStart(homeScreen home) throws Exception {
		shadowOf(home).clickMenuItem(home.mnuExit);
		waitForWorkers();
		// The plain database file must be gone after exit.
		assertFalse(new File(DatabaseHandler.DB_PATH + DatabaseHandler.DB_NAME).exists());
		byte[] atRest = Files.readAllBytes(new File(DatabaseHandler.DB_PATH + "_" + DatabaseHandler.DB_NAME).toPath());
		// ISO-8859-1 maps each byte to one character, so this compares the file's raw bytes with
		// the header every plain SQLite file begins with.
		assertFalse(new String(atRest, "ISO-8859-1").startsWith("SQLite format 3"));
		// A fresh home screen stands in for the next start of the app.
		return home();
	}
}
