/*
 * Callbacks that adapter rows fire when their item is deleted, copied, opened or toggled.
 */
package com.syvoria.metlifeinfinitycore.adapter;

public interface IListItemClickedListener<T>
{
    public void onDeleted(T item);
    public void onCopied(T item);

    public void onOpen(T item);
    
    public void onSelectionChanged(T item, boolean selected);
}
