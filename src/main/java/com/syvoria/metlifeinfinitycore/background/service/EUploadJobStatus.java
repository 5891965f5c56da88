/*
 * Lists the states an upload job can be in, and converts each state to and from a stored integer
 * code, 1 through 6 in declaration order.
 */
package com.syvoria.metlifeinfinitycore.background.service;

/**
 * Upload Task status
 */
public enum EUploadJobStatus {
    WAITING,
    UPLOADING,
    ERROR_CONNECTION,
    DONE,
    REMOVED,
    ERROR_FILE;

    public static int toInt(EUploadJobStatus type) {
        switch (type) {
            case WAITING:
                return 1;
            case UPLOADING:
                return 2;
            case ERROR_CONNECTION:
                return 3;
            case DONE:
                return 4;
            case REMOVED:
                return 5;
            case ERROR_FILE:
                return 6;
            // No current constant reaches this default of -1.
            default:
                return -1;
        }
    }

    public static EUploadJobStatus fromInt(int type) {
        switch (type) {
            case 1:
                return WAITING;
            case 2:
                return UPLOADING;
            case 3:
                return ERROR_CONNECTION;
            case 4:
                return DONE;
            case 5:
                return REMOVED;
            case 6:
                return ERROR_FILE;
            // Any unknown code, such as 0 or 7, decodes to DONE, so a round trip through toInt and
            // fromInt holds only for codes 1 to 6.
            default:
                return DONE;
        }
    }
}
