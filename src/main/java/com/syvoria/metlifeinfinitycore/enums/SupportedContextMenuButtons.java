/*
 * Buttons a context menu can show; AddMenuFragment builds one panel button per value it is given.
 */
package com.syvoria.metlifeinfinitycore.enums;

public enum SupportedContextMenuButtons {
	AddCollection,
	AddDesignate,
	
	AddFolder,
	AddDocument,
	AddVideo,
	AddPicture,
	AddAudio
}
