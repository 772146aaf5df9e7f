/*
 * Holds one order as received: ids, status, recipient, times, payment and invoice fields, amounts
 * and its goods list. Every field is read-only except the status, which setOrder_status lets a
 * caller change in place without rebuilding the object.
 */
package com.velralio.ninewine.entity;

import java.util.List;

public class Order {
	private String order_id;
	private String order_sn;
	private String order_status;
	private String consignee;
	private String mobile;
	private String address;
	private String add_time;
	private String fh_time;
	private String pay_name;
	private String inv_type;
	/**
	 * 商品金额
	 */
	private String money;
	/**
	 * 实付款（含运费）
	 */
	private double sfk;
	/**
	 * 积分订单花费的积分，普通订单为0
	 */
	private int integral;
	private String spjf;
	private List<Good> goods;

	public String getOrder_id() {
		return order_id;
	}

	public String getOrder_sn() {
		return order_sn;
	}

	public String getOrder_status() {
		return order_status;
	}

	public void setOrder_status(String order_status) {
		this.order_status = order_status;
	}

	public String getConsignee() {
		return consignee;
	}

	public String getMobile() {
		return mobile;
	}

	public String getAddress() {
		return address;
	}

	public String getAdd_time() {
		return add_time;
	}

	public String getFh_time() {
		return fh_time;
	}

	public String getPay_name() {
		return pay_name;
	}

	public String getInv_type() {
		return inv_type;
	}

	public String getMoney() {
		return money;
	}

	public double getSfk() {
		return sfk;
	}

	public int getIntegral() {
		return integral;
	}

	public String getSpjf() {
		return spjf;
	}

	public List<Good> getGoods() {
		return goods;
	}

}
