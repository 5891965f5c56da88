/*
 * Shows live upload jobs. When the upload service connects, the activity subscribes for job
 * updates and starts a background load of all active jobs into mUploadJobs. Per-job change events
 * then edit that shared list in place on the UI thread. The empty text and the list swap
 * visibility depending on whether any jobs remain. Pausing unsubscribes and cancels the load, and
 * row buttons cancel or retry the job stored in the clicked view's tag.
 */
package com.syvoria.metlifeinfinitycore;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.syvoria.metlifeinfinitycore.adapter.UploadsListAdapter;
import com.syvoria.metlifeinfinitycore.background.ActivityAsyncTask;
import com.syvoria.metlifeinfinitycore.background.service.EUploadJobStatus;
import com.syvoria.metlifeinfinitycore.background.service.IUploadListener;
import com.syvoria.metlifeinfinitycore.cache.loader.ImageLoader;
import com.syvoria.metlifeinfinitycore.common.AssetController;
import com.syvoria.metlifeinfinitycore.common.AutoTagLogger;
import com.syvoria.metlifeinfinitycore.common.UploadJob;
import com.syvoria.metlifeinfinitycore.control.FontTextView;

import java.util.ArrayList;

public class UploadsActivity extends ActionBarActivityBase implements IUploadListener {

	FontTextView mEmptyText;
	ListView mUploadsList;

	/**
	 * Set from the "CloseAfterAll" extra. When true, the screen finishes as soon as the last
	 * listed job disappears.
	 */
	private boolean mCloseAfter = false;

	private UploadsListAdapter mListAdapter;
	private ArrayList<UploadJob> mUploadJobs;
	private ImageLoader mImageLoader;

	/**
	 * Kept so onPause can cancel a load that is still running.
	 */
	private ActivityAsyncTask mCurrentTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_view_uploads);

		mEmptyText = (FontTextView) findViewById(R.id.empty_text);
		mUploadsList = (ListView) findViewById(R.id.uploads_list);

		mImageLoader = new ImageLoader(this, R.drawable.icon_camera_onlist, R.drawable.icon_document_onlist, R.drawable.icon_video_onlist, R.drawable.icon_audio_onlist);
		mUploadJobs = new ArrayList<UploadJob>();

		mListAdapter = new UploadsListAdapter(this, R.layout.listitem_uploadjob, mUploadJobs, mImageLoader);

		mUploadsList.setAdapter(mListAdapter);

		mCloseAfter = getIntent().getBooleanExtra("CloseAfterAll", false);
	}

	@Override
	void onUploadServiceConnected() {
		super.onUploadServiceConnected();
		mUploadService.subscribe(this);

		mCurrentTask = getLoadTask();
		mCurrentTask.execute((Void) null);
	}

	@Override
	protected void onPause() {
		if (mUploadService != null) {
			mUploadService.unsubscribe(this);
		}

		if (mCurrentTask != null) {
			mCurrentTask.cancel(true);
		}

		super.onPause();
	}

	private ActivityAsyncTask getLoadTask() {
		return new ActivityAsyncTask<Void, Void, ArrayList<UploadJob>>(this) {

			@Override
			protected ArrayList<UploadJob> doInBackground(Void unused) throws Exception {

				// A pending refresh flag is cleared first, and error-state jobs are updated before
				// the active jobs are read.
				if (mLocaleUtil.getRefreshDatabaseFlag()) {
					mLocaleUtil.setRefreshDatabaseFlag(false);
					mUploadService.updateErrorFileJobs();
				}

				return mUploadService.getAllActiveJobs();
			}

			@Override
			protected void onPostExecute(ArrayList<UploadJob> result) {
				super.onPostExecute(result);

				// A null or empty result shows the empty text. Otherwise the shared list is
				// refilled, and a new adapter is bound to it.
				if (result == null || result.isEmpty()) {
					mEmptyText.setVisibility(View.VISIBLE);
					mUploadsList.setVisibility(View.GONE);
				} else {
					mUploadsList.setVisibility(View.VISIBLE);

					mUploadJobs.clear();

					for (UploadJob uploadJob : result) {
						mUploadJobs.add(uploadJob);
					}

					mListAdapter = new UploadsListAdapter(UploadsActivity.this, R.layout.listitem_uploadjob, mUploadJobs, mImageLoader);

					mUploadsList.setAdapter(mListAdapter);
				}

			}
		};
	}

	@Override
	protected int getActivityMenu() {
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
	public void onUploadJobChanged(final UploadJob job) {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				boolean found = false;
				int indexToRemove = -1;

				// Recorded before the change so that finishing only happens when the list goes
				// from non-empty to empty.
				int startUploadsJobsCount = mUploadJobs.size();

				for (UploadJob localJob : mUploadJobs) {
					if (localJob.getId() == job.getId()) {

						if (job.getStatus() == EUploadJobStatus.DONE || job.getStatus() == EUploadJobStatus.REMOVED) {
							found = true;
							mUploadJobs.remove(localJob);
						} else {
							found = true;
							// The new job is inserted at the old entry's index, which shifts the
							// old entry one place right. For example, updating id 2 in [1,2,3]
							// gives [1,2new,2old,3]; removing index+1 after the loop yields
							// [1,2new,3].
							indexToRemove = mUploadJobs.indexOf(localJob);
							mUploadJobs.add(indexToRemove, job);
						}
						// Leaving the loop right after changing the list keeps the for-each
						// iterator from running over the modified list.
						break;
					}
				}

				// The updated job was inserted before the old one; drop the old entry.
				if (indexToRemove >= 0)
					mUploadJobs.remove(indexToRemove + 1);

				if (!found) {
					mUploadJobs.add(job);
				}

				if (mUploadJobs == null || mUploadJobs.isEmpty()) {
					mEmptyText.setVisibility(View.VISIBLE);
					mUploadsList.setVisibility(View.GONE);

					// With CloseAfterAll set, going from one job to none, for example when the
					// last upload is DONE, closes the screen.
					if (startUploadsJobsCount > 0 && mCloseAfter)
						finish();
				} else {
					mEmptyText.setVisibility(View.GONE);
					mUploadsList.setVisibility(View.VISIBLE);
				}

				mListAdapter.notifyDataSetChanged();
			}
		});
	}

	public static Intent createOpeningIntent(Context ctx, boolean closeAfterAllUploaded) {
		Intent intent = new Intent(ctx, UploadsActivity.class);

		Bundle extras = new Bundle();
		extras.putBoolean("CloseAfterAll", closeAfterAllUploaded);
		intent.putExtras(extras);

		return intent;
	}

	public void onCancelButtonClicked(View v) {
		UploadJob job = (UploadJob) v.getTag();
		// The tag is cleared first, so a repeated tap on the same button finds no job and does
		// nothing.
		v.setTag(null);

		if (job != null) {
			try {
				// The asset is deleted locally before the service cancels the job. A failure in
				// either step is only logged.
				AssetController.deleteAssetFromSystem(this, job.getAssetId());
				mUploadService.cancelJob(job.getId());
			} catch (Exception ex) {
				AutoTagLogger.w("Problem cancelling upload job", ex);
			}
		}
	}

	public void onRetryButtonClicked(View v) {
		UploadJob job = (UploadJob) v.getTag();

		if (job != null) {
			try {
				// Unlike cancel, retry leaves the tag in place, so the button can be used again.
				mUploadService.retryJob(job.getId());
			} catch (Exception ex) {
				AutoTagLogger.w("Problem retrying upload job", ex);
			}
		}
	}

	@Override
	public void onDestroy() {
		// Stops the loader's worker thread, which would otherwise outlive the activity.
		mImageLoader.stopThread();
		super.onDestroy();
	}
}
