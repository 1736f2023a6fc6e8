/*
 * Builds the friends screen from two JSON arrays in preferences, each under a key that starts with
 * the user's login. onCreateView inflates the layout and calls fillSection once per array.
 * fillSection parses the stored text, writes the count into the header and adds one styled
 * TextView per entry to the list. The default passed for an absent key is an empty array's text,
 * and unparsable text is also treated as empty, so either case shows a zero count and no rows.
 */
package com.lannera.point;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannera.point.util.Preferences;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The user's friends and pending friend requests, as the sync saved them under
 * "<login>_FRIENDS_LIST" and "<login>_PENDING_FRIENDS_MESSAGES" (JSON arrays, one entry each).
 */
public class Friends extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.friends, container, false);
		v.setBackgroundColor(mStyleHelper.getMainBackgroundColor());
		String login = Preferences.getString("USER_LOGIN");
		fillSection((TextView) v.findViewById(R.id.tvFriendsHeader), (LinearLayout) v.findViewById(R.id.llFriendsList),
				login + "_FRIENDS_LIST", R.string.Friends);
		fillSection((TextView) v.findViewById(R.id.tvFriendRequestsHeader), (LinearLayout) v.findViewById(R.id.llFriendRequestsList),
				login + "_PENDING_FRIENDS_MESSAGES", R.string.friend_requests);
		return v;
	}

	/** The header shows the count, the list one row per entry. */
	private void fillSection(TextView header, LinearLayout list, String key, int titleRes) {
		JSONArray entries;
		try {
			// A parse failure is caught below and treated as no entries, so a corrupt stored value
			// shows a zero count rather than crashing the screen.
			entries = new JSONArray(Preferences.getString(key, new JSONArray().toString()));
		} catch (JSONException e) {
			entries = new JSONArray();
		}
		// For example, three entries and the title "Friends" give "3 Friends".
		header.setText(entries.length() + " " + getString(titleRes));
		header.setTextColor(mStyleHelper.getOrangeColor());
		mStyleHelper.setTextViewStyle(header, 16, Typeface.BOLD);
		for (int i = 0; i < entries.length(); i++) {
			TextView row = new TextView(getActivity());
			// optString turns a non-string entry into its JSON text instead of throwing.
			row.setText(entries.optString(i));
			row.setTextColor(mStyleHelper.getPrimaryTextColor());
			mStyleHelper.setTextViewStyle(row, 16, Typeface.NORMAL);
			// The padding is worked out from 8 dp for each row and used on all four sides.
			int padding = mStyleHelper.calculatePixels(8);
			row.setPadding(padding, padding, padding, padding);
			list.addView(row);
		}
	}
}
