/*
 * Shows the app version and the user's storage usage. onCreate sets the layout, fills the version
 * text, finds the storage views and then starts a background load of cached user details. The
 * loaded details are stored in a field and read back on the UI thread in onPostExecute, which may
 * open a low-space dialog and then fills the progress bar and the summary text. The storage views
 * must be found before the load starts, because onPostExecute uses them.
 */
package com.syvoria.metlifeinfinitycore;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.widget.TextView;

import com.google.inject.Inject;
import com.syvoria.android.ToastNotification;
import com.syvoria.metlifeinfinitycore.background.ActivityAsyncTask;
import com.syvoria.metlifeinfinitycore.background.response.UserResponseDetailsData;
import com.syvoria.metlifeinfinitycore.cache.CachedData;
import com.syvoria.metlifeinfinitycore.control.ProgressBarLayout;
import com.syvoria.metlifeinfinitycore.dialog.LowOnSpaceDialog;
import com.syvoria.utilities.DebugUtils;
import com.syvoria.utilities.IVersionUtil;

import java.text.DecimalFormat;

public class AboutActivity extends ActionBarActivityBase {

    @Inject IVersionUtil mVersionUtil;
    private UserResponseDetailsData mUserDetails;
    private ProgressBarLayout mStorageProgressBar;
    private TextView mStorageText;

    public static Intent createOpeningIntent(Context context) {
        return new Intent(context, AboutActivity.class);
    }

    @Override
    protected int getActivityMenu() {
        // Returns -1 in place of a menu resource id.
        return -1;
    }

    @Override
    protected boolean showBackButtonInActionBar() {
        return true;
    }

    @Override
    protected boolean showRightButtonInActionBar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about);

        TextView versionText = findViewById(R.id.version_text);
        // The version text is set at once; only the storage data waits on the background task.
        versionText.setText(extractVersionName());

        mStorageProgressBar = findViewById(R.id.storage_progress_bar);
        mStorageText = findViewById(R.id.storage_text);

        loadSettingsAsync();
    }

    private void loadSettingsAsync() {
        new ActivityAsyncTask<Void, Void, Void>(this) {
            // Runs off the UI thread and keeps the result in a field that onPostExecute reads
            // afterwards.
            protected Void doInBackground(Void x) throws Exception {
                mUserDetails = CachedData.getUserDetails();
                return null;
            }

            protected void onPostExecute(Void x) {
                // Any failure while showing the dialog or filling the views, such as a null
                // details object, is shown as a toast instead of ending the activity.
                try{
                    showLowStorageWarning(mUserDetails);
                    loadStorageProgress(mUserDetails);
                }
                catch (Exception ex) {
                    ToastNotification.alertException(AboutActivity.this, ex);

                }
                finally {
                    // Placed in finally so the base task's completion handling runs whether or not
                    // the display step threw.
                    super.onPostExecute(x);
                }

            };
        }.execute();
    }

    private String extractVersionName() {
        // Debuggable builds show the debug version name; all others show the release name.
        return (DebugUtils.isDebuggable()) ?
                mVersionUtil.getDebugVersionName() : mVersionUtil.getReleaseVersionName();
    }

    private void showLowStorageWarning(UserResponseDetailsData userDetails)
    {
        if (isLowStorageWarningEnabled(userDetails)) {
            LowOnSpaceDialog dialog = new LowOnSpaceDialog(this);
            dialog.tryShow();
        }
    }

    /**
     * Example: 850 MB used of 1000 MB rounds to 85, and the warning fires only if 85 is strictly
     * above the threshold.
     */
    private boolean isLowStorageWarningEnabled(UserResponseDetailsData userDetails) {
        // The float cast avoids integer division. With a zero limit, zero usage gives NaN, which
        // rounds to 0, and any other usage gives Infinity, which rounds to Integer.MAX_VALUE and
        // so warns.
        int storageLevel = (int) Math.round(((float)userDetails.StorageUsedInBytes / userDetails.StorageLimitInBytes) * 100f);
        return storageLevel > getResources().getInteger(R.integer.low_storage_treshold_percentages);
    }

    private void loadStorageProgress(UserResponseDetailsData userDetails) {
        long storageLimit = userDetails.StorageLimitInBytes;
        long storageUsed = userDetails.StorageUsedInBytes;
        // Usage above the limit would make the space left negative, so it is clamped to 0.
        long storageLeft = storageLimit - storageUsed;
        if (storageLeft < 0) {
            storageLeft = 0;
        }
        // Bytes become megabytes with at most two decimals, e.g. 1572864 bytes gives 1.5.
        String storageLeftInMB = new DecimalFormat("#.##").format(storageLeft/1024.0/1024.0);
        String storageLimitInMB = new DecimalFormat("#.##").format(storageLimit/1024.0/1024.0);
        // The bar's maximum is the byte limit and its progress the bytes used, so no conversion to
        // percent is needed.
        mStorageProgressBar.setMax(storageLimit);
        // Passes the same threshold test used for the dialog, so the bar and the dialog agree.
        mStorageProgressBar.setProgress(storageUsed, isLowStorageWarningEnabled(userDetails));
        // The format string receives the space left, then the limit, both in MB, and the result is
        // parsed as HTML.
        Spanned storageInfo = Html.fromHtml(String.format(getResources().getString(R.string.storage_usage_format), storageLeftInMB, storageLimitInMB));
        mStorageText.setText(storageInfo);
    }
}
