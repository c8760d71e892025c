/*
 * Holds the trial and billing settings as public static fields: a launch limit of 1, an expiration
 * time of -1, the expiry message, a permit-run URL and slots for several other billing modes. None
 * is final, so any code can change a value at run time before it is read.
 */
package com.brabetix.billing.midp;

public class MasUrl {

    /**
     * 设置过期允许启动次数。
     */
    
    public static int MAS_EXPIRATION_LAUNCHES = 1;
     /**
     * 设置过期提示时间。
     */
    public static long MAS_EXPIRATION_DATE = -1L;

    /**
     * 设置过期提示信息。
     */
    public static String DISPLAY_MESSAGE = "This trial application has expired. Please download the full version";
    
    /**
     * Set up Permit Run URL!
     */
    public static String MAS_PERMITRUN_URL = "http://mbox.monternet.com/4g/w?d=NokiaNGageQD&url=http%3A%2F%2Ff%2FMasCmd%3Fc%3DPermitRun%26key%3DYOUR_APP_KEY";
   
    /**
     * The OTA notification store name and URL both start as null.
     */
    public static String OTA_NOTIFICATION_RECORD_STORE = null;
    public static String OTA_NOTIFICATION_URL = null;

    /**
     * Set the Try Time, which will be used when you deploy apps with "overstepDownloadByTimes" method.
     */
    public static int MAS_OVERSTEP_DOWNLOAD_BY_TIMES_TRY_TIMES = -1;
    public static String MAS_OVERSTEP_DOWNLOAD_BY_TIMES_BILLING_URL = null;

    public static String MAS_PACKET_BASE_BILLING_URL = null;

    /**
     * 设置预置计费时适用的次数
     */
    public static int MAS_PRELOAD_APP_TRY_TIMES = -1;
    /**
     * 设置预置策略的计费地址
     */
    public static String MAS_PRELOAD_APP_BASE_BILLING_URL = null;
    
    public static String  MAS_SUBSCRIPTION_BASE_BILLING_URL = null;

    /**
     * The client-timed message, button labels and URL all start as null.
     */
    public static String DEFAULT_CLIENT_TIMED_RESPONSE_MESSAGE = null;
    /**
     * 用户购买按钮显示的标签.
     */
    public static String CLIENT_TIMED_PURCHASE_BUTTON_LABEL = null;
    public static String MAS_CLIENT_TIMED_EXPIRATION_URL = null;
    /**
     * 用户拒绝按钮标签
     */
    public static String CLIENT_TIMED_DECLINE_BUTTON_LABEL = null;
   
}
