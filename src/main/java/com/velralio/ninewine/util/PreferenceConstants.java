/*
 * Preference keys for the stored user profile, product filter and search history, price range, and
 * cart or edit state. Each string is the key under which a value is saved or read. UserUtil writes
 * and clears the user keys in this file as a group.
 */
package com.velralio.ninewine.util;

public class PreferenceConstants {
	
	public static final String USERID="userId";
	public static final String USERPHOTO="userPhoto";
	public static final String USERNAME="userName";
	public static final String USERPASS="userPass";
	public static final String NICKNAME="nickname";
	public static final String GENDER="gender";
	public static final String BIRTHDAY="birthday";
	public static final String EMAIL="email";
	public static final String MOBILE="mobile";
	public static final String MONEY="money";
	public static final String INTEGRAL="integral";
	
	/**
	 * Product filter keys; the values stored under them are chosen elsewhere.
	 */
	public static final String FLAVOR = "flavor";
	public static final String BRAND = "brand";
	public static final String PRODUCTION = "production";
	public static final String TYPE = "type";
	
	public static final String KEY = "key";
	public static final String HISTORY = "history";
	
	/**
	 * The stored key text is "mix", so any code that reads this value must use this constant
	 * rather than the literal "min".
	 */
	public static final String MIN = "mix";
	public static final String MAX = "max";
	
	public static final String BUYNUM = "buyNum";
	public static final String DELETENUM = "deleteNum";
	public static final String PRICE = "price";	
	public static final String MODEL = "model";
	public static final String EDIT = "edit";
}
