/*
 * Receives each remaining-seconds value from CountTimeService's countdown.
 */
package com.zennolix.service;

public interface TickListener {
    void onTick(int value);
}
