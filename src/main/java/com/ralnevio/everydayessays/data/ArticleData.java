/*
 * Serializable list entry that can carry either article fields or ad fields, with isAd marking
 * which, plus its images. Identity is the id alone: equals and hashCode compare only id. Entries
 * with the same id therefore collapse in sets and map keys, and two entries with null ids are
 * equal.
 */
package com.ralnevio.everydayessays.data;

import java.io.Serializable;
import java.util.List;

public class ArticleData implements Serializable {

	private static final long serialVersionUID = -464050985482844496L;
	public static final String BOOK_COVER = "cover";
	public static final String BOOK_BACK_COVER = "back_cover";
	public String id;
	public List<String> clkmonurl;
	public List<String> impmonurl;
	public String clickeffect;

	public String campaignid;
	public String curl;

	public boolean isAd;

	public String cover;

	public String week;
	public String description;
	public String dayOfMonth;
	public String chineseTime;
	public String publish;
	public String title;
	public String updatedAt;
	public String stuffurl;
	
	public String createdAt;
	
	public List<ImageData> images;

	/**
	 * Every field is left at its default, with id null, so the result equals any other entry whose
	 * id is null.
	 */
	public static ArticleData newErrorArticleData() {
		return new ArticleData();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// For example, a null id gives 31 * 1 + 0 = 31, and the hash otherwise depends only on
		// id.hashCode().
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ArticleData other = (ArticleData) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}
}
