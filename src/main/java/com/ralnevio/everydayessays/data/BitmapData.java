/*
 * Serializable holder for one item's display data: week and day labels, text fields, a count, a
 * bitmap, a GIF URL, a time value and two extra strings. Fields are public, so callers can use
 * either the accessors or the fields directly.
 */
package com.ralnevio.everydayessays.data;

import android.graphics.Bitmap;

import java.io.Serializable;

public class BitmapData implements Serializable  {

	private static final long serialVersionUID = 4068480093377188414L;
	public int dayOfweek;
	public String chineseTime;
	public String description;
	public String title;
	public String gifUrl;
	/**
	 * time has a setter but no getter. Readers use the public field.
	 */
	public long time;
	public void setTime(long time) {
		this.time = time;
	}

	public String weekn;
	public String week;
	public String day;
	public int count;
	public Bitmap bm;
	public String mHomePageUrl;
	public String mTwoDCodeTime;
	
	/**
	 * Leaves every field null, 0 or false, to be filled later by setters or direct assignment.
	 */
	public BitmapData(){
		
	}
	
	/**
	 * Arguments are positional, and weekn, week and day are adjacent Strings, so swapping them
	 * still compiles. pageUrl goes to mHomePageUrl and twoDCodeTime to mTwoDCodeTime. gifUrl and
	 * time are not set here and keep their defaults.
	 */
	public BitmapData(int dayOfweek,String chineseTime,String description,String title,String weekn,String week,String day,int count,Bitmap bm,String pageUrl,String twoDCodeTime){
		this.dayOfweek=dayOfweek;
		this.chineseTime=chineseTime;
		this.description=description;
		this.title=title;
		this.weekn=weekn;
		this.week=week;
		this.day=day;
		this.count=count;
		this.bm=bm;
		this.mHomePageUrl=pageUrl;
		this.mTwoDCodeTime=twoDCodeTime;
	}
	
	
	public String getGifUrl() {
		return gifUrl;
	}

	public void setGifUrl(String gifUrl) {
		this.gifUrl = gifUrl;
	}

	public int getDayOfweek() {
		return dayOfweek;
	}
	public void setDayOfweek(int dayOfweek) {
		this.dayOfweek = dayOfweek;
	}
	public String getChineseTime() {
		return chineseTime;
	}
	public void setChineseTime(String chineseTime) {
		this.chineseTime = chineseTime;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getWeekn() {
		return weekn;
	}
	public void setWeekn(String weekn) {
		this.weekn = weekn;
	}
	public String getWeek() {
		return week;
	}
	public void setWeek(String week) {
		this.week = week;
	}
	public String getDay() {
		return day;
	}
	public void setDay(String day) {
		this.day = day;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public Bitmap getBm() {
		return bm;
	}
	public void setBm(Bitmap bm) {
		this.bm = bm;
	}
	
}
