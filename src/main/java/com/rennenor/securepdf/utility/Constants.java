/*
 * Shared storage paths, service base URLs and endpoint suffixes. The three folder paths are
 * computed once when the class loads, from the external storage directory at that moment.
 */
package com.rennenor.securepdf.utility;

import android.os.Environment;

import java.util.ArrayList;

public class Constants {

    public final static String externalStorageRoot = Environment.getExternalStorageDirectory().toString();
    public final static String appFolder = Environment.getExternalStorageDirectory().toString() + "/SecurePDF/";
    public final static String hiddenImageFolder = Environment.getExternalStorageDirectory().toString() + "/.img_secure/";

    public static String adDownloadKey ="ad_download";
    public static ArrayList<Object> pendingTasks=new ArrayList<>();

    public static String getPdfProtectBaseUrl()
    {
        // Setting the securepdf.protectBaseUrl system property overrides the default;
        // getHiPdfBaseUrl reads securepdf.unlockBaseUrl the same way.
        return System.getProperty("securepdf.protectBaseUrl", "https://www.pdf-service.example/");
    }

    public static String getHiPdfBaseUrl()
    {
        return System.getProperty("securepdf.unlockBaseUrl", "https://www.hipdf.com/middle/");
    }

    public static String privacyPolicyPage="PrivacyPolicy";

    /**
     * Relative paths; entries ending in ? or = expect query parameters or an id appended after
     * them.
     */
    public static String uploadEndpoint="Home/Upload";
    public static String startConvertEndpoint="Home/StartConvert?";
    public static String downloadLinkEndpoint="Home/GetDownloadLink?";

    public static String fileUploadEndpoint="file/upload";
    public static String documentInfoEndpoint ="document/info?file_id=";
    public static String documentDownloadEndpoint="document/download-doc?task_id=";


}
