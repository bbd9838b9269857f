package com.netease.yokaikoya;

import android.content.Context;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Puts a folder first among the places the app's class loader looks for native libraries, so
 * that a patched engine library there wins over the packaged one.
 */
public class NativeLibararyLoader {
	/**
	 * Set to true only after the new search order is in place. errorMsg collects the text of every
	 * failure.
	 */
	public static boolean isClassLoaderHacked = false;
	public static List<String> errorMsg = new ArrayList<String>();

	/**
	 * Works on the platform's BaseDexClassLoader (its DexPathList); any failure is recorded and
	 * leaves isClassLoaderHacked false.
	 */
	@SuppressWarnings("unchecked")
	public static void installNavitveLibraryABI(Context context, String dir) {
		try {
			Object pathList = field(context.getClassLoader(), "pathList");
			List<File> dirs = (List<File>) field(pathList, "nativeLibraryDirectories");
			File patched = new File(dir);
			// Removed before being put first, so calling this again does not list the folder
			// twice.
			dirs.remove(patched);
			dirs.add(0, patched);
			List<File> all = new ArrayList<File>(dirs);
			// The app's folders come before the system ones, and the rebuilt search list is made
			// from both.
			all.addAll((List<File>) field(pathList, "systemNativeLibraryDirectories"));
			Method make = pathList.getClass().getDeclaredMethod("makePathElements", List.class);
			make.setAccessible(true);
			Field elements = pathList.getClass().getDeclaredField("nativeLibraryPathElements");
			elements.setAccessible(true);
			// makePathElements is static, so invoke gets a null receiver. The lookup walks
			// nativeLibraryPathElements, so reordering the list alone changes nothing until the
			// elements are rebuilt.
			elements.set(pathList, make.invoke(null, all));
			isClassLoaderHacked = true;
		} catch (Throwable e) {
			// Throwable is caught so that linkage errors from reflection are recorded as well,
			// instead of reaching onCreate.
			onThrowable(e);
		}
	}

	private static Object field(Object owner, String name) throws Exception {
		// Walks up the class chain, because getDeclaredField sees only a class's own fields and
		// pathList is declared in a superclass of the app's loader.
		for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(owner);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name + " in " + owner.getClass().getName());
	}

	public static void onThrowable(Throwable e) {
		errorMsg.add(e.toString());
	}
}
