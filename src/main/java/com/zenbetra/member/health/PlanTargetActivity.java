/*
 * Shows a grid of health-bank entries of type 1, read from the local database, and lets the user
 * pick one as the plan target. The caller passes its current choice as the "vo" extra. The adapter
 * highlights the cell whose hbc_id matches that choice. Tapping a cell stores the row in
 * mPlanTarget, returns it under the same "vo" key with RESULT_OK, and finishes. The title-bar back
 * button and the back key close the screen without setting a result.
 */
package com.zenbetra.member.health;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbetra.member.MyApplication;
import com.zenbetra.member.R;
import com.zenbetra.member.dao.DaoSession;
import com.zenbetra.member.dao.HealthBank;
import com.zenbetra.member.dao.HealthBankDao;
import com.fenveto.util.MyLogger;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.List;

public class PlanTargetActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ImageView mLeftBtn;
    private TextView mTitle, mRightBtn;
    private GridView mGridView;
    private Context mContext;
    private MyAdapter mAdapter;
    private List<HealthBank> mList;
    private HealthBank mPlanTarget;
    private MyLogger mLog;
    private TextView mEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interest);
        mContext = this;
        this.mLog = MyLogger.getLogger(getLocalClassName());
        this.mLeftBtn = (ImageView) this.findViewById(R.id.top_btn_left);
        this.mTitle = (TextView) this.findViewById(R.id.top_title);
        this.mRightBtn = (TextView) this.findViewById(R.id.top_btn_right);
        mTitle.setText(R.string.plan_purpose);
        mLeftBtn.setOnClickListener(this);
        mRightBtn.setOnClickListener(this);
        mRightBtn.setText(R.string.ok);
        mRightBtn.setVisibility(View.GONE);
        mGridView = (GridView) findViewById(R.id.gridView);
        mEmpty = (TextView) findViewById(R.id.empty);
        TextView tip = (TextView) findViewById(R.id.interest_hint);
        tip.setText(R.string.plan_purpose_sel_hint);
        // May be null when the caller passes no "vo" extra; the adapter then highlights no cell.
        mPlanTarget = (HealthBank) this.getIntent().getSerializableExtra("vo");
        DaoSession daoSession = MyApplication.getDaoSession(mContext);
        HealthBankDao healthBankDao = daoSession.getHealthBankDao();
        // Loaded once here and never refreshed, so rows added to the table while this screen is
        // open do not appear.
        mList = healthBankDao.queryBuilder().where(HealthBankDao.Properties.Type.eq(1)).list();
        mAdapter = new MyAdapter();
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);
        mEmpty.setOnClickListener(this);
        // The grid shows mEmpty in its place whenever the adapter's getCount returns 0, including
        // when the query finds no type-1 rows.
        mGridView.setEmptyView(mEmpty);
    }

    @Override
    protected void onResume() {
        // Pairs with onPageEnd in onPause so the analytics page time covers only the span this
        // screen is in the foreground.
        MobclickAgent.onPageStart(getLocalClassName()); // 统计页面
        MobclickAgent.onResume(this);
        super.onResume(); 
    }

    protected void onPause() {
        MobclickAgent.onPageEnd(getLocalClassName());
        MobclickAgent.onPause(this);
        super.onPause();
    }

    /**
     * No setResult call precedes this, so the caller receives the default cancelled result and
     * keeps its earlier choice.
     */
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_btn_left:
                finish();
                break;
        }
    }

    /**
     * Reads mList straight from the activity; getItem returns the position rather than the row, so
     * code that needs the row indexes mList itself.
     */
    public class MyAdapter extends BaseAdapter {
        Calendar cal = Calendar.getInstance();

        @Override
        public int getCount() {
            return mList == null ? 0 : mList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates only when no recycled view is offered, and stores the holder in the view's
            // tag so later binds skip findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.interest_griditem, null);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final HealthBank vo = mList.get(position);
            holder.name.setText(vo.getValue());
            // Colour and selection are reset on every bind because cells are recycled and may
            // still carry the highlight from an earlier position.
            holder.name.setTextColor(getResources().getColor(R.color.font_color_666));
            holder.name.setSelected(false);
            if (mPlanTarget != null) {
                // Matches by hbc_id rather than object identity. A row read from the database is a
                // different object from the one taken from the intent, even when both describe the
                // same entry.
                if (vo.getHbc_id().equals(mPlanTarget.getHbc_id())) {
                    holder.name.setTextColor(Color.WHITE);
                    holder.name.setSelected(true);
                }
            }
            return convertView;
        }
    }

    public class ViewHolder {
        private TextView name;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The position indexes mList directly because getItem does not return the row.
        mPlanTarget = mList.get(position);
        // HealthPlanActivity only names the intent's component; the extras reach whichever
        // activity started this one for a result.
        Intent intent = new Intent(mContext, HealthPlanActivity.class);
        intent.putExtra("vo", mPlanTarget);
        this.setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
