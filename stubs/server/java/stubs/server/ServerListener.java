// Starts the stand-in server when the test run starts (surefire's listener), so that the host settings point at it
// before any test loads the app's classes that read them.
package stubs.server;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public final class ServerListener extends RunListener {
    @Override
    public void testRunStarted(Description description) {
        StandInServer.start();
    }
}
