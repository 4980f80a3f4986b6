package com.avoscloud.leanchatlib.utils;

/**
 * 照片工具类
 */

public class PhotoUtils {
}
