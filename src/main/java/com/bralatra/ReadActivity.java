/*
 * Pages through the rhyme list passed from MainActivity, one rhyme per ViewPager page, starting at
 * the passed index. The index field is the shared position: swipes, the prev and next buttons, and
 * picks from a title-list popup all move it, along with the "n / total" counter and the button
 * visibility. The prev and next buttons and popup picks also count toward a counter in Constants,
 * and every fourth count shows an interstitial if one is loaded. A new ad is requested after each
 * close. Pages show the writer, or a placeholder string, except when the language is "english".
 */
package com.bralatra;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.data.Rhyme;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.utils.Constants;
import com.utils.Utils;

import java.util.ArrayList;

public class ReadActivity extends Activity implements OnClickListener {

	private Typeface fontTitle;
	/**
	 * Zero-based current page; it starts from "key_index" (default 0) and is kept current by
	 * onPageSelected, the buttons and the popup list.
	 */
	private int index;
	private TextView countView;
	private PopupWindow menuPopupWindow;
	private LinearLayout parentLayout;

	private Button menuButton;

	private InterstitialAd interstitial;

	private RhymeAdapter rhymeAdapter;
	private ArrayList<Rhyme> items;
	private String language;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_read);

		fontTitle = Typeface.createFromAsset(getAssets(), "fonts/Epifania.ttf");

		index = getIntent().getIntExtra("key_index", 0);
		// This needs the list extra set by MainActivity.navigateToDetails, because items is used
		// without a null check from here on.
		items = (ArrayList<Rhyme>) getIntent().getSerializableExtra("key_rhyme_list");
		language = getIntent().getStringExtra("key_language");

		prevButton = (Button) findViewById(R.id.prevButton);
		prevButton.setOnClickListener(this);

		nextButton = (Button) findViewById(R.id.nextButton);
		nextButton.setOnClickListener(this);

		countView = (TextView) findViewById(R.id.countView);
		countView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Epifania.ttf"), Typeface.BOLD);
		// For example, index 0 with 12 items shows "1 / 12".
		countView.setText((index + 1) + " / " + items.size());

		pager = (ViewPager) findViewById(R.id.pager);
		adapter = new EfficientAdapter(this);
		rhymeAdapter = new RhymeAdapter(this);

		adView = (AdView) findViewById(R.id.adView);
		Utils.showAd(adView, this);

		pager.setAdapter(adapter);
		// The buttons are set from the starting index before any page-change callback arrives.
		updateButtonVisibility();
		// Posting defers the jump until after onCreate finishes. The listener registered below is
		// therefore already in place, and when index is not 0 its onPageSelected refreshes the
		// counter and buttons.
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				pager.setCurrentItem(index, true);
			}
		});

		pager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				index = position;
				countView.setText((index + 1) + " / " + items.size());
				Log.i("DREG", " Index =" + index);
				updateButtonVisibility();
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		parentLayout = (LinearLayout) findViewById(R.id.parentLayout);
		menuButton = (Button) findViewById(R.id.menuButton);
		menuButton.setOnClickListener(this);

		findViewById(R.id.imageView).setOnClickListener(this);

		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(getResources().getString(R.string.interestitial_ad_id));

		// Here the close only reloads an ad, because navigation does not wait on the interstitial
		// in this screen.
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				requestNewInterstitial();
			}
		});
		requestNewInterstitial();

	}

	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest);
	}

	private Button prevButton;
	private Button nextButton;
	private ViewPager pager;
	private EfficientAdapter adapter;
	private AdView adView;

	/**
	 * For example, with 5 items, index 0 hides prev and index 4 hides next, and a single item
	 * hides both.
	 */
	private void updateButtonVisibility() {
		if (index == 0) {
			prevButton.setVisibility(View.GONE);
		} else {
			prevButton.setVisibility(View.VISIBLE);
		}

		if (index >= items.size() - 1) {
			nextButton.setVisibility(View.GONE);
		} else {
			nextButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Menu Options
	 */
	public void showMenuPopup() {

		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// The popup is rebuilt on each call but reuses rhymeAdapter, so its rows always reflect
		// items.
		View popupView = layoutInflater.inflate(R.layout.popup_menu_rhyme, null);
		menuPopupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		ListView listView = (ListView) popupView.findViewById(R.id.listView);
		listView.setAdapter(rhymeAdapter);

		menuPopupWindow.showAtLocation(parentLayout, Gravity.RIGHT, 0, 0);

		popupView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				menuPopupWindow.dismiss();
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (menuPopupWindow != null && menuPopupWindow.isShowing()) {
			menuPopupWindow.dismiss();
		}
	}

	/**
	 * Builds each page anew in instantiateItem and removes it in destroyItem. The page view itself
	 * is the key object, which is why isViewFromObject compares identity.
	 */
	class EfficientAdapter extends PagerAdapter {
		private LayoutInflater inflater;
		private Context context;

		public EfficientAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		ViewHolder holder;

		@Override
		public Object instantiateItem(final ViewGroup container, final int position) {

			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View convertView = inflater.inflate(R.layout.row_rhyme_details, container, false);

			Rhyme item = items.get(position);

			TextView rhymeView = (TextView) convertView.findViewById(R.id.rhymeView);
			rhymeView.setText(item.getRhyme());
			rhymeView.setTypeface(null, Typeface.BOLD_ITALIC);

			TextView nameView = (TextView) convertView.findViewById(R.id.nameView);
			nameView.setText(item.getRhymeName());
			nameView.setTypeface(null, Typeface.BOLD_ITALIC);

			TextView writerView = (TextView) convertView.findViewById(R.id.writerView);
			writerView.setTypeface(null, Typeface.BOLD_ITALIC);

			RelativeLayout writerLayout = (RelativeLayout) convertView.findViewById(R.id.writerLayout);
			if (language.equalsIgnoreCase("english")) {
				writerView.setVisibility(View.GONE);
			} else {
				// TextUtils.isEmpty treats null and "" alike, so both show the unknown-writer
				// string after the dash.
				if (TextUtils.isEmpty(item.getWriter())) {
					writerView.setText("- " + getResources().getString(R.string.unknown_writter));
				} else {
					writerView.setText("- " + item.getWriter());
				}
			}

			// The page must be added to the container here, because the pager expects
			// instantiateItem to attach the view it returns.
			container.addView(convertView);

			return convertView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		class ViewHolder {
			ImageView imageView;
		}

	}

	/**
	 * Lists the rhyme titles inside the popup so the reader can jump to any rhyme.
	 */
	public class RhymeAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context context;

		public RhymeAdapter(Context context) {

			mInflater = LayoutInflater.from(context);
			this.context = context;
		}

		public long getItemId(int position) {
			return 0;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		class ViewHolder {
			TextView nameView;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.row_rhyme_name, null);
				holder = new ViewHolder();

				holder.nameView = (TextView) convertView.findViewById(R.id.nameView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Rhyme rhyme = items.get(position);

			holder.nameView.setText(rhyme.getRhymeName());
			holder.nameView.setTypeface(null, Typeface.BOLD_ITALIC);

			// A title tap only jumps to that rhyme while the popup is showing, but showAd counts
			// the tap in every case. onPageSelected then updates the buttons once the page
			// changes.
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (menuPopupWindow != null && menuPopupWindow.isShowing()) {
						menuPopupWindow.dismiss();
						index = position;
						countView.setText((index + 1) + " / " + items.size());
						pager.setCurrentItem(index, true);
					}
					showAd();
				}
			});
			return convertView;
		}
	}

	/**
	 * The counter is incremented before the test, so the 4th, 8th, 12th calls show a loaded ad.
	 * For example, 3 becomes 4 and 4 % 4 == 0 shows it. Because the counter is a static field, the
	 * count carries across ReadActivity instances.
	 */
	private void showAd() {

		Constants.CLICKED++;

		if (interstitial.isLoaded() && (Constants.CLICKED % 4 == 0)) {
			interstitial.show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// The image view acts as a back control that closes this screen.
		case R.id.imageView:
			finish();
			break;

		case R.id.menuButton:
			showMenuPopup();
			break;

		case R.id.prevButton:
			// This guard keeps index in range. updateButtonVisibility runs right away so the buttons
			// match before onPageSelected fires.
			if (index > 0) {
				index--;
				pager.setCurrentItem(index, true);
				updateButtonVisibility();
				showAd();
			}
			break;

		// This is the upper-bound counterpart of the prev guard: with 5 items, index 4 does not
		// advance.
		case R.id.nextButton:
			if (index < items.size() - 1) {
				index++;
				pager.setCurrentItem(index, true);
				updateButtonVisibility();
				showAd();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Splits on CRLF, CR or LF; "a\nb" gives 2. String.split drops trailing empty strings, so
	 * "a\n" gives 1, and an empty string still gives 1.
	 */
	private static int countLines(String str) {
		String[] lines = str.split("\r\n|\r|\n");
		return lines.length;
	}
}
