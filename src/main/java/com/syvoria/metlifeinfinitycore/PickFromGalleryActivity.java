/*
 * Shows gallery images or videos in a grid, chosen by the requested asset type, and lets the user
 * tick items. The picked URIs are either returned to the caller or sent to a bulk-add task. A
 * cursor loader delivers data to onLoadFinished, which wraps the cursor in a
 * PhotoGridCursorAdapter backed by the app's own thumbnail ImageLoader. Selection lives in the
 * adapter's tick set. Multi-select is allowed only in NewAssetLoad mode. The loader's background
 * thread is stopped in onDestroy.
 */
package com.syvoria.metlifeinfinitycore;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.syvoria.android.ToastNotification;
import com.syvoria.metlifeinfinitycore.adapter.PhotoGridCursorAdapter;
import com.syvoria.metlifeinfinitycore.asynctask.BulkAddNewAssetsTask;
import com.syvoria.metlifeinfinitycore.cache.loader.ImageLoader;
import com.syvoria.metlifeinfinitycore.enums.AssetLoadMode;
import com.syvoria.metlifeinfinitycore.enums.AssetType;
import com.syvoria.metlifeinfinitycore.loader.GalleryImagesLoader;
import com.syvoria.utilities.NavigationUtil;
import org.javatuples.Triplet;

import java.util.ArrayList;

public class PickFromGalleryActivity extends ActionBarActivityBase implements
		LoaderManager.LoaderCallbacks<Cursor> {

	private PhotoGridCursorAdapter mGridAdapter;
	/**
	 * The app's cache ImageLoader, not the Universal Image Loader set up in the Application; it
	 * owns a thread that onDestroy stops.
	 */
	private ImageLoader mImageLoader;

	GridView mImagesGrid;
	ProgressBar mProgressBar;
	
	private AssetLoadMode mAssetLoadMode;
	private AssetType mAssetType;
	private long mCollectionId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pick_from_gallery);
		
		mImagesGrid = (GridView) findViewById(R.id.images_grid);
		mProgressBar = (ProgressBar) findViewById(R.id.progress);
		// Passes four drawables (camera, document, video, audio icons) to the loader.
		mImageLoader = new ImageLoader(this, R.drawable.icon_camera_onlist,
				R.drawable.icon_document_onlist,
				R.drawable.icon_video_onlist,
				R.drawable.icon_audio_onlist);
		
		// Both enum extras must be present as enum names, as createOpeningIntent writes them, or
		// valueOf throws.
		mAssetLoadMode = AssetLoadMode.valueOf(getIntent().getStringExtra("AssetLoadMode"));
		mAssetType = AssetType.valueOf(getIntent().getStringExtra("AssetType"));
		// Defaults to 0 when the opening intent carries no "CollectionId".
		mCollectionId = getIntent().getLongExtra("CollectionId", 0);
		setActivityTitle();
		getSupportLoaderManager().initLoader(0, null, this);
	}

	private void setActivityTitle() {
		// Only Image and Video get a custom title; other asset types keep the default.
		if (mAssetType == AssetType.Image)
			setTitle(getResources().getString(R.string.add_photos_formatter));
		else if (mAssetType == AssetType.Video)
			setTitle(getResources().getString(R.string.add_videos_formatter));
		
	}

	@Override
	protected int getActivityMenu() {
		return R.menu.activity_apply;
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
	 * Keys must match those read in onCreate.
	 */
	public static Intent createOpeningIntent(Context context, AssetType assetType, AssetLoadMode assetLoadMode, long collectionId) {
		Intent intent = new Intent(context, PickFromGalleryActivity.class);
		intent.putExtra("AssetType", assetType.toString());
		intent.putExtra("AssetLoadMode", assetLoadMode.toString());
		intent.putExtra("CollectionId", collectionId);
		return intent;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			NavigationUtil.navigateBack(this);
		} else if (itemId == R.id.mi_apply) {
			if (validatePickedItem()) {
				returnResultOrAddAssets();	
			}
		}
		return super.onOptionsItemSelected(item);
	}

	private void returnResultOrAddAssets() {
		// Same rule as the audio picker: with NewAssetLoad and 4 selected items the bulk task
		// runs, while a single item or any other mode returns "FilePaths".
		if (mAssetLoadMode == AssetLoadMode.NewAssetLoad && mGridAdapter.getSelectedFilePaths().size() != 1) {
			BulkAddNewAssetsTask task = new BulkAddNewAssetsTask(this);
			task.execute(new Triplet<Long, ArrayList<String>, AssetType>(mCollectionId, mGridAdapter.getSelectedFilePaths(), mAssetType));
		} else {
			Intent returnIntent = new Intent();
			returnIntent.putStringArrayListExtra("FilePaths",mGridAdapter.getSelectedFilePaths());
			setResult(RESULT_OK, returnIntent);
			finish();
		}
	}
	
	private boolean validatePickedItem() {
		// Covers Apply tapped before the cursor arrived, when mGridAdapter is still null.
		if (mGridAdapter != null && mGridAdapter.hasSelectedItems())
			return true;
		else {
			ToastNotification.showNotification(R.string.select_gallery_item_warning);
			return false;
		}
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// The loader's query depends on mAssetType, so the grid lists only that kind of media.
		return new GalleryImagesLoader(this, mAssetType);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Rebuilt on every delivery, which clears any earlier selection.
		mGridAdapter = new PhotoGridCursorAdapter(this, data, mImageLoader, mAssetType);
		mImagesGrid.setAdapter(mGridAdapter);

		// Toggle selection on item click
		mImagesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// The adapter's item is an absolute URI string, used directly as the selection
				// key.
				String absoluteUri = mGridAdapter.getItem(position);
				if (mGridAdapter.tick.contains(absoluteUri)) {
					mGridAdapter.tick.remove(absoluteUri);
				} else {
					// Outside NewAssetLoad, ticking clears previous picks so at most one stays
					// selected.
					if (mAssetLoadMode != AssetLoadMode.NewAssetLoad) {
						mGridAdapter.tick.clear();
					}
					mGridAdapter.tick.add(absoluteUri);
				}
				mGridAdapter.notifyDataSetChanged();
			}
		});
		
		mProgressBar.setVisibility(View.GONE);
		mImagesGrid.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {	
	}
	
	@Override
	public void onDestroy() {
		// Stops the loader's thread before the activity is torn down.
		mImageLoader.stopThread();
		super.onDestroy();
	}
}
