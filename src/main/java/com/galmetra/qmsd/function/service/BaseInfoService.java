/*
 * Short-lived started service that samples three runtime permissions into PermissionHolder's
 * static flags and then stops itself. It reads the grants once per start and does not react to
 * later changes.
 */
package com.galmetra.qmsd.function.service;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;

import com.galmetra.qmsd.function.base.PermissionHolder;

/**
 * 登录后启动，记录通讯录、短信、通话记录权限的授予情况
 */
public class BaseInfoService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PermissionHolder.hasContactPermission = isGranted(Manifest.permission.READ_CONTACTS);
        PermissionHolder.hasSMSPermission = isGranted(Manifest.permission.READ_SMS);
        PermissionHolder.hasCallLogPermission = isGranted(Manifest.permission.READ_CALL_LOG);
        // stopSelf(startId) stops the service only if no newer start has arrived in the meantime.
        stopSelf(startId);
        // The system will not restart the service after killing it; the flags simply keep their
        // last values.
        return START_NOT_STICKY;
    }

    private boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
