/*
 * On screen changes, applies the same time-limit check as unlocking and brings up home when
 * BlockAlarm.goHome is set, even if locking is off. It then passes the screen state to
 * Utils.startStopServiceIfNeed.
 */
package com.dradezo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyScreenReciver extends BroadcastReceiver {
	@Override
	public void onReceive(Context ctx, Intent intent) {
		boolean locked = MyPreferences.isLockEnabled(ctx);
		// Any action other than screen-on counts as screen off.
		boolean sON = intent.getAction().equals(Intent.ACTION_SCREEN_ON);
		int cMin = MyPreferences.getLockMinutes(ctx);		
		
		if (locked && cMin > -1){
			 float mins = (System.currentTimeMillis() - MyPreferences.getTimeOfLastUnlock(ctx)) / (1000.0f * 60);
			   
			   if(mins > cMin)
				      MyPreferences.setAllowWhats(ctx, false);
			   }
			
		 if(BlockAlarm.goHome) //it was minimized, turn to work
				Utils.startHome(ctx, true);
		
		Utils.startStopServiceIfNeed(ctx, locked, sON);
	}
}
