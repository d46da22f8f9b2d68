package com.valrira.childrenarttest.adapter;

import android.content.Context;

import com.valrira.childrenarttest.bean.MajiaIndexBean;

import java.util.List;

/**
 * The home tab's free courses.
 */
public class RvMajiaFreeAdapter extends BaseCourseAdapter<MajiaIndexBean.FreesBean> {

    public RvMajiaFreeAdapter(Context context, List<MajiaIndexBean.FreesBean> data) {
        super(context, data);
    }
}
