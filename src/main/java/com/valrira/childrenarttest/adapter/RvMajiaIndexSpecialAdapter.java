/*
 * Adapter for the home tab's special packages; its rows look like every other course row, and a
 * tap opens the package screen.
 */
package com.valrira.childrenarttest.adapter;

import android.content.Context;
import android.content.Intent;

import com.valrira.childrenarttest.activity.PackageDetailActivity;
import com.valrira.childrenarttest.bean.MajiaIndexBean;

import java.util.List;

/**
 * The home tab's special course packages.
 */
public class RvMajiaIndexSpecialAdapter extends BaseCourseAdapter<MajiaIndexBean.TemaisBean> {

    public RvMajiaIndexSpecialAdapter(Context context, List<MajiaIndexBean.TemaisBean> data) {
        super(context, data);
    }

    @Override
    protected void onItemClick(MajiaIndexBean.TemaisBean item) {
        Intent intent = new Intent(context, PackageDetailActivity.class);
        // The item's id travels as the "sid" extra, which PackageDetailActivity reads back under
        // the same key.
        intent.putExtra("sid", item.getId());
        context.startActivity(intent);
    }
}
