/*
 * Starts MainActivity whenever the broadcast arrives; the incoming intent's action and extras are
 * not read, and the started intent carries none.
 */
package cn.fenvaro.tools.soundmeter.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.fenvaro.tools.soundmeter.activity.MainActivity;

/**
 * Receives the tap on the "recording" notification (NotificationUtils) and brings the meter
 * back: a running MainActivity is moved to the front, no second copy is made.
 */
public class NotificationClickReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // An explicit intent naming the class, so it can only start this app's MainActivity.
        Intent mainIntent = new Intent(context, MainActivity.class);
        // A receiver has no task of its own, so NEW_TASK is required.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(mainIntent);
    }
}
