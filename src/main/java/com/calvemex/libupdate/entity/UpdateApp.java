package com.calvemex.libupdate.entity;

/**
 * Function: 新版本信息，没有新版本时 fileName 为空
 */
public class UpdateApp {
    private String fileName;

    public String getFileName() {
        return fileName;
    }
}
