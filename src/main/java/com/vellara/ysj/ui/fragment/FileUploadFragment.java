/*
 * Lets the user pick one local file through the system document picker and passes its name, path
 * and size to the host as a FileBean. Tapping ll_local requests media and storage permissions.
 * Only on a full grant is an ACTION_GET_CONTENT intent launched, through the launcher registered
 * in initView, and its callback passes the chosen Uri to handleSelectedFile. That method resolves
 * the display name, absolute path and byte size, shows the chosen name, and then posts a message
 * with what 2 to the shared Handler.
 */
package com.vellara.ysj.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.AppCompatTextView;

import com.hjq.permissions.XXPermissions;
import com.hjq.permissions.permission.PermissionLists;
import com.hjq.permissions.permission.base.IPermission;
import com.vellara.ysj.app.AppFragment;
import com.vellara.ysj.http.api.FileBean;
import com.vellara.ysj.other.PermissionCallback;
import com.vellara.ysj.ui.activity.UploadManagerActivity;
import com.vellara.ysj.util.UriToPathUtil;
import com.dranevel.app.R;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

public class FileUploadFragment extends AppFragment<UploadManagerActivity> {
    private static final String TAG = "FileUploadFragment";
    /**
     * Used only by openFileChooser's startActivityForResult path; the launcher path does not need
     * a request code.
     */
    private static final int FILE_SELECT_CODE= 1001;
    /**
     * Registered once in initView and launched with a plain Intent.
     */
    private ActivityResultLauncher mLauncher;//文件选择器
    private LinearLayout mSelectFileLayout;
    private AppCompatTextView mSelectFileName;
    private Handler mHandler;


    public static FileUploadFragment newInstance(Handler mHandler){
        return  new FileUploadFragment(mHandler);
    }

    public FileUploadFragment(){
    }

    public FileUploadFragment(Handler mHandler){
        this.mHandler = mHandler;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.file_upload_fragment;
    }

    @Override
    protected void initView() {
        // Falls back to the activity's handler after recreation, because the no-arg constructor
        // leaves mHandler null.
        if (mHandler == null) {
            mHandler = getAttachActivity().getHandler();
        }
        mSelectFileLayout = findViewById(R.id.ll_select_file);
        mSelectFileName = findViewById(R.id.tv_select_file_name);
        setOnClickListener(R.id.ll_local);
        // The null check stops registration from repeating if initView runs again on the same
        // instance; registerForActivityResult must be called before the fragment is started.
        if (mLauncher == null){
            mLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),new ActivityResultCallback<ActivityResult>(){
                @Override
                public void onActivityResult(ActivityResult result) {
                    // A cancelled pick does nothing. A result Intent without a Uri hides the
                    // selected-file row, while a missing Intent leaves the row as it was.
                    if (result.getResultCode() == Activity.RESULT_OK){
                        Intent data = result.getData();
                        if (data != null){
                            Uri uri = data.getData();
                            if (uri != null) {
                                handleSelectedFile(uri);
                            }else {
                                mSelectFileLayout.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void initData() {

    }

    /**
     * Name, path and size come from separate lookups on the same Uri. The row is shown and
     * labelled before sendMsg hands the FileBean on.
     */
    private void handleSelectedFile(Uri uri){
        StringBuilder sb = new StringBuilder();
        String fileName = getFileName(uri);
        sb.append("文件 Uri:\n").append(uri.toString());
        sb.append("\n\n文件名称:\n").append(fileName);
        // UriToPathUtil turns the Uri into a filesystem path, and its result is stored in FileBean
        // unchanged.
        String absolutePath = UriToPathUtil.getAbsolutePath(getContext(),uri);
        sb.append("\n\n文件地址:\n").append(absolutePath);
        // Boxed from getFileSize's long, so a failed read gives 0, never null.
        Long fileSize = getFileSize(uri);
        sb.append("文件大小:\n").append(fileSize);
        // Logs the gathered Uri, name, path and size at error level.
        Log.e(TAG, "handleSelectedFile: " + sb );
        FileBean fileBean = new FileBean();
        fileBean.setFilePath(absolutePath);
        fileBean.setFileSize(fileSize);
        fileBean.setFileName(fileName);
        mSelectFileLayout.setVisibility(View.VISIBLE);
        mSelectFileName.setText(String.format(getString(R.string.upload_select_file),fileName));
        sendMsg(fileBean);

    }

    /**
     * Takes the size from the channel of the opened descriptor, which also works for content Uris
     * that have no real path. Returns 0 when the descriptor is null or opening it throws;
     * try-with-resources closes the ParcelFileDescriptor.
     */
    private long getFileSize(Uri uri) {
        try (ParcelFileDescriptor fileDescriptor = getContext().getContentResolver().openFileDescriptor(uri, "r")) {
            if (fileDescriptor != null) {
                FileDescriptor fd = fileDescriptor.getFileDescriptor();
                FileInputStream fis = new FileInputStream(fd);
                return fis.getChannel().size();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }
    //获取文件名称
    private String getFileName(Uri uri) {
        // Uses the provider's DISPLAY_NAME first; any exception from the query is caught and falls
        // through to the path-based fallback.
        String fileName = null;
        try (Cursor cursor = getContext().getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                fileName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (fileName == null) {
            String cut = uri.getPath().replace("file://","");
            fileName = cut;
            int cutt = cut.lastIndexOf("/");
            if (cutt != -1 && cutt < cut.length() - 1){
                fileName = cut.substring(cutt + 1);
            }
        }

        return fileName;
    }

    /**
     * Sends the FileBean as a Serializable under the key fileBean, with what 2. mHandler must be
     * non-null here, and the receiving Handler must use the same key and code.
     */
    private void sendMsg(FileBean fileBean){
        Message msg = Message.obtain();
        Bundle bundle = new Bundle();
        bundle.putSerializable("fileBean", fileBean);

        msg.setData(bundle);
        msg.what = 2;
        mHandler.sendMessage(msg);
    }

    @Override
    public void onClick(View view) {
        // Permissions are requested on each tap. The picker opens only if every listed permission
        // is granted; a denial does nothing.
        if (view.getId() == R.id.ll_local){
            XXPermissions.with(getContext())
                    .permission(PermissionLists.getReadMediaAudioPermission())
                    .permission(PermissionLists.getReadMediaImagesPermission())
                    .permission(PermissionLists.getReadMediaVideoPermission())
                    .permission(PermissionLists.getWriteExternalStoragePermission())
                    .request(new PermissionCallback() {
                        @Override
                        public void onGranted(List<IPermission> permissions, boolean allGranted) {
                            if (allGranted) {
                                // Launch failures, such as no app handling ACTION_GET_CONTENT, go
                                // to CrashReport instead of crashing the screen.
                                try {
                                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                                    intent.setType("*/*");
                                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                                    mLauncher.launch(intent);
                                }catch (Throwable tr){
                                    CrashReport.postCatchedException(tr);
                                }
                            }
                        }
                    });

        }
    }

    /**
     * Wraps the picker in a chooser titled 请选择文件. Its result goes to the fragment's
     * onActivityResult with FILE_SELECT_CODE, not to mLauncher's callback.
     */
    public void openFileChooser(){
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(Intent.createChooser(intent, "请选择文件"), FILE_SELECT_CODE );
    }

}
