/*
 * Static flags shared by the whole process, each starting at its shown value.
 */
package com.tordetix.dialer.icaller.pstr;

public class AppState {
    public static boolean appInitPending = true;
    public static boolean callInitPending = true;
    public static boolean adPending = false;
}
