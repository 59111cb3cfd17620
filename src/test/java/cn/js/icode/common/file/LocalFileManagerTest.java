/*
 * Each test points the file.attachment.directory system property at a fresh temporary folder, then
 * checks LocalFileManager's put, exist and get, and that keys leaving that folder through ".." are
 * refused.
 */
package cn.js.icode.common.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LocalFileManagerTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File local;

	@Before
	public void setUp() throws IOException {
		System.setProperty("file.attachment.directory", folder.newFolder("attachment").getPath());
		local = folder.newFile("upload.txt");
		Files.write(local.toPath(), "附件".getBytes("UTF-8"));
	}

	@After
	public void tearDown() {
		// Cleared after each test so the folder setting does not leak into other tests.
		System.clearProperty("file.attachment.directory");
	}

	@Test
	public void putExistGetRoundTrip() throws Exception {
		LocalFileManager manager = new LocalFileManager();
		assertEquals("2026/a.txt", manager.put(local.getPath(), "2026/a.txt"));
		// put moves the upload: the source file is gone afterwards.
		assertFalse(local.exists());
		assertTrue(manager.exist("2026/a.txt"));
		assertFalse(manager.exist("2026/b.txt"));
		try (InputStream is = manager.get("2026/a.txt"); Scanner scanner = new Scanner(is, "UTF-8")) {
			assertEquals("附件", scanner.next());
		}
	}

	@Test
	public void destinationOutsideTheFolderIsRefused() throws Exception {
		LocalFileManager manager = new LocalFileManager();
		// The test returns only when both put and get throw IOException and the source survives
		// the refused put; any other outcome reaches the AssertionError.
		try {
			manager.put(local.getPath(), "../outside.txt");
		} catch (IOException expected) {
			assertTrue(local.exists());
			try {
				manager.get("../upload.txt");
			} catch (IOException alsoExpected) {
				return;
			}
		}
		throw new AssertionError("a path outside the attachment folder was accepted");
	}
}
