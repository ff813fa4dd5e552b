package com.zendatro.wamachinga;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.zendatro.wamachinga.models.MUNDatabaseAdapter;
import com.zendatro.wamachinga.networking.MunSharedNetwork;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The host's part under Robolectric, for the start and the tests: it runs the server stand-in
 * (stubs/server), runs the services the app starts (Robolectric only records startService),
 * idles the main looper until their answers and broadcasts have arrived, and follows the
 * activities the app starts.
 */
public final class Host {
    // the port of R.string.mun_server_url (another only where a build copy changed that string)
    public static final int PORT = Integer.getInteger("munServerPort", 8765);
    private static Process server;
    private static final AtomicInteger inFlight = new AtomicInteger();
    public static final List<String> serverLog = new ArrayList<>();

    private Host() {
    }

    /** Starts a fresh server stand-in (its state seeded anew) and forgets the app's singletons. */
    public static void startServer() throws Exception {
        stopServer();
        String dir = System.getProperty("munServerDir", "stubs/server");
        ProcessBuilder builder = new ProcessBuilder("node", new File(dir, "server.js").getPath());
        builder.environment().put("MUN_SERVER_PORT", String.valueOf(PORT));
        builder.redirectErrorStream(true);
        server = builder.start();
        CountDownLatch ready = new CountDownLatch(1);
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
        Thread reader = new Thread(() -> {
            try {
                for (String line; (line = out.readLine()) != null; ) {
                    synchronized (serverLog) {
                        serverLog.add(line);
                    }
                    if (line.contains("listening")) {
                        ready.countDown();
                    }
                }
            } catch (Exception ignored) {
                // the server was stopped
            }
        });
        reader.setDaemon(true);
        reader.start();
        if (!ready.await(20, TimeUnit.SECONDS)) {
            throw new IllegalStateException("server stand-in did not start: " + serverLog);
        }
        resetApp();
    }

    public static void stopServer() throws InterruptedException {
        if (server != null) {
            server.destroy();
            server.waitFor(10, TimeUnit.SECONDS);
            server = null;
        }
        synchronized (serverLog) {
            serverLog.clear();
        }
    }

    /** A fresh server stand-in (and fresh app singletons) for each test of a class. */
    public static class Server extends org.junit.rules.ExternalResource {
        @Override
        protected void before() throws Exception {
            startServer();
        }

        @Override
        protected void after() {
            try {
                stopServer();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public static String serverLogText() {
        synchronized (serverLog) {
            return String.join("\n", serverLog);
        }
    }

    /** Each Robolectric run has a new application: the app's static singletons must follow it. */
    public static void resetApp() throws Exception {
        clearStatic(Class.forName(MUNDatabaseAdapter.class.getName() + "$DatabaseOpenHelper"));
        clearStatic(MunSharedNetwork.class);
        // or the receivers of earlier runs' screens would hear this run's broadcasts too
        clearStatic(android.support.v4.content.LocalBroadcastManager.class);
        inFlight.set(0);
        RequestQueue queue = MunSharedNetwork.getSharedNetwork(app()).getRequestQueue();
        queue.addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                inFlight.incrementAndGet();
            } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                inFlight.decrementAndGet();
            }
        });
    }

    private static void clearStatic(Class<?> type) throws IllegalAccessException {
        for (Field field : type.getDeclaredFields()) {
            if (java.lang.reflect.Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                field.setAccessible(true);
                field.set(null, null);
            }
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs one started service the way the system would: created, handed its intent, destroyed. */
    public static void runService(Intent intent) throws Exception {
        Class<?> type = Class.forName(intent.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        org.robolectric.android.controller.IntentServiceController<? extends IntentService> controller =
                Robolectric.buildIntentService((Class<? extends IntentService>) type, intent).create();
        Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(controller.get(), intent);
        controller.destroy();
    }

    /**
     * Runs every started service and idles the main looper until nothing is left to do: no
     * service waiting, no request in flight, nothing queued on the main looper for a while.
     */
    public static void settle() throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < deadline) {
            boolean busy = false;
            Intent started;
            while ((started = shadowOf(app()).getNextStartedService()) != null) {
                runService(started);
                busy = true;
            }
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).idle();
                busy = true;
            }
            if (busy || inFlight.get() > 0) {
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 300) {
                return;
            }
            Thread.sleep(10);
        }
        throw new IllegalStateException("the app did not settle; requests in flight: " + inFlight.get());
    }

    /** Starts an activity as the system would and lets its first loads finish. */
    public static <T extends Activity> T launch(Class<T> type, Intent intent) throws Exception {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        settle();
        return controller.get();
    }

    public static <T extends Activity> T launch(Class<T> type) throws Exception {
        return launch(type, new Intent(app(), type));
    }

    /** Follows the next activity that {@code from} started, which must be of the type given. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + next);
        }
        return launch(type, next);
    }

    /**
     * Logs in through the login screen as a person does: the phone, the SMS password dialog,
     * "Tuma". Returns the home screen that the login opens.
     */
    public static com.zendatro.wamachinga.controllers.MainActivity login(String phone, String password)
            throws Exception {
        com.zendatro.wamachinga.controllers.UserRegistration login =
                launch(com.zendatro.wamachinga.controllers.UserRegistration.class);
        ((TextView) login.findViewById(R.id.user_phone)).setText(phone);
        login.findViewById(R.id.submit_button_view).performClick();
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        findEditText(dialog.getWindow().getDecorView()).setText(password);
        ((android.support.v7.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE)
                .performClick();
        settle();
        return follow(login, com.zendatro.wamachinga.controllers.MainActivity.class);
    }

    public static android.widget.EditText findEditText(View view) {
        if (view instanceof android.widget.EditText) {
            return (android.widget.EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                android.widget.EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts a person sees on the activity (and on a dialog in front of it). */
    public static String screenText(Activity activity) {
        StringBuilder text = new StringBuilder();
        collect(activity.getWindow().getDecorView(), text);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), text);
        }
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence shown = ((TextView) view).getText();
            if (shown != null && shown.length() > 0) {
                text.append(shown).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), text);
            }
        }
    }
}
