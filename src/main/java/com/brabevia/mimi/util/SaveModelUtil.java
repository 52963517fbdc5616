package com.brabevia.mimi.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps Serializable models (and lists of them) in SharedPreferences: the object is serialized
 * and stored as a Base64 string under key in the preferences file spName.
 */
public class SaveModelUtil {

	/**
	 * Saving null stores null, so readObject returns null afterwards.
	 */
	public static void saveObject(Context context, String key, Object obj, String spName) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(obj);
			oos.close();
			SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
			sp.edit().putString(key, Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT)).apply();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the object saved under key, or null if nothing was saved or it cannot be read back.
	 */
	public static Object readObject(Context context, String key, String spName) {
		String data = context.getSharedPreferences(spName, Context.MODE_PRIVATE).getString(key, null);
		if (data == null) {
			return null;
		}
		try {
			ObjectInputStream ois = new ObjectInputStream(
					new ByteArrayInputStream(Base64.decode(data, Base64.DEFAULT)));
			try {
				return ois.readObject();
			} finally {
				ois.close();
			}
		} catch (IOException | ClassNotFoundException | IllegalArgumentException e) {
			e.printStackTrace();
			return null;
		}
	}
}
