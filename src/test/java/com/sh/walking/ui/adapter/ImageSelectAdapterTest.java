/*
 * Robolectric tests check ImageSelectAdapter in an AdapterHost. The adapter shows the picked media
 * followed by an add tile until maxCount is reached. A delete tile removes its media from the same
 * list the test passed in, and the tests check the rows that result and the insert and remove
 * notifications the list receives. addClicks counts calls to the add-click listener.
 */
package com.sh.walking.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.sh.walking.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class ImageSelectAdapterTest {
    /**
     * A fresh counter for each test, since JUnit makes a new instance per test method.
     */
    private int addClicks;

    private static List<LocalMedia> picked(String... paths) {
        List<LocalMedia> list = new ArrayList<>();
        for (String path : paths) {
            list.add(new LocalMedia(path, 0, PictureMimeType.ofImage(), "image/jpeg"));
        }
        return list;
    }

    /**
     * Every adapter starts with a maxCount of 9, so a short list also shows the add tile.
     */
    private ImageSelectAdapter adapter(AdapterHost context, List<LocalMedia> media) {
        ImageSelectAdapter adapter = new ImageSelectAdapter(context, new ImageSelectAdapter.OnAddClickListener() {
            @Override
            public void onAddClick() {
                addClicks++;
            }
        });
        adapter.setImages(media);
        adapter.setMaxCount(9);
        return adapter;
    }

    @Test
    public void listsThePickedMediaThenTheAddTile() {
        List<LocalMedia> media = picked("/sdcard/a.jpg", "/sdcard/b.jpg");
        AdapterHost host = AdapterHost.start();
        ImageSelectAdapter adapter = adapter(host, media);
        host.list.setAdapter(adapter);
        host.layout();

        // Two media rows plus the add tile make three rows.
        assertEquals(3, host.list.getChildCount());
        assertEquals(View.VISIBLE, host.row(0, R.id.ll_del).getVisibility());
        assertEquals(View.VISIBLE, host.row(1, R.id.ll_del).getVisibility());
        // The add tile keeps its delete control hidden, but still taking space.
        assertEquals(View.INVISIBLE, host.row(2, R.id.ll_del).getVisibility());
        host.row(2, R.id.fiv).performClick();
        assertEquals(1, addClicks);

        // at maxCount the add tile goes
        adapter.setMaxCount(2);
        // Once the count equals maxCount, the two media rows are the only rows.
        adapter.notifyDataSetChanged();
        host.layout();
        assertEquals(2, host.list.getChildCount());
    }

    @Test
    public void deleteTileRemovesThatMediaFromThePickedList() {
        List<LocalMedia> media = picked("/sdcard/a.jpg", "/sdcard/b.jpg");
        LocalMedia second = media.get(1);
        AdapterHost host = AdapterHost.start();
        host.list.setAdapter(adapter(host, media));
        host.layout();

        host.row(0, R.id.ll_del).performClick();
        host.layout();

        // The delete click removes the media from the caller's own list, so the second item moves
        // up to index 0.
        assertEquals(1, media.size());
        assertSame(second, media.get(0));
        // One media row plus the add tile, which returns because the list is below its maximum
        // again.
        assertEquals(2, host.list.getChildCount());
        assertEquals(View.INVISIBLE, host.row(1, R.id.ll_del).getVisibility());

        // from a full list the add tile comes back, and the list is told so
        media.add(picked("/sdcard/c.jpg").get(0));
        // With two media and a maxCount of 2 the list is full, so it shows two rows and no add
        // tile.
        ImageSelectAdapter full = adapter(host, media);
        full.setMaxCount(2);
        host.list.setAdapter(full);
        host.layout();
        // Starts at the current count and follows every insert and remove notification; it matches
        // the final count only if the removed row and the returning add tile were both reported.
        final int[] told = {full.getItemCount()};
        full.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int start, int count) {
                told[0] -= count;
            }

            @Override
            public void onItemRangeInserted(int start, int count) {
                told[0] += count;
            }
        });
        host.row(1, R.id.ll_del).performClick();
        host.layout();
        assertEquals(full.getItemCount(), told[0]);
        // The remaining media and the add tile, which has no visible delete control.
        assertEquals(2, host.list.getChildCount());
        assertEquals(View.INVISIBLE, host.row(1, R.id.ll_del).getVisibility());
    }
}
