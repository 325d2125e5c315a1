/*
 * Serializable record of one advertisement. It holds ids, click behaviour, creative and click
 * URLs, display text, date and week strings, and two lists of monitoring URLs.
 */
package com.ralnevio.everydayessays.data;

import java.io.Serializable;
import java.util.List;

public class ADData implements Serializable {

	private static final long serialVersionUID = 260922516976114288L;

	public String id;
	public String campaignid;
	public String clickeffect;

	public String stuffurl;
	public String curl;
	
	public String week;
	public String description;
	public String dayOfMonth;
	public String chineseTime;
	public String publish;
	public String title;
	public String updatedAt;
	
	public String createdAt;
	/**
	 * 监测曝光地址
	 */
	public List<String> impmonurl;
	/**
	 * 监测点击地址
	 */
	public List<String> clkmonurl;
}
