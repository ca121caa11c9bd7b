/*
 * Lists goods categories, brands or effects according to the selected tab, and opens the goods
 * list filtered by the tapped row. loadData fills the three caches in CaldaDexApplication from one
 * request, but only when any of them is empty. notifyDataChanged parses that response, stores all
 * three in the application and in local files, and calls showRows. showRows flattens the cached
 * data of the current tab into rows, which the inner adapter draws. A tab change rebuilds rows
 * from the same caches without a new request.
 */
package com.caldadex.activity.main.tehuiguan;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.caldadex.activity.BaseActivity;
import com.caldadex.activity.CaldaDexApplication;
import com.caldadex.activity.R;
import com.caldadex.activity.mode.Brand;
import com.caldadex.activity.mode.Classfy;
import com.caldadex.activity.mode.Effect;
import com.caldadex.activity.utils.Utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Categories: goods categories (with subcategories), brands and effects, each opening the goods
 * list; search at the top right. They are fetched once and kept in CaldaDexApplication and a
 * local file.
 */
public class ClassifyActivity extends BaseActivity {

	ListView lv_classify;
	RadioGroup radioGroup_classify;
	ArrayList<String[]> rows = new ArrayList<String[]>();// {名称, c_id, c2_id, b_id, e_id}
	Adapter adapter = new Adapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		activity_LayoutId = R.layout.classify;
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		super.initView();
		setTitleText("分类");
		Button right = (Button) findViewById(R.id.btn_top_right);
		right.setBackgroundResource(R.drawable.thg_search);
		lv_classify = (ListView) findViewById(R.id.lv_classify);
		lv_classify.setAdapter(adapter);
		lv_classify.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Each row carries all four ids, empty where unused. A brand or effect row
				// therefore gives the goods list one non-empty filter, and a category row gives
				// one or two. keyword is always empty here.
				String[] row = rows.get(position);
				Bundle bundle = new Bundle();
				bundle.putString("c_id", row[1]);
				bundle.putString("c2_id", row[2]);
				bundle.putString("b_id", row[3]);
				bundle.putString("e_id", row[4]);
				bundle.putString("keyword", "");
				bundle.putString("titlename", row[0]);
				startActivity(new Intent(ClassifyActivity.this, ProductListActivity.class).putExtras(bundle));
			}
		});
		radioGroup_classify = (RadioGroup) findViewById(R.id.radioGroup_classify);
		radioGroup_classify.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Switching tabs only rebuilds rows from the caches; before the first response
				// arrives they are empty, and so is the list.
				showRows();
			}
		});
	}

	@Override
	protected void loadData() {
		if (CaldaDexApplication.getMap().isEmpty() || CaldaDexApplication.getArrayBrand().isEmpty()
				|| CaldaDexApplication.getArrayEffect().isEmpty()) {
			// One empty cache is enough to refetch all three together.
			client.getConnect(null, null, getActivityKey(), "getClassify", "goods/index/index");
		} else {
			showRows();
			cancelFullProgressView();
		}
	}

	@Override
	public void notifyDataChanged(JSONObject object) {
		try {
			JSONObject body = new JSONObject(object.optString("body"));
			if ("getClassify".equals(object.optString("method")) && body.optString("code").equals("0")) {
				JSONObject result = body.getJSONObject("result");
				// LinkedHashMap keeps the top categories in the order the server sent them, which
				// is the order showRows lists them in.
				Map<Classfy, List<Classfy>> map = new LinkedHashMap<Classfy, List<Classfy>>();
				JSONArray tops = result.getJSONArray("classfy");
				for (int i = 0; i < tops.length(); i++) {
					JSONObject top = tops.getJSONObject(i);
					List<Classfy> children = new ArrayList<Classfy>();
					// getJSONArray throws when a key is missing, so a response lacking children,
					// brand or effect changes no cache at all and is only logged.
					JSONArray array = top.getJSONArray("children");
					for (int k = 0; k < array.length(); k++) {
						children.add(classfy(array.getJSONObject(k)));
					}
					map.put(classfy(top), children);
				}
				ArrayList<Brand> brands = new ArrayList<Brand>();
				JSONArray array = result.getJSONArray("brand");
				for (int i = 0; i < array.length(); i++) {
					Brand brand = new Brand();
					brand.setId(array.getJSONObject(i).optString("id"));
					brand.setName(array.getJSONObject(i).optString("name"));
					brands.add(brand);
				}
				ArrayList<Effect> effects = new ArrayList<Effect>();
				array = result.getJSONArray("effect");
				for (int i = 0; i < array.length(); i++) {
					Effect effect = new Effect();
					effect.setId(array.getJSONObject(i).optString("id"));
					effect.setName(array.getJSONObject(i).optString("name"));
					effects.add(effect);
				}
				CaldaDexApplication.setMap(map);
				CaldaDexApplication.setArrayBrand(brands);
				CaldaDexApplication.setArrayEffect(effects);
				// Stored under the simple class names Classfy, Brand and Effect.
				Utils.saveDataToLocate(this, Classfy.class.getSimpleName(), map);
				Utils.saveDataToLocate(this, Brand.class.getSimpleName(), brands);
				Utils.saveDataToLocate(this, Effect.class.getSimpleName(), effects);
				showRows();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Called after parsing, and also when parsing failed.
		super.notifyDataChanged(object);
	}

	private Classfy classfy(JSONObject json) {
		Classfy classfy = new Classfy();
		classfy.setId(json.optString("id"));
		classfy.setName(json.optString("name"));
		return classfy;
	}

	/** 按当前选项卡列出：分类（大类后跟其子分类）、品牌或功效。 */
	void showRows() {
		rows.clear();
		// getCheckedRadioButtonId gives -1 when nothing is selected, which falls through to the
		// category branch.
		int checked = radioGroup_classify.getCheckedRadioButtonId();
		if (checked == R.id.radiobrand) {
			for (Brand brand : CaldaDexApplication.getArrayBrand()) {
				rows.add(new String[] { brand.getName(), "", "", brand.getId(), "" });
			}
		} else if (checked == R.id.radioeffect) {
			for (Effect effect : CaldaDexApplication.getArrayEffect()) {
				rows.add(new String[] { effect.getName(), "", "", "", effect.getId() });
			}
		} else {
			for (Map.Entry<Classfy, List<Classfy>> entry : CaldaDexApplication.getMap().entrySet()) {
				// A top category row holds only its own id as c_id. Each of its child rows follows
				// it, with the parent id as c_id and its own id as c2_id. For top 5 with child 9,
				// the rows are {name,5,,,} and then {name,5,9,,}.
				rows.add(new String[] { entry.getKey().getName(), entry.getKey().getId(), "", "", "" });
				for (Classfy child : entry.getValue()) {
					rows.add(new String[] { child.getName(), entry.getKey().getId(), child.getId(), "", "" });
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void rightButton(View btn) {
		// 搜索
		startActivity(new Intent(this, SearchDialogActivity.class));
	}

	class Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			return rows.size();
		}

		@Override
		public Object getItem(int position) {
			return rows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.classify_item, null);
			}
			TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			String[] row = rows.get(position);
			// 子分类缩进，大类加粗
			boolean child = !row[2].equals("");
			tv_name.setText(row[0]);
			tv_name.setPadding(Utils.dip2px(child ? 30 : 15), 0, 0, 0);
			tv_name.setTypeface(null, !child && !row[1].equals("") ? Typeface.BOLD : Typeface.NORMAL);
			return convertView;
		}
	}
}
