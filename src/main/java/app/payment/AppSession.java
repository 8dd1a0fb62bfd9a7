package app.payment;

import android.content.Context;
import android.os.Bundle;

/**
 * The payment pages' one session: where a payment goes and the merchant password its hash starts
 * with, both read from the payment's arguments.
 */
public class AppSession {
    private static AppSession instance;

    public static synchronized AppSession getInstance() {
        if (instance == null) instance = new AppSession();
        return instance;
    }

    /** The payment gateway's url ("PaymentGateway"). */
    public String getPaymentUrl(Context context, Bundle args) {
        return args.getString("PaymentGateway");
    }

    /** The merchant password ("Password"). */
    public String getPassword(Context context, Bundle args) {
        return args.getString("Password");
    }
}
