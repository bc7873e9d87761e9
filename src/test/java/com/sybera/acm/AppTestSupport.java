package com.sybera.acm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sybera.acm.stubs.AcmServerStub;
import com.sybera.acm.ui.MainActivity;
import com.sybera.acm.ui.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** What the tests share: a new process, the launcher start, the server stand-in and its data. */
final class AppTestSupport {

    private AppTestSupport() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static final List<Runnable> backgroundWork = new ArrayList<>();

    /** Empties the app's static caches as a new process would; AsyncTasks wait for idle(). */
    static void newProcess() throws Exception {
        for (String[] field : new String[][] {{"ACMApplication", "appDataFromJSON"},
                {"ACMApplication", "nomConselleries"}, {"FavoritesManager", "mFavoritesContainer"}}) {
            Field f = Class.forName("com.sybera.acm." + field[0]).getDeclaredField(field[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
        backgroundWork.clear();
        ShadowPausedAsyncTask.overrideExecutor(backgroundWork::add);
    }

    /** Runs the pending background work and what it posts to the main thread. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        while (!backgroundWork.isEmpty()) {
            backgroundWork.remove(0).run();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Starts SplashActivity as the launcher does and returns the MainActivity it opens. */
    static MainActivity startFromLauncher() {
        return startSplash(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
    }

    /** The controller of the MainActivity that the last start opened. */
    static ActivityController<MainActivity> launchedMain;

    static MainActivity startSplash(Intent intent) {
        Robolectric.buildActivity(SplashActivity.class, intent).setup();
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        launchedMain = Robolectric.buildActivity(MainActivity.class, next).setup();
        return launchedMain.get();
    }

    static void clickLatestDialog(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    /** The stand-in on the port of BuildConfig.ACM_HOST (set by acm.host in the pom). */
    static AcmServerStub serve(Path json, Path subscriptions) throws Exception {
        AcmServerStub server = new AcmServerStub(URI.create(BuildConfig.ACM_HOST).getPort(), json, subscriptions);
        server.start();
        return server;
    }

    /** Writes the bundled data plus one Ajuntament named name, as a newer data file. */
    static Path dataWithExtraOrganisation(String name) throws Exception {
        JsonObject data = JsonParser.parseReader(new InputStreamReader(
                app().getAssets().open("descarga.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject added = new JsonObject();
        added.addProperty("type", "Ajuntaments");
        added.addProperty("nom_organisme", name);
        data.getAsJsonArray("organismes").add(added);
        Path file = Files.createTempFile("served", ".json");
        Files.writeString(file, data.toString());
        return file;
    }
}
