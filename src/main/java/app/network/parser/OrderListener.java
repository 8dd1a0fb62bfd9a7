package app.network.parser;

/**
 * The result of an amend or cancel reply, filled by DetailRecordParser: type "1" is a submitted
 * order, "2" carries an error in value, any other type a message in message.
 */
public class OrderListener {
    public String type;
    public String value;
    public String message;
}
