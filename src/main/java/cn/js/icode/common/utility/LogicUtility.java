package cn.js.icode.common.utility;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * 常用逻辑工具
 * 
 */
public final class LogicUtility {

	/**
	 * 将字符串转换为整数
	 * @param s 字符串
	 * @param defaultValue 字符串为null或者不是数字时的默认值
	 * @return 整数
	 */
	public static int parseInt(String s, int defaultValue) {
		if (s == null) return defaultValue;
		try {
			// Surrounding spaces are allowed, so " 42 " gives 42; a value beyond int range such as
			// "3000000000" gives the default.
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException ex) {
			return defaultValue;
		}
	}

	/**
	 * 获取文件扩展名
	 * @param fileName 文件名
	 * @return 最后一个"."之后的文字，没有时为空字符串
	 */
	public static String getFileExtension(String fileName) {
		// A null name gives an empty extension; "a.tar.gz" gives "gz" and "a." gives "".
		int i = fileName == null ? -1 : fileName.lastIndexOf('.');
		return i < 0 ? "" : fileName.substring(i + 1);
	}

	/**
	 * 移动文件，源文件与目标文件可以位于不同的文件系统
	 * @param from 源文件
	 * @param to 目标文件
	 * @return 移动成功时为true
	 */
	public static boolean moveFile(File from, File to) {
		try {
			// An existing target is overwritten; failures are printed and reported as false rather
			// than thrown.
			Files.move(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (IOException ex) {
			ex.printStackTrace();
			return false;
		}
	}
}
