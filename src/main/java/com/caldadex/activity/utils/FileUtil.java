package com.caldadex.activity.utils;

import java.io.File;

public class FileUtil {

	private FileUtil() {

	}

	/**
	 * Deletes the file, or the folder with everything in it.
	 */
	public static void DeleteFile(String path) {
		deleteFile(new File(path));
	}

	private static void deleteFile(File file) {
		// listFiles is null for a plain file or an unreadable folder, which ends the recursion.
		// Children go first because a folder can only be deleted once it is empty.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		// The result of delete is ignored; a file that can't be removed stays without notice.
		file.delete();
	}
}
