/*
 * Lets a signed-in member create or edit a health plan: a target, a duration and a fund amount
 * chosen from locally stored option lists, an optional supervisor with a bond, projects given by
 * the server, and self-added projects. onCreate either fills the form from a plan passed in under
 * "vo" (edit mode, which keeps its hp_id) or starts GiveTask to fetch the given projects for the
 * default duration and fund. Changing the duration or fund runs GiveTask again. Child pickers
 * return values through onActivityResult into shared fields such as mPlanTarget, mFriend and
 * mSelfList. On confirm, onClick checks the bond and starts SubmitTask, which posts the plan with
 * all its projects and, on success, opens the payment screen.
 */
package com.zenbetra.member.health;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zenbetra.member.MyApplication;
import com.zenbetra.member.R;
import com.zenbetra.member.dao.DaoSession;
import com.zenbetra.member.dao.HealthBank;
import com.zenbetra.member.dao.HealthBankDao;
import com.zenbetra.member.dao.User;
import com.zenbetra.member.dao.UserDao;
import com.zenbetra.member.msg.Friend;
import com.zenbetra.member.msg.HealthAddProject;
import com.zenbetra.member.msg.HealthDetailVo;
import com.zenbetra.member.msg.HealthGiveProject;
import com.zenbetra.member.msg.HealthPlan;
import com.zenbetra.member.msg.HealthPlanProject;
import com.zenbetra.member.msg.ResultMessage;
import com.zenbetra.member.user.LoginActivity;
import com.fenveto.util.HttpUtil;
import com.fenveto.util.JsonBeanTrans;
import com.fenveto.util.MyLogger;
import com.fenveto.util.NetUtil;
import com.fenveto.util.Util;
import com.fenveto.view.MyProgross;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class HealthPlanActivity extends Activity implements View.OnClickListener {
    private Context mContext;
    private ImageView mLeftBtn;
    private TextView mTitle;

    private MyLogger mLog;

    private TextView mPlanPurpose;
    private HealthDetailVo mHealthDetailVo;
    private TextView mPlanDate;

    /**
     * Duration options, loaded in onCreate from HealthBank rows of type 2. mPlanTimeSel indexes
     * into this list.
     */
    private List<HealthBank> mPlanTimeList;
    /**
     * The selected plan target. It is null until one is chosen or loaded from an edited plan, and
     * confirm refuses to submit while it is null. In edit mode it is a new HealthBank that holds
     * only the value text.
     */
    private HealthBank mPlanTarget;

    private TextView mPlanSupervisor;
    private TextView mHealthFund;
    /**
     * Bond amount input. It starts disabled and is enabled only once a supervisor is set, either
     * from the edited plan (when that plan also has a bond) or from the friend picker.
     */
    private EditText mCashFundEdit;

    private LinearLayout mGiveLay;

    /**
     * Loading dialog shared by both tasks. The first onPreExecute creates it, and the handler
     * shows it after a short delay.
     */
    private Dialog mProgressDialog;
    private static final int MSG_DLG_SHOW = 101;
    private static final int MSG_EXIT = 100;
    /**
     * isRunning is set true in each task's onPreExecute and false in its onPostExecute. isPaused
     * gates the handler before it shows the dialog.
     */
    private boolean isRunning = false;
    private boolean isPaused = false;

    private TextView mYuan;

    /**
     * Fund options, from HealthBank rows of type 3. The selected value is shown in the form and
     * parsed as a number both when checking the bond and when opening payment.
     */
    private List<HealthBank> mHealthFundList;

    /**
     * Request codes for startActivityForResult. onActivityResult and its branches dispatch on
     * these values.
     */
    private static final int REQ_PLANTARGET = 100;
    private static final int REQ_ADDPROJECT = 101;
    private static final int REQ_FRIEND = 102;
    private static final int REQ_LOGIN = 103;

    /**
     * mSelectLay wraps the self-added section and is hidden whenever mSelfList is empty.
     * mSelfSelLay holds one row per project, and mSelfPrice shows their total.
     */
    private LinearLayout mSelectLay;
    private LinearLayout mSelfSelLay;
    private TextView mSelfPrice;

    /**
     * Each task posts MSG_DLG_SHOW 150 ms after it starts. A request that ends sooner removes the
     * message, so no dialog flashes up for fast replies.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);

              switch (msg.what) {
                case MSG_EXIT:
                    ((MyApplication)mContext.getApplicationContext()).setExiting(0);
                    break;
                case MSG_DLG_SHOW:
                    // Shows the dialog only if the screen is not paused and has window focus, and
                    // the dialog exists and is not already visible.
                    if (!isPaused && mProgressDialog != null && !mProgressDialog.isShowing() && hasWindowFocus()) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                mProgressDialog.show();
                            }

                        });
                    }
                    break;
                default:
                    break;
            }

        }
    };
    /**
     * Projects given with the plan. GiveTask results replace this list, or edit mode rebuilds it
     * from the stored plan. initGiveList renders it, and SubmitTask sends each entry as type "1".
     */
    public List<HealthGiveProject> mHealthGiveList;
    /**
     * Indexes into the fund and duration lists. Both default to the first entry, and the dialogs
     * only store indexes below the list sizes.
     */
    private int mHealthFundSel = 0;
    private int mPlanTimeSel = 0;

    /**
     * Self-added projects. initSelfPrjList renders them and the add-project screen edits them.
     * Only those using the platform count toward the paid total.
     */
    private List<HealthAddProject> mSelfList = new ArrayList<HealthAddProject>();

    /**
     * Fixed hb_id sent with every submitted plan.
     */
    private String mHbid = "1";

    private Friend mFriend;
    /**
     * Existing plan id in edit mode. It is null for a new plan, which makes SubmitTask call the
     * add endpoint instead of update.
     */
    private String mHpid;

    /**
     * Toggles the unit label next to the bond input: hidden while the text is empty, visible
     * otherwise.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void afterTextChanged(Editable s) {
            String num = mCashFundEdit.getText().toString();
            if (TextUtils.isEmpty(num)) {
                mYuan.setVisibility(View.GONE);
            }
            else {
                mYuan.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_healthplan);

        mContext = this;
        mLog = MyLogger.getLogger(getLocalClassName());
        mLeftBtn = (ImageView) this.findViewById(R.id.top_btn_left);
        mTitle = (TextView) findViewById(R.id.top_title);
        mLeftBtn.setOnClickListener(this);
        mTitle.setText(R.string.health_plan);

        View plan_purpose_lay = findViewById(R.id.plan_purpose_lay);
        mPlanPurpose = (TextView) findViewById(R.id.plan_purpose);

        View plan_date_lay = findViewById(R.id.plan_date_lay);
        mPlanDate = (TextView) findViewById(R.id.plan_date);

        View plan_supervisor_lay = findViewById(R.id.plan_supervisor_lay);
        mPlanSupervisor = (TextView) findViewById(R.id.plan_supervisor);

        View health_fund_lay = findViewById(R.id.health_fund_lay);
        mHealthFund = (TextView) findViewById(R.id.health_fund);

        View cash_fund_lay = findViewById(R.id.cash_fund_lay);
        mYuan = (TextView) findViewById(R.id.yuan);
        mCashFundEdit = (EditText) findViewById(R.id.cash_fund);

        mGiveLay = (LinearLayout) findViewById(R.id.give_lay);

        View add_project = findViewById(R.id.add_project);

        TextView ok = (TextView) findViewById(R.id.ok);

        mSelectLay = (LinearLayout) findViewById(R.id.select_lay);
        mSelfSelLay = (LinearLayout) findViewById(R.id.self_sel_lay);
        mSelfPrice = (TextView) findViewById(R.id.self_price);
        // The self-added section starts hidden. initSelfPrjList shows it once the list has
        // entries.
        mSelectLay.setVisibility(View.GONE);

        plan_purpose_lay.setOnClickListener(this);
        plan_date_lay.setOnClickListener(this);
        plan_supervisor_lay.setOnClickListener(this);
        health_fund_lay.setOnClickListener(this);
        cash_fund_lay.setOnClickListener(this);
        add_project.setOnClickListener(this);
        ok.setOnClickListener(this);

        mCashFundEdit.addTextChangedListener(textWatcher);
        // Bond entry stays disabled until a supervisor exists.
        mCashFundEdit.setEnabled(false);

        // A plan passed in under "vo" switches the screen into edit mode. Without one, this is a
        // new plan.
        mHealthDetailVo = (HealthDetailVo) getIntent().getSerializableExtra("vo");

        // Both option lists come from the local HealthBank table, filtered by type.
        DaoSession daoSession = MyApplication.getDaoSession(mContext);
        HealthBankDao healthBankDao = daoSession.getHealthBankDao();

        // 月份
        mPlanTimeList = healthBankDao.queryBuilder().where(HealthBankDao.Properties.Type.eq(2)).list();

        // 健康基金
        mHealthFundList = healthBankDao.queryBuilder().where(HealthBankDao.Properties.Type.eq(3)).list();

        // Edit mode: copy the stored plan's id, target and supervisor into the form.
        if (mHealthDetailVo != null) {
            mHpid = mHealthDetailVo.getPlan().getHp_id();
            mPlanTarget = new HealthBank();
            mPlanTarget.setValue(mHealthDetailVo.getPlan().getPlanTarget());
            mPlanPurpose.setText(mPlanTarget.getValue());
            
            // A supervisor is rebuilt only when the plan has supervisor text, which becomes the
            // phone. The display name falls back from supervisorName to that supervisor text. The
            // type is the numeric supervisorType turned into a string, which SubmitTask later
            // compares with "1".
            if (!TextUtils.isEmpty(mHealthDetailVo.getPlan().getSupervisor())) {
                mFriend = new Friend();
                mFriend.setPhone(mHealthDetailVo.getPlan().getSupervisor());
                if (!TextUtils.isEmpty(mHealthDetailVo.getPlan().getSupervisorId())) {
                    mFriend.setId(mHealthDetailVo.getPlan().getSupervisorId());
                }
                if (!TextUtils.isEmpty(mHealthDetailVo.getPlan().getSupervisorName())) {
                    mFriend.setName(mHealthDetailVo.getPlan().getSupervisorName());
                }
                else if (!TextUtils.isEmpty(mHealthDetailVo.getPlan().getSupervisor())) {
                    mFriend.setName(mHealthDetailVo.getPlan().getSupervisor());
                }
                mFriend.setType(""+mHealthDetailVo.getPlan().getSupervisorType());
                
                // The name and bond are shown, and the bond field enabled, only when both a name
                // and a bond exist. Otherwise mFriend is still kept but the field stays disabled.
                if (!TextUtils.isEmpty(mFriend.getName()) && !TextUtils.isEmpty(mHealthDetailVo.getPlan().getBond())) {
                    mPlanSupervisor.setText(mFriend.getName());
                    mCashFundEdit.setText(mHealthDetailVo.getPlan().getBond());
                    mCashFundEdit.setEnabled(true);
                }
            }

        }

        // Preselects the duration whose value equals the edited plan's planTime, by exact string
        // compare. With no match, or for a new plan, index 0 stays selected. Example: options "3",
        // "6", "12" with planTime "6" give mPlanTimeSel 1.
        if (mPlanTimeList != null && mPlanTimeList.size() > 0) {
            if (mHealthDetailVo != null) {
                for (int i = 0; i < mPlanTimeList.size(); i++) {
                    HealthBank vo = mPlanTimeList.get(i);
                    if (vo.getValue().equals(mHealthDetailVo.getPlan().getPlanTime())) {
                        mPlanTimeSel = i;
                        break;
                    }
                }
            }
            // The label is the raw value followed by a unit suffix.
            mPlanDate.setText(mPlanTimeList.get(mPlanTimeSel).getValue() + "个月");
        }

        // Same matching for the fund. Example: options "1000", "2000" with healthFund "2000"
        // select index 1, and the label shows ￥2000.
        if (mHealthFundList != null && mHealthFundList.size() > 0) {
            if (mHealthDetailVo != null) {
                for (int i = 0; i < mHealthFundList.size(); i++) {
                    HealthBank vo = mHealthFundList.get(i);
                    if (vo.getValue().equals(mHealthDetailVo.getPlan().getHealthFund())) {
                        mHealthFundSel = i;
                        break;
                    }

                }
            }
            mHealthFund.setText("￥" + mHealthFundList.get(mHealthFundSel).getValue());
        }

        // Edit mode splits the stored projects into the given list and the self-added list, then
        // draws both without asking the server.
        if (mHealthDetailVo != null) {
            mHealthGiveList = new ArrayList<HealthGiveProject>();
            // Type "1" marks a give project; any other type becomes a self-added project ("2": paid by the platform). For
            // self-added ones, a non-empty num or id must be an integer string, since parseInt
            // throws otherwise. Empty values are left unset.
            for (HealthPlanProject vo : mHealthDetailVo.getProjects()) {
                if ("1".equals(vo.getType())) {
                    HealthGiveProject prj = new HealthGiveProject();
                    if (!TextUtils.isEmpty(vo.getProjectNum())) {
                        prj.setNum(vo.getProjectNum());
                    }
                    prj.setPlanTime(vo.getProjectTime());
                    if (!TextUtils.isEmpty(vo.getProjectId())) {
                        prj.setProjectId(vo.getProjectId());
                    }
                    prj.setProjectName(vo.getProjectName());
                    prj.setProjectPrice(vo.getProjectPrice());
                    mHealthGiveList.add(prj);
                }
                else {
                    HealthAddProject prj = new HealthAddProject();
                    if (!TextUtils.isEmpty(vo.getProjectNum())) {
                        prj.setTimes(Integer.parseInt(vo.getProjectNum()));
                    }
                    prj.setPlanTime(vo.getProjectTime());
                    if (!TextUtils.isEmpty(vo.getProjectId())) {
                        prj.setProjectId(Integer.parseInt(vo.getProjectId()));
                    }
                    prj.setProjectName(vo.getProjectName());
                    prj.setProjectPrice(vo.getProjectPrice());
                    // Type "2" marks a platform-paid project. This flag decides whether its price
                    // counts toward the totals.
                    prj.setUsingPlatform("2".equals(vo.getType()));
                    mSelfList.add(prj);
                }
            }
            // Here the given list comes from the stored plan. It is fetched from the server only
            // after the duration or fund changes.
            initGiveList();
            initSelfPrjList();
        }
        else {
            // New plan: fetch the given projects for the default duration and fund.
            GiveTask task = new GiveTask();
            task.execute("");
        }
    }

    @Override
    protected void onResume() {
        // Each time the screen resumes with no stored user, the login screen opens.
        // onActivityResult then decides whether this screen stays.
        DaoSession daoSession = MyApplication.getDaoSession(mContext);
        UserDao userDao = daoSession.getUserDao();
        List<User> userlist = userDao.loadAll();
        if (userlist == null || userlist.size() == 0) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivityForResult(intent, REQ_LOGIN);
        }
        MobclickAgent.onPageStart(getLocalClassName());
        // Analytics page tracking, paired with the calls in onPause.
        MobclickAgent.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd(getLocalClassName());
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // After login returns, whatever its result code, the screen closes if there is still no
        // user. Otherwise it fetches the given projects, because a GiveTask that ran without a
        // user produced nothing.
        if (REQ_LOGIN == requestCode) {
            DaoSession daoSession = MyApplication.getDaoSession(mContext);
            UserDao userDao = daoSession.getUserDao();
            List<User> userlist = userDao.loadAll();
            if (userlist == null || userlist.size() == 0) {
                finish();
            }
            else {
                GiveTask task = new GiveTask();
                task.execute("");
            }
        }
        // Cancelled pickers leave the current values untouched.
        if (RESULT_OK == resultCode) {
            if (REQ_PLANTARGET == requestCode) {
                // A missing extra sets mPlanTarget to null but keeps the old label text, so
                // confirm will ask for a target again.
                mPlanTarget = (HealthBank) intent.getSerializableExtra("vo");
                if (mPlanTarget != null) {
                    mPlanPurpose.setText(mPlanTarget.getValue());
                }
            }
            else if (REQ_ADDPROJECT == requestCode) {
                // A returned project replaces the entry with the same id in place, keeping its
                // position. Otherwise it is appended at the end. The section is redrawn even when
                // nothing came back.
                HealthAddProject vo = (HealthAddProject) intent.getSerializableExtra("vo");
                if (vo != null) {
                    boolean isNew = true;
                    for (int i = 0; i < mSelfList.size(); i++) {
                        HealthAddProject v = mSelfList.get(i);
                        if (v.getId() == vo.getId()) {
                            isNew = false;
                            mSelfList.remove(i);
                            mSelfList.add(i, vo);
                        }
                    }
                    if (isNew) {
                        mSelfList.add(vo);
                    }
                }
                initSelfPrjList();
            }
            else if (REQ_FRIEND == requestCode) {
                // The picker result overwrites the supervisor, and a non-null friend enables bond
                // entry. Any bond text already typed is kept.
                mFriend = (Friend) intent.getSerializableExtra("vo");
                if (mFriend != null) {
                    mPlanSupervisor.setText(mFriend.getName());
                    mCashFundEdit.setEnabled(true);
                }
            }
        }
    }

    /**
     * Routes clicks from the back button, each form row and the confirm button.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_btn_left:
                finish();
                break;
            case R.id.plan_purpose_lay:
                // The current target, possibly null, is passed so the picker can start from it.
                Intent intent = new Intent(mContext, PlanTargetActivity.class);
                intent.putExtra("vo", mPlanTarget);
                startActivityForResult(intent, REQ_PLANTARGET);
                break;
            case R.id.plan_date_lay:
                showPlanTimeDlg();
                break;
            case R.id.plan_supervisor_lay:
                Intent friendIntent = new Intent(mContext, FriendActivity.class);
                startActivityForResult(friendIntent, REQ_FRIEND);
                break;
            case R.id.health_fund_lay: // 健康基金
                showHealthFundDlg();
                break;
            case R.id.cash_fund_lay:
                break;
            case R.id.add_project: {
                // The add-project screen needs the selected duration value under "month". Nothing
                // opens if no duration is available.
                if (mPlanTimeList != null && mPlanTimeList.size() > mPlanTimeSel) {
                    Intent projectIntent = new Intent(mContext, HealthAddProjectActivity.class);
                    projectIntent.putExtra("month", mPlanTimeList.get(mPlanTimeSel).getValue());
                    startActivityForResult(projectIntent, REQ_ADDPROJECT);
                }
            }
                break;
            // Confirm requires a target. With a supervisor set, the bond must be non-empty, parse
            // as a number, be non-zero and be at most a tenth of the fund. Each failure shows a
            // tip and leaves through break without submitting. Example: with a fund of 2000, a
            // bond of 200 passes and 250 is rejected.
            case R.id.ok: {
                if (mPlanTarget == null) {
                    Util.showTips(mContext, R.string.plan_purpose_hint);
                }
                else {
                    // 选择了监督人，保证金不能为空
                    if (mFriend != null) {
                        String bondStr = mCashFundEdit.getText().toString();
                        if (TextUtils.isEmpty(bondStr)) {
                            Util.showTips(mContext, "请填写保证金金额");
                            break;
                        }
                        else {
                            // The selected fund value must also be non-empty before the ratio
                            // check.
                            String fundStr = mHealthFundList.get(mHealthFundSel).getValue();
                            if (TextUtils.isEmpty(fundStr)) {
                                Util.showTips(mContext, "健康基金不能为空");
                                break;
                            }
                            // A fund or bond that does not parse lands in the catch and is
                            // reported as a missing bond.
                            try {
                                float fund = Float.parseFloat(fundStr);
                                float bond = Float.parseFloat(bondStr);
                            	if ( bond == 0 ) {
                                    Util.showTips(mContext, "请填写保证金金额");
                                    break;
                            	}
                                if ( bond > fund * 0.1 ) {
                                    Util.showTips(mContext, "保证金金额不能大于健康基金金额的10%");
                                    break;
                                }
                            }
                            catch (NumberFormatException e) {
                                e.printStackTrace();
                                Util.showTips(mContext, "请填写保证金金额");
                                break;
                            }
                        }
                    }
                    // Without a supervisor, all bond checks are skipped.
                    SubmitTask task = new SubmitTask();
                    task.execute("");
                }
            }
                break;
            default:
                break;
        }
    }

    /**
     * Lists the duration values in a single-choice dialog with the current one checked. Picking a
     * different entry stores the index and fetches the given projects again, since they depend on
     * the duration. The label is refreshed either way. Nothing opens if the list is null.
     */
    private void showPlanTimeDlg() {
        Dialog alertDialog;
        if (mPlanTimeList != null) {
            int size = mPlanTimeList.size();
            String[] items = new String[size];
            for (int i = 0; i < size; i++) {
                HealthBank vo = mPlanTimeList.get(i);
                items[i] = vo.getValue();
            }
            alertDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).setTitle("请选择").setCancelable(true)
                    .setSingleChoiceItems(items, mPlanTimeSel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (which < mPlanTimeList.size()) {
                                if (mPlanTimeSel != which) {
                                    mPlanTimeSel = which;
                                    GiveTask task = new GiveTask();
                                    task.execute("");
                                }
                                mPlanDate.setText(mPlanTimeList.get(mPlanTimeSel).getValue() + "个月");
                            }
                            dialog.dismiss();
                        }
                    })
                    .create();
            alertDialog.show();
        }
    }

    /**
     * Same pattern for the fund, with the given projects fetched again on a change. Here the
     * dialog is dismissed only for an index inside the list.
     */
    private void showHealthFundDlg() {
        Dialog alertDialog;
        if (mHealthFundList != null) {
            int size = mHealthFundList.size();
            String[] items = new String[size];
            for (int i = 0; i < size; i++) {
                HealthBank vo = mHealthFundList.get(i);
                items[i] = vo.getValue();
            }
            alertDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).setTitle("请选择").setCancelable(true)
                    .setSingleChoiceItems(items, mHealthFundSel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (which < mHealthFundList.size()) {
                                if (mHealthFundSel != which) {
                                    mHealthFundSel = which;
                                    GiveTask task = new GiveTask();
                                    task.execute("");
                                }
                                mHealthFund.setText("￥" + mHealthFundList.get(mHealthFundSel).getValue());
                                dialog.dismiss();
                            }
                        }
                    }).create();
            alertDialog.show();
        }
    }

    /**
     * Offers a single delete action for one self-added project. Choosing it removes that project
     * from mSelfList and redraws the section, which also updates the total.
     */
    private void showDelDlg(final HealthAddProject vo) {
        Dialog alertDialog;
        String[] items = new String[] {
            "删除该项目"
        };
        alertDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).setCancelable(true)
                .setItems(items, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        mSelfList.remove(vo);
                        initSelfPrjList();
                        dialog.dismiss();
                    }

                }).create();
        alertDialog.show();
    }

    /**
     * Builds and posts the plan, then opens payment on success. price accumulates the
     * platform-paid cost of self-added projects in doInBackground and is read again in
     * onPostExecute, so each instance serves one submit.
     */
    private class SubmitTask extends AsyncTask {
        float price = 0;

        @Override
        protected Object doInBackground(Object... params) {
            ResultMessage<HealthPlan> result = null;
            // No network returns null, which onPostExecute reports as a submit error.
            if (!NetUtil.isNetworkAvaiable(mContext)) {
                return null;
            }
            else {
                DaoSession daoSession = MyApplication.getDaoSession(mContext);
                UserDao userDao = daoSession.getUserDao();
                List<User> userlist = userDao.loadAll();
                if (userlist != null && userlist.size() != 0) {
                    // The request is built only when a target exists and both selected indexes
                    // fall inside their lists. Otherwise result stays null.
                    if (mPlanTarget != null && mPlanTimeList != null && mPlanTimeList.size() > mPlanTimeSel
                            && mHealthFundList != null && mHealthFundList.size() > mHealthFundSel) {
                        HealthPlan healthPlan = new HealthPlan();
                        healthPlan.setHp_id(mHpid);
                        healthPlan.setHb_id(mHbid);
                        healthPlan.setUserId(userlist.get(0).getUserId());
                        healthPlan.setPlanTarget(mPlanTarget.getValue());
                        healthPlan.setPlanTime(mPlanTimeList.get(mPlanTimeSel).getValue());
                        healthPlan.setHealthFund(mHealthFundList.get(mHealthFundSel).getValue());

                        // Supervisor details are written only when the friend has a type. The
                        // phone and supervisorType 1 are sent only for type "1", while the bond
                        // text is sent for any typed friend.
                        if (mFriend != null && !TextUtils.isEmpty(mFriend.getType())) {
                            if ("1".equals(mFriend.getType())) {
                                healthPlan.setSupervisor(mFriend.getPhone());
                                healthPlan.setSupervisorType(1);
                            }
                            healthPlan.setBond(mCashFundEdit.getText().toString());
                        }

                        // otherPay is the sum of price times count over platform-paid projects,
                        // skipping empty prices. Example: ￥50 x 2 plus ￥30 x 1 sends "130.0".
                        if (mSelfList.size() > 0) {
                            for (HealthAddProject vo : mSelfList) {
                                if (vo.isUsingPlatform()) {
                                    if (!TextUtils.isEmpty(vo.getProjectPrice())) {
                                        price += Float.parseFloat(vo.getProjectPrice()) * vo.getTimes();
                                    }
                                }
                            }
                            healthPlan.setOtherPay("" + price);
                        }

                        // All projects go into one list: given ones as type "1", self-added ones
                        // as "2" when platform-paid and "3" otherwise. Ids and counts are turned
                        // into strings by concatenation.
                        List<HealthPlanProject> list = new ArrayList<HealthPlanProject>();
                        if (mHealthGiveList != null) {
                            for (HealthGiveProject vo : mHealthGiveList) {
                                HealthPlanProject hp = new HealthPlanProject();
                                hp.setProjectId("" + vo.getProjectId());
                                hp.setProjectName(vo.getProjectName());
                                hp.setProjectTime(vo.getPlanTime());
                                hp.setProjectPrice(vo.getProjectPrice());
                                hp.setProjectNum("" + vo.getNum());
                                hp.setType("1");
                                list.add(hp);
                            }
                        }
                        if (mSelfList != null) {
                            for (HealthAddProject vo : mSelfList) {
                                HealthPlanProject hp = new HealthPlanProject();
                                hp.setProjectId("" + vo.getProjectId());
                                hp.setProjectName(vo.getProjectName());
                                hp.setProjectTime(vo.getPlanTime());
                                hp.setProjectPrice(vo.getProjectPrice());
                                hp.setProjectNum("" + vo.getTimes());
                                if (vo.isUsingPlatform()) {
                                    hp.setType("2");
                                }
                                else {
                                    hp.setType("3");
                                }
                                list.add(hp);
                            }
                        }
                        // The plan and the project list are each serialized to a JSON string and
                        // nested as string properties of the request body.
                        JsonObject obj = new JsonObject();
                        obj.addProperty("healthPlan", JsonBeanTrans.bean2json(healthPlan, HealthPlan.class));
                        obj.addProperty("projects", JsonBeanTrans.bean2json(list,
                                new TypeToken<List<HealthPlanProject>>() {
                                }.getType()));
                        // An empty hp_id means a new plan and selects the add endpoint. An
                        // existing id selects update.
                        String path;
                        if (TextUtils.isEmpty(healthPlan.getHp_id())) {
                            path = "healthBank/addHealthPlan";
                        }
                        else {
                            path = "healthBank/updateHealthPlan";
                        }
                        String res = HttpUtil.getInstance().sendPost(mContext, path, obj, false);
                        // An empty reply or a parse failure leaves result null.
                        if (!TextUtils.isEmpty(res)) {
                            try {
                                result = (ResultMessage<HealthPlan>) JsonBeanTrans.json2bean(res,
                                        new TypeToken<ResultMessage<HealthPlan>>() {
                                        }.getType());
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Object result) {
            isRunning = false;
            if (mHandler.hasMessages(MSG_DLG_SHOW)) {
                mHandler.removeMessages(MSG_DLG_SHOW);
            }
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            DaoSession daoSession = MyApplication.getDaoSession(mContext);
            UserDao userDao = daoSession.getUserDao();
            List<User> userlist = userDao.loadAll();
            // Results are handled only while a user is stored. Code "100200" with data counts as
            // success. The payment screen then gets the target text, the hp_id returned by the
            // server, the fund as a float (0 when empty) and the self-paid total from
            // doInBackground. Any other code shows the server's message.
            if (userlist != null && userlist.size() != 0) {
                try {
                    ResultMessage<HealthPlan> res = (ResultMessage<HealthPlan>) result;
                    if (res == null) {
                        Util.showTips(mContext, R.string.submit_error);
                    }
                    else if ("100200".equals(res.getCode()) && res.getData() != null) {
                        float fund = 0;
                        if (!TextUtils.isEmpty(mHealthFundList.get(mHealthFundSel).getValue())) {
                            fund = Float.parseFloat(mHealthFundList.get(mHealthFundSel).getValue());
                        }
                        Intent intent = new Intent(mContext, PayActivity.class);
                        intent.putExtra("title", mPlanTarget.getValue());
                        intent.putExtra("hp_id", res.getData().getHp_id());
                        intent.putExtra("fund", fund);
                        intent.putExtra("self", price);
                        startActivity(intent);
                    }
                    else {
                        Util.showTips(mContext, res.getMessage());
                    }

                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            isRunning = true;
            if (mProgressDialog == null) {
                mProgressDialog = MyProgross.createLoadingDialog(mContext, mContext.getResources().getText(
                        R.string.is_loading).toString());
                mProgressDialog.setCancelable(false);
            }
            if (mHandler.hasMessages(MSG_DLG_SHOW)) {
                mHandler.removeMessages(MSG_DLG_SHOW);
            }
            mHandler.sendEmptyMessageDelayed(MSG_DLG_SHOW, 150);
        }
    }

    /**
     * Fetches the projects given for the selected fund and duration. Starting it again does not
     * cancel an earlier instance. Each instance that succeeds replaces mHealthGiveList when it
     * finishes.
     */
    private class GiveTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object... params) {
            ResultMessage<List<HealthGiveProject>> result = null;
            if (!NetUtil.isNetworkAvaiable(mContext)) {
                return null;
            }
            else {
                DaoSession daoSession = MyApplication.getDaoSession(mContext);
                UserDao userDao = daoSession.getUserDao();
                List<User> userlist = userDao.loadAll();
                if (userlist != null && userlist.size() != 0) {
                    // Sends userId, healthFund and planTime as raw values. The request is skipped
                    // if either index is out of range.
                    if (mHealthFundList != null && mHealthFundSel < mHealthFundList.size() && mPlanTimeList != null
                            && mPlanTimeSel < mPlanTimeList.size()) {
                        JsonObject obj = new JsonObject();
                        obj.addProperty("userId", userlist.get(0).getUserId());
                        obj.addProperty("healthFund", mHealthFundList.get(mHealthFundSel).getValue());
                        obj.addProperty("planTime", mPlanTimeList.get(mPlanTimeSel).getValue());

                        String res = HttpUtil.getInstance().sendPost(mContext, "healthBank/giveProject", obj, true);
                        if (!TextUtils.isEmpty(res)) {
                            try {
                                result = (ResultMessage<List<HealthGiveProject>>) JsonBeanTrans.json2bean(res,
                                        new TypeToken<ResultMessage<List<HealthGiveProject>>>() {
                                        }.getType());
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Object result) {
            isRunning = false;
            if (mHandler.hasMessages(MSG_DLG_SHOW)) {
                mHandler.removeMessages(MSG_DLG_SHOW);
            }
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            DaoSession daoSession = MyApplication.getDaoSession(mContext);
            UserDao userDao = daoSession.getUserDao();
            List<User> userlist = userDao.loadAll();
            if (userlist != null && userlist.size() != 0) {
                try {
                    ResultMessage<List<HealthGiveProject>> res = (ResultMessage<List<HealthGiveProject>>) result;
                    if (res == null) {
                        Util.showTips(mContext, "获取赠送项目失败");
                    }
                    else if ("100200".equals(res.getCode()) && res.getData() != null) {

                        mHealthGiveList = res.getData();
                        initGiveList();
                    }
                    else {
                        Util.showTips(mContext, res.getMessage());
                    }

                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            isRunning = true;
            if (mProgressDialog == null) {
                mProgressDialog = MyProgross.createLoadingDialog(mContext, mContext.getResources().getText(
                        R.string.is_loading).toString());
                mProgressDialog.setCancelable(false);
            }
            if (mHandler.hasMessages(MSG_DLG_SHOW)) {
                mHandler.removeMessages(MSG_DLG_SHOW);
            }
            mHandler.sendEmptyMessageDelayed(MSG_DLG_SHOW, 150);
        }
    }

    /**
     * Rebuilds the self-added section from mSelfList. Each row shows name, duration and price
     * times count. Platform-paid rows show their price and add price times count to the total,
     * while other rows show 0. Example: a platform-paid ￥50 x 2 plus an own-paid row gives a total
     * of 100. A tap reopens the add-project screen with that project to edit it, and a long press
     * offers deletion.
     */
    private void initSelfPrjList() {
        mSelfSelLay.removeAllViews();
        if (mSelfList.size() == 0) {
            mSelectLay.setVisibility(View.GONE);
        }
        else {
            mSelectLay.setVisibility(View.VISIBLE);
            LayoutInflater li = LayoutInflater.from(mContext);
            int size = mSelfList.size();
            float price = 0;
            for (int i = 0; i < size; i++) {
                final HealthAddProject vo = mSelfList.get(i);
                // Self-added rows reuse the given-item row layout.
                View view = li.inflate(R.layout.health_giveitem, null);
                TextView project = (TextView) view.findViewById(R.id.project);
                TextView price_num = (TextView) view.findViewById(R.id.price_num);
                TextView time = (TextView) view.findViewById(R.id.time);
                ImageView line = (ImageView) view.findViewById(R.id.line);
                project.setText(vo.getProjectName());
                time.setText(vo.getPlanTime());
                if (vo.isUsingPlatform()) {
                    price_num.setText("￥" + vo.getProjectPrice() + "x" + vo.getTimes());
                    if (!TextUtils.isEmpty(vo.getProjectPrice())) {
                        price += Float.parseFloat(vo.getProjectPrice()) * vo.getTimes();
                    }
                }
                else {
                    price_num.setText("￥" + "0" + "x" + vo.getTimes());
                }

                // The divider under the last row is hidden.
                if (i == size - 1) {
                    line.setVisibility(View.GONE);
                }
                mSelfSelLay.addView(view);
                view.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        if (mPlanTimeList != null && mPlanTimeList.size() > mPlanTimeSel) {
                            Intent intent = new Intent(mContext, HealthAddProjectActivity.class);
                            intent.putExtra("vo", vo);
                            intent.putExtra("month", mPlanTimeList.get(mPlanTimeSel).getValue());
                            startActivityForResult(intent, REQ_ADDPROJECT);
                        }
                    }
                });
                view.setOnLongClickListener(new View.OnLongClickListener() {

                    public boolean onLongClick(View v) {
                        showDelDlg(vo);
                        return true;
                    }
                });
            }
            mSelfPrice.setText("(合计：￥" + Util.formatFloat1(price) + ")");
        }
    }

    /**
     * Redraws the given-project rows, one per entry with name, price times count and duration.
     * These rows have no click handlers. A null list leaves the section empty.
     */
    private void initGiveList() {
        mGiveLay.removeAllViews();
        if (mHealthGiveList != null) {
            LayoutInflater li = LayoutInflater.from(mContext);
            int size = mHealthGiveList.size();
            for (int i = 0; i < size; i++) {
                HealthGiveProject vo = mHealthGiveList.get(i);
                View view = li.inflate(R.layout.health_giveitem, null);
                TextView project = (TextView) view.findViewById(R.id.project);
                TextView price_num = (TextView) view.findViewById(R.id.price_num);
                TextView time = (TextView) view.findViewById(R.id.time);
                ImageView line = (ImageView) view.findViewById(R.id.line);
                project.setText(vo.getProjectName());
                price_num.setText("￥" + vo.getProjectPrice() + "x" + vo.getNum());
                time.setText(vo.getPlanTime());
                if (i == size - 1) {
                    line.setVisibility(View.GONE);
                }
                mGiveLay.addView(view);
            }
        }
    }
}
