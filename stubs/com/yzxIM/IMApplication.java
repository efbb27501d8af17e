package com.yzxIM;

import android.app.Application;

/**
 * Stand-in for the UCS cloud-call SDK's application class (a sign-in service that can't be had):
 * a plain Application.
 */
public class IMApplication extends Application {
}
