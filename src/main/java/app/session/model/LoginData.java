package app.session.model;

import java.util.List;

/**
 * The login reply's cells as LoginTask reads them, saved in SessionPrefs and read back by
 * ResponseParser.getLoginData.
 */
public class LoginData {
    /** "S" or "W" logged in, "N" refused, anything else a version notice. */
    public String lgFlag;
    public String lgMsg;
    /** Null when the reply has no CLNT cell. */
    public List<AccountInfo> accounts;
    public String nextTradeDate;
    /** The number of market depth levels shown. */
    public String marketDepthLevel;
    public String sessionId;
    /** The websocket feed's url. */
    public String smisWs;
    public String newsDomain;
    public String chartDomain;
    /** The secret answer status; "I" when none is set up. */
    public String saFlag;
    public String userKey;

    public List<AccountInfo> getAccounts() {
        return accounts;
    }
}
