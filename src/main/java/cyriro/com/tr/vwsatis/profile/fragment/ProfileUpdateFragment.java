/*
 * Loads the signed-in user's profile from the server, shows it, and lets the user edit the
 * corporate phone and birthdate or replace the profile picture. onCreateView reads the cached user
 * JSON, fills the views from a GetUserProfile request and wires three click handlers: save,
 * picture and birthdate. Saving posts an update DTO and writes the edited user back to
 * ApplicationContext only after the server answers true. The picture handler starts the camera or
 * the gallery, and onActivityResult decodes the returned image, compresses it to base64 JPEG and
 * uploads it. The birthdate picker stores its pick in myCalendar, which updateLabel formats into
 * the label that saving later reads back.
 */
package cyriro.com.tr.vwsatis.profile.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import cyriro.com.tr.vwsatis.common.ApplicationContext;
import cyriro.com.tr.vwsatis.framework.BaseActivity;
import cyriro.com.tr.vwsatis.framework.BaseFragment;
import cyriro.com.tr.vwsatis.framework.BlockUI;
import cyriro.com.tr.vwsatis.framework.DownloadImageTask;
import cyriro.com.tr.vwsatis.framework.ServerManager;
import cyriro.com.tr.vwsatis.framework.utilities.DialogUtilities;
import cyriro.com.tr.vwsatis.framework.utilities.FileUtilities;
import cyriro.com.tr.vwsatis.framework.utilities.FormatUtilities;
import cyriro.com.tr.vwsatis.framework.utilities.GsonUtilities;
import cyriro.com.tr.vwsatis.framework.utilities.IntentUtilities;
import cyriro.com.tr.vwsatis.home.activity.SecureHomeActivity;
import cyriro.com.tr.vwsatis.login.models.CurrentUser;
import cyriro.com.tr.vwsatis.profile.models.ProfileEnums;
import cyriro.com.tr.vwsatis.profile.models.request.UpdateUserProfileRequestDTO;
import cyriro.com.tr.vwsatis.profile.models.request.UploadUserImageRequestDTO;
import cyriro.com.tr.vwsatis.profile.models.response.GetUserProfileResponseDTO;
import cyriro.com.tr.vwtasatis.R;
import cyriro.com.tr.vwtasatis.components.buttons.BaseButton;
import cyriro.com.tr.vwtasatis.components.imageviews.RoundedImageView;
import cyriro.com.tr.vwtasatis.components.inputviews.BaseEditText;
import cyriro.com.tr.vwtasatis.components.textviews.BaseTextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ProfileUpdateFragment extends BaseFragment {
    /**
     * Request codes that onActivityResult and the permission requests use to tell the camera
     * capture, the camera permission and the gallery pick apart; REQUEST_PROFILE_IMAGE_GALLERY
     * serves both the storage permission request and the picker.
     */
    static final int REQUEST_PROFILE_IMAGE_CAPTURE = 10;
    static final int REQUEST_CAMERA_CODE = 11;
    static final int REQUEST_PROFILE_IMAGE_GALLERY = 12;
    static final int PROFILE_IMAGE_DECODED_SIZE = 1000;
    /**
     * Parsed from the stored user JSON in onCreateView; the save handler edits it in memory and
     * stores it back only when the server confirms the update.
     */
    private CurrentUser user;
    private RoundedImageView profilePicture;
    private FirebaseAnalytics firebaseAnalytics;
    private BaseTextView fullname;
    private BaseTextView title;
    private BaseTextView cellPhone;
    private BaseEditText corporatePhone;
    private BaseTextView mail;
    private BaseTextView birthdate;
    private BaseButton editProfile;
    /**
     * Assigned only in newInstance; onActivityResult uses it to resolve image paths and send the
     * upload, and does nothing at all while it is null.
     */
    private BaseActivity baseActivity;
    private Gson gson = GsonUtilities.getInstance();
    /**
     * Shared by the date listener, which writes the picked day into it, and updateLabel, which
     * formats it; it also supplies the month and day the picker opens on.
     */
    Calendar myCalendar = Calendar.getInstance();

    /**
     * Create the fragment through this factory so that baseActivity is set; a fragment built any
     * other way ignores every image result.
     */
    public static ProfileUpdateFragment newInstance(BaseActivity baseActivity) {
        ProfileUpdateFragment profileFragment = new ProfileUpdateFragment();
        profileFragment.baseActivity = baseActivity;
        return profileFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Assumes the host is a SecureHomeActivity, because its toolbar, request cancelling and
        // inner Request class are used below.
        final SecureHomeActivity activity = (SecureHomeActivity) getActivity();

        // With no host activity the base view is returned and no field, request or listener is set
        // up.
        if (activity == null) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        super.onCreateView(inflater, container, savedInstanceState);
        firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        firebaseAnalytics.setCurrentScreen(getActivity(), getString(R.string.analytics_screen_name_price_profile_update), null);
        // Drops requests still running from the previous screen before this screen sends its own.
        activity.cancelAllExecutingServerRequests();
        activity.getToolbar().setNavigationIcon(R.drawable.ic_navigation_back);
        ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.layout_fragment_profile_update, container, false);

        profilePicture = (RoundedImageView) viewGroup.findViewById(R.id.menu_profile_pic);
        fullname = (BaseTextView) viewGroup.findViewById(R.id.profile_edit_text_name);
        title = (BaseTextView) viewGroup.findViewById(R.id.profile_edit_text_title);
        cellPhone = (BaseTextView) viewGroup.findViewById(R.id.profile_edit_input_cell_phone);
        corporatePhone = (BaseEditText) viewGroup.findViewById(R.id.profile_edit_text_corporate_phone);
        mail = (BaseTextView) viewGroup.findViewById(R.id.profile_edit_text_email);
        birthdate = (BaseTextView) viewGroup.findViewById(R.id.profile_edit_input_birthday);
        editProfile = (BaseButton) viewGroup.findViewById(R.id.profile_edit_button_enter);

        activity.getToolbar().setVisibility(View.VISIBLE);
        activity.getToolbar().setNavigationIcon(R.drawable.ic_navigation_back);
        activity.setToolbarTitle(R.string.page_profile_edit_title);

        final String userValue = ApplicationContext.getInstance(activity).getUser();
        user = gson.fromJson(userValue, CurrentUser.class);

        // Fetches the profile with the content blocked until it arrives; the name label joins name
        // and surname with one space, and the birthdate label keeps its layout text when the
        // server sends no birthdate.
        activity.new Request<GetUserProfileResponseDTO>("UserProfile/GetUserProfile", GetUserProfileResponseDTO.class)
                .blockUI(BlockUI.CONTENT_NOT_READY)
                .successListener(new ServerManager.SuccessListener<GetUserProfileResponseDTO>() {
                    @Override
                    public void onSuccess(GetUserProfileResponseDTO model) {
                        new DownloadImageTask(profilePicture).execute(model.getPhotoUrl());
                        fullname.setText(model.getName() + " " + model.getSurname());
                        title.setText(model.getWorkPlace());
                        cellPhone.setText(model.getMobilePhoneNumber());
                        corporatePhone.setText(model.getInternalPhoneNumber());
                        mail.setText(model.getEMail());
                        if (model.getBirthDate() != null)
                            birthdate.setText(FormatUtilities.ConvertStringDateToFormattedDateString(model.getBirthDate()));

                    }
                }).forView(viewGroup).get();

        // Builds the update from the birthdate label text, converted through FormatUtilities, and
        // the corporate phone field; the other free-text fields are always sent as empty strings.
        editProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UpdateUserProfileRequestDTO updateUserProfileRequestDTO = new UpdateUserProfileRequestDTO();
                updateUserProfileRequestDTO.setBirthDate(FormatUtilities.ConvertDateToFormattedDateString(birthdate.getText().toString()));
                updateUserProfileRequestDTO.setInternalPhoneNumber(corporatePhone.getText().toString());
                updateUserProfileRequestDTO.setAbout("");
                updateUserProfileRequestDTO.setPrivateMobilePhone("");
                updateUserProfileRequestDTO.setPrivateEMailAddress("");
                updateUserProfileRequestDTO.setLastWorkingCompany("");
                updateUserProfileRequestDTO.setPostStatusText("");

                // The cached user is edited before the request; the stored copy changes only in
                // the success branch below, so a false answer leaves storage untouched.
                user.setInternalPhoneNumber(corporatePhone.getText().toString());
                user.setBirthDate(FormatUtilities.ConvertDateToFormattedDateString(birthdate.getText().toString()));

                activity.new Request<>("UserProfile/UpdateUserProfile", Boolean.class)
                        .blockUI(BlockUI.CONTENT)
                        .parameters(updateUserProfileRequestDTO)
                        .successListener(new ServerManager.SuccessListener<Boolean>() {
                            @Override
                            public void onSuccess(Boolean model) {
                                // Only a true answer saves the user, shows the confirmation and
                                // returns to ProfileFragment; false leaves the user on this screen
                                // with no message.
                                if (model) {
                                    ApplicationContext.getInstance(activity.getApplicationContext())
                                            .setUser(user);
                                    DialogUtilities.infoAlert(activity, R.string.tou_profile_picture_set);
                                    replaceFragment(ProfileFragment.newInstance(), R.id.home_fragment_container);
                                }
                            }
                        }).post();
            }
        });

        profilePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The positive button takes a photo with the camera and the negative button picks
                // one from the gallery.
                new AlertDialog.Builder(activity)
                        .setTitle("Resim seçimi")
                        .setPositiveButton(R.string.profile_change_picture_from_camera, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                final Intent pictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                // If no app can handle the capture intent, the tap does nothing.
                                if (pictureIntent.resolveActivity(activity.getPackageManager()) != null) {
                                    //Create a file to store the image
                                    File photoFile = null;
                                    try {
                                        // The target file is created before the permission check,
                                        // so a creation failure shows the error and stops here
                                        // even when the permission is missing.
                                        photoFile = activity.createImageFile(true);
                                    } catch (IOException ex) {
                                        DialogUtilities.errorAlert(activity, "Hata! Fotoğraf kaydedilemedi");
                                    }
                                    if (photoFile == null) {
                                        return;
                                    }

                                    // Without the camera permission the tap only requests it,
                                    // through the fragment's own requestPermissions, and the user
                                    // has to tap again once it is granted; below API level M this
                                    // branch does nothing.
                                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            ProfileUpdateFragment.this.requestPermissions(
                                                    new String[]{Manifest.permission.CAMERA},
                                                    REQUEST_CAMERA_CODE);
                                        }
                                    } else {

                                        // The camera writes the full-size photo into the file
                                        // through a FileProvider URI whose authority is the
                                        // package name; onActivityResult then decodes
                                        // baseActivity.profilePhotoPath.
                                        pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                                FileProvider.getUriForFile(activity, activity.getPackageName(), photoFile));
                                        // Started from the fragment so that the result arrives in
                                        // this fragment's onActivityResult.
                                        ProfileUpdateFragment.this.startActivityForResult(pictureIntent,
                                                REQUEST_PROFILE_IMAGE_CAPTURE);
                                    }
                                }
                            }
                        }).setNegativeButton(R.string.profile_change_picture_from_gallery, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // As with the camera, without the storage permission this tap only asks
                        // for it, and the user taps again once it is granted. The picker uses the
                        // same request code.
                        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // Requested through ActivityCompat on the activity rather than on the
                            // fragment, so the permission result is delivered to the activity.
                            ActivityCompat.requestPermissions(activity,
                                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                    REQUEST_PROFILE_IMAGE_GALLERY);
                            return;
                        }
                        Intent gallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        ProfileUpdateFragment.this.startActivityForResult(gallery, REQUEST_PROFILE_IMAGE_GALLERY);
                    }
                }).setIcon(R.drawable.fotocek).show();
            }
        });

        birthdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker always opens in year 1970 with myCalendar's month and day, today's
                // until a date is picked; the year resets to 1970 even after a pick. The maximum
                // date is now, so a future birthdate cannot be chosen.
                DatePickerDialog dpd = new DatePickerDialog(activity, date, 1970, myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));
                dpd.getDatePicker().setMaxDate(new Date().getTime());
                dpd.show();
            }
        });

        return viewGroup;
    }

    /**
     * Copies the picked fields into myCalendar; DatePicker's monthOfYear is zero-based like
     * Calendar.MONTH, so it is stored without conversion.
     */
    DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateLabel();
        }

    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled capture or pick returns a result code other than RESULT_OK and is ignored,
        // as is any result that arrives while baseActivity is null.
        if (resultCode == Activity.RESULT_OK && baseActivity != null) {
            final UploadUserImageRequestDTO uploadImageRequest = new UploadUserImageRequestDTO();
            Bitmap bmp = null;
            ByteArrayOutputStream stream = null;
            if (requestCode == REQUEST_PROFILE_IMAGE_CAPTURE) {
                // Camera result: the photo is read back from the file the capture intent wrote to.
                uploadImageRequest.setUserImageType(ProfileEnums.UserImageType.ExProfileImage);

                try {
                    bmp = FileUtilities.decodeFile(baseActivity.profilePhotoPath);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // A file that cannot be read or holds no picture leaves bmp null: nothing is
                // shown or uploaded.
                if (bmp == null) {
                    DialogUtilities.errorAlert(baseActivity, "Hata! Fotoğraf kaydedilemedi");
                    return;
                }
                stream = new ByteArrayOutputStream();
                // The JPEG at quality 50 becomes the upload payload, while the view shows the
                // decoded bitmap. Only the camera path also saves the bitmap as profilePicture.jpg
                // through IntentUtilities.
                bmp.compress(Bitmap.CompressFormat.JPEG, 50, stream);
                profilePicture.setImageBitmap(bmp);
                IntentUtilities.savePictureToInternalStorage(bmp, getActivity().getApplicationContext(), "profilePicture.jpg");

            } else if (requestCode == REQUEST_PROFILE_IMAGE_GALLERY && data != null) {
                uploadImageRequest.setUserImageType(ProfileEnums.UserImageType.ExProfileImage);
                Uri selectedImage = data.getData();

                try {
                    bmp = FileUtilities.decodeFile(baseActivity.getPathFromUri(selectedImage));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (bmp == null) {
                    DialogUtilities.errorAlert(baseActivity, "Hata! Fotoğraf kaydedilemedi");
                    return;
                }
                stream = new ByteArrayOutputStream();
                bmp.compress(Bitmap.CompressFormat.JPEG, 50, stream);
                profilePicture.setImageBitmap(bmp);
            }
            // No image was picked, nothing to upload
            if (stream == null) {
                return;
            }
            // Base64.DEFAULT wraps the output with line breaks, and the receiving side must accept
            // them.
            uploadImageRequest.setImageBytes(Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT));
            // The picture on screen has already changed before the upload, so a failed or false
            // upload leaves the new image displayed without a message; only true shows the
            // confirmation.
            baseActivity.new Request<>("UserProfile/UploadUserImage", Boolean.class)
                    .blockUI(BlockUI.CONTENT)
                    .parameters(uploadImageRequest)
                    .successListener(new ServerManager.SuccessListener<Boolean>() {
                        @Override
                        public void onSuccess(Boolean model) {
                            if (model) {
                                DialogUtilities.infoAlert(getActivity(), R.string.tou_profile_picture_set);
                            }
                        }
                    }).post();
        }
    }

    /**
     * Formats myCalendar as day/month/year with zero padding in the Turkish locale; for example,
     * dayOfMonth 5, monthOfYear 2 and year 1980 give "05/03/1980", and saving converts this label
     * text back.
     */
    private void updateLabel() {
        String myFormat = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, new Locale("tr"));

        birthdate.setText(sdf.format(myCalendar.getTime()));
    }
}
