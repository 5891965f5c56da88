package com.syvoria.metlifeinfinitycore.adapter;

/**
 * the display modes of a list
 * 
 */
public enum EListType
{
	READONLY,
	EDITABLE,
	SELECTABLE, 
	/**
	 * DesignatesListAdapter shows this mode with the "above" layout and a transparent clickable
	 * area.
	 */
	READONLY_NODIVIDERS
}
