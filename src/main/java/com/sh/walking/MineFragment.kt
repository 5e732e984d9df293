/*
 * Shows the account screen: a profile header plus rows that open other screens, with the header
 * filled from the server once the login check passes. Each time the screen resumes, the presenter
 * checks login. Its answer arrives in isLogin, which either fetches the profile (delivered to
 * getInfoSuccess and drawn by bindUserInfo) or resets the header to logged-out texts. Tapping the
 * avatar with a stored token opens a single-image crop picker. onActivityResult passes the
 * compressed path to uploadAvatar, and that upload's reply feeds updateUserInfo, which saves the
 * new avatar with the cached nickname and gender and redraws it. The route count comes from a
 * separate request, and an event-bus handler can show the sign badge.
 */
package com.sh.walking

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.common.module.util.PrefsUtil
import com.common.module.util.ToastUtil
import com.common.module.widget.CircleImageView
import com.google.gson.Gson
import com.jeremy.imageloader.ImageLoader
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.sh.walking.base.BaseFragment
import com.sh.walking.base.BasePresenter
import com.sh.walking.event.ReminderEvent
import com.sh.walking.inerface.UserInfoView
import com.sh.walking.network.HttpUtils
import com.sh.walking.network.subscriber.SubscriberTokenListener
import com.sh.walking.network.subscriber.TokenSubscriber
import com.sh.walking.presenter.AccountPresenter
import com.sh.walking.response.MyRouteListResponse
import com.sh.walking.response.ReminderBoolBean
import com.sh.walking.response.UpdateUserResponse
import com.sh.walking.response.UploadFileResponse
import com.sh.walking.response.UserInfoResponse
import com.sh.walking.ui.MyRouteActivity
import com.sh.walking.ui.activity.AboutActivity
import com.sh.walking.ui.activity.HistoryActivity
import com.sh.walking.ui.activity.LoginActivity
import com.sh.walking.ui.activity.MsgCenterActivity
import com.sh.walking.ui.activity.MyCollectionActivity
import com.sh.walking.ui.activity.MyCommentActivity
import com.sh.walking.ui.activity.PedestrianActivity
import com.sh.walking.ui.activity.SettingActivity
import com.sh.walking.ui.activity.SignActivity
import com.sh.walking.ui.activity.UserCenterActivity
import com.sh.walking.util.ImageUrlUtils
import com.rallavex.commonwidget.widget.CommonTitleBar
import com.rallavex.commonwidget.widget.LabelTextView
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import rx.Subscriber
import java.io.File
import java.util.HashMap

class MineFragment : BaseFragment(), UserInfoView {

    /**
     * Null until onViewCreated creates it; every use goes through a safe call.
     */
    private var presenter: AccountPresenter? = null
    /**
     * Last profile delivered to getInfoSuccess; read by the user-info row, bindUserInfo and
     * updateUserInfo, and null until a fetch succeeds, in which case updateUserInfo falls back to
     * an empty nickname and secrecy gender.
     */
    private var userInfo: UserInfoResponse? = null

    companion object {
        fun newInstance(): BaseFragment {
            return MineFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with unregister in onDestroy; between the two, onReminderEvent receives each
        // posted ReminderEvent on the main thread.
        EventBus.getDefault().register(this)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to this screen, so a login or logout done in another activity is
        // reflected here; the answer comes back through isLogin.
        presenter?.checkLogin()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_user, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //消息
        requireView().findViewById<CommonTitleBar>(R.id.titleBar).rightImageButton.setOnClickListener {
            MsgCenterActivity.start(_mActivity)
        }
        // Created here because its callbacks, isLogin and getInfoSuccess, write into views looked
        // up with requireView.
        presenter = AccountPresenter(context, this)
        //我的行程
        requireView().findViewById<LabelTextView>(R.id.ltv_route).setOnClickListener {
            MyRouteActivity.start(_mActivity)
        }
        //头像
        requireView().findViewById<CircleImageView>(R.id.iv_head).setOnClickListener {
            // An empty stored token means logged out, so the tap opens the login screen instead of
            // the picker.
            if (!TextUtils.isEmpty(PrefsUtil.getAccessToken(context))) {
                openPicker()
            } else {
                LoginActivity.start(_mActivity)
            }
        }
        //用户信息
        requireView().findViewById<RelativeLayout>(R.id.rl_userInfo).setOnClickListener {
            if (!TextUtils.isEmpty(PrefsUtil.getAccessToken(context))) {
                // Passes the cached profile, which is null if no fetch has succeeded yet.
                UserCenterActivity.start(_mActivity, userInfo?.userProfile)
            } else {
                LoginActivity.start(_mActivity)
            }
        }
        requireView().findViewById<LabelTextView>(R.id.ltv_pedestrian).setOnClickListener {
            PedestrianActivity.start(_mActivity)
        }
        //足迹
        requireView().findViewById<LabelTextView>(R.id.ltv_footprint).setOnClickListener {
            HistoryActivity.start(_mActivity)
        }
        requireView().findViewById<LabelTextView>(R.id.ltv_collection).setOnClickListener {
            MyCollectionActivity.start(_mActivity)
        }
        //我的评论
        requireView().findViewById<LabelTextView>(R.id.ltv_comment).setOnClickListener {
            MyCommentActivity.start(_mActivity)
        }
        requireView().findViewById<LabelTextView>(R.id.ltv_sign).setOnClickListener {
            SignActivity.start(_mActivity)
            // Hides the badge that onReminderEvent may have shown, once the user opens the sign
            // screen.
            requireView().findViewById<ImageView>(R.id.iv_sign).visibility = View.GONE
        }
        //设置
        requireView().findViewById<LabelTextView>(R.id.ltv_setting).setOnClickListener {
            SettingActivity.launch(_mActivity)
        }
        //关于
        requireView().findViewById<LabelTextView>(R.id.ltv_about).setOnClickListener {
            AboutActivity.start(_mActivity)
        }
        requireView().findViewById<LabelTextView>(R.id.ltv_privacy).setOnClickListener {
            SchemeUtils.openScheme(_mActivity,"隐私政策","http://app.example/api/html5/index.html?sid=1989&category_id=200")
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReminderEvent(event: ReminderEvent?) {
        // Reads the stored reminder flags as JSON; with nothing stored the badge is left as it is,
        // only a true training flag shows it, and this handler never hides it.
        val json = PrefsUtil.getReminderBool(getContext())
        if (!TextUtils.isEmpty(json)) {
            val bean = Gson().fromJson(json, ReminderBoolBean::class.java)
            if (bean.training) {
                requireView().findViewById<ImageView>(R.id.iv_sign).visibility = View.VISIBLE
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // The route count is requested from this hook only, not from onResume, so returning to the
        // screen does not refresh it.
        loadRouteCount()

    }

    private fun loadUserInfo() {
        presenter?.fetchUserInfo()
    }


    override fun isLogin(isLogin: Boolean) {
        if (isLogin) {
            loadUserInfo()
        } else {
            // Clearing the stored token makes the avatar and user-info taps route to login; the
            // header is then reset to its logged-out texts and the location is hidden.
            PrefsUtil.setAccessToken(context, "")
            requireView().findViewById<CircleImageView>(R.id.iv_head)
                .setImageResource(R.mipmap.ic_default_user)
            requireView().findViewById<TextView>(R.id.tv_username).text = "登录/注册"
            requireView().findViewById<TextView>(R.id.tv_location).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_signature).text = "点击登录享受更多信息"
        }
    }

    override fun getInfoSuccess(body: UserInfoResponse?) {
        // Cached before binding so later taps and the avatar update use the same profile.
        userInfo = body
        bindUserInfo()
    }

    private fun bindUserInfo() {
        userInfo?.let {
            loadAvatar(it.userProfile.avatar)
            requireView().findViewById<TextView>(R.id.tv_username).text = it.userProfile.nickname
            // Location is shown only when both province and city are non-empty; area is passed to
            // the format string as it is, even when empty.
            if (!TextUtils.isEmpty(it.userProfile.province) && !TextUtils.isEmpty(it.userProfile.city)) {
                requireView().findViewById<TextView>(R.id.tv_location).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_location).text = String.format(
                        context.getString(
                                R.string.location, it.userProfile.province,
                                it.userProfile.city, it.userProfile.area
                        )
                )
            } else {
                requireView().findViewById<TextView>(R.id.tv_location).visibility = View.GONE
            }
            if (TextUtils.isEmpty(it.userProfile.signature)) {
                requireView().findViewById<TextView>(R.id.tv_signature).text = "未设置个人签名"
            } else {
                requireView().findViewById<TextView>(R.id.tv_signature).text = it.userProfile.signature
            }
            // sign-in flag depends on whether the profile name is set
            val name = it.userProfile.name
            // Written on every bind, so a later fetch whose profile has an empty name sets the
            // flag back to false.
            PrefsManager.getInstance().setFlag("KEY_SIGN_INFO", !TextUtils.isEmpty(name))
        }
    }

    private fun loadAvatar(avatar: String?) {
        // The avatar string goes through ImageUrlUtils.parseFirstFullUrl before loading, with the
        // default user icon passed alongside it.
        ImageLoader.getInstance().load(
                this,
                ImageUrlUtils.parseFirstFullUrl(avatar, "file"),
                R.mipmap.ic_default_user,
                requireView().findViewById<CircleImageView>(R.id.iv_head)
        )
    }

    /**
     * A failed fetch leaves the header as it was.
     */
    override fun getInfoFailed() {
    }

    // opens the picture selector; the result arrives in onActivityResult with request code 188
    private fun openPicker() {
        // Set up for one image, with a camera option, a square crop shown in a circular dimmed
        // layer, and compression; onActivityResult uploads the compressed file's path.
        PictureSelector.create(this)
                .openGallery(com.luck.picture.lib.config.PictureMimeType.ofImage())
                .theme(R.style.picture_white_style)
                .maxSelectNum(1)
                .minSelectNum(1)
                .selectionMode(PictureConfig.SINGLE)
                .previewImage(false)
                .isCamera(true)
                .enableCrop(true)
                .compress(true)
                .glideOverride(160, 160)
                .previewEggs(false)
                .withAspectRatio(1, 1)
                .hideBottomControls(true)
                .isGif(false)
                .freeStyleCropEnabled(false)
                .circleDimmedLayer(true)
                .showCropFrame(false)
                .showCropGrid(false)
                .openClickSound(false)
                .forResult(PictureConfig.CHOOSE_REQUEST)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed pick returns here, so nothing is uploaded.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        // Must match the request code passed to .forResult() in openPicker.
        if (requestCode == PictureConfig.CHOOSE_REQUEST) {
            val selectList = PictureSelector.obtainMultipleResult(data)
            // Only the first selection is used; maxSelectNum(1) makes it the only one.
            if (selectList.size > 0) {
                val localMedia = selectList[0]
                // compressPath is read because the picker was opened with compress(true).
                val path = localMedia.compressPath
                uploadAvatar("image", "file", path)
            }
        }
    }

    private fun uploadAvatar(
            mediaType: String, fileKey: String,
            filePath: String
    ) {
        // The multipart body carries two form parts: folderName set to avatar, and the file under
        // UploadForm[file] with its own file name.
        val file = File(filePath)

        // 创建 RequestBody，用于封装 构建RequestBody
        val builder: MultipartBody.Builder =
                MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart(
                        "folderName",
                        "avatar"
                )
        val fileBody: RequestBody =
                RequestBody.create(MediaType.parse("multipart/form-data"), file)
        builder.addFormDataPart("UploadForm[file]", file.name, fileBody)

        // Only the built body's parts are handed to uploadFile, together with the mediaType and
        // fileKey arguments and the stored token.
        val parts =
                builder.build().parts()

        HttpUtils.getInstance().apiService.uploadFile(
                mediaType,
                fileKey, PrefsUtil.getAccessToken(context), parts
        )
                .compose(BasePresenter.getTransformer<Any>())
                .subscribe(object : Subscriber<Any>() {
                    override fun onCompleted() {
                    }

                    override fun onError(throwable: Throwable) {
                        // An error is shown as the throwable's text, and the avatar is left
                        // unchanged.
                        ToastUtil.show(throwable.toString())
                    }

                    override fun onNext(body: Any) {
                        // The transformer yields Any, so the body is cast; the path of the first
                        // file entry becomes the new avatar value sent to updateUserInfo.
                        val uploadResponse = body as UploadFileResponse
                        ToastUtil.show("上传成功")
                        val file = uploadResponse.files[0].file
                        updateUserInfo(file)
                    }
                })
    }

    /**
     * 上传自己信息给服务器
     *
     * @param path
     */
    private fun updateUserInfo(path: String) {
        // The nickname falls back to an empty string when no profile or nickname is cached, so
        // nick is never null at the map insert below.
        val nickname = if (userInfo == null || userInfo?.userProfile == null) null else userInfo?.userProfile?.nickname
        val nick = if (TextUtils.isEmpty(nickname)) "" else nickname
        val userGender = userInfo?.userProfile?.gender
        // Gender starts from the cached profile and defaults to secrecy when empty; for example a
        // cached "女" ends up as "female" after the mapping.
        var gen = if (TextUtils.isEmpty(userGender)) "secrecy" else userGender
        // Maps the profile's gender (an API value) or a displayed one to the API value. For example,
        // "male" or "男" becomes "male" and "female" or "女" becomes "female". Anything else,
        // including null or empty, becomes "secrecy".
        gen = when (gen) {
            "male", "男" -> "male"
            "female", "女" -> "female"
            else -> "secrecy"
        }
        // Nickname and gender are resent unchanged alongside the new avatar, since the update
        // carries all three fields.
        val params: MutableMap<String, String> = HashMap<String, String>()
        params["avatar"] = path
        params["nickname"] = nick!!
        params["gender"] = gen!!
        HttpUtils.getInstance().apiService.setUserInfo(
                PrefsUtil.getAccessToken(context),
                params
        )
                .compose(BasePresenter.getTransformer<Any>())
                .subscribe(object : Subscriber<Any>() {
                    override fun onCompleted() {
                    }

                    override fun onError(e: Throwable) {
                        ToastUtil.show(e.toString())
                    }

                    override fun onNext(body: Any) {
                        val response = body as UpdateUserResponse
                        // Only the avatar is redrawn, from the server's reply; userInfo is not
                        // updated, so it keeps the old avatar until the next fetch.
                        loadAvatar(response.message.userProfile.avatar)
                    }

                })
    }

    override fun onBackPressedSupport(): Boolean {
        // Back on this screen sends the whole task to the background instead of popping the
        // fragment, and returning true stops further back handling.
        _mActivity.moveTaskToBack(true)
        return true
    }


    private fun loadRouteCount() {
            // Requests page 1 of the user's routes with statuses 0, 1 and 2; only the total in
            // _meta is used.
            val params: MutableMap<String, String> = HashMap<String, String>()
            val token = PrefsUtil.getAccessToken(context)
            params["access-token"] = token
            params["searches[status]"] = "0,1,2"
            params["page"] = "1"
            HttpUtils.getInstance().apiService.getMyRouteList(params)
                    .compose(BasePresenter.getTransformer<Any>())
                    .subscribe(TokenSubscriber<Any>(object : SubscriberTokenListener<Any?>() {
                        // A failure or an invalid token leaves the row's count as it was.
                        override fun onFailure(msg: String?, code: Int) {

                        }

                        override fun onSuccess(body: Any?) {
                            val response = body as MyRouteListResponse
                            // A missing _meta or a total of zero clears the count; for example, a
                            // totalCount of 3 shows "3".
                            if (response._meta==null) {
                                requireView().findViewById<LabelTextView>(R.id.ltv_route).setCount("")
                            } else {
                                if (response._meta.totalCount > 0) {
                                    requireView().findViewById<LabelTextView>(R.id.ltv_route).setCount(response._meta.totalCount.toString())
                                } else {
                                    requireView().findViewById<LabelTextView>(R.id.ltv_route).setCount("")
                                }
                            }
                        }

                        override fun onTokenInvalidate(msg: String?) {

                        }

                    }))
        }
}
