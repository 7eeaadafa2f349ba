/*
 * Holds the channel that NormalDownload.checkVersion sends as query.
 */
package com.calvemex.libupdate.entity;

public class UpdateConstants {
    /* 更新渠道，应用启动时设置 */
    public static String UPDATE_CHANNEL;
}
