/*
 * Holds a user's account and profile values, all as strings, set at once by the eleven-argument
 * constructor or left null by the empty one. Only user_photo has a setter, so the photo can be
 * replaced on an existing object; password is stored but has no getter.
 */
package com.velralio.ninewine.entity;

public class User {
	private String user_id;
	private String user_name;
	private String password;
	private String user_photo;
	private String money;
	private String jf;
	private String name;
	private String sex;
	private String birthday;
	private String email;
	private String mobile_phone;

	public User() {

	}

	/**
	 * Arguments are assigned in declaration order; swapping two adjacent ones still compiles,
	 * because every parameter is a String.
	 */
	public User(String user_id, String user_name, String password, String user_photo, String money, String jf,
			String name, String sex, String birthday, String email, String mobile_phone) {
		super();
		this.user_id = user_id;
		this.user_name = user_name;
		this.password = password;
		this.user_photo = user_photo;
		this.money = money;
		this.jf = jf;
		this.name = name;
		this.sex = sex;
		this.birthday = birthday;
		this.email = email;
		this.mobile_phone = mobile_phone;
	}

	public String getUser_id() {
		return user_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public String getUser_photo() {
		return user_photo;
	}

	public void setUser_photo(String user_photo) {
		this.user_photo = user_photo;
	}

	public String getMoney() {
		return money;
	}

	public String getJf() {
		return jf;
	}

	public String getName() {
		return name;
	}

	public String getSex() {
		return sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getEmail() {
		return email;
	}

	public String getMobile_phone() {
		return mobile_phone;
	}

}
