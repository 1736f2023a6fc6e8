/*
 * Drives the profile tab of MainActivity under Robolectric and checks what it stores in default
 * shared preferences under keys prefixed with the login. Each test starts logged in through the
 * @Before step and opens the tab with openProfileTab. It then acts on views and dialogs, idling
 * the main looper so posted work runs, and reads back preferences, the sync journal table or a
 * freshly built activity. Permission requests and activity results are answered by hand through
 * the activity's shadow, so each started intent must be consumed in the order the screen starts
 * it.
 */
package com.lannera.point;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannera.point.view.GenderSelectView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	/**
	 * Prefix of every per-user key that pref reads: pref("_USER_FIRST_NAME") looks up LOGIN
	 * followed by that suffix.
	 */
	private static final String LOGIN = "anna@example.org";

	/**
	 * Runs before each test so the screen sees a logged-in user; commit writes synchronously, so
	 * the value is there before any activity is built.
	 */
	@Before
	public void logIn() {
		prefs().putString("USER_LOGIN", LOGIN).commit();
	}

	/**
	 * Each call returns a new editor, which the caller must commit itself.
	 */
	private static android.content.SharedPreferences.Editor prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
	}

	/**
	 * Returns null, not an empty string, for a key that was never written.
	 */
	private static String pref(String key) {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString(LOGIN + key, null);
	}

	/**
	 * Each call builds a new activity through its whole lifecycle, so a second call shows what the
	 * screen loads from storage rather than what an earlier instance still holds.
	 */
	private static MainActivity openProfileTab() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
		activity.findViewById(R.id.bTabProfile).performClick();
		// The tab click posts the fragment switch; without idling, the profile views would not be
		// found yet.
		ShadowLooper.idleMainLooper();
		return activity;
	}

	/** The action mode's Done (its close button) ends the editing. */
	private static void clickDone(Activity activity) {
		// The close button belongs to the platform's resources rather than the app's R, so its id
		// is looked up by name at runtime.
		int done = Resources.getSystem().getIdentifier("action_mode_close_button", "id", "android");
		activity.getWindow().getDecorView().findViewById(done).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** The user answers the permission dialog that the screen asked the system for. */
	private static void answerPermission(Activity activity, int result) {
		// Under Robolectric a permission request shows up as a started activity; this consumes the
		// next started intent, so it must be that request and not another launch.
		Intent asked = shadowOf(activity).getNextStartedActivity();
		String[] permissions = asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
		// RESULT_OK only says the dialog answered; the grant or denial travels in the results
		// array, which holds a single entry and so fits a request for one permission.
		shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent()
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {result}));
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Both casts assume the image view holds a BitmapDrawable; any other drawable throws
	 * ClassCastException.
	 */
	private static Bitmap avatar(Activity activity) {
		return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.ivProfilePicture)).getDrawable()).getBitmap();
	}

	@Test
	public void doneSavesTheEditedProfileUnderTheLoginSyncsItAndItIsShownAgain() throws Exception {
		MainActivity activity = openProfileTab();
		assertEquals(LOGIN, StoreTest.text(activity, R.id.tvProfileEmail));
		((EditText) activity.findViewById(R.id.etProfileFirstName)).setText("Anna");
		((EditText) activity.findViewById(R.id.etProfileLastName)).setText("Berg");
		activity.findViewById(R.id.select_birthday_clickable_view).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months are zero-based, so 4 is May: the label reads "17. May 1990" and
		// the stored value "1990-05-17".
		picker.updateDate(1990, 4, 17);
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets the date listener update the birthday label before it is read.
		ShadowLooper.idleMainLooper();
		assertEquals("17. May 1990", StoreTest.text(activity, R.id.tvProfileBirthday));
		GenderSelectView gender = activity.findViewById(R.id.gender_view);
		// Child 1 of the gender view is the choice checked below as "female".
		gender.getChildAt(1).performClick();

		clickDone(activity);
		assertEquals("Anna", pref("_USER_FIRST_NAME"));
		assertEquals("Berg", pref("_USER_LAST_NAME"));
		assertEquals("1990-05-17", pref("_USER_BIRTHDAY"));
		assertEquals("female", pref("_USER_GENDER"));
		// Done also leaves the profile and puts the Workouts fragment in the tab content.
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.realtabcontent) instanceof Workouts);
		DBAdapter db = new DBAdapter(activity);
		// The newest journal row is the profile sync entry; column 2 holds JSON whose "object"
		// carries the keys without the login prefix.
		Cursor journal = db.getAllJournalRows();
		assertTrue(journal.moveToLast());
		JSONObject settings = new JSONObject(journal.getString(2)).getJSONObject("object");
		journal.close();
		assertEquals("Anna", settings.getString("USER_FIRST_NAME"));

		// A second, separately built activity proves that the fields are reloaded from storage.
		MainActivity again = openProfileTab();
		assertEquals("Anna", StoreTest.text(again, R.id.etProfileFirstName));
		assertEquals("Berg", StoreTest.text(again, R.id.etProfileLastName));
		assertEquals("17. May 1990", StoreTest.text(again, R.id.tvProfileBirthday));
		assertEquals("female", ((GenderSelectView) again.findViewById(R.id.gender_view)).getCurrentGender().gender);
	}

	/**
	 * Native graphics makes bitmaps hold real pixels, which the getPixel checks below depend on.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void pickedPhotoIsCroppedSquareShownAndSavedAsTheAvatarWithTheNames() throws Exception {
		MainActivity activity = openProfileTab();
		((EditText) activity.findViewById(R.id.etProfileFirstName)).setText("Anna");
		activity.findViewById(R.id.ivProfilePicture).performClick();
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		// The positive choice is the gallery path, which leads to ACTION_PICK once permission is
		// granted.
		choice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// The permission intent has to be consumed first; only then is the next started intent the
		// pick.
		answerPermission(activity, PackageManager.PERMISSION_GRANTED);
		Intent pick = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());

		// The gallery answers with a 300 x 200 picture, red with a blue right third.
		File photo = new File(activity.getCacheDir(), "photo.png");
		// The centred 200 x 200 square runs from x = 50 to x = 250, so it is red up to x = 199 and
		// blue from 200, which puts blue at its right edge.
		Bitmap source = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		source.eraseColor(Color.RED);
		for (int x = 200; x < 300; x++) {
			for (int y = 0; y < 200; y++) {
				source.setPixel(x, y, Color.BLUE);
			}
		}
		try (FileOutputStream out = new FileOutputStream(photo)) {
			source.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		ShadowLooper.idleMainLooper();
		Intent crop = shadowOf(activity).getNextStartedActivity();
		// Builds the crop activity named in the intent and runs its lifecycle, then hands the
		// result it finished with back to the profile screen.
		Activity cropper = Robolectric.buildActivity(Class.forName(crop.getComponent().getClassName()).asSubclass(Activity.class), crop)
				.setup().get();
		shadowOf(activity).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
		ShadowLooper.idleMainLooper();
		Bitmap shown = avatar(activity);
		assertEquals(shown.getWidth(), shown.getHeight());

		clickDone(activity);
		assertEquals("Anna", pref("_USER_FIRST_NAME"));
		// The avatar is stored as a non-empty string under the login prefix.
		assertFalse(pref("_USER_AVATAR").isEmpty());
		Bitmap saved = avatar(openProfileTab());
		assertEquals(saved.getWidth(), saved.getHeight());
		// The centred square of the picture: red on the left, blue on the right edge.
		int left = saved.getPixel(2, saved.getHeight() / 2);
		int right = saved.getPixel(saved.getWidth() - 3, saved.getHeight() / 2);
		assertTrue(Color.red(left) > 200 && Color.blue(left) < 60);
		assertTrue(Color.blue(right) > 200 && Color.red(right) < 60);
	}

	@Test
	public void withACameraTakePhotoIsOfferedRefusedShowsErrorGrantedGoesToTheCrop() {
		// With a camera feature present the chooser offers "Take photo" as its negative button.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		// A stored avatar lets the end of the test prove that a cancelled crop leaves it
		// unchanged.
		prefs().putString(LOGIN + "_USER_AVATAR", "QUJD").commit();
		MainActivity activity = openProfileTab();
		activity.findViewById(R.id.ivProfilePicture).performClick();
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Take photo", choice.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		choice.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		// A denied permission ends the path with an "Error" toast and no capture intent.
		answerPermission(activity, PackageManager.PERMISSION_DENIED);
		assertEquals("Error", ShadowToast.getTextOfLatestToast());

		// Granted, the camera app is asked to write the photo to a file, which then goes to the crop.
		activity.findViewById(R.id.ivProfilePicture).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		answerPermission(activity, PackageManager.PERMISSION_GRANTED);
		Intent capture = shadowOf(activity).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The result carries no data, so the crop source can only come from the EXTRA_OUTPUT URI
		// given to the camera, as the next assertion checks.
		shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
		ShadowLooper.idleMainLooper();
		Intent crop = shadowOf(activity).getNextStartedActivity();
		assertEquals(output, crop.getParcelableExtra("CROP_IMAGE_EXTRA_SOURCE"));

		// the crop is cancelled: Done keeps the stored avatar
		shadowOf(activity).receiveResult(crop, Activity.RESULT_CANCELED, null);
		clickDone(activity);
		assertEquals("QUJD", pref("_USER_AVATAR"));
	}

	@Test
	public void friendCardsCountTheSyncedListsAndOpenFriendsWhichListsThem() {
		// Both lists are JSON arrays under login-prefixed keys, and the cards show their lengths:
		// two friends, one request.
		prefs().putString(LOGIN + "_FRIENDS_LIST", "[\"ben@example.org\",\"cara@example.org\"]")
				.putString(LOGIN + "_PENDING_FRIENDS_MESSAGES", "[\"dan@example.org\"]").commit();
		MainActivity activity = openProfileTab();
		assertEquals("2 Friends", StoreTest.text(activity, R.id.tvProfileFriendsCount));
		assertEquals("1 Friend requests", StoreTest.text(activity, R.id.tvProfileFriendsRequests));

		activity.findViewById(R.id.cvProfileFriends).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("Friends", StoreTest.text(activity, R.id.tvMainTitle));
		LinearLayout friends = activity.findViewById(R.id.llFriendsList);
		assertEquals(2, friends.getChildCount());
		// The friends list keeps the stored order, so index 1 is the second entry.
		assertEquals("cara@example.org", ((TextView) friends.getChildAt(1)).getText().toString());
		LinearLayout requests = activity.findViewById(R.id.llFriendRequestsList);
		assertEquals("dan@example.org", ((TextView) requests.getChildAt(0)).getText().toString());

		// Back returns to the profile, whose first-name field is found again.
		activity.onBackPressed();
		ShadowLooper.idleMainLooper();
		assertNotNull(activity.findViewById(R.id.etProfileFirstName));
	}
}
