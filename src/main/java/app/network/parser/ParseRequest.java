/*
 * Pairs a raw text string with an OrderDetail; the constructor only stores both and parses
 * nothing.
 */
package app.network.parser;

import app.network.parser.model.OrderDetail;

public class ParseRequest {
    public String text;
    public OrderDetail parser;

    public ParseRequest(OrderDetail parser, String text)
    {
        this.text = text;
        this.parser = parser;
    }
}
