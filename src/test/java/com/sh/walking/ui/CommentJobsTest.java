/*
 * UI tests of a building's comment screens against the test backend. commentsOfBuilding opens a
 * BuildingDetailActivity and follows its comment button to a CommentActivity whose CommentFragment
 * tabs list comments by likes and by time. The tests find rows by their content text, toggle a
 * like, write a rated comment with a picture from the picker and page the list by dragging.
 * Helpers build the next activity from the last started intent and wait through
 * TestBackend.runUntil. They also force a 1080 by 1920 layout so RecyclerView rows exist before
 * they are read.
 */
package com.sh.walking.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.common.module.util.PrefsUtil;
import com.luck.picture.lib.PictureSelectorActivity;
import com.rallavex.commonwidget.widget.CommonTitleBar;
import com.rallavex.commonwidget.widget.LoadingLayout;
import com.sh.walking.R;
import com.sh.walking.TestBackend;
import com.sh.walking.ui.activity.BuildingDetailActivity;
import com.sh.walking.ui.activity.CommentActivity;
import com.sh.walking.ui.activity.CommentFragment;
import com.sh.walking.ui.activity.SendCommentActivity;
import com.sh.walking.ui.image.ImagePagerActivity;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Jobs 25 and 26: a building's comments by likes and by time, a like, and writing a rated comment with a picture. */
@RunWith(RobolectricTestRunner.class)
public class CommentJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Clearing prefs before logging in keeps a token or other state from an earlier test out
        // of this one.
        PrefsUtil.clear(app);
        TestBackend.login(app);
    }

    @Test
    public void buildingCommentsSortByLikesAndTimeShowScoresPicturesAndTakeALike() throws Exception {
        CommentActivity comments = commentsOfBuilding("2001");
        RecyclerView hot = rows(comments, 0);
        List<Integer> likes = new ArrayList<>();
        // Only rows currently laid out as children are checked, and each must show its score
        // block.
        for (int i = 0; i < hot.getChildCount(); i++) {
            likes.add(Integer.parseInt(text(hot.getChildAt(i), R.id.tv_praise)));
            assertEquals(View.VISIBLE, hot.getChildAt(i).findViewById(R.id.ll_score).getVisibility());
        }
        // Like counts must not increase down the list; the failure message prints the whole list.
        for (int i = 1; i < likes.size(); i++) assertTrue(likes.toString(), likes.get(i - 1) >= likes.get(i));

        View bell = row(hot, "钟声很好听，外立面保护得很好。");
        assertEquals("老建筑迷", text(bell, R.id.tv_username));
        assertEquals(5f, ((RatingBar) bell.findViewById(R.id.ratingBar)).getRating(), 0f);
        RecyclerView pictures = bell.findViewById(R.id.image_recyclerView);
        // Clicking the first thumbnail must start ImagePagerActivity with extras that include the
        // picture's upload path.
        pictures.getChildAt(0).performClick();
        Intent viewer = shadowOf(app).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), viewer.getComponent().getClassName());
        assertTrue(viewer.getExtras().toString().contains("/uploads/img-blue.png"));

        // The like count is read before tapping: a first tap must raise it by one, and a second
        // tap brings it back.
        int before = Integer.parseInt(text(bell, R.id.tv_praise));
        bell.findViewById(R.id.tv_praise).performClick();
        TestBackend.runUntil(() -> count(comments, hot, "钟声很好听，外立面保护得很好。") == before + 1);
        // The row is looked up again by its text, because the list may have rebound its views
        // after the count changed.
        row(hot, "钟声很好听，外立面保护得很好。").findViewById(R.id.tv_praise).performClick();
        TestBackend.runUntil(() -> count(comments, hot, "钟声很好听，外立面保护得很好。") == before);

        // Switches tabs by clicking the label text anywhere in the window, then reads tab 1.
        clickText(comments.getWindow().getDecorView(), "按时间排序");
        RecyclerView recent = rows(comments, 1);
        for (int i = 1; i < recent.getChildCount(); i++) {
            // Dates are compared as strings, so the descending check holds only while tv_date text
            // sorts lexically like the time it shows.
            assertTrue(text(recent.getChildAt(i - 1), R.id.tv_date).compareTo(text(recent.getChildAt(i), R.id.tv_date)) >= 0);
        }
    }

    @Test
    public void aRatedCommentWithAPictureFromThePickerJoinsTheList() throws Exception {
        // The picture is copied into the public pictures folder so that the picker's file list
        // shows it by name.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        File photo = new File(pictures, "lane.png");
        // The source path is relative to the test's working directory.
        Files.write(photo.toPath(), Files.readAllBytes(Paths.get("stubs/server/data/uploads/img-green.png")));
        CommentActivity comments = commentsOfBuilding("2003");
        rows(comments, 0);
        comments.findViewById(R.id.tv_send_comment).performClick();
        SendCommentActivity send = next(SendCommentActivity.class);
        TextView sendAction = ((CommonTitleBar) send.findViewById(R.id.titleBar)).getRightTextView();

        // Sending with empty content is refused with a toast. With content but no rating, a
        // second, different toast follows.
        sendAction.performClick();
        assertEquals("请输入评论内容", TestBackend.toast());
        // The nanoTime prefix makes the content unique across runs, and the 60 repeats make it
        // long enough for the row to show its expand control.
        String content = System.nanoTime() + " 弄堂口的光线很好，" + "石库门的门楣雕花保存完整，值得慢慢看。".repeat(60);
        ((EditText) send.findViewById(R.id.editText)).setText(content);
        sendAction.performClick();
        assertEquals("请对该建筑评分", TestBackend.toast());

        RecyclerView grid = send.findViewById(R.id.recyclerView);
        // A forced layout creates the grid's single cell, whose fiv view starts the picker for a
        // result.
        layout(send);
        grid.getChildAt(0).findViewById(R.id.fiv).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(send).getNextStartedActivityForResult();
        PictureSelectorActivity picker = Robolectric.buildActivity(PictureSelectorActivity.class, pick.intent).setup().get();
        layout(picker);
        ListView files = find(picker.getWindow().getDecorView(), ListView.class);
        int position = -1;
        // Picks the list position whose item equals the file name; position stays -1 when no item
        // matches.
        for (int i = 0; i < files.getCount(); i++) if (files.getItemAtPosition(i).equals("lane.png")) position = i;
        files.performItemClick(files.getChildAt(position), position, files.getItemIdAtPosition(position));
        // The picker's first Button confirms the selection and finishes the picker with a result
        // intent.
        find(picker.getWindow().getDecorView(), Button.class).performClick();
        assertTrue(picker.isFinishing());
        // The picker was built as a separate activity, so its result intent is handed to the send
        // screen by hand.
        shadowOf(send).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        layout(send);
        // One more cell than before, and clicking the first cell previews the copied photo's path.
        assertEquals(2, grid.getChildCount());
        grid.getChildAt(0).performClick();
        assertEquals(photo.getPath(), shadowOf(app).getNextStartedActivity().getStringExtra("preview"));

        ((RatingBar) send.findViewById(R.id.ratingBar)).setRating(4f);
        sendAction.performClick();
        // A successful post finishes SendCommentActivity; the likes tab is then reloaded and the
        // new comment is looked up by its content.
        TestBackend.runUntil(send::isFinishing);
        assertEquals("评论成功", TestBackend.toast());
        RecyclerView hot = rows(comments, 0);
        // count returns -1 until the row exists, and a new comment has zero likes.
        TestBackend.runUntil(() -> count(comments, hot, content) == 0);
        View mine = row(hot, content);
        assertEquals(4f, ((RatingBar) mine.findViewById(R.id.ratingBar)).getRating(), 0f);
        assertEquals(1, ((RecyclerView) mine.findViewById(R.id.image_recyclerView)).getAdapter().getItemCount());
        TextView expand = mine.findViewById(R.id.tv_expand);
        // The long content shows tv_expand, and clicking it switches the label's text.
        assertEquals(View.VISIBLE, expand.getVisibility());
        expand.performClick();
        assertEquals("收起", expand.getText().toString());
    }

    @Test
    public void aLongCommentListLoadsTheNextPageOnPullUpAndStartsOverOnPullDown() throws Exception {
        // Eleven comments are posted straight to the API, one more than the ten the first load
        // shows, so a second page exists.
        for (int i = 0; i < 11; i++) {
            assertNotNull(TestBackend.send("POST", "/api/comments.html?access-token=" + PrefsUtil.getAccessToken(app), TestBackend.FORM,
                    "category_id=187&data_id=2006&score=3&content=" + URLEncoder.encode("书架很高 " + i, "UTF-8")));
        }
        CommentActivity comments = commentsOfBuilding("2006");
        RecyclerView hot = rows(comments, 0);
        assertEquals(10, hot.getAdapter().getItemCount());
        View pull = comments.findViewById(R.id.refreshLayout);

        // Scrolling to the last loaded row lets the upward drag reach the end of the list and load
        // more.
        hot.scrollToPosition(9);
        layout(comments);
        drag(pull, 1200, 200);
        TestBackend.runUntil(() -> hot.getAdapter().getItemCount() > 10);
        // A downward drag refreshes, leaving only the first page of ten.
        drag(pull, 200, 1200);
        TestBackend.runUntil(() -> hot.getAdapter().getItemCount() == 10);
    }

    /** A finger drawn over the view from one height to another. */
    private static void drag(View view, float fromY, float toY) {
        // Ten evenly spaced moves follow the down event. From 1200 to 200 they land at 1100, 1000,
        // and so on down to 200, all at x 500 and event time 0.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 500, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 500, fromY + (toY - fromY) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 500, toY, 0));
    }

    /** The building's detail page, then its comment button, as a user opens the comments. */
    private CommentActivity commentsOfBuilding(String id) throws Exception {
        // The detail page counts as loaded once its title text is non-empty; only then is its
        // comment button clicked.
        BuildingDetailActivity detail = Robolectric.buildActivity(BuildingDetailActivity.class,
                new Intent(app, BuildingDetailActivity.class).putExtra("nodeId", id)).setup().get();
        TestBackend.runUntil(() -> !text(detail.getWindow().getDecorView(), R.id.tv_title).isEmpty());
        detail.findViewById(R.id.comment).performClick();
        return next(CommentActivity.class);
    }

    private <T extends Activity> T next(Class<T> type) {
        // Takes the most recently started intent, checks that it targets the expected class, and
        // builds that activity from it through setup().
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The comment list of the tab, once it has loaded. */
    private RecyclerView rows(CommentActivity comments, int tab) throws Exception {
        List<Fragment> fragments = new ArrayList<>();
        // Only CommentFragment instances count, in fragment manager order; the tests use index 0
        // as the likes tab and 1 as the time tab.
        for (Fragment f : comments.getSupportFragmentManager().getFragments()) if (f instanceof CommentFragment) fragments.add(f);
        LoadingLayout loading = fragments.get(tab).getView().findViewById(R.id.loadingLayout);
        // Waits until the loading layout has left its LOADING state, whatever the outcome.
        TestBackend.runUntil(() -> loading.getStatus() != LoadingLayout.LOADING);
        layout(comments);
        return fragments.get(tab).getView().findViewById(R.id.recyclerView);
    }

    private static void layout(Activity activity) {
        // Runs 50 ms of main-looper time for posted work, then measures and lays out the window at
        // a fixed 1080 by 1920 so that the RecyclerViews create their rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    private static View row(RecyclerView list, String content) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Matches on the full comment text; returns null when no laid-out row has it.
            if (content.equals(text(list.getChildAt(i), R.id.tv_comment))) return list.getChildAt(i);
        }
        return null;
    }

    /** The like count on the comment's row, after a layout pass. */
    private static int count(Activity activity, RecyclerView list, String content) {
        layout(activity);
        View row = row(list, content);
        // Returns -1 when the row is not laid out, so waits on a count keep polling.
        return row == null ? -1 : Integer.parseInt(text(row, R.id.tv_praise));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Clicks every TextView in the tree whose text matches exactly, not just the first one found.
     */
    private static void clickText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) clickText(((ViewGroup) root).getChildAt(i), text);
        }
    }

    /**
     * Depth-first search that returns the first view of the type, or null when there is none.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
