/*
 * Builds one button for an add menu and adds it to an image button sliding panel. The builder
 * inflates the button layout and then sets its icon, id, content description and click handler
 * from the requested context button kind. Each handler calls the matching method on the context
 * action manager and then toggles the panel. The builder keeps no state between calls, so each
 * call to build adds one button and one spacer to the panel.
 */
package com.syvoria.metlifeinfinitycore.control.SlidingPanel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import com.syvoria.metlifeinfinitycore.R;
import com.syvoria.metlifeinfinitycore.enums.SupportedContextMenuButtons;
import com.syvoria.metlifeinfinitycore.fragment.IAddMenuFragment;
import com.syvoria.metlifeinfinitycore.menu.IMenuContextActionManager;

public class ImageButtonSlidingPanelBuilder {
	public ImageButton build(final ImageButtonSlidingPanel addMenu, final Context context, final IAddMenuFragment menuListener, final IMenuContextActionManager menuContextActionManager, SupportedContextMenuButtons contextButton){
		// Passing false for the attach flag still uses the panel for layout parameters, but the
		// view is not attached until the explicit addView below.
		ImageButton toReturn = (ImageButton)LayoutInflater.from(context).inflate(R.layout.sliding_panel_button, addMenu, false);
	
		// Index 0 puts every new button in front of the children already there. Building A and
		// then B gives the order B, A.
		addMenu.addView(toReturn,0);
	
		// Only six kinds are handled. Any other value still adds the plain inflated button with no
		// icon change and no click listener, plus its spacer.
		if(contextButton == SupportedContextMenuButtons.AddDesignate){
			toReturn.setImageResource(R.drawable.designate_icon);
			toReturn.setId(R.id.menu_add_designate);
			toReturn.setContentDescription(context.getString(R.string.new_designate));
			toReturn.setOnClickListener (new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// The collection is read from the menu listener when the button is clicked,
					// not when it is built, so it reflects the listener's state at click time.
					menuContextActionManager.addDesignate(context, menuListener.getCollection());
					// Calling toggle after the action flips the panel's open state, which makes
					// the panel slide shut after a choice is made while it is open.
					addMenu.toggle();
				}
			});
		}else if(contextButton == SupportedContextMenuButtons.AddCollection){
			toReturn.setImageResource(R.drawable.folder_icon);
			toReturn.setId(R.id.menu_add_collection);
			toReturn.setContentDescription(context.getString(R.string.menu_add_collection));
			toReturn.setOnClickListener (new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Unlike the other actions, adding a collection takes only the context and no
					// current collection.
					menuContextActionManager.addCollection(context);
					addMenu.toggle();
				}
			});
		}else if(contextButton == SupportedContextMenuButtons.AddDocument){
			toReturn.setImageResource(R.drawable.document_icon);
			toReturn.setId(R.id.menu_add_document);
			toReturn.setContentDescription(context.getString(R.string.select_document));
			toReturn.setOnClickListener (new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					menuContextActionManager.addFile(context, menuListener.getCollection());
					addMenu.toggle();
				}
			});
		}else if(contextButton == SupportedContextMenuButtons.AddPicture){
			toReturn.setImageResource(R.drawable.photo_icon);
			toReturn.setId(R.id.menu_add_picture);
			toReturn.setContentDescription(context.getString(R.string.add_photo_title));
			toReturn.setOnClickListener (new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					menuContextActionManager.addPicture(context, menuListener.getCollection());
					addMenu.toggle();
				}
			});
		}else if(contextButton == SupportedContextMenuButtons.AddVideo){
			toReturn.setImageResource(R.drawable.movie_icon);
			toReturn.setId(R.id.menu_add_movie);
			toReturn.setContentDescription(context.getString(R.string.add_video_title));
			toReturn.setOnClickListener (new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					menuContextActionManager.addVideo(context, menuListener.getCollection());
					addMenu.toggle();
				}
			});
		}else if(contextButton == SupportedContextMenuButtons.AddAudio){
			toReturn.setImageResource(R.drawable.audio_icon);
			toReturn.setId(R.id.menu_add_audio);
			toReturn.setContentDescription(context.getString(R.string.add_audio_title));
			toReturn.setOnClickListener (new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					menuContextActionManager.addAudio(context, menuListener.getCollection());
					addMenu.toggle();
				}
			});
		}
		
		// The spacer is added after the button, so it also lands at index 0, in front of the
		// button. Building A and then B gives spacer, B, spacer, A.
		addSpacer(context, addMenu);
		return toReturn;
	}

 	/**
 	 * Inflates the spacer layout against the panel for its layout parameters and inserts it as the
 	 * panel's first child.
 	 */
 	private void addSpacer(Context context, ImageButtonSlidingPanel addMenu){		
		View view = LayoutInflater.from(context).inflate(R.layout.spacer, addMenu, false);
		addMenu.addView(view,0);		
	}	
}
