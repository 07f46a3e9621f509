/*
 * End-to-end session run under Robolectric. It starts ExampleActivity and answers the SDK's
 * permission prompt. It then drives EventTracker through login, role, payment and logout, and
 * polls the SDK's log until every report has been answered. The test passes only when the
 * collection server accepts all five reports, so the server must be running.
 */
package com.lanrenia.example;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.lanrenia.sdk.analytics2.EventTracker;
import com.lanrenia.sdk.data.model.GameRoleInfo;
import com.lanrenia.sdk.data.model.OrderInfo;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/**
 * A short game session in the example host, reported to the collection server at
 * SdkConfig.serverUrl (http://localhost:8080). Start stubs/ReportServer.java first, then run
 * mvn test -Dtest=Example.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void playASession() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the activity exists, so network access is allowed from the first report
        // on.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        // Robolectric refuses any bind to this intent action, so code that tries it gets an
        // immediate refusal.
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");

        ExampleActivity activity = Robolectric.setupActivity(ExampleActivity.class);
        // The player grants the permissions that the SDK asks for.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Granting on the shadow application too makes later permission checks agree with the
        // results passed below.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // Two GRANTED entries, one per requested permission. AnalyticsTest shows the request lists
        // two location permissions.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        GameRoleInfo role = new GameRoleInfo();
        role.setServerID("s1");
        role.setServerName("Server 1");
        role.setGameRoleID("r1001");
        role.setGameRoleName("Hero");
        role.setGameRoleLevel("12");
        OrderInfo order = new OrderInfo();
        order.setOrderIDFromSP("order-42");
        order.setProductID("gems_100");
        order.setProductName("100 Gems");
        order.setItemTypes("consumable");
        order.setCurrencyCode("USD");
        order.setAmount(4.99);

        EventTracker tracker = EventTracker.getInstance();
        tracker.trackAccountLogin("10001", "player");
        tracker.trackRoleOn("10001", "player", role);
        // The level is passed as the int 12, matching the role's "12" string.
        tracker.trackGameRole("10001", "player", "s1", "Server 1", "r1001", "Hero", 12, 0);
        tracker.trackPaySuccess("10001", "player", order, role);
        tracker.trackLogout("10001", "player");

        // Device, login, role, payment and logout reports; their answers arrive on the main looper.
        List<String> answered = List.of();
        // Polls up to 100 times at 100 ms, about ten seconds in all, and stops once five report
        // lines have appeared.
        for (int i = 0; i < 100 && answered.size() < 5; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            // Keeps only lines starting with "report ", which Reports writes for both outcomes
            // under the AnalyAgent tag that Logger takes from SdkConfig.
            answered = ShadowLog.getLogsForTag("AnalyAgent").stream().map(log -> log.msg)
                    .filter(msg -> msg.startsWith("report ")).collect(Collectors.toList());
        }
        answered.forEach(System.out::println);
        // Failures also produce a "report " line. The verdict therefore counts " sent: " lines
        // rather than using the list size.
        assertEquals("reports answered (is stubs/ReportServer.java running?)", 5,
                answered.stream().filter(msg -> msg.contains(" sent: ")).count());
    }
}
