package cn.js.icode.common.file;

import java.io.IOException;
import java.io.InputStream;

/**
 * Storage for attachments. The implementations here keep files in a configured local directory or
 * in a Qiniu bucket.
 */
public interface IFileManager
{
	/**
	 * 将本地文件上传到服务器指定目录
	 * @param localFile 本地文件绝对路径
	 * @param destFile 服务器文件路径
	 * @return 服务器文件路径(可以为空)
	 * @throws IOException 如传输过程中出现IO异常。
	 */
	public abstract String put(String localFile, String destFile) throws IOException;
	
	/**
	 * 判断远程文件是否存在
	 * @param destFile 服务器文件路径
	 * @return true:存在， false:不存在
	 * @throws IOException 如传输过程中出现IO异常。
	 */
	public abstract boolean exist(String destFile) throws IOException;
	
	/**
	 * 获取远程文件
	 * @param destFile 服务器文件路径
	 * @return 文件流
	 * @throws IOException 如传输过程中出现IO异常。
	 */
	public abstract InputStream get(String destFile) throws IOException;
}
