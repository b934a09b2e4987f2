/*
 * Handles boot, app-update and unlock broadcasts. On boot or update it calls Utils.setAlarm and
 * lets Utils.startStopServiceIfNeed decide from the lock setting and the real screen state. On
 * unlock, with locking enabled and a minute limit of zero or more, it revokes the allowance once
 * the time since the last unlock exceeds the limit.
 */
package com.dradezo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

public class MyReciver extends BroadcastReceiver 
{
	@Override
	public void onReceive(Context ctx, Intent intent) 
	{

		//lock enabled?
		boolean locked = MyPreferences.isLockEnabled(ctx);
		 
		if(Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())
		     || Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction()))
		
			{	Utils.setAlarm(ctx, false);
		
				//evaluamos si el servicio debería haberse iniciado
				PowerManager  powerManager = (PowerManager) ctx.getSystemService( Context.POWER_SERVICE );
				Utils.startStopServiceIfNeed(ctx, locked, powerManager.isScreenOn());
			}
		
		if(Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
			int cMin = MyPreferences.getLockMinutes(ctx);		
			if (locked && cMin > -1){
				 // Elapsed milliseconds over 60000 give fractional minutes, e.g. 150000 ms gives
				 // 2.5, which exceeds a limit of 2.
				 float mins = (System.currentTimeMillis() - MyPreferences.getTimeOfLastUnlock(ctx)) / (1000.0f * 60);
				   
				   if(mins > cMin)
					      MyPreferences.setAllowWhats(ctx, false);
				   }
				

				// Runs on every unlock, even when the time check was skipped, with the screen
				// taken as on.
				Utils.startStopServiceIfNeed(ctx, locked, true);
				
				if(BlockAlarm.goHome && locked) //if it was minimized, turn to work
					Utils.startHome(ctx, true);
		}
		
	}
		
	}
