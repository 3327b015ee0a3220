/*
 * Checks NativeDownloadManager and YSDownloadManager by the ok and failed strings each listener
 * records in mEvents and by the files left in the native and YS picture folders. Requests go to
 * three kinds of server: the shared ad server, a stopped server whose host can't answer, and a
 * local server that ignores Range. Tests steer a manager into its cached or resumed path by
 * writing files beforehand: a native file is named by Utils.md5 of its URL, and a partial one adds
 * ".tmp". Each URL carries a test-specific query or path, so tests that share the folders don't
 * share cache files.
 */
package com.valretix.interstitialaggregationad.download;

import static com.valretix.interstitialaggregationad.AdTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.sun.net.httpserver.HttpServer;
import com.talvetro.ad.common.utils.Utils;
import com.valretix.interstitialaggregationad.AdTestSupport;
import com.valretix.interstitialaggregationad.NordeZoConfiguration;
import com.valretix.interstitialaggregationad.bean.NativeAdBean;
import com.valretix.interstitialaggregationad.listener.InterstitalDownloadListener;
import com.valretix.interstitialaggregationad.utility.AdUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import adserver.AdServer;

/** The icon and image downloads of the native and the self-drawn (YS) interstitial ads. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    private Activity mActivity;
    /**
     * Root folders of the native and YS picture files, from NordeZoConfiguration; setUp creates
     * both so tests can write into them.
     */
    private String mNative;
    private String mYs;
    /**
     * Base URL of the ad server's files; the query or path a test appends keeps its cache file
     * apart from other tests'.
     */
    private String mFiles;
    /**
     * Bytes of the server's icon.png, read from its data folder; every finished file checked here
     * must equal them.
     */
    private byte[] mIcon;
    /** "ok blockId" or "failed blockId", one for each answer a listener got. */
    private final List<String> mEvents = Collections.synchronizedList(new ArrayList<String>());
    /** A server that ignores Range and answers every GET with the whole icon. */
    private HttpServer mNoRange;

    @Before
    public void setUp() throws Exception {
        mActivity = AdTestSupport.setUp();
        mNative = NordeZoConfiguration.AD_NATIVE_PICTURE_ROOT_PATH_REAL;
        mYs = NordeZoConfiguration.AD_YS_PICTURE_ROOT_PATH;
        mFiles = AdTestSupport.server().getHost() + "files/";
        mIcon = Files.readAllBytes(new File(AdServer.DEFAULT_DATA, "files/icon.png").toPath());
        new File(mNative).mkdirs();
        new File(mYs).mkdirs();
        // Port 0 lets the system pick a free port, read back by noRangeHost; the server listens on
        // loopback only.
        mNoRange = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mNoRange.createContext("/", exchange -> {
            // Always 200 with the full length, whatever Range was asked, so resuming from a
            // partial file must drop the old bytes rather than append.
            exchange.sendResponseHeaders(200, mIcon.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(mIcon);
            }
        });
        mNoRange.start();
    }

    @After
    public void tearDown() {
        // Stopped with no delay after each test, freeing its port.
        mNoRange.stop(0);
    }

    private String noRangeHost() {
        // Built from the port picked at bind time.
        return "http://127.0.0.1:" + mNoRange.getAddress().getPort() + "/";
    }

    /**
     * An AdServer started on a free port and stopped at once; requests to its host then fail.
     */
    private static String deadHost() throws Exception {
        AdServer stopped = new AdServer(0, AdServer.DEFAULT_DATA);
        stopped.stop();
        return stopped.getHost();
    }

    /**
     * Sets only these four fields; the rest keep NativeAdBean's defaults.
     */
    private static NativeAdBean bean(String pBlockId, String pPlatform, String pIconUrl, String pImageUrl) {
        NativeAdBean bean = new NativeAdBean();
        bean.ourBlockId = pBlockId;
        bean.platformName = pPlatform;
        bean.iconUrl = pIconUrl;
        bean.imageUrl = pImageUrl;
        return bean;
    }

    /**
     * pName goes into the event text, so it can differ from the bean's block id, as the dl46 test
     * shows with first, second and third.
     */
    private InterstitalDownloadListener listener(final String pName) {
        return new InterstitalDownloadListener() {
            @Override
            public void onDownloadSucceeded(NativeAdBean nativeAdBean) {
                mEvents.add("ok " + pName);
            }

            @Override
            public void onDownloadFailed(NativeAdBean nativeAdBean) {
                mEvents.add("failed " + pName);
            }
        };
    }

    @Test
    public void aFailedIconOrImageIsReportedAsAFailure() throws Exception {
        String dead = deadHost();
        // Native dl18 has a working icon and an image at the dead host; YS dl19 has a dead icon
        // and a working image, so one failed half per manager must be enough to fail.
        NativeDownloadManager.getInstance().download(mActivity, "dl18", bean("dl18", "GDT",
                mFiles + "icon.png?dl18", dead + "files/ad.png?dl18"), listener("dl18"));
        YSDownloadManager.getInstance().download(mActivity, "dl19", bean("dl19", "GDT_YS",
                dead + "files/0/dl19_icon/icon.png", mFiles + "0/ys_image/ad.png"), listener("dl19"));
        waitFor(() -> mEvents.containsAll(Arrays.asList("failed dl18", "failed dl19")));
        // Exactly two events: neither bean is reported twice, or as both ok and failed.
        assertEquals(2, mEvents.size());
    }

    @Test
    public void aBeanWithoutAnIconUrlFailsOnce() throws Exception {
        // A null icon URL here and an empty one below; asserted with no waiting, so each fails
        // inside download itself, once, in call order.
        NativeDownloadManager.getInstance().download(mActivity, "dl35", bean("dl35", "GDT",
                null, mFiles + "ad.png?dl35"), listener("dl35"));
        YSDownloadManager.getInstance().download(mActivity, "dl36", bean("dl36", "GDT_YS",
                "", mFiles + "0/ys_image/ad.png"), listener("dl36"));
        assertEquals(Arrays.asList("failed dl35", "failed dl36"), mEvents);
    }

    @Test
    public void theLatestListenerOfABlockHearsOfItsBean() throws Exception {
        String icon = mFiles + "icon.png?dl46";
        String image = mFiles + "ad.png?dl46";
        // Both cache files already exist under their md5 names, so the downloads need no request
        // and report at once, as the unwaited assertion shows.
        Files.write(new File(mNative + Utils.md5(icon)).toPath(), mIcon);
        Files.write(new File(mNative + Utils.md5(image)).toPath(), mIcon);
        NativeDownloadManager.getInstance().download(mActivity, "dl46", bean("dl46", "GDT", icon, image), listener("first"));
        NativeDownloadManager.getInstance().download(mActivity, "dl46", bean("dl46", "GDT", icon, image), listener("second"));
        // A different key and bean block id still reports to its own listener.
        NativeDownloadManager.getInstance().download(mActivity, "dl46-other", bean("dl46b", "GDT", icon, image), listener("third"));
        // All three listeners hear ok in call order; the second call on dl46 doesn't stop the
        // first from hearing.
        assertEquals(Arrays.asList("ok first", "ok second", "ok third"), mEvents);
    }

    @Test
    public void aResumedYsDownloadKeepsOnlyTheServersFileAndFailsOnAnErrorStatus() throws Exception {
        // A 100-byte partial icon in the YS folder; the YS file for this icon URL is named
        // dl20_icon.
        Files.write(new File(mYs + "dl20_icon.tmp").toPath(), Arrays.copyOf(mIcon, 100));
        // The no-Range server answers the resume with the whole icon, so the final file must be
        // the icon alone, not 100 bytes followed by the icon.
        YSDownloadManager.getInstance().download(mActivity, "dl20", bean("dl20", "GDT_YS",
                noRangeHost() + "0/dl20_icon/icon.png", mFiles + "0/ys_image/ad.png"), listener("dl20"));
        // The ad server has no file at this path, so this download gets an error status.
        YSDownloadManager.getInstance().download(mActivity, "dl20e", bean("dl20e", "GDT_YS",
                mFiles + "0/dl20_missing/icon.png", mFiles + "0/ys_image/ad.png"), listener("dl20e"));
        waitFor(() -> mEvents.containsAll(Arrays.asList("ok dl20", "failed dl20e")));
        assertEquals(2, mEvents.size());
        assertArrayEquals(mIcon, Files.readAllBytes(new File(mYs + "dl20_icon").toPath()));
        // An error status leaves no file under that name.
        assertFalse(new File(mYs + "dl20_missing").exists());
    }

    @Test
    public void aResumedNativeDownloadKeepsOnlyTheServersFile() throws Exception {
        String icon = noRangeHost() + "icon.png?dl52";
        String image = mFiles + "icon.png?dl52";
        // Partial icon at the no-Range server; after the resume it must be exactly the icon.
        Files.write(new File(mNative + Utils.md5(icon) + ".tmp").toPath(), Arrays.copyOf(mIcon, 100));
        // the ad server answers 416 to a range past the file's end
        Files.write(new File(mNative + Utils.md5(image) + ".tmp").toPath(), Arrays.copyOf(mIcon, mIcon.length + 100));
        // The image's partial file is longer than the image, so its resume is refused and the bean
        // fails.
        NativeDownloadManager.getInstance().download(mActivity, "dl52", bean("dl52", "GDT", icon, image), listener("dl52"));
        // Waits for the icon file as well, since the failure can be reported before the icon
        // download ends.
        waitFor(() -> mEvents.size() == 1 && new File(mNative + Utils.md5(icon)).exists());
        assertEquals(Arrays.asList("failed dl52"), mEvents);
        assertArrayEquals(mIcon, Files.readAllBytes(new File(mNative + Utils.md5(icon)).toPath()));
        // The image file and its oversize partial are both gone, so a retry starts from zero.
        assertFalse(new File(mNative + Utils.md5(image)).exists());
        assertFalse(new File(mNative + Utils.md5(image) + ".tmp").exists());

        // Second try: the icon is now cached and the image is fetched whole, so the bean succeeds.
        NativeDownloadManager.getInstance().download(mActivity, "dl52", bean("dl52", "GDT", icon, image), listener("dl52"));
        waitFor(() -> mEvents.size() == 2);
        assertEquals("ok dl52", mEvents.get(1));
        // The image URL points at icon.png, so its file must equal the icon.
        assertArrayEquals(mIcon, Files.readAllBytes(new File(mNative + Utils.md5(image)).toPath()));
    }

    @Test
    public void aUrlWhoseLastSegmentHasNoSuffixNamesItsFileWhole() {
        // The suffix after the last dot of the last segment is dropped: end.zip gives end.
        assertEquals("end", AdUtil.getFileNameByUrl("http://127.0.0.1:8080/files/end.zip"));
        // With no dot in the last segment the whole segment is the name, even when the host has
        // dots.
        assertEquals("landing", AdUtil.getFileNameByUrl("http://ads.example.com/landing"));
        assertEquals("landing", AdUtil.getFileNameByUrl("http://localhost/landing"));
    }
}
