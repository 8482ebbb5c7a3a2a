/*
 * Holds fixed values for the build flavour, timeouts, reward types and update states, and derives
 * flavour-dependent values from the private VERSION constant. Each getter switches on VERSION, so
 * changing that one constant changes the UUID suffix, the base-64 string and the free traffic cap
 * together.
 */
package com.security.supervpn.util;

import android.content.Context;

public class Constants {

    public static final String VERSION_SUPERVPN = "normal";
    public static final String VERSION_EAGLE_VPN = "eagle";
    public static final String VERSION_SUPERVPN_PRO = "pro";
    public static final String VERSION_FREE_VPN = "freevpn";
    // Build flavour this app is compiled for
    private static final String VERSION = VERSION_EAGLE_VPN;
    public static final int REQUEST_SUCCESS = 0;
    private static final String BASE_64_PUBLIC_KEY_ORIGIN = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAj2rLJzy6AwIYhuPi0JOwGkIext6uz9HfdjgVrhqZAHrX1an50baqCriivqOoXw5xAe2W7CCSkMkO1rwAPOKaE5rkCSMFsldXf/nRcv07vO8kelhHdpN9DCxmw3HC7pERZ6laMnwIUq0dt8x8DH+GlcQN8HN0+5RTA+vVWYsInUCtXHy6AzYADZzlkCRpjzzjrckBOhNNKHcOYf5bdP+7kFGB6Ucajn+KQeiHP9nGdwFrLNV7m/xnXSJNf6n/P047+2w7I7zuCwqNkQ6gFKuSvg5Bxwuy1xhq+fCiFL0kOF6vuoPyKCkNSd9aRhRwXij5VmTI7OPUZ19G3bWEBkSDPwIDAQAB";
    private static final String BASE_64_PUBLIC_KEY_PRO_VERSION = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAl7TZ8GwlivjfDD30bkwyIQUYogpZZRBAln5jZSU3LMgQqRa6Vd0lm8WfBHbX3JypV9t79VLOi1sM1x69+GNTDOeMbX8JafJQjzh7dKo+I9jFuRXJfKxZ0y1OFIwjKRvk7jAF8T2zh9D40BoqSdoTecw6axY3Bjh+HJljCnWYcTu57UOKrq6enbB1AcRRvh9uQFtXu81+eohrAO5+YZGH24R//DdJdhXnoRPQKwl3uYxud76FL3fPvvFoDbVG/Q0nVm0zk44TZ7NYbp7tnPJZhSR0Qa7kmJhHQntVqUIi6MCTcNoKmE9ejrwQzlaBXu/daYK/Jp4ke/QXA7SbH4fdhQIDAQAB";
    private static final String BASE_64_PUBLIC_KEY_SUPERVPN_ORIGIN = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAvdhWLtuQD15OO1kmPc2z7M87c4pjRbroI0G8t0iONI7EcHNzQ45T1QK7rX7hK+ocC5ShzpWWZCSYnhy2oUeskaWjHrvDjbuLu51yEUTuCWioR96XLtB1GWcRujIEVMhHHsh5hSzLrDWcESwHY0dTMYknJrhFB5fXUa6IhkP63LG1F+Qm/BfOUhODqvCHEHAlGW4bm5YGLQXTX+CFs7aY0bqSVekaceg/SWmRibIzaarAaIPHS6JmDi7YWtP/GEFyCTMsDf+Vg4hwY74VSMR23CjVHtc+FEA0XpQI3mYzuXLYmEGWnipu6IGv/xSeZ09SlIGKMcUpQuHrYMnEeDeWeQIDAQAB";
    /**
     * Two distinct reward type codes; callers compare against these values, so they must stay
     * different.
     */
    public static final int REWARDED_TYPE_CODE = 2;
    public static final int REWARDED_TYPE_FREE_MB = 1;
    /**
     * Written as seconds times 1000, so 30 * 1000 gives 30000.
     */
    public static final int VPN_SERVER_TIMEOUT = 30 * 1000;
    public static final int USER_REQUEST_TIMEOUT = 30 * 1000;
    public static final int AD_TIME_OUT = 10 * 1000;
    /**
     * Byte counts: 250 * 1024 * 1024L is 262144000 and the 750 variant is 786432000; the L suffix
     * makes the arithmetic long.
     */
    private static final long MAX_FREE_TRAFFIC_250MB = 250 * 1024 * 1024L;
    private static final long MAX_FREE_TRAFFIC_750MB = 750 * 1024 * 1024L;
    /**
     * 10 * 60 gives 600 and, unlike the values above, is not multiplied by 1000.
     */
    public static final int REMOTE_CONFIG_TIMEOUT = 10 * 60;
    /**
     * Four distinct update levels numbered 0 to 3.
     */
    public static final int NEED_UPDATE_APP_NONE = 0;
    public static final int NEED_UPDATE_APP_DONT_KNOW = 1;
    public static final int NEED_UPDATE_APP_SHOULD = 2;
    public static final int NEED_UPDATE_APP_MUST = 3;
    
    /**
     * Starts from "_eagle" and switches to "_svpn" only for the normal and pro flavours, so eagle
     * and freevpn both return "_eagle".
     */
    public static String getPostFixUUID() {
        String postFix = "_eagle";
        switch (Constants.VERSION) {
            case VERSION_SUPERVPN:
            case VERSION_SUPERVPN_PRO:
                postFix = "_svpn";
                break;
        }
        return postFix;
    }

    /**
     * Defaults to the pro string, which pro and freevpn keep; eagle gets BASE_64_PUBLIC_KEY_ORIGIN
     * and normal gets the SUPERVPN one.
     */
    public static String getBase64Code() {
        String baseCode = BASE_64_PUBLIC_KEY_PRO_VERSION;
        switch (Constants.VERSION) {
            case VERSION_EAGLE_VPN:
                baseCode = BASE_64_PUBLIC_KEY_ORIGIN;
                break;
            case VERSION_SUPERVPN:
                baseCode = BASE_64_PUBLIC_KEY_SUPERVPN_ORIGIN;
                break;
        }
        return baseCode;
    }
    
    /**
     * Any exception, including the NullPointerException from a null context, is swallowed and ""
     * is returned.
     */
    public static String getPackageName(Context context) {
        String packageName = "";
        try {
            packageName = context.getApplicationContext().getPackageName();
        } catch (Exception ex) {
        }
        return packageName;
    }

    /**
     * Freevpn and eagle get 786432000 bytes; normal, pro and any other VERSION value fall to the
     * 262144000-byte default.
     */
    public static long getMaxFreeTraffic() {
        long max;
        switch (Constants.VERSION) {
            case VERSION_FREE_VPN:
            case VERSION_EAGLE_VPN:
                max = MAX_FREE_TRAFFIC_750MB;
                break;
            case VERSION_SUPERVPN:
            case VERSION_SUPERVPN_PRO:
            default:
                max = MAX_FREE_TRAFFIC_250MB;
                break;
        }
        return max;
    }

}
