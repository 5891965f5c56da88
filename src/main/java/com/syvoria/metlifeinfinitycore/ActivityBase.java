/*
 * Shared base for the app's activities. onCreate sends the user to the splash logout screen when a
 * stored crash flag is set, then creates the listeners, analytics tracker, caches, request
 * handlers and broadcast receiver. onResume and onPause are mirror images: they unpause or pause
 * the activity timer, register or unregister the local broadcast receiver, and pass each lifecycle
 * call on to the registered lifecycle-aware elements. A progress dialog appears only after a
 * one-second delay, and only if no hide call came in between. Entity events from the receiver go
 * to onEntityEvent, which subclasses override.
 */
package com.syvoria.metlifeinfinitycore;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.ViewGroup;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.google.inject.Inject;
import com.syvoria.metlifeinfinitycore.background.EmailLinkRequestHandler;
import com.syvoria.metlifeinfinitycore.background.SharingContentRequestHandler;
import com.syvoria.metlifeinfinitycore.broadcasts.EntityBroadcaster;
import com.syvoria.metlifeinfinitycore.broadcasts.EntityEventMessage;
import com.syvoria.metlifeinfinitycore.cache.CachedData;
import com.syvoria.metlifeinfinitycore.cache.ImageCache;
import com.syvoria.metlifeinfinitycore.common.AutoTagLogger;
import com.syvoria.metlifeinfinitycore.common.MulticastEventListener;
import com.syvoria.metlifeinfinitycore.common.Settings;
import com.syvoria.metlifeinfinitycore.common.interfaces.IActivityTimer;
import com.syvoria.metlifeinfinitycore.common.interfaces.IJsonConversion;
import com.syvoria.metlifeinfinitycore.common.interfaces.ILifeCycleAware;
import com.syvoria.metlifeinfinitycore.common.interfaces.ILifeCycleContainer;
import com.syvoria.metlifeinfinitycore.common.interfaces.IResourceHandler;
import com.syvoria.metlifeinfinitycore.config.IPackageConfiguration;
import com.syvoria.metlifeinfinitycore.database.IDatabaseHandler;
import com.syvoria.metlifeinfinitycore.dialog.CustomProgressDialog;
import com.syvoria.utilities.ILocaleUtil;
import com.syvoria.utilities.NavigationUtil;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import org.apache.http.NameValuePair;

import roboguice.activity.RoboFragmentActivity;

public abstract class ActivityBase extends RoboFragmentActivity
	implements ILifeCycleContainer
{

	/**
	 * Filled in onCreate with the default display's size in pixels.
	 */
	protected Point mScreenSize;
	private MulticastEventListener mOnUserInteractionListener;

	
	

	/**
	 * The listener is created in onCreate, so this returns null before then. It fires from
	 * onUserInteraction, including the forced call made once from onPostCreate.
	 */
	public MulticastEventListener getOnUserInteractionListener()
	{
		return mOnUserInteractionListener;
	}

	private MulticastEventListener mOnPauseListener;
	
	/**
	 * Fired on every onPause, after the running flag has been cleared.
	 */
	public MulticastEventListener getOnPauseListener()
	{
		return mOnPauseListener;
	}

	protected EmailLinkRequestHandler emailLinkRequestHandler;
	protected SharingContentRequestHandler sharingContentRequestHandler; 
	
	@Inject protected IDatabaseHandler mDatabaseHandler;
	@Inject protected ILocaleUtil mLocaleUtil;
	@Inject protected IActivityTimer mActivityTimer;
	@Inject protected IResourceHandler mResourceHandler;
	@Inject protected IJsonConversion mJsonConversion;
	@Inject IPackageConfiguration mPackageConfiguration;

	protected LayoutInflater mInflater;
	
	private boolean mIsActivityRunning;
    private boolean mDialogShown;;
    private boolean mDoWeWantToShowDialog;
    private Dialog mProgressDialog;
    private EntityBroadcastReceiver mEntityReceiver;
    
    /**
     * The want-to-show flag is set now, so a hideProgressDialog call within the 1000 ms delay
     * cancels the show. If showing throws, the dialog field is reset to null.
     */
    public void showProgressDialog(final ViewGroup dialogView)
    {
    	mDoWeWantToShowDialog = true;
		Handler h = new Handler();
		
		Runnable r = new Runnable()
		{
			

            public void run()
            {
            	try {
	                // All four checks must hold. For example, if show is followed by hide 400 ms
	                // later, the flag is false when the runnable runs, so nothing is shown.
	                if ( mIsActivityRunning && mProgressDialog == null && mDoWeWantToShowDialog && mDialogShown == false) {
	                        mProgressDialog =  CustomProgressDialog.show(ActivityBase.this, dialogView );
	                        mDialogShown = true;
	                        mProgressDialog.setCancelable(false);
	                        
	                }
            	} catch (Exception e) {
            		mProgressDialog = null;
            	}
            }
        };
        
        h.postDelayed(r, 1000);
    }
    
    public void hideProgressDialog()
    {
    	// Clearing the flag first also cancels any show that is still waiting out its delay.
    	mDoWeWantToShowDialog = false;
        if (mProgressDialog != null)
        {
        	
        	try {
        		mProgressDialog.dismiss();
        		mDialogShown = false;
        	} catch (Exception e) {
        		// progress dialog was already dismissed
        	}
            mProgressDialog = null;
        }
    }
	
	/**
	 * The set is backed by a WeakHashMap, so an element stays in it only while something else
	 * references it. The lifecycle loops therefore see only live entries.
	 */
	protected Set<ILifeCycleAware> mLifeCycleAware = Collections.newSetFromMap(new WeakHashMap<ILifeCycleAware, Boolean>());
	
	
    @Override
	protected void onStart()
	{
		super.onStart();		
		for(ILifeCycleAware lca : mLifeCycleAware)	
    	{
    		lca.onStart();
    	}
		
		EasyTracker.getInstance().activityStart(this);
	}
	
	@Override
    protected void onResume()
    {
		// The timer resumes before super.onResume. onPause pauses it only after super.onPause and
		// the pause listeners.
		mActivityTimer.setPaused(false);
		mLocaleUtil.refreshLocale();
        super.onResume();
        mIsActivityRunning = true;
       
        for(ILifeCycleAware lca : mLifeCycleAware)
    	{
    		lca.onResume();
    	}
        
        try {
        	// Registration errors are logged and not rethrown, so onResume still reaches the link
        	// and sharing handlers. The receiver itself was created in onCreate.
        	LocalBroadcastManager.getInstance(MetlifeApplication.getInstance()).registerReceiver(mEntityReceiver, EntityBroadcaster.getIntentFilter());
        }
        catch (Exception ex)
        {
        	AutoTagLogger.e("Exception", ex);
        }
        
        // Cached email link data is handled on every resume. The after-login link data is handled
        // only once the user is logged in.
        emailLinkRequestHandler.handle(CachedData.getCachedEmailLinkData());
        
        if (Settings.isUserLoggedIn()){
	        emailLinkRequestHandler.handle(CachedData.getCachedAfterLoginEmailLinkData());
	        
	        // If shared content is still queued and this is not MainActivity, the user is sent
	        // home first. Otherwise the queued retries run here.
	        if(!sharingContentRequestHandler.isQueueEmpty() && !(this instanceof MainActivity)){
	        	goHome(this);
	        }
	        else {
	        	sharingContentRequestHandler.handleRetries();
	        }
        }
    }
	

     
	protected void goHome(ActivityBase currentActivity) {
		Intent intent = PrepareMainActivity(currentActivity);
		currentActivity.startActivity(intent);
	}
	
	protected void goHomeAndCollection(ActivityBase currentActivity, long collectionId) {
		Intent intent = PrepareMainActivity(currentActivity);

		Bundle bundle = new Bundle();
		// MainActivity reads the collection id under this exact key.
		bundle.putLong("Intent go to collection", collectionId);
		intent.putExtras(bundle);
		
		
		currentActivity.startActivity(intent);
	}
	
	private Intent PrepareMainActivity(ActivityBase currentActivity){
		Intent intent = new Intent(currentActivity, MainActivity.class);
		// CLEAR_TOP brings an existing MainActivity in the task forward and finishes the
		// activities above it, rather than stacking a new instance.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		return intent;
	}

	@Override
    protected void onPause()
    {
        super.onPause();
        mIsActivityRunning = false;
        // This listener is created in onCreate, so onPause depends on onCreate having run.
        mOnPauseListener.invoke();
        mActivityTimer.setPaused(true);
        hideProgressDialog();
        for(ILifeCycleAware lca : mLifeCycleAware)
    	{
    		lca.onPause();  	
    	}
        try {
        	LocalBroadcastManager.getInstance(MetlifeApplication.getInstance()).unregisterReceiver(mEntityReceiver);
        }
        catch (Exception ex)
        {
        	AutoTagLogger.e("Exception", ex);
        }
        
    }
	
	
	


	@Override
	protected void onStop()
	{
		super.onStop();
		for(ILifeCycleAware lca : mLifeCycleAware)
    	{
    		lca.onStop();
    	}
		EasyTracker.getInstance().activityStop(this);
	}
	
	protected void onMenuLoad(Menu menu) 
	{
		
	}
 
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // get crash preference and go to splash if needed
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		Boolean crashExist = prefs.getBoolean("AppCrash", false);
        
		// The flag is reset before going to the splash screen, so the next creation runs normally.
		// finish() does not end this method, so the rest of onCreate still runs and initializes
		// the fields.
		if (crashExist){
			AutoTagLogger.d("create with crash");
			PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("AppCrash", false).commit();
			Intent intent = SplashActivity.createLogoutIntent(this);
        	startActivity(intent);
            this.finish();
		}  
		
		mOnUserInteractionListener = new MulticastEventListener();
		mOnPauseListener = new MulticastEventListener();
		EasyTracker.getInstance().setContext(this);
      	// The tracker is created only when the package configuration enables analytics. Otherwise
      	// getGaTracker returns null.
      	if(mPackageConfiguration.isGAEnable()){
    		initGATracker();
    	}
    
    		
        // Both caches are initialized on every activity creation, not once per process.
        CachedData.initialize(this);
        ImageCache.initialize(mDatabaseHandler);

        mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        Display display = getWindowManager().getDefaultDisplay();
        mScreenSize = new Point();
        display.getSize(mScreenSize);
        
        emailLinkRequestHandler = new EmailLinkRequestHandler(this);
        sharingContentRequestHandler = new SharingContentRequestHandler(this);
        
        mEntityReceiver =  new EntityBroadcastReceiver();
        
    }

	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
		// onUserInteraction is called once after creation, so the interaction listeners fire even
		// before the user touches the screen.
		forceUserInteractionWhenCreating();
	}

	protected void forceUserInteractionWhenCreating()
	{
		onUserInteraction();
	}

	@Override
	public void onUserInteraction()
	{
		super.onUserInteraction();
		// Tells the listeners, such as a shown hint, that the user touched the screen.
		mOnUserInteractionListener.invoke();
	}
	
	/**
	 * Each pair becomes a string extra in the result intent before NavigationUtil navigates back.
	 * With no pairs, as in onBackPressed, the intent carries an empty bundle.
	 */
	protected void returnToCallingActivity(int result, NameValuePair... results)
	{
		Intent intent = new Intent();
		
		Bundle bundle = new Bundle();
		
		for(NameValuePair pair : results)
		{
			bundle.putString(pair.getName(), pair.getValue());
		}
		intent.putExtras(bundle);
		setResult(result, intent);
		
		NavigationUtil.navigateBack(this);
	}

	/**
	 * Called when the hardware 'Back' button is pressed.
	 * 
	 * By default it will return to the calling activity with a cancelled result by calling returnToCallingActivity.
	 */
	@Override
	public void onBackPressed()
	{
		returnToCallingActivity(RESULT_CANCELED);
	}
	
	@Override
	public void onDestroy() 
	{
		// Elements get onFinish before super.onDestroy runs.
		for(ILifeCycleAware lca : mLifeCycleAware)
    	{
    		lca.onFinish(); 		
    	}
		
		super.onDestroy();
	}
	
	@Override
	public Context getContext() 
	{
		return this;
	}
	
	@Override
	public void addElement(ILifeCycleAware el) 
	{
		mLifeCycleAware.add(el);
	}
	
	@Override
	public void removeElement(ILifeCycleAware el) 
	{
		mLifeCycleAware.remove(el);
	}
	

    private Tracker mGaTracker;
	
    private void initGATracker() {
      GoogleAnalytics instance = GoogleAnalytics.getInstance(getApplication());
	  mGaTracker = instance.getTracker(getString(R.string.ga_trackingId));
    }
    
    public Tracker getGaTracker(){
		return mGaTracker;
	}
    
    /**
     * The default does nothing. Subclasses override it, and it is called only while the activity
     * is between onResume and onPause, when the receiver is registered.
     */
    protected void onEntityEvent(EntityEventMessage message)
    {
    	
    }
    
    private class EntityBroadcastReceiver extends BroadcastReceiver 
    {
		@Override
		public void onReceive(Context context, Intent intent) 
		{
	    	 
			// The message comes from the "message" serializable extra and is passed on as is,
			// including null if the extra is absent.
			EntityEventMessage message = (EntityEventMessage)intent.getSerializableExtra("message");
			onEntityEvent(message);
			
		}
	    	    	
    }
}
