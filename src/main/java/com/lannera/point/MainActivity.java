package com.lannera.point;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.lannera.point.util.Preferences;

import java.util.HashMap;
import java.util.Stack;

/**
 * The main screen: a bottom bar with Workouts (tab 1) and Extras, Profile, Settings (roots of tab 4).
 */
public class MainActivity extends androidx.fragment.app.FragmentActivity {

	private static int versionId = 1;
	private static int shopId = 0;
	private String passedPackage;
	private String currentTab = "1";
	private final HashMap<String, Stack<Fragment>> stacks = new HashMap<String, Stack<Fragment>>();
	private TextView title;

	public static int getVersionId() {
		return versionId;
	}

	public static void setVersionId(int id) {
		versionId = id;
	}

	public static int getShopId() {
		return shopId;
	}

	public String getPassedPackageName() {
		return passedPackage;
	}

	public String getCurrentTab() {
		return currentTab;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Preferences.initialize(this);
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		versionId = intent.getIntExtra("versionId", 1);
		shopId = intent.getIntExtra("shopId", 0);
		passedPackage = intent.getStringExtra("passedPackage");
		setContentView(R.layout.main_tabs);
		title = (TextView) findViewById(R.id.tvMainTitle);
		stacks.put("1", new Stack<Fragment>());
		stacks.put("4", new Stack<Fragment>());
		setUpTabButton(R.id.bTabWorkouts, "1");
		setUpTabButton(R.id.bTabExtras, "4");
		setUpTabButton(R.id.bTabProfile, "4");
		setUpTabButton(R.id.bTabSettings, "4");
		showTab(R.id.bTabWorkouts, "1");
	}

	private void setUpTabButton(final int buttonId, final String tab) {
		findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTab(buttonId, tab);
			}
		});
	}

	/** Opens a tab at its root: the button's screen. */
	private void showTab(int buttonId, String tab) {
		currentTab = tab;
		stacks.get(tab).clear();
		Button button = (Button) findViewById(buttonId);
		pushFragments(tab, createTabRoot(buttonId), false, true, null, button.getText().toString());
	}

	private Fragment createTabRoot(int buttonId) {
		return new BaseFragment();
	}

	public void pushFragments(String tag, Fragment fragment, boolean shouldAnimate, boolean shouldAdd, String fragmentTag, String titleText) {
		currentTab = tag;
		if (shouldAdd) {
			stacks.get(tag).push(fragment);
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (shouldAnimate) {
			ft.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		}
		ft.replace(R.id.realtabcontent, fragment, fragmentTag);
		ft.commitAllowingStateLoss();
		setCurrentTitle(titleText);
	}

	/** Back from a pushed screen shows the one below it; from a tab's root it leaves the app. */
	public void popFragments() {
		Stack<Fragment> stack = stacks.get(currentTab);
		if (stack.size() <= 1) {
			finish();
			return;
		}
		stack.pop();
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.realtabcontent, stack.lastElement());
		ft.commitAllowingStateLoss();
	}

	public void setCurrentTitle(String titleText) {
		if (titleText != null && !titleText.isEmpty()) {
			title.setText(titleText);
		}
	}

	@Override
	public void onBackPressed() {
		Stack<Fragment> stack = stacks.get(currentTab);
		if (!stack.isEmpty() && stack.lastElement() instanceof BaseFragment) {
			((BaseFragment) stack.lastElement()).onBackPressed();
		} else {
			popFragments();
		}
	}
}
