/*
 * Lists Files newest first with the unlock icon and turns a tap on a row into a password prompt.
 * getView binds rows through ViewHolder, and the row's click handler checks the network and
 * whether the file exists before calling showPasswordDialog. The dialog's OK button is a
 * PasswordClickListener holding the EditText and source path. On a non-empty password it builds a
 * DocumentInfo with page count 1, hands it to the static SaveListener and then calls the static
 * ChangeListener with 1. The constructor sorts the caller's list with LastModifiedComparator and
 * takes FileListAdapter's static listener slot.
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
 * Lists files newest first. Tapping a row asks for a password, then passes a DocumentInfo to the
 * static saver.
 */
@SuppressLint({"SimpleDateFormat"})
public class UnlockedFileListAdapter extends BaseAdapter implements FileListAdapter.FileListener {
    // Static, so shared by every instance. Both must be set before a dialog's OK is pressed, or
    // onClick throws NullPointerException.
    private static ChangeListener changeListener;
    private static SaveListener saver;
    // Used for inflation, dialogs, toasts and resources; the inner listeners reach it through the
    // outer instance.
    private final Activity activity;
    // The caller's list, sorted in place by the constructor and shrunk by the click handler when a
    // file has vanished.
    private ArrayList<File> files;
    // Handed to FileUtils.uniqueFile when the save target is chosen.
    private SecureDatabaseHelper database;

    // Receives 1 after each save from this adapter.
    public interface ChangeListener {
        void onChanged(int i);
    }

    // Receives the DocumentInfo built from the source path and the typed password.
    public interface SaveListener {
        void save(DocumentInfo documentInfo);
    }

    // Declared static because it touches no adapter state; it only dismisses the dialog, so no
    // save or change callback runs.
    static class CancelClickListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
        }
    }

    // An inner, non-static class, so it can reach activity, database and the outer class's static
    // saver and listener.
    class PasswordClickListener implements DialogInterface.OnClickListener {
        /**
         * Holds the EditText itself, not its text, so the password is read when OK is pressed
         * rather than when the dialog is built.
         */
        final EditText input;
        final String pathFrom;

        PasswordClickListener(EditText editText, String pathFrom) {
            this.input = editText;
            this.pathFrom = pathFrom;
        }

        public void onClick(DialogInterface dialog, int which) {
            String password = this.input.getText().toString();
            // Only an exactly empty string is rejected; whitespace-only passwords pass. The dialog
            // still closes after the toast.
            if (password.equalsIgnoreCase("")) {
                FileUtils.showToast(activity, "Please Input Password  !!!");
                return;
            }

            // These fields carry other data, matching SecureDatabaseHelper.insert:
            // filePath→pathFrom, taskId→pathTo, downloadUrl→status1, fileName→pwd1 (the password),
            // pageCount→operation.
            DocumentInfo documentInfo = new DocumentInfo();
            documentInfo.setFilePath(this.pathFrom);
            documentInfo.setDownloadUrl("1");
            // The page count is always 1 here, where LockedFileListAdapter records 2.
            documentInfo.setPageCount(1);
            documentInfo.setFileName(password);
            String pathto = FileUtils.getFileNameWithoutExtension(new File(this.pathFrom));
            // The target is appFolder plus the source's base name plus ".pdf", passed through
            // FileUtils.uniqueFile with the database.
            documentInfo.setTaskId(FileUtils.uniqueFile(database, Constants.appFolder + pathto + ".pdf").toString());
            // save is called before onChanged, so the change callback follows the handoff of the
            // document.
            saver.save(documentInfo);
            changeListener.onChanged(1);
        }
    }

    private class ViewHolder {
        ImageView icon;
        TextView name;
        TextView size;
        RelativeLayout row;
        TextView modified;

        ViewHolder(View view) {
            this.icon = (ImageView) view.findViewById(R.id.file_icon);
            this.name = (TextView) view.findViewById(R.id.filename);
            this.size = (TextView) view.findViewById(R.id.filesize);
            this.modified = (TextView) view.findViewById(R.id.modified);
            this.row = (RelativeLayout) view.findViewById(R.id.row_file_rl);
        }
    }

    /** Sorts files newest first. */
    class LastModifiedComparator implements Comparator<File> {
        /**
         * Arguments are reversed so larger timestamps sort first. Long.compareTo avoids the
         * overflow a subtraction cast to int could give.
         */
        public int compareByLastModified(File f1, File f2) {
            // Example: f1 modified at 300 and f2 at 100 gives 100 compared with 300, which is -1,
            // so f1 sorts first.
            return Long.valueOf(f2.lastModified()).compareTo(f1.lastModified());
        }

        /**
         * compare only delegates, so the sort order is defined entirely by compareByLastModified.
         */
        public int compare(File o1, File o2) {
            return compareByLastModified(o1, o2);
        }
    }

    // Static, so the last call wins for every instance.
    public static void setChangeListener(ChangeListener listener) {
        changeListener = listener;
    }

    // Static as well; setting it again replaces the saver for all adapters.
    public static void setSaver(SaveListener listener) {
        saver = listener;
    }

    // The list must be mutable, since it is sorted in place here and rows are later removed from
    // it.
    public UnlockedFileListAdapter(Activity activity, ArrayList<File> files) {
        this.activity = activity;
        // Sorts the caller's list in place and keeps that same list, so the caller sees the
        // reordering and any later removals.
        Collections.sort(files, new LastModifiedComparator());
        this.files = files;
        // Registers on a static slot, so the most recently constructed adapter receives
        // FileListAdapter events.
        FileListAdapter.setFileListener(this);
        this.database = new SecureDatabaseHelper(activity);
    }

    private void showPasswordDialog(final String pathFrom) {
        // A new builder, EditText and listener pair is made per tap, so each dialog is bound to
        // the path that was tapped.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.activity);
        alertDialogBuilder.setTitle("Input password");
        final EditText passwordInput = new EditText(this.activity);
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        alertDialogBuilder.setView(passwordInput);
        passwordInput.requestFocus();
        // The source path is given to the listener here, since the listener holds no reference to
        // the row that was tapped.
        alertDialogBuilder.setPositiveButton(this.activity.getResources().getString(R.string.okay), new PasswordClickListener(passwordInput, pathFrom));
        alertDialogBuilder.setNegativeButton("Cancel", new CancelClickListener());
        passwordInput.requestFocus();
        alertDialogBuilder.show();
    }

    public int getCount() {
        // Reads the live list, so a removal is reflected at once.
        return this.files.size();
    }

    // Returns the boxed position, not the File; callers must index files themselves.
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        // The position is the id, so ids shift after a removal.
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // First use inflates the row and stores its ViewHolder as the tag; recycled rows reuse the
        // holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.activity).inflate(R.layout.row_single_file, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.name.setText(this.files.get(position).getName());
        holder.name.setSelected(true);
        holder.size.setText(FileUtils.formatFileSize(this.files.get(position)));
        // Every row shows the unlock icon; no per-file state is read.
        holder.icon.setImageResource(R.drawable.pdf_unlock);

        SimpleDateFormat sdf = new SimpleDateFormat("dd,MMM yyyy HH:mm");
        SimpleDateFormat sdf1 = new SimpleDateFormat("dd/MMM/yyyy");
        // File.lastModified returns 0 for a missing file, so such a row shows the epoch date until
        // it is tapped.
        Date date = new Date(this.files.get(position).lastModified());
        String modified = "";
        // "Today" means the same calendar day in the default time zone, found by comparing
        // formatted day strings. The " HH:mm" pattern's leading space yields two spaces after the
        // comma.
        if (sdf1.format(new Date()).equalsIgnoreCase(sdf1.format(date))) {
            modified = "Today, " + new SimpleDateFormat(" HH:mm").format(date);
        } else {
            // The yesterday calendar is only built when the file is not from today.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            // Subtracting a day rolls month and year correctly, so on the 1st, "yesterday" is the
            // previous month's last day.
            calendar.add(Calendar.DATE, -1);
            if (sdf1.format(calendar.getTime()).equalsIgnoreCase(sdf1.format(date))) {
                modified = "Yesterday, " + new SimpleDateFormat(" HH:mm").format(date);
            } else {
                modified = sdf.format(date);
            }
        }
        holder.modified.setText(modified);

        // A new listener is attached on every bind, so a recycled row always uses its current
        // position.
        holder.row.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // No action is taken offline, not even the existence check.
                if (FileUtils.isNetworkAvailable(activity)) {

                    // Existence is checked at tap time, since files may be deleted after the list
                    // was drawn.
                    if (files.get(position).exists()) {
                        String pathFrom = files.get(position).toString();
                        showPasswordDialog(pathFrom);
                    } else {
                        // A file deleted since listing is dropped and the list refreshed instead
                        // of opening the dialog.
                        files.remove(files.get(position));
                        // notifyDataSetChanged makes the list call getCount and getView again
                        // against the shortened list.
                        notifyDataSetChanged();
                    }
                } else {
                    FileUtils.showToast(activity, activity.getString(R.string.no_internet));
                }
            }
        });
        return convertView;
    }
}
