package jp.co.zallelia.trad.common;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.Toast;

import com.google.firebase.MessagingUnityPlayerActivity;
import com.platinmods.pm.PMLauncher;
import com.unity3d.player.UnityPlayer;

/**
 * TRAD メインActivity
 */
public class TRADMainActivity extends MessagingUnityPlayerActivity
{
	/**
	 * BackKey押下時のMonoBehaviour
	 */
	private static String KeyDownObjectName = "";
	public static final int RuntimePermissionRequestCode = 100;

	/**
	 * BackKey押下時のメッセージを受け取るMonoBehaviour
	 * @param gameobjname : この関数を含むMonoBehaviour
	 */
	public static void InitBackKey( String gameobjname )
	{
		KeyDownObjectName = gameobjname;
	}


	/**
	 * TRAD用の処理を追加したunity:AlertDialog
	 * @param message
	 * @param ok_message
	 * @param gameobjname
	 */
	public static void ShowAlertDialog( String message , String ok_message , final String gameobjname )
	{
		AlertDialog alert =  new AlertDialog.Builder( UnityPlayer.currentActivity )
				.setMessage( message )
				.setPositiveButton( ok_message , new DialogInterface.OnClickListener(){
					public void onClick( DialogInterface dialog , int whichbutton )
					{
						UnityPlayer.UnitySendMessage( gameobjname , "OnAllertAction" , "1" );
					}
				})
				.setOnKeyListener( new DialogInterface.OnKeyListener(){
					@Override
					public boolean onKey( DialogInterface dialog , int keyCode , KeyEvent event )
					{
						if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP ) {
							UnityPlayer.UnitySendMessage( gameobjname , "OnAllertAction" , "1" );
						}
						return false;
					}
				})
				.create();
		alert.setCanceledOnTouchOutside(false);
		alert.show();
	}


	/**
	 * アプリケーション設定へ遷移
 	 */
	public static void ShowApplicationSetting()
	{
		Intent intent = new Intent();
		intent.setAction( Settings.ACTION_APPLICATION_DETAILS_SETTINGS );
		Uri uri = Uri.fromParts( "package" , UnityPlayer.currentActivity.getPackageName() , null );
		intent.setData( uri );
		UnityPlayer.currentActivity.startActivity( intent );
	}


	//------------------------------------------- [ライフサイクル] ---------------------------------------------


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		PMLauncher.init(this);
    String modMessage = "modded by ModAuthor \nwww.modsite.example - Gamehacks & more!" ;

    Toast.makeText(this, modMessage, Toast.LENGTH_LONG).show();
    Toast.makeText(this, modMessage, Toast.LENGTH_LONG).show();
    Toast.makeText(this, modMessage, Toast.LENGTH_LONG).show();
    Toast.makeText(this, modMessage, Toast.LENGTH_LONG).show();
    Toast.makeText(this, modMessage, Toast.LENGTH_LONG).show();

		super.onCreate( savedInstanceState );
	}


	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		android.os.Process.killProcess( android.os.Process.myPid() );
	}


	/**
	 * BackKey 押下を無効にするためUnityにメッセージを送信
	 * @param keyCode :
	 * @param event :
	 */
	@Override
	public boolean onKeyDown( int keyCode , KeyEvent event )
	{
		if( keyCode == KeyEvent.KEYCODE_BACK)
		{
			if( !"".equals( KeyDownObjectName ) )
			{
				UnityPlayer.UnitySendMessage( KeyDownObjectName , "OnKeyBack" , "" );
				return false;
			}
			else
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * パーミッション要求の結果を権限コントローラへ渡す
	 * @param requestCode
	 * @param permissions
	 * @param grantResults
	 */
	@Override
	public void onRequestPermissionsResult( int requestCode, String[] permissions, int[ ] grantResults ) {
		TRADRuntimePermissionController.onRequestPermissionsResult( requestCode , permissions , grantResults );
	}

}
