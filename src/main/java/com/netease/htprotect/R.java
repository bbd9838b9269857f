package com.netease.htprotect;

public final class R
{
  private R() {}
}
