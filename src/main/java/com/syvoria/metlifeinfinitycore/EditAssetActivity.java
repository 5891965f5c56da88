/*
 * This Android screen adds new assets or edits an existing one, and sets which collections they
 * belong to. The static factories pack extras that onCreate turns into sharingContent, the list of
 * assets being edited. loadDataAsync then loads all collections, and the asset by id, on a
 * background thread. Its completion handler sets up delete, preselects collections, and fills the
 * caption, thumbnail and selectable collection list. Saving runs validateForm, then
 * validateFileSize, then saveAssetAsyncTask, which starts one background task per asset. The
 * methods share sharingContent, mAssetLoadMode and mNewAssetFilePath, and the static
 * sIsSaveClicked flag blocks a second save while one is pending.
 */
package com.syvoria.metlifeinfinitycore;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore.Video;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.inject.Inject;
import com.syvoria.android.BitmapUtils;
import com.syvoria.android.ToastNotification;
import com.syvoria.metlifeinfinitycore.adapter.CollectionsListAdapter;
import com.syvoria.metlifeinfinitycore.adapter.EListType;
import com.syvoria.metlifeinfinitycore.adapter.IListItemClickedListener;
import com.syvoria.metlifeinfinitycore.adapter.MergeAdapter;
import com.syvoria.metlifeinfinitycore.asynctask.LoadImageTopTask;
import com.syvoria.metlifeinfinitycore.background.ActivityAsyncTask;
import com.syvoria.metlifeinfinitycore.background.service.EUploadJobStatus;
import com.syvoria.metlifeinfinitycore.cache.CachedData;
import com.syvoria.metlifeinfinitycore.cache.ImageCache;
import com.syvoria.metlifeinfinitycore.cache.SharingContentLinkData;
import com.syvoria.metlifeinfinitycore.cache.common.EEntityType;
import com.syvoria.metlifeinfinitycore.cache.common.EItemActiveStateType;
import com.syvoria.metlifeinfinitycore.cache.common.EItemSizeType;
import com.syvoria.metlifeinfinitycore.cache.loader.SharingContent;
import com.syvoria.metlifeinfinitycore.common.Asset;
import com.syvoria.metlifeinfinitycore.common.AssetBrief;
import com.syvoria.metlifeinfinitycore.common.AssetController;
import com.syvoria.metlifeinfinitycore.common.AutoTagLogger;
import com.syvoria.metlifeinfinitycore.common.Collection;
import com.syvoria.metlifeinfinitycore.common.CollectionBrief;
import com.syvoria.metlifeinfinitycore.common.CollectionType;
import com.syvoria.metlifeinfinitycore.common.Globals;
import com.syvoria.metlifeinfinitycore.common.Settings;
import com.syvoria.metlifeinfinitycore.common.UploadJob;
import com.syvoria.metlifeinfinitycore.common.UserIsNotLoggedException;
import com.syvoria.metlifeinfinitycore.common.interfaces.IDialogListener;
import com.syvoria.metlifeinfinitycore.common.interfaces.IFileHandler;
import com.syvoria.metlifeinfinitycore.control.InfinityListView;
import com.syvoria.metlifeinfinitycore.control.LoadingLayout;
import com.syvoria.metlifeinfinitycore.control.NoLongerNeedThatLayout;
import com.syvoria.metlifeinfinitycore.dialog.SelectImageSourceDialog;
import com.syvoria.metlifeinfinitycore.enums.AssetLoadMode;
import com.syvoria.metlifeinfinitycore.enums.AssetType;
import com.syvoria.utilities.AssetsUtil;
import com.syvoria.utilities.NavigationUtil;

import java.io.File;
import java.util.ArrayList;

public class EditAssetActivity extends ActionBarActivityBase {

	private EditText mCaption;
	private CollectionsListAdapter mSharedCollectionsListAdapter;
	private InfinityListView mSharedCollectionsListView;
	private LoadingLayout mImage;
	private RelativeLayout mReplaceView;
	private LoadImageTopTask mLoadImageTopTask;
	private TextView mReplaceButton;
	/**
	 * Collection the screen was opened from. It is -1 when the intent has no "CollectionId",
	 * because the factories add that extra only for positive ids. It is used to preselect a
	 * collection, as the navigation target after a delete, and when launching replacement pickers.
	 */
	private long mCollectionId;
	private NoLongerNeedThatLayout mDeleteAsset;
	/**
	 * Parsed from the "AssetLoadMode" extra. It becomes AssetReload once a replacement file comes
	 * back from the camera or a picker. It decides the header layout, whether saving re-queues the
	 * file for upload, and whether leaving deletes a new audio file.
	 */
	private AssetLoadMode mAssetLoadMode;

	@Inject
	IFileHandler mFileHandler;

	/**
	 * Assets under edit, either deserialized from "FileAssets" or built from "FilePath" and the
	 * loaded asset. Most methods read element 0, so it must hold at least one asset once loading
	 * has finished.
	 */
	private SharingContent sharingContent;
	/**
	 * True when the assets came in through "FileAssets" or "FilePath". After a save it sends the
	 * user to home and a collection instead of back.
	 */
	private boolean isSharing = false;
	/**
	 * Set when shared content arrives with a non-empty asset list, even one that holds a single
	 * asset. It hides the change-image button and the replace row.
	 */
	private boolean isMultipleAssetsUpload = false;
	/**
	 * Written by the save background tasks and shown as a toast by whichever task finishes first.
	 */
	private String mSaveToastMessage = "";
	/**
	 * Path of a replacement file returned by the camera or a picker. When non-empty it takes
	 * precedence over the asset's own path for the thumbnail, and in AssetReload mode for the
	 * saved asset as well.
	 */
	private String mNewAssetFilePath = "";
	/**
	 * Makes sure that only the first finishing save task in a round sets the result and navigates.
	 */
	private boolean mSaveNavigated = false;

	/**
	 * Builds the intent for brand-new files. Because getBundle writes AssetId 0, loadDataAsync
	 * does not fetch a stored asset. assetLoadMode must be non-null, since its toString is called.
	 */
	public static Intent createOpeningIntent(Context context,
			AssetLoadMode assetLoadMode, String photoFilePath,
			AssetType assetType, long collectionId,
			ArrayList<String> selectedAssetsPaths) {

		Intent intent = new Intent(context, EditAssetActivity.class);
		Bundle bundle = getBundle(assetLoadMode, photoFilePath, assetType,
				collectionId, selectedAssetsPaths, null);
		intent.putExtras(bundle);

		return intent;
	}

	/**
	 * Passes the assets as a serializable "FileAssets" extra, with no FilePath or AssetType.
	 */
	public static Intent createSharingIntent(Context context,
			AssetLoadMode assetLoadMode,
			SharingContentLinkData assetsToShare, long collectionId) {
		Intent intent = new Intent(context, EditAssetActivity.class);
		Bundle bundle = getBundle(assetLoadMode, null, null,
				collectionId, null, assetsToShare);
		intent.putExtras(bundle);

		return intent;
	}

	/**
	 * Extras layout shared by the two factories above. AssetId is always 0, and CollectionId is
	 * written only when positive so that the reader's default of -1 applies otherwise. A null
	 * assetType is skipped, but a null assetLoadMode would throw.
	 */
	private static Bundle getBundle(final AssetLoadMode assetLoadMode,
			final String photoFilePath, final AssetType assetType,
			final long collectionId, final ArrayList<String> selectedAssetsPaths,
			SharingContentLinkData assetsToShare) {

		Bundle bundle = new Bundle();
		bundle.putLong("AssetId", 0);
		bundle.putString("AssetLoadMode", assetLoadMode.toString());
		bundle.putString("FilePath", photoFilePath);
		if (assetType != null)
			bundle.putString("AssetType", assetType.toString());
		bundle.putSerializable("FileAssets", assetsToShare);
		if (collectionId > 0) {
			bundle.putLong("CollectionId", collectionId);
		}
		if (selectedAssetsPaths != null) {
			bundle.putStringArrayList("FilePaths", selectedAssetsPaths);
		}
		return bundle;
	}

	/**
	 * Opens a stored asset by id in NewAssetLoad mode without a file path. The asset is read from
	 * CachedData during loading.
	 */
	public static Intent createOpeningIntent(Context context,
			long collectionId, long assetId) {
		Intent intent = new Intent(context, EditAssetActivity.class);
		Bundle bundle = new Bundle();
		bundle.putLong("AssetId", assetId);
		bundle.putString("AssetLoadMode", AssetLoadMode.NewAssetLoad.toString());
		if (collectionId > 0) {
			bundle.putLong("CollectionId", collectionId);
		}
		intent.putExtras(bundle);
		return intent;
	}

	/**
	 * Opens a stored asset together with a file path. Unlike getBundle, assetType must be non-null
	 * here. In AssetReload mode the path from this intent replaces the asset's path during
	 * loading.
	 */
	public static Intent createOpeningIntent(Context context,
			AssetLoadMode assetLoadMode, String photoFilePath,
			AssetType assetType, long collectionId, long assetId) {
		Intent intent = new Intent(context, EditAssetActivity.class);
		Bundle bundle = new Bundle();
		bundle.putLong("AssetId", assetId);
		bundle.putString("AssetLoadMode", assetLoadMode.toString());
		bundle.putString("FilePath", photoFilePath);
		bundle.putString("AssetType", assetType.toString());
		if (collectionId > 0) {
			bundle.putLong("CollectionId", collectionId);
		}
		intent.putExtras(bundle);
		return intent;
	}

	@Override
	protected int getActivityMenu() {
		// This menu supplies the mi_apply item that onOptionsItemSelected handles as save.
		return R.menu.activity_apply;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_infinity_list);

		// The header and footer are inflated without a parent and attached to the list, so the
		// caption, image and delete row scroll together with the collections.
		View headerView = getLayoutInflater().inflate(R.layout.control_edit_asset_header, null);
		mCaption = (EditText) headerView.findViewById(R.id.aea_edit_caption);
		mImage = (LoadingLayout) headerView.findViewById(R.id.aea_asset_image);
		mReplaceView = (RelativeLayout) headerView.findViewById(R.id.aea_replace_photo_layout);
		mReplaceButton = (TextView)headerView.findViewById(R.id.aea_button_change_image);

        View footerView = getLayoutInflater().inflate(R.layout.control_edit_asset_footer, null);
        mDeleteAsset = (NoLongerNeedThatLayout)footerView.findViewById(R.id.aea_delete_collection);

		mSharedCollectionsListView = (InfinityListView)findViewById(R.id.main_list);
        mAssetLoadMode = AssetLoadMode.valueOf(getIntent().getStringExtra("AssetLoadMode"));

        // DesignateAssetLoad gets no "add to other collections" section header, and populateAsset
        // gives it an empty collection list.
        if (mAssetLoadMode != AssetLoadMode.DesignateAssetLoad) {
            mSharedCollectionsListView.addHeaderView(headerView);
            mSharedCollectionsListView.addHeaderViews(mSharedCollectionsListView.createDefaultHeaderView(R.string.add_to_other_collections));
        }
        else
        {
            mSharedCollectionsListView.addHeaderView(headerView);
        }

		mSharedCollectionsListView.addFooterViews(footerView);

        mSharedCollectionsListView.showEmptyState(R.string.loading_list);

		// The flag is static and would otherwise keep its value from an earlier instance, blocking
		// save.
		sIsSaveClicked = false;
		mCollectionId = getIntent().getLongExtra("CollectionId", -1);
		sharingContent = (SharingContentLinkData)getIntent().getSerializableExtra("FileAssets");
		// Shared content takes priority over FilePath. A lone FilePath becomes a single asset
		// whose type AssetsUtil derives from the path.
		if (sharingContent != null) {
			if (sharingContent.getAssets() != null) {
				isMultipleAssetsUpload = sharingContent.getAssets().size() > 0;
			}
			isSharing = true;
		}
		else {
			sharingContent = new SharingContent();
			String assetPath = getIntent().getStringExtra("FilePath");
			if (assetPath != null) {
				sharingContent.addAsset(AssetsUtil.getAssetType(assetPath), assetPath);
				isSharing = true;
			}
		}
		if (isMultipleAssetsUpload) {
			findViewById(R.id.aea_button_change_image).setVisibility(View.GONE);
		}

		// A missing AssetId gives -1, and the factories for new files give 0. Both skip fetching a
		// stored asset.
		loadDataAsync(getIntent().getLongExtra("AssetId", -1));
	}

	/**
	 * Sets the label of the replace button from the asset type. Any other type leaves the current
	 * text as it is.
	 */
	private void setReplaceLayout(AssetType assetType) {
		if (assetType == AssetType.Image) {
			mReplaceButton.setText(R.string.replace_photo);
		} else if (assetType == AssetType.Video) {
			mReplaceButton.setText(R.string.replace_video);
		} else if (assetType == AssetType.Document) {
			mReplaceButton.setText(R.string.replace_document);
		}
		else if (assetType == AssetType.Audio) {
			mReplaceButton.setText(R.string.replace_audio);
		}
	}

	/**
	 * The replace row appears only for a non-shared edit of one asset that already has a server
	 * file (fileId > 0). Passing null, as done for several assets, hides it.
	 */
	private void checkEditMode(Asset assetObject) {
		boolean editMode =
				!isMultipleAssetsUpload && assetObject != null && assetObject.getFileId() > 0;
		mReplaceView.setVisibility(editMode ? View.VISIBLE
				: View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Both request codes come from the replacement flow started in onChangeImageClick. On
		// RESULT_OK, data is read without a null check.
		switch (requestCode) {
		case Globals.TAKE_PICTURE_ACTIVITY:
		case Globals.CAMERA_ASSET_ACTIVITY:
			if (resultCode == Activity.RESULT_OK) {
				Bundle bundle = data.getExtras();
				if (sharingContent != null && bundle != null) {
					mNewAssetFilePath = bundle.getString("FilePath", "");
				}
				// Switching to AssetReload makes the later save use mNewAssetFilePath and queue a
				// fresh upload.
				mAssetLoadMode = AssetLoadMode.AssetReload;
				setThumbnail();
			}
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cancels any pending thumbnail load so that it does not deliver into a paused screen.
		if (mLoadImageTopTask != null) {
			mLoadImageTopTask.cancel(true);
			mLoadImageTopTask = null;
		}
	}

	/**
	 * Runs CachedData reads off the UI thread and returns the collections together with
	 * sharingContent as a Pair. The UI work happens in onPostExecute.
	 */
	private void loadDataAsync(long assetId) {
		final long assetIdFinal = assetId;
		final Activity activity = this;
		new ActivityAsyncTask<Void, Void, Pair<ArrayList<CollectionBrief>, SharingContent>>(this) {
			@Override
			protected Pair<ArrayList<CollectionBrief>, SharingContent> doInBackground(Void v)
					throws Exception {

				ArrayList<CollectionBrief> collections = CachedData
						.getAllCollections();
				if (assetIdFinal > 0) {
					Asset asset = CachedData.getAssetById(assetIdFinal);
					// In AssetReload mode the fetched asset takes the intent's FilePath, so that
					// the replacement file is the one saved. Otherwise any earlier replacement
					// path is cleared.
					if (mAssetLoadMode == AssetLoadMode.AssetReload) {
						Bundle bundle = getIntent().getExtras();
						if (bundle != null) {
							asset.setFilePath(bundle.getString("FilePath", ""));
						}
					}
					else {
						mNewAssetFilePath = "";
					}
					// The stored asset is appended to sharingContent, which is normally empty at
					// this point because id-based intents carry neither FileAssets nor FilePath.
					sharingContent.addAsset(asset);
				}
				return Pair.create(collections, sharingContent);
			}

			@Override
			protected void onPostExecute(
					Pair<ArrayList<CollectionBrief>, SharingContent> params) {
				try {
					ArrayList<CollectionBrief> allCollections = CollectionBrief
							.makeCopies(params.first);
					sharingContent = params.second;
					// A single stored asset (id > 0) keeps the delete footer. Its click deletes
					// through AssetController and then navigates up to the originating
					// collection's screen.
					if (sharingContent.getAssets().size() == 1 && sharingContent.getAssets().get(0).getId() > 0) {
						mDeleteAsset.overrideOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {

								for (AssetBrief asset : sharingContent.getAssets()) {
									AssetController.deleteAsset(EditAssetActivity.this, asset, mCollectionId, new Runnable() {
										@Override
										public void run() {
											NavigationUtil
													.navigateUpTo(
															activity,
															ViewCollectionActivity
																	.createOpeningIntent(
																			activity,
																			mCollectionId,
																			false));
										}
									});
								}
							}
						});
					}
					else {
						for (Asset asset : sharingContent.getAssets()) {
							try {
								// If re-applying the asset's own path throws, the error is logged
								// and the screen finishes with RESULT_OK.
								asset.setFilePath(asset.getFilePath());
							} catch (Exception e1) {
								AutoTagLogger.e(e1);
								returnToCallingActivity(Activity.RESULT_OK);
								return;
							}
							mDeleteAsset.setVisibility(View.GONE);
							// New assets are put into the originating collection straight away, so
							// validation passes without user action. For example, if the screen
							// was opened from collection 42, every asset gets brief 42.
							if (mCollectionId > 0) {
								CollectionBrief collBrief = null;
								for (CollectionBrief c : allCollections) {
									if (c.getId() == mCollectionId) {
										collBrief = c;
										break;
									}
								}
								if (collBrief != null) {
									asset.addCollectionBrief(collBrief);
								}
							}
						}
					}
					// With several assets the label uses the document text and the replace row is
					// hidden. With one asset the label follows its type, and the row is shown only
					// when editing a server file.
					if (sharingContent.getAssets().size() > 1) {
						setReplaceLayout(AssetType.Document);
						checkEditMode(null);
					}
					else if (sharingContent.getAssets().size() == 1) {
						setReplaceLayout(sharingContent.getAssets().get(0).getAssetType());
						checkEditMode(sharingContent.getAssets().get(0));
					}

					// Only collections matching UNLOCKED or USER_OWNED are offered.
					// matchAssetCollections marks the ones already linked before the list is
					// built.
					ArrayList<CollectionBrief> unlockedCollections = Collection
							.filterCollections(allCollections,
									CollectionType.UNLOCKED,
									CollectionType.USER_OWNED);

					matchAssetCollections(unlockedCollections);

					populateAsset(unlockedCollections);
				} catch (Exception error) {
					ToastNotification.alertException(EditAssetActivity.this, error);
				} finally {
					super.onPostExecute(params);
				}
			}
		}.execute();
	}

	protected boolean validateForm() {

		return validateCollections();
	}

	/**
	 * Adds up collection counts across all assets, and the form is valid when the total is above
	 * zero. For example, counts of 0 and 1 give 1, which is valid. It also runs on every selection
	 * change, so deselecting the last collection shows the toast at once.
	 */
	private boolean validateCollections() {

		int selectedCollections = 0;
		for (Asset asset : sharingContent.getAssets()) {
			if (asset != null) {
				selectedCollections += asset.getCollectionsBrief().size();
			}
		}

		boolean isValid = selectedCollections > 0;

		if (!isValid) {
			ToastNotification.showNotification(R.string.toast_select_collection);
		}

		return isValid;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			clearAsset();
			NavigationUtil.navigateBack(EditAssetActivity.this);
		} else if (itemId == R.id.mi_apply) {
			// sIsSaveClicked stays true until validation fails or the size dialog is cancelled,
			// which ignores repeated taps on apply.
			if (sIsSaveClicked == false) {
				sIsSaveClicked = true;
				saveAssetAsync();
			}
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Removes temporary local files when leaving without saving, using only the first asset. A new
	 * audio recording is deleted in NewAssetLoad mode. Image and video files are deleted only when
	 * they sit inside the album directory of mFileHandler. Errors are swallowed.
	 */
	private void clearAsset() {
		Asset asset = sharingContent.getAssets().get(0);
		if (asset != null && asset.getAssetType() == AssetType.Audio && mAssetLoadMode == AssetLoadMode.NewAssetLoad) {
			try {
				File file = new File(asset.getFilePath());
				file.delete();
			}
			catch (Exception e) {

			}
		}
		if (asset != null && (asset.getAssetType() == AssetType.Image || asset.getAssetType() == AssetType.Video)) {
			try {
				String localAssetDir = mFileHandler.getAlbumDir().getAbsolutePath();
				// The prefix check leaves files outside the album directory untouched.
				if (asset.getFilePath().startsWith(localAssetDir)) {
					File assetFile = new File(asset.getFilePath());
					if (assetFile.exists()) {
						boolean deleted = assetFile.delete();
						if (!deleted) {
							AutoTagLogger.d("Can't delete uploaded file");
						}
						else {
							assetFile.deleteOnExit();
						}
					}
					else {
						AutoTagLogger.d("Uploaded file not exists");
					}
				}
			}
			catch (Exception e) {
			}
		}
	}

	/**
	 * Runs the save pipeline. A failed validation clears the guard flag so that apply can be
	 * tapped again.
	 */
	private void saveAssetAsync( ) {
		if (validateForm() == true) {
			validateFileSize(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					saveAssetAsyncTask();
				}
			});
		} else {
				sIsSaveClicked = false;
		}
	}

	/**
	 * Only new assets (id <= 0) with a path are measured. The first file longer than
	 * warn_asset_size bytes opens a confirmation dialog: proceed calls the listener, and cancel
	 * clears the guard flag. If no file is too large, the listener is called directly with a null
	 * dialog.
	 */
	private void validateFileSize(DialogInterface.OnClickListener onClickListener) {
		boolean display = false;
		int warnFileSize = getResources().getInteger(R.integer.warn_asset_size);
		for (Asset asset : sharingContent.getAssets()) {
			final String filePath = asset.getFilePath();
			if (asset.getId() <= 0 && filePath != null) {
				File f = new File(filePath);
				if (f.length() > warnFileSize) display = true;
			}
			if (!display) continue;

			AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
			// The limit is shown in whole megabytes through integer division. For example,
			// 16000000 / 1048576 gives 15.
			dlgAlert.setMessage(String.format(getString(R.string.warn_file_size), warnFileSize / (1024 * 1024)));
			dlgAlert.setPositiveButton(R.string.proceed, onClickListener);
			dlgAlert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					sIsSaveClicked = false;
				}
			});
			dlgAlert.create().show();
			return;
		}
		onClickListener.onClick(null, 0);
	}

    /**
     * One background task runs per asset. Every asset gets the same caption and the name "-".
     * The first task to finish sets the result, shows the toast and navigates.
     */
    private void saveAssetAsyncTask() {
		// Cleared for each save round, so that the first task of this round to finish handles
		// navigation.
		mSaveNavigated = false;
		for (Asset asset : sharingContent.getAssets()) {
			asset.setName("-");
			asset.setDescription(mCaption.getText().toString());
			new ActivityAsyncTask<Asset, Void, AssetBrief>(this) {
				@Override
				protected AssetBrief doInBackground(Asset assetToSave) throws Exception {

					// Defaults to the input, so a plain update without reload returns the same
					// asset.
					Asset addedAsset = assetToSave;
					// An id of 0 marks a new asset. It is added to the cache and then queued for
					// upload.
					if (assetToSave.getId() == 0) {
						getGaTracker().sendEvent("ui_action", "Assets",
								"Add", 0L);

						mSaveToastMessage = getResources().getString(
								R.string.toast_add_asset);
						addedAsset = CachedData.addNewAsset(assetToSave);

						// The login check runs after CachedData.addNewAsset, so a missing user
						// raises the exception before any upload job is queued.
						String login = Settings.getLoggedUserId();
						if (login == null || login.equals("")) {
							throw new UserIsNotLoggedException();
						}

						File file = new File(addedAsset.getFilePath());
						// rename the audio file after its description
						if (addedAsset.getAssetType() == AssetType.Audio) {
							// The description is cut to 32 characters, spaces become underscores,
							// and other non-word characters are dropped; the result then replaces
							// "Infinity" in the file name. For example, "My note #1" becomes
							// "My_note_1", and "Infinity_5.m4a" becomes "My_note_1_5.m4a". A
							// failed rename keeps the old path.
							try {
								String newDescription = addedAsset.getDescription();
								if (newDescription.length() > 32) {
									newDescription = newDescription.substring(0, 32);
								}
								newDescription = newDescription.replace(" ","_").replaceAll("\\W+", "");
								String newName = file.getName().replace("Infinity", newDescription);
								File newFile = new File(file.getParentFile(), newName);
								if (file.renameTo(newFile)) {
									file = newFile;
									addedAsset.setFilePath(newFile.getAbsolutePath());
									addedAsset.setFilePath(newFile.getAbsolutePath());
								}
							}
							catch (Exception e) {

							}
						}

						// The job is queued after the rename, so it carries the final path and its
						// length. It starts in WAITING status.
						mUploadService.addNewJob(new UploadJob(login, addedAsset
								.getAssetType(), addedAsset.getId(), addedAsset
								.getFilePath(), EUploadJobStatus.WAITING, null, 0, file
								.length(), -1));

						switch (addedAsset.getAssetType()) {
						case Document:
							getGaTracker().sendEvent("ui_action", "Assets",
									"Docs Added", 0L);
							break;
						case Image:
							getGaTracker().sendEvent("ui_action", "Assets",
									"Images Added", 0L);
							break;
						case Video:
							getGaTracker().sendEvent("ui_action", "Assets",
									"Videos Added", 0L);
							break;
						case Audio:
							getGaTracker().sendEvent("ui_action", "Assets",
									"Audio Added", 0L);
							break;
						}

						// Only images and videos with a path get a full-size bitmap, which is
						// cached under the new asset's file id and URI.
						if (addedAsset.getAssetType().equals(AssetType.Document) || addedAsset.getAssetType().equals(AssetType.Audio) || addedAsset.getFilePath() == null) {
							// skip
						} else {
							Bitmap bitmap = null;

							if (addedAsset.getAssetType() == AssetType.Image) {
								bitmap = BitmapUtils
										.getCorrectlyOrientedImage(
												EditAssetActivity.this, addedAsset
														.getFilePath(), BitmapUtils.getScreenMaxSize(EditAssetActivity.this));
							}
							else if (addedAsset.getAssetType() == AssetType.Video) {
								bitmap =
										BitmapUtils.cropBitmap(ThumbnailUtils
												.createVideoThumbnail(
														addedAsset
																.getFilePath(), Video.Thumbnails.FULL_SCREEN_KIND));
							}

							if (bitmap != null) {
								ImageCache.putBitmap(bitmap, addedAsset.getFileId(),
										EEntityType.ASSET,
										EItemActiveStateType.ACTIVE,
										EItemSizeType.FULL, addedAsset.getUri());
							}
						}
					} else {
						getGaTracker().sendEvent("ui_action", "Assets",
								"Update", 0L);
						mSaveToastMessage = getResources().getString(
								R.string.toast_edit_asset);
						// The replacement path is applied only in AssetReload mode, and only when
						// one was actually returned.
						if (mAssetLoadMode == AssetLoadMode.AssetReload && mNewAssetFilePath.length() > 0) {
							assetToSave.setFilePath(mNewAssetFilePath);
						}
						CachedData.updateAsset(assetToSave);

						if (mAssetLoadMode == AssetLoadMode.AssetReload) {
							getGaTracker().sendEvent("ui_action", "Assets", "restartUpload", 0L);
							switch (assetToSave.getAssetType()) {
								case Document:
									getGaTracker().sendEvent("ui_action", "Assets",
											"Docs Added", 0L);
									break;
								case Image:
									getGaTracker().sendEvent("ui_action", "Assets",
											"Images Updated", 0L);
									break;
								case Video:
									getGaTracker().sendEvent("ui_action", "Assets",
											"Videos Updated", 0L);
									break;
								case Audio:
									getGaTracker().sendEvent("ui_action", "Assets",
											"Audio Added", 0L);
									break;
							}
							// updateImageAsset supplies the asset carrying the new file id. When
							// it returns null, the task returns null and no upload is queued.
							Asset newAsset = CachedData.updateImageAsset(assetToSave);
							if (newAsset != null) {
								String login = Settings.getLoggedUserId();
								if (login == null || login.equals("")) {
									throw new UserIsNotLoggedException();
								}
								File file = new File(assetToSave.getFilePath());
								mUploadService.addNewJob(new UploadJob(
										login, assetToSave.getAssetType(), assetToSave.getId(),
										assetToSave.getFilePath(), EUploadJobStatus.WAITING, null, 0, file.length(), -1
								));

								if (assetToSave.getAssetType().equals(AssetType.Document) || assetToSave.getAssetType().equals(AssetType.Audio)) {
									// skip
								} else {
									// The full-size bitmap under the old file id is removed before
									// the new image is cached under the new file id.
									ImageCache.deleteBitmap(assetToSave.getFileId(),
											EEntityType.ASSET, EItemActiveStateType.ACTIVE,
											EItemSizeType.FULL);
									if (assetToSave.getFilePath() != null) {
										Bitmap bitmap = null;
										if (assetToSave.getAssetType() == AssetType.Image) {
											bitmap = BitmapUtils
													.getCorrectlyOrientedImage(
															EditAssetActivity.this, assetToSave
																	.getFilePath(), BitmapUtils.getScreenMaxSize(EditAssetActivity.this));
										} else if (assetToSave.getAssetType() == AssetType.Video) {
											bitmap = BitmapUtils
													.cropBitmap(ThumbnailUtils
															.createVideoThumbnail(
																	assetToSave
																			.getFilePath(), Video.Thumbnails.FULL_SCREEN_KIND));
										}
										if (bitmap != null) {
											ImageCache.putBitmap(bitmap,
													newAsset.getFileId(),
													EEntityType.ASSET,
													EItemActiveStateType.ACTIVE,
													EItemSizeType.FULL, "");
										}
									}
								}
								// The saved asset takes the new file id and NEW status, so that
								// callers receive the updated state.
								assetToSave.setFileId(newAsset.getFileId());
								assetToSave.setStatus(EItemActiveStateType.NEW);
								addedAsset = assetToSave;
							} else {
								addedAsset = null;
							}
						}
					}

					return addedAsset;
				}

				@Override
				protected void onPostExecute(AssetBrief savedAsset) {

					super.onPostExecute(savedAsset);

					// Later tasks of the same round return here and leave the result set by the
					// first one.
					if (mSaveNavigated) {
						return;
					}
					mSaveNavigated = true;
					Intent intent = new Intent();
					intent.putExtra("Asset", savedAsset);
					ToastNotification.showNotification(mSaveToastMessage);
					setResult(Activity.RESULT_OK, intent);
					// Shared uploads go to home and the first collection of the first asset. Other
					// flows return to the caller.
					if (isSharing) {
						Asset uploadedAsset = sharingContent.getAssets().get(0);
						goHomeAndCollection(EditAssetActivity.this, uploadedAsset.getCollectionsBrief().get(0).getId());
					}
					else {
						NavigationUtil.navigateBack(EditAssetActivity.this);
					}
				}
			}.execute(asset);

		}
    }

	/**
	 * The caption and thumbnail come from the first asset. The adapter is built once and wrapped
	 * in the list's MergeAdapter, and later calls only swap its data.
	 */
	private void populateAsset(ArrayList<CollectionBrief> collections) {

		mCaption.setText(sharingContent.getAssets().get(0).getDescription());

		setThumbnail();
		if (mAssetLoadMode == AssetLoadMode.DesignateAssetLoad) {
			collections = new ArrayList<>();
		}
		if (mSharedCollectionsListAdapter == null) {
			mSharedCollectionsListAdapter = new CollectionsListAdapter(
					EditAssetActivity.this, collections, EListType.SELECTABLE, mSharedCollectionsListView,
					new IListItemClickedListener<CollectionBrief>() {

						@Override
						public void onOpen(CollectionBrief collection) {
							// skip
						}

						@Override
						public void onDeleted(CollectionBrief collection) {
							// skip
						}

						@Override
						public void onCopied(CollectionBrief collection) {
							// skip
						}

						@Override
						public void onSelectionChanged(CollectionBrief collection,
								boolean isSelected) {

							// Every selection change applies to all assets, so they always share
							// the same collections. Validation reruns after each change.
							if (isSelected) {
								for (Asset asset : sharingContent.getAssets()) {
									asset.addCollectionBrief(collection);
								}
								validateCollections();
							} else {
								for (Asset asset : sharingContent.getAssets()) {
									asset.removeCollection(collection.getId());
								}
								validateCollections();
							}
						}
					});

			MergeAdapter adapter = mSharedCollectionsListView.getNewMergeAdapter();
			adapter.addAdapter(mSharedCollectionsListAdapter);
			mSharedCollectionsListView.setMergeAdapter(adapter);
		} else {
			mSharedCollectionsListAdapter.changeData(collections);
		}
	}

	/**
	 * The thumbnail path falls back in this order: the replacement path, then the asset path.
	 * Documents and audio use fixed icons. When no bitmap results, because the path is empty or
	 * decoding throws, LoadingLayout instead loads the cached THUMB image keyed by the asset's
	 * file id.
	 */
	private void setThumbnail() {
		Bitmap bitmap = null;
		final Asset editedAsset = sharingContent.getAssets().get(0);
		String filePath = "";
		if (editedAsset.getFilePath() != null) {
			filePath = editedAsset.getFilePath();
		}
		if (mNewAssetFilePath != null && mNewAssetFilePath.length() > 0) {
			filePath = mNewAssetFilePath;
		}
			if (filePath != null && filePath.length() > 0) {
				try {
				switch (editedAsset.getAssetType()) {
				case Document:
					bitmap = BitmapUtils.cropBitmap(
							BitmapFactory.decodeResource(getResources(),
									R.drawable.icon_document_onlist));
					break;
				case Image:
					bitmap = BitmapUtils.getCorrectlyOrientedImage(
							EditAssetActivity.this, filePath, 110);
					break;
				case Video:
					bitmap = BitmapUtils.cropBitmap(ThumbnailUtils
							.createVideoThumbnail(filePath,
									Video.Thumbnails.MINI_KIND));
					break;
				case Audio:
					bitmap = BitmapUtils.cropBitmap(
							BitmapFactory.decodeResource(getResources(),
									R.drawable.icon_audio_onlist));
					break;
				}
			}
			catch (Exception e) {

			}
		}

		if (bitmap == null) {
			// Both callbacks pair the bitmap with the file id. Only getBitmap also passes the
			// thumbnail URI to ImageCache.
			mImage.setBitmap(new LoadingLayout.IBitmapSource() {

				@Override
				public org.javatuples.Pair<Long, Bitmap> getBitmap() throws Exception {

					return new org.javatuples.Pair<Long, Bitmap>(editedAsset.getFileId(),
							ImageCache.getBitmap(editedAsset.getFileId(),
									editedAsset.getId(),
									editedAsset.getAssetType(), EEntityType.ASSET,
									EItemActiveStateType
									.fromString(editedAsset.getStatus()),
									EItemSizeType.THUMB, editedAsset.getThumbnailUri(), -1, -1));
				}

				@Override
				public org.javatuples.Pair<Long, Bitmap> tryGetBitmap() throws Exception {

					return new org.javatuples.Pair<Long, Bitmap>(editedAsset.getFileId(),
							ImageCache.tryGetBitmap(editedAsset.getFileId(),
									editedAsset.getId(),
									editedAsset.getAssetType(), EEntityType.ASSET,
									EItemActiveStateType
									.fromString(editedAsset.getStatus()),
									EItemSizeType.THUMB, -1, -1));
				}
			});
		} else {
			mImage.setBitmap(bitmap);
		}
	}

	/**
	 * Replacement is allowed for a single asset only. Documents open CameraAssetActivity's
	 * document browser, and other types open the source dialog in AssetReload mode. The result
	 * returns through onActivityResult.
	 */
	public void onChangeImageClick(View sender) {
		if (sharingContent.getAssets().size() == 1) {
			Asset editedAsset = sharingContent.getAssets().get(0);
			if (editedAsset.getAssetType() == AssetType.Document) {
				Intent intent = CameraAssetActivity.createBrowseForDocumentIntent(this, AssetLoadMode.AssetReload, mCollectionId);
				NavigationUtil.navigateToActivityForResult(this, intent,
						Globals.CAMERA_ASSET_ACTIVITY);
			}
			else {
				new SelectImageSourceDialog(this, editedAsset.getAssetType(), AssetLoadMode.AssetReload, mCollectionId, new IDialogListener() {
					@Override
					public void dialogPositive() {

					}

					@Override
					public void dialogNegative() {

					}
				}, editedAsset.getId()).tryShow();
			}
		}
		else {
			ToastNotification.showNotification(R.string.action_not_allowed_for_many_assets);
		}
	}

	public void onQuestionButtonClick(View sender) {

	}

	@Override
	protected boolean showBackButtonInActionBar() {

		return true;
	}

	@Override
	protected boolean showRightButtonInActionBar() {

		return true;
	}

	/**
	 * Static guard against a double save, shared by all instances. Apply sets it; onCreate, failed
	 * validation and the cancel button in the size dialog clear it.
	 */
	public static boolean sIsSaveClicked = false;

	@Override
	public void onBackPressed() {
		// Deletes the same temporary files as the home button before the default back handling.
		clearAsset();
		super.onBackPressed();
	}

	/**
	 * Marks as selected each offered collection that the first asset already belongs to, so the
	 * list opens with those entries checked, including the originating collection added during
	 * loading.
	 */
	private void matchAssetCollections(ArrayList<CollectionBrief> unlockedCollections) {
		Asset editedAsset = sharingContent.getAssets().get(0);
		ArrayList<CollectionBrief> collections = editedAsset.getCollectionsBrief();
		for (CollectionBrief assetCollection : collections) {
			for (CollectionBrief collection : unlockedCollections) {
				if (assetCollection.getId() == collection.getId()) {
					collection.setSelected(true);
				}
			}
		}
	}

}
