/*
 * Collects the parameters of an HTTP request into a map supplied by the caller. For a multipart
 * form request it first parses the body with Tomcat's file upload classes. Text fields become
 * strings, and each non-empty uploaded file is saved as a temp file. It then drops session
 * attributes carrying the upload-progress prefix. For every request it finally appends the
 * ordinary request parameters. Every value goes through setParameter, which silently skips strings
 * that hasScriptTag rejects and turns a repeated name into a growing Object array. The upload size
 * limit is settled once, in the static initializer.
 */
package cn.js.icode.common.data.util;

import cn.js.icode.common.config.Config;
import cn.js.icode.common.utility.LogicUtility;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.tomcat.util.http.fileupload.FileItem;
import org.apache.tomcat.util.http.fileupload.FileUploadException;
import org.apache.tomcat.util.http.fileupload.disk.DiskFileItemFactory;
import org.apache.tomcat.util.http.fileupload.servlet.ServletFileUpload;
import org.apache.tomcat.util.http.fileupload.servlet.ServletRequestContext;

public final class Transport
{
	/**
	 * Serves both as the buffering repository for large parts and as the directory where uploaded
	 * files are saved.
	 */
	private static String tempSaveDir = System.getProperty("java.io.tmpdir");
	
	/**
	 * Default limit of 512 KB on the whole multipart request, replaced by the static block when
	 * the multipart size setting is present.
	 */
	private static int maxSize = 1024 * 512;
	
	private static Pattern scriptStart = Pattern.compile("<\\s*script[^>|.]*>", Pattern.CASE_INSENSITIVE);
	
	private static Pattern scriptEnd = Pattern.compile("<\\s*/\\s*script[^>|.]*>", Pattern.CASE_INSENSITIVE);
	
	static
	{
		// Example: "10MB" is uppercased, gets unit 1048576, is stripped to "10" and gives maxSize
		// 10485760; "300k" gives 307200; "2048" gives unit 1 and 2048 bytes.
		String s_maxSize = Config.getProperty("spring.servlet.multipart.max-file-size");
		if(s_maxSize != null && s_maxSize.trim().length() > 0)
		{
			s_maxSize = s_maxSize.toUpperCase();
			// "M" is tested before "K", so any value containing M is taken as megabytes.
			int unit = s_maxSize.contains("M") ? 1024 * 1024 : (s_maxSize.contains("K") ? 1024 : 1);
			// "MB" must be stripped before "M" and "KB" before "K"; the other order would leave a
			// stray "B" that breaks the number.
			s_maxSize = s_maxSize.replaceAll("MB", "");
			s_maxSize = s_maxSize.replaceAll("M", "");
			s_maxSize = s_maxSize.replaceAll("KB", "");
			s_maxSize = s_maxSize.replaceAll("K", "");
			maxSize = LogicUtility.parseInt(s_maxSize, 512 * 1024 / unit) * unit;
		}
	}
	
	private final static String UPLOAD_PROGRESS_PREFIX = "UPLOAD_PROGRESS_PREFIX";
	
	
	public static void transport(HttpServletRequest request, Map<String, Object> data) throws IOException
	{
		String strEnctype = request.getContentType();
		// Multipart parsing is only attempted when the content type has the multipart prefix and a
		// boundary; other requests fall through to plain parameter reading only.
		if(strEnctype == null || !strEnctype.startsWith("multipart/form-data") || strEnctype.indexOf("boundary=") == -1) //不是以二进制流提交数据
		{
			
		}
		else //以二进制流提交数据
		{
			readRequestInStream(request, data);
			
			// Once parsing has finished, every session attribute whose name starts with the
			// progress prefix is removed.
			HttpSession session = request.getSession();
			Enumeration<String> er = session.getAttributeNames();
			String key = null;
			while(er != null && er.hasMoreElements())
			{
				key = er.nextElement();
				if(key.startsWith(UPLOAD_PROGRESS_PREFIX))
				{
					session.removeAttribute(key);
				}
			}
		}
		// Runs after stream parsing, so for a name present in both, values from the body come
		// first in the resulting array.
		readRequestURLParameter(request, data);
	}
	
	/**
	 * Passes each value of a multi-valued parameter separately to setParameter, so three values
	 * for one name end up as a three-element array.
	 */
	private static void readRequestURLParameter(HttpServletRequest request, Map<String, Object> data)
	{
		Enumeration<String> er = request.getParameterNames();
		int i = 0, nLen = 0;
		String strKey = null;
		String[] strValues = null;
		while(er != null && er.hasMoreElements())
		{
			strKey = er.nextElement();
			strValues = request.getParameterValues(strKey);
			if(strValues == null || strValues.length <= 0) continue;
			nLen = strValues.length;
			for(i = 0; i < nLen; i++)
			{
				setParameter(data, strKey, strValues[i]);
			}
		}
	}

	@SuppressWarnings("deprecation")
	private static void readRequestInStream(HttpServletRequest request, Map<String, Object> data) throws IOException
	{
		// Parts up to 2 KB stay in memory; larger parts are spooled to tempSaveDir.
		DiskFileItemFactory factory = new DiskFileItemFactory();
		factory.setRepository(new File(tempSaveDir));//设置缓冲空间
		factory.setSizeThreshold(1024*2);
		
		ServletFileUpload fu = new ServletFileUpload(factory);
		// The limit applies to the whole request; exceeding it raises FileUploadException, which
		// is reported below with maxSize in the message.
		fu.setSizeMax(maxSize);
		fu.setHeaderEncoding("UTF-8");
		
		try
		{
			List<FileItem> fileItems = fu.parseRequest(new ServletRequestContext(request)); //得到所有的表单域
			int nCount = (fileItems == null ? 0 : fileItems.size());
		    
		    for(int i = 0; i < nCount; i++)
		    {
		    	FileItem item = fileItems.get(i); //依次处理每个上传的文件
		        String eleName = item.getFieldName();
		        
		        if(item.isFormField()) //非文件域（表单数据，即input=text之类的字段）
		        {
		        	setParameter(data, eleName, item.getString("UTF-8"));
		        }
		        else //文件域
		        {
		        	String clientFileName = item.getName();
		            // A file input left empty has a blank client name and is skipped entirely.
		            if(clientFileName == null || clientFileName.trim().length() == 0) continue;
		            // The client name is stored first and the saved File is appended after it, so
		            // a non-empty upload field holds [name, File]; a zero-byte file keeps only the
		            // name.
		            setParameter(data, eleName, clientFileName);

		            long size = item.getSize();
		            if(size != 0) //非空文件，空文件不保存
		            {
		            	File dir = new File(tempSaveDir);
		            	if(!dir.exists()) dir.mkdirs();
		            	// Prefix is the current time in milliseconds and the suffix keeps the
		            	// client's extension, so "report.pdf" is saved as a unique temp file
		            	// ending in ".pdf".
		            	File savedFile = File.createTempFile(String.valueOf(System.currentTimeMillis()), "." + LogicUtility.getFileExtension(clientFileName), dir);
						item.write(savedFile);
						setParameter(data, eleName, savedFile);
		            }
		        }
		    }
		    return;
		}
		catch(FileUploadException e)
		{
			e.printStackTrace();
            throw new IOException("文件上传失败，原因可能是网络故障或者文件大小超过 " + maxSize + " 字节！");
		}
		catch(Exception e)
		{
			e.printStackTrace();
            // Any other failure, including write errors, is wrapped so callers only deal with
            // IOException.
            throw new IOException(e);
		}
	}
	
	/**
	 * Stores a value under a name; null is stored as an empty string. Example: adding "a", then
	 * "b", then "c" under one name leaves "a", then ["a","b"], then ["a","b","c"], with the array
	 * copied on each addition.
	 */
	private static void setParameter(Map<String, Object> data, String name, Object value)
	{
		if(value == null) value = "";
		if(value instanceof String)
		{
			// A rejected string is dropped without any error, and earlier values stay as they are.
			if(hasScriptTag(name, (String)value)) return;
			
		}
		Object obj = data.get(name);
		if(obj == null)
		{
			data.put(name, value);
			return;
		}
		
		//反复赋值，将数组赋值，数组每个元素代表一个赋值
		Object[] valueArray = null, temp = null;
		// An existing array, which may mix strings and File objects, is extended rather than
		// nested.
		if(obj instanceof Object[])
		{
			temp = (Object[])obj;
		}
		else
		{
			temp = new Object[1];
			temp[0] = obj;
		}
		int count = temp.length;
		valueArray = new Object[count + 1];
		for(int i = 0; i < count; i++)
		{
			valueArray[i] = temp[i];
		}
		valueArray[count] = value;
		data.put(name, valueArray);
	}
	
	/**
	 * Returns true when the name, compared case-insensitively, ends with ID or FLAG and the value
	 * has more than 50 characters, or when the value contains an opening or closing script tag.
	 * For example, "userId" with a 51-character value is rejected.
	 */
	private static boolean hasScriptTag(String name, String value)
	{
		if(name == null || value == null) return false;
		name = name.toUpperCase();
		if((name.endsWith("ID") || name.endsWith("FLAG")) && value.length() > 50) return true;
		if(scriptStart.matcher(value).find()) return true;
		if(scriptEnd.matcher(value).find()) return true;
		return false;
	}
}
