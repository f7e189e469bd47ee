// Stand-in for PRDownloader (com.downloader): a download's progress was reported. The app reads nothing of it.
package com.downloader;

public class Progress {
}
