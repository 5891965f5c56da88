/*
 * Binds CollectionBrief items to list rows, picking the row layout from EListType and routing
 * delete, copy, open and selection clicks to the IListItemClickedListener from the base adapter.
 * When a list view is given, the adapter becomes its scroll listener. While the list is
 * touch-scrolling or flinging, getView parks the full cover-image source in the LoadingLayout's
 * icon_key tag and gives the LoadingLayout a source that only reads the cache. When scrolling goes
 * idle, onScrollStateChanged hands each parked source to its visible LoadingLayout and clears the
 * tag.
 */
package com.syvoria.metlifeinfinitycore.adapter;

import android.graphics.Bitmap;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.syvoria.metlifeinfinitycore.R;
import com.syvoria.metlifeinfinitycore.cache.ImageCache;
import com.syvoria.metlifeinfinitycore.cache.common.EEntityType;
import com.syvoria.metlifeinfinitycore.cache.common.EItemActiveStateType;
import com.syvoria.metlifeinfinitycore.cache.common.EItemSizeType;
import com.syvoria.metlifeinfinitycore.common.CollectionBrief;
import com.syvoria.metlifeinfinitycore.common.interfaces.ILifeCycleContainer;
import com.syvoria.metlifeinfinitycore.control.FontTextView;
import com.syvoria.metlifeinfinitycore.control.LoadingLayout;
import com.syvoria.metlifeinfinitycore.control.LoadingLayout.IBitmapSource;
import com.syvoria.metlifeinfinitycore.enums.AssetType;
import com.syvoria.utilities.LocaleUtil;
import com.syvoria.utilities.ViewHolder;
import org.javatuples.Pair;

import java.util.ArrayList;

/**
 * Collections list adapter
 * 
 */
public class CollectionsListAdapter
	extends AutosizedListAdapter<CollectionBrief>
	implements OnScrollListener
{
	
	/**
	 * Every bound row's LoadingLayout is registered here through addElement, and its context is
	 * what the base adapter receives.
	 */
	private ILifeCycleContainer 		_lifeCycleContainer;
	/**
	 * Set by onScrollStateChanged and read by getView to choose between deferring and loading the
	 * cover image. With no list view it never becomes true, so images always load straight away.
	 */
	private boolean						_busy = false;
	/**
	 * Chooses both the inflated row layout and whether a row click toggles selection or opens the
	 * collection.
	 */
	private EListType					_listType;
	private AbsListView					_listView;

	/**
	 * Constructor
	 * 
	 * @param lifeCycleContainer
	 * @param collections
	 * @param listType
	 * @param listView
	 * @param listItemClickedListener 
	 */
	public CollectionsListAdapter( ILifeCycleContainer lifeCycleContainer,
			                       ArrayList<CollectionBrief> collections, 
			                       EListType listType, AbsListView listView, IListItemClickedListener<CollectionBrief> listItemClickedListener )
	{
		super( lifeCycleContainer.getContext(), collections, listItemClickedListener );
		
		_listType = listType;
		_lifeCycleContainer = lifeCycleContainer;
		
		// Scroll-based deferral only works when a list view is supplied, because this registration
		// is the only way _busy can change.
		if ( listView != null )
		{
			_listView = listView;
			_listView.setOnScrollListener( this );
		}
		else
		{
			_busy = false;
		}
	}

	@Override
	public View getView( int position, View view, ViewGroup parent )
	{
		// Recycled rows are rebound as they are. READONLY and SELECTABLE share the "above" layout,
		// and EDITABLE uses its own.
		if ( view == null )
		{
			switch ( _listType )
			{
			case READONLY:
				{
					view = LayoutInflater.from( _context ).inflate( R.layout.listitem_collection_above, null );
					break;
				}
			case EDITABLE:
				{
					view = LayoutInflater.from( _context ).inflate( R.layout.listitem_collection, null );
					break;
				}
			case SELECTABLE:
				{
					view = LayoutInflater.from( _context ).inflate( R.layout.listitem_collection_above, null );
					break;
				}
			}
		}
		
		LoadingLayout image = ViewHolder.get( view, R.id.trc_image_collection );
		// The image is registered with the container on every bind, recycled rows included.
		_lifeCycleContainer.addElement( image );

		TextView	name				= ViewHolder.get( view, R.id.trc_name );
		TextView	description			= ViewHolder.get( view, R.id.trc_description );
		TextView	releaseDate			= ViewHolder.get( view, R.id.trc_release_date );
		FontTextView	releaseLabel 	= ViewHolder.get( view, R.id.trc_release );
		

		
		final CollectionBrief collection = getList().get( position );
		if ( collection != null )
		{
			// Each optional child is wired only when the inflated layout contains it, hence the
			// null checks.
			View clickable = ViewHolder.get( view, R.id.item_clickable );
			if ( clickable != null )
			{
				ViewGroup.LayoutParams params 	= clickable.getLayoutParams();
				// LayoutParams here is the imported LinearLayout.LayoutParams. Only in that case
				// is the row stretched to the display width, with wrap-content height.
				if ( params instanceof LayoutParams ){ clickable.setLayoutParams( new LinearLayout.LayoutParams( getDisplayWidth(), LinearLayout.LayoutParams.WRAP_CONTENT ) ); }
				if ( _listType == EListType.READONLY) clickable.setBackgroundResource( android.R.color.transparent );
			}				

			
			
			View deleteButton = ViewHolder.get( view, R.id.trc_image_delete );
			if ( deleteButton != null)
			{
				deleteButton.setOnClickListener( new View.OnClickListener()
				{
					@Override
					public void onClick( View v )
					{
						_listItemClickedListener.onDeleted( collection );
					}
				} );
			}
			
			View copyButton = ViewHolder.get( view, R.id.trc_image_copy );
			if ( copyButton != null)
			{
				copyButton.setOnClickListener( new View.OnClickListener()
				{
					@Override
					public void onClick( View v )
					{
						_listItemClickedListener.onCopied( collection );
					}
				} );
			}
			
			HorizontalScrollView horizontalScroll = ViewHolder.get( view, R.id.trc_horizontal_scroll );
			// A recycled row keeps its old horizontal offset, so it is scrolled back to the start
			// on each bind.
			if ( horizontalScroll != null){ horizontalScroll.scrollTo( 0, 0 ); }
			
			// Unlocked and user-owned gives the "scheduled for release" label. For example,
			// locked=false and userOwned=true picks scheduled. Locked=true, or not user-owned,
			// picks released.
			final int boldedString = !collection.isLocked() && collection.isUserOwned() ?  R.string.bolded_scheduled_for_release : R.string.bolded_released;
			
			// The string resource holds markup, which Html.fromHtml turns into styled text for the
			// label.
			releaseLabel.setText( Html.fromHtml( this.getContext().getString( boldedString ) ) );
			

			// Full source. getBitmap may fetch from the thumbnail URI through
			// ImageCache.getBitmap, while tryGetBitmap only asks the cache. Both pair the bitmap
			// with the cover file id.
			IBitmapSource bmpSrc = new IBitmapSource()
			{
				@Override
				public Pair<Long, Bitmap> getBitmap() throws Exception
	            {
	                return new Pair<Long, Bitmap>( collection.getCoverAssetFileId(), ImageCache.getBitmap( collection.getCoverAssetFileId(), collection.getCoverAssetId(), AssetType.Image, EEntityType.COLLECTION, EItemActiveStateType.fromString( collection.getCoverAssetStatus()), EItemSizeType.THUMB, collection.getThumbnailUri(), -1, -1 ) );
                }
				@Override
				public Pair<Long, Bitmap> tryGetBitmap() throws Exception
                {
	                return new Pair<Long, Bitmap>( collection.getCoverAssetFileId(), ImageCache.tryGetBitmap( collection.getCoverAssetFileId(), collection.getCoverAssetId(), AssetType.Image, EEntityType.COLLECTION, EItemActiveStateType.fromString( collection.getCoverAssetStatus()), EItemSizeType.THUMB, -1, -1 ) );
                }
			};

			// Used during scrolling. getBitmap yields null, so only a thumbnail already in the
			// cache can appear until the real source is applied on idle.
			IBitmapSource dummyBmpSrc = new IBitmapSource()
			{
				@Override
				public Pair<Long, Bitmap> getBitmap() throws Exception
	            {
	                return null;
                }

				@Override
				public Pair<Long, Bitmap> tryGetBitmap() throws Exception
                {
	                return new Pair<Long, Bitmap>( collection.getCoverAssetFileId(), ImageCache.tryGetBitmap( collection.getCoverAssetFileId(), collection.getCoverAssetId(), AssetType.Image, EEntityType.COLLECTION, EItemActiveStateType.fromString( collection.getCoverAssetStatus()), EItemSizeType.THUMB, -1, -1 ) );
                }
			};

			// The busy path parks the real source for the idle handler. The idle path clears the
			// tag so a source parked for this recycled view's previous item is not replayed later.
			if ( _busy == true )
			{
				image.setTag( R.id.icon_key, bmpSrc );
				image.setBitmap( dummyBmpSrc );
			}
			else
			{
				image.setTag( R.id.icon_key, null );
				image.setBitmap( bmpSrc );
			}

			SpannableString spanString = new SpannableString( collection.getName() );
			spanString.setSpan( new StyleSpan( android.graphics.Typeface.BOLD ), 0, spanString.length(), 0 );
			name.setText( spanString );

			description.setText( collection.getDescription() );
			
			// Precedence is a formatted send date first, then the "release when inactive" text,
			// and otherwise the to-be-assigned text.
			if( collection.getSendOn() != null )
			{
				releaseDate.setText( LocaleUtil.formatDate( collection.getSendOn() ) );
			}
			else if( collection.isSendIfInactive() )
			{				
				releaseDate.setText( getContext().getResources().getString( R.string.release_in_active ) );
			}
			else
			{
				releaseDate.setText( R.string.to_be_assigned );
			}
			
			
			if ( clickable != null )
			{
				clickable.setOnClickListener( new OnClickListener()
				{
					@Override
					public void onClick( View view )
					{
						// The view here is the clicked row. The model flag is flipped first, and
						// then the tick icon and the listener both receive the new state.
						if ( _listType == EListType.SELECTABLE )
						{
							ImageView imageSelected = ViewHolder.get( view, R.id.tsd_image_selected );
							collection.setSelected( !collection.isSelected() );
							
							if ( collection.isSelected() == true )
							{
								imageSelected.setImageResource( R.drawable.icon_new_tick_on );
								_listItemClickedListener.onSelectionChanged( collection, true );
							}
							else
							{
								imageSelected.setImageResource( R.drawable.ico_new_tick_off );
								_listItemClickedListener.onSelectionChanged( collection, false );
							}
						}
						else
						{
							_listItemClickedListener.onOpen( collection );
						}
					}
				} );
			}
			

			// Tick state is reapplied on each bind because a recycled view still shows the icon of
			// its previous item.
			if ( _listType == EListType.SELECTABLE )
			{
				ImageView imageSelected = ViewHolder.get( view, R.id.tsd_image_selected );
				
				
				imageSelected.setVisibility( View.VISIBLE );
				
				if ( collection.isSelected() == true )
				{
					imageSelected.setImageResource( R.drawable.icon_new_tick_on );
				}
				else
				{
					imageSelected.setImageResource( R.drawable.ico_new_tick_off );
				}
			}
				
		}
		
		return view;
	}
	
	/**
	 * Left empty because only changes of scroll state drive image loading.
	 */
	@Override
	public void onScroll( AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount )
	{
	}
	
	@Override
	public void onScrollStateChanged( AbsListView view, int scrollState )
	{
		switch ( scrollState )
		{
		case OnScrollListener.SCROLL_STATE_IDLE:
			{
				// Cleared before the loop so that rows bound from now on load directly instead of
				// being deferred again.
				_busy = false;
				
				int first = view.getFirstVisiblePosition();
				int count = view.getChildCount();
				
				// load the images that were deferred while scrolling
				for ( int i=0; i<count; i++ )
				{
					LoadingLayout icon = ViewHolder.get( view.getChildAt( i ), R.id.trc_image_collection );
					if ( icon != null )
					{
						// Only rows bound while busy carry a tag. Clearing it after applying stops
						// the next idle from loading the image again.
						if ( icon.getTag( R.id.icon_key ) != null )
						{
							icon.setBitmap( (IBitmapSource)icon.getTag( R.id.icon_key ) );
							icon.setTag( R.id.icon_key, null );
						}
					}
				}
				
				break;
			}
		// Both touch scrolling and flinging mark the adapter busy.
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			{
				_busy = true;
				break;
			}
		case OnScrollListener.SCROLL_STATE_FLING:
			{
				_busy = true;
				break;
			}
		}
	}
}
