package com.lannera.point;

import android.app.Activity;
import android.content.Context;

import com.lannera.point.util.Preferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The account's link to the sync server: whether the saved log-in has expired, and the calls to the
 * server that the preference SYNC_SERVER_URL names (R.string.sync_server_url when unset).
 */
public class SyncHelper {

	/** The login's expiry as the server gives it: "yyyy-MM-dd HH:mm:ss", UTC. */
	public static final String ACCESS_EXPIRES = "ACCESS_EXPIRES";
	/** The server's token for the login, stored through MainActivity.encodePassword. */
	public static final String ACCESS_TOKEN = "ACCESS_TOKEN";

	/** The version, shop and package the app runs as; the expiry is the same for all of them. */
	public SyncHelper(Activity activity, int versionId, int shopId, String packageName) {
	}

	/** True when the expiry saved at log-in has passed, or none can be read. */
	public boolean getAccessExpired() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			return format.parse(Preferences.getString(ACCESS_EXPIRES)).before(new Date());
		} catch (ParseException e) {
			return true;
		}
	}

	/**
	 * Posts the form (name and value after each other) to the server's path and returns its JSON
	 * answer; an answer the server refuses holds "error". Throws when the server cannot be reached.
	 */
	public static JSONObject post(Context context, String path, String... form) throws IOException, JSONException {
		String server = Preferences.getString("SYNC_SERVER_URL", context.getString(R.string.sync_server_url));
		StringBuilder body = new StringBuilder();
		for (int i = 0; i + 1 < form.length; i += 2) {
			body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(form[i], "UTF-8"))
					.append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(server.replaceAll("/+$", "") + "/" + path).openConnection();
		try {
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(20000);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; in != null && (n = in.read(buffer)) > 0; ) {
				answer.write(buffer, 0, n);
			}
			return new JSONObject(answer.toString("UTF-8"));
		} finally {
			connection.disconnect();
		}
	}
}
