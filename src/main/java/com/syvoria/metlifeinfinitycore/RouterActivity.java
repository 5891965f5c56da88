/*
 * Entry point for content shared into the app and for opened links; it finishes itself once it has
 * routed the request. Shared files become EditAssetSharingContentLinkData and are cached as
 * sharing content. Link URIs are matched by path against string resources, and the matching
 * link-data object, built from the query, is cached in one of three CachedData slots before the
 * screen that handles it is opened. Most routes end in bringBackOrStartSplashActivity, which moves
 * an existing task rooted at SplashActivity to the front or starts SplashActivity fresh.
 */
package com.syvoria.metlifeinfinitycore;

import android.app.ActivityManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.syvoria.android.ToastNotification;
import com.syvoria.metlifeinfinitycore.cache.AcceptDesignateEmailLinkData;
import com.syvoria.metlifeinfinitycore.cache.AcceptTrustedDesignateEmailLinkData;
import com.syvoria.metlifeinfinitycore.cache.ActivateEmailLinkData;
import com.syvoria.metlifeinfinitycore.cache.ActivateExternalUserEmailLinkData;
import com.syvoria.metlifeinfinitycore.cache.CachedData;
import com.syvoria.metlifeinfinitycore.cache.EditAssetSharingContentLinkData;
import com.syvoria.metlifeinfinitycore.cache.OpenSharedCollectionEmailLinkData;
import com.syvoria.metlifeinfinitycore.cache.ResetPasswordEmailLinkData;
import com.syvoria.metlifeinfinitycore.enums.AssetType;
import com.syvoria.utilities.AssetsUtil;

import java.util.ArrayList;
import java.util.List;

public class RouterActivity extends ActivityBase 
{
	private String path;
	private String query;
	private boolean broughtBack = false;
	public static String EXTERNAL_USER = "EXTERNAL_USER";
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        // The MIME type prefix chooses the asset type: image/jpeg becomes Image, and
        // application/pdf falls through to Document. With no type, nothing is cached or opened.
        if (Intent.ACTION_SEND.equals(action)) {
        	if (type != null) {
        		AssetType assetType;
        		if (type.startsWith("image/")) {
        			assetType = AssetType.Image;
        		} else if (type.startsWith("video/")) {
        			assetType = AssetType.Video;
        		} else if (type.startsWith("audio/")) {
        			assetType = AssetType.Audio;
        		} else {
        			assetType = AssetType.Document;
        		}
        	
        		handleSendAsset(assetType, intent);
        		bringBackOrStartSplashActivity();
        	}
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
        	handleSendMultipleAssets(intent);
        	bringBackOrStartSplashActivity();
        } else {
        	//external url
        	Uri data = intent.getData();
        	if (data != null) {
        		query = data.getQuery();
        		// A query beginning with ReturnUrl carries the real path and query itself. For the
        		// query ReturnUrlA?ReturnUrl=B, the path becomes ReturnUrlA and the query B. With
        		// no ?ReturnUrl= inside, split returns one element, so the whole query becomes the
        		// path and the query is null.
        		if (query != null && query.startsWith("ReturnUrl")) {
        			//split the path and the query out of the ReturnUrl parameter
	        		String[] splitted = query.split("\\?ReturnUrl=");
	        		query = splitted.length > 1 ? splitted[1] : null;
	        		path = splitted[0];
        		} else {
        			path = data.getPath();
        		}
	        	
	        	// Each branch builds link data from the query and caches it in the slot its
	        	// handler reads. The reset-password and external-user paths use the manually
	        	// triggered slot and open their own screens directly; ResetPasswordActivity casts
	        	// that slot back to ResetPasswordEmailLinkData. Paths that match nothing only
	        	// bring the app forward.
	        	if (path.equals(getString(R.string.user_activate_path))) {
	    			CachedData.cacheEmailLinkData(new ActivateEmailLinkData(query));
	    			startNewActivity(SplashActivity.class);
	        	} else if (path.equals(getString(R.string.designation_accept_path))){
	        		CachedData.cacheAfterLoginEmailLinkData(new AcceptDesignateEmailLinkData(query));
	        		bringBackOrStartSplashActivity();
	        	} else if (path.equals(getString(R.string.designation_accept_trust_path))) {
	        		CachedData.cacheEmailLinkData(new AcceptTrustedDesignateEmailLinkData(query));
	        		bringBackOrStartSplashActivity();
	        	} else if (path.equals(getString(R.string.user_resetpassword_path))) {
	        		CachedData.cacheManuallyTriggeredEmailLinkData(new ResetPasswordEmailLinkData(query));
	        		startNewActivity(ResetPasswordActivity.class);
	        	} else if (path.equals(getString(R.string.collections_receive_path)) || path.equals(getString(R.string.collections_details_path))) {
	        		CachedData.cacheEmailLinkData(new OpenSharedCollectionEmailLinkData(query));
	        		bringBackOrStartSplashActivity();
	        	} else if (path.equals(getString(R.string.external_user_activate_path))) {
	        		CachedData.cacheManuallyTriggeredEmailLinkData(new ActivateExternalUserEmailLinkData(query));	        		
	        		startNewActivity(ExternalUserLoginActivity.class);
        		} else {          		
	        		bringBackOrStartSplashActivity();
	        	}
        	}        	
        }
        // Reached on every route, including an ACTION_SEND without a type, so the router never
        // stays on the back stack.
        finish();
    }
	
	/**
	 * Only the single EXTRA_STREAM URI is read; if it is missing, nothing is cached.
	 */
	void handleSendAsset(AssetType type, Intent intent) {
	    Uri assetUri = (Uri)intent.getParcelableExtra(Intent.EXTRA_STREAM);
	    if (assetUri != null) {
	    	String path = AssetsUtil.getRealPathFromURI(this, type, assetUri);
	        EditAssetSharingContentLinkData editAssetSharingContentLinkData = new EditAssetSharingContentLinkData();
	        editAssetSharingContentLinkData.addAsset(type, path);
	        CachedData.cacheSharingContent(editAssetSharingContentLinkData);
	    }
	}
	
	/**
	 * Each URI gets its own asset type. Documents whose resolved path AssetsUtil does not support
	 * are skipped and trigger a single toast after the loop, however many were skipped. The rest
	 * are cached together, even when none was added.
	 */
	void handleSendMultipleAssets(Intent intent) {
	    ArrayList<Uri> assetUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
	    if (assetUris != null) {
	    	EditAssetSharingContentLinkData editAssetSharingContentLinkData = new EditAssetSharingContentLinkData();
	    	boolean notSupportedAssetsAttached = false;
	        for (Uri assetUri : assetUris) {
	        	AssetType assetType = AssetsUtil.getAssetType(this, assetUri);
	        	String path = AssetsUtil.getRealPathFromURI(this, assetType, assetUri);
	        	if (assetType == AssetType.Document) {
		        	if (!AssetsUtil.isUriSupported(getContext(), path)) {
		        		notSupportedAssetsAttached = true;
		        	} else {
		        		editAssetSharingContentLinkData.addAsset(assetType, path);
		        	}
	        	} else {
	        		editAssetSharingContentLinkData.addAsset(assetType, path);
	        	}
	        }
	        
	        if (notSupportedAssetsAttached) {
				ToastNotification.showNotification(R.string.some_unsupported_file_types);
			}
	        CachedData.cacheSharingContent(editAssetSharingContentLinkData);
	    }
	}
	
	private void startNewActivity(Class activity) {
		Intent intent = new Intent(this, activity);
		startActivity(intent);
	}
	
	private void bringBackOrStartNewActivity(Class activity) {
		ActivityManager am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
		// Every running task is scanned. A task counts when its base activity's short name
		// contains the SplashActivity class name, and each such task is moved to the front with
		// home beneath it.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(Integer.MAX_VALUE);
			for (ActivityManager.RunningTaskInfo recentTaskInfo : tasks) {
				if (recentTaskInfo.baseActivity.toShortString().contains("com.syvoria.metlifeinfinitycore.SplashActivity")) {
					am.moveTaskToFront(recentTaskInfo.id, ActivityManager.MOVE_TASK_WITH_HOME);
					broughtBack = true;
				}
		}
				
		// broughtBack starts false for each new RouterActivity, so a fresh SplashActivity is
		// started only when no matching task was found.
		if (!broughtBack) {
			Intent intent = new Intent(this, activity);
			startActivity(intent);				
		}
	}
	
	private void bringBackOrStartSplashActivity() {
		bringBackOrStartNewActivity(SplashActivity.class);		
	}
}
