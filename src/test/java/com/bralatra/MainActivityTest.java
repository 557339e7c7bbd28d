/*
 * Robolectric tests that start MainActivity from its launcher intent and check the tabbed rhyme
 * list, the reader intent a row tap builds, the popup menu's share, rate, email and close items,
 * the offline alert and back handling. The static helpers launch, rowNames and tapRow are also
 * used by ReadActivityTest, so it reaches the reader the same way a user does. Helpers that read
 * the list idle the main looper first, so queued list updates have run before any rows are counted
 * or clicked.
 */
package com.bralatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.data.Rhyme;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Expected row names for each tab, in list order; ReadActivityTest indexes into these arrays
	 * too.
	 */
	static final String[] BENGALI = { "আয় আয় চাঁদ মামা", "খোকা ঘুমালো", "আমাদের ছোট নদী" };
	static final String[] ENGLISH = { "Humpty Dumpty", "Baa, Baa, Black Sheep", "Twinkle, Twinkle, Little Star" };

	/** Starts MainActivity from the launcher's intent for this package. */
	static MainActivity launch() {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.bralatra");
		// Checking the launcher intent's component proves the manifest routes the launcher to
		// MainActivity, not only that the class can be built.
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		// setup() takes the activity through create, start and resume, so its views exist and
		// accept clicks.
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	static List<String> rowNames(MainActivity activity) {
		shadowOf(Looper.getMainLooper()).idle();
		ListView listView = (ListView) activity.findViewById(R.id.listView);
		List<String> names = new ArrayList<String>();
		// Only rows that were laid out count as children; all three rows are expected to be
		// present here.
		for (int i = 0; i < listView.getChildCount(); i++) {
			names.add(((TextView) listView.getChildAt(i).findViewById(R.id.nameView)).getText().toString());
		}
		return names;
	}

	static Intent tapRow(MainActivity activity, int position) {
		shadowOf(Looper.getMainLooper()).idle();
		ListView listView = (ListView) activity.findViewById(R.id.listView);
		// The click goes to the row's inner mainLayout view rather than the ListView item; the
		// return value is the next intent the activity started, or null if it started none.
		listView.getChildAt(position).findViewById(R.id.mainLayout).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	private static PopupWindow openMenu(MainActivity activity) {
		activity.findViewById(R.id.menuLayout).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Asserting the popup is showing proves the menu tap opened a new one rather than
		// returning an older window.
		assertTrue(popup.isShowing());
		return popup;
	}

	private static void tapMenuItem(MainActivity activity, int id) {
		PopupWindow popup = openMenu(activity);
		popup.getContentView().findViewById(id).performClick();
		// Each menu item must also dismiss the menu after running its action.
		assertFalse(popup.isShowing());
	}

	@Test
	public void startsOnBengaliTabWithRhymesFromAsset() {
		MainActivity activity = launch();
		assertEquals("Rhymes", ((TextView) activity.findViewById(R.id.titleView)).getText().toString());
		assertTrue(activity.findViewById(R.id.tab1).isSelected());
		assertEquals(List.of(BENGALI), rowNames(activity));
	}

	@Test
	public void tabsSwitchLanguageAndSelection() {
		MainActivity activity = launch();
		activity.findViewById(R.id.tab2).performClick();
		assertTrue(activity.findViewById(R.id.tab2).isSelected());
		assertFalse(activity.findViewById(R.id.tab1).isSelected());
		assertEquals(List.of(ENGLISH), rowNames(activity));

		activity.findViewById(R.id.tab1).performClick();
		assertTrue(activity.findViewById(R.id.tab1).isSelected());
		assertFalse(activity.findViewById(R.id.tab2).isSelected());
		assertEquals(List.of(BENGALI), rowNames(activity));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void rowTapOpensReaderAfterAdThenAtOnce() {
		MainActivity activity = launch();
		activity.findViewById(R.id.tab2).performClick();

		// The interstitial is loaded after start, so this tap goes through it and its close.
		Intent first = tapRow(activity, 2);
		assertEquals(ReadActivity.class.getName(), first.getComponent().getClassName());
		// The reader gets the tab's language name, the tapped position and the whole list for that
		// tab, so it can page through every rhyme.
		assertEquals("english", first.getStringExtra("key_language"));
		assertEquals(2, first.getIntExtra("key_index", -1));
		ArrayList<Rhyme> list = (ArrayList<Rhyme>) first.getSerializableExtra("key_rhyme_list");
		assertEquals(3, list.size());
		assertEquals(ENGLISH[2], list.get(2).getRhymeName());

		Intent second = tapRow(activity, 0);
		assertEquals(0, second.getIntExtra("key_index", -1));
		// getNextStartedActivity consumes each intent it returns, so null here means the second
		// tap started exactly one activity.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void menuSharesRatesEmailsAndCloses() {
		MainActivity activity = launch();

		tapMenuItem(activity, R.id.shareView);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// Only the suffix is checked, because the text in front of the link comes from a string
		// resource.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.bralatra"));

		tapMenuItem(activity, R.id.rateView);
		Intent rate = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=com.bralatra", rate.getDataString());

		tapMenuItem(activity, R.id.emailView);
		Intent email = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, email.getAction());
		assertEquals("mailto:support@rhymes.example", email.getDataString());

		tapMenuItem(activity, R.id.closeView);
		// After the close item, tapping the popup's own content view must dismiss it too, and
		// neither tap may start an activity.
		PopupWindow popup = openMenu(activity);
		popup.getContentView().performClick();
		assertFalse(popup.isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void rateAndEmailOfflineShowNoInternetAlert() {
		MainActivity activity = launch();
		// A null active network makes Utils.isDeviceOnline return false.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);

		for (int id : new int[] { R.id.rateView, R.id.emailView }) {
			// Clearing the recorded dialogs makes each pass check the alert raised by its own tap,
			// not one left from the previous pass.
			ShadowAlertDialog.reset();
			tapMenuItem(activity, id);
			AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(alert.isShowing());
			assertEquals("No internet connection", shadowOf(alert).getTitle().toString());
			assertEquals("Please connect to the internet and try again.", shadowOf(alert).getMessage().toString());
			// Offline, rate and email show the alert instead of starting an activity.
			assertNull(shadowOf(activity).getNextStartedActivity());
		}
	}

	@Test
	public void backFinishesAndDropsMenu() {
		MainActivity activity = launch();
		PopupWindow popup = openMenu(activity);
		// Back must both finish the activity and dismiss the open menu.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		assertFalse(popup.isShowing());
	}
}
