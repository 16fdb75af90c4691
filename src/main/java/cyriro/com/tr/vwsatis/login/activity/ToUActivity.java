/*
 * Shows the signed-in user's profile for first-time acceptance of the terms of use, and lets the
 * user set a birthday, an internal phone number and a profile picture before entering the app.
 * onCreate reads the stored user JSON, fills the views and asks the server for the current photo
 * URL. A picture taken with the camera or picked from the gallery comes back through
 * onActivityResult, is compressed, Base64-encoded and uploaded. Submitting needs both the
 * agreement checkbox and a confirmed picture. It then posts the profile update and, on a true
 * reply, records the accepted agreement and restarts the task at SecureHomeActivity.
 */
package cyriro.com.tr.vwsatis.login.activity;

import android.Manifest;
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
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import cyriro.com.tr.vwsatis.common.ApplicationContext;
import cyriro.com.tr.vwsatis.framework.BaseActivity;
import cyriro.com.tr.vwsatis.framework.BlockUI;
import cyriro.com.tr.vwsatis.framework.DownloadImageTask;
import cyriro.com.tr.vwsatis.framework.ServerManager;
import cyriro.com.tr.vwsatis.framework.models.ErrorDTO;
import cyriro.com.tr.vwsatis.framework.utilities.DialogUtilities;
import cyriro.com.tr.vwsatis.framework.utilities.FileUtilities;
import cyriro.com.tr.vwsatis.framework.utilities.FormatUtilities;
import cyriro.com.tr.vwsatis.framework.utilities.GsonUtilities;
import cyriro.com.tr.vwsatis.home.activity.SecureHomeActivity;
import cyriro.com.tr.vwsatis.login.models.CurrentUser;
import cyriro.com.tr.vwsatis.login.models.response.UserPhotoUrl;
import cyriro.com.tr.vwsatis.profile.models.ProfileEnums;
import cyriro.com.tr.vwsatis.profile.models.request.UpdateUserProfileRequestDTO;
import cyriro.com.tr.vwsatis.profile.models.request.UploadUserImageRequestDTO;
import cyriro.com.tr.vwtasatis.R;
import cyriro.com.tr.vwtasatis.components.buttons.BaseButton;
import cyriro.com.tr.vwtasatis.components.imageviews.RoundedImageView;
import cyriro.com.tr.vwtasatis.components.inputviews.BaseEditText;
import cyriro.com.tr.vwtasatis.components.textviews.BaseTextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ToUActivity extends BaseActivity {

    /**
     * Request codes shared by startActivityForResult and the permission requests; code 12 serves
     * both the storage permission request and the gallery pick.
     */
    static final int REQUEST_PROFILE_IMAGE_CAPTURE = 10;
    static final int REQUEST_CAMERA_CODE = 11;
    static final int REQUEST_PROFILE_IMAGE_GALLERY = 12;

    private RoundedImageView profilePic;
    private BaseTextView name;
    private BaseTextView dealer;
    private BaseTextView email;
    private BaseEditText corporatePhone;
    private BaseTextView phoneNumber;
    private CheckBox agreementCheck;
    private BaseTextView agreementInfo;
    private BaseButton submitButton;
    private BaseTextView birthday;
    /**
     * Submit gate alongside the checkbox; starts false and is set true only by a server reply,
     * either the photo lookup in onCreate or a confirmed upload.
     */
    private boolean isUserPictureSet;


    /**
     * Starts at the current date and time and then holds the last date chosen in the picker, which
     * updateLabel formats into the birthday view.
     */
    Calendar myCalendar = Calendar.getInstance();
    /**
     * Copies the picked year, month and day into myCalendar and then refreshes the label, so
     * myCalendar must be updated before updateLabel reads it.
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

    private CurrentUser user;

    private Gson gson = GsonUtilities.getInstance();
    private FirebaseAnalytics firebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_terms_of_use);

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        firebaseAnalytics.setCurrentScreen(this,getString(R.string.analytics_screen_name_tou),null);
        profilePic = (RoundedImageView) findViewById(R.id.tou_profile_pic);
        name = (BaseTextView) findViewById(R.id.tou_text_name);
        dealer = (BaseTextView) findViewById(R.id.tou_text_dealer);
        email = (BaseTextView) findViewById(R.id.tou_text_email);
        corporatePhone = (BaseEditText) findViewById(R.id.tou_text_corporate_phone);
        phoneNumber = (BaseTextView) findViewById(R.id.tou_input_cell_phone);
        agreementCheck = (CheckBox) findViewById(R.id.tou_agreement_checkbox);
        birthday = (BaseTextView) findViewById(R.id.tou_input_birthday);
        agreementInfo = (BaseTextView) findViewById(R.id.tou_agreement_information);
        submitButton = (BaseButton) findViewById(R.id.tou_button_enter);

        String userJson = ApplicationContext.getInstance(this).getUser();
        // This parsed user is reused on submit, where its internal phone number is changed and the
        // object is written back to ApplicationContext.
        user = gson.fromJson(userJson,CurrentUser.class);

        name.setText(user.getFullName());
        dealer.setText(user.getWorkPlace());// Bayi bilgisi
        email.setText(user.geteMail());
        phoneNumber.setText(user.getAuthenticationPhoneNumber());
        corporatePhone.setText(user.getInternalPhoneNumber());
        // Only a stored birth date is shown here; otherwise the field stays empty until the user
        // picks one.
        if(user.getBirthDate() != null)
            birthday.setText(FormatUtilities.ConvertStringDateToFormattedDateString(user.getBirthDate()));

        // Looks up the profile photo with a GET while the content area is blocked; a found photo
        // counts as already set, so the user need not upload a new one.
        new Request<UserPhotoUrl>("UserProfile/GetUserProfile", UserPhotoUrl.class).blockUI(BlockUI.CONTENT)
                .successListener(new ServerManager.SuccessListener<UserPhotoUrl>() {
                    @Override
                    public void onSuccess(UserPhotoUrl response) {
                        // Both the returned URL and the stored user's photo field must be
                        // non-empty before the image is loaded and the picture counts as set.
                        if (response.getPhotoUrl() != null && !user.getPhoto().contentEquals("")) {
                            // Loads url image.
                            new DownloadImageTask(profilePic).execute(response.getPhotoUrl());
                            //Updates stored profile image url
                            ApplicationContext.getInstance(ToUActivity.this.getApplicationContext()).setPhotoUrl(response.getPhotoUrl());
                            isUserPictureSet = true;
                        }
                    }
                })
                .failListener(new ServerManager.FailListener() {
                    @Override
                    public void onFail(List<ErrorDTO> errors) {
                        // Only the first server error is shown.
                        DialogUtilities.errorAlert(ToUActivity.this, errors.get(0).getMessage());
                    }
                }).get();

        birthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker always opens on 1970 with the month and day taken from myCalendar;
                // for example, before any pick on 14 June it opens at 14 June 1970, and after
                // picking 3 March 1988 it reopens at 3 March 1970.
                DatePickerDialog datePickerDialog = new DatePickerDialog(ToUActivity.this, date, 1970, myCalendar
                        .get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));
                // Caps the picker at the current moment so a future birthday cannot be chosen.
                datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
                datePickerDialog.show();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both conditions gate submission. isUserPictureSet becomes true from the profile
                // photo response or once the server confirms an upload from onActivityResult.
                if(agreementCheck.isChecked() && isUserPictureSet)
                {
                    final UpdateUserProfileRequestDTO request = new UpdateUserProfileRequestDTO();
                    // The birthday text is in the dd/MM/yyyy form written by updateLabel or by the
                    // conversion in onCreate, and is converted back to the server's date string
                    // here.
                    request.setBirthDate(FormatUtilities.ConvertDateToFormattedDateString(birthday.getText().toString()));
                    request.setInternalPhoneNumber(corporatePhone.getText().toString());

                    // The remaining profile fields are sent as empty strings; only the birth date
                    // and internal phone number carry values from this form.
                    request.setAbout("");
                    request.setPrivateMobilePhone("");
                    request.setPrivateEMailAddress("");
                    request.setLastWorkingCompany("");
                    request.setPostStatusText("");

                    // Updates current user phone number parameter for profile fragment display.
                    user.setInternalPhoneNumber(corporatePhone.getText().toString());

                    // Updates the shared prefences object
                    ApplicationContext.getInstance(getApplicationContext()).setUser(user);

                    // Sent as a POST with the request DTO as body while the content is blocked; a
                    // false reply leaves the user on this screen with no message.
                    new Request<Boolean>("UserProfile/UpdateUserProfile", Boolean.class).blockUI(BlockUI.CONTENT)
                            .parameters(request)
                            .successListener(new ServerManager.SuccessListener<Boolean>() {
                                @Override
                                public void onSuccess(Boolean response) {
                                    if (response) {
                                        // The agreement flag is stored before the home screen
                                        // opens.
                                        ApplicationContext.getInstance(getApplicationContext()).setAgreementFormStatus(true);
                                        Intent myIntent = new Intent(ToUActivity.this, SecureHomeActivity.class);
                                        // NEW_TASK together with CLEAR_TASK removes this screen
                                        // from the back stack, so pressing back on the home screen
                                        // does not return to the terms.
                                        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(myIntent);
                                    }
                                }
                            }).post();
                }
                else
                {
                    // One message covers both missing conditions, an unticked checkbox or a
                    // picture not yet confirmed.
                    DialogUtilities.errorAlert(ToUActivity.this,R.string.tou_checkbox_picture_notset);
                }


            }
        });

        agreementInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the terms and privacy page in whatever app handles ACTION_VIEW for the
                // address.
                Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.dealer.example/ticariarac/kullanim-sartlari-ve-gizlilik-politikasi.aspx"));
                startActivity(myIntent);

            }
        });

        profilePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The positive button starts the camera path and the negative button the gallery
                // path.
                AlertDialog.Builder profileAlert = new AlertDialog.Builder(ToUActivity.this);
                profileAlert.setTitle("Resim seçimi").setPositiveButton(R.string.profile_change_picture_from_camera, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // Proceeds only if some app can handle image capture; otherwise the tap
                        // does nothing.
                        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                            // Create the File where the photo should go
                            File photoFile = null;
                            try {
                                // The argument true is passed to the BaseActivity helper, and the
                                // file it returns becomes the capture target below.
                                photoFile = createImageFile(true);
                            } catch (IOException ex) {
                                // Error occurred while creating the File
                                DialogUtilities.errorAlert(ToUActivity.this,"Hata! Fotoğraf kaydedilemedi");
                            }
                            // Continue only if the File was successfully created
                            if (photoFile != null) {
                                // Without the camera permission this tap only requests it, and on
                                // API levels below M nothing happens at all; the capture starts
                                // only on a tap made once the permission is held.
                                if (ContextCompat.checkSelfPermission(ToUActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)   {
                                        ToUActivity.this.requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_CODE);
                                    }
                                } else {
                                    // The FileProvider authority used here is the package name, so
                                    // a provider declared under that same authority is needed for
                                    // the URI to resolve.
                                    Uri photoURI = FileProvider.getUriForFile(ToUActivity.this,
                                            getPackageName(),
                                            photoFile);
                                    // With EXTRA_OUTPUT the camera writes the full image to the
                                    // file instead of returning it in the result intent, which is
                                    // why onActivityResult reads profilePhotoPath for this request
                                    // code.
                                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                                    startActivityForResult(takePictureIntent, REQUEST_PROFILE_IMAGE_CAPTURE);
                                }
                            }

                        }
                    }
                }).setNegativeButton(R.string.profile_change_picture_from_gallery, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // As with the camera, without the storage permission this tap only asks
                        // for it, and the user taps again once it is granted. Both use code 12 but
                        // report to different callbacks.
                        if (ContextCompat.checkSelfPermission(ToUActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(ToUActivity.this,new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                    REQUEST_PROFILE_IMAGE_GALLERY);
                            return;
                        }

                        // Asks a gallery app to pick one image from external media; its content
                        // URI comes back as data.getData().
                        Intent galleryIntent = new Intent( Intent.ACTION_PICK,  android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                        startActivityForResult(galleryIntent, REQUEST_PROFILE_IMAGE_GALLERY);
                    }
                }).setIcon(R.drawable.fotocek).show();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed pick or capture ends here without any dialog, and the picture flag
        // stays as it was.
        if (resultCode == RESULT_OK) {
            Bitmap bitmap = null;
            UploadUserImageRequestDTO request = new UploadUserImageRequestDTO();
            ByteArrayOutputStream baos = null;

            try {
                if (requestCode == REQUEST_PROFILE_IMAGE_CAPTURE) {
                    request.setUserImageType(ProfileEnums.UserImageType.ExProfileImage);
                    // Decodes the file the camera wrote; a null bitmap is turned into an
                    // IOException so it reaches the same error path as a read failure.
                    bitmap = FileUtilities.decodeFile(new File(profilePhotoPath).getAbsolutePath());
                    if (bitmap == null) throw new IOException("Not a picture: " + profilePhotoPath);
                    baos = new ByteArrayOutputStream();
                    // JPEG at quality 50 shrinks the upload; the uncompressed bitmap is also shown
                    // at once in the round image view.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
                    profilePic.setImageBitmap(bitmap);
                } else if (requestCode == REQUEST_PROFILE_IMAGE_GALLERY) {
                    if(data != null)
                    {
                        request.setUserImageType(ProfileEnums.UserImageType.ExProfileImage);
                        Uri selectedImage = data.getData();
                        // The content URI is first turned into a file system path by the
                        // BaseActivity helper, then decoded like the camera file.
                        bitmap = FileUtilities.decodeFile(new File(getPathFromUri(selectedImage)).getAbsolutePath());
                        if (bitmap == null) throw new IOException("Not a picture: " + selectedImage);
                        baos = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
                        profilePic.setImageBitmap(bitmap);
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // baos stays null when the request code is unknown, the gallery returned no data, or
            // decoding threw or gave no picture before the stream was created. All of these end in
            // the error dialog, and the picture counts as set only once the server confirms it.
            if(baos != null) {
                // Base64.DEFAULT breaks the output into lines of 76 characters, so the image
                // string sent to the server contains newlines.
                request.setImageBytes(Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT));
                new Request<Boolean>("UserProfile/UploadUserImage", Boolean.class).blockUI(BlockUI.CONTENT)
                        .parameters(request).successListener(new ServerManager.SuccessListener<Boolean>() {
                            @Override
                            public void onSuccess(Boolean response) {
                                // The picture counts as set and a confirmation appears only on a
                                // true reply; a false reply changes nothing and shows nothing.
                                if (response) {
                                    isUserPictureSet = true;
                                    DialogUtilities.infoAlert(ToUActivity.this, R.string.tou_profile_picture_set);
                                }
                            }
                        }).post();
            }
            else
            {
                DialogUtilities.errorAlert(this,"Hata! Fotoğraf kaydedilemedi");
            }
        }
    }

    private void updateLabel() {

        // A Turkish locale with numeric fields gives, for example, 9 April 1992 as "09/04/1992",
        // the same form that submit converts back to the server's date format.
        String myFormat = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, new Locale("tr"));

        birthday.setText(sdf.format(myCalendar.getTime()));
    }

    @Override
    protected boolean hasToolbar() {
        // Answers the BaseActivity hook with false for this screen.
        return false;
    }
}
