package a.b.h.d.a0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import app.session2.SessionPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JCoreTest {

    /** The remembered user id is kept encrypted (f0) and read back through b0. */
    @Test
    public void rememberedUserIdIsStoredEncrypted() {
        Context context = RuntimeEnvironment.getApplication();
        SessionPrefs prefs = SessionPrefs.getInstance(context);
        assertEquals("", prefs.getPassword());   // nothing stored: b0 of ""
        prefs.setUserId("demo");
        assertNotEquals("demo", prefs.prefs.getString("user_id", null));
        assertEquals("demo", prefs.getUserId());
    }
}
