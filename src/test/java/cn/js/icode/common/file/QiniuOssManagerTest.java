/*
 * Starts a local server that answers the Qiniu SDK, backed by a temporary bucket folder, points
 * QiniuOssManager at it through a system property, and checks upload, existence, download and two
 * failure paths.
 */
package cn.js.icode.common.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.qiniu.common.QiniuException;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Scanner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import qiniu.QiniuServer;

/**
 * QiniuOssManager经由真实的七牛SDK访问七牛云存储的替身(stubs/qiniu)
 */
public class QiniuOssManagerTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void putExistGetThroughTheSdk() throws Exception {
		File bucket = folder.newFolder("bucket");
		QiniuServer qiniu = new QiniuServer(0, bucket);
		// Port 0 takes a free port; the trailing "/" makes root + key the address put must return.
		String root = "http://127.0.0.1:" + qiniu.getPort() + "/";
		System.setProperty("file.attachment.manager.qiniu.root", root);
		File local = folder.newFile("a.txt");
		QiniuOssManager manager = new QiniuOssManager();
		try {
			byte[] data = "七牛附件".getBytes("UTF-8");
			Files.write(local.toPath(), data);

			assertEquals(root + "docs/a.txt", manager.put(local.getPath(), "docs/a.txt"));
			assertArrayEquals(data, Files.readAllBytes(new File(bucket, "docs/a.txt").toPath()));
			assertTrue(manager.exist("docs/a.txt"));
			assertFalse(manager.exist("docs/b.txt"));
			try (InputStream is = manager.get("docs/a.txt"); Scanner scanner = new Scanner(is, "UTF-8")) {
				assertEquals("七牛附件", scanner.next());
			}

			// 上传失败时报告错误，不返回地址
			Files.write(local.toPath(), "另一份".getBytes("UTF-8"));
			try {
				manager.put(local.getPath(), "docs/a.txt");
				fail();
			} catch (QiniuException e) {
				assertEquals(614, e.code());
			}
			assertArrayEquals(data, Files.readAllBytes(new File(bucket, "docs/a.txt").toPath()));
		} finally {
			qiniu.stop();
			System.clearProperty("file.attachment.manager.qiniu.root");
		}

		// 七牛不可达时的异常不带应答
		try {
			// The manager created earlier is reused here, after its server has stopped.
			manager.put(local.getPath(), "docs/c.txt");
			fail();
		} catch (QiniuException e) {
			assertNull(e.response);
		}
	}
}
