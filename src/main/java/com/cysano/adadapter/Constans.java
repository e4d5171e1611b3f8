/*
 * Shared, mutable ad link URL and contact number that ActionDialog reads.
 */
package com.cysano.adadapter;

public class Constans {
    //连接地址
    public static String AdLinkUrl = "";
    //连接电话
    public static String AdLinkNum = "400-000-0000";


}
