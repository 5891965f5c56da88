/*
 * Sharing content that can also act as an email link: subclasses build the EmailLinkAction in
 * execute and handle failures in onException.
 */
package com.syvoria.metlifeinfinitycore.cache;

import com.syvoria.metlifeinfinitycore.cache.loader.SharingContent;

import java.io.Serializable;

public abstract class SharingContentLinkData extends SharingContent implements Serializable {
    public abstract void onException(Exception ex);

    public abstract EmailLinkAction execute() throws Exception;
}
