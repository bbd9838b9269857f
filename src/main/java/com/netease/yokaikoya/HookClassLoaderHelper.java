/*
 * Moves downloaded native libraries into the app's private "neox_lib_new" folder at startup and
 * records the loader's outcome. installDownloadedSo must run first, because it sets the context
 * and root that both path helpers use. If a non-empty "lastMsg" preference exists the folder is
 * emptied instead. Otherwise libraries are installed and copied, and m_need_use_new_so is raised.
 * Either way the hacked flag and the loader's error messages are written back to the
 * neox_native_lib_loader preferences.
 */
package com.netease.yokaikoya;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class HookClassLoaderHelper {

	private Context m_client_context = null;
	private String m_neox_root="";
	public static final String m_patched_engine_so_path = "neox_lib_new";
	/**
	 * Set true only when the class loader was hacked and a copied libclient.so exists; nothing
	 * here resets it.
	 */
	public static boolean m_need_use_new_so = false;

	public void installDownloadedSo(Context context,String neox_root) {
		m_client_context = context;
		m_neox_root = neox_root;
		SharedPreferences settingsSharedPreferences = m_client_context.getSharedPreferences("neox_native_lib_loader",Context.MODE_PRIVATE);
		try {
			File patched_engine_path = new File(getNeoxPatchLibPath());
			if(!patched_engine_path.exists()){
				patched_engine_path.mkdirs();
			}
			String msg = settingsSharedPreferences.getString("lastMsg","");
			// A non-empty "lastMsg" makes this run wipe and recreate the folder and skip
			// installing and copying.
			if(!msg.isEmpty()){
				Launcher.removeDirectory(patched_engine_path.getPath());
				patched_engine_path.mkdirs();
			}else{
				NativeLibararyLoader.installNavitveLibraryABI(m_client_context, patched_engine_path.getPath());
				//copy downloaded .so files
				String download_boot_path= getNeoxDownloadedLibPath();
				copySoFolder(new File(download_boot_path), patched_engine_path);
				// The downloaded libclient.so is removed only after every copy succeeds, because a
				// copy failure throws past this line.
				Launcher.removeFile(download_boot_path+"/libclient.so");
				File libclient_path = new File(patched_engine_path, "libclient.so");

				if(NativeLibararyLoader.isClassLoaderHacked && libclient_path.exists()){
					//这里不加载libclient，只标记新的libclient可以使用
					m_need_use_new_so = true;
				}
			}
		} catch (Throwable e) {
			NativeLibararyLoader.onThrowable(e);
		} finally {
			// Runs on success and on failure; "msg" becomes "neox_native_lib_loader_true" or
			// "_false" followed by one line for each error message.
			SharedPreferences.Editor settingsEditor = settingsSharedPreferences.edit();
			settingsEditor.putBoolean("isClassLoaderHacked", NativeLibararyLoader.isClassLoaderHacked);
			StringBuilder msg=new StringBuilder("neox_native_lib_loader_"+String.valueOf(NativeLibararyLoader.isClassLoaderHacked));
			for(String iter : NativeLibararyLoader.errorMsg) {
				msg.append("\n").append(iter);
			}
			settingsEditor.putString("msg",msg.toString());
			settingsEditor.commit();
		}
	}
	/**
	 * Copies only regular ".so" names from the top level of src, replacing files of the same name.
	 * It does nothing unless both folders exist as directories.
	 */
	private void copySoFolder(File src, File dest) throws IOException {
		if (dest.exists() && dest.isDirectory() && src.exists() && src.isDirectory()) {
			File[] files = src.listFiles();
			if (files != null && files.length != 0) {
				for (File file : files) {
					String fileName = file.getName();
					if (fileName.endsWith(".so")) {
						File newFile = new File(dest, fileName);
						if (newFile.exists()) {
							newFile.delete();
						}

						FileChannel inChannel = null;
						FileChannel outChannel = null;

						try {
							inChannel = (new FileInputStream(file)).getChannel();
							outChannel = (new FileOutputStream(newFile)).getChannel();
							inChannel.transferTo(0L, inChannel.size(), outChannel);
						} catch (IOException e) {
							Log.e("NeoXDevice", "failed to copy so file " + fileName);
							// No partial library stays, and the download is kept.
							newFile.delete();
							// Rethrowing stops the loop, so later libraries are not copied and
							// installDownloadedSo passes the error to onThrowable.
							throw e;
						} finally {
							try {
								if (inChannel != null) {
									inChannel.close();
								}
								if (outChannel != null) {
									outChannel.close();
								}
							} catch (IOException e) {

							}
						}
					}
				}
			}
		}
	}

	/**
	 * Resolves to <filesDir>/neox_lib_new and needs the context set by installDownloadedSo, while
	 * the download path is <neox_root>/neox_lib_new.
	 */
	public String getNeoxPatchLibPath(){
		return new File(m_client_context.getFilesDir(), m_patched_engine_so_path).getPath();
	}
	private String getNeoxDownloadedLibPath(){
		return new File(m_neox_root, m_patched_engine_so_path).getPath();
	}
}
