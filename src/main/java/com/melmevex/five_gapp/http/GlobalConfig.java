/*
 * Holds configuration groups as public nested objects: gift settings, task flags, a notice and
 * integer ids. Each group is created with defaults, so none of them is null after construction.
 * Task flags are strings defaulting to "yes", the gift switch defaults to 1, and the Ico ids
 * default to 0.
 */
package com.melmevex.five_gapp.http;

public class GlobalConfig {
	// 赠送灵石内容开关
	public static class Gift {
		public Gift() {
		}

		public int isOpen = 1;// 游戏分享灵石开关
		public String msg = "";// 赠送灵石信息
		public String explain = "";// 游戏分享灵石说明
	}

	public Gift mGiftData = new Gift();

	public static class Task {
		public Task() {
		}

		public String is_login = "yes";// 今日是否签到
		public String is_ask = "yes";// 是否完成提问
		public String is_answer = "yes";// 是否完成回答
		public String is_changephoto = "yes";// 是否修改头像
		public String is_subgame = "yes";// 是否订阅游戏
		public String is_accept = "yes";// 是否采纳答案
		public String is_getgift = "yes";// 是否领取灵石
		public String answer_number = "yes";// 回答数量
	}

	public Task mTaskData = new Task();

	public static class Notice {
		public Notice() {
		}

		public String action = "";
		public String id = "";
		public String title = "";
	}

	public Notice mNoticeData = new Notice();

	public static class Ico {
		public Ico() {
		}

		public int paperid = 0;
		public int newsid = 0;
		public int giftid = 0;
	}

	public Ico mIco = new Ico();

}
