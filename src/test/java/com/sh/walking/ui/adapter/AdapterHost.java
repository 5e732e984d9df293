/*
 * An activity holding one vertical RecyclerView gives the adapter tests a real screen to bind rows
 * in. show sets an adapter and runs one layout pass, and layout runs the looper, then measures and
 * lays the list out at a fixed 1080×1920 size so notified changes are bound again. row reads a
 * view from a bound row by position, and bean builds response beans from JSON with Gson.
 */
package com.sh.walking.ui.adapter;

import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;

import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/** An activity holding one RecyclerView, as the screens hold the adapters; rows are read after a layout pass. */
public class AdapterHost extends AppCompatActivity {
    RecyclerView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, so it exists once the activity is set up through start.
        list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        // no item animations: a removed row leaves the list at once
        list.setItemAnimator(null);
        setContentView(list);
    }

    static AdapterHost start() {
        return Robolectric.buildActivity(AdapterHost.class).setup().get();
    }

    static AdapterHost show(RecyclerView.Adapter<?> adapter) {
        AdapterHost host = start();
        host.list.setAdapter(adapter);
        host.layout();
        return host;
    }

    /** Binds the rows again after the adapter was notified. */
    void layout() {
        shadowOf(Looper.getMainLooper()).idle();
        // EXACTLY specs of a fixed size let the list bind its rows without a real window; the test
        // lists are short enough to fit.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    /** The bound view with the given id in the row at the given position. */
    View row(int position, int id) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so asking
        // for such a row fails with a NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** A bean built from the JSON the server sends, as the app's network layer builds it. */
    static <T> T bean(String json, Class<T> type) {
        return new Gson().fromJson(json, type);
    }
}
