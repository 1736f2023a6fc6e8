/*
 * Shows and edits the signed-in user's profile: first and last name, birthday, gender and avatar,
 * plus counts of friends and friend requests, all kept in preferences under keys that start with
 * the stored USER_LOGIN value. onCreateView styles the views, setUpInterface fills them, and
 * setUpOnClickListeners wires the birthday picker, the avatar source dialog and the links to the
 * friends list. An avatar change runs in steps: a storage permission request, then the camera or
 * gallery, then the cropper, all returning through onActivityResult, which leaves the cropped file
 * path in takenPicPath. grabVars writes the edits back and Base64-encodes the new avatar; save and
 * back both call it before syncAllSettings. The PREVENT_SYNC flag is raised while the user is away
 * choosing a photo.
 */
package com.lannera.point;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.lannera.point.util.ImageHelper;
import com.lannera.point.util.Logging;
import com.lannera.point.util.Preferences;
import com.lannera.point.view.GenderSelectView;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * BaseFragment supplies mStyleHelper and mainActivity, used for theming and navigation throughout.
 */
public class Profile extends BaseFragment {

    private TextView birthday;
    private ImageView icon;
    private EditText name, lastName;
    private TextView eMail, friends, friendsRequests;
    private SharedPreferences prefs;
    private SharedPreferences.Editor edit;
    /**
     * birthdayString stays empty until a date is picked on this screen, and grabVars then leaves
     * the stored birthday untouched; avatar holds the Base64 text last built by grabVars.
     */
    private String birthdayString = "", gender = "", avatar = "";
    /**
     * Storage form of the birthday, e.g. 1990-03-15; also used to parse the picker's lower bound.
     */
    SimpleDateFormat syncDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    /**
     * Display form of the birthday, e.g. "15. March 1990" in an English locale.
     */
    DateFormat df = new SimpleDateFormat("dd. MMMM yyyy", Locale.getDefault());
    /**
     * Activity request codes 1 and 2 share values with the permission codes below, but they come
     * back through different callbacks (onActivityResult and onRequestPermissionsResult), so they
     * do not collide.
     */
    public static final int REQUEST_CAPTURE_IMAGE = 1;
    public static final int REQUEST_PICK_IMAGE = 2;
    private static final int REQUEST_PERMISSIONS_PHOTO = 1;
    private static final int REQUEST_PERMISSIONS_GALLERY = 2;

    /**
     * Both lists hold only the storage write permission; the camera and gallery paths differ only
     * in which request code comes back.
     */
    private static final String[] PERMISSIONS_PHOTO = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private static final String[] PERMISSIONS_GALLERY = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Carries the camera's output file, or the picked image, from the launch to onActivityResult,
     * where it is handed to the cropper.
     */
    private Uri currentUri;
    private static final int MEDIA_TYPE_IMAGE = 1;
    /**
     * Empty means no new avatar in this session; grabVars touches the stored avatar only when this
     * is non-empty.
     */
    private String takenPicPath = "";
    CardView personalCard;
    CardView contactCard;
    CardView friendsCard;
    LinearLayout friendsLayout;

    private GenderSelectView genderSelectView;
    private View selectBirthdayClickableView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.profile, container, false);

        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // One editor is created per view and reused by every grabVars call.
        edit = prefs.edit();

        name = v.findViewById(R.id.etProfileFirstName);
        name.setTextColor(mStyleHelper.getPrimaryTextColor());
        name.setHintTextColor(mStyleHelper.getSecondaryTextColor());
        mStyleHelper.setTextViewStyle(name, 16, 0);
        lastName = v.findViewById(R.id.etProfileLastName);
        lastName.setTextColor(mStyleHelper.getPrimaryTextColor());
        lastName.setHintTextColor(mStyleHelper.getSecondaryTextColor());
        mStyleHelper.setTextViewStyle(lastName, 16, 0);

        birthday = v.findViewById(R.id.tvProfileBirthday);
        birthday.setTextColor(mStyleHelper.getPrimaryTextColor());
        TextView tvProfileBirthdayFirst = v.findViewById(R.id.tvProfileBirthdayFirst);
        TextView tvProfileEmailFirst = v.findViewById(R.id.tvProfileEmailFirst);
        tvProfileBirthdayFirst.setTextColor(mStyleHelper.getPrimaryTextColor());
        tvProfileEmailFirst.setTextColor(mStyleHelper.getPrimaryTextColor());
        mStyleHelper.setTextViewStyle(birthday, 16, 0);
        eMail = v.findViewById(R.id.tvProfileEmail);
        mStyleHelper.setTextViewStyle(eMail, 16, 0);
        friends = v.findViewById(R.id.tvProfileFriendsCount);
        friends.setTextColor(mStyleHelper.getPrimaryTextColor());
        friendsCard = v.findViewById(R.id.cvProfileFriends);
        personalCard = v.findViewById(R.id.cvProfilePersonal);
        contactCard = v.findViewById(R.id.cvProfileLogin);
        ImageView ivProfileFriends = v.findViewById(R.id.ivProfileFriends);
        // The dark theme tints the three cards and the friends icon; the light theme clears any
        // filter left on the icon's drawable.
        if (mStyleHelper.isDarkTheme()) {
            personalCard.setBackgroundColor(mStyleHelper.getProfileCardsColor());
            contactCard.setBackgroundColor(mStyleHelper.getProfileCardsColor());
            friendsCard.setBackgroundColor(mStyleHelper.getProfileCardsColor());
            ivProfileFriends.getDrawable().setColorFilter(mStyleHelper.getPrimaryTextColor(), PorterDuff.Mode.SRC_ATOP);
        }
        else {
            ivProfileFriends.getDrawable().clearColorFilter();
        }
        friendsLayout = v.findViewById(R.id.llProfileFriends);
        mStyleHelper.setTextViewStyle(friends, 16, 0);


        friendsRequests = v.findViewById(R.id.tvProfileFriendsRequests);
        friendsRequests.setTextColor(mStyleHelper.getPrimaryTextColor());
        mStyleHelper.setTextViewStyle(friendsRequests, 16, 0);

        icon = v.findViewById(R.id.ivProfilePicture);

        selectBirthdayClickableView = v.findViewById(R.id.select_birthday_clickable_view);
        genderSelectView = v.findViewById(R.id.gender_view);

        // setUpInterface writes into the views found above, so it must run after every
        // findViewById.
        setUpInterface();
        setUpOnClickListeners();

        return v;
    }

    @Override
    public void onResume() {
        // Showing the screen turns on edit mode and opens the action mode labelled Done.
        setIsEditing(true);
        mainActivity.startActionMode(R.string.Done);
        super.onResume();
    }

    private void setUpOnClickListeners() {
        selectBirthdayClickableView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    // Hides the soft keyboard before the picker opens; getCurrentFocus is null
                    // when no view has focus, and that NullPointerException is swallowed so the
                    // picker still opens.
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isAcceptingText()) {
                        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                    }
                } catch (NullPointerException e) {
                }
                // The picker starts on today's date.
                Calendar c = Calendar.getInstance();
                if (mStyleHelper.isDarkTheme()) {
                    DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), R.style.CalendarDatePickerDialog, new DatePickerDialog.OnDateSetListener() {

                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                            // The deprecated Date constructor takes years since 1900 and a
                            // zero-based month, which matches the picker's monthOfYear. Example:
                            // 15 March 1990 arrives as (1990, 2, 15), becomes Date(90, 2, 15) and
                            // is stored as "1990-03-15".
                            Date d = new Date(year - 1900, monthOfYear, dayOfMonth);

                            birthday.setText(df.format(d));
                            birthdayString = syncDateFormat.format(d);
                        }
                    }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                    try {
                        // Dates before 1 January 1920 (in the default time zone) cannot be picked;
                        // a ParseException on this fixed literal is ignored.
                        datePickerDialog.getDatePicker().setMinDate(syncDateFormat.parse("1920-01-01").getTime());
                    } catch (ParseException e) {
                    }
                    // Apart from this window background and the dialog style, the dark branch
                    // matches the light one below.
                    datePickerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(mStyleHelper.getMainBackgroundColor()));
                    datePickerDialog.show();
                }
                else {
                    DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                            Date d = new Date(year - 1900, monthOfYear, dayOfMonth);

                            birthday.setText(df.format(d));
                            birthdayString = syncDateFormat.format(d);
                        }
                    }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                    try {
                        datePickerDialog.getDatePicker().setMinDate(syncDateFormat.parse("1920-01-01").getTime());
                    } catch (ParseException e) {
                    }
                    datePickerDialog.show();
                }
            }
        });

        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                alert.setCancelable(true).setPositiveButton(getString(R.string.ChoosePhoto), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Logging.debug("TEST", "Preventing sync.");
                        // Sync is held off while the user is in the gallery; the friends links,
                        // save, back and onDestroy lower the flag again.
                        Preferences.putBoolean("PREVENT_SYNC", true);
                        requestPermissions(PERMISSIONS_GALLERY, REQUEST_PERMISSIONS_GALLERY);
                    }
                });
                // The Take Photo button is added only when the device reports a camera.
                if (mainActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                    alert.setNegativeButton(R.string.TakePhoto, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Logging.debug("TEST", "Preventing sync.");
                            Preferences.putBoolean("PREVENT_SYNC", true);
                            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                            StrictMode.setVmPolicy(builder.build());
                            requestPermissions(PERMISSIONS_PHOTO, REQUEST_PERMISSIONS_PHOTO);
                        }
                    });
                }
                AlertDialog dialog = alert.create();
                dialog.show();
                // The theme is applied after show(), so it works on the dialog that has already
                // been built.
                mStyleHelper.updateDialogUiTheme(dialog);
            }
        });

        // Leaves edit mode, lowers PREVENT_SYNC and pushes the Friends fragment; the friends row
        // below does exactly the same.
        friendsCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainActivity.setNeutral(true);
                mainActivity.finishActionMode();
                mainActivity.setNeutral(false);
                Friends friendsFragment = new Friends();
                Logging.debug("TEST", "Allowing sync.");
                Preferences.putBoolean("PREVENT_SYNC", false);
                mainActivity.pushFragments("4", friendsFragment, true, true, "FriendsFragment", getString(R.string.Friends));
            }
        });

        friendsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainActivity.setNeutral(true);
                mainActivity.finishActionMode();
                mainActivity.setNeutral(false);
                Friends friendsFragment = new Friends();
                Logging.debug("TEST", "Allowing sync.");
                Preferences.putBoolean("PREVENT_SYNC", false);
                mainActivity.pushFragments("4", friendsFragment, true, true, "FriendsFragment", getString(R.string.Friends));
            }
        });
    }

    @Override
    public void onDestroy() {
        Logging.debug("TEST", "Allowing sync.");
        // Lowers the flag when the fragment is destroyed, so a screen left without save or back
        // does not keep sync blocked.
        Preferences.putBoolean("PREVENT_SYNC", false);
        super.onDestroy();
    }

    private void setUpInterface() {
        // Each key is the login value plus a suffix, e.g. login "user1" gives
        // "user1_USER_FIRST_NAME"; a missing login gives "_USER_FIRST_NAME".
        name.setText(prefs.getString(prefs.getString("USER_LOGIN", "") + "_USER_FIRST_NAME", ""));
        lastName.setText(prefs.getString(prefs.getString("USER_LOGIN", "") + "_USER_LAST_NAME", ""));
        if (!prefs.getString(prefs.getString("USER_LOGIN", "") + "_USER_AVATAR", "").equals("")) {
            // Drops the padding so the stored avatar fills the image view.
            icon.setPadding(0, 0, 0, 0);
            byte[] avatarByteArray = Base64.decode(prefs.getString(prefs.getString("USER_LOGIN", "") + "_USER_AVATAR", ""), Base64.DEFAULT);
            Bitmap bitmap = null;

            try {
                bitmap = BitmapFactory.decodeByteArray(avatarByteArray, 0, avatarByteArray.length);
            }
            catch (OutOfMemoryError e) {
                // The retry uses inSampleSize 4 and RGB_565, which quarters each side and halves
                // the bytes per pixel: a 2000×2000 avatar needs 16,000,000 bytes in ARGB_8888 but
                // 500×500×2 = 500,000 bytes here.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = false;
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                options.inDither = true;
                options.inScaled = true;
                options.inSampleSize = 4;

                bitmap = BitmapFactory.decodeByteArray(avatarByteArray, 0, avatarByteArray.length, options);
                e.printStackTrace();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            // If decoding failed, bitmap is still null and the view is cleared.
            icon.setImageBitmap(bitmap);
        } else {
            // With no stored avatar, the layout's default picture is passed through
            // getCroppedBitmap.
            Bitmap bitmap = ((BitmapDrawable) icon.getDrawable()).getBitmap();
            icon.setImageBitmap(mStyleHelper.getCroppedBitmap(bitmap));
        }
        // The email row shows the login value itself, in the secondary text color.
        eMail.setText(prefs.getString("USER_LOGIN", ""));
        eMail.setTextColor(mStyleHelper.getSecondaryTextColor());
        Date d = null;
        try {
            // A missing birthday parses as "" and throws a ParseException, so the label keeps its
            // layout text.
            d = syncDateFormat.parse(prefs.getString(prefs.getString("USER_LOGIN", "") + "_USER_BIRTHDAY", ""));
            birthday.setText(df.format(d));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Only the exact strings "male" and "female" select a gender; any other value leaves the
        // view as inflated.
        if (prefs.getString(prefs.getString("USER_LOGIN", "") + "_USER_GENDER", "").equals("male")) {
            genderSelectView.selectMale();
        }
        else if (prefs.getString(prefs.getString("USER_LOGIN", "") + "_USER_GENDER", "").equals("female")) {
            genderSelectView.selectFemale();
        }

        try {
            // These keys are read through the Preferences helper, not through prefs.
            String pendingMessagesKey = Preferences.getString("USER_LOGIN") + "_PENDING_FRIENDS_MESSAGES";
            String friendsListKey = Preferences.getString("USER_LOGIN") + "_FRIENDS_LIST";

            // A missing key falls back to "[]", which gives a count of 0; both arrays are parsed
            // before either label is set, so a JSONException leaves both labels as they were in
            // the layout.
            JSONArray pendingFriendsMessages = new JSONArray(Preferences.getString(pendingMessagesKey, new JSONArray().toString()));
            JSONArray friendsList = new JSONArray(Preferences.getString(friendsListKey, new JSONArray().toString()));

            friendsRequests.setText(pendingFriendsMessages.length() + " " + getString(R.string.friend_requests));
            friends.setText(friendsList.length() + " " + getString(R.string.Friends));
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the current screen state to preferences. Name, last name and gender are always
     * written, the birthday only if one was picked, and the avatar only if a crop produced a path.
     */
    public void grabVars() {
        edit.putString(prefs.getString("USER_LOGIN", "") + "_USER_FIRST_NAME", name.getText().toString());
        edit.putString(prefs.getString("USER_LOGIN", "") + "_USER_LAST_NAME", lastName.getText().toString());
        // Stores the gender string of whatever the view currently has selected.
        edit.putString(prefs.getString("USER_LOGIN", "") + "_USER_GENDER", genderSelectView.getCurrentGender().gender);

        if (!birthdayString.equals("")) {
            edit.putString(prefs.getString("USER_LOGIN", "") + "_USER_BIRTHDAY", birthdayString);
        }
        if (!takenPicPath.equals("")) {
            File file = new File(takenPicPath);
            if (file.exists()) {
                DisplayMetrics metrics = mainActivity.getResources().getDisplayMetrics();
                // The target size is about one inch of screen in pixels, e.g. xdpi 420 asks for
                // roughly 420 px per side; xdpi is truncated and ydpi rounded.
                int w = (int) metrics.xdpi;
                int h = Math.round(metrics.ydpi);
                // Because the sample size only grows by powers of two, the decoded bitmap can
                // still be larger than the target.
                Bitmap bmp = decodeFile(takenPicPath, w, h);
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // Re-encodes the image as JPEG at quality 100; Base64.DEFAULT wraps lines, and the
                // decode in setUpInterface reads it back with the same flag.
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                byte[] byteArray = byteArrayOutputStream.toByteArray();
                avatar = Base64.encodeToString(byteArray, Base64.DEFAULT);
            } else {
                // A vanished crop file stores an empty avatar, which setUpInterface then treats as
                // no avatar.
                avatar = "";
            }
            edit.putString(prefs.getString("USER_LOGIN", "") + "_USER_AVATAR", avatar);
        }
        // commit() writes synchronously, so the values are stored before the caller runs
        // syncAllSettings.
        edit.commit();
    }

    @Override
    public void performSaveClick() {
        grabVars();
        Logging.debug("TEST", "Allowing sync.");
        Preferences.putBoolean("PREVENT_SYNC", false);
        mainActivity.syncAllSettings();
        setIsEditing(false);
        getActivity().onBackPressed();
        super.performSaveClick();
    }


    @Override
    public void onBackPressed() {
        grabVars();
        Logging.debug("TEST", "Allowing sync.");
        Preferences.putBoolean("PREVENT_SYNC", false);
        mainActivity.syncAllSettings();
        setIsEditing(false);
        super.onBackPressed();
    }

    private Uri getOutputMediaFileUri(int type) {
        return Uri.fromFile(getOutputMediaFile(type));
    }

    /**
     * Builds a file under the public Pictures/FitnessPoint folder. takenPicPath is set only from
     * the crop's result. Names carry a timestamp to the second, so two photos in the same second
     * share one name.
     */
    private File getOutputMediaFile(int type) {

        File mediaStorageDir = new File(
                Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES),
                "FitnessPoint");
        // The .nomedia marker is written only when the folder is created here, and a failure to
        // create it is only logged.
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Logging.debug("FitnessPointCamera", "failed to create directory");
                return null;
            }
            File nomediaFile = new File(mediaStorageDir.getPath() + File.separator + ".nomedia");
            try {
                nomediaFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        // Formats with the default locale, e.g. 20240101_093005 gives photo_20240101_093005.png.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File mediaFile;
        // Only MEDIA_TYPE_IMAGE gives a file; any other type returns null.
        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "photo_" + timeStamp + ".png");
        } else {
            return null;
        }
        return mediaFile;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSIONS_PHOTO: {
                // Only the first result is checked, and each permission list holds a single entry.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    currentUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
                    // EXTRA_OUTPUT makes the camera app write the full image to currentUri, so
                    // nothing is read from the result intent afterwards.
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, currentUri);
                    System.gc();
                    startActivityForResult(takePictureIntent, REQUEST_CAPTURE_IMAGE);
                }
                else {
                    Toast.makeText(getContext(), R.string.Error, Toast.LENGTH_SHORT).show();
                }
                return;
            }
            case REQUEST_PERMISSIONS_GALLERY: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/png", "image/jpeg"});
                    startActivityForResult(intent, REQUEST_PICK_IMAGE);
                }
                else {
                    Toast.makeText(getContext(), R.string.Error, Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera, gallery or crop is ignored, so the preview and takenPicPath keep
        // their earlier values.
        if (resultCode != mainActivity.RESULT_CANCELED) {
            switch (requestCode) {
                case REQUEST_CAPTURE_IMAGE:
                    // The camera has already written to currentUri, which was set before it
                    // launched.
                    ImageHelper.startCroppingActivity(getActivity(), this, currentUri);
                    break;
                case REQUEST_PICK_IMAGE:
                    // For the gallery, the chosen image's Uri comes from the result intent and
                    // replaces currentUri.
                    currentUri = data.getData();
                    ImageHelper.startCroppingActivity(getActivity(), this, currentUri);
                    break;
                case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                    CropImage.ActivityResult result = CropImage.getActivityResult(data);
                    // The cropper reports failure through resultCode; on failure only a toast is
                    // shown.
                    if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                        Exception error = result.getError();
                        Toast.makeText(getContext(), R.string.Error, Toast.LENGTH_SHORT).show();
                    }
                    else {
                        Uri resultUri = result.getUri();
                        try {
                            // From here on, the cropped file is the avatar source that grabVars
                            // will encode.
                            takenPicPath = resultUri.getPath();
                            // The preview is decoded near the image view's current pixel size; on
                            // OutOfMemoryError it falls back to a quarter-size RGB_565 decode.
                            icon.setImageBitmap(decodeFile(takenPicPath, icon.getWidth(), icon.getHeight()));
                        } catch (OutOfMemoryError oome) {
                            try {
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inJustDecodeBounds = false;
                                options.inPreferredConfig = Bitmap.Config.RGB_565;
                                options.inDither = true;
                                options.inScaled = true;
                                options.inSampleSize = 4;

                                Bitmap bitmap = BitmapFactory.decodeFile(takenPicPath, options);
                                icon.setImageBitmap(bitmap);
                            }
                            catch (OutOfMemoryError oome2) {
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inJustDecodeBounds = false;
                                options.inPreferredConfig = Bitmap.Config.RGB_565;
                                options.inDither = true;
                                options.inScaled = true;
                                options.inSampleSize = 4;

                                Bitmap bitmap = BitmapFactory.decodeFile(takenPicPath, options);
                                icon.setImageBitmap(bitmap);
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Decodes in two passes: the first, with inJustDecodeBounds, only fills outWidth and
     * outHeight; the second decodes pixels at the sample size worked out from them.
     */
    public static Bitmap decodeFile(String path, int specifiedWidth, int specifiedHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = calculateInSampleSize(options, specifiedWidth, specifiedHeight);
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Returns the largest power of two that keeps both decoded sides above the requested size.
     * Example: a 4000×3000 image with a 400×400 request gives halves of 2000 and 1500; the size
     * goes to 2 (2000, 1500 > 400), then 4 (1000, 750 > 400), and stops because 1500/4 = 375 is
     * not above 400. The decode is then 1000×750.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // An image already within the request on both sides decodes at full size (sample size 1).
        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }
}
