/*
 * Reflection helpers that load a class by name: one reports whether the class can be loaded, and
 * the other creates an instance through a public no-argument constructor.
 */
package com.netease.unisdk.ally.pay.utils;

import android.text.TextUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Type;

public class ClassUtil {
    public static boolean isClassExist(String clsName) {
        if (TextUtils.isEmpty(clsName)) {
            return false;
        }

        boolean retVal = false;
        try {
            // Class.forName also runs the class's static initializers; an empty or null name
            // returns false before this point.
            Class cls = Class.forName(clsName);
            if (cls != null) {
                retVal = true;
            }
        } catch (ClassNotFoundException e) {
        }
        return retVal;
    }

    public static Object newInstance(String clsName) {
        Object result = null;
        Class<?> clz;
        try {
            clz = Class.forName(clsName);
            // getConstructors lists public constructors only; if none takes zero parameters, or on
            // any exception, newInstance returns null.
            Constructor<?>[] constructors = clz.getConstructors();
            if (constructors != null) {
                for (int i = 0; i < constructors.length; i++) {
                    Type[] types = constructors[i].getGenericParameterTypes();
                    if (types != null && types.length == 0) {
                        result = constructors[i].newInstance();
                        break;
                    }
                }
            }
        } catch (Exception e) {
        }

        return result;
    }
}
