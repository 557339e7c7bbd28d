/*
 * Static helpers that each take a Context: reading a bundled asset into a UTF-8 string, requesting
 * a banner ad, starting share, store-rating and email intents, reporting whether a network is
 * connected, and showing a dialog with only an OK button. They keep no state between calls, so any
 * of them can be called on its own and in any order.
 */
package com.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.bralatra.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Utils {

	/**
	 * Returns the whole text of an asset, read as UTF-8.
	 */
	public static String readData(Context context, String path) throws IOException {
		// The stream is opened before the try, so the finally block only ever closes a stream that
		// exists; a failed open throws straight to the caller.
		InputStream in = context.getAssets().open(path);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			// Bytes are collected first and decoded once, so a multi-byte UTF-8 character split
			// across two 4096-byte reads still decodes whole.
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	public static void showAd(AdView adView, Context context) {
		adView.loadAd(new AdRequest.Builder().build());
	}

	public static void shareText(Context context) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_text)
				+ " https://play.google.com/store/apps/details?id=" + context.getPackageName());
		context.startActivity(Intent.createChooser(intent, context.getString(R.string.app_name)));
	}

	public static boolean isDeviceOnline(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network gives null, which counts as offline.
		return info != null && info.isConnected();
	}

	public static void rateTheApp(Context context) {
		context.startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + context.getPackageName())));
	}

	public static void sendEmail(Context context, String address) {
		context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address)));
	}

	public static void showAlertMessage(Context context, String title, int icon, String message) {
		// A null listener on the OK button means a tap only dismisses the dialog.
		new AlertDialog.Builder(context).setTitle(title).setIcon(icon).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).show();
	}
}
