/*
 * Read-only: the list and each FileBean's file string come only from the parsed reply, since there
 * are no setters.
 */
package com.sh.walking.response;

import java.util.List;

/**
 * The uploaded files, each with its path on the server.
 */
public class UploadFileResponse {

    private List<FileBean> files;

    public List<FileBean> getFiles() {
        return files;
    }

    public static class FileBean {

        private String file;

        public String getFile() {
            return file;
        }
    }
}
