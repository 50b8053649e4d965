package jp.co.zallelia.trad.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import com.unity3d.player.UnityPlayer;

/**
 * TRAD Runtime Permission Controller.
 */
public class TRADRuntimePermissionController 
{
	// Members.
	/**
	 * Permission identifier.
	 */
	private static String mPermissionName = "";
	/**
	 * Sending message target object name.
	 */
	private static String mGameObjectName = "";

	
	// states
	/**
	 * Request Result.
	 */
	private static final int IS_OK = 0;			//	許可されている
	private static final int IS_NO = 1;			//	許可されていない
	private static final int IS_NOT_DIALOG = 2;	//	もう訊かない状態
	
	
	/**
	 * Check permission. 許可されていれば1、そうでなければ0を返す
	 */
	public static int IsPermission( String permissionName )
	{
		//	ランタイムパーミッションがない場合は常に1を返す
		if( Build.VERSION.SDK_INT <  Build.VERSION_CODES.M )
		{
			return 1;
		}
		//	許可済みかの確認
		else if( UnityPlayer.currentActivity.checkSelfPermission( permissionName ) == PackageManager.PERMISSION_GRANTED ) 
		{
			return 1;
		}
		return 0;
	}


	
	//---------------------------------------------[ パーミッションダイアログの表示・結果処理関連 ]------------------------------------------------------
	/**
	 * パーミッション付与の結果を送信する.
	 */
	private static void SendMessage( int state )
	{
		UnityPlayer.UnitySendMessage( mGameObjectName , "OnRequestPermissionsResult" , state + "" );
	}
	
	
	/**
	 * Show Permission Dialog.
	 */
	public static void ShowPermissionDialog(String permission_name,String gameobject_name)
	{
		mPermissionName = permission_name;
		mGameObjectName = gameobject_name;
		
		//	ランタイムパーミッションがない場合は常にOKを返す
		if( Build.VERSION.SDK_INT <  Build.VERSION_CODES.M )
		{
			SendMessage( IS_OK );
			return;
		}
		//	許可済みかの確認
		if( UnityPlayer.currentActivity.checkSelfPermission( permission_name ) == PackageManager.PERMISSION_GRANTED ) 
		{
			SendMessage( IS_OK );
			return;
		}
		
		//	ダイアログを表示していいか確認する (次回表示しない場合はfalse)
		boolean is_require_check = UnityPlayer.currentActivity.shouldShowRequestPermissionRationale( permission_name );
		
		//	拒否のステータスが確認できないので独自に保持する (ダイアログ表示状態)
		//	0：確認前, 1 : dialog表示後
		if( !is_require_check )
		{
			SharedPreferences data = UnityPlayer.currentActivity.getSharedPreferences( "Permission" , Context.MODE_PRIVATE );
			int state = data.getInt( permission_name , 0 );
			//	まだ来たことがない
			if( state == 0 )
			{
				SharedPreferences.Editor editor = data.edit();
				editor.putInt( permission_name , 1 );
				editor.apply();
				//	許可されていないのでダイアログを表示
				UnityPlayer.currentActivity.requestPermissions( new String[ ] { permission_name } , TRADMainActivity.RuntimePermissionRequestCode );
			}
			else
			{
				//	もう表示しない状態
				SendMessage( IS_NOT_DIALOG );
			}
		}
		else
		{
			//	許可されていないのでダイアログを表示
			UnityPlayer.currentActivity.requestPermissions( new String[ ] { permission_name } , TRADMainActivity.RuntimePermissionRequestCode );
		}
	}
	
	/**
	 * パーミッションダイアログの結果をアプリケーションで保持する為に呼ばれる(TRADMainから呼ばれる)
	 * @param requestCode
	 * @param permissions
	 * @param grantResults
	 */
	public static void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults ) {

		//	ランタイムパーミッションがない場合は常にOKを返す
		if( Build.VERSION.SDK_INT <  Build.VERSION_CODES.M )
		{
			SendMessage( IS_OK );
			return;
		}
		
		//	自分の送ったパーミッションのみ処理する
		if( requestCode == TRADMainActivity.RuntimePermissionRequestCode ) 
		{
			//	結果が空の場合は拒否扱い
			if( grantResults.length <= 0 ) 
			{
				SendMessage( IS_NO );
			}
			else
			{
				//	許可された場合
				if( grantResults[ 0 ] == PackageManager.PERMISSION_GRANTED ) 
				{
					 SendMessage( IS_OK);
				}
				//	拒否された場合
				else 
				{
					//	次回以降も表示しない場合はfalse
					boolean is_require_check = UnityPlayer.currentActivity.shouldShowRequestPermissionRationale( permissions[ 0 ] );
					if( !is_require_check )
					{
						SendMessage( IS_NOT_DIALOG );
					}
					else
					{
						SendMessage( IS_NO );
					}
				}
			}
		}
	}
	

}
