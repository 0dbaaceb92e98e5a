/*
 * Holds every text CameraActivity shows. Each tipsN is a public mutable static that starts as its
 * final defaultTipsN, so any code in the process can replace it, and the change lasts until it is
 * reassigned. Button texts are read once in onCreate, hints each time the mode changes, and
 * failure texts whenever a toast shows. A changed button text therefore appears only in activities
 * created afterwards.
 */
package com.dorrobex.takepic.zhaofei;

/**
 * 拍照界面的文案：tipsN 为脚本传入（缺省时取 defaultTipsN），CameraActivity 显示时读取
 */
public class OcrConstants {
    /* 身份证人像面提示 */
    public static final String defaultTips0 = "请将身份证人像面放入框内";
    public static String tips0 = defaultTips0;
    /* 身份证国徽面提示 */
    public static final String defaultTips1 = "请将身份证国徽面放入框内";
    public static String tips1 = defaultTips1;
    /* 银行卡提示 */
    public static final String defaultTips2 = "请将银行卡正面放入框内";
    public static String tips2 = defaultTips2;
    /* 通用提示 */
    public static final String defaultTips3 = "请对准要拍摄的内容";
    public static String tips3 = defaultTips3;
    /* 自定义遮罩提示 */
    public static final String defaultTips4 = "请将要拍摄的内容对准框内";
    public static String tips4 = defaultTips4;
    /* 相册按钮 */
    public static final String defaultTips5 = "相册";
    /**
     * Read only in onCreate, and only when the album button is shown.
     */
    public static String tips5 = defaultTips5;
    /* 拍照按钮 */
    public static final String defaultTips6 = "拍照";
    public static String tips6 = defaultTips6;
    /* 闪光灯按钮 */
    public static final String defaultTips7 = "闪光灯";
    public static String tips7 = defaultTips7;
    /* 取消按钮 */
    public static final String defaultTips8 = "取消";
    public static String tips8 = defaultTips8;
    /* 确认界面提示 */
    public static final String defaultTips9 = "请确认图片清晰完整";
    public static String tips9 = defaultTips9;
    /* 重拍按钮 */
    public static final String defaultTips10 = "重拍";
    public static String tips10 = defaultTips10;
    /* 确认按钮 */
    public static final String defaultTips11 = "确认";
    public static String tips11 = defaultTips11;
    /* 处理中 */
    public static final String defaultTips12 = "正在处理";
    public static String tips12 = defaultTips12;
    /* 相机权限被拒绝 */
    public static final String defaultTips13 = "没有相机权限，无法拍照";
    public static String tips13 = defaultTips13;
    /* 摄像头打不开 */
    public static final String defaultTips14 = "摄像头打开失败";
    /**
     * Shown when the camera cannot be opened or attached, and when the shutter is pressed without
     * a camera.
     */
    public static String tips14 = defaultTips14;
    /* 图片读不出 */
    public static final String defaultTips15 = "图片读取失败";
    public static String tips15 = defaultTips15;
    /* 图片存不下 */
    public static final String defaultTips16 = "图片保存失败";
    public static String tips16 = defaultTips16;
}
