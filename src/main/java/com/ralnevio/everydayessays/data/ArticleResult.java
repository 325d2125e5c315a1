/*
 * Serializable page of results: a count, the list of article entries and one ad block.
 */
package com.ralnevio.everydayessays.data;

import java.io.Serializable;
import java.util.List;

public class ArticleResult implements Serializable {

	private static final long serialVersionUID = 5353279560587324943L;
	public int count;
	public List<ArticleData> list;
	public ADData ads;

}
