package com.netease.htprotect;

/**
 * Callback that receives an int code and a string message.
 */
public interface HTPCallback
{
  public abstract void onReceive(int paramInt, String paramString);
}
