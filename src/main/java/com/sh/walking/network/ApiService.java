/*
 * Declares the Retrofit contract for the walking server: sign-in and sign-up, paged content lists,
 * comments, collect and like relations, profile, messages, contacts, browsing history, check-in
 * and config. Every method returns an RxJava 1 Observable that Retrofit builds from the
 * annotations. Fixed values such as sid, cid and per-page sit in each path's query string, and
 * Retrofit appends the parameter queries after them. Bodies are sent in three ways: @Body objects
 * through the converter, @FormUrlEncoded fields from @Field or @FieldMap, and @Multipart parts for
 * uploadFile.
 */
package com.sh.walking.network;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import com.sh.walking.request.LoginBody;
import com.sh.walking.request.RegisterBody;
import com.sh.walking.request.ResetPwdBody;
import com.sh.walking.request.SignBody;
import com.sh.walking.request.SmsCodeBody;
import com.sh.walking.response.ApplyResponse;
import com.sh.walking.response.AreaListResponse;
import com.sh.walking.response.ArticleDetailResponse;
import com.sh.walking.response.BuildingDetailResponse;
import com.sh.walking.response.BuildingListResponse;
import com.sh.walking.response.CodeResponse;
import com.sh.walking.response.CommentDetailResponse;
import com.sh.walking.response.CommentListResponse;
import com.sh.walking.response.ContentListResponse;
import com.sh.walking.response.HistoryListResponse;
import com.sh.walking.response.LoginResponse;
import com.sh.walking.response.MessageListResponse;
import com.sh.walking.response.MsgNumResponse;
import com.sh.walking.response.MyCommentListResponse;
import com.sh.walking.response.MyRouteListResponse;
import com.sh.walking.response.PedestrianListResponse;
import com.sh.walking.response.PopularListResponse;
import com.sh.walking.response.RegisterResponse;
import com.sh.walking.response.ReminderBean;
import com.sh.walking.response.RouteBuildingResponse;
import com.sh.walking.response.RouteDetailResponse;
import com.sh.walking.response.RouteListResponse;
import com.sh.walking.response.RouteMsgList;
import com.sh.walking.response.SearchListResponse;
import com.sh.walking.response.SendCommentResponse;
import com.sh.walking.response.SignDetailResponse;
import com.sh.walking.response.SignListResponse;
import com.sh.walking.response.SignResponse;
import com.sh.walking.response.TimeListResponse;
import com.sh.walking.response.TypeListResponse;
import com.sh.walking.response.UnitListResponse;
import com.sh.walking.response.UnitSearchResponse;
import com.sh.walking.response.UpdateUserResponse;
import com.sh.walking.response.UploadFileResponse;
import com.sh.walking.response.UserInfoResponse;
import com.sh.walking.response.VersionResponse;
import com.sh.walking.response.WechatResponse;
import com.sh.walking.ui.model.NoticeListResponse;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

import rx.Observable;

public interface ApiService {

    /**
     * 加载页面
     */
    @GET("/api/fragments.html?sid=1989&slug=startPage")
    Observable<String> loadingPage();

    /**
     * 检测是否登录
     */
    @GET("/api/passport/is-logged.html")
    Observable<HttpResponse> checkLogin(
            @Query(value = "access-token") String accessToken
    );

    /**
     * 获取验证码
     */
    @POST("/api/forms/send-sms.html?mode=cellphone")
    Observable<HttpResponse<String>> getSmsCode(
            @Body SmsCodeBody body
    );

    /**
     * 登录
     */
    @POST("/api/passport/login.html?mode=password")
    Observable<HttpResponse<LoginResponse>> login(
            @Body LoginBody body
    );

    /**
     * 注册
     */
    @POST("/api/passport/register.html?mode=cellphone")
    Observable<HttpResponse<RegisterResponse>> register(
            @Body RegisterBody body
    );

    /**
     * 忘记密码
     */
    @POST("/api/passport/find-password.html?mode=cellphone")
    Observable<HttpResponse<RegisterResponse>> forgetPwd(
            @Body RegisterBody body
    );

    /**
     * 获取公告列表内容
     */
    @GET("/api/nodes.html?sid=1989&per-page=10&user-relations=publicCollection&order[create_time]=desc")
    Observable<NoticeListResponse> getNoticeList(
            @Query(value = "cid") String cid,
            @Query(value = "page") int page,
            @Query(value = "access-token") String accessToken);

    /**
     * 获取线路列表内容
     */
    @GET("/api/nodes.html?sid=1989&order[sort]=desc&per-page=10&user-relations=lineCollection,lineZan&expand=commentCount,buildingsList")
    Observable<RouteListResponse> getRouteList(
            @Query(value = "cid") String cid,
            @Query(value = "page") int page,
            @Query(value = "access-token") String accessToken);

    /**
     * 获取大楼列表内容
     */
    @GET("/api/nodes.html?sid=1989&per-page=21&user-relations=buildingZan,buildingCollection&expand=commentCount,buildingcategoryInfo,categoryInfo")
    Observable<BuildingListResponse> getBuildingList(
            @Query(value = "cid") String cid,
            @Query(value = "searches[buildingcategory_id]") String buildingCategoryId,
            @Query(value = "page") int page,
            @Query(value = "access-token") String accessToken);

    /**
     * 当我点击具体大楼某一个类型分类时，获取大楼列表内容
     */
    @GET("/api/nodes.html?sid=1989&cid=187&per-page=21&user-relations=buildingZan,buildingCollection&expand=commentCount,buildingcategoryInfo,categoryInfo")
    Observable<BuildingListResponse> getTypeDetailList(
            @Query(value = "searches[buildingcategories_id]") String buildingCategoriesId,
            @Query(value = "access-token") String accessToken,
            @Query(value = "page") int page);

    /**
     * 获取热门列表内容
     */
    @GET("/api/nodes.html?sid=1989&order[sort]=desc&per-page=10&searches[is_push]=1&user-relations=buildingZan,buildingCollection&expand=commentCount,buildingcategoryInfo,categoryInfo")
    Observable<PopularListResponse> getPopularList(
            @Query(value = "cid") String cid,
            @Query(value = "page") int page,
            @Query(value = "access-token") String accessToken);

    /**
     * 获取动态列表内容
     */
    @GET("/api/nodes.html?sid=1989&order[sort]=desc&per-page=10&expand=commentCount&user-relations=activityCollection,activityZan,collect,like")
    Observable<ContentListResponse> getContentList(
            @Query(value = "cid") String cid,
            @Query(value = "page") int page,
            @Query(value = "access-token") String accessToken);

    /**
     * 搜索列表(按时间排序)
     */
    @GET("/api/search.html?mid=10&mid=10&expand=commentCount,buildingcategoryInfo,categoryInfo")
    Observable<SearchListResponse> getSearchList(
            @QueryMap Map<String, String> map);

    /**
     * 留言列表
     */
    @GET("/api/comments.html?per-page=10&expand=userProfile")
    Observable<CommentListResponse> getCommentListByTime(
            @QueryMap Map<String, String> map);

    /**
     * 发表留言
     */
    @FormUrlEncoded
    @POST("/api/comments.html")
    Observable<SendCommentResponse> sendComment(
            @Query(value = "access-token") String accessToken,
            @FieldMap Map<String, String> map);

    /**
     * 留言顶,踩
     */
    @FormUrlEncoded
    @POST("/api/comments/relation.html")
    Observable<CodeResponse> commentPraise(
            @Query(value = "slug") String slug,
            @Query(value = "access-token") String accessToken,
            @Field(value = "id") String id,
            @Field(value = "action") String action);

    /**
     * 动态/大楼/线路 收藏、点赞关系绑定
     */
    @FormUrlEncoded
    @POST("/api/relation/operation.html")
    Observable<CodeResponse> associateOperation(
            @Query(value = "access-token") String accessToken,
            @Query(value = "slug") String slug,
            @Field(value = "action") String action,
            @Field(value = "ids") String ids);

    /**
     * 获取我的收藏动态列表内容
     */
    @GET("/api/relation/list.html?per-page=10&slug=activityCollection&user-relations=activityCollection,activityZan")
    Observable<ContentListResponse> getCollectionArticleList(
            @Query(value = "page") int page,
            @Query(value = "access-token") String accessToken);

    /**
     * 获取我的收藏大楼列表内容
     */
    @GET("/api/relation/list.html?per-page=10&slug=buildingCollection&user-relations=buildingZan,buildingCollection&expand=commentCount,buildingcategoryInfo,buildingcategoriesList")
    Observable<PopularListResponse> getCollectionList(
            @Query(value = "page") int page,
            @Query(value = "access-token") String accessToken);

    /**
     * 获取我的收藏公告列表内容
     */
    @GET("/api/relation/list.html?per-page=10&slug=publicCollection&user-relations=publicCollection")
    Observable<NoticeListResponse> getCollectionNoticeList(
            @Query(value = "page") int page,
            @Query(value = "access-token") String accessToken);

    /**
     * 获取我的收藏线路列表内容
     */
    @GET("/api/relation/list.html?per-page=10&slug=lineCollection&user-relations=lineCollection,lineZan,signupLine&expand=commentCount,buildingsList")
    Observable<RouteListResponse> getCollectionRouteList(
            @Query(value = "page") int page,
            @Query(value = "access-token") String accessToken);

    /**
     * 获取地图列表
     */
    @GET("/api/nodes.html?sid=1989&user-relations=buildingZan,buildingCollection&expand=commentCount,buildingcategoryInfo,categoryInfo")
    Observable<BuildingListResponse> getMapList(
            @Query(value = "cid") String cid,
            @Query(value = "geographic[lng]") String lng,
            @Query(value = "geographic[lat]") String lat,
            @Query(value = "geographic[distance]") String distance,
            @Query(value = "access-token") String accessToken);

    /**
     * 提交报名信息
     */
    @FormUrlEncoded
    @POST("/api/forms.html?sid=1989&mid=14")
    Observable<ApplyResponse> applyRoute(
            @Query(value = "access-token") String accessToken,
            @FieldMap Map<String, String> map);

    /**
     * 获取用户信息
     */
    @GET("/api/user/profile.html")
    Observable<UserInfoResponse> getUserInfo(
            @Query(value = "access-token") String accessToken);

    /**
     * 修改用户信息
     */
    @FormUrlEncoded
    @POST("/api/user/profile.html")
    Observable<UpdateUserResponse> setUserInfo(
            @Query(value = "access-token") String accessToken,
            @FieldMap Map<String, String> map);

    /**
     * 修改用户信息
     */
    @FormUrlEncoded
    @POST("/api/user/profile.html")
    Observable<CodeResponse> setSignUserInfo(
            @Query(value = "access-token") String accessToken,
            @FieldMap Map<String, String> map);

    /**
     * 获取我的路线列表
     */
    @GET("/api/relation/list.html?slug=signupLine&per-page=10")
    Observable<MyRouteListResponse> getMyRouteList(
            @QueryMap Map<String, String> map);

    /**
     * 获取我的留言列表
     */
    @GET("/api/user/comment.html?per-page=10&expand=userProfile,category,dataDetail")
    Observable<MyCommentListResponse> getMyCommentList(
            @Query(value = "searches[category_id]") int categoryId,
            @Query(value = "page") int page,
            @Query(value = "access-token") String accessToken);

    /**
     * 获取我的消息列表
     */
    @GET("/api/messages.html?per-page=10&searches[type]=msg&order[create_time]=desc")
    Observable<MessageListResponse> getMyMessageList(
            @Query(value = "page") int page,
            @Query(value = "access-token") String accessToken);

    /**
     * 获取我的路线消息列表
     */
    @GET("/api/messages.html?per-page=10&searches[type]=signup&order[create_time]=desc")
    Observable<RouteMsgList> getMyRouteMsgList(
            @Query(value = "page") int page,
            @Query(value = "access-token") String accessToken);

    /**
     * 获取各系统消息未读数
     */
    @GET("/api/messages/count.html?is_read=0")
    Observable<MsgNumResponse> getMsgNum(
            @Query(value = "access-token") String accessToken);

    /**
     * 获取我的留言详情
     */
    @GET("/api/messages/{MessageId}.html")
    Observable<CommentDetailResponse> messageDetail(
            @Path(value = "MessageId") String messageId,
            @Query(value = "access-token") String accessToken);

    /**
     * 设置消息为已读
     */
    @FormUrlEncoded
    @POST("/api/messages/status.html")
    Observable<CodeResponse> setRead(
            @Query(value = "access-token") String accessToken,
            @Field(value = "ids") String id);

    /**
     * 取消订单
     */
    @DELETE("/api/order-cancel.html")
    Observable<CodeResponse> cancelOrder(
            @Query(value = "access-token") String accessToken,
            @Query(value = "id") String id);

    /**
     * 注销
     */
    @POST("/api/passport/logout.html")
    Observable<CodeResponse> logout(
            @Query(value = "access-token") String accessToken);

    /**
     * 微信登录
     */
    @FormUrlEncoded
    @POST("/api/passport/third-login.html")
    Observable<WechatResponse> thirdLogin(
            @Query(value = "access-token") String accessToken,
            @FieldMap Map<String, String> map);

    /**
     * 微信绑定手机号
     */
    @FormUrlEncoded
    @POST("/api/user/third-account.html")
    Observable<CodeResponse> thirdBind(
            @Query(value = "access-token") String accessToken,
            @FieldMap Map<String, String> map);

    /**
     * 上传头像
     */
    @Multipart
    @POST("/api/forms/upload.html")
    Observable<UploadFileResponse> uploadFile(
            @Query(value = "type") String type,
            @Query(value = "mode") String mode,
            @Query(value = "access-token") String accessToken,
            @Part List<MultipartBody.Part> partList);

    /**
     * 微信绑定手机号
     */
    @FormUrlEncoded
    @POST("/api/user/bind.html?mode=cellphone")
    Observable<CodeResponse> bind(
            @Query(value = "access-token") String accessToken,
            @FieldMap Map<String, String> map);

    /**
     * 重设密码
     */
    @POST("/api/user/reset-password.html?mode=password")
    Observable<HttpResponse<RegisterResponse>> resetPwd(
            @Query(value = "access-token") String accessToken,
            @Body ResetPwdBody body);

    /**
     * 清空元素浏览记录
     */
    @DELETE("/api/histories/batch-delete.html")
    Observable<CodeResponse> clearHistory(
            @Query(value = "access-token") String accessToken);

    /**
     * 获取浏览记录
     */
    @GET("/api/histories.html?expand=buildingcategories,buildingcategoryInfo&order[create_time]=desc")
    Observable<HistoryListResponse> getHistoryList(
            @Query(value = "access-token") String accessToken);

    /**
     * 获取浏览记录详情
     */
    @GET("/api/histories/{HistoryId}.html")
    Observable<CodeResponse> getHistoryDetail(
            @Path(value = "HistoryId") String historyId,
            @Query(value = "access-token") String accessToken);

    /**
     * 获取通讯录
     */
    @GET("/api/contacts.html")
    Observable<PedestrianListResponse> getPedestrian(
            @Query(value = "access-token") String accessToken);

    /**
     * 添加联系人
     */
    @FormUrlEncoded
    @POST("/api/contacts.html")
    Observable<CodeResponse> addPedestrian(
            @Query(value = "access-token") String accessToken,
            @FieldMap Map<String, String> map);

    /**
     * 修改联系人
     */
    @FormUrlEncoded
    @PUT("/api/contacts/{pedestrianId}.html")
    Observable<CodeResponse> modifyPedestrian(
            @Path("pedestrianId") int pedestrianId,
            @Query(value = "access-token") String accessToken,
            @FieldMap Map<String, String> map);

    /**
     * 删除联系人
     */
    @DELETE("/api/contacts/{pedestrianId}.html")
    Observable<CodeResponse> deletePedestrian(
            @Path("pedestrianId") int pedestrianId,
            @Query(value = "access-token") String accessToken);

    /**
     * 记录浏览历史
     */
    @FormUrlEncoded
    @POST("/api/histories.html")
    Observable<CodeResponse> recordHistory(
            @Query(value = "access-token") String accessToken,
            @Field(value = "category_id") String categoryId,
            @Field(value = "data_id") String dataId);

    /**
     * 检测版本
     */
    @GET("/api/config.html?slug=custom")
    Observable<VersionResponse> checkVersion();

    /**
     * 签到气泡栏
     */
    @GET("/api/reminder.html")
    Observable<ReminderBean> getReminder();

    /**
     * 大楼详情
     */
    @GET("/api/nodes/{NodeId}.html?sid=1989&cid=187&user-relations=buildingZan,buildingCollection&expand=commentCount,buildingcategoryInfo,buildingcategoriesList")
    Observable<BuildingDetailResponse> getBuildingDetail(
            @Path("NodeId") String nodeId,
            @Query(value = "access-token") String accessToken);

    /**
     * 动态详情
     */
    @GET("/api/nodes/{NodeId}.html?sid=1989&cid=186&user-relations=activityZan,activityCollection&expand=commentCount,itinerariesList")
    Observable<ArticleDetailResponse> getArticleDetail(
            @Path("NodeId") String nodeId,
            @Query(value = "access-token") String accessToken);

    /**
     * 签到详情
     */
    @GET("/api/nodes/{NodeId}.html?sid=1989&cid=196&mid=18&order[sort]=desc&user-relations=enterTraining,leaveTraining&expand=signInfo")
    Observable<SignDetailResponse> getSignDetail(
            @Path(value = "NodeId") String nodeId,
            @Query(value = "access-token") String accessToken,
            @Query(value = "geographic[lng]") String lng,
            @Query(value = "geographic[lat]") String lat);

    /**
     * 签到路线详情
     */
    @GET("/api/nodes/{NodeId}.html?sid=1989&cid=190&mid=11&user-relations=lineZan&expand=commentCount,tagRelations,categoryInfo,modelInfo,siteInfo")
    Observable<RouteDetailResponse> getRouteDetail(
            @Path(value = "NodeId") int nodeId,
            @Query(value = "access-token") String accessToken);

    /**
     * 路线申报大楼列表
     */
    @GET("/api/nodes/{NodeId}.html?sid=1989&cid=190&user-relations=lineCollection,lineZan,signupLine&expand=commentCount,categoryInfo,buildingsList")
    Observable<RouteBuildingResponse> getRouteBuildingList(
            @Path(value = "NodeId") int nodeId,
            @Query(value = "access-token") String accessToken);

    /**
     * 打卡列表
     */
    @GET("/api/nodes.html?sid=1989&cid=196&mid=18&order[sort]=desc")
    Observable<SignListResponse> getSignList(
            @Query(value = "page") int page,
            @Query(value = "access-token") String accessToken);

    /**
     * 单位搜索
     */
    @GET("/api/nodes.html?sid=1989&cid=197")
    Observable<UnitSearchResponse> getUnitSearch(
            @Query(value = "searches[title]") String params,
            @Query(value = "page") int page,
            @Query(value = "access-token") String accessToken);

    /**
     * 单位列表
     */
    @GET("/api/nodes.html?sid=1989&cid=197&mid=18")
    Observable<UnitListResponse> getUnitList(
            @Query(value = "page") int page,
            @Query(value = "access-token") String accessToken);

    /**
     * 分类列表一级分类
     */
    @GET("/api/nodes.html?sid=1989&per-page=12")
    Observable<TypeListResponse> getTypeList(
            @Query(value = "cid") String cid,
            @Query(value = "page") int page);

    /**
     * 签到
     */
    @POST("/api/forms.html?sid=1989&mid=17")
    Observable<SignResponse> sign(
            @Body SignBody body,
            @Query(value = "access-token") String accessToken);

    /**
     * 可转乘区域列表
     */
    @GET("/api/nodes.html?sid=1989&per-page=30")
    Observable<AreaListResponse> getAreaList(
            @Query(value = "cid") String cid);

    /**
     * 班次时刻表
     */
    @GET("/api/nodes.html?sid=1989&cid=191&order[start_time]=asc&per-page=5")
    Observable<TimeListResponse> getTimeList(
            @Query(value = "searches[itinerary_id]") String id,
            @Query(value = "searches[start_time]") String type);

}
