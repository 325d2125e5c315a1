/*
 * Serializable detail record. It mixes int fields (id, general, love, work, wealth, discuss,
 * health, date) with String fields, some of which share a stem with an int field, such as love and
 * loves. Each field has a plain getter and setter, and since the fields are also public, the
 * accessors and direct access read and write the same values.
 */
package com.ralnevio.everydayessays.data;

import java.io.Serializable;

public class Detail implements Serializable {

	private static final long serialVersionUID = -2487755546895608314L;
	public int id;
	/**
	 * loves is a String while love is an int. The two are separate fields, and nothing here keeps
	 * them consistent.
	 */
	public String loves;
	public int general;
	public int love;
	public int work;
	public int wealth;
	public int discuss;
	public String color;
	public String num;
	public String dating;
	public String desc;
	public String generals;
	public String works;
	public String wealths;
	public String healths;
	public String zodiac;
	public int health;
	/**
	 * date is stored as an int, not a date type, so any comparison with a calendar day has to
	 * format that day as a number first.
	 */
	public int date;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getLoves() {
		return loves;
	}
	public void setLoves(String loves) {
		this.loves = loves;
	}
	public int getGeneral() {
		return general;
	}
	public void setGeneral(int general) {
		this.general = general;
	}
	public int getLove() {
		return love;
	}
	public void setLove(int love) {
		this.love = love;
	}
	public int getWork() {
		return work;
	}
	public void setWork(int work) {
		this.work = work;
	}
	public int getWealth() {
		return wealth;
	}
	public void setWealth(int wealth) {
		this.wealth = wealth;
	}
	public int getDiscuss() {
		return discuss;
	}
	public void setDiscuss(int discuss) {
		this.discuss = discuss;
	}
	public String getColor() {
		return color;
	}
	public void setColor(String color) {
		this.color = color;
	}
	public String getNum() {
		return num;
	}
	public void setNum(String num) {
		this.num = num;
	}
	public String getDating() {
		return dating;
	}
	public void setDating(String dating) {
		this.dating = dating;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public String getGenerals() {
		return generals;
	}
	public void setGenerals(String generals) {
		this.generals = generals;
	}
	public String getWorks() {
		return works;
	}
	public void setWorks(String works) {
		this.works = works;
	}
	public String getWealths() {
		return wealths;
	}
	public void setWealths(String wealths) {
		this.wealths = wealths;
	}
	public String getHealths() {
		return healths;
	}
	public void setHealths(String healths) {
		this.healths = healths;
	}
	public String getZodiac() {
		return zodiac;
	}
	public void setZodiac(String zodiac) {
		this.zodiac = zodiac;
	}
	public int getDate() {
		return date;
	}
	public void setDate(int date) {
		this.date = date;
	}
	public int getHealth() {
		return health;
	}
	public void setHealth(int health) {
		this.health = health;
	}
}
