package com.DB.android.wifi.CellicaDatabase;

import static com.DB.android.wifi.CellicaDatabase.BackupManagerTest.row;
import static com.DB.android.wifi.CellicaDatabase.BackupManagerTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;

/** homeScreen's Template Manager, Preferences and Sort. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RunApp.RealTabHost.class, RunApp.RealTabSpec.class})
public class HomeMenuTest {

	@Before
	@After
	public void freshStart() throws Exception {
		BackupManagerTest.resetApp();
	}

	@Test
	public void templateManagerListsShowsAndDeletesTheTemplates() {
		homeScreen home = start();
		ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
		drawer.performItemClick(null, 1, 1); // Template Manager
		TemplateManagerScreen templates = Robolectric.buildActivity(TemplateManagerScreen.class, shadowOf(home).getNextStartedActivity())
				.setup().get();
		ListView list = templates.TemplateList;
		assertEquals("SampleOrders_Form\nProfile : SampleOrders\nPage(s) : 1\n", texts(row(list, 0)));

		list.performItemClick(null, 0, 0);
		assertEquals("Title : SampleOrders_Form\nProfile : SampleOrders\nOrientation : Portrait\nPage(s) : 1",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // Delete
		assertEquals(0, list.getAdapter().getCount());
		List<Intent> sent = shadowOf(templates.getApplication()).getBroadcastIntents();
		assertEquals(22, sent.get(sent.size() - 1).getShortExtra("Action", (short) 0));

		templates.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		homeScreen back = Robolectric.buildActivity(homeScreen.class, shadowOf(templates).getNextStartedActivity()).setup().get();
		ShadowLooper.idleMainLooper();
		assertEquals(0, list(back, 0).size());
	}

	@Test
	public void preferencesItemOpensThePreferences() {
		homeScreen home = start();
		shadowOf(home).clickMenuItem(home.mnuChangePreferences);
		assertEquals(AppPreferenceScreen.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertTrue(home.isFinishing());
	}

	@Test
	public void sortReordersTheListsAndModifiedDateCanBeChosenBack() {
		homeScreen home = start();
		assertEquals("[SampleOrders, OrderDetails]", sortBy(home, 2).toString()); // Names Z-A
		assertEquals("[OrderDetails, SampleOrders]", sortBy(home, 1).toString()); // Names A-Z
		assertEquals("[SampleOrders, OrderDetails]", sortBy(home, 0).toString()); // Modified Date: as stored
	}

	private static homeScreen start() {
		homeScreen home = Robolectric.buildActivity(homeScreen.class).setup().get();
		ShadowLooper.idleMainLooper();
		return home;
	}

	/** Picks a choice of More ▸ Sort and answers the profile names as the PROFILES tab lists them. */
	private static List<String> sortBy(homeScreen home, int choice) {
		shadowOf(home).clickMenuItem(home.mnuSort);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
		return list(home, 1);
	}

	private static List<String> list(homeScreen home, int tab) {
		TabHost tabs = (TabHost) home.findViewById(android.R.id.tabhost);
		tabs.setCurrentTab(tab);
		ListView list = (ListView) ((ViewGroup) tabs.getCurrentView()).getChildAt(0);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add(((android.widget.TextView) row(list, i).findViewById(R.id.toptext)).getText().toString());
		return names;
	}
}
