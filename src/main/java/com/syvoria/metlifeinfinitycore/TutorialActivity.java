/*
 * Runs a swipeable tutorial. A ViewPager inflates one layout per slide from
 * ITutorialSlidesProvider, and a DotPicker mirrors and drives the current page. Each slide's
 * background is composited from a resource and a mask on a background AsyncTask, then faded in.
 * The tasks and drawables are released when a slide is destroyed or the activity leaves. Server
 * settings load in the background while the tutorial shows. On the first run the "get started"
 * path opens the registration screen chosen by those settings; otherwise it just closes.
 */
package com.syvoria.metlifeinfinitycore;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.syvoria.android.BitmapUtils;
import com.syvoria.android.ToastNotification;
import com.syvoria.metlifeinfinitycore.background.ActivityAsyncTask;
import com.syvoria.metlifeinfinitycore.background.executor.InfinityExecutor;
import com.syvoria.metlifeinfinitycore.config.IPackageConfiguration;
import com.syvoria.metlifeinfinitycore.config.IServerConfiguration;
import com.syvoria.metlifeinfinitycore.config.ITutorialSlidesProvider;
import com.syvoria.metlifeinfinitycore.control.DotPicker;
import com.syvoria.metlifeinfinitycore.control.FadingDrawable;
import com.syvoria.metlifeinfinitycore.registration.TCPPRegistrationActivity;
import com.syvoria.utilities.NavigationUtil;

import java.lang.ref.WeakReference;

public class TutorialActivity extends ActivityBase {

	private ViewPager mPager;
	private DotPicker mPicker;
	/**
	 * Comes from the "FirstRunOfTutorial" extra. When true, the footer is shown, the dots are
	 * read-only, and "get started" opens registration.
	 */
	private boolean mFirstTime;

	@Inject
	private IPackageConfiguration mPackageConfiguration;

	@Inject
	IServerConfiguration mServerConfiguration;

	@Inject
	private ITutorialSlidesProvider mTutorialSlidesProvider;

	/**
	 * Builds slides on demand. The page count and the layout, background and mask for each
	 * position all come from the provider's parallel arrays, so those arrays must have the same
	 * length.
	 */
	private class TutorialPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mTutorialSlidesProvider.getViewMap().length;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

			// The object is the inflated view returned by instantiateItem, which is why
			// isViewFromObject can compare by identity.
			View view = (View) object;

			ImageView backgroundImg = (ImageView) view.findViewById(R.id.tut_background);

			if (backgroundImg != null) {

				// The tag holds the decode task started for this slide. If it is still reachable,
				// it is cancelled so its result is not applied after the slide is removed.
				if (backgroundImg.getTag() != null) {
					@SuppressWarnings("unchecked")
					WeakReference<BitmapWorkerTask> reference = ((WeakReference<BitmapWorkerTask>) backgroundImg.getTag());
					BitmapWorkerTask task = reference.get();
					if (task != null) {
						task.cancel(false);
					}
				}

				// Assumes the drawable is the FadingDrawable installed by
				// BitmapWorkerTask.onPostExecute. The drawable is recycled and its callback
				// dropped so the bitmap memory can be freed.
				if (backgroundImg.getDrawable() != null) {
					((FadingDrawable) backgroundImg.getDrawable()).recycle();
					backgroundImg.getDrawable().setCallback(null);
				}
				backgroundImg.setImageBitmap(null);
			}

			container.removeView(view);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			int layout = mTutorialSlidesProvider.getViewMap()[position];

			View inflated = View.inflate(getApplicationContext(), layout, null);

			// Only the slide at index 4 carries the age text and the "get started" button. For a
			// minimum age of 18, that number is formatted into tutorial_page12_content.
			if (position == 4) {

				TextView youNeedText = (TextView) inflated.findViewById(R.id.page_12_content);
				String text = String.format(getString(R.string.tutorial_page12_content), mPackageConfiguration.getMinimumUserAge());
				youNeedText.setText(text);

				View get_started = inflated.findViewById(R.id.button_get_started);
				get_started.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						onGetStarted(view);
					}
				});
			}

			container.addView(inflated, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

			ImageView background = (ImageView) inflated.findViewById(R.id.tut_background);

			// Only a weak reference to the task is kept in the view's tag, so the tag does not
			// hold the task alive. The strong reference is passed straight to the executor below.
			WeakReference<BitmapWorkerTask> task = new WeakReference<TutorialActivity.BitmapWorkerTask>(new BitmapWorkerTask(background));

			background.setTag(task);

			// The task receives two resource ids in order: params[0] is the background and
			// params[1] is the mask, both taken from the provider at this position.
			InfinityExecutor.executeAsyncTask(task.get(), mTutorialSlidesProvider.getBackgroundMap()[position], mTutorialSlidesProvider.getTransparencyMap()[position]);

			return inflated;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

	/**
	 * Decodes and masks one slide background off the UI thread. It keeps only a weak reference to
	 * the target ImageView, so a destroyed slide is not held in memory.
	 */
	private class BitmapWorkerTask extends AsyncTask<Integer, Void, Bitmap> {
		private int data = 0;
		private int mask = 0;
		private final WeakReference<ImageView> imageViewReference;

		public BitmapWorkerTask(ImageView imageView) {
			imageViewReference = new WeakReference<ImageView>(imageView);
		}

		// Decode image in background.
		@Override
		protected Bitmap doInBackground(Integer... params) {

			Bitmap bitmap = null;

			try {
				data = params[0];
				mask = params[1];

				// Any exception or OutOfMemoryError leaves bitmap null. onPostExecute then skips
				// the slide, which simply has no background.
				bitmap = BitmapUtils.compositeDrawableWithMask(getResources(), BitmapFactory.decodeResource(getResources(), data), BitmapFactory.decodeResource(getResources(), mask));
			} catch (Exception | OutOfMemoryError e) {
			}

			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// Applies the image only if decoding succeeded and the view still exists. The final
			// true argument is passed to FadingDrawable.setBitmap.
			if (imageViewReference != null && bitmap != null) {
				ImageView imageView = imageViewReference.get();

				if (imageView != null) {
					FadingDrawable.setBitmap(imageView, TutorialActivity.this, bitmap, true);
				}
			}
		}
	}

	public static Intent createOpeningIntent(Context ctx, boolean firstTime) {
		Intent intent = new Intent(ctx, TutorialActivity.class);
		intent.putExtra("FirstRunOfTutorial", firstTime);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starts server configuration loading before the layout is set. onGetStarted later reads
		// getExtendedRegistrationFlow from that configuration.
		loadSettingsAsync();
		setContentView(R.layout.activity_tutorial);

		mFirstTime = getIntent().getBooleanExtra("FirstRunOfTutorial", false);
		mPager = (ViewPager) findViewById(R.id.pager);

		mPicker = (DotPicker) findViewById(R.id.picker);

		View footer = findViewById(R.id.footer);
		footer.setVisibility(mFirstTime ? View.VISIBLE : View.GONE);

		TutorialPagerAdapter pagerAdapter = new TutorialPagerAdapter();

		mPager.setAdapter(pagerAdapter);

		// Swiping and tapping a dot both go through changePage, which keeps the pager and the
		// picker on the same position.
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				changePage(position);
			}
		});

		mPicker.setDotPickedListener(new DotPicker.IDotPickedListener() {
			@Override
			public void onDotPicked(int position) {
				changePage(position);
			}
		});

		mPicker.setReadOnly(mFirstTime);

		// Syncs both controls to the first slide at startup.
		changePage(0);

	}

	private void loadSettingsAsync() {
		new ActivityAsyncTask<Void, Void, Void>(this) {

			@Override
			protected Void doInBackground(Void unused) throws Exception {
				try {
					// A failure is reported as a toast on the UI thread and otherwise swallowed,
					// so the tutorial stays usable.
					mServerConfiguration.initialize();
				} catch (final Exception ex) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ToastNotification.alertException(TutorialActivity.this, ex);
						}
					});

				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
			}
		}.execute();
	}

	private void changePage(int position) {
		mPager.setCurrentItem(position);
		mPicker.setSelection(position);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// This ID represents the Home or Up button. Use NavUtils to
			// navigate up one level in the application structure.
			NavUtils.navigateUpFromSameTask(this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	// Releases drawable callbacks and views recursively to free bitmap memory.
	private void unbindDrawables(View view) {
		try {

			if (view.getBackground() != null) {
				view.getBackground().setCallback(null);
			}

			if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {

				if (((ImageView) view).getDrawable() instanceof FadingDrawable) {
					((FadingDrawable) ((ImageView) view).getDrawable()).recycle();
				}
				((ImageView) view).getDrawable().setCallback(null);
				((ImageView) view).setImageDrawable(null);
			}
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
					unbindDrawables(((ViewGroup) view).getChildAt(i));
				if (!(view instanceof AdapterView)) {
					((ViewGroup) view).removeAllViews();
				}
			}

		} catch (Exception e) {
		}
	}

	public void onGetStarted(View view) {

		Class<?> navigateToActivity;

		// Chooses TCPPRegistrationActivity when the server enables the extended flow, and
		// RegistrationActivity otherwise.
		if (mServerConfiguration.getExtendedRegistrationFlow()) {
			navigateToActivity = TCPPRegistrationActivity.class;
		} else {
			navigateToActivity = RegistrationActivity.class;
		}

		// Outside the first run, no new screen is opened, and finish returns to whatever started
		// the tutorial.
		if (mFirstTime) {
			NavigationUtil.navigateToActivity(this, new Intent(this, navigateToActivity));
		}

		// Slide drawables are released before finishing so their bitmaps do not outlive the
		// activity.
		unbindDrawables(mPager);

		finish();
	}

	public void onLogin(View view) {
		// Opens the splash screen instead of registration, then releases slide drawables and
		// closes the tutorial the same way onGetStarted does.
		NavigationUtil.navigateToActivity(this, SplashActivity.createOpeningIntent(this));

		unbindDrawables(mPager);

		finish();
	}
}
