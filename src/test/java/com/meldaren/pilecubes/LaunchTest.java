/*
 * Robolectric tests of the launch through SplashActivity, run against StubServers: the control
 * server's per-channel switch JSON decides whether a splash ad, the privacy dialog or a permission
 * request comes next, and the statistics posts are read back from StubServers.stats. The static
 * helpers await, stats and unityGot are also used by AdvEventTest. Each test starts from the
 * switches in stubs/control.properties and an empty stats list.
 */
package com.meldaren.pilecubes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.FrameLayout;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stub.StubServers;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    /**
     * Order matters: the partial-grant test pairs its results with these by index.
     */
    private static final String[] PERMS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

    /** Waits for work of background threads, running what they post to the main looper. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 200 rounds of 50 ms, about 10 s; the main looper is idled each round because
        // results posted to it by background threads run only when idled here.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // The condition is checked once more, so a timeout fails the test instead of passing
        // quietly.
        assertTrue(done.getAsBoolean());
    }

    /** The statistics posts received, as "advType/advEvent". */
    public static List<String> stats() {
        // A post {advType=splash, advEvent=request} becomes "splash/request"; a missing field
        // prints as "null".
        return StubServers.stats.stream().map(s -> s.get("advType") + "/" + s.get("advEvent")).collect(Collectors.toList());
    }

    public static boolean unityGot(String message) {
        // Matches the "(message)" part that UnityPlayer.UnitySendMessage logs under "Unity",
        // whatever object and method received it.
        return ShadowLog.getLogsForTag("Unity").stream().anyMatch(log -> log.msg.contains("(" + message + ")"));
    }

    @Before
    public void startServers() throws Exception {
        StubServers.start();
        // start reloads the switches but does not touch stats, so earlier posts are dropped here.
        StubServers.stats.clear();
    }

    @Test
    public void launchShowsSplashAdThenStartsMainActivity() throws Exception {
        // Granted in advance so that no permission request comes between launch and the splash ad.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        FrameLayout container = splash.findViewById(R.id.splash_container);
        await(() -> stats().size() == 2);
        assertEquals(List.of("splash/request", "splash/show"), stats());
        assertEquals(100, SplashActivity.rewardVideoProbability);
        // The one child is the splash placeholder that AdManager.showAd adds to the container.
        assertEquals(1, container.getChildCount());
        assertNull(shadowOf(splash).getNextStartedActivity());

        // AdManager removes a splash 3000 ms after showing it and calls onClose; advancing 3 s of
        // looper time fires that, after which MainActivity is expected to be started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(MainActivity.class, next).setup();
        await(() -> unityGot("HidePrivacy"));
    }

    @Test
    public void agreedPrivacyDialogLeadsToPermissionRequest() throws Exception {
        // Only this channel's JSON is replaced, with PrivacyDialog set to "1"; the next start()
        // restores the file's values.
        StubServers.switches.setProperty(BuildConfig.CH,
                "{\"Splash\":\"100\",\"Banner\":\"0\",\"Interstitial\":\"0\",\"RewardVideo\":\"0\",\"PrivacyDialog\":\"1\"}");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Agree stores the choice and sends -1 to the handler given to showPrivacyDialog; running
        // the looper delivers it, after which a permission request with code 10000 is expected.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(10000, shadowOf(splash).getLastRequestedPermission().requestCode);
    }

    @Test
    public void unknownChannelAsksPermissionsAndPartialGrantStartsMainActivityOnceWithoutAd() throws Exception {
        // With no switches the control server answers {"result":"1"} for any channel.
        StubServers.switches.clear();
        SplashActivity.splashProbability = 0;
        SplashActivity.bannerProbability = 7;
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        await(() -> shadowOf(splash).getLastRequestedPermission() != null);
        // The value set before launch is expected to survive a channel the server does not know.
        assertEquals(7, SplashActivity.bannerProbability);

        // Delivered directly: WRITE_EXTERNAL_STORAGE refused, READ_PHONE_STATE granted.
        splash.onRequestPermissionsResult(10000, PERMS,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertEquals("获取权限失败", ShadowToast.getTextOfLatestToast());
        int mainStarts = 0;
        // Drains every started intent and counts those for MainActivity, so a second start would
        // give 2.
        for (Intent started; (started = shadowOf(splash).getNextStartedActivity()) != null; ) {
            mainStarts += new ComponentName(splash, MainActivity.class).equals(started.getComponent()) ? 1 : 0;
        }
        assertEquals(1, mainStarts);
        assertEquals(0, ((FrameLayout) splash.findViewById(R.id.splash_container)).getChildCount());
    }

    @Test
    public void noControlReplyOpensPrivacyDialog() throws Exception {
        // With both servers stopped the control request fails, and the privacy dialog is still
        // expected.
        StubServers.stop();
        Robolectric.buildActivity(SplashActivity.class).setup();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
    }
}
