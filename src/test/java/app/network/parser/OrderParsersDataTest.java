/*
 * Feeds OrderStatusParser and DetailRecordParser hand-built reply strings and checks the fields
 * they fill after parse(). Each reply starts with a two-letter code before the first comma. The
 * tests expect a DC order reply to be read and a DX one to give nothing, and a DL amend reply to
 * put its message into info.value.
 */
package app.network.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class OrderParsersDataTest {

    /** One order: 23 '*' fields in the parser's order, date at the 3rd and time at the 6th. */
    private static String order(String no, String code, String status, String time) {
        // Example: order("A1", "1155", "Queued", "09:15:02") gives A1*1155*16/12/2026*1155
        // BHD*B*09:15:02*2*..., with the status as the 11th field and c16 to c24 as fields 15 to
        // 23.
        return no + "*" + code + "*16/12/2026*" + code + " BHD*B*" + time + "*2*1.250*10*4*" + status
                + "*0.000*100*N*c16*c17*c18*c19*c20*c21*c22*c23*c24";
    }

    @Test
    public void orderStatusReplyGivesOneModelPerFullRecord() {
        // Two whole orders follow the DC,1*2* prefix, then a stray A3*1066 that is too short to be
        // a record.
        OrderStatusParser parser = new OrderStatusParser("DC,1*2*" + order("A1", "1155", "Partially Matched", "09:15:02")
                + "*" + order("A2", "1023", "Queued", "14:05:09") + "*A3*1066");
        parser.parse();
        assertEquals(2, parser.total);
        // the trailing fields that do not make a whole record are dropped
        assertEquals(2, parser.orderStatuses.size());

        // Same shape as the DC reply above but with a DX code, which the test expects to yield
        // neither records nor a total.
        OrderStatusParser other = new OrderStatusParser("DX,1*2*" + order("A1", "1155", "Queued", "09:15:02"));
        other.parse();
        assertTrue(other.orderStatuses.isEmpty());
        assertEquals(0, other.total);
    }

    @Test
    public void amendReplyTypesFillTypeValueOrMessage() {
        DetailRecordParser error = new DetailRecordParser("DL,A1,0*2*Order already matched");
        error.parse();
        assertEquals("Order already matched", error.info.value);

        // A DC reply with no message field is expected to leave info.type unset.
        DetailRecordParser other = new DetailRecordParser("DC,1*2");
        other.parse();
        assertNull(other.info.type);
    }
}
