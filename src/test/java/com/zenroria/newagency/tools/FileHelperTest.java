/*
 * Robolectric checks, through AppTest, of FileHelper's work on the emulated external storage. They
 * write streams and byte arrays, read them back, measure sizes and progress, delete files and
 * folders, and compare a size with the free space that ShadowStatFs reports while
 * ShadowEnvironment switches the mount state. The last check downloads through FileHelper with a
 * main-looper Handler that collects the progress messages.
 */
package com.zenroria.newagency.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zenroria.newagency.AppTest;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * FileHelper on the device's storage.
 */
public class FileHelperTest extends AppTest {

	@Test
	public void write2SDFromInputWritesTheStreamMakingTheFolders() throws Exception {
		// The folder path ends in a slash and does not exist yet, so write2SDFromInput has to
		// create nagency/new before writing a.txt.
		String path = Environment.getExternalStorageDirectory() + "/nagency/new/";
		File file = FileHelper.write2SDFromInput(path, "a.txt", new ByteArrayInputStream("人大".getBytes("UTF-8")));
		assertEquals(new File(path + "a.txt"), file);
		assertEquals("人大", FileHelper.readFile(file.getPath()));
		// The written file's own path is passed as the folder. A regular file cannot hold b.txt,
		// so the result must be null.
		assertNull(FileHelper.write2SDFromInput(file.getPath() + "/", "b.txt", new ByteArrayInputStream(new byte[1])));
	}

	@Test
	public void filesAreCreatedWrittenMeasuredAndDeleted() throws Exception {
		// makeDir runs first so that the cache folder exists. writeFile returns the number of
		// bytes written.
		FileHelper.makeDir();
		assertTrue(new File(FileHelper.CACHEPATH).isDirectory());
		assertEquals(3, FileHelper.writeFile("abc".getBytes(), "update.apk"));
		// The second write appends rather than overwrites: the file then reads abcde and measures
		// 5 bytes.
		assertEquals(2, FileHelper.writeFile("de".getBytes(), "update.apk"));
		assertEquals("abcde", FileHelper.readFile(FileHelper.DOWNLOADPATH + "update.apk"));
		assertEquals(5, FileHelper.getLocalFileSize("update.apk"));
		// getProgress gives a percentage of the given total: 5 of 10 bytes is 50. A total of 0
		// gives 0 instead of failing.
		assertEquals(50, FileHelper.getProgress("update.apk", 10));
		assertEquals(0, FileHelper.getProgress("update.apk", 0));

		assertTrue(FileHelper.deleteFile(FileHelper.DOWNLOADPATH + "update.apk"));
		assertFalse(new File(FileHelper.DOWNLOADPATH + "update.apk").exists());
		// deleteDirectory returns true while the folder exists and false once it is gone.
		assertTrue(FileHelper.deleteDirectory(FileHelper.INSTALLPATH));
		assertFalse(new File(FileHelper.INSTALLPATH).exists());
		assertFalse(FileHelper.deleteDirectory(FileHelper.INSTALLPATH));
	}

	@Test
	public void checkSDComparesWithTheFreeSpace() {
		// Stats registered for the storage root. getFreeSD is expected to report 10 * 4096 bytes,
		// the figure that the checkSD results below are measured against.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 20, 14);
		assertEquals(10 * 4096, FileHelper.getFreeSD());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		// When unmounted, checkSD gives 0 whatever the size. When mounted, 100 bytes fits (1), but
		// a size equal to the free space, 40960 bytes, gives -1.
		assertEquals(0, FileHelper.checkSD(new byte[100]));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertEquals(1, FileHelper.checkSD(new byte[100]));
		assertEquals(-1, FileHelper.checkSD(new byte[10 * 4096]));
	}

	@Test
	public void downLoadUpdateSavesTheFileFromTheServerWithItsProgress() throws Exception {
		final List<String> progress = new ArrayList<String>();
		// Records each message as its what and obj. Nothing is recorded until the main looper is
		// idled below.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				progress.add(msg.what + " " + msg.obj);
			}
		};
		String path = FileHelper.DOWNLOADPATH;
		FileHelper.downLoadUpdate("http://203.0.113.23/gsrd/apk/newagency.apk", path, "newagency.apk", handler);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(new File(path + "newagency.apk").length() > 0);
		// The last message must be what 10000 with obj 100%, and earlier progress messages must
		// come before it.
		assertEquals("10000 100%", progress.get(progress.size() - 1));
		assertTrue(progress.size() > 1);

		// With the network cut, a file not downloaded before must not be created. Asking again for
		// the one already downloaded still leaves it non-empty.
		offline();
		FileHelper.downLoadUpdate("http://203.0.113.23/gsrd/apk/other.apk", path, "other.apk", handler);
		assertFalse(new File(path + "other.apk").exists());
		FileHelper.downLoadUpdate("http://203.0.113.23/gsrd/apk/newagency.apk", path, "newagency.apk", handler);
		assertTrue(new File(path + "newagency.apk").length() > 0);
	}
}
