/*
 * Settings screen with back, upgrade check, about and a single login/logout entry. onResume labels
 * that entry from whether any User row is stored, and a click on it either deletes every stored
 * user or opens LoginActivity. The upgrade entry runs VersionTask and offers UpgradeDlg only when
 * it reports a version that is not the latest and gives a non-empty URL. A stored non-empty
 * ver_url marks the entry with a new-version label when the screen is created.
 */
package com.zenbetra.member.my;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbetra.member.MyApplication;
import com.zenbetra.member.R;
import com.zenbetra.member.dao.DaoSession;
import com.zenbetra.member.dao.User;
import com.zenbetra.member.dao.UserDao;
import com.zenbetra.member.user.LoginActivity;
import com.fenveto.util.MyLogger;
import com.fenveto.util.UpgradeDlg;
import com.fenveto.util.VersionTask;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class SettingActivity extends Activity implements View.OnClickListener{

    private static final int MSG_DLG_SHOW = 101;
    private Context mContext;
    private TextView mTitle, mExit, mVer;
    private ImageView mLeftBtn;
    private MyLogger mLog;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        mContext = this;
        mLog = MyLogger.getLogger(getLocalClassName());
        mLeftBtn = (ImageView) findViewById(R.id.top_btn_left);
        mTitle = (TextView) findViewById(R.id.top_title);
        mTitle.setText(R.string.setting);
        mLeftBtn.setOnClickListener(this);
        mExit = (TextView)findViewById(R.id.exit);
        View exitLay = findViewById(R.id.setting_exit);
        View about_lay = findViewById(R.id.setting_about_lay);
        exitLay.setOnClickListener(this);
        about_lay.setOnClickListener(this);
        View upgrade_lay = findViewById(R.id.upgrade_lay);
        mVer = (TextView)findViewById(R.id.setting_upgrade);
        upgrade_lay.setOnClickListener(this);
        // Read only in onCreate, so a URL stored while this screen is open shows only the next
        // time it is created.
        SharedPreferences preference = getSharedPreferences("zenbetra", Context.MODE_PRIVATE);
        String url = preference.getString("ver_url", "");
        if(!"".equals(url)){
            mVer.setText("新版本");
        }
    }
    
    @Override
    protected void onResume() {
        // Checked on every resume so the label is right after returning from LoginActivity.
        DaoSession daoSession = MyApplication.getDaoSession(mContext);
        UserDao userDao = daoSession.getUserDao();
        List<User> list = userDao.loadAll();
        if(list != null && list.size() > 0){
            mExit.setText(R.string.setting_exit);
        }else{
            mExit.setText(R.string.login);
        }
        
        MobclickAgent.onPageStart(getLocalClassName()); //统计页面
        MobclickAgent.onResume(this);          //统计时长
        super.onResume();
    }
    
    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd(getLocalClassName());
        MobclickAgent.onPause(this);
        super.onPause();
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.top_btn_left:
            finish();
            break;
        case R.id.upgrade_lay:
            VersionTask task = new VersionTask(this, true);
            task.setVersionListener(new VersionTask.VersionListener() {
                
                @Override
                public void onVersion(boolean isLatest, String url) {
                    // The dialog needs both a newer version and a non-empty URL; otherwise the
                    // result is ignored here.
                    if(!isLatest && !"".equals(url)){
                        UpgradeDlg upgradeDlg = new UpgradeDlg(SettingActivity.this, "1");
                        upgradeDlg.showUpgradeTS(url);
                    }
                }
            });
            task.execute();
            break;
        case R.id.setting_about_lay:
            Intent intent = new Intent(mContext, AboutActivity.class);
            startActivity(intent);
            break;
        case R.id.setting_exit:
            DaoSession daoSession = MyApplication.getDaoSession(mContext);
            UserDao userDao = daoSession.getUserDao();
            List<User> list = userDao.loadAll();
            if(list != null && list.size() > 0){
                // Logging out deletes every stored user row, and the label is set directly because
                // onResume does not run after a click.
                userDao.deleteAll();
                mExit.setText(R.string.login);
            }else{
                // With no stored user the same entry acts as login, and onResume relabels it on
                // return.
                intent = new Intent(mContext, LoginActivity.class);
                startActivity(intent);
            }
            break;
        }
    }
    
}
