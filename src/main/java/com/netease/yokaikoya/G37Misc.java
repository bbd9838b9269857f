/*
 * Collects device, permission, camera, NFC, settings and security-SDK calls behind one object
 * built on a Context. Several methods cast that Context to Activity or ScreenRecordInterface, so
 * it must implement those types for those methods to work. Results come back as return values or
 * as string callbacks through NativeInterface under event names such as on_nfc_readed,
 * yidun_cheat_init and yidun_cheat_token. The HTProtect and WatchMan calls share jsonToMap, which
 * turns JSON argument strings into flat string maps. Most queries report failure as null, an empty
 * string or a status code instead of throwing.
 */
package com.netease.yokaikoya;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.ImageReader;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.Build;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Size;

import com.netease.htprotect.HTProtect;
import com.netease.mobsec.GetTokenCallback;
import com.netease.mobsec.InitCallback;
import com.netease.mobsec.WatchMan;
import com.netease.mobsec.WatchManConf;
import com.netease.neox.NativeInterface;

import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class G37Misc {
	/**
	 * Request code for the unknown-sources settings screen, set in the constructor from the
	 * object's identity hash so that its result can be matched.
	 */
	private int REQUEST_CODE_APP_INSTALL;
	private Context m_context;
	/**
	 * Camera frame rate in frames per second. It starts at 20 and setCamFrameRate stores any value
	 * unchecked.
	 */
	public int m_camFrameRate;
    private NfcAdapter m_nfcAdapter;
	private String m_newpackage;
	public G37Misc(Context context) {
		m_context = context;
		m_camFrameRate = 20;
		REQUEST_CODE_APP_INSTALL = Math.abs(hashCode());
	}

	/**
	 * True only for PERMISSION_GRANTED; unlike getPermission, the G37_NOTICE name gets no special
	 * handling here.
	 */
	boolean CheckSelfPermission(String name) {
		int perm = ContextCompat.checkSelfPermission(m_context, name);
		if (perm == PackageManager.PERMISSION_GRANTED) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The callback ignores its result, so the return value comes only from the getPermission check
	 * made right after startReqPermission returns; true means that check gave 0.
	 */
	boolean requestPermissionNew(String p) {
		PermissionManager.ReqPermissionCallBack callback = new PermissionManager.ReqPermissionCallBack() {
			@Override
			public void onResult(String p, boolean granted) {
			}
		};

		PermissionManager.startReqPermission((Activity) m_context, p, callback);
		int ret = getPermission(p);
		if (ret == 0) {
			return true;
		}
		return false;
	}

	/**
	 * The screen recording calls delegate directly to the context cast as ScreenRecordInterface; a
	 * context without that interface throws ClassCastException.
	 */
	public int startScreenRecording(int width, int height, int frameRate, int audSource, int bitRate, int file_fd, String vfname) {
		return  ((ScreenRecordInterface)m_context).startScreenRecording(width,height,frameRate,audSource,bitRate,file_fd,vfname);
	}

	public int isScreenRecording(){
		return  ((ScreenRecordInterface)m_context).isScreenRecording();
	}

	public void stopScreenRecording(){
		((ScreenRecordInterface)m_context).stopScreenRecording();
	}
	// nfc
	public void handleNfcTag(Tag tag) {
		// Ndef.get gives null for a tag without NDEF support; the NullPointerException from
		// connect is then caught and reported like any other error.
		Ndef ndef = Ndef.get(tag);
		try {
			ndef.connect();
			NdefMessage ndefMessage = ndef.getNdefMessage();
			NdefRecord[] records = ndefMessage.getRecords();
			if (records != null && records.length > 0) {
				StringBuilder sb = new StringBuilder();
				// Raw payload bytes are decoded with the platform default charset and joined with
				// no separator, so payloads "ab" and "cd" report "abcd"; no per-record-type
				// parsing is done.
				for (NdefRecord record : records) {
					byte[] payload = record.getPayload();
					String content = new String(payload);
					sb.append(content);
				}
				// When the message holds no records, no callback is sent.
				NativeInterface.NativeCallGameCallback("on_nfc_readed", sb.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Errors go out under the same event name, so the receiver gets the exception text in
			// place of tag content.
			NativeInterface.NativeCallGameCallback("on_nfc_readed", e.toString());
		} finally {
			try {
				if (ndef != null) {
					ndef.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Reader mode polls NFC-A, B, F and V tags without system sounds and hands each tag to
	 * handleNfcTag. The context must be an Activity.
	 */
	public void nfcStartScan() {
		m_nfcAdapter = NfcAdapter.getDefaultAdapter(m_context);
		if (m_nfcAdapter != null && m_nfcAdapter.isEnabled()) {
			m_nfcAdapter.enableReaderMode((Activity) m_context, this::handleNfcTag,
				NfcAdapter.FLAG_READER_NFC_A |
					NfcAdapter.FLAG_READER_NFC_B |
					NfcAdapter.FLAG_READER_NFC_F |
					NfcAdapter.FLAG_READER_NFC_V |
					NfcAdapter.FLAG_READER_NO_PLATFORM_SOUNDS,
				null);
		} else {
			// "-1" signals that the device has no NFC adapter or NFC is switched off.
			NativeInterface.NativeCallGameCallback("on_nfc_readed", "-1");
		}
	}

	public String getTimeZoneName(){
		TimeZone tz = TimeZone.getDefault();
		return tz.getID();
	}

	public void setCamFrameRate(int fps) {
		m_camFrameRate = fps;
	}

	/**
	 * Returns width,height pairs flattened into one array. It returns null when the camera
	 * permission is missing, no back camera id is found, the size list is null or, on the older
	 * path, camera 0 cannot be opened.
	 */
	public int[] getSupportCameraSize() {
		int enabled = getPermission(Manifest.permission.CAMERA);
		if (enabled != PackageManager.PERMISSION_GRANTED) {
			Log.e("neox", "Have not accept the camera permission!");
			return null;
		}

		Log.i("neox", "getSupportCameraSize Android Build VERSION:" + Build.VERSION.SDK_INT);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) //7.0.0
		{
			String backCameraId = CameraUtils.getInstance().getBackCameraId();
			if (backCameraId == null || backCameraId.equals("")) {
				return null;
			}
			List<Size> sizes = CameraUtils.getInstance().getCameraOutputSizes(backCameraId, ImageReader.class);
			if (sizes == null) {
				return null;
			}

			// Pair i sits at indexes 2i and 2i+1, so sizes 1920x1080 and 1280x720 give [1920,
			// 1080, 1280, 720].
			int[] ret = new int[sizes.size() * 2];
			for (int i = 0; i < sizes.size(); i++) {
				Size size = sizes.get(i);
				ret[i * 2] = size.getWidth();
				ret[i * 2 + 1] = size.getHeight();
			}
			return ret;
		} else {
			int i;
			int[] ret = null;
			Camera camera = null;
			try {
				// Below Android 7.0 the legacy API is used, opening camera 0 and reading its
				// preview sizes.
				camera = Camera.open(0);
			} catch (Exception e) {
				Log.e("neox", "Cant open camera!");
			}
			if (camera != null) {
				Camera.Parameters parameters = camera.getParameters();
				List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
				ret = new int[sizes.size() * 2];
				for (i = 0; i < sizes.size(); i++) {
					Camera.Size size = sizes.get(i);
					ret[i * 2] = size.width;
					ret[i * 2 + 1] = size.height;
				}
			}
			// The camera is released before returning so that other users can open it.
			if (camera != null) {
				camera.release();
			}
			return ret;

		}
	}
	public String getSysLanguage() {
		return Locale.getDefault().getLanguage();
	}

	public String getVersionCode() {
		PackageManager packageManager = m_context.getPackageManager();
		PackageInfo packageInfo;
		String versionCode = "";
		try {
			packageInfo = packageManager.getPackageInfo(m_context.getPackageName(), 0);
			// The integer versionCode is returned as a decimal string; an empty string means the
			// package lookup failed.
			versionCode = packageInfo.versionCode + "";
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	public String getVersionName() {
		PackageManager packageManager = m_context.getPackageManager();
		PackageInfo packageInfo;
		String versionName = "";
		try {
			packageInfo = packageManager.getPackageInfo(m_context.getPackageName(), 0);
			// Can be null when the package declares no version name; an empty string means the
			// lookup failed.
			versionName = packageInfo.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	public String getIMSI() {
		// From Android 10 ordinary apps cannot read the subscriber ID, so an empty string is
		// returned without asking.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			return "";
		}
		if (!CheckSelfPermission(Manifest.permission.READ_PHONE_STATE)) { // telephone ability
			return "";
		}
		TelephonyManager telephonyManager = (TelephonyManager)m_context.getSystemService(Context.TELEPHONY_SERVICE);
		String res = telephonyManager.getSubscriberId();
		if (res != null && !res.equals("")) {
			return res;
		}
		return "";
	}
	
	public void saveImageToAlbum(String path) {
		try {
			FileInputStream fis = new FileInputStream(path);
			Bitmap image = BitmapFactory.decodeStream(fis);
			fis.close();
			// The title is "yys_" followed by 14 digits from year to second, in the default time
			// zone.
			String title = "yys_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis()));
			MediaStore.Images.Media.insertImage(m_context.getContentResolver(), image, title, "");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only 1 opens the app details page; every other value opens notification settings.
	 */
	public void openAppSetting(int listId) {
		if (listId == 1) {
			goto_details_settings(m_context);
		} else
			goto_notification_settings(m_context);
	}

	public void goto_details_settings(Context context) {
		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		Uri uri = Uri.fromParts("package", context.getPackageName(), null);
		intent.setData(uri);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		try {
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void goto_notification_settings(Context context) {
		Intent intent = new Intent();
		// From Android 8.0 the package goes in the standard extra; older builds get the
		// "app_package" and "app_uid" extras instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // android 8.0
			intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
			intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
		} else {
			intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
			intent.putExtra("app_package", context.getPackageName());
			intent.putExtra("app_uid", context.getApplicationInfo().uid);
		}
		// This call is not wrapped in a try, so a failure to start the activity reaches the
		// caller.
		context.startActivity(intent);
	}

	/**
	 * For "G37_NOTICE" it returns 1 when notifications are enabled and 0 when they are not. Any
	 * other name returns checkSelfPermission's code, where 0 (PERMISSION_GRANTED) means granted.
	 */
	public int getPermission(String permission) {
		if (permission.equals("G37_NOTICE")) {
			boolean isEnabled = NotificationManagerCompat.from(m_context).areNotificationsEnabled();
			return isEnabled ? 1 : 0;
		}
		return ContextCompat.checkSelfPermission(m_context, permission);
	}

	/**
	 * Only "SystemVersion" is recognised, giving the API level as text, for example "29"; any
	 * other name gives "".
	 */
	public String getSysInfo(String infoname) {
		if (infoname.equals("SystemVersion")) {
			return String.valueOf(Build.VERSION.SDK_INT);
		}
		return "";
	}

	public boolean isHasInstallPermissionWithO(Context context) {
		if (context == null) {
			return false;
		}

		// canRequestPackageInstalls exists only from Android 8.0, so callers must run on 8.0 or
		// later.
		return context.getPackageManager().canRequestPackageInstalls();
	}

	private void startInstallPermissionSettingActivity(Context context) {
		if (context == null) {
			return;
		}

		// The context must be an Activity; the result comes back with REQUEST_CODE_APP_INSTALL.
		Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
		((Activity)context).startActivityForResult(intent, REQUEST_CODE_APP_INSTALL);
	}

	/**
	 * Tells whether the process runs 64-bit. Android 8.0 and later ask Process directly; older
	 * builds locate the "art" library through the class loader.
	 */
	public boolean isART64() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			return Process.is64Bit();
		}

		try {
			ClassLoader classLoader = m_context.getClassLoader();
			Method findLibraryMethod =ClassLoader.class.getDeclaredMethod("findLibrary", String.class);
			String path = (String) findLibraryMethod.invoke(classLoader, "art");
			if (path != null) {
				// A resolved path containing "lib64" counts as 64-bit; a null path gives false.
				return path.contains("lib64");
			}
		} catch (Exception e) {
			// If the reflective lookup throws, the answer falls back to the device's primary ABI.
			return is64bitCPU();
		}
		return false;
	}

	private boolean is64bitCPU() {
		String abi = null;
		// Only the first, preferred ABI is checked: "arm64-v8a" gives true, while "armeabi-v7a" or
		// "x86_64" give false.
		if (Build.SUPPORTED_ABIS.length > 0) {
			abi = Build.SUPPORTED_ABIS[0];
		}

		if (abi != null && abi.contains("arm64")) {
			return true;
		}
		return false;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data){
	}

	/**
	 * Reads one column from the first row of the content URI in path. Any failure, whether a null
	 * cursor, no rows, a missing column, a null value or an exception, yields "".
	 */
	public String getAndroidGodlikeToken(String path,String field) {
		String ret="";
	    try {
			Uri callUri = Uri.parse(path);
			Cursor cursor = m_context.getContentResolver().query(callUri, null, null, null, null);
			String retStr="";
			// Only the first row is read. A missing column gives index -1, which leaves "".
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToNext() && cursor.getColumnIndex(field) >= 0) {
					retStr = cursor.getString(cursor.getColumnIndex(field));
				}
				cursor.close();
			}
			if(retStr!=null) {
				ret = retStr;
			}
	    }catch (Exception e){

		}
		return ret;
	}

	/**
	 * Returns null when jsonStr is null or not a JSON object. getString turns non-string values
	 * into text, so {"a":1,"b":{"c":2}} maps "a" to "1" and "b" to "{\"c\":2}", which lets nested
	 * objects be parsed again later.
	 */
	public static Map<String,String> jsonToMap(String jsonStr) {
	    try {
            JSONObject json = new JSONObject(jsonStr);
            Map<String, String> retMap = new HashMap<String, String>();
            Iterator<String> it = json.keys();
            while (it.hasNext()) {
                String key = it.next();
                String value = "";
                try {
                    value = json.getString(key);
                } catch (JSONException e) {
                }
                retMap.put(key, value);
            }
            return retMap;
        }catch (Exception e){
	        return null;
        }
    }

	public void nep_init(String appKey,String channel){
		HTProtect.init(m_context, appKey, channel, 1);
	}

	public void nep_setRoleInfo(String args) {
	    Map<String,String> tabs = jsonToMap(args);
	    if(tabs!=null){
			// Missing keys pass null to setRoleInfo, and the fifth argument is always 0.
			HTProtect.setRoleInfo(tabs.get("roleId"), tabs.get("roleName"), tabs.get("roleAccount"), tabs.get("roleServer"), 0, tabs.get("gameJson"));
		}
	}

    public void yidun_cheat_init(String args) {
	    Map<String,String> tabs = jsonToMap(args);
		if(tabs==null){
			return;
		}
		String sxBusinessId = tabs.get("productNum");
		// parseBoolean is true only for "true" in any case, so a missing key or "yes" gives false.
		boolean c_apk = Boolean.parseBoolean(tabs.get("c_apk"));
		boolean sensor = Boolean.parseBoolean(tabs.get("c_sensor"));
		String channel = tabs.get("channel");
		String url = tabs.get("url");
		WatchManConf conf = new WatchManConf();
		conf.setCollectApk(c_apk);
		conf.setCollectSensor(sensor);
		conf.setChannel(channel);
		// The URL is set only when it is present and non-empty, otherwise the configuration keeps
		// its own default.
		if(url!=null&&url.length()>0){
			conf.setUrl(url);
		}
		// "extra" holds a nested object kept as JSON text by jsonToMap; when it is absent,
		// jsonToMap(null) returns null and no extra data is set.
		Map<String,String> tabs_extra = jsonToMap(tabs.get("extra"));
		if(tabs_extra!=null){
			for (Map.Entry<String, String> entry: tabs_extra.entrySet()) {
				conf.setExtraData(entry.getKey(),entry.getValue());
			}

		}
		WatchMan.init(m_context, sxBusinessId, conf, new InitCallback() {
			@Override
			public void onResult(int code, String msg) {
				Log.i("yidun_cheat", "init OnResult , code = " + code + " msg = " + msg);
				// The engine receives "code,msg".
				NativeInterface.NativeOnAnyCallBack("yidun_cheat_init",code + "," + msg);
			}
		});

	}
	public void yidun_cheat_token(String args) {
		// Senior collection is switched on only around the getToken request.
		WatchMan.setSeniorCollectStatus(true);
		// The contents of args are not read; args only has to parse as a JSON object for the token
		// to be requested.
		Map<String,String> tabs = jsonToMap(args);
		if(tabs==null){
			return;
		}
		WatchMan.getToken(new GetTokenCallback() {
			@Override
			public void onResult(int code, String msg, String token) {
				Log.i("yidun_cheat", "Register, code = " + code + " msg = " + msg + " Token:" + token);
				// The engine receives "code,token"; msg is only logged.
				NativeInterface.NativeOnAnyCallBack("yidun_cheat_token",code + "," + token);
			}
		});
		WatchMan.setSeniorCollectStatus(false);
	}


}
