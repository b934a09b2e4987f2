/*
 * On each broadcast, while locking is enabled and the lock period since the last unlock has
 * passed, inspects the top running task and decides whether to send the user back to the login
 * screen. It publishes that decision in the static goHome flag and keeps the allow-whats
 * preference in step. A watched app on top either restarts the unlock timer, when allowed, or
 * starts Login with goWhats set. Leaving for an unwatched, non-chooser app clears the allowance.
 */
package com.dradezo;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.List;

public class BlockAlarm extends BroadcastReceiver {
    public static int currentInterval=0;
    private String sChooser = "chooser"; 
    public static boolean goHome=false;
    
	@Override
	public void onReceive(Context context, Intent intent) {
		if (MyPreferences.isLockEnabled(context))
		{			
			boolean pSettings = MyPreferences.getSettingsMode(context);
			boolean pUninstall = MyPreferences.getUninstallMode(context);
    		float mins = (System.currentTimeMillis() - MyPreferences.getTimeOfLastUnlock(context)) / 60000F;
    		int cmins = MyPreferences.getLockMinutes(context);
    		// Example: with a lock period of 5 minutes and the last unlock 7.5 minutes ago, the
    		// check runs; within the period nothing happens.
    		if (mins > cmins)
    			{
    		
				ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE) ;
				List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(Integer.MAX_VALUE);
				if (tasks != null && tasks.size() > 0)
				{
					
				  String s = tasks.get(0).topActivity.getClassName();
				  Log.d("topActivity", "CURRENT Activity ::"	+ s);
				  
				    // scenarios
				    // (a) lock screen is on top - goHome = true
				    // (b) chooser (or gallery, camera, contacts) is on top - flags are kept
				    // (c) settings / uninstall is on top and that option is enabled - goHome = true
				    // (d) facebook is on top - goHome = true
				  
					String packageName = tasks.get(0).topActivity.getPackageName();
					// The lock app counts as on top when the top package equals this class's Java
					// package name, so the two must match.
					boolean lockOnTop= packageName.equals(BlockAlarm.class.getPackage().getName());
					String cname = s.toLowerCase();		    	
					// These are matched as substrings of the lowercased class name, and such apps
					// leave both the flags and the allowance as they are.
					boolean chooser=  cname.contains(sChooser) ||  cname.contains("cooliris") ||  cname.contains("gallery") ||  cname.contains("camera") ||  cname.contains("contact") ;		    
				  
					boolean whatsRunning=false;
				    if (
				    		 		(packageName.equals("com.facebook.katana") || packageName.equals("com.facebook.orca")) ||
				    				(cname.contains("com.android.packageinstaller") && pUninstall) ||
				    				(cname.contains("com.android.settings") && pSettings) ) 					
				    {				    
				    whatsRunning = true;
				    }				  
				    
				    goHome = lockOnTop || whatsRunning;				    
				    boolean allowWhats = MyPreferences.getAllowWhats(context);				    
				    if (whatsRunning)
					    {
				    	if (allowWhats) // if in whats run mode, set time back			    		
				    		MyPreferences.setTimeLastUnlock(context, System.currentTimeMillis());
				    	else if (!lockOnTop)
				    		{
				    		Intent i = new Intent(context, Login.class);
				    		i.putExtra("goWhats", true);
				    		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
				    		context.startActivity(i);
				    		}
					    }
				    else if (!lockOnTop && !chooser)
				    	{
				    		// we need to clear flags				    		
				    		if (allowWhats && cmins >= 0)
				    			{
				    				MyPreferences.setAllowWhats(context, false);		    	    		   
				    			}	
				    	}			    			
				}
		}
    	}
	}
}
