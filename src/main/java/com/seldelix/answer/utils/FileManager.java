package com.seldelix.answer.utils;

/**
 * Application files路径
 * 
 */
public class FileManager {

	/**
	 * Get save file path
	 * 
	 * @return
	 */
	public static String getSaveFilePath() {
		// The two paths differ only in the trailing slash: with an SD card the path ends in "/",
		// without one it does not.
		return CommonUtil.hasSDCard() ? CommonUtil.getRootFilePath()
				+ "com.geniuseoe2012/files/" : CommonUtil.getRootFilePath()
				+ "com.geniuseoe2012/files";
	}

}
