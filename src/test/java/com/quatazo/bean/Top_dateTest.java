/*
 * Checks that a banner adapter built from a top list whose only item has a pic but no title still
 * returns a view for position 0.
 */
package com.quatazo.bean;

import static org.junit.Assert.*;

import com.quatazo.AppTest;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class Top_dateTest extends AppTest {

    @Test
    public void aBannerWithoutItsTitleStillGetsAView() {
        Top_date banners = new Top_date(new Json_bean("{\"r\":\"0\",\"top\":[{\"pic\":\"pics/red.png\"}]}"),
                RuntimeEnvironment.getApplication());
        assertNotNull(banners.getView(0, null, null));
    }
}
