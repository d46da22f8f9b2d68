/*
 * Adapter for the home tab's free courses; it reuses the base course row and only changes what a
 * tap does.
 */
package com.valrira.childrenarttest.adapter;

import android.content.Context;
import android.content.Intent;

import com.valrira.childrenarttest.activity.VideoDetailActivity;
import com.valrira.childrenarttest.bean.MajiaIndexBean;

import java.util.List;

/**
 * The home tab's free courses.
 */
public class RvMajiaFreeAdapter extends BaseCourseAdapter<MajiaIndexBean.FreesBean> {

    public RvMajiaFreeAdapter(Context context, List<MajiaIndexBean.FreesBean> data) {
        super(context, data);
    }

    @Override
    protected void onItemClick(MajiaIndexBean.FreesBean item) {
        // A tapped free course opens VideoDetailActivity with its id as the "cid" extra, which the
        // player uses as its video id.
        Intent intent = new Intent(context, VideoDetailActivity.class);
        intent.putExtra("cid", item.getId());
        context.startActivity(intent);
    }
}
