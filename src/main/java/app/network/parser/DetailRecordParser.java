/*
 * Reads a '*'-separated record into a new OrderListener when its first field contains "DE" or
 * "DL"; otherwise info stays empty.
 */
package app.network.parser;

import app.network.parser.OrderListener;

public class DetailRecordParser {
    public String text;
    public OrderListener info;

    public DetailRecordParser(String data)
    {
        this.text = data;
    }

    public void parse()
    {
        info = new OrderListener();
        String args[] = text.trim().split("\\*");
        if (args[0].contains("DE") || args[0].contains("DL")) {
            String options[] = args[0].split(",");
            String order_ID = options[1];
            String status = options[2];
            // For example, "DE,12,OK*2*45" sets type "2" and value "45". Any type other than "1"
            // or "2" puts the third field in message instead.
            if (args[1].equals("1")) {
                // type 1 stores no value
            } else if (args[1].equals("2"))
            {
                info.value = args[2];
            } else {
                info.message = args[2];
            }
            info.type = args[1];

        }
    }
}
