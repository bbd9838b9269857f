/*
 * Declares a callback that receives an integer code and a message string.
 */
package com.netease.htprotect;

public interface HTPCallback
{
  void onReceive(int code, String msg);
}
