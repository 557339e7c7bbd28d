/*
 * Shows a list of rhyme titles loaded from a per-language JSON asset file, with two tabs that
 * switch between the "bengali" and "english" data sets. Tapping a row stores its position and then
 * opens ReadActivity, either directly or after an interstitial ad closes. Once an ad has been
 * closed, later taps in this activity skip the interstitial. The items list is shared by setItems,
 * the list adapter and navigateToDetails, which passes the whole list on as an extra. A popup menu
 * offers share, rate, email and close actions, and the rate and email actions need connectivity.
 */
package com.bralatra;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.data.Rhyme;
import com.gc.materialdesign.views.LayoutRipple;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends Activity implements OnClickListener {

	/**
	 * Chosen by the tabs, this code names the data file "data/<code>.txt" and is passed to
	 * ReadActivity, which hides the writer line when it is "english".
	 */
	private String language = "bengali";

	/**
	 * Shared by the adapter and navigateToDetails; setItems clears and refills this same list, so
	 * the adapter never needs a new reference.
	 */
	private ArrayList<Rhyme> items;
	private EfficientAdapter adapter;
	private ListView listView;
	private AdView adView;

	private PopupWindow menuPopupWindow;
	private RelativeLayout parentLayout;
	private RelativeLayout menuLayout;

	private InterstitialAd interstitial;
	
	private LinearLayout tab1,tab2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_main);

		titleView = (TextView) findViewById(R.id.titleView);
		titleView.setTypeface(null, Typeface.BOLD_ITALIC);
		
		tab1 = (LinearLayout) findViewById(R.id.tab1);
		// tab1 starts selected so the highlight matches the initial "bengali" language.
		tab1.setSelected(true);
		tab1.setOnClickListener(this);
		
		tab2 = (LinearLayout) findViewById(R.id.tab2);
		tab2.setOnClickListener(this);

		titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);

		// items must exist before the list is bound, because the adapter's getCount reads
		// items.size() as soon as the ListView asks for rows.
		items = new ArrayList<Rhyme>();
		adapter = new EfficientAdapter(this);

		listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(adapter);
		listView.setDividerHeight(7);

		parentLayout = (RelativeLayout) findViewById(R.id.parentLayout);

		menuLayout = (RelativeLayout) findViewById(R.id.menuLayout);
		menuLayout.setOnClickListener(this);

		// This call must come after listView and adapter are assigned, because setItems notifies
		// the adapter and scrolls the list.
		setItems(language);

		adView = (AdView) findViewById(R.id.adView);
		Utils.showAd(adView, this);
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(getResources().getString(
				R.string.interestitial_ad_id));

		// When the ad closes, the row stored in index opens. canShowAd turns false so later taps
		// go straight to details, and a fresh ad is still requested.
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				canShowAd = false;
				requestNewInterstitial();
				navigateToDetails(index);
			}
		});
		requestNewInterstitial();
	}

	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest);
	}

	/**
	 * Maps an AdRequest error code to short text. A code outside the four listed cases returns the
	 * empty string.
	 */
	private String getErrorReason(int errorCode) {
		String errorReason = "";
		switch (errorCode) {
		case AdRequest.ERROR_CODE_INTERNAL_ERROR:
			errorReason = "Internal error";
			break;
		case AdRequest.ERROR_CODE_INVALID_REQUEST:
			errorReason = "Invalid request";
			break;
		case AdRequest.ERROR_CODE_NETWORK_ERROR:
			errorReason = "Network Error";
			break;
		case AdRequest.ERROR_CODE_NO_FILL:
			errorReason = "No fill";
			break;
		}
		return errorReason;
	}

	private TextView titleView;
	private RelativeLayout titleLayout;
	/**
	 * Holds the last tapped row so the ad-close listener can open it; it stays -1 until a row is
	 * tapped.
	 */
	private int index = -1;
	/**
	 * Turns false after the first interstitial closes, which limits this activity to one
	 * interstitial per instance.
	 */
	private boolean canShowAd = true;

	/**
	 * Each array entry must have "name" and "rhyme", and "writer" defaults to empty when absent.
	 * Any failure, such as a missing file, bad JSON or a missing key, is caught and printed.
	 * Entries parsed before the failure stay in items, so if the third object lacks "rhyme", two
	 * rhymes show.
	 */
	private void setItems(String code) {
		items.clear();
		try {
			// For example, code "english" reads "data/english.txt".
			String data = Utils.readData(this, "data/" + code + ".txt");
			
			Log.i("DREG", " Data ="+data);
			JSONArray jsonArray = new JSONArray(data);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String rhymeName = jsonObject.getString("name");
				String rhymeStr = jsonObject.getString("rhyme");
				String writer ="";
				if(jsonObject.has("writer")){
					writer = jsonObject.getString("writer");
				}
				Rhyme rhyme = new Rhyme();
				rhyme.setRhymeName(rhymeName);
				rhyme.setRhyme(rhymeStr);
				rhyme.setWriter(writer);
				
				items.add(rhyme);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This runs even after a failure, so the list shows whatever was cleared or loaded and
		// returns to the top after a tab switch.
		adapter.notifyDataSetChanged();
		listView.smoothScrollToPosition(0);
	}

	/**
	 * The full list goes through the Serializable overload of putExtra together with the index, so
	 * ReadActivity pages through the same entries without reading the file again.
	 */
	private void navigateToDetails(int position) {
		Intent intent = new Intent(this, ReadActivity.class);
		intent.putExtra("key_language", language);
		intent.putExtra("key_index", position);
		intent.putExtra("key_rhyme_list", items);
		startActivity(intent);
	}

	/**
	 * Menu Options
	 */
	public void showMenuPopup() {

		// A new popup is inflated on each call and kept in menuPopupWindow so the item listener
		// and onBackPressed can dismiss it.
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View popupView = layoutInflater.inflate(R.layout.popup_menu, null);
		menuPopupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		TextView shareView = (TextView) popupView.findViewById(R.id.shareView);
		shareView.setOnClickListener(MenuClickListner);

		TextView rateView = (TextView) popupView.findViewById(R.id.rateView);
		rateView.setOnClickListener(MenuClickListner);

		TextView emailView = (TextView) popupView.findViewById(R.id.emailView);
		emailView.setOnClickListener(MenuClickListner);

		TextView closeView = (TextView) popupView.findViewById(R.id.closeView);
		closeView.setOnClickListener(MenuClickListner);

		// The popup fills the screen over parentLayout, and a tap on its root view outside the
		// items dismisses it.
		menuPopupWindow.showAtLocation(parentLayout, Gravity.RIGHT, 0, 0);

		popupView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				menuPopupWindow.dismiss();
			}
		});
	}

	/**
	 * Every action dismisses the popup first. Rate and email run only when Utils.isDeviceOnline
	 * reports a connection; otherwise a no-connection alert is shown.
	 */
	OnClickListener MenuClickListner = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.shareView:
				menuPopupWindow.dismiss();
				Utils.shareText(MainActivity.this);
				break;
			case R.id.rateView:
				menuPopupWindow.dismiss();
				if (Utils.isDeviceOnline(MainActivity.this)) {
					Utils.rateTheApp(MainActivity.this);
				} else {
					Utils.showAlertMessage(MainActivity.this, getResources()
							.getString(R.string.no_internet_connection_title),
							android.R.drawable.ic_dialog_alert, getResources()
									.getString(
											R.string.no_internet_connection_msg));
				}
				break;
			case R.id.emailView:
				menuPopupWindow.dismiss();
				if (Utils.isDeviceOnline(MainActivity.this)) {
					Utils.sendEmail(MainActivity.this, "support@rhymes.example");
				} else {
					Utils.showAlertMessage(MainActivity.this, getResources()
							.getString(R.string.no_internet_connection_title),
							android.R.drawable.ic_dialog_alert, getResources()
									.getString(
											R.string.no_internet_connection_msg));
				}
				break;
			case R.id.closeView:
				menuPopupWindow.dismiss();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Adapter
	 * 
	 */

	public class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context context;

		public EfficientAdapter(Context context) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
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

		/**
		 * Caches a row's views in the row's tag, so a recycled row skips findViewById.
		 */
		class ViewHolder {
			TextView nameView;
			LayoutRipple mainLayout;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.rhyme_row, null);
				holder = new ViewHolder();

				holder.nameView = (TextView) convertView.findViewById(R.id.nameView);
				holder.mainLayout = (LayoutRipple) convertView.findViewById(R.id.mainLayout);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Rhyme rhyme = items.get(position);

			holder.nameView.setText(rhyme.getRhymeName());
			holder.nameView.setTypeface(null, Typeface.BOLD_ITALIC);

			// The listener is reattached on every bind, because a recycled row must capture its
			// new position rather than the one it had before.
			holder.mainLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					index = position;

					// The interstitial appears only when it is loaded and has not yet been shown;
					// the details screen then opens from onAdClosed instead of here.
					if (interstitial.isLoaded() && canShowAd) {
						interstitial.show();
					} else {
						navigateToDetails(index);
					}
				}
			});

			return convertView;
		}
	}

	/**
	 * Each tab click sets both selection states, records the language and reloads items, so the
	 * highlight and the data stay in step.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menuLayout:
			showMenuPopup();
			break;
			
		case R.id.tab1:
			tab1.setSelected(true);
			tab2.setSelected(false);
			language = "bengali";
			setItems(language);
			break;
			
		case R.id.tab2:
			tab1.setSelected(false);
			tab2.setSelected(true);
			language = "english";
			setItems(language);
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (menuPopupWindow != null && menuPopupWindow.isShowing()) {
			menuPopupWindow.dismiss();
		}
	}

}
