/*
 * Settings screen that shows the app version, reflects and changes the order push preference, and
 * links to the profile, authentication, password, about and logout screens. At start the
 * "order_send" preference sets the two check boxes. Toggling the order box posts the new choice to
 * the server, and "1" or "2" is saved only after a successful reply. The password change is
 * started for a result, and a logout result from it is passed on to this page's caller.
 */
package com.lorlania.meifeng.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lorlania.meifeng.R;
import com.lorlania.meifeng.base.DebugInterface;
import com.lorlania.meifeng.base.MyBaseActivity;
import com.lorlania.meifeng.base.MyUrl;
import com.lorlania.meifeng.dialog.ExitDilog;
import com.lorlania.meifeng.interfaces.CallBackJSON;
import com.lorlania.meifeng.utils.PreferenceUtil;
import com.lorlania.meifeng.utils.StringTools;

import java.util.HashMap;

import org.json.JSONObject;

public class SettingActivity extends MyBaseActivity {
    private TextView version_num;
    private CheckBox cb_setting_system_push;
    private CheckBox  order_push;
    private DebugInterface di;
    private ExitDilog exitDilog;

    /**
     * Filled from the package manager in initUI and read for versionName right after.
     */
    PackageInfo pi = null;
    PackageManager manager;

    @Override
    public void initUI() {
        setMyTitle("设置");
        version_num = viewId(R.id.cb_setting_version_num);
        cb_setting_system_push = viewId(R.id.cb_setting_system_push);
        di = new DebugInterface(aq, this);
        manager = this.getPackageManager();

        try {
            // Flag 0 asks for the basic package info, which is enough for versionName.
            pi = manager.getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        version_num.setText(pi.versionName);

        order_push = viewId(R.id.cb_setting_order_remind_push);
        // Only the stored value "1" checks the boxes; "2", an empty value or any other value
        // leaves both unchecked.
        if (PreferenceUtil.getStringValue(this, "order_send").equals("1"))
        {
            order_push.setChecked(true);
            // The system push box mirrors the same preference but has no listener here, so
            // toggling it sends nothing.
            cb_setting_system_push.setChecked(true);
        }else
        {
            order_push.setChecked(false);
            cb_setting_system_push.setChecked(false);
        }
        // Built once here and only shown when logout is tapped.
        exitDilog = new ExitDilog(this);
    }

    @Override
    public void regUIEvent() {
        clickView(R.id.rl_setting_modify_data, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity(ModifyDataActivity.class);
            }
        });

        clickView(R.id.rl_setting_modify_authentication, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity(ModifyAuthenticationActivity.class);
            }
        });

        clickView(R.id.rl_setting_modify_passwords, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code IN_SETTING is matched in onActivityResult.
                startActivityForResult(new Intent(SettingActivity.this, ForgetPasswordsActivity.class)
                        .putExtra("title_type", "1"), StringTools.IN_SETTING);
            }
        });

        clickView(R.id.tv_setting_about_us, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity(new Intent(SettingActivity.this, WebViewActivity.class)
                        .putExtra("title", "关于我们")
                        .putExtra("url", "http://shop.example/index.php/Home/About/about_us.html"));
            }
        });

        clickView(R.id.fb_setting_logout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDilog.show();
            }
        });

        // Fires on every checked change, and each change is a separate server request with its own
        // progress dialog.
        order_push.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                {
                    OrderRemind(1,"正在打开订单推送提醒...");
                }else
                {
                    OrderRemind(2,"正在关闭订单推送提醒...");
                }
            }
        });
    }

    @Override
    public int getLayout() {
        return R.layout.activity_setting;
    }

    @Override
    public void updateUI(Message msg) {
    }

    /**
     * type 1 turns order push reminders on and 2 turns them off; progressText is the progress dialog text.
     */
    private void OrderRemind(final int type,String progressText) {
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("token", aq.getString("token"));
        // type goes into the map as an Integer, 1 or 2.
        hashMap.put("type", type);
        di.getBackstageData(hashMap, getProgessDialog(progressText, true), MyUrl.OrderRemind(),
                new CallBackJSON() {

                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        // The saved value follows the type: 1 stores "1" and anything else stores
                        // "2", which the next initUI reads back as unchecked.
                        if (type==1)
                        {
                            PreferenceUtil.setStringValue(SettingActivity.this,"order_send","1");
                        }else
                        {
                            PreferenceUtil.setStringValue(SettingActivity.this,"order_send","2");
                        }
                        toastShort(jsonObject.optString("msg"));
                    }

                    @Override
                    public void onFailure(JSONObject jsonObject) {
                        // On failure the preference is left as it was, while the check box keeps
                        // the state the user set.
                        toastShort(jsonObject.optString("msg"));
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result of OUT_LODIN from the password screen (request IN_SETTING) closes settings and
        // passes OUT_LODIN on to this page's caller.
        if (StringTools.IN_SETTING==requestCode && StringTools.OUT_LODIN==resultCode)
        {
            setResult(StringTools.OUT_LODIN);
            finish();
        }
    }
}
