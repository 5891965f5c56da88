/*
 * Builds one list row per Group, picking the row layout from the list type fixed at construction
 * and reusing a recycled row when the list supplies one. Each bind shows the group name in bold
 * and a plural-aware count of its designate ids. The delete control calls onDeleted. A row tap
 * either toggles the group's selected flag and reports onSelectionChanged (SELECTABLE) or calls
 * onOpen (every other type). The selected state is kept on the Group object, so the tick icon is
 * redrawn from it each time the row is bound.
 */
package com.syvoria.metlifeinfinitycore.adapter;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvoria.metlifeinfinitycore.R;
import com.syvoria.metlifeinfinitycore.common.Group;
import com.syvoria.metlifeinfinitycore.common.interfaces.ILifeCycleContainer;
import com.syvoria.utilities.ViewHolder;

import java.util.ArrayList;

public class GroupsListAdapter extends AutosizedListAdapter<Group>
{
     /**
      * Set only in the constructor. It decides which layout new rows inflate, whether the
      * clickable area loses its background, and what a tap does.
      */
     private EListType _listType;
     private ILifeCycleContainer _lifeCycleContainer;

     public GroupsListAdapter(ILifeCycleContainer lifeCycleContainer, ArrayList<Group> groups, EListType listType, 
               IListItemClickedListener<Group> listItemClickedListener)
     {
          super(lifeCycleContainer.getContext(), groups, listItemClickedListener);
          
          _listType = listType;
          _lifeCycleContainer    = lifeCycleContainer;
     }

     public View getView(int position, final View convertView, final ViewGroup parent)
     {
          View vi = convertView;
          
          // A layout is inflated only for a new row. A recycled row keeps the layout it was
          // created with, which matches because _listType never changes after construction.
          if (vi == null)
          {
        	  switch (_listType)
        	  {
        	  case READONLY:
        		  vi = LayoutInflater.from(_context).inflate(R.layout.listitem_designate_group_withdivider, null);
        		  break;

        	  case EDITABLE:
                  vi = LayoutInflater.from(_context).inflate(R.layout.listitem_designate_group, null);
        		  break;
        		  
        	  // SELECTABLE and READONLY_NODIVIDERS inflate the same layout. They differ only in
        	  // behaviour: READONLY_NODIVIDERS gets a transparent clickable area and opens on tap,
        	  // while SELECTABLE toggles a tick.
        	  case SELECTABLE:
                  vi = LayoutInflater.from(_context).inflate(R.layout.listitem_designate_group_above, null);
        		  break;

        	  case READONLY_NODIVIDERS:
                  vi = LayoutInflater.from(_context).inflate(R.layout.listitem_designate_group_above, null);
        		  break;

        	  // Any other list type falls back to the divider layout, the same as READONLY.
        	  default:
        		  vi = LayoutInflater.from(_context).inflate(R.layout.listitem_designate_group_withdivider, null);
        		  break;
        	  }
          }

           TextView textName        = ViewHolder.get(vi, R.id.vdf_text_name);
           TextView textDescription = ViewHolder.get(vi, R.id.vdf_text_description);
          
          // A null entry leaves the row with whatever text and listeners it had from its last
          // bind.
          final Group group = getList().get(position);
          
          if (group != null)
          {
              View clickableSquare = ViewHolder.get(vi, R.id.item_clickable);

              if (clickableSquare != null)
              {
                  ViewGroup.LayoutParams lp = clickableSquare.getLayoutParams();
                  
                  // The width is replaced only when the existing params are LinearLayout params. A
                  // new params object with the display width and wrap-content height is used, so
                  // other LinearLayout settings on the old params are not kept.
                  if (lp instanceof LinearLayout.LayoutParams)
                  {
                      LinearLayout.LayoutParams lpcasted = new LinearLayout.LayoutParams(getDisplayWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
                      clickableSquare.setLayoutParams(lpcasted);
                  }
                  
                  // Both read-only types replace the clickable area's background with the
                  // transparent system colour.
                  if (_listType == EListType.READONLY || _listType == EListType.READONLY_NODIVIDERS)
                  {
                      clickableSquare.setBackgroundResource(android.R.color.transparent);
                  }
              }

              View deleteButton = ViewHolder.get(vi, R.id.vdf_image_delete);

              if (deleteButton != null)
              {
                  // The listener is attached again on every bind. Because the anonymous class
                  // captures the final group, a recycled row reports the item it shows now, not
                  // the one it was created for.
                  deleteButton.setOnClickListener(new View.OnClickListener() 
                 {
                      @Override
                     public void onClick(View v)
                     {
                           _listItemClickedListener.onDeleted(group);
                      }
                  });
              }
              
              HorizontalScrollView hscrollView = ViewHolder.get(vi, R.id.trc_horizontal_scroll);
              
              if (hscrollView != null)
              {
                  // Resets any horizontal offset left from the item this row showed before it was
                  // recycled.
                  hscrollView.scrollTo(0, 0);
              }
              
              // set name to bold
              SpannableString spanNameString = new SpannableString(group.getName());
              spanNameString.setSpan(new StyleSpan(Typeface.BOLD), 0, spanNameString.length(), 0);

              textName.setText(spanNameString);
              
              int designateCount = group.getDesignateIds().size();
              // designateCount both chooses the plural form and fills the format argument. For
              // example, 1 picks the "one" form and 3 picks the "other" form, formatted with 3.
              textDescription.setText(_context.getResources().getQuantityString(R.plurals.counter_designate, designateCount, designateCount));
              
              if (clickableSquare != null)
              {
                  clickableSquare.setOnClickListener(new View.OnClickListener()
                  {
                      @Override
                      public void onClick(View v)
                     {
                        if (_listType == EListType.SELECTABLE)
                        {
                            // The lookup runs under the tapped view, the item_clickable view, so
                            // in the SELECTABLE layout the tick image must be a descendant of
                            // item_clickable.
                            ImageView selectionImage = (ImageView) v.findViewById(R.id.tsd_image_selected);
                            
                            // Toggling changes the Group itself, so the new state survives row
                            // recycling and is read back when the row is next bound.
                            group.setSelected(!group.isSelected());

                            if (group.isSelected() == true)
                            {
                                selectionImage.setImageResource(R.drawable.icon_new_tick_on);
                                _listItemClickedListener.onSelectionChanged(group, true);
                            }
                            else
                            {
                                selectionImage.setImageResource(R.drawable.ico_new_tick_off);
                                _listItemClickedListener.onSelectionChanged(group, false);
                            }
                        }
                        else
                        {
                            _listItemClickedListener.onOpen(group);
                        }
                      }
                  });
              }
             
              // Only SELECTABLE lists touch the tick view; other types leave its visibility as the
              // layout defines it.
              if (_listType == EListType.SELECTABLE)
              {
                  ImageView selectionImage = ViewHolder.get(vi, R.id.tsd_image_selected);
                  selectionImage.setVisibility(View.VISIBLE);
                  
                  if (group.isSelected())
                  {
                      selectionImage.setImageResource(R.drawable.icon_new_tick_on);
                  }
                  else
                  {
                      selectionImage.setImageResource(R.drawable.ico_new_tick_off);
                  }
              }
          }

          return vi;
     }
}
