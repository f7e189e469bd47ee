// The start command's host part (not a test of the app; the name keeps it out of the normal test run):
// under Robolectric it starts the stand-in server, boots the real App and starts the app the way a
// user does, follows each activity that is started until the app rests on a screen, and prints that
// screen's class and its visible texts.
//   mvn -q test -Dtest=StartApp [-Dflavor=story|hashtag|base] [-Dstart.text=<shared link>]
//       [-Dstart.link=<url> [-Dstart.title=<title>]]
// start.text: the launcher SplashActivity receives it as a share (ACTION_SEND, EXTRA_TEXT).
// start.link: a tapped notification: HomeActivity receives `link`, `title` (and `which`), as the
// app's notification handlers send it. Without either: the launcher starts SplashActivity.
package stubs.server;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;

import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    private static final String PACKAGE = "instagram.photo.video.downloader.repost.insta";

    @Test
    public void start() throws Exception {
        StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // Android installs the manifest's content providers before the app starts; Robolectric does not.
        Robolectric.setupContentProvider(PicassoProvider.class);
        ShadowApplication shadowApp = shadowOf(app);

        String text = System.getProperty("start.text", "");
        String link = System.getProperty("start.link", "");
        Intent intent;
        if (!link.isEmpty()) {
            intent = new Intent().setClassName(app, PACKAGE + ".HomeActivity")
                    .putExtra("which", "")
                    .putExtra("link", link)
                    .putExtra("title", System.getProperty("start.title", ""))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClassName(app, PACKAGE + ".SplashActivity");
            if (!text.isEmpty()) {
                intent.setAction(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
            }
        }

        List<ActivityController<? extends Activity>> started = new ArrayList<>();
        for (int step = 0; intent != null && step < 20; step++) {
            if (!started.isEmpty()) {
                ActivityController<? extends Activity> top = started.get(started.size() - 1);
                top.pause().stop();
                if (top.get().isFinishing()) {
                    top.destroy();
                    started.remove(top);
                }
            }
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            System.out.println("started: " + screen.getName());
            started.add(Robolectric.buildActivity(screen, intent).setup());
            intent = settle(shadowApp);
        }
        started.removeIf(c -> c.get().isFinishing());
        if (started.isEmpty()) {
            System.out.println("the app closed");
            return;
        }
        Activity rest = started.get(started.size() - 1).get();
        System.out.println("screen: " + rest.getClass().getName());
        printTexts(rest.getWindow().getDecorView());
    }

    /** Runs the main looper (and waits for background work) until an activity is started or ~3 s pass quietly. */
    private static Intent settle(ShadowApplication shadowApp) throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Intent next = shadowApp.getNextStartedActivity();
            if (next != null && next.getComponent() != null) return next;
            Thread.sleep(100);
        }
        return null;
    }

    private static void printTexts(View view) {
        if (!view.isShown() || view.isLaidOut() && (view.getWidth() == 0 || view.getHeight() == 0)) return;
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            String shown = tv.getText().toString();
            if (shown.isEmpty() && view instanceof EditText && tv.getHint() != null) shown = "[" + tv.getHint() + "]";
            if (!shown.trim().isEmpty()) System.out.println("  " + shown);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
