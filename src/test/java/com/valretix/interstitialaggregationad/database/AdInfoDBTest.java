/*
 * Writes and reads the rows of AdInfoDB directly: picture life cycles, native global and block
 * configs, show limits and block rows without configs. Each test asks DatabaseManager to open the
 * database and check the interstitial tables first, then reads back what it wrote to test that an
 * insert of an existing key updates the row rather than adding one.
 */
package com.valretix.interstitialaggregationad.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valretix.interstitialaggregationad.AdTestSupport;
import com.valretix.interstitialaggregationad.bean.BlockConfigBean;
import com.valretix.interstitialaggregationad.bean.BlockNativeConfigBean;
import com.valretix.interstitialaggregationad.bean.LifeCycleBean;
import com.valretix.interstitialaggregationad.bean.NativeGlobalConfigBean;
import com.valretix.interstitialaggregationad.bean.ThirdPartyNativeBean;
import com.valretix.interstitialaggregationad.platform.GDTNative;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AdInfoDBTest {

    @Before
    public void setUp() throws Exception {
        AdTestSupport.setUp();
        // The database must be open and the interstitial tables checked before any AdInfoDB call.
        assertTrue(DatabaseManager.getInstance().initDatabase());
        assertTrue(DatabaseManager.getInstance().checkInterstitialDatabase());
    }

    @Test
    public void lifeCycleRowIsWrittenUpdatedAndDeleted() {
        LifeCycleBean bean = new LifeCycleBean();
        bean.imageName = "round.png";
        bean.timeStamp = "100";
        AdInfoDB.insertOrUpdateLifeCycle(bean);
        bean.timeStamp = "200";
        // A second write for the same image name updates the row, so the query returns "200" and
        // no duplicate.
        AdInfoDB.insertOrUpdateLifeCycle(bean);
        assertEquals("200", AdInfoDB.queryLifeCycle("round.png").timeStamp);
        AdInfoDB.deleteLifeCycle("round.png");
        assertNull(AdInfoDB.queryLifeCycle("round.png"));
    }

    @Test
    public void nativeConfigRowsRoundTrip() {
        NativeGlobalConfigBean global = new NativeGlobalConfigBean();
        global.appkey = "db-key";
        global.supportNetworkType = "0";
        global.lifeCycle = "1800000";
        AdInfoDB.insertOrUpdateNativeGlobalConfig("db-key", global);
        global.supportNetworkType = "1";
        // The global config is keyed by the appkey, so the second write replaces
        // supportNetworkType.
        AdInfoDB.insertOrUpdateNativeGlobalConfig("db-key", global);
        assertEquals("1", AdInfoDB.queryNativeGlobalConfig("db-key").supportNetworkType);

        ThirdPartyNativeBean platform = new ThirdPartyNativeBean();
        platform.thirdPartyName = "Inmobi";
        platform.thirdPartyBlockId = "1234";
        platform.rate = "1";
        // The platform object is set here, yet it reads back as null below, so it is not part of
        // the stored row.
        platform.baseNativePlatform = new GDTNative();
        BlockNativeConfigBean block = new BlockNativeConfigBean();
        block.blockId = "db-nb";
        block.rate = "0.5";
        block.configs = Collections.singletonList(platform);
        AdInfoDB.insertOrUpdateBlockNativeConfig(Collections.singletonList(block));
        // Writing the same block twice leaves exactly one row for "db-nb".
        AdInfoDB.insertOrUpdateBlockNativeConfig(Collections.singletonList(block));
        List<BlockNativeConfigBean> stored = AdInfoDB.queryNativeBlockConfig();
        assertEquals(1, stored.stream().filter(b -> "db-nb".equals(b.blockId)).count());
        BlockNativeConfigBean read = stored.stream().filter(b -> "db-nb".equals(b.blockId)).findFirst().get();
        assertEquals("0.5", read.rate);
        assertEquals("1234", read.configs.get(0).thirdPartyBlockId);
        assertNull(read.configs.get(0).baseNativePlatform);
    }

    @Test
    public void showLimitRowCountsShows() {
        AdInfoDB.insertShowLimitBean("db-limit");
        AdInfoDB.updateShowLimitBean("db-limit");
        AdInfoDB.updateShowLimitBean("db-limit");
        // A second insert for an existing key leaves the count as it was: one insert and two
        // updates read back as "2".
        AdInfoDB.insertShowLimitBean("db-limit");
        assertEquals("2", AdInfoDB.queryShowLimit("db-limit").impression);
    }

    @Test
    public void blockRowWithoutConfigsAndTheRowsAfterItAreRead() {
        BlockConfigBean bare = new BlockConfigBean();
        bare.blockId = "db-bare";
        // The bare block has no configs list at all, so this covers a row written without platform
        // rows.
        AdInfoDB.insertOrUpdateBlockConfig(Collections.singletonList(bare));
        BlockNativeConfigBean full = new BlockNativeConfigBean();
        full.blockId = "db-full";
        full.configs = Collections.singletonList(new ThirdPartyNativeBean());
        AdInfoDB.insertOrUpdateBlockNativeConfig(Collections.singletonList(full));

        List<String> ids = AdInfoDB.queryBlockConfig().stream().map(b -> b.blockId).collect(Collectors.toList());
        // Both block queries see both rows, whichever insert wrote them, including the rows after
        // the bare one.
        assertTrue(ids.containsAll(List.of("db-bare", "db-full")));
        ids = AdInfoDB.queryNativeBlockConfig().stream().map(b -> b.blockId).collect(Collectors.toList());
        assertTrue(ids.containsAll(List.of("db-bare", "db-full")));
    }
}
