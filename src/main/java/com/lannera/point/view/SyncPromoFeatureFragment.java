/*
 * Shows one page of the promo pager: an icon and a text, both resource ids taken from the
 * fragment's arguments, with the text tinted in the style's primary text color. The two-argument
 * constructor stores the ids under "drawable" and "string", and onCreateView reads them back from
 * there.
 */
package com.lannera.point.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lannera.point.R;
import com.lannera.point.util.StyleHelper;

/**
 * One page of the pro promo: a feature's icon and its text.
 */
public class SyncPromoFeatureFragment extends Fragment {

	/**
	 * The fragment framework recreates the page through this constructor and restores the saved
	 * arguments, so the two ids survive recreation.
	 */
	public SyncPromoFeatureFragment() {
	}

	public SyncPromoFeatureFragment(int drawable, int string) {
		Bundle args = new Bundle();
		args.putInt("drawable", drawable);
		args.putInt("string", string);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.sync_promo_feature, container, false);
		StyleHelper styleHelper = new StyleHelper(getActivity());
		((ImageView) v.findViewById(R.id.ivPromoFeatureIcon)).setImageResource(getArguments().getInt("drawable"));
		TextView text = (TextView) v.findViewById(R.id.tvPromoFeatureText);
		// setText(int) treats the value as a string resource id, so "string" must hold an R.string
		// id and not a number to print.
		text.setText(getArguments().getInt("string"));
		text.setTextColor(styleHelper.getPrimaryTextColor());
		return v;
	}
}
