/*
 * Holds the same product fields as the Good class, except that goods_img is a list of image
 * Strings rather than one String. Each field has a getter and setter pair and no other logic. With
 * no constructor declared, the only one is Java's implicit no-argument constructor, so an instance
 * starts with null Strings, zero ints and null flags and is filled purely by setters.
 */
package com.velralio.ninewine.entity;

import java.io.Serializable;
import java.util.List;

public class GoodDetail implements Serializable {

	private String goods_id;
	private String goods_name;
	/**
	 * A List holding any number of image Strings; it stays null until setGoods_img is called, so
	 * callers must check before iterating.
	 */
	private List<String> goods_img;
	private int fenshu;
	private int renshu;
	private String spjf;
	private int is_cx;
	private String goods_desc;
	private String cart_id;
	private String goods_price;
	private String shop_price;
	private String goods_number;
	private String promote_price;
	private String zk;
	private String dtime;
	private String Htime;
	private String itime;
	private String stime;
	private String jf;
	private int num;
	private String hpl;
	private String rec_id;
	/**
	 * Boxed Booleans default to null, so unboxing either one before its setter has run throws
	 * NullPointerException.
	 */
	private Boolean stateBuy;
	private Boolean stateEdit;

	public String getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}

	public List<String> getGoods_img() {
		return goods_img;
	}

	/**
	 * Stores the caller's list reference itself, with no copy, so later changes to that list, made
	 * by the caller or through getGoods_img, show up here too.
	 */
	public void setGoods_img(List<String> goods_img) {
		this.goods_img = goods_img;
	}

	public int getFenshu() {
		return fenshu;
	}

	public void setFenshu(int fenshu) {
		this.fenshu = fenshu;
	}

	public int getRenshu() {
		return renshu;
	}

	public void setRenshu(int renshu) {
		this.renshu = renshu;
	}

	public String getSpjf() {
		return spjf;
	}

	public void setSpjf(String spjf) {
		this.spjf = spjf;
	}

	public int getIs_cx() {
		return is_cx;
	}

	public void setIs_cx(int is_cx) {
		this.is_cx = is_cx;
	}

	public String getGoods_desc() {
		return goods_desc;
	}

	public void setGoods_desc(String goods_desc) {
		this.goods_desc = goods_desc;
	}

	public String getCart_id() {
		return cart_id;
	}

	public void setCart_id(String cart_id) {
		this.cart_id = cart_id;
	}

	public String getGoods_price() {
		return goods_price;
	}

	public void setGoods_price(String goods_price) {
		this.goods_price = goods_price;
	}

	public String getShop_price() {
		return shop_price;
	}

	public void setShop_price(String shop_price) {
		this.shop_price = shop_price;
	}

	public String getGoods_number() {
		return goods_number;
	}

	public void setGoods_number(String goods_number) {
		this.goods_number = goods_number;
	}

	public String getPromote_price() {
		return promote_price;
	}

	public void setPromote_price(String promote_price) {
		this.promote_price = promote_price;
	}

	public String getZk() {
		return zk;
	}

	public void setZk(String zk) {
		this.zk = zk;
	}

	public String getDtime() {
		return dtime;
	}

	public void setDtime(String dtime) {
		this.dtime = dtime;
	}

	public String getHtime() {
		return Htime;
	}

	/**
	 * Assigns to the capitalised Htime field; the lowercase parameter name does not shadow it, so
	 * no this is needed.
	 */
	public void setHtime(String htime) {
		Htime = htime;
	}

	public String getItime() {
		return itime;
	}

	public void setItime(String itime) {
		this.itime = itime;
	}

	public String getStime() {
		return stime;
	}

	public void setStime(String stime) {
		this.stime = stime;
	}

	public String getJf() {
		return jf;
	}

	public void setJf(String jf) {
		this.jf = jf;
	}

	/**
	 * Unlike the numeric-looking String fields, num is a real int, so it defaults to 0 and can be
	 * used in arithmetic directly.
	 */
	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public String getHpl() {
		return hpl;
	}

	public void setHpl(String hpl) {
		this.hpl = hpl;
	}

	public String getRec_id() {
		return rec_id;
	}

	public void setRec_id(String rec_id) {
		this.rec_id = rec_id;
	}

	public Boolean getStateBuy() {
		return stateBuy;
	}

	public void setStateBuy(Boolean stateBuy) {
		this.stateBuy = stateBuy;
	}

	public Boolean getStateEdit() {
		return stateEdit;
	}

	public void setStateEdit(Boolean stateEdit) {
		this.stateEdit = stateEdit;
	}
}
