/*
 * Checks that an event posted through AnalysisBuilder reaches the /stat path of the test server as
 * one pipe-separated line of nineteen fields. The key and channel from initAnalysisBuilder and the
 * bean's fields sit at fixed positions.
 */
package com.valretix.interstitialaggregationad;

import static com.valretix.interstitialaggregationad.AdTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.valretix.interstitialaggregationad.bean.ReportInfoBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnalysisBuilderTest {

    @Test
    public void eventIsPostedAsNineteenFieldsToTheStatHost() throws Exception {
        AdTestSupport.setUp();
        Context context = RuntimeEnvironment.getApplication();
        AnalysisBuilder builder = AnalysisBuilder.getInstance();
        builder.initAnalysisBuilder(context, "stat-key", "ch1");
        ReportInfoBean bean = new ReportInfoBean();
        bean.blockId = "nb9";
        bean.eventType = "43";
        bean.thirdPartySdkVersion = "4.9.542";
        bean.platform = "GDT";
        bean.aggrType = "4";
        builder.postEvent(context, bean);

        waitFor(() -> !AdTestSupport.received("/stat").isEmpty());
        // The -1 limit keeps trailing empty fields, so "a||" splits into three fields rather than
        // one, and the length check counts empty positions too.
        String[] fields = AdTestSupport.received("/stat").get(0).body.split("\\|", -1);
        // Positions 12 and 15 hold "5" and "0". The bean does not set them, so the builder fills
        // them itself.
        assertArrayEquals(new String[]{"stat-key", "ch1", "43", "4.9.542", "5", "nb9", "0", "GDT", "4"},
                new String[]{fields[2], fields[3], fields[4], fields[7], fields[12], fields[13], fields[15],
                        fields[17], fields[18]});
        assertEquals(19, fields.length);
    }
}
