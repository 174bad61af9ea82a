/*
 * Runs the sign-in screen, which offers a phone/password login and a WeChat OAuth login. Both
 * paths end the same way: the locally stored User record is replaced with the one the server
 * returns. The password path goes from onClick to LoginTask, which posts the credentials off the
 * main thread and handles the reply in onPostExecute. The WeChat path sends an auth request
 * through the SDK and then waits for a local broadcast. LoginReceiver stores the returned code in
 * mCode and posts MSG_WX_LOGIN_OK, so mHandler starts WxLoginTask, which chains getAccessToken,
 * getUserInfo and wxLogin(String) in the background.
 */
package com.zenbetra.member.user;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zenbetra.member.MyApplication;
import com.zenbetra.member.R;
import com.zenbetra.member.StartActivity;
import com.zenbetra.member.dao.DaoSession;
import com.zenbetra.member.dao.User;
import com.zenbetra.member.dao.UserDao;
import com.zenbetra.member.msg.ResultMessage;
import com.zenbetra.member.msg.WeiXinLoginInfoRequest;
import com.fenveto.util.HttpUtil;
import com.fenveto.util.JsonBeanTrans;
import com.fenveto.util.MyLogger;
import com.fenveto.util.NetUtil;
import com.fenveto.util.Util;
import com.fenveto.view.MyEditText;
import com.fenveto.view.MyProgross;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class LoginActivity extends FragmentActivity implements View.OnClickListener
{
    private ImageView mLeftBtn;
    private TextView mRightBtn;
    private TextView mTitle;
    
    /**
     * Set to the activity itself in onCreate and used for tips, HTTP calls, dialogs and the
     * database session, so nothing that uses it may run before onCreate.
     */
    private Context mContext;
    private MyEditText mNameEt;
    private MyEditText mPwdEt;
    
    private TextView mNameLabel;
    private TextView mPwdLabel;
    
    private View mEye;
    private TextView mLoginBtn;
    /**
     * Mirrors the state that togglePwdVisible switches to, so the eye icon can be chosen to match;
     * the password starts hidden.
     */
    private boolean isPwdVisible=false;
    
    /**
     * Read from the "type" extra, defaulting to 0. The value 1 makes back and cancel go to
     * StartActivity instead of just finishing, and the value is passed on to RegisterActivity.
     */
    private int mType=0;
    /**
     * Created when the activity object is built; registerApp in onCreate has to run before wxLogin
     * calls sendReq on it.
     */
    private IWXAPI api=WXAPIFactory.createWXAPI(this, null);
    /**
     * Registered in onCreate and unregistered in onDestroy with the local broadcast manager, so it
     * only receives in-process broadcasts while this activity exists.
     */
    private LoginReceiver mLoginReceiver = new LoginReceiver();
    /**
     * Built lazily by the first LoginTask and reused by later ones; the WeChat path never shows
     * it.
     */
    private Dialog mProgressDialog;
    private MyLogger mLog;
    /**
     * True from a task's onPreExecute until its onPostExecute, for both LoginTask and WxLoginTask.
     */
    private boolean isRunning=false;
    /**
     * Checked before the delayed progress dialog is shown; it starts false.
     */
    private boolean isPaused=false;
    /**
     * Message codes handled by mHandler: a delayed request to show the dialog, and the start of
     * the WeChat login task.
     */
    private static final int MSG_DLG_SHOW=101;
    private static final int MSG_WX_LOGIN_OK=102;
    
    /**
     * This Handler is created with the activity on the main thread, so its messages run on the UI
     * thread. Overriding dispatchMessage and calling super first still lets any normal handling
     * run before the switch.
     */
    private Handler mHandler=new Handler()
    {
        @Override
        public void dispatchMessage(Message msg)
        {
            super.dispatchMessage(msg);
            switch (msg.what)
            {
                case MSG_DLG_SHOW:
                    if(!isPaused)
                    {
                        // Shows the dialog only if it exists, is not already visible and the
                        // window has focus, which avoids a second show or a show on a screen
                        // without focus.
                        if ((mProgressDialog!=null)&&(!mProgressDialog.isShowing())&&LoginActivity.this.hasWindowFocus()) 
                        {
                            // mHandler already runs on the main thread, so runOnUiThread calls
                            // show right away.
                            LoginActivity.this.runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    mProgressDialog.show();
                                }
                            });
                        }
                    }
                    break;
                    
                case MSG_WX_LOGIN_OK:
                    // Reads the mCode that LoginReceiver stored just before posting this message.
                    // A new task is created each time because an AsyncTask can be executed only
                    // once.
                    WxLoginTask task=new WxLoginTask();
                    task.execute(mCode);
                    break;
                
            }
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mContext=LoginActivity.this;
        
        mLog=MyLogger.getLogger(getLocalClassName());
        mLeftBtn=(ImageView)findViewById(R.id.top_btn_left);
        mRightBtn=(TextView)findViewById(R.id.top_btn_right);
        mTitle=(TextView)findViewById(R.id.top_title);
        mTitle.setText(R.string.login);
        mRightBtn.setText(R.string.register);
        mRightBtn.setVisibility(View.VISIBLE);
        mRightBtn.setOnClickListener(this);
        mLeftBtn.setImageResource(R.drawable.rtn_cancel);
        mLeftBtn.setOnClickListener(this);
        
        // A missing extra gives 0, the plain "finish on leave" behaviour.
        mType=getIntent().getIntExtra("type", 0);
        
        mNameEt=(MyEditText)findViewById(R.id.name);
        mPwdEt=(MyEditText)findViewById(R.id.pwd);
        mNameLabel=(TextView)findViewById(R.id.name_label);
        mPwdLabel=(TextView)findViewById(R.id.pwd_label);
        View weixin=findViewById(R.id.weixin);
        View qq=findViewById(R.id.qq);
        View weibo=findViewById(R.id.weibo);
        weixin.setOnClickListener(this);
        qq.setOnClickListener(this);
        weibo.setOnClickListener(this);
        
        mEye=findViewById(R.id.eye);
        View forget=findViewById(R.id.forget_pwd);
        mLoginBtn=(TextView)findViewById(R.id.ok);
        mEye.setOnClickListener(this);
        forget.setOnClickListener(this);
        mLoginBtn.setOnClickListener(this);
        
        // Registers the app with the SDK before any auth request is sent from wxLogin.
        api.registerApp("YOUR_WX_APP_ID");
        // This action string must match both the sender's broadcast and the check in
        // LoginReceiver.onReceive, or the WeChat result is never seen.
        IntentFilter filter = new IntentFilter("com.zenbetra.member.action.weix_login");
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mLoginReceiver, filter);
        
        mNameEt.setHint(R.string.login_user_hint);
        mPwdEt.setHint(R.string.login_pwd_hint);
        mNameEt.setHintTextColor(getResources().getColor(R.color.font_color_edit_hint));
        mPwdEt.setHintTextColor(getResources().getColor(R.color.font_color_edit_hint));
        mNameEt.setTextColor(getResources().getColor(R.color.font_color_white));
        mPwdEt.setTextColor(getResources().getColor(R.color.font_color_white));
        mNameEt.setPhoneNum();
        isPwdVisible=false;
        mPwdEt.setPwdVisible(isPwdVisible);
        
        // The login button is enabled only while both fields are non-empty. For example, a filled
        // name with an empty password leaves it disabled. The same check is repeated in the
        // password listener so that a change in either field re-evaluates it.
        mNameEt.setListener(new MyEditText.MyEditorListener()
        {
            @Override
            public void onTextChanged()
            {
                if(!TextUtils.isEmpty(mNameEt.getText())&&
                        !TextUtils.isEmpty(mPwdEt.getText()))
                {
                    mLoginBtn.setEnabled(true);
                }else
                {
                    mLoginBtn.setEnabled(false);
                }
            }
            
            @SuppressLint("NewApi")
            @Override
            public void onFocusChange(boolean hasFocus)
            {
                // A focused field's label is shown at full opacity, and an unfocused one at half.
                if(hasFocus)
                {
                    mNameLabel.setAlpha(1.0f);
                }else
                {
                    mNameLabel.setAlpha(0.5f);
                }
            }
        });
        
        mPwdEt.setListener(new MyEditText.MyEditorListener()
        {
            @Override
            public void onTextChanged()
            {
                if(!TextUtils.isEmpty(mNameEt.getText())&&
                        !TextUtils.isEmpty(mPwdEt.getText()))
                {
                    mLoginBtn.setEnabled(true);
                }else
                {
                    mLoginBtn.setEnabled(false);
                }
            }
            
            @SuppressLint("NewApi")
            @Override
            public void onFocusChange(boolean hasFocus)
            {
                if(hasFocus)
                {
                    mPwdLabel.setAlpha(1.0f);
                }else
                {
                    mPwdLabel.setAlpha(0.5f);
                }
            }
        });
    }
    
    @Override
    protected void onDestroy()
    {
        // Pairs with the registration in onCreate so the receiver does not outlive the activity.
        if(mLoginReceiver!=null)
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mLoginReceiver);
        super.onDestroy();
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.weixin:
                wxLogin();
                break;
                
            case R.id.ok:
                // Trimming is checked again here even though empty fields disable the button.
                // Input such as "  " makes the button enabled but trims to empty, so this tip
                // catches it.
                String phone=mNameEt.getText().trim();
                if(TextUtils.isEmpty(phone))
                {
                    Util.showTips(mContext, "手机号不能为空");
                    return;
                }
                
                String pwd=mPwdEt.getText().trim();
                if(TextUtils.isEmpty(pwd))
                {
                    Util.showTips(mContext, "密码不能为空");
                    return;
                }
                // The "" argument is ignored; LoginTask reads both fields itself in
                // doInBackground.
                LoginTask task=new LoginTask();
                task.execute("");
                break;
                
            case R.id.top_btn_left:
                // With type 1 the activity goes back to StartActivity with CLEAR_TOP, which
                // removes the activities above it; otherwise it just closes.
                if(mType==1)
                {
                    Intent intent=new Intent(this, StartActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }else
                {
                    finish();
                }
                break;
            
            case R.id.eye:
                // The flag and the field's own visibility are flipped together, so they must stay
                // in step for the icon to match what is shown.
                isPwdVisible=!isPwdVisible;
                mPwdEt.togglePwdVisible();
                if(isPwdVisible)
                {
                    mEye.setBackgroundResource(R.drawable.eye_open);
                }else
                {
                    mEye.setBackgroundResource(R.drawable.eye_close);
                }
                break;
                
            case R.id.forget_pwd:
                Intent intent=new Intent(this, ForgotPwdActivity.class);
                startActivity(intent);
                break;
                
            case R.id.top_btn_right:
                Intent registerIntent=new Intent(this, RegisterActivity.class);
                registerIntent.putExtra("type", mType);
                // The "type" extra is forwarded so the register screen can make the same
                // back-navigation choice.
                registerIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(registerIntent);
                break;
        }
    }
    
    @Override
    public void onBackPressed()
    {
        // Mirrors the cancel button: type 1 returns to StartActivity, any other value finishes,
        // and then the default back handling runs.
        if(mType==1)
        {
            Intent intent=new Intent(this, StartActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }else
        {
            finish();
        }
        super.onBackPressed();
    }
    
    @Override
    protected void onResume()
    {
        // Page tracking is started here and ended in onPause, so each visible period is recorded
        // as one page view.
        MobclickAgent.onPageStart(getLocalClassName());
        MobclickAgent.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        MobclickAgent.onPageEnd(getLocalClassName());
        MobclickAgent.onPause(this);
        super.onPause();
    }
    
    /**
     * Only sends the auth request. The authorization code comes back later through the local
     * broadcast handled by LoginReceiver. The result of sendReq is only logged.
     */
    private void wxLogin()
    {
        final SendAuth.Req req = new SendAuth.Req();  
        req.scope = "snsapi_userinfo";  
        req.state = "wechat_sdk_login"; //用于保持请求和回调的状态，授权请求后原样带回给第三方
        boolean res=api.sendReq(req);  
        mLog.w("zz wxLogin res="+res+" "+req.openId);
    }
    
    /**
     * Written by LoginReceiver on the main thread and read when mHandler starts WxLoginTask, which
     * passes it to getAccessToken.
     */
    private String mCode;
    /**
     * Runs onPreExecute and onPostExecute on the main thread and doInBackground on a worker
     * thread. The result is a ResultMessage of User, or null.
     */
    private class LoginTask extends AsyncTask
    {

        @Override
        protected Object doInBackground(Object... params)
        {
            ResultMessage<User> message=null;
            // With no network, an empty response or a parse failure, null is returned, and
            // onPostExecute then shows the submit_error tip.
            if(NetUtil.isNetworkAvaiable(mContext))
            {
                String phone=mNameEt.getText().trim();
                String pwd=mPwdEt.getText().trim();
                JsonObject obj=new JsonObject();
                obj.addProperty("phoneNumber", phone);
                obj.addProperty("password", pwd);
                // Sends the trimmed phone number and password as a JSON body to the
                // "login/sysLogin" endpoint.
                String res=HttpUtil.getInstance().sendPost(mContext, "login/sysLogin", obj,false);
                if(!TextUtils.isEmpty(res))
                {
                    try
                    {
                        message=(ResultMessage<User>)JsonBeanTrans.json2bean(res, new TypeToken<ResultMessage<User>>(){}.getType());
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            return message;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(Object result)
        {
            isRunning=false;
            // Removes a pending show so that a reply arriving within the 150 ms delay never
            // flashes the dialog, then dismisses it if it is already up.
            if(mHandler.hasMessages(MSG_DLG_SHOW))
            {
                mHandler.removeMessages(MSG_DLG_SHOW);
            }
            if(mProgressDialog!=null&&mProgressDialog.isShowing())
            {
                mProgressDialog.dismiss();
            }
            try
            {
                ResultMessage<User> res=(ResultMessage<User>)result;
                if(res==null)
                {
                    Util.showTips(mContext, R.string.submit_error);
                }else if("100200".equals(res.getCode())&&res.getData()!=null)
                {
                    DaoSession daoSession=MyApplication.getDaoSession(mContext);
                    UserDao dao=daoSession.getUserDao();
                    // deleteAll followed by insert keeps only the user who just logged in as the
                    // single stored row.
                    dao.deleteAll();
                    User user=res.getData();
                    dao.insert(user);
                    // The flag is compared with the string "true", so null or any other value
                    // opens InterestActivity while this screen stays open; otherwise the screen
                    // just finishes.
                    if(!"true".equals(user.getIsChooseInterest()))
                    {
                        Intent intent=new Intent(mContext, InterestActivity.class);
                        startActivity(intent);
                    }else
                    {
                        finish();
                    }
                }else
                {
                    Util.showTips(mContext, res.getMessage());
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute()
        {
            isRunning=true;
            // The dialog is created once and cannot be cancelled, so the user cannot dismiss it
            // while a request is running.
            if(mProgressDialog==null)
            {
                mProgressDialog=MyProgross.createLoadingDialog(mContext, mContext.getResources().getText(R.string.is_loading).toString());
                mProgressDialog.setCancelable(false);
            }
            if(mHandler.hasMessages(MSG_DLG_SHOW))
            {
                mHandler.removeMessages(MSG_DLG_SHOW);
            }
            // The dialog appears only if the login is still running after 150 ms; onPostExecute
            // cancels the message otherwise.
            mHandler.sendEmptyMessageDelayed(MSG_DLG_SHOW, 150);
        }
        
    }
    
    /**
     * Receives the WeChat auth result that is broadcast inside the app under the same action that
     * onCreate registered.
     */
    public class LoginReceiver extends BroadcastReceiver
    {
        
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            mLog.w("zz action="+action);
            if ("com.zenbetra.member.action.weix_login".equals(action))
            {
                mCode=intent.getStringExtra("code");
                // A missing "res" gives -1, and only 1 counts as success. If the code extra is
                // absent, mCode becomes null and getAccessToken does nothing.
                int res=intent.getIntExtra("res", -1);
                if(res==1)
                {
                    mHandler.sendEmptyMessage(MSG_WX_LOGIN_OK);
                } else
                {
                    Util.showTips(mContext, "登录失败");
                }
            }
        }
    }
    
    /**
     * Runs on WxLoginTask's worker thread. It exchanges the authorization code for an access token
     * and openid with a GET request, then passes both to getUserInfo. An empty code or a null
     * response stops the chain without any message.
     */
    private void getAccessToken(final String code)
    {
        mLog.w("zz getAccessToken");
        if(!TextUtils.isEmpty(code))
        {
            String url="https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WX_APP_ID" +
                    "&secret=YOUR_WX_APP_SECRET&code="+code+"&grant_type=authorization_code"; 
            String res=HttpUtil.getInstance().sendGet(url, false);
            mLog.w("zz getAccessToken res="+(res!=null));
            if(res!=null)
            {
                try
                {
                    JSONTokener jsonParser = new JSONTokener(res);
                    JSONObject obj = (JSONObject) jsonParser.nextValue();
                    if(obj!=null)
                    {
                        // getString throws a JSONException when a key is missing, for example in
                        // an error reply without "access_token", and that exception leads to the
                        // failure tip.
                        String token=obj.getString("access_token");
                        String openId=obj.getString("openid");
                        getUserInfo(token, openId);
                    }
                } catch (JSONException ex)
                {
                    ex.printStackTrace();
                    Util.showTips(mContext, "登录失败");
                }
            }
        }
    }
    
    /**
     * Fetches the profile JSON for the token and openid pair and hands the raw text to
     * wxLogin(String); if either value is empty, nothing is sent.
     */
    private void getUserInfo(String token,String openId)
    {
        if(!TextUtils.isEmpty(token)&&!TextUtils.isEmpty(openId))
        {
            String url="https://api.weixin.qq.com/sns/userinfo?access_token="+token+"&openid="+openId; 
            String res=HttpUtil.getInstance().sendGet(url, false);
            mLog.w("zz getUserInfo res="+res);
            if(res!=null)
                wxLogin(res);
        }
    }
    
    /**
     * Runs the whole WeChat chain inside doInBackground and always returns null, so onPostExecute
     * only clears isRunning and logs. No progress dialog is used on this path.
     */
    private class WxLoginTask extends AsyncTask
    {

        @Override
        protected Object doInBackground(Object... params)
        {
            if(NetUtil.isNetworkAvaiable(mContext))
            {
                String code=(String) params[0];
                getAccessToken(code);
            }
            return null;
        }

        @Override
        protected void onPreExecute()
        {
            isRunning=true;
            super.onPreExecute();
        }
        
        @Override
        protected void onPostExecute(Object result)
        {
            isRunning=false;
            mLog.i("zz onPostExecute ok!");
        }
    }
    
    /**
     * Maps the profile JSON onto a WeiXinLoginInfoRequest with Gson and posts it to
     * "login/weixinLogin". It applies the same success rule and the same single-row user storage
     * as LoginTask. On success it finishes first and then opens InterestActivity when the interest
     * flag is not "true".
     */
    private void wxLogin(String data)
    {
        try
        {
            Gson gson=new Gson();
            WeiXinLoginInfoRequest obj=gson.fromJson(data, WeiXinLoginInfoRequest.class);
            mLog.i("zz wxLogin obj="+obj.toString());
            String res=HttpUtil.getInstance().sendPost(mContext, "login/weixinLogin", obj,false);
            mLog.i("zz wxLogin res="+res);
            if(!TextUtils.isEmpty(res))
            {
                try
                {
                    // A null parse result, which covers malformed JSON caught by the converter,
                    // shows the submit_error tip, just as the password path does.
                    ResultMessage<User> msg=(ResultMessage<User>)JsonBeanTrans.json2bean(res, new TypeToken<ResultMessage<User>>(){}.getType());
                    if(msg==null)
                    {
                        Util.showTips(mContext, R.string.submit_error);
                        mLog.e("zz login/weixinLogin error!");
                    }else if("100200".equals(msg.getCode())&&msg.getData()!=null)
                    {
                        mLog.d("zz weixinLogin ok!");
                        DaoSession daoSession=MyApplication.getDaoSession(mContext);
                        UserDao dao=daoSession.getUserDao();
                        dao.deleteAll();
                        User user=msg.getData();
                        dao.insert(user);
                        finish();
                        if(!"true".equals(user.getIsChooseInterest()))
                        {
                            Intent intent=new Intent(mContext, InterestActivity.class);
                            startActivity(intent);
                        }
                    }else
                    {
                        Util.showTips(mContext, msg.getMessage());
                        mLog.e("zz login/weixinLogin error! " + msg.getMessage());
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
