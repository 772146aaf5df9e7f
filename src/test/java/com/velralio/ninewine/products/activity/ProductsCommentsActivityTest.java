/*
 * Opens the first home promotion, follows the detail page's comments row to
 * ProductsCommentsActivity, and checks paging at ten comments a page against the server's total.
 * It then checks that a goods with no comments gives an empty list with the back-to-top button
 * hidden.
 */
package com.velralio.ninewine.products.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.*;

import com.velralio.ninewine.R;
import com.velralio.ninewine.TestHost;
import com.velralio.ninewine.activity.MainActivity;
import com.velralio.ninewine.entity.GoodComments;
import com.velralio.ninewine.util.HttpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProductsCommentsActivityTest {

	@Test
	public void listsTheGoodsCommentsTenAPage() throws Exception {
		TestHost.startServer();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView promotions = (GridView) main.findViewById(R.id.home_promotion_recommend_hlv);
		// Both the adapter and the click listener must exist before performItemClick can start
		// anything.
		TestHost.idleUntil(() -> promotions.getAdapter() != null && promotions.getOnItemClickListener() != null);
		promotions.performItemClick(null, 0, 0);
		ProductsDetailActivity detail = Robolectric.buildActivity(ProductsDetailActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		// The comments row gets its listener only after the detail page has loaded.
		TestHost.idleUntil(() -> detail.findViewById(R.id.product_detail_comments_rl).hasOnClickListeners());
		detail.findViewById(R.id.product_detail_comments_rl).performClick();
		Intent intent = shadowOf(detail).getNextStartedActivity();
		// The first promotion is goods 1, and its id is passed as a string extra.
		assertEquals("1", intent.getStringExtra("good_id"));
		ProductsCommentsActivity comments = Robolectric.buildActivity(ProductsCommentsActivity.class, intent).setup().get();
		ListView lv = (ListView) comments.findViewById(R.id.product_comments_lv);
		TestHost.idleUntil(() -> lv.getCount() == 10);
		// With comments present, the back-to-top button is visible.
		assertEquals(View.VISIBLE, comments.findViewById(R.id.product_comments_top_iv).getVisibility());
		assertEquals(((GoodComments) lv.getItemAtPosition(0)).getContent(), ((TextView) lv.getAdapter().getView(0, null, lv)
				.findViewById(R.id.item_product_comment_content_tv)).getText().toString());
		// 种子里有 12 条，评价订单会添
		int all = HttpUtil.executeGet("http://shop.example/appapi/CARTAPI.php?action=comment_list&goods_id=1").split("\"content\"").length - 1;
		lv.setSelection(9);
		// Scrolling to the last row loads the second page, capped at 20 rows if the server holds
		// more.
		TestHost.idleUntil(() -> lv.getCount() == Math.min(all, 20));

		// 没有评价的商品：空列表，不显示回到顶部
		ProductsCommentsActivity none = Robolectric.buildActivity(ProductsCommentsActivity.class,
				new Intent(intent).putExtra("good_id", "34")).setup().get();
		View top = none.findViewById(R.id.product_comments_top_iv);
		TestHost.idleUntil(() -> top.getVisibility() == View.GONE);
		assertEquals(0, ((ListView) none.findViewById(R.id.product_comments_lv)).getCount());
	}
}
