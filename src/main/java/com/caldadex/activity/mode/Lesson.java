package com.caldadex.activity.mode;

/**
 * There are no setters. title, image and introduce are set through the public fields.
 */
public class Lesson extends Node {
	public String title;
	public String image;
	public String introduce;

	public String getTitle() {
		return title;
	}

	public String getImage() {
		return image;
	}

	public String getIntroduce() {
		return introduce;
	}

	/**
	 * Always null; the callers keep no id for a lesson.
	 */
	@Override
	public String getId() {
		return null;
	}
}
