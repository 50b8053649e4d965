package jp.co.zallelia.trad.common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TRADLocalNotification {


    public static void ClearLocalNotification(){

    	List<TRADLocalNotificationData> local_cache_data = TRADLocalNotificationFunction.LoadCacheData( UnityPlayer.currentActivity );

    	//イベントはすべて破棄
    	for(int i = 0; i < local_cache_data.size(); i++ ) {
			Context context = UnityPlayer.currentActivity.getApplicationContext();
			Intent intent = new Intent(context, TRADNotificationReceiver.class);
			PendingIntent pending_intent = PendingIntent.getBroadcast(context, local_cache_data.get(i).primary_key, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			AlarmManager alarm_manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			alarm_manager.cancel(pending_intent);
			pending_intent.cancel();
    	}

		//キャッシュの削除
		TRADLocalNotificationFunction.SaveCacheData( UnityPlayer.currentActivity , new ArrayList<TRADLocalNotificationData>() );
    }


    public static void SetLocalNotification(long unix_time,int primary_key, String content_title,String content_text){
		if( Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN ){
			return;
		}

		//キャッシュに保存
		List<TRADLocalNotificationData> local_cache_data = TRADLocalNotificationFunction.LoadCacheData( UnityPlayer.currentActivity );
		TRADLocalNotificationData data = new TRADLocalNotificationData();
		data.unix_time  = unix_time;
		data.primary_key = primary_key;
		data.content_text =content_text;
		data.content_title = content_title;

		for( int i = local_cache_data.size() - 1 ; i >= 0 ; i-- ) {
			if( local_cache_data.get( i ).primary_key == primary_key ){
				local_cache_data.remove( i );
			}
		}
		local_cache_data.add(data);
		TRADLocalNotificationFunction.SaveCacheData( UnityPlayer.currentActivity , local_cache_data );

		//イベント発行
		SetLocalNotification( UnityPlayer.currentActivity, unix_time,primary_key, content_title, content_text);

	}


	public static void SetLocalNotification(Context context,long unix_time,int primary_key, String content_title,String content_text){
        Intent intent = new Intent(context, TRADNotificationReceiver.class);
        intent.putExtra("TradLocalPush", true);
		intent.putExtra("PRIMARY_KEY", primary_key);
        intent.putExtra("CONTENT_TITLE", content_title);
        intent.putExtra("CONTENT_TEXT", content_text);


        Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(unix_time);
        PendingIntent pending_intent = PendingIntent.getBroadcast(context, primary_key, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarm_manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            alarm_manager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pending_intent);
        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            alarm_manager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pending_intent);
        }else{
            alarm_manager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pending_intent);
        }
    }

}
