/*
 * Collects a text comment, an optional rating and up to nine picked images for one item, then
 * posts it to the server. The launch extras fill the fields in onCreate, and the title bar's right
 * text starts sending. With no images, submitComment sends at once. Otherwise uploadFiles posts
 * the compressed files first, and on success it stores uploadResponse and calls submitComment,
 * which adds the returned file names as "atlas". selectedMedia is shared by the grid adapter, the
 * picker and the upload, and it is replaced whenever the picker returns a result.
 */
package com.sh.walking.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.GridLayoutManager
import android.text.Html
import android.text.TextUtils
import android.view.View

import com.common.module.util.PrefsUtil
import com.common.module.util.ToastUtil
import com.jeremy.imageloader.ImageLoader
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.sh.walking.R
import com.sh.walking.base.BaseActivity
import com.sh.walking.base.BasePresenter
import com.sh.walking.event.CommentSentEvent
import com.sh.walking.network.HttpUtils
import com.sh.walking.response.SendCommentResponse
import com.sh.walking.response.UploadFileResponse
import com.sh.walking.ui.adapter.ImageSelectAdapter
import com.sh.walking.view.FullyGridLayoutManager
import com.rallavex.commonwidget.widget.CommonTitleBar

import kotlinx.android.synthetic.main.activity_send_omment.*

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class SendCommentActivity : BaseActivity() {

    private var imageUrl: String ? = null
    private var title: String ? = null
    private var subTitle: String ? = null
    private var scoreValue: Float ? = null
    private var categoryId: String ? = null
    private var dataId: String ? = null
    private var adapter: ImageSelectAdapter? = null
    /**
     * Starts empty and is replaced as a whole in onActivityResult, so the adapter must be handed
     * the new list each time.
     */
    private var selectedMedia: List<LocalMedia> = ArrayList()

    override fun setContentView() {
        setContentView(R.layout.activity_send_omment)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        imageUrl = intent.getStringExtra("image")
        title = intent.getStringExtra("title")
        subTitle = intent.getStringExtra("subTitle")
        // Reads 0f when the extra is absent, so scoreValue is not null after this line; the rating
        // bar setup relies on that.
        scoreValue = intent.getFloatExtra("scoreValue", 0f)
        dataId = intent.getStringExtra("dataId")
        categoryId = intent.getStringExtra("categoryId")

        setupViews()
        setupPhotoGrid()
    }

    private fun setupViews() {
        titleBar.setListener { view, action, extra ->
            if (action == CommonTitleBar.ACTION_LEFT_BUTTON) {
                onBackPressed()
            } else if (action == CommonTitleBar.ACTION_RIGHT_TEXT) {
                // Picks the send path: with no picked media the comment goes out at once,
                // otherwise the upload runs first and its success handler calls submitComment.
                if (selectedMedia.isEmpty()) {
                    submitComment()
                } else {
                    uploadFiles("image", "file", selectedMedia)
                }
            }
        }

        // The rating rows show only when categoryId is "187"; submitComment uses the same check to
        // require a score and to send it.
        if (categoryId == "187") {
            ll_score0.visibility = View.VISIBLE
            ll_score.visibility = View.VISIBLE
            ratingBar0.rating = scoreValue!!
        } else {
            ll_score0.visibility = View.GONE
            ll_score.visibility = View.GONE
        }

        ImageLoader.getInstance()
                .displayImage(this, imageUrl, R.mipmap.default_img_map, imageView)

        tv_title.text = title
        // subTitle is rendered as HTML markup rather than as plain text.
        tv_subTitle.text = Html.fromHtml(subTitle)
    }

    private fun setupPhotoGrid() {
        // 自定义的GridView
        val manager = FullyGridLayoutManager(this,
                4, GridLayoutManager.VERTICAL, false)
        recyclerView.layoutManager = manager
        adapter = ImageSelectAdapter(this, pickerListener)
        adapter?.setImages(selectedMedia)
        // Same limit as maxSelectNum(9) in the picker, so the grid and the picker agree on how
        // many images fit.
        adapter?.maxCount = 9
        recyclerView.adapter = adapter
        adapter?.setOnItemClickListener { position, v ->
            if (selectedMedia.isNotEmpty()) {
                // position indexes selectedMedia directly, so the adapter's item positions must
                // line up with this list.
                val media = selectedMedia[position]
                // Chooses the preview: images open in the multi-image preview at that position,
                // and video or audio play from media.path. Any other type does nothing.
                val mediaType = PictureMimeType.pictureToVideo(media.pictureType)
                when (mediaType) {
                    PictureConfig.TYPE_IMAGE -> {
                        PictureSelector.create(this@SendCommentActivity).externalPicturePreview(position, selectedMedia)
                    }
                    PictureConfig.TYPE_VIDEO -> PictureSelector.create(this@SendCommentActivity).externalPictureVideo(media.path)
                    PictureConfig.TYPE_AUDIO -> PictureSelector.create(this@SendCommentActivity).externalPictureAudio(media.path)
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The request code has to match the one given last (.forResult) in pickerListener's chain.
        if (resultCode == Activity.RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            // Replaces the whole selection rather than appending. The picker was given the
            // previous list through selectionMedia, so earlier picks come back still checked.
            selectedMedia = PictureSelector.obtainMultipleResult(data)
            adapter?.setImages(selectedMedia)
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Opens the gallery for images only, from one to nine, compressed and not cropped, with the
     * current selection pre-checked. The result arrives through onActivityResult.
     */
    private val pickerListener = object : ImageSelectAdapter.OnAddClickListener {
        override fun onAddClick() {
            PictureSelector.create(this@SendCommentActivity)
                    .openGallery(PictureMimeType.ofImage())
                    .theme(R.style.picture_white_style)
                    .maxSelectNum(9)
                    .minSelectNum(1)
                    .imageSpanCount(4)
                    .selectionMode(PictureConfig.MULTIPLE)
                    .previewImage(true)
                    .isCamera(true)
                    .isZoomAnim(true)
                    .enableCrop(false)
                    .compress(true)
                    .synOrAsy(true)
                    .glideOverride(160, 160)
                    .withAspectRatio(1, 1)
                    .hideBottomControls(true)
                    .isGif(false)
                    .freeStyleCropEnabled(false)
                    .circleDimmedLayer(false)
                    .showCropFrame(false)
                    .showCropGrid(false)
                    .openClickSound(false)
                    .selectionMedia(selectedMedia)
                    .minimumCompressSize(100)
                    .forResult(PictureConfig.CHOOSE_REQUEST)
        }
    }

    /**
     * Set only by a successful upload and read by submitComment to build "atlas"; it stays set
     * after that.
     */
    private var uploadResponse: UploadFileResponse? = null

    /**
     * Builds one multipart form: a "folderName" field set to "comments", then one
     * "UploadForm[file]" part for each media item. type and kind go to the upload call unchanged.
     */
    private fun uploadFiles(type: String, kind: String, list: List<LocalMedia>) {
        val builder = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("folderName", "comments")

        for (media in list) {
            // Uses the compressed copy, which the picker produces because it runs with
            // compress(true).
            val file = File(media.compressPath)
            val mimeType = MediaType.parse("multipart/form-data")
            val requestBody = RequestBody.create(mimeType, file)
            builder.addFormDataPart("UploadForm[file]", file.name, requestBody)
        }

        HttpUtils.getInstance()
                .apiService
                .uploadFile(type, kind, PrefsUtil.getAccessToken(this), builder.build().parts())
                .compose(BasePresenter.getTransformer())
                .subscribe(object : rx.Subscriber<Any>() {
                    override fun onCompleted() {

                    }

                    override fun onNext(t: Any) {
                        // The result is cast to UploadFileResponse. On error only a toast shows
                        // and no comment is sent.
                        handleUpload(t as UploadFileResponse)
                    }

                    override fun onError(e: Throwable) {
                        ToastUtil.show(e.toString())
                    }

                    fun handleUpload(response: UploadFileResponse) {
                        ToastUtil.show("上传成功")
                        uploadResponse = response
                        // Sending continues only after the upload succeeds, so the comment carries
                        // the uploaded file names.
                        submitComment()
                    }
                })
    }

    private fun submitComment() {
        // Trimmed, so text made only of whitespace counts as empty and blocks sending.
        val content = editText.text.toString().trim()

        if (TextUtils.isEmpty(content)) {
            ToastUtil.show("请输入评论内容")
            return
        }

        // Example: returned files "a.jpg" and "b.jpg" build "a.jpg,b.jpg," here, which is cut to
        // "a.jpg,b.jpg" below.
        var files = StringBuffer()
        uploadResponse?.let { response ->
            response.files.forEach {
                files.append(it.file)
                files.append(",")
            }
        }

        // Checked before any request is made: when categoryId is "187", a rating of zero stops
        // sending with a toast.
        if (categoryId == "187" && ratingBar.rating <= 0) {
            ToastUtil.show("请对该建筑评分")
            return
        }

        val params = HashMap<String, String?>()
        params["category_id"] = categoryId
        params["data_id"] = dataId
        params["content"] = content
        // "atlas" is sent only when at least one file name was collected. A non-empty buffer
        // always ends with ",", so commaIndex is never -1.
        if (!TextUtils.isEmpty(files.toString())) {
            val tmp = files.toString()
            // drop the trailing separator
            val commaIndex = tmp.lastIndexOf(",")
            val atlas = tmp.substring(0, commaIndex)
            params["atlas"] = atlas
        }
        if (categoryId == "187") {
            // rating is a Float, so four stars is sent as "4.0".
            params["score"] = ratingBar.rating.toString()
        }

        HttpUtils.getInstance()
                .apiService
                .sendComment(PrefsUtil.getAccessToken(this), params)
                .compose(BasePresenter.getTransformer())
                .subscribe(object : rx.Subscriber<Any>() {
                    override fun onCompleted() {

                    }

                    override fun onNext(t: Any) {
                        handleResponse(t as SendCommentResponse)
                    }

                    override fun onError(e: Throwable) {
                        ToastUtil.show(e.toString())
                    }

                    fun handleResponse(response: SendCommentResponse) {
                        // A status other than 1 shows no toast, but the event is still posted and
                        // the screen still closes.
                        if (response.status == 1) {
                            ToastUtil.show("评论成功")
                        }
                        // A CommentSentEvent is posted before finish, so subscribers learn a
                        // send attempt completed.
                        org.greenrobot.eventbus.EventBus.getDefault().post(CommentSentEvent())
                        this@SendCommentActivity.finish()
                    }
                })
    }

    companion object launcher {
        /**
         * The overload without a score passes 0f.
         */
        fun launch(activity: FragmentActivity, image: String?, title: String?, subTitle: String?, dataId: String?, categoryId: String?) {
            return launch(activity, image, title, subTitle, 0f, dataId, categoryId)
        }
        /**
         * Each argument goes under the key that onCreate reads back, so the keys here and there
         * must match.
         */
        fun launch(activity: FragmentActivity, image: String?, title: String?, subTitle: String?, scoreValue: Float?, dataId: String?, categoryId: String?) {
            val intent = Intent(activity, SendCommentActivity::class.java)
            intent.putExtra("image", image)
            intent.putExtra("title", title)
            intent.putExtra("subTitle", subTitle)
            intent.putExtra("scoreValue", scoreValue)
            intent.putExtra("dataId", dataId)
            intent.putExtra("categoryId", categoryId)
            activity.startActivity(intent)
        }
    }
}
