/*
 * Shows the audio files found in the music directory and lets the user tick some, previewing each
 * with one shared MediaPlayer. The picked paths are then either returned to the caller or handed
 * to a bulk-add task. A loader delivers the list to onLoadFinished, which builds the adapter. The
 * adapter's tick set of absolute paths is shared by the click listener, getView and the result
 * methods. Play and stop buttons carry their AudioFile as a tag, and their handlers share mPlayer
 * and flip each file's isPlaying flag, which getView reads to swap the buttons.
 */
package com.syvoria.metlifeinfinitycore;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.inject.Inject;
import com.syvoria.android.ToastNotification;
import com.syvoria.metlifeinfinitycore.asynctask.BulkAddNewAssetsTask;
import com.syvoria.metlifeinfinitycore.common.AutoTagLogger;
import com.syvoria.metlifeinfinitycore.common.interfaces.IFileHandler;
import com.syvoria.metlifeinfinitycore.enums.AssetLoadMode;
import com.syvoria.metlifeinfinitycore.enums.AssetType;
import com.syvoria.metlifeinfinitycore.loader.AudioFile;
import com.syvoria.metlifeinfinitycore.loader.AudioFilesLoader;
import com.syvoria.utilities.NavigationUtil;
import com.syvoria.utilities.ViewHolder;
import org.javatuples.Triplet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class PickAudioFileActivity extends ActionBarActivityBase implements
		LoaderManager.LoaderCallbacks<List<AudioFile>> {

	/**
	 * Same list instance the adapter shows; playback code mutates its isPlaying flags in place.
	 */
	private List<AudioFile> mAudioFiles;

	private ListView mList;
	private ProgressBar mProgressBar;
	private AudioFileAdapter mListAdapter;

	private AssetLoadMode mAssetLoadMode;
	/**
	 * Defaults to 0 when the opening intent carries no "CollectionId".
	 */
	private long mCollectionId;

	@Inject
	IFileHandler mFileHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pick_audio_recording);

		mList = (ListView) findViewById(R.id.main_list);
		mProgressBar = (ProgressBar) findViewById(R.id.progress);
		
		// Requires the "AssetLoadMode" extra holding an enum name, as createOpeningIntent writes
		// it; Enum.valueOf throws on null or an unknown name.
		mAssetLoadMode = AssetLoadMode.valueOf(getIntent().getStringExtra(
				"AssetLoadMode"));
		mCollectionId = getIntent().getLongExtra("CollectionId", 0);
		// Loader id 0; the list arrives asynchronously in onLoadFinished, and until then
		// mListAdapter is null.
		getSupportLoaderManager().initLoader(0, null, this);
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
	 * Extra keys here must match those read in onCreate; the enum travels as its name string.
	 */
	public static Intent createOpeningIntent(Context context,
			AssetLoadMode assetLoadMode, long collectionId) {
		Intent intent = new Intent(context, PickAudioFileActivity.class);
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
			if (validatePickedItem())
				returnResult();
		}
		return super.onOptionsItemSelected(item);
	}

	private void returnResult() {
		// Selection size is at least 1 after validation. With NewAssetLoad and 3 ticked files the
		// bulk task runs, while with 1 file, or in any other mode, the paths go back as
		// "FilePaths" and the activity finishes.
		if (mAssetLoadMode == AssetLoadMode.NewAssetLoad
				&& mListAdapter.getSelectedFilePaths().size() != 1) {
			BulkAddNewAssetsTask task = new BulkAddNewAssetsTask(this);
			task.execute(new Triplet<Long, ArrayList<String>, AssetType>(
					mCollectionId, mListAdapter.getSelectedFilePaths(),
					AssetType.Audio));
		} else {
			Intent returnIntent = new Intent();
			returnIntent.putStringArrayListExtra("FilePaths",
					mListAdapter.getSelectedFilePaths());
			setResult(RESULT_OK, returnIntent);
			finish();
		}
	}

	private boolean validatePickedItem() {
		// Also covers Apply tapped before the loader finished, when the adapter does not exist
		// yet.
		if (mListAdapter != null && mListAdapter.hasSelectedItems())
			return true;
		else {
			ToastNotification
					.showNotification(R.string.select_gallery_item_warning);
			return false;
		}
	}

	@Override
	public Loader<List<AudioFile>> onCreateLoader(int id, Bundle args) {
		// Uses the application context for the music directory lookup so the path does not depend
		// on this activity instance.
		return new AudioFilesLoader(this, mFileHandler.getMusicDir(this
				.getApplicationContext()));
	}

	@Override
	public void onLoadFinished(Loader<List<AudioFile>> loader, List<AudioFile> data) {
		mAudioFiles = data;
		// A fresh adapter on every delivery means any earlier ticks are dropped.
		mListAdapter = new AudioFileAdapter(this,
				R.layout.listitem_audio_file, data);
		mList.setAdapter(mListAdapter);

		// Toggle selection on item click
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				AudioFile file = mListAdapter.getItem(position);

				// Selection is keyed by absolute path. Tapping a ticked file unticks it. Outside
				// NewAssetLoad the set is cleared first, so only one file can be ticked.
				if (mListAdapter.tick.contains(file.file.getAbsolutePath())) {
					mListAdapter.tick.remove(file.file.getAbsolutePath());
				} else {
					if (mAssetLoadMode != AssetLoadMode.NewAssetLoad) {
						mListAdapter.tick.clear();
					}
					mListAdapter.tick.add(file.file.getAbsolutePath());
				}

				mListAdapter.notifyDataSetChanged();
			}
		});

		// The list stays hidden behind the progress bar until the first load completes.
		mProgressBar.setVisibility(View.GONE);
		mList.setVisibility(View.VISIBLE);
	}

	@Override
	public void onLoaderReset(Loader<List<AudioFile>> loader) {
	}

	/**
	 * Holds the loaded list and the set of ticked absolute paths; both are public so the activity
	 * edits the selection directly and then calls notifyDataSetChanged.
	 */
	private class AudioFileAdapter extends ArrayAdapter<AudioFile> {
		public List<AudioFile> data;
		public HashSet<String> tick;

		public AudioFileAdapter(Context context, int textViewResourceId,
				List<AudioFile> objects) {
			super(context, textViewResourceId, objects);
			data = objects;
			tick = new HashSet<String>();
		}

		@Override
		public AudioFile getItem(int position) {
			// Reads the stored list directly, so positions match the click listener's
			// getItem(position).
			return data.get(position);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View itemView = convertView;
			// Reuses the recycled row when given and inflates only when none is available.
			if (itemView == null) {
				itemView = getLayoutInflater().inflate(
						R.layout.listitem_audio_file, null);
			}

			AudioFile file = data.get(position);
			TextView nameView = ViewHolder.get(itemView,
					R.id.pfg_asset_name);
			TextView infoView = ViewHolder.get(itemView,
					R.id.pfg_asset_info);
			nameView.setText(file.name);
			// Files without a recording time hide the info line entirely (GONE).
			if (file.recordedAt != null) {
				infoView.setText(file.recordedAt);
				infoView.setVisibility(View.VISIBLE);
			} else {
				infoView.setVisibility(View.GONE);
			}

			ImageView imageViewThumb = ViewHolder.get(itemView,
					R.id.pfg_asset_image);
			imageViewThumb.setImageResource(R.drawable.icon_audio_onlist);

			ImageView imageViewTick = ViewHolder.get(itemView,
					R.id.pfg_image_tick);
			if (tick.contains(file.file.getAbsolutePath())) {
				imageViewTick.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE rather than GONE keeps row layout stable whether or not the tick
				// shows.
				imageViewTick.setVisibility(View.INVISIBLE);
			}

			Button playBtn = ViewHolder.get(itemView,
					R.id.pfg_asset_play);
			Button stopBtn = ViewHolder.get(itemView,
					R.id.pfg_asset_stop);
			// The tag lets onPlayButtonClicked and onCancelButtonClicked find which file the
			// pressed button belongs to.
			playBtn.setTag(file);
			stopBtn.setTag(file);
			playBtn.setVisibility(file.isPlaying ? View.GONE : View.VISIBLE);
			stopBtn.setVisibility(file.isPlaying ? View.VISIBLE : View.GONE);

			return itemView;
		}

		public ArrayList<String> getSelectedFilePaths() {
			// Copies from a HashSet, so the order of the paths is not the order the user ticked
			// them.
			ArrayList<String> selectedFiles = new ArrayList<String>();
			Iterator<String> itr = tick.iterator();
			while (itr.hasNext())
				selectedFiles.add(itr.next());
			return selectedFiles;
		}

		public boolean hasSelectedItems() {
			return tick.size() > 0;
		}
	}

	/**
	 * Single player shared by all rows; null means nothing is playing.
	 */
	private MediaPlayer mPlayer = null;
	final Handler handler = new Handler();

	@Override
	public void onPause() {
		super.onPause();
		// Leaving the screen frees the player and resets every row's play state.
		releasePlayer();
	}

	private void releasePlayer() {
		handler.removeCallbacksAndMessages(null);
		// mAudioFiles and mListAdapter are set whenever a player exists, because playback can
		// start only from a row the adapter built.
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
			for (AudioFile file : mAudioFiles)
				file.isPlaying = false;
			mListAdapter.notifyDataSetChanged();
		}
	}

	private void onPlay(AudioFile audioFile, boolean start) {
		// Chooses between start and stop from the flag.
		if (start) {
			startPlaying(audioFile);
		} else {
			stopPlaying(audioFile);
		}
	}

	private void startPlaying(final AudioFile audioFile) {
		// Stops any other file still flagged as playing; stopPlaying releases the shared player,
		// so the old playback ends before a new one is created.
		for (AudioFile file : mAudioFiles) {
			if (file.isPlaying
					&& !file.file.getAbsolutePath().equals(
							audioFile.file.getAbsolutePath()))
				stopPlaying(file);
		}

		mPlayer = new MediaPlayer();
		try {
			mPlayer.setDataSource(audioFile.file.getAbsolutePath());
			// prepare() runs synchronously on the UI thread. On IOException the player is released
			// and cleared, and no isPlaying flag is set.
			mPlayer.prepare();
			// When the file ends naturally, the row switches back to its play button through
			// stopPlaying.
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					PickAudioFileActivity.this.stopPlaying(audioFile);
				}
			});

			audioFile.isPlaying = true;
			mPlayer.start();
			mListAdapter.notifyDataSetChanged();
		} catch (IOException e) {
			AutoTagLogger.e("prepare() failed");
			mPlayer.release();
			mPlayer = null;
		}
	}

	private void stopPlaying(AudioFile audioFile) {
		// Does nothing without an active player, and clears the flag only for the file passed in.
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
			handler.removeCallbacksAndMessages(null);

			audioFile.isPlaying = false;
			mListAdapter.notifyDataSetChanged();
		}
	}

	public void onPlayButtonClicked(View v) {
		// Expects a view tagged with an AudioFile by getView; untagged views are ignored.
		if (v.getTag() != null) {
			AudioFile audioFile = (AudioFile) v.getTag();
			startPlaying(audioFile);
		}
	}

	public void onCancelButtonClicked(View v) {
		if (v.getTag() != null) {
			AudioFile audioFile = (AudioFile) v.getTag();
			stopPlaying(audioFile);
		}
	}
}
