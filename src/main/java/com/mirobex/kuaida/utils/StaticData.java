/*
 * Holds app-wide values as public static fields, which any class reads and writes directly without
 * creating an instance. Each field gets its starting value once, when the class loads. Nothing in
 * this class resets the fields, and nothing guards access to them across threads.
 */
package com.mirobex.kuaida.utils;

import android.os.Environment;

import java.io.File;

public class StaticData {
    public static boolean judge = true;
    public static boolean judge2 = true;
    /**
     * appVer has no initializer, so it is null until assigned, unlike the String fields below that
     * start empty.
     */
    public static String appVer;
    public static int curI = 0;
    public static int preI = 0;
    public static boolean spcart = false;
    /**
     * longitude and latitude stay at 0 until some caller stores a real position.
     */
    public static double longitude = 0;
    public static double latitude = 0;

    // *判断是否是游客
    public static boolean isGuest = false;

    // * 商品收藏寄存器，如果为true请求数据，否则直接得到收藏
    public static boolean isPropertyChanged = false;
    // * 判断是否进入商品是否收藏
    public static boolean isPropertyNull = true;
    // * 判断主页数据是否获得
    public static boolean needGetHomeIndexData = false;
    // *是否显示e泊支付--默认显示
    public static boolean showEPay = true;
    // *个人中心头像标志位 true 更改 false 未更改
    public static boolean isHeadChanged = false;
    // *订单中地址
    public static String addressStr = "";
    // *订单距离
    public static String distanceStr = "";
    // *订单中收件人电话号码
    public static String phone = "";
    // *文件路径
    public static String filePath = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + File.separator + "快达";
    public static boolean sign = false;
    public static boolean payproperty = false;
    public static String owner_id = "";
}
