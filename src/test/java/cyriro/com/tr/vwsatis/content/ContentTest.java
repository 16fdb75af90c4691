/*
 * Robolectric tests that open content pages (the home feed tabs, post details, price lists and
 * campaigns, catalogue, trainings, birthdays and credit calculation) and check their rows, covers,
 * overlay icons and the intents that taps start. Each test calls open with a seed, either null or
 * seed.json altered by seedWithBirthdays or seedWithMedia, plus a user id; stop then destroys the
 * activity and the server. Navigation helpers tap through the UI and then wait in shown() for the
 * expected fragment with a built view. rows() builds every adapter row through getView, so checks
 * do not depend on how many rows fit the screen, and started() taps a view and insists that
 * exactly one activity was started.
 */
package cyriro.com.tr.vwsatis.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.picasso.Cache;
import com.squareup.picasso.Picasso;

import cyriro.com.tr.vwsatis.Harness;
import cyriro.com.tr.vwsatis.framework.utilities.Font;
import cyriro.com.tr.vwsatis.home.activity.SecureHomeActivity;
import cyriro.com.tr.vwsatis.home.fragment.HomePageFragment;
import cyriro.com.tr.vwsatis.home.fragment.PostDetailFragment;
import cyriro.com.tr.vwsatis.page.fragment.BirthdayFragment;
import cyriro.com.tr.vwsatis.page.fragment.CatalogFragment;
import cyriro.com.tr.vwsatis.page.fragment.CreditCalculationFragment;
import cyriro.com.tr.vwsatis.page.fragment.EducationListFragment;
import cyriro.com.tr.vwsatis.page.fragment.EducationPostDetailFragment;
import cyriro.com.tr.vwsatis.page.fragment.EducationPostFragment;
import cyriro.com.tr.vwsatis.page.fragment.PriceListCampaignsFragment;
import cyriro.com.tr.vwsatis.profile.fragment.OthersProfileFragment;
import cyriro.com.tr.vwtasatis.R;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

/**
 * Content pages of a signed-in user (Ayşe, user 1, unless a test says otherwise), reached from the
 * home page and the bottom bar's menu, against the stand-in server's seed.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentTest {

    /**
     * Title view id shared by feed rows and detail pages.
     */
    private static final int TITLE = R.id.mainflow_news_item_title;

    private StandInServer server;
    private ActivityController<SecureHomeActivity> controller;
    private SecureHomeActivity activity;
    /** The server's files/ URL, which the seed's media point into. */
    private String files;

    /**
     * The server must run and the user must be signed in before the activity starts and loads its
     * pages.
     */
    private void open(String seed, int userId) throws Exception {
        server = Harness.start(seed);
        Harness.signIn(userId);
        // Swaps the api/ segment for files/, so a base of ".../api/" becomes ".../files/", where
        // seeded media live.
        files = server.baseUrl().replace("api/", "files/");
        controller = Robolectric.buildActivity(SecureHomeActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void stop() {
        controller.destroy();
        server.stop();
    }

    @Test
    public void homeFeedListsGeneralAndPersonalPostsByTheirMediaRules() throws Exception {
        open(null, 1);
        // Waits until the home page is current and its view is built.
        Fragment home = shown(HomePageFragment.class);
        // Page 0 is the general feed and page 1 the personal one.
        List<View> general = rows(page(home, 0));
        List<View> personal = rows(page(home, 1));

        assertEquals(Arrays.asList("Yeni model tanıtımı", "Lansman videosu", "Müşteri deneyimi", "Araç tanıtım filmi", "Satış dokümanları"), texts(general, TITLE));
        assertEquals("Yeni modelimiz bayilerimizde. Test sürüşü için randevu alabilirsiniz.", text(general.get(0), R.id.mainflow_news_item_description));
        // Dates in rows are shown as day/month/year.
        assertEquals("20/05/2024", text(general.get(0), R.id.mainflow_news_item_date));
        assertEquals(Arrays.asList("Prim hedefiniz", "Stok bilgisi"), texts(personal, TITLE));

        // Image; YouTube with cover; Vimeo without; mp4 with cover; attachments: the default cover.
        cover(general.get(0), "image1.png", 0);
        cover(general.get(1), "cover.png", R.drawable.play_icon);
        cover(general.get(2), null, R.drawable.play_icon);
        cover(general.get(3), "image2.png", R.drawable.play_icon);
        cover(general.get(4), null, R.drawable.download_icon);
        // Personal posts follow the same rules: an image with no icon, and an attachment with the
        // download icon.
        cover(personal.get(0), "image2.png", 0);
        cover(personal.get(1), null, R.drawable.download_icon);

        TabLayout tabs = home.getView().findViewById(R.id.homepage_tab_layout);
        // The selected tab's title is bold, and tab 0 starts selected.
        assertEquals(Arrays.asList(true, false), Arrays.asList(bold(tabs, 0), bold(tabs, 1)));
        tabs.getTabAt(1).view.performClick();
        assertEquals(Arrays.asList(false, true), Arrays.asList(bold(tabs, 0), bold(tabs, 1)));
    }

    @Test
    public void emptyAnswersShowTheEmptyViews() throws Exception {
        // No ids are passed, so every birthday is tomorrow; user 5 is expected to get no personal
        // posts.
        open(seedWithBirthdays(), 5);
        ListView personal = page(shown(HomePageFragment.class), 1);
        assertEquals(0, rows(personal).size());
        // The ListView's empty view is shown when the adapter has no rows.
        assertEquals(View.VISIBLE, personal.getEmptyView().getVisibility());

        View birthdays = menu(R.id.menu_birthdays, BirthdayFragment.class).getView();
        // The birthday list loads asynchronously, so this waits for its empty text to appear.
        assertTrue(Harness.idleUntil(() -> birthdays.findViewById(R.id.empty_list_text).getVisibility() == View.VISIBLE));
    }

    @Test
    public void postDetailOpensItsLinksVideosAndAttachments() throws Exception {
        open(null, 1);
        View detail = post(0);
        assertEquals("Yeni model tanıtımı", text(detail, TITLE));
        // The detail pads the description with two spaces on each side, unlike the feed row.
        assertEquals("  Yeni modelimiz bayilerimizde. Test sürüşü için randevu alabilirsiniz.  ", text(detail, R.id.mainflow_news_item_description));
        assertEquals("20/05/2024", text(detail, R.id.fragment_news_detail_date));
        // Links are children of link_holder in order; tapping a title opens its URL.
        assertEquals("http://www.example.com/yeni-model", started(link(detail, 0)).getDataString());
        assertEquals("http://www.example.com/test-surusu", started(link(detail, 1)).getDataString());

        // A YouTube video opens through the vnd.youtube scheme with the video id.
        assertEquals("vnd.youtube:abcDEF12345", started(post(1).findViewById(R.id.image_holder)).getDataString());
        assertEquals("https://player.vimeo.com/video/123456789?autoplay=1&title=0&byline=0&portrait=0&api=1#t=0m5s",
                started(post(2).findViewById(R.id.image_holder)).getDataString());
        // An mp4 opens as ACTION_VIEW with the video/mp4 type, pointing into the files URL.
        Intent mp4 = started(post(3).findViewById(R.id.image_holder));
        assertEquals(Intent.ACTION_VIEW, mp4.getAction());
        assertEquals(files + "tanitim.mp4", mp4.getDataString());
        assertEquals("video/mp4", mp4.getType());

        // Post 105's last attachment, the .xlsx, is downloaded once storage may be written.
        ImageView attachment = post(4).findViewById(R.id.fragment_news_detail_image);
        attachment.performClick();
        // Without storage permission, the first tap only asks for it and queues no download.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(0, downloads().getRequestCount());
        downloadsAfterPermission(attachment, "stok-listesi.xlsx");
    }

    @Test
    public void priceListAndCampaignsListPostTypesTwoAndFour() throws Exception {
        open(null, 1);
        Fragment pages = menu(R.id.menu_price_list_campaigns, PriceListCampaignsFragment.class);
        // Tab 0 lists the price lists and tab 1 the campaigns.
        assertEquals(Arrays.asList("Haziran fiyat listesi", "Filo fiyatları"), texts(rows(page(pages, 0)), TITLE));
        assertEquals(Arrays.asList("Yaz kampanyası", "Takas desteği"), texts(rows(page(pages, 1)), TITLE));
    }

    @Test
    public void catalogueListsPostTypeThreeAndARowOpensItsPdf() throws Exception {
        open(null, 1);
        ListView list = menu(R.id.menu_catalog, CatalogFragment.class).getView().findViewById(R.id.catalog_list_view);
        List<View> rows = rows(list);
        assertEquals(Arrays.asList("Ürün kataloğu", "Aksesuar kataloğu"), texts(rows, TITLE));
        // The first catalogue row has no picture, so it shows the placeholder with the download
        // icon; the second shows its cover with no icon.
        cover(rows.get(0), null, R.drawable.download_icon);
        cover(rows.get(1), "cover.png", 0);

        // The row opens the post detail, where tapping the image opens the PDF.
        View detail = click(list, 0, PostDetailFragment.class).getView();
        assertEquals("Ürün kataloğu", text(detail, TITLE));
        assertPdf("katalog.pdf", started(detail.findViewById(R.id.fragment_news_detail_image)));
    }

    @Test
    public void trainingsListCategoriesThenPostsWithTheirActions() throws Exception {
        open(null, 1);
        ListView categories = menu(R.id.menu_education, EducationListFragment.class).getView().findViewById(R.id.survey_list);
        // Category names sit in the row's name view, not the title view.
        assertEquals(Arrays.asList("Ürün Eğitimleri", "Satış Teknikleri", "Servis"), texts(rows(categories), R.id.name));

        ListView posts = click(categories, 0, EducationPostFragment.class).getView().findViewById(R.id.education_list_view);
        List<View> rows = rows(posts);
        assertEquals(Arrays.asList("Motor seçenekleri", "Donanım paketleri"), texts(rows, R.id.item_title));
        // The first training shows its cover with a download icon, and the second shows the
        // placeholder with a play icon.
        cover(rows.get(0), "cover.png", R.drawable.download_icon);
        cover(rows.get(1), null, R.drawable.play_icon);

        View detail = click(posts, 0, EducationPostDetailFragment.class).getView();
        assertEquals("Motor seçenekleri", text(detail, TITLE));
        assertEquals("02/05/2024", text(detail, R.id.fragment_news_detail_date));
        assertEquals("vnd.youtube:xyzUVW67890", started(detail.findViewById(R.id.image_holder)).getDataString());
        assertPdf("katalog.pdf", started(detail.findViewById(R.id.fragment_news_detail_image)));

        // Back to the training list, then open row 1.
        detail = back(EducationPostFragment.class, 1, R.id.education_list_view, EducationPostDetailFragment.class);
        assertEquals("http://www.example.com/donanim", started(link(detail, 0)).getDataString());
        Intent mp4 = started(detail.findViewById(R.id.image_holder));
        assertEquals(files + "tanitim.mp4", mp4.getDataString());
        assertEquals("video/mp4", mp4.getType());

        // This back leaves the detail; back() does the second, reaching the categories, and then
        // opens category 1.
        activity.onBackPressed();
        View salesPosts = back(EducationListFragment.class, 1, R.id.survey_list, EducationPostFragment.class);
        detail = click(salesPosts.findViewById(R.id.education_list_view), 0, EducationPostDetailFragment.class).getView();
        assertEquals("http://www.example.com/okuma", started(link(detail, 0)).getDataString());
        assertEquals("https://player.vimeo.com/video/987654321?autoplay=1&title=0&byline=0&portrait=0&api=1#t=0m5s",
                started(detail.findViewById(R.id.image_holder)).getDataString());
        // The permission is granted fresh here, since each test starts without it.
        downloadsAfterPermission(detail.findViewById(R.id.fragment_news_detail_image), "stok-listesi.xlsx");
    }

    @Test
    public void birthdaysListTodaysColleaguesAndOpenTheirProfiles() throws Exception {
        // Users 2 and 4 have birthdays today and the others tomorrow, so only those two are
        // listed.
        open(seedWithBirthdays(2, 4), 1);
        ListView list = menu(R.id.menu_birthdays, BirthdayFragment.class).getView().findViewById(R.id.catalog_list_view);
        assertEquals(Arrays.asList("Mehmet Demir", "Can Öztürk"), texts(rows(list), R.id.directory_fullname));

        View profile = click(list, 1, OthersProfileFragment.class).getView();
        // The profile loads asynchronously, so this waits until the name is filled in.
        assertTrue(Harness.idleUntil(() -> text(profile, R.id.profile_name).equals("Can Öztürk")));
    }

    @Test
    public void creditCalculationLoadsItsPageWithScripts() throws Exception {
        open(null, 1);
        WebView web = menu(R.id.menu_credit_calculation_preorder, CreditCalculationFragment.class).getView().findViewById(R.id.overtime_menu_webview);
        // The page is loaded from a fixed URL with JavaScript and DOM storage turned on.
        assertEquals("https://m.autodealer.example/ticariarac/kredi-hesaplama.aspx", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertTrue(web.getSettings().getDomStorageEnabled());
    }

    @Test
    public void recycledRowsDropThePreviousPostsIcon() throws Exception {
        // Posts and trainings 101, 501, 302 and 602 get an empty media array, so their rows have
        // no icon.
        open(seedWithMedia("[]", 101, 501, 302, 602), 1);
        Fragment home = shown(HomePageFragment.class);
        // On the home tabs, row 1 shows an icon and row 0 has no media; in the catalogue and
        // trainings below, the order is reversed.
        recycle(page(home, 0), 1, 0);
        recycle(page(home, 1), 1, 0);
        recycle(menu(R.id.menu_catalog, CatalogFragment.class).getView().findViewById(R.id.catalog_list_view), 0, 1);
        recycle(educationPosts(), 0, 1);
    }

    @Test
    public void attachmentsWithAnEmptyPictureUrlStillOpen() throws Exception {
        open(seedWithMedia("[{\"mediaType\": 3, \"attachmentUrl\": \"files/katalog.pdf\", \"imageUrl\": \"\"}]", 101, 601), 1);
        assertPdf("katalog.pdf", started(post(0).findViewById(R.id.fragment_news_detail_image)));
        View detail = click(educationPosts(), 0, EducationPostDetailFragment.class).getView();
        assertPdf("katalog.pdf", started(detail.findViewById(R.id.fragment_news_detail_image)));
    }

    /** After a rotation, the post detail and the home page behind it keep their posts. */
    @Test
    public void recreatedPostDetailAndHomeKeepTheirPosts() throws Exception {
        open(null, 1);
        post(1);
        recreateAndGoBack();
        assertEquals(5, texts(rows(page(shown(HomePageFragment.class), 0)), TITLE).size());
    }

    /** After a rotation, a training's detail and the list behind it keep their posts. */
    @Test
    public void recreatedTrainingAndItsListKeepTheirPosts() throws Exception {
        open(null, 1);
        click(educationPosts(), 0, EducationPostDetailFragment.class);
        recreateAndGoBack();
        ListView posts = shown(EducationPostFragment.class).getView().findViewById(R.id.education_list_view);
        assertEquals(Arrays.asList("Motor seçenekleri", "Donanım paketleri"), texts(rows(posts), R.id.item_title));
    }

    private void recreateAndGoBack() {
        // recreate() replaces the activity, so the field must follow it before back is pressed.
        controller.recreate();
        activity = controller.get();
        activity.onBackPressed();
    }

    /** The posts of the first training category, opened from the menu. */
    private ListView educationPosts() throws Exception {
        ListView categories = menu(R.id.menu_education, EducationListFragment.class).getView().findViewById(R.id.survey_list);
        // Always opens the first category.
        return click(categories, 0, EducationPostFragment.class).getView().findViewById(R.id.education_list_view);
    }

    /** Binds the row of a post with a play or download icon again to a post without media. */
    private static void recycle(ListView list, int shown, int then) throws Exception {
        // The row at shown is built with its overlay icon visible.
        View row = rows(list).get(shown);
        assertEquals(View.VISIBLE, row.findViewById(R.id.cover_image_desc).getVisibility());
        // Passing the row as convertView rebinds the same view object to the post at then.
        list.getAdapter().getView(then, row, list);
        // The rebind must hide the icon left over from the previous post.
        assertEquals(View.GONE, row.findViewById(R.id.cover_image_desc).getVisibility());
    }

    /**
     * Taps the attachment with storage permission: one download of the file is queued and a
     * completed download's broadcast shows its toast.
     */
    private void downloadsAfterPermission(View attachment, String file) throws Exception {
        // Granted first, so the tap goes straight to the download.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        attachment.performClick();
        // Exactly one request, which also proves the earlier tap without permission queued none.
        assertEquals(1, downloads().getRequestCount());
        DownloadManager.Request request = downloads().getRequest(0);
        assertEquals(files + file, shadowOf(request).getUri().toString());
        // The file keeps its name as the last segment of the destination.
        assertEquals(file, shadowOf(request).getDestination().getLastPathSegment());
        // The completion broadcast is what shows the toast checked below.
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        assertTrue(Harness.idleUntil(() -> "İndirme Tamamlandı!".equals(ShadowToast.getTextOfLatestToast())));
    }

    private ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    private void assertPdf(String file, Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(files + file, intent.getDataString());
        assertEquals("application/pdf", intent.getType());
    }

    /**
     * Waits for the row's picture and overlay icon: the file from the server, or with null the
     * placeholder (the default cover is not reachable here); the icon, or 0 for none shown. The
     * clock runs meanwhile, as Picasso hands loaded pictures over in batches 200 ms apart.
     */
    private void cover(View row, String file, int icon) throws Exception {
        // Training rows use item_image, while the other rows use mainflow_news_item_image.
        ImageView picture = row.findViewById(row.findViewById(R.id.item_image) != null ? R.id.item_image : R.id.mainflow_news_item_image);
        ImageView overlay = row.findViewById(R.id.cover_image_desc);
        // The wait's result is not asserted here; the checks below report what is missing. Each
        // poll advances the clock 100 ms, so two polls cover one 200 ms batch.
        Harness.idleUntil(() -> {
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            return (file == null || shows(picture, files + file))
                    && (icon == 0 || overlay.getDrawable() != null && shadowOf(overlay.getDrawable()).getCreatedFromResId() == icon);
        });
        if (file == null) {
            // The grey drawable is the placeholder shown when a row has no picture.
            assertEquals(R.drawable.grey, shadowOf(picture.getDrawable()).getCreatedFromResId());
        } else {
            assertTrue(file, shows(picture, files + file));
        }
        // The overlay is gone when no icon is expected and visible with the given drawable
        // otherwise.
        assertEquals(icon == 0 ? View.GONE : View.VISIBLE, overlay.getVisibility());
        if (icon != 0) {
            assertEquals(icon, shadowOf(overlay.getDrawable()).getCreatedFromResId());
        }
    }

    /** True when the view shows the bitmap Picasso keeps in memory for the URL. */
    private static boolean shows(ImageView view, String url) {
        try {
            // Picasso's memory cache is a private field, read by reflection.
            Field cache = Picasso.class.getDeclaredField("cache");
            cache.setAccessible(true);
            // The memory cache is looked up with the URL followed by a newline as the key.
            Object bitmap = ((Cache) cache.get(Picasso.with(view.getContext()))).get(url + "\n");
            // Compares by identity: the view must show the very bitmap in the cache.
            return bitmap != null && view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap() == bitmap;
        } catch (ReflectiveOperationException e) {
            // A reflection failure fails the test instead of being swallowed.
            throw new AssertionError(e);
        }
    }

    private static boolean bold(TabLayout tabs, int position) {
        TextView title = (TextView) ((ViewGroup) tabs.getTabAt(position).getCustomView()).getChildAt(0);
        // The title's typeface is compared by reference with the one Font.OpensansBold creates.
        return title.getTypeface() == Font.OpensansBold.create(title.getContext());
    }

    /** Opens the home page's general post at the position and returns the detail's view. */
    private View post(int position) throws Exception {
        // When a detail is on top, one back returns to the home page first.
        if (!(current() instanceof HomePageFragment)) {
            activity.onBackPressed();
        }
        return click(page(shown(HomePageFragment.class), 0), position, PostDetailFragment.class).getView();
    }

    /** Goes back to the list page and opens its row at the position. */
    private View back(Class<? extends Fragment> listPage, int position, int listId, Class<? extends Fragment> opened) throws Exception {
        activity.onBackPressed();
        // Waits for the list page to come back before tapping its row.
        return click(shown(listPage).getView().findViewById(listId), position, opened).getView();
    }

    private Fragment menu(int row, Class<? extends Fragment> page) throws Exception {
        // The more tab opens the menu, whose rows appear asynchronously.
        activity.findViewById(R.id.tab_bottom_more).performClick();
        assertTrue(Harness.idleUntil(() -> activity.findViewById(row) != null));
        activity.findViewById(row).performClick();
        return shown(page);
    }

    /** Taps the list's row once the list has its answer, and waits for the page it opens. */
    private Fragment click(ListView list, int position, Class<? extends Fragment> opened) throws Exception {
        // Taps using the row view rows() just built; the id argument is 0.
        list.performItemClick(rows(list).get(position), position, 0);
        return shown(opened);
    }

    private Intent started(View view) {
        view.performClick();
        // A second call must return null, so exactly one activity was started by the tap.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNull(shadowOf(activity).getNextStartedActivity());
        return intent;
    }

    private static View link(View detail, int position) {
        // Each child of link_holder holds a title view; position picks the child.
        return ((ViewGroup) detail.findViewById(R.id.link_holder)).getChildAt(position).findViewById(R.id.news_detail_link_title);
    }

    private Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.home_fragment_container);
    }

    private Fragment shown(Class<? extends Fragment> page) throws Exception {
        // The page's class name is used as the failure message.
        assertTrue(page.getSimpleName(), Harness.idleUntil(() -> page.isInstance(current()) && current().getView() != null));
        return current();
    }

    /** The list of a pager's page (the home page's or the price list's tabs). */
    private static ListView page(Fragment pager, int position) {
        // Pager pages are found by the tag "android:switcher:<pager id>:<position>"; both pagers
        // use the homepage_view_pager id.
        return pager.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.homepage_view_pager + ":" + position)
                .getView().findViewById(R.id.mainflow_news_list_view);
    }

    /** Waits for the list's answer and builds each of its rows. */
    private static List<View> rows(ListView list) throws Exception {
        // The adapter is set only once the list's answer arrives.
        assertTrue(Harness.idleUntil(() -> list.getAdapter() != null));
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh view for each row.
            rows.add(list.getAdapter().getView(i, null, list));
        }
        return rows;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static List<String> texts(List<View> rows, int id) {
        List<String> texts = new ArrayList<>();
        for (View row : rows) {
            texts.add(text(row, id));
        }
        return texts;
    }

    /** The default seed with the given users' birthdays today and the others' tomorrow. */
    private static String seedWithBirthdays(Integer... userIds) throws Exception {
        JsonObject seed = seed();
        LocalDate today = LocalDate.now();
        for (JsonElement element : seed.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            // Only users that have a birthDate are rewritten.
            if (user.has("birthDate")) {
                // The year is fixed at 1988, a leap year, so a February 29 today or tomorrow still
                // makes a valid date; only month and day matter for the list.
                LocalDate day = Arrays.asList(userIds).contains(user.get("id").getAsInt()) ? today : today.plusDays(1);
                // Written as an ISO date-time, for example 1988-05-20T00:00:00.
                user.addProperty("birthDate", LocalDate.of(1988, day.getMonth(), day.getDayOfMonth()) + "T00:00:00");
            }
        }
        return seed.toString();
    }

    /** The default seed with the media of the given posts and trainings set to the JSON array. */
    private static String seedWithMedia(String media, Integer... postIds) throws Exception {
        JsonObject seed = seed();
        for (String posts : new String[] {"posts", "educationPosts"}) {
            for (JsonElement post : seed.getAsJsonArray(posts)) {
                // Ids are matched in both the posts and the educationPosts arrays.
                if (Arrays.asList(postIds).contains(post.getAsJsonObject().get("id").getAsInt())) {
                    // The post's postMedias are replaced by the parsed array.
                    post.getAsJsonObject().add("postMedias", JsonParser.parseString(media));
                }
            }
        }
        return seed.toString();
    }

    private static JsonObject seed() throws Exception {
        try (InputStream in = ContentTest.class.getResourceAsStream("/seed.json")) {
            // The resource is read and parsed on each call, so each seed changes its own copy; the
            // stream is closed after reading.
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }
}
