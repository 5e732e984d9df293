/*
 * Shows one building's details, fetched by node id, and lets the user praise, collect, comment on,
 * share, open a panorama of, or hear a voice guide for it. onCreate reads the "nodeId" extra and
 * asks BuildingDetailPresenter for the record. onDetailSuccess stores the result in detail, and
 * renderDetail fills the views from it. The praise and like taps read detail's _userRelations to
 * choose "relation" or "unRelation" and send it through OperationPresenter; onOperationSuccess
 * then changes detail's flags and counts, redraws the buttons and posts an ItemState on EventBus.
 * A single MediaPlayer, created on the first voice tap and released in onDestroy, plays the voice
 * guide.
 */
package com.sh.walking.ui.activity

import android.content.Intent
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.constraint.Group
import android.support.v4.app.FragmentActivity
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import com.common.module.util.ToastUtil
import com.mitabex.statusbarlib.StatusBarCompat
import com.sh.walking.R
import com.sh.walking.SchemeUtils
import com.sh.walking.base.BaseActivity
import com.sh.walking.event.ItemState
import com.sh.walking.inerface.BuildingDetailView
import com.sh.walking.inerface.OperationType
import com.sh.walking.inerface.OperationView
import com.sh.walking.presenter.BuildingDetailPresenter
import com.sh.walking.presenter.OperationPresenter
import com.sh.walking.response.BuildingDetailResponse
import com.sh.walking.ui.dialog.ShareDialog
import com.sh.walking.ui.dialog.TokenInvalidateDialog
import com.sh.walking.ui.image.ImagePagerActivity
import com.sh.walking.util.GlideImageLoader
import com.sh.walking.util.ImageUrlUtils
import com.rallavex.banner.Banner
import com.rallavex.banner.listener.OnBannerClickListener
import org.greenrobot.eventbus.EventBus

/**
 * 功能：建筑详情页
 */
class BuildingDetailActivity : BaseActivity(), BuildingDetailView, OperationView {

    /**
     * Comes from the "nodeId" extra that Launcher.start writes; when it is null no load is
     * requested.
     */
    private var nodeId: String? = null
    private var detailPresenter: BuildingDetailPresenter? = null
    /**
     * Null until onDetailSuccess. Most click handlers read it through ?. or let, so taps made
     * before loading finishes do nothing for them.
     */
    private var detail: BuildingDetailResponse? = null
    /**
     * Created on the first praise or like tap and reused after that, so both buttons share one
     * presenter.
     */
    private var operationPresenter: OperationPresenter? = null
    /**
     * Full image URLs built from atlas in renderDetail; the banner, the image pager and the
     * comment cover all read this list.
     */
    private var images: MutableList<String>? = null
    /**
     * Built from the detail loaded at the first share tap and shown again on every later tap.
     */
    private var shareDialog: ShareDialog? = null
    var mediaPlayer: MediaPlayer? = null
    /**
     * Set true when a start tap begins preparing, and false on a stop tap or a player error; it
     * decides which way the next voice tap goes.
     */
    private var voicePlaying = false

    override fun onTokenInvalidate() {
        // Confirming the dialog opens LoginActivity, and this screen stays in the back stack.
        showTokenDialog(object : TokenInvalidateDialog.TokenListener {
            override fun onConfirm() {
                LoginActivity.start(this@BuildingDetailActivity)
            }
        })
    }

    override fun setContentView() {
        setContentView(R.layout.activity_building_detail)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarCompat.setLightStatusBar(this, false, false)
        nodeId = intent.getStringExtra("nodeId")
        detailPresenter = BuildingDetailPresenter(this, this)
        setupListeners()
        nodeId?.let { loadDetail(it) }
        showLoadingDialog()
    }

    private fun setupListeners() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        //点击了图片
        findViewById<Banner>(R.id.banner).setOnBannerLoadViewListener(object : OnBannerClickListener {
            override fun onBannerClick(position: Int) {
                // The banner's position is passed on so the pager opens on the same image that was
                // tapped.
                ImagePagerActivity.start(this@BuildingDetailActivity, images as ArrayList<String>?, position)
            }
        })

        //点击了评论
        findViewById<TextView>(R.id.comment).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var coverImageUrl = ""
                // The first atlas image becomes the comment cover; with no images an empty string
                // is sent.
                if (images != null && images?.isNotEmpty()!!)
                    coverImageUrl = images!![0]
                CommentActivity.start(this@BuildingDetailActivity, coverImageUrl, detail?.title, detail?.content, "187", detail?.id)
            }
        })

        //点击了点赞
        findViewById<TextView>(R.id.praise).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (operationPresenter == null) {
                    operationPresenter = OperationPresenter(this@BuildingDetailActivity, this@BuildingDetailActivity)
                }
                // Nothing is sent until detail and its _userRelations exist. Current isPraise true
                // sends "unRelation" and false sends "relation"; onOperationSuccess receives the
                // same action string back.
                detail?._userRelations?.let {
                    var action = if (it.isPraise) {
                        "unRelation"
                    } else {
                        "relation"
                    }
                    operationPresenter?.performOperation(OperationType.BUILDING_PRAISE, action, detail?.id)
                }
            }
        })

        //点击了收藏
        findViewById<TextView>(R.id.like).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (operationPresenter == null) {
                    operationPresenter = OperationPresenter(this@BuildingDetailActivity, this@BuildingDetailActivity)
                }
                // Same toggle as praise, driven by isCollection and sent as BUILDING_COLLECTION.
                detail?._userRelations?.let {
                    var action = if (it.isCollection) {
                        "unRelation"
                    } else {
                        "relation"
                    }
                    operationPresenter?.performOperation(OperationType.BUILDING_COLLECTION, action, detail?.id)
                }
            }
        })

        //点击了全景漫游
        findViewById<View>(R.id.v_panorama).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                detail?.let {
                    // The page address is built from vtour_id; renderDetail hides this button when
                    // vtour_id is empty.
                    SchemeUtils.openScheme(this@BuildingDetailActivity, "全景漫游", "http://panorama.example/vtour/" + it.vtour_id + ".html")
                }
            }
        })

        //点击了语音导览
        findViewById<View>(R.id.v_voice).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The player is created lazily on the first voice tap.
                if (mediaPlayer == null) {
                    initPlayer()
                }
                mediaPlayer?.let {
                    if (voicePlaying) {
                        it.stop()
                        voicePlaying = false
                        findViewById<TextView>(R.id.tv_sound).text = "开始播放"
                    } else {
                        // reset returns the player to idle so that a data source can be set again
                        // on every start. Playback therefore always begins from the start: the
                        // first tap prepares and plays, the second stops, and the third resets and
                        // plays from the beginning.
                        it.reset()
                        it.setDataSource(ImageUrlUtils.parseFirstFullUrl(detail?.intro_voice, "file"))
                        // Preparation runs asynchronously, and PlayerPreparedListener calls start
                        // once it finishes.
                        it.prepareAsync()
                        voicePlaying = true
                        findViewById<TextView>(R.id.tv_sound).text = "暂停播放"
                    }
                }
            }
        })
    }

    private fun initPlayer() {
        mediaPlayer = MediaPlayer()
        mediaPlayer?.let {
            // Tags the stream as music content for the audio system.
            it.setAudioAttributes(AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build())
            it.setOnPreparedListener(PlayerPreparedListener)
            it.setOnErrorListener(object : MediaPlayer.OnErrorListener {
                override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
                    voicePlaying = false
                    findViewById<TextView>(R.id.tv_sound).text = "开始播放"
                    // reset, not stop: the error state refuses stop, and the player reports that
                    // refusal as one more error, back here, without end.
                    mp!!.reset()
                    ToastUtil.show("播放失败,清稍后重试")
                    // Returning false tells MediaPlayer that the error was not handled, so it goes
                    // on to call any completion listener.
                    return false
                }
            })
        }
    }

    private fun loadDetail(nodeId: String) {
        detailPresenter?.loadBuildingDetail(nodeId)
    }

    /**
     * Does nothing while detail is null. It is called after each successful load and overwrites
     * every field it touches.
     */
    private fun renderDetail() {
        detail?.let {
            findViewById<TextView>(R.id.tv_title).text = it.title
            findViewById<TextView>(R.id.tv_number).text = it.number
            findViewById<RatingBar>(R.id.ratingBar).rating = it.score.toFloat()
            findViewById<TextView>(R.id.tv_location).text = it.address
            findViewById<TextView>(R.id.tv_name).text = it.title
            findViewById<TextView>(R.id.tv_function).text = it.action

            // Only the first category is shown; with a null or empty list tv_sort keeps its layout
            // text.
            if (it.buildingcategoriesList != null && it.buildingcategoriesList.size > 0)
                findViewById<TextView>(R.id.tv_sort).text = it.buildingcategoriesList[0]?.title

            findViewById<TextView>(R.id.tv_protect).text = it.protect
            // The zhuang and view_number resources are format strings that take the buildings and
            // views values.
            findViewById<TextView>(R.id.tv_building_num).text = String.format(getString(R.string.zhuang), it.buildings)
            findViewById<TextView>(R.id.tv_view_num).text = String.format(getString(R.string.view_number), it.views)

            // Replaces images on every render, so the pager and the comment cover use the list the
            // banner shows.
            images = ImageUrlUtils.parseAllFullUrls(it.atlas, "file")
            findViewById<Banner>(R.id.banner).setImages(images).setImageLoader(GlideImageLoader()).setBannerStyle(2).setDelayTime(3000).start()

            if (it.content != null) {
                // content is treated as HTML markup and rendered through Html.fromHtml.
                findViewById<TextView>(R.id.tv_content).text = Html.fromHtml(it.content)
            }

            findViewById<TextView>(R.id.praise).text = it.count_user_relations.zan.toString()

            // The icons follow the user's flags; when _userRelations is null the layout's default
            // icons remain.
            it._userRelations?.let {
                if (it.isCollection) {
                    findViewById<TextView>(R.id.like).setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_like_focus, 0, 0, 0)
                } else {
                    findViewById<TextView>(R.id.like).setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_like, 0, 0, 0)
                }
                if (it.isPraise) {
                    findViewById<TextView>(R.id.praise).setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_praise_focus, 0, 0, 0)
                } else {
                    findViewById<TextView>(R.id.praise).setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_praise, 0, 0, 0)
                }
            }
            // commentCount is shown as given; when it is null the comment label keeps its previous
            // text.
            it.commentCount?.let {
                findViewById<TextView>(R.id.comment).text = it
            }

            findViewById<TextView>(R.id.like).text = it.count_user_relations.collection.toString()

            // An empty dazhongdianping hides the entry. Otherwise a DazhongClickListener holding
            // this detail opens it.
            if (TextUtils.isEmpty(detail?.dazhongdianping))
                findViewById<View>(R.id.tv_dazhong).visibility = View.GONE
            else {
                findViewById<View>(R.id.tv_dazhong).visibility = View.VISIBLE
                findViewById<View>(R.id.tv_dazhong).setOnClickListener(
                        DazhongClickListener(it, this))
            }
            // Sharing is wired only after a load, so a share tap before that does nothing.
            findViewById<View>(R.id.iv_share).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    showShareDialog()
                }
            })

            // The function bar appears when either vtour_id or intro_voice is set, and then the
            // group for the empty one is hidden. For example, a non-empty vtour_id with an empty
            // intro_voice shows clt_func with g_voice gone.
            if (!it.vtour_id.isNullOrEmpty() || !it.intro_voice.isNullOrEmpty()) {
                findViewById<ConstraintLayout>(R.id.clt_func).visibility = View.VISIBLE
                if (it.vtour_id.isNullOrEmpty()) {
                    findViewById<Group>(R.id.g_panorama).visibility = View.GONE
                }
                if (it.intro_voice.isNullOrEmpty()) {
                    findViewById<Group>(R.id.g_voice).visibility = View.GONE
                }
            }
        }
    }

    /**
     * A null result still clears the loading dialog; renderDetail then skips everything.
     */
    override fun onDetailSuccess(detail: BuildingDetailResponse?) {
        dismissLoadingDialog()
        this.detail = detail
        renderDetail()
    }

    /**
     * detail stays as it was (null on the first load), so the action buttons stay inert.
     */
    override fun onDetailFailed() {
        dismissLoadingDialog()
        ToastUtil.show("网络错误")
    }

    /**
     * Applies the confirmed change locally instead of reloading: it sets the flag, moves the count
     * by one, redraws the button and shows a toast. For example, with collection 5 and
     * isCollection false, a tap sends "relation" and success sets isCollection true and collection
     * 6.
     */
    override fun onOperationSuccess(operationType: OperationType, action: String) {
        when (operationType) {
            OperationType.BUILDING_COLLECTION -> {
                if (action == "relation") {
                    detail?._userRelations?.isCollection = true
                    detail?.count_user_relations!!.let {
                        it.collection += 1
                        it.collection
                    }
                    updateCollectionView(true)
                    ToastUtil.show("收藏成功")
                } else {
                    detail?._userRelations?.isCollection = false
                    detail?.count_user_relations!!.let {
                        it.collection -= 1
                        it.collection
                    }
                    updateCollectionView(false)
                    ToastUtil.show("取消收藏")
                }
            }
            OperationType.BUILDING_PRAISE -> {
                if (action == "relation") {
                    detail?._userRelations?.isPraise = true
                    detail?.count_user_relations!!.let {
                        it.zan += 1
                        it.zan
                    }
                    updatePraiseView(true)
                    ToastUtil.show("点赞成功")
                } else {
                    detail?._userRelations?.isPraise = false
                    detail?.count_user_relations!!.let {
                        it.zan -= 1
                        it.zan
                    }
                    updatePraiseView(false)
                    ToastUtil.show("取消点赞")
                }
            }
            else -> {
            }
        }
        // Posts the new state on the default EventBus as id, isPraise, zan, isCollection and
        // collection, in that order, for any subscriber.
        EventBus.getDefault().post(ItemState(detail?.id,
                detail?._userRelations?.isPraise!!,
                detail?.count_user_relations!!.zan,
                detail?._userRelations?.isCollection!!,
                detail?.count_user_relations!!.collection))
    }

    /**
     * Chooses the focused or plain like icon from selected and rewrites the label from collection.
     */
    private fun updateCollectionView(selected: Boolean) {
        if (selected) {
            findViewById<TextView>(R.id.like).setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_like_focus, 0, 0, 0)
        } else {
            findViewById<TextView>(R.id.like).setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_like, 0, 0, 0)
        }
        detail?.let {
            findViewById<TextView>(R.id.like).text = it.count_user_relations.collection.toString()
        }
    }

    /**
     * Chooses the focused or plain praise icon from selected and rewrites the label from zan.
     */
    private fun updatePraiseView(selected: Boolean) {
        if (selected) {
            findViewById<TextView>(R.id.praise).setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_praise_focus, 0, 0, 0)
        } else {
            findViewById<TextView>(R.id.praise).setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_praise, 0, 0, 0)
        }
        detail?.let {
            findViewById<TextView>(R.id.praise).text = it.count_user_relations.zan.toString()
        }
    }

    private fun showShareDialog() {
        detail?.let {
            if (shareDialog == null) {
                // The dialog gets the title, the content, the self link (empty when _links or self
                // is missing) and the first thumb URL.
                shareDialog = ShareDialog.newInstance(it.title, it.content, it._links?.self?.href.orEmpty(), ImageUrlUtils.parseFirstFullUrl(it.thumb, "file"))
            }
            shareDialog?.show(supportFragmentManager, "dialog_share")
        }
    }

    /**
     * start stores nodeId under "nodeId", the key that onCreate reads back.
     */
    companion object Launcher {
        fun start(activity: FragmentActivity, nodeId: String?) {
            val starter = Intent(activity, BuildingDetailActivity::class.java)
            starter.putExtra("nodeId", nodeId)
            activity.startActivity(starter)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs only if a voice tap created the player; the field is not cleared after release.
        mediaPlayer?.stop()
        mediaPlayer?.release()
    }
}
