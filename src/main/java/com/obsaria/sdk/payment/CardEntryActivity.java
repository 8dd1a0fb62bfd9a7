/*
 * Empty activity that PaymentActivity starts with request code 322.
 */
package com.obsaria.sdk.payment;

import android.support.v7.app.AppCompatActivity;

public class CardEntryActivity extends AppCompatActivity {

}
