/*
 * Builds the "more" tab: it shows the installed version, opens the about screen, and checks the
 * version file at MyContext.VERSION_XMLFILE_URL through VersionUpdate. The check runs once when
 * the view is created and again on each tap of the update row; only the first run passes the
 * fragment's handler, so only its result can restyle the update label. The handler also reacts to
 * codes 403 and 406 by closing any progress dialog and toasting, and to 507 by saving a newly
 * chosen app mode.
 */
package com.ralledor.android56.cust;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralledor.android56.MyContext;
import com.ralledor.android56.util.VersionUpdate;

import java.util.Map;

public class CustTabFragmentMore extends Fragment {

    private LinearLayout llAboutUs;

    private LinearLayout llCheckUpdate;

    private TextView tvCheckUpdate;

    private TextView tvLastVersion;

    private ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.cust_main_fragment_more, container,
                false);

        llAboutUs = (LinearLayout) layout.findViewById(R.id.ll_about);
        llCheckUpdate = (LinearLayout) layout.findViewById(R.id.ll_check_update);
        tvCheckUpdate = (TextView) layout.findViewById(R.id.tv_check_update);
        tvLastVersion = (TextView) layout.findViewById(R.id.tv_last_version);
        tvLastVersion.setText(MyContext.APP_VERSION);
        
        initListeners();
        // Runs after the views are found, because the handler may later write to tvCheckUpdate.
        checkUpdate(1);
        return layout;
    }

    private void initListeners() {
        OnClickListener aboutUsClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AboutUsActivity.class);
                CustTabFragmentMore.this.startActivity(intent);
            }
        };
        llAboutUs.setOnClickListener(aboutUsClickListener);
        
        OnClickListener checkUpdateClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                checkUpdate(0);
            }
        };
        llCheckUpdate.setOnClickListener(checkUpdateClickListener);
    }

    /**
     * 检查版本更新
     */
    public void checkUpdate(int mode) {
        // 打开网络访问权限
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        // permitAll lifts StrictMode's thread checks on the calling main thread, so network access
        // during the check is not rejected; the policy stays in effect for that thread afterwards.
        StrictMode.setThreadPolicy(policy);

        VersionUpdate updateManager = new VersionUpdate(getActivity(),
                MyContext.VERSION_XMLFILE_URL, null);
        // Mode 1 passes the handler so results come back to this fragment; any other mode, such as
        // 0 from the row tap, passes null instead.
        if(mode == 1){
            updateManager.checkUpdate(handler);
        }else{
            updateManager.checkUpdate(null);
        }
    }

    /**
     * Bound to the main looper, so its UI updates run on the UI thread whichever thread sends the
     * message.
     */
    final Handler handler = new Handler(Looper.getMainLooper()) {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();

            switch (msg.what) {
            case 403:
            case 406:
                if(progressDialog != null && progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                Toast.makeText(getActivity(), msg.obj.toString(), Toast.LENGTH_LONG).show();
                break;
            case 407:
                // Only a message whose arg1 is 0x100 and whose map is non-null is used; the map's
                // version string must parse as an int or Integer.valueOf throws.
                if(msg.arg1 == 0x100){
                    Map<String, String> m = (Map<String, String>) msg.obj;
                    if(m != null){
                        int newVersion = Integer.valueOf(m.get("version"));
                        int versionCode = 0;
                        try {
                            versionCode = getActivity().getPackageManager()
                                    .getPackageInfo(getActivity().getPackageName(), 0).versionCode;
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        // If the package lookup fails, versionCode stays 0, so any positive remote
                        // version counts as newer; for example remote 12 against installed 11
                        // turns the label red, while 11 against 11 restores the normal text and
                        // color.
                        if(newVersion > versionCode){
                            tvCheckUpdate.setText("有新版本可以升级！");
                            tvCheckUpdate.setTextColor(Color.rgb(255, 0, 0));
                        }else{
                            tvCheckUpdate.setText("检查版本升级");
                            tvCheckUpdate.setTextColor(getActivity().getResources().getColor(R.color.standard_editbox_label));
                        }
                    }
                }
                break;
            case 507:
                // selectedValue must hold an integer of at least 3, since APP_NAMES is indexed
                // from 3: mode 3 maps to APP_NAMES[0] and mode 4 to APP_NAMES[1]; a value outside
                // that range throws.
                int appMode = Integer.valueOf(bundle.getString("selectedValue"));

                // 记录用户切换的应用，再次进入自动登录到该应用
                SharedPreferences.Editor prefEditor = MyContext.prefs(getActivity()).edit();
                prefEditor.putInt("APP_MODE", appMode);
                prefEditor.commit();

                String appName = MyContext.APP_NAMES[appMode - 3];

                Toast.makeText(getActivity(),
                        "已切换到应用【" + appName + "】，需重新登录才能生效！", Toast.LENGTH_LONG).show();
                break;
            }
        }
    };
}
