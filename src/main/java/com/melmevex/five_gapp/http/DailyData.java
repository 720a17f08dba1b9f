/*
 * Data holder for one daily item: a time string, one main entry, and a list of further entries.
 * Each entry carries pid, title, periods, paper_type and pic strings, all starting empty.
 */
package com.melmevex.five_gapp.http;

import java.util.ArrayList;

public class DailyData {

	public DailyData() {
	}

	public String time = "";

	public ArrayList<OtherData> mOtherDataList = new ArrayList<OtherData>();

	/**
	 * MainData is a non-static inner class, so it can only be created through a DailyData
	 * instance. OtherData is static and can be built on its own.
	 */
	public class MainData {
		public String pid = "";
		public String title = "";
		public String periods = "";
		public String paper_type = "";
		public String pic = "";
	}

	public MainData mMainData = new MainData();

	public static class OtherData {
		public OtherData() {
		}

		public String pid = "";
		public String title = "";
		public String periods = "";
		public String paper_type = "";
		public String pic = "";
	}

}
