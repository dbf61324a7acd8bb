/*
 * Shared string keys for stored login fields, plus integer codes for handler messages and activity
 * requests. Every integer value in the class is distinct: 1 to 10, then 301 to 305.
 */
package com.ci123.shop.mamidian.merchant.util;

public class Constants {
    // common
    public static final String PWD = "password";
    public static final String NAME = "name";
    public static final String USERNAME = "username";
    public static final String BID = "bid";
    public static final String ISLOGIN = "isLogin";
    // handler status
    public static final int SCAN_OK = 1;
    public static final int SELECT_PIC_OK = 2;
    public static final int SHOW_LOADING = 3;
    public static final int SHOW_SUCCESS = 4;
    public static final int SHOW_ERROR = 5;
    public static final int DISMISS = 6;
    public static final int UPLOAD_IMG = 7;
    public static final int CONTACT_PICK_OK = 8;

    // request codes
    public static final int CONTACT_PICKER_REQUEST = 9;
    public static final int READ_REQUEST_CONTACTS = 10;
    /**
     * Camera and scan codes start at 301, apart from the 1 to 10 range above.
     */
    public static final int CAMERA_REQ_CODE = 301;
    public static final int DECODE = 302;
    public static final int REQUEST_CODE_SCAN_ONE = 303;
    public static final int CAMERA_REQ_BAR_CODE = 304;
    public static final int CAMERA_REQ_QR_CODE = 305;
}
