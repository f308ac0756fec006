package com.calnobex.app.helper;

import android.os.Environment;

import java.io.File;

/**
 * The external storage checks and file steps of the start and the image viewer.
 */
public class FileManager {
	/** True when external storage is mounted and writable. */
	public boolean isSdCheck() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public void createFolder(String path) {
		File folder = new File(path);
		if (!folder.exists()) folder.mkdirs();
	}

	public void deleteFile(File file) {
		if (file.exists()) file.delete();
	}
}
