/*
 * Callbacks that a caption view uses to ask for editing the item or showing its information.
 */
package com.syvoria.metlifeinfinitycore.fragment;

public interface IShowCaptionFragment {
	void editItem();

	void showInformation();
}
