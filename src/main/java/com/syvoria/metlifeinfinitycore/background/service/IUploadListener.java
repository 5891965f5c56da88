package com.syvoria.metlifeinfinitycore.background.service;

import com.syvoria.metlifeinfinitycore.common.UploadJob;

/**
 * Interface to listen the service.
 */
public interface IUploadListener {
    /**
     * Called on whatever thread changed the job, including the upload worker thread.
     */
    void onUploadJobChanged(UploadJob uploadJob);
}
