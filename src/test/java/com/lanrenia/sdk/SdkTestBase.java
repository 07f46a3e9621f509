/*
 * Under Robolectric, each test gets a fresh ReportServer on an OS-chosen loopback port. The SDK's
 * statics are reset by reflection before each test, and the server and Adjust are torn down after
 * it. Subclasses read reports through nextReport, reports and assertNoMoreReports, each with a
 * timeout. They wait for main-looper callbacks with idleUntil.
 */
package com.lanrenia.sdk;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustFactory;
import com.lanrenia.sdk.analytics.Analytics;
import com.lanrenia.sdk.analytics2.EventTracker;
import com.lanrenia.sdk.config.SdkConfig;
import com.lanrenia.sdk.network.RequestManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.ReportServer;

/**
 * Runs the collection server on a free loopback port and points the SDK at it. Each test starts
 * with no config, request queue or EventTracker, so only the SDK's own start-up can make them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    protected Application app;
    protected ReportServer server;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Android grants INTERNET at install; Robolectric's host grants nothing by itself.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        // bindService for this action then fails in Robolectric, so nothing tries to reach the
        // advertising-id service.
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // Port 0 lets the OS choose a free port, and getPort reports the one actually bound.
        server = new ReportServer(0);
        SdkConfig.serverUrl = "http://localhost:" + server.getPort();
        // Nulling these private statics makes the SDK build them again. If a field is renamed,
        // getDeclaredField throws and every test fails in set-up.
        for (Field field : new Field[]{RequestManager.class.getDeclaredField("instance"),
                EventTracker.class.getDeclaredField("instance"), Analytics.class.getDeclaredField("config")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    @After
    public void stopServer() {
        server.stop();
        // Tearing down the default instance and the factory lets the next test start Adjust again,
        // without the package handler EventTrackerTest installed.
        Adjust.getDefaultInstance().teardown();
        AdjustFactory.teardown(app);
    }

    /** The user grants every permission that the SDK asks for. */
    protected void grantSdkPermissions() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE);
    }

    protected ReportServer.Report nextReport() throws InterruptedException {
        // Waits up to 10 seconds for each report.
        ReportServer.Report report = server.reports.poll(10, TimeUnit.SECONDS);
        assertNotNull("no report arrived", report);
        return report;
    }

    protected List<ReportServer.Report> reports(int count) throws InterruptedException {
        List<ReportServer.Report> received = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            received.add(nextReport());
        }
        // Waits a further 500 ms to show that no extra report follows, so every call takes at
        // least half a second.
        assertNoMoreReports();
        return received;
    }

    protected void assertNoMoreReports() throws InterruptedException {
        assertNull("unexpected report", server.reports.poll(500, TimeUnit.MILLISECONDS));
    }

    /** Runs the main looper, where Volley delivers its results, until done is true. */
    protected static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Gives up after 200 rounds of idling plus a 50 ms sleep, about 10 seconds, and returns
        // quietly. Callers must assert the condition themselves afterwards.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
