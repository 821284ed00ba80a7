package stub;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torrevel.player.PairingActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Device stand-in (stubs/): hosts the app in Robolectric as a TV launcher would. It starts the stub
 * backend, points the app's API at it, launches PairingActivity (TvApp is created first), follows the
 * activities the app starts, writes a PNG of each new screen to target/screens and prints the texts on
 * it, and hands remote-control keys typed on standard input (up, down, left, right, ok, back, menu,
 * digits) to the front activity. It runs until stopped or until its input ends.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public final class DeviceHost {

    private static final Map<String, Integer> KEYS = Map.of("up", KeyEvent.KEYCODE_DPAD_UP,
            "down", KeyEvent.KEYCODE_DPAD_DOWN, "left", KeyEvent.KEYCODE_DPAD_LEFT,
            "right", KeyEvent.KEYCODE_DPAD_RIGHT, "ok", KeyEvent.KEYCODE_DPAD_CENTER,
            "back", KeyEvent.KEYCODE_BACK, "menu", KeyEvent.KEYCODE_MENU);

    private int screens;
    private String lastTexts = "";

    @Test
    public void run() throws Exception {
        StubBackend backend = StubBackend.start(Integer.getInteger("stub.port", 8080));
        System.setProperty("torrevel.base_url", backend.base());
        System.setProperty("torrevel.fallback_base_url", backend.base());
        System.setProperty("torrevel.doh_url", backend.base() + "/dns-query");
        System.out.println("stub backend on " + backend.base() + "; confirm a code with: curl -X POST '"
                + backend.base() + "/stub/confirm?code=<code>'");
        File[] old = new File("target/screens").listFiles();
        for (File png : old == null ? new File[0] : old) png.delete();
        LinkedBlockingQueue<String> input = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) input.add(line.trim());
            } catch (Exception ignored) {
            }
            input.add("\u0004");
        });
        reader.setDaemon(true);
        reader.start();
        // A remote control, not a touch screen: the app's windows start out of touch mode.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER);
        ActivityController<? extends Activity> front = Robolectric.buildActivity(PairingActivity.class, launch).setup().windowFocusChanged(true);
        while (true) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = Shadows.shadowOf(front.get()).getNextStartedActivity();
            if (next != null) front = start(front, next);
            show(front.get());
            String line = input.poll(100, TimeUnit.MILLISECONDS);
            if (line == null || line.isEmpty()) continue;
            if (line.equals("\u0004")) break;
            for (String key : line.split("\\s+")) press(front.get(), key);
        }
        front.pause().stop().destroy();
        backend.stop();
    }

    @SuppressWarnings("unchecked")
    private ActivityController<? extends Activity> start(ActivityController<? extends Activity> from, Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> next = Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true);
        if (from.get().isFinishing()) from.pause().stop().destroy();
        lastTexts = "";
        return next;
    }

    private void press(Activity activity, String key) {
        Integer code = key.matches("\\d") ? Integer.valueOf(KeyEvent.KEYCODE_0 + key.charAt(0) - '0') : KEYS.get(key.toLowerCase());
        if (code == null) {
            System.out.println("unknown key: " + key + " (up, down, left, right, ok, back, menu, 0-9)");
            return;
        }
        // Through the window's input stages, as a remote's key arrives: focus moves with the D-pad.
        android.view.ViewRootImpl window = activity.getWindow().getDecorView().getViewRootImpl();
        window.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        window.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Prints the visible texts and writes a PNG whenever they change. */
    private void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        if (texts.toString().equals(lastTexts)) return;
        lastTexts = texts.toString();
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, String.format("screen-%03d.png", ++screens));
        int width = Math.max(root.getWidth(), 1);
        int height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + activity.getClass().getSimpleName() + " (" + png + ")\n" + lastTexts);
    }

    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** The start command's entry: runs the host above with JUnit. */
    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(DeviceHost.class).wasSuccessful() ? 0 : 1);
    }
}
