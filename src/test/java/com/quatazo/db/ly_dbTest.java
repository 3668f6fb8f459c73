/*
 * Checks that ly_db keeps a single saved user and copies it into Session when read.
 */
package com.quatazo.db;

import static org.junit.Assert.*;

import com.quatazo.AppTest;
import com.quatazo.session.Session;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ly_dbTest extends AppTest {

    @Test
    public void keepsOneSavedUserAndMirrorsItInSession() {
        ly_db db = new ly_db(RuntimeEnvironment.getApplication());
        // With nothing saved, readuserid returns false and readuserid2 returns null.
        assertFalse(db.readuserid());
        assertNull(db.readuserid2());
        db.adduser("13900000001", "1", "林老师");
        // The second adduser replaces the first, so only this phone and role are read back, as
        // "tel,tag".
        db.adduser("13900000002", "2", null);
        assertEquals("13900000002,2", db.readuserid2());
        // adduser does not set Session.name; only readuserid does.
        assertNull(Session.name);
        Session.tel = null;
        assertTrue(db.readuserid());
        assertEquals("13900000002", Session.tel);
        // A null name comes back as the text "null".
        assertEquals("null", Session.name);
        // del clears both the saved row and Session.tel.
        db.del();
        assertNull(Session.tel);
        assertFalse(db.readuserid());
    }
}
