package com.solmeza.rupeesonline.web;

/**
 * Callbacks of one GetServices request, all on the main thread: StartedRequest before it is sent,
 * EndedRequest when the exchange is over, then Finished with the response body (a String) or
 * FinishedWithException.
 */
public interface ServiceEvents {
    void StartedRequest();

    void Finished(String methodName, Object Data);

    void FinishedWithException(Exception ex);

    void EndedRequest();
}
