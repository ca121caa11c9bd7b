/*
 * Serializable record of one trial offer: ids, title, counts, product details and several time
 * strings, all kept as strings with getters and setters. The three fields begin_time, end_time and
 * shutdown_time start as empty strings. getEnd_time also maps null or empty to an empty string, so
 * callers of that getter never see null. getId reports trial_id.
 */
package com.caldadex.activity.mode;

import android.text.TextUtils;

import java.io.Serializable;

public class TryOut extends Node implements Serializable {

	public String title;
	public String goods_id;
	public String trial_id;
	/**
	 * member_lv_id and level_info are independent strings; nothing keeps them in step.
	 */
	public String member_lv_id;
	public String level_info;
	/**
	 * apply_nums, send_nums, trial_nums, report_num, report_app_num and user_click are stored as
	 * strings; nothing here parses or compares them, so any numeric check falls to the caller.
	 */
	public String apply_nums;
	public String send_nums;
	public String memo;
	public String productimage;
	public String normal_goods_name;
	public String user_click;
	/**
	 * isover is a string, not a boolean; this class never sets it or derives it from the time
	 * fields, so it holds only what was stored.
	 */
	public String isover;
	public String report_num;
	public String normal_goods_price;
	public String normal_goods_unit;
	public String report_app_num;
	public String trial_nums;
	public String create_time;
	// 时间
	public String begin_time = "";
	/**
	 * end_time and shutdown_time, like begin_time, start as "", so a fresh object returns "" from
	 * their getters; a setter can still store null.
	 */
	public String end_time = "";
	public String shutdown_time = "";
	/**
	 * now_time has no default, unlike the three fields above, so it stays null until set.
	 */
	public String now_time;

	public String getNow_time() {
		return now_time;
	}

	public void setNow_time(String now_time) {
		this.now_time = now_time;
	}

	public String getShutdown_time() {
		return shutdown_time;
	}

	public void setShutdown_time(String shutdown_time) {
		this.shutdown_time = shutdown_time;
	}

	public String getReport_app_num() {
		return report_app_num;
	}

	public void setReport_app_num(String report_app_num) {
		this.report_app_num = report_app_num;
	}

	public String getNormal_goods_price() {
		return normal_goods_price;
	}

	public void setNormal_goods_price(String normal_goods_price) {
		this.normal_goods_price = normal_goods_price;
	}

	public String getNormal_goods_unit() {
		return normal_goods_unit;
	}

	public void setNormal_goods_unit(String normal_goods_unit) {
		this.normal_goods_unit = normal_goods_unit;
	}

	public String getIsover() {
		return isover;
	}

	public void setIsover(String isover) {
		this.isover = isover;
	}

	public String getLevel_info() {
		return level_info;
	}

	public void setLevel_info(String level_info) {
		this.level_info = level_info;
	}

	public String getTrial_id() {
		return trial_id;
	}

	public void setTrial_id(String trial_id) {
		this.trial_id = trial_id;
	}

	public String getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBegin_time() {
		return begin_time;
	}

	public void setBegin_time(String begin_time) {
		this.begin_time = begin_time;
	}

	public String getEnd_time() {

		// TextUtils.isEmpty is true for both null and "", so after setEnd_time(null) this returns
		// ""; the begin_time and shutdown_time getters have no such guard and can return null.
		return TextUtils.isEmpty(end_time) ? "" : end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public String getTrial_nums() {
		return trial_nums;
	}

	public void setTrial_nums(String trial_nums) {
		this.trial_nums = trial_nums;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getApply_nums() {
		return apply_nums;
	}

	public void setApply_nums(String apply_nums) {
		this.apply_nums = apply_nums;
	}

	public String getSend_nums() {
		return send_nums;
	}

	public void setSend_nums(String send_nums) {
		this.send_nums = send_nums;
	}

	public String getMember_lv_id() {
		return member_lv_id;
	}

	public void setMember_lv_id(String member_lv_id) {
		this.member_lv_id = member_lv_id;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getProductimage() {
		return productimage;
	}

	public void setProductimage(String productimage) {
		this.productimage = productimage;
	}

	public String getNormal_goods_name() {
		return normal_goods_name;
	}

	public void setNormal_goods_name(String normal_goods_name) {
		this.normal_goods_name = normal_goods_name;
	}

	public String getUser_click() {
		return user_click;
	}

	public void setUser_click(String user_click) {
		this.user_click = user_click;
	}

	public String getReport_num() {
		return report_num;
	}

	public void setReport_num(String report_num) {
		this.report_num = report_num;
	}


	@Override
	public String getId() {
		return trial_id;
	}
}
