/*
 * Shows the activity_devices_add layout and has no other behaviour; it only inflates that layout
 * in onCreate.
 */
package com.landera.smartlife.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.landera.smartlife.R;

public class DevicesAddActivity extends AppCompatActivity {

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_devices_add);
  }
}
