/*
 * Runs the customer main screen: four tabs in a FragmentTabHost, a login gate on start, GPS
 * service binding and a two-press exit. On create it restores the saved app mode, builds the tabs,
 * records device info and makes the dao that onStart later uses to test the server login. When the
 * application reports start source 1 or 2, onStart sends the user to the intro or login screen
 * with request code 0, and onActivityResult binds the GPS service or ends the process from their
 * result. Back presses go through exit(), whose flag MyHandler clears two seconds later.
 */
package com.ralledor.android56.cust;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ralledor.android56.MyContext;
import com.ralledor.android56.base.LoginActivity;
import com.ralledor.android56.dao.BasicDao;
import com.ralledor.android56.service.BasicGPService;
import com.ralledor.android56.service.GPService;
import com.ralledor.android56.util.DatetimeHelper;

import java.util.Date;

public class MainActivity extends FragmentActivity {

    private String TAG = "MainActivity";
    
    /**
     * Static, so it is shared by every instance and outlives the activity; onActivityResult reads
     * the current tab tag from it.
     */
    private static FragmentTabHost mainTabHost = null;

    private LayoutInflater layoutInflater = null;

    protected BasicDao dao;

    /**
     * Set by the first back press and cleared by MyHandler on EXIT_PR, so a second press only
     * exits within that window.
     */
    private boolean isExit = false;

    private static final int EXIT_PR = 31;

    private int timerCount = 0;

    private GPService gpsService;

    // 是否绑定GPS服务
    private boolean gpsBound = false;

    private MyHandler myHandler;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ems_activity_main);

        Log.i(TAG,"Cust--MainActivity");

        layoutInflater = LayoutInflater.from(this);

        mainTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        mainTabHost.setup(this, getSupportFragmentManager(), R.id.flContent);

        // 从备份配置文件获取设定的应用模式(用户上次登录的应用)，然后根据应用模式确定主界面的tab页
        int appMode = MyContext.prefs(this).getInt("APP_MODE",
                MyContext.APP_MODE);
        // A saved APP_MODE wins over the default in MyContext, and the static default is then
        // overwritten so other code sees the restored mode.
        MyContext.APP_MODE = appMode;
        initMainTab(appMode);

        // obtain device info
        initDeviceInfo();

        // The handler must exist before the dao that receives it, and the dao must exist before
        // onStart calls isLoginServer.
        myHandler = new MyHandler();
        dao = new BasicDao(this, myHandler);

        // 允许联网访问
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);
    }

    @Override
    protected void onStart() {
        super.onStart();

        Log.i(TAG, ">>>onStart");

        MainApplication ma = (MainApplication) getApplication();
        // Records only the first activity name; later starts leave an existing name untouched.
        if (ma.getPrevActivityName() == null) {
            String aname = this.getClass().getName();
            ma.setPrevAtivityName(aname);
        }

        // 应用启动或退出后返回时，检查是否需要显示说明或重新登录
        int from = ma.getStartFrom();
        // Only start sources 1 and 2 trigger the checks; any other value skips them and leaves
        // last_enter_time unchanged.
        if(from == 1 || from == 2){
            SharedPreferences prefs = getSharedPreferences("android56", MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // is_first_enter defaults to true, so a fresh install shows WhatsNewActivity first;
            // each branch launches with request code 0 so the result is handled in
            // onActivityResult.
            if (prefs.getBoolean("is_first_enter", true)) {
                // 是否第一次进入系统，提示程序使用说明
                Intent it = new Intent(this, WhatsNewActivity.class);
                startActivityForResult(it, 0);
            }else if(prefs.getString("username", null) == null){
                // 用户信息为空，跳转到登录界面
                Intent it = new Intent(this, LoginActivity.class);
                startActivityForResult(it, 0);
            }else{
                // 判断是否已经登录
                Date lastLoginTime = DatetimeHelper.DateOfString(prefs.getString("last_login_time", null));
                DatetimeHelper.GetTimeDiff(new Date(), lastLoginTime, 3);
                // The server login is checked only when the intro has been seen and a username is
                // stored.
                if(!dao.isLoginServer("MainActivity")){
                    // 未登录，则跳转到登录界面
                    Intent it = new Intent(this, LoginActivity.class);
                    startActivityForResult(it, 0);
                }
            }

            // 本次登录时间
            String strTime = DatetimeHelper.FormatDatetime(new Date());
            // Written on every qualifying start, whether or not a screen was launched.
            editor.putString("last_enter_time", strTime);
            editor.commit();

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        Log.i(TAG, ">>>onActivityResult");
        // Request codes 0 and 2 belong to the intro and login flow: result 2 binds services and
        // result 3 ends the process. Other codes go to the current tab's fragment, found by its
        // tag, which is the tab's label string, unless they carry a fragment's index in their upper
        // 16 bits: super has already delivered those to the fragment that asked.
        if (requestCode == 0 || requestCode == 2) {
            // 绑定服务
            if (resultCode == 2) {
                bindServices();
            }else if(resultCode == 3){
                // 退出应用
                this.finish();
                // finish() alone would leave the process alive; System.exit(0) ends it right
                // after.
                System.exit(0);
            }
        }else if ((requestCode >> 16) == 0) {
            FragmentManager fm = this.getSupportFragmentManager();
            String curTabTag = mainTabHost.getCurrentTabTag();
            Fragment f = fm.findFragmentByTag(curTabTag);
            f.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onDestroy() {
        if (gpsBound) {
            // Unbinding only when gpsBound is set avoids an IllegalArgumentException. The flag is
            // set once bindService succeeds; the binding lasts until unbound, even if the service
            // dies.
            unbindService(gpsConn);
        }
        // The toast shows on every destroy, bound or not.
        Toast.makeText(this, "unbind gps service!", Toast.LENGTH_SHORT).show();
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
    
    /**
     * Adds the four tabs in display order; each spec's tag is its label string, and
     * FragmentTabHost creates the fragment class when its tab is first shown.
     */
    private void initMainTab(int mode) {
	    View indicator = getIndicatorView(
	            getString(R.string.cust_main_tab_first_text),
	            R.layout.cust_main_tab_first);
	    mainTabHost.addTab(
	            mainTabHost.newTabSpec(getString(R.string.cust_main_tab_first_text))
	                    .setIndicator(indicator), CustTabFragmentFirst.class, null);

	    indicator = getIndicatorView(getString(R.string.cust_main_tab_message_text),
	            R.layout.cust_main_tab_message);
	    mainTabHost.addTab(
	            mainTabHost.newTabSpec(getString(R.string.cust_main_tab_message_text))
	                    .setIndicator(indicator), CustTabFragmentMessage.class, null);

	    indicator = getIndicatorView(getString(R.string.cust_main_tab_my_text),
	            R.layout.cust_main_tab_my);
	    mainTabHost.addTab(
	            mainTabHost.newTabSpec(getString(R.string.cust_main_tab_my_text))
	                    .setIndicator(indicator), CustTabFragmentMy.class, null);

	    indicator = getIndicatorView(getString(R.string.cust_main_tab_more_text),
	            R.layout.lb_main_tab_more);
	    mainTabHost.addTab(
	            mainTabHost.newTabSpec(getString(R.string.cust_main_tab_more_text))
	                    .setIndicator(indicator), CustTabFragmentMore.class, null);

    }

    private View getIndicatorView(String name, int layoutId) {
        // Inflated without a parent so the tab host can attach the indicator; the layout must
        // contain a TextView with id tabText.
        View v = layoutInflater.inflate(layoutId, null);
        TextView tv = (TextView) v.findViewById(R.id.tabText);
        tv.setText(name);
        return v;
    }

    /**
     * 绑定服务
     */
    private void bindServices() {
        // 绑定GPS服务
        Intent gpsIntent = new Intent(this, BasicGPService.class);

        // BIND_AUTO_CREATE starts the service if it is not running. gpsService is filled only
        // later, when onServiceConnected fires.
        gpsBound = bindService(gpsIntent, gpsConn, Context.BIND_AUTO_CREATE);
    }

    private ServiceConnection gpsConn = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast assumes the bound service returns a GPService.GPSBinder; any other binder
            // throws ClassCastException.
            gpsService = ((GPService.GPSBinder) service).getService();
            gpsBound = true;
        }

        public void onServiceDisconnected(ComponentName name) {
            // gpsBound is left set here, so onDestroy still unbinds.
            gpsService = null;
        }

    };

    /**
     * Obtain device info and initial context parameter
     */
    @SuppressWarnings("deprecation")
    protected void initDeviceInfo() {
        TelephonyManager phoneMgr = (TelephonyManager) this
                .getSystemService(Context.TELEPHONY_SERVICE);

        MyContext.obj().setPhoneMgr(phoneMgr);

        String telNo = phoneMgr.getLine1Number();
        String devNo = MyContext.obj().getDeviceNo(this);
        String imeiNo = phoneMgr.getDeviceId();

        String device_model = android.os.Build.MODEL;
        int sdkInt = android.os.Build.VERSION.SDK_INT;
        String sdk = android.os.Build.VERSION.SDK;
        String release = android.os.Build.VERSION.RELEASE;

        // The first two model names must match case-sensitively and the last two ignore case; when
        // none matches, type 2 is set only for the SP_TILCHINA provider name, and otherwise the
        // device type is left as it was.
        if ("my_android".equals(device_model) || "A4".equals(device_model) || "kingberry".equalsIgnoreCase(device_model)
                || "Android TD".equalsIgnoreCase(device_model)) {
            MyContext.obj().setDeviceType(1);
        } else if (MyContext.SP_TILCHINA.equals(MyContext.obj().getSpName())) {
            MyContext.obj().setDeviceType(2);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
         //这里重写返回键
        if(keyCode == KeyEvent.KEYCODE_BACK){ 
                // Back never reaches super, so the default handling that would finish the activity
                // is skipped and exit() decides instead.
                exit(); 
            return false;
        }
         return super.onKeyDown(keyCode, event);
    }

    private void exit() {
        // For example, a press at 0 s sets the flag and schedules EXIT_PR for 2 s; a second press
        // at 1.5 s exits, while one at 2.5 s finds the flag cleared and shows the toast again.
        if (!isExit) {
            isExit = true;
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            myHandler.sendEmptyMessageDelayed(EXIT_PR, 2000);
        } else {
            this.finish();
            MyContext.obj().destroy();
            System.exit(0);
        }
    }

    /**
     * Created on the main thread in onCreate, so it runs on that thread's looper; only EXIT_PR is
     * acted on, and any other what value, including any the dao sends, is ignored.
     */
    public class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
            case EXIT_PR:
                isExit = false;
                break;
            default:
                break;
            }
        }

    }

}
