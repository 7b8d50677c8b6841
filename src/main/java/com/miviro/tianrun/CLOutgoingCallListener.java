package com.miviro.tianrun;

/**
 * U3dPlugin keeps one instance of this class. Nothing registers or calls it.
 */
public class CLOutgoingCallListener {
}
