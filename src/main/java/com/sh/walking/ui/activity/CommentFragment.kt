/*
 * Shows one item's comments as a paged, pull-to-refresh list and lets the user like comments or
 * open the comment writer. newInstance stores every input in the arguments bundle, and each
 * request reads sort, dataId and cid back from it. onLazyInitView asks for page 1. The presenter
 * answers through onSuccess or onFailed, which fill the shared comments list and stop the refresh
 * or load-more spinner. A like, a sent-comment event and any activity result all reload page 1, so
 * the list and its counts always come back from the server.
 */
package com.sh.walking.ui.activity

import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.common.module.util.PrefsUtil
import com.sh.walking.R
import com.sh.walking.base.BaseFragment
import com.sh.walking.base.BasePresenter
import com.sh.walking.event.CommentSentEvent
import com.sh.walking.inerface.CommentView
import com.sh.walking.network.HttpUtils
import com.sh.walking.network.subscriber.SubscriberTokenListener
import com.sh.walking.network.subscriber.TokenSubscriber
import com.sh.walking.presenter.CommentPresenter
import com.sh.walking.response.CodeResponse
import com.sh.walking.response.CommentBean
import com.sh.walking.response.CommentListResponse
import com.sh.walking.response.MetaBean
import com.sh.walking.ui.adapter.CommentAdapter
import com.sh.walking.ui.dialog.TokenInvalidateDialog
import com.sh.walking.view.decoration.DividerDecoration
import com.rallavex.commonwidget.widget.LoadingLayout
import kotlinx.android.synthetic.main.fragment_comment.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 评论列表：一个条目的评论，按 sort 排序（热度或时间），可以去写评论
 */
class CommentFragment : BaseFragment(), CommentView {

    companion object {
        /**
         * Puts every value in the arguments Bundle so a rebuilt fragment still has them. The other
         * methods read them back with arguments!!, so the fragment must be created here.
         */
        fun newInstance(canComment: Boolean, image: String?, title: String?, subTitle: String?,
                        cid: String?, dataId: String?, sort: String): CommentFragment {
            val args = Bundle()
            args.putBoolean("canComment", canComment)
            args.putString("image", image)
            args.putString("title", title)
            args.putString("subTitle", subTitle)
            args.putString("cid", cid)
            args.putString("dataId", dataId)
            args.putString("sort", sort)
            val fragment = CommentFragment()
            fragment.arguments = args
            return fragment
        }
    }

    private var presenter: CommentPresenter? = null
    private var adapter: CommentAdapter? = null
    private var meta: MetaBean? = null
    /**
     * The adapter gets this same list in onViewCreated, so onSuccess edits it in place and then
     * notifies. Assigning a new list would leave the adapter showing the old one.
     */
    private val comments = ArrayList<CommentBean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Stays registered until onDestroy, so onCommentSent can arrive while another screen is in
        // front.
        EventBus.getDefault().register(this)
        presenter = CommentPresenter(context, this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_comment, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = arguments!!
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.addItemDecoration(DividerDecoration(ContextCompat.getDrawable(context, R.drawable.line_transparent_bg_1_5)))
        adapter = CommentAdapter(comments)
        // Only buildings are rated (SendCommentActivity asks a score for 187 alone).
        adapter?.setShowScore(args.getString("cid") == "187")
        recyclerView.adapter = adapter
        // position indexes comments directly, which works because the adapter shows that very
        // list.
        adapter?.setOnItemChildClickListener { _, v, position ->
            if (v.id == R.id.tv_praise) praise(comments[position])
        }
        refreshLayout.setOnRefreshListener { loadComments(true, 1) }
        // Asks for the page after meta.currentPage, for example page 3 after page 2. Before any
        // page has loaded, meta is null and the spinner just stops.
        refreshLayout.setOnLoadMoreListener { meta?.let { loadComments(false, it.currentPage + 1) } ?: refreshLayout.finishLoadMore() }
        tv_send_comment.visibility = if (args.getBoolean("canComment")) View.VISIBLE else View.GONE
        tv_send_comment.setOnClickListener {
            // launch takes dataId before cid, the reverse of newInstance's order.
            SendCommentActivity.launcher.launch(_mActivity, args.getString("image"), args.getString("title"),
                    args.getString("subTitle"), args.getString("dataId"), args.getString("cid"))
        }
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // The loading view stays until the first onSuccess or onFailed.
        loadingLayout.status = LoadingLayout.LOADING
        loadComments(true, 1)
    }

    private fun loadComments(refresh: Boolean, page: Int) {
        val args = arguments!!
        presenter?.loadComments(refresh, args.getString("sort"), args.getString("dataId"), args.getString("cid"), page)
    }

    /** Likes the comment, or takes the like back; the list then reloads with the new count. */
    private fun praise(comment: CommentBean) {
        // Picks the action from the current like state: a liked comment sends unRelation, and any
        // other comment sends relation.
        val action = if (comment._userRelations.isLike) "unRelation" else "relation"
        HttpUtils.getInstance().apiService.commentPraise("like", PrefsUtil.getAccessToken(context), comment.id, action)
                .compose(BasePresenter.getTransformer())
                .subscribe(TokenSubscriber(object : SubscriberTokenListener<CodeResponse>() {
                    override fun onSuccess(response: CodeResponse?) {
                        // Reloading page 1 replaces the whole list, so any pages loaded past the
                        // first are dropped.
                        loadComments(true, 1)
                    }

                    override fun onFailure(msg: String?, code: Int) {
                    }

                    override fun onTokenInvalidate(msg: String?) {
                        // The dialog, an inherited field, is built once and reused on later token
                        // failures. Its button opens LoginActivity.
                        if (mTokenInvalidateDialog == null) {
                            mTokenInvalidateDialog = TokenInvalidateDialog()
                            mTokenInvalidateDialog?.setListener { LoginActivity.start(_mActivity) }
                        }
                        mTokenInvalidateDialog?.show(childFragmentManager, "fragment_token_invalidate")
                    }
                }))
    }

    override fun onSuccess(load: Boolean, response: CommentListResponse) {
        meta = response._meta
        // When load is true the list is replaced; when it is false the next page is appended.
        if (load) comments.clear()
        response.items?.let { comments.addAll(it) }
        adapter?.notifyDataSetChanged()
        loadingLayout.setEmptyText("暂无评论")
        // EMPTY, with its text, shows only when no comments are held after merging.
        loadingLayout.status = if (comments.isEmpty()) LoadingLayout.EMPTY else LoadingLayout.SUCCESS
        if (load) refreshLayout.finishRefresh() else refreshLayout.finishLoadMore()
        // Load more stays on while pages remain: page 2 of 3 keeps it on, and page 3 of 3 turns it
        // off. A reply without _meta leaves it as it was.
        meta?.let { refreshLayout.setEnableLoadMore(it.currentPage < it.pageCount) }
    }

    override fun onFailed(load: Boolean) {
        // SUCCESS removes the loading view even on failure, leaving whatever comments were already
        // shown.
        loadingLayout.status = LoadingLayout.SUCCESS
        if (load) refreshLayout.finishRefresh() else refreshLayout.finishLoadMore()
    }

    /** A comment was sent (SendCommentActivity posts this before it closes): the list reloads. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCommentSent(event: CommentSentEvent) {
        loadComments(true, 1)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reloads page 1 whatever the request or result code.
        loadComments(true, 1)
    }
}
