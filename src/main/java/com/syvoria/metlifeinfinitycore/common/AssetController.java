/*
 * Static helpers for asset actions started from an activity. One checks whether an upload job for
 * an asset is still active. The others delete an asset either from the whole system or from a
 * single collection. Deletions run as ActivityAsyncTask background work against CachedData, and
 * deleteAsset first shows a choice dialog on the UI thread. Each delete path sends a tracking
 * event through the activity's tracker, and any completion callback is posted back to the UI
 * thread.
 */
package com.syvoria.metlifeinfinitycore.common;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.syvoria.metlifeinfinitycore.ActivityBase;
import com.syvoria.metlifeinfinitycore.R;
import com.syvoria.metlifeinfinitycore.background.ActivityAsyncTask;
import com.syvoria.metlifeinfinitycore.background.service.EUploadJobStatus;
import com.syvoria.metlifeinfinitycore.background.service.UploadService;
import com.syvoria.metlifeinfinitycore.cache.CachedData;

public class AssetController {
	/**
	 * Returns true when the service has a job for the asset whose status is anything but
	 * ERROR_FILE. A null job gives false, as does any exception, which is logged. For example, a
	 * job in ERROR_FILE gives false.
	 */
	public static boolean isUploadInProgress(UploadService uploadService, Long assetId)
	{
		boolean isUploadInProgress = false;
		try
		{
			UploadJob job = uploadService.getJob(assetId);
			if (job != null  && !job.getStatus().equals(EUploadJobStatus.ERROR_FILE))
			{
				isUploadInProgress = true;
			}
			
		}
		catch (Exception ex)
		{
			AutoTagLogger.e(ex);
		}
		return isUploadInProgress;
	}
	
	public static void deleteAssetFromSystem(final ActivityBase currentActivity, final Long assetId)
	{
		new ActivityAsyncTask<Void, Void, Void>(currentActivity)  {
			@Override
			protected Void doInBackground(Void param) throws Exception
			{
				CachedData.deleteAssetFromSystem(assetId, true);
                // Sent only after the deletion returns without throwing.
                currentActivity.getGaTracker().sendEvent("ui_action", "Assets", "Delete From System", 0L);
				return null;
			}
		}.execute(new Void[]{});
	}
	
	public static void deleteAsset(final ActivityBase currentActivity, final AssetBrief asset, final long collectionId, final Runnable deletionComplete)
	{
		// The dialog must be built on the UI thread, so the whole setup is posted there. That lets
		// callers use this from any thread.
		currentActivity.runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				final Dialog dialog = new Dialog(currentActivity, R.style.Infinity_DialogWhite);
				
				View actionLayout = View.inflate(currentActivity, R.layout.dialog_set_asset_delete_mode, null);
				
				View fromCollectionButton = actionLayout.findViewById(R.id.from_collection);
				
				View fromSystemButton = actionLayout.findViewById(R.id.from_system);
				
				View cancelButton = actionLayout.findViewById(R.id.cancel);

                // The event is sent as soon as the dialog is built, before the user chooses or
                // cancels. Any asset type not listed sends no event.
                switch (asset.getAssetType())
                {
                    case Video:
                        currentActivity.getGaTracker().sendEvent("ui_action", "Assets", "Video deleted", 0L);
                        break;
                    case Image:
                        currentActivity.getGaTracker().sendEvent("ui_action", "Assets", "Image deleted", 0L);
                        break;
                    case Document:
                        currentActivity.getGaTracker().sendEvent("ui_action", "Assets", "Document deleted", 0L);
                        break;
                    case Audio:
                        currentActivity.getGaTracker().sendEvent("ui_action", "Assets", "Audio deleted", 0L);
                        break;
                }
		
				fromSystemButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) 
					{
						new ActivityAsyncTask<Void, Void, Void>(currentActivity)  {
							@Override
							protected Void doInBackground(Void param) throws Exception
							{
								CachedData.deleteAssetFromSystem(asset.getId(), true);

								// The callback is posted to the UI thread after the cache deletion
								// and before the tracking event. It is skipped if the deletion
								// throws.
								if (deletionComplete != null) {
									currentActivity.runOnUiThread(deletionComplete);
								}

                                currentActivity.getGaTracker().sendEvent("ui_action", "Assets", "Delete From System", 0L);
								return null;
							}
						}.execute(new Void[]{});
						
						// The dialog closes right after the task starts; it does not wait for the
						// deletion to finish.
						dialog.dismiss();
					}
				});
				
				fromCollectionButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) 
					{
						new ActivityAsyncTask<Void, Void, Void>(currentActivity)  {
							@Override
							protected Void doInBackground(Void param) throws Exception
							{
								// Removes only the link between this asset and the given
								// collection, as opposed to the system-wide delete above.
								CachedData.removeAssetFromCollection(asset.getId(), collectionId);
								if (deletionComplete != null) {
									currentActivity.runOnUiThread(deletionComplete);
								}
								currentActivity.getGaTracker().sendEvent("ui_action", "Assets", "Delete From Collection", 0L);
								return null;
							}
						}.execute(new Void[]{});
						
						dialog.dismiss();
					}
				});
				
				cancelButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				
				dialog.setContentView(actionLayout);
					
				// White at alpha 130 out of 255, roughly 51% opaque, shown behind the dialog
				// content.
				Drawable trasnparentBackground = new ColorDrawable(Color.WHITE);
				trasnparentBackground.setAlpha(130);
				dialog.getWindow().setBackgroundDrawable(trasnparentBackground);
				dialog.show();
			}
		});
	}
}
