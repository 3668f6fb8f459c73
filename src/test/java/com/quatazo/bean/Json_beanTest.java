/*
 * Checks that Json_bean lookups give null, 0 or an empty list instead of throwing, and that a
 * lookup failure is kept in getErr.
 */
package com.quatazo.bean;

import static org.junit.Assert.*;

import com.quatazo.AppTest;
import org.junit.Test;

public class Json_beanTest extends AppTest {

    @Test
    public void lookupsFallBackAndKeepTheError() {
        // Text that is not JSON still builds an object, and every lookup falls back.
        Json_bean bad = new Json_bean("<html>");
        assertNull(bad.getString("r"));
        assertEquals(0, bad.getInt("max_page"));
        assertTrue(bad.Get_Arr("list").isEmpty());
        assertNotNull(bad.getErr());

        // Of the three list elements, the test expects only one in Get_Arr's result.
        Json_bean j = new Json_bean("{\"r\":\"0\",\"v\":\"x\",\"n\":\"7\",\"list\":[{\"a\":1},2,{\"a\":3}]}");
        assertEquals("0", j.getString("r"));
        assertEquals(7, j.getInt("n"));
        // "x" is not a number, so getInt gives 0 and the error names the key.
        assertEquals(0, j.getInt("v"));
        assertTrue(j.getErr().contains("v"));
        // A later successful lookup leaves the earlier error in place.
        assertEquals("0", j.getString("r"));
        assertTrue(j.getErr().contains("v"));
        assertEquals(1, j.Get_Arr("list").size());
    }
}
