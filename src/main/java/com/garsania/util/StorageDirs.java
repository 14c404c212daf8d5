/*
 * Chooses a storage root and creates a garsania folder under it with images, cache and download
 * subfolders. initDirs prefers mounted external storage, then FAT mount points parsed from the
 * mount command, then the app data directory. getRootDir runs it the first time it is needed.
 */
package com.garsania.util;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class StorageDirs {

	private static String rootDir;

	static public String cacheDirName = "cache";
	static public String imagesDirName = "images";
	static public String downloadDirName = "download";

	public static void initDirs() {
		String path = null;
		File sdfile = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			sdfile = Environment.getExternalStorageDirectory();
		} else {
			// Prefers a mount point whose path contains "sdcard", otherwise takes the first one;
			// an empty list leaves sdfile null.
			ArrayList<String> mounts = listExternalMounts();
			boolean exist = false;
			for (String dir : mounts) {
				if (dir.contains("sdcard")) {
					sdfile = new File(dir);
					exist = true;
					break;
				}
			}
			if (!exist && mounts.size() > 0) {
				sdfile = new File(mounts.get(0));
			}
		}

		// Falls back to the data directory when no candidate was found or when File.length reports
		// 0 for it.
		if (sdfile != null && sdfile.length() > 0) {
			path = sdfile.toString();
		} else {
			path = Environment.getDataDirectory().getPath() + "/data/com.garsania";
		}
		Log.d("debug", "系统路径：" + path);
		try {
			if (!path.endsWith("/"))
				path += "/";
			rootDir = path + "garsania";
			makeDir(rootDir);
			makeDir(rootDir + "/" + imagesDirName);
			makeDir(rootDir + "/" + cacheDirName);
			makeDir(rootDir + "/" + downloadDirName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getRootDir() {
		if (rootDir == null) {
			initDirs();
		}
		return rootDir;
	}

	/**
	 * Returns true when the directory already exists. Otherwise it returns the mkdirs result and
	 * then sets mode 755 through a shell command whose failure is only printed.
	 */
	public static boolean makeDir(String path) {
		boolean make = true;
		File file = new File(path);
		if (file.exists() == false) {
			make = file.mkdirs();
			try {
				Runtime.getRuntime().exec("chmod 755 " + file);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return make;
	}

	// 解析 mount 输出，收集 FAT 分区的挂载点
	public static ArrayList<String> listExternalMounts() {
		String mounts = "";
		ArrayList<String> list = new ArrayList<String>();
		try {
			String s;
			final Process process = Runtime.getRuntime().exec("mount");
			final BufferedReader reader = new BufferedReader(
					new InputStreamReader(process.getInputStream()));
			// Lines mentioning secure or asec are skipped. For a FAT line such as "dev /mnt/ext
			// vfat rw", the second space-separated column "/mnt/ext" is collected; fuse mount
			// points are only logged.
			while ((s = reader.readLine()) != null) {
				if ((s.contains("secure"))) {
					continue;
				}
				if ((s.contains("asec"))) {
					continue;
				}
				if (s.contains("fat")) {
					final String columns[] = s.split(" ");
					if (columns != null && columns.length > 1) {
						mounts = mounts.concat("*" + columns[1] + "\n");
						list.add(columns[1]);
					}
				} else if (s.contains("fuse")) {
					final String columns[] = s.split(" ");
					if (columns != null && columns.length > 1)
						mounts = mounts.concat(columns[1] + "\n");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d("debug", "外置存储：" + mounts);
		return list;
	}

}
