/*
 * Robolectric tests of browsing goods. They cover the classify screen with its category, brand and
 * effect tabs, the keyword search dialog, and ProductListActivity with its sorting, paging and
 * filters. setUp starts the server and gives CaldaDexApplication an empty category map, brand list
 * and effect list, so the classify screen fetches them. The goods helper builds a list screen from
 * the extras the classify screen sends (c_id, c2_id, b_id, e_id, keyword, titlename). The
 * statically imported list, row and rows helpers read the results.
 */
package com.caldadex.activity.main.tehuiguan;

import static com.caldadex.activity.main.tehuiguan.DealsHallTest.list;
import static com.caldadex.activity.main.tehuiguan.DealsHallTest.row;
import static com.caldadex.activity.main.tehuiguan.DealsHallTest.rows;
import static com.caldadex.activity.main.tehuiguan.DealsHallTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.caldadex.activity.CaldaDexApplication;
import com.caldadex.activity.R;
import com.caldadex.activity.TestSupport;
import com.caldadex.activity.mode.Brand;
import com.caldadex.activity.mode.Classfy;
import com.caldadex.activity.mode.Effect;
import com.caldadex.activity.sqlite.DataBase;
import com.caldadex.activity.utils.Utils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.State;

@RunWith(RobolectricTestRunner.class)
public class GoodsSearchTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		CaldaDexApplication.setUsers(null);
		// Empty collections mean the classify screen starts with nothing held in memory, so the
		// first case goes through the fetch.
		CaldaDexApplication.setMap(new HashMap<Classfy, List<Classfy>>());
		CaldaDexApplication.setArrayBrand(new ArrayList<Brand>());
		CaldaDexApplication.setArrayEffect(new ArrayList<Effect>());
	}

	@Test
	public void theCategoriesBrandsAndEffectsAreFetchedOnceAndOpenTheirGoods() throws Exception {
		TeHuiGuanActivity hall = Robolectric.buildActivity(TeHuiGuanActivity.class).setup().get();
		hall.findViewById(R.id.btn_top_right).performClick();
		ClassifyActivity classify = Robolectric
				.buildActivity(ClassifyActivity.class, shadowOf(hall).getNextStartedActivity()).setup().get();
		ListView lv = (ListView) classify.findViewById(R.id.lv_classify);
		// Twelve rows come from the three categories saved below. Row 0 is a top category and row
		// 1 one of its subcategories.
		TestSupport.waitUntil(() -> lv.getAdapter().getCount() == 12);
		assertEquals("护肤|面霜乳液", name(lv, 0) + "|" + name(lv, 1));
		// The fetched data is also saved locally under the "Classfy" and "Brand" keys: three
		// categories and five brands.
		assertEquals(3, ((Map<?, ?>) Utils.loadDataFromLocate(classify, "Classfy")).size());
		assertEquals(5, ((List<?>) Utils.loadDataFromLocate(classify, "Brand")).size());
		// The View argument is null, so the click must be handled from position 1 alone.
		lv.performItemClick(null, 1, 0);
		// extras joins c_id|c2_id|b_id|e_id|titlename. A subcategory click fills c_id 1 and c2_id
		// 11, leaves brand and effect empty, and titles the list with the subcategory name.
		assertEquals("1|11|||面霜乳液", extras(shadowOf(classify).getNextStartedActivity()));

		classify.findViewById(R.id.radiobrand).performClick();
		assertEquals("水润坊", name(lv, 0));
		lv.performItemClick(null, 1, 0);
		// A brand click fills only b_id (2 for the second brand) and titles the list with the
		// brand name.
		assertEquals("||2||清泉", extras(shadowOf(classify).getNextStartedActivity()));
		classify.findViewById(R.id.radioeffect).performClick();
		assertEquals(8, lv.getAdapter().getCount());

		// 再次打开用已存的分类，不再问服务器
		State.data().remove("brands");
		// Built without an Intent. The brands were removed from the server data, so five brand
		// rows can only come from the saved copy.
		ClassifyActivity again = Robolectric.buildActivity(ClassifyActivity.class).setup().get();
		again.findViewById(R.id.radiobrand).performClick();
		assertEquals(5, ((ListView) again.findViewById(R.id.lv_classify)).getAdapter().getCount());
	}

	@Test
	public void aKeywordSearchListsTheMatchingGoods() throws Exception {
		ClassifyActivity classify = Robolectric.buildActivity(ClassifyActivity.class).setup().get();
		classify.findViewById(R.id.btn_top_right).performClick();
		SearchDialogActivity search = Robolectric
				.buildActivity(SearchDialogActivity.class, shadowOf(classify).getNextStartedActivity()).setup().get();
		search.findViewById(R.id.btnSearch).performClick();
		// An empty keyword starts nothing, so the dialog stays open.
		assertNull(shadowOf(search).getNextStartedActivity());
		((EditText) search.findViewById(R.id.etSearch)).setText("清泉");
		search.findViewById(R.id.btnSearch).performClick();
		ProductListActivity found = Robolectric
				.buildActivity(ProductListActivity.class, shadowOf(search).getNextStartedActivity()).setup().get();
		// Waits for both the two matches and for tv_count to exist before reading.
		TestSupport.waitUntil(() -> rows(found).getCount() == 2 && found.findViewById(R.id.tv_count) != null);
		// txt_top_title is looked up inside the lay_title view, not the whole screen.
		assertEquals("搜索 清泉", text(found.findViewById(R.id.lay_title), R.id.txt_top_title));
		assertEquals("柔顺洗发水|600人购买", text(row(found, 0), R.id.tv_goodsname) + "|" + text(row(found, 0), R.id.tv_buynum));
		// Position 1 opens goods 102, the same goods whose cart button on row 1 is pressed next.
		list(found).performItemClick(null, 1, 0);
		assertEquals("102", shadowOf(found).getNextStartedActivity().getStringExtra("goodsid"));
		row(found, 1).findViewById(R.id.iv_addShopcar).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// The cart row takes its name and price from the list row, here 控油洁面乳 at 39.00 for goods
		// 102.
		assertEquals("控油洁面乳|39.00", DataBase.searchShoppingCarBean("102").get(0).getObjectName() + "|"
				+ DataBase.searchShoppingCarBean("102").get(0).getObjectPrice());
		assertEquals("1", text(found, R.id.tv_count));
	}

	@Test
	public void aListSortsBySalesNewnessAndPriceAndLoadsPageByPage() throws Exception {
		// Empty filters list every goods, and the first page holds six rows.
		ProductListActivity goods = goods("", "", "");
		TestSupport.waitUntil(() -> rows(goods).getCount() == 6);
		assertEquals("滋润护手霜,柔顺洗发水,控油洁面乳", names(goods, 3));
		ListView list = list(goods);
		// Scrolling to the last row and reporting SCROLL_STATE_IDLE asks for the next page, which
		// grows the list from six to ten rows.
		list.setSelection(list.getCount() - 1);
		TestSupport.waitUntil(() -> list.getLastVisiblePosition() == list.getCount() - 1);
		goods.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		TestSupport.waitUntil(() -> rows(goods).getCount() == 10);

		// Switching to the newness tab reloads from page one, so there are six rows again in a new
		// order.
		goods.findViewById(R.id.radioxinpin).performClick();
		TestSupport.waitUntil(() -> rows(goods).getCount() == 6 && names(goods, 1).equals("滋润护手霜"));
		// The first price click gives one order and a second click on the same tab gives another,
		// shown by different first three names.
		goods.findViewById(R.id.radioprice).performClick();
		TestSupport.waitUntil(() -> names(goods, 3).equals("滋润护手霜,香氛沐浴露,控油洁面乳"));
		goods.findViewById(R.id.radioprice).performClick();
		TestSupport.waitUntil(() -> names(goods, 3).equals("舒缓修护精华,持妆粉底液,清透防晒乳SPF50"));
	}

	@Test
	public void theFiltersCombineAndNothingFoundShowsNoRows() throws Exception {
		// Category 1 alone gives four goods and adding brand 1 narrows them to two, so the filters
		// combine.
		ProductListActivity skin = goods("1", "", "");
		TestSupport.waitUntil(() -> rows(skin).getCount() == 4);
		ProductListActivity brandInCategory = goods("1", "1", "");
		TestSupport.waitUntil(() -> rows(brandInCategory).getCount() == 2);
		assertEquals("保湿补水面霜,舒缓修护精华", names(brandInCategory, 2));
		ProductListActivity none = goods("2", "", "洗发");
		// settle is used instead of waitUntil because zero rows is also the count before loading,
		// so there is no change to wait for.
		TestSupport.settle();
		assertEquals(0, rows(none).getCount());
	}

	private static ProductListActivity goods(String c_id, String b_id, String keyword) {
		Bundle b = new Bundle();
		// c2_id and e_id are set to empty strings rather than left out, matching the empty values
		// the classify screen sends.
		for (String key : new String[] { "c2_id", "e_id" }) {
			b.putString(key, "");
		}
		b.putString("c_id", c_id);
		b.putString("b_id", b_id);
		b.putString("keyword", keyword);
		b.putString("titlename", "全部|1");
		Intent intent = new Intent(CaldaDexApplication.getApplication(), ProductListActivity.class).putExtras(b);
		return Robolectric.buildActivity(ProductListActivity.class, intent).setup().get();
	}

	private static String names(ProductListActivity goods, int count) {
		String names = "";
		// Stops at the adapter count, so asking for more names than there are rows returns fewer
		// names instead of failing.
		for (int i = 0; i < count && i < rows(goods).getCount(); i++) {
			names += (i == 0 ? "" : ",") + text(row(goods, i), R.id.tv_goodsname);
		}
		return names;
	}

	private static String name(ListView lv, int position) {
		// Builds a fresh row view from the adapter instead of reading one on screen, so rows
		// outside the visible area can be read too.
		return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(R.id.tv_name)).getText().toString();
	}

	private static String extras(Intent intent) {
		// Every classify click must open ProductListActivity with an empty keyword before the
		// other extras are compared.
		assertEquals(ProductListActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("", intent.getStringExtra("keyword"));
		return intent.getStringExtra("c_id") + "|" + intent.getStringExtra("c2_id") + "|" + intent.getStringExtra("b_id")
				+ "|" + intent.getStringExtra("e_id") + "|" + intent.getStringExtra("titlename");
	}
}
