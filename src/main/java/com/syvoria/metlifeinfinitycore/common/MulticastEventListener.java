/*
 * Keeps a list of IEventListener and calls invoke() on each one in the order they were added; a
 * listener added twice runs twice, and remove drops only its first occurrence.
 */
package com.syvoria.metlifeinfinitycore.common;

import com.syvoria.metlifeinfinitycore.common.interfaces.IEventListener;

import java.util.ArrayList;

public class MulticastEventListener
{
    public ArrayList<IEventListener> mListeners = new ArrayList<IEventListener>();

    public void add(IEventListener listener)
    {
        mListeners.add(listener);
    }

    public void remove(IEventListener listener)
    {
        mListeners.remove(listener);
    }

    public void invoke()
    {
        for (IEventListener element: mListeners)
        {
            element.invoke();
        }
    }
}
