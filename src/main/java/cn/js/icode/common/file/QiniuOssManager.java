/*
 * Implements the file manager interface on the Qiniu storage SDK, using an access key, secret key,
 * bucket and root URL read from configuration when each instance is created. put uploads a local
 * file under the given key and returns the root joined with that key. exist queries the bucket for
 * the key's metadata. get opens a plain URL stream on root plus key, without using the SDK.
 */
package cn.js.icode.common.file;

import cn.js.icode.common.config.Config;

import com.qiniu.common.QiniuException;
import com.qiniu.http.Response;
import com.qiniu.storage.BucketManager;
import com.qiniu.storage.Configuration;
import com.qiniu.storage.UploadManager;
import com.qiniu.util.Auth;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class QiniuOssManager implements IFileManager
{
	/**
	 * Read once per instance, so configuration changes only affect managers created afterwards.
	 */
	private final String ACCESS_KEY = Config.getProperty("file.attachment.manager.qiniu.accessKey");
	
	private final String SECRET_KEY = Config.getProperty("file.attachment.manager.qiniu.secretKey");
	
	private final String BUCKET = Config.getProperty("file.attachment.manager.qiniu.bucket");
	
	private final String ROOT = Config.getProperty("file.attachment.manager.qiniu.root");

	@Override
	public String put(String localFile, String destFile) throws IOException
	{
		// A new Auth object and upload token are created on every put.
		Auth auth = Auth.create(ACCESS_KEY, SECRET_KEY);
		UploadManager uploadManager = new UploadManager(new Configuration());
		String token = auth.uploadToken(BUCKET);
		try
		{
			Response res = uploadManager.put(localFile, destFile, token);
			System.out.println(res.body());
		}
		catch(QiniuException e)
		{
			Response r = e.response;
			// With no HTTP response the exception is rethrown at once; otherwise the status and
			// body are printed first, and the exception is still rethrown.
			if(r == null) throw e;
			System.out.println(r.toString());
			try
			{
				System.out.println(r.bodyString());
			}
			catch (QiniuException e1)
			{

			}
			throw e;
		}
		// No separator is inserted, so key "a/b.png" yields ROOT followed directly by "a/b.png".
		return ROOT + destFile;
	}

	@Override
	public boolean exist(String destFile) throws IOException
	{
		try
		{
			new BucketManager(Auth.create(ACCESS_KEY, SECRET_KEY), new Configuration()).stat(BUCKET, destFile);
			return true;
		}
		catch(QiniuException e)
		{
			// Only status 612 becomes false; every other SDK failure propagates to the caller.
			if(e.code() == 612) return false; //文件不存在
			throw e;
		}
	}

	@Override
	public InputStream get(String destFile) throws IOException
	{
		return new URL(ROOT + destFile).openStream();
	}

}
