/*
 * A category with an index, a name and a list of subcategories, each a gid and gname pair; every
 * field starts empty rather than null.
 */
package com.melmevex.five_gapp.http;

import java.util.ArrayList;

public class QACategory {

	public QACategory() {

	}

	public String index = "";

	public String categoryName = "";

	public ArrayList<SubCategory> subcategory = new ArrayList<SubCategory>();

	public static class SubCategory {
		public SubCategory() {

		}

		public String gid = "";
		public String gname = "";
	}

}
