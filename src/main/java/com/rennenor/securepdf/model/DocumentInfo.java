/*
 * Mutable record of a document's name, task id, download URL, local path, status, page count,
 * progress and size, filled in through setters and read back through getters. No setter validates
 * or converts its argument, and fields left unset read as null or 0.
 */
package com.rennenor.securepdf.model;

public class DocumentInfo {
    private String fileName;
    private String taskId;
    private String downloadUrl;
    private String filePath;
    private int status;
    private int pageCount;
    /**
     * Stored exactly as given; no range such as 0 to 100 is enforced here.
     */
    private int progress;
    private int fileSize;

    public int getStatus() {
        return status;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public void setFileName(String fileName)
    {
        this.fileName=fileName;
    }


    public String getFileName() {
        return fileName;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setTaskId(String taskId)
    {
        this.taskId=taskId;
    }


    public int getFileSize() {
        return fileSize;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public int getProgress() {
        return progress;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
