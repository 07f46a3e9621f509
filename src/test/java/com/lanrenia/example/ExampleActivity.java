/*
 * Minimal host screen for the tests. The activity sets up EventTracker and forwards resume and
 * pause to it. A fragment without a view, added once, starts Analytics and receives both the
 * permission answer and the init result.
 */
package com.lanrenia.example;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.lanrenia.sdk.analytics.Analytics;
import com.lanrenia.sdk.analytics.InitListener;
import com.lanrenia.sdk.analytics2.EventTracker;

/**
 * A game's screen: its fragment starts Analytics, the activity drives EventTracker's sessions.
 */
public class ExampleActivity extends FragmentActivity {

    public static final int TYPE = 104;
    public static final int REQUEST_CODE = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the fragment is committed, so EventTracker is set up before
        // Analytics.initWithConfig is called.
        EventTracker.getInstance().init(getApplication());
        // Only on a fresh start. After recreation the fragment manager restores the existing
        // fragment, and adding another would give two.
        if (savedInstanceState == null) {
            // commitNow runs the fragment's onCreate immediately, so Analytics is configured
            // before the activity's onCreate returns.
            getSupportFragmentManager().beginTransaction().add(new AnalyticsFragment(), "analytics").commitNow();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventTracker.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventTracker.getInstance().onPause(this);
    }

    /**
     * Static, so the framework can recreate it without an enclosing activity instance.
     */
    public static class AnalyticsFragment extends Fragment implements InitListener {

        public String result;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // initSdk comes before initWithConfig, the same order AnalyticsTest.init uses. The
            // fragment serves as both the config's host and its listener.
            Analytics.initSdk(getContext());
            // An empty channel is taken from the manifest's com.lanrenia.sdk.ChannelId.
            Analytics.initWithConfig(new Analytics.AnalyConfig(this, "10086", "example-key", "", TYPE,
                    REQUEST_CODE, false), this);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // Forwards the answer to Analytics. AnalyticsTest shows that the device report follows
            // this call.
            Analytics.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        @Override
        public void onFinish(int status, String msg) {
            // Kept so the last init message can be read after the callback.
            result = msg;
            System.out.println("Analytics init: " + status + " " + msg);
        }
    }
}
