/*
 * Holds the file_no string returned after a file upload.
 */
package com.selbelor.heartbeat.bean.TorvovikBean;

/**
 * 上传文件结果
 */
public class UploadResult {
    private String file_no;

    public String getFile_no() {
        return file_no;
    }
}
