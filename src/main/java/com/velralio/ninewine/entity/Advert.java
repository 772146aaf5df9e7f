/*
 * Holds one advertisement's data as eight String fields, each read and written only through its
 * own getter and setter, with no validation, no defaults beyond null and no behavior of its own.
 */
package com.velralio.ninewine.entity;

public class Advert {

	private String banner_id;
	private String cat_id;
	private String linkID;
	private String linkname;
	private String linkpic;
	private String linkType;
	private String linkurl;
	/**
	 * Kept as a String like every other field, so ordering adverts by it compares text: "10" sorts
	 * before "9" unless a caller parses it to a number first.
	 */
	private String order;

	public String getLinkID() {
		return linkID;
	}

	public void setLinkID(String linkID) {
		this.linkID = linkID;
	}

	public String getLinkname() {
		return linkname;
	}

	public void setLinkname(String linkname) {
		this.linkname = linkname;
	}

	public String getLinkpic() {
		return linkpic;
	}

	public void setLinkpic(String linkpic) {
		this.linkpic = linkpic;
	}

	public String getLinkType() {
		return linkType;
	}

	public void setLinkType(String linkType) {
		this.linkType = linkType;
	}

	public String getLinkurl() {
		return linkurl;
	}

	public void setLinkurl(String linkurl) {
		this.linkurl = linkurl;
	}

	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public String getCat_id() {
		return cat_id;
	}

	public void setCat_id(String cat_id) {
		this.cat_id = cat_id;
	}

	public String getBanner_id() {
		return banner_id;
	}

	public void setBanner_id(String banner_id) {
		this.banner_id = banner_id;
	}

}
