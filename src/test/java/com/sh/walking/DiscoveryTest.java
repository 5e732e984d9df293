/*
 * Covers the home screen's discovery pages under Robolectric against BackendServer through
 * TestBackend: the tab pager, the new-content badges, the nearby map, the recommended, popular,
 * type and area lists, and search with its filters. The expected data is fetched directly from the
 * same backend with items(), so the assertions follow whatever the backend holds rather than fixed
 * values. setUp fixes the reported location through system properties and tearDown clears them.
 * Nodes a test adds are recorded in added and removed afterwards. Screens are started with
 * start(), which idles the main looper, and started intents are taken with next(), which skips the
 * location request the app makes at start.
 */
package com.sh.walking;

import static com.sh.walking.TestBackend.pull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jeremy.badgeview.BGABadgeRadioButton;

import com.baidu.mapapi.map.MapView;
import com.common.module.adapter.FragmentTabAdapter;
import com.common.module.util.PrefsUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quadanix.permission.PermissionActivity;
import com.rallavex.commonwidget.widget.CommonTitleBar;
import com.rallavex.commonwidget.widget.LoadingLayout;
import com.sh.walking.network.HttpUtils;
import com.sh.walking.ui.SearchActivity;
import com.sh.walking.ui.activity.AreaFragment;
import com.sh.walking.ui.activity.ArticleDetailActivity;
import com.sh.walking.ui.activity.BuildingDetailActivity;
import com.sh.walking.ui.activity.BuildingTypeActivity;
import com.sh.walking.ui.activity.MsgCenterActivity;
import com.sh.walking.ui.activity.PopularFragment;
import com.sh.walking.ui.activity.TypeListFragment;
import com.sh.walking.ui.activity.WebViewActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import retrofit2.Retrofit;

import walking.server.BackendServer;

/** Home's discovery tabs (附近, 推荐, 人气, 类型, 区域), search, and the new-content badges, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest {
    /**
     * The permission the app's location request asks for. The test's answers to PermissionActivity
     * use this array.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_COARSE_LOCATION};
    /** Where the location stand-in puts the user: south-west of the default map centre, far enough to drop buildings. */
    private static final String FIX_LAT = "31.17", FIX_LNG = "121.42";
    /** The buildings within 10 km of the app's default map centre. */
    private static final String AROUND_DEFAULT =
            "/api/nodes.html?cid=187&geographic[lng]=121.49491&geographic[lat]=31.24169&geographic[distance]=10";
    /**
     * Ids of the nodes a test adds. tearDown removes them so later tests see the backend's own
     * data.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Long> added = new ArrayList<>();

    @Before
    public void setUp() {
        TestBackend.start();
        PrefsUtil.clear(app);
        // Set before any activity starts, so the location stays fixed for the whole test. tearDown
        // clears both properties.
        System.setProperty("walking.location.lat", FIX_LAT);
        System.setProperty("walking.location.lng", FIX_LNG);
    }

    @After
    public void tearDown() {
        System.clearProperty("walking.location.lat");
        System.clearProperty("walking.location.lng");
        // Runs after every test, even a failed one, so added nodes do not leak into other tests.
        added.forEach(BackendServer::removeNode);
    }

    @Test
    public void homeOpensOnRecommendedSwitchesTabsAndOpensSearchAndMessages() {
        MainActivity main = start();
        // The pager opens on item 1, the "推荐" tab, and that tab's title carries the focus colour.
        assertEquals(1, pager(main).getCurrentItem());
        assertEquals(ContextCompat.getColor(app, R.color.navigationbar_text_focus_color),
                title(main, "推荐").getCurrentTextColor());

        // Map.of has no fixed iteration order, so each tab's page is checked against the click
        // just made. Including "推荐" checks that switching back works from any other page.
        Map<String, Class<?>> pages = Map.of("附近", MapFragment.class, "人气", PopularFragment.class,
                "类型", TypeListFragment.class, "区域", AreaFragment.class, "推荐", ContentFragment.class);
        pages.forEach((title, page) -> {
            title(main, title).performClick();
            assertEquals(title, page, page(main).getClass());
        });

        main.findViewById(R.id.iv_search).performClick();
        // next() skips the PermissionActivity intent from start-up, so this is the search screen.
        assertEquals(SearchActivity.class.getName(), next().getComponent().getClassName());
        main.findViewById(R.id.iv_msg).performClick();
        assertEquals(MsgCenterActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void newContentShowsTheBadgesOnceTheFirstAnswerHasSetTheBaseline() throws Exception {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        // The first run stores a reminder value in the prefs. Once it is non-empty, the baseline
        // exists.
        TestBackend.runUntil(() -> !TextUtils.isEmpty(PrefsUtil.getReminder(app)));
        settle();
        BGABadgeRadioButton route = first.get().findViewById(R.id.brb_main_route);
        // With the baseline just taken, nothing counts as new, so no badge may show.
        assertFalse(route.isShowBadge() || hasBadge(first.get(), "推荐") || hasBadge(first.get(), "人气"));
        first.pause().stop().destroy();

        // One titled node is added in each of five categories after the baseline, and a fresh
        // MainActivity compares the backend against the saved reminder.
        for (int cid : new int[]{186, 187, 190, 192, 196}) added.add(BackendServer.addNodeTitled(cid, "新内容"));
        MainActivity main = start();
        route = main.findViewById(R.id.brb_main_route);
        BGABadgeRadioButton notice = main.findViewById(R.id.brb_main_notice);
        TestBackend.runUntil(route::isShowBadge);
        // The badges on "推荐" and "人气" appear, but "类型" stays without one.
        assertTrue(notice.isShowBadge() && hasBadge(main, "推荐") && hasBadge(main, "人气") && !hasBadge(main, "类型"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_sign).getVisibility());

        // Clicking the route button clears only its own badge. The notice badge stays until its
        // own button is clicked.
        route.performClick();
        assertFalse(route.isShowBadge());
        assertTrue(notice.isShowBadge());
        notice.performClick();
        assertFalse(notice.isShowBadge());
    }

    @Test
    public void nearbyMapShowsTheBuildingsAroundTheFixAndOpensTheTappedOne() throws Exception {
        addBuildingAt("北缘建筑", 31.259, 121.42);   // 9.9 km north of the fix: in reach of the fix, not of a point south of it
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        MainActivity main = home.get();
        title(main, "附近").performClick();
        MapView map = main.findViewById(R.id.mapView);
        // Before any location is granted, the map shows the buildings around the default centre,
        // so its marker count must match that query.
        int aroundDefault = items(AROUND_DEFAULT).size();
        TestBackend.runUntil(() -> markers(map).size() == aroundDefault);

        // next(true) takes the location request's intent. Granting it moves the map to the fixed
        // location.
        PermissionActivity permission = Robolectric.buildActivity(PermissionActivity.class, next(true)).setup().get();
        shadowOf(app).grantPermissions(LOCATION);
        permission.onRequestPermissionsResult(64, LOCATION, new int[]{PackageManager.PERMISSION_GRANTED});
        JsonArray near = items("/api/nodes.html?cid=187&geographic[lng]=" + FIX_LNG + "&geographic[lat]=" + FIX_LAT
                + "&geographic[distance]=10");
        // The count around the fix must differ from the default count, otherwise the change of
        // markers below would not prove the map moved.
        assertTrue(near.size() != aroundDefault);
        TestBackend.runUntil(() -> markers(map).size() == near.size());

        Set<String> names = new HashSet<>();
        // Clicking each marker fills the card. Its distance must match distanceFromFix for the
        // building with the shown name.
        for (ImageView marker : markers(map)) {
            marker.performClick();
            names.add(text(main, R.id.tv_name));
            assertEquals(distanceFromFix(byTitle(near, text(main, R.id.tv_name))), text(main, R.id.tv_distance));
        }
        // As sets, the names clicked must equal the nearby titles, so every nearby building has a
        // marker and no marker is extra.
        assertEquals(titles(near), names);
        // The card still shows the last marker clicked. Its number and address are checked, and
        // then its card opens the detail screen.
        JsonObject last = byTitle(near, text(main, R.id.tv_name));
        assertEquals(List.of(s(last, "number"), s(last, "address")),
                List.of(text(main, R.id.tv_number), text(main, R.id.tv_address)));
        main.findViewById(R.id.rl_card).performClick();
        assertOpened(BuildingDetailActivity.class, "nodeId", s(last, "id"));

        // the closed screen's map is destroyed with it
        home.pause().stop().destroy();
        assertTrue(markers(map).isEmpty());
    }

    @Test
    public void deniedLocationKeepsTheDefaultCentreAndStillLoads() throws Exception {
        MainActivity main = start();
        // Denying the request leaves the map on the default centre, the same point AROUND_DEFAULT
        // queries.
        PermissionActivity permission = Robolectric.buildActivity(PermissionActivity.class, next(true)).setup().get();
        permission.onRequestPermissionsResult(64, LOCATION, new int[]{PackageManager.PERMISSION_DENIED});
        title(main, "附近").performClick();

        MapView map = main.findViewById(R.id.mapView);
        int aroundDefault = items(AROUND_DEFAULT).size();
        TestBackend.runUntil(() -> markers(map).size() == aroundDefault);
        // A tolerance of 1e-9 degrees means the centre must not move at all.
        assertEquals(31.24169, map.getMap().getMapStatus().target.latitude, 1e-9);
        assertEquals(121.49491, map.getMap().getMapStatus().target.longitude, 1e-9);
    }

    @Test
    public void recommendedFeedPagesThroughTheArticlesAndOpensArticlesAndPanoramas() throws Exception {
        // Tops the category up to at least 11 articles, so there is more than one page of 10. For
        // example, 7 existing nodes make the loop add 4, for 11.
        for (int i = items("/api/nodes.html?cid=186&per-page=50").size(); i <= 10; i++) {
            added.add(BackendServer.addNodeTitled(186, "动态" + i));
        }
        // The expected order is sort descending, read with one page of 50.
        JsonArray articles = items("/api/nodes.html?cid=186&order[sort]=desc&per-page=50");
        MainActivity main = start();
        RecyclerView list = list(main);
        // The first page holds 10 rows.
        TestBackend.runUntil(() -> list.getAdapter().getItemCount() == 10);

        // The list is scrolled to its end and laid out before pulling up. A negative pull loads
        // the next page.
        list.scrollToPosition(9);
        settle();
        pull((View) list.getParent(), -800);
        TestBackend.runUntil(() -> list.getAdapter().getItemCount() == articles.size());
        JsonObject lastOne = articles.get(articles.size() - 1).getAsJsonObject();
        list.scrollToPosition(articles.size() - 1);
        settle();
        row(list, s(lastOne, "title")).performClick();
        // The intent is checked through resolveActivity, the way the system would route it, rather
        // than by reading its component.
        Intent panorama = next();
        assertEquals(WebViewActivity.class.getName(),
                app.getPackageManager().resolveActivity(panorama, 0).activityInfo.name);
        assertEquals("全景漫游", panorama.getStringExtra("title"));
        // The panorama URL is built from the article's vtour_id.
        assertTrue(panorama.getDataString().endsWith("http://walk.example/vtour/" + s(lastOne, "vtour_id") + ".html"));

        list.scrollToPosition(0);
        settle();
        // A positive pull at the top refreshes, bringing the list back to the first 10 rows.
        pull((View) list.getParent(), 800);
        TestBackend.runUntil(() -> list.getAdapter().getItemCount() == 10);
        settle();
        JsonObject firstOne = articles.get(0).getAsJsonObject();
        row(list, s(firstOne, "title")).performClick();
        // The first article opens the article detail screen with its id.
        assertOpened(ArticleDetailActivity.class, "id", s(firstOne, "id"));
    }

    @Test
    public void popularShowsThePushedBuildingsWithTheirCounts() throws Exception {
        // The popular page's expected content: pushed buildings, sort descending, first 10.
        JsonArray pushed = items("/api/nodes.html?cid=187&searches[is_push]=1&order[sort]=desc&per-page=10");
        MainActivity main = start();
        title(main, "人气").performClick();
        RecyclerView grid = list(main);
        TestBackend.runUntil(() -> grid.getAdapter().getItemCount() == pushed.size());
        settle();
        // The popular grid has two columns.
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        for (JsonElement e : pushed) {
            // The like and favourite counts come from count_user_relations, and the comment count
            // from the building itself.
            JsonObject b = e.getAsJsonObject(), counts = b.getAsJsonObject("count_user_relations");
            View row = row(grid, s(b, "title"));
            assertEquals(List.of(s(counts, "buildingZan"), s(counts, "buildingCollection"), s(b, "commentCount")),
                    List.of(text(row, R.id.tv_num_zan), text(row, R.id.tv_num_collection), text(row, R.id.tv_num_comment)));
        }
        JsonObject first = pushed.get(0).getAsJsonObject();
        row(grid, s(first, "title")).performClick();
        assertOpened(BuildingDetailActivity.class, "nodeId", s(first, "id"));
    }

    @Test
    public void popularPulledUpAfterAFailedFirstLoadCanStillBeRefreshed() throws Exception {
        JsonArray pushed = items("/api/nodes.html?cid=187&searches[is_push]=1&order[sort]=desc&per-page=10");
        MainActivity main = start();
        // The backend refuses every call while the popular page makes its first load. The page
        // must still reach the SUCCESS status.
        BackendServer.setReachable(false);
        try {
            title(main, "人气").performClick();
            LoadingLayout loading = page(main).getView().findViewById(R.id.loadingLayout);
            TestBackend.runUntil(() -> loading.getStatus() == LoadingLayout.SUCCESS);
        } finally {
            // Restored in finally, so a failed wait does not leave the backend unreachable for
            // later steps.
            BackendServer.setReachable(true);
        }
        RecyclerView grid = list(main);
        // A pull up after the failed load, then a pull down. The refresh must still fetch the full
        // pushed list.
        pull((View) grid.getParent(), -800);
        pull((View) grid.getParent(), 800);
        TestBackend.runUntil(() -> grid.getAdapter().getItemCount() == pushed.size());
    }

    @Test
    public void typesShowTheirCountsAndOpenTheirBuildings() throws Exception {
        // Types are fetched 12 per page, and each row shows its building_count followed by "栋".
        JsonArray types = items("/api/nodes.html?cid=188&per-page=12");
        MainActivity main = start();
        title(main, "类型").performClick();
        RecyclerView grid = list(main);
        TestBackend.runUntil(() -> grid.getAdapter().getItemCount() == types.size());
        settle();
        for (JsonElement e : types) {
            JsonObject type = e.getAsJsonObject();
            assertEquals(s(type, "building_count") + "栋", text(row(grid, s(type, "title")), R.id.tv_num));
        }

        JsonObject type = types.get(0).getAsJsonObject();
        row(grid, s(type, "title")).performClick();
        // assertOpened hands back the intent, so the type screen is built with the same extras the
        // app sent.
        Intent opened = assertOpened(BuildingTypeActivity.class, "id", s(type, "id"));
        BuildingTypeActivity typePage = Robolectric.buildActivity(BuildingTypeActivity.class, opened).setup().get();
        // The type screen's expected buildings: 21 per page, filtered on buildingcategories_id.
        // The area queries below filter on buildingcategory_id instead.
        JsonArray buildings = items("/api/nodes.html?cid=187&per-page=21&searches[buildingcategories_id]=" + s(type, "id"));
        RecyclerView list = typePage.findViewById(R.id.recyclerView);
        TestBackend.runUntil(() -> list.getAdapter().getItemCount() == buildings.size());
        settle();
        // The type's title appears somewhere in the type screen.
        assertTrue(TestBackend.texts(typePage.getWindow().getDecorView()).contains(s(type, "title")));
        assertEquals(titles(buildings), shown(list, R.id.tv_name));
        JsonObject building = buildings.get(buildings.size() - 1).getAsJsonObject();
        row(list, s(building, "title")).performClick();
        assertOpened(BuildingDetailActivity.class, "nodeId", s(building, "id"));
    }

    @Test
    public void areaHeaderShowsTheFirstAreaAndThePopupSwitchesTheGrid() throws Exception {
        // Areas are fetched 30 per page. The header starts on the first area, with its count
        // followed by "幢".
        JsonArray areas = items("/api/nodes.html?cid=189&per-page=30");
        JsonObject first = areas.get(0).getAsJsonObject(), second = areas.get(1).getAsJsonObject();
        MainActivity main = start();
        title(main, "区域").performClick();
        View area = page(main).getView();
        RecyclerView grid = list(main);
        int inFirst = items("/api/nodes.html?cid=187&per-page=21&searches[buildingcategory_id]=" + s(first, "id")).size();
        TestBackend.runUntil(() -> grid.getAdapter().getItemCount() == inFirst);
        assertEquals(List.of(s(first, "title"), s(first, "building_count") + "幢"), header(area));

        area.findViewById(R.id.layout).performClick();
        // The area chooser is the latest popup window. Clicking position 1 in its list picks the
        // second area.
        ListView choices = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.listView);
        choices.performItemClick(choices.getAdapter().getView(1, null, choices), 1, 1);
        JsonArray inSecond = items("/api/nodes.html?cid=187&per-page=21&searches[buildingcategory_id]=" + s(second, "id"));
        TestBackend.runUntil(() -> grid.getAdapter().getItemCount() == inSecond.size());
        settle();
        assertEquals(List.of(s(second, "title"), s(second, "building_count") + "幢"), header(area));
        assertEquals(titles(inSecond), shown(grid, R.id.tv_name));
        JsonObject building = inSecond.get(0).getAsJsonObject();
        row(grid, s(building, "title")).performClick();
        assertOpened(BuildingDetailActivity.class, "nodeId", s(building, "id"));
    }

    @Test
    public void areaGridPulledUpAfterAFailedFirstLoadCanStillBeRefreshed() throws Throwable {
        // Both values are fetched before the backend is swapped, straight from BackendServer.
        String first = s(items("/api/nodes.html?cid=189&per-page=30").get(0).getAsJsonObject(), "id");
        int inFirst = items("/api/nodes.html?cid=187&per-page=21&searches[buildingcategory_id]=" + first).size();
        AtomicLong failed = new AtomicLong();
        // The first buildings-by-area request gets a 500 error and records when it happened. Every
        // other request is forwarded to TestBackend.send, and a null reply becomes a 404.
        onBackend(new Dispatcher() {   // the stand-in, whose first answer on buildings is an error
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().contains("buildingcategory_id") && failed.get() == 0) {
                    failed.set(System.currentTimeMillis());
                    return new MockResponse().setResponseCode(500);
                }
                String body = TestBackend.send("GET", request.getPath(), null, null);
                return body == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(body);
            }
        }, () -> {
            MainActivity main = start();
            title(main, "区域").performClick();
            // Waits until the error has been answered and a further second has passed on the wall
            // clock, so the page has handled the failure before the pulls.
            TestBackend.runUntil(() -> failed.get() > 0 && System.currentTimeMillis() > failed.get() + 1000);   // the app has had the error
            RecyclerView grid = list(main);
            pull((View) grid.getParent(), -800);
            pull((View) grid.getParent(), 800);
            // After a pull up and a pull down, the grid must hold the first area's buildings.
            TestBackend.runUntil(() -> grid.getAdapter().getItemCount() == inFirst);
        });
    }

    /** Also the mistake: in a field where the keyword matches nothing, the tab says so. */
    @Test
    public void searchLooksInEachFieldAndTheFiltersNarrowTheResults() throws Exception {
        // Searches for "1". Each tab searches its own field: 地址 address, 标题 title, 编号 number, 正文
        // content.
        start().findViewById(R.id.iv_search).performClick();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, next()).setup().get();
        CommonTitleBar titleBar = search.findViewById(R.id.titleBar);
        titleBar.getCenterSearchEditText().setText("1");
        String[] tabs = {"地址", "标题", "编号", "正文"}, fields = {"address", "title", "number", "content"};
        for (int tab = 0; tab < tabs.length; tab++) {
            title(search, tabs[tab]).performClick();
            JsonArray found = items("/api/search.html?mid=10&searches[" + fields[tab] + "]=1");
            View page = page(search).getView();
            RecyclerView list = list(search);
            // A tab with no results shows the not-found text instead of rows, and the comparison
            // below then passes with two empty sets.
            TestBackend.runUntil(() -> found.size() == 0
                    ? TestBackend.texts(page).contains("未查到搜索内容，请重新输入") : list.getAdapter().getItemCount() == found.size());
            settle();
            // The tab name is passed as the assertion message, so a failure names the tab.
            assertEquals(tabs[tab], titles(found), shown(list, R.id.tv_title));
        }

        // The filters are applied on the number tab. The right image button opens the sheet, found
        // by its fragment tag.
        title(search, "编号").performClick();
        titleBar.getRightImageButton().performClick();
        settle();
        View sheet = search.getSupportFragmentManager().findFragmentByTag("dialog_fragment_category").getView();
        RecyclerView types = sheet.findViewById(R.id.recyclerView1), areas = sheet.findViewById(R.id.recyclerView2);
        TestBackend.runUntil(() -> types.getAdapter().getItemCount() > 0 && areas.getAdapter().getItemCount() > 0);
        settle();
        row(types, "居住建筑").performClick();
        row(areas, "徐汇区").performClick();
        row(sheet.findViewById(R.id.recyclerView3), "第三批").performClick();
        sheet.findViewById(R.id.confirm).performClick();

        // The expected narrowed result adds the batch value and the ids of the chosen type and
        // area, looked up by title.
        JsonArray narrowed = items("/api/search.html?mid=10&searches[number]=1&searches[batch]=1076"
                + "&searches[buildingcategories_id]=" + s(byTitle(items("/api/nodes.html?cid=188"), "居住建筑"), "id")
                + "&searches[buildingcategory_id]=" + s(byTitle(items("/api/nodes.html?cid=189"), "徐汇区"), "id"));
        RecyclerView list = list(search);
        TestBackend.runUntil(() -> list.getAdapter().getItemCount() == narrowed.size());
        settle();
        assertEquals(titles(narrowed), shown(list, R.id.tv_title));
        JsonObject building = narrowed.get(0).getAsJsonObject();
        row(list, s(building, "title")).performClick();
        assertOpened(BuildingDetailActivity.class, "nodeId", s(building, "id"));
    }

    @Test
    public void searchPullUpEndsBeforeAnySearchAndWhenThePageFails() throws Exception {
        start().findViewById(R.id.iv_search).performClick();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, next()).setup().get();
        settle();
        RecyclerView list = list(search);
        // Before any search there is no next page. The pull must leave the list back at its rest
        // position.
        pull((View) list.getParent(), -800);   // nothing searched yet: no page to follow, and nothing breaks
        assertEquals(0f, list.getTranslationY(), 0f);

        ((CommonTitleBar) search.findViewById(R.id.titleBar)).getCenterSearchEditText().setText("钟楼");
        title(search, "标题").performClick();
        RecyclerView titles = list(search);
        TestBackend.runUntil(() -> titles.getAdapter().getItemCount() > 0);
        settle();
        // With the backend unreachable, a pull up fails. The page then shows the not-found text
        // and the list settles back to translation 0.
        BackendServer.setReachable(false);
        try {
            pull((View) titles.getParent(), -800);
            TestBackend.runUntil(() -> TestBackend.texts(page(search).getView()).contains("未查到搜索内容，请重新输入"));
            settle();
            assertEquals(0f, titles.getTranslationY(), 0f);
        } finally {
            BackendServer.setReachable(true);
        }
    }

    // ---- helpers ---------------------------------------------------------------------------------

    /** Adds a building at this place, a copy of the stand-in's first one. */
    private void addBuildingAt(String title, double lat, double lng) {
        // addNodeTitled creates the node. removeNode gives back its JSON, whose lat and lng are
        // replaced as strings before the node is added again. The id is recorded for tearDown.
        long id = BackendServer.addNodeTitled(187, title);
        added.add(id);
        JsonObject node = JsonParser.parseString(BackendServer.removeNode(id)).getAsJsonObject();
        node.addProperty("lat", String.valueOf(lat));
        node.addProperty("lng", String.valueOf(lng));
        BackendServer.addNode(187, node.toString());
    }

    /** The building's distance from the location fix, as the map card writes it. */
    private static String distanceFromFix(JsonObject building) {
        // Spherical law of cosines on a 6371 km radius. Under 1 km it gives whole metres,
        // truncated, so 0.4567 km becomes "456m". Otherwise it gives two decimals in the default
        // locale, so 9.9 becomes "9.90km".
        double x1 = Math.toRadians(Double.parseDouble(FIX_LAT)), y1 = Math.toRadians(Double.parseDouble(FIX_LNG));
        double x2 = Math.toRadians(Double.parseDouble(s(building, "lat"))), y2 = Math.toRadians(Double.parseDouble(s(building, "lng")));
        double km = Math.acos(Math.sin(x1) * Math.sin(x2) + Math.cos(x1) * Math.cos(x2) * Math.cos(y2 - y1)) * 6371;
        return km < 1 ? (int) (1000 * km) + "m" : String.format("%.2f", km) + "km";
    }

    private MainActivity start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return main;
    }

    /** Lets queued work and layout passes run. */
    private static void settle() {
        // Advances the main looper's clock by one second, running tasks posted with delays up to
        // then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The next activity the app started, past the location request that the map page makes at start. */
    private Intent next() {
        return next(false);
    }

    /** The next location request (PermissionActivity), or else the next other activity the app started. */
    private Intent next(boolean permission) {
        // Intents are taken one by one until one matches. Any passed over are lost, and an intent
        // without a component counts as not being the permission request.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            String name = i.getComponent() == null ? null : i.getComponent().getClassName();
            // With permission true this returns the first PermissionActivity intent. With false it
            // returns the first intent of any other activity.
            if (PermissionActivity.class.getName().equals(name) == permission) return i;
        }
        throw new AssertionError("nothing started");
    }

    /** The next activity the app started is this one, with this extra; its intent. */
    private Intent assertOpened(Class<?> activity, String extra, String value) {
        Intent opened = next();
        assertEquals(activity.getName(), opened.getComponent().getClassName());
        assertEquals(value, opened.getStringExtra(extra));
        return opened;
    }

    private static ViewPager pager(FragmentActivity activity) {
        return activity.findViewById(R.id.vPager);
    }

    /** The page the pager shows. */
    private static Fragment page(FragmentActivity activity) {
        ViewPager pager = pager(activity);
        // The fragment is taken from FragmentTabAdapter at the current index, so it is the page
        // the pager shows.
        return ((FragmentTabAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
    }

    /** The list on the page the pager shows. */
    private static RecyclerView list(FragmentActivity activity) {
        return page(activity).getView().findViewById(R.id.recyclerView);
    }

    /** The tab title with this text in the indicator. */
    private static TextView title(FragmentActivity activity, String text) {
        // Depth-first search of the tab indicator. The first TextView with exactly this text wins.
        TextView found = find(activity.findViewById(R.id.magic_indicator), text);
        if (found == null) throw new AssertionError("no tab " + text);
        return found;
    }

    private static TextView find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Whether the tab's title carries a badge beside its text. */
    private static boolean hasBadge(FragmentActivity activity, String tab) {
        // The badge is drawn as a sibling of the title, so a title whose parent has more than one
        // child has a badge.
        return ((ViewGroup) title(activity, tab).getParent()).getChildCount() > 1;
    }

    private static String text(FragmentActivity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The area header's name and count. */
    private static List<String> header(View area) {
        return List.of(text(area, R.id.textView1), text(area, R.id.textView2));
    }

    /** The marker pictures on the map: its children after the map surface. */
    private static List<ImageView> markers(MapView map) {
        List<ImageView> markers = new ArrayList<>();
        // Starts at child 1, skipping the map surface at 0. Every later child is cast to
        // ImageView.
        for (int i = 1; i < map.getChildCount(); i++) markers.add((ImageView) map.getChildAt(i));
        return markers;
    }

    /** The shown row holding this text. */
    private static View row(RecyclerView list, String text) {
        // Only rows currently laid out are searched, which is why tests scroll and settle before
        // calling this.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (TestBackend.texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + text + " in " + TestBackend.texts(list));
    }

    /** The texts of this view in the shown rows. */
    private static Set<String> shown(RecyclerView list, int id) {
        // A set, so row order and repeated texts are ignored.
        Set<String> shown = new HashSet<>();
        for (int i = 0; i < list.getChildCount(); i++) shown.add(text(list.getChildAt(i), id));
        return shown;
    }

    /** Runs the steps with the app's API on this backend in place of the stand-in. */
    private static void onBackend(Dispatcher backend, ThrowingRunnable steps) throws Throwable {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(backend);
        // The app's Retrofit is built first, so the field exists to copy. The copy keeps its
        // settings but points at the mock server.
        HttpUtils.getInstance().getApiService();   // builds the app's Retrofit
        Field field = HttpUtils.class.getDeclaredField("retrofit");
        field.setAccessible(true);
        field.set(HttpUtils.getInstance(), ((Retrofit) field.get(HttpUtils.getInstance())).newBuilder().baseUrl(server.url("/")).build());
        try {
            steps.run();
        } finally {
            // Whether steps pass or throw, the field is set to null rather than to the earlier
            // instance, and the server is shut down.
            field.set(HttpUtils.getInstance(), null);
            server.shutdown();
        }
    }

    /** The items of a list page the stand-in gives for this path and query. */
    private static JsonArray items(String pathAndQuery) throws Exception {
        // Square brackets are percent-encoded because the path is sent as given. The list is read
        // from the reply's items array.
        String body = TestBackend.send("GET", pathAndQuery.replace("[", "%5B").replace("]", "%5D"), null, null);
        return JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("items");
    }

    private static String s(JsonObject item, String key) {
        // Throws a NullPointerException if the key is missing, so a missing field fails the test
        // at the lookup.
        return item.get(key).getAsString();
    }

    private static Set<String> titles(JsonArray items) {
        Set<String> titles = new HashSet<>();
        for (JsonElement e : items) titles.add(s(e.getAsJsonObject(), "title"));
        return titles;
    }

    private static JsonObject byTitle(JsonArray items, String title) {
        for (JsonElement e : items) if (s(e.getAsJsonObject(), "title").equals(title)) return e.getAsJsonObject();
        throw new AssertionError("no item " + title);
    }
}
