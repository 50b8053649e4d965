package jp.co.zallelia.trad.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TRADLocalNotificationFunction {

    public static List<TRADLocalNotificationData> LoadCacheData(Context context){

        SharedPreferences sp =context.getSharedPreferences("TRADLocalNotification", Context.MODE_PRIVATE);
		String cache_data = sp.getString("cache","");
        List<TRADLocalNotificationData> list = new ArrayList<>();

		if( "".equals( cache_data ) ){
		    return list;
        }

        try{
            JSONArray json_array = new JSONArray(cache_data);
            for(int i = 0;i < json_array.length();i++){

                TRADLocalNotificationData data = new TRADLocalNotificationData();
                JSONObject json_object = json_array.getJSONObject(i);
                data.content_text  = json_object.getString("content_text");
                data.content_title  = json_object.getString("content_title");
                data.primary_key  = json_object.getInt("primary_key");
				data.unix_time  = json_object.getLong("unix_time");
                list.add(data);
            }
        }catch(JSONException e){
            e.printStackTrace();
        }

		return list;
    }


    public static void SaveCacheData(Context context,List<TRADLocalNotificationData> list){

		JSONArray json_array = new JSONArray();
        try{
            for(int i = 0;i < list.size();i++){

                JSONObject json_object = new JSONObject();
                json_object.put("content_text" , list.get(i).content_text);
                json_object.put("content_title" , list.get(i).content_title);
                json_object.put("primary_key" , list.get(i).primary_key );
				json_object.put("unix_time" , list.get(i).unix_time );

				json_array.put(json_object);
            }
        }catch(JSONException e){
            e.printStackTrace();
        }

        SharedPreferences.Editor editor = context.getSharedPreferences("TRADLocalNotification", Context.MODE_PRIVATE).edit();
		editor.putString("cache", json_array.toString());
        editor.apply();


    }
}
