/*
 * Drives a menu with three buttons: collections, designates and add. The add button either runs a
 * fixed action or toggles a sliding panel of context buttons. The host activity must implement
 * IAddMenuFragment, which supplies the collection that the actions work on. setContextMenu
 * rebuilds the panel from enum values, and setAddMenuAction switches add from toggling to a direct
 * action. The collections and designates buttons navigate only when the host is not already the
 * matching activity.
 */
package com.syvoria.metlifeinfinitycore.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;

import com.syvoria.metlifeinfinitycore.MainActivity;
import com.syvoria.metlifeinfinitycore.R;
import com.syvoria.metlifeinfinitycore.ViewDesignatesActivity;
import com.syvoria.metlifeinfinitycore.common.Globals;
import com.syvoria.metlifeinfinitycore.control.SlidingPanel.ImageButtonSlidingPanel;
import com.syvoria.metlifeinfinitycore.control.SlidingPanel.ImageButtonSlidingPanelBuilder;
import com.syvoria.metlifeinfinitycore.enums.SupportedContextMenuButtons;
import com.syvoria.metlifeinfinitycore.menu.IMenuContextActionManager;
import com.syvoria.metlifeinfinitycore.menu.MenuContextActionManager;
import com.syvoria.utilities.NavigationUtil;

import java.util.Collection;

public class AddMenuFragment extends FragmentBase {
	private ImageButton mCollections, mDesignates, mAdd;
	private ImageButtonSlidingPanel mAddMenu;
	private IAddMenuFragment mListener;
	/**
	 * One action manager is shared by the add button and every panel button built from it.
	 */
	private IMenuContextActionManager actionManager = new MenuContextActionManager();
	/**
	 * Null means the add button toggles the panel; any value makes it try a direct action instead.
	 */
	private SupportedContextMenuButtons addNewAction;
	
	
	@Override
	protected void onViewCreated(View view) {
		mCollections = (ImageButton) view.findViewById(R.id.amf_image_colletions);
		mAddMenu = (ImageButtonSlidingPanel) view.findViewById(R.id.amf_linear_add_menu);
		mAdd = (ImageButton) view.findViewById(R.id.amf_image_add);
		mDesignates = (ImageButton) view.findViewById(R.id.amf_image_designates);
	}

	@Override
	protected int getFragmentLayout() {
		return R.layout.fragment_add_menu;
	}

	@Override
	protected void setListener(Activity activity) {
		mListener = (IAddMenuFragment) activity;
	}

	public void setContextMenu(Collection<SupportedContextMenuButtons> supportedButtons) {
		createContextMenuFromEnum(supportedButtons);
	}
	
	/**
	 * Pressing designates clears the collections button, but passing false leaves collections
	 * alone and does not restore the designates icon.
	 */
	public void setDesignatePressed(boolean isPressed) {
		if (isPressed) {
			mCollections.setPressed(false);
		}
		mDesignates.setPressed(isPressed);
		// Exceptions here, such as a missing activity, are swallowed, so the pressed state is set
		// but the icon stays unchanged.
		try {
			if (isPressed) {
				mDesignates.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.icon_3_tap));
			}
		} catch(Exception ex) {
			
		}
	}
	
	public void setCollectionPressed(boolean isPressed) {
		if (isPressed) {
			mDesignates.setPressed(false);
		}
		mCollections.setPressed(isPressed);
		
		try {
			if (isPressed) {
				mCollections.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.icon_1_tap));
			}
		} catch(Exception ex) {
			
		}
	}
	
	public void setAddMenuAction(SupportedContextMenuButtons menuAction) {
		addNewAction = menuAction;
	}
	
	private void createContextMenuFromEnum(Collection<SupportedContextMenuButtons> supportedButtons) {
		// The panel is cleared first so a repeated call replaces the earlier buttons; the builder
		// then runs once per value, in iteration order.
		mAddMenu.removeAllViews();
		
		ImageButtonSlidingPanelBuilder builder = new ImageButtonSlidingPanelBuilder();
		for (SupportedContextMenuButtons menuButton : supportedButtons) {
			builder.build(mAddMenu, getActivity(), mListener, actionManager, menuButton);
		}
	}
	
	
	@Override
	public void onLoad() {
		mAdd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {

				// With a fixed action set, only AddDesignate does anything; any other value makes
				// the button a no-op, and the panel is not toggled.
				if (mAddMenu != null) {
					if (addNewAction != null) {
						if (addNewAction == SupportedContextMenuButtons.AddDesignate) {
							actionManager.addDesignate(getActivity(), mListener.getCollection());
						}
					} else {
						mAddMenu.toggle();
					}
				}
			}
		});
		
		mDesignates.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				// If we are in a designate activity, already, do nothing
				if (!getActivity().getClass().getName().equals(ViewDesignatesActivity.class.getName())) {
					Intent viewDesignatesView = new Intent(getActivity(), ViewDesignatesActivity.class);
					NavigationUtil.navigateToActivityForResult(getActivity(), viewDesignatesView, Globals.VIEW_DESIGNATES_ACTIVITY);
				}
			}
		});

		mCollections.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				// If we are already in the root collection activity, do nothing
				if (!getActivity().getClass().getName().equals(MainActivity.class.getName())) {
					Intent mainView = MainActivity.createOpeningIntent(getActivity());
					NavigationUtil.navigateToActivity(getActivity(), mainView);
					// The current activity is finished after the navigation call, so it does not
					// stay beneath the main screen.
					getActivity().finish();
				}
			}
		});
	}
}
