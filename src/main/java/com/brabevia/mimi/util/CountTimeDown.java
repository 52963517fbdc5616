/*
 * Shows a live countdown to an end time in a text view and disables a buy button once the time has
 * passed. Elapsed time lives in static fields shared by every instance, and the constructor resets
 * that shared clock. Each countDown call renders once and then starts a thread that advances the
 * clock every second and posts a message to a Handler, which redraws the text.
 */
package com.brabevia.mimi.util;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class CountTimeDown {
	
	
	private long endTime;
	/**
	 * Shared clock in milliseconds, updated under the class lock. Every instance reads it, so
	 * constructing a new instance restarts the count for all of them.
	 */
	public static long currentTime;
	private TextView tv_countTimeDown;
	private Button btn_buy;
	private Handler myHandler;
	private Thread myThread;
	/**
	 * Static stop flag; setting it to false ends the loop of every running countdown thread.
	 */
	public static Boolean tickeTime = true;
	/**
	 * elapsedRealtime at the last advance. Each thread adds only the time since the last advance
	 * made by any thread, so several threads running together do not move the clock faster than
	 * real time.
	 */
	private static long lastTick;
	private String tag;
	
	public CountTimeDown(long nowTime,long endTime, TextView tv_countTimeDown,
			Button btn_buy,String tag) {
		this.endTime = endTime;
		this.tv_countTimeDown = tv_countTimeDown;
		this.btn_buy = btn_buy;
		synchronized (CountTimeDown.class) {
			currentTime = nowTime;
			lastTick = SystemClock.elapsedRealtime();
		}
		this.tag = tag; 
	}

	public CountTimeDown() {
	}
	
	public void countDown(){
		
		if(tag.equals("2")){
			btn_buy.setVisibility(View.VISIBLE);
		}
		long theEndTime = endTime - currentTime;
		// At or past the end time, the button is disabled and no thread is started.
		if (theEndTime < 0 || theEndTime == 0) {
			btn_buy.setEnabled(false);
			btn_buy.setText("活动已结束");
			return;
		}
		if(tag.equals("2")){
			btn_buy.setVisibility(View.VISIBLE);
		}
		
		btn_buy.setEnabled(true);
		
		// Example: theEndTime of 90061000 ms splits into 1 day (86400000), 1 hour (3600000), 1
		// minute (60000) and 1 second, shown as 1天1小时1分1秒.
		long day = theEndTime / (24 * 3600 * 1000);
		long hour = (theEndTime - day * 24 * 3600 * 1000) / (3600 * 1000);
		long min = (theEndTime - day * 24 * 3600 * 1000 - hour * 3600 * 1000) / (60 * 1000);
		long second = (theEndTime - day * 24 * 3600 * 1000 - hour * 3600 * 1000 - min * 60 * 1000) / 1000;

		String cutDownTime = day + "天" + hour + "小时" + min + "分" + second + "秒";
		tv_countTimeDown.setText(cutDownTime);
		
		// The no-argument Handler binds to the calling thread's Looper, so countDown must run on a
		// thread with a looper, such as the UI thread, for the views to be updated there.
		myHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				long theEndTime = 0;

				switch (msg.what) {
				case 1:
					theEndTime = endTime - currentTime;
					break;

				}

				long day = theEndTime / (24 * 3600 * 1000);
				long hour = (theEndTime - day * 24 * 3600 * 1000) / (3600 * 1000);
				long min = (theEndTime - day * 24 * 3600 * 1000 - hour * 3600 * 1000) / (60 * 1000);
				long second = (theEndTime - day * 24 * 3600 * 1000 - hour * 3600 * 1000 - min * 60 * 1000) / 1000;

				String cutDownTime = day + "天" + hour + "小时" + min + "分" + second + "秒";

				// Exactly zero still shows all zeros; only a negative remainder shows the ended
				// state.
				if (theEndTime >= 0) {
					tv_countTimeDown.setText(cutDownTime);
				} else {
					tv_countTimeDown.setText("");
					btn_buy.setEnabled(false);
					btn_buy.setText("活动已结束");
				}
			}
		};
		myThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// advance the shared clock once a second and ask the handler to refresh the UI
				while (tickeTime && currentTime <= endTime) {
					try {
						Thread.sleep(1000);
						synchronized (CountTimeDown.class) {
							long now = SystemClock.elapsedRealtime();
							currentTime = currentTime + (now - lastTick);
							lastTick = now;
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Message msg = new Message();
					msg.what = 1;
					myHandler.sendMessage(msg);
				}
			}
		});
		myThread.start();
	}
}
