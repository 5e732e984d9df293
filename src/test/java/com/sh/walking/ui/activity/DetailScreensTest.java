/*
 * Drives the app's detail screens under Robolectric against a local test backend. Each test clicks
 * real views, then checks what the screen shows, which activity it starts next and what the
 * backend has stored. setUp runs before every test: it starts the backend and wipes saved
 * preferences, so no login token carries over between tests. A screen is opened either from a list
 * row on the main screen or directly by intent through open. started takes the next started
 * activity from the application's queue, checks its class and consumes it. Waits go through await,
 * which moves the main looper on in 20 ms steps until a condition holds, and views are found by
 * their visible text with find and row.
 */
package com.sh.walking.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.baidu.mapapi.map.MapView;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.common.module.util.PrefsUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.quadanix.permission.PermissionActivity;
import com.rallavex.commonwidget.widget.LoadingLayout;
import com.sh.walking.MainActivity;
import com.sh.walking.R;
import com.sh.walking.TestBackend;
import com.sh.walking.network.HttpUtils;
import com.sh.walking.ui.dialog.ShareDialog;
import com.sh.walking.ui.dialog.TokenInvalidateDialog;
import com.sh.walking.ui.image.ImagePagerActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import retrofit2.Retrofit;

import walking.server.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The detail screens: a building (praise, collect, footprints, comment, voice guide, panorama, Dianping, photos),
 * an article, the route tab, a route and its map, and sharing any of them.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailScreensTest {
    /**
     * The application's shadow holds the queue of started activities. started and loadedPage read
     * from that queue, and some tests clear it before a click.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Image, voice and page URLs in the assertions are built on this base; if the system property
     * is unset they begin with the text null.
     */
    private final String server = System.getProperty("walking.server");

    @Before
    public void setUp() {
        // Called before every test; the node ids and titles used below are expected to exist in
        // this backend's data.
        TestBackend.start();
        // Clearing preferences drops any stored token, so a test is logged out unless it calls
        // TestBackend.login itself; praiseWithoutATokenAsksToLogIn depends on this.
        PrefsUtil.clear(app);
    }

    @Test
    public void buildingFromPopularIsPraisedAndCollectedThereToo() throws Exception {
        // The token is kept to query the history endpoint directly below, which proves the visit
        // was recorded for this user.
        String token = TestBackend.login(app);
        View home = Robolectric.buildActivity(MainActivity.class).setup().get().getWindow().getDecorView();
        // The tab label is awaited before it is clicked, because find matches only TextViews that
        // are already shown.
        await(() -> find(home, "人气") != null);
        find(home, "人气").performClick();
        await(() -> find(home, "梧桐洋房") != null);
        // Drops the activities started while the main screen set up, so started below sees the
        // detail screen as the next one.
        shadowOf(app).clearNextStartedActivities();
        row(home, "梧桐洋房").performClick();
        // The intent the app fired is replayed through Robolectric to build the screen the app
        // asked for.
        BuildingDetailActivity detail = Robolectric.buildActivity(BuildingDetailActivity.class, started(BuildingDetailActivity.class)).setup().get();
        await(() -> "梧桐洋房".equals(text(detail, R.id.tv_title)));
        assertEquals("XH-001", text(detail, R.id.tv_number));
        assertEquals("示例路1号", text(detail, R.id.tv_location));
        assertTrue(text(detail, R.id.tv_content).contains("梧桐树下"));
        // Opening the detail records a visit asynchronously, so the history list is polled until
        // it contains node 2004.
        await(() -> get("/api/histories.html?access-token=" + token).contains("\"id\":2004"));

        // The expected count is the shown count plus the toggle result. If the screen shows 12 and
        // the on toast appears, 13 is expected; if the off toast appears, 11. This holds whatever
        // state earlier runs left on the backend.
        int zan = Integer.parseInt(text(detail, R.id.praise)) + toggle(detail, R.id.praise, "点赞成功", "取消点赞");
        int collections = Integer.parseInt(text(detail, R.id.like)) + toggle(detail, R.id.like, "收藏成功", "取消收藏");
        assertEquals(String.valueOf(zan), text(detail, R.id.praise));
        assertEquals(String.valueOf(collections), text(detail, R.id.like));
        // The row on the main screen, still alive behind the detail, must show the new praise
        // count too, so the change has to reach the list as well as the detail page.
        await(() -> String.valueOf(zan).equals(((TextView) row(home, "梧桐洋房").findViewById(R.id.tv_num_zan)).getText().toString()));
        assertEquals(String.valueOf(collections), ((TextView) row(home, "梧桐洋房").findViewById(R.id.tv_num_collection)).getText().toString());

        detail.findViewById(R.id.comment).performClick();
        Intent comment = started(CommentActivity.class);
        // The comment screen receives both ids as string extras, so getStringExtra is used rather
        // than an int lookup.
        assertEquals("187", comment.getStringExtra("cid"));
        assertEquals("2004", comment.getStringExtra("dataId"));
    }

    @Test
    public void praiseWithoutATokenAsksToLogIn() throws Exception {
        // No login happens after setUp cleared preferences, so the praise request goes out with no
        // token.
        BuildingDetailActivity detail = building("2001");
        detail.findViewById(R.id.praise).performClick();
        // The dialog is a fragment under a fixed tag and appears only after the server replies,
        // hence the polling.
        await(() -> detail.getSupportFragmentManager().findFragmentByTag("fragment_token_invalidate") != null);
        TokenInvalidateDialog dialog = (TokenInvalidateDialog) detail.getSupportFragmentManager().findFragmentByTag("fragment_token_invalidate");
        // Confirming must lead straight to the login screen; started fails if any other activity
        // was started next.
        dialog.getView().findViewById(R.id.tv_confirm).performClick();
        started(LoginActivity.class);
    }

    @Test
    public void voiceGuidePlaysTheStreamAndStopsOnASecondTap() throws Exception {
        // the device's player: it knows the stream at this address
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server + "/uploads/voice.wav"), new ShadowMediaPlayer.MediaInfo(4000, 0));
        // The shadow player needs the media info registered above for this source before it can
        // prepare and play it.
        BuildingDetailActivity detail = building("2006");
        // isShown needs the view and all its ancestors to be visible, so this also checks that the
        // voice section is displayed.
        assertTrue(detail.findViewById(R.id.v_voice).isShown());

        detail.findViewById(R.id.v_voice).performClick();
        // Preparing is asynchronous, so playback is polled, and the label is read only once it
        // plays.
        await(() -> detail.getMediaPlayer().isPlaying());
        assertEquals("暂停播放", text(detail, R.id.tv_sound));
        detail.findViewById(R.id.v_voice).performClick();
        // The second tap stops playback at once; nothing is awaited before the check.
        assertFalse(detail.getMediaPlayer().isPlaying());
        assertEquals("开始播放", text(detail, R.id.tv_sound));
    }

    @Test
    public void aVoiceGuideThatCannotBeFetchedSaysSoOnce() throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server + "/uploads/voice.wav"), new ShadowMediaPlayer.MediaInfo(4000, 0));
        BuildingDetailActivity detail = building("2006");
        detail.findViewById(R.id.v_voice).performClick();
        // The player exists only after the first tap, so its shadow is taken afterwards.
        ShadowMediaPlayer player = shadowOf(detail.getMediaPlayer());
        // the device's player: a call in a state that does not take it comes back as an error, as on a phone
        player.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // Counting toasts from zero lets the check below prove that the error produced exactly
        // one.
        ShadowToast.reset();

        player.invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);   // the network fails
        // A fixed five main-looper tasks are run instead of idling. This gives any follow-up
        // errors, raised by calls in the emulated invalid state, a chance to post a second toast,
        // which the count would then catch.
        for (int i = 0; i < 5; i++) shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("播放失败,清稍后重试", TestBackend.toast());
        // The label goes back to its idle text, so another tap starts over.
        assertEquals("开始播放", text(detail, R.id.tv_sound));
    }

    @Test
    public void panoramaAndDianpingOpenTheirPagesInTheWebView() throws Exception {
        BuildingDetailActivity plain = building("2005");
        // Building 2005 offers neither entry, so both views stay hidden.
        assertFalse(plain.findViewById(R.id.v_panorama).isShown());
        assertFalse(plain.findViewById(R.id.tv_dazhong).isShown());

        BuildingDetailActivity detail = building("2006");
        detail.findViewById(R.id.v_panorama).performClick();
        // loadedPage consumes the started intent and checks its title extra: the panorama page
        // gets a title, the shop page an empty one.
        assertEquals("http://panorama.example/vtour/1003.html", loadedPage("全景漫游"));
        detail.findViewById(R.id.tv_dazhong).performClick();
        assertEquals("http://dianping.example/shop/2006", loadedPage(""));
    }

    @Test
    public void bannerPhotosPageAndTheShownOneIsSavedToTheGallery() throws Exception {
        BuildingDetailActivity detail = building("2003");
        ((ViewGroup) ((ViewGroup) detail.findViewById(R.id.banner)).getChildAt(0)).getChildAt(0).performClick();
        // The first banner page's image sits two child levels below the banner; the viewer intent
        // carries the banner's URL list.
        Intent intent = started(ImagePagerActivity.class);
        ImagePagerActivity viewer = Robolectric.buildActivity(ImagePagerActivity.class, intent).setup().get();
        // The indicator is the 1-based position over the total: pager index 0 of two shows 1/2,
        // and index 1 shows 2/2.
        assertEquals("1/2", text(viewer, R.id.indicator));
        ((ViewPager) viewer.findViewById(R.id.pager)).setCurrentItem(1);
        assertEquals("2/2", text(viewer, R.id.indicator));

        // the device: storage allowed, mounted and with room
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers 1000 blocks in total, 1000 free and 1000 available under the storage root, so
        // any free-space check passes.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        // The second URL is read from the intent's urls extra, the same list the pager built its
        // pages from.
        String shown = ((ArrayList<?>) intent.getSerializableExtra("urls")).get(1).toString();
        // download picks the page fragment whose imageUrl argument matches, so the button tapped
        // belongs to the image shown.
        download(viewer, shown).performClick();
        // String.valueOf turns a missing toast into text that fails startsWith instead of
        // throwing; the toast ends with the saved file path.
        await(() -> String.valueOf(TestBackend.toast()).startsWith("图片已保存至"));
        // Stripping the fixed prefix leaves the absolute path of the saved file.
        File saved = new File(TestBackend.toast().substring("图片已保存至".length()));
        assertTrue(saved.getPath().startsWith(Environment.getExternalStorageDirectory().getPath()));
        // Fetches the same URL directly and compares bytes, proving the saved file is the image
        // unchanged.
        try (InputStream in = new URL(shown).openStream()) {
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(saved.toPath()));
        }
        // The first insert into the content resolver is the one that registers the file with the
        // media store.
        ContentValues inserted = shadowOf(viewer.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals(saved.getPath(), inserted.getAsString(MediaStore.Images.Media.DATA));
        long now = System.currentTimeMillis() / 1000;   // the media store keeps dates in seconds
        // A 60-second margin allows for slow runs; a date written in milliseconds would be about
        // 1000 times too large and fail.
        assertTrue(Math.abs(now - inserted.getAsLong(MediaStore.Images.Media.DATE_ADDED)) < 60);
        // The added and modified dates are checked to be equal.
        assertEquals(inserted.getAsLong(MediaStore.Images.Media.DATE_ADDED), inserted.getAsLong(MediaStore.Images.Media.DATE_MODIFIED));

        // closed before the save is done, the viewer still reports it
        ActivityController<ImagePagerActivity> closing = Robolectric.buildActivity(ImagePagerActivity.class, intent).setup();
        // Resetting here means the await below can only pass on a toast from this second save.
        ShadowToast.reset();
        download(closing.get(), shown).performClick();
        // The activity is destroyed right after the tap, before the save can finish, yet the toast
        // must still appear.
        closing.pause().stop().destroy();
        await(() -> String.valueOf(TestBackend.toast()).startsWith("图片已保存至"));

        // a photo that cannot be had: the default picture in place of the spinner
        ArrayList<String> missing = new ArrayList<>(List.of(server + "/uploads/none.png"));
        // The list is wrapped in an ArrayList so it travels as a Serializable extra, the same way
        // the banner's intent carries its urls.
        ImagePagerActivity broken = open(ImagePagerActivity.class, new Intent().putExtra("urls", missing));
        View page = broken.getSupportFragmentManager().getFragments().get(0).getView();
        // hasImage turning true shows that the page put a picture in place, even though the load
        // failed.
        await(() -> ((SubsamplingScaleImageView) page.findViewById(com.modu.app.R.id.image)).hasImage());
    }

    @Test
    public void savingWithoutStoragePermissionAsksToAllowIt() throws Exception {
        // No storage permission is granted in this test, so the save has to go through the
        // permission screen.
        BuildingDetailActivity detail = building("2002");
        ((ViewGroup) ((ViewGroup) detail.findViewById(R.id.banner)).getChildAt(0)).getChildAt(0).performClick();
        ImagePagerActivity viewer = Robolectric.buildActivity(ImagePagerActivity.class, started(ImagePagerActivity.class)).setup().get();
        assertEquals("1/1", text(viewer, R.id.indicator));
        download(viewer, server + "/uploads/img-red.png").performClick();

        // The permission activity issues the system request as it is built; the request is then
        // answered here as denied.
        PermissionActivity asking = Robolectric.buildActivity(PermissionActivity.class, started(PermissionActivity.class)).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(asking).getLastRequestedPermission();
        asking.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("请打开存储权限", TestBackend.toast());
    }

    @Test
    public void articleFromTheFeedShowsItsPageAndLinks() throws Exception {
        TestBackend.login(app);
        View home = Robolectric.buildActivity(MainActivity.class).setup().get().getWindow().getDecorView();
        await(() -> find(home, "漫步滨江：一座钟楼的百年") != null);
        shadowOf(app).clearNextStartedActivities();
        row(home, "漫步滨江：一座钟楼的百年").performClick();
        ArticleDetailActivity article = Robolectric.buildActivity(ArticleDetailActivity.class, started(ArticleDetailActivity.class)).setup().get();
        await(() -> ((LoadingLayout) article.findViewById(R.id.loadingLayout)).getStatus() == 0);
        WebView page = article.findViewById(R.id.bridgeWebView);
        // The page URL carries a sid query parameter; the share test later expects this form with
        // share=1 appended.
        assertEquals(server + "/pages/1001.html?sid=1989", shadowOf(page).getLastLoadedUrl());
        int collections = Integer.parseInt(text(article, R.id.like)) + toggle(article, R.id.like, "收藏成功", "取消收藏");
        assertEquals(String.valueOf(collections), text(article, R.id.like));

        // the page's link to a building, as the web view hands it over when tapped
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "modu://building,2001"));
        // The node id after the comma in the link is passed on as a string extra.
        assertEquals("2001", started(BuildingDetailActivity.class).getStringExtra("nodeId"));
        row(article.getWindow().getDecorView(), "滨江建筑漫步").performClick();
        // Routes use an int nodeId extra while buildings use a string one; with a default of 0, a
        // missing or wrongly typed extra fails the check.
        assertEquals(5001, started(RouteDetailActivity.class).getIntExtra("nodeId", 0));
        article.findViewById(R.id.comment).performClick();
        Intent comment = started(CommentActivity.class);
        assertEquals("186", comment.getStringExtra("cid"));
        assertEquals("1001", comment.getStringExtra("dataId"));
    }

    @Test
    public void anArticleWithoutPicturesOpensItsComments() throws Exception {
        // Adds an article with no pictures for this test only; the finally block removes it again,
        // so other tests never see it.
        BackendServer.addNode(186, "{\"id\":71101,\"title\":\"无图文章\",\"content\":\"<p>文</p>\",\"thumb\":\"img-red.png\","
                + "\"sort\":1,\"create_time\":1718000000,\"update_time\":1718000000}");
        try {
            ArticleDetailActivity article = open(ArticleDetailActivity.class, new Intent().putExtra("id", "71101"));
            await(() -> ((LoadingLayout) article.findViewById(R.id.loadingLayout)).getStatus() == 0);
            article.findViewById(R.id.comment).performClick();
            Intent comment = started(CommentActivity.class);
            assertEquals("186", comment.getStringExtra("cid"));
            assertEquals("71101", comment.getStringExtra("dataId"));
        } finally {
            BackendServer.removeNode(71101);
        }
    }

    @Test
    public void routeTabListsTheRoutesWithTheirParticipants() throws Exception {
        // No login is done here, so the route list loads without a token.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.brb_main_route).performClick();
        View tab = main.getWindow().getDecorView();
        await(() -> find(tab, "梧桐区慢行") != null);
        // Each item on the backend's first page of ten must have a row whose participant label is
        // its total_number plus the fixed suffix. row throws NullPointerException if a title is
        // not shown.
        for (JsonElement route : JsonParser.parseString(get("/api/nodes.html?cid=190&per-page=10")).getAsJsonObject().getAsJsonArray("items")) {
            View row = row(tab, route.getAsJsonObject().get("title").getAsString());
            assertEquals(route.getAsJsonObject().get("total_number").getAsInt() + "人参加", ((TextView) row.findViewById(R.id.tv_person)).getText().toString());
        }
        shadowOf(app).clearNextStartedActivities();
        row(tab, "梧桐区慢行").performClick();
        // Tapping a route row passes its id as an int extra.
        assertEquals(5002, started(RouteDetailActivity.class).getIntExtra("nodeId", 0));
    }

    @Test
    public void anEmptyFirstPageOfRoutesSaysThereIsNoData() throws Exception {
        // This server answers the route list with an empty first page and returns 404 for every
        // other path, so the other main-screen requests fail.
        MockWebServer empty = new MockWebServer();
        empty.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Only the route category query matches; any path without cid=190 gets the 404.
                return request.getPath().contains("cid=190")
                        ? new MockResponse().setBody("{\"items\":[],\"_meta\":{\"totalCount\":0,\"pageCount\":0,\"currentPage\":1,\"perPage\":10}}")
                        : new MockResponse().setResponseCode(404);
            }
        });
        // a backend without routes in place of the stand-in
        Field field = HttpUtils.class.getDeclaredField("retrofit");
        // HttpUtils keeps its Retrofit in a private field, and setAccessible lets the test swap in
        // a copy that points at the empty server.
        field.setAccessible(true);
        // newBuilder keeps the existing client setup and changes only the base URL.
        field.set(HttpUtils.getInstance(), ((Retrofit) field.get(HttpUtils.getInstance())).newBuilder().baseUrl(empty.url("/")).build());
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            main.findViewById(R.id.brb_main_route).performClick();
            await(() -> find(main.getWindow().getDecorView(), "暂无数据") != null);
        } finally {
            // Reset even when the test fails, so no later test goes on calling the server after it
            // is shut down.
            field.set(HttpUtils.getInstance(), null);
            empty.shutdown();
        }
    }

    @Test
    public void routeDetailShowsItsSlotsAndBuildingsAndLeadsOn() throws Exception {
        TestBackend.login(app);
        RouteDetailActivity route = open(RouteDetailActivity.class, new Intent().putExtra("nodeId", 5001));
        View page = route.getWindow().getDecorView();
        await(() -> find(page, "红砖邮政大楼") != null);
        assertEquals("滨江建筑漫步", text(route, R.id.tv_title));
        assertEquals("全程：3.5公里", text(route, R.id.tv_distance));
        // The message argument shows the actual label if the check fails.
        assertTrue(text(route, R.id.route_team_num), text(route, R.id.route_team_num).contains("共20人"));
        List<String> shown = TestBackend.texts(page);
        // containsAll checks that the meeting point, notes, prices and stops all appear somewhere
        // among the page's texts.
        assertTrue(shown.toString(), shown.containsAll(List.of("集合：江畔钟楼门前集合", "雨天照常出行", "¥50", "¥60", "江畔钟楼", "石库门里弄")));
        int zan = Integer.parseInt(text(route, R.id.praise)) + toggle(route, R.id.praise, "点赞成功", "取消点赞");
        assertEquals(String.valueOf(zan), text(route, R.id.praise));

        row(page, "红砖邮政大楼").performClick();
        assertEquals("2002", started(BuildingDetailActivity.class).getStringExtra("nodeId"));
        route.findViewById(R.id.tv_join).performClick();
        // The join button hands the route's times on to the apply screen.
        assertTrue(started(ApplyActivity.class).hasExtra("times"));
        route.findViewById(R.id.comment).performClick();
        Intent comment = started(CommentActivity.class);
        // With a default of true, a missing extra fails: the route's comment screen must be opened
        // with commenting explicitly switched off.
        assertFalse(comment.getBooleanExtra("canComment", true));
        assertEquals("190", comment.getStringExtra("cid"));
        assertEquals("5001", comment.getStringExtra("dataId"));
    }

    @Test
    public void routeMapDrawsTheRouteBuildingsAndItsCardOpensOne() throws Exception {
        RouteDetailActivity route = open(RouteDetailActivity.class, new Intent().putExtra("nodeId", 5002));
        await(() -> find(route.getWindow().getDecorView(), "梧桐洋房") != null);
        route.findViewById(R.id.view_building).performClick();
        // Location permission is granted before the map screen is built, so it starts without
        // asking for permission.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        MapActivity map = Robolectric.buildActivity(MapActivity.class, started(MapActivity.class)).setup().get();
        MapView mapView = map.findViewById(R.id.mapView);
        await(() -> mapView.getChildCount() == 3);   // the surface and a marker per building

        // Child 2 is the second marker, and tapping it must show that building on the card.
        mapView.getChildAt(2).performClick();
        await(() -> "穹顶礼拜堂".equals(text(map, R.id.tv_name)));
        map.findViewById(R.id.rl_card).performClick();
        assertEquals("2005", started(BuildingDetailActivity.class).getStringExtra("nodeId"));
    }

    @Test
    public void everyPlatformGetsTheItemAndTheAppShowsTheAnswer() throws Exception {
        ArticleDetailActivity article = open(ArticleDetailActivity.class, new Intent().putExtra("id", "1002"));
        await(() -> ((LoadingLayout) article.findViewById(R.id.loadingLayout)).getStatus() == 0);
        article.findViewById(R.id.iv_share).performClick();   // a quick double tap opens it once
        // share taps the button a second time; the lookup by tag must still return a single
        // dialog.
        ShareDialog dialog = share(article);
        // Platform names and buttons are paired by index.
        String[] platforms = {"Wechat", "WechatMoments", "QQ", "QZone", "SinaWeibo"};
        int[] buttons = {R.id.ll_wechat_friend, R.id.ll_wechat_circle, R.id.ll_qq, R.id.ll_zone, R.id.ll_sina};
        for (int i = 0; i < buttons.length; i++) {
            dialog.getView().findViewById(buttons[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Platform.lastShared gives the platform the latest share went to, along with its
            // parameters.
            Platform.ShareParams params = Platform.lastShared().getShareParams();
            assertEquals(platforms[i], Platform.lastShared().getName());
            // Indexes 2 and 3 carry the link in the title URL and the others in the plain URL;
            // only index 4 goes out with no title.
            assertEquals(server + "/pages/1002.html?sid=1989&share=1", i == 2 || i == 3 ? params.getTitleUrl() : params.getUrl());
            assertEquals(i == 4 ? null : "弄堂里的日常", params.getTitle());
            assertTrue(params.getText().contains("石库门里的早晨"));
            // Every platform's answer is shown to the user as a toast.
            assertEquals("分享成功", TestBackend.toast());
        }
        dialog.getView().findViewById(R.id.cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancel must remove the dialog from its manager once the looper has run.
        assertFalse(dialog.isAdded());

        // the building, route and notice screens share their own item
        BuildingDetailActivity building = building("2002");
        sharesTo(share(building), "红砖邮政大楼", server + "/pages/2002.html?sid=1989&share=1");
        RouteDetailActivity route = open(RouteDetailActivity.class, new Intent().putExtra("nodeId", 5002));
        // The title is awaited so the dialog is built with the route's title rather than an empty
        // one.
        await(() -> !text(route, R.id.tv_title).isEmpty());
        sharesTo(share(route), "梧桐区慢行", server + "/pages/5002.html?sid=1989&share=1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.brb_main_notice).performClick();
        await(() -> find(main.getWindow().getDecorView(), "夏季开放时间调整") != null);
        shadowOf(app).clearNextStartedActivities();
        row(main.getWindow().getDecorView(), "夏季开放时间调整").performClick();
        WebViewNoTitleActivity notice = Robolectric.buildActivity(WebViewNoTitleActivity.class, started(WebViewNoTitleActivity.class)).setup().get();
        sharesTo(share(notice), "夏季开放时间调整", server + "/pages/7001.html?sid=1989&share=1");

        // a link without a query string gets one; no link stays none
        ShareDialog plain = ShareDialog.Companion.newInstance("标题", "正文", server + "/pages/9.html", null);
        // A link with no query string gets ?share=1, while the earlier links that already had sid
        // gained &share=1.
        plain.show(notice.getSupportFragmentManager(), "dialog_plain");
        sharesTo(plain, "标题", server + "/pages/9.html?share=1");
        ShareDialog none = ShareDialog.Companion.newInstance("标题", "正文", null, null);
        none.show(notice.getSupportFragmentManager(), "dialog_none");
        // With no link given, the shared URL stays null instead of becoming a bare share
        // parameter.
        sharesTo(none, "标题", null);
    }

    /** Taps a praise or collect button; +1 when the app says it is on, -1 when it says it is off. */
    private static int toggle(Activity screen, int button, String on, String off) throws InterruptedException {
        // Returns +1 or -1 according to the toast; the caller adds it to the count shown before
        // the tap.
        screen.findViewById(button).performClick();
        // String.valueOf turns a missing toast into text that matches neither message, so the wait
        // continues.
        await(() -> List.of(on, off).contains(String.valueOf(TestBackend.toast())));
        // The toast is read again after the wait, so the result follows the latest toast shown.
        return TestBackend.toast().equals(on) ? 1 : -1;
    }

    /**
     * Only the first platform button is tried; url is compared with equals, so a null url expects
     * that no link is shared.
     */
    private static void sharesTo(ShareDialog dialog, String title, String url) {
        dialog.getView().findViewById(R.id.ll_wechat_friend).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(title, Platform.lastShared().getShareParams().getTitle());
        assertEquals(url, Platform.lastShared().getShareParams().getUrl());
    }

    private static ShareDialog share(FragmentActivity screen) {
        screen.findViewById(R.id.iv_share).performClick();
        // Idling runs the fragment transaction so the dialog can be found by its tag; the result
        // is null if no dialog was added.
        shadowOf(Looper.getMainLooper()).idle();
        return (ShareDialog) screen.getSupportFragmentManager().findFragmentByTag("dialog_share");
    }

    private static View download(ImagePagerActivity viewer, String image) {
        // All pager fragments are searched, not only the visible one, since the pager keeps
        // neighbouring pages alive; the test fails if none matches.
        for (Fragment page : viewer.getSupportFragmentManager().getFragments()) {
            if (image.equals(page.getArguments().getString("imageUrl"))) return page.getView().findViewById(R.id.iv_download);
        }
        throw new AssertionError("no page for " + image);
    }

    /** Starts the page the app asked for (title as given) as the system would, and returns the URL its web view loads. */
    private String loadedPage(String title) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(title, intent.getStringExtra("title"));
        // resolveActivity checks that the intent reaches WebViewActivity the way the system would
        // route it, whether the component was set or not.
        assertEquals(WebViewActivity.class.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        return shadowOf((WebView) page.findViewById(R.id.bridgeWebView)).getLastLoadedUrl();
    }

    private BuildingDetailActivity building(String id) throws InterruptedException {
        BuildingDetailActivity detail = open(BuildingDetailActivity.class, new Intent().putExtra("nodeId", id));
        // The number field stays empty until the building has loaded, so it marks the screen as
        // ready.
        await(() -> !text(detail, R.id.tv_number).isEmpty());
        return detail;
    }

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setClass makes the intent explicit for the given screen, replacing any component it
        // already had.
        return Robolectric.buildActivity(screen, intent.setClass(app, screen)).setup().get();
    }

    private Intent started(Class<?> screen) {
        // Taking the intent removes it from the queue, so two calls in a row check two starts in
        // order; if nothing was started, this throws NullPointerException.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** As TestBackend.runUntil, with the clock moving on so that screens lay out their lists. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Each poll advances the main looper by 20 ms of fake time, running posted and delayed
        // tasks before the condition is tested.
        TestBackend.runUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return done.getAsBoolean();
        });
    }

    /**
     * Depth-first, the first match wins; isShown skips views that are hidden themselves or under a
     * hidden parent.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The list row that shows the text. */
    private static View row(View root, String text) {
        // Climbs from the text view until its parent is a RecyclerView and returns that item; it
        // throws if the text is missing or not inside a list.
        View view = find(root, text);
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        return view;
    }

    /**
     * A plain GET to the backend from outside the app, used to check server state; the body is
     * decoded as UTF-8.
     */
    private String get(String path) {
        try (InputStream in = new URL(server + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // Wrapped as unchecked so the method can be called inside await's BooleanSupplier.
            throw new UncheckedIOException(e);
        }
    }
}
