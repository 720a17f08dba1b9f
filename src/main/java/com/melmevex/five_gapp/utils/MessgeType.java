package com.melmevex.five_gapp.utils;

/**
 * Integer codes for six message kinds, numbered 0 to 5 without gaps, so MESSAGE_TYPE_NUMBER can
 * size arrays indexed by code.
 */
public class MessgeType {
	
	public static final int MY_ASK_STATUS 	= 0; //我的提问的状态类型
	public static final int MY_ANSWER_ACCEPT_STATUS = 1;//别人回答你问题被接纳的状态类型
	public static final int MY_ASK_TOPICS_STATUS = 2;//我的话题
	public static final int MY_REPLY_TOPICS_STATUS = 3;//别人回复我的话题
	public static final int MY_GIFT_STATUS  = 4;//护肤券
	public static final int SYSTEM_MESSAGE  = 5;//系统消息
	public static final int MESSAGE_TYPE_NUMBER=6;     //六种不同的消息类型
}
