package app.payment.web;

/** Receives the answer to a status query, or its failure. */
public interface QueryCallback extends PaymentView {
	void onError(Exception e);
}
