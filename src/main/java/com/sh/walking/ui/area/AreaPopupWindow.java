/*
 * Shows a list of areas in a drop-down popup, one row per AreaBean with its title and building
 * count. The constructor stores the list and inflater before initView builds the content, so the
 * adapter can read them when rows are drawn. The caller's item click listener gets the clicked
 * row's position, which getItem maps back to an AreaBean.
 */
package com.sh.walking.ui.area;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sh.walking.R;
import com.sh.walking.response.AreaBean;
import com.sh.walking.view.MyListView;

import java.util.List;

/**
 * 区域选择
 */
public class AreaPopupWindow extends PopupWindow {

    private MyListView listView;
    private LayoutInflater inflater;
    private Context context;
    private List<AreaBean> areas;

    public AreaPopupWindow(Context context, List<AreaBean> areas, AdapterView.OnItemClickListener itemClickListener) {
        super(context);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.areas = areas;
        initView(itemClickListener);
    }

    private void initView(AdapterView.OnItemClickListener itemClickListener) {
        View view = inflater.inflate(R.layout.spiner_window_layout, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable so the popup takes input while it is shown; the transparent background lets
        // the inflated layout's own look show through.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        listView = view.findViewById(R.id.listView);
        listView.setAdapter(new AreaAdapter());
        listView.setOnItemClickListener(itemClickListener);
    }

    /**
     * Caches the two row text views in the row's tag so recycled rows skip findViewById.
     */
    private class AreaViewHolder {
        TextView titleView;
        TextView countView;
    }

    private class AreaAdapter extends BaseAdapter {

        @Override
        public Object getItem(int i) {
            return getArea(i);
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the popup shows no rows instead of failing.
            return areas == null ? 0 : areas.size();
        }

        public AreaBean getArea(int i) {
            return areas.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            AreaViewHolder holder;
            // A row is inflated only when there is none to recycle; otherwise the holder stored in
            // its tag is reused.
            if (view == null) {
                holder = new AreaViewHolder();
                view = inflater.inflate(R.layout.spinner_item, null);
                holder.titleView = view.findViewById(com.modu.app.R.id.textView1);
                holder.countView = view.findViewById(com.modu.app.R.id.textView2);
                view.setTag(holder);
            } else {
                holder = (AreaViewHolder) view.getTag();
            }
            holder.titleView.setText(getArea(i).getTitle());
            // The building count is passed as the format argument of the zhuang string resource.
            holder.countView.setText(String.format(context.getString(R.string.zhuang), getArea(i).getBuilding_count()));
            return view;
        }
    }


}
