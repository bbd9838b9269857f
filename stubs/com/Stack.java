package com;

import android.content.ContentResolver;
import android.provider.Settings;

/** Replacement for the framework's guarded settings reader (not here): hands on to Settings.Secure. */
public class Stack {
    public static String secureGetString(ContentResolver resolver, String name) {
        return Settings.Secure.getString(resolver, name);
    }
}
