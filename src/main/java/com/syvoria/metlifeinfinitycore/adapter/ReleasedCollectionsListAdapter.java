/*
 * Builds one row per CollectionBrief with a cover thumbnail, a bold name, a description and a
 * release line. Copy, delete and row taps call onCopied, onDeleted and onOpen. The cover is not
 * fetched here. Instead, each bind gives the row's LoadingLayout a bitmap source that asks
 * ImageCache for the thumbnail and pairs the result with the cover file id. Each bind also
 * registers that LoadingLayout with the lifecycle container.
 */
package com.syvoria.metlifeinfinitycore.adapter;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvoria.metlifeinfinitycore.R;
import com.syvoria.metlifeinfinitycore.cache.ImageCache;
import com.syvoria.metlifeinfinitycore.cache.common.EEntityType;
import com.syvoria.metlifeinfinitycore.cache.common.EItemActiveStateType;
import com.syvoria.metlifeinfinitycore.cache.common.EItemSizeType;
import com.syvoria.metlifeinfinitycore.common.CollectionBrief;
import com.syvoria.metlifeinfinitycore.common.interfaces.ILifeCycleContainer;
import com.syvoria.metlifeinfinitycore.control.LoadingLayout;
import com.syvoria.metlifeinfinitycore.enums.AssetType;
import com.syvoria.utilities.LocaleUtil;
import com.syvoria.utilities.ViewHolder;
import org.javatuples.Pair;

import java.util.ArrayList;

public class ReleasedCollectionsListAdapter extends AutosizedListAdapter<CollectionBrief>
{
    private ILifeCycleContainer _lifeCycleContainer;

    public ReleasedCollectionsListAdapter(ILifeCycleContainer lifeCycleContainer, ArrayList<CollectionBrief> collections, 
              IListItemClickedListener<CollectionBrief> collectionItemClickedListener)
    {
        super(lifeCycleContainer.getContext(), collections, collectionItemClickedListener);
        
        _lifeCycleContainer = lifeCycleContainer; 
    }

    public View getView(int position, final View convertView, final ViewGroup parent)
    {
        View vi = convertView;

        if (vi == null)
        {
            vi = LayoutInflater.from(_context).inflate(R.layout.listitem_collection_copy, null);
        }

        // This view is fetched and registered before the null check, so it is registered even when
        // the item is null.
        LoadingLayout collectionImage = ViewHolder.get(vi, R.id.trc_image_collection);
        
        // Runs on every bind, so a recycled row passes the same view to the container again each
        // time it is rebound.
        _lifeCycleContainer.addElement(collectionImage);      
        
       TextView textName              = ViewHolder.get(vi, R.id.trc_name);
       TextView textDescription       = ViewHolder.get(vi, R.id.trc_description);
       TextView textReleasedOn        = ViewHolder.get(vi, R.id.trc_release_date);
       
        final CollectionBrief collection = getList().get(position);
        
        if (collection != null)
        {
              View clickableSquare = ViewHolder.get(vi, R.id.item_clickable);

            if (clickableSquare != null)
            {
                  ViewGroup.LayoutParams lp = clickableSquare.getLayoutParams();
                  
                  if (lp instanceof LinearLayout.LayoutParams)
                  {
                      // Same width rule as the other list adapters: new LinearLayout params with
                      // the display width and wrap-content height replace the old ones.
                      LinearLayout.LayoutParams lpcasted = new LinearLayout.LayoutParams(getDisplayWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
                      clickableSquare.setLayoutParams(lpcasted);
                  }
              }

            View copyButton = ViewHolder.get(vi, R.id.trc_image_copy);

            if (copyButton != null)
            {
                // Both button listeners are set again on each bind and capture the final
                // collection, so a recycled row acts on the item it shows now.
                copyButton.setOnClickListener(new View.OnClickListener() 
               {
                    @Override
                   public void onClick(View v)
                   {
                         _listItemClickedListener.onCopied(collection);
                    }
                });
            }
            
            View deleteButton = ViewHolder.get(vi, R.id.trc_image_delete);

            if (deleteButton != null)
            {
                deleteButton.setOnClickListener(new View.OnClickListener() 
               {
                    @Override
                   public void onClick(View v)
                   {
                         _listItemClickedListener.onDeleted(collection);
                    }
                });
            }
            
            HorizontalScrollView hscrollView = ViewHolder.get(vi, R.id.trc_horizontal_scroll);
            
            if (hscrollView != null)
            {
                // Clears any horizontal offset carried over from the previous item in a recycled
                // row.
                hscrollView.scrollTo(0, 0);
            }
            
              // The source captures this bind's collection, so LoadingLayout resolves the cover of
              // the item currently shown. getBitmap also passes the thumbnail URI; tryGetBitmap
              // does not.
              LoadingLayout.IBitmapSource bmpSrc = new LoadingLayout.IBitmapSource()
               {
                @Override
                public Pair<Long, Bitmap> getBitmap() throws Exception 
                {
                    // The cover status string is turned into an EItemActiveStateType, and the
                    // THUMB size is requested for a COLLECTION entity.
                    return new Pair<Long, Bitmap>(collection.getCoverAssetFileId(), 
                            ImageCache.getBitmap(collection.getCoverAssetFileId(), collection.getCoverAssetId(), AssetType.Image, 
                                EEntityType.COLLECTION, EItemActiveStateType.fromString(collection.getCoverAssetStatus()), EItemSizeType.THUMB, 
                                collection.getThumbnailUri(), -1, -1));
                }

                @Override
                public Pair<Long, Bitmap> tryGetBitmap() throws Exception 
                {
                    return new Pair<Long, Bitmap>(collection.getCoverAssetFileId(), 
                        ImageCache.tryGetBitmap(collection.getCoverAssetFileId(), collection.getCoverAssetId(), AssetType.Image, 
                            EEntityType.COLLECTION, EItemActiveStateType.fromString(collection.getCoverAssetStatus()), EItemSizeType.THUMB, -1, -1));
                }
              };

             collectionImage.setBitmap(bmpSrc);
            

            // set name to bold
            SpannableString spanNameString = new SpannableString(collection.getName());
            spanNameString.setSpan(new StyleSpan(Typeface.BOLD), 0, spanNameString.length(), 0);

            textName.setText(spanNameString);

            textDescription.setText(collection.getDescription());
            
            // Picks the release text. A send date is formatted first. If there is no date but
            // send-if-inactive is set, the release_in_active string is shown.
            if (collection.getSendOn() != null)
            {
                textReleasedOn.setText(LocaleUtil.formatDate(collection.getSendOn()));
            }
            else if (collection.isSendIfInactive() == true)
            {
                textReleasedOn.setText(getContext().getResources().getString(R.string.release_in_active));
            }
            else
            {
                // The text is cleared explicitly so a recycled row does not keep the previous
                // item's date.
                textReleasedOn.setText("");
            }
            
            if (clickableSquare != null)
            {
                clickableSquare.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                   {
                          _listItemClickedListener.onOpen(collection);
                    }
                });
            }
        }

        return vi;
    }
}
