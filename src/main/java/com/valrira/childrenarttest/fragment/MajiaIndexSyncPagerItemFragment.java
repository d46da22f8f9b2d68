/*
 * A pager page that lists one module's chapters. newInstance stores the chapter list in the
 * fragment's arguments, and onCreateView reads it back to build a vertical RecyclerView backed by
 * a ChapterAdapter. A tapped chapter opens VideoDetailActivity with its id as the "cid" extra.
 */
package com.valrira.childrenarttest.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valrira.childrenarttest.activity.VideoDetailActivity;
import com.valrira.childrenarttest.adapter.BaseCourseAdapter;
import com.valrira.childrenarttest.bean.MajiaIndexBean.SubjectsEntity.ModulesEntity.ChaptersEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the sync-course pager: a module's chapters; tapping one opens its video.
 */
public class MajiaIndexSyncPagerItemFragment extends Fragment {

    private static final String KEY_CHAPTERS = "chapters";

    /**
     * Takes an ArrayList because the Bundle stores it as a Serializable; every chapter is
     * Serializable through CourseBean.
     */
    public static MajiaIndexSyncPagerItemFragment newInstance(ArrayList<ChaptersEntity> chapters) {
        MajiaIndexSyncPagerItemFragment fragment = new MajiaIndexSyncPagerItemFragment();
        Bundle args = new Bundle();
        // Keeping the list in the arguments instead of a field lets the system recreate the
        // fragment with the same chapters, as a state-saving pager adapter does.
        args.putSerializable(KEY_CHAPTERS, chapters);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment must be created through newInstance, since this reads the arguments that
        // newInstance sets; the cast is unchecked because the Bundle returns a plain Serializable.
        List<ChaptersEntity> chapters = (List<ChaptersEntity>) getArguments().getSerializable(KEY_CHAPTERS);
        RecyclerView list = new RecyclerView(getContext());
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(new ChapterAdapter(getContext(), chapters));
        return list;
    }

    /**
     * Uses the base course row and only defines what a tap does.
     */
    static class ChapterAdapter extends BaseCourseAdapter<ChaptersEntity> {

        ChapterAdapter(Context context, List<ChaptersEntity> data) {
            super(context, data);
        }

        @Override
        protected void onItemClick(ChaptersEntity item) {
            Intent intent = new Intent(context, VideoDetailActivity.class);
            intent.putExtra("cid", item.getId());
            context.startActivity(intent);
        }
    }
}
