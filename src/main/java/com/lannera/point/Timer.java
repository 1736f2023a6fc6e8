/*
 * Runs one app-wide countdown whose state lives in static fields, with a single static Timer
 * instance holding the listener list. launch builds an Android CountDownTimer that ticks every
 * second, stores the remaining milliseconds and pushes an mm:ss string to each registered
 * delegate. When it finishes after a nonzero length, it plays the default notification sound,
 * vibrates, retitles the activity and posts a notification; finishing or calling stop both clear
 * the running flag and call onTimerStop on every delegate.
 */
package com.lannera.point;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Vibrator;

import androidx.core.app.NotificationCompat;

import com.lannera.point.util.Logging;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class Timer extends BaseFragment {


private static long currentTime = 0;
private static long thisFinalTime = 0;
private static String countDownTime = null;
private static boolean isRunning = false;
private static MainActivity mainActivity;
private static Context ctx = null;
private static CountDownTimer countDown;
private static String initialTitle;
private static String title;



private List<TimerDelegate> delegates;
private static final Timer timer = new Timer();

public Timer(){
	mainActivity = (MainActivity) getActivity();
}

public static Timer getTimer(){ return timer;}



public static void setTitle(String s){
	title = s;

}
public interface TimerDelegate{
	void onTimerUpdate(String s);
	void onTimerStop();
}

/**
 * The list is created on the first registration; adding the same delegate twice makes it get every
 * callback twice, and one removeDelegate call takes out only one copy.
 */
public static void setDelegate(TimerDelegate t){
	Timer tmr = getTimer();
	if(tmr!=null){
		if(tmr.delegates==null){
			tmr.delegates = new ArrayList<TimerDelegate>();
		}
		tmr.delegates.add(t);
	}

}

public static void removeDelegate(TimerDelegate t){
	Timer tmr = getTimer();
	if(tmr!=null){	
		if(tmr.delegates!=null && !tmr.delegates.isEmpty()){
			tmr.delegates.remove(t);
	}
    
}

}
public static String getTime(){
        return countDownTime;
	
}
/**
 * Returns null until the first tick sets countDownTime. Example: 125000 ms left gives 2 minutes
 * and 125 % 60 = 5 seconds, so "02:05"; minutes wrap at 60, so 65 minutes shows "05:00".
 */
public static String getFormattedTime(){
		if(countDownTime==null)
		return null;

			return  String.format("%02d:%02d",
					TimeUnit.MILLISECONDS.toMinutes(getTimeLeft()) % TimeUnit.HOURS.toMinutes(1),
					TimeUnit.MILLISECONDS.toSeconds(getTimeLeft()) % TimeUnit.MINUTES.toSeconds(1)
					);

}
/**
 * Each delegate gets getFormattedTime's mm:ss text, built from the currentTime that onTick stores
 * just before calling here.
 */
private static void updateDelegates(String s) {
	Timer tmr = getTimer();
	if(tmr!=null){	
	
		if(tmr.delegates!=null && !tmr.delegates.isEmpty()){
			for(TimerDelegate d: tmr.delegates){
				d.onTimerUpdate(getFormattedTime());
			}
		}
	}

}
public static long getTimeLeft(){

    return currentTime;
    

}

/**
 * l is the total length in milliseconds. context is cast to Activity in onFinish, so it has to be
 * one.
 */
public static void launch(long l,Context context){
	// create a countdown
	thisFinalTime = l;
	isRunning=true;
	ctx = context;

	countDown = new CountDownTimer(thisFinalTime,1000){

		@Override
		public void onFinish() {
		    Logging.debug("WEAR_TIMER_TEST","pause timer calls onFinish");

		    // A zero-length countdown skips the sound, vibration and notification but still ends
		    // as stopped and informs the delegates.
		    if(thisFinalTime != 0) {
                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                Ringtone r = RingtoneManager.getRingtone(context, notification);
                if (r != null) {
                    r.play();
                }

                // Vibrate device
                Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(600);
                ((Activity) context).setTitle("0 " + ((Activity) context).getString(R.string.SecondsShort));

                // show the "timer finished" notification
                int notificationId = 1111;

                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(ctx);
                Intent resultIntent = new Intent(ctx, MainActivity.class);
                resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                mBuilder.setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(context.getString(R.string.timerFinished))
                        .setTicker(context.getString(R.string.timerFinished))
                        .setAutoCancel(true)
                        .setOngoing(false)
                        .setLocalOnly(true)
                        .setContentIntent(PendingIntent.getActivity(ctx, 0, resultIntent, PendingIntent.FLAG_IMMUTABLE));
                // Get an instance of the NotificationManager service

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mBuilder.setSmallIcon(R.drawable.icon_notification);
                }
                NotificationManager mNotifyMgr =
                        (NotificationManager)
                                ctx.getSystemService(Context.NOTIFICATION_SERVICE);
                mNotifyMgr.notify(notificationId, mBuilder.build());
            }
		    isRunning =false;

            // Only a MainActivity context gets its title restored; other activities keep the "0"
            // seconds title.
            if(ctx instanceof MainActivity) {
                ((MainActivity) ctx).setCurrentTitle();
            }


            onTimerStop(getTimer());

	

			

			
		}

		

		

		@Override
		public void onTick(long milisUntilFinished) {
			
			// update currentTime
			currentTime = milisUntilFinished;
			// Whole seconds, truncated: 59500 ms left gives "59".
			countDownTime = currentTime/1000 +"";
			updateDelegates(countDownTime);
		
			
		}
		
		};
 // Passes the new timer to MainActivity before it starts, so MainActivity has the instance from
 // the first tick.
 MainActivity.setCountDownTimer(countDown);

	countDown.start();
};

/**
 * Delegates get onTimerStop even when no countdown was started. currentTime and countDownTime are
 * left as they were, so getFormattedTime keeps returning the last value shown.
 */
public static void stop(){
	if(countDown!=null){
        countDown.cancel();
    }
	if(ctx instanceof MainActivity){
		((MainActivity)ctx).setCurrentTitle();
	}
    isRunning=false;

    onTimerStop(getTimer());

}

private static void onTimerStop(Timer tmr) {
	if(tmr!=null){
		if(tmr.delegates!=null && !tmr.delegates.isEmpty()){
			for(TimerDelegate d: tmr.delegates){
				d.onTimerStop();
			}
		}
	}
}

public static boolean isRunning() {
	return isRunning;
}

private void setIsRunning(boolean b) {
	isRunning =b;
}





}
