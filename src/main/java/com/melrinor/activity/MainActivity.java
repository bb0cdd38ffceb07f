/*
 * Runs the home screen: it loads the saved language choice to pick one of two button image sets,
 * and switches and saves that choice on tap. Each resume refreshes the static ipId from
 * WifiStateReceiver and requests storage write permission, with a rationale dialog and a settings
 * prompt for permanent denial. The start button opens IjkStartActivity or StartActivity depending
 * on ipId, which ImagePagerActivity also reads to choose its player. The LogicGuest instance is
 * obtained in onCreate and released in onDestroy.
 */
package com.melrinor.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.logic.lgwifilib.LogicGuest;
import com.melrinor.R;
import com.yanzhenjie.alertdialog.AlertDialog;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;
import com.yanzhenjie.permission.SettingService;
import com.zhy.autolayout.AutoLayoutActivity;

import java.util.List;

public class MainActivity extends AutoLayoutActivity{
    
    //网络
    public static int ipId;
    //语言
    public static int languageSelect = -1;
    /**
     * Preferences file "languageInfo", whose "language" key holds 1 or 2. languageSelect mirrors
     * it and stays -1 only until onCreate loads it with a default of 1.
     */
    private SharedPreferences mPreferences;

    /**
     * Both callbacks act on request code 200, the code of the request started in onResume.
     */
    private PermissionListener listener = new PermissionListener() {

      @Override
      public void onSucceed(int requestCode, List<String> grantedPermissions) {
          // 权限申请成功回调。
          // 这里的requestCode就是申请时设置的requestCode。
          // 和onActivityResult()的requestCode一样，用来区分多个不同的请求。
          if(requestCode == 200) {
              Toast.makeText(MainActivity.this, "授权成功", Toast.LENGTH_SHORT).show();
          }
      }

      // Acts only on permissions denied with "don't ask again": the library's settings dialog is
      // built under request code 400, then execute and cancel are called on it in turn.
      @Override
      public void onFailed(int requestCode, List<String> deniedPermissions) {
          // 权限申请失败回调。
          if(requestCode == 200) {
              // 是否有不再提示并拒绝的权限。
              if(AndPermission.hasAlwaysDeniedPermission(MainActivity.this, deniedPermissions)) {
                  // 用自定义的提示语。
                  SettingService settingService = AndPermission.defineSettingDialog(MainActivity.this, 400);
                  settingService.execute();
                  settingService.cancel();
                 
              }
          }
      }
    };
    
    private ImageView mStartIv,mLanguageIv,mHelpIv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        
        // Mode 0 opens a private preferences file, and a missing "language" key reads as 1.
        mPreferences = getSharedPreferences("languageInfo", 0);
        languageSelect = mPreferences.getInt("language", 1); 
        
        initView();
        
        // A value other than 1 or 2 leaves the images set in the layout.
        if(languageSelect==1)
        {
        	mHelpIv.setImageResource(R.mipmap.help_nor);
        	mStartIv.setImageResource(R.mipmap.start_nor);
        	mLanguageIv.setImageResource(R.mipmap.switchlanen_nor);
        } else if(languageSelect==2)
        {	
        	mHelpIv.setImageResource(R.mipmap.helpc_nor);
        	mStartIv.setImageResource(R.mipmap.startc_nor);
        	mLanguageIv.setImageResource(R.mipmap.switchlanch_sel);

        }
        LogicGuest.getInstance();
    }
	
	@Override
	protected void onResume() {
		// ipId is refreshed before super.onResume each time the screen returns, so MainClick and
		// the gallery's player choice see the latest getIpAddress result.
		ipId = WifiStateReceiver.getIpAddress(this);
		super.onResume();
        // Runs on every resume, asking for storage write access under request code 200.
        AndPermission.with(this)
	             .requestCode(200)
	             .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
	             .rationale(new RationaleListener() {
	            	 
	            	// The positive button resumes the pending permission request and the negative
	            	// button cancels it.
	            	@Override
	                public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
	                    // 这里使用一个Dialog询问用户是否继续授权。
	                	AlertDialog.newBuilder(MainActivity.this)
	                            .setTitle("友好提醒")
	                            .setMessage("你已拒绝过定位权限！再次拒绝您将无法存储照片录像，请慎重选择")
	                            .setPositiveButton("再次尝试授权 ", new DialogInterface.OnClickListener() {
	                                @Override
	                                public void onClick(DialogInterface dialog, int which) {
	                                    // 如果用户继续：
	                                    rationale.resume();
	                                }
	                            })
	                            .setNegativeButton("我拒绝", new DialogInterface.OnClickListener() {
	                                @Override
	                                public void onClick(DialogInterface dialog, int which) {
	                                    // 如果用户中断：
	                                    rationale.cancel();
	                                }
	                            }).show();
	            }
	        })
	           .callback(listener)
	           .start();

	}

	private void initView()
	{
		mLanguageIv = (ImageView) findViewById(R.id.switchlang);
		mStartIv = (ImageView) findViewById(R.id.start);
		mHelpIv = (ImageView) findViewById(R.id.help);
	}
	
	/**
	 * Dispatches taps on the home buttons by view id; settings and help open unconditionally.
	 */
	public void MainClick(View view){
        switch (view.getId()) {
            case R.id.start:
            	if(ipId == 1)
            	{
            		startActivity(new Intent(this, IjkStartActivity.class));
            	} else {
                    startActivity(new Intent(this, StartActivity.class));
            		}
                break;
            case R.id.setting:
                startActivity(new Intent(this, SettingActivity.class));
                break;
            case R.id.help:
                startActivity(new Intent(this, HelpActivity.class));
                break;   
                
            case R.id.switchlang:
            // Toggles between 1 and 2, saving the new value and swapping all three button images.
            // apply updates the in-memory preferences at once, so the read on the next line
            // already returns the new value.
            if(languageSelect==1)
            {
            	mPreferences.edit().putInt("language", 2).apply();
        		languageSelect = mPreferences.getInt("language", 2); 	
        		mHelpIv.setImageResource(R.mipmap.helpc_nor);
            	mStartIv.setImageResource(R.mipmap.startc_nor);
            	mLanguageIv.setImageResource(R.mipmap.switchlanch_sel);
             } else if(languageSelect==2){
            	 mPreferences.edit().putInt("language", 1).apply();
         		 languageSelect = mPreferences.getInt("language", 1); 
                 mHelpIv.setImageResource(R.mipmap.help_nor);
            	 mStartIv.setImageResource(R.mipmap.start_nor);
            	 mLanguageIv.setImageResource(R.mipmap.switchlanen_nor);
            	}
            break;

        default:
            break;
    }
    }

	@Override
	protected void onDestroy() {
		// Releases the LogicGuest instance obtained in onCreate.
		LogicGuest.getInstance().releaseGuest();
		super.onDestroy();
	}
	
}
