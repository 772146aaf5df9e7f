/*
 * Checks PhoneUtil.judgePhoneNums. Eleven-digit numbers starting with 13, 15 or 18 are accepted
 * without a toast. Other prefixes, ten or twelve digits, a letter or the empty string return false
 * and raise the error toast.
 */
package com.velralio.ninewine.util;

import static org.junit.Assert.*;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhoneUtilTest {

	@Test
	public void acceptsElevenDigitsStartingWith13Or15Or18AndToastsOtherwise() {
		PhoneUtil util = new PhoneUtil(Robolectric.buildActivity(Activity.class).setup().get());
		for (String good : new String[] { "13800138000", "15912345678", "18612345678" }) {
			assertTrue(good, util.judgePhoneNums(good));
		}
		assertNull(ShadowToast.getTextOfLatestToast());
		for (String bad : new String[] { "17012345678", "12800138000", "23800138000", "1380013800", "138001380001", "1380013800a", "" }) {
			// Resetting clears the last toast, so each bad input has to raise its own.
			ShadowToast.reset();
			assertFalse(bad, util.judgePhoneNums(bad));
			assertEquals("手机号码输入有误！", ShadowToast.getTextOfLatestToast());
		}
	}
}
