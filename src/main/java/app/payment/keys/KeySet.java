/*
 * Empty abstract base type; PaymentKeys extends it to hold key arrays.
 */
package app.payment.keys;

public abstract class KeySet {

}
