/*
 * Checks AdxConfigManager against a local ad server. Each test serves a config file, points the
 * SDK at it through a system property, initialises the SDK and drops the manager's singleton so
 * its config state starts empty. Aggregation syncs report through a RequestCallback, recorded as
 * "complete" or "error <code>"; config syncs report through a listener, recorded as the block id.
 * Copies of the sample file with one part removed drive the rejection cases, and the server's
 * recorded reports check the report calls.
 */
package com.valretix.adx.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalnorio.game.TestApp;
import com.valretix.ValretixAds;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.adutil.parser.AdData;
import com.valretix.core.RequestCallback;
import com.valretix.core.config.ConfigProcessor;

import adserver.AdServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdxConfigManagerTest {

    private static final File SAMPLE = new File("stubs/ad-server.json");
    /**
     * App time for runUntil: 31 checks with a 20 ms sleep after each, so about 0.6 s of real
     * waiting.
     */
    private static final Duration WAIT = Duration.ofSeconds(30);

    /**
     * Set by serve; stopServer needs every test to have called serve at least once.
     */
    private AdServer server;
    private final List<String> results = new ArrayList<>();

    /**
     * Starts the ad server stand-in with the config file and initialises the SDK against it.
     */
    private AdxConfigManager serve(File config) throws Exception {
        server = new AdServer(config);
        System.setProperty(ValretixAds.SERVER_PROPERTY, server.getUrl());
        TestApp.initSdk("test_app");
        // Runs after init, so any config init left in the manager is dropped before the test's own
        // syncs.
        TestApp.forgetConfig();
        return AdxConfigManager.getInstance();
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty(ValretixAds.SERVER_PROPERTY);
    }

    /**
     * The sample config with one part of an ad type's aggregation config left out.
     */
    private static File without(String adType, String part) throws Exception {
        JSONObject config = new JSONObject(new String(Files.readAllBytes(SAMPLE.toPath()), StandardCharsets.UTF_8));
        // Configs are keyed by ad type as a string, such as "7" here for the banner; an unknown
        // adType makes getJSONObject throw.
        config.getJSONObject("aggregation").getJSONObject(adType).remove(part);
        File file = File.createTempFile("ad-server", ".json");
        // The copy is deleted when the JVM exits.
        file.deleteOnExit();
        Files.write(file.toPath(), config.toString().getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private RequestCallback recorder() {
        return new RequestCallback() {
            @Override
            public void onComplete(Object... args) {
                results.add("complete");
            }

            @Override
            public void onError(int errorCode, String message) {
                results.add("error " + errorCode);
            }
        };
    }

    private void awaitResults(int count) throws InterruptedException {
        // Times out as a failed assertion, so a missing result is not later reported as an index
        // error.
        assertTrue(TestApp.runUntil(() -> results.size() >= count, WAIT));
    }

    @Test
    public void bannerAggregationConfigIsHeldByItsContainer() throws Exception {
        AdxConfigManager manager = serve(SAMPLE);

        manager.syncAggregationConfig(7, "PlainBanner", recorder());
        awaitResults(1);

        assertEquals("complete", results.get(0));
        ConfigProcessor banner = manager.getConfigProcessor(7, "");
        assertNotNull(banner.getGlobalConfig());
        assertEquals(1, banner.getAppBlockInfos().size());
        assertEquals(1, banner.getThirdPartyAppInfos().size());
        // These counts match the sample file: one app block, one third-party app and two
        // third-party blocks.
        assertEquals(2, banner.getThirdPartyBlockInfos().size());
        assertNotNull(banner.getServerInfo());
    }

    @Test
    public void answerMissingAPartIsRejectedAndNothingOfItKept() throws Exception {
        AdxConfigManager manager = serve(without("7", "thirdBlockList"));

        manager.syncAggregationConfig(7, "PlainBanner", recorder());
        awaitResults(1);

        // The answer without thirdBlockList ends in error -1, and no part of it is stored, not
        // even the global config.
        assertEquals("error -1", results.get(0));
        ConfigProcessor banner = manager.getConfigProcessor(7, "");
        assertNull(banner.getGlobalConfig());
        assertNull(banner.getAppBlockInfos());
        assertNull(banner.getThirdPartyBlockInfos());
    }

    /**
     * Syncs the interstitial config from the sample, so the good answer is cached, and stops the
     * server.
     */
    private void cacheTheInterstitialConfig() throws Exception {
        // The second argument is the ad type, 2 here, the type whose config processor the tests
        // read afterwards; the first is sent as sspType in reports.
        serve(SAMPLE).syncConfig(2, 2, "test_app", "inter_01", null, results::add);
        awaitResults(1);
        // Stopping the server means later syncs can only be answered from the cache.
        server.stop();
    }

    @Test
    public void unreachableServerFallsBackToTheCacheOfTheLastGoodAnswer() throws Exception {
        cacheTheInterstitialConfig();
        // Dropped again, so the manager can only get the interstitial config back from the cache.
        TestApp.forgetConfig();
        AdxConfigManager manager = AdxConfigManager.getInstance();

        manager.syncConfig(2, 2, "test_app", "inter_01", null, results::add);
        manager.syncConfig(2, 1, "test_app", "video_01", null, results::add);
        // Waits for 3 results: the block id already recorded while caching, plus one from each of
        // these two syncs.
        awaitResults(3);

        // The two syncs can finish in either order, so the list is sorted before it is compared.
        results.sort(null);
        assertEquals(List.of("inter_01", "inter_01", "video_01"), results);
        // The interstitial comes back from the cache with its one third-party block, while the
        // video type, never cached, stays null although its listener still hears of the block.
        assertEquals(1, manager.getConfigProcessor(2, "").getThirdPartyBlockInfos().size());
        assertNull(manager.getConfigProcessor(1, "").getThirdPartyBlockInfos());
    }

    @Test
    public void rejectedAnswerFallsBackToTheCacheOfTheLastGoodAnswer() throws Exception {
        cacheTheInterstitialConfig();
        // serve drops the config again, so the single block checked below can only come from the
        // cache.
        AdxConfigManager manager = serve(without("2", "thirdBlockList"));

        manager.syncConfig(2, 2, "test_app", "inter_01", null, results::add);
        // 2 counts the result from caching plus the one from this sync.
        awaitResults(2);

        assertEquals(1, manager.getConfigProcessor(2, "").getThirdPartyBlockInfos().size());
    }

    @Test
    public void dspAdDataIsDecodedWithItsMacrosReplaced() throws Exception {
        AdxConfigManager manager = serve(SAMPLE);

        manager.syncConfig(1, 2, "test_app", "inter_01", null, results::add);
        awaitResults(1);

        // Here the config processor is looked up by the block id that was synced.
        AdData adData = manager.getConfigProcessor(2, "inter_01").getAdData();
        assertEquals("dsp_ad_01", adData.getAdId());
        assertEquals("http://localhost/landing?pkg=com.dalnorio.game", adData.getTargetUrl());
        // Double underscores would mean that a macro was left in the URL unreplaced.
        assertFalse(adData.getImpressionUrl().contains("__"));
        assertFalse(adData.getClickUrl().contains("__"));
        Map<String, String> request = new HashMap<>(Map.of("sspType", "1", "adType", "2", "blockId", "inter_01",
                "eventType", "01", "appKey", "test_app"));
        // Decoding the ad data should also send a report with event type 01 carrying the ssp type,
        // ad type and block of the sync.
        assertTrue(TestApp.runUntil(() -> server.getReports().contains(request), WAIT));
    }

    @Test
    public void reportsReachTheServerWithTheirEventAdTypeAndBlock() throws Exception {
        serve(SAMPLE);

        // postReport sends the ssp type, ad type and event as given; reportBanner is given only an
        // event and a block, yet the expected banner report below carries adType 7.
        ReportHelper.getInstance().postReport(new ReportHelper.Builder().setSspType(2).setAdType(2).setEventType("01"));
        ReportHelper.getInstance().reportBanner(new ReportHelper.Builder().setEventType("1700").setBlockId("banner_01"));

        Map<String, String> post = Map.of("sspType", "2", "adType", "2", "eventType", "01");
        Map<String, String> banner = Map.of("adType", "7", "eventType", "1700", "blockId", "banner_01");
        // containsAll ignores order and any other reports, since the two are sent independently.
        assertTrue(TestApp.runUntil(() -> server.getReports().containsAll(List.of(post, banner)), WAIT));
    }
}
