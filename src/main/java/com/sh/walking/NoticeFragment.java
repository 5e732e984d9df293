/*
 * Shows a paged notice list with pull-to-refresh and load-more. Requests go through
 * NoticePresenter, which reports back through onSuccess or onFailed with the same reset flag. A
 * reset request replaces the list and finishes the refresh, while a page request appends to the
 * list and finishes load-more. The paging metadata from the last success decides the next page
 * number and whether load-more stays enabled. Collection changes arriving over EventBus are copied
 * onto matching items, and tapping an item opens it in a web view activity.
 */
package com.sh.walking;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.sh.walking.base.BaseFragment;
import com.sh.walking.inerface.NoticeView;
import com.sh.walking.presenter.NoticePresenter;
import com.sh.walking.response.MetaBean;
import com.sh.walking.ui.activity.MsgCenterActivity;
import com.sh.walking.ui.activity.WebViewNoTitleActivity;
import com.sh.walking.ui.adapter.NoticeAdapter;
import com.sh.walking.ui.model.NoticeBean;
import com.sh.walking.ui.model.NoticeListResponse;
import com.sh.walking.view.decoration.DividerDecoration;
import com.rallavex.commonwidget.widget.CommonTitleBar;
import com.rallavex.commonwidget.widget.LoadingLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;

public class NoticeFragment extends BaseFragment implements NoticeView, LoadingLayout.OnReloadListener {

    private CommonTitleBar titleBar;
    private LoadingLayout loadingLayout;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private NoticeAdapter noticeAdapter;
    private MetaBean meta;
    /**
     * List handed to the adapter. It is cleared and appended to here, and the adapter is then
     * notified of the change.
     */
    private ArrayList<NoticeBean> notices = new ArrayList<>();
    private NoticePresenter presenter;

    public static BaseFragment newInstance() {
        return new NoticeFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Registered when the view is created and unregistered in onDestroyView, so notice updates
        // are received only while the view exists.
        EventBus.getDefault().register(this);

        View rootView = inflater.inflate(R.layout.fragment_notice, null);
        initViews(rootView);

        // The presenter is created here, after initViews. requestNotices depends on it, so
        // requests can run only after the view has been created, as in onLazyInitView.
        presenter = new NoticePresenter(context, this);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void updateNotice(NoticeBean notice) {
        // Copies the collection state onto the first item with the same id and then stops. An
        // unknown id changes nothing.
        for (NoticeBean item : notices) {
            if (item.getId().equals(notice.getId())) {
                item.get_userRelations().setCollection(notice.get_userRelations().isCollection());
                break;
            }
        }
    }

    private void initViews(View rootView) {
        titleBar = rootView.findViewById(com.modu.app.R.id.titleBar);
        titleBar.setVisibility(View.VISIBLE);
        titleBar.getRightImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MsgCenterActivity.Companion.start(_mActivity);
            }
        });

        loadingLayout = rootView.findViewById(com.modu.app.R.id.loadingLayout);
        refreshLayout = rootView.findViewById(com.modu.app.R.id.refreshLayout);
        recyclerView = rootView.findViewById(com.modu.app.R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(_mActivity));
        Drawable decorationDrawable = ContextCompat.getDrawable(context, R.drawable.line_transparent_bg_1_5);
        recyclerView.addItemDecoration(new DividerDecoration(decorationDrawable));
        noticeAdapter = new NoticeAdapter(notices);
        noticeAdapter.setOnItemClickListener(new com.chad.library.adapter.base.BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(com.chad.library.adapter.base.BaseQuickAdapter adapter, View view, int position) {
                WebViewNoTitleActivity.Companion.start(_mActivity, noticeAdapter.getData().get(position));
            }
        });
        recyclerView.setAdapter(noticeAdapter);

        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(com.scwang.smartrefresh.layout.api.RefreshLayout refreshlayout) {
                requestNotices(true, 1);
            }
        });

        refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(com.scwang.smartrefresh.layout.api.RefreshLayout refreshlayout) {
                // With no metadata yet, no page has loaded successfully, so load-more is turned
                // off instead of guessing a page number.
                if (meta == null) {
                    refreshLayout.setEnableLoadMore(false);
                } else {
                    // Requests the page after the last one received. For example, current page 2
                    // loads page 3.
                    requestNotices(false, meta.getCurrentPage() + 1);
                }
            }
        });

    }

    @Override
    public void onReload(View v) {

    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // The first load asks for page 1 with reset, replacing whatever the list holds.
        requestNotices(true, 1);
    }

    private void requestNotices(boolean reset, int page) {
        presenter.loadNotices(reset, "192", page);
    }

    @Override
    public void onSuccess(boolean reset, NoticeListResponse response) {

        meta = response.get_meta();

        if (reset) {
            notices.clear();
        }

        // An empty first page shows the empty state. An empty later page takes the else branch and
        // leaves the list as it was.
        if (reset && response.getItems().isEmpty()) {
            loadingLayout.setStatus(LoadingLayout.EMPTY);
            loadingLayout.setEmptyText("暂无数据");
        } else {
            loadingLayout.setStatus(LoadingLayout.SUCCESS);
            notices.addAll(response.getItems());
            noticeAdapter.notifyDataSetChanged();
        }
        finishLoading(reset);
        updateHasMore(response.get_meta());
    }

    @Override
    public void onFailed(boolean reset) {
        // On failure the loading layout is still switched to its SUCCESS status, and the spinner
        // that the request started is stopped.
        loadingLayout.setStatus(LoadingLayout.SUCCESS);
        finishLoading(reset);
    }


    private void updateHasMore(MetaBean meta) {
        // More pages exist while the current page is below the page count. For example, page 2 of
        // 3 keeps load-more on, and page 3 of 3 turns it off.
        boolean hasMore = meta.getCurrentPage() < meta.getPageCount();
        refreshLayout.setEnableLoadMore(hasMore);
    }

    private void finishLoading(boolean reset) {
        if (reset) {
            this.refreshLayout.finishRefresh();
        } else {
            this.refreshLayout.finishLoadMore();
        }
    }

    @Override
    public boolean onBackPressedSupport() {
        // Pressing back on this tab moves the whole task to the background and returns true, so
        // the press goes no further.
        _mActivity.moveTaskToBack(true);
        return true;
    }

}
