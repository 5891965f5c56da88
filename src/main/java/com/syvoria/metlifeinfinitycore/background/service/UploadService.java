package com.syvoria.metlifeinfinitycore.background.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;

import com.google.inject.Inject;
import com.syvoria.metlifeinfinitycore.MetlifeApplication;
import com.syvoria.metlifeinfinitycore.R;
import com.syvoria.metlifeinfinitycore.background.exception.AuthenticationException;
import com.syvoria.metlifeinfinitycore.background.exception.BadApiResponseException;
import com.syvoria.metlifeinfinitycore.background.exception.BadHttpStatusCodeException;
import com.syvoria.metlifeinfinitycore.broadcasts.EOperation;
import com.syvoria.metlifeinfinitycore.broadcasts.EntityBroadcaster;
import com.syvoria.metlifeinfinitycore.broadcasts.EntityEventMessage;
import com.syvoria.metlifeinfinitycore.cache.CachedData;
import com.syvoria.metlifeinfinitycore.cache.common.EEntityType;
import com.syvoria.metlifeinfinitycore.common.Asset;
import com.syvoria.metlifeinfinitycore.common.AutoTagLogger;
import com.syvoria.metlifeinfinitycore.common.Settings;
import com.syvoria.metlifeinfinitycore.common.UploadJob;
import com.syvoria.metlifeinfinitycore.common.UserIsNotLoggedException;
import com.syvoria.metlifeinfinitycore.common.interfaces.IFileHandler;
import com.syvoria.metlifeinfinitycore.database.IDatabaseHandler;
import com.syvoria.metlifeinfinitycore.enums.AssetType;

import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.SSLException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;

import roboguice.RoboGuice;

/**
 * Bound service with one worker thread that uploads WAITING jobs of the logged user, one at a
 * time, in blocks. Job state lives in the database. mLockStatusChange makes a status check and the
 * following status write atomic, so a cancel cannot be lost between them.
 */
public class UploadService extends Service {

    @Inject
    IFileHandler mFileHandler;

    private final IBinder mBinder = new UploadServiceBinder();
    /**
     * A broadcast receiver to catch the cached data changes broadcasts.
     */
    private BroadcastReceiver mReceiver;

    /**
     * Interfaces that need to know the upload progress. Screens subscribe on the main thread while
     * the worker notifies them, so each notification walks a snapshot of the list.
     */
    private CopyOnWriteArrayList<IUploadListener> mUploadListeners = new CopyOnWriteArrayList<IUploadListener>();

    /**
     * Database of upload jobs.
     */
    @Inject
    private IDatabaseHandler mDatabaseHandler;

    /**
     * Lock temporarily to sync uploadTask.status.
     */
    private final Object mLockStatusChange = new Object();

    private volatile Worker mWorker;

    /**
     * Upload worker thread. Read WAITING taks from the db and uploadks it using a http client.
     */
    private class Worker extends Thread {

        /**
         * The divisor for file reading chunk size.
         */
        private static final int sBlockSize = 256 * 1024;

        /**
         * Retry delay grows by 4 s per attempt: 4, 8, 12, 16, 20 s, about 60 s in all before
         * ERROR_CONNECTION.
         */
        private static final int sMaxConnectionRetries = 5;

        /** map number of retries for each job */
        private Map<Long, Integer> uploadJobsConnectionErrorRetries = new HashMap<Long, Integer>();

        @Override
        public void run() {
            super.run();


            // Runs on the worker thread before the first poll. Jobs left UPLOADING or in an error
            // state become WAITING again.
            UploadService.this.cleanupDataBase();

            this.setPriority(Thread.MIN_PRIORITY);

            // The worker ends once the service is destroyed, as mWorker no longer names it.
            while (mWorker == this) {
                try {

                    // wait 2 sec if not logged
                    String login;
                    // Polls every 2 s until a user is logged in. Interrupts are swallowed, so the
                    // loop keeps polling.
                    while (true) {
                        login = Settings.getLoggedUserId();
                        if (login == null || login.equals("")) {
                            // not logged
                            if (mWorker != this) {
                                return;
                            }
                            try {
                                Thread.sleep(2000);
                            } catch (InterruptedException ex) {
                            }
                        } else {
                            break;
                        }
                    }

                    // Only jobs of the currently logged user are picked up.
                    UploadJob uploadJob = mDatabaseHandler.getUploadJobTable().getUserWaitingJob(login);

                    // there is no jobs to process, wait for 2 sec
                    if (uploadJob == null) {
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException ex) {
                        }
                        continue;
                    }

                    try {
                        uploadJob(uploadJob);
                    } catch (Exception ex) {


                        // These failures are treated as transient and retried with backoff. Any
                        // other exception, including a bad HTTP status or an API error, marks the
                        // job ERROR_FILE.
                        if (ex instanceof UserIsNotLoggedException
                                || ex instanceof SocketTimeoutException
                                || ex instanceof ConnectTimeoutException
                                || ex instanceof UnknownHostException
                                || ex instanceof SocketException
                                || ex instanceof SSLException
                                || ex instanceof AuthenticationException
                                ) {
                            // just some problems with connection
                            // or the user is not logged in
                            // retry it
                            handleRecoverableException(uploadJob, ex);
                        } else {
                            AutoTagLogger.e(ex);



                            // not recoverable error - set UploadTask as ERROR and wait for retry invoking manual
                            UploadJob uploadJobError = mDatabaseHandler.getUploadJobTable().getJob(uploadJob.getId()).withStatus(EUploadJobStatus.ERROR_FILE, getString(R.string.upload_error_while_uploading));
                            // The status write and the retry counter reset happen together under
                            // the lock.
                            synchronized (mLockStatusChange) {
                                mDatabaseHandler.getUploadJobTable().updateJobStatus(uploadJob.getId(), EUploadJobStatus.ERROR_FILE, getString(R.string.upload_error_while_uploading));
                                uploadJobsConnectionErrorRetries.remove(uploadJob.getId());
                            }
                            notifyUploadListeners(uploadJobError);
                        }
                    }

                } catch (Exception ex) {
                    // Failures outside a single upload, such as database errors, are logged so the
                    // worker thread keeps looping.
                    AutoTagLogger.e(ex);
                }
            }
        }

        /**
         * Puts the job back to WAITING with a growing delay; after too many retries sets its status
         * to 'connection error' so that it can be retried later by the user.
         *
         * @param uploadJob to retry
         * @param ex        connection exception
         * @throws Exception
         */
        private void handleRecoverableException(UploadJob uploadJob, Exception ex) throws Exception {
            // wait only with connection error
            int retryConnection = 0;
            // No entry means this is the first recoverable failure for the job.
            if (uploadJobsConnectionErrorRetries.containsKey(uploadJob.getId())) {
                retryConnection = uploadJobsConnectionErrorRetries.get(uploadJob.getId());
            }

            if (retryConnection < sMaxConnectionRetries) {
                retryConnection++;
                uploadJobsConnectionErrorRetries.put(uploadJob.getId(), retryConnection);

                // Back to WAITING so a later poll picks the job up again after the sleep.
                retryJob(uploadJob.getId());
                long sleepTime = retryConnection * 1000 * 4;
                try {
                    Thread.sleep(sleepTime);
                } catch (InterruptedException e) {
                }
            } else {
                // set UploadTask as ERROR and wait for retry invoking manual
                UploadJob uploadJobError = mDatabaseHandler.getUploadJobTable().getJob(uploadJob.getId()).withStatus(EUploadJobStatus.ERROR_CONNECTION, getString(R.string.upload_error_while_uploading));
                synchronized (mLockStatusChange) {
                    // a job cancelled meanwhile stays REMOVED
                    if (mDatabaseHandler.getUploadJobTable().getJobStatus(uploadJob.getId()) == EUploadJobStatus.REMOVED) {
                        return;
                    }
                    mDatabaseHandler.getUploadJobTable().updateJobStatus(uploadJob.getId(), EUploadJobStatus.ERROR_CONNECTION, getString(R.string.upload_error_while_uploading));
                    uploadJobsConnectionErrorRetries.remove(Long.valueOf(uploadJob.getId()));
                }
                notifyUploadListeners(uploadJobError);
            }
        }

        /**
         * Upload the UploadJob's file and update it's status in the database.
         *
         * @param uploadJob
         * @throws Exception
         */
        private void uploadJob(UploadJob uploadJob) throws Exception {

            // A fresh client is created for each job; all blocks and the commit of that job share
            // it.
            HttpClient httpClient = new DefaultHttpClient();

            byte[] data = new byte[sBlockSize];

            Asset asset = null;

            try {
                asset = CachedData.restartAssetUpload(uploadJob.getAssetId());
            } catch (BadApiResponseException ex) {
                // The server reports this file as already uploaded, so the job is finished without
                // sending anything.
                if (ex.getErrorName().equals("InvalidFileStatusException")) {
                    // cloud says that this file is already uploaded
                    // mark the job as done
                    synchronized (mLockStatusChange) {
                        mDatabaseHandler.getUploadJobTable().updateJobStatus(uploadJob.getId(), EUploadJobStatus.DONE, null);
                        uploadJobsConnectionErrorRetries.remove(Long.valueOf(uploadJob.getId()));
                    }
                    return;
                }
                // Other API errors are not in the recoverable list and end as ERROR_FILE.
                throw ex;
            }

            String assetUri = asset.getUri();

            /** The offset of the current uploaded chunk.*/
            long uploadChunkOffset = uploadJob.getBytesSent();

            /** The FileInputStream to read the file. */
            FileInputStream uploadInputStream = new FileInputStream(uploadJob.getFilePath());

            // The file is closed on every way out: done, cancelled or failed.
            try {
                // seek to the first chunk not yet sent
                uploadInputStream.skip(uploadChunkOffset);

                UploadJob updatedJob;
                // Checking for REMOVED and switching to UPLOADING under one lock keeps a concurrent
                // cancelJob from being overwritten.
                synchronized (mLockStatusChange) {
                    EUploadJobStatus status = mDatabaseHandler.getUploadJobTable().getJobStatus(uploadJob.getId());
                    if (status ==  EUploadJobStatus.REMOVED) {
                        return;
                    }

                    // set status to uploading
                    updatedJob = uploadJob.withStatus(EUploadJobStatus.UPLOADING, null);
                    mDatabaseHandler.getUploadJobTable().updateJobStatus(updatedJob.getId(), EUploadJobStatus.UPLOADING, null);
                }

                // loop to read chunk of data
                while (true) {

                    // Returns -1 at end of file; a positive count may be less than a full block
                    // only for the last chunk.
                    int chunkSize = uploadInputStream.read(data, 0, sBlockSize);

                    if (chunkSize > 0) // chunk read
                    {
                        // The stored progress is the offset before this chunk. After a restart the
                        // upload resumes at this chunk and sends it again.
                        updatedJob = updatedJob.withBytesSent(uploadChunkOffset);
                        mDatabaseHandler.getUploadJobTable().updateJobProgress(updatedJob.getId(), uploadChunkOffset);
                        notifyUploadListeners(updatedJob);

                        // upload the block of data
                        int blockId = (int) (uploadChunkOffset / sBlockSize);
                        // Block id = offset / block size; for example offset 524288 gives block 2.
                        // Resumed uploads reuse the same ids as long as every earlier chunk was a
                        // full block.
                        uploadChunk(httpClient, assetUri, blockId, data, chunkSize);

                        // calculate the next chunk offset
                        uploadChunkOffset += chunkSize;
                        blockId++;

                        // stop if the job was cancelled meanwhile
                        EUploadJobStatus status = mDatabaseHandler.getUploadJobTable().getJobStatus(updatedJob.getId());
                        // Cancellation is seen only between blocks. A removed job stops without
                        // committing.
                        if (status == EUploadJobStatus.REMOVED) {
                            break;
                        }

                        // the job's user is no longer the logged one
                        String login = Settings.getLoggedUserId();
                        // A user switch raises AuthenticationException, which takes the recoverable
                        // retry path.
                        if (login == null || !login.equals(updatedJob.getUserLogin())) {
                            throw new AuthenticationException(null);
                        }

                    } else { // file end reached
                        // Ceiling division. For example, 600000 bytes gives (600000 + 262143) /
                        // 262144 = 3 blocks. An empty file gives 0 and commits an empty list.
                        int totalChunks = (int) ((uploadChunkOffset + sBlockSize - 1) / sBlockSize);
                        // commit the uploaded chunks
                        commitChunks(httpClient, assetUri, updatedJob.getAssetType(), totalChunks);
                        // Runs only after the block list commit succeeded.
                        CachedData.finishAssetUpload(updatedJob.getAssetId());

                        // uploaded :)
                        updatedJob = updatedJob.withStatus(EUploadJobStatus.DONE, null).withBytesSent(uploadChunkOffset);
                        mDatabaseHandler.getUploadJobTable().updateJobProgress(updatedJob.getId(), uploadChunkOffset);
                        synchronized (mLockStatusChange) {
                            mDatabaseHandler.getUploadJobTable().updateJobStatus(updatedJob.getId(), EUploadJobStatus.DONE, null);
                            uploadJobsConnectionErrorRetries.remove(Long.valueOf(updatedJob.getId()));
                        }

                        // The local file is removed only after DONE is stored.
                        cleanupAssetFile(updatedJob);

                        notifyUploadListeners(updatedJob);

                        break;
                    }
                }
            } finally {
                uploadInputStream.close();
            }
        }

        /**
         * Uploads the chunk of data using BlockBlob method.
         *
         * @param httpClient The HttpClient to use for uploading.
         * @param assetUri   The URI of the asset in the cloud.
         * @param blockId    The current block id.
         * @param data       The block of data.
         * @param chunkSize  The number of bytes to send.
         * @throws Exception
         */
        private void uploadChunk(HttpClient httpClient, String assetUri, int blockId, byte data[], int chunkSize) throws Exception {

            /** The HttpPut request to upload current chunk of data. */
            HttpPut httpPutRequest;
            /** The HttpResponse to store the PUT request's response. */
            HttpResponse httpResponse;
            /** The ByteArrayEntity to host the chunk. */
            ByteArrayEntity blockEntity;
            // Set the targetBlock uri
            String targetBlockUri = String.format(Locale.US, "%s&comp=block&blockid=%s", assetUri, encodeBlockId(blockId));

            // Setup the put request
            httpPutRequest = new HttpPut(targetBlockUri);
            // Blocks stay uncommitted on the blob until commitChunks sends the block list.
            httpPutRequest.setHeader("x-ms-blob-type", "BlockBlob");

            // The buffer is shared across reads. A full chunk is sent as is, and a shorter last
            // chunk is copied so that only chunkSize bytes are sent.
            byte[] dataChunk = data;

            //if this is the last chunk
            if (chunkSize < data.length) {
                //make copy
                dataChunk = Arrays.copyOf(data, chunkSize);
            }

            blockEntity = new ByteArrayEntity(dataChunk);
            httpPutRequest.setEntity(blockEntity);
            //Send the request
            httpResponse = httpClient.execute(httpPutRequest);
            // Only 200 and 201 count as success. Other codes throw an exception that is not in the
            // recoverable list.
            if (httpResponse.getStatusLine().getStatusCode() != HttpURLConnection.HTTP_OK
                    && httpResponse.getStatusLine().getStatusCode() != HttpURLConnection.HTTP_CREATED) {
                throw new BadHttpStatusCodeException(httpResponse.getStatusLine().getStatusCode());
            }
            // releases the connection for the next block's request
            httpResponse.getEntity().consumeContent();
        }

        /**
         * Commits the uploaded chunks.
         *
         * @param httpClient     The HttpClient to use for uploading.
         * @param uri            The URI of the asset in the cloud.
         * @param assetType      The asset type, selects the content type.
         * @param totalChunksNum The total number of chunks to commit.
         * @throws Exception in case of exception
         */
        private void commitChunks(HttpClient httpClient, String uri, AssetType assetType, int totalChunksNum) throws Exception {
            // Set the targetBlockList uri
            String targetBlockListUri = String.format(Locale.US, "%s&comp=blockList", uri);

            // Build the block list manually (insert the block names in order)
            StringBuilder blockListStringBuilder = new StringBuilder();
            blockListStringBuilder.append("<?xml version=\"1.0\" encoding=\"utf-8\" ?>")
                    .append("<BlockList>");

            // Ids 0 to n-1 in order must match the ids generated in uploadChunk, or the committed
            // blob is wrong.
            for (int i = 0; i < totalChunksNum; i++) {
                blockListStringBuilder.append("<Latest>").append(encodeBlockId(i)).append("</Latest>");
            }

            blockListStringBuilder.append("</BlockList>");

            // Set the content type
            String mainType = "application";
            String subType = "msword";

            // Any other asset type keeps application/msword.
            switch (assetType) {
                case Image:
                    mainType = "image";
                    subType = "jpeg";
                    break;
                case Video:
                    mainType = "video";
                    subType = "mp4";
                    break;
                case Audio:
                    mainType = "audio";
                    subType = "m4a"; // MPEG-4 Part 14
                    break;
            }
            String contentType = String.format(Locale.US, "%s/%s", mainType, subType);

            //Setup the put request
            HttpPut httpPutRequest = new HttpPut(targetBlockListUri);
            httpPutRequest.setHeader("x-ms-blob-content-type", contentType);
            httpPutRequest.setHeader("x-ms-version", "2012-02-12");

            // The block list is sent as UTF-8 bytes, matching the encoding declared in the XML
            // header.
            byte[] buffer = blockListStringBuilder.toString().getBytes("UTF8");
            ByteArrayEntity bae = new ByteArrayEntity(buffer);
            httpPutRequest.setEntity(bae);
            // Send the request; should return 201
            HttpResponse httpResponse = httpClient.execute(httpPutRequest);
            if (httpResponse.getStatusLine().getStatusCode() != HttpURLConnection.HTTP_OK
                    && httpResponse.getStatusLine().getStatusCode() != HttpURLConnection.HTTP_CREATED) {
                throw new BadHttpStatusCodeException(httpResponse.getStatusLine().getStatusCode());
            }
        }

        /**
         * Encodes chunk ID using padding to have all chunk IDs with same length.
         * We need this for Http putBlock method.
         *
         * @param id The chunk ID
         * @return A string with encoded chunk ID.
         */
        private String encodeBlockId(int id) throws Exception {
            // The id is zero-padded to 4 digits, for example 7 becomes "0007". All block ids of a
            // blob must have equal length, which holds only up to id 9999, about 2.4 GiB at 256
            // KiB blocks. 4 bytes encode to 8 characters including padding.
            String blockId = Base64.encodeToString(String.format(Locale.US, "%04d", id).getBytes("UTF8"), Base64.URL_SAFE);
            // drop the trailing line break
            return blockId.substring(0, blockId.length() - 1);
        }

    }

    /**
     * <p>Upload listener - activity or fragment that need to watch this uploading task
     * status</p>.
     * <p>HOW IT WORKS:</p>
     * <p>1. One or more activities subscribing to listen changes in upload job status, referencing to
     * UploadListener delegate.</p>
     * <p>2. Every time when service has notification for any job changes - it calls notifyUploadListeners method.</p>
     * <p>3. notifyUploadListeners iterates over listener list and calls the UploadListener's
     * onUploadJobChanged listener method passing uploadJob.</p>
     *
     * @param uploadJob that was changed.
     */
    protected void notifyUploadListeners(UploadJob uploadJob) {
        // Listeners run synchronously on the caller's thread, so a slow listener delays the upload
        // loop.
        for (IUploadListener uploadListener : mUploadListeners) {
            uploadListener.onUploadJobChanged(uploadJob);
        }
    }

    /**
     * Binder giving bound clients access to the service.
     */
    public class UploadServiceBinder extends Binder {
        public UploadService getService() {
            return UploadService.this;
        }
    }

    /**
     * Adds new upload task to data base.
     *
     * @param uploadJob app UploadJob
     */
    public UploadJob addNewJob(UploadJob uploadJob) throws Exception {

        // replace all running jobs for this asset
        ArrayList<UploadJob> previousJobs = mDatabaseHandler.getUploadJobTable().getActiveJobsByAssetId(uploadJob.getAssetId());
        // Earlier active jobs for the same asset are cancelled first, so at most one active job
        // exists per asset.
        for (UploadJob job : previousJobs) {
            cancelJob(job.getId());
        }

        UploadJob newJob = mDatabaseHandler.getUploadJobTable().addNewJob(uploadJob);
        notifyUploadListeners(newJob);

        return newJob;
    }

    /**
     * Get count of job running or waiting to run
     *
     * @return count of job
     * @throws Exception
     */
    public int getActiveJobCount() throws Exception {
        // With no logged user the count is 0 rather than an exception.
        String login = Settings.getLoggedUserId();
        if (login == null || login.equals("")) {
            return 0;
        }

        return mDatabaseHandler.getUploadJobTable().getActiveJobCount(login);
    }

    /**
     * Get count of job with error state
     *
     * @return count of job
     * @throws Exception
     */
    public int getErrorJobCount() throws Exception {
        String login = Settings.getLoggedUserId();
        if (login == null || login.equals("")) {
            return 0;
        }

        return mDatabaseHandler.getUploadJobTable().getErrorJobCount(login);
    }


    /**
     * Get all active jobs of the logged user.
     *
     * @return job list
     * @throws Exception
     */
    public ArrayList<UploadJob> getAllActiveJobs() throws Exception {
        // Throws UserIsNotLoggedException when no user is logged in.
        return getAllJobsByLogin(Settings.getLoggedUserId());
    }

    /**
     * Get all active jobs
     *
     * @param login user name
     * @return list of UploadJob or throw {@link UserIsNotLoggedException} if not logged
     */
    private ArrayList<UploadJob> getAllJobsByLogin(String login) throws Exception {
        if (login == null || login.equals("")) {
            throw new UserIsNotLoggedException();
        }

        return mDatabaseHandler.getUploadJobTable().getAllActiveJobs(login);
    }



    /**
     * Gets job for the asset.
     *
     * @param assetId The asset id we need uploadTask for.
     * @return The UploadJob for the asset.
     */
    public UploadJob getJob(long assetId) throws Exception {
        // Returns the most recent job for the asset, whatever its status; it may be null.
        return mDatabaseHandler.getUploadJobTable().getLastJobByAssetId(assetId);
    }

    /**
     * Cancel upload job
     * @param jobId {@link UploadJob#getId()}
     * @throws Exception
     */
    public void cancelJob(long jobId) throws Exception {

        UploadJob jobToCancel;

        // The whole cancel runs under the lock, so it cannot interleave with the worker's REMOVED
        // check and the switch to UPLOADING. A job id that is not found is ignored.
        synchronized (mLockStatusChange) {

            jobToCancel = mDatabaseHandler.getUploadJobTable().getJob(jobId);
            if (jobToCancel == null) {
                return;
            }

            jobToCancel = jobToCancel.withStatus(EUploadJobStatus.REMOVED, null);
            mDatabaseHandler.getUploadJobTable().updateJobStatus(jobToCancel.getId(), EUploadJobStatus.REMOVED, null);
            // Deletes the local copy only for image and video files inside the album directory.
            cleanupAssetFile(jobToCancel);
            notifyUploadListeners(jobToCancel);
        }
    }

    /**
     * Marks job as WAITING for retry
     *
     * @param jobId {@link UploadJob#getId()}
     * @throws Exception
     */
    public void retryJob(final long jobId) throws Exception {

        UploadJob updatedJob;

        // The job is read under the lock, so a cancel cannot come between the read and the write.
        synchronized (mLockStatusChange) {
            UploadJob job = mDatabaseHandler.getUploadJobTable().getJob(jobId);
            // a cancelled job stays REMOVED
            if (job.getStatus() == EUploadJobStatus.REMOVED) {
                return;
            }

            // set status to waiting
            updatedJob = job.withStatus(EUploadJobStatus.WAITING, null);

            // Writes the whole job record, not only the status.
            mDatabaseHandler.getUploadJobTable().updateJob(updatedJob);
        }

        notifyUploadListeners(updatedJob);
    }

    /**
     * Subscribe upload service listener.
     *
     * @param uploadListener The listener to subscribe.
     */
    public void subscribe(IUploadListener uploadListener) {
        // A listener that is already subscribed is not added twice.
        if (!mUploadListeners.contains(uploadListener)) {
            mUploadListeners.add(uploadListener);
        }
    }

    /**
     * Unsubscribe listener.
     *
     * @param uploadListener The listener to unsubscribe.
     */
    public void unsubscribe(IUploadListener uploadListener) {
        mUploadListeners.remove(uploadListener);
    }

    /**
     * android.app.Service
     */

    public UploadService() {
        // The framework creates the service, so injected fields are filled here, before onCreate
        // starts the worker that uses them.
        RoboGuice.getInjector(MetlifeApplication.getInstance()).injectMembers(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // If receiver registration fails, it is only logged and the worker still starts.
        try {
            mReceiver = new UploadServiceBroadcastReceiver();
            /*
             * Register for the assets changes broadcasts.
             */
            LocalBroadcastManager.getInstance(MetlifeApplication.getInstance()).registerReceiver(mReceiver,
                    EntityBroadcaster.getIntentFilter());
        } catch (Exception ex) {
            AutoTagLogger.e(ex);
        }

        mWorker = new Worker();
        mWorker.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // ends the worker's loop
        mWorker = null;

        LocalBroadcastManager.getInstance(MetlifeApplication.getInstance()).unregisterReceiver(mReceiver);
        mReceiver = null;
    }

    /**
     * Clean up uploaded files data.
     */
    public void cleanupDataBase() {

        try {
            // Finished and cancelled jobs are dropped first. All remaining unfinished states are
            // then reset to WAITING, so every service start retries failed jobs.
            mDatabaseHandler.getUploadJobTable().removeJobsWithStatus(EUploadJobStatus.DONE);
            mDatabaseHandler.getUploadJobTable().removeJobsWithStatus(EUploadJobStatus.REMOVED);

            // Find uploading tasks and change the status to WAITING.
            // It means the app was closed or crashed before the upload
            // was finished.
            mDatabaseHandler.getUploadJobTable().updateJobsWithStatus(EUploadJobStatus.UPLOADING, EUploadJobStatus.WAITING);
            // Same for tasks that were ERROR. Change it to WAITING to
            // try to upload again.
            mDatabaseHandler.getUploadJobTable().updateJobsWithStatus(EUploadJobStatus.ERROR_CONNECTION, EUploadJobStatus.WAITING);
            mDatabaseHandler.getUploadJobTable().updateJobsWithStatus(EUploadJobStatus.ERROR_FILE, EUploadJobStatus.WAITING);
        } catch (Exception ex) {
            AutoTagLogger.e(ex);
        }
    }

    /**
     * a sub class to get asset changes broadcasts.
     */
    private class UploadServiceBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {

            //check extras
            EntityEventMessage asyncDataMessage = (EntityEventMessage) intent.getSerializableExtra("message");
            // Reacts only to asset removals, and only the first object id in the message is
            // handled.
            if (asyncDataMessage.getOperation() == ((EOperation.REMOVE)) && asyncDataMessage.getType() == (EEntityType.ASSET)){
                // someone delete asset from cloud
                if (asyncDataMessage.getObjectIds().length > 0) {
                    Long assetId = asyncDataMessage.getObjectIds()[0];

                    UploadJob assetJob;
                    try {
                        assetJob = getJob(assetId);
                        // Jobs already REMOVED are skipped so they are not cancelled again.
                        if (assetJob != null && assetJob.getStatus() != EUploadJobStatus.REMOVED) {
                            cancelJob(assetJob.getId());
                        }
                    } catch (Exception ex) {
                        AutoTagLogger.e("Asset upload job remove failed", ex);
                    }
                }
            }


        }
    }

    /**
     * Looks for active jobs with 'ERROR_FILE' status, stores the error message for them again
     * and notifies the listeners.
     */
    public void updateErrorFileJobs() throws Exception {

        for (UploadJob job : getAllActiveJobs()) {
            if (job.getStatus().equals(EUploadJobStatus.ERROR_FILE)) {
                updateErrorFileJob(job);
            }
        }
    }

    /**
     * Stores ERROR_FILE with the message again and notifies listeners with the job as it was read.
     */
    private void updateErrorFileJob(UploadJob job) throws Exception {

        synchronized (mLockStatusChange) {
            mDatabaseHandler.getUploadJobTable().updateJobStatus(job.getId(), EUploadJobStatus.ERROR_FILE, getString(R.string.upload_error_while_uploading));
        }

        notifyUploadListeners(job);
    }


    private void cleanupAssetFile(UploadJob updatedJob) {

        // Only image and video files are candidates for deletion.
        if (updatedJob.getAssetType() != AssetType.Image && updatedJob.getAssetType() != AssetType.Video) {
            return;
        }

        try {

            String localAssetDir = mFileHandler.getAlbumDir().getAbsolutePath();
            // Only files inside the app's album directory are deleted; files elsewhere are left in
            // place.
            if (updatedJob.getFilePath().startsWith(localAssetDir)) {
                File asset = new File(updatedJob.getFilePath());
                if (asset.exists()) {
                    boolean deleted = asset.delete();
                    if (!deleted) {
                        AutoTagLogger.d("Can't delete uploaded file");
                    } else {
                        asset.deleteOnExit();
                    }
                } else {
                    AutoTagLogger.d("Uploaded file not exists");
                }
            }
        } catch (Exception ex) {
            //nothing
        }

    }
}
