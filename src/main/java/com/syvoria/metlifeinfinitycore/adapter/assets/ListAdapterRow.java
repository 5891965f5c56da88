/*
 * Renders one non-image asset as a list row with a thumbnail, a description and click targets for
 * opening and, when the layout has one, deleting. getView inflates one of two layouts chosen by
 * list type, or reuses a recycled view through the holder in its tag. It then rebinds every field
 * for this row's asset. Opens and deletes go to the shared listener as onOpen and onDeleted.
 */
package com.syvoria.metlifeinfinitycore.adapter.assets;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.syvoria.metlifeinfinitycore.R;
import com.syvoria.metlifeinfinitycore.adapter.EListType;
import com.syvoria.metlifeinfinitycore.adapter.IListItemClickedListener;
import com.syvoria.metlifeinfinitycore.common.AssetBrief;
import com.syvoria.metlifeinfinitycore.common.interfaces.ILifeCycleContainer;
import com.syvoria.metlifeinfinitycore.control.FontTextView;
import com.syvoria.metlifeinfinitycore.control.LoadingLayout;

public class ListAdapterRow implements AdapterRow {
    final LayoutInflater mInflater;
    final AssetBrief mAssetBrief;
    final IListItemClickedListener<AssetBrief> mListItemClickedListener;
    final EListType mListType;
    final int mDisplayWidth;
    private ILifeCycleContainer mLifecycleContainer;

    public ListAdapterRow(LayoutInflater inflater, AssetBrief assetBrief, IListItemClickedListener<AssetBrief> listItemClickedListener, EListType listType, int displayWidth, ILifeCycleContainer lifecycleContainer) {
        mInflater = inflater;
        mAssetBrief = assetBrief;
        mListItemClickedListener = listItemClickedListener;
        mListType = listType;
        mDisplayWidth = displayWidth;
        mLifecycleContainer = lifecycleContainer;
    }

    @Override
    public View getView(View convertView) {

        View v;
        ListRowViewHolder holder;

        if (convertView == null) {

            // A recycled view is used whatever layout it was built from; within one
            // AssetsUniversalAdapter all list rows share one list type, so the layouts match
            // there.
            if (mListType == EListType.EDITABLE) {
                v = mInflater.inflate(R.layout.listitem_asset, null);
            } else {
                v = mInflater.inflate(R.layout.listitem_asset_withdivider, null);
            }
            holder = new ListRowViewHolder(
                    (LoadingLayout) v.findViewById(R.id.ta_image),
                    (FontTextView) v.findViewById(R.id.ta_name),
                    (FontTextView) v.findViewById(R.id.ta_description));
            // These three may be null when the inflated layout lacks them, which is why each use
            // below is checked.
            holder.itemClickable = v.findViewById(R.id.item_clickable);
            holder.itemDelete = v.findViewById(R.id.ta_image_delete);
            holder.scrollView = (HorizontalScrollView) v.findViewById(R.id.trc_horizontal_scroll);

            v.setTag(holder);
        } else {
            v = convertView;
            holder = (ListRowViewHolder) v.getTag();
        }
        // Scrolls a recycled row back to its left edge, so a scroll offset left over from another
        // asset does not carry over.
        if (holder.scrollView != null)
            holder.scrollView.fullScroll(HorizontalScrollView.FOCUS_LEFT);

        // The image view is registered with the lifecycle container on every bind, new or
        // recycled. After that the thumbnail, an always empty title and the asset's description
        // are set.
        mLifecycleContainer.addElement(holder.imageView);

        // set image
        holder.imageView.setBitmap(AssetsAdapterHelper.getBitmapSource(mAssetBrief, true));

        // set title
        holder.titleView.setText("");

        // set description
        holder.descriptionView.setText(mAssetBrief.getDescription());

        // set click listener
        if (holder.itemClickable != null) {
            holder.itemClickable.setTag(R.id.asset, mAssetBrief);
            holder.itemClickable.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    AssetBrief asset = (AssetBrief) v.getTag(R.id.asset);
                    mListItemClickedListener.onOpen(asset);
                }
            });
            // The width is replaced only when the params are LinearLayout params: the clickable
            // area becomes as wide as the display, with its height wrapping its content.
            ViewGroup.LayoutParams layoutParams = holder.itemClickable.getLayoutParams();
            if (layoutParams instanceof LinearLayout.LayoutParams)
                holder.itemClickable.setLayoutParams(new LinearLayout.LayoutParams(mDisplayWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        if (holder.itemDelete != null) {
            // Delete uses the same tag technique as open, so it reports whichever asset the view
            // was last bound to.
            holder.itemDelete.setTag(R.id.asset, mAssetBrief);
            holder.itemDelete.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    AssetBrief asset = (AssetBrief) v.getTag(R.id.asset);
                    mListItemClickedListener.onDeleted(asset);
                }
            });
        }
        return v;
    }

    @Override
    public int getViewType() {
        // Must differ from GridAdapterRow's 0 and stay below the adapter's view type count of 2.
        return 1;
    }

    /*** view holders ***/
    private class ListRowViewHolder {
        public LoadingLayout imageView;
        public FontTextView titleView;
        public FontTextView descriptionView;
        public View itemDelete;
        public View itemClickable;
        public HorizontalScrollView scrollView;

        public ListRowViewHolder(LoadingLayout imageView, FontTextView name, FontTextView description) {
            this.imageView = imageView;
            this.titleView = name;
            this.descriptionView = description;
        }
    }

}
