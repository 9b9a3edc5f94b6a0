/*
 * Callback contract for file uploads, in which each event carries the ID of the file it concerns.
 */
package com.smarthome.aoogee.app.server.http.interfaces;

public interface RequestCallBackFileUpload {
    void onSuccess( int fileID,Object data);
    void onProgress(int fileID, long currentBytes, long contentLength, boolean isDone);
    void onFailure(int fileID, Object error);
    void onNetworkError(int fileID);
}
