/*
 * Binds DesignateBrief items to list rows, choosing the row layout from EListType. Each row shows
 * a bold full name, a status description, an email address and a photo thumbnail, which a
 * LoadingLayout loads on every bind with no scroll-based deferral. Delete, open and selection
 * clicks go to the IListItemClickedListener from the base adapter. In SELECTABLE mode a row click
 * toggles the designate's selected flag and its tick icon instead of opening it.
 */
package com.syvoria.metlifeinfinitycore.adapter;

import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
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
import com.syvoria.metlifeinfinitycore.common.DesignateBrief;
import com.syvoria.metlifeinfinitycore.common.interfaces.ILifeCycleContainer;
import com.syvoria.metlifeinfinitycore.control.LoadingLayout;
import com.syvoria.metlifeinfinitycore.enums.AssetType;
import com.syvoria.utilities.ViewHolder;
import org.javatuples.Pair;

import java.util.ArrayList;

/**
 * the designates list adapter
 * 
 */
public class DesignatesListAdapter
	extends AutosizedListAdapter<DesignateBrief>
{
	/**
	 * Every bound row's photo LoadingLayout is registered here, and its context is what the base
	 * adapter receives.
	 */
	private ILifeCycleContainer 	_lifeCycleContainer;
	/**
	 * Decides the row layout, the row background, and whether a click selects or opens.
	 */
	private EListType				_listType;

	/**
	 * Constructor
	 * 
	 * @param lifeCycleContainer
	 * @param designates
	 * @param listType
	 * @param listItemClickedListener
	 */
	public DesignatesListAdapter( ILifeCycleContainer lifeCycleContainer,
								  ArrayList<DesignateBrief> designates, 
			                      EListType listType, IListItemClickedListener<DesignateBrief> listItemClickedListener )
	{
		super( lifeCycleContainer.getContext(), designates, listItemClickedListener );
		
		_listType = listType;
		_lifeCycleContainer = lifeCycleContainer;
	}

	@Override
	public View getView( int position, View view, ViewGroup parent )
	{
		// READONLY and any unlisted type use the layout with a divider, and EDITABLE has its own
		// layout. SELECTABLE and READONLY_NODIVIDERS share the "above" layout.
		if ( view == null )
		{
			switch ( _listType )
			{
			case READONLY:
				{
					view = LayoutInflater.from( _context ).inflate( R.layout.listitem_designate_withdivider, null );
					break;
				}
			case EDITABLE:
				{
					view = LayoutInflater.from( _context ).inflate( R.layout.listitem_designate, null );
					break;
				}
			case SELECTABLE:
				{
					view = LayoutInflater.from( _context ).inflate( R.layout.listitem_designate_above, null );
					break;
				}
			case READONLY_NODIVIDERS:
				{
					view = LayoutInflater.from( _context ).inflate( R.layout.listitem_designate_above, null );
					break;					
				}
				default:
				{
					view = LayoutInflater.from( _context ).inflate( R.layout.listitem_designate_withdivider, null );
					break;
				}
			}
		}
		
		LoadingLayout	image		= ViewHolder.get( view, R.id.vdf_image_designate );
		// The photo is registered with the container on every bind, recycled rows included.
		_lifeCycleContainer.addElement( image );
		TextView		name		= ViewHolder.get( view, R.id.vdf_text_name );
		final DesignateBrief designate = getList().get( position );
		if ( designate != null )
		{
			// Optional children are wired only when the inflated layout contains them.
			View clickable = ViewHolder.get( view, R.id.item_clickable );
			if ( clickable != null )
			{
				ViewGroup.LayoutParams params 	= clickable.getLayoutParams();
				// Only LinearLayout.LayoutParams rows are widened to the display width. Both
				// read-only modes get a transparent background.
				if ( params instanceof LayoutParams ){ clickable.setLayoutParams( new LinearLayout.LayoutParams( getDisplayWidth(), LinearLayout.LayoutParams.WRAP_CONTENT ) ); }				
				if ( _listType == EListType.READONLY || _listType == EListType.READONLY_NODIVIDERS) clickable.setBackgroundResource( android.R.color.transparent );
			}				
			
			View deleteButton = ViewHolder.get( view, R.id.vdf_image_delete );
			if ( deleteButton != null)
			{
				deleteButton.setOnClickListener( new View.OnClickListener()
				{
					@Override
					public void onClick( View v )
					{
						_listItemClickedListener.onDeleted( designate );
					}
				} );
			}
			
			HorizontalScrollView horizontalScroll = ViewHolder.get( view, R.id.trc_horizontal_scroll );
			// A recycled row may keep a horizontal offset, so each bind scrolls it back to the
			// start.
			if ( horizontalScroll != null){ horizontalScroll.scrollTo( 0, 0 ); }
			
			// The image starts loading right away. getBitmap may fetch from the thumbnail URI
			// through ImageCache, tryGetBitmap only asks the cache, and both pair the result with
			// the photo file id.
			image.setBitmap( new LoadingLayout.IBitmapSource()
			{
				@Override
				public Pair<Long, Bitmap> getBitmap() throws Exception
				{
					return new Pair<Long, Bitmap>( designate.getPhotoAssetFileId(),
							ImageCache.getBitmap( designate.getPhotoAssetFileId(), designate.getPhotoAssetId(), AssetType.Image, EEntityType.DESIGNATE, EItemActiveStateType.fromString( designate.getPhotoAssetStatus()), EItemSizeType.THUMB, designate.getThumbnailUri(), -1, -1 ) );
				}

				@Override
				public Pair<Long, Bitmap> tryGetBitmap() throws Exception
				{
					return new Pair<Long, Bitmap>( designate.getPhotoAssetFileId(),
							ImageCache.tryGetBitmap( designate.getPhotoAssetFileId(), designate.getPhotoAssetId(), AssetType.Image, EEntityType.DESIGNATE, EItemActiveStateType.fromString( designate.getPhotoAssetStatus()), EItemSizeType.THUMB, -1, -1 ) );
				}
			} );
			TextView		status		= ViewHolder.get( view, R.id.vdf_text_status );
			TextView		email		= ViewHolder.get( view, R.id.vdf_text_email );
			// The whole full name gets a bold span.
			SpannableString	spanString	= new SpannableString( designate.getFullName() );
			spanString.setSpan( new StyleSpan( android.graphics.Typeface.BOLD ), 0, spanString.length(), 0 );
			name.setText( spanString );
			status.setText( designate.getStatusDescription() );
			email.setText( designate.getEmail() );
			
			if ( clickable != null )
			{
				clickable.setOnClickListener( new OnClickListener()
				{
					@Override
					public void onClick( View view )
					{
						if ( _listType == EListType.SELECTABLE )
						{
							// The tick is found under the clicked row. The selected flag is
							// flipped first, and then the icon and the listener both receive the
							// new state.
							ImageView imageSelected = (ImageView) view.findViewById( R.id.tsd_image_selected );
							designate.setSelected( !designate.isSelected() );
							
							if ( designate.isSelected() == true )
							{
								imageSelected.setImageResource( R.drawable.icon_new_tick_on );
								_listItemClickedListener.onSelectionChanged( designate, true );
							}
							else
							{
								imageSelected.setImageResource( R.drawable.ico_new_tick_off );
								_listItemClickedListener.onSelectionChanged( designate, false );
							}
						}
						else
						{
							// Clicks in the non-selectable modes open the designate.
							_listItemClickedListener.onOpen( designate );
						}
					}
				} );
			}
			

			// The tick is shown and reset on each bind so a recycled view does not keep the
			// previous item's selection icon.
			if ( _listType == EListType.SELECTABLE )
			{
				ImageView imageSelected = ViewHolder.get( view, R.id.tsd_image_selected );
				imageSelected.setVisibility( View.VISIBLE );
				
				if ( designate.isSelected() == true )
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
}
