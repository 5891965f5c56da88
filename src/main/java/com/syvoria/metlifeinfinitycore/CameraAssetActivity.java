/*
 * Acts as a relay between a calling screen and an asset source chosen by type. Documents go to any
 * app that answers a GET_CONTENT request for PDF, audio goes to PickAudioFileActivity, and every
 * other type goes to PickFromGalleryActivity. onCreate reads the extras and launches that source
 * at once. onActivityResult then checks the returned path and either hands it back through
 * returnToCallingActivity or forwards it to an edit or bulk upload screen, whose outcome is
 * relayed back in turn.
 */
package com.syvoria.metlifeinfinitycore;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore.MediaColumns;
import android.widget.Toast;

import com.syvoria.android.ToastNotification;
import com.syvoria.metlifeinfinitycore.common.Globals;
import com.syvoria.metlifeinfinitycore.enums.AssetLoadMode;
import com.syvoria.metlifeinfinitycore.enums.AssetType;
import com.syvoria.utilities.AssetsUtil;
import com.syvoria.utilities.NavigationUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * Define asset browsing activity
 */
public class CameraAssetActivity extends ActivityBase {

	/**
	 * Decides how the picked file is used. It is read from the AssetLoadMode extra in onCreate,
	 * defaults to InitialAssetLoad, and selects the branch taken in onActivityResult.
	 */
	private AssetLoadMode mAssetLoadMode;
	private AssetType mAssetType;
	/**
	 * Read from the intent only in AssetReload mode; it stays 0 otherwise.
	 */
	private long mAssetId;
	private long mCollectionId;

	private static final String[] FILEPATH_COLUMNS = new String[] { MediaColumns.DATA };

	/**
	 * Create an intent for browsing a PDF document
	 *
	 * @param context           Context
	 * @param assetLoadMode     A mode determines what we do with the asset file
	 *                          we choose
	 * @param currentCollection Current collection
	 */
	public static Intent createBrowseForDocumentIntent(final Context context, final AssetLoadMode assetLoadMode,
													   final long currentCollection) {
		// Enums travel as their toString names, and onCreate turns them back with valueOf.
		final Intent intent = new Intent(context, CameraAssetActivity.class);
		intent.putExtra("AssetType", AssetType.Document.toString());
		intent.putExtra("AssetLoadMode", assetLoadMode.toString());

		// A non-positive collection is left out entirely, and onCreate then reads the default 0.
		// So passing -1 ends up as mCollectionId 0.
		if (currentCollection > 0) {
			intent.putExtra("CollectionId", currentCollection);
		}
		return intent;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Bundle bundle = getIntent().getExtras();
		// The AssetType extra must be present and name an AssetType constant, otherwise valueOf
		// throws and the activity fails to start.
		mAssetType = AssetType.valueOf(bundle.getString("AssetType"));
		mAssetId = 0;

		if (bundle.containsKey("AssetLoadMode")) {
			mAssetLoadMode = AssetLoadMode.valueOf(bundle.getString("AssetLoadMode"));

			if (mAssetLoadMode == AssetLoadMode.AssetReload) {
				mAssetId = bundle.getLong("AssetId");
			}
		} else {
			// Use initial asset load by default
			mAssetLoadMode = AssetLoadMode.InitialAssetLoad;
		}

		mCollectionId = bundle.getLong("CollectionId", 0L);

		// If the asset type is document type then the pdf browsing is required,
		// so separated from other browsing actions.
		if (mAssetType == AssetType.Document) {

			final boolean isKitkatOrAbove = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
			Intent intent;

			// Both branches produce the same ACTION_GET_CONTENT request restricted to
			// application/pdf.
			if (isKitkatOrAbove) {
				intent = new Intent();
				intent.setType("application/pdf");
				intent.setAction(Intent.ACTION_GET_CONTENT);

			} else {
				intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("application/pdf");
			}

			final PackageManager packageManager = getPackageManager();
			// If no installed app can handle the PDF request, the user is told and the caller gets
			// RESULT_CANCELED instead of a chooser being launched.
			final List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);
			if (list.size() > 0) {
				NavigationUtil.navigateToActivityForResult(this, Intent.createChooser(intent,
						mResourceHandler.getString(R.string.select_document)), Globals.FILEPICKER_ACTIVITY);
			} else {
				Toast.makeText(this, mResourceHandler.getString(R.string.no_file_explorer),
						Toast.LENGTH_LONG).show();
				returnToCallingActivity(RESULT_CANCELED);
			}
		} else if (mAssetType == AssetType.Audio) {
			final Intent intent = PickAudioFileActivity.createOpeningIntent(this, mAssetLoadMode, mCollectionId);
			NavigationUtil.navigateToActivityForResult(this, intent, 714);
		} else {

			final Intent intent = PickFromGalleryActivity.createOpeningIntent(this, mAssetType, mAssetLoadMode,
					mCollectionId);
			NavigationUtil.navigateToActivityForResult(this, intent, Globals.GALLERY_ACTIVITY);
		}

	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		switch (requestCode) {
			case Globals.FILEPICKER_ACTIVITY:
				if (resultCode == RESULT_OK) {

					final Uri resultUri = data.getData();
					// Converts the returned content Uri to a local file path. A null path is
					// treated as a file from a remote library that cannot be used.
					final String resultPath = AssetsUtil.getRealPathFromURI(getContext(), mAssetType, resultUri);

					// Check the file path
					if (resultPath == null) {
						navigateBackWithErrorMessage(R.string.not_supported_remote_library);
						break;
					}

					// Check the uri path
					if (!AssetsUtil.isUriSupported(getContext(), resultPath)) {
						navigateBackWithErrorMessage(R.string.not_supported_file_type);
						break;
					}

					// AssetReload returns the path straight to the caller. NewAssetLoad opens
					// EditAssetActivity with asset id 0L and waits for its result.
					switch (mAssetLoadMode) {
						case AssetReload:
							returnToCallingActivity(RESULT_OK, new BasicNameValuePair("FilePath",
									resultPath));
							break;
						case NewAssetLoad:
							final Intent intent = EditAssetActivity.createOpeningIntent(this, mAssetLoadMode, resultPath,
									mAssetType, mCollectionId, 0L);
							NavigationUtil.navigateToActivityForResult(this, intent, Globals.EDIT_ASSET_DATA_ACTIVITY);
							break;
						default:
							break;
					}
				} else {
					returnToCallingActivity(RESULT_CANCELED);
				}
				break;
			case Globals.GALLERY_ACTIVITY:
				if (resultCode == RESULT_OK) {

					// The gallery picker returns its selection as a list of paths. An absent or
					// empty list is reported like a remote-library file and cancels.
					final ArrayList<String> resultPaths = data.getStringArrayListExtra("FilePaths");
					if (resultPaths == null || resultPaths.size() == 0) {
						Toast.makeText(this, R.string.not_supported_remote_library, Toast.LENGTH_LONG).show();
						returnToCallingActivity(RESULT_CANCELED);
						break;
					}

					// Modes that take one file use only the first path, so picking three images in
					// AssetReload mode returns just the first.
					final String resultPath = resultPaths.get(0);

					switch (mAssetLoadMode) {
						case AssetReload:
							returnToCallingActivity(RESULT_OK, new BasicNameValuePair("FilePath",
									resultPath));
							break;
						case DesignateAssetLoad:
							returnToCallingActivity(RESULT_OK, new BasicNameValuePair("FilePath",
									resultPath));
							break;
						case NewAssetLoad:
							// Jump to upload activity directly when multiple files picked.
							if (resultPaths.size() == 1) {
								final Intent intent = EditAssetActivity.createOpeningIntent(this, mAssetLoadMode, resultPath,
										mAssetType, mCollectionId, 0L);
								NavigationUtil.navigateToActivityForResult(this, intent, Globals.EDIT_ASSET_DATA_ACTIVITY);
							} else {
								final Intent intent = UploadsActivity.createOpeningIntent(this, true);
								NavigationUtil.navigateToActivityForResult(this, intent, Globals.BULK_UPLOADASSETS_ACTIVITY);
								finish();
							}

							break;
						default:
							break;
					}
				} else {
					returnToCallingActivity(RESULT_CANCELED);
				}
				break;
			case Globals.EDIT_ASSET_DATA_ACTIVITY:
				// Whatever result code the edit screen reports is passed unchanged to the caller.
				returnToCallingActivity(resultCode);
				break;
			default:
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Shows the given string resource as a notification and cancels back to the caller. Used when
	 * a returned path fails a check.
	 */
	private void navigateBackWithErrorMessage(final int rawMessage) {
		ToastNotification.showNotification(rawMessage);
		returnToCallingActivity(RESULT_CANCELED);

	}
}
