/*
 * Drives adding files to a collection end to end. Each test signs in, creates a collection and
 * opens it, taps through the "+" panel, and plays the outside app (camera, gallery, recorder, file
 * manager) by handing results back with receiveResult. It then saves a caption on the edit screen
 * and waits until the stub server holds the uploaded bytes. The nested Media provider is
 * registered under MediaStore's authority, so the app's media queries resolve to files the tests
 * write. start builds whatever screen an activity started. The last tests find upload worker
 * threads by their stack traces to force retries and to check that the worker ends with its
 * service.
 */
package com.syvoria.metlifeinfinitycore;

import static com.syvoria.metlifeinfinitycore.AppTestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.syvoria.metlifeinfinitycore.background.service.EUploadJobStatus;
import com.syvoria.metlifeinfinitycore.background.service.UploadService;
import com.syvoria.metlifeinfinitycore.cache.CachedData;
import com.syvoria.metlifeinfinitycore.common.Collection;
import com.syvoria.metlifeinfinitycore.common.UploadJob;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Jobs 32-38 (adding photos, videos, audio and documents to a collection from its "+" panel), 17 (sharing
 * files into the app) and 45 (the uploads they start), and the checks these rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class AssetJobsTest {

    /**
     * setUp assigns mServer for each test. mEmail, mCollection and mMain are set by openCollection
     * and read by uploaded, assertHolds and the Uploads helpers, so openCollection must run first.
     */
    private StubServer mServer;
    private String mEmail;
    private Collection mCollection;
    private MainActivity mMain;

    /** The phone's media store, as the gallery, the camera and other apps fill it: id, path and type per table. */
    public static class Media extends ContentProvider {
        /**
         * The rows are static, so every provider instance Robolectric creates shares them; setUp
         * clears them. Each row is table Uri, id, absolute path and MIME type.
         */
        static final List<Object[]> ROWS = new ArrayList<>();

        static Uri add(Uri table, File file, String mime) {
            // The id is the 1-based position: the third row added gets id 3. The returned Uri
            // appends ROWS.size() after the add, which is that same id.
            ROWS.add(new Object[] {table, (long) ROWS.size() + 1, file.getAbsolutePath(), mime});
            return ContentUris.withAppendedId(table, ROWS.size());
        }

        private static List<Object[]> rows(Uri uri) {
            List<Object[]> found = new ArrayList<>();
            for (Object[] row : ROWS) {
                // A row matches either its table Uri, which lists every file of that table, or its
                // own item Uri.
                if (uri.equals(row[0]) || uri.equals(ContentUris.withAppendedId((Uri) row[0], (Long) row[1]))) {
                    found.add(row);
                }
            }
            return found;
        }

        static File file(Uri uri) {
            // The first matching row is used, and a Uri that matches no row makes get(0) throw.
            return new File((String) rows(uri).get(0)[2]);
        }

        @Override public boolean onCreate() { return true; }

        /** MediaStore.scanFile, by which Android hands an older app's file Uri to other apps as a content Uri. */
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            // The argument is taken as a file path. The new row is put in the files table with no
            // MIME type, so getType returns null for its Uri.
            out.putParcelable(Intent.EXTRA_STREAM, add(MediaStore.Files.getContentUri("external"), new File(arg), null));
            return out;
        }

        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : rows(uri)) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // Only the _ID column gets the id. Every other requested column gets the file
                    // path, so any path column the app asks for resolves.
                    values[i] = projection[i].equals(MediaStore.MediaColumns._ID) ? row[1] : row[2];
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override public String getType(Uri uri) {
            List<Object[]> found = rows(uri);
            // A table Uri that lists several rows, or a Uri that matches nothing, has no single
            // type and gives null.
            return found.size() == 1 ? (String) found.get(0)[3] : null;
        }

        /**
         * The provider is read-only: inserts return no Uri and deletes or updates change nothing.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void setUp() {
        mServer = AppTestSupport.startApp();
        // Uploaded file contents go to the stub server itself. One test later points storageUrl at
        // a local socket to cut connections.
        mServer.storageUrl = mServer.url();
        Media.ROWS.clear();
        // Rows are cleared before the provider is registered, so queries the app makes under
        // MediaStore.AUTHORITY see only this test's files.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
    }

    /** Signs in, makes a collection and opens it from the home screen as its row does. */
    private ViewCollectionActivity openCollection(String email) throws Exception {
        mEmail = email;
        MainActivity main = mMain = AppTestSupport.signIn(email, "Secret123");
        Collection collection = new Collection();
        collection.setName("Holidays");
        // The id of the collection returned here is what later checks compare with, both on the
        // server and in the opened screen.
        mCollection = CachedData.addNewCollection(collection);
        main.show(mCollection);
        ViewCollectionActivity vca = start(main, ViewCollectionActivity.class);
        // The screen loads its collection after it is built, so the test waits until getCollection
        // is no longer null.
        waitUntil(() -> vca.getCollection() != null);
        return vca;
    }

    /** The bottom bar "+", a button of its panel and, for media, a choice of the source dialog. */
    private Activity add(ViewCollectionActivity vca, int panelButton, int sourceChoice) {
        vca.findViewById(R.id.amf_image_add).performClick();
        vca.findViewById(panelButton).performClick();
        // A sourceChoice of 0 means the panel button opens no source dialog, as for documents.
        if (sourceChoice != 0) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(sourceChoice).performClick();
        }
        // Activity.class accepts whatever screen the panel action started.
        return start(vca, Activity.class);
    }

    /** Builds the screen the activity started last, as Android would. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T start(Activity from, Class<T> expected) {
        Intent[] started = new Intent[1];
        // Peeking leaves the intent queued while polling. Once it is found, getNextStartedActivity
        // removes it, so the next call to start sees the following intent.
        waitUntil(() -> (started[0] = shadowOf(from).peekNextStartedActivity()) != null);
        shadowOf(from).getNextStartedActivity();
        try {
            // The class is loaded from the intent's component, so the exact started class is built
            // even when expected is a supertype such as Activity.
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(started[0].getComponent().getClassName());
            assertTrue(cls.getName(), expected.isAssignableFrom(cls));
            return (T) Robolectric.buildActivity(cls, started[0]).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** What another app opened for the activity (camera, recorder, file manager). */
    private static IntentForResult outside(Activity from) {
        IntentForResult[] started = new IntentForResult[1];
        waitUntil(() -> (started[0] = shadowOf(from).getNextStartedActivityForResult()) != null);
        return started[0];
    }

    /** Hands the result of the screen the user finished back to the one that opened it. */
    private static void returnTo(Activity opener, Activity finished) {
        waitUntil(finished::isFinishing);
        // The finished screen's own intent is the one the opener started, so receiveResult can
        // match it to its request code and deliver the finished screen's result code and data to
        // the opener.
        shadowOf(opener).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** Ticks every item of a picker's list or grid and taps the tick in the action bar. */
    private static void pickAll(ActionBarActivityBase picker, int listId) {
        AbsListView list = (AbsListView) picker.findViewById(listId);
        waitUntil(() -> list.getVisibility() == View.VISIBLE);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Clicking every position ticks each item as a tap would. With an empty list nothing
            // is ticked, and only the apply tap follows.
            list.performItemClick(null, i, 0);
        }
        // The tick is sent straight to onOptionsItemSelected, without an action bar menu being
        // shown.
        picker.onOptionsItemSelected(new RoboMenuItem(R.id.mi_apply));
    }

    private static File write(File file, int size) throws Exception {
        byte[] bytes = new byte[size];
        // Seeding with the size makes the content repeatable for a given size. Tests only compare
        // the uploaded bytes with the file itself.
        new Random(size).nextBytes(bytes);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        return file;
    }

    private static File jpeg(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Unlike write's random bytes, this gives a valid 40 by 30 JPEG image.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private static File download(String name) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name);
    }

    private static File dcim(String name) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), name);
    }

    /** The row of the user's collection in the edit screen's list, once it has loaded. */
    private static View collectionRow(EditAssetActivity eaa) {
        AbsListView list = (AbsListView) eaa.findViewById(R.id.main_list);
        ListAdapter adapter = list.getAdapter();
        // The adapter is null until the list has loaded, and then null is returned, which the wait
        // in save retries on.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // A fresh row view is built with getView instead of reading a shown child, so the row
            // is found whether or not the list has been laid out.
            View view = adapter.getView(i, null, list);
            TextView name = (TextView) view.findViewById(R.id.trc_name);
            if (name != null && name.getText().toString().equals("Holidays")) {
                return view;
            }
        }
        return null;
    }

    /** Types the caption on the edit screen and taps the tick. */
    private static void save(EditAssetActivity eaa, String caption) {
        // Waiting for the collection row means the list has loaded before the caption is typed and
        // the tick is tapped.
        waitUntil(() -> collectionRow(eaa) != null);
        ((EditText) eaa.findViewById(R.id.aea_edit_caption)).setText(caption);
        eaa.onOptionsItemSelected(new RoboMenuItem(R.id.mi_apply));
    }

    /** Waits until the server holds the uploaded files of n assets of the user and returns them. */
    private List<StubServer.Asset> uploaded(int n) {
        List<StubServer.Asset> done = new ArrayList<>();
        waitUntil(() -> {
            // The list is refilled on each poll, so it holds only assets whose file has arrived.
            // The wait ends at exactly n, and more than n never ends it and times out.
            done.clear();
            for (StubServer.Asset a : mServer.assets(mEmail)) {
                if (mServer.fileOf(a.id) != null) {
                    done.add(a);
                }
            }
            return done.size() == n;
        });
        return done;
    }

    private void assertHolds(StubServer.Asset asset, String type, File file) throws Exception {
        assertEquals(type, asset.type);
        assertArrayEquals(Files.readAllBytes(file.toPath()), mServer.fileOf(asset.id));
        // The asset must also be linked to the test's collection on the server, not just uploaded.
        assertTrue(mServer.collection(mCollection.getId()).assetIds.contains(asset.id));
    }

    /** Waits for the toast with that text. */
    private static void toast(int message) {
        String text = RuntimeEnvironment.getApplication().getString(message);
        // showedToast looks at every toast shown so far, not only the latest one.
        waitUntil(() -> ShadowToast.showedToast(text));
    }

    @Test
    public void job32TakePhotoWithCamera() throws Exception {
        ViewCollectionActivity vca = openCollection("c11-32@example.com");
        Activity capture = add(vca, R.id.menu_add_picture, R.id.from_camera);
        IntentForResult camera = outside(capture);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The capture intent names a Media Uri in EXTRA_OUTPUT. The test writes a photo to the
        // file behind it, as a camera app would, then reports RESULT_OK with no data.
        jpeg(Media.file((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
        shadowOf(capture).receiveResult(camera.intent, Activity.RESULT_OK, null);

        EditAssetActivity eaa = start(capture, EditAssetActivity.class);
        // The edit screen receives the photo's path in the FilePath extra. Its bytes are read
        // before saving and compared with the upload.
        byte[] photo = Files.readAllBytes(new File(eaa.getIntent().getStringExtra("FilePath")).toPath());
        save(eaa, "Beach");
        StubServer.Asset asset = uploaded(1).get(0);
        assertArrayEquals(photo, mServer.fileOf(asset.id));
        assertEquals("Beach", asset.description);
        assertTrue(mServer.collection(mCollection.getId()).assetIds.contains(asset.id));
        toast(R.string.toast_add_asset);
    }

    @Test
    public void job33AddSeveralPhotosFromGallery() throws Exception {
        ViewCollectionActivity vca = openCollection("c11-33@example.com");
        File first = jpeg(dcim("Camera/IMG_1.jpg")), second = jpeg(dcim("Camera/IMG_2.jpg"));
        Media.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, first, "image/jpeg");
        Media.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, second, "image/jpeg");
        Activity browse = add(vca, R.id.menu_add_picture, R.id.from_gallery);
        PickFromGalleryActivity picker = start(browse, PickFromGalleryActivity.class);
        pickAll(picker, R.id.images_grid);
        // With two photos the browse screen opens the Uploads screen rather than the edit screen.
        returnTo(browse, picker);

        UploadsActivity uploads = start(browse, UploadsActivity.class);
        for (StubServer.Asset asset : uploaded(2)) {
            // The two uploads are told apart by the name of the uploaded file.
            assertHolds(asset, "Image", asset.file.name.equals("IMG_1.jpg") ? first : second);
        }
        // The Uploads screen finishes by itself once its uploads are done.
        waitUntil(uploads::isFinishing);
    }

    @Test
    public void job34RecordVideo() throws Exception {
        ViewCollectionActivity vca = openCollection("c11-34@example.com");
        Activity capture = add(vca, R.id.menu_add_movie, R.id.from_camera);
        IntentForResult recorder = outside(capture);
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, recorder.intent.getAction());
        File video = write(dcim("Camera/VID_1.mp4"), 600000);
        Uri recorded = Media.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video, "video/mp4");
        // Unlike the photo case, the recorder's result carries the recorded Uri as its data.
        shadowOf(capture).receiveResult(recorder.intent, Activity.RESULT_OK, new Intent().setData(recorded));

        save(start(capture, EditAssetActivity.class), "Party");
        assertHolds(uploaded(1).get(0), "Video", video);
    }

    @Test
    public void job35AddVideoFromGallery() throws Exception {
        ViewCollectionActivity vca = openCollection("c11-35@example.com");
        File video = write(dcim("Camera/VID_2.mp4"), 3000);
        Media.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video, "video/mp4");
        Activity browse = add(vca, R.id.menu_add_movie, R.id.from_gallery);
        PickFromGalleryActivity picker = start(browse, PickFromGalleryActivity.class);
        // The picker must be titled for videos, showing it was opened for the movie button.
        assertEquals(picker.getString(R.string.add_videos_formatter), picker.getTitle().toString());
        pickAll(picker, R.id.images_grid);
        returnTo(browse, picker);

        save(start(browse, EditAssetActivity.class), "Dance");
        assertHolds(uploaded(1).get(0), "Video", video);
    }

    @Test
    public void job36RecordAudioNoteNamedAfterCaption() throws Exception {
        ViewCollectionActivity vca = openCollection("c11-36@example.com");
        Activity capture = add(vca, R.id.menu_add_audio, R.id.from_camera);
        CaptureAudioActivity recorder = start(capture, CaptureAudioActivity.class);
        recorder.findViewById(R.id.record_btn).performClick();
        // While recording, the label switches to the stop text. The second click stops the
        // recording and finishes the screen.
        assertEquals(recorder.getString(R.string.record_stop), ((TextView) recorder.findViewById(R.id.record_text)).getText().toString());
        recorder.findViewById(R.id.record_btn).performClick();
        waitUntil(recorder::isFinishing);
        // The test writes 20000 bytes at the path in the recorder's result before handing the
        // result back, and the upload is compared with those bytes.
        byte[] sound = Files.readAllBytes(write(new File(shadowOf(recorder).getResultIntent().getStringExtra("FilePath")), 20000).toPath());
        returnTo(capture, recorder);

        save(start(capture, EditAssetActivity.class), "My note!");
        StubServer.Asset asset = uploaded(1).get(0);
        assertEquals("Audio", asset.type);
        assertArrayEquals(sound, mServer.fileOf(asset.id));
        String[] notes = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).list();
        // The saved recording is named after the caption: "My note!" must leave exactly one file
        // in the music directory whose name begins "My_note_".
        assertTrue(Arrays.toString(notes), notes.length == 1 && notes[0].startsWith("My_note_"));
    }

    @Test
    public void job37AddExistingAudioRecording() throws Exception {
        ViewCollectionActivity vca = openCollection("c11-37@example.com");
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        File note = write(new File(music, "Birthday_20240102_101500.m4a"), 7000);
        Activity browse = add(vca, R.id.menu_add_audio, R.id.from_gallery);
        PickAudioFileActivity picker = start(browse, PickAudioFileActivity.class);
        AbsListView list = (AbsListView) picker.findViewById(R.id.main_list);
        waitUntil(() -> list.getVisibility() == View.VISIBLE);
        View row = list.getAdapter().getView(0, null, list);
        // The row shows the file name without its timestamp and extension, as "Birthday " with a
        // trailing space.
        assertEquals("Birthday ", ((TextView) row.findViewById(R.id.pfg_asset_name)).getText().toString());
        pickAll(picker, R.id.main_list);
        returnTo(browse, picker);

        save(start(browse, EditAssetActivity.class), "Song");
        assertHolds(uploaded(1).get(0), "Audio", note);
    }

    @Test
    public void job38AddPdfDocument() throws Exception {
        ViewCollectionActivity vca = openCollection("c11-38@example.com");
        // Without an app that handles the document request, the panel shows a toast instead of
        // opening a chooser, as a later test checks.
        installFileManager(vca);
        Activity browse = add(vca, R.id.menu_add_document, 0);
        IntentForResult chooser = outside(browse);
        // The app starts a chooser, and the GET_CONTENT request for PDFs sits inside it as
        // EXTRA_INTENT.
        Intent getContent = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", getContent.getType());
        File pdf = write(download("will.pdf"), 5000);
        shadowOf(browse).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));

        save(start(browse, EditAssetActivity.class), "Will");
        assertHolds(uploaded(1).get(0), "Document", pdf);
    }

    @Test
    public void job17ShareFilesFromAnotherApp() throws Exception {
        openCollection("c11-17@example.com");
        File photo = jpeg(dcim("Camera/IMG_3.jpg"));
        File pdf = write(download("letter.pdf"), 4000), unsupported = write(download("backup.zip"), 100);
        // The shared list mixes a Media content Uri for the photo with file Uris for the PDF and
        // the zip.
        ArrayList<Uri> files = new ArrayList<>(Arrays.asList(
                Media.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo, "image/jpeg"), Uri.fromFile(pdf), Uri.fromFile(unsupported)));
        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
        RouterActivity router = Robolectric.buildActivity(RouterActivity.class, share).setup().get();
        assertTrue(router.isFinishing());
        // The zip is refused with a toast while the other two files continue to the home screen.
        toast(R.string.some_unsupported_file_types);
        MainActivity main = start(router, MainActivity.class);

        EditAssetActivity eaa = start(main, EditAssetActivity.class);
        save(eaa, "Letters");
        // A first tick with no collection chosen only shows a toast. The collection row is then
        // tapped and the tick applied again.
        toast(R.string.toast_select_collection);
        collectionRow(eaa).findViewById(R.id.item_clickable).performClick();
        eaa.onOptionsItemSelected(new RoboMenuItem(R.id.mi_apply));
        for (StubServer.Asset asset : uploaded(2)) {
            // Exactly two assets are uploaded, so the zip is not uploaded. Each asset is checked
            // against the file of its type.
            assertHolds(asset, asset.type.equals("Image") ? "Image" : "Document", asset.type.equals("Image") ? photo : pdf);
        }
        ViewCollectionActivity shown = start(start(eaa, MainActivity.class), ViewCollectionActivity.class);
        // After saving, the edit screen goes back through the home screen to the chosen
        // collection, whose id is passed as the CollectionId extra.
        assertEquals(mCollection.getId(), shown.getIntent().getLongExtra("CollectionId", 0));
    }

    @Test
    public void job45WatchUploadsRetryAndCancel() throws Exception {
        ViewCollectionActivity vca = openCollection("c11-45@example.com");
        // These files are only registered in Media and not written yet, so both uploads fail until
        // the kept one is written before its retry.
        File kept = dcim("Camera/IMG_7.jpg"), dropped = dcim("Camera/IMG_8.jpg");
        Media.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, kept, "image/jpeg");
        Media.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, dropped, "image/jpeg");
        Activity browse = add(vca, R.id.menu_add_picture, R.id.from_gallery);
        PickFromGalleryActivity picker = start(browse, PickFromGalleryActivity.class);
        pickAll(picker, R.id.images_grid);
        // The picker's result is not handed back here. The badge below still shows two jobs.
        waitUntil(picker::isFinishing);

        TextView badge = (TextView) mMain.getActionBar().getCustomView().findViewById(R.id.actionbar_notification_textview);
        waitUntil(() -> badge.getVisibility() == View.VISIBLE && badge.getText().toString().equals("2"));
        mMain.findViewById(R.id.omf_text_menu_uploads).performClick();
        UploadsActivity uploads = start(mMain, UploadsActivity.class);
        String failed = uploads.getString(R.string.upload_error_while_uploading);
        // Both rows show the upload error text because neither file exists.
        waitUntil(() -> failed.equals(info(uploads, kept)) && failed.equals(info(uploads, dropped)));

        jpeg(kept);
        row(uploads, kept).findViewById(R.id.upl_asset_retry).performClick();
        // A row leaves the list once its job has finished uploading.
        waitUntil(() -> row(uploads, kept) == null);
        assertHolds(uploaded(1).get(0), "Image", kept);
        row(uploads, dropped).findViewById(R.id.upl_asset_cancel).performClick();
        // Cancelling the failed job deletes nothing on the server: only the retried asset stays,
        // the list shows its empty text, and the badge hides.
        waitUntil(() -> mServer.assets(mEmail).size() == 1 && uploads.findViewById(R.id.empty_text).getVisibility() == View.VISIBLE);
        waitUntil(() -> badge.getVisibility() == View.INVISIBLE);
    }

    @Test
    public void uploadsCutOffFromTheStorageEndAsConnectionErrorsAndACancelHolds() throws Exception {
        ViewCollectionActivity vca = openCollection("c11-45n@example.com");
        File cancelled = jpeg(dcim("Camera/IMG_10.jpg")), failing = jpeg(dcim("Camera/IMG_11.jpg"));
        // Port 0 takes any free local port. With storageUrl pointed there, the test holds each
        // upload connection the app opens.
        ServerSocket storage = new ServerSocket(0);
        mServer.storageUrl = "http://localhost:" + storage.getLocalPort();
        UploadsActivity uploads = pickAndWatch(vca, cancelled);
        // the user cancels while a block is on its way, then the connection drops
        Socket[] block = new Socket[1];
        // The first connection is held open, so a block is in transit when the user cancels.
        waitUntil(() -> (block[0] = accept(storage)) != null);
        waitUntil(() -> row(uploads, cancelled) != null);
        row(uploads, cancelled).findViewById(R.id.upl_asset_cancel).performClick();
        waitUntil(() -> row(uploads, cancelled) == null);
        // The held connection is dropped only after the cancelled row has left the list.
        reset(block[0]);
        waitUntil(() -> {
            // Each poll drops any new connection and ends once an upload worker is waiting to
            // retry.
            reset(accept(storage));
            return retryPause(false);
        });
        // Idling the main looper once more lets pending UI updates apply before checking that the
        // cancelled job stays gone.
        waitUntil(() -> true);
        assertNull(row(uploads, cancelled));

        // the storage can no longer be reached at all: a few retries, then a connection error
        storage.close();
        UploadsActivity again = pickAndWatch(vca, failing);
        waitUntil(() -> {
            // Each poll interrupts a worker's retry pause, so the retries run without their delay
            // until the job reaches ERROR_CONNECTION.
            retryPause(true);
            return job(again, failing) != null && job(again, failing).getStatus() == EUploadJobStatus.ERROR_CONNECTION;
        });
        assertEquals(again.getString(R.string.upload_error_while_uploading), info(again, failing));
    }

    @Test
    public void theUploadWorkerEndsWithItsService() throws Exception {
        // The check runs once signed out and once signed in. Creating the service must start
        // exactly one new worker, and destroying it must end that worker within ten seconds.
        for (boolean signedIn : new boolean[] {false, true}) {
            if (signedIn) {
                AppTestSupport.signIn("c11-w@example.com", "Secret123");
            }
            Set<Thread> before = workers();
            ServiceController<UploadService> service = Robolectric.buildService(UploadService.class).create();
            Set<Thread> started = workers();
            started.removeAll(before);
            assertEquals(1, started.size());
            service.destroy();
            Thread worker = started.iterator().next();
            worker.join(10000);
            assertFalse(worker.isAlive());
        }
    }

    /** Adds the photo from the gallery to the collection through the edit screen and opens the Uploads screen from the menu. */
    private UploadsActivity pickAndWatch(ViewCollectionActivity vca, File photo) {
        // The earlier rows are cleared, so the gallery shows only this photo and pickAll ticks
        // just that one.
        Media.ROWS.clear();
        Media.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo, "image/jpeg");
        Activity browse = add(vca, R.id.menu_add_picture, R.id.from_gallery);
        PickFromGalleryActivity picker = start(browse, PickFromGalleryActivity.class);
        pickAll(picker, R.id.images_grid);
        returnTo(browse, picker);
        // The file name is used as the caption.
        save(start(browse, EditAssetActivity.class), photo.getName());
        mMain.findViewById(R.id.omf_text_menu_uploads).performClick();
        return start(mMain, UploadsActivity.class);
    }

    /** The next connection the app opens to the storage, or null if none comes within 20 ms. */
    private static Socket accept(ServerSocket storage) {
        try {
            // A timeout raises SocketTimeoutException, an IOException, so a poll with no
            // connection gives null.
            storage.setSoTimeout(20);
            return storage.accept();
        } catch (IOException e) {
            return null;
        }
    }

    /** Drops the connection as a lost network does; the app's side sees it reset. */
    private static void reset(Socket connection) {
        try {
            if (connection != null) {
                // Lingering with a timeout of 0 makes close send a reset rather than an orderly
                // close.
                connection.setSoLinger(true, 0);
                connection.close();
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Whether an upload worker waits to retry a job that lost its connection; cut ends the wait at once. */
    private static boolean retryPause(boolean cut) {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            // A worker pausing before a retry shows as TIMED_WAITING with
            // handleRecoverableException in its stack.
            if (thread.getKey().getState() == Thread.State.TIMED_WAITING && Arrays.stream(thread.getValue())
                    .anyMatch(frame -> frame.getMethodName().equals("handleRecoverableException"))) {
                if (cut) {
                    // The interrupt ends the pause at once.
                    thread.getKey().interrupt();
                }
                return true;
            }
        }
        return false;
    }

    /** The live upload worker threads. */
    private static Set<Thread> workers() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread.getClass().getName().endsWith("UploadService$Worker")).collect(Collectors.toSet());
    }

    /** The job of that file on the Uploads screen. */
    private static UploadJob job(UploadsActivity uploads, File file) {
        View row = row(uploads, file);
        // The row's cancel button carries its UploadJob as its tag.
        return row == null ? null : (UploadJob) row.findViewById(R.id.upl_asset_cancel).getTag();
    }

    /** The row of the Uploads screen for the job of that file. */
    private static View row(UploadsActivity uploads, File file) {
        AbsListView list = (AbsListView) uploads.findViewById(R.id.uploads_list);
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // Paths are compared as strings, so the job's path must equal file.getPath exactly.
            if (((UploadJob) list.getAdapter().getItem(i)).getFilePath().equals(file.getPath())) {
                return list.getAdapter().getView(i, null, list);
            }
        }
        return null;
    }

    private static String info(UploadsActivity uploads, File file) {
        View row = row(uploads, file);
        return row == null ? null : ((TextView) row.findViewById(R.id.upl_asset_info)).getText().toString();
    }

    @Test
    public void documentNeedsFileManagerLocalFileAndSupportedType() throws Exception {
        ViewCollectionActivity vca = openCollection("c11-38e@example.com");
        Activity browse = add(vca, R.id.menu_add_document, 0);
        assertTrue(ShadowToast.showedToast(vca.getString(R.string.no_file_explorer)));
        // With no file manager, the panel shows a toast and the browse screen ends with
        // RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(browse).getResultCode());

        installFileManager(vca);
        // Two refused picks: a local zip gives the unsupported-type toast, and a content Uri from
        // another app's provider gives the remote-library toast. Both messages are looked up by
        // resource name.
        String[][] picks = {{Uri.fromFile(write(download("backup.zip"), 10)).toString(), "not_supported_file_type"},
                {"content://org.example.cloud/files/7", "not_supported_remote_library"}};
        for (String[] pick : picks) {
            browse = add(vca, R.id.menu_add_document, 0);
            shadowOf(browse).receiveResult(outside(browse).intent, Activity.RESULT_OK, new Intent().setData(Uri.parse(pick[0])));
            toast(vca.getResources().getIdentifier(pick[1], "string", vca.getPackageName()));
            assertTrue(browse.isFinishing());
        }
        // None of the refused attempts reached the server.
        assertEquals(0, mServer.assets(mEmail).size());
    }

    @Test
    public void emptyPickCancelledCameraAndOversizedFileAddNothing() throws Exception {
        ViewCollectionActivity vca = openCollection("c11-e@example.com");
        PickFromGalleryActivity picker = start(add(vca, R.id.menu_add_picture, R.id.from_gallery), PickFromGalleryActivity.class);
        // The gallery is empty, so the tick is applied with nothing chosen; the picker warns and
        // stays open.
        pickAll(picker, R.id.images_grid);
        toast(R.string.select_gallery_item_warning);
        assertFalse(picker.isFinishing());

        Activity capture = add(vca, R.id.menu_add_picture, R.id.from_camera);
        // A cancelled camera makes the capture screen finish with RESULT_CANCELED.
        shadowOf(capture).receiveResult(outside(capture).intent, Activity.RESULT_CANCELED, null);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(capture).getResultCode());
        assertTrue(capture.isFinishing());

        capture = add(vca, R.id.menu_add_movie, R.id.from_camera);
        File video = dcim("Camera/VID_3.mp4");
        video.getParentFile().mkdirs();
        try (RandomAccessFile file = new RandomAccessFile(video, "rw")) {
            // The file is set one byte longer than warn_asset_size without writing any content, so
            // saving it shows the size warning.
            file.setLength(vca.getResources().getInteger(R.integer.warn_asset_size) + 1L);
        }
        Uri recorded = Media.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video, "video/mp4");
        shadowOf(capture).receiveResult(outside(capture).intent, Activity.RESULT_OK, new Intent().setData(recorded));
        save(start(capture, EditAssetActivity.class), "Long");
        AlertDialog warning = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(vca.getString(R.string.warn_file_size, 50), shadowOf(warning).getMessage().toString());
        // Declining the warning stops the upload, so after the looper idles the server holds no
        // asset.
        warning.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitUntil(() -> true);
        assertEquals(0, mServer.assets(mEmail).size());
    }

    private static void installFileManager(Activity activity) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "org.example.files";
        info.activityInfo.name = "org.example.files.Pick";
        // Registering an app for a PDF GET_CONTENT request makes the document button open the
        // chooser instead of the no-file-explorer toast.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_GET_CONTENT).setType("application/pdf"), info);
    }
}
