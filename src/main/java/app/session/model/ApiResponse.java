package app.session.model;

/**
 * The cells of a forgot-password reply (see ResponseParser.parseDepositResponse); fpFlag "O" is
 * success, otherwise fpMessage tells why.
 */
public class ApiResponse {
    public String secQuestion;
    public String userId;
    public String fpFlag;
    public String fpMessage;
}
