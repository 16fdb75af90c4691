/*
 * Robolectric tests drive SecureHomeActivity through a signed-in user's people screens: the
 * directory and its search, colleague and own profiles, the personal card, profile update with
 * date and photo, the idea form, and the menu up to logout. Each test calls signIn first. It
 * starts Harness with an optional seed JSON, signs in a user id, builds the activity and stores
 * controller and activity, which every helper and the @After method read. Helpers find views by
 * id, tap them and idle the main looper so posted work such as fragment commits runs. Assertions
 * then read texts, drawables, started intents, the latest dialog or toast, and what Harness.server
 * recorded. Gallery answers the app's media query with whatever file path the test last put in its
 * static field.
 */
package cyriro.com.tr.vwsatis.people;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import cyriro.com.tr.vwsatis.Harness;
import cyriro.com.tr.vwsatis.chat.fragment.ConversationFragment;
import cyriro.com.tr.vwsatis.common.ApplicationContext;
import cyriro.com.tr.vwsatis.framework.utilities.GsonUtilities;
import cyriro.com.tr.vwsatis.home.activity.NonSecureHomeActivity;
import cyriro.com.tr.vwsatis.home.activity.SecureHomeActivity;
import cyriro.com.tr.vwsatis.home.fragment.MenuFragment;
import cyriro.com.tr.vwsatis.login.activity.LoginActivity;
import cyriro.com.tr.vwsatis.login.models.CurrentUser;
import cyriro.com.tr.vwsatis.page.fragment.BirthdayFragment;
import cyriro.com.tr.vwsatis.page.fragment.CatalogFragment;
import cyriro.com.tr.vwsatis.page.fragment.CreditCalculationFragment;
import cyriro.com.tr.vwsatis.page.fragment.EducationListFragment;
import cyriro.com.tr.vwsatis.page.fragment.HaveAnIdeaFragment;
import cyriro.com.tr.vwsatis.page.fragment.PriceListCampaignsFragment;
import cyriro.com.tr.vwsatis.profile.fragment.OthersProfileFragment;
import cyriro.com.tr.vwsatis.profile.fragment.ProfileFragment;
import cyriro.com.tr.vwsatis.profile.fragment.ProfileUpdateFragment;
import cyriro.com.tr.vwtasatis.R;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/**
 * People jobs of a signed-in user: directory, colleague and own profile, personal card, profile
 * update, ideas form and the menu.
 */
@RunWith(RobolectricTestRunner.class)
public class PeopleTest {

    /**
     * Set by signIn and again after controller.recreate(); stop destroys it, so every test must
     * call signIn before anything else.
     */
    private ActivityController<SecureHomeActivity> controller;
    private SecureHomeActivity activity;

    /**
     * Runs after each test: tears down the activity, then stops the Harness server that signIn
     * started.
     */
    @After
    public void stop() {
        controller.destroy();
        Harness.server.stop();
    }

    /**
     * The row order asserted here is relied on by later tests, which open child 1 expecting Zeynep
     * Kaya.
     */
    @Test
    public void directoryListsColleaguesSearchesAndOpensProfile() throws Exception {
        signIn(null, 1);
        click(R.id.tab_bottom_contacts);
        // rows() binds every adapter position itself, so the comparison covers the whole list, not
        // only the rows laid out on screen.
        assertTrue(Harness.idleUntil(() -> rows().equals(Arrays.asList("Mehmet Demir", "Zeynep Kaya", "Can Öztürk", "Elif Şahin"))));
        // The tab icon must have been switched to its selected drawable, compared by the resource
        // id it was created from.
        assertEquals(R.drawable.rehber_selected, imageOf(R.id.tab_bottom_contacts_image));
        // The query is set without submitting, so the list must filter on the text change alone.
        search("İZMİR");
        assertTrue(Harness.idleUntil(() -> rows().equals(Arrays.asList("Zeynep Kaya"))));
        list().getChildAt(0).performClick();
        assertTrue(Harness.idleUntil(() -> shown() instanceof OthersProfileFragment && text(R.id.profile_name).equals("Zeynep Kaya")));
    }

    /**
     * Four rows, not five, because the signed-in user is left out of the directory even though her
     * title would match the search.
     */
    @Test
    public void directorySearchFollowsTurkishCaseAndLeavesOutSelf() throws Exception {
        signIn(null, 1);
        click(R.id.tab_bottom_contacts);
        assertTrue(Harness.idleUntil(() -> rows().size() == 4));
        // Ayşe is a "Satış Danışmanı" too; dotless I lowers to ı under tr-TR.
        search("SATIŞ DANIŞMANI");
        assertTrue(Harness.idleUntil(() -> rows().equals(Arrays.asList("Elif Şahin"))));
        // An empty query must give the full list back, not an empty one.
        search("");
        assertTrue(Harness.idleUntil(() -> rows().size() == 4));
    }

    @Test
    public void colleagueProfileShowsFieldsDialsMailsAndOpensConversation() throws Exception {
        signIn(null, 1);
        click(R.id.tab_bottom_contacts);
        assertTrue(Harness.idleUntil(() -> rows().size() == 4));
        list().getChildAt(1).performClick();
        // Waits for both the birthday text and a loaded 64-pixel-wide bitmap, so fields and
        // picture are in place before the rest of the checks.
        assertTrue(Harness.idleUntil(() -> text(R.id.profile_birthday).equals("21/07/1992") && width(R.id.profile_picture) == 64));
        assertEquals(Arrays.asList("Zeynep Kaya", "Servis Danışmanı", "Örnek Otomotiv İzmir", "1103", "5321110003", "zeynep.kaya@ornekotomotiv.example"), profileTexts());

        click(R.id.profile_cell_phone);
        // getNextStartedActivity removes the intent it returns, so the next call sees the
        // corporate-phone dial, not this one.
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5321110003", dial.getDataString());
        click(R.id.profile_corporate_phone);
        assertEquals("tel:1103", shadowOf(activity).getNextStartedActivity().getDataString());
        click(R.id.profile_mail_address);
        // The mail goes through a chooser; chosen() checks that and unwraps the inner ACTION_SEND
        // intent.
        Intent mail = chosen();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"zeynep.kaya@ornekotomotiv.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        click(R.id.profile_send_message);
        // Waits for the conversation screen to be resumed before reading the static conversation
        // id and the toolbar title.
        assertTrue(Harness.idleUntil(() -> shown() instanceof ConversationFragment && shown().isResumed()));
        assertEquals(3, SecureHomeActivity.privateMessageConversationId);
        assertEquals("Zeynep Kaya", text(R.id.main_toolbar_title));
    }

    @Test
    public void colleagueProfileKeepsItsUserWhenRecreated() throws Exception {
        signIn(null, 1);
        click(R.id.tab_bottom_contacts);
        assertTrue(Harness.idleUntil(() -> rows().size() == 4));
        list().getChildAt(1).performClick();
        assertTrue(Harness.idleUntil(() -> text(R.id.profile_name).equals("Zeynep Kaya")));
        // The menu goes on top, the system recreates the screen, and back brings the profile again.
        click(R.id.tab_bottom_more);
        // recreate() replaces the activity instance, so the field must be refreshed before any
        // helper, since all of them read it.
        controller.recreate();
        activity = controller.get();
        assertTrue(Harness.idleUntil(this::loaded));
        // Back pops the menu; the restored profile must still show the same colleague after the
        // recreation.
        activity.onBackPressed();
        assertTrue(Harness.idleUntil(() -> shown() instanceof OthersProfileFragment && text(R.id.profile_name).equals("Zeynep Kaya")));
        // An empty message means no alert is showing, so no error dialog came up.
        assertEquals("", alertMessage());
    }

    @Test
    public void ownProfileAndPersonalCardShareTheStoredUser() throws Exception {
        // Loads the test resource /seed.json and gives the first user a title containing '&'
        // before signing in with the changed copy.
        JsonObject seed = JsonParser.parseString(new String(PeopleTest.class.getResourceAsStream("/seed.json").readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        seed.getAsJsonArray("users").get(0).getAsJsonObject().addProperty("title", "Satış & Pazarlama Danışmanı");
        signIn(seed.toString(), 1);
        click(R.id.tab_bottom_more);
        click(R.id.menu_profile);
        assertTrue(Harness.idleUntil(() -> text(R.id.profile_birthday).equals("14/03/1988") && width(R.id.profile_picture) == 64));
        // The profile screen shows the '&' in the title unchanged.
        assertEquals(Arrays.asList("Ayşe Yılmaz", "Satış & Pazarlama Danışmanı", "Örnek Otomotiv & Ticaret", "1101", "5321110001", "ayse.yilmaz@ornekotomotiv.example"), profileTexts());

        click(R.id.profile_personal_card_button);
        Dialog card = ShadowDialog.getLatestDialog();
        // On the card the title's '&' becomes "ve" with two spaces before "Pazarlama", while the
        // dealer keeps its '&'. The card lists the cell number (5321110001, in the auth_phone
        // view) before the extension (1101), the reverse of the profile's order.
        String expected = "Ayşe Yılmaz\nSatış ve  Pazarlama Danışmanı\nÖrnek Otomotiv & Ticaret\n5321110001\n1101\nayse.yilmaz@ornekotomotiv.example";
        List<String> shown = new ArrayList<>();
        for (int id : new int[]{R.id.personal_card_fullname, R.id.personal_card_title, R.id.personal_card_dealer, R.id.personal_card_auth_phone, R.id.personal_card_phone, R.id.personal_card_mail}) {
            shown.add(((TextView) card.findViewById(id)).getText().toString());
        }
        assertEquals(expected, String.join("\n", shown));

        card.findViewById(R.id.personal_card_send_sms).performClick();
        Intent sms = shadowOf(activity).getNextStartedActivity();
        // The SMS intent names no recipient, only the "sms:" scheme, and carries the whole card
        // text as its body.
        assertEquals("sms:", sms.getDataString());
        assertEquals(expected, sms.getStringExtra("sms_body"));

        card.findViewById(R.id.personal_card_send_whatsapp).performClick();
        // With no com.whatsapp package installed, the tap only shows a toast and starts nothing.
        assertEquals("WhatsApp not Installed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        // After the package is installed, the same button must send a chooser whose inner intent
        // targets that package.
        shadowOf(activity.getPackageManager()).installPackage(whatsApp);
        card.findViewById(R.id.personal_card_send_whatsapp).performClick();
        Intent shared = chosen();
        assertEquals("com.whatsapp", shared.getPackage());
        assertEquals(expected, shared.getStringExtra(Intent.EXTRA_TEXT));

        card.findViewById(R.id.personal_card_send_mail).performClick();
        Intent mail = chosen();
        // Mail is shared as message/rfc822 with the same card text as the SMS and WhatsApp cases.
        assertEquals("message/rfc822", mail.getType());
        assertEquals(expected, mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void profileUpdateSendsPhoneAndBirthDateAndReopensProfile() throws Exception {
        signIn(null, 5);
        openProfileUpdate();
        ((EditText) activity.findViewById(R.id.profile_edit_text_corporate_phone)).setText("2205");
        click(R.id.profile_edit_input_birthday);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so (1990, 4, 9) is 9 May 1990. It is shown as
        // 09/05/1990 and must reach the server as 1990-05-09T00:00:00.
        picker.updateDate(1990, 4, 9);
        tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("09/05/1990", text(R.id.profile_edit_input_birthday));
        click(R.id.profile_edit_button_enter);

        assertTrue(Harness.idleUntil(() -> shown() instanceof ProfileFragment && text(R.id.profile_birthday).equals("09/05/1990")));
        assertEquals("2205", text(R.id.profile_corporate_phone));
        // Both the server's record for user 5 and the locally stored user must carry the new date
        // and extension.
        assertEquals("1990-05-09T00:00:00", Harness.server.user(5).get("birthDate").getAsString());
        assertEquals("2205", Harness.server.user(5).get("internalPhoneNumber").getAsString());
        CurrentUser stored = storedUser();
        assertEquals("1990-05-09T00:00:00", stored.getBirthDate());
        assertEquals("2205", stored.getInternalPhoneNumber());
        // The alert left showing after the save carries the same text that assertUploaded waits
        // for after a photo upload.
        assertEquals(activity.getString(R.string.tou_profile_picture_set), alertMessage());
    }

    @Test
    public void profileUpdateSendsShownBirthDateBack() throws Exception {
        signIn(null, 1);
        openProfileUpdate();
        // User 1's stored birthday is shown as dd/MM/yyyy; sent back untouched, it must return to
        // the ISO form 1988-03-14T00:00:00.
        assertEquals("14/03/1988", text(R.id.profile_edit_input_birthday));
        click(R.id.profile_edit_button_enter);
        assertTrue(Harness.idleUntil(() -> shown() instanceof ProfileFragment));
        CurrentUser stored = storedUser();
        assertEquals("1988-03-14T00:00:00", stored.getBirthDate());
        assertEquals("1101", stored.getInternalPhoneNumber());
    }

    @Test
    public void cameraPhotoIsUploadedAndServed() throws Exception {
        signIn(null, 5);
        openProfileUpdate();
        installCamera();
        // The first tap only asks for the camera permission; the user taps again once it is given.
        pickPhoto(DialogInterface.BUTTON_POSITIVE);
        // Exactly one started intent, the permission request, and no capture intent behind it.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        pickPhoto(DialogInterface.BUTTON_POSITIVE);
        // With the permission granted, the second tap must start the capture itself.
        Intent capture = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The camera writes the file the output URI names (file_paths maps it to Pictures/).
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A 40x30 picture, so assertUploaded and the final width check can recognise it.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment()));
        // The capture result carries no data intent; the app has to read the file it named in
        // EXTRA_OUTPUT.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        assertUploaded();

        activity.onBackPressed();
        // Back to the profile, which must now show the uploaded 40-pixel-wide picture.
        assertTrue(Harness.idleUntil(() -> shown() instanceof ProfileFragment && width(R.id.profile_picture) == 40));
    }

    @Test
    public void galleryPhotoIsUploaded() throws Exception {
        signIn(null, 5);
        openProfileUpdate();
        // The permission is granted before the tap, so the gallery choice goes straight to
        // ACTION_PICK.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File photo = new File(activity.getCacheDir(), "gallery.jpg");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        // Set before the provider is registered; Gallery.query returns it for whatever URI the app
        // asks about.
        Gallery.path = photo.getAbsolutePath();
        // Registers Gallery under the media store authority, so the app's query for the picked
        // content URI reaches it.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);

        pickFromGallery();
        assertUploaded();
    }

    @Test
    public void unreadablePhotosShowErrorAndGalleryWaitsForPermission() throws Exception {
        signIn(null, 5);
        openProfileUpdate();
        installCamera();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The camera answers OK but has written nothing into the file, which, as on a device,
        // decodes to no picture.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        pickPhoto(DialogInterface.BUTTON_POSITIVE);
        // Answers OK with the capture intent itself, without writing the file first.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Hata! Fotoğraf kaydedilemedi", alertMessage());
        // Dismissing matters because alertMessage() ignores dialogs that are not showing, so the
        // next check passes only if a new alert appears.
        ShadowDialog.getLatestDialog().dismiss();

        // Without the storage permission the gallery tap only asks for it.
        pickPhoto(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The picked picture's file cannot be read.
        Gallery.path = new File(activity.getCacheDir(), "missing.jpg").getAbsolutePath();
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        pickFromGallery();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Hata! Fotoğraf kaydedilemedi", alertMessage());
        ShadowDialog.getLatestDialog().dismiss();
        // The picked picture has no file path.
        Gallery.path = null;
        // No re-registration is needed, since query reads the static path on each call.
        pickFromGallery();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Hata! Fotoğraf kaydedilemedi", alertMessage());
        // After the three failures the progress overlay must also be gone.
        assertTrue(Harness.idleUntil(this::loaded));
        // None of the failed picks may have reached the server.
        assertTrue(Harness.server.images.isEmpty());
    }

    @Test
    public void ideaWithSegmentAndTextIsSentAndLeadsBack() throws Exception {
        signIn(null, 1);
        click(R.id.tab_bottom_more);
        click(R.id.menu_idea);
        assertTrue(shown() instanceof HaveAnIdeaFragment);
        // The name field is prefilled with the signed-in user.
        assertEquals("Ayşe Yılmaz", text(R.id.idea_name_text));
        pickSegment(R.id.dialog_communication_button);
        assertEquals("İletişim", text(R.id.segment_area));
        ((EditText) activity.findViewById(R.id.idea_gains_text)).setText("Showroom için test aracı");
        click(R.id.idea_button_send);

        assertTrue(Harness.idleUntil(() -> alertMessage().equals(activity.getString(R.string.page_overtime_success))));
        JsonObject feedback = Harness.server.feedback.get(0);
        // The communication segment is sent as subject "1", and sales as "2" in the next test.
        // Both are strings, next to feedbackType 2 and userId 1.
        assertEquals("1", feedback.get("subject").getAsString());
        assertEquals("Showroom için test aracı", feedback.get("content").getAsString());
        assertEquals(2, feedback.get("feedbackType").getAsInt());
        assertEquals(1, feedback.get("userId").getAsInt());
        // Confirming the success alert must lead back to the menu.
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(Harness.idleUntil(() -> shown() instanceof MenuFragment));
    }

    @Test
    public void ideaNeedsSegmentAndTextAndTakesTheLastSegment() throws Exception {
        signIn(null, 1);
        click(R.id.tab_bottom_more);
        click(R.id.menu_idea);
        assertTrue(shown() instanceof HaveAnIdeaFragment);
        ((EditText) activity.findViewById(R.id.idea_gains_text)).setText("Fikir");
        click(R.id.idea_button_send);
        // With no segment chosen, sending shows the page_idea_areas alert instead.
        assertEquals(activity.getString(R.string.page_idea_areas), alertMessage());

        pickSegment(R.id.dialog_product_button);
        assertEquals("Ürün", text(R.id.segment_area));
        pickSegment(R.id.dialog_sales_button);
        // Tapping dialog_task_hide leaves the segment at the last button chosen, Satış.
        pickSegment(R.id.dialog_task_hide);
        assertEquals("Satış", text(R.id.segment_area));
        ((EditText) activity.findViewById(R.id.idea_gains_text)).setText("");
        click(R.id.idea_button_send);
        // Empty text is refused with the same alert as a missing segment.
        assertEquals(activity.getString(R.string.page_idea_areas), alertMessage());

        ((EditText) activity.findViewById(R.id.idea_gains_text)).setText("Fikir");
        click(R.id.idea_button_send);
        // Exactly one feedback proves the two refused attempts sent nothing.
        assertTrue(Harness.idleUntil(() -> Harness.server.feedback.size() == 1));
        assertEquals("2", Harness.server.feedback.get(0).get("subject").getAsString());
    }

    @Test
    public void menuShowsStoredUserOpensEachPageAndLogsOut() throws Exception {
        signIn(null, 1);
        // Puts the server's photo URL for user 1 into ApplicationContext so the menu has a picture
        // to load.
        ApplicationContext.getInstance(activity).setPhotoUrl(Harness.server.currentUser(1).get("photo").getAsString());
        click(R.id.tab_bottom_more);
        // Picasso hands finished images on in batches after a delay, which the paused clock must pass.
        assertTrue(Harness.idleUntil(() -> {
            // Advances the paused clock by 100 ms on each poll until the picture shows.
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            return width(R.id.menu_profile_pic) == 64;
        }));
        assertEquals(Arrays.asList("Ayşe Yılmaz", "Satış Danışmanı", "Örnek Otomotiv & Ticaret"),
                Arrays.asList(text(R.id.menu_user_name), text(R.id.menu_user_title), text(R.id.menu_user_dealer)));
        // Only the more tab shows its selected drawable; the other three show their plain ones.
        assertEquals(Arrays.asList(R.drawable.main, R.drawable.chat, R.drawable.rehber, R.drawable.others_selected),
                Arrays.asList(imageOf(R.id.tab_bottom_homepage_image), imageOf(R.id.tab_bottom_chat_image), imageOf(R.id.tab_bottom_contacts_image), imageOf(R.id.tab_bottom_more_image)));

        // rows and pages pair up by index, and both the picture and the profile row lead to
        // ProfileFragment.
        int[] rows = {R.id.menu_profile_pic, R.id.menu_profile, R.id.menu_price_list_campaigns, R.id.menu_credit_calculation_preorder,
                R.id.menu_catalog, R.id.menu_education, R.id.menu_birthdays, R.id.menu_idea};
        List<Class<?>> pages = Arrays.asList(ProfileFragment.class, ProfileFragment.class, PriceListCampaignsFragment.class, CreditCalculationFragment.class,
                CatalogFragment.class, EducationListFragment.class, BirthdayFragment.class, HaveAnIdeaFragment.class);
        for (int i = 0; i < rows.length; i++) {
            click(rows[i]);
            Class<?> page = pages.get(i);
            // The page's class name is the failure message, so a failing row names its page.
            assertTrue(page.getSimpleName(), Harness.idleUntil(() -> page.isInstance(shown()) && loaded()));
            click(R.id.tab_bottom_more);
            // Waits until the menu's own views exist again before the next row is clicked.
            assertTrue(Harness.idleUntil(() -> shown() instanceof MenuFragment && activity.findViewById(R.id.menu_logout) != null));
        }
        click(R.id.menu_visiting_card);
        assertEquals("Ayşe Yılmaz", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.personal_card_fullname)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        click(R.id.menu_logout);
        // Logout must show the toast, empty the stored token and restart the app.
        assertEquals("Çıkış Yaptınız", ShadowToast.getTextOfLatestToast());
        assertEquals("", ApplicationContext.getInstance(activity).getToken());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        // The flags must be exactly NEW_TASK and CLEAR_TASK, with nothing else set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
        // Starting NonSecureHomeActivity from the restart intent, now with an empty token, must
        // lead on to LoginActivity.
        Activity launcher = Robolectric.buildActivity(NonSecureHomeActivity.class, restart).setup().get();
        // peek leaves the intent queued, so the following getNextStartedActivity still returns it.
        assertTrue(Harness.idleUntil(() -> shadowOf(launcher).peekNextStartedActivity() != null));
        assertEquals(LoginActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Answers the gallery's content URI with the DATA column, as the media store does.
     */
    public static class Gallery extends ContentProvider {
        /**
         * Static, so tests can set it before Robolectric creates the provider and change it
         * between picks; null yields a row with a null DATA value.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Each query returns one row, whatever the URI, projection or selection.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not supported: insert gives null, and delete and update report no rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * A null seed is passed by every test except ownProfileAndPersonalCardShareTheStoredUser. The
     * Harness is started and the user signed in before the activity is built and set up.
     */
    private void signIn(String seed, int userId) throws Exception {
        Harness.start(seed);
        Harness.signIn(userId);
        controller = Robolectric.buildActivity(SecureHomeActivity.class).setup();
        activity = controller.get();
        // Each test begins only after the home screen's first load has cleared its overlay.
        assertTrue(Harness.idleUntil(this::loaded));
    }

    /** No screen waits for its content (BaseActivity's progress overlay is gone). */
    private boolean loaded() {
        // The search covers the whole decor view, so an overlay anywhere in the window counts as
        // still loading.
        return activity.getWindow().getDecorView().findViewWithTag("PROCESS_OVERLAY") == null;
    }

    /** Menu, own profile, then its edit button, until the update screen shows the profile. */
    private void openProfileUpdate() throws InterruptedException {
        click(R.id.tab_bottom_more);
        click(R.id.menu_profile);
        // A non-empty cell phone shows the profile data has arrived before the edit button is
        // tapped.
        assertTrue(Harness.idleUntil(() -> text(R.id.profile_cell_phone).length() > 0));
        click(R.id.profile_edit_photo);
        // The update form counts as ready once its cell phone field is filled.
        assertTrue(Harness.idleUntil(() -> shown() instanceof ProfileUpdateFragment && text(R.id.profile_edit_input_cell_phone).length() > 0));
    }

    /** A camera app that answers ACTION_IMAGE_CAPTURE. */
    private void installCamera() {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        // Without this entry the shadow package manager resolves no activity for
        // ACTION_IMAGE_CAPTURE.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    /** Picks from the gallery, which answers with the Gallery provider's picture. */
    private void pickFromGallery() {
        pickPhoto(DialogInterface.BUTTON_NEGATIVE);
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The trailing "7" is only there to make a content URI; Gallery ignores the URI.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
    }

    /** Taps the photo and the camera (positive) or gallery (negative) choice. */
    private void pickPhoto(int button) {
        click(R.id.menu_profile_pic);
        // The dialog is read as an AppCompat AlertDialog so its camera or gallery button can be
        // fetched.
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button));
    }

    /** The server keeps user 5's photo as a JPEG of the picked picture's size and confirms. */
    private void assertUploaded() throws InterruptedException, IOException {
        // Server images are keyed by user id, and only user 5 is used by the photo tests.
        assertTrue(Harness.idleUntil(() -> Harness.server.images.containsKey(5)));
        // The width must be 40, that of the picture the test wrote, not just any image.
        assertEquals(40, ImageIO.read(new ByteArrayInputStream(Harness.server.images.get(5))).getWidth());
        assertTrue(Harness.idleUntil(() -> alertMessage().equals(activity.getString(R.string.tou_profile_picture_set))));
    }

    private CurrentUser storedUser() {
        // Parses the user JSON kept in ApplicationContext with the app's shared Gson instance.
        return GsonUtilities.getInstance().fromJson(ApplicationContext.getInstance(activity).getUser(), CurrentUser.class);
    }

    private void pickSegment(int button) {
        click(R.id.segment_clicker);
        // The segment buttons are looked up inside the latest dialog, not the activity.
        tap(ShadowDialog.getLatestDialog().findViewById(button));
    }

    private void search(String query) {
        ((SearchView) activity.findViewById(R.id.directory_search)).setQuery(query, false);
    }

    /** Taps the view and runs what the tap posted, such as a fragment commit. */
    private static void tap(View view) {
        view.performClick();
        // Idling the main looper runs what the click posted, so callers can assert straight after.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        tap(activity.findViewById(id));
    }

    private String text(int id) {
        View view = activity.findViewById(id);
        // A missing view gives "" instead of throwing, so idleUntil conditions simply stay false
        // while a screen is still loading.
        return view == null ? "" : ((TextView) view).getText().toString();
    }

    private List<String> profileTexts() {
        return Arrays.asList(text(R.id.profile_name), text(R.id.profile_title), text(R.id.profile_dealer_name),
                text(R.id.profile_corporate_phone), text(R.id.profile_cell_phone), text(R.id.profile_mail_address));
    }

    /** Width of the bitmap an image view shows, or 0. */
    private int width(int id) {
        View view = activity.findViewById(id);
        Drawable drawable = view == null ? null : ((ImageView) view).getDrawable();
        // Gives 0 for a missing view, a drawable that is not a bitmap, or a bitmap not yet set.
        return drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null ? ((BitmapDrawable) drawable).getBitmap().getWidth() : 0;
    }

    private int imageOf(int id) {
        // Returns the resource id the shadow records as the drawable's source, for comparison with
        // R.drawable values.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private String alertMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Gives "" when no dialog exists, the latest one is dismissed, or it has no message view.
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    /** The intent inside the chooser the activity started last. */
    private Intent chosen() {
        // Consumes the next started intent, which must be the chooser.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private Fragment shown() {
        // The fragment currently in the home container, or null if none.
        return activity.getSupportFragmentManager().findFragmentById(R.id.home_fragment_container);
    }

    private RecyclerView list() {
        // Null when the directory is not on screen; rows() then returns an empty list.
        return activity.findViewById(R.id.layout_directory_employee_recyclerview);
    }

    /** The names of all the directory's rows, bound through its adapter. */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        RecyclerView list = list();
        RecyclerView.Adapter adapter = list == null ? null : list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            // Each position gets a fresh holder of view type 0, bound to that item, so four items
            // mean four holders and four names.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            rows.add(((TextView) holder.itemView.findViewById(R.id.directory_fullname)).getText().toString());
        }
        return rows;
    }
}
