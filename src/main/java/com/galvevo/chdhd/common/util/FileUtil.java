/*
 * Stores and loads one Java-serialized object per file in the app's private files directory. Both
 * methods are static synchronized, so within this process a read never overlaps a write.
 */
package com.galvevo.chdhd.common.util;

import android.content.Context;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 对象缓存文件(应用私有目录)
 */
public class FileUtil {

	/**
	 * 保存对象到私有文件
	 *
	 * @param context
	 * @param fileName 文件名
	 * @param obj      保存的对象
	 */
	public static synchronized void saveFile(Context context, String fileName, Serializable obj) {
		ObjectOutputStream out = null;
		try {
			// MODE_PRIVATE replaces any existing file of that name.
			out = new ObjectOutputStream(context.openFileOutput(fileName, Context.MODE_PRIVATE));
			out.writeObject(obj);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 读取私有文件中保存的对象
	 *
	 * @param context
	 * @param fileName 文件名
	 * @return 保存的对象, 没有时为null
	 */
	public static synchronized Object readFile(Context context, String fileName) {
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(context.openFileInput(fileName));
			return in.readObject();
		} catch (Exception e) {
			// A missing file, a class mismatch or any other read error is reported as null, the
			// same as no saved object.
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
