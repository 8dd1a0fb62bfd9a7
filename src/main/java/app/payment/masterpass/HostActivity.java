/*
 * Memberless marker type; MasterPassActivityView casts its HostActivity to MasterPassActivity.
 */
package app.payment.masterpass;

public interface HostActivity {
}
