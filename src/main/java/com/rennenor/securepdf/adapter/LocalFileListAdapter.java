/*
 * Shows LocalFile entries as list rows with name, size, a lock or unlock icon and a last-modified
 * label, and turns a tap on a row into a password prompt. getView binds each row through a
 * ViewHolder and attaches a click handler. That handler checks the network and whether the file
 * still exists, then calls showPasswordDialog. On OK with a non-empty password, the dialog fills a
 * DocumentInfo and hands it to the static Saver, reports 0 to the static ResultListener, and
 * finishes the host Activity. Both statics are shared by every instance, so whichever was set last
 * serves all adapters.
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
import com.rennenor.securepdf.model.LocalFile;
import com.rennenor.securepdf.database.SecureDatabaseHelper;
import com.rennenor.securepdf.utility.Constants;
import com.rennenor.securepdf.utility.FileUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Adapter for showing a list of local files
 */
public class LocalFileListAdapter extends BaseAdapter {

    /**
     * Used for inflating rows, building dialogs, showing toasts, reading resources and finishing
     * the screen after a save.
     */
    private Activity activity;
    /**
     * This is the caller's own list reference, so removing a vanished file in the click handler
     * also shrinks the caller's list.
     */
    private ArrayList<LocalFile> files;
    /**
     * A helper per adapter instance, built from the Activity and passed to FileUtils.uniqueFile
     * when the target path is chosen.
     */
    private SecureDatabaseHelper database;
    private static ResultListener listener;
    private static Saver saver;

    public LocalFileListAdapter(Activity activity, ArrayList<LocalFile> files) {
        this.activity = activity;
        this.files = files;
        database = new SecureDatabaseHelper(activity);
    }

    /**
     * Receives the result code after a document has been handed to the saver; this adapter always
     * passes 0.
     */
    public interface ResultListener {
        void onResult(int result);
    }

    /**
     * This is static, so the last listener set serves every instance; it must be set before OK is
     * pressed.
     */
    public static void setListener(ResultListener l) {
        listener = l;
    }

    /**
     * Receives the DocumentInfo built from the tapped file and the typed password.
     */
    public interface Saver {
        void save(DocumentInfo saveDocument);
    }

    /**
     * The saver is static as well, and SecurityFragment registers itself here.
     */
    public static void setSaver(Saver s) {
        saver = s;
    }

    /**
     * Dialog for input password
     */
    private void showPasswordDialog(final LocalFile localFile) {
        // A new builder and EditText are made on every tap, so text typed in one dialog never
        // carries over into the next.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Input password");

        final EditText passBox = new EditText(activity);
        // The class and variation flags together request a password keyboard, and the
        // transformation method below masks the typed characters.
        passBox.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passBox.setTransformationMethod(PasswordTransformationMethod.getInstance());

        builder.setView(passBox);
        passBox.requestFocus();
        builder.setPositiveButton(activity.getResources().getString(R.string.okay), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String password = passBox.getText().toString();

                // An empty password only shows a toast, but the dialog still closes, so the row
                // must be tapped again.
                if (!password.equalsIgnoreCase("")) {
                    DocumentInfo saveDocument = new DocumentInfo();
                    saveDocument.setFilePath(localFile.getFile().toString());
                    saveDocument.setDownloadUrl("1");
                    // The LocalFile size value is stored as the page count. getView treats the
                    // value 1 as unlocked.
                    saveDocument.setPageCount(localFile.getSize());
                    // The password travels in the fileName field of DocumentInfo.
                    saveDocument.setFileName(password);
                    // Only the base name of the source file is kept; its folder is dropped because
                    // the target is rebuilt under Constants.appFolder.
                    String stringPath = FileUtils.getFileNameWithoutExtension(localFile.getFile());
                    // Example: for report.pdf, uniqueFile receives Constants.appFolder +
                    // report.pdf.
                    saveDocument.setTaskId(FileUtils.uniqueFile(database, Constants.appFolder + stringPath + ".pdf").toString());
                    saver.save(saveDocument);
                    // This adapter reports 0 here, while LockedFileListAdapter reports 1.
                    listener.onResult(0);
                    // The activity is finished last, after the save and result callbacks have run.
                    activity.finish();
                } else {
                    FileUtils.showToast(activity, "Please Input Password  !!!");
                }
            }
        });
        // Cancel only dismisses the dialog; nothing is saved and neither static callback fires.
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }


    @Override
    public int getCount() {
        // The count follows the shared list directly, so it drops as soon as the click handler
        // removes a file.
        return files.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the boxed position, not the LocalFile, so callers must index the list
        // themselves.
        return i;
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids shift when an earlier row is removed.
        return i;
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A new row is inflated and its ViewHolder stored as the view tag; recycled rows reuse
        // that tag and skip the findViewById lookups.
        if (convertView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(activity);
            convertView = layoutInflater.inflate(R.layout.row_single_file, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.name.setText(files.get(position).getFile().getName());
        holder.name.setSelected(true);
        // The size text is read from the File on disk, not from the LocalFile size value that
        // picks the icon.
        holder.size.setText(FileUtils.formatFileSize(files.get(position).getFile()));
        // Only a size value of exactly 1 picks the unlock icon; any other value, including 0,
        // shows the lock icon.
        if (files.get(position).getSize() == 1) {
            holder.icon.setImageResource(R.drawable.pdf_unlock);
        } else {
            holder.icon.setImageResource(R.drawable.pdf_lock);
        }

        // Day strings decide the label. A file changed today at 09:30 shows "Today,  09:30" with
        // two spaces, yesterday's shows "Yesterday, ...", and anything older uses the full
        // pattern.
        SimpleDateFormat formatter = new SimpleDateFormat("dd,MMM yyyy HH:mm");
        SimpleDateFormat formatter1 = new SimpleDateFormat("dd/MMM/yyyy");
        // File.lastModified returns 0 for a file that no longer exists, so such a row shows the
        // epoch date until it is tapped.
        Date date = new Date(files.get(position).getFile().lastModified());
        // Today's day string is formatted in the default locale and time zone, the same ones used
        // for the file's date.
        String formatDate = formatter1.format(new Date());
        Date currentDate = new Date();

        Calendar cal = Calendar.getInstance();
        cal.setTime(currentDate);
        // Stepping back one calendar day also works across month and year boundaries.
        cal.add(Calendar.DATE, -1);
        Date yesterdayDate = cal.getTime();
        String postCreatedYesterdayDatetime = formatter1.format(yesterdayDate);
        String filePostCreatedDatetime = formatter1.format(date);
        String modifyDate;
        // Both strings use dd/MMM/yyyy, so they are equal only for the same calendar day; today is
        // tested first, so a file never gets both labels.
        if (formatDate.equalsIgnoreCase(filePostCreatedDatetime)) {
            modifyDate = "Today, " + new SimpleDateFormat(" HH:mm").format(date);
        } else if (postCreatedYesterdayDatetime.equalsIgnoreCase(filePostCreatedDatetime)) {
            modifyDate = "Yesterday, " + new SimpleDateFormat(" HH:mm").format(date);
        } else {
            modifyDate = formatter.format(date);
        }
        holder.modified.setText(modifyDate);
        // A new listener is attached on every bind, so a recycled row acts on its current position
        // rather than the one it was first built for.
        holder.row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a network, a tap only shows a toast.
                if (FileUtils.isNetworkAvailable(activity)) {
                    // Existence is checked at tap time, so a file deleted after the list was drawn
                    // is caught here.
                    if (files.get(position).getFile().exists()) {
                        showPasswordDialog(files.get(position));
                    } else {
                        // A vanished file is removed by object, not by index, and the list is
                        // redrawn so positions match the list again.
                        files.remove(files.get(position));
                        // notifyDataSetChanged makes the list call getCount and getView again with
                        // the shortened list.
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
