/*
 * Drives the notice tab of MainActivity against the shared BackendServer: paging and refreshing
 * the list, opening a notice's page and the message centre, the empty state, and the heart that
 * collects a notice. Each test logs the demo account in first and reaches the tab through
 * noticeTab. The server runs once per JVM, so every test that changes its notices or collect state
 * undoes that before it ends, either in a finally block or with a second heart click.
 */
package com.sh.walking;

import static com.sh.walking.TestBackend.pull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.common.module.util.PrefsUtil;
import com.rallavex.commonwidget.widget.CommonTitleBar;
import com.sh.walking.ui.activity.MsgCenterActivity;
import com.sh.walking.ui.activity.WebViewNoTitleActivity;
import com.sh.walking.ui.adapter.NoticeAdapter;
import com.sh.walking.ui.model.NoticeBean;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import walking.server.BackendServer;

/** The notice tab (job 29) and a notice's page with its heart (job 30). */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        PrefsUtil.clear(app);
        TestBackend.login(app);
    }

    @Test
    public void noticeTabPagesNewestFirstAndOpensNoticesAndMessages() throws Exception {
        List<Long> added = new ArrayList<>();
        // Ten notices whose create_time rises with the id, so 79010 is the newest and the
        // newest-first list shows it at row 0, as asserted below.
        for (long id = 79001; id <= 79010; id++) {
            BackendServer.addNode(192, "{\"id\":" + id + ",\"title\":\"通知" + id + "\",\"content\":\"<p>内容</p>\","
                    + "\"thumb\":\"img-grey.png\",\"create_time\":" + (1800000000 + id) + ",\"update_time\":1800000000}");
            added.add(id);
        }
        try {
            Fragment tab = noticeTab();
            RecyclerView list = tab.getView().findViewById(R.id.recycleView);
            TestBackend.runUntil(() -> list.getAdapter().getItemCount() == 10);
            assertEquals("通知79010", title(list, 0));

            // Scrolled to the last row so that the upward pull (negative dy) asks for the next
            // page; the seeded notices only appear there, behind the ten newer ones.
            list.scrollToPosition(9);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            pull(tab.getView().findViewById(R.id.refreshLayout), -600);
            TestBackend.runUntil(() -> list.getAdapter().getItemCount() > 10);
            assertTrue(noticeTitles(list).containsAll(List.of("志愿讲解员招募", "夏季开放时间调整")));

            list.scrollToPosition(0);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // Back at the top, a downward pull refreshes; the count falling back to exactly 10
            // shows the refresh replaces the list with the first page instead of appending to it.
            pull(tab.getView().findViewById(R.id.refreshLayout), 600);
            TestBackend.runUntil(() -> list.getAdapter().getItemCount() == 10);

            list.findViewHolderForAdapterPosition(0).itemView.performClick();
            Intent open = shadowOf(app).getNextStartedActivity();
            assertEquals(WebViewNoTitleActivity.class.getName(), open.getComponent().getClassName());
            assertEquals("79010", ((NoticeBean) open.getSerializableExtra("noticeBean")).getId());

            ((CommonTitleBar) tab.getView().findViewById(R.id.titleBar)).getRightImageButton().performClick();
            assertEquals(MsgCenterActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // Removed even when an assertion fails, so the ten extra notices do not change what
            // other tests page through.
            for (long id : added) BackendServer.removeNode(id);
        }
    }

    @Test
    public void noNoticesShowsNoData() throws Exception {
        // removeNode hands back each notice's data, which the finally block adds back so the
        // seeded notices are present again for later tests.
        String first = BackendServer.removeNode(7001), second = BackendServer.removeNode(7002);
        try {
            Fragment tab = noticeTab();
            TestBackend.runUntil(() -> TestBackend.texts(tab.getView()).contains("暂无数据"));
        } finally {
            BackendServer.addNode(192, first);
            BackendServer.addNode(192, second);
        }
    }

    @Test
    public void heartCollectsAndUncollectsAndTheListKeepsTheState() throws Exception {
        Fragment tab = noticeTab();
        RecyclerView list = tab.getView().findViewById(R.id.recycleView);
        TestBackend.runUntil(() -> list.getAdapter().getItemCount() > 0);
        int row = noticeTitles(list).indexOf("志愿讲解员招募");
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        // Parcelled so the page gets its own copy of the NoticeBean. A Serializable extra stays
        // the same object until the Intent is written to a parcel, and with that shared object the
        // check on the second open would pass even if the list never took the new state.
        Intent open = parcelled(shadowOf(app).getNextStartedActivity());
        boolean collected = ((NoticeBean) open.getSerializableExtra("noticeBean")).get_userRelations().isCollection();

        WebViewNoTitleActivity page = Robolectric.buildActivity(WebViewNoTitleActivity.class, open).setup().get();
        assertTrue(shadowOf((WebView) page.findViewById(R.id.bridgeWebView)).getLastLoadedUrl()
                .startsWith(System.getProperty("walking.server") + "/pages/7002.html"));
        page.findViewById(R.id.iv_like).performClick();
        // The expected toast follows the state the notice had when it was opened, so the test
        // holds whichever way an earlier run left it.
        String toast = collected ? "取消收藏" : "收藏成功";
        TestBackend.runUntil(() -> toast.equals(TestBackend.toast()));
        assertEquals(collected ? R.mipmap.icon_collection : R.mipmap.icon_collection_highlight,
                shadowOf(((ImageView) page.findViewById(R.id.iv_like)).getDrawable()).getCreatedFromResId());

        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        Intent again = parcelled(shadowOf(app).getNextStartedActivity());
        assertEquals(!collected, ((NoticeBean) again.getSerializableExtra("noticeBean")).get_userRelations().isCollection());
        page = Robolectric.buildActivity(WebViewNoTitleActivity.class, again).setup().get();
        // Clicking once more turns the collect state back, which leaves the shared server as it
        // was for later tests.
        page.findViewById(R.id.iv_like).performClick();
        String back = collected ? "收藏成功" : "取消收藏";
        TestBackend.runUntil(() -> back.equals(TestBackend.toast()));
    }

    @Test
    public void theNoTitleSchemeLinkLoadsItsPage() {
        // The link is the no-title scheme prefix followed by a full URL; the page is expected to
        // load exactly the part after the prefix.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(Constant.WALKING_SCHEME_NO_TITLE + "http://content.example/page.html"))
                .setClass(app, WebViewNoTitleActivity.class);
        WebViewNoTitleActivity page = Robolectric.buildActivity(WebViewNoTitleActivity.class, link).setup().get();
        assertEquals("http://content.example/page.html", shadowOf((WebView) page.findViewById(R.id.bridgeWebView)).getLastLoadedUrl());
    }

    /** Home, then the notice tab: its fragment once shown. */
    private Fragment noticeTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.brb_main_notice).performClick();
        // Lets the tab switch's fragment work run, so the notice fragment is attached before the
        // child fragments are searched.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment mainFragment = main.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        for (Fragment f : mainFragment.getChildFragmentManager().getFragments()) {
            if (f instanceof NoticeFragment) return f;
        }
        throw new AssertionError("no notice tab");
    }

    private static String title(RecyclerView list, int position) {
        // Takes the first visible text of the row, which is the title as long as the title is the
        // first TextView in layout order; the row must be on screen, or the view holder is null.
        return TestBackend.texts(list.findViewHolderForAdapterPosition(position).itemView).get(0);
    }

    private static List<String> noticeTitles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Reads the adapter's data rather than the rows, because only rows near the screen
            // have view holders and the list may hold more items than are bound.
            titles.add(((NoticeAdapter) list.getAdapter()).getData().get(i).getTitle());
        }
        return titles;
    }

    /** The intent as another activity receives it: its extras written to a parcel and read back. */
    private static Intent parcelled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }
}
