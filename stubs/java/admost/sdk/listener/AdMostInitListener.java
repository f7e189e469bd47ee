// Stand-in for the AdMost SDK: the init listener.
package admost.sdk.listener;

public interface AdMostInitListener {

    void onInitCompleted();

    void onInitFailed(int statusCode);
}
