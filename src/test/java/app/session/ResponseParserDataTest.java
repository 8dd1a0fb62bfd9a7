/*
 * Checks that ResponseParser.parseErrorMessage returns null for HTML that has a CPMSG message cell
 * but no element with id "table".
 */
package app.session;

import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResponseParserDataTest {

    @Test
    public void aReplyWithoutTheTableReadsNothing() {
        ResponseParser parser = new ResponseParser(RuntimeEnvironment.getApplication());
        // without an element with id "table" nothing is read
        assertNull(parser.parseErrorMessage("<table><tr><td id=\"CPMSG\">Wrong password</td></tr></table>"));
    }
}
