/*
 * Shows the details of one comment. onCreate reads the message id from the Intent, and loadDetail
 * fetches the comment with the stored access token. A successful reply is cast to
 * CommentDetailResponse, and bindDetailViews fills in the avatar, name, time, text, rating and
 * like count. Every outcome switches loadingLayout to SUCCESS, and an invalid token also shows a
 * dialog that opens login and closes this screen.
 */
package com.sh.walking.ui.activity

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import com.common.module.util.PrefsUtil
import com.jeremy.imageloader.ImageLoader
import com.sh.walking.R
import com.sh.walking.base.BaseActivity
import com.sh.walking.base.BasePresenter
import com.sh.walking.network.HttpUtils
import com.sh.walking.network.subscriber.SubscriberTokenListener
import com.sh.walking.network.subscriber.TokenSubscriber
import com.sh.walking.response.CommentDetailResponse
import com.sh.walking.ui.dialog.TokenInvalidateDialog
import com.sh.walking.util.DateUtils
import com.sh.walking.util.ImageUrlUtils
import com.rallavex.commonwidget.widget.LoadingLayout
import kotlinx.android.synthetic.main.activity_comment_detail.*

class CommentDetailActivity : BaseActivity() {
    // Set in onCreate before loadDetail uses it; start always puts this extra.
    private lateinit var messageId: String


    override fun setContentView() {
        setContentView(R.layout.activity_comment_detail)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        messageId = intent.getStringExtra("messageId")
        loadDetail()
    }

    private fun bindDetailViews(response: CommentDetailResponse) {
        // The avatar URL is resolved from the avatar field with the "file" key, falling back to
        // the default user image.
        ImageLoader.getInstance().load(this,
                ImageUrlUtils.parseFirstFullUrl(response.data.userInfo.avatar, "file"), R.mipmap.ic_default_user,
                iv_head)
        tv_username.text = response.data.userInfo.nickname
        tv_time.text = DateUtils.formatSeconds(response.data
                .commentInfo.create_time, "yyyy-MM-dd HH:mm")
        textView.text = response.data.commentInfo.content
        ratingBar.rating = response.data.commentInfo.score
        // Converted to String because setText with an Int would be taken as a resource id.
        tv_praise.text = response.data.commentInfo.count_like.toString()
    }

    private fun loadDetail() {
        HttpUtils.getInstance().apiService.messageDetail(messageId, PrefsUtil.getAccessToken(this))
                .compose(BasePresenter.getTransformer<CommentDetailResponse>())
                .subscribe(TokenSubscriber(object : SubscriberTokenListener<Any>() {
                    override fun onSuccess(`object`: Any?) {
                        // The cast relies on messageDetail emitting a CommentDetailResponse; any
                        // other type would throw ClassCastException here.
                        onResponse(`object` as CommentDetailResponse)
                    }

                    fun onResponse(response: CommentDetailResponse) {
                        loadingLayout.setStatus(LoadingLayout.SUCCESS)
                        bindDetailViews(response)
                    }

                    override fun onTokenInvalidate(msg: String) {

                        loadingLayout.setStatus(LoadingLayout.SUCCESS)
                        showTokenDialog(object : TokenInvalidateDialog.TokenListener {
                            override fun onConfirm() {
                                LoginActivity.start(this@CommentDetailActivity)
                                // Finishing after starting login means back does not return to
                                // this detail screen.
                                finish()
                            }
                        })
                    }

                    override fun onFailure(msg: String, failureType: Int) {
                        // A failure only clears the loading state, and the views keep their layout
                        // defaults.
                        loadingLayout.setStatus(LoadingLayout.SUCCESS)
                    }
                }))
    }

    companion object {

        fun start(activity: FragmentActivity, messageId: String) {
            val intent = Intent(activity, CommentDetailActivity::class.java)
            intent.putExtra("messageId", messageId)
            activity.startActivity(intent)
        }
    }
}
