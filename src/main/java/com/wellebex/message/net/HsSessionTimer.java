/*
 * Provides a process-wide periodic tick. One daemon Timer runs a task that calls every registered
 * callback and then schedules the next run at the next wall-clock multiple of S_TIME milliseconds.
 * Callbacks join through regester and leave through remove, and the list is guarded by its own
 * monitor.
 */
package com.wellebex.message.net;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

final class HsSessionTimer {
	private HsSessionTimer(){
		
	}
	/**
	 * 定义定时器的处理回调
	 */
	public interface ITimerCallback{
		void onTimer();
	}
	
	public static int S_TIME=1200; //默认1200ms
	/**
	 * 定义最基本的定时器handler
	 */
	static class HsTimeTask extends TimerTask{
	

		@Override
		public void run() {
			onTimer();
			long timeMs = System.currentTimeMillis();
			// With S_TIME 1200 and a time whose remainder is 500, the delay is 700. An exact
			// multiple gives a full 1200.
			long delayMs = S_TIME - timeMs%S_TIME;
			sTimer.schedule(new HsTimeTask(), delayMs);
		}
		
	}
	
	private static Timer sTimer = new Timer("h5sdk_timer",true);
	private static ArrayList<ITimerCallback> S_Callbacks = new ArrayList<ITimerCallback>();
	static{
		//开启定时器,处理回调
		sTimer.schedule(new HsTimeTask(), 0L);
	}
	
	/**
	 * 处理所有定时器回调
	 */
	private static void onTimer(){
		synchronized (S_Callbacks) {
			// A copy is iterated, and each callback's exception is caught, so one failure neither
			// stops the rest nor kills the timer thread. regester and remove wait for the tick to
			// finish because the lock is held.
			for(ITimerCallback callback : new ArrayList<ITimerCallback>(S_Callbacks)){
				try{
					callback.onTimer();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 注册
	 * @param callback
	 */
	public static void regester(ITimerCallback callback){
		if(null != callback){
			synchronized (S_Callbacks) {
				if(!S_Callbacks.contains(callback)){
					S_Callbacks.add(callback);
				}
			}
		}
	}
	
	/**
	 * 删除
	 * @param callback
	 */
	public static void remove(ITimerCallback callback){
		if(null != callback){
			synchronized (S_Callbacks) {
				if(S_Callbacks.contains(callback)){
					S_Callbacks.remove(callback);
				}
			}
		}
	}
}
