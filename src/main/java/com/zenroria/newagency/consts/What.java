/*
 * Integer codes naming outcomes and events such as network, login, load, update and commit
 * results, so callers can branch on a single value.
 */
package com.zenroria.newagency.consts;

public class What {
    public static final int INITINDEX = 1;
    public static final int NETWORK_ERROR = 2;
    /**
     * The only negative code; every other constant is a distinct positive value from 1 to 13.
     */
    public static final int LOGIN_ERROR = -1;
    public static final int GET_INDEX = 3;
    public static final int LOAD_SUCCESS = 4;
    public static final int LOAD_ERROR = 5;
    public static final int TOLOGIN = 6;
    public static final int NO_ROOT_AUTH = 7;
    //检测新版本
    public static final int HAS_UPDATE = 8;
  //执行升级操作的回调
    public static final int FOCUS_UPDATE = 9;
	public static final int INSTALL_UPDATE = 10;
	public static final int COMMIT_SUCCESS = 11;
	public static final int COMMIT_ERROR = 12;
	public static final int TO_COMMIT = 13;
}
