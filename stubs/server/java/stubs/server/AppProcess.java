// The host's part of an app's start that Robolectric leaves out (not a test): Android installs the manifest's content
// providers before Application.onCreate, and App.onCreate needs Firebase's (FirebaseMessaging wants the FirebaseApp that
// FirebaseInitProvider starts), so it is installed before App.onCreate here too. Each test is a new process: no
// FirebaseApp is left from the test before. Robolectric takes it through src/test/resources/META-INF/services, for
// every test and for StartApp.
package stubs.server;

import android.app.Application;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.pm.PackageManager;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import javax.inject.Named;

import org.robolectric.android.internal.AndroidTestEnvironment;
import org.robolectric.android.internal.RoboMonitoringInstrumentation;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.ShadowProvider;
import org.robolectric.pluginapi.Sdk;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

public class AppProcess extends AndroidTestEnvironment {

    public AppProcess(@Named("runtimeSdk") Sdk runtimeSdk, @Named("compileSdk") Sdk compileSdk,
            ShadowProvider[] shadowProviders, TestEnvironmentLifecyclePlugin[] lifecyclePlugins) {
        super(runtimeSdk, compileSdk, shadowProviders, lifecyclePlugins);
    }

    @Override
    protected Instrumentation pickInstrumentation() {
        return new RoboMonitoringInstrumentation() {
            @Override
            public void callApplicationOnCreate(Application app) {
                try {
                    new FirebaseInitProvider().attachInfo(app, app.getPackageManager()
                            .getProviderInfo(new ComponentName(app, FirebaseInitProvider.class), 0));
                } catch (PackageManager.NameNotFoundException e) {
                    throw new IllegalStateException("the manifest declares no FirebaseInitProvider", e);
                }
                super.callApplicationOnCreate(app);
            }
        };
    }

    @Override
    public void tearDownApplication() {
        super.tearDownApplication();
        FirebaseApp.clearInstancesForTest();
    }

    public static final class Spec extends AndroidSandbox.TestEnvironmentSpec {
        public Spec() {
            super(AppProcess.class);
        }
    }
}
