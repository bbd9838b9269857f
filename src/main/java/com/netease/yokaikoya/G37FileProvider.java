package com.netease.yokaikoya;

import android.support.v4.content.FileProvider;

/**
 * The web views' file provider (authority PACKAGE.g37provider): the camera writes captures for the
 * page's file input through it.
 */
public class G37FileProvider extends FileProvider {
}
