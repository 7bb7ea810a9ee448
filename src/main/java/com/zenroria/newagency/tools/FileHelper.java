/*
 * Static helpers for files on external storage. They cover a fixed folder tree under the storage
 * root, appending bytes to files in the download folder, reading and deleting files and folders,
 * measuring free space and download progress, and copying data from an input stream or a URL into
 * a file. The folder paths are computed once when the class loads, and makeDir creates them.
 * createFile, writeFile(byte[], String), getLocalFileSize and getProgress resolve their name
 * against DOWNLOADPATH, so they expect a bare file name. Most errors are logged rather than thrown
 * and show up as false, -1, null or an empty value.
 */
package com.zenroria.newagency.tools;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

final public class FileHelper {
	private static final String TAG = "FileHelper";

	public static final String SDCARDROOT = "/sdcard/";
	
	/**
	 * NONE is the writeFile result for null data and the zero size in getProgress and
	 * getLocalFileSize. ERROR is the writeFile result for a failed write.
	 */
	public static final int NONE = 0;

	public static final int ERROR = -1;

	/**
	 * Number of blocks that getFreeSD holds back when it reports free space.
	 */
	private static final int SDCARD_SYSTEM = 4;

	private static final String EMPTY = "";

	/**
	 * These paths are evaluated once when the class loads. Each ends with a slash, so a file name
	 * can be appended directly.
	 */
	public static final String INSTALLPATH = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/CloudMeeting/";

	public static final String MTINFOPATH = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/CloudMeeting/MTinfo/";

	public static final String DOWNLOADPATH = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/CloudMeeting/DownLoad/";

	public static final String CACHEPATH = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/CloudMeeting/Cache/";

	/**
	 * The private constructor leaves static members as the only way to use this class.
	 */
	private FileHelper() {

	}

	/**
	 * Method of external storage: Create the directory.
	 * 
	 * @return
	 */
	public static boolean makeDir() {
		boolean isComplete = true;

		File dir = new File(INSTALLPATH);

		if (!isFileExist(dir)) {
			// mkdirs is called before the && check, so each folder is still attempted after an
			// earlier failure. The flag ends false if any creation failed. mkdirs also creates
			// missing parents, so the order of the four folders does not matter.
			isComplete = dir.mkdirs() && isComplete;
		}

		dir = new File(DOWNLOADPATH);

		if (!isFileExist(dir)) {
			isComplete = dir.mkdirs() && isComplete;
		}

		dir = new File(MTINFOPATH);

		if (!isFileExist(dir)) {
			isComplete = dir.mkdirs() && isComplete;
		}

		dir = new File(CACHEPATH);

		if (!isFileExist(dir)) {
			isComplete = dir.mkdirs() && isComplete;
		}

		return isComplete;
	}

	/**
	 * Method of external storage: Create the directory.
	 * 
	 * @param widgetName
	 *            : the directory of name
	 * @return
	 */
	public static boolean makeWidgetDir(String widgetName) {
		boolean isComplete = true;
		File widgetDir = new File(INSTALLPATH + widgetName + "/");

		if (!isFileExist(widgetDir)) {
			// Returns true when the folder already exists; otherwise it returns the result of
			// mkdirs, which is false if creation fails.
			isComplete = widgetDir.mkdirs();
		}

		return isComplete;
	}

	/**
	 * Method of external storage: Create the file.
	 * 
	 * @param currentFileName
	 *            : an file of name
	 * @return
	 */
	public static File createFile(String currentFileName) {
		// Any name is placed under DOWNLOADPATH. The File is returned even when createNewFile
		// fails, so a later open can still fail.
		File file = new File(DOWNLOADPATH + currentFileName);

		Log.i(TAG, file.getPath());

		if (!isFileExist(file)) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				Log.e(TAG, "" + e);
			}
		}

		return file;
	}

	/**
	 * Method of external storage: Write to the file.
	 * 
	 * @param io
	 *            : byte[]
	 * @return
	 */
	public static int writeFile(byte[] io, String filePath) {
		int fileSize = NONE;

		if (io != null) {
			RandomAccessFile raf = null;

			try {
				// Opens in read-write mode and seeks to the end, so each call appends; for
				// example, writing 3 bytes to a 10-byte file leaves 13 bytes.
				raf = new RandomAccessFile(createFile(filePath), "rw");
				raf.seek(raf.length());
				raf.write(io);
				// Returns the number of bytes written by this call, NONE for null data, or ERROR
				// on any I/O failure. checkSD runs on failure, but its code does not change the
				// result.
				fileSize = io.length;
			} catch (IOException e) {
				Log.e(TAG, "" + e);

				checkSD(io);
				fileSize = ERROR;
			} finally {
				if (raf != null) {
					try {
						raf.close();
					} catch (IOException e) {
						Log.e(TAG, "" + e);
					}
				}
			}
		}

		return fileSize;
	}

	/**
	 * The caller owns raf. It is appended to but not closed here, so one handle can take many
	 * writes; a null raf counts as an error.
	 */
	public static int writeFile(RandomAccessFile raf, byte[] io) {
		int fileSize = NONE;

		if (io != null) {
			if (raf == null) {
				checkSD(io);
				fileSize = ERROR;
			} else {
				try {
					raf.seek(raf.length());
					raf.write(io);
					fileSize = io.length;
				} catch (IOException e) {
					Log.e(TAG, "" + e);
					checkSD(io);
					fileSize = ERROR;
				}
			}
		}

		return fileSize;
	}

	/**
	 * Method of external storage: Read to the file.
	 * 
	 * @param filePath
	 *            : file of path
	 * @return
	 */
	public synchronized static String readFile(String filePath) {
		// Uses the platform default charset. Line terminators are dropped and lines are joined
		// directly, so "a" and "b" on two lines read back as "ab". A missing file is logged and
		// gives an empty string, and a failure mid-read returns what was read so far. The method
		// is synchronized on the class, so calls never overlap each other.
		BufferedReader bufferedReader = null;

		StringBuffer content = new StringBuffer();

		try {
			bufferedReader = new BufferedReader(new InputStreamReader(
					new FileInputStream(filePath)));

			String s;
			do {
				s = bufferedReader.readLine();

				if (s != null) {
					content.append(s);
				}

			} while (s != null);

		} catch (IOException e) {
			Log.e(TAG, "" + e);
		} finally {
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (IOException e) {
					Log.e(TAG, "" + e);
				}
			}
		}

		return content.toString();
	}

	/**
	 * isFileExist
	 * 
	 * @param file
	 * @return if file exist return true,else return false.
	 */
	public static boolean isFileExist(File file) {
		return file.exists();
	}

	/**
	 * Method of external storage: Delete the file.
	 * 
	 * @param filePath
	 *            : file of path
	 * @return
	 */
	public static boolean deleteFile(String filePath) {
		// Returns true when the file is absent, so deleting a missing path counts as success.
		boolean isComplete = true;
		File file = new File(filePath);

		if (file.exists()) {
			isComplete = file.delete();
		}

		return isComplete;
	}

	/**
	 * Method of external storage: Delete the Directory.
	 * 
	 * @param sPath
	 *            : Directory of path
	 * @return
	 */
	public static boolean deleteDirectory(String sPath) {
		boolean flag = false;

		try {
			if (!sPath.endsWith(File.separator)) {// 如果sPath不以文件分隔符结尾，自动添加文件分隔符
				sPath = sPath + File.separator;
			}

			File dirFile = new File(sPath);

			// A missing path, or a path to a plain file, gives false without deleting anything.
			if (dirFile.exists() && dirFile.isDirectory()) {

				flag = true;

				// Children are removed depth-first, and the loop stops at the first failure. An
				// empty folder goes straight to deleting itself. If listFiles returns null, the
				// resulting exception is caught and false is returned.
				File[] files = dirFile.listFiles();

				for (int i = 0; i < files.length; i++) {
					if (files[i].isFile()) {
						flag = deleteFile(files[i].getAbsolutePath());
						if (!flag)
							break;
					} else {
						flag = deleteDirectory(files[i].getAbsolutePath());
						if (!flag)
							break;
					}
				}

				// The folder itself is removed only after all of its children were deleted.
				if (flag) {
					if (dirFile.delete()) {
						return true;
					} else {
						return false;
					}
				}
			}

		} catch (Exception e) {
			Log.e("ERROR", "清除图片缓存出错.");
		}

		return false;
	}

	/**
	 * The rate of the application upgrade.
	 * 
	 * @param filePath
	 *            : file of path
	 * @param serverFileSize
	 *            : Receives the file size.
	 * @return
	 */
	public static int getProgress(String filePath, long serverFileSize) {
		int progress = NONE;
		long locaFileSize = NONE;

		// A zero server size gives 0 instead of dividing by zero. Multiplying before dividing
		// keeps whole percents: 512000 local bytes of 1024000 gives 51200000 / 1024000 = 50.
		// filePath is a bare name under DOWNLOADPATH.
		if (serverFileSize != NONE) {
			locaFileSize = getLocalFileSize(filePath);

			progress = (int) (locaFileSize * 100 / serverFileSize);
		}

		return progress;
	}

	/**
	 * Method of external storage: Gets the size of the file.
	 * 
	 * @param currentFileName
	 *            : an file of name
	 * @return
	 */
	public static long getLocalFileSize(String currentFileName) {
		File file = new File(DOWNLOADPATH + currentFileName);
		long filesize = NONE;

		// A missing file counts as size zero.
		if (isFileExist(file)) {
			filesize = file.length();
		}

		return filesize;
	}

	/**
	 * Method of ddl read to the file.
	 * 
	 * @return
	 */
	public static List<String> loadDataBaseInit(Context context) {

		// The capacity of 150 is only a sizing hint; the list grows as needed.
		List<String> list = new ArrayList<String>(150);

		InputStream is = null;

		InputStreamReader isr = null;

		BufferedReader br = null;

		try {
			is = context.getAssets().open("database_init.properties");

			isr = new InputStreamReader(is);

			br = new BufferedReader(isr);

			String line = br.readLine();

			while (line != null) {
				// Blank or whitespace-only lines are skipped. Kept lines are stored untrimmed and
				// in file order.
				if (!line.trim().equals(EMPTY)) {
					list.add(line);
				}

				line = br.readLine();
			}
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
		} finally {
			// Closes from the outer reader inward. Each close has its own guard, so one failure
			// does not skip the rest.
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					Log.e(TAG, "" + e);
				}
			}

			if (isr != null) {
				try {
					isr.close();
				} catch (IOException e) {
					Log.e(TAG, "" + e);
				}
			}

			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					Log.e(TAG, "" + e);
				}
			}
		}

		return list;
	}

	/**
	 * About the method set up for SD card storage room to detect.
	 * 
	 * @param io
	 *            : byte[]
	 * @return
	 * 
	 */
	public static int checkSD(byte[] io) {
		int fileSize = -1;

		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {

			// Returns -1 when storage is mounted but the data does not fit, 1 when it fits, and 0
			// when storage is not mounted. A size equal to the free space counts as not fitting,
			// so 1000 bytes with 1000 free gives -1.
			if (io.length >= getFreeSD()) {
			} else {
				fileSize = 1;
			}
		} else {
			fileSize = 0;
		}

		return fileSize;
	}

	/**
	 * Gets the space left in the SD card.
	 * 
	 * @return
	 */
	public static long getFreeSD() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
				.getAbsolutePath());

		long blockSize = stat.getBlockSize();
		// Four blocks are subtracted as a reserve. With 4096-byte blocks and 100 available, the
		// result is 96 * 4096 = 393216 bytes. Fewer than four available blocks gives a negative
		// result.
		long availableBlocks = stat.getAvailableBlocks() - SDCARD_SYSTEM;

		return blockSize * availableBlocks;
	}

	/**
	 * Method : writes the stream into path + fileName, making the folders;
	 * returns the file, or null when it can't be written.
	 */
	public static File write2SDFromInput(String path, String fileName,
			InputStream inputStream) {
		File file = null;
		FileOutputStream output = null;
		try {
			// path must end with a separator, since the name is appended directly. An existing
			// file is overwritten. The input stream is read to its end but not closed here, so the
			// caller closes it.
			new File(path).mkdirs();
			file = new File(path + fileName);
			output = new FileOutputStream(file);
			byte[] buffer = new byte[512];
			int len = 0;
			while ((len = inputStream.read(buffer)) != -1) {
				output.write(buffer, 0, len);
			}
			output.flush();
		} catch (Exception e) {
			Log.e(TAG, "" + e);
			// The partly written file is deleted, and null tells the caller that the copy failed.
			if (file != null) {
				file.delete();
			}
			file = null;
		} finally {
			try {
				if (output != null) {
					output.close();
				}
			} catch (IOException e) {
				Log.e(TAG, "" + e);
			}
		}
		return file;
	}

	/**
	 * Method : downloads a file.
	 */
	public static void downLoadUpdate(String downLoadUrl, String savePath,
			String saveFileName, final Handler handler) {

		URL url;
		InputStream is = null;
		FileOutputStream fos = null;
		File file;
		HttpURLConnection connect;
		try {
			url = new URL(downLoadUrl);
			// Performs blocking network I/O on the calling thread. Android refuses network access
			// on the main thread, and here that refusal would only be logged, so call this from a
			// worker thread.
			connect = (HttpURLConnection) url.openConnection();
			is = connect.getInputStream();
			// getContentLength is -1 when the server sends no length, and then no progress
			// messages are sent.
			int fileLength = connect.getContentLength();
			int i = 0;
			file = new File(savePath);
			if (!file.exists()) {
				file.mkdirs();
			}

			file = new File(savePath + saveFileName);
			// An existing target file ends the method at once, with no download and no message, so
			// an earlier file of that name is kept as it is.
			if (file.exists()) {
				return;
			} else {
				file.createNewFile();
				fos = new FileOutputStream(file);
				byte[] bt = new byte[512];
				int len = 0;
				while ((len = is.read(bt)) != -1) {
					fos.write(bt, 0, len);
					i = i + len;
					fos.flush();
					if (fileLength > 0) {
						Message msg = new Message();
						// A message is sent after every chunk of up to 512 bytes, with what =
						// 10000 and text such as "37%": 1536 of 4096 bytes gives 153600 / 4096 =
						// 37. The long cast keeps i * 100 from overflowing an int on files above
						// about 21 MB.
						msg.obj = (long) i * 100 / fileLength + "%";
						msg.what = 10000;
						handler.sendMessage(msg);
					}
				}				
			}
		} catch (Exception e) {
			Log.e(TAG, "软件下载失败!");
			// The partial file is removed only if the output stream had been opened.
			if (fos != null) {
				file = new File(savePath + saveFileName);
				file.delete();
			}
		}finally{
			try {
				if (is != null) {
					is.close();
				}
				if (fos != null) {
					fos.close();
				}

			} catch (Exception e) {
				Log.e(TAG, "文件流关闭失败");
			}
		}
	}
}
