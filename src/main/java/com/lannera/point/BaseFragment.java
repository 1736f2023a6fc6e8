package com.lannera.point;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.lannera.point.util.StyleHelper;
import com.lannera.point.util.UnitConverter;

/**
 * Base of the app's screens: the hosting MainActivity (null in another host), its style and units.
 */
public class BaseFragment extends Fragment {

	protected MainActivity mainActivity;
	protected StyleHelper mStyleHelper;
	protected UnitConverter mUnitConverter;
	protected boolean isEditing;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof MainActivity) {
			mainActivity = (MainActivity) context;
		}
		mStyleHelper = new StyleHelper(context);
		mUnitConverter = new UnitConverter();
		isEditing = false;
	}

	public void setIsEditing(boolean isEditing) {
		this.isEditing = isEditing;
	}

	/** Called when the action mode's Done is pressed. */
	public void performSaveClick() {
	}

	/** Back pops this fragment from its tab. */
	public void onBackPressed() {
		if (mainActivity != null) {
			mainActivity.popFragments();
		} else if (getActivity() != null) {
			getActivity().finish();
		}
	}
}
