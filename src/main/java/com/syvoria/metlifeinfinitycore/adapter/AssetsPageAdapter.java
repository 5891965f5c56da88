/*
 * Builds one ViewPager page for each AssetBrief in a shared list and picks the page layout from
 * the asset type: image, video, audio, or a document layout for any other type. Image pages load
 * the full-size picture with LoadImageTopTask. Video and document pages forward button taps to the
 * optional open callback. Audio pages hand the asset to an AudioPlaybackControl that is registered
 * with the lifecycle container. refreshAsset replaces an entry in place, and getItemPosition
 * always returns POSITION_NONE, so every notifyDataSetChanged rebuilds all live pages. Each page
 * view also serves as its own key object.
 */
package com.syvoria.metlifeinfinitycore.adapter;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvoria.metlifeinfinitycore.R;
import com.syvoria.metlifeinfinitycore.ViewAssetsActivity;
import com.syvoria.metlifeinfinitycore.adapter.assets.AssetsAdapterHelper;
import com.syvoria.metlifeinfinitycore.asynctask.LoadImageTopTask;
import com.syvoria.metlifeinfinitycore.cache.common.EEntityType;
import com.syvoria.metlifeinfinitycore.cache.common.EItemActiveStateType;
import com.syvoria.metlifeinfinitycore.cache.common.EItemSizeType;
import com.syvoria.metlifeinfinitycore.common.AssetBrief;
import com.syvoria.metlifeinfinitycore.common.interfaces.ILifeCycleContainer;
import com.syvoria.metlifeinfinitycore.control.AudioPlaybackControl;
import com.syvoria.metlifeinfinitycore.control.ImageViewTouch;
import com.syvoria.metlifeinfinitycore.control.LoadingLayout;
import com.syvoria.metlifeinfinitycore.enums.AssetType;

import java.util.List;

public class AssetsPageAdapter extends PagerAdapter {

    /**
     * The caller's list is kept by reference, and refreshAsset and setAsset change it in place.
     */
    private List<AssetBrief> _assets;

    private Context _context;
    private Point _screenSize;
    private ILifeCycleContainer _lifecycleContainer;
    private ViewAssetsActivity.OpenAssetCallback mOpenCallback;

    public AssetsPageAdapter(Context context, List<AssetBrief> assets, Point screenSize, ILifeCycleContainer lifecycleContainer) {
        _context = context;
        _assets = assets;
        _screenSize = screenSize;
        _lifecycleContainer = lifecycleContainer;
    }

    /**
     * The callback is optional; while it is null, taps on the play or open button do nothing.
     */
    public void setOpenCallback(ViewAssetsActivity.OpenAssetCallback callback) {
        mOpenCallback = callback;
    }

    @Override
    public int getCount() {
        return _assets.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the layout that instantiateItem returned, so removing it is enough to tear
        // the page down.
        View view = (View) object;
        container.removeView(view);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        AssetBrief asset = getCurrentAsset(position);
        View layout;
        // Only Image, Video and Audio have their own layouts; every other type, and any future
        // type, falls through to the document layout.
        if (asset.getAssetType() == AssetType.Image) {
            layout = LayoutInflater.from(_context).inflate(R.layout.pager_view_image_asset, null);
            this.initImageView(layout, asset);
        } else if (asset.getAssetType() == AssetType.Video) {
            layout = LayoutInflater.from(_context).inflate(R.layout.pager_view_video_asset, null);
            this.initVideoView(layout, asset);
        } else if (asset.getAssetType() == AssetType.Audio) {
            layout = LayoutInflater.from(_context).inflate(R.layout.pager_view_audio_asset, null);
            this.initAudioView(layout, asset);
        } else {
            layout = LayoutInflater.from(_context).inflate(R.layout.pager_view_document_asset, null);
            this.initDocumentView(layout, asset);
        }

        // The page fills the pager in both directions because it was inflated with no parent and
        // has no layout params of its own.
        container.addView(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        return layout;
    }

    private void initDocumentView(View layout, AssetBrief asset) {
        ImageView uploadingImage = (ImageView) layout.findViewById(R.id.vcaa_uploading_image);
        LinearLayout button = (LinearLayout) layout.findViewById(R.id.vcaa_play_button);
        // The asset travels on the view's tag, so the click listener reads it from the clicked
        // view rather than capturing it.
        button.setTag(asset);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AssetBrief assetBrief = (AssetBrief) view.getTag();
                if (mOpenCallback != null) {
                    mOpenCallback.openAsset(assetBrief);
                }
            }
        });
        // A broken document shows the uploading image and hides the open button; a working one
        // shows the reverse.
        uploadingImage.setVisibility(asset.isBroken() ? View.VISIBLE : View.GONE);
        button.setVisibility(asset.isBroken() ? View.GONE : View.VISIBLE);
    }

    public AssetBrief getCurrentAsset(int position) {
        return _assets.get(position);
    }

    private void initImageView(View convertView, AssetBrief asset) {
        ImageViewTouch imageView = (ImageViewTouch) convertView.findViewById(R.id.vcaa_image);
        View waiting = convertView.findViewById(R.id.vcaa_linear_waiting);
        final TextView caption = (TextView) convertView.findViewById(R.id.vcaa_text_caption);

        // A confirmed single tap makes the caption visible; nothing in this adapter hides it
        // again.
        setListeners(imageView, caption);

        LoadImageTopTask loadImageTask = new LoadImageTopTask(
                asset.getId(),
                asset.getFileId(),
                asset.getAssetType(),
                EEntityType.ASSET,
                EItemActiveStateType.fromString(asset.getStatus()),
                EItemSizeType.FULL,
                asset.getFullScreenUri(),
                _screenSize,
                imageView,
                waiting);
        loadImageTask.add(imageView);
        loadImageTask.execute();
        caption.setText(asset.getDescription());
    }

    private void initVideoView(View layout, AssetBrief asset) {
        LoadingLayout imageView = (LoadingLayout) layout.findViewById(R.id.vcaa_image);
        imageView.setBitmap(AssetsAdapterHelper.getBitmapSource(asset, false));
        ImageButton button = (ImageButton) layout.findViewById(R.id.vcaa_play_button);
        button.setTag(asset);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AssetBrief assetBrief = (AssetBrief) view.getTag();
                if (mOpenCallback != null) {
                    mOpenCallback.openAsset(assetBrief);
                }
            }
        });
        // Unlike documents, a broken video gets no placeholder image; only its play button is
        // hidden.
        button.setVisibility(asset.isBroken() ? View.GONE : View.VISIBLE);
    }

    private void initAudioView(View layout, AssetBrief asset) {
        AudioPlaybackControl audioPlaybackControl = (AudioPlaybackControl) layout.findViewById(R.id.audio_playback_control);
        _lifecycleContainer.addElement(audioPlaybackControl);
        audioPlaybackControl.loadAsset(asset);
    }


    public void refreshAsset(AssetBrief assetToRefresh) {
        // indexOf depends on AssetBrief.equals, so the fresh instance has to compare equal to the
        // stale one already in the list; if nothing matches (-1), the list stays unchanged and no
        // refresh is triggered.
        int staleAssetIndex = _assets.indexOf(assetToRefresh);

        if (staleAssetIndex >= 0) {
            _assets.set(staleAssetIndex, assetToRefresh);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE for every page makes the ViewPager destroy and re-instantiate
        // all live pages on notifyDataSetChanged, which is how a refreshed asset gets redrawn.
        return PagerAdapter.POSITION_NONE;
    }

    private void setListeners(ImageViewTouch imageView, final TextView caption) {
        imageView.setSingleTapListener(
                new ImageViewTouch.OnImageViewTouchSingleTapListener() {

                    @Override
                    public void onSingleTapConfirmed() {
                        caption.setVisibility(View.VISIBLE);
                    }
                });
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        // Works because instantiateItem returns the page view itself as the key.
        return view == obj;
    }

    public void setAsset(int currentIndex, AssetBrief asset) {
        // No notifyDataSetChanged here, so the replaced asset appears only once something else
        // triggers a page rebuild.
        if (_assets != null)
            _assets.set(currentIndex, asset);
    }
}
