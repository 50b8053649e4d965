package jp.co.zallelia.trad.common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import java.util.List;

public class TRADNotificationReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent) {


        //Build.VERSION_CODES.JELLY_BEAN未満では処理なし
		if( Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN ){
			return;
		}

		Intent main_intent = new Intent(Intent.ACTION_MAIN);
		main_intent.addCategory(Intent.CATEGORY_LAUNCHER);
		main_intent.setClassName(context.getPackageName(), TRADMainActivity.class.getName());
		main_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		PendingIntent content_intent = PendingIntent
					.getActivity(context, 0, main_intent, PendingIntent.FLAG_CANCEL_CURRENT);



		if( Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction() ) )
		{

			List<TRADLocalNotificationData> local_cache_data = TRADLocalNotificationFunction.LoadCacheData( context );

			TRADLocalNotificationFunction.SaveCacheData( context , local_cache_data );

			for( int i = 0 ; i < local_cache_data.size() ; i++ ) {

				TRADLocalNotificationData t = local_cache_data.get(i);
				TRADLocalNotification.SetLocalNotification( context,  t.unix_time , t.primary_key,t.content_title, t.content_text );
			}
			return;
		}


		if( intent.getExtras().containsKey("TradLocalPush") ) {

			int primary_key = intent.getIntExtra("PRIMARY_KEY", 0);
			String content_title = intent.getStringExtra("CONTENT_TITLE");
			String content_text =intent.getStringExtra("CONTENT_TEXT");

			List<TRADLocalNotificationData> local_cache_data = TRADLocalNotificationFunction.LoadCacheData(context);
			for( int index = 0; index < local_cache_data.size(); index++ ) {
				if( local_cache_data.get( index ).primary_key == primary_key ){
					local_cache_data.remove( index );
					break;
				}
			}
			TRADLocalNotificationFunction.SaveCacheData( context , local_cache_data );

			int color = context.getResources().getIdentifier("notification_color", "color", context.getPackageName());
			int icon = context.getResources().getIdentifier("icon_push","drawable", context.getPackageName());
			NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification.Builder builder;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				if (manager.getNotificationChannel("default") == null) {
					NotificationChannel channel = new NotificationChannel("default","PUSH",NotificationManager.IMPORTANCE_DEFAULT);
					manager.createNotificationChannel(channel);
				}
				builder = new Notification.Builder(context,"default");
			} else {
				builder = new Notification.Builder(context);
			}
			builder.setContentTitle(content_title)
					.setContentText(content_text)
					.setAutoCancel(true)
					.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE)
					.setContentIntent(content_intent)
					.setSmallIcon(icon);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				if(color > 0) {
					builder.setColor(ContextCompat.getColor(context, color));
				}
			}

			Notification notification = builder.build();
			manager.notify(primary_key,notification);
		}
	}

}
