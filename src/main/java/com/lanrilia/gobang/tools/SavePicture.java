/*
 * Checks the storage write permission, downloads one image URL with the system DownloadManager
 * into the app's external files directory, and then adds the finished file to the media store. run
 * starts the chain: only when checkWritePermission returns true does downLoadImage build an
 * AndroidDownloadManager on a new thread. Its download method enqueues the request and registers a
 * completion receiver. When that receiver sees its own download succeed, it passes the saved path
 * to the listener's onSuccess, which calls saveImage and then saveImageToGallery2. The inner
 * manager names its file through the outer getFileNameByUrl, and every outcome is reported with a
 * ToastUtil toast.
 */
package com.lanrilia.gobang.tools;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.icu.text.SimpleDateFormat;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

/**
 * Downloads an image through the system DownloadManager and then adds the finished file to the
 * media store. Writing needs WRITE_EXTERNAL_STORAGE, and checkWritePermission only checks or
 * requests it.
 */
public class SavePicture {
    Activity activity;
    private Context context;
    private String TAG = "保存图片";
    private String url;


    /**
     * The constructor only stores its arguments; nothing starts until run is called. context is
     * used for the permission check, the dialog and the package name. activity is used for the
     * permission request, starting settings, toasts and as the download manager's context.
     */
    public SavePicture(Activity activity, Context context, String url) {
        this.activity = activity;
        this.context = context;
        this.url = url;


    }

    /**
     * Downloads only when the permission is already granted. When checkWritePermission has just
     * asked for it, this call ends, and run has to be called again after the grant for the
     * download to start.
     */
    public void run() {
        if (checkWritePermission()) {
            downLoadImage(url);
        }
    }

    /**
     * Returns true only when WRITE_EXTERNAL_STORAGE is granted. Otherwise it either shows a dialog
     * whose positive button opens this app's page in system settings (when a rationale should be
     * shown), or requests the permission with request code 1 and shows a toast. Both paths return
     * false at once, without waiting for the user's answer.
     */
    public boolean checkWritePermission() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            //判断是否需要向用户解释为什么需要申请该权限
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Log.i(TAG, "checkWritePermission: 再次申请授权");
                new AlertDialog.Builder(context).setMessage("需要开启权限才能正常使用").setPositiveButton("设置", (dialog, which) -> {
                    //引导用户至设置页手动开启
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // A package: URI carrying this app's package name makes the details settings
                    // page open on this app.
                    Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                    intent.setData(uri);
                    activity.startActivity(intent);
                }).setNegativeButton("取消", null).create().show();
            } else {
                Log.i(TAG, "checkWritePermission: 申请授权");
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                ToastUtil.showToast(activity, "请先允许应用获取权限");
            }
            return false;
        }
        return true;
    }

    private void downLoadImage(String path) {

        // The request is enqueued from a new thread, so onPrepare runs on that thread. onSuccess
        // and onFailed come from the broadcast receiver, which is registered without a handler, so
        // they run on the main thread; ToastUtil handles both cases.
        new Thread(() -> new AndroidDownloadManager(activity, path).setListener(new AndroidDownloadManagerListener() {
            @Override
            public void onPrepare() {
                Log.d("downloadVideo", "onPrepare");
            }

            @Override
            public void onSuccess(String path) {
                ToastUtil.showToast(activity, "图片已保存到相册");
                // The file goes into MediaStore twice: once here as a row named after the
                // downloaded file, which the media scanner broadcast points at, and once as a new
                // PNG copy.
                saveImage(activity, new File(path));
                // decodeFile gives null when the file cannot be decoded; saveImageToGallery2 then
                // deletes its pending row.
                saveImageToGallery2(activity, BitmapFactory.decodeFile(path));
                Log.d("downloadVideo", "onSuccess >>>>" + path);
            }

            @Override
            public void onFailed(Throwable e) {
                ToastUtil.showToast(activity, "保存失败");
                Log.e("downloadVideo", "onFailed", e);
            }
        }).download()).start();

    }

    /**
     * Inserts a row built from the file's name, size and the current time, then sends a media
     * scanner broadcast with the file's file: URI. The content URI returned by insert is not used
     * after this.
     */
    public void saveImage(Context context, File image) {
        ContentResolver contentResolver = context.getContentResolver();
        ContentValues contentValues = getImageContentValues(image, System.currentTimeMillis());
        Uri url = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(image);
        Log.i(TAG, "saveImage: " + image.getPath());
        intent.setData(uri);
        context.sendBroadcast(intent);
    }

    /**
     * Builds the columns for saveImage under raw column names. The MIME type is always image/jpeg,
     * whatever the file holds, and _size comes from File.length, which is 0 for a missing file.
     * For a time of 5,500 ms, datetaken is 5500 while date_added and date_modified are 5.
     */
    public ContentValues getImageContentValues(File image, long time) {
        ContentValues values = new ContentValues();
        values.put("title", image.getName());
        values.put("_display_name", image.getName());
        values.put("mime_type", "image/jpeg");
        // datetaken is in milliseconds, as System.currentTimeMillis gives it; date_modified and
        // date_added are in seconds.
        values.put("datetaken", time);
        values.put("date_modified", time / 1000);
        values.put("date_added", time / 1000);
        values.put("orientation", 0);
        values.put("_size", image.length());
        return values;
    }

    /**
     * Writes the bitmap as a new PNG in three steps: insert a pending row, stream the compressed
     * image into it, then clear the pending flag. The display name carries the time only to the
     * second, so two calls within the same second ask for the same name.
     */
    public static void saveImageToGallery2(Context context, Bitmap bitmap) {
        long imageTime = System.currentTimeMillis();
        String imageDate = new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date(imageTime));
        String fileName = String.format("winetalk_%s.png", imageDate);
        ContentValues values = new ContentValues();
        // 设置保存目录和文件名
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + "客服微信");
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        // 设置文件类型
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // 创建时间
        values.put(MediaStore.Images.Media.DATE_ADDED, imageTime / 1000);
        // 修改时间
        values.put(MediaStore.Images.Media.DATE_MODIFIED, imageTime / 1000);
        // Android Q添加了IS_PENDING状态，为0时表示其他应用可见，为1时后续操作稍慢的话其他应用就可能搜索不到
        values.put(MediaStore.Images.Media.DATE_EXPIRES, (imageTime + DateUtils.DAY_IN_MILLIS) / 1000);
        // The expiry put just above is in seconds: the current millisecond time plus one day
        // (86,400,000 ms), divided by 1000. A row that stays pending therefore carries an expiry a
        // day ahead, and the success branch below nulls it.
        values.put(MediaStore.Images.Media.IS_PENDING, 1);

        ContentResolver resolver = context.getContentResolver();
        // 在图库中插入记录
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        try {
            // 写入文件
            try (OutputStream out = resolver.openOutputStream(uri)) {
                // compress returns false when it cannot write the image. A null bitmap and a false
                // result both become an IOException, as does a failing openOutputStream, so the
                // catch deletes the pending row. The quality of 100 has no effect for PNG, which
                // is lossless.
                if (bitmap == null || !bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                    throw new IOException("Failed to compress");
                }
            }
            // values is cleared first so that the update changes only IS_PENDING and DATE_EXPIRES,
            // and leaves the name, path and dates from the insert as they are.
            values.clear();
            values.put(MediaStore.Images.Media.IS_PENDING, 0);
            values.putNull(MediaStore.Images.Media.DATE_EXPIRES);
            // 对IS_PENDING为0以外的值，执行其他应用可见的更新
            resolver.update(uri, values, null, null);
        } catch (IOException e) {
            // 写入失败的话，删除IS_PENDING不为0的数据
            resolver.delete(uri, null);
        }
    }


    /**
     * Wraps one DownloadManager request. The constructor fixes the URL and the file name.
     * setListener has to come before download for onPrepare and the result to be reported. The
     * two-argument constructor names the file from the URL through getFileNameByUrl.
     */
    public class AndroidDownloadManager {
        private String url;
        private String path;
        private String name;
        private Context context;
        private DownloadManager downloadManager;
        /**
         * Set by enqueue and read by the receiver, so that its query looks only at this download's
         * row.
         */
        private long downloadId;
        private AndroidDownloadManagerListener listener;

        public AndroidDownloadManager(Context context, String url) {
            this(context, url, getFileNameByUrl(url));
        }

        public AndroidDownloadManager(Context context, String url, String name) {
            this.context = context;
            this.url = url;
            this.name = name;
        }

        public AndroidDownloadManager setListener(AndroidDownloadManagerListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * The file goes to the wx folder under the app's external files directory. path is
         * recorded before enqueueing so that the receiver can hand it to onSuccess.
         */
        public void download() {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            //设置下载链接
            request.setAllowedOverRoaming(false);
            //漫游网络是否可以下载
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            //在通知栏中显示，默认就是显示的
            request.setTitle(name);
            request.setDescription("文件正在下载中......");
            request.setVisibleInDownloadsUi(true);

            //应用外部存储目录下的路径，前面文件夹名称，后面是文件的名称
            //设置文件存放目录
            File file = new File(context.getExternalFilesDir(null) + "/wx/" + name);
            request.setDestinationUri(Uri.fromFile(file));
            path = file.getAbsolutePath();
            //获取DownloadManager
            if (downloadManager == null) {
                downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            }
            //将下载请求放入队列， 并获取downloadId
            if (null != downloadManager) {
                if (null != listener) {
                    listener.onPrepare();
                }
                downloadId = downloadManager.enqueue(request);
            }
            //检测下载状态
            context.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            //会一直挂起服务，不用的话 一定记得取消

        }

        /**
         * Any completed download fires this receiver, but it only looks at the status of its own
         * downloadId. It unregisters only on success or failure; any other status leaves it
         * registered. The cursor is closed every time.
         */
        private BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                //检查下载状态
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadId);
                Cursor c = downloadManager.query(query);
                // moveToFirst is false when no row matches the id; the receiver then only closes
                // the cursor.
                if (c.moveToFirst()) {
                    int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    //下载完成
                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        if (null != listener) {
                            listener.onSuccess(path);
                        }
                        context.unregisterReceiver(receiver);
                    }
                    //下载失败
                    else if (status == DownloadManager.STATUS_FAILED) {
                        if (null != listener) {
                            listener.onFailed(new Exception("下载失败"));
                        }
                        context.unregisterReceiver(receiver);
                    }
                }
                c.close();
            }
        };
    }

    /**
     * Takes the text after the last slash and cuts it at the first question mark. For a/b.jpg?x=1,
     * lastIndexOf finds the slash before b, leaving b.jpg?x=1; indexOf finds ? at 5, giving b.jpg.
     * With no slash, lastIndexOf gives -1, so the start is 0 and the whole string is kept. The url
     * must be non-null.
     */
    private final String getFileNameByUrl(String url) {
        url = url.substring(url.lastIndexOf("/") + 1);
        return url.substring(0, url.indexOf("?") == -1 ? url.length() : url.indexOf("?"));
    }
}
