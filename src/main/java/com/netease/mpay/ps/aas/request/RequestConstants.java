/*
 * Empty class with no members, constants or behavior.
 */
package com.netease.mpay.ps.aas.request;

public class RequestConstants {
}
