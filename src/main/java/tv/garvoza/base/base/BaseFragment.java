/*
 * Base for fragments. onCreate stores the host activity as context and runs initData before any
 * view exists. onCreateView then inflates getLayoutId into rootView, calls findViews, initViews
 * and initListeners in that order, and returns it.
 */
package tv.garvoza.base.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment基类: initData在创建时(还没有View)调用, 之后findViews, initViews, initListeners
 */
public abstract class BaseFragment extends Fragment {

    protected Context context;
    protected View rootView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is attached by onCreate, so context is the host activity, not the
        // application.
        context = getActivity();
        initData();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        rootView = inflater.inflate(getLayoutId(), container, false);
        findViews();
        initViews();
        initListeners();
        return rootView;
    }

    protected abstract int getLayoutId();

    protected void initData() {
    }

    protected void findViews() {
    }

    protected void initViews() {
    }

    protected void initListeners() {
    }
}
