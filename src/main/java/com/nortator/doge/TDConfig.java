/*
 * Holds application and channel identifier strings as mutable static fields.
 */
package com.nortator.doge;

/* TalkingData内部数据
 */
public class TDConfig {

    public static String TDGA_APP_ID = "YOUR_TALKINGDATA_APP_ID";
    public static String TDGA_CHANEL_ID = "NOSDK_01";

}
