/*
 * Runs the banner strategy end to end under Robolectric. serve writes a config of PlainBanner
 * blocks to a temp file, starts an AdServer on it, points the SDK at its URL through a system
 * property and initialises the SDK again; stopServer undoes both after each test. Loads and shows
 * go through ValretixBannerAd, whose listeners add one string per callback to the shared events
 * list. load waits for a new string while show reads one at once, and each returns the newest for
 * the asserts to compare. The last test checks BlockPlatformMap on its own, without the SDK.
 */
package com.valretix.bannertemp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.FrameLayout;

import com.dalnorio.game.TestApp;
import com.valretix.ValretixAds;
import com.valretix.ValretixBannerAd;
import com.valretix.bannertemp.platform.BlockPlatformMap;
import com.valretix.platform.banner.BaseBannerPlatform;

import adserver.AdServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

/**
 * The rules of the banner strategy and its platforms, through ValretixBannerAd against the ad
 * server stand-in. Each test has its own blocks and app key: the strategy is one per process.
 */
@RunWith(RobolectricTestRunner.class)
public class BannerStrategyTest {

    /**
     * Set only by serve, so it stays null in any test that never calls it; stopServer checks for
     * that.
     */
    private AdServer server;
    /**
     * JUnit makes a new instance for each test, so every test gets a fresh activity, container and
     * event list.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * show puts banners here, and the daily-limit test finds the banner's Close button in it.
     */
    private final FrameLayout container = new FrameLayout(activity);
    /**
     * Every callback adds one line of the form "kind block" or "kind block code". load and show
     * read only the last line, so an assert holds only if the expected callback came last.
     */
    private final List<String> events = new ArrayList<>();

    private final ValretixBannerAd.AdLoadListener loadListener = new ValretixBannerAd.AdLoadListener() {
        @Override
        public void onAdLoaded(String ourBlockId) {
            events.add("loaded " + ourBlockId);
        }

        @Override
        public void onAdLoadFailed(String ourBlockId, int errorCode, String errorMsg) {
            events.add("failed " + ourBlockId + " " + errorCode);
        }
    };

    private final ValretixBannerAd.AdInteractionListener showListener = new ValretixBannerAd.AdInteractionListener() {
        @Override
        public void onAdClicked(String ourBlockId) {
            events.add("clicked " + ourBlockId);
        }

        @Override
        public void onAdDisplay(String ourBlockId) {
            events.add("display " + ourBlockId);
        }

        @Override
        public void onAdClose(String ourBlockId) {
            events.add("close " + ourBlockId);
        }

        @Override
        public void onAdError(String ourBlockId, int errorCode, String errorMsg) {
            events.add("error " + ourBlockId + " " + errorCode);
        }
    };

    /**
     * Each entry gets thirdPartyName PlainBanner and a fixed interval of 30. An empty thirdBlockId
     * makes PlainBannerPlatform's load fail, which the ordering test uses. showLimit is the
     * platform's own daily limit, and 0 is what every test passes when it wants no such cap.
     */
    private static JSONObject thirdBlock(String ourBlockId, String thirdBlockId, String type, int order, int showLimit)
            throws Exception {
        return new JSONObject().put("thirdPartyName", "PlainBanner").put("thirdBlockId", thirdBlockId)
                .put("ourBlockId", ourBlockId).put("type", type).put("order", order).put("interval", 30)
                .put("showLimit", showLimit);
    }

    /**
     * Serves a banner config of these PlainBanner blocks, with the network's app key and each of our
     * blocks with the daily show limit, and initialises the SDK against it.
     */
    private void serve(String appKey, int blockShowLimit, JSONObject... thirdBlocks) throws Exception {
        // A block named by several entries gets one appBlockIdList entry, in first-seen order; for
        // example, the two all_fail entries give one entry.
        Set<String> ourBlockIds = new LinkedHashSet<>();
        for (JSONObject block : thirdBlocks) {
            ourBlockIds.add(block.getString("ourBlockId"));
        }
        JSONArray appBlocks = new JSONArray();
        for (String id : ourBlockIds) {
            appBlocks.put(new JSONObject().put("ourBlockId", id).put("showLimit", blockShowLimit));
        }
        // The AdServer answers only a /config request with sspType 2 and adType 7 with this
        // object, and any other request with 404. All blocks share one PlainBanner app key, so an
        // empty appKey makes every PlainBanner load fail.
        JSONObject banner = new JSONObject().put("globalConfig", new JSONObject()).put("serverInfo", new JSONObject())
                .put("appBlockIdList", appBlocks).put("thirdBlockList", new JSONArray(List.of(thirdBlocks)))
                .put("thirdPartyAppInfo", new JSONArray().put(new JSONObject().put("thirdPartyName", "PlainBanner")
                        .put("appKey", appKey).put("appSecret", "secret")));
        File file = File.createTempFile("banner", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), new JSONObject().put("aggregation", new JSONObject().put("7", banner)).toString()
                .getBytes(StandardCharsets.UTF_8));
        // Each server binds a free loopback port, so its URL differs from run to run and is read
        // back just below.
        server = new AdServer(file);
        // The property is set before the SDK is initialised, so that initialisation sees this
        // server's URL.
        System.setProperty(ValretixAds.SERVER_PROPERTY, server.getUrl());
        TestApp.initSdk("test_app");
        TestApp.forgetConfig();
    }

    /**
     * Runs after every test, even a failed one, so no later test starts with this test's server or
     * property.
     */
    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
        System.clearProperty(ValretixAds.SERVER_PROPERTY);
    }

    /**
     * Loads the block and returns what the load reported.
     */
    private String load(String ourBlockId) throws InterruptedException {
        // Events logged before the call are ignored when waiting.
        int before = events.size();
        ValretixBannerAd.create(activity, ourBlockId).loadAd(loadListener);
        // The wait fails the test if the load reports nothing within 30 seconds of TestApp's
        // clock.
        assertTrue(TestApp.runUntil(() -> events.size() > before, Duration.ofSeconds(30)));
        // The extra second lets any late callback arrive, so the returned line is the load's final
        // report and not an early one.
        TestApp.runFor(Duration.ofSeconds(1));
        return events.get(events.size() - 1);
    }

    private String show(String ourBlockId) {
        // Nothing is waited for, so this relies on showAd reporting before it returns, as
        // PlainBannerPlatform.show does with its display status.
        ValretixBannerAd.create(activity, ourBlockId).showAd(container, showListener);
        return events.get(events.size() - 1);
    }

    @Test
    public void loadFailsOnRefreshErrorUnknownBlockPlatformsHeldElsewhereAndNoNetwork() throws Exception {
        TestApp.initSdk("test_app");
        TestApp.forgetConfig();
        // No serve has run here, so the SDK starts without a server property and the load fails
        // with 500101.
        assertEquals("failed load_a 500101", load("load_a"));

        // Both blocks use app key "load" and third block id "shared", so their platforms get the
        // same id.
        serve("load", 0, thirdBlock("load_a", "shared", "Prior", 1, 0), thirdBlock("load_b", "shared", "Prior", 1, 0));
        // A block absent from appBlockIdList fails with 4001.
        assertEquals("failed unknown 4001", load("unknown"));
        assertEquals("loaded load_a", load("load_a"));
        // Once load_a has loaded the shared platform, load_b, which has no other platform, fails
        // with 1001.
        assertEquals("failed load_b 1001", load("load_b"));

        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network in Robolectric's shadow, even load_a, which loaded before, now
        // fails with 3002.
        shadowOf(network).setActiveNetworkInfo(null);
        assertEquals("failed load_a 3002", load("load_a"));
    }

    @Test
    public void loadFailsOnlyAfterEveryPlatformFailed() throws Exception {
        // An empty app key makes both platforms fail, yet events must hold exactly one failure,
        // reported only after the second platform gave up.
        serve("", 0, thirdBlock("all_fail", "one", "Prior", 1, 0), thirdBlock("all_fail", "two", "Normal", 2, 0));

        load("all_fail");

        assertEquals(List.of("failed all_fail 1001"), events);
    }

    @Test
    public void priorIsAskedBeforeNormalWhichServesWhenNoPriorIsReady() throws Exception {
        // The Normal entry is listed first with order 2, and Prior still wins. no_prior's Prior
        // entry has an empty block id, so it fails to load and only normal2 is left to serve.
        serve("order", 0, thirdBlock("both", "normal", "Normal", 2, 0), thirdBlock("both", "prior", "Prior", 1, 0),
                thirdBlock("no_prior", "", "Prior", 1, 0), thirdBlock("no_prior", "normal2", "Normal", 2, 0));
        List<String> shown = new ArrayList<>();
        // Records the platform id behind each show status, which tells which platform actually
        // displayed.
        PlatformStatusListener.get().subscribe(new PlatformStatusListener.IReceiver() {
            @Override
            public void receiveLoadStatus(PlatformStatusListener.StatusBean bean) {
            }

            @Override
            public void receiveShowStatus(PlatformStatusListener.StatusBean bean) {
                shown.add(bean.getPlatformId());
            }
        });

        assertEquals("loaded both", load("both"));
        assertEquals("display both", show("both"));
        assertEquals("loaded no_prior", load("no_prior"));
        assertEquals("display no_prior", show("no_prior"));

        // Ids come from generateId with the app key and the third block id, so "order" with
        // "prior" names the Prior platform of "both".
        assertEquals(List.of(BaseBannerPlatform.generateId("order", "prior"),
                BaseBannerPlatform.generateId("order", "normal2")), shown);
    }

    @Test
    public void blockOverItsDailyLimitFailsTheShowAndReleasesItsPlatforms() throws Exception {
        // Both blocks may show once a day and share one platform id. Showing "other" before any
        // load fails with 1001.
        serve("block", 1, thirdBlock("limited", "shared", "Prior", 1, 0), thirdBlock("other", "shared", "Prior", 1, 0));
        assertEquals("error other 1001", show("other"));

        load("limited");
        assertEquals("display limited", show("limited"));
        // The second show of "limited" exceeds its block limit of 1 and fails with 5003.
        assertEquals("error limited 5003", show("limited"));

        // "other" can now load the shared platform that "limited" held.
        assertEquals("loaded other", load("other"));
    }

    @Test
    public void platformOverItsDailyLimitIsNotOfferedTillANewDay() throws Exception {
        // The default time zone is process-wide, so it is saved here and restored in finally.
        TimeZone zone = TimeZone.getDefault();
        try {
            // Etc zone signs are inverted, so Etc/GMT+12 is twelve hours behind UTC.
            TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT+12"));
            serve("daily", 0, thirdBlock("daily", "once", "Prior", 1, 1));
            load("daily");
            assertEquals("display daily", show("daily"));
            // The Close button removes the banner from the container, and the platform reports
            // DISMISS.
            TestApp.findByText(container, "Close").performClick();

            // The load still reports success, but isReady is false because the platform's one show
            // for today is spent.
            assertEquals("loaded daily", load("daily"));
            assertFalse(ValretixBannerAd.create(activity, "daily").isReady());

            // 26 hours east: another day, whatever the time.
            TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Kiritimati"));
            // No new load happens: only the time zone, and with it the local date, has changed, so
            // the daily count is checked against the date at the moment of asking.
            assertTrue(ValretixBannerAd.create(activity, "daily").isReady());
            assertEquals("display daily", show("daily"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void platformMapKeepsTheFirstObjectOfAnIdForEveryBlockAndForgetsARemovedOne() {
        // IPlatform is written as a lambda that returns the platform id, so two separate objects
        // can share the id "shared".
        BlockPlatformMap<IPlatform> map = new BlockPlatformMap<>();
        IPlatform first = () -> "shared";
        map.putPlatform("block_a", first);
        // block_b's object is dropped because the map already holds an object with this id;
        // block_b gets the first one.
        map.putPlatform("block_b", () -> "shared");

        assertSame(first, map.getPlatformById("shared"));
        assertEquals(Set.of(first), map.getPlatforms("block_b"));

        // Removing the object takes it out of every block that holds it, so the whole map ends up
        // empty.
        map.removePlatform(first);
        assertEquals(Set.of(), map.getAllPlatforms());
    }
}
