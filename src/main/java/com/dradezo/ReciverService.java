package com.dradezo;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.widget.Toast;

/**
 * Keeps the screen on/off receiver and the shake detector alive while the lock service runs.
 */
public class ReciverService extends Service {
  BroadcastReceiver mReceiver = new MyScreenReciver();

  
  private SensorManager mSensorManager;
  private Sensor mAccelerometer;
  private ShakeDetector mShakeDetector;
  
  @Override
  public IBinder onBind(Intent arg0) 
  {
    return null;
  }
  
  @Override
  public void onDestroy() 
  {
	  //Me acabo de enterar que hay que liberar el sensor y que puede lanzar excepcion asi que asi nos quedamos.
	  try{
		  super.onDestroy();
		  
		  // Done inside the try because unregistering can throw. Any exception is swallowed, so
		  // teardown never crashes the service.
		  mSensorManager.unregisterListener(mShakeDetector);
		  if (mReceiver != null)
			  unregisterReceiver(mReceiver);
	  }catch(Exception e)
	  		{
		  	}
  }
    
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) 
  {
	
	IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
    filter.addAction(Intent.ACTION_SCREEN_OFF);
    // Only the first start command registers the receiver and the sensor, so repeated starts
    // do not stack registrations.
    if (mShakeDetector == null) {
      registerReceiver(mReceiver, filter);
      initSensor();
    }
    
    return super.onStartCommand(intent, flags, startId);
  }
  
  private void initSensor() 
  {
    // ShakeDetector initialization
	    mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
	    mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	    mShakeDetector = new ShakeDetector(new ShakeDetector.OnShakeListener() {
	     
	      @Override
	      public void onShake() 
	      {	  	
	    		  boolean fbWorking = MyPreferences.getAllowWhats(ReciverService.this);
	    		  int minutesLocked = MyPreferences.getLockMinutes (ReciverService.this);
	    		  // A shake only acts when the lock timeout is -1 and access is currently allowed.
	    		  // It then withdraws access.
	    		  if (minutesLocked == -1 && fbWorking) {
	    			  if (BlockAlarm.goHome) //The user minimized It, must turn to work after shaken
	    				  Utils.startHome(ReciverService.this, true);
	    			  Toast.makeText(ReciverService.this, R.string.app_name, Toast.LENGTH_SHORT).show();
	    			  MyPreferences.setAllowWhats(ReciverService.this, false);
	    			}
	      }
	    });
	    // The UI delay rate keeps shake sampling modest while the service runs.
	    mSensorManager.registerListener(mShakeDetector, mAccelerometer, SensorManager.SENSOR_DELAY_UI);
  }
}
