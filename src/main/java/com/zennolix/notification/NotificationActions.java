/*
 * Holds the intent action strings for stopping and starting the notification.
 */
package com.zennolix.notification;

public class NotificationActions {
    public static final String ACTION_STOP_NOTIFI = "action_stop_notifi";
    public static final String ACTION_START_NOTIFI = "action_start_notifi";
}
