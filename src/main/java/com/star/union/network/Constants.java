/*
 * Holds server base URLs, gateway path segment names, the SDK version name and the integer codes
 * for login types. Every base URL ends with a slash, so a path can be appended directly. Members
 * without a modifier are visible only inside this package.
 */
package com.star.union.network;

public class Constants {

    public static final String GOOGLE_SERVER = "https://platform.apps.sample-two.example/";
    public static final String MAIN_LAND_SERVER = "https://platform-gaap.sample-three.example/";
    public static final String LEAD_SERVER = "https://platform-pre-version.sample-one.example/";
    public static final String RELEASE_SERVER = "https://platform-release.sample-three.example/";
    /**
     * Path segment names without slashes, meant to follow a base URL that already ends in one.
     */
    public static final String OPERATION_API = "operation-api";
    public static final String SDK_GATEWAY = "sdk-gateway";
    public static final String AWS_SERVER = "https://platform.apps.sample-one.example/";

    public static final String AKAMA_SERVER = "https://platform.cdn.example/";
    /**
     * Unlike the other bases, these two use plain http with an explicit port.
     */
    public static final String TIANYU_SERVER = "http://203.0.113.10:3100/";
    public static final String BETA_SERVER = "http://platform.develop.sample-one.example:30010/";

    /**
     * Package-private, like the open-gateway array below, so only classes in
     * com.star.union.network can read them.
     */
    static final String SDK_GATEWAY_URL_FORMAL = "https://platform-sdkgateway.apps.sample-one.example/";

    static final String SDK_GATEWAY_URL_RELEASE = "https://platform-release.sample-one.example/";

    //    versionName
    public static final String VERSION_NAME = "1.5.12";

    //    登录类型
    public static final int GUEST = 1;
    public static final int GOOGLE = 2;
    public static final int FACEBOOK = 3;
    public static final int PHONE = 4;

    public static final int LINE = 5;
    public static final int TWITTER = 6;

    /**
     * Codes run 1 to 6 and then 10 to 12, with 7 to 9 unassigned here. EMAIL (10) is declared
     * after VK (11), so declaration order does not follow value.
     */
    public static final int VK = 11;
    public static final int EMAIL = 10;
    public static final int GPG = 12;



    // 开放网关根域名
    private static final String OPEN_GATEWAY_BASE_URL_AWS = "https://open-gateway.center-public-production.sample-one.example/";

    private static final String OPEN_GATEWAY_BASE_URL_GOOGLE = "https://open-gateway.center-public-production.sample-two.example/";

    private static final String OPEN_GATEWAY_BASE_URL_AKAMAI = "https://open-gateway.cdn.example/";

    private static final String OPEN_GATEWAY_BASE_URL_DOMESTIC = "https://open-gateway-center-public-production.sample-three.example/";

    public static final String OPEN_GATEWAY_BASE_URL_RELEASE = "https://open-gateway.center-public-release.sample-three.example/";

    public static final String OPEN_GATEWAY_BASE_URL_DEV = "https://open-gateway.centersys-develop.k8s.outer.sample-four.example/";

    /**
     * Holds four of the six open-gateway bases in a fixed order; the release and dev bases stay
     * outside the array as separate public constants.
     */
    static final String[] OPEN_GATEWAY_BASE_URLS = new String[]{
            OPEN_GATEWAY_BASE_URL_AWS,
            OPEN_GATEWAY_BASE_URL_GOOGLE,
            OPEN_GATEWAY_BASE_URL_AKAMAI,
            OPEN_GATEWAY_BASE_URL_DOMESTIC
    };
}
