package com.velralio.ninewine.fragment;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velralio.ninewine.R;
import com.velralio.ninewine.TestHost;
import com.velralio.ninewine.activity.MainActivity;
import com.velralio.ninewine.entity.Good;
import com.velralio.ninewine.entity.pub.MsgList;
import com.velralio.ninewine.util.HttpUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

	@BeforeClass
	public static void server() {
		TestHost.startServer();
	}

	@Test
	public void homePageListsTheServersHotGoods() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView hot = (ListView) activity.findViewById(R.id.home_hot_lv);
		TestHost.idleUntil(() -> hot.getAdapter() != null && hot.getAdapter().getCount() > 0);
		MsgList<Good> served = new Gson().fromJson(
				HttpUtil.executeGet("http://shop.example/appapi/GOODSAPI.php?action=hot_goods"),
				new TypeToken<MsgList<Good>>() {}.getType());
		List<Good> goods = served.getData();
		assertEquals(10, hot.getAdapter().getCount());
		for (int i = 0; i < 10; i++) {
			assertEquals(goods.get(i).getGoods_name(), ((Good) hot.getAdapter().getItem(i)).getGoods_name());
		}
	}
}
