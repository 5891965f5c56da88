/*
 * Contract for storing upload jobs. Jobs are looked up by job id, by user login or by asset id. A
 * job's status, error message, progress and user login can be changed one field at a time, and
 * statuses can be changed in bulk. Every method declares Exception, so callers must handle storage
 * failures.
 */
package com.syvoria.metlifeinfinitycore.database;

import com.syvoria.metlifeinfinitycore.background.service.EUploadJobStatus;
import com.syvoria.metlifeinfinitycore.common.UploadJob;

import java.util.ArrayList;

public interface IUploadJobTable {

	public UploadJob addNewJob(UploadJob job) throws Exception;
	public UploadJob getJob(long jobId) throws Exception;
	public void updateJob(UploadJob job) throws Exception;
	public void removeJob(long jobId) throws Exception;
	public UploadJob getUserWaitingJob(String login) throws Exception;
	
	public EUploadJobStatus getJobStatus(long jobId) throws Exception;
	/**
	 * The status and its error message are written in the same call.
	 */
	public void updateJobStatus(long jobId, EUploadJobStatus jobStatus, String errorMessage) throws Exception;
	
	public void updateJobProgress(final long jobId, final long progress) throws Exception;
	public void updateJobUserLogin(final long jobId, final String userLogin) throws Exception;
	
	public void removeJobsWithStatus(EUploadJobStatus status) throws Exception;
	public void updateJobsWithStatus(EUploadJobStatus oldStatus, EUploadJobStatus newStatus) throws Exception;
	
	public int getActiveJobCount(String userLogin) throws Exception;
	public int getErrorJobCount(String userLogin) throws Exception;
	
	public UploadJob getLastJobByAssetId(long assetId) throws Exception;
	
	public ArrayList<UploadJob> getAllActiveJobs(String userLogin) throws Exception;
	public ArrayList<UploadJob> getActiveJobsByAssetId(long assetId) throws Exception;
}
