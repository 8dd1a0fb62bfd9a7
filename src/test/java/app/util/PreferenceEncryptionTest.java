/*
 * Uses the application's real SharedPreferences to check that the user id is stored as something
 * other than its plain text, yet SessionPrefs reads it back unchanged.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import app.session2.SessionPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceEncryptionTest {

    /** The remembered user id is kept encrypted (encryptPreference) and read back through decryptPreference. */
    @Test
    public void rememberedUserIdIsStoredEncrypted() {
        Context context = RuntimeEnvironment.getApplication();
        SessionPrefs prefs = SessionPrefs.getInstance(context);
        assertEquals("", prefs.getPassword());   // nothing stored: decryptPreference of ""
        prefs.setUserId("demo");
        // Reads the raw stored value through the prefs field, bypassing the getter's decryption.
        assertNotEquals("demo", prefs.prefs.getString("user_id", null));
        assertEquals("demo", prefs.getUserId());
    }
}
