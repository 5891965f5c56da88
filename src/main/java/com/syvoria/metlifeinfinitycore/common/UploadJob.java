/*
 * Describes one file upload: its owning login, the asset it belongs to, the local file path, its
 * status with an error message, and byte progress out of a total. Status and progress changes go
 * through withStatus and withBytesSent. Both return new objects and leave the original unchanged,
 * so a job held elsewhere keeps its old values. Only setUserLogin changes an object in place.
 */
package com.syvoria.metlifeinfinitycore.common;

import com.syvoria.metlifeinfinitycore.background.service.EUploadJobStatus;
import com.syvoria.metlifeinfinitycore.enums.AssetType;

public class UploadJob {
    private String mUserLogin;
    private AssetType mAssetType;
    private long mAssetId;
    private String mFilePath;
    private EUploadJobStatus mStatus;
    private String mErrorMessage;
    private long mBytesSent;
    private long mTotalBytes;
    private long mId;

    public UploadJob(String userLogin, AssetType assetType, long assetId, String filePath, EUploadJobStatus status, String errorMessage, long bytesSent, long totalBytes, long id) {
        mUserLogin = userLogin;
        mAssetType = assetType;
        mAssetId = assetId;
        mFilePath = filePath;
        mStatus = status;
        mErrorMessage = errorMessage;
        mBytesSent = bytesSent;
        mTotalBytes = totalBytes;
        mId = id;
    }

    public long getId() {
        return mId;
    }

    public String getUserLogin() {
        return mUserLogin;
    }

    public void setUserLogin(String userLogin) {
        mUserLogin = userLogin;
    }

    public AssetType getAssetType() {
        return mAssetType;
    }

    public long getAssetId() {
        return mAssetId;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public EUploadJobStatus getStatus() {
        return mStatus;
    }

    public UploadJob withStatus(EUploadJobStatus status, String errorMessage) {
        // Every other field, including bytes sent and the id, is carried over unchanged.
        return new UploadJob(mUserLogin, mAssetType, mAssetId, mFilePath, status, errorMessage, mBytesSent, mTotalBytes, mId);
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public long getBytesSent() {
        return mBytesSent;
    }

    public UploadJob withBytesSent(long bytesSent) {
        // The status and error message are kept, so a job's failure text survives progress
        // updates.
        return new UploadJob(mUserLogin, mAssetType, mAssetId, mFilePath, mStatus, mErrorMessage, bytesSent, mTotalBytes, mId);
    }

    public long getTotalBytes() {
        return mTotalBytes;
    }
}
