/*
 * Base for the app's fragments. onAttach stores the context and gives each fragment the shared API
 * service and its own ImageManager. onCreateView then calls the four abstract setup steps in a
 * fixed order and returns the view that createView made. Visibility changes reported by a pager go
 * to onVisibilityChanged, and one lazily created progress dialog can be shown and hidden.
 */
package com.valrira.childrenarttest.baseclass;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valrira.childrenarttest.api.APIService;
import com.valrira.childrenarttest.api.RetrofitClient;
import com.valrira.childrenarttest.utils.ImageManager;

/**
 * The app's fragments: when the view is made it runs createView, initView, initData and
 * setListener in turn.
 */
public abstract class BaseFragment extends Fragment {

    protected Context mContext;
    protected APIService mAPIService;
    protected ImageManager imageManager;
    private ProgressDialog loadWindow;

    public abstract View createView(LayoutInflater inflater, ViewGroup container);

    public abstract void initView(View view);

    public abstract void initData();

    public abstract void setListener();

    /**
     * Called when the fragment becomes visible to the user or stops being so.
     */
    public abstract void onVisibilityChanged(boolean visible);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        mAPIService = RetrofitClient.getService();
        imageManager = new ImageManager(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = createView(inflater, container);
        // initData runs after initView, so subclasses can fill the views they found in initView,
        // and setListener comes last.
        initView(view);
        initData();
        setListener();
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A pager can call this before the view exists, so onVisibilityChanged may run before
        // onCreateView and must not assume views are bound.
        onVisibilityChanged(isVisibleToUser);
    }

    public void showLoadWindow(String message) {
        // The dialog is made once and reused; later calls only change its message before showing
        // it.
        if (loadWindow == null) {
            loadWindow = new ProgressDialog(mContext);
            // Back cannot dismiss it, so it stays up until hideLoadWindow is called.
            loadWindow.setCancelable(false);
        }
        loadWindow.setMessage(message);
        loadWindow.show();
    }

    public void hideLoadWindow() {
        // Does nothing if the dialog was never shown.
        if (loadWindow != null) {
            loadWindow.dismiss();
        }
    }
}
