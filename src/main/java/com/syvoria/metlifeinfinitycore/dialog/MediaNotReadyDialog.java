/*
 * Shows a waiting dialog for one asset and, once shown, polls the asset's cached state in the
 * background until it reports final. When that happens the dialog closes and the optional
 * IMediaReadyListener receives the asset. Closing the dialog cancels the poll, and a failure while
 * polling closes the dialog and shows the exception as a toast. Polling starts only from tryShow,
 * so constructing the dialog does no background work.
 */
package com.syvoria.metlifeinfinitycore.dialog;

import android.os.AsyncTask;
import android.view.View;

import com.syvoria.android.ToastNotification;
import com.syvoria.metlifeinfinitycore.ActivityBase;
import com.syvoria.metlifeinfinitycore.R;
import com.syvoria.metlifeinfinitycore.cache.CachedData;
import com.syvoria.metlifeinfinitycore.common.AssetBrief;
import com.syvoria.metlifeinfinitycore.common.interfaces.IMediaReadyListener;

public class MediaNotReadyDialog extends DialogBase
{
	private ActivityBase mActivity;
	private AsyncTask<Long, Void, AssetBrief> mMediaCheckingTask;
	private long mAssetId;
	private IMediaReadyListener mMediaReadyListener;

	/**
	 * Reached from onPostExecute when the task was not cancelled, and the listener gets whatever
	 * the background loop returned.
	 */
	protected void onVideoReady(final AssetBrief assetBrief)
	{
		mActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				tryDismiss();
			}
		});

		if (mMediaReadyListener != null)
		{
			mMediaReadyListener.ready(assetBrief);
		}
	}

	public void setMediaReadyListener(IMediaReadyListener mediaReadyListener)
	{
		mMediaReadyListener = mediaReadyListener;
	}

	public MediaNotReadyDialog(final ActivityBase activity, long assetId)
	{
		super(activity, R.layout.dialog_media_not_ready);

		mActivity = activity;
		mAssetId = assetId;

		View closeButton = getView().findViewById(R.id.close_button);
		closeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				tryDismiss();
			}
		});
	}

	@Override
	public void tryShow()
	{
		super.tryShow();

		// Each call starts a new polling task and overwrites the stored reference to the previous
		// one.
		startMediaCheckingThread(mAssetId);
	}

	@Override
	public void tryDismiss()
	{
		if (mMediaCheckingTask != null && !mMediaCheckingTask.isCancelled())
		{
			// cancel(false) does not interrupt the thread, so a loop sleeping in its 10-second
			// wait notices the cancellation only when it wakes and checks isCancelled.
			mMediaCheckingTask.cancel(false);
		}

		super.tryDismiss();
	}

	private void startMediaCheckingThread(long assetId)
	{
		mMediaCheckingTask = new AsyncTask<Long, Void, AssetBrief>()
		{
			@Override
			protected AssetBrief doInBackground(Long... params)
			{
				AssetBrief assetBrief = null;

				// poll until the asset is final or the task is cancelled
				while (true)
				{
					boolean cancelled = isCancelled();

					try
					{
						if (cancelled)
						{
							assetBrief = null;
							break;
						}

						assetBrief = CachedData.getAssetById(params[0]);

						// A null result from getAssetById throws here and is caught below, which
						// ends the poll with a null result and an error toast.
						if (assetBrief.isFinal())
						{
							break;
						}

						Thread.sleep(10000);
					}
					catch (Exception exp)
					{
						onException(exp);
						assetBrief = null;
						break;
					}
				}

				return assetBrief;
			}

			@Override
			protected void onPostExecute(final AssetBrief assetBrief)
			{
				super.onPostExecute(assetBrief);

				if (!isCancelled())
				{
					onVideoReady(assetBrief);
				}
			}
		};

		mMediaCheckingTask.execute(assetId);
	}

	private void onException(final Exception ex)
	{
		mActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				tryDismiss();
				ToastNotification.alertException(mActivity, ex);
			}
		});
	}
}
