/*
 * Drives the account settings screen under Robolectric against the stub server that AppTestSupport
 * starts. Each test signs in, opens settings from the home screen's sliding menu, edits fields and
 * presses Apply. It then checks the server's copy of the user, the settings shown on reopening, or
 * the rows left in the local Image table. Helpers find text fields, pick spinner entries by their
 * shown text and fill the three password fields. The image-cache tests count cached images by
 * opening the app's SQLite file read-only.
 */
package com.syvoria.metlifeinfinitycore;

import static com.syvoria.metlifeinfinitycore.AppTestSupport.server;
import static com.syvoria.metlifeinfinitycore.AppTestSupport.signIn;
import static com.syvoria.metlifeinfinitycore.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.syvoria.metlifeinfinitycore.cache.ImageCache;
import com.syvoria.metlifeinfinitycore.cache.common.EEntityType;
import com.syvoria.metlifeinfinitycore.cache.common.EItemActiveStateType;
import com.syvoria.metlifeinfinitycore.cache.common.EItemSizeType;
import com.syvoria.metlifeinfinitycore.database.IDatabaseHandler;
import com.syvoria.utilities.DebugUtils;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import roboguice.RoboGuice;
import stubserver.StubServer;

/** Jobs 56 (change account settings) and 59 (clear the image cache), from the sliding menu. */
@RunWith(RobolectricTestRunner.class)
public class EditSettingsActivityTest {

    /**
     * Every account in these tests signs in with this password. The first test also passes it as
     * the old password when changing it, and the last one checks that the server still holds it.
     */
    private static final String PASSWORD = "Secret123";

    @Before
    public void setUp() {
        // Runs before each test, and the tests reach the same server later through
        // AppTestSupport.server().
        AppTestSupport.startApp();
    }

    /** Home screen, sliding menu, Settings: the settings screen, loaded. */
    private EditSettingsActivity openSettings(MainActivity main) {
        // The menu must be open before its Settings entry is clicked. Robolectric records the
        // launch that follows instead of running it, so the activity is built from the recorded
        // intent.
        main.toggleSlidingMenu();
        main.findViewById(R.id.omf_text_menu_settings).performClick();
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The settings launch must carry request code 721, or the test fails before the screen is
        // built.
        assertEquals(721, started.requestCode);
        EditSettingsActivity settings = Robolectric.buildActivity(EditSettingsActivity.class, started.intent).setup().get();
        // The email field is filled once the account has loaded, so a non-empty email is the
        // signal that the form is ready for edits.
        waitUntil(() -> text(settings, R.id.esa_change_email).length() > 0);
        return settings;
    }

    private static EditText field(Activity a, int id) {
        return (EditText) a.findViewById(id);
    }

    private static String text(Activity a, int id) {
        return field(a, id).getText().toString();
    }

    /**
     * Compares each item's String.valueOf text and selects the first match. A label the adapter
     * does not offer fails the test at once with the label in the message.
     */
    private static void select(Activity a, int spinnerId, String item) {
        Spinner spinner = (Spinner) a.findViewById(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (String.valueOf(spinner.getItemAtPosition(i)).equals(item)) {
                spinner.setSelection(i);
                return;
            }
        }
        throw new AssertionError(item + " not offered");
    }

    /**
     * The tests vary one of old, new and repeated password at a time, so each Apply trips a single
     * check.
     */
    private static void passwords(Activity a, String old, String new1, String new2) {
        field(a, R.id.esa_old_password).setText(old);
        field(a, R.id.esa_edit_password1).setText(new1);
        field(a, R.id.esa_edit_password2).setText(new2);
    }

    @Test
    public void changesEveryAccountSettingWithOneApply() throws Exception {
        MainActivity main = signIn("c14-56@example.com", PASSWORD);
        EditSettingsActivity settings = openSettings(main);
        field(settings, R.id.esa_change_first_name).setText("Bea");
        field(settings, R.id.esa_change_last_name).setText("Novak");
        field(settings, R.id.esa_change_email).setText("c14-56-new@example.com");
        field(settings, R.id.esa_phone_number).setText("+48123456789");
        select(settings, R.id.birth_month_spinner, "July");
        select(settings, R.id.birth_year_spinner, "1985");
        select(settings, R.id.country_spinner, "Poland");
        ((CheckBox) settings.findViewById(R.id.checkbox_allow_contact)).setChecked(true);
        passwords(settings, PASSWORD, "Better456", "Better456");
        select(settings, R.id.inactivity_spinner, "1 year");
        select(settings, R.id.logout_spinner, "5 minutes");
        ((CheckBox) settings.findViewById(R.id.checkboxConfirmDeletes)).setChecked(false);
        // One Apply carries every edit above. Success shows as the activity finishing with
        // RESULT_OK.
        shadowOf(settings).clickMenuItem(R.id.mi_apply);
        waitUntil(settings::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());

        // Looking the user up under the new email also proves the email change reached the server.
        // Birth month July and year 1985 are stored as "07-1985".
        StubServer.User user = server().user("c14-56-new@example.com");
        // Poland is the server's country 10, "1 year" its inactivity period 3, "5 minutes" its logout period 1
        assertEquals("Bea Novak +48123456789 07-1985 10 true Better456 3 1", String.join(" ", user.firstName,
                user.lastName, user.phone, user.birthDate, String.valueOf(user.countryId), String.valueOf(user.allowContact),
                user.password, String.valueOf(user.inactivityPeriodId), String.valueOf(user.logoutPeriodId)));
        // confirm-deletes is kept on the phone: the settings show it again
        EditSettingsActivity again = openSettings(main);
        // Reopening settings from the same home screen reads the values back: the unchecked box
        // and the first name "Bea".
        assertFalse(((CheckBox) again.findViewById(R.id.checkboxConfirmDeletes)).isChecked());
        assertEquals("Bea", text(again, R.id.esa_change_first_name));
    }

    @Test
    public void debugBuildClearsTheImageCache() throws Exception {
        MainActivity main = signIn("c14-59@example.com", PASSWORD);
        // as a debug build starts (after signing in: a debug sign-in screen offers its own server list)
        ApplicationInfo info = RuntimeEnvironment.getApplication().getApplicationInfo();
        // The flag is set only after sign-in and then handed to DebugUtils, so the settings screen
        // opened below shows the clear button.
        info.flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        DebugUtils.setIsDebuggable(info);
        // a thumbnail the home screen would have cached
        ImageCache.putBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), 77, EEntityType.ASSET,
                EItemActiveStateType.ACTIVE, EItemSizeType.THUMB, "http://localhost/thumb.jpg");
        // One row in the Image table before clearing, and zero afterwards.
        assertEquals(1, cachedImages());
        EditSettingsActivity settings = openSettings(main);
        View clear = settings.findViewById(R.id.button_clear_image_cache);
        assertTrue(clear.isShown());
        clear.performClick();
        // Clearing may finish off the main thread, so the test waits for the toast before checking
        // the table.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(settings.getString(R.string.image_cache_is_cleared), ShadowToast.getTextOfLatestToast());
        assertEquals(0, cachedImages());
        // After clearing, the button is no longer shown.
        assertFalse(clear.isShown());
    }

    @Test
    public void anOverfullImageCacheIsEmptiedAndTheShrinkEnds() throws Exception {
        // Takes the database handler from the app's RoboGuice injector and initializes ImageCache
        // directly, without signing in.
        IDatabaseHandler database = RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(IDatabaseHandler.class);
        ImageCache.initialize(database);
        ImageCache.putBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), 77, EEntityType.ASSET,
                EItemActiveStateType.ACTIVE, EItemSizeType.THUMB, "http://localhost/thumb.jpg");
        // a target below what the database file itself takes
        FutureTask<Void> shrink = new FutureTask<>(() -> {
            // A target of 1 cannot be reached by deleting rows alone. The test expects the shrink
            // to return anyway, with the table empty.
            database.getImageTable().shrinkDatabase(1);
            return null;
        });
        Thread worker = new Thread(shrink);
        // As a daemon, a shrink that never returns does not keep the test JVM alive.
        worker.setDaemon(true);
        worker.start();
        // A shrink that runs past 20 seconds makes get throw TimeoutException and fails the test.
        shrink.get(20, TimeUnit.SECONDS);
        assertEquals(0, cachedImages());
    }

    private static long cachedImages() {
        // Reads the same database file by name in read-only mode, and the finally block closes it
        // even when the count fails.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication()
                .getDatabasePath("metlifeinfinityv112.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try {
            return android.database.DatabaseUtils.queryNumEntries(db, "Image");
        } finally {
            db.close();
        }
    }

    @Test
    public void passwordMistakesAreCaughtAndReleaseBuildsOfferNoCacheClearing() throws Exception {
        MainActivity main = signIn("c14-56r@example.com", PASSWORD);
        EditSettingsActivity settings = openSettings(main);
        // Without the debug flag, the whole clear-cache row is GONE, not just hidden.
        assertEquals(View.GONE, settings.findViewById(R.id.clear_image_cache_view).getVisibility());

        // New password and repeat differ, so the error lands on the second field and no request is
        // made.
        passwords(settings, PASSWORD, "Better456", "Better457");
        shadowOf(settings).clickMenuItem(R.id.mi_apply);
        waitUntil(() -> field(settings, R.id.esa_edit_password2).getError() != null);
        assertEquals(settings.getString(R.string.passwords_not_same), field(settings, R.id.esa_edit_password2).getError().toString());

        // An empty old password is caught locally as a required field.
        passwords(settings, "", "Better456", "Better456");
        shadowOf(settings).clickMenuItem(R.id.mi_apply);
        waitUntil(() -> field(settings, R.id.esa_old_password).getError() != null);
        assertEquals(settings.getString(R.string.error_field_required), field(settings, R.id.esa_old_password).getError().toString());

        // A wrong old password passes the local checks and reaches the server. The toast ends with
        // a newline and the settings_change_failed text.
        passwords(settings, "Wrong0000", "Better456", "Better456");
        shadowOf(settings).clickMenuItem(R.id.mi_apply);
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast(),
                ShadowToast.getTextOfLatestToast().endsWith("\n" + settings.getString(R.string.settings_change_failed)));
        // The screen stays open after the failure, and the server keeps the original password.
        assertFalse(settings.isFinishing());
        assertEquals(PASSWORD, server().user("c14-56r@example.com").password);
    }
}
