/*
 * Renders template collections as rows with a title, a description, a copy button that calls
 * onCopied and a background image that calls onOpen. The carousel image is loaded asynchronously
 * through the Universal Image Loader singleton. Because a row can be recycled before a load
 * finishes, the background view is tagged with the brief it is bound to, and the completion
 * callback drops any bitmap meant for a different brief. On success, both the background and a
 * foreground overlay take the bitmap's pixel size.
 */
package com.syvoria.metlifeinfinitycore.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvoria.metlifeinfinitycore.R;
import com.syvoria.metlifeinfinitycore.common.CollectionBrief;
import com.syvoria.utilities.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class TemplateCollectionsListAdapter extends AutosizedListAdapter<CollectionBrief>
{
    public TemplateCollectionsListAdapter(Context context, ArrayList<CollectionBrief> collections, 
              IListItemClickedListener<CollectionBrief> listItemClickedListener)
    {
        super(context, collections, listItemClickedListener);
    }

    public View getView(int position, final View convertView, final ViewGroup parent)
    {
          View vi = convertView;
          
          if (vi == null)
          {
              vi = LayoutInflater.from(_context).inflate(R.layout.listitem_collection_template, null);
          }

          // This adapter expects a non-null brief at every position; it has no null guard.
          final CollectionBrief collectionBrief = getList().get(position);
          TextView title = ViewHolder.get(vi, R.id.template_collection_title);
          title.setText(collectionBrief.getName());
          TextView description = ViewHolder.get(vi, R.id.template_collection_description);
          description.setText(collectionBrief.getDescription());
          
          Button copyButton = ViewHolder.get(vi, R.id.template_collection_copy_button);
          copyButton.setOnClickListener(new View.OnClickListener()
          {
              @Override
              public void onClick(View v)
              {
                  _listItemClickedListener.onCopied(collectionBrief);
              }
          });
          final ImageView templateBackground = ViewHolder.get(vi, R.id.template_collection_background);
          templateBackground.setOnClickListener(new View.OnClickListener()
          {
              @Override
              public void onClick(View v)
              {
                  _listItemClickedListener.onOpen(collectionBrief);                  
              }
          });
          final ImageView foreground = ViewHolder.get(vi, R.id.foreground);
          // The tag is stored under the view's own id as the key and is compared by reference when
          // the load completes.
          templateBackground.setTag(R.id.template_collection_background, collectionBrief);

          // The bitmap is loaded without a target view and applied by hand in the callback. A new
          // load starts on every bind, including rebinds of the same item.
          ImageLoader.getInstance().loadImage(collectionBrief.getCarouselUri(), new ImageLoadingListener()
          {
              @Override
              public void onLoadingStarted(String imageUri, View view)
              {
              }
              
              // Failure and cancellation leave the row as it is.
              @Override
              public void onLoadingFailed(String imageUri, View view, FailReason failReason)
              {
              }
              
              @Override
              public void onLoadingComplete(String imageUri, View view, Bitmap bitmap)
              {
                  // Example: a row bound to brief A is recycled for brief B before A's image
                  // arrives. The tag is now B, so A's bitmap is discarded.
                  if (templateBackground.getTag(R.id.template_collection_background) != collectionBrief)
                  {
                      return;
                  }
                  if (bitmap != null)
                  {
                      foreground.setVisibility(View.VISIBLE);

                      templateBackground.setImageDrawable(new BitmapDrawable(_context.getResources(), bitmap));
                      // The cast requires the foreground to sit in a RelativeLayout. The same
                      // params instance is then given to both views, so they share one width and
                      // height.
                      RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)foreground.getLayoutParams();
                      // Size both views to the loaded bitmap
                      params.width = bitmap.getWidth();
                      params.height = bitmap.getHeight();
                      foreground.setLayoutParams(params);
                      templateBackground.setLayoutParams(params);
                      templateBackground.invalidate();
                      foreground.invalidate();
                  }
                  else
                  {
                      // INVISIBLE hides the overlay but keeps its space. The background keeps
                      // whatever drawable it already had.
                      foreground.setVisibility(View.INVISIBLE);
                  }
              }
              
              @Override
              public void onLoadingCancelled(String imageUri, View view)
              {
              }
          });
          
          return vi;
     }
}
