/*
 * Lists the stored DocumentInfo records in a RecyclerView and runs each one through a protect or
 * unlock job on remote HTTP services. A status string kept in getDownloadUrl() decides both what a
 * row shows and what binding it does. Binding a queued row ("1") that has network and an existing
 * source file uploads that file and marks the row "2". The reply handlers then chain the next
 * requests (lock, start and link for protect; unlock, then decode through createDecodeHandler),
 * and most failures put the row back to "0". DownloadTask fetches each result into a Handler from
 * createDownloadHandler or createUnzipHandler, which reports progress as "3", and showRateDialog
 * finally stores "4". The loading dialog, jobId and the two Handler fields are shared by all jobs,
 * and every removal deletes the store record first, then the list entry, then calls the static
 * removalListener.
 */
package com.rennenor.securepdf.adapter;

import cz.msebera.android.httpclient.Header;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rennenor.securepdf.R;
import com.rennenor.securepdf.customview.CircularProgressBar;
import com.rennenor.securepdf.database.SecureDatabaseHelper;
import com.rennenor.securepdf.model.DocumentInfo;
import com.rennenor.securepdf.network.DownloadTask;
import com.rennenor.securepdf.network.PostJsonTask;
import com.rennenor.securepdf.utility.Constants;
import com.rennenor.securepdf.utility.FileUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The list files backs every row: row positions are its indexes. Reply handlers keep the
 * DocumentInfo they started with and find its row again each time with files.indexOf, not by a
 * saved position.
 */
public class FileListAdapter extends RecyclerView.Adapter {
    /**
     * Static, so one pair of listeners serves every adapter instance. removalListener is called on
     * each removal with no null check, so it has to be set before any row can be removed.
     */
    private static FileListener fileListener;
    private static RemovalListener removalListener;
    /**
     * Used as the Context for resources, dialogs, the database helper, FileProvider URIs and the
     * HTTP clients, and to start the viewer, share and store activities.
     */
    private final Activity activity;
    /**
     * Holds the records from fileStore.getAll() in their stored order; reload() replaces the list
     * object rather than refilling it.
     */
    private List<DocumentInfo> files;
    private SecureDatabaseHelper fileStore;
    /**
     * The loading dialog of the most recent job. Each job start shows a new one here, and reply
     * handlers dismiss whatever this field holds at the moment they end.
     */
    private Dialog progressDialog;
    /**
     * A fresh id is set for each protect job and handed to its lock handler, which passes it on to
     * the start and upload handlers, so a later job's id does not reach an earlier job's requests.
     */
    private String jobId = "";
    /**
     * Reassigned for each decode or download. DownloadTask and PostJsonTask receive the Handler
     * object itself, so a later reassignment does not redirect a task that was already built.
     */
    private Handler decodeHandler, downloadHandler;

    /**
     * Reads every record once here. Later store changes reach the list only through reload() or
     * through the paired store and list updates this class makes.
     */
    public FileListAdapter(Activity activity) {
        this.activity = activity;
        // Each adapter gets its own database helper; all status, path and password changes are
        // written through it.
        fileStore = new SecureDatabaseHelper(activity);
        files = fileStore.getAll();
    }

    public static void setFileListener(FileListener fileListener) {
        FileListAdapter.fileListener = fileListener;
    }

    public static void setRemovalListener(RemovalListener removalListener) {
        FileListAdapter.removalListener = removalListener;
    }

    /**
     * Re-reads all records into a new list and redraws every row, so statuses and paths are taken
     * from the store again.
     */
    public void reload() {
        files = fileStore.getAll();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    /**
     * Ids are the positions themselves, so an id moves when a row before it is removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates one converter_item row without attaching it to the parent. The view type is ignored
     * because every row uses the same layout.
     */
    public FileViewHolder newViewHolder(ViewGroup parent, int type) {
        View v = LayoutInflater.from(activity).inflate(R.layout.converter_item, parent, false);
        return new FileViewHolder(v);
    }

    /**
     * The cast holds because onCreateViewHolder creates only FileViewHolder instances.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        bindRow((FileViewHolder) holder, position);
    }

    /**
     * Sets a row's icon, name, status text and widgets from its DocumentInfo, and for a queued row
     * also starts the job, so binding has side effects beyond display. The click listeners are
     * attached anew on each bind and capture this position, which is why every removal also
     * rebinds the rows after it.
     */
    @SuppressLint("SetTextI18n")
    public void bindRow(FileViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // getTaskId() holds the result file path that the row shows, opens and renames.
        // getDownloadUrl() holds the status string, and getFilePath(), read below, holds the
        // source file that is uploaded.
        final DocumentInfo document = files.get(position);
        String path = document.getTaskId();
        String filestatus = document.getDownloadUrl();
        // A page count of 2 shows the unlock icon and any other value shows the lock icon. The job
        // below protects only on 1 and unlocks otherwise.
        if (files.get(position).getPageCount() == 2) {
            holder.fromImage.setImageResource(R.drawable.pdf_unlock);
        } else {
            holder.fromImage.setImageResource(R.drawable.pdf_lock);
        }

        // Only the last path part is shown, for example "Protect_a.pdf" for "/x/Protect_a.pdf".
        holder.filenameView.setText(new File(path).getName());

        // status: "0" failed, "1" queued, "2" uploading, "3" downloading, "4" done
        if (filestatus.equalsIgnoreCase("0")) {
            // A failed row offers only the retry icon. Both open areas stay disabled here, as they
            // are for every status but "4".
            holder.messageView.setText(activity.getResources().getString(R.string.retry_file));
            holder.messageView.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
            holder.retryIcon.setVisibility(View.VISIBLE);
            holder.downloadProgress.setVisibility(View.GONE);
            holder.uploadProgress.setVisibility(View.GONE);
            holder.infoIcon.setVisibility(View.GONE);
            holder.leftLayout.setEnabled(false);
            holder.filenameLayout.setEnabled(false);
        } else if (filestatus.equalsIgnoreCase("1")) {
            // Besides showing the upload ring, binding a queued row is what starts its network
            // job. Setting a row to "1" and notifying it is therefore how this class queues a job.
            holder.messageView.setText(activity.getResources().getString(R.string.securing_file));
            holder.messageView.setTextColor(activity.getResources().getColor(R.color.colorBlack));
            holder.retryIcon.setVisibility(View.GONE);
            holder.uploadProgress.setVisibility(View.VISIBLE);
            holder.downloadProgress.setVisibility(View.GONE);
            holder.infoIcon.setVisibility(View.GONE);
            holder.leftLayout.setEnabled(false);
            holder.filenameLayout.setEnabled(false);
            // Without network the row is failed and stored at once, and the retry icon has to
            // queue it again.
            if (FileUtils.isNetworkAvailable(activity)) {
                File startfile = new File(files.get(position).getFilePath());
                if (startfile.exists()) {
                    // Shown as uploading from here on, so binding the row again starts no second
                    // upload. A job bound while another runs closes that one's loading dialog,
                    // which the field below no longer holds.
                    document.setDownloadUrl("2");
                    if (progressDialog != null)
                        FileUtils.dismissDialog(progressDialog);
                    RequestParams params = new RequestParams();
                    // 1 = protect the file, otherwise unlock it
                    if (document.getPageCount() == 1) {
                        try {
                            // Kept in the shared field so that the reply handlers can close it
                            // when the job ends.
                            progressDialog = FileUtils.showLoadingDialog(activity, activity.getResources().getString(R.string.protecting_file));
                            jobId = FileUtils.generateUuid();
                            params.put("Id", jobId);
                            params.put("Index", "0");
                            params.put("file", startfile);
                            AsyncHttpClient client = new AsyncHttpClient();
                            // 1080000 ms, that is 18 minutes, is used for both the connect wait
                            // and each response wait.
                            client.setConnectTimeout(1080000);
                            client.setResponseTimeout(1080000);
                            // Protect flow: upload here. LockResponseHandler starts the conversion
                            // when the body is exactly "true". StartResponseHandler asks for the
                            // link on msg "Started". DownloadLinkResponseHandler downloads and
                            // unzips the result on msg "True". The lock password sent is
                            // document.getFileName().
                            client.post(activity, Constants.getPdfProtectBaseUrl() + Constants.uploadEndpoint, params, new
                                    LockResponseHandler(document, document.getFileName(), startfile.getName(), jobId));
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }

                    } else {
                        // Unlock flow: upload here. UnlockResponseHandler then checks the password
                        // and posts the decode request, and createDecodeHandler downloads the
                        // result.
                        progressDialog = FileUtils.showLoadingDialog(activity, activity.getResources().getString(R.string
                                .unlocking_file));
                        // The unlock upload sends only the file. The password, kept in
                        // getFileName(), travels inside UnlockResponseHandler and goes out with
                        // the later requests.
                        RequestParams params2 = new RequestParams();
                        try {
                            params2.put("file", startfile);
                            AsyncHttpClient client2 = new AsyncHttpClient();
                            client2.post(activity, Constants.getHiPdfBaseUrl() + Constants.fileUploadEndpoint, params2, new
                                    UnlockResponseHandler(document.getFileName(), document));
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // The source file is gone, so the record and the row are dropped instead of
                    // starting a job, once the list has finished laying out (it may not change
                    // while it binds). The store record is deleted first, then the list entry.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            // By the time this runs, the row may already have been removed on
                            // another path. In that case indexOf gives -1 and nothing is done.
                            int index = files.indexOf(document);
                            if (index < 0)
                                return;
                            // Records are deleted by getFileSize(), the id that every delete in
                            // this class passes to the store.
                            fileStore.deleteById(document.getFileSize());
                            files.remove(index);
                            notifyItemRemoved(index);
                            // Rows from index onward are rebound so that their listeners capture
                            // their new positions. Without this, a tap on a moved row would act on
                            // the entry that used to sit there.
                            notifyItemRangeChanged(index, files.size());
                            FileUtils.showToast(activity, activity.getString(R.string.file_not_found));
                            removalListener.onFileRemoved();
                        }
                    });
                }
            } else {
                // Same as the retry icon without network: the row is failed and stored, and a
                // toast is shown.
                markFailed(files.get(position));
                FileUtils.showToast(activity, activity.getString(R.string.no_internet));
            }
        } else if (filestatus.equalsIgnoreCase("2")) {
            holder.messageView.setText(activity.getResources().getString(R.string.uploading_file));
            holder.messageView.setTextColor(activity.getResources().getColor(R.color.colorBlack));
            holder.retryIcon.setVisibility(View.GONE);
            holder.uploadProgress.setVisibility(View.VISIBLE);
            // The upload ring's value comes from getStatus() on the record.
            holder.uploadProgress.setProgress(files.get(position).getStatus());
            holder.downloadProgress.setVisibility(View.GONE);
            holder.infoIcon.setVisibility(View.GONE);
            holder.leftLayout.setEnabled(false);
            holder.filenameLayout.setEnabled(false);
        } else if (filestatus.equalsIgnoreCase("3")) {
            // The text is set only when it differs, because a download rebinds this row for each
            // progress message.
            if (!holder.messageView.getText().toString().equalsIgnoreCase(activity.getResources().getString(R.string
                    .downloading_file)))
                holder.messageView.setText(activity.getResources().getString(R.string.downloading_file));

            holder.messageView.setTextColor(activity.getResources().getColor(R.color.colorBlack));
            holder.retryIcon.setVisibility(View.GONE);
            holder.uploadProgress.setVisibility(View.GONE);
            holder.downloadProgress.setVisibility(View.VISIBLE);
            holder.infoIcon.setVisibility(View.GONE);
            // getProgress() is the percent the download handlers store, from 0 to 100 as long as
            // current never exceeds total.
            holder.downloadProgress.setProgress(files.get(position).getProgress());
            holder.leftLayout.setEnabled(false);
            holder.filenameLayout.setEnabled(false);
        } else if (filestatus.equalsIgnoreCase("4")) {
            // The size shown is that of the result file at getTaskId(); a missing file is shown in
            // red instead. Only this status shows the info icon and enables both open areas.
            if (new File(path).exists()) {
                holder.messageView.setText(FileUtils.formatFileSize(new File(path)));
                holder.messageView.setTextColor(activity.getResources().getColor(R.color.colorBlack));
            } else {
                holder.messageView.setText("File does not exist");
                holder.messageView.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
            }
            holder.retryIcon.setVisibility(View.GONE);
            holder.uploadProgress.setVisibility(View.GONE);
            holder.downloadProgress.setVisibility(View.GONE);
            holder.infoIcon.setVisibility(View.VISIBLE);
            holder.leftLayout.setEnabled(true);
            holder.filenameLayout.setEnabled(true);
        }

        holder.retryIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry needs network. Without it the row is failed again, as in bindRow.
                if (FileUtils.isNetworkAvailable(activity)) {
                    File retryFile = new File(files.get(position).getFilePath());
                    if (retryFile.exists()) {
                        // An empty getFileName() means no password has been entered yet, so the
                        // user is asked first, and askPassword queues the row itself. Otherwise
                        // the row goes to "1", is stored and rebound, and that bind uploads again.
                        // For example, a failed row with password "abc" goes straight back to
                        // uploading.
                        if (files.get(position).getFileName().equalsIgnoreCase("")) {
                            askPassword(files.get(position));
                        } else {
                            files.get(position).setDownloadUrl("1");
                            fileStore.update(files.get(position));
                            notifyItemChanged(position);
                        }
                    } else {
                        // The source file is gone, so the record and the row are dropped as in
                        // bindRow, but at once, because a click does not arrive while the list is
                        // laying out.
                        fileStore.deleteById(files.get(position).getFileSize());
                        files.remove(position);
                        notifyItemRemoved(position);
                        notifyItemRangeChanged(position, files.size());
                        FileUtils.showToast(activity, activity.getString(R.string.file_not_found));
                        removalListener.onFileRemoved();
                    }
                } else {
                    markFailed(files.get(position));
                    FileUtils.showToast(activity, activity.getString(R.string.no_internet));
                }
            }
        });

        holder.infoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FileUtils.showAdIfNeeded(activity, 1);
                // The info menu works on the result file. If that file is gone, the row is removed
                // at the end of this listener instead of opening the menu.
                File removeFile = new File(files.get(position).getTaskId());
                if (removeFile.exists()) {
                    final Dialog dialog = new Dialog(activity);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    LayoutInflater factory = activity.getLayoutInflater();
                    // The menu holds open, share, details, rename, remove and delete, and each
                    // entry closes the menu after acting.
                    final View view1 = factory.inflate(R.layout.information_layout, null);
                    dialog.setContentView(view1);
                    ((ImageView) dialog.findViewById(R.id.close_iv)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });

                    RelativeLayout open = (RelativeLayout) view1.findViewById(R.id.open_file_rl);
                    open.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openFile(files.get(position));
                            dialog.dismiss();
                        }
                    });

                    RelativeLayout share = (RelativeLayout) view1.findViewById(R.id.share_file_rl);
                    share.setOnClickListener(new View.OnClickListener() {
                        @SuppressLint("WrongConstant")
                        @Override
                        public void onClick(View view) {
                            File currentFile = new File(files.get(position).getTaskId());
                            // The content URI uses the authority from the file_provider_authority
                            // string, while openFile builds its authority from the package name.
                            Uri path = android.support.v4.content.FileProvider.getUriForFile(activity, activity.getString(R.string.file_provider_authority), currentFile);
                            Intent shareIntent = new Intent();
                            shareIntent.setAction(Intent.ACTION_SEND);
                            shareIntent.setType("application/" + FileUtils.getFileExtension(currentFile));
                            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            shareIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
                            shareIntent.putExtra(Intent.EXTRA_TEXT, path);
                            shareIntent.putExtra(Intent.EXTRA_STREAM, path);
                            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            shareIntent.setType("application/*");
                            // The chooser lets the user pick the receiving app each time.
                            activity.startActivity(Intent.createChooser(shareIntent, "Share with..."));
                            dialog.dismiss();
                        }
                    });

                    RelativeLayout detail = (RelativeLayout) view1.findViewById(R.id.detail_iv_file_rl);
                    detail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            final Dialog detailDialog = new Dialog(activity);
                            detailDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            LayoutInflater factory = activity.getLayoutInflater();
                            final View detailView = factory.inflate(R.layout.detail_dialog, null);
                            detailDialog.setContentView(detailView);
                            ((ImageView) detailDialog.findViewById(R.id.close_iv)).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    detailDialog.dismiss();
                                }
                            });
                            // The details are read from the file at the time of the tap: name,
                            // formatted size, full path and modification date.
                            File currentFile = new File(files.get(position).getTaskId());
                            ((TextView) detailDialog.findViewById(R.id.name_tv)).setText(currentFile.getName());
                            ((TextView) detailDialog.findViewById(R.id.size_tv)).setText(FileUtils.formatFileSize(currentFile));
                            ((TextView) detailDialog.findViewById(R.id.location_tv)).setText(currentFile.toString());
                            ((TextView) detailDialog.findViewById(R.id.modified_tv)).setText(FileUtils.getFormattedDate(currentFile));
                            detailDialog.show();
                            dialog.dismiss();
                        }
                    });

                    RelativeLayout rename = (RelativeLayout) view1.findViewById(R.id.rename_file_rl);
                    rename.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Renames the result file on disk first and the stored path
                            // afterwards, so the record is only changed after renameTo has
                            // succeeded.
                            final File currentFile = new File(files.get(position).getTaskId());
                            final Dialog renameDialog = new Dialog(activity);
                            renameDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            LayoutInflater factory = activity.getLayoutInflater();
                            final View renameView = factory.inflate(R.layout.update_file_rename, null);
                            renameDialog.setContentView(renameView);
                            ((ImageView) renameDialog.findViewById(R.id.close_iv)).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    renameDialog.dismiss();
                                }
                            });

                            final EditText text = (EditText) renameDialog.findViewById(R.id.editTextRename);
                            Button btnRename = (Button) renameDialog.findViewById(R.id.btnRename);
                            btnRename.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Surrounding spaces are trimmed, so a name of only spaces
                                    // counts as empty.
                                    String fileName = text.getText().toString().trim();
                                    if (fileName.equalsIgnoreCase("")) {
                                        text.setError("Please input file name");
                                    } else {
                                        // The new name keeps the current extension. For example,
                                        // typing "report" for "/x/Protect_a.pdf" gives
                                        // "/x/report.pdf". Blank input, another file's name (a
                                        // rename would replace that file) or a failed rename only
                                        // shows an error.
                                        File restoreFile = new File(currentFile.getParentFile() + "/" + fileName + "." + FileUtils
                                                .getFileExtension(currentFile));
                                        if ((!restoreFile.equals(currentFile) && restoreFile.exists()) || !currentFile.renameTo(restoreFile)) {
                                            text.setError("File cannot be renamed");
                                            return;
                                        }
                                        // The new path goes to the store first, then to the list
                                        // entry.
                                        DocumentInfo document = files.get(position);
                                        document.setTaskId(restoreFile.toString());
                                        fileStore.update(document);
                                        files.get(position).setTaskId(restoreFile.toString());
                                        // Rebinds from this row onward so that the new name and
                                        // size show.
                                        notifyItemRangeChanged(position, files.size());
                                        renameDialog.dismiss();
                                    }
                                }
                            });
                            // Focus and a visible soft keyboard let the new name be typed at once.
                            text.requestFocus();
                            renameDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams
                                    .SOFT_INPUT_STATE_VISIBLE);
                            renameDialog.show();
                            dialog.dismiss();
                        }
                    });

                    RelativeLayout remove = (RelativeLayout) view1.findViewById(R.id.remove_file_rl);
                    remove.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Remove drops only the record and the row; the result file stays on
                            // disk.
                            fileStore.deleteById(files.get(position).getFileSize());
                            files.remove(position);
                            notifyItemRemoved(position);
                            notifyItemRangeChanged(position, files.size());
                            dialog.dismiss();
                            FileUtils.showToast(activity, activity.getString(R.string.file_remove));
                            removalListener.onFileRemoved();
                        }
                    });

                    RelativeLayout delete = (RelativeLayout) view1.findViewById(R.id.delete_file_rl);
                    delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Delete also removes the result file, after the record is deleted and
                            // before the list entry is removed.
                            fileStore.deleteById(files.get(position).getFileSize());
                            if (new File(files.get(position).getTaskId()).exists()) {
                                new File(files.get(position).getTaskId()).delete();
                            }
                            files.remove(position);
                            notifyItemRemoved(position);
                            notifyItemRangeChanged(position, files.size());
                            dialog.dismiss();
                            FileUtils.showToast(activity, activity.getString(R.string.file_deleted));
                            removalListener.onFileRemoved();
                        }
                    });
                    dialog.show();
                } else {
                    // The menu's file is missing, so the row goes as it would with Remove, with a
                    // notice instead of the menu.
                    fileStore.deleteById(files.get(position).getFileSize());
                    FileUtils.showToast(activity, "File does not exist !!!");
                    files.remove(position);
                    notifyItemRemoved(position);
                    notifyItemRangeChanged(position, files.size());
                    removalListener.onFileRemoved();
                }
            }
        });

        // Both areas open the result, and they are enabled only for status "4".
        holder.leftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFile(files.get(position));
            }
        });

        holder.filenameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFile(files.get(position));
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return newViewHolder(viewGroup, i);
    }

    /**
     * Opens the result at getTaskId() as a PDF through a content URI with read permission, inside
     * a chooser; NO_HISTORY keeps the viewer out of the back stack. A missing file removes the
     * record and the row instead.
     */
    private void openFile(DocumentInfo document) {
        String outputPath = document.getTaskId();
        if (new File(outputPath).exists()) {
            File outputFile = new File(outputPath);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The authority is the package name plus ".fileprovider".
            Uri contentUri = android.support.v4.content.FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".fileprovider", outputFile);
            intent.setDataAndType(contentUri, "application/pdf");
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Intent chooserIntent = Intent.createChooser(intent, "Open File");
            try {
                activity.startActivity(chooserIntent);
            } catch (ActivityNotFoundException ex) {
                // Shown when no installed app can take the chooser intent.
                Toast.makeText(activity, "There is no Application available to open PDF", Toast.LENGTH_SHORT).show();
            }
        } else {
            fileStore.deleteById(document.getFileSize());
            FileUtils.showToast(activity, "File does not exist !!!");
            int index = files.indexOf(document);
            files.remove(index);
            notifyItemRemoved(index);
            notifyItemRangeChanged(index, files.size());
            removalListener.onFileRemoved();
        }
    }

    /**
     * Builds the Handler for the unlock download. A message whose what is 2 and whose text has no
     * "done" carries "total,current" bytes. Any other message ends the download, and success is
     * judged only by whether toFile exists.
     */
    private void createDownloadHandler(final File toFile, final DocumentInfo document) {
        downloadHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                int row = files.indexOf(document);
                if (message.what == 2 && !message.obj.toString().contains("done")) {
                    long total = Long.parseLong(message.obj.toString().split(",")[0]);
                    long current = Long.parseLong(message.obj.toString().split(",")[1]);
                    // For example, "2000,500" gives 500 * 100 / 2000 = 25. The long product keeps
                    // large sizes from overflowing before the division, and status "3" is set in
                    // memory only.
                    int percent = (int) (current * 100 / total);
                    document.setDownloadUrl("3");
                    document.setProgress(percent);
                    files.set(row, document);
                    notifyItemChanged(row);
                } else {
                    // The dialog closes as soon as the download ends, whatever the outcome.
                    FileUtils.dismissDialog(progressDialog);
                    if (toFile.exists()) {
                        FileUtils.showToast(activity, "Download completed");
                        // showRateDialog stores status "4", so the finished state is written to
                        // the store.
                        showRateDialog(document);
                    } else {
                        // A missing file fails the row in memory only; nothing is written to the
                        // store.
                        int index = files.indexOf(document);
                        document.setDownloadUrl("0");
                        files.set(index, document);
                        notifyItemChanged(index);
                        FileUtils.showToast(activity, "Fail !!!");
                    }
                }
                return true;
            }
        });
    }

    /**
     * Builds the Handler for the protect download, with the same "total,current" progress messages
     * as createDownloadHandler. When the download ends, it unzips fromFile into fromFile's own
     * folder and expects toFile to appear. Success goes to showRateDialog, and a failed unzip or a
     * missing zip sets "0".
     */
    private void createUnzipHandler(final File fromFile, final File toFile, final DocumentInfo document) {
        downloadHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                int row = files.indexOf(document);
                if (message.what == 2 && !message.obj.toString().contains("done")) {
                    long total = Long.parseLong(message.obj.toString().split(",")[0]);
                    long current = Long.parseLong(message.obj.toString().split(",")[1]);
                    // Here progress is only kept on the document; the row is redrawn by the shared
                    // lines at the end of this method.
                    int percent = (int) (current * 100 / total);
                    document.setDownloadUrl("3");
                    document.setProgress(percent);
                } else {
                    FileUtils.dismissDialog(progressDialog);
                    if (fromFile.exists()) {
                        try {
                            // unzipInto returns a flag, and toFile must also exist afterwards for
                            // the job to count as done.
                            boolean flag = FileUtils.unzipInto(fromFile, fromFile.getParentFile(), toFile);
                            if (flag && toFile.exists()) {
                                // getTaskId() was already set to toFile when the download began;
                                // here it is set again, trimmed.
                                document.setTaskId(toFile.toString().trim());
                                showRateDialog(document);
                            } else {
                                int index = files.indexOf(document);
                                document.setDownloadUrl("0");
                                files.set(index, document);
                                notifyItemChanged(index);
                                FileUtils.dismissDialog(progressDialog);
                                FileUtils.showToast(activity, "Fail !!!");
                            }
                        } catch (IOException e) {
                            int index = files.indexOf(document);
                            document.setDownloadUrl("0");
                            files.set(index, document);
                            notifyItemChanged(index);
                            FileUtils.dismissDialog(progressDialog);
                            e.printStackTrace();
                        }
                        // Returns early because each branch above has already redrawn its row,
                        // either directly or through showRateDialog.
                        return true;
                    }
                    // No zip after the download: the row is failed and stored, unlike the other
                    // failures in this Handler, which change only memory.
                    document.setDownloadUrl("0");
                    fileStore.update(document);
                }
                // Reached by progress messages and by the missing-zip case, using the row looked
                // up when the message arrived.
                files.set(row, document);
                notifyItemChanged(row);
                return true;
            }
        });
    }

    /**
     * Asks for the password of a failed unlock row, taking the list index when the dialog opens. A
     * non-empty entry is saved in getFileName(), the row goes to "1" and is stored, and the rebind
     * starts the upload; an empty entry only shows a toast. The text is not trimmed, so a single
     * space counts as a password.
     */
    private void askPassword(final DocumentInfo document) {
        final int index = files.indexOf(document);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Input password");
        final EditText passwordInput = new EditText(activity);
        // The entry is masked as a password field.
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        builder.setView(passwordInput);
        passwordInput.requestFocus();
        builder.setPositiveButton(activity.getResources().getString(R.string.okay), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String pass = passwordInput.getText().toString();
                if (!pass.equalsIgnoreCase("")) {
                    document.setDownloadUrl("1");
                    document.setFileName(pass);
                    fileStore.update(document);
                    notifyItemChanged(index);
                } else {
                    FileUtils.showToast(activity, "Please Input Password  !!!");
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Handles the reply to the decode request, a JSON string in message.obj. On msg
     * "Successfully.", the result is downloaded from the download endpoint plus data.task_id into
     * "Unlock_" plus the source file name in the app folder. Any other reply, or text that is not
     * JSON, fails the row in memory.
     */
    private void createDecodeHandler(final DocumentInfo document) {
        decodeHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                String res = message.obj.toString();
                try {
                    JSONObject response = new JSONObject(res);
                    if (response.getString("msg").equalsIgnoreCase("Successfully.")) {
                        JSONObject object = response.getJSONObject("data");
                        String downloadFiles = Constants.getHiPdfBaseUrl() + Constants.documentDownloadEndpoint + object.getString(
                                "task_id");
                        String filename = Constants.appFolder + "Unlock_" + new File(document.getFilePath()).getName();
                        File toFile = new File(filename);
                        // Creates the app folder when it is absent, so the download has somewhere
                        // to write.
                        if (!new File(toFile.getParent()).exists()) {
                            new File(toFile.getParent()).mkdirs();
                        }

                        String path = toFile.getParent() + "/";
                        String filenameWithoutExtension = FileUtils.getFileNameWithoutExtension(toFile);
                        String ext = "." + FileUtils.getFileExtension(toFile);

                        // Picks a free name. If "Unlock_a.PDF" exists, the candidates are
                        // "Unlock_a_1.pdf", "Unlock_a_2.pdf" and so on, with the extension
                        // lowered.
                        for (int i = 1; toFile.exists(); i++) {
                            toFile = new File(path + filenameWithoutExtension + "_" + i + ext.toLowerCase());
                        }
                        // The path is set in memory before the download, so the finished row shows
                        // and opens this file; showRateDialog later stores it.
                        document.setTaskId(toFile.toString());
                        // Must come before the task is built, because the task takes
                        // downloadHandler as it stands at construction.
                        createDownloadHandler(toFile, document);
                        DownloadTask downloadTask = new DownloadTask(downloadHandler, toFile.toString());
                        downloadTask.execute(downloadFiles);
                    } else {
                        int index = files.indexOf(document);
                        document.setDownloadUrl("0");
                        files.set(index, document);
                        notifyItemChanged(index);
                        FileUtils.dismissDialog(progressDialog);
                        FileUtils.showToast(activity, "Fail  !!!");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    int index = files.indexOf(document);
                    document.setDownloadUrl("0");
                    files.set(index, document);
                    notifyItemChanged(index);
                    FileUtils.dismissDialog(progressDialog);
                    FileUtils.showToast(activity, "Fail  !!!");
                }
                return true;
            }
        });
    }

    /**
     * Marks the row whose getFileSize() matches this document as done ("4"), stores and redraws
     * it, then offers to close, open the result or rate the app. If the activity's window is gone,
     * showing the dialog throws BadTokenException, which is caught, so the status is stored even
     * when no dialog appears.
     */
    private void showRateDialog(final DocumentInfo document) {
        for (int i = 0; i < files.size(); i++) {
            // Matching uses getFileSize(), the same id the store deletes by, and the loop stops at
            // the first match.
            if (document.getFileSize() == files.get(i).getFileSize()) {
                document.setDownloadUrl("4");
                fileStore.update(document);
                files.set(i, document);
                notifyItemChanged(i);
                break;
            }
        }

        try {
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LayoutInflater factory = activity.getLayoutInflater();
            final View mAlertView = factory.inflate(R.layout.layout_rate_dialog, null);
            dialog.setContentView(mAlertView);
            // The dialog is sized to the full width and its content height.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            TextView btnCancel = (TextView) dialog.findViewById(R.id.btnCancel);
            TextView btnOpen = (TextView) dialog.findViewById(R.id.btnOpen);
            TextView btnRate = (TextView) dialog.findViewById(R.id.btnRateNow);

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            btnOpen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the same result as the row's open areas.
                    openFile(document);
                    dialog.dismiss();
                    FileUtils.showAdIfNeeded(activity, 1);
                }
            });

            btnRate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens this app's store page, built from the package name, with a view
                    // intent.
                    String appPackageName = activity.getPackageName();
                    String url = "https://play.google.com/store/apps/details?id=" + appPackageName;
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    activity.startActivity(intent);
                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the document failed ("0") and stores it. The retry icon is what queues it again.
     */
    private void markFailed(DocumentInfo document) {
        final int index = files.indexOf(document);
        document.setDownloadUrl("0");
        fileStore.update(document);
        // The store is written before the list entry. Both use the index found before either
        // change.
        files.set(index, document);
        // Called from bindRow too, while the list lays out, so the row is redrawn afterwards.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                notifyItemChanged(index);
            }
        });
    }

    /**
     * An inner class, not a static one, so it can read the adapter's activity for colors. Each
     * view is looked up once. Both progress rings get the same style: primary color, width 8,
     * round caps and visible text.
     */
    class FileViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout rowLayout;
        LinearLayout leftLayout, filenameLayout;
        TextView messageView, filenameView;
        ImageView fromImage, retryIcon, infoIcon;
        CircularProgressBar uploadProgress, downloadProgress;

        FileViewHolder(View v) {
            super(v);
            rowLayout = (RelativeLayout) v.findViewById(R.id.row_convert_file);
            leftLayout = (LinearLayout) v.findViewById(R.id.leftLayout);
            filenameLayout = (LinearLayout) v.findViewById(R.id.filenameLL);
            filenameView = (TextView) v.findViewById(R.id.filename);
            messageView = (TextView) v.findViewById(R.id.msg);
            fromImage = (ImageView) v.findViewById(R.id.from_iv1);
            uploadProgress = (CircularProgressBar) v.findViewById(R.id.upload_progress);
            downloadProgress = (CircularProgressBar) v.findViewById(R.id.download_progress);
            retryIcon = (ImageView) v.findViewById(R.id.retry_iv);
            infoIcon = (ImageView) v.findViewById(R.id.info_iv);
            uploadProgress.setProgressColor(activity.getResources().getColor(R.color.colorPrimary));
            uploadProgress.setProgressWidth(8);
            uploadProgress.setTextColor(activity.getResources().getColor(R.color.button_material_dark));
            uploadProgress.setRoundCap(true);
            uploadProgress.setShowText(true);

            downloadProgress.setProgressColor(activity.getResources().getColor(R.color.colorPrimary));
            downloadProgress.setProgressWidth(8);
            downloadProgress.setTextColor(activity.getResources().getColor(R.color.button_material_dark));
            downloadProgress.setRoundCap(true);
            downloadProgress.setShowText(true);
        }
    }

    /**
     * First protect step, which handles the upload reply. It keeps the document, the lock
     * password, the source file name (used later for the "Protect_" output) and this job's jobId.
     */
    private class LockResponseHandler extends AsyncHttpResponseHandler {
        DocumentInfo file;
        String lockPassword, fileName, jobId;

        public LockResponseHandler(DocumentInfo document, String password, String name, String id) {
            lockPassword = password;
            fileName = name;
            file = document;
            jobId = id;
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        /**
         * The upload is accepted only when the body is exactly "true", ignoring case. Any other
         * body fails the row, in memory only, as onFailure does.
         */
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // Decoded with the platform's default charset.
            String st = new String(responseBody);
            if (st.equalsIgnoreCase("true")) {
                AsyncHttpClient client = new AsyncHttpClient();
                RequestParams params = new RequestParams();
                // The start request is a GET whose query text comes from RequestParams.toString(),
                // appended to the endpoint. It carries the lock password and the same jobId as the
                // upload.
                params.put("Lock_Password", lockPassword);
                params.put("Id", jobId);
                client.get(Constants.getPdfProtectBaseUrl() + Constants.startConvertEndpoint + params.toString(), new
                        StartResponseHandler(file, fileName, jobId));
            } else {
                int index = files.indexOf(file);
                file.setDownloadUrl("0");
                files.set(index, file);
                FileListAdapter.this.notifyItemChanged(index);
                FileUtils.dismissDialog(progressDialog);
                FileUtils.showToast(activity, "Fail !!!");
            }
        }

        /**
         * Fails the row in memory and closes the dialog, with no toast, unlike the later steps.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            int index = files.indexOf(file);
            file.setDownloadUrl("0");
            files.set(index, file);
            FileListAdapter.this.notifyItemChanged(index);
            FileUtils.dismissDialog(progressDialog);
        }
    }

    /**
     * Second protect step. The start reply must be JSON whose msg is "Started", and the link
     * request that follows carries only the jobId. Any other msg, or a body that is not JSON,
     * fails the row.
     */
    private class StartResponseHandler extends AsyncHttpResponseHandler {
        DocumentInfo file;
        String fileName, jobId;

        public StartResponseHandler(DocumentInfo document, String name, String id) {
            fileName = name;
            file = document;
            jobId = id;
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            String res = new String(responseBody);
            try {
                JSONObject response = new JSONObject(res);
                // The match ignores case, so "started" is accepted as well.
                if (response.getString("msg").equalsIgnoreCase("Started")) {
                    AsyncHttpClient client = new AsyncHttpClient();
                    RequestParams params = new RequestParams();
                    params.put("Id", jobId);
                    client.get(Constants.getPdfProtectBaseUrl() + Constants.downloadLinkEndpoint + params.toString(),
                            new DownloadLinkResponseHandler(file, fileName, jobId));
                } else {
                    int index = files.indexOf(file);
                    file.setDownloadUrl("0");
                    files.set(index, file);
                    FileListAdapter.this.notifyItemChanged(index);
                    FileUtils.dismissDialog(progressDialog);
                    FileUtils.showToast(activity, "Fail !!!");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                int index = files.indexOf(file);
                file.setDownloadUrl("0");
                files.set(index, file);
                FileListAdapter.this.notifyItemChanged(index);
                FileUtils.dismissDialog(progressDialog);
                FileUtils.showToast(activity, "Fail !!!");
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            int index = files.indexOf(file);
            file.setDownloadUrl("0");
            files.set(index, file);
            FileListAdapter.this.notifyItemChanged(index);
            FileUtils.showToast(activity, "Fail  !!!");
            FileUtils.dismissDialog(progressDialog);
        }
    }

    /**
     * Third protect step. On msg "True" it marks the row "3" and stores it, picks a free
     * "Protect_" output name, clears the job's temp folder and starts the zip download with an
     * unzip Handler. Without network it shows a toast and starts nothing.
     */
    private class DownloadLinkResponseHandler extends AsyncHttpResponseHandler {
        DocumentInfo file;
        String fileName, jobId;

        public DownloadLinkResponseHandler(DocumentInfo document, String name, String id) {
            fileName = name;
            file = document;
            jobId = id;
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            String res = new String(responseBody);
            try {
                JSONObject response = new JSONObject(res);
                if (response.getString("msg").equalsIgnoreCase("True")) {
                    int index = files.indexOf(file);
                    // The result zip is fetched from a path built from jobId, so it must be the
                    // same id the upload sent.
                    String url = Constants.getPdfProtectBaseUrl() + "UploadedFiles/" + jobId + "/" + jobId + ".zip";
                    // The output name is "Protect_" plus the uploaded file's name, placed in the
                    // app folder.
                    String filename = Constants.appFolder + "Protect_" + fileName;
                    // temp/<jobId> under the app's external files directory, so jobs with
                    // different ids do not share a folder.
                    String path = activity.getExternalFilesDir("temp").toString() + "/" + jobId;
                    file.setDownloadUrl("3");
                    // Unlike the unlock flow, the downloading status is written to the store here.
                    fileStore.update(file);
                    files.set(index, file);
                    FileListAdapter.this.notifyItemChanged(index);
                    if (FileUtils.isNetworkAvailable(activity)) {
                        File toFile = new File(filename);
                        // Creates the app folder when it is absent.
                        if (!new File(toFile.getParent()).exists()) {
                            new File(toFile.getParent()).mkdirs();
                        }

                        String prePath = toFile.getParent() + "/";
                        String filenameWithoutExtension = FileUtils.getFileNameWithoutExtension(toFile);
                        String ext = "." + FileUtils.getFileExtension(toFile);

                        // The same free-name search as for the unlock result: "Protect_a.pdf"
                        // becomes "Protect_a_1.pdf" when that name is taken.
                        for (int i = 1; toFile.exists(); i++) {
                            toFile = new File(prePath + filenameWithoutExtension + "_" + i + ext.toLowerCase());
                        }
                        // The row now points at the chosen output path, while the zip goes to the
                        // temp folder.
                        file.setTaskId(toFile.toString());
                        // The download goes to temp/<id>/myzip.zip, a folder of this job's own.
                        // createUnzipHandler then unzips it next to itself and expects toFile.
                        File tempFile = new File(path, "myzip.zip");
                        if (!tempFile.exists()) {
                            tempFile.mkdirs();
                        }
                        // The whole temp/<jobId> folder, including anything made just above, is
                        // deleted and made again empty, so the unzip sees only this download. A
                        // failed delete is only printed.
                        try {
                            org.apache.commons.io.FileUtils.deleteDirectory(tempFile.getParentFile());
                            tempFile.getParentFile().mkdirs();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Built before the task, which takes downloadHandler as it stands.
                        createUnzipHandler(tempFile, toFile, file);
                        DownloadTask downloadTask = new DownloadTask(downloadHandler, tempFile.toString());
                        downloadTask.execute(url);
                    } else {
                        FileUtils.showToast(activity, activity.getString(R.string.no_internet));
                    }
                } else {
                    int index = files.indexOf(file);
                    file.setDownloadUrl("0");
                    files.set(index, file);
                    FileListAdapter.this.notifyItemChanged(index);
                    FileUtils.dismissDialog(progressDialog);
                    FileUtils.showToast(activity, "Fail !!!");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                int index = files.indexOf(file);
                file.setDownloadUrl("0");
                files.set(index, file);
                FileListAdapter.this.notifyItemChanged(index);
                FileUtils.dismissDialog(progressDialog);
                FileUtils.showToast(activity, "Fail !!!");
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            int index = files.indexOf(file);
            file.setDownloadUrl("0");
            files.set(index, file);
            FileListAdapter.this.notifyItemChanged(index);
            FileUtils.showToast(activity, "Fail  !!!");
            FileUtils.dismissDialog(progressDialog);
        }
    }

    /**
     * Unlock step after the upload. It checks that the server finds the file password-protected,
     * tries the password through the document info request, and on success posts the decode
     * request, whose reply goes to createDecodeHandler.
     */
    private class UnlockResponseHandler extends AsyncHttpResponseHandler {
        DocumentInfo file;
        String password = "";
        /**
         * Filled from the upload reply's data and used by both the info request and the decode
         * request.
         */
        String fileId = "";

        public UnlockResponseHandler(String password, DocumentInfo document) {
            this.password = password;
            file = document;
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                // A body that is not JSON, or that lacks msg, lands in the JSONException branch
                // and fails the row.
                JSONObject response = new JSONObject(new String(responseBody));
                if (response.getString("msg").equalsIgnoreCase("Successfully.")) {
                    JSONObject object = response.getJSONObject("data");
                    // the server reports a password-protected document, so check the given password
                    if (object.toString().contains("need a password to open a document")) {
                        fileId = object.getString("file_id");
                        // The password is URI-encoded, so "a b&c" goes as "a%20b%26c". The current
                        // time as t gives each request its own URL.
                        String url = Constants.getHiPdfBaseUrl() + Constants.documentInfoEndpoint + fileId + "&passwd=" + Uri.encode(password) + "&t=" + System
                                .currentTimeMillis();

                        AsyncHttpClient client = new AsyncHttpClient();
                        client.get(activity, url, new AsyncHttpResponseHandler() {
                            @Override
                            public void onStart() {
                                super.onStart();
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                try {
                                    JSONObject jsonObject = new JSONObject(new String(responseBody));
                                    // "Successfully." on the info reply means the password opened
                                    // the document. Otherwise the row fails with a wrong-password
                                    // toast.
                                    if (jsonObject.getString("msg").equalsIgnoreCase("Successfully.")) {
                                        // The decode body is a JSON object with file_id and
                                        // password.
                                        JSONObject requestParams = new JSONObject();
                                        requestParams.put("file_id", fileId);
                                        requestParams.put("password", password);
                                        // createDecodeHandler must run before the task is built,
                                        // since the task takes decodeHandler as it stands.
                                        createDecodeHandler(file);
                                        PostJsonTask t = new PostJsonTask(decodeHandler, requestParams);
                                        t.execute(Constants.getHiPdfBaseUrl() + "decode");
                                    } else {
                                        int index = files.indexOf(file);
                                        file.setDownloadUrl("0");
                                        files.set(index, file);
                                        FileListAdapter.this.notifyItemChanged(index);
                                        FileUtils.dismissDialog(progressDialog);
                                        FileUtils.showToast(activity, "Wrong password try again!!!");
                                    }
                                } catch (JSONException e) {
                                    int index = files.indexOf(file);
                                    file.setDownloadUrl("0");
                                    files.set(index, file);
                                    FileListAdapter.this.notifyItemChanged(index);
                                    FileUtils.dismissDialog(progressDialog);
                                    FileUtils.showToast(activity, "Fail !!!");
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                int index = files.indexOf(file);
                                file.setDownloadUrl("0");
                                files.set(index, file);
                                FileListAdapter.this.notifyItemChanged(index);
                                FileUtils.dismissDialog(progressDialog);
                                FileUtils.showToast(activity, "Fail !!!");
                            }
                        });
                    } else {
                        // Data without the password text means the file has no password, so
                        // nothing is decoded and the row fails with a notice.
                        int index = files.indexOf(file);
                        file.setDownloadUrl("0");
                        files.set(index, file);
                        FileListAdapter.this.notifyItemChanged(index);
                        FileUtils.dismissDialog(progressDialog);
                        FileUtils.showToast(activity, "Your pdf file already unlocked");
                    }
                } else {
                    // An upload reply whose msg is not "Successfully." fails the row.
                    int index = files.indexOf(file);
                    file.setDownloadUrl("0");
                    files.set(index, file);
                    FileListAdapter.this.notifyItemChanged(index);
                    FileUtils.dismissDialog(progressDialog);
                    FileUtils.showToast(activity, "Fail  !!!");
                }

            } catch (JSONException e) {
                e.printStackTrace();
                int index = files.indexOf(file);
                file.setDownloadUrl("0");
                files.set(index, file);
                FileListAdapter.this.notifyItemChanged(index);
                FileUtils.dismissDialog(progressDialog);
                FileUtils.showToast(activity, "Fail  !!!");
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            int index = files.indexOf(file);
            file.setDownloadUrl("0");
            files.set(index, file);
            FileListAdapter.this.notifyItemChanged(index);
            FileUtils.dismissDialog(progressDialog);
            FileUtils.showToast(activity, "Fail  !!!");
        }
    }

    public interface FileListener {
    }

    /**
     * Called once after each removal, after both the store and the list have changed, so the
     * listener sees the shortened list.
     */
    public interface RemovalListener {
        void onFileRemoved();
    }
}
