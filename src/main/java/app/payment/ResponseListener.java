package app.payment;

import c.a.b.m;

import app.payment.web.PaymentView;

/**
 * Both the session and the view are fixed at construction and kept as final fields.
 */
public class ResponseListener implements m.b_2<String> {
	public final AppSession controller;
	public final PaymentView callback;


	public ResponseListener(AppSession controller, PaymentView callback) {
		super();
		this.controller = controller;
		this.callback = callback;
	}
}
