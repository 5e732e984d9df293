/*
 * Exercises the Mine tab's list screens against the backend as the demo user: footprints
 * (HistoryActivity), collections (four pager tabs) and my comments (three pager tabs). Tests seed
 * data over HTTP through relation and comment. They open a screen with mineRow, which clicks a
 * Mine row and builds the first started activity from the app's own package. tab then selects a
 * pager page and returns its fragment. Rows are found by adapter position (cell) or by their text
 * among attached children (rowWith). The default time zone is replaced in setUp and restored in
 * tearDown, so day grouping in the history list does not depend on the host.
 */
package com.sh.walking;

import static com.sh.walking.TestBackend.pull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.common.module.util.PrefsUtil;
import com.rallavex.commonwidget.widget.CommonTitleBar;
import com.rallavex.commonwidget.widget.LoadingLayout;
import com.sh.walking.response.ContentBean;
import com.sh.walking.ui.activity.ArticleDetailActivity;
import com.sh.walking.ui.activity.BuildingDetailActivity;
import com.sh.walking.ui.activity.HistoryActivity;
import com.sh.walking.ui.activity.MyCollectionActivity;
import com.sh.walking.ui.activity.MyCommentActivity;
import com.sh.walking.ui.activity.RouteDetailActivity;
import com.sh.walking.ui.activity.WebViewNoTitleActivity;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import walking.server.BackendServer;

/** Mine's lists: footprints (job 47), collections (job 48) and my comments (job 49). */
@RunWith(RobolectricTestRunner.class)
public class MineListsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The host's zone is saved at construction, before setUp changes it, so tearDown can put it
     * back.
     */
    private final TimeZone zone = TimeZone.getDefault();
    /**
     * The demo user's token; the direct API calls in the tests and helpers pass it as
     * access-token.
     */
    private String token;

    @Before
    public void setUp() throws Exception {
        PrefsUtil.clear(app);
        // Prefs are cleared first, so the login performed here is the only session this test has.
        token = TestBackend.login(app);
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));   // a phone in the stand-in's city
    }

    @After
    public void tearDown() {
        // Restores the zone so other test classes running in the same JVM see the host's default
        // again.
        TimeZone.setDefault(zone);
    }

    @Test
    public void footprintsShowTodaysViewsOpenThemByKindAndClear() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Opening the building, route and article screens in turn is what the history check below
        // expects to find; each call to next consumes the intent and builds that screen.
        BuildingDetailActivity.Launcher.start(main, "2004");
        next(BuildingDetailActivity.class);
        RouteDetailActivity.Companion.start(main, 5002);
        next(RouteDetailActivity.class);
        ArticleDetailActivity.Companion.launch(main, "1003");
        next(ArticleDetailActivity.class);
        // History is written asynchronously, so the histories endpoint is polled until the ids
        // appear in the order 1003, 5002, 2004, the reverse of opening order. (?s) lets .* match
        // across newlines.
        TestBackend.runUntil(() -> TestBackend.send("GET", "/api/histories.html?access-token=" + token, null, null)
                .matches("(?s).*\"id\":1003,.*\"id\":5002,.*\"id\":2004,.*"));

        // The footprint row's screen, built from the intent the row started.
        HistoryActivity history = (HistoryActivity) mineRow(main, R.id.ltv_footprint);
        RecyclerView grid = history.findViewById(R.id.recyclerView);
        TestBackend.runUntil(() -> grid.getAdapter().getItemCount() >= 3);
        // The first cell carries the day label followed by the article title; subList(0, 2) checks
        // only those two texts.
        assertEquals(List.of("今天", "全景看老图书馆"), TestBackend.texts(cell(grid, 0)).subList(0, 2));
        assertTrue(TestBackend.texts(cell(grid, 1)).contains("梧桐区慢行"));
        assertTrue(TestBackend.texts(cell(grid, 2)).contains("梧桐洋房"));

        cell(grid, 0).performClick();
        // The article screen takes a String "id", the route screen an int "nodeId" and the
        // building screen a String "nodeId"; each assertion reads the extra with its matching
        // type.
        assertEquals("1003", shadowOf(app).getNextStartedActivity().getStringExtra("id"));
        cell(grid, 1).performClick();
        assertEquals(5002, shadowOf(app).getNextStartedActivity().getIntExtra("nodeId", 0));
        cell(grid, 2).performClick();
        Intent building = shadowOf(app).getNextStartedActivity();
        assertEquals(BuildingDetailActivity.class.getName(), building.getComponent().getClassName());
        assertEquals("2004", building.getStringExtra("nodeId"));

        ((CommonTitleBar) history.findViewById(R.id.titleBar)).getRightTextView().performClick();
        // Idling attaches the confirmation DialogFragment, so it can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment confirm = (DialogFragment) history.getSupportFragmentManager().findFragmentByTag("dialog_confirm");
        assertTrue(TestBackend.texts(confirm.getDialog().getWindow().getDecorView()).contains("确定要删除我的足迹吗?"));
        confirm.getDialog().findViewById(R.id.tv_confirm).performClick();
        // Confirming clears the history, and the grid empties once the server replies.
        TestBackend.runUntil(() -> grid.getAdapter().getItemCount() == 0);

        // Reopening the screen shows the list is empty on the server too, not only in the old
        // adapter.
        HistoryActivity again = (HistoryActivity) mineRow(main, R.id.ltv_footprint);
        TestBackend.runUntil(() -> ((LoadingLayout) again.findViewById(R.id.loadingLayout)).getStatus() == LoadingLayout.SUCCESS);
        assertEquals(0, ((RecyclerView) again.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void collectionTabsListPageAndOpenWhatWasCollected() throws Exception {
        // Three seeded articles plus eight added nodes in category 186 make 11 collected articles.
        // That is more than the first page of 10, so a second page must load.
        StringBuilder articles = new StringBuilder("1001,1002,1003,");
        for (long id = 71001; id <= 71008; id++) {
            BackendServer.addNode(186, "{\"id\":" + id + ",\"title\":\"收藏文章" + id + "\",\"content\":\"<p>文</p>\","
                    + "\"thumb\":\"img-red.png\",\"sort\":1,\"create_time\":1718000000,\"update_time\":1718000000}");
            articles.append(id).append(',');
        }
        // The ids are joined with a trailing comma, for example "1001,1002,1003,71001,…,71008,".
        relation("activityCollection", "relation", articles.toString());
        relation("buildingCollection", "relation", "2003");
        relation("publicCollection", "relation", "7001");
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            MyCollectionActivity collections = (MyCollectionActivity) mineRow(main, R.id.ltv_collection);

            RecyclerView buildings = tab(collections, 0).getView().findViewById(R.id.recyclerView);
            TestBackend.runUntil(() -> TestBackend.texts(buildings).contains("石库门里弄"));
            rowWith(buildings, "石库门里弄").performClick();
            assertEquals("2003", shadowOf(app).getNextStartedActivity().getStringExtra("nodeId"));

            Fragment articleTab = tab(collections, 2);
            RecyclerView articleList = articleTab.getView().findViewById(R.id.recyclerView);
            // Exactly 10 items shows the first page stopped at the page size before any load-more.
            TestBackend.runUntil(() -> articleList.getAdapter().getItemCount() == 10);
            articleList.scrollToPosition(9);
            // Letting 100 ms pass lets the scroll to the last row settle, so the following pull is
            // taken as a load-more.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // A negative drag on the refresh layout pulls up to request the next page.
            pull(articleTab.getView().findViewById(R.id.refreshLayout), -600);
            TestBackend.runUntil(() -> articleList.getAdapter().getItemCount() > 10);
            Set<String> ids = new HashSet<>();
            for (Object article : ((BaseQuickAdapter<?, ?>) articleList.getAdapter()).getData()) ids.add(((ContentBean) article).getId());
            assertTrue(ids.toString(), ids.containsAll(Set.of("1001", "1002", "1003", "71001", "71008")));
            // The number of distinct ids equals the item count, so no article was added twice
            // across the two pages.
            assertEquals(articleList.getAdapter().getItemCount(), ids.size());

            // The notices tab uses the view id recycleView, not recyclerView.
            RecyclerView notices = tab(collections, 3).getView().findViewById(R.id.recycleView);
            TestBackend.runUntil(() -> TestBackend.texts(notices).contains("夏季开放时间调整"));
            rowWith(notices, "夏季开放时间调整").performClick();
            // A collected notice opens WebViewNoTitleActivity rather than a native detail screen.
            assertEquals(WebViewNoTitleActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // The article and notice collections added above and the eight extra nodes are removed
            // even when an assertion fails.
            relation("activityCollection", "unRelation", articles.toString());
            relation("publicCollection", "unRelation", "7001");
            for (long id = 71001; id <= 71008; id++) BackendServer.removeNode(id);
        }
    }

    @Test
    public void manageModeRemovesACollectedNoticeAndTheTabReloads() throws Exception {
        relation("publicCollection", "relation", "7002");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MyCollectionActivity collections = (MyCollectionActivity) mineRow(main, R.id.ltv_collection);
        CommonTitleBar title = collections.findViewById(R.id.titleBar);
        // The title's right text switches the screen into manage mode; its label reads "完成" until
        // it is clicked again.
        title.getRightTextView().performClick();
        assertEquals("完成", title.getRightTextView().getText().toString());

        Fragment noticeTab = tab(collections, 3);
        RecyclerView notices = noticeTab.getView().findViewById(R.id.recycleView);
        TestBackend.runUntil(() -> TestBackend.texts(notices).contains("志愿讲解员招募"));
        // In manage mode the notices tab shows the delete-all label and a delete icon on each row.
        assertTrue(TestBackend.texts(noticeTab.getView()).contains("全部删除"));
        View delete = rowWith(notices, "志愿讲解员招募").findViewById(R.id.iv_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        TestBackend.runUntil(() -> !TestBackend.texts(noticeTab.getView()).contains("志愿讲解员招募"));
        // The relation list fetched from the server no longer contains the notice, so the delete
        // reached the backend and not only the adapter.
        assertTrue(!TestBackend.send("GET", "/api/relation/list.html?slug=publicCollection&access-token=" + token, null, null).contains("志愿讲解员招募"));

        title.getRightTextView().performClick();
        // Leaving manage mode restores the "管理" label and hides delete-all.
        assertEquals("管理", title.getRightTextView().getText().toString());
        assertTrue(!TestBackend.texts(noticeTab.getView()).contains("全部删除"));
    }

    @Test
    public void myCommentsListTheUsersCommentsPerTypeWithTheirItemsAndOpenThem() throws Exception {
        // The timestamp makes this run's comment texts unique, so comments left by earlier runs
        // cannot satisfy the checks.
        String stamp = String.valueOf(System.currentTimeMillis());
        comment(187, "2001", "建筑点评" + stamp);
        comment(190, "5002", "路线点评" + stamp);
        comment(186, "1002", "文章点评" + stamp);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MyCommentActivity comments = (MyCommentActivity) mineRow(main, R.id.ltv_comment);

        // Each row holds the comment text, the title of the commented item, the extra key and the
        // expected extra value. Categories 187, 190 and 186 line up with tabs 0, 1 and 2 and with
        // the screens below.
        String[][] expected = {{"建筑点评" + stamp, "江畔钟楼", "nodeId", "2001"}, {"路线点评" + stamp, "梧桐区慢行", "nodeId", "5002"},
                {"文章点评" + stamp, "弄堂里的日常", "id", "1002"}};
        Class<?>[] screens = {BuildingDetailActivity.class, RouteDetailActivity.class, ArticleDetailActivity.class};
        for (int i = 0; i < 3; i++) {
            RecyclerView list = tab(comments, i).getView().findViewById(R.id.recyclerView);
            String[] row = expected[i];
            TestBackend.runUntil(() -> TestBackend.texts(list).contains(row[0]));
            assertTrue(TestBackend.texts(rowWith(list, row[0])).contains(row[1]));

            // Clearing the queue keeps an intent left over from the previous tab from being read
            // as this click's result.
            shadowOf(app).clearNextStartedActivities();
            rowWith(list, row[0]).performClick();
            Intent opened = shadowOf(app).getNextStartedActivity();
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
            // String.valueOf on the raw extra compares both the route screen's int nodeId and the
            // other screens' String extras as text.
            assertEquals(row[3], String.valueOf(opened.getExtras().get(row[2])));
        }
    }

    @Test
    public void myCommentsPulledUpAfterAFailedFirstLoadCanStillBeRefreshed() throws Exception {
        String mine = "建筑点评" + System.currentTimeMillis();
        comment(187, "2001", mine);
        MyCommentActivity comments = TestBackend.offline(() -> Robolectric.buildActivity(MyCommentActivity.class).setup().get());   // its first page finds no server
        // TestBackend.offline returns with the server reachable again, so the pulls below go to a
        // live server.
        RecyclerView list = tab(comments, 0).getView().findViewById(R.id.recyclerView);
        // As in the message test, a pull-up and then a pull-down must still load the user's
        // comment after the failed first page.
        pull((View) list.getParent(), -800);
        pull((View) list.getParent(), 800);
        TestBackend.runUntil(() -> TestBackend.texts(list).contains(mine));
    }

    @Test
    public void aRecycledRowOfMyCommentsStartsCollapsed() throws Exception {
        String stamp = String.valueOf(System.currentTimeMillis());
        // Two comments of more than 1500 characters each, long enough to need the expand toggle;
        // they differ only in the marker before the stamp.
        comment(187, "2001", "长点评".repeat(500) + "甲" + stamp);
        comment(187, "2002", "长点评".repeat(500) + "乙" + stamp);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MyCommentActivity comments = (MyCommentActivity) mineRow(main, R.id.ltv_comment);
        RecyclerView list = tab(comments, 0).getView().findViewById(R.id.recyclerView);
        TestBackend.runUntil(() -> TestBackend.texts(list).contains("长点评".repeat(500) + "乙" + stamp));

        // one row bound to a long comment, expanded, then bound to the other long one
        RecyclerView.Adapter adapter = list.getAdapter();
        // Creating one holder and binding it to position 0 and then position 1 reproduces
        // recycling without any scrolling.
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(0));
        adapter.bindViewHolder(row, 0);
        TextView text = row.itemView.findViewById(R.id.tv_comment), toggle = row.itemView.findViewById(R.id.tv_expand);
        // Expanding the first comment changes the toggle to "收起".
        toggle.performClick();
        assertEquals("收起", toggle.getText().toString());
        adapter.bindViewHolder(row, 1);
        assertTrue(text.getText().toString().endsWith(stamp));
        // After rebinding, the toggle reads "展开全文" and the text is limited to 4 lines, so the
        // state expanded on position 0 does not carry over to position 1.
        assertEquals(List.of("展开全文", 4), List.of(toggle.getText().toString(), text.getMaxLines()));
    }

    /** Mine tab, then its row: the screen the row opens. */
    private Activity mineRow(MainActivity main, int row) {
        main.findViewById(R.id.brb_main_user).performClick();
        // Idling commits the switch to the Mine tab, so MineFragment can be found as a child of
        // the container fragment.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment mine = main.getSupportFragmentManager().findFragmentById(R.id.fl_container)
                .getChildFragmentManager().findFragmentByTag(MineFragment.class.getName());
        mine.getView().findViewById(row).performClick();
        Intent intent;
        // Skips started intents whose class lies outside com.sh.walking. If the queue runs out
        // first, getNextStartedActivity returns null and the loop throws.
        do {
            intent = shadowOf(app).getNextStartedActivity();
        } while (!intent.getComponent().getClassName().startsWith("com.sh.walking"));
        // The activity class is resolved from the intent's component, so this helper works for any
        // row.
        return Robolectric.buildActivity(intentClass(intent), intent).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> intentClass(Intent intent) {
        try {
            // The cast is unchecked; a class that is not an Activity would only fail later, when
            // Robolectric builds it.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Builds the activity the app started last, which must be of this class. */
    private void next(Class<? extends Activity> type) {
        // Unlike the helper of the same name in MessageTest, this one discards the controller;
        // only setting the screen up matters here.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        Robolectric.buildActivity(type, intent).setup();
    }

    /** Swipes the screen's pager to the tab; its fragment. */
    private static Fragment tab(FragmentActivity activity, int index) {
        ViewPager pager = activity.findViewById(R.id.vPager);
        // Selecting the page and idling lets the pager create and attach that tab's fragment.
        pager.setCurrentItem(index);
        shadowOf(Looper.getMainLooper()).idle();
        // The tests rely on getItem returning the same fragment the pager shows, since they call
        // getView() on it.
        return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(index);
    }

    private static View cell(RecyclerView list, int position) {
        // Returns the holder's view for that position; it is null if the row has not been laid
        // out.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static View rowWith(RecyclerView list, String text) {
        // Only attached children are searched, so the row with the text must currently be on
        // screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (TestBackend.texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row with " + text);
    }

    /** Input: the demo user's collections, as the detail screens set them. */
    private void relation(String slug, String action, String ids) {
        // Sends a form with the action and comma-separated ids; assertNotNull checks only that a
        // response body came back.
        assertNotNull(TestBackend.send("POST", "/api/relation/operation.html?slug=" + slug + "&access-token=" + token, TestBackend.FORM,
                "action=" + action + "&ids=" + ids));
    }

    /** Input: a comment by the demo user, as the comment screen sends it. */
    private void comment(int category, String dataId, String content) throws Exception {
        // The content is URL-encoded because it goes into a form body and may hold non-ASCII
        // characters.
        assertNotNull(TestBackend.send("POST", "/api/comments.html?access-token=" + token, TestBackend.FORM, "category_id=" + category
                + "&data_id=" + dataId + "&score=5&content=" + URLEncoder.encode(content, "UTF-8")));
    }
}
