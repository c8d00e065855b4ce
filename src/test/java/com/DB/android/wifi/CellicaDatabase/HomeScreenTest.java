package com.DB.android.wifi.CellicaDatabase;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

/** The start: Application, then homeScreen with the shipped sample in its lists. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RunApp.RealTabHost.class, RunApp.RealTabSpec.class})
public class HomeScreenTest {

	@Test
	public void startsToHomeScreenWithTheSampleAndFonts() {
		homeScreen home = Robolectric.buildActivity(homeScreen.class).setup().get();
		ShadowLooper.idleMainLooper();

		TabHost tabs = (TabHost) home.findViewById(android.R.id.tabhost);
		assertTrue(rows(tabs.getCurrentView()).contains("SampleOrders_Form"));
		tabs.setCurrentTab(1);
		ShadowLooper.idleMainLooper();
		assertTrue(rows(tabs.getCurrentView()).contains("SampleOrders"));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		Typeface arial = CellicaDatabase.getTypeFace("Arial");
		assertNotNull(arial);
		assertTrue(arial != Typeface.DEFAULT);
		assertNull(CellicaDatabase.getTypeFace("Comic Sans"));
	}

	private static List<String> rows(View tab) {
		ListView list = (ListView) ((ViewGroup) tab).getChildAt(0);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.toptext)).getText().toString());
		return names;
	}
}
