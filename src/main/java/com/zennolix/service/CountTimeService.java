/*
 * Runs a one-second countdown from 30 and passes each remaining value to the listener held by
 * TickDispatcher, then stops itself. The tick runnable reposts itself each second. A start cancels
 * any pending tick and schedules the next one second later, and onDestroy cancels it.
 */
package com.zennolix.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.zennolix.util.Logger;

public class CountTimeService extends Service {

    private static final String TAG = CountTimeService.class.getSimpleName();

    /**
     * Counts down from 30 to 0, so a listener gets 31 ticks, the first one second after start; a
     * later start on the same instance does not reset it.
     */
    private int remainingSeconds = 30;

    final Handler handler = new Handler();
    Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.debug(TAG, "count_time="+remainingSeconds);
            // A tick that finds no listener (its screen went away, or a sticky restart) tells nobody.
            TickListener listener = TickDispatcher.getInstance().getListener();
            if (listener != null){
                listener.onTick(remainingSeconds);
            }
            remainingSeconds--;

            if (remainingSeconds < 0){
                handler.removeCallbacks(this);
                stopSelf();
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handler.removeCallbacks(tickRunnable);
        handler.postDelayed(tickRunnable, 1000);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // No tick may run on a stopped service.
        handler.removeCallbacks(tickRunnable);
        super.onDestroy();
    }
}
