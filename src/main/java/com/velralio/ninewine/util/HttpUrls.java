/*
 * Holds the endpoint URLs of the shop API as string constants. Three base URLs name a server
 * script and end in an open action parameter, and each endpoint is a base plus an action value.
 * Callers append further query parameters with &, as DataSource does with page and size. Two
 * constants are instead complete URLs ending in an id parameter, which callers finish by appending
 * an id. The comment headings group constants by screen, not by the script they call.
 */
package com.velralio.ninewine.util;

/**
 * Holds only static constants and has a private constructor, so it is never instantiated outside
 * itself.
 */
public class HttpUrls {

    /**
     * The base constants and every value built from them are compile-time constant expressions, so
     * their text is inlined into each class that reads them; a change takes effect there only when
     * those classes are recompiled too.
     */
    public static final String USERHTTP = "http://api.shop.example/appapi/USERAPI.php?action=";
    public static final String CARTHTTP = "http://api.shop.example/appapi/CARTAPI.php?action=";
    public static final String GOODHTTP = "http://api.shop.example/appapi/GOODSAPI.php?action=";

    /**
     * 首页数据
     */
    public static final String HOME_BANNER = GOODHTTP + "banner";
    public static final String HOME_AD = GOODHTTP + "ad";
    public static final String HOME_WINE = GOODHTTP + "tj";
    public static final String HOME_HOT = GOODHTTP + "hot_goods";
    public static final String HOME_PROMOTE = GOODHTTP + "promote_goods";
    public static final String HOME_BRAND = GOODHTTP + "brand_ad";
    public static final String HOME_DRIVE = GOODHTTP + "dj";
    public static final String HOME_PROMOTE_LIST = GOODHTTP + "promote_list";
    public static final String HOME_PACKAGE_LIST = GOODHTTP + "tc_list";
    public static final String HOME_SEARCH = GOODHTTP + "search_list";
    public static final String HOME_SEARCH_HOT = GOODHTTP + "search_keyword";
    public static final String HOME_INTEGRAL_LIST = GOODHTTP + "jifen_list";
    /**
     * The integral cart and order actions of the home group go to the cart script, not the goods
     * script.
     */
    public static final String HOME_INTEGRAL_CART_ADD = CARTHTTP + "add_jfcat";
    public static final String HOME_INTEGRAL_ORDER_ADD = CARTHTTP + "add_jforder";

    /**
     * 分类数据
     */
    public static final String CLASSIFICATION_CATEGORY = GOODHTTP + "get_category";
    public static final String CLASSIFICATION_CATEGORY_GOOD = GOODHTTP + "cat_goods";
    public static final String CLASSIFICATION_GOOD = GOODHTTP + "brand_goods";
    public static final String CLASSIFICATION_GOOD_STYLE = GOODHTTP + "goodstype";
    public static final String CLASSIFICATION_GOOD_DETAIL = GOODHTTP + "goods_view";
    /**
     * A complete URL rather than an action: it ends with id= and expects an id appended;
     * SLIDINGMENU_FREE_SHIPPING follows the same pattern.
     */
    public static final String CLASSIFICATION_GOOD_DETAIL_PARAMETER = "http://m.shop.example/goods.php?id=";
    /**
     * Unlike the rest of this group, this action is sent to the cart script.
     */
    public static final String CLASSIFICATION_GOOD_DETAIL_FREIGHT = CARTHTTP + "yf";
    public static final String CLASSIFICATION_GOOD_ATTR = GOODHTTP + "get_att";
    public static final String CLASSIFICATION_GOOD_SEARCH = GOODHTTP + "search_goods";
    public static final String CLASSIFICATION_GOOD_COLLECT_LIST = GOODHTTP + "collect_list";
    public static final String CLASSIFICATION_GOOD_COLLECT_ADD = GOODHTTP + "add_collect";
    public static final String CLASSIFICATION_GOOD_COLLECT_DELETE = GOODHTTP + "delete_collect";

    /**
     * 购物车数据
     */
    public static final String CART_LIST = CARTHTTP + "get_cartview";
    public static final String CART_ADD = CARTHTTP + "add_cat";
    public static final String CART_UPDATE = CARTHTTP + "update_cart";
    public static final String CART_DELETE = CARTHTTP + "delete_cart";
    /**
     * CART_LOVE is the only constant in the cart group built on the goods script.
     */
    public static final String CART_LOVE = GOODHTTP + "love_goods";
    public static final String CART_BUY = CARTHTTP + "zj_cat";
    public static final String CART_ORDER_RECEIVE = CARTHTTP + "qrsh";
    public static final String CART_ORDER_COMMENT = CARTHTTP + "pj";
    public static final String CART_ORDER_COMMENT_LIST = CARTHTTP + "comment_list";
    public static final String CART_ORDER_ADD = CARTHTTP + "add_order";
    public static final String CART_ORDER_LIST = CARTHTTP + "order_list";
    public static final String CART_ORDER_DETAIL = CARTHTTP + "order_view";
    public static final String CART_ORDER_INTEGRAL = CARTHTTP + "spjf";
    public static final String CART_ORDER_INTEGRAL_LIST = CARTHTTP + "order_jflist";
    public static final String CART_ORDER_DELETE = CARTHTTP + "delete_order";

    /**
     * 我的数据
     */
    public static final String USER_LOGIN = USERHTTP + "user_login";
    /**
     * Registration and password reset request their codes through two separate actions, so each
     * flow must use its own constant.
     */
    public static final String USER_REGISTER_SENDCODE = USERHTTP + "sendcode";
    public static final String USER_REPWD_SENDCODE = USERHTTP + "sendcodeupdate";
    public static final String USER_REGISTER = USERHTTP + "user_register";
    public static final String USER_REPWD_UPDATE = USERHTTP + "user_update";
    public static final String USER_PWD_UPDATE = USERHTTP + "update_pw";
    public static final String USER_INFO = USERHTTP + "user_view";
    public static final String USER_INFO_UPDATE = USERHTTP + "update_zl";
    public static final String USER_DRIVER_LIST = USERHTTP + "yydj";
    /**
     * USER_VOUCHER_LIST, USER_VOUCHER_USE, USER_RECHARGE, USER_PAY, INTEGRAL_RECORD_LIST and
     * USER_MONEY are built on the cart script despite the user heading; the address constants stay
     * on the user script.
     */
    public static final String USER_VOUCHER_LIST = CARTHTTP + "yhj";
    public static final String USER_VOUCHER_USE = CARTHTTP + "IScx";
    public static final String USER_RECHARGE = CARTHTTP + "pay_moneylist";
    public static final String USER_PAY = CARTHTTP + "pay_order";
    public static final String USER_ADDRESS = USERHTTP + "user_address";
    public static final String USER_ADDRESS_ADD = USERHTTP + "add_address";
    public static final String USER_ADDRESS_DELETE = USERHTTP + "delete_address";
    public static final String USER_ADDRESS_EDIT = USERHTTP + "edit_address";
    public static final String INTEGRAL_RECORD_LIST = CARTHTTP + "jf_list";
    public static final String USER_MONEY = CARTHTTP + "money";


    /**
     * 滑动侧滑数据
     */
    public static final String SLIDINGMENU_FREE_SHIPPING = "http://api.shop.example/appapi/helpnews.php?article_id=";
    /**
     * Built on the goods script even though it sits under the sliding menu heading.
     */
    public static final String VERSION_UPDATE = GOODHTTP + "az";

    /**
     * 配送时间
     */
    public static final String WORK_TIME = CARTHTTP + "work_time";

    /**
     * 构造函数
     */
    private HttpUrls() {
    }

}
