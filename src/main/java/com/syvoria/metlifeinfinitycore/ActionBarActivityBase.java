/*
 * Gives activities a shared action bar, an optional right-side sliding menu of navigation buttons,
 * and a live view of the upload service's state. onPostCreate picks and wires the action bar's
 * custom layout, then builds the sliding menu if the subclass enables it. Each onResume binds to
 * UploadService. When the connection delivers the service, the activity subscribes as an upload
 * listener, updates two job counters and may show an error hint popup. onPause reverses this: it
 * unsubscribes, unbinds and dismisses the popup. The service reference, the counter views and the
 * hint/popup pair are shared between lifecycle callbacks, service callbacks and Runnables posted
 * to the UI thread.
 */
package com.syvoria.metlifeinfinitycore;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ScaleDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syvoria.android.FontCache;
import com.syvoria.metlifeinfinitycore.background.service.EUploadJobStatus;
import com.syvoria.metlifeinfinitycore.background.service.IUploadListener;
import com.syvoria.metlifeinfinitycore.background.service.UploadService;
import com.syvoria.metlifeinfinitycore.common.AutoTagLogger;
import com.syvoria.metlifeinfinitycore.common.Globals;
import com.syvoria.metlifeinfinitycore.common.UploadJob;
import com.syvoria.metlifeinfinitycore.control.FontTextView;
import com.syvoria.metlifeinfinitycore.control.SlidingMenu.SlidingMenu;
import com.syvoria.utilities.HintsBuilder;
import com.syvoria.utilities.NavigationUtil;
import org.javatuples.Pair;

/**
 * Subclasses supply the menu resource and the two action bar button flags, and override
 * hasSlidingMenuEnabled to opt into the menu. The class is its own IUploadListener so it can
 * subscribe itself to the service, and its own scroll listener so it can clear focus when list
 * scrolling starts.
 */
public abstract class ActionBarActivityBase extends ActivityBase implements IUploadListener, AbsListView.OnScrollListener {

	/**
	 * Set in setupSlidingMenu before prepareSlidingMenu runs, because setButtonUI loads the menu
	 * font through it.
	 */
	private AssetManager mAssetManager;

	/**
	 * Stays null unless hasSlidingMenuEnabled is true. toggleSlidingMenu checks for null;
	 * hideSlidingMenu does not and is reached only from menu buttons, which exist only after the
	 * menu is built.
	 */
	public SlidingMenu mSlidingMenu;
	private Button mSettingsView;
	private Button mAboutView;
    private Button mLogoutView;
    private Button mDebugView;
    private Button mUploadsView;
    private Button mMisuseView;
    private Button mSupportView;
    private Button mPrivacyView;
    private Button mFaq;
    private Button mTermsConds;
    private Button mTemplateGalleryView;
    private Button mTutorialView;
    /**
     * The menu counter shows "(n)"; the action bar counter shows a capped number and is hidden at
     * zero.
     */
    private FontTextView mUploadsCountView;
    private FontTextView mUploadsActionBarCountView;
    private View mCloseMenuView;
    /**
     * The hint view and its popup come from HintsBuilder as a pair. A non-null hint means a popup
     * is up, so no second one is built. Both fields are cleared together whenever the popup is
     * dismissed.
     */
    private View mUploadFailedHint;
    private PopupWindow mUploadErrorPopup;

    /**
     * Assigned when the connection delivers the binder and nulled only by onServiceDisconnected,
     * so it stays set after unbindService in onPause.
     */
    protected UploadService mUploadService;

    public UploadService getUploadService() {
        return mUploadService;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Activity Life Cycle
    ///////////////////////////////////////////////////////////////////////////
    @Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

        // getActionBar returns null for themes without an action bar; in that case no custom view
        // is installed.
        if ( getActionBar() != null ) {
            setupActionBar();
        }

		if (hasSlidingMenuEnabled()) {
			
			setupSlidingMenu();
		}
	}

    /**
     * The sliding-menu layout takes precedence, then the caption layout when the title differs
     * from the app name, then the plain layout. The flags start at DISPLAY_SHOW_CUSTOM and gain
     * DISPLAY_SHOW_HOME when a back button is wanted. The accumulated flags are applied at the
     * end.
     */
    private void setupActionBar() {
        int displayOptions = ActionBar.DISPLAY_SHOW_CUSTOM;

        if ( hasSlidingMenuEnabled() ) {
            getActionBar().setCustomView(R.layout.actionbar_sliding_menu);
        } else if ( showCaption() ) {
            getActionBar().setCustomView(R.layout.actionbar_edit);
            updateTitleInActionBar();
        } else {
            getActionBar().setCustomView(R.layout.actionbar_display);
        }

        // Either fake button may be missing from the chosen layout, so both lookups are
        // null-checked before use.
        View fakeBackButton = getActionBar().getCustomView().findViewById(R.id.fake_back_button);
        View fakeRightButton = getActionBar().getCustomView().findViewById(R.id.fake_right_button);

        if (showBackButtonInActionBar()) {
            displayOptions |= ActionBar.DISPLAY_SHOW_HOME;
            getActionBar().setDisplayShowHomeEnabled(true);
            getActionBar().setHomeButtonEnabled(true);
            getActionBar().setIcon(R.drawable.icon_actionbar_back_sel);
            // the real back button replaces the fake left one
            if ( fakeBackButton != null ) {
                fakeBackButton.setVisibility(View.GONE);
            }
        }

        // the fake right button is hidden when a right button is shown
        if ( showRightButtonInActionBar() && fakeRightButton != null ) {
            fakeRightButton.setVisibility(View.GONE);
        }

        if (hasSlidingMenuEnabled()) {
            // The counter view and the menu icon are looked up only in the sliding-menu layout.
            // The counter stays null otherwise, so updateUploadsCount skips it.
            mUploadsActionBarCountView = (FontTextView) getActionBar().getCustomView().findViewById
                (R.id.actionbar_notification_textview);
            ImageView menuIcon = (ImageView) getActionBar().getCustomView().findViewById(R
                .id
                .actionbar_notification_icon);
            if (menuIcon != null ) {
                menuIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleSlidingMenu();
                    }
                });
            }

            // initialize upload counter with current state of upload service - we may have missed some messages
            if ( mUploadService != null ) {
                // A failure from the service is ignored and leaves the counter unchanged until the
                // next job update.
                try {
                    updateUploadsCount(mUploadService.getActiveJobCount());
                } catch (Exception ignored) {}
            }
        }
        // setDisplayOptions replaces the whole option set, so only these two flags remain.
        getActionBar().setDisplayOptions(displayOptions);
    }

    private void setupSlidingMenu() {
        mAssetManager = MetlifeApplication.getInstance().getAssets();
        // attachToActivity must come before setMenu: setMenu inflates control_slidingmenu into the
        // window, and that lets prepareSlidingMenu find its buttons with the activity's
        // findViewById. The mode, margin touch mode, zero shadow and 0.35 fade only affect
        // appearance and gestures.
        mSlidingMenu = new SlidingMenu(this);
        mSlidingMenu.setMode(SlidingMenu.RIGHT);
        mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        mSlidingMenu.setShadowWidth(0);
        mSlidingMenu.setBehindWidthRes(R.dimen.width_options_menu);
        mSlidingMenu.setFadeDegree(0.35f);
        mSlidingMenu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
        mSlidingMenu.setMenu(R.layout.control_slidingmenu);
        prepareSlidingMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both branches fall through to super, and its return value is passed back, so this method
        // does not itself mark the item as handled.
        int i = item.getItemId();
        if (i == android.R.id.home) {
            NavigationUtil.navigateBack(this);

        } else if (i == R.id.mi_edit) {
            editPage();

        }

        return super.onOptionsItemSelected(item);
    }

    void toggleSlidingMenu() {
        if ( mSlidingMenu != null ) {
            mSlidingMenu.toggle();
        }
    }




	@Override
	protected void onResume() {
		super.onResume();

        // BIND_AUTO_CREATE creates the service if needed. The binder arrives later through
        // mConnection, so the service is not usable when onResume returns.
        Intent uploadServiceIntent = new Intent(this, UploadService.class);
        // A binding is made on every resume; onPause undoes it, and undoes the upload subscription
        // once the service has been delivered.
        bindService(uploadServiceIntent, mConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onPause() {
        // Uses the same predicate as the subscribe in onUploadServiceConnected, so only a
        // subscription that was made is undone.
        if ( mUploadService != null ) {
            if ( shouldReceiveUploadBroadcasts() )
                mUploadService.unsubscribe(this);
        }
        unbindService(mConnection);

        // Dismissing here keeps the popup from outliving the paused window. Clearing both fields
        // lets the next connection build a fresh hint.
        if ( mUploadErrorPopup != null ) {
            mUploadErrorPopup.dismiss();
        }
        mUploadErrorPopup = null;
        mUploadFailedHint = null;
		
		super.onPause();
	}

    /**
     * The same instance must be passed to bindService and unbindService, so it is held as a field.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            // The cast relies on the service returning its own UploadServiceBinder from a local
            // binding.
            mUploadService = ((UploadService.UploadServiceBinder)binder).getService();
            onUploadServiceConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            mUploadService = null;
        }
    };

    ///////////////////////////////////////////////////////////////////////////
    // Menu handling
    ///////////////////////////////////////////////////////////////////////////
	protected void editPage () {
		
	}

	/**
	 * Return a menu resource id, or any negative value such as -1 to inflate nothing; 0 would
	 * still be inflated.
	 */
	protected abstract int getActivityMenu();

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

        int menuId = getActivityMenu();
        if ( menuId > -1 ) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(menuId, menu);
            onMenuLoad(menu);
        }
		
		// Returns true even when nothing was inflated.
		return true;
	}

	// those "show*" methods are used to determine all the buttons etc to
	// show/hide in the actionbar based on the context
	protected abstract boolean showRightButtonInActionBar();
	/**
	 * When true, setupActionBar enables home with the back icon and hides the fake back button; a
	 * home tap then calls NavigationUtil.navigateBack.
	 */
	protected abstract boolean showBackButtonInActionBar();
	
	@Override
	public void setTitle(CharSequence title) {
		// Keeps the action bar caption in step with the activity title. Nothing happens when the
		// action bar, its custom view or the ab_text_title view is missing.
		super.setTitle(title);
		updateTitleInActionBar();
	}
	
	private void updateTitleInActionBar () {
        ActionBar actionBar = getActionBar();
        if ( actionBar != null ) {
            View actionBarView = actionBar.getCustomView();
            if ( actionBarView != null ) {
                TextView tvTitle = (TextView) actionBarView.findViewById(R.id.ab_text_title);
                if ( tvTitle != null ) {
                    tvTitle.setText(getTitle());
                }
            }
        }
	}
	
	/**
	 * For example, a title equal to app_name gives false and the plain display layout without a
	 * caption is used.
	 */
	private boolean showCaption () {
		return getTitle() != null && !getTitle().equals(getString(R.string.app_name));
	}

    ///////////////////////////////////////////////////////////////////////////
    // Sliding Menu
    ///////////////////////////////////////////////////////////////////////////
	public boolean hasSlidingMenuEnabled() {
		// Defaults to false. The flag selects the action bar layout, decides whether the sliding
		// menu is built and, through shouldReceiveUploadBroadcasts, whether uploads are subscribed
		// to.
		return false;
	}

	/**
	 * Every id below must exist in control_slidingmenu, because setButtonUI and
	 * attachMenuListeners dereference these buttons without null checks.
	 */
	private void prepareSlidingMenu() {

		// change various fonts
		mSettingsView = (Button) findViewById(R.id.omf_text_menu_settings);
        mTutorialView = (Button) findViewById(R.id.omf_text_menu_tutorial);
        mTermsConds = (Button) findViewById(R.id.omf_text_menu_tc);
        mFaq = (Button) findViewById(R.id.omf_text_menu_faq);
        mLogoutView = (Button) findViewById(R.id.omf_text_menu_logout);
		mAboutView = (Button) findViewById(R.id.omf_text_menu_about);
        mDebugView = (Button) findViewById(R.id.omf_text_menu_debug);
        mMisuseView = (Button) findViewById(R.id.omf_text_menu_misuse);
        mSupportView = (Button) findViewById(R.id.omf_text_menu_support);
        mPrivacyView = (Button) findViewById(R.id.omf_text_menu_privacy);
        mUploadsView = (Button) findViewById(R.id.omf_text_menu_uploads);
        mTemplateGalleryView = (Button) findViewById(R.id.omf_text_menu_template_gallery);

        mUploadsCountView = (FontTextView) findViewById(R.id.omf_text_menu_uploads_count);

		mCloseMenuView = findViewById(R.id.omf_menu_close);

		setButtonUI(mSettingsView);
        setButtonUI(mTutorialView);
        setButtonUI(mTermsConds);
        setButtonUI(mFaq);
        setButtonUI(mLogoutView);
		setButtonUI(mAboutView);
        setButtonUI(mDebugView);
        setButtonUI(mMisuseView);
        setButtonUI(mSupportView);
        setButtonUI(mPrivacyView);
        setButtonUI(mUploadsView);
        setButtonUI(mTemplateGalleryView);


		/* Set up listeners */

		attachMenuListeners();
	}

	/**
	 * Applies the menu font and shrinks each compound drawable. getCompoundDrawables returns four
	 * slots (left, top, right, bottom), any of which may be null.
	 */
	private void setButtonUI(Button button) {
		Typeface font = FontCache.createFromAsset(mAssetManager, "BandaRegular.ttf");
		button.setTypeface(font);

		Drawable[] drawables = button.getCompoundDrawables();
		for (int i = 0; i < drawables.length; i++) {
			Drawable d = drawables[i];
			// A ScaleDrawable draws nothing at level 0, so level 1 makes it visible.
			if ( d != null && d instanceof ScaleDrawable) {
				d.setLevel(1);				
			} else if ( d != null && d instanceof Drawable ) {
				// Other drawables get 80% of their intrinsic size, truncated to int; for example,
				// 40x30 becomes 32x24.
				d.setBounds(0, 0, (int)(d.getIntrinsicWidth() * 0.8), (int)(d.getIntrinsicHeight() * 0.8));
			}
		}
		// setCompoundDrawables keeps the bounds set above, unlike the intrinsic-bounds variant.
		button.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
	}

    /**
     * Called from service callbacks, so the update is posted to the UI thread. A count of 7 shows
     * "(7)" in the menu and "7" in the action bar. A count of 51 shows "(51)" and "50+". A count
     * of 0 makes the action bar counter invisible while keeping its space.
     */
    void updateUploadsCount(final int count) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ( mUploadsCountView != null ) {
                    mUploadsCountView.setText(String.format("(%d)", count));
                }

                if ( mUploadsActionBarCountView != null ) {
                    mUploadsActionBarCountView.setText(count > 50 ? "50+" : Integer.toString(count));
                    mUploadsActionBarCountView.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
                }
            }
        });
    }

	/**
	 * The three URL entries pass their resource through mLocaleUtil before navigateToUrl formats
	 * it with the server address.
	 */
	private void attachMenuListeners() {
		mSettingsView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doSettings();
			}
		});
        mUploadsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUploads();
            }
        });

        mTutorialView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTutorial();
            }
        });


        mLogoutView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLogoutConfirmationDialog();
			}
		});
		mAboutView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				openAbout();
			}
		});

        mMisuseView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                openReportMisuse();
            }
        });

        mSupportView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                openContactUs();
            }
        });

        mTemplateGalleryView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                openTemplateGallery();
            }
        });

		mTermsConds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigateToUrl(mLocaleUtil.decorateUrlWithLanguageNegotiation(getString(R.string.terms_and_conditions_content_url)));
            }
        });

		mPrivacyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigateToUrl(mLocaleUtil.decorateUrlWithLanguageNegotiation(getString(R.string.privacy_content_url)));
            }
        });

		mFaq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigateToUrl(mLocaleUtil.decorateUrlWithLanguageNegotiation(getString(R.string.faq_content_url)));
            }
        });
		
		/*
		 * If menu is clicked on the gap part out the panel, close it
		 */
		mCloseMenuView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideSlidingMenu(true);
			}
		});


	}

    private void openAbout() {

		NavigationUtil.navigateToActivity(this, AboutActivity.class);
	}

    /**
     * The decorated resource string is used as a format pattern, with the server URL filling its
     * placeholder. A pattern like "%s/faq" becomes the server address followed by "/faq". The
     * application context is used only to build the intent.
     */
    private void navigateToUrl(String url) {
        Context context = getApplicationContext();
        final String targetUrl = String.format(url, MetlifeApplication.getInstance().getServerUrl());

        Intent intent = WebBrowserActivity.createOpeningIntent(context, targetUrl, true);

        NavigationUtil.navigateToActivity(this, intent);
    }

    /**
     * finish removes this activity after navigating to the logout splash intent, so back does not
     * return to it.
     */
    private void doLogout() {
        final Intent intent = SplashActivity.createLogoutIntent(this);
        NavigationUtil.navigateToActivity(this, intent);
        finish();
    }

    /**
     * The negative button has no listener and only closes the dialog; "yes" dismisses it first and
     * then logs out.
     */
    private void showLogoutConfirmationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.are_you_sure_to_logout_right_now));
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();

                doLogout();
            }
        });
        builder.setNegativeButton(R.string.no, null);
        builder.show();
    }

    private void openTutorial() {
        // Menu items that open another screen close the menu without animation first.
        hideSlidingMenu(false);
        final Intent intent = new Intent(getApplicationContext(), TutorialActivity.class);
        NavigationUtil.navigateToActivity(this, intent);
    }

    private void openContactUs() {
        hideSlidingMenu(false);
        final Intent intent = SendEmailActivity.createOpeningIntent(getApplicationContext(), false);
        NavigationUtil.navigateToActivity(this, intent);
    }

    private void openReportMisuse() {
        hideSlidingMenu(false);
        final Intent intent = SendEmailActivity.createOpeningIntent(getApplicationContext(), true);
        NavigationUtil.navigateToActivity(this, intent);
    }

    private void openUploads() {
        hideSlidingMenu(false);
        final Intent intent = UploadsActivity.createOpeningIntent(getApplicationContext(), false);
        NavigationUtil.navigateToActivity(this, intent);
    }

	/**
	 * Started for a result with Globals.SETTINGS_ACTIVITY as the request code; the result comes
	 * back through onActivityResult.
	 */
	private void doSettings() {
		hideSlidingMenu(false);
		final Intent i = new Intent(ActionBarActivityBase.this, EditSettingsActivity.class);
        NavigationUtil.navigateToActivityForResult(this, i, Globals.SETTINGS_ACTIVITY);
	}

    private void openTemplateGallery() {
        hideSlidingMenu(false);
        final Intent intent = new Intent(this, ViewTemplateCollectionGalleryActivity.class);
        NavigationUtil.navigateToActivity(this, intent);
    }

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP returns to an existing MainActivity, passing the boolean "Sync"
	 * extra, and this activity then finishes.
	 */
	@SuppressWarnings("unused")
	private void doSync() {
		final Intent intent = new Intent(this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("Sync", true);
		NavigationUtil.navigateToActivity(this, intent);

		finish();
	}

	/**
	 * Toggles only when the menu is open, so this call never opens it.
	 */
	private void hideSlidingMenu(boolean animate) {
		if ( mSlidingMenu.isMenuShowing() ) {
			mSlidingMenu.toggle(animate);
		}
	}

    ///////////////////////////////////////////////////////////////////////////
    // Upload handling
    ///////////////////////////////////////////////////////////////////////////
    void onUploadServiceConnected() {
        // Called on the main thread from the connection callback. Whenever the counts can't be
        // read, the failure is logged and both stay 0. That resets the counter and, through an
        // error count of 0, removes any existing hint.
        if ( shouldReceiveUploadBroadcasts() ) {
            mUploadService.subscribe(this);

            // need to leave a popup hanging around?
            if ( hasSlidingMenuEnabled() ) {
                int count = 0;
                int errorCount = 0;
                try {
                    count = mUploadService.getActiveJobCount();
                    errorCount = mUploadService.getErrorJobCount();
                } catch (Exception ex) {
                    AutoTagLogger.w("Problem refreshing status from upload service", ex);
                }

                updateUploadsCount(count);
                showUploadFailedPopupIfNeeded(errorCount);
            }
        }
    }

    /**
     * Defaults to the sliding-menu flag. Subscribing and unsubscribing both test this method, so
     * an override changes both together.
     */
    protected boolean shouldReceiveUploadBroadcasts() {
        return hasSlidingMenuEnabled();
    }

    @Override
    public void onUploadJobChanged(UploadJob job) {
        // Only the two error statuses force the hint. Other statuses just refresh the counts
        // below.
        if ( job != null && (job.getStatus() == EUploadJobStatus.ERROR_CONNECTION ||
                            job.getStatus() == EUploadJobStatus.ERROR_FILE) ) {
            showUploadFailedPopupIfNeeded(1);
        }

        // mUploadService is used without a null check here. A null service or a failing call is
        // caught and logged, and both counts stay 0. The later call with 0 then removes the hint
        // just requested, because the two posted Runnables run in order. With an error count of 2,
        // the first Runnable builds the hint and the second sees it already set.
        int count = 0;
        int errorCount = 0;
        try {
            count = mUploadService.getActiveJobCount();
            errorCount = mUploadService.getErrorJobCount();
        } catch (Exception ex) {
            AutoTagLogger.w("Problem refreshing status from upload service", ex);
        }

        updateUploadsCount(count);
        showUploadFailedPopupIfNeeded(errorCount);
    }

    /**
     * Posted to the UI thread. While errorCount is positive, the hint is built only if none
     * exists, so repeated job errors never stack popups. At zero, any hint is dismissed. If
     * building throws, both fields stay null and the next call tries again.
     */
    private void showUploadFailedPopupIfNeeded(final int errorCount) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // hide the popup window/view if no more errors
                if ( errorCount > 0 ) {
                    try {
                        if ( mUploadFailedHint == null ) {
                            // The activity's content view is the parent HintsBuilder receives for
                            // the hint.
                            ViewGroup rootView = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);

                            Pair<View, PopupWindow> uploadErrorRet = HintsBuilder.buildAndShowUploadError(rootView, ActionBarActivityBase.this );

                            mUploadFailedHint = uploadErrorRet.getValue0();
                            mUploadErrorPopup = uploadErrorRet.getValue1();
                        }
                    } catch (Exception ex) {}
                } else if ( mUploadFailedHint != null ) {

                    if ( mUploadErrorPopup != null ) {
                        mUploadErrorPopup.dismiss();
                    }
                    mUploadErrorPopup = null;
                    mUploadFailedHint = null;
                }
            }
        });
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();

        // dismiss the upload error hint
        if ( mUploadFailedHint != null ) {
            mUploadFailedHint.animate().alpha(0.0f).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    if ( mUploadErrorPopup != null ) {
                        mUploadErrorPopup.dismiss();
                    }
                    mUploadErrorPopup = null;
                    mUploadFailedHint = null;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);

                    if ( mUploadErrorPopup != null ) {
                        mUploadErrorPopup.dismiss();
                    }
                    mUploadErrorPopup = null;
                    mUploadFailedHint = null;
                }
            });
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // When a list using this activity as its scroll listener starts a touch scroll, the
        // focused view, such as a text field, loses focus.
        if ( AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState && getCurrentFocus() != null ) {
            getCurrentFocus().clearFocus();
        }
    }

    /**
     * Required by OnScrollListener; scroll positions are not used.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
}
