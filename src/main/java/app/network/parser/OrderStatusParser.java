/*
 * Turns a '*'-separated order status reply into OrderStatusModel objects. A reply is read only
 * when its header field, before the first comma, is exactly "DC". The second '*' field then
 * becomes total, and the fields from index 2 on are taken in blocks of 23. Each block fills one
 * model, then a Date built from its date and time fields. Call parse before reading orderStatuses
 * or total; each call replaces the list.
 */
package app.network.parser;

import com.briletia.msebroker.activities.api.parser.data.OrderStatusModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OrderStatusParser {
    public String input;
    /**
     * Null until parse runs; empty for empty input or a non-DC header.
     */
    public List<OrderStatusModel> orderStatuses;
    /**
     * The count the header reports, not the number of parsed models; parse changes it only for a
     * DC header.
     */
    public int total = 0;
    public OrderStatusParser(String text)
    {
       this.input=text;
    }

    public void parse()
    {
        orderStatuses = new ArrayList<>();
        if (input.length() > 0) {
            String args[] = input.trim().split("\\*");

            String options[] = args[0].split("\\,");
            int seq = 0;
            if (options[0].equals("DC"))
            {
                // Both header numbers must be integers, or parseInt throws NumberFormatException
                // out of parse.
                seq = Integer.parseInt(options[1]);
                total = Integer.parseInt(args[1]);

                // each record spans 23 fields, the first one starting at index 2
                int fieldCounter = 23;
                int currentline = 0;
                OrderStatusModel model = new OrderStatusModel();
                for (int i = 2; i < args.length; i++) {
                    // idx maps each field into the range 2..24 within its block. For example, i=25
                    // in the second block gives 25 - 1*23 = 2, which is that record's statusCode.
                    int idx = i - currentline * 23;

                    switch (idx) {
                        case 2:
                            model.statusCode = args[i];
                            break;

                        case 3:
                            model.stockCode = args[i];

                            break;

                        case 4:
                            model.date = args[i];
                            break;

                        case 5:
                            model.stockName = args[i];
                            break;

                        case 6:
                            model.side = args[i];
                            break;

                        case 7:
                            model.time = args[i];
                            break;
                        case 8:
                            model.orderType = args[i];
                            break;

                        case 9:
                            model.price = args[i];
                            break;

                        case 10:
                            model.quantity = args[i];
                            break;

                        case 11:
                            model.matchedQuantity = args[i];
                            break;

                        case 12:
                            model.status = args[i];
                            break;

                        case 13:
                            model.stopPrice = args[i];
                            break;

                        case 14:
                            model.colorCode = args[i];
                            break;

                        case 15:
                            model.stockStatus = args[i];
                            break;

                        case 16:
                            model.column16 = args[i];
                            break;

                        case 17:
                            model.column17 = args[i];
                            break;

                        case 18:
                            model.column18 = args[i];
                            break;

                        case 19:
                            model.column19 = args[i];
                            break;

                        case 20:
                            model.column20 = args[i];
                            break;
                        case 21:
                            model.column21 = args[i];
                            break;
                        case 22:
                            model.column22 = args[i];
                            break;
                        case 23:
                            model.column23 = args[i];
                            break;
                        case 24:
                            model.column24 = args[i];
                            break;

                    }
                    // A block closes one index past fieldCounter. i=24 ends the first block
                    // (args[2..24]); fieldCounter then becomes 46, so i=47 ends the next. Fields
                    // after the last full block never reach add, so a short trailing block is
                    // dropped.
                    if ((i - fieldCounter) == 1) {
                        currentline++;
                        fieldCounter = fieldCounter + 23;

                        String dateorder = model.date + " " + model.time;


                        // Parses "date time" with the device's default time zone and locale; M
                        // accepts one- or two-digit months.
                        SimpleDateFormat df = new SimpleDateFormat("dd/M/yyyy HH:mm:ss");
                        Date newDate = null;
                        try {
                            newDate = df.parse(dateorder);

                        } catch (ParseException e) {
                            // date is invalid
                            e.printStackTrace();
                        }
                        // A failed parse leaves dateTime null, but the model is still added.
                        model.dateTime = newDate;

                        orderStatuses.add(model);


                        // A fresh model is made for each block, so no record shares fields with
                        // the one already added.
                        model = new OrderStatusModel();
                    }

                }


            }

        }
    }

}
