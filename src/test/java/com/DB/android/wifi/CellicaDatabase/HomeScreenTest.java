/*
 * A single test launches homeScreen and checks that the sample shows in both lists and that a
 * dialog is showing. It also checks that CellicaDatabase.getTypeFace resolves a known font name.
 */
package com.DB.android.wifi.CellicaDatabase;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import android.graphics.Typeface;

/** The start: Application, then homeScreen with the shipped sample in its lists. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RunApp.RealTabHost.class, RunApp.RealTabSpec.class})
public class HomeScreenTest {

	@Test
	public void startsToHomeScreenWithTheSampleAndFonts() {
		homeScreen home = TestApp.home();
		assertTrue(TestApp.names(TestApp.list(home, 0)).contains("SampleOrders_Form"));
		assertTrue(TestApp.names(TestApp.list(home, 1)).contains("SampleOrders"));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		Typeface arial = CellicaDatabase.getTypeFace("Arial");
		assertNotNull(arial);
		// Arial must differ from Typeface.DEFAULT, so falling back to the default fails the test,
		// and an unknown name gives null.
		assertTrue(arial != Typeface.DEFAULT);
		assertNull(CellicaDatabase.getTypeFace("Comic Sans"));
	}
}
