package com.sn.account.login;

/**
 * Why a login runs: the first login of this process, or a login again after the connection
 * was lost.
 */
public enum LoginCallback {
    First, Reconnect
}
