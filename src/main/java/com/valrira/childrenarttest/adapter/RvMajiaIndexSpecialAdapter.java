package com.valrira.childrenarttest.adapter;

import android.content.Context;

import com.valrira.childrenarttest.bean.MajiaIndexBean;

import java.util.List;

/**
 * The home tab's special course packages.
 */
public class RvMajiaIndexSpecialAdapter extends BaseCourseAdapter<MajiaIndexBean.TemaisBean> {

    public RvMajiaIndexSpecialAdapter(Context context, List<MajiaIndexBean.TemaisBean> data) {
        super(context, data);
    }
}
