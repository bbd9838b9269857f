package com.netease.yokaikoya;

/**
 * The same wallpaper under a second component name, so the chooser always offers one that differs
 * from the running one.
 */
public class G37LiveWallPaperService2 extends G37LiveWallPaperService {
}
