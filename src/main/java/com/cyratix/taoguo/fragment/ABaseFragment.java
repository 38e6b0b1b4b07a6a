package com.cyratix.taoguo.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.cyratix.taoguo.util.UiUtil;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Base of the app's fragments. The view is made from getLayoutId(), bound with ButterKnife and
 * then set up by initView, initDataToView and registerListener; unRegisterListener and
 * releaseResource undo it when the view goes. onVisibilityChangedToUser reports each time the
 * fragment comes into or out of sight (resume/pause while not hidden, show/hide).
 */
public abstract class ABaseFragment extends Fragment {
    protected Activity mContext;
    /** Whether showLoading() shows the dialog (the subclasses clear it for quiet refreshes). */
    protected boolean isShowLoading = true;
    /** True until the subclass has done its first-resume load and cleared it. */
    protected boolean isFirstResumed = true;
    private View rootView;
    private Unbinder unbinder;

    protected abstract int getLayoutId();

    protected abstract void initView(View view);

    protected void initDataToView() {
    }

    protected void registerListener() {
    }

    protected void unRegisterListener() {
    }

    protected void releaseResource() {
    }

    public void onVisibilityChangedToUser(boolean isVisibleToUser, String filledData) {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        unbinder = ButterKnife.bind(this, rootView);
        initView(rootView);
        initDataToView();
        registerListener();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) onVisibilityChangedToUser(true, null);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!isHidden()) onVisibilityChangedToUser(false, null);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        onVisibilityChangedToUser(!hidden, null);
    }

    @Override
    public void onDestroyView() {
        unRegisterListener();
        releaseResource();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        rootView = null;
        super.onDestroyView();
    }

    /** The view exists and the fragment is attached, so views and mContext may be used. */
    protected boolean enableView() {
        return rootView != null && isAdded() && mContext != null;
    }

    protected void showLoading() {
        if (isShowLoading) UiUtil.showLoading(mContext);
    }

    protected void hideLoading() {
        UiUtil.hideLoading(mContext);
    }
}
