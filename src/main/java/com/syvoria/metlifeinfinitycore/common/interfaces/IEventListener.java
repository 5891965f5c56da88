/*
 * Single no-argument callback, run when its owner signals an event.
 */
package com.syvoria.metlifeinfinitycore.common.interfaces;

public interface IEventListener {
    void invoke();
}
