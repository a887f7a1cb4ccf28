package bravetor.videopopupplayer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;

/**
 * The app's start, not a test (surefire's default run leaves it out): runs the app in its host,
 * Robolectric, as the system would. It resolves the launcher activity from the manifest, takes it
 * through its lifecycle with the app-service stand-in running, and prints what the screen shows.
 * With -Dvideo=/path/clip.mp4 it sends ACTION_VIEW for that file instead, as a file manager does,
 * and prints the intents that the app then starts.
 *
 *   mvn test -Dtest=StartApp [-Dvideo=/path/clip.mp4]
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Started before any activity is built, so it is already running during the lifecycle
        // calls.
        appservice.AppService.start();
        Application app = RuntimeEnvironment.getApplication();
        // What a user grants at the app's own prompts.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Settings.canDrawOverlays() then reports true, as it does after the user allows drawing
        // over other apps.
        ShadowSettings.setCanDrawOverlays(true);

        String video = System.getProperty("video");
        Intent intent;
        // An empty property counts as absent, so -Dvideo= with no value starts the launcher
        // activity.
        if (video == null || video.isEmpty()) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        } else {
            intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(video)), "video/*");
        }
        // setPackage limits resolution to this app. If none of its activities matches, target is
        // null and the next line throws.
        intent.setPackage(app.getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
        System.out.println("intent " + intent + " -> " + target.activityInfo.name);

        Activity activity = Robolectric.buildActivity(
                Class.forName(target.activityInfo.name).asSubclass(Activity.class), intent).setup().get();
        // 30 rounds of 100 ms give about 3 s in total. Sleeping lets background threads answer,
        // and idle() runs what they posted to the main looper.
        for (int i = 0; i < 30; i++) {       // let the app's network calls answer
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }

        System.out.println("screen " + activity.getClass().getName()
                + (activity.isFinishing() ? " (finishing)" : ""));
        print(activity.getWindow().getDecorView(), "  ");
        // Each call removes the intent it returns, so the loop drains the queue and ends on null.
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            System.out.println("started activity " + started);
        }
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            System.out.println("started service " + started + " " + started.getExtras());
        }
    }

    private static void print(View view, String indent) {
        // Views that are not VISIBLE are skipped along with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                // Ids that do not come from resources make this throw, so the numeric id is
                // printed instead.
                id = view.getResources().getResourceEntryName(view.getId());
            } catch (Exception e) {
                id = "#" + view.getId();
            }
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + " " + id + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
