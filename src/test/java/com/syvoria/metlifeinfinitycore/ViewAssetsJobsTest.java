/*
 * Exercises viewing and changing the assets of a collection: paging and zooming photos, playing
 * video and audio, opening documents, editing captions and collection membership, replacing a
 * photo, deleting, released collections, unfinished uploads and broken assets. Each test first
 * builds its data on the StubServer through the same HTTP API and block uploads the app uses, then
 * signs in, opens the collection and walks the screens by following started intents and building
 * each next activity. mCookie is shared set-up state: api fills it from the first response after
 * it is cleared, and http sends it on every later request, so each user's set-up starts with
 * sign-in. Assets are given as "Type:file:caption" with an optional fourth state part.
 */
package com.syvoria.metlifeinfinitycore;

import static com.syvoria.metlifeinfinitycore.AppTestSupport.visibleTexts;
import static com.syvoria.metlifeinfinitycore.AppTestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syvoria.metlifeinfinitycore.cache.CachedData;
import com.syvoria.metlifeinfinitycore.common.CollectionBrief;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Jobs 39-44: view, edit, replace, delete, play and open the assets of a collection. */
@RunWith(RobolectricTestRunner.class)
public class ViewAssetsJobsTest {
    /** The phone's media store as far as the camera hand-over asks it: a scanned file keeps its file Uri. */
    public static class MediaStoreScan extends ContentProvider {
        /**
         * Whatever path arrives as arg comes back as a file Uri under EXTRA_STREAM; query gives no
         * cursor and the other methods return null or zero.
         */
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    private StubServer mServer;
    /**
     * The set-up client's session, separate from the app's own; null means the next api call takes
     * a new one from Set-Cookie.
     */
    private String mCookie;

    @Before
    public void setUp() {
        mServer = AppTestSupport.startApp();
        // Every media source reports a length of 65000 ms and no preparation delay, which the
        // audio display shows as 01:05.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(65000, 0));
    }

    @Test
    public void job42BrowsePhotosZoomAndTapForCaption() throws Exception {
        // The second tile opens the pager on page 1, and the pager holds three of the four assets.
        ViewCollectionActivity vca = open("c12-42@example.com", "Trip", "Image:beach.jpg:At the beach",
                "Image:hill.jpg:On the hill", "Video:run.mp4:Running", "Document:map.pdf:The map");
        vca.findViewById(R.id.lt_asset2).performClick();
        ViewAssetsActivity viewer = follow(vca, ViewAssetsActivity.class);
        ViewPager pager = viewer.findViewById(R.id.viewpager);
        waitUntil(() -> pager.getAdapter() != null);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // The caption's text view sits two levels below its page, so its grandparent is the page.
        View page = (View) withText(pager, "On the hill").getParent().getParent();
        // The waiting indicator disappears once the photo has loaded.
        waitUntil(() -> page.findViewById(R.id.vcaa_linear_waiting).getVisibility() == View.GONE);
        View image = page.findViewById(R.id.vcaa_image);
        assertFalse(visibleTexts(viewer).contains("On the hill"));
        tap(image);
        // The caption appears only after the tap has been handled, so a second of main-looper time
        // is run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(visibleTexts(viewer).contains("On the hill"));
        // Not zoomed, the image cannot scroll sideways; two quick taps zoom it so it can.
        assertFalse(image.canScrollHorizontally(1));
        tap(image);
        tap(image);
        assertTrue(image.canScrollHorizontally(1));
    }

    @Test
    public void job43PlayVideoInPlayerOrOtherAppAndAudioInline() throws Exception {
        ViewCollectionActivity vca = open("c12-43@example.com", "Songs", "Video:run.mp4:Running", "Audio:song.m4a:A song");
        row(vca, "Running").performClick();
        ViewAssetsActivity viewer = follow(vca, ViewAssetsActivity.class);
        playButton(viewer).performClick();
        VideoPlayerActivity player = follow(viewer, VideoPlayerActivity.class);
        String uri = player.getIntent().getStringExtra("AssetUrl");
        // The URI is passed as the assertion message so a failure shows it.
        assertTrue(uri, uri.startsWith(mServer.url() + "/files/") && uri.contains("run.mp4"));

        // Once another app views http video, the same button hands the URL to that app instead of
        // the built-in player.
        viewerApp("video/*", "http");
        playButton(viewer).performClick();
        Intent external = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertEquals(uri, external.getDataString());

        row(vca, "A song").performClick();
        ViewAssetsActivity single = follow(vca, ViewAssetsActivity.class);
        // 65000 ms from the media provider shows as "01:05".
        waitUntil(() -> visibleTexts(single).contains("00:00 / 01:05"));
        TextView play = single.findViewById(R.id.progress_text);
        play.performClick();
        // 3.6 s of main-looper time moves the player to 00:03.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3600));
        assertTrue(visibleTexts(single), visibleTexts(single).contains("00:03 / 01:05"));
    }

    @Test
    public void job44OpenDocumentInViewerAppElseToast() throws Exception {
        ViewCollectionActivity vca = open("c12-44@example.com", "Papers", "Document:will.pdf:My will");
        row(vca, "My will").performClick();
        ViewAssetsActivity single = follow(vca, ViewAssetsActivity.class);
        playButton(single).performClick();
        // No app views PDF yet, so the app shows a toast naming the type.
        waitUntil(() -> toast() != null);
        assertEquals(single.getString(R.string.no_viewer_found, "application/pdf"), toast());

        // Registered for the file scheme, so the app must fetch the document and pass a local
        // file.
        viewerApp("application/pdf", "file");
        playButton(single).performClick();
        Intent[] view = new Intent[1];
        waitUntil(() -> (view[0] = shadowOf(single).getNextStartedActivity()) != null);
        assertEquals("application/pdf", view[0].getType());
        // The file holds what collectionWithAssets uploaded for a non-image, "content of " plus
        // the file name.
        assertEquals("content of will.pdf", new String(Files.readAllBytes(new File(view[0].getData().getPath()).toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void job39EditCaptionAndCollections() throws Exception {
        // An extra, empty collection for the same user, so the edit screen has a second one to
        // tick.
        collectionWithAssets("c12-39@example.com", "Garden");
        ViewCollectionActivity vca = open("c12-39@example.com", "Home", "Image:sofa.jpg:Sofa");
        vca.findViewById(R.id.lt_asset1).performClick();
        ViewAssetsActivity viewer = follow(vca, ViewAssetsActivity.class);
        EditAssetActivity edit = edit(viewer);
        ((EditText) edit.findViewById(R.id.aea_edit_caption)).setText("Old sofa");
        // Ticking Garden adds it beside Home, so afterwards every collection of this user contains
        // the sofa.
        row(edit, "Garden").performClick();
        menu(edit, R.id.mi_apply);
        waitUntil(edit::isFinishing);
        assertEquals(edit.getString(R.string.toast_edit_asset), toast());
        StubServer.Asset sofa = mServer.assets("c12-39@example.com").get(0);
        assertEquals("Old sofa", sofa.description);
        assertTrue(mServer.collections("c12-39@example.com").stream().allMatch(c -> c.assetIds.contains(sofa.id)));

        // Handing the edit result back to the viewer makes it reload, so the pager shows the new
        // caption.
        shadowOf(viewer).receiveResult(edit.getIntent(), Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        ViewPager pager = viewer.findViewById(R.id.viewpager);
        waitUntil(() -> withText(pager, "Old sofa") != null);
    }

    @Test
    public void job40ReplacePhotoWithNewPicture() throws Exception {
        ViewCollectionActivity vca = open("c12-40@example.com", "Home", "Image:old.jpg:Lamp");
        StubServer.Asset lamp = mServer.assets("c12-40@example.com").get(0);
        // Kept to show the replace gave the asset a new file.
        long oldFile = lamp.file.id;
        vca.findViewById(R.id.lt_asset1).performClick();
        EditAssetActivity edit = edit(follow(vca, ViewAssetsActivity.class));
        edit.findViewById(R.id.aea_button_change_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.from_camera).performClick();
        // The edit screen hands the capture to CaptureActivity for a result.
        Intent toCapture = shadowOf(edit).getNextStartedActivityForResult().intent;
        // Registered under the media authority before CaptureActivity runs, so its scan call finds
        // MediaStoreScan and gets the file Uri back.
        Robolectric.setupContentProvider(MediaStoreScan.class, MediaStore.AUTHORITY);
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, toCapture).setup().get();
        Intent camera = shadowOf(capture).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Writes a JPEG to the path the camera was told to save to, as a camera would.
        Files.write(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), jpeg());
        shadowOf(capture).receiveResult(camera, Activity.RESULT_OK, null);
        // CaptureActivity reports the picture's path under FilePath; its bytes are kept to compare
        // with the server copy.
        File picture = new File(shadowOf(capture).getResultIntent().getStringExtra("FilePath"));
        byte[] bytes = Files.readAllBytes(picture.toPath());
        shadowOf(edit).receiveResult(toCapture, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
        menu(edit, R.id.mi_apply);
        waitUntil(edit::isFinishing);
        assertNotEquals(oldFile, lamp.file.id);
        // The asset turns Active again once the new upload completes, and only then is the server
        // file compared.
        waitUntil(() -> "Active".equals(lamp.status));
        assertArrayEquals(bytes, mServer.fileOf(lamp.id));
    }

    @Test
    public void job41DeleteFromCollectionOrEverywhere() throws Exception {
        long garden = collectionWithAssets("c12-41@example.com", "Garden");
        ViewCollectionActivity vca = open("c12-41@example.com", "Home", "Video:clip.mp4:Clip", "Audio:memo.m4a:Memo");
        StubServer.Asset clip = mServer.assets("c12-41@example.com").get(0);
        StubServer.Packet home = mServer.collections("c12-41@example.com").stream().filter(c -> c.name.equals("Home")).findFirst().get();
        // Puts the clip in both Garden and Home through the API, so deleting it from Home must
        // leave it in Garden.
        api("asset/update", "{\"id\":" + clip.id + ",\"name\":\"-\",\"description\":\"Clip\",\"packetIDs\":[\"" + garden + "\",\"" + home.id + "\"]}");
        ((View) row(vca, "Clip").getParent()).findViewById(R.id.ta_image_delete).performClick();
        // from_collection removes the asset from this collection only.
        ShadowDialog.getLatestDialog().findViewById(R.id.from_collection).performClick();
        waitUntil(() -> !shows(vca, "Clip") && shows(vca, "Memo"));
        // The asset still exists on the server as the same object.
        assertEquals(clip, mServer.asset(clip.id));
        assertFalse(home.assetIds.contains(clip.id));
        assertTrue(mServer.collection(garden).assetIds.contains(clip.id));

        row(vca, "Memo").performClick();
        EditAssetActivity edit = edit(follow(vca, ViewAssetsActivity.class));
        ((ListView) edit.findViewById(R.id.main_list)).scrollListBy(1000);
        assertTrue(shows(edit, edit.getString(R.string.delete_item)));
        withText(edit.getWindow().getDecorView(), edit.getString(R.string.delete_item)).performClick();
        // from_system deletes the asset itself, leaving one of the two.
        ShadowDialog.getLatestDialog().findViewById(R.id.from_system).performClick();
        waitUntil(() -> mServer.assets("c12-41@example.com").size() == 1);
    }

    @Test
    public void editNeedsOneTickedCollectionAndOffersOnlyOpenOwnOnes() throws Exception {
        long sent = collectionWithAssets("c12-r1@example.com", "Sent");
        // A send date in the past marks the collection released, and the edit screen does not
        // offer it.
        api("packet/update", "{\"id\":" + sent + ",\"name\":\"Sent\",\"sendOn\":\"2001-01-01\"}");
        ViewCollectionActivity vca = open("c12-r1@example.com", "Home", "Image:cup.jpg:Cup");
        vca.findViewById(R.id.lt_asset1).performClick();
        EditAssetActivity edit = edit(follow(vca, ViewAssetsActivity.class));
        ((ListView) edit.findViewById(R.id.main_list)).scrollListBy(1000);
        assertTrue(shows(edit, edit.getString(R.string.delete_item)));
        assertFalse(shows(edit, "Sent"));
        ((EditText) edit.findViewById(R.id.aea_edit_caption)).setText("Mug");
        // Unticking the only ticked collection is refused with a toast.
        row(edit, "Home").performClick();
        assertEquals(edit.getString(R.string.toast_select_collection), toast());
        // Reset so the next toast() sees only the toast raised by apply.
        ShadowToast.reset();
        menu(edit, R.id.mi_apply);
        assertEquals(edit.getString(R.string.toast_select_collection), toast());
        assertFalse(edit.isFinishing());
        StubServer.Asset cup = mServer.assets("c12-r1@example.com").get(0);
        // The refused edit leaves the server's caption and membership unchanged.
        assertEquals("Cup", cup.description);
        assertTrue(mServer.collections("c12-r1@example.com").stream().anyMatch(c -> c.assetIds.contains(cup.id)));
    }

    @Test
    public void releasedCollectionPlaysAtOnceAndOffersNoEdit() throws Exception {
        long id = collectionWithAssets("c12-r2@example.com", "Sent", "Image:cake.jpg:Cake", "Video:party.mp4:Party");
        api("packet/update", "{\"id\":" + id + ",\"name\":\"Sent\",\"sendOn\":\"2001-01-01\"}");
        ViewCollectionActivity vca = openCollection(AppTestSupport.signIn("c12-r2@example.com", "Secret123"), id);
        row(vca, "Party").performClick();
        // In a released collection a video tile starts the player at once.
        assertTrue(follow(vca, VideoPlayerActivity.class).getIntent().getStringExtra("AssetUrl").contains("party.mp4"));
        vca.findViewById(R.id.lt_asset1).performClick();
        ViewAssetsActivity viewer = follow(vca, ViewAssetsActivity.class);
        assertNull(shadowOf(viewer).getOptionsMenu().findItem(R.id.mi_edit));
    }

    @Test
    public void mediaNotReadyWaitsUntilTheServerHasTheFile() throws Exception {
        // The fourth part "Uploaded" means the file blocks are sent but the upload is never marked
        // complete.
        ViewCollectionActivity vca = open("c12-r3@example.com", "Film", "Video:long.mp4:Long film:Uploaded");
        row(vca, "Long film").performClick();
        ViewAssetsActivity viewer = follow(vca, ViewAssetsActivity.class);
        playButton(viewer).performClick();
        Dialog wait = ShadowDialog.getLatestDialog();
        assertNotNull(withText(wait.getWindow().getDecorView(), viewer.getString(R.string.movie_not_ready)));
        wait.findViewById(R.id.close_button).performClick();
        assertFalse(wait.isShowing());

        assertNull(shadowOf(viewer).getNextStartedActivity());
        // Completing the upload on the server lets the next press go on to the player, with the
        // dialog showing until the player starts.
        complete(mServer.assets("c12-r3@example.com").get(0).id);
        playButton(viewer).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(follow(viewer, VideoPlayerActivity.class).getIntent().getStringExtra("AssetUrl").contains("long.mp4"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void brokenAssetIsLeftOutOfThePagerAndItsDialogDeletesIt() throws Exception {
        // "New" registers the asset but uploads no file; the pager leaves it out, so only one page
        // is left.
        ViewCollectionActivity vca = open("c12-r4@example.com", "Mixed", "Image:bad.jpg:Bad:New", "Image:good.jpg:Good");
        vca.findViewById(R.id.lt_asset2).performClick();
        ViewAssetsActivity viewer = follow(vca, ViewAssetsActivity.class);
        ViewPager pager = viewer.findViewById(R.id.viewpager);
        waitUntil(() -> pager.getAdapter() != null);
        assertEquals(1, pager.getAdapter().getCount());

        // Tapping the broken tile shows a dialog instead of the viewer.
        vca.findViewById(R.id.lt_asset1).performClick();
        Dialog broken = ShadowDialog.getLatestDialog();
        broken.findViewById(R.id.asset_delete_button).performClick();
        waitUntil(() -> mServer.assets("c12-r4@example.com").size() == 1);
        assertEquals("Good", mServer.assets("c12-r4@example.com").get(0).description);
    }

    // ---- set-up as the app's upload path does it, through the server's HTTP API ----

    private ViewCollectionActivity open(String email, String name, String... assets) throws Exception {
        long id = collectionWithAssets(email, name, assets);
        return openCollection(AppTestSupport.signIn(email, "Secret123"), id);
    }

    private static ViewCollectionActivity openCollection(MainActivity main, long id) throws Exception {
        // Takes the collection from the app's cache after sign-in; get() throws if the cache lacks
        // it.
        CollectionBrief brief = CachedData.getAllCollections().stream().filter(c -> c.getId() == id).findFirst().get();
        main.show(brief);
        ViewCollectionActivity vca = follow(main, ViewCollectionActivity.class);
        // Waits until the asset list has loaded and the collection's name is shown.
        waitUntil(() -> vca.mCurrentAssetsList != null && shows(vca, brief.getName()));
        return vca;
    }

    private long collectionWithAssets(String email, String name, String... assets) throws Exception {
        // The account is made only once per e-mail, so a second call for the same user reuses it.
        if (mServer.user(email) == null) {
            AppTestSupport.createAccount(email, "Secret123");
        }
        // Cleared so the sign-in response supplies this user's cookie.
        mCookie = null;
        api("user/signin", "{\"email\":\"" + email + "\",\"password\":\"Secret123\"}");
        long id = api("packet/add", "{\"name\":\"" + name + "\",\"assetIds\":[],\"recipientIds\":[],\"groupIDs\":[],\"reminderPeriodId\":3}").get("Id").asLong();
        for (String a : assets) {
            // "Video:long.mp4:Long film:Uploaded" splits into type, file name, caption and state,
            // so a caption cannot contain a colon.
            String[] p = a.split(":");
            // Images get a real JPEG so the app can decode them; others get text such as "content
            // of run.mp4".
            byte[] bytes = p[0].equals("Image") ? jpeg() : ("content of " + p[1]).getBytes(StandardCharsets.UTF_8);
            JsonNode added = api("asset/add", "{\"type\":\"" + p[0] + "\",\"name\":\"-\",\"description\":\"" + p[2]
                    + "\",\"fileName\":\"/sdcard/DCIM/" + p[1] + "\",\"fileSizeInBytes\":" + bytes.length + ",\"packetIDs\":[\"" + id + "\"]}");
            String uri = added.get("Uri").asText();
            // "New" stops right after the asset is registered, with no file sent.
            if (p.length > 3 && p[3].equals("New")) {
                continue;
            }
            // Sends the whole file as one block, then commits a block list naming that block.
            http("PUT", uri + "&comp=block&blockid=MDAwMA==", bytes);
            http("PUT", uri + "&comp=blockList", "<?xml version=\"1.0\" encoding=\"utf-8\" ?><BlockList><Latest>MDAwMA==</Latest></BlockList>"
                    .getBytes(StandardCharsets.UTF_8));
            // Only a three-part spec is marked complete; "Uploaded" keeps its blocks without
            // completion.
            if (p.length < 4) {
                complete(added.get("Id").asLong());
            }
        }
        return id;
    }

    private void complete(long assetId) throws Exception {
        api("asset/addcomplete", "{\"id\":" + assetId + "}");
    }

    private static byte[] jpeg() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank 640 by 480 RGB picture, encoded as JPEG in memory.
        ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    private JsonNode api(String path, String body) throws Exception {
        HttpURLConnection c = http("POST", mServer.url() + "/api/3/" + path, body.getBytes(StandardCharsets.UTF_8));
        if (mCookie == null) {
            // Keeps the part before the first ';', e.g. "session=abc; Path=/" gives "session=abc";
            // this throws if the first response sets no cookie.
            mCookie = c.getHeaderField("Set-Cookie").split(";")[0];
        }
        JsonNode r = new ObjectMapper().readTree(c.getInputStream());
        // Every call must report Success; on failure the whole JSON answer is the message.
        assertTrue(r.toString(), r.get("Success").asBoolean());
        return r.get("Data");
    }

    private HttpURLConnection http(String method, String url, byte[] body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        // Every request writes a body, so output is always switched on.
        c.setDoOutput(true);
        if (mCookie != null) {
            c.setRequestProperty("Cookie", mCookie);
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(body);
        }
        // Any status of 300 or more fails, with the URL as the message.
        assertTrue(url, c.getResponseCode() < 300);
        return c;
    }

    // ---- as the user goes ----

    /** Another app on the phone that views the given type. */
    private static void viewerApp(String type, String scheme) throws Exception {
        // A component outside the app's package, standing for another installed app.
        ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.View");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        // Implicit view intents resolve only to filters with the default category.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType(type);
        filter.addDataScheme(scheme);
        // addActivityIfNotPresent keeps a second call for the same component from adding it twice.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(viewer, filter);
    }

    private static EditAssetActivity edit(ViewAssetsActivity viewer) {
        // The edit item is used only once the pager has its adapter.
        waitUntil(() -> ((ViewPager) viewer.findViewById(R.id.viewpager)).getAdapter() != null);
        menu(viewer, R.id.mi_edit);
        Intent intent = shadowOf(viewer).getNextStartedActivity();
        EditAssetActivity edit = Robolectric.buildActivity(EditAssetActivity.class, intent).setup().get();
        // Waits until the edit screen has built its collection list.
        waitUntil(() -> edit.findViewById(R.id.tsd_image_selected) != null);
        return edit;
    }

    /** Taps the action-bar item the screen shows. */
    private static void menu(Activity activity, int id) {
        // Calls the handler directly with the item from the shadow's menu; the item is null if the
        // screen does not offer it.
        activity.onOptionsItemSelected(shadowOf(activity).getOptionsMenu().findItem(id));
    }

    private static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(cls.getName(), started[0].getComponent().getClassName());
        // setup runs create through resume, and waitUntil then lets the screen's first work run
        // before it is returned.
        T next = Robolectric.buildActivity(cls, started[0]).setup().get();
        waitUntil(() -> true);
        return next;
    }

    /** The play button of the page shown, once the pager has made it. */
    private static View playButton(Activity viewer) {
        waitUntil(() -> viewer.findViewById(R.id.vcaa_play_button) != null);
        return viewer.findViewById(R.id.vcaa_play_button);
    }

    /**
     * A down and an up at the same point and time make one tap, after which 100 ms of main-looper
     * time handle it.
     */
    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 100, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The clickable part of the list row showing the text. */
    private static View row(Activity activity, String text) {
        View v = withText(activity.getWindow().getDecorView(), text);
        // Climbs the parents until the row's item_clickable view; a text outside such a row fails
        // with an exception.
        while (v.getId() != R.id.item_clickable) {
            v = (View) v.getParent();
        }
        return v;
    }

    private static String toast() {
        // Idles the main looper so toasts that were posted are shown; null when none has appeared
        // since the last reset.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Whether the screen, once laid out again, shows the text. */
    private static boolean shows(Activity activity, String text) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return withText(activity.getWindow().getDecorView(), text) != null;
    }

    private static View withText(View root, String text) {
        // Depth-first in child order, returning the first view whose text equals the given text
        // exactly.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = withText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }
}
