/*
 * Shows an image with a progress spinner until a bitmap arrives, and loads bitmaps off the UI
 * thread. XML attributes choose the scale type, an optional frame, whether tasks go through
 * InfinityExecutor, and an optional drawable resource that is decoded in the background once the
 * view inflates. setBitmap(IBitmapSource) first tries a quick synchronous lookup and falls back to
 * a background load. The view's tag carries the key from the quick lookup, and a late result is
 * shown only if its key still matches. onPause cancels pending loads, and onFinish releases the
 * displayed drawable.
 */
package com.syvoria.metlifeinfinitycore.control;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.syvoria.metlifeinfinitycore.R;
import com.syvoria.metlifeinfinitycore.background.executor.InfinityExecutor;
import com.syvoria.metlifeinfinitycore.common.interfaces.ILifeCycleAware;
import org.javatuples.Pair;

public class LoadingLayout extends LinearLayout implements ILifeCycleAware
{
    public interface IBitmapSource {
        Pair<Long, Bitmap> getBitmap() throws Exception;
        Pair<Long, Bitmap> tryGetBitmap() throws Exception;
    }

    private ProgressBar _progress;
    ImageView _image;

    /**
     * -1 means no src attribute was given, so lazyLoadImage does nothing.
     */
    private int _imageResourceId = -1;

    private boolean _useCenterCrop;
    private boolean _showFrame;
    /**
     * When true, tasks run through InfinityExecutor instead of the plain AsyncTask.execute().
     */
    private boolean _useManyLoaders = false;

    private AsyncTask<Void, Void, Pair<Long,Bitmap>> _setBitmapAsyncTask;
    private AsyncTask<Void, Void, BitmapDrawable> _lazyLoadImageAsyncTask;

    /**
     * True once a non-null bitmap has been shown. hasBitmap reports it, and onFinishInflate
     * inflates the child only while it is false.
     */
    boolean imageBitmapSet;


    public LoadingLayout(Context context)
    {
        super(context);
    }

    public LoadingLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // Defaults when an attribute is absent: no source, frame and center-crop on, single
        // loader.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.loading_layout);

        _imageResourceId = typedArray.getResourceId(R.styleable.loading_layout_src, -1);
        _showFrame = typedArray.getBoolean(R.styleable.loading_layout_showFrame, true);
        _useCenterCrop = typedArray.getBoolean(R.styleable.loading_layout_useCenterCrop, true);
        _useManyLoaders = typedArray.getBoolean(R.styleable.loading_layout_usemanyloaders, false);
        typedArray.recycle();
    }

    public LoadingLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    void init(View view)
    {
        this._progress = (ProgressBar) view.findViewById(R.id.progress);
        this._image = (ImageView)view.findViewById(R.id.image);
        if ( !_useCenterCrop )
        {
            this._image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        else
        {
            this._image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        if ( _showFrame )
        {
            // The dimension is truncated to whole pixels. Padding by that amount leaves the frame
            // background visible around the image.
            int border = (int) getResources().getDimension(R.dimen.size_frame_border);
            this._image.setPadding(border, border, border, border);
            this._image.setBackgroundResource(R.drawable.frame);
        }
    }

    @Override
    protected void onFinishInflate()
    {
        if ( !imageBitmapSet )
        {
            View view = inflate(getContext(), R.layout.control_loading_image, null);

            init(view);
            addView(view);
            lazyLoadImage();
        }
        super.onFinishInflate();
    }

    /**
     * The resource is decoded off the UI thread. A failure cancels the task, and a cancelled
     * AsyncTask does not call onPostExecute, so setBitmap is skipped.
     */
    private void lazyLoadImage()
    {
        if ( this._imageResourceId != -1 )
        {
            this._lazyLoadImageAsyncTask = new AsyncTask<Void, Void, BitmapDrawable>()
            {
                @Override
                protected BitmapDrawable doInBackground(Void... params)
                {
                    BitmapDrawable result = null;
                    try
                    {
                        result = (BitmapDrawable)getContext().getResources().getDrawable(_imageResourceId);
                    }
                    catch ( Exception ex )
                    {
                        this.cancel(false);
                    }
                    return result;
                }

                @Override
                protected void onPostExecute(BitmapDrawable resultDrawable)
                {
                    super.onPostExecute(resultDrawable);
                    setBitmap(resultDrawable.getBitmap());
                }
            };

            if ( this._useManyLoaders )
            {
                InfinityExecutor.executeAsyncTask(_lazyLoadImageAsyncTask, new Void[0]);
            }
            else
            {
                _lazyLoadImageAsyncTask.execute();
            }
        }
    }

    /**
     * A null bitmap leaves the current image and spinner as they are and only clears the flag.
     */
    public void setBitmap(Bitmap bitmap)
    {
        if (bitmap != null)
        {
            imageBitmapSet = true;
            _progress.setVisibility(View.GONE);
            _image.setImageBitmap(bitmap);
        }
        else
        {
            imageBitmapSet = false;
        }
    }

    /**
     * Pending loads are cancelled first so their results can't overwrite this one. tryGetBitmap is
     * the quick path: its key becomes the view's tag, and a non-null bitmap is shown at once.
     * Otherwise the image is cleared, the spinner is shown and getBitmap runs in the background.
     */
    public void setBitmap( final IBitmapSource bitmapSource )
    {
        if ( _setBitmapAsyncTask != null )
        {
            _setBitmapAsyncTask.cancel( false );
        }
        if ( _lazyLoadImageAsyncTask != null )
        {
            _lazyLoadImageAsyncTask.cancel( false );
        }

        Pair<Long, Bitmap> bitmap = null;

        try
        {
            bitmap = bitmapSource.tryGetBitmap();
            
            if ( bitmap != null )
            {
                LoadingLayout.this.setTag( bitmap.getValue0() );
            }
            else
            {
                LoadingLayout.this.setTag( null );
            }
        }
        catch ( Exception exception )
        {
            LoadingLayout.this.setTag( null );
        }

        // Detaches the old drawable's callback so it no longer refers back to this ImageView once
        // it is replaced.
        if ( _image.getDrawable() != null )
        {
            _image.getDrawable().setCallback( null );
        }

        // A pair with a key but no bitmap still sets the tag: for example, (42, null) tags the
        // view 42 and starts the background load.
        if ( bitmap != null && bitmap.getValue1() != null )
        {
            this.setBitmap( bitmap.getValue1() );
        }
        else
        {
            _image.setImageBitmap( null );
            _progress.setVisibility(View.VISIBLE);

            _setBitmapAsyncTask = new AsyncTask<Void, Void, Pair<Long, Bitmap>>()
            {
                @Override
                protected Pair<Long,Bitmap> doInBackground( Void... params )
                {
                    Pair<Long, Bitmap> result = null;
                    try
                    {
                        result = bitmapSource.getBitmap();
                    }
                    catch ( Exception ex )
                    {
                        this.cancel( false );
                    }
                    return result;
                }

                @Override
                protected void onPostExecute( Pair<Long, Bitmap> bitmapResult )
                {
                    // The tag can change while the task runs. With tag 42, a result keyed 42 is
                    // shown and one keyed 7 is dropped; with tag null, any non-null result is
                    // accepted.
                    super.onPostExecute( bitmapResult );

                    // Long.equals compares values, so the tag must be a Long with the same value,
                    // or null when the quick path gave no key.
                    if ( bitmapResult != null &&
                            ( LoadingLayout.this.getTag() == null ||
                            bitmapResult.getValue0().equals( LoadingLayout.this.getTag() ) ) )
                    {
                        LoadingLayout.this.setBitmap(bitmapResult.getValue1());
                    }
                }
            };

            if ( this._useManyLoaders )
            {
                InfinityExecutor.executeAsyncTask(_setBitmapAsyncTask, new Void[0]);
            }
            else
            {
            _setBitmapAsyncTask.execute();
            }
        }
    }

    public boolean hasBitmap()
    {
        return imageBitmapSet;
    }

    @Override
    public void onStart()
    {
    }

    @Override
    public void onResume()
    {
    }

    /**
     * Cancels both loads with interruption and drops the references, so a later setBitmap has
     * nothing stale to cancel.
     */
    @Override
    public void onPause()
    {
        if ( _lazyLoadImageAsyncTask != null )
        {
            _lazyLoadImageAsyncTask.cancel(true);
            _lazyLoadImageAsyncTask = null;
        }
        if ( _setBitmapAsyncTask != null )
        {
            _setBitmapAsyncTask.cancel(true);
            _setBitmapAsyncTask = null;
        }
    }

    @Override
    public void onStop()
    {

    }

    /**
     * Detaches and clears the displayed drawable so the view stops referencing the image once its
     * owner finishes.
     */
    @Override
    public void onFinish()
    {
        if (_image != null && _image.getDrawable() != null)
        {
            _image.getDrawable().setCallback(null);
            _image.setImageDrawable(null);
        }
    }
}
