/*
 * Validates phone numbers typed into an Activity: judgePhoneNums requires exactly 11 characters
 * and the mobile pattern, and shows a toast when either fails.
 */
package com.velralio.ninewine.util;

import android.app.Activity;
import android.text.TextUtils;

public class PhoneUtil {

    private Activity activity;

    public PhoneUtil(Activity activity) {
        this.activity = activity;
    }

    /**
     * 验证手机号合法性
     *
     * @param phoneNums 手机号
     * @return 合法返回true，否则返回false
     */
    public boolean judgePhoneNums(String phoneNums) {
        // phoneNums must not be null, because the length check calls isEmpty before the
        // null-tolerant pattern check runs.
        if (isMatchLength(phoneNums, 11)
                && isMobileNO(phoneNums)) {
            return true;
        }
        new ToastUtil(activity).showToast("手机号码输入有误！");
        return false;
    }

    /**
     * 判断手机号码是否符合长度要求
     *
     * @param text   手机号码字符串
     * @param length 长度
     * @return 存在且为指定长度返回true，否则返回false
     */
    public boolean isMatchLength(String text, int length) {
        return !text.isEmpty() && text.length() == length ? true : false;
    }

    /**
     * 验证手机号格式
     * <p>
     * 第一位为1，第二位为3、5、8，其余9位为数字（0-9）
     *
     * @param mobileNums 手机号
     * @return 合法返回true，否则返回false
     */
    public boolean isMobileNO(String mobileNums) {
        // matches needs the whole string to fit, so 13812345678 passes while 12812345678 or a
        // 12-digit number fails.
        String telRegex = "[1][358]\\d{9}";// "[1]"代表第1位为数字1，"[358]"代表第二位可以为3、5、8，"\\d{9}"代表后面是可以是0～9的数字，有9位。
        if (TextUtils.isEmpty(mobileNums)) {
            return false;
        } else {
            return mobileNums.matches(telRegex);
        }
    }

}
