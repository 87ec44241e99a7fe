/*
 * Downloads a bitmap from a URL on a background thread and hands it to the UI thread. There it is
 * put into an optional ImageView and passed to either the icon callback or the logo callback. The
 * arguments to execute are the ImageView, the URL string and a kind string. Kind "icon" picks the
 * icon listener and any other value picks the logo listener, so listeners must be set before
 * execute to be notified.
 */
package com.quamerix.lockapp.aos.module.helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class ImageLoadTask extends AsyncTask<Object, Void, Bitmap> {
	ImageView imageView;
	String url;
	String label = "";
	String kind= "";
	IconCallback iconListener;
	public interface IconCallback {
        public void iconCallback(Bitmap bitmap);
    }

	public interface LogoCallback {
		public void logoCallback(Bitmap bitmap);
	}
	
	LogoCallback logoListener;

	@Override
	protected Bitmap doInBackground(Object... args) {
		return fetchBitmap(args);
	}

	@Override
	protected void onPostExecute(Bitmap img) {
		deliverBitmap(img);
	}

	protected Bitmap fetchBitmap(Object... args) {
		Bitmap bitmap = null;
		imageView = (ImageView) args[0];
		url = (String) args[1];
		kind = (String) args[2];

		try {
			URL imageUrl = new URL(url);
			try (InputStream in = imageUrl.openStream()) {
				bitmap = BitmapFactory.decodeStream(in);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	protected void deliverBitmap(Bitmap img) {
		if (imageView != null) {
			imageView.setImageBitmap(img);
			imageView.setVisibility(View.VISIBLE);
		}
		if (kind.equals("icon")) {
			if (iconListener == null) return;
			iconListener.iconCallback(img);
		} else {
			if (logoListener == null) return;
			logoListener.logoCallback(img);
		}

	}

	public void setIconListener(IconCallback activity) {
		iconListener=activity;
	}
	public void setLogoListener(LogoCallback activity) {
		logoListener=activity;
	}

}
