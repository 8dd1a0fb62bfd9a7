package app.session.model;

/**
 * One trading account of the login reply, from a CLNT cell
 * "clientCode,clientName,-,accountType,-,branchCode,dealerCode,creditLimit,marginAccount,depositAllowed"
 * (see LoginTask).
 */
public class AccountInfo {
    public String clientCode;
    public String clientName;
    public String accountType;
    public String branchCode;
    public String dealerCode;
    public String creditLimit;
    /** "Y" when settlement and deposits are allowed together with depositAllowed. */
    public String marginAccount;
    public String depositAllowed;
    /** "1" when stop-limit orders are offered. */
    public String stopLimitFlag;

    public String getStopLimitFlag() {
        return stopLimitFlag;
    }
}
