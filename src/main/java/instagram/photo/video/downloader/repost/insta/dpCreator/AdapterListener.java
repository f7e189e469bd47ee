package instagram.photo.video.downloader.repost.insta.dpCreator;

/**
 * Told by FramesAdapter which frame or badge was tapped; isNone is true for the "none" row.
 */
public interface AdapterListener {
    void frameUpdatedListener(Integer resId, boolean isNone);
}
