// Stand-in for PRDownloader (com.downloader): a download failed, with a non-2xx answer or a connection/file
// failure. The app reads nothing of it.
package com.downloader;

public class Error {
    Error() {
    }
}
