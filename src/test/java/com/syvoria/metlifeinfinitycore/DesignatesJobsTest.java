/*
 * Exercises the designates and groups screens through Robolectric against a StubServer. Each test
 * signs in its own account and seeds data directly through CachedData. It then walks the screens
 * by clicking views and forwarding started intents by hand with started and returnResult.
 * Assertions read both the stub server's stored records and the texts the screens' list adapters
 * produce. The helpers share mEmail, set by signIn, which designate, accept and the server lookups
 * use, so signIn must run first in each test. Phone answers contact and media-store queries once a
 * test registers it under an authority.
 */
package com.syvoria.metlifeinfinitycore;

import static com.syvoria.metlifeinfinitycore.AppTestSupport.visibleTexts;
import static com.syvoria.metlifeinfinitycore.AppTestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syvoria.metlifeinfinitycore.cache.CachedData;
import com.syvoria.metlifeinfinitycore.common.Collection;
import com.syvoria.metlifeinfinitycore.common.Designate;
import com.syvoria.metlifeinfinitycore.common.Group;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Jobs 46-55: see, add (by hand, from contacts), view, edit and delete designates and groups. */
@RunWith(RobolectricTestRunner.class)
public class DesignatesJobsTest {

    private StubServer mServer;
    /**
     * Address of the signed-in account; it is null until signIn runs, and designate() derives
     * designate e-mails from it.
     */
    private String mEmail;

    @Before
    public void setUp() {
        mServer = AppTestSupport.startApp();
    }

    // ---- jobs ----

    @Test
    public void job46SeeDesignatesAndGroups() throws Exception {
        MainActivity main = signIn("13-46@example.com");
        ViewDesignatesActivity empty = openDesignates(main);
        // On an empty screen the whole window's visible texts are checked, since the empty
        // messages and the add popup may sit outside the list.
        String shown = visibleTexts(empty);
        assertTrue(shown, shown.contains(empty.getString(R.string.no_designates))
                && shown.contains(empty.getString(R.string.no_designates_groups)) && shown.contains(empty.getString(R.string.popup_add_header)));

        // One group holding one designate who has never accepted, which is why the
        // awaiting-confirmation label must appear.
        group("Family", designate("Dan Hill", false));
        ViewDesignatesActivity list = openDesignates(main);
        shown = texts(list);
        // The group's text must come before the designate's, so groups are listed above
        // designates.
        assertTrue(shown, shown.indexOf("Family") < shown.indexOf("Dan Hill") && shown.contains(list.getString(R.string.label_awaiting_confirmation)));
        // The add popup is shown only while both lists are empty.
        assertFalse(visibleTexts(list).contains(list.getString(R.string.popup_add_header)));
    }

    @Test
    public void job47AddDesignateByHandWithPhoto() throws Exception {
        ViewDesignatesActivity list = openDesignates(signIn("13-47@example.com"));
        EditDesignateActivity edit = startAdd(list, R.id.new_designate, EditDesignateActivity.class);
        type(edit, "Bea", "Stone", "13-47-bea@example.com");
        set(edit.findViewById(R.id.aed_edittext_description), "My sister");
        // The group name field of this form lives inside the list, so it is found through inList
        // rather than findViewById.
        EditText groupName = set(inList(edit, R.id.group_name_text), "Family");
        inList(edit, R.id.button_add_group).performClick();
        // The field is cleared once the new group has been added, which marks the end of that
        // background work.
        waitUntil(() -> groupName.getText().length() == 0);
        // Ticks the new group for this designate by clicking its row.
        row(edit, "Family").findViewById(R.id.item_clickable).performClick();
        edit.findViewById(R.id.aaf_text_take_photo).performClick();
        // Registered before CaptureActivity is built; Phone.call answers with a file Uri for the
        // path it is given.
        Robolectric.setupContentProvider(Phone.class, MediaStore.AUTHORITY);
        CaptureActivity capture = started(edit, CaptureActivity.class);
        IntentForResult camera = shadowOf(capture).getNextStartedActivityForResult();
        // The test plays the camera: it writes PNG bytes to the file named by the EXTRA_OUTPUT Uri
        // of the camera intent.
        try (FileOutputStream out = new FileOutputStream(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            out.write(png());
        }
        shadowOf(capture).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // The capture screen returns the file path under FilePath; these bytes must later match
        // the upload exactly.
        byte[] photo = Files.readAllBytes(Paths.get(shadowOf(capture).getResultIntent().getStringExtra("FilePath")));
        returnResult(edit, capture);
        save(edit, R.string.toast_add_designate);

        // The account is fresh, so the server's first designate is the one just saved.
        StubServer.Designate bea = mServer.designates(mEmail).get(0);
        assertEquals("My sister", bea.description);
        assertEquals(bea.email, mServer.lastMail("invitation", "13-47-bea@example.com").to);
        assertUploaded(bea, photo);
        // The group holds only the new designate's id, which proves the tick made in the form.
        assertEquals(List.of(bea.id), mServer.groups(mEmail).get(0).recipientIds);
        // The list only reloads once it receives the edit screen's result.
        returnResult(list, edit);
        waitUntil(() -> texts(list).contains("Bea Stone"));
    }

    @Test
    public void job48AddDesignateFromContacts() throws Exception {
        // Must be registered before the select screen starts, because its pick result is resolved
        // through this provider.
        Robolectric.setupContentProvider(Phone.class, ContactsContract.AUTHORITY);
        ViewDesignatesActivity list = openDesignates(signIn("13-48@example.com"));
        SelectContactActivity select = startAdd(list, R.id.from_contacts, SelectContactActivity.class);
        // SelectContactActivity asks for a contact pick as soon as it starts.
        IntentForResult pick = shadowOf(select).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Points at contact id 7, the row that Phone.query returns for paths that are neither a
        // photo nor an e-mail query.
        shadowOf(select).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.email_list)).performItemClick(null, 1, 1);

        EditDesignateActivity edit = started(select, EditDesignateActivity.class);
        waitUntil(() -> texts(edit).contains(edit.getString(R.string.my_collections)));
        assertEquals("Carl", text(edit, R.id.aed_edittext_first_name));
        assertEquals("van Rivers", text(edit, R.id.aed_edittext_last_name));
        save(edit, R.string.toast_add_designate);
        StubServer.Designate carl = mServer.designates(mEmail).get(0);
        assertEquals("carl@work.example.com", carl.email);
        // The photo comes from Phone's photo query row, so it must equal a freshly made png().
        assertUploaded(carl, png());
        returnResult(select, edit);
        // The select screen passes the edit screen's OK result on to whoever started it.
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
    }

    @Test
    public void job49ViewDesignate() throws Exception {
        MainActivity main = signIn("13-49@example.com");
        // A described designate who receives one collection, placed in a group, so that all three
        // show on the view screen.
        group("Family", designate("Dan Hill", false, "My brother", collection("Letters")));
        ViewDesignateActivity view = openDesignate(openDesignates(main), "Dan Hill");
        String shown = texts(view);
        assertTrue(shown, shown.contains("My brother") && shown.contains("Family") && shown.contains("Letters"));
        // A hint popup over the view screen points at the edit action; its content is read through
        // collect.
        PopupWindow hint = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(collect(hint.getContentView(), new StringBuilder()).contains(view.getString(R.string.edit_page)));
    }

    @Test
    public void job50EditDesignate() throws Exception {
        MainActivity main = signIn("13-50@example.com");
        designate("Dan Hill", false);
        ViewDesignateActivity view = openDesignate(openDesignates(main), "Dan Hill");
        EditDesignateActivity edit = edit(view, EditDesignateActivity.class);
        // The edit screen fills its fields after loading, so the test waits before changing them.
        waitUntil(() -> "Dan".equals(text(edit, R.id.aed_edittext_first_name)));
        set(edit.findViewById(R.id.aed_edittext_description), "My big brother");
        // Ticking trusted on a saved designate must send a trust invitation mail, checked below.
        edit.findViewById(R.id.checkboxTrustedDesignate).performClick();
        save(edit, R.string.toast_update_designate);

        StubServer.Designate dan = mServer.designates(mEmail).get(0);
        assertTrue(dan.trusted);
        assertEquals(dan.email, mServer.lastMail("trustInvitation", dan.email).to);
        returnResult(view, edit);
        waitUntil(() -> texts(view).contains("My big brother"));
    }

    @Test
    public void job51DeleteDesignateFromListAndEditScreen() throws Exception {
        MainActivity main = signIn("13-51@example.com");
        designate("Dan Hill", false);
        // Once accepted, the trusted designate is the only accepted trusted one, so its delete
        // prompt uses the last-trusted message with the name.
        accept(designate("Eve Park", true));
        ViewDesignatesActivity list = openDesignates(main);
        AlertDialog confirm = alertAfter(row(list, "Eve Park").findViewById(R.id.vdf_image_delete));
        assertEquals(String.format(list.getString(R.string.are_you_sure_to_delete_last_trusted_designate_with_name), "Eve Park"),
                message(confirm));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits for both the server deletion and the list refresh, and checks that the other
        // designate stays.
        waitUntil(() -> mServer.designates(mEmail).size() == 1 && !texts(list).contains("Eve Park") && texts(list).contains("Dan Hill"));

        EditDesignateActivity edit = edit(openDesignate(list, "Dan Hill"), EditDesignateActivity.class);
        // On the edit screen the delete button is inside the list; after the confirm the screen
        // starts the designates list.
        alertAfter(inList(edit, R.id.nlnt_delete_collection_button)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> mServer.designates(mEmail).isEmpty() && ViewDesignatesActivity.class.getName().equals(nextStarted(edit)));
    }

    @Test
    public void job52CreateGroup() throws Exception {
        MainActivity main = signIn("13-52@example.com");
        Designate dan = designate("Dan Hill", false);
        ViewDesignatesActivity list = openDesignates(main);
        EditGroupActivity edit = startAdd(list, R.id.new_group, EditGroupActivity.class);
        set(edit.findViewById(R.id.group_name_text), "Family");
        row(edit, "Dan Hill").findViewById(R.id.item_clickable).performClick();
        save(edit, R.string.toast_add_designates_group);

        StubServer.Group family = mServer.groups(mEmail).get(0);
        assertEquals("Family", family.name);
        // The id from the cache equals the server's id, so the group's recipients match it.
        assertEquals(List.of(dan.getId()), family.recipientIds);
        returnResult(list, edit);
        waitUntil(() -> texts(list).contains("Family"));

        // made from a collection's add panel, a new group starts with that collection ticked
        Collection trip = collection("Trip");
        // Opens the collection's screen by id; the test waits until the collection has loaded
        // before using its add panel.
        ViewCollectionActivity view = Robolectric.buildActivity(ViewCollectionActivity.class,
                ViewCollectionActivity.createOpeningIntent(main, trip.getId(), false)).setup().get();
        waitUntil(() -> view.getCollection() != null);
        EditGroupActivity fromTrip = startAdd(view, R.id.new_group, EditGroupActivity.class);
        ImageView tick = (ImageView) row(fromTrip, "Trip").findViewById(R.id.tsd_image_selected);
        // getCreatedFromResId shows which drawable was set, here the ticked one.
        assertEquals(R.drawable.icon_new_tick_on, shadowOf(tick.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void job53And54ViewAndEditGroup() throws Exception {
        MainActivity main = signIn("13-53@example.com");
        group("Family", designate("Dan Hill", false));
        ViewDesignatesActivity list = openDesignates(main);
        // Clicking a group row opens ViewGroupActivity.
        row(list, "Family").findViewById(R.id.item_clickable).performClick();
        ViewGroupActivity view = started(list, ViewGroupActivity.class);
        waitUntil(() -> texts(view).contains("Dan Hill"));
        assertTrue(visibleTexts(view).contains("Family"));

        EditGroupActivity edit = edit(view, EditGroupActivity.class);
        waitUntil(() -> text(edit, R.id.group_name_text).equals("Family"));
        set(edit.findViewById(R.id.group_name_text), "Close family");
        // The designate is already a member, so clicking the row unticks him and the saved group
        // has no recipients.
        row(edit, "Dan Hill").findViewById(R.id.item_clickable).performClick();
        save(edit, R.string.toast_update_designates_group);
        StubServer.Group family = mServer.groups(mEmail).get(0);
        assertEquals("Close family", family.name);
        assertTrue(family.recipientIds.isEmpty());
        returnResult(view, edit);
        waitUntil(() -> visibleTexts(view).contains("Close family") && !texts(view).contains("Dan Hill"));
    }

    @Test
    public void job55DeleteGroupFromListAndFromItsEditScreen() throws Exception {
        MainActivity main = signIn("13-55@example.com");
        Designate dan = designate("Dan Hill", false);
        // The same designate sits in two groups, so deleting groups must leave him in place, as
        // the final assertion checks.
        group("Family", dan);
        group("Friends", dan);
        ViewDesignatesActivity list = openDesignates(main);
        AlertDialog confirm = alertAfter(row(list, "Family").findViewById(R.id.vdf_image_delete));
        assertEquals(String.format(list.getString(R.string.are_you_sure_to_delete), "Family"), message(confirm));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> mServer.groups(mEmail).size() == 1 && !texts(list).contains("Family"));

        // The edit screen is opened straight from an intent for the remaining group's server id,
        // with no view screen in between.
        EditGroupActivity edit = Robolectric.buildActivity(EditGroupActivity.class,
                EditGroupActivity.createEditIntent(list, mServer.groups(mEmail).get(0).id)).setup().get();
        waitUntil(() -> texts(edit).contains("Friends"));
        alertAfter(inList(edit, R.id.nlnt_delete_collection_button)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> mServer.groups(mEmail).isEmpty() && ViewDesignatesActivity.class.getName().equals(nextStarted(edit)));
        assertEquals(1, mServer.designates(mEmail).size());
    }

    // ---- the rules and error paths these jobs rest on ----

    @Test
    public void designateFormRefusesEmptyNamesAndMyOwnEmail() throws Exception {
        ViewDesignatesActivity list = openDesignates(signIn("13-47-form@example.com"));
        EditDesignateActivity edit = startAdd(list, R.id.new_designate, EditDesignateActivity.class);
        // An empty first name, and the signed-in account's own address as the designate's e-mail,
        // break two rules at once.
        type(edit, "", "Stone", "13-47-form@example.com");
        shadowOf(edit).clickMenuItem(R.id.mi_apply);
        EditText first = (EditText) edit.findViewById(R.id.aed_edittext_first_name);
        // Errors are set on the click itself, with no background work involved.
        assertEquals(edit.getString(R.string.error_field_required), first.getError().toString());
        assertEquals(edit.getString(R.string.error_your_email), ((EditText) edit.findViewById(R.id.aed_edittext_email)).getError().toString());
        // Focus goes to the first invalid field.
        assertTrue(first.hasFocus());
        waitUntil(() -> true);
        assertFalse(edit.isFinishing());
        assertTrue(mServer.designates(mEmail).isEmpty());

        EditGroupActivity group = startAdd(list, R.id.new_group, EditGroupActivity.class);
        shadowOf(group).clickMenuItem(R.id.mi_apply);
        assertEquals(group.getString(R.string.error_field_required), ((EditText) group.findViewById(R.id.group_name_text)).getError().toString());
        assertTrue(mServer.groups(mEmail).isEmpty());
    }

    @Test
    public void lastTrustedWarningCountsOnlyAcceptedTrustedDesignates() throws Exception {
        MainActivity main = signIn("13-51-rule@example.com");
        // One trusted designate is accepted and the other is trusted but not accepted.
        Designate eve = accept(designate("Eve Park", true));
        Designate fay = designate("Fay Moss", true);
        ViewDesignatesActivity list = openDesignates(main);
        // The unaccepted trusted designate does not count, so deleting it shows the plain message.
        assertEquals(String.format(list.getString(R.string.are_you_sure_to_delete), "Fay Moss"),
                message(alertAfter(row(list, "Fay Moss").findViewById(R.id.vdf_image_delete))));

        EditDesignateActivity edit = Robolectric.buildActivity(EditDesignateActivity.class,
                EditDesignateActivity.createOpeningIntent(list, eve.getId(), -1)).setup().get();
        waitUntil(() -> "Eve".equals(text(edit, R.id.aed_edittext_first_name)));
        // The edit screen uses the unnamed variant of the last-trusted warning.
        assertEquals(edit.getString(R.string.are_you_sure_to_delete_last_trusted_designate),
                message(alertAfter(inList(edit, R.id.nlnt_delete_collection_button))));

        // With two accepted trusted designates, neither is the last one, and the plain message
        // returns.
        accept(fay);
        ViewDesignatesActivity again = openDesignates(main);
        assertEquals(String.format(list.getString(R.string.are_you_sure_to_delete), "Eve Park"),
                message(alertAfter(row(again, "Eve Park").findViewById(R.id.vdf_image_delete))));
    }

    @Test
    public void designateReceivingACollectionIsDeletedOnlyAfterTheWarning() throws Exception {
        MainActivity main = signIn("13-51-inuse@example.com");
        // A designate receiving a collection needs a second warning after the first confirm.
        designate("Dan Hill", false, null, collection("Letters"));
        ViewDesignatesActivity list = openDesignates(main);
        AlertDialog confirm = alertAfter(row(list, "Dan Hill").findViewById(R.id.vdf_image_delete));
        AlertDialog warning = alertAfter(confirm.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(list.getString(R.string.delete_designate_warning), message(warning));
        // Nothing is deleted between the first confirm and the warning.
        assertEquals(1, mServer.designates(mEmail).size());
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> mServer.designates(mEmail).isEmpty() && !texts(list).contains("Dan Hill"));
    }

    // ---- helpers ----

    private MainActivity signIn(String email) throws Exception {
        // Records the account for the helpers that look up its records on the server.
        mEmail = email;
        return AppTestSupport.signIn(email, "Secret123");
    }

    /** The bottom bar's Designates button, and the screen it opens once its lists are loaded. */
    private static ViewDesignatesActivity openDesignates(MainActivity main) {
        main.findViewById(R.id.amf_image_designates).performClick();
        ViewDesignatesActivity list = started(main, ViewDesignatesActivity.class);
        // The list is loaded once its loading placeholder is gone.
        waitUntil(() -> !texts(list).contains(list.getString(R.string.loading_list)));
        return list;
    }

    private static ViewDesignateActivity openDesignate(ViewDesignatesActivity list, String name) {
        row(list, name).findViewById(R.id.item_clickable).performClick();
        ViewDesignateActivity view = started(list, ViewDesignateActivity.class);
        waitUntil(() -> texts(view).contains(view.getString(R.string.view_member_in_designates_groups_title)));
        return view;
    }

    /** "+" on the bottom bar, the add-designate button of its panel, then a choice of its dialog. */
    private static <T extends Activity> T startAdd(Activity host, int choice, Class<T> screen) {
        host.findViewById(R.id.amf_image_add).performClick();
        host.findViewById(R.id.menu_add_designate).performClick();
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        T started = started(host, screen);
        // SelectContactActivity has no list to wait on; the other screens are ready once the
        // collections header shows.
        waitUntil(() -> started instanceof SelectContactActivity || texts(started).contains(started.getString(R.string.my_collections)));
        return started;
    }

    /** The Edit button of the action bar and the screen it opens. */
    private static <T extends Activity> T edit(Activity view, Class<T> screen) {
        shadowOf(view).clickMenuItem(R.id.mi_edit);
        T edit = started(view, screen);
        waitUntil(() -> texts(edit).contains(edit.getString(R.string.my_collections)));
        return edit;
    }

    private static <T extends Activity> T started(Activity from, Class<T> screen) {
        IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(screen.getName(), next.intent.getComponent().getClassName());
        // The target screen is built from the very intent that was started, so its extras reach it
        // unchanged.
        return Robolectric.buildActivity(screen, next.intent).setup().get();
    }

    private static String nextStarted(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Null when the screen started nothing.
        return next == null ? null : next.getComponent().getClassName();
    }

    /** The save (tick) button of the action bar; the screen closes with the given toast. */
    private static void save(Activity edit, int toast) {
        shadowOf(edit).clickMenuItem(R.id.mi_apply);
        waitUntil(edit::isFinishing);
        assertEquals(edit.getString(toast), ShadowToast.getTextOfLatestToast());
    }

    /** Hands the finished screen's result back to the screen that started it. */
    private static void returnResult(Activity caller, Activity finished) {
        // The caller's request is matched by the intent it started, which is the finished screen's
        // own intent.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    private static EditText set(View field, String text) {
        ((EditText) field).setText(text);
        return (EditText) field;
    }

    private static String text(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity edit, String first, String last, String email) {
        set(edit.findViewById(R.id.aed_edittext_first_name), first);
        set(edit.findViewById(R.id.aed_edittext_last_name), last);
        set(edit.findViewById(R.id.aed_edittext_email), email);
    }

    /** A designate made through the app's cache, as a save of the edit screen does. */
    private Designate designate(String name, boolean trusted, String description, Collection... receives) throws Exception {
        Designate designate = new Designate();
        // The name is split on spaces: the first word becomes the first name and the second the
        // last name, so the name must contain a space.
        designate.setFirstName(name.split(" ")[0]);
        designate.setLastName(name.split(" ")[1]);
        // The e-mail is the lowercased first name, a dot, then the account address, so it is
        // unique per test.
        designate.setEmail(name.split(" ")[0].toLowerCase() + "." + mEmail);
        designate.setTrusted(trusted);
        designate.setDescription(description);
        for (Collection collection : receives) {
            designate.addCollectionBrief(collection);
        }
        // getValue0 picks the saved Designate, carrying its server id, out of the returned tuple.
        return CachedData.addNewDesignate(designate).getValue0();
    }

    private Designate designate(String name, boolean trusted) throws Exception {
        // Passes no collections, so the varargs array is empty.
        return designate(name, trusted, null);
    }

    private static Collection collection(String name) throws Exception {
        Collection collection = new Collection();
        collection.setName(name);
        return CachedData.addNewCollection(collection);
    }

    private static void group(String name, Designate member) throws Exception {
        Group group = new Group(0, name);
        group.addDesignateId(member.getId());
        CachedData.addNewGroup(group);
    }

    /** The invited person accepted (as job 14 does): the server links the designate to them. */
    private Designate accept(Designate designate) {
        // Finds the server record by id; get() throws if none is found.
        StubServer.Designate stored = mServer.designates(mEmail).stream().filter(d -> d.id == designate.getId()).findFirst().get();
        stored.acceptedBy = mServer.user(stored.email);
        return designate;
    }

    private void assertUploaded(StubServer.Designate designate, byte[] photo) {
        // A positive asset id means the upload was registered; its bytes may arrive later, so the
        // test waits for them.
        assertTrue(designate.photoAssetId > 0);
        waitUntil(() -> mServer.fileOf(designate.photoAssetId) != null);
        assertArrayEquals(photo, mServer.fileOf(designate.photoAssetId));
    }

    /** Clicks the button and returns the alert it opens (at once or after background work). */
    private static AlertDialog alertAfter(View button) {
        // Keeping the previous latest alert lets the wait detect a new one, even when the alert is
        // opened after background work.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        button.performClick();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    /** A small picture, as a camera or the contacts keep it. */
    private static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // An 8 by 8 bitmap compressed the same way each time, so separate calls give equal bytes.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** The row of the screen's list that shows the text. */
    private static View row(Activity activity, String text) {
        ListView list = (ListView) activity.findViewById(R.id.main_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row, so rows scrolled off screen
            // are searched too.
            View row = list.getAdapter().getView(i, null, list);
            // Only rows with a clickable item are considered, so a header that shows the same text
            // is skipped.
            if (row.findViewById(R.id.item_clickable) != null && collect(row, new StringBuilder()).contains(text)) {
                return row;
            }
        }
        // The failure message lists every list text to show what was there.
        throw new AssertionError(text + " not in " + texts(activity));
    }

    /** The view with that id among the list's headers, rows and footers. */
    private static View inList(Activity activity, int id) {
        ListView list = (ListView) activity.findViewById(R.id.main_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Builds each position fresh and searches it, so header and footer controls are found
            // as well.
            View found = list.getAdapter().getView(i, null, list).findViewById(id);
            if (found != null) {
                return found;
            }
        }
        throw new AssertionError("no view " + id);
    }

    /** The texts of the screen's list (headers, rows, footers), as its adapter hands them out. */
    private static String texts(Activity activity) {
        ListView list = (ListView) activity.findViewById(R.id.main_list);
        StringBuilder out = new StringBuilder();
        // Before the adapter is set, the loop ends at once and yields an empty string.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            collect(list.getAdapter().getView(i, null, list), out);
        }
        return out.toString();
    }

    private static String collect(View view, StringBuilder out) {
        // A view that is not VISIBLE is skipped together with all of its children.
        if (view.getVisibility() == View.VISIBLE) {
            // Empty texts are left out, and each kept text ends in a newline, so contains checks
            // can match whole lines.
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                out.append(((TextView) view).getText()).append('\n');
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
        // Returns the builder's full content, including text gathered before this call.
        return out.toString();
    }

    /**
     * The phone's providers: the contacts as the Contacts app keeps them (Carl van Rivers, two
     * e-mails, a photo), and the media scanner that lets the camera write to the app's file.
     */
    public static class Phone extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            // Wraps the path passed as arg in a file Uri under EXTRA_STREAM.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Picks the answer by path: a path ending in photo, a path starting with data emails,
            // or any other path for the contact row.
            String path = uri.getPath();
            MatrixCursor cursor;
            if (path.endsWith("/photo")) {
                cursor = new MatrixCursor(new String[] {ContactsContract.Contacts.Photo.PHOTO});
                cursor.addRow(new Object[] {png()});
            } else if (path.startsWith("/data/emails")) {
                cursor = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Email.DATA});
                cursor.addRow(new Object[] {"carl@home.example.com"});
                // The order matters: the dialog's position 1 is this second address.
                cursor.addRow(new Object[] {"carl@work.example.com"});
            } else {
                cursor = new MatrixCursor(new String[] {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
                // Id 7 matches the contact Uri returned by the pick in the contacts test.
                cursor.addRow(new Object[] {"7", "Carl van Rivers"});
            }
            return cursor;
        }

        /**
         * Returning true makes the provider usable once it is registered.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
