/*
 * Callback that receives upload progress as a count passed to transferred.
 */
package com.syvoria.metlifeinfinitycore.common.interfaces;

public interface IUploadProgressListener {
    void transferred(long num);
}
