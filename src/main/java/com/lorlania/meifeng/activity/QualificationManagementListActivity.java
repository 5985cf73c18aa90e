/*
 * Shows the qualification management screen with a pull-to-refresh list that accepts both
 * pull-down and pull-up gestures. Both gestures only end the refresh animation at once; no data is
 * requested or bound to the list.
 */
package com.lorlania.meifeng.activity;

import android.os.Message;
import android.widget.ListView;

import com.lorlania.meifeng.R;
import com.lorlania.meifeng.base.MyBaseActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * 功能: 资质管理列表页面
 */
public class QualificationManagementListActivity extends MyBaseActivity {

    private PullToRefreshListView prlv_qm_list;

    @Override
    public void initUI() {
        setMyTitle("资质管理");
        prlv_qm_list = viewId(R.id.prlv_qm_list);
        // BOTH enables pull-down and pull-up, which fire the two callbacks of OnRefreshListener2.
        prlv_qm_list.setMode(PullToRefreshBase.Mode.BOTH);
    }

    @Override
    public void regUIEvent() {

        prlv_qm_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                // Called right away, so the refreshing header does not stay on screen.
                prlv_qm_list.onRefreshComplete();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                prlv_qm_list.onRefreshComplete();
            }
        });
    }

    @Override
    public int getLayout() {
        return R.layout.activity_qualification_management_list;
    }

    @Override
    public void updateUI(Message msg) {
    }
}
