/*
 * Same wrapper as Msg but with data as a List, so a TypeToken like MsgList<Brand> yields typed
 * elements.
 */
package com.velralio.ninewine.entity.pub;

import java.util.List;

/**
 * 服务器返回的列表外壳：{"success":…, "msg":"…", "data":[…]}
 */
public class MsgList<T> {
	private boolean success;
	private String msg;
	private List<T> data;

	public boolean isSuccess() {
		return success;
	}

	public String getMsg() {
		return msg;
	}

	public List<T> getData() {
		return data;
	}

}
