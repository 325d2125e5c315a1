/*
 * Stores a single Serializable object per file in the app's private files folder using Java
 * serialization. readObject returns null when the file is missing or cannot be read. It deletes a
 * file whose stored classes no longer match (InvalidClassException), so the next read starts
 * empty. saveObject replaces the file and reports success as a boolean.
 */
package com.ralnevio.everydayessays.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 实现可序列化对象的磁盘缓存
 *
 */
public final class SerializableDiskCache {

	private SerializableDiskCache(){

	}

	/**
	 * 从磁盘读取对象
	 */
	public static Serializable readObject(String fileName, Context context) {
		// A missing file returns null without opening any stream.
		if(!isExistDataCache(fileName, context))
			return null;
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		Serializable data = null;
		try {
			fis = context.openFileInput(fileName);
			ois = new ObjectInputStream(fis);
			data = (Serializable) ois.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			// Only a class mismatch deletes the file; other read errors leave it in place and
			// return null.
			if(e instanceof InvalidClassException){
				File dataFile = context.getFileStreamPath(fileName);
				dataFile.delete();
			}
		} finally {
			try {
				if(ois != null)
					ois.close();
				fis.close();
			} catch (Exception e) {
				
			}
		}
		return data;
	}

	public static boolean saveObject(Serializable ser, String fileName, Context context) {
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			// MODE_PRIVATE overwrites any existing file instead of appending to it.
			fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(ser);
			oos.flush();
			// True only after both the write and the flush succeed; any exception gives false.
			return true;
		} catch (Exception e) {
		} finally {
			try {
				if(oos != null)
					oos.close();
				fos.close();
			} catch (Exception e) {
			}
		}
		return false;
	}

	/**
	 * The path is a file name in the private files folder; a missing file is a no-op.
	 */
	public static void deleteObject(Context context, String path) {
		File file = context.getFileStreamPath(path);
		if (file != null && file.exists()) {
			file.delete();
		}
	}

	private static boolean isExistDataCache(String cachefile, Context context) {
		return context.getFileStreamPath(cachefile).exists();
	}
}
