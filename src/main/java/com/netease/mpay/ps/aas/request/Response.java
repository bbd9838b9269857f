/*
 * Common fields shared by all anti-addiction replies, with parseRealNameType turning the rm string
 * into a numeric real-name type.
 */
package com.netease.mpay.ps.aas.request;

import android.text.TextUtils;

import com.netease.mpay.ps.aas.util.Logger;

public class Response extends RequestConstants {
    public int realNameType;
    // 一些共通的返回字段
    public int code;
    public int subcode;
    public String msg;

    /**
     * Only the first two characters matter. A leading "0" gives 0. A leading "1" followed by 1-3
     * or 9 gives 1, by 4 gives 2, by 0 gives 0, and by anything else or nothing gives 4: "12" is
     * 1, "14" is 2, "1" is 4. Null, empty or any other first character gives 3.
     */
    public void parseRealNameType(String rm) {
        if (! TextUtils.isEmpty(rm)) {
            String one = rm.substring(0, 1);
            if ("0".equals(one)) {
                realNameType = 0;
                return;
            } else if ("1".equals(one)) {
                int value = -1;
                try {
                    value = Integer.valueOf(rm.substring(1, 2));
                } catch (Exception e) {
                    Logger.logException(e);
                }
                if (0 != value) {
                    if (((1 <= value) && 3 >= value) || (9 == value)) {
                        realNameType = 1;
                        return;
                    } else if (4 == value) {
                        realNameType = 2;
                        return;
                    }
                    realNameType = 4;
                    return;
                }
                realNameType = 0;
                return;
            }
        }
        realNameType = 3;
    }
}
