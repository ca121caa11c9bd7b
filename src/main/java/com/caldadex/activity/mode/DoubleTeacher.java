/*
 * Holds two Teachers in a two-slot ring: setTeacher writes slots 0,1,0,… and getTeacher reads
 * 0,1,0,… on its own separate cursor.
 */
package com.caldadex.activity.mode;

public class DoubleTeacher extends Node {
	private Teachers[] teachers  = new Teachers[2];
	private int setIndex = 0;
	private int getIndex = 0;

	public void setTeacher(Teachers tea) {
		if(setIndex==2){
			setIndex=0;
		}
		this.teachers[setIndex] = tea;
		setIndex++;
	}
	public Teachers getTeacher() {
		if(getIndex==2){
			getIndex=0;
		}
		return teachers[getIndex++];
	}

	@Override
	public String getId() {
		return null;
	}
}
