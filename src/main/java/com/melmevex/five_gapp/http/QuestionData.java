/*
 * Holds one question from a server reply (a result code, an sid, a title and the option texts)
 * behind plain getter and setter pairs.
 */
package com.melmevex.five_gapp.http;

import java.util.ArrayList;

public class QuestionData {

	public QuestionData() {
	}

	private int code = 0;
	private String sid = "";
	private String title = "";
	/**
	 * Stays null until setOption is called, so readers must handle a missing option list.
	 */
	private ArrayList<String> option = null;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public ArrayList<String> getOption() {
		return option;
	}

	public void setOption(ArrayList<String> option) {
		this.option = option;
	}
}
