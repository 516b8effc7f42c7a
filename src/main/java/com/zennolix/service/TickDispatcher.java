package com.zennolix.service;

import android.content.Context;
import android.content.Intent;

/**
 * Lazy singleton holding one tick listener. Setting a listener replaces the previous one.
 */
public class TickDispatcher {

    private static TickDispatcher instance;
    private TickListener listener;

    private TickDispatcher(){}

    public static TickDispatcher getInstance(){
        // Unsynchronized, so a single instance is only guaranteed when callers share one thread.
        if (instance == null){
            instance = new TickDispatcher();
        }

        return  instance;
    }

    public void setListener(TickListener listener) {
        this.listener = listener;
    }

    /**
     * Called when a listener's screen goes away. If it is still the listener, it is cleared and the
     * countdown that would tick into it is stopped.
     */
    public void removeListener(Context context, TickListener listener) {
        if (this.listener == listener) {
            this.listener = null;
            context.stopService(new Intent(context, CountTimeService.class));
        }
    }

    public TickListener getListener(){
        return  this.listener;
    }

}
