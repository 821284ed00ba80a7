package stub;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.text.Editable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torrevel.player.PairingActivity;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewRootImpl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Device stand-in (stubs/): hosts the app in Robolectric as a TV launcher would. It starts the stub
 * backend, points the app's API at it, launches PairingActivity (TvApp is created first), follows the
 * activities of the app that it starts (an intent for another app is printed, and a request for a
 * result gets RESULT_CANCELED, as on a device without that app), writes a PNG of each new screen to
 * target/screens and prints the texts of its windows (the activity's, then each dialog's over it) and
 * of new toasts. Lines on standard input are remote-control keys (up, down, left, right, ok, back, menu,
 * digits), which go to the window on top, "text WORDS" (the on-screen keyboard: typed into the focused
 * field), and "boot" and "screen-off" (the system's broadcasts). It runs until stopped or until its
 * input ends. The system property host.qualifiers (HOST_QUALIFIERS) makes it another device.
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
    private int toasts;
    private View focusedWindow;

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
        String qualifiers = System.getProperty("host.qualifiers", "");
        if (!qualifiers.isEmpty()) RuntimeEnvironment.setQualifiers(qualifiers);
        // A remote control, not a touch screen: the app's windows start out of touch mode.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER);
        ActivityController<? extends Activity> front = Robolectric.buildActivity(PairingActivity.class, launch).setup().windowFocusChanged(true);
        focusedWindow = front.get().getWindow().getDecorView();
        while (true) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            ShadowActivity.IntentForResult next = Shadows.shadowOf(front.get()).getNextStartedActivityForResult();
            if (next != null) front = start(front, next);
            focus();
            show(front.get());
            String line = input.poll(100, TimeUnit.MILLISECONDS);
            if (line == null || line.isEmpty()) continue;
            if (line.equals("\u0004")) break;
            if (line.startsWith("text ")) type(focus(), line.substring("text ".length()));
            else if (line.equals("boot")) broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
            else if (line.equals("screen-off")) broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
            else for (String key : line.split("\\s+")) press(focus(), key);
        }
        front.pause().stop().destroy();
        backend.stop();
    }

    @SuppressWarnings("unchecked")
    private ActivityController<? extends Activity> start(ActivityController<? extends Activity> from, ShadowActivity.IntentForResult started) throws Exception {
        Intent intent = started.intent;
        String app = from.get().getPackageName();
        if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app)) {
            System.out.println("opens outside the app: " + intent.getAction() + (intent.getData() == null ? "" : " " + intent.getData()));
            if (started.requestCode >= 0) Shadows.shadowOf(from.get()).receiveResult(intent, Activity.RESULT_CANCELED, null);
            return from;
        }
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // The screen below stops and its windows (with its dialogs) are hidden, as the system does.
        if (from.get().isFinishing()) from.pause().stop().destroy();
        else {
            android.os.IBinder token = params(from.pause().stop().get().getWindow().getDecorView()).token;
            for (View window : windows()) if (params(window).token == token) window.setVisibility(View.INVISIBLE);
        }
        ActivityController<? extends Activity> next = Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true);
        focusedWindow = next.get().getWindow().getDecorView();
        lastTexts = "";
        return next;
    }

    /** The app's windows on screen, bottom to top: the activity's, then its dialogs and pop-ups. */
    private static List<View> windows() {
        List<View> shown = new ArrayList<>();
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (root.getVisibility() == View.VISIBLE && root.isAttachedToWindow()) shown.add(root);
        }
        return shown;
    }

    private static WindowManager.LayoutParams params(View window) {
        return (WindowManager.LayoutParams) window.getLayoutParams();
    }

    /** The window on top that takes focus gets the window focus (and the keys), as on a device. */
    private View focus() {
        View top = null;
        for (View window : windows()) {
            if ((params(window).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) top = window;
        }
        if (top != null && top != focusedWindow) {
            if (focusedWindow != null && focusedWindow.isAttachedToWindow()) {
                ((ShadowViewRootImpl) Shadow.extract(focusedWindow.getViewRootImpl())).callWindowFocusChanged(false);
            }
            ((ShadowViewRootImpl) Shadow.extract(top.getViewRootImpl())).callWindowFocusChanged(true);
            focusedWindow = top;
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        return top;
    }

    /** The on-screen keyboard: the words replace the selection of the focused text field. */
    private static void type(View window, String words) {
        View field = window == null ? null : window.findFocus();
        if (!(field instanceof EditText)) {
            System.out.println("no text field has focus");
            return;
        }
        EditText edit = (EditText) field;
        Editable text = edit.getText();
        int from = Math.max(Math.min(edit.getSelectionStart(), edit.getSelectionEnd()), 0);
        text.replace(from, Math.max(edit.getSelectionEnd(), edit.getSelectionStart()), words);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** A system broadcast, to the receivers of the app's manifest and those it registered. */
    private static void broadcast(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent.setPackage(RuntimeEnvironment.getApplication().getPackageName()));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        System.out.println("sent " + intent.getAction());
    }

    private void press(View window, String key) {
        Integer code = key.matches("\\d") ? Integer.valueOf(KeyEvent.KEYCODE_0 + key.charAt(0) - '0') : KEYS.get(key.toLowerCase());
        if (code == null) {
            System.out.println("unknown key: " + key + " (up, down, left, right, ok, back, menu, 0-9; lines: text WORDS, boot, screen-off)");
            return;
        }
        if (window == null) return;
        // Through the window's input stages, as a remote's key arrives: focus moves with the D-pad.
        android.view.ViewRootImpl root = window.getViewRootImpl();
        root.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        root.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Prints the texts of the windows on screen and writes a PNG of them whenever they change; the
     * field and view that has focus are marked. A new toast is printed once.
     */
    private void show(Activity activity) throws Exception {
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        List<View> windows = windows();
        StringBuilder texts = new StringBuilder();
        for (View window : windows) {
            if (window != activity.getWindow().getDecorView()) texts.append("-- dialog\n");
            collect(window, false, texts);
        }
        if (texts.toString().equals(lastTexts)) return;
        lastTexts = texts.toString();
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, String.format("screen-%03d.png", ++screens));
        View root = activity.getWindow().getDecorView();
        int width = Math.max(root.getWidth(), 1);
        int height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View window : windows) {
            WindowManager.LayoutParams params = params(window);
            if (window != windows.get(0) && (params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Math.round(params.dimAmount * 255) << 24);
            }
            Rect frame = new Rect();
            Gravity.apply(params.gravity, window.getWidth(), window.getHeight(), new Rect(0, 0, width, height), params.x, params.y, frame);
            canvas.save();
            canvas.translate(frame.left, frame.top);
            window.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + activity.getClass().getSimpleName() + " (" + png + ")\n" + lastTexts);
    }

    /** The texts under view; "> " marks those of the focused view, or of the selected row of a focused list. */
    private static void collect(View view, boolean focused, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        boolean self = view.isFocused() && !(view instanceof AbsListView || view instanceof ScrollView || view instanceof RecyclerView);
        focused |= self;
        String mark = focused ? "> " : "  ";
        if (view instanceof EditText) {
            texts.append(mark).append('[').append(((TextView) view).getText()).append("]\n");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(mark).append(((TextView) view).getText()).append('\n');
        } else if (self && !(view instanceof ViewGroup)) {
            // A focused control without text (an icon button) shows by its id.
            texts.append("> (").append(view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : view.getClass().getSimpleName()).append(")\n");
        }
        if (view instanceof ViewGroup) {
            View selected = view instanceof AbsListView && view.isFocused() ? ((AbsListView) view).getSelectedView() : null;
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = ((ViewGroup) view).getChildAt(i);
                collect(child, focused || child == selected, texts);
            }
        }
    }

    /** The start command's entry: runs the host above with JUnit. */
    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(DeviceHost.class).wasSuccessful() ? 0 : 1);
    }
}
