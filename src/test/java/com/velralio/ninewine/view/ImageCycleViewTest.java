/*
 * Builds an ImageCycleView with only an Activity as its Context and gives it two image URLs
 * through a listener that records what displayImage is asked to load. The test checks that the
 * first URL is displayed and that the counter reads 2张. It then sets an empty list and starts the
 * cycle, and expects no image requests and a count of 0.
 */
package com.velralio.ninewine.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velralio.ninewine.R;
import com.velralio.ninewine.TestHost;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 首页与商品详情的轮播 */
@RunWith(RobolectricTestRunner.class)
public class ImageCycleViewTest {

	/** 只用 Context 建的轮播也有它的页和小点；没有图时不出页 */
	@Test
	public void aCycleViewMadeInCodeShowsItsImagesAndAnEmptyListShowsNone() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		List<String> shown = new ArrayList<String>();
		ImageCycleView.ImageCycleViewListener listener = new ImageCycleView.ImageCycleViewListener() {
			// Records each URL the view asks to display; the listener does not load any image.
			public void displayImage(String imageURL, ImageView imageView) {
				shown.add(imageURL);
			}

			public void onImageClick(int position, View imageView) {
			}
		};
		ImageCycleView cycle = new ImageCycleView(a);
		a.setContentView(cycle);
		cycle.setImageResources(Arrays.asList("a.png", "b.png"), listener);
		// Display requests can arrive after layout and queued work, so the test waits for the
		// first one.
		TestHost.idleUntil(() -> !shown.isEmpty());
		assertEquals("a.png", shown.get(0));
		assertEquals("2张", ((TextView) cycle.findViewById(R.id.adv_cycle_imagesize_tv)).getText().toString());
		shown.clear();
		cycle.setImageResources(new ArrayList<String>(), listener);
		// Starting the cycle with no images must not ask to display anything, so shown stays
		// empty.
		cycle.startImageCycle();
		TestHost.idleUntil(() -> true);
		assertEquals("0张|0", ((TextView) cycle.findViewById(R.id.adv_cycle_imagesize_tv)).getText() + "|" + shown.size());
	}
}
