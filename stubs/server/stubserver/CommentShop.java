/* Replacement server location comment/index/index: the experiences (buyers' reviews) of goods. */
package stubserver;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentShop {

	/** The reviews that saveComment stored for goods (all goods when empty), newest first, PAGE_SIZE a page. */
	public String getGoodsComment(Map<String, String> request) throws JSONException {
		JSONArray found = GoodsShop.comments(GoodsShop.arg(request, "goods"));
		JSONArray rows = new JSONArray();
		for (int i = found.length() - 1; i >= 0; i--) {
			JSONObject c = found.getJSONObject(i);
			JSONArray pics = c.optJSONArray("pics");
			String list = "";
			for (int k = 0; pics != null && k < pics.length(); k++) {
				list += (k == 0 ? "" : ",") + pics.getString(k);
			}
			rows.put(new JSONObject().put("content", c.optString("content")).put("goodsname", c.optString("goodsname"))
					.put("ctime", c.optString("time")).put("imagelist", list)
					.put("uname", c.optString("username")));
		}
		return GoodsShop.paged(rows, GoodsShop.arg(request, "page"));
	}
}
