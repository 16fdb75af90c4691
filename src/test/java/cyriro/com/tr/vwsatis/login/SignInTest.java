/*
 * Robolectric tests that drive the app's sign-in screens end to end against a local test server:
 * launch routing, phone login, the SMS code screen, the terms screen with birthday and profile
 * photo, session expiry and connection errors. Each test gets a freshly started server and stops
 * it afterwards. A test opens the launcher activity, then follows the app: nextScreen takes the
 * intents the app started, and next builds the activity each one names with that intent. The
 * helpers chain in order, launch then otp then confirm then terms, and lastCode reads the code
 * from the server's outbox. Shared state between steps is the ApplicationContext singleton, the
 * shadow's queue of started intents (each intent can be taken only once) and the latest shadow
 * dialog.
 */
package cyriro.com.tr.vwsatis.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import cyriro.com.tr.vwsatis.Harness;
import cyriro.com.tr.vwsatis.common.ApplicationContext;
import cyriro.com.tr.vwsatis.common.activity.ForceUpdateActivity;
import cyriro.com.tr.vwsatis.framework.utilities.IntentUtilities;
import cyriro.com.tr.vwsatis.home.activity.NonSecureHomeActivity;
import cyriro.com.tr.vwsatis.home.activity.SecureHomeActivity;
import cyriro.com.tr.vwsatis.login.activity.LoginActivity;
import cyriro.com.tr.vwsatis.login.activity.OtpActivity;
import cyriro.com.tr.vwsatis.login.activity.ToUActivity;
import cyriro.com.tr.vwsatis.login.models.request.SendVerificationSmsCodeRequestDTO;
import cyriro.com.tr.vwtasatis.BuildConfig;
import cyriro.com.tr.vwtasatis.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;

import server.StandInServer;

/**
 * The sign-in jobs run from the launcher against the stand-in server: launch routing, login, the
 * SMS code, the terms of use, session expiry and errors.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /** Ayşe (user 1) has a photo and a birth date; Elif (user 5) is a new user without them. */
    private static final String AYSE = "5321110001";
    private static final String ELIF = "5321110005";

    /**
     * Reassigned by a test that restarts the server with its own seed, so stop() acts on whichever
     * server is current.
     */
    private StandInServer server;
    private Application app;

    @Before
    public void start() throws Exception {
        // A null seed is passed for the ordinary tests; only the forced-update test passes its own
        // JSON.
        server = Harness.start(null);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stop() {
        // Stopping after every test lets the next start() begin with a fresh server.
        server.stop();
    }

    @Test
    public void launchRoutesByStoredToken() throws Exception {
        // A stored session for user 1 makes the launcher go straight to the secure home screen.
        Harness.signIn(1);
        Robolectric.buildActivity(NonSecureHomeActivity.class).setup();
        assertOpens(SecureHomeActivity.class);

        // With a token the server rejects, launching lands on the login screen, clears the stored
        // token and shows the user confirmation error.
        context().setToken("expired-token");
        assertTrue(launch() instanceof LoginActivity);
        assertNull(context().getToken());
        assertEquals(app.getString(R.string.network_user_confirmation_error), dialogMessage());
    }

    @Test
    public void oldVersionMustUpdateFromStore() throws Exception {
        JsonObject seed;
        // Loads the default seed resource so that only one property differs from the usual server
        // data.
        try (InputStream in = StandInServer.class.getResourceAsStream("/seed.json")) {
            seed = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
        // One above the build's own code marks the running app as too old, e.g. VERSION_CODE 12
        // gives lowestVersionCode 13.
        seed.addProperty("lowestVersionCode", BuildConfig.VERSION_CODE + 1);
        server = Harness.start(seed.toString());

        // The update screen shows the seed's updateMessage, and its button starts an ACTION_VIEW
        // intent for the seed's storeUrl.
        ForceUpdateActivity update = (ForceUpdateActivity) launch();
        assertEquals(seed.get("updateMessage").getAsString(), text(update, R.id.force_update_text));
        update.findViewById(R.id.force_update_button).performClick();
        Intent store = shadowOf(update).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(seed.get("storeUrl").getAsString(), store.getDataString());
    }

    @Test
    public void knownNumberGetsCodeAndOpensOtp() throws Exception {
        LoginActivity login = (LoginActivity) launch();
        type(login, R.id.login_input_phonenumber, ELIF);
        login.findViewById(R.id.login_button_enter).performClick();

        // The OTP screen's intent carries both the request DTO with the typed number and the
        // server's response value 1, and the server's first outgoing SMS went to that number.
        Intent otp = assertOpens(OtpActivity.class);
        assertEquals(ELIF, IntentUtilities.getData(otp, OtpActivity.EXTRA_KEY_PIN_CODE_REQUEST, SendVerificationSmsCodeRequestDTO.class).getMobilePhoneNumber());
        assertEquals(Integer.valueOf(1), IntentUtilities.getData(otp, OtpActivity.EXTRA_KEY_PIN_CODE_RESPONSE, Integer.class));
        assertEquals(ELIF, server.outbox.get(0).phone);
    }

    @Test
    public void loginErrorsShowServerMessage() throws Exception {
        LoginActivity login = (LoginActivity) launch();
        type(login, R.id.login_input_phonenumber, "5559999999");
        login.findViewById(R.id.login_button_enter).performClick();
        // idleUntil polls because the server's answer and its dialog arrive asynchronously.
        assertTrue(Harness.idleUntil(() -> "Bu telefon numarası ile kayıtlı kullanıcı bulunamadı.".equals(dialogMessage())));

        // An InvalidModel answer shows its first model-state message.
        type(login, R.id.login_input_phonenumber, "");
        login.findViewById(R.id.login_button_enter).performClick();
        assertTrue(Harness.idleUntil(() -> "mobilePhoneNumber alanı geçerli değil.".equals(dialogMessage())));
        // Neither failed attempt opened a screen or sent an SMS.
        assertNull(nextScreen());
        assertTrue(server.outbox.isEmpty());
    }

    @Test
    public void rightCodeStoresSessionEncryptedAndOpensTerms() throws Exception {
        OtpActivity otp = otp(ELIF);
        confirm(otp, lastCode());
        assertOpens(ToUActivity.class);

        // The token and user are readable through ApplicationContext, yet the raw preference
        // strings contain neither the token nor the name, so both are stored in an encoded form.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        String token = context().getToken();
        assertNotNull(token);
        assertFalse(preferences.getString("tokenKey", "").contains(token));
        JsonObject user = JsonParser.parseString(context().getUser()).getAsJsonObject();
        assertEquals("Elif", user.get("name").getAsString());
        assertEquals(ELIF, user.get("authenticationPhoneNumber").getAsString());
        assertFalse(preferences.getString("user", "").contains("Elif"));
    }

    @Test
    public void rightCodeOpensHomeOnceTermsAgreed() throws Exception {
        // With the terms already agreed, a right code routes through the launcher to the secure
        // home screen instead of the terms screen.
        context().setAgreementFormStatus(true);
        OtpActivity otp = otp(AYSE);
        confirm(otp, lastCode());
        assertTrue(next() instanceof NonSecureHomeActivity);
        assertOpens(SecureHomeActivity.class);
    }

    @Test
    public void wrongCodeShowsMessageAndStays() throws Exception {
        OtpActivity otp = otp(ELIF);
        // Adds one to the real code, wrapping within four digits and keeping leading zeros: "0421"
        // gives "0422", "9999" gives "0000". For a four-digit code the result always differs from
        // it.
        confirm(otp, String.format("%04d", (Integer.parseInt(lastCode()) + 1) % 10000));
        assertTrue(Harness.idleUntil(() -> "Doğrulama kodu hatalı.".equals(dialogMessage())));
        // A wrong code keeps the user on the OTP screen and stores no token.
        assertNull(nextScreen());
        assertNull(context().getToken());
    }

    @Test
    public void smsCodeIsReadFromInbox() throws Exception {
        // Granting READ_SMS before the OTP screen opens lets it read the inbox itself, so
        // delivering the server's last SMS fills the input and continues without a tap.
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS);
        OtpActivity otp = otp(ELIF);
        Harness.deliverLastSms();
        assertOpens(ToUActivity.class);
        assertEquals(lastCode(), text(otp, R.id.otp_input_pincode));
    }

    @Test
    public void smsReadWaitsForPermissionAndSender() throws Exception {
        OtpActivity otp = otp(ELIF);
        // Without the permission the screen asks for READ_SMS, and an SMS delivered meanwhile is
        // ignored.
        ShadowActivity.PermissionsRequest request = shadowOf(otp).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_SMS, request.requestedPermissions[0]);
        Harness.deliverLastSms();
        idle();
        assertEquals("", text(otp, R.id.otp_input_pincode));

        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS);
        // After the grant, an SMS from another sender with its own digits is still not taken; only
        // the server's code SMS fills the input.
        otp.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Harness.smsInbox.deliver("0850", "Kampanya kodunuz: 4321");
        idle();
        assertEquals("", text(otp, R.id.otp_input_pincode));
        Harness.deliverLastSms();
        assertOpens(ToUActivity.class);
    }

    @Test
    public void countdownLocksAtZeroAndResendUnlocks() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS);
        OtpActivity otp = otp(ELIF);
        View countdown = otp.findViewById(R.id.otp_input_countdown);
        EditText input = otp.findViewById(R.id.otp_input_pincode);
        View confirm = otp.findViewById(R.id.otp_button_enter);
        View resend = otp.findViewById(R.id.otp_link_resend);
        // The countdown starts at 90 and drops by one per second of main looper time.
        assertEquals("90", text(otp, R.id.otp_input_countdown));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("89", text(otp, R.id.otp_input_countdown));

        // 89 more one-second steps bring the total to 90 seconds, the point where the countdown
        // reaches zero.
        for (int second = 89; second > 0; second--) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // At zero the countdown hides, the resend link shows, input and confirm are disabled and
        // the input carries the timeout error.
        assertEquals(View.INVISIBLE, countdown.getVisibility());
        assertEquals(View.VISIBLE, resend.getVisibility());
        assertFalse(input.isEnabled());
        assertFalse(confirm.isEnabled());
        assertEquals(otp.getString(R.string.otp_warning_timeout_label), input.getError().toString());
        // A late SMS is not read any more.
        Harness.deliverLastSms();
        idle();
        assertEquals("", input.getText().toString());

        // Resend restarts the countdown at 90 and re-enables the input at once, while confirm
        // stays disabled until the main looper has run further.
        resend.performClick();
        assertEquals("90", text(otp, R.id.otp_input_countdown));
        assertTrue(input.isEnabled());
        assertFalse(confirm.isEnabled());
        assertTrue(Harness.idleUntil(confirm::isEnabled));
        // Two SMS in the outbox: the first code and the resent one, whose delivery then opens the
        // terms screen.
        assertEquals(2, server.outbox.size());
        Harness.deliverLastSms();
        assertOpens(ToUActivity.class);
    }

    @Test
    public void newUserAcceptsTermsWithBirthdayAndGalleryPhoto() throws Exception {
        // The terms screen shows user 5's profile from the server, with the phone pre-filled and
        // the birthday empty.
        ToUActivity terms = terms(ELIF);
        assertEquals("Elif Şahin", text(terms, R.id.tou_text_name));
        assertEquals("Örnek Otomotiv Antalya", text(terms, R.id.tou_text_dealer));
        assertEquals("elif.sahin@ornekotomotiv.example", text(terms, R.id.tou_text_email));
        assertEquals(ELIF, text(terms, R.id.tou_input_cell_phone));
        assertEquals("", text(terms, R.id.tou_input_birthday));

        terms.findViewById(R.id.tou_input_birthday).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 2 is March: shown as 05/03/1990 and later
        // sent as 1990-03-05T00:00:00.
        picker.updateDate(1990, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("05/03/1990", text(terms, R.id.tou_input_birthday));

        // Neither the agreement nor a photo, then the agreement alone: refused.
        String notSet = terms.getString(R.string.tou_checkbox_picture_notset);
        // The button is refused with the same photo message both before and after ticking the
        // agreement, so a photo is required as well.
        terms.findViewById(R.id.tou_button_enter).performClick();
        assertEquals(notSet, dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();
        terms.findViewById(R.id.tou_agreement_checkbox).performClick();
        terms.findViewById(R.id.tou_button_enter).performClick();
        assertEquals(notSet, dialogMessage());

        // Gallery path: storage permission, a media-store entry, a real JPEG at its DATA path,
        // then the negative button picks the gallery and the result carries the entry's URI.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Uri media = addToGallery("profil.jpg");
        writePhoto(fileOf(media));
        choosePhoto(terms, DialogInterface.BUTTON_NEGATIVE, new Intent().setData(media));
        assertPhotoShownAndServed(terms);

        // The corporate phone typed here is sent as internalPhoneNumber, and the agreement status
        // is stored as the string "true".
        type(terms, R.id.tou_text_corporate_phone, "1105");
        terms.findViewById(R.id.tou_button_enter).performClick();
        assertOpens(SecureHomeActivity.class);
        assertEquals("1990-03-05T00:00:00", server.user(5).get("birthDate").getAsString());
        assertEquals("1105", server.user(5).get("internalPhoneNumber").getAsString());
        assertEquals("true", context().getAgreementFormStatus());
    }

    @Test
    public void galleryWaitsForPermissionAndUnreadablePhotoDoesNotCount() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS);
        ToUActivity terms = terms(ELIF);
        terms.findViewById(R.id.tou_agreement_checkbox).performClick();
        // Without the storage permission the gallery tap only asks for it.
        terms.findViewById(R.id.tou_profile_pic).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // The permission request shows up as a started intent with the REQUEST_PERMISSIONS action,
        // and no gallery intent follows it.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(terms).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(terms).getNextStartedActivity().getAction());
        assertNull(shadowOf(terms).getNextStartedActivity());

        // Then a gallery file that holds no picture (none decodes from it, as on a device): an
        // error, and the screen still asks for a photo.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Uri media = addToGallery("bozuk.jpg");
        // The parent directory must exist before the text bytes are written as the gallery file.
        fileOf(media).getParentFile().mkdirs();
        Files.write(fileOf(media).toPath(), "not a picture".getBytes(StandardCharsets.UTF_8));
        choosePhoto(terms, DialogInterface.BUTTON_NEGATIVE, new Intent().setData(media));
        idle();
        // The undecodable file produces the save error dialog, and afterwards the button is still
        // refused for lack of a photo, with no screen opened.
        assertEquals("Hata! Fotoğraf kaydedilemedi", dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();
        terms.findViewById(R.id.tou_button_enter).performClick();
        assertEquals(terms.getString(R.string.tou_checkbox_picture_notset), dialogMessage());
        assertNull(nextScreen());
    }

    @Test
    public void cameraPhotoIsTakenIntoTheAppsFile() throws Exception {
        // A registered activity for ACTION_IMAGE_CAPTURE lets the camera intent resolve, and
        // CAMERA is granted so the camera choice starts it.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ToUActivity terms = terms(ELIF);

        // The positive button picks the camera; with null data the helper writes the photo where
        // the activity asked the camera to put it.
        Intent capture = choosePhoto(terms, DialogInterface.BUTTON_POSITIVE, null);
        assertPhotoShownAndServed(terms);
        // The camera was given the app's FileProvider URI of that file.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera received a content URI whose authority is the package name and whose last
        // segment is the name of the activity's photo file.
        assertEquals(app.getPackageName(), output.getAuthority());
        assertEquals(new File(terms.profilePhotoPath).getName(), output.getLastPathSegment());
    }

    @Test
    public void userWithPhotoKeepsBirthDateOnAgreeing() throws Exception {
        ToUActivity terms = terms(AYSE);
        // User 1 arrives with birthday and corporate phone filled from the server, and the wait
        // lets the existing photo URL load before agreeing.
        assertEquals("14/03/1988", text(terms, R.id.tou_input_birthday));
        assertEquals("1101", text(terms, R.id.tou_text_corporate_phone));
        assertTrue(Harness.idleUntil(() -> context().getPhotoUrl() != null));
        terms.findViewById(R.id.tou_agreement_checkbox).performClick();
        terms.findViewById(R.id.tou_button_enter).performClick();
        assertOpens(SecureHomeActivity.class);
        // Agreeing without touching the birthday sends the stored date back unchanged.
        assertEquals("1988-03-14T00:00:00", server.user(1).get("birthDate").getAsString());
    }

    @Test
    public void expiredSessionGoesBackToLogin() throws Exception {
        // Opening the terms screen with a rejected token goes through the launcher to the login
        // screen and clears the token.
        Harness.signIn(5);
        context().setToken("expired-token");
        Robolectric.buildActivity(ToUActivity.class).setup();
        assertTrue(next() instanceof NonSecureHomeActivity);
        assertTrue(next() instanceof LoginActivity);
        assertNull(context().getToken());
    }

    @Test
    public void noServerShowsConnectionError() throws Exception {
        // With the server down the launcher shows the connection error dialog and opens no screen.
        server.stop();
        Robolectric.buildActivity(NonSecureHomeActivity.class).setup();
        assertTrue(Harness.idleUntil(() -> app.getString(R.string.network_connection_error).equals(dialogMessage())));
        assertNull(nextScreen());
    }

    /**
     * Picks the photo source in the picture dialog and answers the started activity as the camera
     * (writing the file it was given) or the gallery (with data) would; returns its intent.
     */
    private Intent choosePhoto(ToUActivity terms, int button, Intent data) throws Exception {
        // Tapping the picture opens a dialog whose button selects camera or gallery; idling lets
        // the app start the chosen activity for a result.
        terms.findViewById(R.id.tou_profile_pic).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
        Intent started = shadowOf(terms).getNextStartedActivityForResult().intent;
        if (data == null) {
            // Null data stands for the camera, which writes into the file path the activity
            // prepared before starting it, so the file must exist before the result arrives.
            writePhoto(new File(terms.profilePhotoPath));
        }
        // The result is answered as RESULT_OK to the very intent that was started, as the real
        // camera or gallery would.
        shadowOf(terms).receiveResult(started, Activity.RESULT_OK, data);
        return started;
    }

    /** A new picture in the device's gallery (Robolectric's media store). */
    private Uri addToGallery(String name) {
        // The inserted entry's URI is what fileOf resolves to a file path and what the gallery
        // result hands back.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        return app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** The file at the path a gallery picture's DATA gives. */
    private File fileOf(Uri media) {
        // Only the DATA column is queried; the helper reads the first row and expects the entry to
        // exist.
        try (Cursor cursor = app.getContentResolver().query(media, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            cursor.moveToFirst();
            return new File(cursor.getString(0));
        }
    }

    /** A real 60x40 JPEG. */
    private static void writePhoto(File file) throws IOException {
        // Parent directories are created first, since the photo path may point into a directory
        // that has not been made yet.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // A blank 60x40 RGB image encoded by desktop ImageIO, so later checks can recognise it
            // by its size.
            ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "jpg", out);
        }
    }

    private void assertPhotoShownAndServed(ToUActivity terms) throws Exception {
        // The picture shown on screen decodes to 60x40, the success dialog appears once the upload
        // finishes, and the photo URL the server now holds for user 5 downloads as a 60x40 image
        // too.
        Bitmap shown = ((BitmapDrawable) ((ImageView) terms.findViewById(R.id.tou_profile_pic)).getDrawable()).getBitmap();
        assertEquals(60, shown.getWidth());
        assertEquals(40, shown.getHeight());
        assertTrue(Harness.idleUntil(() -> terms.getString(R.string.tou_profile_picture_set).equals(dialogMessage())));
        BufferedImage served = ImageIO.read(new URL(server.currentUser(5).get("photo").getAsString()));
        assertEquals(60, served.getWidth());
        assertEquals(40, served.getHeight());
    }

    private ToUActivity terms(String phone) throws Exception {
        OtpActivity otp = otp(phone);
        confirm(otp, lastCode());
        return (ToUActivity) next();
    }

    private OtpActivity otp(String phone) throws Exception {
        LoginActivity login = (LoginActivity) launch();
        type(login, R.id.login_input_phonenumber, phone);
        login.findViewById(R.id.login_button_enter).performClick();
        return (OtpActivity) next();
    }

    private static void confirm(OtpActivity otp, String code) {
        type(otp, R.id.otp_input_pincode, code);
        otp.findViewById(R.id.otp_button_enter).performClick();
    }

    private String lastCode() {
        // Strips every non-digit from the newest SMS body, e.g. "Kod: 1234" gives "1234"; any
        // other digits in the body would be joined in.
        return server.outbox.get(server.outbox.size() - 1).body.replaceAll("\\D", "");
    }

    /** Opens the launcher and then the screen it opens. */
    private Activity launch() throws Exception {
        // setup runs the launcher through create, start and resume, which is when it decides where
        // to route.
        Robolectric.buildActivity(NonSecureHomeActivity.class).setup();
        return next();
    }

    /**
     * Waits for the app to open one of its screens and returns that intent, checking its class;
     * intents for other apps (the permission dialog) are passed over.
     */
    private Intent assertOpens(Class<? extends Activity> expected) throws InterruptedException {
        // A one-slot array lets the polling lambda keep the intent it found.
        Intent[] screen = new Intent[1];
        assertTrue(Harness.idleUntil(() -> (screen[0] = nextScreen()) != null));
        assertEquals(expected.getName(), screen[0].getComponent().getClassName());
        return screen[0];
    }

    /** Opens the screen the app opens next. */
    private Activity next() throws Exception {
        Intent[] screen = new Intent[1];
        assertTrue(Harness.idleUntil(() -> (screen[0] = nextScreen()) != null));
        // Builds the activity class the intent names, hands it that intent and runs it to resumed.
        return Robolectric.buildActivity(Class.forName(screen[0].getComponent().getClassName()).asSubclass(Activity.class), screen[0]).setup().get();
    }

    /** The newest screen the app started and nobody has opened yet, or null. */
    private Intent nextScreen() {
        // Drains started intents, dropping any without a component or aimed at another package;
        // dropped ones are consumed and cannot be seen again.
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())) {
                return intent;
            }
        }
        return null;
    }

    private ApplicationContext context() {
        // Reads through the same instance the app uses, so tests see and change its stored
        // session.
        return ApplicationContext.getInstance(app);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Runs tasks already due on the main looper without moving its clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the dialog on top, or null. */
    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when no dialog exists or the latest one is no longer showing, so a dismissed dialog
        // counts as none.
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }
}
