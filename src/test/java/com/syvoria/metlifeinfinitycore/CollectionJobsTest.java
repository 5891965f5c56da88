/*
 * Drives the app's collection screens the way a user would under Robolectric, and sets up server
 * state first through direct HTTP calls to the stub server. Each test seeds accounts, collections,
 * designates and releases with api(), which signs an address in on first use and then replays that
 * session's cookie. It then signs in through the UI and moves between screens: started() waits for
 * the next launched intent, and screen() builds that activity and waits for its list to stop
 * showing Loading. rows(), row() and texts() flatten visible text into newline-separated strings,
 * so assertions can match list content with regular expressions. COOKIES is static, so sessions
 * stay cached across tests, and each test uses its own addresses.
 */
package com.syvoria.metlifeinfinitycore;

import static com.syvoria.metlifeinfinitycore.AppTestSupport.createAccount;
import static com.syvoria.metlifeinfinitycore.AppTestSupport.server;
import static com.syvoria.metlifeinfinitycore.AppTestSupport.signIn;
import static com.syvoria.metlifeinfinitycore.AppTestSupport.visibleTexts;
import static com.syvoria.metlifeinfinitycore.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.syvoria.metlifeinfinitycore.common.AssetBrief;
import com.syvoria.metlifeinfinitycore.common.Settings;
import com.syvoria.metlifeinfinitycore.control.SlideShowView;

import stubserver.StubServer;

/** Collection jobs 16, 22-31: from the home screen, the template gallery and the shared-collection link. */
@RunWith(RobolectricTestRunner.class)
public class CollectionJobsTest {

    /**
     * Password for every account the tests create or add, and the one api() sends when it signs an
     * address in on its first call.
     */
    private static final String PW = "Secret123";
    /**
     * Session cookie per account address, filled by api(). A key mapped to null means sign-in is
     * under way or returned no cookie, so calls for that address send no Cookie header.
     */
    private static final Map<String, String> COOKIES = new HashMap<>();

    @Before
    public void setUp() {
        AppTestSupport.startApp();
    }

    @Test
    public void job22HomeShowsMyReleasedAndSharedCollectionsWithCoverSlideshow() throws Exception {
        String me = "c7-22@example.com", owner = "c7-22o@example.com";
        createAccount(me, PW);
        server().addUser(owner, PW, "Olga", "Owner");
        long gift = copyTemplate(owner, 0);
        release(owner, gift, designate(owner, me));
        add(me, "Diary");
        release(me, add(me, "Letters"), designate(me, "c7-22d@example.com"));

        MainActivity main = signIn(me, PW);
        waitUntil(() -> rows(main).contains("Family memories"));
        // (?s) lets .* cross line breaks, so the pattern only checks that the headers and names
        // appear in this order, not what lies between them.
        assertTrue(rows(main), rows(main).matches("(?s).*My collections\n.*Diary.*Released collections\n.*Letters.*"
                + "Shared with me\n.*Family memories.*"));
        // Only template 0 was copied, and the second template's name must not appear anywhere in
        // the list.
        assertFalse(rows(main).contains("Travel journal"));
        View slideshow = main.findViewById(R.id.slideshow_view);
        // The slideshow starts on one of my own collections. Each slide() call advances the clock
        // five seconds until the shared collection is the slide on screen.
        waitUntil(() -> texts(slideshow).contains("Diary"));
        waitUntil(() -> slide(slideshow).contains("Family memories"));
        // The click opens the slide currently shown. The default of true passed to getBooleanExtra
        // makes a missing extra fail the not-owned check as well.
        slideshow.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(gift, open.getLongExtra("CollectionId", 0));
        assertFalse(open.getBooleanExtra("CollectionIsUserOwned", true));
    }

    @Test
    public void homeWithoutCollectionsShowsEmptyStateAndWarnsWhenStorageIsLow() throws Exception {
        MainActivity empty = signIn("c7-22e@example.com", PW);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.h_linear_no_collections).getVisibility());
        assertTrue(visibleTexts(empty).contains(empty.getString(R.string.nocollection_note)));
        // With no collections, the low-space dialog must not be among the dialogs shown.
        assertFalse(lowOnSpaceShown());

        String full = "c7-22f@example.com";
        createAccount(full, PW);
        copyTemplate(full, 0);
        long limit = server().storageLimitInBytes;
        // A tiny quota makes this account's copied template count as over the limit. The finally
        // block restores the saved limit so later tests see the normal quota even if an assertion
        // fails.
        server().storageLimitInBytes = 1000;
        try {
            MainActivity main = signIn(full, PW);
            waitUntil(CollectionJobsTest::lowOnSpaceShown);
            Dialog warning = ShadowDialog.getLatestDialog();
            // OK must close the warning, and the empty-state panel stays hidden because this
            // account owns a collection.
            warning.findViewById(R.id.ok_button).performClick();
            assertFalse(warning.isShowing());
            assertEquals(View.GONE, main.findViewById(R.id.h_linear_no_collections).getVisibility());
        } finally {
            server().storageLimitInBytes = limit;
        }
    }

    @Test
    public void job28DeleteCollectionFromItsRowAfterConfirming() throws Exception {
        String me = "c7-28@example.com";
        createAccount(me, PW);
        add(me, "Old things");
        add(me, "Keep");
        MainActivity main = signIn(me, PW);
        row(main, "Old things").findViewById(R.id.trc_image_delete).performClick();
        // The confirmation message must name the collection being deleted. Answering negative
        // leaves both collections on the server.
        assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().contains("Old things"));
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(2, server().collections(me).size());
        // Asking again and confirming removes the row and leaves only the other collection.
        row(main, "Old things").findViewById(R.id.trc_image_delete).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        waitUntil(() -> !rows(main).contains("Old things"));
        assertEquals("Keep", server().collections(me).get(0).name);

        EditCollectionActivity edit = edit(open(main, "Keep"));
        // The delete entry in the edit screen is found by its label text, like any other row.
        row(edit, edit.getString(R.string.delete_collection)).findViewById(R.id.nlnt_delete_collection_button).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        Intent home = started();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // getFlags is compared for equality, so FLAG_ACTIVITY_CLEAR_TOP must be the only flag on
        // the intent back home.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());
        assertTrue(server().collections(me).isEmpty());
    }

    @Test
    public void job29CopyCollectionFromItsRow() throws Exception {
        String me = "c7-29@example.com";
        createAccount(me, PW);
        add(me, "Recipes");
        MainActivity main = signIn(me, PW);
        // The copy appears under the original name plus a copy suffix, a toast confirms it, and
        // the server then holds two collections.
        row(main, "Recipes").findViewById(R.id.trc_image_copy).performClick();
        waitUntil(() -> rows(main).contains("Recipes (copy)"));
        assertEquals(main.getString(R.string.copy_collection_success), ShadowToast.getTextOfLatestToast());
        assertEquals(2, server().collections(me).size());
    }

    @Test
    public void job23CreateCollectionFromTheAddPanel() throws Exception {
        String me = "c7-23@example.com";
        MainActivity main = signIn(me, PW);
        EditCollectionActivity edit = addCollection(main);
        ((EditText) edit.findViewById(R.id.eca_edittext_name)).setText("Summer 2024");
        ((EditText) edit.findViewById(R.id.eca_edittext_description)).setText("Beach and hills");
        edit.findViewById(R.id.button_edit_tags).performClick();
        Dialog tags = ShadowDialog.getLatestDialog();
        ListView tagList = tags.findViewById(R.id.listview_tags);
        // Builds row 0 of the tag dialog directly and clicks its name, which selects the first
        // tag. The saved record below expects it as tag id 1.
        tagList.getAdapter().getView(0, null, tagList).findViewById(R.id.text_name).performClick();
        tags.findViewById(R.id.button_ok).performClick();
        Spinner reminders = edit.findViewById(R.id.reminders_spinner);
        // Reminder period a new collection starts with.
        assertEquals("Every 3 months", reminders.getSelectedItem().toString());
        // Spinner position 4 is saved as reminderPeriodId 5 in the expected string, so stored ids
        // run one above spinner positions.
        reminders.setSelection(4);
        shadowOf(edit).clickMenuItem(R.id.mi_apply);
        waitUntil(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals(edit.getString(R.string.toast_add_collection), ShadowToast.getTextOfLatestToast());
        StubServer.Packet saved = server().collections(me).get(0);
        // Joins the saved fields with '|' so one comparison covers name, description, reminder id,
        // tag ids and a send date that was never set, which prints as null.
        assertEquals("Summer 2024|Beach and hills|5|[1]|null", saved.name + "|" + saved.description + "|"
                + saved.reminderPeriodId + "|" + saved.tagIds + "|" + saved.sendOn);
    }

    @Test
    public void collectionWithoutNameIsNotSaved() throws Exception {
        String me = "c7-23e@example.com";
        EditCollectionActivity edit = addCollection(signIn(me, PW));
        shadowOf(edit).clickMenuItem(R.id.mi_apply);
        // The condition is already true, so this call only gives waitUntil one pass before the
        // checks run.
        waitUntil(() -> true);
        // Saving with an empty name puts the required-field error on the name box, keeps the
        // screen open and sends nothing to the server.
        assertEquals(edit.getString(R.string.error_field_required),
                ((EditText) edit.findViewById(R.id.eca_edittext_name)).getError().toString());
        assertFalse(edit.isFinishing());
        assertTrue(server().collections(me).isEmpty());
    }

    @Test
    public void job24EditDetailsAndRecipientsFromTheCollection() throws Exception {
        String me = "c7-24@example.com";
        createAccount(me, PW);
        long trip = add(me, "Trip");
        long dana = designate(me, "c7-24d@example.com");
        // The edit menu item starts the edit screen, which is built by hand below instead of
        // through screen().
        shadowOf(open(signIn(me, PW), "Trip")).clickMenuItem(R.id.mi_edit);
        // the screen goes off before the collection has loaded, and comes back
        CountDownLatch held = new CountDownLatch(1);
        // Occupies AsyncTask's serial executor with a task that blocks on the latch. Work the edit
        // screen queues there cannot run until the latch opens.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                held.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        ActivityController<EditCollectionActivity> screen = Robolectric.buildActivity(EditCollectionActivity.class, started()).setup();
        // Pausing before releasing the latch means the queued load finishes while the screen is
        // paused. Resuming must still show the loaded recipients.
        screen.pause();
        held.countDown();
        EditCollectionActivity edit = screen.resume().get();
        waitUntil(() -> rows(edit).contains("Dana Lee"));
        ((EditText) edit.findViewById(R.id.eca_edittext_name)).setText("Trip to Rome");
        // Selecting the designate's row makes it the collection's only recipient, as the server
        // check at the end shows.
        row(edit, "Dana Lee").findViewById(R.id.item_clickable).performClick();
        shadowOf(edit).clickMenuItem(R.id.mi_apply);
        waitUntil(edit::isFinishing);
        assertEquals(edit.getString(R.string.toast_update_collection), ShadowToast.getTextOfLatestToast());
        assertEquals("Trip to Rome", server().collection(trip).name);
        assertEquals(List.of(dana), server().collection(trip).recipientIds);
    }

    @Test
    public void job25ReleaseOnAChosenDateOrNow() throws Exception {
        String me = "c7-25@example.com";
        createAccount(me, PW);
        long family = copyTemplate(me, 0);
        add(me, "Empty");
        // The copied template gets a designate but no send date, so it can be released later in
        // this test. The second collection keeps no assets.
        api(me, "packet/update", "{\"id\":" + family + ",\"recipientIds\":[\"" + designate(me, "c7-25d@example.com") + "\"]}");
        MainActivity main = signIn(me, PW);

        EditCollectionActivity noAssets = edit(open(main, "Empty"));
        // A collection with no assets cannot be given a release date.
        assertFalse(noAssets.findViewById(R.id.sdf_text_specify_date).isEnabled());

        EditCollectionActivity edit = edit(open(main, "Family memories"));
        edit.findViewById(R.id.sdf_text_specify_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so the month argument 4 is stored as month 05 in the
        // ISO text that the substring check reads.
        picker.updateDate(2040, 4, 17);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> !picker.isShowing());
        shadowOf(edit).clickMenuItem(R.id.mi_apply);
        waitUntil(edit::isFinishing);
        assertEquals("2040-05-17", server().collection(family).sendOn.toString().substring(0, 10));
        // A date in the future is saved without sending.
        assertFalse(server().collection(family).sent);

        EditCollectionActivity now = edit(open(main, "Family memories"));
        now.findViewById(R.id.sdf_text_release_now).performClick();
        // Clears earlier toasts so the wait below can match only the toast from this save, not the
        // identical one from the save above.
        ShadowToast.reset();
        shadowOf(now).clickMenuItem(R.id.mi_apply);
        waitUntil(() -> now.getString(R.string.toast_update_collection).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server().collection(family).sent);
        // Release now marks the collection sent and mails the designate a link ending in the
        // receive path with this collection's id.
        assertTrue(server().lastMail("sharedCollection", "c7-25d@example.com").link.endsWith("/packet/receive?id=" + family));
    }

    @Test
    public void job26PickTheCoverPhoto() throws Exception {
        String me = "c7-26@example.com";
        createAccount(me, PW);
        long family = copyTemplate(me, 0);
        EditCollectionActivity edit = edit(open(signIn(me, PW), "Family memories"));
        edit.findViewById(R.id.eca_button_change_image).performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        GridView grid = chooser.findViewById(R.id.images_grid);
        // The copied template holds two photos, so the chooser grid has two cells.
        assertEquals(2, grid.getAdapter().getCount());
        // each cell keeps its photo once the placeholder of its layout has loaded too
        shadowOf(Looper.getMainLooper()).idle();
        // The executor is serial, so once this marker task has run, every task queued before it
        // has run. Idling the main looper afterwards delivers their results to the cells.
        CountDownLatch loaded = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(loaded::countDown);
        loaded.await();
        shadowOf(Looper.getMainLooper()).idle();
        // A cell bitmap with the placeholder's width is taken as still showing the placeholder.
        Bitmap placeholder = BitmapFactory.decodeResource(edit.getResources(), R.drawable.full_document_generic);
        assertEquals(2, grid.getChildCount());
        for (int i = 0; i < grid.getChildCount(); i++) {
            ImageView cell = grid.getChildAt(i).findViewById(R.id.image);
            assertNotEquals(placeholder.getWidth(), ((BitmapDrawable) cell.getDrawable()).getBitmap().getWidth());
        }
        // Reads the second photo's id from the adapter before clicking its cell, then expects that
        // id saved as the cover.
        long second = ((AssetBrief) grid.getAdapter().getItem(1)).getId();
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        chooser.findViewById(R.id.button_ok).performClick();
        shadowOf(edit).clickMenuItem(R.id.mi_apply);
        waitUntil(edit::isFinishing);
        assertEquals(second, server().collection(family).coverAssetId);
    }

    @Test
    public void onlyAReadyPhotoCanBeTheCover() throws Exception {
        String me = "c7-26n@example.com";
        createAccount(me, PW);
        long id = add(me, "Scans");
        // Adds an image asset only through the API. The chooser must show the cover warning
        // instead of photo cells.
        api(me, "asset/add", "{\"type\":\"Image\",\"name\":\"scan.jpg\",\"fileName\":\"scan.jpg\",\"fileSizeInBytes\":10,"
                + "\"packetIDs\":[\"" + id + "\"]}");
        EditCollectionActivity edit = edit(open(signIn(me, PW), "Scans"));
        edit.findViewById(R.id.eca_button_change_image).performClick();
        Dialog none = ShadowDialog.getLatestDialog();
        assertTrue(texts(none.getWindow().getDecorView()).contains(edit.getString(R.string.change_cover_warning)));
    }

    @Test
    public void savingACollectionReleasedMeanwhileShowsTheServerMessageAndLetsTheUserStay() throws Exception {
        String me = "c7-24r@example.com";
        createAccount(me, PW);
        long id = add(me, "Poems");
        EditCollectionActivity edit = edit(open(signIn(me, PW), "Poems"));
        // The release happens on the server after the edit screen has loaded, as if done
        // elsewhere. Saving then shows the server's message, the screen stays open and the name is
        // unchanged.
        release(me, id, designate(me, "c7-24rd@example.com"));
        ((EditText) edit.findViewById(R.id.eca_edittext_name)).setText("More poems");
        shadowOf(edit).clickMenuItem(R.id.mi_apply);
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("no longer be changed"));
        assertFalse(edit.isFinishing());
        assertEquals("Poems", server().collection(id).name);
    }

    @Test
    public void job27ViewCollectionWithItsAssetsTagsAndDesignates() throws Exception {
        String me = "c7-27@example.com";
        createAccount(me, PW);
        long family = copyTemplate(me, 0);
        api(me, "packet/update", "{\"id\":" + family + ",\"recipientIds\":[\"" + designate(me, "c7-27d@example.com") + "\"]}");
        add(me, "Nothing yet");
        MainActivity main = signIn(me, PW);
        ViewCollectionActivity view = open(main, "Family memories");
        String shown = rows(view);
        // The view screen lists name, description, tags and the shared-with section with the
        // designate, in that order.
        assertTrue(shown, shown.matches("(?s)Family memories\n.*Photos and stories.*Tags: #Family.*Shared with\n.*Dana Lee.*"));
        assertEquals(View.VISIBLE, view.findViewById(R.id.bottom_menu).getVisibility());
        // Opening the view shows a hint popup. A touch followed by one second of main-looper time
        // must dismiss it.
        PopupWindow hint = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(texts(hint.getContentView()).contains("to rename this collection"));
        // Down time 0, event time 0, ACTION_DOWN at x 1 and y 1, meta state 0.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(hint.isShowing());

        ViewCollectionActivity empty = open(main, "Nothing yet");
        // A collection with no assets shows the no-assets row, and the screen shows the popup
        // header text.
        assertTrue(rows(empty).contains(empty.getString(R.string.noassets)));
        assertTrue(visibleTexts(empty).contains(empty.getString(R.string.popup_collection_header)));
    }

    @Test
    public void job30And31BrowseTemplatesPreviewOneAndCopyItIntoMyCollections() throws Exception {
        String me = "c7-30@example.com";
        MainActivity main = signIn(me, PW);
        // Clicking this action bar icon makes the menu entry used on the next line available.
        main.getActionBar().getCustomView().findViewById(R.id.actionbar_notification_icon).performClick();
        main.findViewById(R.id.omf_text_menu_template_gallery).performClick();
        ViewTemplateCollectionGalleryActivity gallery = screen(ViewTemplateCollectionGalleryActivity.class);
        waitUntil(() -> rows(gallery).contains("Travel journal"));
        // Parentheses are escaped because they would otherwise form a regex group. The header
        // reports two templates.
        assertTrue(rows(gallery), rows(gallery).matches("(?s)Templates \\(2\\)\n.*Family memories\n.*Travel journal\n.*"));

        row(gallery, "Travel journal").findViewById(R.id.template_collection_background).performClick();
        ViewCollectionActivity preview = screen(ViewCollectionActivity.class);
        // Tapping a template's background opens a read-only preview with no bottom menu and no
        // visible menu items.
        assertEquals(View.GONE, preview.findViewById(R.id.bottom_menu).getVisibility());
        assertFalse(shadowOf(preview).getOptionsMenu().hasVisibleItems());

        // The copy button copies the template and opens the new collection as one of mine, with
        // the bottom menu visible.
        row(gallery, "Travel journal").findViewById(R.id.template_collection_copy_button).performClick();
        ViewCollectionActivity mine = screen(ViewCollectionActivity.class);
        assertEquals(gallery.getString(R.string.copy_collection_success), ShadowToast.getTextOfLatestToast());
        StubServer.Packet copy = server().collections(me).get(0);
        // Checks name and asset count in one string: the copy has two assets.
        assertEquals("Travel journal 2", copy.name + " " + copy.assetIds.size());
        assertTrue(rows(mine).startsWith("Travel journal\n"));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.bottom_menu).getVisibility());
    }

    @Test
    public void job16OpenCollectionSharedWithMeFromTheMailLink() throws Exception {
        String me = "c7-16@example.com", owner = "c7-16o@example.com";
        createAccount(me, PW);
        server().addUser(owner, PW, "Olga", "Owner");
        // Index 1 is the second template, identified below by its name and description.
        long gift = copyTemplate(owner, 1);
        release(owner, gift, designate(owner, me));
        // Link from the mail the server sent me when the owner released the collection.
        String link = server().lastMail("sharedCollection", me).link;

        signIn(me, PW);
        ViewCollectionActivity view = openLink(link);
        assertEquals(gift, view.getIntent().getLongExtra("CollectionId", 0));
        assertTrue(rows(view), rows(view).matches("(?s)Travel journal\n.*Places you have been.*"));
        // Someone the collection was shared with sees no shared-with section, no bottom menu and
        // no menu items.
        assertFalse(rows(view).contains(view.getString(R.string.shared_with)));
        assertEquals(View.GONE, view.findViewById(R.id.bottom_menu).getVisibility());
        assertFalse(shadowOf(view).getOptionsMenu().hasVisibleItems());
        // the link passed on by a sign-in page, its address in a ReturnUrl query, brings the app up
        Intent returned = linkOpened(link.replace("?id=", "?ReturnUrl=/packet/receive?id="));
        assertEquals(SplashActivity.class.getName(), returned.getComponent().getClassName());
    }

    @Test
    public void mailLinkOpenedWhileSignedOutOpensTheCollectionAfterSignIn() throws Exception {
        String me = "c7-16s@example.com", owner = "c7-16so@example.com";
        createAccount(me, PW);
        server().addUser(owner, PW, "Olga", "Owner");
        long gift = copyTemplate(owner, 0);
        release(owner, gift, designate(owner, me));
        // Signs in and then out, so the link below arrives while no one is signed in.
        signOut(signIn(me, PW));

        Robolectric.buildActivity(SplashActivity.class, linkOpened(server().lastMail("sharedCollection", me).link)).setup();
        waitUntil(() -> true);
        // While signed out, the splash screen fed the link's intent starts nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        signIn(me, PW);
        // After signing in, the pending link is followed: the next screen is the shared
        // collection's view, marked not owned.
        Intent opened = started();
        assertEquals(ViewCollectionActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(gift, opened.getLongExtra("CollectionId", 0));
        assertFalse(opened.getBooleanExtra("CollectionIsUserOwned", true));
    }

    /** The mail app hands the link to the router, which starts the first screen and finishes in onCreate (no resume). */
    private static Intent linkOpened(String link) {
        RouterActivity router = Robolectric.buildActivity(RouterActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).create().get();
        // The router finishes during create, so building it only as far as create() is enough to
        // see where it goes.
        assertTrue(router.isFinishing());
        return shadowOf(router).getNextStartedActivity();
    }

    private static ViewCollectionActivity openLink(String link) {
        // The router's intent is handed to a fresh splash screen, which forwards to the collection
        // view that screen() then builds.
        Robolectric.buildActivity(SplashActivity.class, linkOpened(link)).setup();
        return screen(ViewCollectionActivity.class);
    }

    private static void signOut(MainActivity main) {
        main.getActionBar().getCustomView().findViewById(R.id.actionbar_notification_icon).performClick();
        main.findViewById(R.id.omf_text_menu_logout).performClick();
        // Confirms the logout dialog.
        answer(AlertDialog.BUTTON_POSITIVE);
        // The intent started on logout is delivered to a new splash screen as a new intent. The
        // wait then lasts until the stored setting reports signed out.
        Robolectric.buildActivity(SplashActivity.class).setup().newIntent(started());
        waitUntil(() -> !Settings.isUserLoggedIn());
    }

    // ---- moving between screens as the user does ----

    private static EditCollectionActivity addCollection(MainActivity main) {
        // The add button opens a panel whose collection entry starts the edit screen.
        main.findViewById(R.id.amf_image_add).performClick();
        main.findViewById(R.id.menu_add_collection).performClick();
        return screen(EditCollectionActivity.class);
    }

    private static ViewCollectionActivity open(MainActivity main, String name) {
        // Each collection row has an item_clickable area that opens the collection's view screen.
        row(main, name).findViewById(R.id.item_clickable).performClick();
        return screen(ViewCollectionActivity.class);
    }

    private static EditCollectionActivity edit(ViewCollectionActivity view) {
        shadowOf(view).clickMenuItem(R.id.mi_edit);
        return screen(EditCollectionActivity.class);
    }

    /** The screen the app starts next, once its list has loaded. */
    private static <T extends ActivityBase> T screen(Class<T> type) {
        // Robolectric does not launch started activities itself, so the captured intent is
        // replayed into a newly built activity. An empty or adapterless list gives empty text,
        // which has no Loading, so the wait ends at once.
        T activity = Robolectric.buildActivity(type, started()).setup().get();
        waitUntil(() -> !rows(activity).contains("Loading"));
        return activity;
    }

    /** The next screen the app starts, once it does. */
    private static Intent started() {
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the intent it polled. getNextStartedActivity
        // removes it from the queue, so each started intent is returned only once.
        waitUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    // ---- what the user sees ----

    private static boolean lowOnSpaceShown() {
        // Searches every dialog shown so far, not just the latest, and counts only those still on
        // screen.
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()
                && texts(d.getWindow().getDecorView()).contains("Running low on space"));
    }

    /** The slideshow's next slide, after the five seconds it shows each one. */
    private static String slide(View slideshow) {
        // Moves the main-looper clock forward by one slide's display time before reading the
        // slideshow.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return texts(slideshow);
    }

    /** Every row of the screen's list, as the user scrolling through it would read them. */
    private static String rows(Activity activity) {
        ListView list = activity.findViewById(R.id.main_list);
        ListAdapter adapter = list.getAdapter();
        StringBuilder out = new StringBuilder();
        // Each row is built with getView and no convert view, so rows outside the visible area are
        // read too. A missing adapter gives an empty string.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            out.append(texts(adapter.getView(i, null, list)));
        }
        return out.toString();
    }

    private static View row(Activity activity, String name) {
        // Waits until the name shows somewhere in the list, then finds the row that holds it.
        waitUntil(() -> rows(activity).contains(name));
        ListView list = activity.findViewById(R.id.main_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Slideshow rows are skipped because they also show collection names. Requiring a
            // newline on both sides matches whole lines only: "\nRecipes\n" is not found in
            // "\nRecipes (copy)\n", so the copy's row is never returned for the original.
            if (!(row instanceof SlideShowView) && ("\n" + texts(row)).contains("\n" + name + "\n")) {
                return row;
            }
        }
        // Lists what the screen did show, to help explain the failed lookup.
        throw new AssertionError(name + " not in\n" + rows(activity));
    }

    private static String texts(View view) {
        // A hidden view adds no text, and neither do its children.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        // Each non-empty text view adds its text and a newline. Children follow depth-first in
        // child order, so the string reads top to bottom.
        String out = view instanceof TextView && ((TextView) view).getText().length() > 0
                ? ((TextView) view).getText() + "\n" : "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out += texts(((ViewGroup) view).getChildAt(i));
        }
        return out;
    }

    // ---- what other people (and the user's other devices) did on the server before ----

    private static long add(String email, String name) throws Exception {
        // Returns the Id of the new collection from the response's Data object.
        return api(email, "packet/add", "{\"name\":\"" + name + "\"}").getLong("Id");
    }

    private static long copyTemplate(String email, int index) throws Exception {
        // Copies the server's template at the given index into this account's collections and
        // returns the copy's Id.
        return api(email, "packet/copy", "{\"id\":" + server().templates().get(index).id + "}").getLong("Id");
    }

    private static long designate(String email, String designateEmail) throws Exception {
        // Every designate gets the same first and last name; only the email differs, which is why
        // the screens are searched by that one name.
        return api(email, "recipient/add", "{\"firstName\":\"Dana\",\"lastName\":\"Lee\",\"email\":\"" + designateEmail
                + "\",\"trusted\":\"false\",\"photoAssetId\":\"\",\"packetIDs\":[],\"groupIDs\":[]}").getLong("Id");
    }

    /** Shares the collection with the designate and releases it now. */
    private static void release(String email, long collection, long designate) throws Exception {
        // Sets recipients and sendOn in one update. The send date is in the past.
        api(email, "packet/update", "{\"id\":" + collection + ",\"recipientIds\":[\"" + designate
                + "\"],\"sendOn\":\"2000-01-01T00:00:00\"}");
    }

    private static JSONObject api(String email, String path, String body) throws Exception {
        // On the first call for an address, the key is stored as null before the recursive
        // sign-in, so the nested call finds the key and does not sign in again. Its Set-Cookie
        // response then fills the session.
        if (!COOKIES.containsKey(email)) {
            COOKIES.put(email, null);
            api(email, "user/signin", "{\"email\":\"" + email + "\",\"password\":\"" + PW + "\"}");
        }
        HttpURLConnection c = (HttpURLConnection) new URL(server().url() + "/api/3/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        // A null entry, which is the case during sign-in, sends no Cookie header.
        if (COOKIES.get(email) != null) {
            c.setRequestProperty("Cookie", COOKIES.get(email));
        }
        c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        JSONObject answer = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        // Keeps only the name=value part before the first ';' and drops attributes such as the
        // path.
        if (c.getHeaderField("Set-Cookie") != null) {
            COOKIES.put(email, c.getHeaderField("Set-Cookie").split(";")[0]);
        }
        // Fails the test with the whole response shown whenever Success is not true.
        assertTrue(answer.toString(), answer.getBoolean("Success"));
        // optJSONObject gives null when Data is missing or not an object.
        return answer.optJSONObject("Data");
    }
}
