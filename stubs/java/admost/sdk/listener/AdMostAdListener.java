// Stand-in for the AdMost SDK: the full-screen ad listener. The app implements it two ways (the separate
// callbacks, or onAction with the action constants), so every method has an empty default.
package admost.sdk.listener;

public interface AdMostAdListener {

    /** The value onAction gets when the ad is closed. */
    int CLOSED = 3;

    default void onAction(int value) {
    }

    default void onReady(String network, int ecpm) {
    }

    default void onFail(int errorCode) {
    }

    default void onDismiss(String message) {
    }

    default void onComplete(String network) {
    }

    default void onShown(String network) {
    }

    default void onClicked(String network) {
    }

    default void onStatusChanged(int statusCode) {
    }
}
