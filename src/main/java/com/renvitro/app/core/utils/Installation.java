/*
 * Gives a per-installation id: a random UUID written once to the app's private files directory,
 * then read back and cached in a static field for the process.
 */
package com.renvitro.app.core.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * A random id made on first use and kept in the app's files, so it identifies this installation.
 */
public class Installation {
	private static final String INSTALLATION = "INSTALLATION";
	private static String sID = null;

	/**
	 * synchronized so that two first calls cannot both create the file; any read or write failure
	 * is rethrown as a RuntimeException.
	 */
	public static synchronized String id(Context context) {
		if (sID == null) {
			File installation = new File(context.getFilesDir(), INSTALLATION);
			try {
				if (!installation.exists()) {
					FileOutputStream out = new FileOutputStream(installation);
					out.write(UUID.randomUUID().toString().getBytes());
					out.close();
				}
				RandomAccessFile f = new RandomAccessFile(installation, "r");
				byte[] bytes = new byte[(int) f.length()];
				f.readFully(bytes);
				f.close();
				sID = new String(bytes);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		return sID;
	}
}
