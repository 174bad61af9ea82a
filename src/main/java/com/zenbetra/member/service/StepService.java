/*
 * Counts steps from the accelerometer while the service runs, and on shutdown adds them to a
 * single stored Sport record. onCreate starts detector registration on a worker thread and holds a
 * wake lock. startStepDetector and onDestroy are both synchronized on the service, so registration
 * and teardown cannot interleave. onDestroy writes StepDetector.CURRENT_STEP into the first stored
 * row, resets the counter, unregisters the listener and releases the wake lock.
 */
package com.zenbetra.member.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.os.PowerManager;

import com.zenbetra.member.MainActivity;
import com.zenbetra.member.MyApplication;
import com.zenbetra.member.dao.DaoSession;
import com.zenbetra.member.dao.Sport;
import com.zenbetra.member.dao.SportDao;
import com.fenveto.util.Util;

import java.util.Date;
import java.util.List;

public class StepService extends Service {
	  /**
	   * Public static flag, set true once detector setup starts and false in onDestroy.
	   */
	  public static Boolean running = false; 

	  private StepDetector stepDetector;
	  private SensorManager sensorManager;
	  // Set by onDestroy, so that a detector setup that runs after it registers nothing.
	  private boolean destroyed = false;
	  private PowerManager mPowerManager; 
	  private PowerManager.WakeLock mWakeLock; 

	  @Override
	  public IBinder onBind(Intent intent) {
	   return null;
	  }

	  @Override
	  public void onCreate() {
	   super.onCreate();
	   //启动计步监听线程
	   new Thread(new Runnable() {
	    public void run() {
	     startStepDetector();
	    }
	   }).start();
	   
	   mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
	   // This lock keeps the screen on but dim, and wakes it when acquired; onDestroy releases it.
	   mWakeLock = mPowerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK |
			   PowerManager.ACQUIRE_CAUSES_WAKEUP, "S");
	   mWakeLock.acquire();
	  }

	  /**
	   * 启动计步监听器
	   */
	  private synchronized void startStepDetector(){
	   if (destroyed) {
	    return;
	   }
	   running = true;

	   //加速度传感器
	   stepDetector = new StepDetector(this);
	   sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
	   Sensor sensor = sensorManager
	     .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	   sensorManager.registerListener(stepDetector, sensor,
	     SensorManager.SENSOR_DELAY_FASTEST);
	  }
	  
	  @Override
	  public int onStartCommand(Intent intent, int flags, int startId) {
	   return super.onStartCommand(intent, flags, startId);
	  }
	  
	  @Override
	  public synchronized void onDestroy() {
		  destroyed = true;
		  StepService.running = false;
		  // A null detector means setup never ran, so there are no steps to save and sensorManager
		  // is unset too.
		  if (stepDetector != null) {
			  DaoSession daoSession = MyApplication.getDaoSession(this);
			  SportDao sportDao = daoSession.getSportDao();
			  List<Sport> list = sportDao.loadAll();
			  if (list != null && list.size() > 0) {
				  Sport sport = list.get(0);
				  // Example: a row dated today with 1200 steps and CURRENT_STEP 300 becomes 1500;
				  // a row dated yesterday becomes 300 and is re-dated today.
				  if (!Util.isSameDate(sport.getCreateDate(), new Date())) {
					  sport.setCreateDate(new Date());
					  sport.setTotalStep(StepDetector.CURRENT_STEP);
					  sportDao.update(sport);
				  } else {
					  sport.setTotalStep(StepDetector.CURRENT_STEP + sport.getTotalStep());
					  sportDao.update(sport);
				  }
			  } else {
				  Sport sport = new Sport(null, 0, MainActivity.step_length, MainActivity.weight, new Date());
				  sport.setTotalStep(StepDetector.CURRENT_STEP);
				  sportDao.insert(sport);
			  }

			  // Cleared after saving so the same steps are not added twice.
			  StepDetector.CURRENT_STEP = 0;
			  sensorManager.unregisterListener(stepDetector);
		  }
		  
		  if (mWakeLock != null) {
				mWakeLock.release();
		  }
		  
		  super.onDestroy();
	  }
}
