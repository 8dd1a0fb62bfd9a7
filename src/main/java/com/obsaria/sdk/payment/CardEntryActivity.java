package com.obsaria.sdk.payment;

import androidx.appcompat.app.AppCompatActivity;

public class CardEntryActivity extends AppCompatActivity {

}
