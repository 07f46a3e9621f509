/*
 * Drives EventTracker through the example app and checks three outputs of each call: reports on
 * the local ReportServer, Adjust activity packages, and Facebook's app-event log lines in
 * Robolectric's ShadowLog. Adjust packages are caught by a proxy package handler and queued, so
 * nothing is sent. adjust() takes them off that queue in arrival order. Set-up consumes the
 * start-up report, so each test's first nextReport() is caused by the test itself.
 */
package com.lanrenia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.adjust.sdk.ActivityKind;
import com.adjust.sdk.ActivityPackage;
import com.adjust.sdk.AdjustFactory;
import com.adjust.sdk.IPackageHandler;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.lanrenia.example.ExampleActivity;
import com.lanrenia.sdk.analytics.Analytics;
import com.lanrenia.sdk.analytics2.EventTracker;
import com.lanrenia.sdk.data.model.GameRoleInfo;
import com.lanrenia.sdk.data.model.OrderInfo;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import stubs.ReportServer;

/**
 * Runs EventTracker in the example host (Analytics type 104, permissions granted), seeing what
 * Adjust tracks through its own package handler hook.
 */
public class EventTrackerTest extends SdkTestBase {

    /**
     * A new queue for each test instance. adjust() waits on it for up to 10 seconds per package.
     */
    private final BlockingQueue<ActivityPackage> adjustPackages = new LinkedBlockingQueue<>();
    private EventTracker tracker;

    @Before
    public void startHost() throws Exception {
        // Replaces Adjust's package handler with a proxy that keeps each package passed to
        // addPackage. Every other call on the handler does nothing and returns null. It is set
        // before the activity starts the SDK, so the handler Adjust builds at start-up is this
        // one.
        AdjustFactory.setPackageHandler((IPackageHandler) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IPackageHandler.class}, (handler, method, args) -> {
                    if (method.getName().equals("addPackage")) {
                        adjustPackages.add((ActivityPackage) args[0]);
                    }
                    return null;
                }));
        // Granted before the activity starts, so the SDK sees every permission it asks for as
        // already given.
        grantSdkPermissions();
        Robolectric.setupActivity(ExampleActivity.class);
        // SdkTestBase cleared the static instance before this test, so this tracker comes from
        // this test's start-up, not from an earlier test.
        tracker = EventTracker.getInstance();
        // Consuming the device report here leaves the report queue empty for the test body. Set-up
        // fails if start-up sends nothing within 10 seconds.
        assertEquals("/thirdparty/device", nextReport().path);
        // Facebook's own log of each app event it creates.
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
    }

    /**
     * idleUntil returns quietly when it times out after about 10 seconds. The second check makes a
     * timeout fail with the event's name.
     */
    private static void assertFacebookLogged(String eventName) throws InterruptedException {
        idleUntil(() -> facebookLogged(eventName));
        assertTrue("Facebook did not log " + eventName, facebookLogged(eventName));
    }

    /**
     * Matches the JSON fragment including its closing quote, so "mailLogin" does not match a log
     * that only names "mailLoginX".
     */
    private static boolean facebookLogged(String eventName) {
        return ShadowLog.getLogsForTag("FacebookSDK.AppEvents").stream()
                .anyMatch(log -> log.msg.contains("\"_eventName\":\"" + eventName + "\""));
    }

    /**
     * Packages of any other kind are discarded, for example the start-up SESSION package that
     * comes before the events. A package skipped here is gone for later calls. The timeout applies
     * to each poll, not to the whole search.
     */
    private ActivityPackage adjust(ActivityKind kind) throws InterruptedException {
        ActivityPackage activityPackage;
        do {
            activityPackage = adjustPackages.poll(10, TimeUnit.SECONDS);
            assertNotNull("Adjust tracked nothing", activityPackage);
        } while (activityPackage.getActivityKind() != kind);
        return activityPackage;
    }

    @Test
    public void initSetsUpFacebookAndStartsAdjustWithTheAppsToken() throws Exception {
        assertTrue(FacebookSdk.isInitialized());
        assertEquals("1234567890", FacebookSdk.getApplicationId());
        // The SESSION package is the one Adjust builds when it starts. Its app_token shows which
        // token the SDK passed to Adjust.
        assertEquals("2fm9gkqubvpc", adjust(ActivityKind.SESSION).getParameters().get("app_token"));
    }

    @Test
    public void accountEventsReachAnalyticsAndAdjustEachWithItsOwnToken() throws Exception {
        // All at once, before the tokens are loaded; each uid is its event's name.
        tracker.trackAccountLogin("accountLogin", "neo");
        tracker.trackMailLogin("mailLogin", "neo");
        tracker.trackVisitorLogin("visitorLogin", "neo");
        tracker.trackGoogleLogin("googleLogin", "neo");
        tracker.trackFacebookLogin("facebookLogin", "neo");
        tracker.trackAccountRegister("accountRegister", "neo");
        tracker.trackMailRegister("mailRegister", "neo");
        tracker.trackAccountActive("accountActive", "neo");
        tracker.trackMailActive("mailActive", "neo");

        // Reports may arrive in any order, so each is turned into "uid path type" and sorted.
        // visitorLogin's report has no type field, so get("type") gives null, which prints as
        // "null". reports(9) also fails if a tenth report arrives within 500 ms.
        assertEquals(List.of("accountActive /thirdparty/bind 1", "accountLogin /thirdparty/register 1",
                "accountRegister /thirdparty/login 1", "facebookLogin /thirdparty/register facebook",
                "googleLogin /thirdparty/register google", "mailActive /thirdparty/bind 2",
                "mailLogin /thirdparty/register 2", "mailRegister /thirdparty/login 2",
                "visitorLogin /thirdparty/order null"), reports(9).stream().map(report ->
                report.fields.get("uid") + " " + report.path + " " + report.fields.get("type")).sorted().toList());
        // Adjust events also arrive in any order. Keying each token by its userid callback
        // parameter ties it back to the call that made it. A repeated uid would overwrite an
        // earlier token.
        Map<String, String> tokens = new TreeMap<>();
        Map<String, String> accountLogin = null;
        for (int i = 0; i < 9; i++) {
            ActivityPackage event = adjust(ActivityKind.EVENT);
            String uid = event.getCallbackParameters().get("userid");
            tokens.put(uid, event.getParameters().get("event_token"));
            if (uid.equals("accountLogin")) {
                accountLogin = event.getCallbackParameters();
            }
        }
        // Map equality ignores order but not extra keys, so these must be the only callback
        // parameters.
        assertEquals(Map.of("userid", "accountLogin", "username", "neo", "gid", "10086"), accountLogin);
        assertEquals(Map.of("accountActive", "a8aact", "accountLogin", "a1alog", "accountRegister", "a6areg",
                "facebookLogin", "a5flog", "googleLogin", "a4glog", "mailActive", "a9mact", "mailLogin", "a2mlog",
                "mailRegister", "a7mreg", "visitorLogin", "a3vlog"), tokens);
        // Each key is both a uid and the Facebook event name expected from that call.
        for (String name : tokens.keySet()) {
            assertFacebookLogged(name);
        }
    }

    @Test
    public void roleCallsReachAnalyticsAndAdjustAndABadLevelDropsOnlyThatParameter() throws Exception {
        // The arguments are uid, username, sid, server name, role id, role name, level 12 and
        // revival 2. The report below carries neither the server name nor the revival.
        tracker.trackGameRole("u1", "neo", "s1", "Server 1", "r1", "hero", 12, 2);

        // Both sides are compared as strings, so the field order in the report is checked too.
        assertEquals("{appId=10086, tgKey=example-key, channelId=googleplay, uid=u1, username=neo, sid=s1, "
                + "roleId=r1, roleName=hero, level=12, ip=" + Analytics.getDeviceIp(app) + "}",
                nextReport().fields.toString());
        ActivityPackage gameRole = adjust(ActivityKind.EVENT);
        assertEquals("b3grol", gameRole.getParameters().get("event_token"));
        // The numeric level and revival reach Adjust as the strings "12" and "2".
        assertEquals(Map.of("userid", "u1", "username", "neo", "gid", "10086", "cp_sid", "s1",
                "cp_sid_name", "Server 1", "cp_role_id", "r1", "cp_role_name", "hero", "grade", "12",
                "revival", "2"), gameRole.getCallbackParameters());

        // "ten" is not a number. The expected parameters below keep every role field but have no
        // grade, while the event itself is still tracked.
        tracker.trackRoleOn("u1", "neo", role("ten"));
        ActivityPackage roleOn = adjust(ActivityKind.EVENT);
        assertEquals("b1rlon", roleOn.getParameters().get("event_token"));
        assertEquals(Map.of("userid", "u1", "username", "neo", "gid", "10086", "cp_sid", "s1",
                "cp_sid_name", "Server 1", "cp_role_id", "r1", "cp_role_name", "hero"),
                roleOn.getCallbackParameters());
    }

    @Test
    public void paymentsReachAnalyticsAndAdjustAndTestPaymentsOnlyAdjust() throws Exception {
        tracker.trackPaySuccess("u1", "neo", order("o1"), role("12"));

        // The payment report carries productId, but not productName or itemTypes.
        assertEquals("{appId=10086, tgKey=example-key, channelId=googleplay, uuid=" + Analytics.getUuid(app)
                + ", uid=u1, username=neo, orderId=o1, productId=p1, amount=4.99, currency=USD, roleId=r1, "
                + "sid=s1, ip=" + Analytics.getDeviceIp(app) + "}", nextReport().fields.toString());
        ActivityPackage pay = adjust(ActivityKind.EVENT);
        assertEquals("c1pays", pay.getParameters().get("event_token"));
        // The amount 4.99 appears in Adjust's revenue parameter as "4.99000". The order id o1
        // doubles as the deduplication id.
        assertEquals("4.99000 USD o1", pay.getParameters().get("revenue") + " " + pay.getParameters().get("currency")
                + " " + pay.getParameters().get("deduplication_id"));
        // cp_role_level comes from the role's level "12". product_name is the only place the
        // order's name "Gems" appears.
        assertEquals(Map.of("userid", "u1", "username", "neo", "order_id", "o1", "amount", "4.99",
                "currency", "USD", "product_name", "Gems", "channel_id", "36", "game_role_id", "r1",
                "game_role_name", "hero", "cp_role_level", "12"), pay.getCallbackParameters());
        // fb_mobile_purchase is Facebook's standard purchase event name.
        assertFacebookLogged("fb_mobile_purchase");

        // The test payment makes only an Adjust event with its own token. assertNoMoreReports
        // waits 500 ms to show that the server got nothing.
        tracker.trackPaySuccessTest("u1", "neo", order("o2"), role("12"));
        ActivityPackage test = adjust(ActivityKind.EVENT);
        assertEquals("c2payt", test.getParameters().get("event_token"));
        assertNoMoreReports();
    }

    @Test
    public void logoutAndExitReportAnAccountSwitch() throws Exception {
        tracker.trackLogout("u1", "neo");
        tracker.trackExitApp(app, "u2", "neo");

        // Both calls report to the same path and differ only by uid. Sorting removes the arrival
        // order, and reports(2) rules out a third report.
        assertEquals(List.of("/thirdparty/switch u1", "/thirdparty/switch u2"),
                reports(2).stream().map(report -> report.path + " " + report.fields.get("uid")).sorted().toList());
    }

    /**
     * Only the level varies between calls. It is passed as a string, so a non-numeric level like
     * "ten" can be tested.
     */
    private static GameRoleInfo role(String level) {
        GameRoleInfo role = new GameRoleInfo();
        role.setServerID("s1");
        role.setServerName("Server 1");
        role.setGameRoleID("r1");
        role.setGameRoleName("hero");
        role.setGameRoleLevel(level);
        return role;
    }

    /**
     * Only the order id varies, so the test payment's order o2 can be told apart from o1.
     */
    private static OrderInfo order(String orderId) {
        OrderInfo order = new OrderInfo();
        order.setOrderIDFromSP(orderId);
        order.setProductID("p1");
        order.setProductName("Gems");
        order.setItemTypes("consumable");
        order.setCurrencyCode("USD");
        order.setAmount(4.99);
        return order;
    }
}
