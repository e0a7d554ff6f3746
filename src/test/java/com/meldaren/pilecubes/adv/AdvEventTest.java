/*
 * Robolectric tests of the ad calls that reach MainActivity through Event.SendEventToNative,
 * checked against AdManager's placeholder views and dialogs, the messages logged for Unity and the
 * order of statistics posts. Before each test the banner, interstitial and reward-video
 * probabilities are set to 100 and AdvEvent's lastTime to 0, then the game screen is built and the
 * test waits for AdManager to report ready. Looper time is advanced by hand to fire the banner's
 * repeating shows.
 */
package com.meldaren.pilecubes.adv;

import static com.meldaren.pilecubes.LaunchTest.await;
import static com.meldaren.pilecubes.LaunchTest.stats;
import static com.meldaren.pilecubes.LaunchTest.unityGot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ad.adcoresdk.activity.PrivacyActivity;
import com.ad.adcoresdk.manager.AdManager;
import com.meldaren.pilecubes.Event;
import com.meldaren.pilecubes.MainActivity;
import com.meldaren.pilecubes.SplashActivity;
import com.unity3d.player.UnityPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stub.StubServers;

@RunWith(RobolectricTestRunner.class)
public class AdvEventTest {
    private static final String CALLBACK = "ADStrategy,VideoAdvPlayResult";
    private MainActivity activity;
    private UnityPlayer player;
    private FrameLayout banners;

    @Before
    public void startGameScreen() throws Exception {
        StubServers.start();
        StubServers.stats.clear();
        SplashActivity.bannerProbability = SplashActivity.interstitialProbability = SplashActivity.rewardVideoProbability = 100;
        // AdvEvent is a single instance kept between tests, so a time left by an earlier test is
        // cleared before the next reward video is asked for.
        AdvEvent.getInstance().lastTime = 0;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Expects the UnityPlayer set by setContentView as the content's first child, with the
        // banner container as the player's first child.
        player = (UnityPlayer) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        banners = (FrameLayout) player.getChildAt(0);
        // hasAd turns true once AdManager.init has run.
        await(() -> AdManager.getInstance().hasAd());
    }

    /**
     * Finds views whose text contains the given text, ignoring case; with no match get(0) throws
     * and the test fails.
     */
    private static View withText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    @Test
    public void gameScreenShowsPlayerWithBannerContainerAndWorkingDebugButtons() {
        assertEquals(Gravity.BOTTOM | Gravity.CENTER, ((FrameLayout.LayoutParams) banners.getLayoutParams()).gravity);
        LinearLayout buttons = (LinearLayout) player.getChildAt(1);
        // Four children are expected; the second shows a banner and the third removes it.
        assertEquals(4, buttons.getChildCount());
        assertTrue(buttons.getChildAt(1) instanceof Button);
        buttons.getChildAt(1).performClick();
        assertEquals(1, banners.getChildCount());
        buttons.getChildAt(2).performClick();
        assertEquals(0, banners.getChildCount());
    }

    @Test
    public void bridgeAnswersChannelAndIgnoresUnknownIds() throws Exception {
        assertEquals("huawei_pilecubes", Event.SendEventToNative("getChannelId", ""));
        // An unknown id is expected to return "" and do nothing: the 300 ms pause gives any
        // background post time to arrive before the empty checks.
        assertEquals("", Event.SendEventToNative("unknown", CALLBACK));
        Thread.sleep(300);
        assertEquals(List.of(), stats());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void bannerShownThreeTimesSendsPairedStatsAndClickCloses() throws Exception {
        assertEquals("", Event.SendEventToNative("banner", CALLBACK));
        View ad = banners.getChildAt(0);
        // The banner is added with a fixed 640 by 100 size rather than MATCH_PARENT.
        assertEquals(640, ad.getLayoutParams().width);
        assertEquals(100, ad.getLayoutParams().height);
        // AdManager shows a banner again every 30 s, so 60 s of looper time adds two shows: three
        // shows in all, each expected to follow its own request post.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        ad.performClick();
        assertEquals(0, banners.getChildCount());
        // Seven posts: three request/show pairs and the click, which is also expected to empty the
        // container.
        await(() -> stats().size() == 7);
        assertEquals(List.of("banner/request", "banner/show", "banner/request", "banner/show",
                "banner/request", "banner/show", "banner/click"), stats());
    }

    @Test
    public void closeBannerEmptiesContainerAndStopsShows() throws Exception {
        Event.SendEventToNative("banner", CALLBACK);
        // closeBanner is expected to remove the view and stop the 30 s loop, so the 60 s below
        // adds no shows.
        Event.SendEventToNative("closeBanner", "");
        assertEquals(0, banners.getChildCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        Thread.sleep(300);
        assertEquals(List.of("banner/request", "banner/show"), stats());
    }

    @Test
    public void interstitialShowsFullScreenAndPostsStats() throws Exception {
        Event.SendEventToNative("interstitial", "");
        // showInterstitial opens a full-screen dialog at once; clicking its "AD" placeholder calls
        // onClick, which should post interstitial/click.
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "AD").performClick();
        await(() -> stats().size() == 3);
        assertEquals(List.of("interstitial/request", "interstitial/show", "interstitial/click"), stats());
        // The exact field set of the first post, so any added, removed or renamed field fails the
        // test.
        assertEquals(Map.of("opc", "1", "advType", "interstitial", "advEvent", "request", "partnerid", "572",
                "deviceid", "deviceId"), StubServers.stats.get(0));
    }

    @Test
    public void rewardVideoClosedSendsSuccessAndComplete() throws Exception {
        Event.SendEventToNative("rewardVideo", CALLBACK);
        Dialog ad = ShadowDialog.getLatestDialog();
        // Close dismisses the dialog, so AdManager calls onClose; "success" for Unity and a
        // complete post are expected after that.
        withText(ad.getWindow().getDecorView(), "Close").performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(unityGot("success"));
        await(() -> stats().size() == 3);
        assertEquals(List.of("rewardVideo/request", "rewardVideo/show", "rewardVideo/complete"), stats());
    }

    @Test
    public void rewardVideoRepeatWithin3sIsDroppedAndSkipSendsNoSuccess() throws Exception {
        Event.SendEventToNative("rewardVideo", CALLBACK);
        // The second call comes within 3 s of the first and is expected to add no request or show
        // of its own.
        Event.SendEventToNative("rewardVideo", CALLBACK);
        // Back cancels the dialog, so AdManager calls onSkip and then onClose; neither "success"
        // nor a complete post is expected.
        ShadowDialog.getLatestDialog().onBackPressed();
        ShadowLooper.idleMainLooper();
        Thread.sleep(300);
        assertFalse(unityGot("success"));
        assertEquals(List.of("rewardVideo/request", "rewardVideo/show"), stats());
    }

    @Test
    public void zeroProbabilityBlocksEveryAd() throws Exception {
        // With every probability at 0, none of the three calls should post, add a view or open a
        // dialog.
        SplashActivity.bannerProbability = SplashActivity.interstitialProbability = SplashActivity.rewardVideoProbability = 0;
        Event.SendEventToNative("banner", CALLBACK);
        Event.SendEventToNative("interstitial", "");
        Event.SendEventToNative("rewardVideo", CALLBACK);
        Thread.sleep(300);
        assertEquals(List.of(), stats());
        assertEquals(0, banners.getChildCount());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void showPrivacyStartsPrivacyPage() {
        Event.SendEventToNative("ShowPrivacy", "");
        // ShowPrivacy is expected to start PrivacyActivity from the game screen.
        assertEquals(PrivacyActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
