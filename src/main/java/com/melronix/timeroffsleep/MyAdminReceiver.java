/*
 * Empty device-admin receiver; PrefActivity names it when requesting and removing admin rights.
 */
package com.melronix.timeroffsleep;

import android.app.admin.DeviceAdminReceiver;

public class MyAdminReceiver extends DeviceAdminReceiver {}
