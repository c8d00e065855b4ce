/*
 * Tests how a form's location controls reach the map screens. A long-press context menu or a Go To
 * Map button starts EditableMapActivity or ReadOnlyMapActivity. The test then reads that screen's
 * GoogleMap through SupportMapFragment's async callback and checks its markers. A picked point is
 * checked three ways: as the control's text, in the SampleOrders table, and as a marker position.
 * The address test swaps in the Places shadow for Geocoder, so each lookup returns a fixed list or
 * fails. Each helper idles the main looper after acting, so clicks, dialogs and map callbacks have
 * run before the asserts read them.
 */
package com.DB.android.wifi.CellicaDatabase;

import static com.DB.android.wifi.CellicaDatabase.FormScreenTest.addTab;
import static com.DB.android.wifi.CellicaDatabase.FormScreenTest.column;
import static com.DB.android.wifi.CellicaDatabase.FormScreenTest.control;
import static com.DB.android.wifi.CellicaDatabase.FormScreenTest.open;
import static com.DB.android.wifi.CellicaDatabase.FormScreenTest.press;
import static com.DB.android.wifi.CellicaDatabase.FormScreenTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.AlertDialog;
import android.location.Address;
import android.location.Geocoder;
import android.view.View;

import com.DB.android.wifi.CellicaLibrary.FormHandler;
import com.DB.android.wifi.CellicaLibrary.SyncSettings;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

/** Locations on the form: a point picked on the editable map and saved, stored locations and addresses on the read-only map. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RunApp.RealTabHost.class, RunApp.RealTabSpec.class })
public class FormMapTest {

	@Rule
	public final TestApp app = new TestApp();

	// JUnit runs this after the TestApp rule has set up the app, so the setting applies to the app
	// each test starts with.
	@Before
	public void noInstantUpload() {
		SyncSettings.getInstance().setInstantSync(false);
	}

	/** The host's geocoder in the address test: a name finds the places put in FOUND; another name finds no service. */
	@Implements(Geocoder.class)
	public static class Places {
		/**
		 * Static, so entries put by one test stay for later tests in the same class. A name mapped
		 * to an empty list finds no places, which is not the same as a name that is absent.
		 */
		static final Map<String, List<Address>> FOUND = new HashMap<String, List<Address>>();

		@Implementation
		protected List<Address> getFromLocationName(String name, int max) throws IOException {
			// An absent name fails the way an unreachable geocoding service would; the address
			// test expects the screen to turn this into "Service not available".
			if (!FOUND.containsKey(name))
				throw new IOException("Service not Available");
			return FOUND.get(name);
		}
	}

	/** A long-press on the control, then the item of its context menu with this title. */
	private static void menu(View control, String item) {
		// The long-press opens the control's context menu, which the screen shows as an
		// AlertDialog list.
		control.performLongClick();
		ShadowLooper.idleMainLooper();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// Every item whose text equals the title is clicked, since the loop does not stop at the
		// first match. If no item matches, nothing is clicked.
		for (int i = 0; i < menu.getListView().getCount(); i++)
			if (item.equals(menu.getListView().getItemAtPosition(i).toString()))
				shadowOf(menu).clickOnItem(i);
		// Idled again so the action the item starts has run before the caller looks for its
		// screen.
		ShadowLooper.idleMainLooper();
	}

	/** Waits until the screen's geocoding has answered: the subtitle no longer says "Searching location ..", or ShowMapTask offers a choice. */
	private static String answered(CSSActionBarActivity map) throws InterruptedException {
		// Either condition ends the wait. With two matching places the subtitle stays "Searching
		// location .." and the DLG_2 choice is what appears, as the first record of the address
		// test shows.
		TestApp.waitFor(() -> !map.getSupportActionBar().getSubtitle().toString().startsWith("Searching")
				|| map.getSupportFragmentManager().findFragmentByTag("DLG_2") != null);
		return map.getSupportActionBar().getSubtitle().toString();
	}

	private static GoogleMap map(CSSActionBarActivity screen) {
		// A one-element array, because the anonymous callback can only capture an effectively
		// final local. The slot stays null if idling the looper did not run onMapReady.
		final GoogleMap[] map = new GoogleMap[1];
		((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
			public void onMapReady(GoogleMap m) {
				map[0] = m;
			}
		});
		ShadowLooper.idleMainLooper();
		return map[0];
	}

	private static LatLng marker(CSSActionBarActivity screen) {
		// The first marker only; a map without markers makes get(0) throw.
		return map(screen).getMarkers().get(0).getPosition();
	}

	@Test
	public void pointPickedOnTheMapIsSavedAndShownReadOnly() throws Exception {
		// Location_Field 2 (latitude, longitude), read as a big-endian short
		addTab(1, FormHandler.LOCATION, "Loc_Ship", "ShipRegion", "#0", "#512", "#0");
		FormScreen screen = open("SampleOrders_Form");
		press(screen, "Btn_Edit");
		View location = control(screen.v1, "Loc_Ship");
		// The form is in edit mode first (Btn_Edit), and this menu item opens the editable map.
		menu(location, "Get location from map");
		EditableMapActivity picker = TestApp.next(screen);
		GoogleMap map = map(picker);
		// The map click places a marker and the marker click reports it; the subtitle then reads
		// "52.52, 13.405".
		map.performMapClick(new LatLng(52.52, 13.405));
		map.performMarkerClick(map.getMarkers().get(0));
		assertEquals("52.52, 13.405", answered(picker));
		// Clicking chk_map_location in the latest dialog hands the point back to the form, as the
		// next assert shows on the control's text.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.chk_map_location).performClick();
		assertEquals("52.52, 13.405", text(screen, "Loc_Ship"));
		press(screen, "Btn_New"); // Save
		// The form opened on OrderID 1001, so the saved point lands in that row's ShipRegion
		// column.
		assertEquals("52.52, 13.405", column("select ShipRegion from SampleOrders where OrderID = 1001"));

		menu(location, "Show on map");
		ReadOnlyMapActivity shown = TestApp.next(screen);
		assertEquals("52.52, 13.405", answered(shown));
		assertEquals(13.405, marker(shown).longitude, 0);
	}

	@Test
	public void goToMapShowsTheRecordsLatitudeAndLongitude() throws Exception {
		// Both trailing column names are Freight, so one value serves as latitude and longitude.
		// After Btn_Next the second record's Freight, 11.2, is the marker's position on both axes.
		addTab(1, FormHandler.BUTTON, "Btn_Map", "Map", "Go To Map", "#0", "#0", "#0", "#0", "Freight", "Freight");
		FormScreen screen = open("SampleOrders_Form");
		press(screen, "Btn_Next");
		press(screen, "Btn_Map");
		ReadOnlyMapActivity shown = TestApp.next(screen);
		answered(shown);
		assertEquals(11.2, marker(shown).latitude, 0);
		assertEquals(11.2, marker(shown).longitude, 0);
	}

	private static Address place(String line, double latitude, double longitude) {
		// The choice list shows the address line and the country, e.g. "Porttown Harbour, Germany"
		// for item 1.
		Address a = new Address(Locale.GERMANY);
		a.setAddressLine(0, line);
		a.setCountryName("Germany");
		a.setLatitude(latitude);
		a.setLongitude(longitude);
		return a;
	}

	/** The first record's city matches two places and the user picks one; the second's none; the third's finds no service. */
	@Test
	@Config(shadows = Places.class)
	public void addressIsLookedUpOrItsFailureSaid() throws Exception {
		// Porttown finds two places and so offers a choice. Lakeside finds an empty list, giving
		// "No location found". The third record's city is not in FOUND, so the shadow throws,
		// giving "Service not available".
		Places.FOUND.put("Porttown", Arrays.asList(place("Porttown North", 54.1, 10.2), place("Porttown Harbour", 53.5, 9.9)));
		Places.FOUND.put("Lakeside", new ArrayList<Address>());
		FormScreen screen = open("SampleOrders_Form");
		String[] said = new String[3];
		for (int record = 0; record < 3; record++) {
			menu(control(screen.v1, "Txt_ShipCity"), "Show on map");
			ReadOnlyMapActivity shown = TestApp.next(screen);
			/**
			 * For record 0 this returns while the subtitle still says "Searching location ..",
			 * because the wait ends on the DLG_2 choice.
			 */
			said[record] = answered(shown);
			if (record == 0) {
				AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
				assertEquals("Porttown Harbour, Germany", choice.getListView().getItemAtPosition(1).toString());
				// Picking item 1 puts the marker on Porttown Harbour's 53.5 latitude rather than
				// Porttown North's 54.1.
				shadowOf(choice).clickOnItem(1);
				ShadowLooper.idleMainLooper();
				assertEquals(53.5, marker(shown).latitude, 0);
			}
			press(screen, "Btn_Next");
		}
		assertEquals(Arrays.asList("Searching location ..", "No location found", "Service not available"), Arrays.asList(said));
	}
}
