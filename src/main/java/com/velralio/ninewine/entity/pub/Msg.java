/*
 * Generic wrapper that Gson fills through a TypeToken such as Msg<String>, which fixes the type of
 * data.
 */
package com.velralio.ninewine.entity.pub;

/**
 * 服务器返回的数据外壳：{"success":…, "msg":"…", "data":…}
 */
public class Msg<T> {
	private boolean success;
	private String msg;
	private T data;

	public boolean isSuccess() {
		return success;
	}

	public String getMsg() {
		return msg;
	}

	public T getData() {
		return data;
	}

}
