/*
 * Lists plain Files newest first, always with the lock icon, and turns a tap into a password
 * prompt. The constructor sorts the caller's list in place and registers the adapter in
 * FileListAdapter's single static listener slot, so the adapter constructed last receives those
 * events. getView binds rows through a ViewHolder, labels the modified time as Today, Yesterday or
 * a full date, and lets a tap through only when the network is available and the file still
 * exists. On OK with a non-empty password, a DocumentInfo with page count 2 goes to the static
 * Saver, then 1 goes to the static ResultListener. Unlike LocalFileListAdapter, the Activity stays
 * open.
 */
package com.rennenor.securepdf.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennenor.securepdf.R;
import com.rennenor.securepdf.model.DocumentInfo;
import com.rennenor.securepdf.database.SecureDatabaseHelper;
import com.rennenor.securepdf.utility.Constants;
import com.rennenor.securepdf.utility.FileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * Adapter for showing a list of files, newest first
 */
public class LockedFileListAdapter extends BaseAdapter implements FileListAdapter.FileListener {

    /**
     * Used for dialogs, toasts, inflation and resources; never finished by this adapter.
     */
    private final Activity activity;
    /**
     * The same list object the constructor sorted, so removals in the click handler also change
     * the caller's list.
     */
    private ArrayList<File> files;
    private static ResultListener listener;
    private static Saver saver;
    /**
     * Passed to FileUtils.uniqueFile when the target path for a save is chosen.
     */
    private SecureDatabaseHelper database;

    /**
     * This sorts the caller's list in place, newest first, so the fragment's list is reordered
     * too. Example: files modified at 100 and 200 ms compare as 200 against 100, so the 200 file
     * comes first. It also becomes the single static FileListener of FileListAdapter.
     */
    public LockedFileListAdapter(Activity activity, ArrayList<File> files) {
        this.activity = activity;
        Collections.sort(files, new Comparator<File>() {
            public int compare(File f1, File f2) {
                return Long.valueOf(f2.lastModified()).compareTo(f1.lastModified());
            }
        });
        this.files = files;
        FileListAdapter.setFileListener(this);
        database = new SecureDatabaseHelper(activity);
    }

    /**
     * Receives 1 after each save from this adapter.
     */
    public interface ResultListener {
        void onResult(int result);
    }

    /**
     * This is static, so one listener serves every instance and the last call wins. It must be set
     * before OK is pressed, or onClick fails.
     */
    public static void setListener(ResultListener l) {
        listener = l;
    }

    public interface Saver {
        void save(DocumentInfo saveDocument);
    }

    /**
     * The saver is static and shared in the same way, and must also be set before OK is pressed.
     */
    public static void setSaver(Saver s) {
        saver = s;
    }


    /**
     * Dialog for input password
     */
    private void showPasswordDialog(final String path) {
        // Built afresh on each tap, with a new EditText, so no password text survives between
        // dialogs.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Input password");

        final EditText passBox = new EditText(activity);
        passBox.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passBox.setTransformationMethod(PasswordTransformationMethod.getInstance());

        builder.setView(passBox);
        builder.setPositiveButton(activity.getResources().getString(R.string.okay), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String password = passBox.getText().toString();

                // An empty password only shows a toast. The AlertDialog button still closes the
                // dialog, so the user has to tap the row again.
                if (!password.equalsIgnoreCase("")) {
                    DocumentInfo saveDocument = new DocumentInfo();
                    // The source path is the File's toString, which is the path the File was
                    // created with.
                    saveDocument.setFilePath(path);
                    saveDocument.setDownloadUrl("1");
                    // This adapter always records 2 here, whereas LocalFileListAdapter passes the
                    // file's size value.
                    saveDocument.setPageCount(2);
                    // The password is stored through setFileName.
                    saveDocument.setFileName(password);
                    String stringPath = FileUtils.getFileNameWithoutExtension(new File(path));
                    // Example: for report.pdf, stringPath is report and uniqueFile receives
                    // Constants.appFolder + report.pdf.
                    saveDocument.setTaskId(FileUtils.uniqueFile(database, Constants.appFolder + stringPath + ".pdf").toString());
                    // Save runs before onResult; with SecurityFragment as saver, the document is
                    // already inserted when the listener is called.
                    saver.save(saveDocument);
                    listener.onResult(1);
                } else {
                    FileUtils.showToast(activity, "Please Input Password  !!!");
                }
            }
        });
        // Cancel only dismisses; no DocumentInfo is built and neither static callback runs.
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        passBox.requestFocus();
        builder.show();
    }


    @Override
    public int getCount() {
        // Reads the shared list each time, so the count reflects removals at once.
        return files.size();
    }

    @Override
    public Object getItem(int i) {
        // The boxed position is returned rather than the File.
        return i;
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, so ids are not stable across removals.
        return i;
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // First use inflates the row and stores its ViewHolder as the tag; recycled rows take the
        // holder back from the tag.
        if (convertView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(activity);
            convertView = layoutInflater.inflate(R.layout.row_single_file, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.name.setText(files.get(position).getName());
        holder.name.setSelected(true);
        // The size text is formatted from the File on disk.
        holder.size.setText(FileUtils.formatFileSize(files.get(position)));
        // Every row shows the lock icon; no per-file state is read for it.
        holder.icon.setImageResource(R.drawable.pdf_lock);


        // The day strings are compared, so time of day is ignored. Example: a file changed today
        // at 14:05 shows "Today,  14:05" with two spaces, from the leading space in the pattern.
        // Older days use "dd,MMM yyyy HH:mm".
        SimpleDateFormat formatter = new SimpleDateFormat("dd,MMM yyyy HH:mm");
        SimpleDateFormat formatter1 = new SimpleDateFormat("dd/MMM/yyyy");
        // For a file that no longer exists, lastModified returns 0, so the label shows the epoch
        // date until a tap removes the row.
        Date date = new Date(files.get(position).lastModified());
        String formatDate = formatter1.format(new Date());
        Date currentDate = new Date();

        Calendar cal = Calendar.getInstance();
        cal.setTime(currentDate);

        // Calendar handles month and year boundaries when stepping back one day.
        cal.add(Calendar.DATE, -1);
        Date yesterdayDate = cal.getTime();
        String postCreatedYesterdayDatetime = formatter1.format(yesterdayDate);
        // Both day strings use dd/MMM/yyyy, so equal strings mean the same calendar day in the
        // default time zone.
        String filePostCreatedDatetime = formatter1.format(date);

        String modifyDate;
        // Today is tested before yesterday, so exactly one branch applies.
        if (formatDate.equalsIgnoreCase(filePostCreatedDatetime)) {
            modifyDate = "Today, " + new SimpleDateFormat(" HH:mm").format(date);
        } else if (postCreatedYesterdayDatetime.equalsIgnoreCase(filePostCreatedDatetime)) {
            modifyDate = "Yesterday, " + new SimpleDateFormat(" HH:mm").format(date);
        } else {
            modifyDate = formatter.format(date);
        }
        holder.modified.setText(modifyDate);
        // A listener is created on each bind, so a recycled row always captures its current
        // position.
        holder.row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Offline, a tap only shows a toast and no dialog opens.
                if (FileUtils.isNetworkAvailable(activity)) {
                    // Existence is checked when tapped, not when bound.
                    if (files.get(position).exists()) {
                        showPasswordDialog(files.get(position).toString());
                    } else {
                        // A file deleted since the scan is dropped from the shared list and the
                        // list is redrawn instead of opening the dialog.
                        files.remove(files.get(position));
                        // Redrawing makes the list call getCount and getView again, so positions
                        // match the shortened list.
                        notifyDataSetChanged();
                    }
                } else {
                    FileUtils.showToast(activity, activity.getString(R.string.no_internet));
                }
            }
        });

        return convertView;
    }

    private class ViewHolder {
        ImageView icon;
        TextView name;
        TextView size;
        TextView modified;
        RelativeLayout row;

        ViewHolder(View v) {
            icon = (ImageView) v.findViewById(R.id.file_icon);
            name = (TextView) v.findViewById(R.id.filename);
            size = (TextView) v.findViewById(R.id.filesize);
            modified = (TextView) v.findViewById(R.id.modified);
            row = (RelativeLayout) v.findViewById(R.id.row_file_rl);
        }
    }
}
