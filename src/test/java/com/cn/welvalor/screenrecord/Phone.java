package com.cn.welvalor.screenrecord;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cn.welvalor.screenrecord.activity.MainActivity;
import com.cn.welvalor.screenrecord.common.RecordService;
import com.cn.welvalor.screenrecord.util.FileUtil;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import juhe.JokeServer;

/**
 * What the phone does for the app under Robolectric: the launcher, the user's answers to the system's questions
 * (permissions, screen-capture consent, overlay setting), starting the Activities and Services the app asks for,
 * media playback info from the real files, and the clock.
 */
public class Phone {
    /**
     * The answer given to every permission, screen-capture consent and overlay request. It is
     * static, so a test that sets it to false resets it afterwards.
     */
    public static boolean grant = true;
    /**
     * Activities in start order; the last one that is neither finishing nor destroyed is the top.
     */
    private static final List<ActivityController<?>> activities = new ArrayList<>();
    /** The running instance of each service class. */
    private static final Map<Class<?>, ServiceController<?>> services = new HashMap<>();
    /** The activity in front, the one resumed. */
    private static ActivityController<?> front;
    /**
     * getLastRequestedPermission keeps returning the same request, so without this list every pump
     * would answer it again.
     */
    private static final List<Object> answered = new ArrayList<>();
    private static JokeServer jokeServer;

    /** The joke API's stand-in on this machine; the JVM's proxy setting points the app's URL at it. */
    public static void startJokeServer() throws Exception {
        // One server is reused across calls; port 0 lets the system choose a free port.
        if (jokeServer == null) {
            jokeServer = JokeServer.start(0);
        }
        // These properties stay set after stopJokeServer, and JokeTest relies on that.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(jokeServer.getPort()));
    }

    public static void stopJokeServer() {
        if (jokeServer != null) {
            jokeServer.stop();
            jokeServer = null;
        }
    }

    /** Taps the launcher icon: starts the MAIN/LAUNCHER activity of the manifest, then answers what the app asks. */
    public static Activity launch() {
        // Clears this class's state from the previous test.
        activities.clear();
        services.clear();
        front = null;
        answered.clear();
        // a new phone for each test: the app's statics from an earlier test go
        RecordService.INSTANCE = null;
        // Cleared so the singleton is built again for this test's application.
        ReflectionHelpers.setStaticField(FileUtil.class, "instance", null);
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        Application app = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            String path = ReflectionHelpers.getField(source, "dataSource");
            String seconds = ShadowFfprobeRetriever.run("ffprobe", "-v", "error", "-show_entries", "format=duration",
                    "-of", "csv=p=0", path.replace("file://", ""));
            return new ShadowMediaPlayer.MediaInfo(seconds == null ? 0 : (int) (Double.parseDouble(seconds) * 1000), 0);
        });
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        start(launcher);
        idle(100);
        return top();
    }

    /** Launches the app and waits for the main screen. */
    public static MainActivity startMain() {
        launch();
        waitFor(() -> top() instanceof MainActivity, 5000);
        // Time for the startup work of the main screen.
        idle(1500);
        return (MainActivity) top();
    }

    /** Taps a tab of the main screen and returns its page. */
    public static Fragment tab(MainActivity main, int index) {
        ((ViewGroup) main.findViewById(R.id.tabBar)).getChildAt(index).performClick();
        idle(500);
        // This assumes the fragments are listed in tab order.
        return main.getSupportFragmentManager().getFragments().get(index);
    }

    /** The dialog shown last (AlertWidget's). */
    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    public static Activity top() {
        ActivityController<?> top = topController();
        return top == null ? null : top.get();
    }

    /**
     * Returns null when every activity is finishing or destroyed.
     */
    private static ActivityController<?> topController() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i).get();
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                return activities.get(i);
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static void start(Intent intent) {
        try {
            // The intent must name its component.
            Class<?> cls = Class.forName(intent.getComponent().getClassName());
            if (Service.class.isAssignableFrom(cls)) {
                // one running instance per service class: a later start goes to its onStartCommand
                ServiceController<?> service = services.get(cls);
                if (service == null) {
                    service = Robolectric.buildService((Class<Service>) cls, intent).create();
                    services.put(cls, service);
                }
                service.withIntent(intent).startCommand(0, 1);
            } else {
                ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0);
                for (ActivityController<?> running : activities) {
                    // A singleTask activity that already exists gets no new instance, and the
                    // intent is not passed to it.
                    if (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK && running.get().getClass() == cls && !running.get().isDestroyed()) {
                        return; // brought to the front
                    }
                }
                // the activity in front pauses, the new one comes up over it, then the one below stops
                ActivityController<?> below = front;
                if (below != null) {
                    below.pause();
                }
                // setup() takes the activity through create, start, resume and becoming visible.
                front = Robolectric.buildActivity((Class<Activity>) cls, intent).setup();
                activities.add(front);
                if (below != null) {
                    below.stop();
                }
            }
        } catch (ClassNotFoundException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** One round of the system's work: started components, permission and consent answers. */
    public static void pump() {
        Application app = RuntimeEnvironment.getApplication();
        Intent next;
        // Services are started before activities in each round.
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            start(next);
        }
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            ComponentName component = next.getComponent();
            // Only this app's activities are built; intents for other apps are only logged.
            if (component != null && component.getPackageName().equals(app.getPackageName())) {
                System.out.println("[phone] starts " + component.getShortClassName());
                start(next);
            } else if (Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(next.getAction())) {
                System.out.println("[phone] user allows drawing over other apps: " + grant);
                ShadowSettings.setCanDrawOverlays(grant);
            } else if (component != null && component.getClassName().contains("MediaProjectionPermission")) {
                // OK hands back a projection token, as the system does; ShadowScreenMirror serves it
                System.out.println("[phone] user answers the screen-capture consent: " + (grant ? "OK" : "cancel"));
                Bundle token = new Bundle();
                token.putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, new Binder());
                shadowOf(MyApp.getInstance().getMainActivity()).receiveResult(next,
                        grant ? Activity.RESULT_OK : Activity.RESULT_CANCELED, new Intent().putExtras(token));
            } else {
                System.out.println("[phone] opens " + next);
            }
        }
        // a finished activity pauses, the one below comes back with its window shown, then it stops and is destroyed
        for (ActivityController<?> finished : new ArrayList<>(activities)) {
            if (finished.get().isFinishing() && !finished.get().isDestroyed()) {
                // Another activity comes back only when the finished one was in front.
                if (finished == front) {
                    finished.pause();
                    front = topController();
                    if (front != null) {
                        front.restart().resume().visible();
                    }
                }
                finished.stop().destroy();
            }
        }
        for (ActivityController<?> controller : new ArrayList<>(activities)) {
            Activity activity = controller.get();
            // Only the latest request of each activity is seen, so an earlier one made between two
            // pumps is not answered.
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (request != null && !answered.contains(request)) {
                answered.add(request);
                int[] results = new int[request.requestedPermissions.length];
                for (int i = 0; i < results.length; i++) {
                    if (grant) {
                        // Granting also makes later permission checks pass; a refusal grants
                        // nothing.
                        shadowOf(app).grantPermissions(request.requestedPermissions[i]);
                    }
                    results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
                }
                System.out.println("[phone] user " + (grant ? "grants " : "refuses ") + String.join(", ", request.requestedPermissions));
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            }
        }
    }

    /** Lets ms of phone time pass, with the system answering and background threads posting back. */
    public static void idle(long ms) {
        // Runs in 50 ms steps: idle(300) makes 7 rounds, 350 ms of looper time. The 5 ms real
        // sleep lets background threads post back.
        for (long t = 0; t <= ms; t += 50) {
            pump();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(5);
        }
        pump();
    }

    /** Runs the phone until the condition holds (background work such as ffmpeg takes real time). */
    public static void waitFor(BooleanSupplier condition, long timeoutMs) {
        // The timeout is in real time. Each round advances the looper 100 ms, and the condition is
        // checked before the first round.
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle(50);
            sleep(20);
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Keeps the interrupt flag for the caller.
            Thread.currentThread().interrupt();
        }
    }

    /** Makes a real mp4 with ffmpeg (a test pattern of the given length). */
    public static File makeVideo(File dir, String name, int seconds) {
        // ".mp4" is always appended to the name.
        File file = new File(dir, name + ".mp4");
        ShadowFfprobeRetriever.run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i",
                "testsrc=duration=" + seconds + ":size=320x240:rate=10", "-pix_fmt", "yuv420p", file.getPath());
        return file;
    }

    /**
     * If ffprobe prints nothing, the parse throws.
     */
    public static double duration(File file) {
        return Double.parseDouble(ShadowFfprobeRetriever.run("ffprobe", "-v", "error", "-show_entries",
                "format=duration", "-of", "csv=p=0", file.getPath()));
    }

    /**
     * Prints the view tree for debugging. GONE subtrees are skipped and INVISIBLE views are
     * marked.
     */
    public static void dump(View v, String indent) {
        if (v.getVisibility() == View.GONE) {
            return;
        }
        String id = "";
        if (v.getId() != View.NO_ID) {
            try {
                id = " #" + v.getResources().getResourceEntryName(v.getId());
            } catch (Resources.NotFoundException e) {
                id = "";
            }
        }
        String text = v instanceof TextView && ((TextView) v).getText().length() > 0 ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + id + text
                + (v.getVisibility() == View.VISIBLE ? "" : " (invisible)"));
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), indent + "  ");
            }
        }
    }
}
