/*
 * Sends game and account events to the Adjust and Facebook SDKs and to the Analytics class through
 * one lazily created shared instance. init must run first. It stores the application context,
 * starts Facebook (which creates the logger the track methods use) and then starts Adjust with a
 * token taken from AcehandSDK. Each event method from trackAccountLogin on copies its arguments
 * into a new background thread. In most of them, that thread looks up an Adjust event token by
 * name from the adjust_event.json asset, adds callback parameters, sends the event and logs a
 * matching Facebook event. The context field is shared by those threads and is refreshed by the
 * lifecycle and page methods.
 */
package com.lanrenia.sdk.analytics2;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustEventFailure;
import com.adjust.sdk.AdjustEventSuccess;
import com.adjust.sdk.AdjustSessionFailure;
import com.adjust.sdk.AdjustSessionSuccess;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnDeeplinkResponseListener;
import com.adjust.sdk.OnDeviceIdsRead;
import com.adjust.sdk.OnEventTrackingFailedListener;
import com.adjust.sdk.OnEventTrackingSucceededListener;
import com.adjust.sdk.OnSessionTrackingFailedListener;
import com.adjust.sdk.OnSessionTrackingSucceededListener;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.lanrenia.sdk.analytics.Analytics;
import com.lanrenia.sdk.api.AcehandSDK;
import com.lanrenia.sdk.data.model.GameRoleInfo;
import com.lanrenia.sdk.data.model.OrderInfo;
import com.lanrenia.sdk.utils.AssetReader;
import com.lanrenia.sdk.utils.Log2;
import com.lanrenia.sdk.utils.MetaDataReader;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One instance serves the whole process: init and the lifecycle methods write its fields on the
 * caller's thread, and the background threads started by the track methods read them.
 */
public class EventTracker {
    /**
     * Always holds an application context rather than an activity, because every writer calls
     * getApplicationContext(). The background threads use it to load event tokens and read
     * manifest meta-data.
     */
    private Context context;

    /**
     * volatile so that a thread seeing a non-null value in the unsynchronized first check also
     * sees the fully constructed object.
     */
    private static volatile EventTracker instance;
    /**
     * Null until initFacebook runs. The track methods that log to Facebook dereference it on their
     * own threads, so init must have completed before they are called.
     */
    private AppEventsLogger facebookLogger;


    /**
     * 获得单例
     */
    public static EventTracker getInstance() {
        // Double-checked locking: the outer check skips the lock once the instance exists, and the
        // inner one stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (EventTracker.class) {
                if (instance == null) {
                    instance = new EventTracker();
                }
            }
        }
        return instance;
    }

    /**
     * 私有化构造方法
     */
    private EventTracker() {

    }


    /**
     * 初始化Adjust
     */
    public void initAdjust(Context cxt, String adjustAppToken) {
        // The production environment is fixed here whatever the build type, and the next line asks
        // the SDK for verbose logging.
        String environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
        AdjustConfig config = new AdjustConfig(cxt, adjustAppToken, environment, true);
        config.setLogLevel(LogLevel.VERBOSE);
        // Adjust holds back sending its first session for 3 seconds after start.
        config.setDelayStart(3);

        // Attribution changed listener.
        OnAttributionChangedListener attributionChangedListener = new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution attribution) {
            }
        };
        // The attribution callback is empty, so attribution changes are accepted but nothing here
        // acts on them.
        config.setOnAttributionChangedListener(attributionChangedListener);

        OnEventTrackingSucceededListener eventTrackingSucceededListener = new OnEventTrackingSucceededListener() {
            @Override
            public void onFinishedEventTrackingSucceeded(
                    AdjustEventSuccess eventSuccessResponseData) {
                Log2.info(eventSuccessResponseData.toString());
            }
        };
        // The event and session listeners registered from here down only write the SDK's response
        // to Log2, at info level on success and error level on failure; they neither retry nor
        // change any state.
        config.setOnEventTrackingSucceededListener(eventTrackingSucceededListener);

        // Set event tracking failure delegate.
        OnEventTrackingFailedListener eventTrackingFailedListener = new OnEventTrackingFailedListener() {
            @Override
            public void onFinishedEventTrackingFailed(AdjustEventFailure eventFailureResponseData) {
                Log2.error(eventFailureResponseData.toString());
            }
        };
        config.setOnEventTrackingFailedListener(eventTrackingFailedListener);

        // Set session tracking success delegate.
        OnSessionTrackingSucceededListener sessionTrackingSucceededListener = new OnSessionTrackingSucceededListener() {
            @Override
            public void onFinishedSessionTrackingSucceeded(AdjustSessionSuccess sessionSuccessResponseData) {
                Log2.info(sessionSuccessResponseData.toString());
            }
        };
        config.setOnSessionTrackingSucceededListener(sessionTrackingSucceededListener);

        // Set session tracking failure delegate.
        OnSessionTrackingFailedListener sessionTrackingFailedListener = new OnSessionTrackingFailedListener() {
            @Override
            public void onFinishedSessionTrackingFailed(AdjustSessionFailure sessionFailureResponseData) {
                Log2.error(sessionFailureResponseData.toString());
            }
        };
        config.setOnSessionTrackingFailedListener(sessionTrackingFailedListener);

        // Set deferred deep link response delegate.
        OnDeeplinkResponseListener deeplinkResponseListener = new OnDeeplinkResponseListener() {
            @Override
            public boolean launchReceivedDeeplink(Uri deeplink) {
                // Returning true enables Adjust SDK to launch the received deep link.
                return false;
            }
        };
        config.setOnDeeplinkResponseListener(deeplinkResponseListener);

        // Starts the Adjust SDK with the config built above; the onResume and onPause methods
        // below report foreground and background to this started SDK.
        Adjust.onCreate(config);

        // The Google advertising id is read asynchronously and only logged from the callback;
        // nothing stores it.
        Adjust.getGoogleAdId(cxt, new OnDeviceIdsRead() {
            @Override
            public void onGoogleAdIdRead(String googleAdId) {
                Log2.debug("googleAdId:" + googleAdId);
            }
        });

        // The Amazon id and the Adjust device id are fetched synchronously right after start and
        // only logged.
        String amazonAdId = Adjust.getAmazonAdId(cxt);
        Log2.debug("amazonAdId:" + amazonAdId);

        String adjustAdId = Adjust.getAdid();
        Log2.debug("adjustAdId:" + adjustAdId);
    }

    /**
     * Cache mapping event names to Adjust tokens, filled once from the asset on first use and
     * never cleared; getEventToken's lock on the instance guards it.
     */
    private Map<String, String> eventTokens;

    /**
     * Synchronized because many track threads can call it at once: the lock makes sure only one
     * thread loads the asset and none reads the HashMap while it is being filled. Returns null for
     * a name the asset does not list.
     */
    private synchronized String getEventToken(Context cxt, String eventName) {
        if (eventTokens == null) {
            eventTokens = new HashMap<>();
            // The asset must parse as a JSON array of objects with name and token fields; an entry
            // named roleOn makes getEventToken(cxt, "roleOn") return that entry's token. If a name
            // repeats, the token of its last entry wins.
            String json = AssetReader.readAsset(cxt, "adjust_event.json");
            try {
                JSONArray ja = new JSONArray(json);
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject jo = ja.getJSONObject(i);
                    eventTokens.put(jo.getString("name"), jo.getString("token"));
                }
            } catch (Exception e) {
                // On any parse error the stack trace is printed and loading stops. Entries put
                // before the failure stay, and because the map is already non-null the asset is
                // never read again, so later lookups of names that were not loaded return null.
                e.printStackTrace();
            }
        }
        return eventTokens.get(eventName);
    }


    /**
     * Starts the Facebook SDK, activates app-event logging for the given id, asks for deferred
     * app-link data and finally creates the logger that every Facebook event in this class goes
     * through.
     */
    private void initFacebook(Context cxt, String facebookAppId) {
        FacebookSdk.sdkInitialize(cxt);
        AppEventsLogger.activateApp(cxt, facebookAppId);
        FacebookSdk.setIsDebugEnabled(false);
        if (FacebookSdk.isDebugEnabled()) {
            FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        }
        // The deferred app-link result arrives in a callback and is only logged when present; a
        // null result means no link was found for this install.
        AppLinkData.fetchDeferredAppLinkData(cxt,
                cxt.getPackageName(),
                new AppLinkData.CompletionHandler() {
                    @Override
                    public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                        if (appLinkData != null) {
                            Log2.debug(appLinkData.toString());
                        }
                    }
                });
        // Created last, so facebookLogger stays null until all of the Facebook setup above has
        // run.
        facebookLogger = AppEventsLogger.newLogger(cxt);
    }


    /**
     * Facebook is started before Adjust, and initFacebook receives the application's package name
     * as its id argument. The Adjust token is looked up through AcehandSDK for this application.
     */
    public void init(Application application) {
        context = application.getApplicationContext();
        initFacebook(application, application.getPackageName());

        String adjustAppToken = AcehandSDK.getInstance().getAdjustAppToken(application);
        initAdjust(application, adjustAppToken);
    }


    /**
     * Refreshes the shared context, calls Analytics.prepare and tells Adjust the app is in the
     * foreground. onPause mirrors this with Analytics.release and Adjust.onPause, so the host's
     * lifecycle should call the two in pairs.
     */
    public void onResume(Context cxt) {
        context = cxt.getApplicationContext();
        Analytics.prepare(context);
        Adjust.onResume();
    }


    public void onPause(Context cxt) {
        context = cxt.getApplicationContext();
        Analytics.release(context);
        Adjust.onPause();
    }

    /**
     * Like trackPageEnd, this only refreshes the shared context from the caller; the page name is
     * not sent to any tracker.
     */
    public void trackPageStart(Context cxt, String pageName) {
        context = cxt.getApplicationContext();
    }

    public void trackPageEnd(Context cxt, String pageName) {
        context = cxt.getApplicationContext();
    }


    /**
     * 账号登录
     */
    public void trackAccountLogin(final String uid, final String uname) {
        // A new thread per call means events from separate calls have no guaranteed order between
        // them; the Runnable captures the final arguments.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Reports the login to Analytics first, then to Adjust with user id, user name and
                // gid, then to Facebook as an accountLogin event.
                Analytics.register(uid, uname);

                // context is read when the thread runs, not when the method was called, so it
                // reflects the most recent init, lifecycle or page call.
                AdjustEvent event = new AdjustEvent(getEventToken(context, "accountLogin"));
                event.addCallbackParameter("userid", uid);
                event.addCallbackParameter("username", uname);
                // gid is read from the manifest meta-data key com.lanrenia.sdk.AppId on every call.
                event.addCallbackParameter("gid", MetaDataReader.getMetaData(context, "com.lanrenia.sdk.AppId"));
                Adjust.trackEvent(event);

                facebookLogger.logEvent("accountLogin");
            }
        }).start();
    }

    /**
     * 角色登录
     */
    public void trackRoleOn(final String uid, final String uname, final GameRoleInfo gameRoleInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log2.debug("roleOn start" + uid + uname + gameRoleInfo.getSid() + gameRoleInfo.getServerName() + gameRoleInfo.getGameRoleID() + gameRoleInfo.getGameRoleName());

                // Role events go only to Adjust, with the server and role fields of gameRoleInfo
                // as callback parameters; nothing is sent to Analytics or Facebook.
                AdjustEvent event = new AdjustEvent(getEventToken(context, "roleOn"));
                event.addCallbackParameter("userid", uid);
                event.addCallbackParameter("username", uname);
                event.addCallbackParameter("gid", MetaDataReader.getMetaData(context, "com.lanrenia.sdk.AppId"));
                event.addCallbackParameter("cp_sid", gameRoleInfo.getServerID());
                event.addCallbackParameter("cp_sid_name", gameRoleInfo.getServerName());
                event.addCallbackParameter("cp_role_id", gameRoleInfo.getGameRoleID());
                event.addCallbackParameter("cp_role_name", gameRoleInfo.getGameRoleName());
                // If reading or converting the level throws, only a warning is logged and the
                // event is still sent, just without cp_role_level.
                try {
                    event.addCallbackParameter("cp_role_level", String.valueOf(gameRoleInfo.getGameRoleLevel()));
                } catch (Exception e) {
                    Log2.warn("GameRoleLevel 传值出错，只能传int 类型");
                }
                Adjust.trackEvent(event);
                Log2.debug("roleOn end");
            }
        }).start();
    }

    /**
     * 角色登出
     */
    public void trackRoleOff(final String uid, final String uname, final GameRoleInfo gameRoleInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                Log2.debug("roleOff start" + uid + uname + gameRoleInfo.getSid() + gameRoleInfo.getServerName() + gameRoleInfo.getGameRoleID() + gameRoleInfo.getGameRoleName());

                // Builds the same parameter set as trackRoleOn under the roleOff token, so the two
                // events differ only in the token they resolve.
                AdjustEvent event = new AdjustEvent(getEventToken(context, "roleOff"));
                event.addCallbackParameter("userid", uid);
                event.addCallbackParameter("username", uname);
                event.addCallbackParameter("gid", MetaDataReader.getMetaData(context, "com.lanrenia.sdk.AppId"));
                event.addCallbackParameter("cp_sid", gameRoleInfo.getServerID());
                event.addCallbackParameter("cp_sid_name", gameRoleInfo.getServerName());
                event.addCallbackParameter("cp_role_id", gameRoleInfo.getGameRoleID());
                event.addCallbackParameter("cp_role_name", gameRoleInfo.getGameRoleName());
                try {
                    event.addCallbackParameter("cp_role_level", String.valueOf(gameRoleInfo.getGameRoleLevel()));
                } catch (Exception e) {
                    Log2.warn("GameRoleLevel 传值出错，只能传int 类型");
                }
                Adjust.trackEvent(event);
                Log2.debug("roleOff end");
            }
        }).start();
    }

    /**
     * 邮箱登录
     */
    public void trackMailLogin(final String uid, final String uname) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Passes uid and name to Analytics.exitAccount, then sends an Adjust event without
                // gid, then logs a Facebook event named mailLogin.
                Analytics.exitAccount(uid, uname);

                AdjustEvent event = new AdjustEvent(getEventToken(context, "mailLogin"));
                event.addCallbackParameter("userid", uid);
                event.addCallbackParameter("username", uname);
                Adjust.trackEvent(event);

                facebookLogger.logEvent("mailLogin");
            }
        }).start();
    }

    /**
     * 游客登录
     */
    public void trackVisitorLogin(final String uid, final String uname) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Analytics.createOrder receives the visitor's uid and name; the Adjust and
                // Facebook events are both named visitorLogin.
                Analytics.createOrder(uid, uname);

                AdjustEvent event = new AdjustEvent(getEventToken(context, "visitorLogin"));
                event.addCallbackParameter("userid", uid);
                event.addCallbackParameter("username", uname);
                Adjust.trackEvent(event);

                facebookLogger.logEvent("visitorLogin");
            }
        }).start();
    }

    /**
     * Google登录
     */
    public void trackGoogleLogin(final String uid, final String uname) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Analytics.loginGoogle(uid, uname);

                AdjustEvent event = new AdjustEvent(getEventToken(context, "googleLogin"));
                event.addCallbackParameter("userid", uid);
                event.addCallbackParameter("username", uname);
                Adjust.trackEvent(event);

                facebookLogger.logEvent("googleLogin");
            }
        }).start();
    }

    /**
     * Facebook登录
     */
    public void trackFacebookLogin(final String uid, final String uname) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Analytics.loginFacebook(uid, uname);

                AdjustEvent event = new AdjustEvent(getEventToken(context, "facebookLogin"));
                event.addCallbackParameter("userid", uid);
                event.addCallbackParameter("username", uname);
                Adjust.trackEvent(event);

                facebookLogger.logEvent("facebookLogin");
            }
        }).start();
    }

    /**
     * 注冊新账号
     */
    public void trackAccountRegister(final String uid, final String uname) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Analytics.login(uid, uname);

                AdjustEvent event = new AdjustEvent(getEventToken(context, "accountRegister"));
                event.addCallbackParameter("userid", uid);
                event.addCallbackParameter("username", uname);
                Adjust.trackEvent(event);

                // Logs two Facebook events: a custom accountRegister event and the standard
                // fb_mobile_complete_registration with fb_registration_method set to
                // accountRegister, so the standard registration event can be split by method.
                facebookLogger.logEvent("accountRegister");
                Bundle params = new Bundle();
                params.putString("fb_registration_method", "accountRegister");
                facebookLogger.logEvent("fb_mobile_complete_registration",
                        params);
            }
        }).start();
    }

    /**
     * 邮箱注冊
     */
    public void trackMailRegister(final String uid, final String uname) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Analytics.logout(uid, uname);
                AdjustEvent event = new AdjustEvent(getEventToken(context, "mailRegister"));
                event.addCallbackParameter("userid", uid);
                event.addCallbackParameter("username", uname);
                Adjust.trackEvent(event);

                // The same pair as in trackAccountRegister, with mailRegister as both the custom
                // event name and the registration method.
                facebookLogger.logEvent("mailRegister");
                Bundle params = new Bundle();
                params.putString("fb_registration_method", "mailRegister");
                facebookLogger.logEvent("fb_mobile_complete_registration",
                        params);
            }
        }).start();
    }

    /**
     * 游客激活為正式账号
     */
    public void trackAccountActive(final String uid, final String uname) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Analytics.bindAccount comes first, then Adjust and Facebook events named
                // accountActive; no standard Facebook event is logged for activation.
                Analytics.bindAccount(uid, uname);
                AdjustEvent event = new AdjustEvent(getEventToken(context, "accountActive"));
                event.addCallbackParameter("userid", uid);
                event.addCallbackParameter("username", uname);
                Adjust.trackEvent(event);

                facebookLogger.logEvent("accountActive");
            }
        }).start();
    }

    /**
     * 游客激活為正式账号
     */
    public void trackMailActive(final String uid, final String uname) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Mirrors trackAccountActive under the name mailActive, with
                // Analytics.unbindAccount as the Analytics call.
                Analytics.unbindAccount(uid, uname);
                AdjustEvent event = new AdjustEvent(getEventToken(context, "mailActive"));
                event.addCallbackParameter("userid", uid);
                event.addCallbackParameter("username", uname);
                Adjust.trackEvent(event);

                facebookLogger.logEvent("mailActive");
            }
        }).start();
    }

    /**
     * 购买成功，订单创建成功
     */
    public void trackPaySuccess(final String uid, final String uname, final OrderInfo orderInfo, final GameRoleInfo gameRoleInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // amount stays 0 if getAmount throws, and only the Adjust revenue reads this
                // variable; the other uses of the amount in this method call getAmount again
                // directly.
                double amount = 0;
                try {
                    amount = orderInfo.getAmount();
                } catch (Exception e) {
                    Log2.warn("pay statistics fail");
                    e.printStackTrace();
                }
                // Order id, product id, amount as text, currency, and the role's id and sid go to
                // Analytics before anything is sent to Adjust.
                Analytics.pay(uid, uname, orderInfo.getOrderIDFromSP(), orderInfo.getProductID(), orderInfo.getAmount() + "", orderInfo.getCurrencyCode(), gameRoleInfo.getGameRoleID(), gameRoleInfo.getSid());

                AdjustEvent event = new AdjustEvent(getEventToken(context, "paySuccess"));
                event.setOrderId(orderInfo.getOrderIDFromSP());
                // Revenue is paired with the order's own currency code, and setOrderId lets Adjust
                // recognise repeated reports of one order. For example, an order of 4.99 with code
                // USD yields revenue 4.99 USD and an amount callback parameter made by
                // concatenating the value with an empty string.
                event.setRevenue(amount, orderInfo.getCurrencyCode());
                event.addCallbackParameter("userid", uid);
                event.addCallbackParameter("username", uname);
                event.addCallbackParameter("order_id", orderInfo.getOrderIDFromSP());
                event.addCallbackParameter("amount", orderInfo.getAmount() + "");
                event.addCallbackParameter("currency", orderInfo.getCurrencyCode());
                event.addCallbackParameter("product_name", orderInfo.getProductName());
                // channel_id is the same fixed value on every paid event from this class.
                event.addCallbackParameter("channel_id", "36");
                event.addCallbackParameter("game_role_id", gameRoleInfo.getGameRoleID() + "");
                event.addCallbackParameter("game_role_name", gameRoleInfo.getGameRoleName() + "");
                try {
                    event.addCallbackParameter("cp_role_level", String.valueOf(gameRoleInfo.getGameRoleLevel()));
                } catch (Exception e) {
                    Log2.warn("GameRoleLevel 传值出错，只能传int 类型");
                }
                Adjust.trackEvent(event);
                // The Facebook purchase carries the order's currency code in fb_currency and the
                // order's toString as fb_content. The currency argument of logPurchase comes from
                // the device's default locale instead; a device locale of Japan gives JPY.
                Bundle parameters = new Bundle();
                parameters.putString("fb_currency",
                        orderInfo.getCurrencyCode());
                parameters.putString("fb_content_id",
                        orderInfo.getProductID());
                parameters.putString("fb_content_type",
                        orderInfo.getItemTypes());
                parameters.putString("fb_content",
                        orderInfo.toString());
                facebookLogger.logPurchase(
                        BigDecimal.valueOf(orderInfo.getAmount()),
                        Currency.getInstance(Locale.getDefault()),
                        parameters);
            }
        }).start();
    }

    /**
     * 测试支付成功，订单创建成功
     */
    public void trackPaySuccessTest(final String uid, final String uname, final OrderInfo orderInfo, final GameRoleInfo gameRoleInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                double amount = 0;
                try {
                    amount = orderInfo.getAmount();
                } catch (Exception e) {
                    Log2.warn("pay statistics fail");
                    e.printStackTrace();
                }

                // Same Adjust event as trackPaySuccess under the paySuccessTest token, but without
                // the Analytics call, the Facebook purchase or cp_role_level, so it reaches only
                // Adjust.
                AdjustEvent event = new AdjustEvent(getEventToken(context, "paySuccessTest"));
                event.setOrderId(orderInfo.getOrderIDFromSP());
                event.setRevenue(amount, orderInfo.getCurrencyCode());
                event.addCallbackParameter("userid", uid);
                event.addCallbackParameter("username", uname);
                event.addCallbackParameter("order_id", orderInfo.getOrderIDFromSP());
                event.addCallbackParameter("amount", orderInfo.getAmount() + "");
                event.addCallbackParameter("currency", orderInfo.getCurrencyCode());
                event.addCallbackParameter("product_name", orderInfo.getProductName());
                event.addCallbackParameter("channel_id", "36");
                event.addCallbackParameter("game_role_id", gameRoleInfo.getGameRoleID() + "");
                event.addCallbackParameter("game_role_name", gameRoleInfo.getGameRoleName() + "");
                Adjust.trackEvent(event);
            }
        }).start();
    }

    /**
     * 设置游戏内角色信息
     */
    public void trackGameRole(final String uid, final String uname, final String sid, final String sidName, final String roleID, final String roleName, final int level, final int revival) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // level is sent as text in three places: to Analytics, as the Adjust grade
                // parameter and as Facebook's fb_level; level 12 becomes "12" in each. revival
                // goes only to Adjust.
                Analytics.submitRoleInfo(uid, uname, sid, roleID, roleName, level + "");

                AdjustEvent event = new AdjustEvent(getEventToken(context, "gameRole"));
                event.addCallbackParameter("userid", uid);
                event.addCallbackParameter("username", uname);
                event.addCallbackParameter("gid", MetaDataReader.getMetaData(context, "com.lanrenia.sdk.AppId"));
                event.addCallbackParameter("cp_sid", sid);
                event.addCallbackParameter("cp_sid_name", sidName);
                event.addCallbackParameter("cp_role_id", roleID);
                event.addCallbackParameter("cp_role_name", roleName);
                event.addCallbackParameter("grade", level + "");
                event.addCallbackParameter("revival", revival + "");
                Adjust.trackEvent(event);

                Bundle params = new Bundle();
                params.putString("fb_level", "" + level);
                // fb_mobile_level_achieved is logged on every call, whether or not the level
                // changed since the previous call.
                facebookLogger.logEvent("fb_mobile_level_achieved", params);
            }
        }).start();

    }

    /**
     * 登出
     */
    public void trackLogout(final String uid, final String uname) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // trackLogout and trackExitApp both call Analytics.switchAccount and differ only
                // in the Facebook event name; neither sends an Adjust event.
                Analytics.switchAccount(uid, uname);
                facebookLogger.logEvent("logout");
            }
        }).start();
    }

    /**
     * 退出游戏
     */
    public void trackExitApp(Context context, final String uid, final String uname) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Analytics.switchAccount(uid, uname);
                // The work runs on a new thread, so trackExitApp returns before the exitApp event
                // has been logged.
                facebookLogger.logEvent("exitApp");
            }
        }).start();
    }
}
