/*
 * Robolectric tests of ReadActivity, the pager that shows one rhyme per page. Most tests reach it
 * as a user would: open launches MainActivity, picks a tab, taps a row and replays the intent that
 * tap started into a new ReadActivity; one test builds the intent by hand with a single rhyme. The
 * tests check page text, the position counter, prev and next visibility, the popup name list, the
 * back image, and the interstitial shown on each fourth counted action. Because Constants.CLICKED
 * is a static shared by every test in the process, the ad test resets it before counting.
 */
package com.bralatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.data.Rhyme;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.utils.Constants;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReadActivityTest {

	/** Opens the reader the way MainActivity does, from a tap on a row of the given tab. */
	private static ReadActivity open(int tab, int row) {
		MainActivity main = MainActivityTest.launch();
		main.findViewById(tab).performClick();
		return start(MainActivityTest.tapRow(main, row));
	}

	private static ReadActivity start(Intent intent) {
		ReadActivity activity = Robolectric.buildActivity(ReadActivity.class, intent).setup().get();
		// Idling after setup lets any work posted during setup finish before a test inspects pages
		// or buttons.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The page that the pager shows now. */
	private static View page(ReadActivity activity) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View child = pager.getChildAt(i);
			// The pager keeps its pages side by side and scrolls between them, so the current page
			// is the child whose left edge matches scrollX; with pages 480 pixels wide, item 2
			// starts at 960 and is current when scrollX is 960.
			if (child.getLeft() == pager.getScrollX()) {
				return child;
			}
		}
		// Reaching here means no child lines up with the scroll position.
		throw new AssertionError("no page at " + pager.getScrollX());
	}

	private static void click(ReadActivity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void assertPage(ReadActivity activity, int index, String counter) {
		assertEquals(index, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
		// The counter sits outside the pages, so it is read from the content root; it shows the
		// one-based position over the total, so item 2 of 3 reads "3 / 3".
		assertEquals(counter, text(activity.findViewById(android.R.id.content), R.id.countView));
	}

	@Test
	public void showsTappedRhymeWithWriterAndCounter() {
		ReadActivity activity = open(R.id.tab1, 2);
		View page = page(activity);
		assertEquals(MainActivityTest.BENGALI[2], text(page, R.id.nameView));
		assertTrue(text(page, R.id.rhymeView).startsWith("আমাদের ছোট নদী চলে বাঁকে বাঁকে"));
		assertEquals("- রবীন্দ্রনাথ ঠাকুর", text(page, R.id.writerView));
		assertPage(activity, 2, "3 / 3");

		((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(0);
		assertPage(activity, 0, "1 / 3");
	}

	@Test
	public void writerLineFallsBackToUnknownAndIsHiddenForEnglish() {
		View bengali = page(open(R.id.tab1, 0));
		// The first Bengali rhyme gets the "- Unknown" fallback instead of a writer name.
		assertEquals("- Unknown", text(bengali, R.id.writerView));

		View english = page(open(R.id.tab2, 2));
		assertEquals(MainActivityTest.ENGLISH[2], text(english, R.id.nameView));
		// English pages hide the writer line with GONE, so it takes no space.
		assertEquals(View.GONE, english.findViewById(R.id.writerView).getVisibility());
	}

	@Test
	public void prevAndNextMoveOnePageAndHideAtTheEnds() {
		ReadActivity activity = open(R.id.tab1, 0);
		View prev = activity.findViewById(R.id.prevButton);
		View next = activity.findViewById(R.id.nextButton);
		// On the first page only next is visible; on the last page only prev is.
		assertEquals(View.GONE, prev.getVisibility());
		assertEquals(View.VISIBLE, next.getVisibility());

		click(activity, R.id.nextButton);
		assertPage(activity, 1, "2 / 3");
		assertEquals(View.VISIBLE, prev.getVisibility());
		assertEquals(View.VISIBLE, next.getVisibility());

		click(activity, R.id.nextButton);
		assertPage(activity, 2, "3 / 3");
		assertEquals(View.GONE, next.getVisibility());

		click(activity, R.id.prevButton);
		assertPage(activity, 1, "2 / 3");
	}

	@Test
	public void singleRhymeHidesBothButtons() {
		Rhyme rhyme = new Rhyme();
		rhyme.setRhymeName("One");
		rhyme.setRhyme("Only");
		// With one rhyme the first and last page coincide, so both buttons are expected to be
		// hidden.
		rhyme.setWriter("");
		ArrayList<Rhyme> list = new ArrayList<Rhyme>();
		list.add(rhyme);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReadActivity.class)
				.putExtra("key_language", "bengali").putExtra("key_rhyme_list", list);
		ReadActivity activity = start(intent);
		assertEquals(View.GONE, activity.findViewById(R.id.prevButton).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.nextButton).getVisibility());
		assertPage(activity, 0, "1 / 1");
	}

	private static ListView openNameList(ReadActivity activity) {
		click(activity, R.id.menuButton);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView listView = (ListView) popup.getContentView().findViewById(R.id.listView);
		// The popup's list is measured and laid out by hand so its rows exist as children for
		// getChildAt; 800 pixels of height leaves room for all three rows.
		listView.measure(0, 0);
		listView.layout(0, 0, 480, 800);
		return listView;
	}

	@Test
	public void nameListJumpsToTappedRhyme() {
		ReadActivity activity = open(R.id.tab1, 0);
		ListView listView = openNameList(activity);
		assertEquals(3, listView.getChildCount());
		assertEquals(MainActivityTest.BENGALI[2], text(listView.getChildAt(2), R.id.nameView));

		listView.getChildAt(2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Tapping a name must close the popup as well as move the pager.
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		assertPage(activity, 2, "3 / 3");
	}

	@Test
	public void backImageFinishes() {
		ReadActivity activity = open(R.id.tab1, 1);
		click(activity, R.id.imageView);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void everyFourthCountedActionShowsLoadedInterstitial() throws Exception {
		ReadActivity activity = open(R.id.tab1, 0);
		Field field = ReadActivity.class.getDeclaredField("interstitial");
		field.setAccessible(true);
		// Reflection reads the private interstitial so the test can replace its listener.
		InterstitialAd interstitial = (InterstitialAd) field.get(activity);
		final int[] shown = { 0 };
		// Counts shows and, unlike the app's listener, loads no new ad.
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				shown[0]++;
			}
		});
		// Other tests may have left the shared counter nonzero, which would shift when the fourth
		// action falls.
		Constants.CLICKED = 0;

		click(activity, R.id.nextButton);
		click(activity, R.id.nextButton);
		click(activity, R.id.prevButton);
		// After the reset, next, next and prev bring the counter to 3, so no ad has shown yet.
		assertEquals(0, shown[0]);
		openNameList(activity).getChildAt(0).performClick();
		// The name tap is the fourth counted action; show() only calls onAdClosed when the ad is
		// loaded, so a count of 1 proves the ad was loaded and shown exactly once.
		assertEquals(1, shown[0]);
	}
}
