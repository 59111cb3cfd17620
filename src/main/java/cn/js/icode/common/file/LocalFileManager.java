/*
 * Stores, checks and opens attachment files under the directory configured as
 * file.attachment.directory. Each method reads that setting on every call and throws IOException
 * when it is missing. It then resolves the relative destination through resolveInside, which
 * rejects any path whose canonical form leaves the base directory.
 */
package cn.js.icode.common.file;

import cn.js.icode.common.config.Config;
import cn.js.icode.common.utility.LogicUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class LocalFileManager implements IFileManager
{
	@Override
	public String put(String localFile, String destFile) throws IOException
	{
		String path = Config.getProperty("file.attachment.directory");
		if(path == null) throw new IOException("在application.properties文件中没有配置{file.attachment.directory}目录！");
		File file = new File(localFile);
		File target = resolveInside(path, destFile);
		if(target.getParentFile() != null && !target.getParentFile().exists()) target.getParentFile().mkdirs();
		// Returns destFile when the move succeeds and an empty string when moveFile reports
		// failure.
		if(LogicUtility.moveFile(file, target)) return destFile;
		return "";
	}

	@Override
	public boolean exist(String destFile) throws IOException
	{
		String path = Config.getProperty("file.attachment.directory");
		if(path == null) throw new IOException("在application.properties文件中没有配置{file.attachment.directory}目录！");
		File f = resolveInside(path, destFile);
		return f.exists();
	}

	private static File resolveInside(String path, String destFile) throws IOException
	{
		// Example: "a/../b.txt" resolves inside the base and is accepted, while "../x.txt"
		// resolves outside it and throws. The returned File keeps the non-canonical path.
		File base = new File(path + "/").getCanonicalFile();
		File target = new File(path + "/" + destFile);
		if(!target.getCanonicalFile().toPath().startsWith(base.toPath()))
		{
			throw new IOException("文件路径超出{file.attachment.directory}目录范围：" + destFile);
		}
		return target;
	}

	@Override
	public InputStream get(String destFile) throws IOException
	{
		String path = Config.getProperty("file.attachment.directory");
		if(path == null) throw new IOException("在application.properties文件中没有配置{file.attachment.directory}目录！");
		return new FileInputStream(resolveInside(path, destFile));
	}
}
