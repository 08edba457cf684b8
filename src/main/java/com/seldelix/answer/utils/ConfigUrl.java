package com.seldelix.answer.utils;

/**
 * @function:网络连接常量类
 */
public class ConfigUrl {
	
	//首页网址
	public static String webHomeUrl="http://answers.example/android/getindexlist.ashx?type=";
	//一级板块网址
	public static String classfyUrl="http://answers.example/android/getclass.ashx";
	//二级板块网址
	public static String twoclassfyUrl="http://answers.example/android/getclass.ashx?cid=";
	//题目列表
	public static String exampleclassfyUrl="http://answers.example/android/getAsklist.ashx?cid=";
	//具体题目网址
	public static String answerQuestion="http://answers.example/Android/getAskInfo.ashx?id=";
	//排行榜
	public static String ranklistUrl="http://answers.example/android/getHotAskList.ashx?";
	//专家列表
	public static String accountUrl="http://answers.example/android/getExpertList.ashx?";
	//专家列表
	public static String jobUrl="http://answers.example/android/getExpertList.ashx?cid=2";
	//专家列表
	public static String netUrl="http://answers.example/android/getExpertList.ashx?cid=8";
	//专家列表
	public static String offUrl="http://answers.example/android/getExpertList.ashx?cid=3";
	//专家列表
	public static String tradeUrl="http://answers.example/android/getExpertList.ashx?cid=9";
	//专家列表
	public static String educationUrl="http://answers.example/android/getExpertList.ashx?cid=12";
	//专家的单页
	public static String allanswerUrl="http://answers.example/android/getExpertInfo.ashx?";
	//我的提问
	public static String mypuizUrl="http://answers.example/android/getMyAskList.ashx?username=";
	//我的回答
	public static String myanswerUrl="http://answers.example/android/getMyAnswerList.ashx?username=";
	//任务提交详细页
	public static String taskInfoUrl="http://answers.example/android/getAskInfo.ashx?id=";
	//答案提交详细页
	public static String answerInfoUrl="http://answers.example/Android/getAnswerInfo.ashx?id=";
	//补充问题
	public static String buchongAssueUrl="http://answers.example/android/getInfoBuchong.ashx?username=";
	//查询采纳的答案
	public static String selectBaseUrl="http://answers.example/android/getCainaAnswer.ashx?username=";
	//提问
	public static String askUrl="http://answers.example/android/getAddAsk.ashx";
	//匿名提问
	public static String anonymityAskUrl="http://answers.example/android/getAddAnonymityAsk.ashx";
	//回答问题
	public static String answerAddUrl="http://answers.example/android/getAddAnswer.ashx";
	
}
