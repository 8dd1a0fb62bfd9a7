package app.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.session.model.ApiResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResponseParserDataTest {

    @Test
    public void readsTheCellsOfATableReplyThroughTheTemplate() {
        ResponseParser parser = new ResponseParser(RuntimeEnvironment.getApplication());
        ApiResponse reply = parser.parseDepositResponse("<table id=\"table\"><tr><td id=\"USRID\">ali</td>"
                + "<td id=\"FPFLAG\">O</td><td id=\"FPMSG\">Password sent</td><td id=\"SECQN\">Pet?</td></tr></table>");
        assertEquals("ali", reply.userId);
        assertEquals("O", reply.fpFlag);
        assertEquals("Password sent", reply.fpMessage);
        assertEquals("Pet?", reply.secQuestion);

        parser.parseStockDetails("<table id=\"table\"><tr><td id=\"STKDTL\">1155,MAYBANK,100</td>"
                + "<td id=\"X\">8.90</td></tr></table>");
        assertEquals("1155", parser.stockCode);
        assertEquals("MAYBANK", parser.stockName);
        assertEquals("100", parser.stockExtra);
        assertEquals(1, parser.stockTexts.size());

        assertEquals("Wrong password", parser.parseErrorMessage("<table id=\"table\"><tr><td id=\"CPMSG\">Wrong password</td>"
                + "<td id=\"CPMSG\">second</td></tr></table>"));
        // without an element with id "table" nothing is read
        assertNull(parser.parseErrorMessage("<td id=\"CPMSG\">Wrong password</td>"));
    }
}
