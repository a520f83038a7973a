/*
 * Holds shared constants: a login endpoint path, plus a YouTube request part name and a fifty-item
 * page size.
 */
package com.veldenex.islamicishtehar.constant;

public class AppConstant {

    public static final String EP_LOGIN = "auth/company/login";

    public static final String YOUTUBE_PARTS = "snippet";

    public static final Integer YOUTUBE_MAXRESULT = 50;
}
