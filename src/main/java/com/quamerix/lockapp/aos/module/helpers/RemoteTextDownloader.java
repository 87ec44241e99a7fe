/*
 * Fetches a URL over HttpURLConnection and returns the whole response body as one string. It
 * returns an empty string when the URL is malformed or reading fails, since those exceptions are
 * caught and printed. The declared IOException can only come from closing the stream in the
 * finally block.
 */
package com.quamerix.lockapp.aos.module.helpers;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class RemoteTextDownloader {

	public String downloadText(String url) throws IOException {
		InputStream iStream = null;
		String data = "";
		HttpURLConnection urlConnection = null;

		try {
			URL linkUrl = new URL(url);
			urlConnection = (HttpURLConnection) linkUrl.openConnection();
			iStream = urlConnection.getInputStream();
			urlConnection.connect();
			BufferedReader br = new BufferedReader(new InputStreamReader(
					iStream));

			StringBuffer sb = new StringBuffer();

			String line = "";
			while ((line = br.readLine()) != null) {
				// readLine drops line terminators, so a body of "a\nb" comes back as "ab".
				sb.append(line);
			}

			data = sb.toString();

			br.close();

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (iStream != null) {
				iStream.close();
			}
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}

		Log.d("DownloadURL", "Returning data= " + data);

		return data;
	}

}
