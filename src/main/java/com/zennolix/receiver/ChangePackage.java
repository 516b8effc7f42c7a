/*
 * Turns a system package broadcast into this app's own "new_package" broadcast. onReceive strips
 * the "package:" prefix from the intent's data string and passes the bare name, together with the
 * original system action, to sendPackageBroadcast.
 */
package com.zennolix.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zennolix.util.Logger;

public class ChangePackage extends BroadcastReceiver {
    public final static String actionNewPackage="new_package";
    public final static String extraActionType ="type_action_system";
    public final static String extraInstallPackage ="install_package";
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent!=null){
            // For example, the data string "package:com.example.app" becomes "com.example.app".
            String packageName = intent.getDataString().replace("package:", "");
            sendPackageBroadcast(context,intent.getAction(),packageName);
        }

    }

    public void sendPackageBroadcast(Context context,String action,String installPackage){
        Intent intent = new Intent();
        intent.setAction(ChangePackage.actionNewPackage);
        // Receivers of actionNewPackage find the original system action under extraActionType and
        // the package name under extraInstallPackage.
        intent.putExtra(ChangePackage.extraActionType,action);
        intent.putExtra(ChangePackage.extraInstallPackage,installPackage);
        context.sendBroadcast(intent);
        Logger.log("ACTIONNNNNNNNNN SEDNNNNN");
    }
}
