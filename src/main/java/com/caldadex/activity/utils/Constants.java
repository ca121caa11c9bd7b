/*
 * Holds app-wide static values: preference and intent-extra keys, paging and upload sizes, and a
 * folder tree under an external storage root. The cache, files, data and log folders and the
 * update APK path are built once, when the class loads, from EXTERNAL_DIR. Reassigning that
 * non-final field later leaves them pointing at the old root.
 */
package com.caldadex.activity.utils;

import java.io.File;

public class Constants {

	public static class Config {
		public final static boolean DEVELOPER_MODE = false;
	}

	public static class Extra
	{
		public final static String IMAGES = "com.nostra13.example.universalimageloader.IMAGES";
		public final static String IMAGE_POSITION = "com.nostra13.example.universalimageloader.IMAGE_POSITION";
	}

	//记录约课设备里的约课状态信息
	public static String YUEKE_GUIDE_INFO = "yueke_guide_info";
	public static String YUEKE_GUIDE_VALUES = "yueke_guide_values";

	//广告信息
	public static String ADV_INFO = "adv_info";
	public static String ADV_INFO_KEY = "adv_info_key";
	public static String ADV_INFO_VALUES = "adv_info_values";

	//外置sd卡工作目录
	public static String EXTERNAL_DIR = Utils.getExternalStoragePath()+File.separator+"CaldaDex";
	//缓存目录
	public static String CACHE_DIR = EXTERNAL_DIR+File.separator+"cache";
	//文件目录相关
	public static String FILES_DIR = EXTERNAL_DIR+File.separator+"files";
	//数据目录相关
	public static String DATA_DIR = EXTERNAL_DIR+File.separator+"data";
	//日志目录
	public static String LOG_DIR = EXTERNAL_DIR+File.separator+"log";
	//更新下载临时地址
	public static String UPDATE_TEMP_FILE = FILES_DIR+File.separator+"CaldaDex"+".apk";
	//app name
	public static final String APP_NAME ="CaldaDex" ;

	//屏幕的信息
	public static int displayWidth;
	/**
	 * Like displayWidth, this stays 0 until some code assigns it at runtime. It is not final, so
	 * any class can overwrite it.
	 */
	public static int displayHeight;
	//上传图片的大小--按长度
	public static final int UPLOAD_PICTURE_SIZE = 1500;

	/**
	 * Holds a single entry. Being final only fixes the array reference; its elements can still be
	 * replaced.
	 */
	public static final String[] IMAGES = new String[] {
			"https://lh6.googleusercontent.com/-55osAWw3x0Q/URquUtcFr5I/AAAAAAAAAbs/rWlj1RUKrYI/s1024/A%252520Photographer.jpg",
	};
	//每页显示条数
	public static final int PAGE_SIZE = 20;

	/**
	 * Every member is static, so no instance is ever needed.
	 */
	private Constants() {

	}
}
