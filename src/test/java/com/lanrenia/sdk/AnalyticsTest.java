/*
 * Tests Analytics against the stub report server. For each analytics type, it checks which reports
 * every public event produces. It also checks that an empty appId fails without sending, and that
 * missing permissions are requested and the host's answer starts the SDK. Reports are compared as
 * sorted lines, so send order does not matter. Device-dependent values are rewritten to fixed text
 * before comparing.
 */
package com.lanrenia.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;

import com.lanrenia.example.ExampleActivity;
import com.lanrenia.sdk.analytics.Analytics;
import com.lanrenia.sdk.util.DeviceIds;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import stubs.ReportServer;

public class AnalyticsTest extends SdkTestBase {

    /**
     * The text spliced into EXPECTED wherever DEVICE appears. M is what render writes for the live
     * wlan0 address.
     */
    private static final String DEVICE = "imei=355 mac=M androidId=a1b2";
    /**
     * Spliced into EXPECTED wherever CFG appears. It matches the three pairs Reports puts first
     * and the appId, tgKey and channel that init passes.
     */
    private static final String CFG = "appId=1 tgKey=k channelId=c";

    /**
     * For each type, the lines expected from the full event sequence in the first test. Each block
     * is sorted before comparison, so the order written here is free. The blocks also show which
     * events a type reports: 103 sends only its device report, and 104 sends something for every
     * event.
     */
    private static final Map<Integer, String> EXPECTED = Map.of(
            101, """
                    /game/device CFG uuid=U DEVICE
                    /game/login CFG uuid=U uid=bindAccount username=n
                    /game/login CFG uuid=U uid=login username=n
                    /game/order CFG uuid=U uid=createOrder username=n
                    /game/pay CFG uuid=U uid=pay username=n orderId=o1 amount=4.99
                    /game/register CFG uuid=U uid=register username=n
                    /game/role CFG uid=submitRoleInfo username=n sid=s1 roleName=hero level=12
                    /game/switch CFG uuid=U uid=switchAccount username=n
                    /game/version CFG uuid=U vercode=7 vername=1.0.7
                    """,
            102, """
                    /platform/details appId=1 tgKey=k uuid=U channelId=c productName=PRODUCT brand=BRAND
                    /platform/details appId=1 tgKey=k uuid=U channelId=c productName=register brand=n
                    /platform/device appId=1 tgKey=k uuid=U channelId=c DEVICE
                    /platform/pay appId=1 tgKey=k uuid=U channelId=c uid=pay username=n orderId=o1 amount=4.99
                    /platform/role appId=1 tgKey=k uid=submitRoleInfo username=n sid=s1 roleName=hero level=12
                    /platform/switch appId=1 tgKey=k uuid=U channelId=c uid=switchAccount username=n
                    """,
            103, """
                    /standard/device appId=1 tgKey=k uuid=U channelId=c DEVICE
                    """,
            104, """
                    /thirdparty/bind CFG uuid=U uid=bindAccount username=n type=1 ip=IP
                    /thirdparty/bind CFG uuid=U uid=unbindAccount username=n type=2 ip=IP
                    /thirdparty/device CFG uuid=U DEVICE ip=IP
                    /thirdparty/login CFG uuid=U uid=login username=n type=1 country=US ip=IP
                    /thirdparty/login CFG uuid=U uid=logout username=n type=2 country=US ip=IP
                    /thirdparty/order CFG uuid=U uid=createOrder username=n ip=IP
                    /thirdparty/pay CFG uuid=U uid=pay username=n orderId=o1 productId=p1 amount=4.99 currency=USD roleId=r1 sid=s1 ip=IP
                    /thirdparty/register CFG uuid=U uid=exitAccount username=n type=2 ip=IP
                    /thirdparty/register CFG uuid=U uid=loginFacebook username=n type=facebook ip=IP
                    /thirdparty/register CFG uuid=U uid=loginGoogle username=n type=google ip=IP
                    /thirdparty/register CFG uuid=U uid=register username=n type=1 ip=IP
                    /thirdparty/role CFG uid=submitRoleInfo username=n sid=s1 roleId=r1 roleName=hero level=12 ip=IP
                    /thirdparty/switch CFG uuid=U uid=switchAccount username=n ip=IP
                    /thirdparty/version CFG uuid=U vercode=7 vername=1.0.7 ip=IP
                    """);

    /**
     * Collects "status msg" strings from every init listener, in call order, for the whole test.
     */
    private final List<String> finished = new ArrayList<>();

    /**
     * A bare FragmentActivity with one empty fragment, committed at once. This gives Analytics a
     * fragment without any of ExampleActivity's setup.
     */
    private Fragment hostFragment() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        Fragment fragment = new Fragment();
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "host").commitNow();
        return fragment;
    }

    /**
     * appId and type vary by test, while tgKey k, channel c and request code 7 stay fixed; that is
     * why CFG reads appId=1 tgKey=k channelId=c.
     */
    private void init(Fragment fragment, String appId, int type) {
        // Called on every round, so the type loop initializes the SDK four times in one process.
        Analytics.initSdk(app);
        Analytics.initWithConfig(new Analytics.AnalyConfig(fragment, appId, "k", "c", type, 7, false),
                (status, msg) -> finished.add(status + " " + msg));
    }

    private String render(ReportServer.Report report) {
        StringBuilder line = new StringBuilder(report.path);
        // Each value is checked in turn. A value equal to the device uuid, in any field, becomes
        // U. An ip equal to the device ip becomes IP, and a mac equal to the wlan0 address becomes
        // M. Anything else is kept, so a line reads, for example, /game/login appId=1 tgKey=k
        // channelId=c uuid=U uid=login username=n.
        report.fields.forEach((name, value) -> line.append(' ').append(name).append('=').append(
                value.equals(Analytics.getUuid(app)) ? "U"
                        : name.equals("ip") && value.equals(Analytics.getDeviceIp(app)) ? "IP"
                        : name.equals("mac") && value.equals(DeviceIds.getMac(app)) ? "M"
                        : value));
        return line.toString();
    }

    private List<String> rendered(List<ReportServer.Report> reports) {
        // Sorted so that the comparison ignores the order in which reports arrive.
        return reports.stream().map(this::render).sorted().toList();
    }

    @Test
    public void initSendsEachTypesDeviceReportsAndEventsRouteByType() throws Exception {
        // Fixes the Android id, so the uuid checked at the end is predictable.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        // Together with the Android id a1b2, IMEI 355 matches the DEVICE text.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setImei("355");
        // Granted before any init, so no permission request comes between a config and its device
        // report.
        grantSdkPermissions();
        Fragment fragment = hostFragment();
        // The same fragment hosts all four rounds; only the type changes between them.
        for (int type : new int[]{101, 102, 103, 104}) {
            init(fragment, "1", type);
            // Every round fires the full event set, and EXPECTED decides which of these events the
            // type turns into reports.
            Analytics.login("login", "n");
            Analytics.logout("logout", "n");
            Analytics.bindAccount("bindAccount", "n");
            Analytics.unbindAccount("unbindAccount", "n");
            Analytics.register("register", "n");
            Analytics.createOrder("createOrder", "n");
            Analytics.exitAccount("exitAccount", "n");
            Analytics.loginGoogle("loginGoogle", "n");
            Analytics.loginFacebook("loginFacebook", "n");
            Analytics.switchAccount("switchAccount", "n");
            Analytics.submitRoleInfo("submitRoleInfo", "n", "s1", "r1", "hero", "12");
            Analytics.pay("pay", "n", "o1", "p1", "4.99", "USD", "r1", "s1");
            Analytics.reportVersion(7, "1.0.7");

            // Expands CFG, DEVICE and the Build values, then asks for exactly as many reports as
            // there are expected lines.
            String expected = EXPECTED.get(type).replace("CFG", CFG).replace("DEVICE", DEVICE)
                    .replace("PRODUCT", Build.PRODUCT).replace("BRAND", Build.BRAND);
            assertEquals("type " + type, expected.lines().sorted().toList(),
                    rendered(reports((int) expected.lines().count())));
        }
        // Equal to the name-based UUID of a1b2, so the uuid is computed from the Android id.
        assertEquals(UUID.nameUUIDFromBytes("a1b2".getBytes(StandardCharsets.UTF_8)).toString(),
                Analytics.getUuid(app));
        // One listener call per type, each with status 0 and message success.
        assertEquals(Arrays.asList("0 success", "0 success", "0 success", "0 success"), finished);
    }

    @Test
    public void invalidConfigFailsAndSendsNothing() throws Exception {
        // An empty appId makes this config fail.
        init(hostFragment(), "", 101);
        // An event after a failed init must produce no report.
        Analytics.login("u", "n");

        assertEquals(Arrays.asList("0 fail"), finished);
        assertNoMoreReports();
    }

    @Test
    public void missingPermissionsAreRequestedAndTheHostsResultStartsTheSdk() throws Exception {
        // Before any config, a forwarded result and an event are ignored.
        Analytics.onRequestPermissionsResult(ExampleActivity.REQUEST_CODE, new String[0], new int[0]);
        // A login at this point must also leave no trace, and assertNoMoreReports below covers it.
        Analytics.login("early", "n");

        // grantSdkPermissions is not called here, so setting up ExampleActivity leads to a
        // permission request.
        FragmentActivity activity = Robolectric.setupActivity(ExampleActivity.class);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The mask keeps the low 16 bits, where a fragment's own request code sits in the support
        // FragmentActivity.
        assertEquals(ExampleActivity.REQUEST_CODE, request.requestCode & 0xffff);
        // Only the two location permissions are requested, and READ_PHONE_STATE is not among them.
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION), Arrays.asList(request.requestedPermissions));

        // Before the answer nothing is started, so an event is dropped.
        Analytics.login("early", "n");
        assertNoMoreReports();

        // Both permissions are denied, yet the device report is still sent.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        ReportServer.Report device = reports(1).get(0);
        assertEquals("/thirdparty/device", device.path);
        // The config's channel was empty, so this value comes from the manifest's ChannelId
        // meta-data.
        assertEquals("googleplay", device.fields.get("channelId"));
        // getImei returns "" because the phone-state permission was never granted.
        assertEquals("", device.fields.get("imei"));
        // The ip equals the live device address, as in every third-party report.
        assertEquals(Analytics.getDeviceIp(app), device.fields.get("ip"));
    }
}
