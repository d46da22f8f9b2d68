/*
 * Connects each view-annotated field of a HostFragment to its view in an inflated layout, and
 * clears those fields again. The constructor looks up each view by id in source and assigns it to
 * target, and unbind nulls the same seventeen fields and drops the target. The quoted field
 * descriptions appear in the error raised when a required view is missing or has the wrong type.
 */
package com.valrira.childrenarttest.fragment;

import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.canyinghao.canrefresh.CanRefreshLayout;
import com.canyinghao.canrefresh.cjktloading.CjktRefreshView;
import com.valrira.childrenarttest.R;
import com.valrira.childrenarttest.view.TabLayout.TabLayout;

public class HostFragment_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind; null marks that the bindings were already cleared.
     */
    private HostFragment target;

    public HostFragment_ViewBinding(HostFragment target, View source) {
        this.target = target;

        // Each lookup requires a view with that id and type in source; ButterKnife throws rather
        // than leaving the field null.
        target.cbFragmentMyIndex = Utils.findRequiredViewAsType(source, R.id.cb_fragment_my_index, "field 'cbFragmentMyIndex'", ConvenientBanner.class);
        target.ivContractPhone = Utils.findRequiredViewAsType(source, R.id.iv_majia_index_contract, "field 'ivContractPhone'", ImageView.class);
        target.rvFreeCourse = Utils.findRequiredViewAsType(source, R.id.rv_majia_index_free, "field 'rvFreeCourse'", RecyclerView.class);
        target.rvSpecialCourse = Utils.findRequiredViewAsType(source, R.id.rv_majia_index_special, "field 'rvSpecialCourse'", RecyclerView.class);
        target.tlSyncCourse = Utils.findRequiredViewAsType(source, R.id.tl_majia_index_sync_course, "field 'tlSyncCourse'", TabLayout.class);
        target.vpSyncCourse = Utils.findRequiredViewAsType(source, R.id.can_scroll_view, "field 'vpSyncCourse'", ViewPager.class);
        target.ivContractWechat = Utils.findRequiredViewAsType(source, R.id.iv_majia_index_contract_wechat, "field 'ivContractWechat'", ImageView.class);
        target.tvContractWechat = Utils.findRequiredViewAsType(source, R.id.tv_majia_index_contract_wechat, "field 'tvContractWechat'", TextView.class);
        target.ivContractWechatFork = Utils.findRequiredViewAsType(source, R.id.iv_majia_index_contract_wechat_fork, "field 'ivContractWechatFork'", ImageView.class);
        target.rlContainer = Utils.findRequiredViewAsType(source, R.id.rl_container, "field 'rlContainer'", RelativeLayout.class);
        target.canRefreshHeader = Utils.findRequiredViewAsType(source, R.id.can_refresh_header, "field 'canRefreshHeader'", CjktRefreshView.class);
        target.canContentView = Utils.findRequiredViewAsType(source, R.id.can_content_view, "field 'canContentView'", CoordinatorLayout.class);
        target.crlRefresh = Utils.findRequiredViewAsType(source, R.id.crl_refresh, "field 'crlRefresh'", CanRefreshLayout.class);
        target.tvYbsf = Utils.findRequiredViewAsType(source, R.id.home_middle_selector_ybsf, "field 'tvYbsf'", TextView.class);
        target.tvMbsf = Utils.findRequiredViewAsType(source, R.id.home_middle_selector_mbsf, "field 'tvMbsf'", TextView.class);
        target.tvGhhh = Utils.findRequiredViewAsType(source, R.id.home_middle_selector_ghhh, "field 'tvGhhh'", TextView.class);
        target.tvGkyk = Utils.findRequiredViewAsType(source, R.id.home_middle_selector_gkyk, "field 'tvGkyk'", TextView.class);
    }


    @Override
    public void unbind() {
        HostFragment target = this.target;
        // A second unbind fails at once instead of nulling the fields again.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Releases the fragment's references to its views so they are not held past the layout's
        // lifetime.
        target.cbFragmentMyIndex = null;
        target.ivContractPhone = null;
        target.rvFreeCourse = null;
        target.rvSpecialCourse = null;
        target.tlSyncCourse = null;
        target.vpSyncCourse = null;
        target.ivContractWechat = null;
        target.tvContractWechat = null;
        target.ivContractWechatFork = null;
        target.rlContainer = null;
        target.canRefreshHeader = null;
        target.canContentView = null;
        target.crlRefresh = null;
        target.tvYbsf = null;
        target.tvMbsf = null;
        target.tvGhhh = null;
        target.tvGkyk = null;
    }
}
