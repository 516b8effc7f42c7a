/*
 * Shows a full-screen guide overlay from a service and removes it when its turn-off view is tapped
 * or the service is destroyed. Each start builds window parameters for the platform's overlay
 * window type. It adds the inflated guide unless one is already shown, which guideView being
 * non-null marks. The service is not restarted if the system kills it.
 */
package com.zennolix.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.zennolix.util.Logger;
import com.bst.applock.R;

public class GuideUsageAccess extends Service {

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private View guideView;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        showGuide();
        return START_NOT_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A guide still shown goes with the service.
        if (windowManager != null && guideView != null) {
            windowManager.removeView(guideView);
        }
        super.onDestroy();
    }

    private void showGuide() {
        // From Android O, apps must use TYPE_APPLICATION_OVERLAY for such windows; older versions
        // use TYPE_SYSTEM_ALERT.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                type,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        Logger.log("ADDDDDDD vao " + windowManager);
        if (windowManager != null) {
            // While the guide is shown (guideView set), a second start adds nothing.
            if (guideView != null) {
                return;
            }
            guideView = LayoutInflater.from(this).inflate(R.layout.view_guide_usage_access, null);

            // Tapping the turn-off view removes the overlay and nulls both fields before stopSelf,
            // so onDestroy finds nothing left to remove.
            guideView.findViewById(R.id.viewTurnOff).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (windowManager != null && guideView != null) {
                        windowManager.removeView(guideView);
                        windowManager = null;
                        guideView = null;

                        stopSelf();
                    }
                    Logger.log("OnCLIIIIIIIIIIIIII");
                }
            });
            Logger.log("ADDDDDDD vao ad\u0111");
            windowManager.addView(guideView, layoutParams);
        }
    }
}
