package com.syvoria.metlifeinfinitycore;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.syvoria.metlifeinfinitycore.background.service.UploadService;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stubserver.StubServer;

/** Shared by the tests and the start: the stub server, waiting for background work, what a screen shows. */
public final class AppTestSupport {

    private static StubServer sServer;
    private static ServiceController<UploadService> sUploadService;

    private AppTestSupport() {
    }

    /**
     * The stub server on the port of server_url_base, started once per JVM. The system property
     * stub.port moves it (and the app with it) to another port of this machine.
     */
    public static synchronized StubServer server() {
        int port = Integer.getInteger("stub.port", StubServer.PORT);
        if (sServer == null) {
            sServer = StubServer.start(port);
            Runtime.getRuntime().addShutdownHook(new Thread(sServer::stop));
        }
        if (port != StubServer.PORT && MetlifeApplication.getInstance() != null) {
            MetlifeApplication.getInstance().setServerUrl(sServer.url());
        }
        return sServer;
    }

    /**
     * What the phone does before the app runs: the stub server is up, and binding UploadService
     * hands out the real service's binder, as Android would.
     */
    public static StubServer startApp() {
        StubServer server = server();
        // A new app process: the upload service of the last one has ended,
        if (sUploadService != null) {
            sUploadService.destroy();
        }
        // and no screen of an earlier test still listens to the app's broadcasts.
        try {
            Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Application app = RuntimeEnvironment.getApplication();
        sUploadService = Robolectric.buildService(UploadService.class).create();
        UploadService service = sUploadService.get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, UploadService.class), service.onBind(new Intent(app, UploadService.class)));
        return server;
    }

    /**
     * An account made the way a user makes one: sign-up on the server, then the activation link
     * from its outbox.
     */
    public static void createAccount(String email, String password) throws Exception {
        StubServer server = server();
        post(server.url() + "/api/3/user/signup", "{\"id\":0,\"email\":\"" + email + "\",\"password\":\""
                + password + "\",\"firstName\":\"Ann\",\"lastName\":\"Lee\",\"countryId\":-1,\"regionId\":-1,"
                + "\"allowContact\":\"true\",\"phone\":\"\"}");
        Uri link = Uri.parse(server.lastMail("activation", email).link);
        post(server.url() + "/api/3/user/activate?" + link.getQuery(), "");
    }

    /**
     * Job 2 as a user does it: an account is made (see createAccount) unless it exists, then the
     * sign-in screen is filled in and the home screen it opens is returned, shown.
     */
    public static MainActivity signIn(String email, String password) throws Exception {
        if (server().user(email) == null) {
            createAccount(email, password);
        }
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ((EditText) splash.findViewById(R.id.email_text)).setText(email);
        ((EditText) splash.findViewById(R.id.password_text)).setText(password);
        splash.findViewById(R.id.button_sign_in).performClick();
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(splash).getNextStartedActivity()) != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started[0]).setup().get();
        waitUntil(() -> true);
        return main;
    }

    private static void post(String url, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        connection.getInputStream().close();
    }

    /** Runs the main looper and lets the app's background threads work until the condition holds. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for the app");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The texts of the visible text views of a screen, one a line. */
    public static String visibleTexts(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text != null && text.length() > 0) {
                out.append(text).append('\n');
            } else if (hint != null && hint.length() > 0) {
                out.append('[').append(hint).append("]\n");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
