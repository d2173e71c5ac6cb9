/*
 * Static helpers shared across screens: a blocking loading dialog, toasts, ad display, network
 * checks, file naming, date and size formatting, stream reading and zip extraction.
 * findFilesByExtension and collectCorruptFiles walk a directory tree the same way and split
 * matching files by whether a PdfReader can be built from them, appending to a caller-supplied
 * list. readStream also reads the replies in PostJsonTask.
 */
package com.rennenor.securepdf.utility;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.rennenor.securepdf.R;
import com.rennenor.securepdf.database.SecureDatabaseHelper;
import com.lowagie.text.pdf.PdfReader;
import com.google.android.gms.ads.AdView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtils {
    /**
     * Builds a non-cancelable dialog from R.layout.loading_custom_dialog with the message in
     * txt_msg and shows it; the caller must dismiss it, for example with dismissDialog. If
     * building or showing fails, an empty Dialog that was never shown is returned, so the result
     * is never null.
     */
    public static Dialog showLoadingDialog(final Activity activity, String message) {
        try {
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.loading_custom_dialog);
            TextView text = dialog.findViewById(R.id.txt_msg);
            text.setText(message);
            try {
                // This block runs only when isAdsRemoved returns true, which is also its result
                // when nothing was stored; any failure here, including Prefs not yet initialized,
                // is logged and the dialog still shows.
                if (Prefs.isAdsRemoved()) {
                    final AdView adView = dialog.findViewById(R.id.adView);
                    // The ad view starts hidden and is made visible from the listener's a()
                    // callback.
                    adView.setVisibility(View.GONE);
                    com.google.android.gms.ads.c adRequest = new com.google.android.gms.ads.c.a_2()
                            .a();
                    adView.setAdListener(new com.google.android.gms.ads.a_2() {
                        @Override
                        public void a() {
                            super.a();
                            adView.setVisibility(View.VISIBLE);
                        }
                    });
                    adView.a(adRequest);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            dialog.show();
            return dialog;
        } catch (Exception ex) {
            return new Dialog(activity);
        }

    }


    public static File uniqueFile(SecureDatabaseHelper dbHelper,String filePath) {

        File myFile = new File(filePath);
        if (!new File(myFile.getParent()).exists()) {
            new File(myFile.getParent()).mkdirs();
        }

        int fileNumber = 1;
        String parent = myFile.getParent() + "/";
        String originalName = getFileNameWithoutExtension(myFile);
        String fileExtension = ")." +getFileExtension(myFile);

        // Example: for /docs/Report.PDF when that file exists, the first candidate is
        // /docs/Report(1).pdf; lowercasing applies to the added extension only, not to the
        // original name.
        while (myFile.exists()) {
            myFile = new File(parent + originalName + "(" + fileNumber + fileExtension.toLowerCase());
            fileNumber++;
        }

        // fileNumber carries on from the disk loop, so a name the database already counts moves on
        // to the next number instead of restarting at 1.
        while (dbHelper.countByPath(myFile.toString())>0) {
            myFile = new File(parent + originalName + "(" + fileNumber + fileExtension.toLowerCase());
            fileNumber++;
        }

        return myFile;
    }

    public static String generateUuid()
    {
        // A random type-4 UUID in its 36-character hyphenated form.
        return UUID.randomUUID().toString();
    }

    /**
     * Labels a file's modification time as "Today," or "Yesterday," followed by HH:mm (the pattern
     * adds its own leading space, giving two), or otherwise as dd,MMM yyyy HH:mm. Days are
     * compared as dd/MMM/yyyy strings in the default time zone and locale, so a time just after
     * midnight is already a new day.
     */
    @SuppressLint("SimpleDateFormat")
    public static String getFormattedDate(File file){
        String formattedDate="";
        SimpleDateFormat oldDateFormat=new SimpleDateFormat("dd,MMM yyyy HH:mm");
        SimpleDateFormat sdf1 = new SimpleDateFormat("dd/MMM/yyyy");

        // File.lastModified returns 0 for a missing file, which formats as the epoch in local
        // time.
        Date oldDate=new Date(file.lastModified());

        String currentDate=sdf1.format(new Date());

        Date dt1 = new Date();
        Calendar c = Calendar.getInstance();
        c.setTime(dt1);
        c.add(Calendar.DATE, -1);

        String yesterday=sdf1.format(c.getTime());
        String oldDateString=sdf1.format(oldDate);

        if(currentDate.equalsIgnoreCase(oldDateString))
        {
            formattedDate="Today, " +new SimpleDateFormat(" HH:mm").format(oldDate);
        }else if(yesterday.equalsIgnoreCase(oldDateString))
        {
            formattedDate="Yesterday, " +new SimpleDateFormat(" HH:mm").format(oldDate);
        }else
        {
            formattedDate=oldDateFormat.format(oldDate);
        }

        return formattedDate;
    }


    /**
     * Reads the whole stream as text with the default charset, ending every line with a newline,
     * so \r\n becomes \n and a last line without one gains it. On an IOException the text read so
     * far is returned; the stream is closed in every case.
     */
    public static String readStream(InputStream inputStream)
    {
        BufferedReader reader=new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder builder=new StringBuilder();

        String current=null;
        try
        {
            while ((current=reader.readLine())!=null)
            {

                builder.append(current);
                builder.append('\n');
            }
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }
        finally {
            try {
                inputStream.close();
            }catch (IOException ex)
            {
                ex.printStackTrace();
            }
        }
        return builder.toString();
    }

    public static void showAdIfNeeded(Activity activity,int action)
    {
        Random random=new Random();
            // action 1 always shows the ad, otherwise a coin flip decides
            int ad=action != 1 ? random.nextInt(2) : action;
            if(ad==1)
            {
                AdManager adManager=AdManager.getInstance();
                com.google.android.gms.ads.doubleclick.e interstitialAd=adManager.getInterstitialAd();
                // With no object yet, this call only builds it through initAds; b() is reached
                // only on a later call and only while a() returns true.
                if(interstitialAd!=null) {
                    if (interstitialAd.a()) {
                        interstitialAd.b();
                    }
                }else
                {
                    adManager.initAds(activity);
                }
            }
    }

    public static void dismissDialog(Dialog dialog)
    {
        // Checking isShowing first makes a second call, or a call on a never-shown dialog, do
        // nothing.
        if(dialog.isShowing())
            dialog.dismiss();
    }

    public static void showToast(Context context,String message)
    {
        try {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            assert wm != null;
            Display display = wm.getDefaultDisplay();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getMetrics(displayMetrics);
            // A fifth of the screen height above the bottom edge, e.g. 384 px on a 1920 px tall
            // display; any failure is logged and no toast appears.
            int distanceFromBottom = displayMetrics.heightPixels/5;
            Toast toast=Toast.makeText(context, message, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.BOTTOM, 0, distanceFromBottom);
            toast.show();

        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }


    // Given a directory, find all of its descendant non-empty files
    // with the given extension that open without error
    public static void findFilesByExtension(String rootDirectory, ArrayList<File> matches,String fileExtension) {
        // Append all findings to the given ArrayList

        // Try to open directory
        File rootDir = new File(rootDirectory);
        // listFiles returns null for a path that isn't a readable directory, which ends this
        // branch quietly.
        File[] files = rootDir.listFiles();
        if (files == null)
            return;

        for (File f : files) {
            String ext=getFileExtension(f);
            // fileExtension is matched case-insensitively and without a dot, so "pdf" matches
            // a.PDF; directories fail isFile and fall to the recursive branch.
            if (f.length() > 0 && f.isFile() && ext.equalsIgnoreCase(fileExtension)) {
                try {
                    // The instance is discarded: a file matches only if constructing a PdfReader
                    // does not throw IOException. Any other exception escapes the whole scan.
                    new PdfReader(f.getAbsolutePath());
                    matches.add(f);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            } else if (f.isDirectory()) {
                findFilesByExtension(f.getAbsolutePath(), matches,fileExtension);
            }
        }
    }
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        assert connectivityManager != null;
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    /**
     * Extracts zip into destinationDir, deletes zip, then renames the first entry listed in
     * destinationDir to outputFile. A missing zip throws FileNotFoundException. Later errors
     * return false; the zip is closed either way.
     */
    public static boolean unzipInto(File zip, File destinationDir,File outputFile) throws IOException {


        ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(zip)));
        try {

            byte[] buffer = new byte[8192];
            int read;
            ZipEntry ze;
            while ((ze = zis.getNextEntry()) != null) {
                // Example: with destinationDir /out, an entry ../x resolves to /x and is rejected;
                // the appended separator also stops /out2/a from passing as inside /out.
                File file = new File(destinationDir, ze.getName());
                // reject entries that would be written outside the destination directory
                if (!file.getCanonicalPath().startsWith(destinationDir.getCanonicalPath() + File.separator))
                    throw new FileNotFoundException("Entry outside target directory: " + ze.getName());
                // Directory entries create themselves and file entries their parent, since a file
                // entry may arrive without a separate directory entry first.
                File dir = ze.isDirectory() ? file : file.getParentFile();
                if (!dir.isDirectory() && !dir.mkdirs())
                    throw new FileNotFoundException("Failed to ensure directory: " +
                            dir.getAbsolutePath());
                if (ze.isDirectory()) continue;
                FileOutputStream fout = new FileOutputStream(file);
                try {
                    while ((read = zis.read(buffer)) != -1)
                        fout.write(buffer, 0, read);
                } finally {
                    fout.close();
                }
            }
            zis.close();
            zip.delete();
            // File.listFiles gives no guaranteed order, so "first" is whatever the platform lists
            // first; if nothing is listed, the index throws and the method returns false.
            destinationDir.listFiles()[0].renameTo(outputFile);
            return true;
        }catch (Exception ex)
        {
            ex.printStackTrace();
            return  false;
        } finally {
            zis.close();
        }

    }


    public static String getFileExtension(File file)
    {
        String name=file.getName();
        String extension="";
        // What follows the last dot, so archive.tar.gz gives gz; a name with no dot, or whose last
        // dot is its first character like .nomedia, gives an empty string.
        if (name.lastIndexOf(".") != -1 && name.lastIndexOf(".") != 0)
            extension = name.substring(name.lastIndexOf(".")+1);

        return extension;
    }

    // Collect non-empty files with the given extension that fail to open
    public static void collectCorruptFiles(String rootDirectory, ArrayList<File> matches, String fileExtension) {
        // Append all findings to the given ArrayList

        // Try to open directory
        File rootDir = new File(rootDirectory);
        File[] files = rootDir.listFiles();
        if (files == null)
            return;

        // Same traversal and matching as findFilesByExtension; empty files land in neither list.
        for (File f : files) {
            String ext=getFileExtension(f);
            if (f.length() > 0 && f.isFile() && ext.equalsIgnoreCase(fileExtension)) {
                try {
                    // The opposite of findFilesByExtension: a file is added only when constructing
                    // a PdfReader throws IOException.
                    new PdfReader(f.getAbsolutePath());
                } catch (IOException ex) {
                    matches.add(f);
                }
            } else if (f.isDirectory()) {
                collectCorruptFiles(f.getAbsolutePath(), matches,fileExtension);
            }
        }
    }


    public static String getFileNameWithoutExtension(File file)
    {
        String name=file.getName();
        // Cuts at the last dot, so report.v2.pdf gives report.v2; without a dot the whole name is
        // returned.
        if(name.contains("."))
            name=name.substring(0,name.lastIndexOf("."));

        return name;
    }

    public static String formatFileSize(File file)
    {
         DecimalFormat formatter=new DecimalFormat("#.##");
         // Directories and missing paths throw IllegalArgumentException rather than returning a
         // size.
         if(!file.isFile())
            throw  new IllegalArgumentException("Expected a file");
        else
        {
            double sizeBytes=file.length();
            // Thresholds are strictly greater, so exactly 1024 bytes prints 1024Bytes and 1048576
            // prints 1024KB; #.## keeps up to two decimals, so 1536 gives 1.5KB.
            if(sizeBytes>1024*1024)
            {
                return formatter.format((sizeBytes/(1024*1024)))+"MB";
            }else if(sizeBytes>1024)
            {
                return formatter.format(sizeBytes/1024)+"KB";
            }
            else
                return formatter.format(sizeBytes)+"Bytes";
        }

    }



}
