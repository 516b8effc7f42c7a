package com.zennolix.service;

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

    public TickListener getListener(){
        return  this.listener;
    }

}
