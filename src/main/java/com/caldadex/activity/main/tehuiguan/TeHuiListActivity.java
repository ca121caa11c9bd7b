/*
 * Shows a list of sale activities that the launching screen passes in, one row per activity with
 * image, discount text, title and time left. Tapping a row opens MinuteSpecialActivity with that
 * activity's id. The layout id is set in the constructor, so it is in place before onCreate runs.
 * initView replaces activityLists before it creates the adapter, and the adapter reads that same
 * field for its row count and for each row's content.
 */
package com.caldadex.activity.main.tehuiguan;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.caldadex.activity.BaseActivity;
import com.caldadex.activity.R;
import com.caldadex.activity.CaldaDexApplication;
import com.caldadex.activity.mode.ActivityList;

import java.util.ArrayList;

public class TeHuiListActivity extends BaseActivity {

    /**
     * Holds the rows. The adapter and the click listener both read it, so a list position is also
     * an index into this list.
     */
    ArrayList<ActivityList> activityLists = new ArrayList<>();

    public TeHuiListActivity() {
        activity_LayoutId = R.layout.tehuilist;
    }

    @Override
    protected void initView() {
        super.initView();
        setTitleText("特卖汇");
        Intent intent = getIntent();
        // The launching intent must carry extras with the list stored under "activityLists".
        // Whatever is stored there becomes the row source.
        activityLists = (ArrayList<ActivityList>) intent.getExtras().getSerializable("activityLists");
        ListView listView = (ListView) findViewById(R.id.xzhuang_list);
        listView.setDivider(null);
        Adapter adapter = new Adapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(TeHuiListActivity.this, MinuteSpecialActivity.class);
                Bundle bundle = new Bundle();
                // Only the id of the tapped row is passed on, under the key "activityid".
                bundle.putSerializable("activityid", activityLists.get(position).getId());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The flag is set before super.onCreate, so it is already set when the base class's
        // creation code runs.
        setShowMenu(true);
        super.onCreate(savedInstanceState);
        cancelFullProgressView();
    }

    @Override
    protected void rightButton(View btn) {
        super.leftButton(btn);
    }

    class Adapter extends BaseAdapter {

        /**
         * Shared across getView calls and reassigned on every call, so it always refers to the row
         * being bound.
         */
        ViewHolder holder;

        public final class ViewHolder {
            public ImageView iv_pic;
            public TextView tv_discount_str;
            public TextView tv_time;
            public TextView tv_title;
        }

        @Override
        public int getCount() {
            return activityLists.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(TeHuiListActivity.this).inflate(R.layout.tehuilist_item, null);
                holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
                holder.tv_discount_str = (TextView) convertView.findViewById(R.id.tv_discount_str);
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                // A recycled row returns its holder through the tag, so findViewById runs only
                // when a row is first inflated.
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            CaldaDexApplication.imageLoader.displayImage(activityLists.get(position).getImg_url(), holder.iv_pic);
            holder.tv_discount_str.setText(activityLists.get(position).getDiscount_str());
            holder.tv_title.setText(activityLists.get(position).getTitle());
            // Timestamps are taken as seconds, so the span is divided by 3600 for hours and by 24
            // again for whole days; a span of 200000 gives 2 days. The span runs from the current
            // time to end_time, and a non-numeric value throws NumberFormatException.
            long day = (Long.valueOf(activityLists.get(position).getEnd_time()) - System.currentTimeMillis() / 1000) / 3600 / 24;
            // Hour is the remainder after whole days. A span of 200000 gives 55 hours, minus 2 ×
            // 24, which leaves 7.
            long hour = (Long.valueOf(activityLists.get(position).getEnd_time()) - System.currentTimeMillis() / 1000) / 3600 - day * 24;
            // With no leftover hours only days are shown, so a span of 172800 reads " 剩余 2天".
            if (hour == 0) {
                holder.tv_time.setText(" 剩余 " + day + "天");
            } else {
                holder.tv_time.setText(" 剩余 " + day + "天" + hour + "小时");
            }
            return convertView;
        }
    }
}
