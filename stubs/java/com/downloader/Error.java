// Stand-in for PRDownloader (com.downloader): why a download failed, either a non-2xx answer
// (server error, with its code and message) or a connection/file failure.
package com.downloader;

public class Error {
    private final boolean serverError;
    private final boolean connectionError;
    private final int responseCode;
    private final String serverErrorMessage;

    Error(boolean serverError, boolean connectionError, int responseCode, String serverErrorMessage) {
        this.serverError = serverError;
        this.connectionError = connectionError;
        this.responseCode = responseCode;
        this.serverErrorMessage = serverErrorMessage;
    }

    @Override
    public String toString() {
        return (serverError ? "server error " + responseCode : connectionError ? "connection error" : "error")
                + ": " + serverErrorMessage;
    }
}
