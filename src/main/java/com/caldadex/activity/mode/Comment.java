/*
 * A buyer review held as strings, plus a list of image URLs, extending Node.
 */
package com.caldadex.activity.mode;

import java.util.ArrayList;

public class Comment extends Node {
	public String commentid;
	public String goodsname;
	public String content;
	public String time;
	public String username;
	public String numsagree;
	/**
	 * ExperienceListActivity sets this to a list with empty URLs removed, and its adapter calls
	 * isEmpty on it. It must therefore be set, even to an empty list, before a Comment is drawn.
	 */
	public ArrayList<String> listurl;

	public void setCommentid(String commentid) {
		this.commentid = commentid;
	}

	public String getGoodsname() {
		return goodsname;
	}

	public void setGoodsname(String goodsname) {
		this.goodsname = goodsname;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setNumsagree(String numsagree) {
		this.numsagree = numsagree;
	}

	public ArrayList<String> getListurl() {
		return listurl;
	}

	public void setListurl(ArrayList<String> listurl) {
		this.listurl = listurl;
	}

	/**
	 * The id is commentid.
	 */
	@Override
	public String getId() {
		return commentid;
	}
}
