/*
 * Lets the user set a video as live wallpaper: setToWallPaper stores the video path, chooses one
 * of two wallpaper services, records the running wallpaper and opens the system chooser. The
 * hosting Activity must pass its result to the static onActivityResult, which compares the running
 * wallpaper with the recorded one and reports "1" on change or "0" otherwise to the engine under
 * G37CreateLivePhoto. The two calls share state only through static fields, so both must run in
 * the same process.
 */
package com.netease.yokaikoya;

import android.app.Activity;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.netease.neox.NativeInterface;

public class G37VideoWallPaperManager {
    /**
     * The hosting Activity must forward results with this code; any other code is ignored.
     */
    private static final int WALLPAPERSERVICE_REQUESTCODE = 207;
    private static final int RUNNING_WALLPAPERSERVICE_1 = 201;
    private static final int RUNNING_WALLPAPERSERVICE_2 = 202;
    /**
     * Service name of the wallpaper running before the chooser opened, used as the baseline for
     * success.
     */
    private static String runningWallPaperServiceName;
    private static String sVideoPath;

    public void setToWallPaper(Context context, String path) {
        sVideoPath = path;
        // The path and the chosen service number (201 or 202) are written with commit, which is
        // synchronous, so both are stored before the chooser starts.
        saveVideoPath(context, path);
        ComponentName componentName;
        Activity activity = (Activity) context;
        
        // Alternates services: while 1 is the running wallpaper 2 is offered, otherwise 1, so a
        // cancelled chooser does not flip the choice.
        if(G37LiveWallPaperService.class.getName().equals(getRunningWallpaper(activity))){
            componentName = new ComponentName(activity.getPackageName(), G37LiveWallPaperService2.class.getCanonicalName());
            setRunningWallPaperService(activity, RUNNING_WALLPAPERSERVICE_2);
        } else {
            componentName = new ComponentName(activity.getPackageName(), G37LiveWallPaperService.class.getCanonicalName());
            setRunningWallPaperService(activity, RUNNING_WALLPAPERSERVICE_1);
        }
        
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, componentName);

        // The baseline is taken before the chooser opens; it is null when the current wallpaper is
        // not a live one.
        runningWallPaperServiceName = getRunningWallpaper(activity);
        Log.d("NgWallPaper", "runningWallPaperServiceName = " + runningWallPaperServiceName);

        activity.startActivityForResult(intent, WALLPAPERSERVICE_REQUESTCODE);
    }

    public static void onActivityResult(Activity activity,int requestCode){
        if (requestCode == WALLPAPERSERVICE_REQUESTCODE) {
            String nowRunningWallPaperServiceName = getRunningWallpaper(activity);
            Log.d("NgWallPaper", "nowRunningWallPaperServiceName = " + nowRunningWallPaperServiceName);
            if (TextUtils.isEmpty(nowRunningWallPaperServiceName)) {
                NativeInterface.NativeOnAnyCallBack("G37CreateLivePhoto", "0");
                return;
            }

            // A changed name counts as success: a null baseline followed by
            // G37LiveWallPaperService2 gives "1", while a cancelled chooser leaves the name equal
            // and gives "0".
            if (!nowRunningWallPaperServiceName.equals(runningWallPaperServiceName)) {
                Toast.makeText(activity, R.string.g37_set_wallpaper_success, Toast.LENGTH_SHORT).show();
                NativeInterface.NativeOnAnyCallBack("G37CreateLivePhoto", "1");
            } else {
                NativeInterface.NativeOnAnyCallBack("G37CreateLivePhoto", "0");
            }
        }
    }

    /**
     * Returns the class name of the live wallpaper service, or null for a static wallpaper.
     */
    private static String getRunningWallpaper(Context context) {
        String wallpaper = null;
        WallpaperInfo wallpaperInfo = WallpaperManager.getInstance(context).getWallpaperInfo();
        if(wallpaperInfo != null){
            wallpaper = wallpaperInfo.getServiceName();
        }
        return wallpaper;
    }

    private static void saveVideoPath(Context context, String path){
        SharedPreferences sp = context.getSharedPreferences("g37_live_wall", Context.MODE_PRIVATE);
        sp.edit().putString("path", path).commit();
    }

    private static void setRunningWallPaperService(Context context, int serviceNumber){
        SharedPreferences sp = context.getSharedPreferences("g37_live_wall", Context.MODE_PRIVATE);
        sp.edit().putInt("service", serviceNumber).commit();
    }

}
