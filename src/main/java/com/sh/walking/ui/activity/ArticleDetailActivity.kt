/*
 * Shows one article's detail screen. It loads the article for the id passed in the launching
 * intent, then fills a banner of atlas images, a web view of the article's self link, the praise,
 * collection and comment counters, and a list of itineraries. ArticleDetailPresenter delivers the
 * result to onDetailSuccess, which stores the article before bindArticle runs, because every view
 * reads that stored copy. Until then the praise, like and share clicks do nothing.
 * OperationPresenter toggles praise and collection; on success the local counts and icons change,
 * and an ItemState with the new flags and counts is posted on the default EventBus.
 */
package com.sh.walking.ui.activity

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.mitabex.statusbarlib.StatusBarCompat
import com.common.module.util.ToastUtil
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.sh.walking.R
import com.sh.walking.base.BaseActivity
import com.sh.walking.event.ItemState
import com.sh.walking.inerface.ArticleDetailView
import com.sh.walking.inerface.OperationType
import com.sh.walking.inerface.OperationView
import com.sh.walking.presenter.ArticleDetailPresenter
import com.sh.walking.presenter.OperationPresenter
import com.sh.walking.response.ArticleDetailResponse
import com.sh.walking.ui.adapter.ArticleRouteAdapter
import com.sh.walking.ui.dialog.ShareDialog
import com.sh.walking.ui.dialog.TokenInvalidateDialog
import com.sh.walking.util.GlideImageLoader
import com.sh.walking.util.ImageUrlUtils
import com.sh.walking.view.decoration.DividerDecoration
import com.rallavex.banner.Banner
import com.rallavex.commonwidget.widget.LoadingLayout
import org.greenrobot.eventbus.EventBus

class ArticleDetailActivity : BaseActivity(), ArticleDetailView, OperationView {
    private var articleId: String? = null
    private var operationPresenter: OperationPresenter? = null
    private var articlePresenter: ArticleDetailPresenter? = null
    private var article: ArticleDetailResponse? = null
    private var routeAdapter: ArticleRouteAdapter? = null
    private var shareDialog: ShareDialog? = null
    /**
     * Atlas image URLs for the banner and the comment cover. onDetailSuccess replaces the list
     * instead of appending to it.
     */
    private var images: ArrayList<String> = ArrayList()

    override fun setContentView() {
        setContentView(R.layout.activity_article_detail)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarCompat.setLightStatusBar(this, false, false)
        articlePresenter = ArticleDetailPresenter(this, this)
        operationPresenter = OperationPresenter(this, this)
        // Read from the "id" extra, which launch sets; it is null when the extra is absent and is
        // passed unchanged to the presenter.
        articleId = intent.getStringExtra("id")
        setupClickListeners()
        // Every presenter callback below sets SUCCESS, so a failed load also hides the loading
        // state and leaves the screen unfilled.
        findViewById<LoadingLayout>(R.id.loadingLayout).setStatus(LoadingLayout.LOADING)
        articlePresenter?.loadArticleDetail(articleId)
    }

    private fun setupClickListeners() {
        findViewById<TextView>(R.id.comment).setOnClickListener {
            // images stays empty until onDetailSuccess has run, and for an article without atlas
            // images; the cover URL is then empty.
            CommentActivity.start(this, images.getOrElse(0) { "" }, article?.title, article?.content, "186", articleId)
        }
        findViewById<TextView>(R.id.praise).setOnClickListener {
            article?.let { detail ->
                val userRelations = detail._userRelations ?: return@let
                // The action flips the current flag: an article already praised sends
                // "unRelation", otherwise "relation". onOperationSuccess receives the same string
                // back.
                val action = if (userRelations.isPraise) "unRelation" else "relation"
                operationPresenter?.performOperation(OperationType.ACTIVITY_PRAISE, action, detail.id.toString())
            }
        }
        findViewById<TextView>(R.id.like).setOnClickListener {
            if (operationPresenter == null) operationPresenter = OperationPresenter(this, this)
            article?.let { detail ->
                val userRelations = detail._userRelations ?: return@let
                val action = if (userRelations.isCollection) "unRelation" else "relation"
                operationPresenter?.performOperation(OperationType.ACTIVITY_COLLECTION, action, detail.id.toString())
            }
        }
        findViewById<android.widget.ImageView>(R.id.iv_share).setOnClickListener { showShareDialog() }
    }

    private fun bindArticle() {
        setTitle(intent.getStringExtra("title"))
        // The banner gets the list as it stands when bindArticle runs, so images must already be
        // parsed, as onDetailSuccess ensures.
        findViewById<Banner>(R.id.banner)
            .addBanners(images)
            .setImageLoader(GlideImageLoader())
            .setDelayTime(2)
            .finishConfig()
        StatusBarCompat.setLightStatusBar(this, false, false)
        findViewById<android.widget.ImageView>(R.id.iv_back).setOnClickListener { finish() }
        // The page is the article's self link; a missing _links or self gives a null URL.
        findViewById<BridgeWebView>(R.id.bridgeWebView).loadUrl(article?._links?.self?.href)
        findViewById<BridgeWebView>(R.id.bridgeWebView).webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                try {
                    // modu:// links open the building whose id follows the first comma
                    if (url.startsWith("modu://")) {
                        val index = url.indexOf(",")
                        if (index > 0) {
                            BuildingDetailActivity.start(this@ArticleDetailActivity, url.substring(index + 1))
                        }
                        return true
                    }
                } catch (e: Exception) {
                    // Returning false hands the URL back to the WebView's default handling.
                    return false
                }
                // Any non-modu link is loaded in the same WebView instead of leaving the screen.
                view.loadUrl(url)
                return true
            }
        }
        // Counters come from count_user_relations, and the comment count is shown as the server's
        // string.
        findViewById<TextView>(R.id.praise).text = article?.count_user_relations?.zan.toString()
        findViewById<TextView>(R.id.comment).text = article?.commentCount
        findViewById<TextView>(R.id.like).text = article?.count_user_relations?.collection.toString()
        val ur = article?._userRelations
        // Icons change only when the user relations are present; otherwise the layout's default
        // drawables stay.
        if (ur != null) {
            if (ur.isCollection) {
                findViewById<TextView>(R.id.like).setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_like_focus, 0, 0, 0)
            } else {
                findViewById<TextView>(R.id.like).setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_like, 0, 0, 0)
            }
            if (ur.isPraise) {
                findViewById<TextView>(R.id.praise).setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_praise_focus, 0, 0, 0)
            } else {
                findViewById<TextView>(R.id.praise).setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_praise, 0, 0, 0)
            }
        }
        setupRecyclerView()
    }

    private fun setupRecyclerView() {
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        val dividerDrawable = ContextCompat.getDrawable(this, R.drawable.line_transparent_bg_1_5)
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(DividerDecoration(dividerDrawable))
        routeAdapter = ArticleRouteAdapter(article?.itinerariesList)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = routeAdapter
        // Each itinerary must carry an id that parses as an Int. The !! and toInt() throw
        // otherwise.
        routeAdapter?.setOnItemClickListener { _, _, position ->
            RouteDetailActivity.start(this, routeAdapter?.data?.get(position)?.id!!.toInt())
        }
    }

    /**
     * The local model is updated instead of reloading the article. For example, collection 5 with
     * "relation" sets isCollection true, raises the count to 6, shows the focused icon and a
     * toast.
     */
    override fun onOperationSuccess(type: OperationType?, action: String) {
        when (type) {
            OperationType.ACTIVITY_COLLECTION -> {
                if (action == "relation") {
                    article?._userRelations?.setCollection(true)
                    // count_user_relations must be non-null here, and the count moves by exactly
                    // one in each direction.
                    article?.count_user_relations!!.let { it.setCollection(it.collection + 1) }
                    updateLikeState(true)
                    ToastUtil.show("收藏成功")
                } else {
                    article?._userRelations?.setCollection(false)
                    article?.count_user_relations!!.let { it.setCollection(it.collection - 1) }
                    updateLikeState(false)
                    ToastUtil.show("取消收藏")
                }
            }
            OperationType.ACTIVITY_PRAISE -> {
                if (action == "relation") {
                    article?._userRelations?.setPraise(true)
                    // Praise mirrors collection, using the zan count: "relation" adds one and
                    // "unRelation" subtracts one.
                    article?.count_user_relations!!.let { it.setZan(it.zan + 1) }
                    updatePraiseState(true)
                    ToastUtil.show("点赞成功")
                } else {
                    article?._userRelations?.setPraise(false)
                    article?.count_user_relations!!.let { it.setZan(it.zan - 1) }
                    updatePraiseState(false)
                    ToastUtil.show("取消点赞")
                }
            }
            else -> {}
        }
        // Posted after either branch, and also for other operation types. The article and both
        // relation objects must be non-null, or the !! throws.
        EventBus.getDefault().post(ItemState("${article?.id}", article!!._userRelations!!.isPraise, article!!.count_user_relations!!.zan, article!!._userRelations!!.isCollection, article!!.count_user_relations!!.collection))
    }

    /**
     * The icon follows the argument, but the text reads the model, so the count must be changed
     * before this call, as onOperationSuccess does.
     */
    private fun updateLikeState(collected: Boolean) {
        if (collected) {
            findViewById<TextView>(R.id.like).setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_like_focus, 0, 0, 0)
        } else {
            findViewById<TextView>(R.id.like).setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_like, 0, 0, 0)
        }
        article?.let { findViewById<TextView>(R.id.like).text = "${it.count_user_relations.collection}" }
    }

    private fun updatePraiseState(praised: Boolean) {
        if (praised) {
            findViewById<TextView>(R.id.praise).setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_praise_focus, 0, 0, 0)
        } else {
            findViewById<TextView>(R.id.praise).setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_praise, 0, 0, 0)
        }
        article?.let { findViewById<TextView>(R.id.praise).text = "${it.count_user_relations.zan}" }
    }

    /**
     * The response is kept before anything is bound, because bindArticle and the click handlers
     * read this field.
     */
    override fun onDetailSuccess(response: ArticleDetailResponse) {
        this.article = response
        // Atlas entries are turned into full URLs under the "file" key. The cast requires the
        // returned list to be an ArrayList.
        images = ImageUrlUtils.parseAllFullUrls(this.article?.atlas, "file") as ArrayList<String>
        bindArticle()
        findViewById<LoadingLayout>(R.id.loadingLayout).setStatus(LoadingLayout.SUCCESS)
    }

    /**
     * No error status is shown; the loading layout simply switches to SUCCESS with whatever the
     * views hold.
     */
    override fun onDetailFailed() {
        findViewById<LoadingLayout>(R.id.loadingLayout).setStatus(LoadingLayout.SUCCESS)
    }

    /**
     * The loading state is cleared first so the dialog is not shown over a spinner; confirming
     * opens the login screen.
     */
    override fun onTokenInvalidate() {
        findViewById<LoadingLayout>(R.id.loadingLayout).setStatus(LoadingLayout.SUCCESS)
        showTokenDialog(object : TokenInvalidateDialog.TokenListener {
            override fun onConfirm() {
                LoginActivity.start(this@ArticleDetailActivity)
            }
        })
    }

    /**
     * The dialog is built once from the loaded article and reused, so later changes to the article
     * do not reach it.
     */
    private fun showShareDialog() {
        val detail = article ?: return
        if (shareDialog == null) {
            // The share URL falls back to an empty string when the self link is missing, and the
            // image is the first full URL parsed from thumb.
            val url: String = if (detail._links != null && detail._links.self != null) detail._links.self.href else ""
            val image = ImageUrlUtils.parseFirstFullUrl(detail.thumb, "file")
            shareDialog = ShareDialog.newInstance(detail.title, detail.content, url, image)
        }
        shareDialog?.show(supportFragmentManager, "dialog_share")
    }

    companion object {
        /**
         * Only the "id" extra is set, so the "title" extra read in bindArticle is absent when this
         * screen is started through launch.
         */
        fun launch(activity: FragmentActivity, articleId: String?) {
            val intent = Intent(activity, ArticleDetailActivity::class.java)
            intent.putExtra("id", articleId)
            activity.startActivity(intent)
        }
    }
}
