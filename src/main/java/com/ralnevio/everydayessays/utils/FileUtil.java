/*
 * Static helpers for saving images to public storage, measuring and deleting directory trees,
 * formatting byte counts, and choosing cache directories on external or internal storage. The save
 * methods write into the DCIM folder and then hand the file to the media scanner, so it shows up
 * in the gallery. Space checks go through valid, which reads free space in the app's external
 * cache directory through StatFs. Most paths come from Environment or from the application context
 * in Article.S_CTX, which must be set before use.
 */
package com.ralnevio.everydayessays.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.ralnevio.everydayessays.Article;
import com.umeng.socialize.utils.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;

/**
 * 类描述  提供Android 与文件相关的操作
 */
public class FileUtil {
    StorageManager storeManager = (StorageManager) Article.S_CTX.getSystemService(Context.STORAGE_SERVICE);

    /**
     * 将一张图片保存到文件中。 1.判断该路径对应的文件是否存在；
     *
     * @param fileName
     * @param data
     * @return 得到相应文件。
     * @throws Exception
     */
    public static File saveGif2Sdcard(String fileName, byte[] data)
            throws Exception {
        // Null or empty data skips all work, and the method returns null.
        File file = null;
        if (data != null && data.length != 0) {
            File pathFile = getSaveImagePath();
            file = new File(pathFile, fileName);
            // valid file.
            valid(pathFile, fileName, data.length / 8);
            try {
                // Bytes go to a .tmp sibling first and are renamed to the final name only after
                // the stream is closed, so a write that fails midway leaves the final name
                // untouched. A leftover .tmp from an earlier attempt is removed first.
                File tmp = new File(pathFile, fileName + ".tmp");
                if (tmp.exists()) {
                    tmp.delete();
                }
                tmp.createNewFile();
                FileOutputStream fos = new FileOutputStream(tmp);
                fos.write(data, 0, data.length);
                fos.close();
                tmp.renameTo(file);
                scanMediaFile(file);
            } catch (Exception e) {
                Log.e("save gif image error");
                // Any write failure is rethrown as a bare Exception, without the original cause.
                throw new Exception();
            }
        }
        return file;

    }

    /**
     * 验证文件的可用性
     *
     * @param filePath 文件路径
     * @param fileName 文件名称
     * @param fileSize 文件大小
     * @throws Exception
     */
    private static void valid(File filePath, String fileName, long fileSize)
            throws Exception {

        // When storage is not mounted or the name is empty, nothing is checked and no exception is
        // raised.
        boolean isSDAvalible = sdCardAvailable();
        if (isSDAvalible && !TextUtils.isEmpty(fileName)) {

            File file = new File(filePath, fileName);

            if (!filePath.exists()) {
                filePath.mkdirs();
            }

            if (!file.exists() && getSDcardAvailableSize() < fileSize) {
                throw new Exception();
            }
        }
    }

    /**
     * 递归获取文件夹下所有文件的大小
     *
     * @param
     * @return
     */
    public static long getFileSize(File f) {
        // Sums file lengths at every depth, with directories adding only the sizes of their
        // contents. f must be a directory, because its listing is iterated directly.
        long size = 0;
        File flist[] = f.listFiles();
        for (int i = 0; i < flist.length; i++) {
            if (flist[i].isDirectory()) {
                size = size + getFileSize(flist[i]);
            } else {
                size = size + flist[i].length();
            }
        }
        return size;
    }
    /**
     * 转换文件大小格式
     *
     * @param fileS 字节
     * @return
     */
    public static String formetFileSize(long fileS) {
        // Picks the largest binary unit not above the size and prints two decimals. For example,
        // 1536 bytes is 1536/1024 = 1.5, shown as "1.50K", and 500 bytes shows as "500.00B"; zero
        // is the special case "0KB".
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        if (fileS == 0) {
            fileSizeString = "0KB";
        } else {
            if (fileS < 1024) {
                fileSizeString = df.format((double) fileS) + "B";
            } else if (fileS < 1048576) {
                fileSizeString = df.format((double) fileS / 1024) + "K";
            } else if (fileS < 1073741824) {
                fileSizeString = df.format((double) fileS / 1048576) + "M";
            } else {
                fileSizeString = df.format((double) fileS / 1073741824) + "G";
            }
        }
        return fileSizeString;
    }

    /**
     * Combines the recursive total with the formatting; a folder holding 3145728 bytes in all
     * gives "3.00M".
     */
    public static String getFileSizeString(File f) {
        long fileSize = getFileSize(f);
        return formetFileSize(fileSize);
    }

    /**
     * 判断SD卡是否可用
     *
     * @return
     */
    public static boolean sdCardAvailable() {
        // True only when the external storage state is exactly MEDIA_MOUNTED, so a read-only mount
        // counts as unavailable.
        boolean flag = false;
        String state = Environment.getExternalStorageState();
        if (state != null) {
            flag = state.equals(Environment.MEDIA_MOUNTED);
        }
        return flag;

    }

    /**
     * 得到SD卡根路径
     */
    public static File getSdcardRootPath() {
        // Returns the public Pictures directory, not the storage root.
        return Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
    }

    /**
     * 删除文件或文件夹以及目录下的文件
     *
     * @param sPath 被删除目录的文件路径
     * @return 目录删除成功返回true，否则返回false
     */
    public static boolean deleteFolder(File sPath) {
        // A missing path returns false. A file is deleted directly, and a directory is passed to
        // deleteDirectory.
        boolean flag = false;
        if (sPath.exists()) {
            if (sPath.isFile()) {
                flag = deleteFile(sPath);
            } else {
                // 为目录时调用删除目录方法
                flag = deleteDirectory(sPath);
            }
        }
        return flag;
    }

    /**
     * 删除单个文件
     *
     * @param sPath 被删除文件的路径
     * @return 单个文件删除成功返回true，否则返回false
     */
    public static boolean deleteFile(File sPath) {
        boolean flag = false;
        if (sPath.isFile() && sPath.exists()) {
            flag = sPath.delete();
        }
        return flag;
    }

    /**
     * 删除目录（文件夹）下的文件
     *
     * @param dirFile 被删除目录的文件路径
     * @return 目录删除成功返回true，否则返回false
     */
    public static boolean deleteDirectory(File dirFile) {
        // 如果dir对应的文件不存在，或者不是一个目录，则退出
        boolean flag = false;
        // Removes every file under dirFile at any depth but calls delete on no directory, so the
        // folder tree itself remains. It stops at the first failed delete and returns false; an
        // empty directory returns true.
        if(dirFile.exists() && dirFile.isDirectory()){
            flag = true;
            File[] files = dirFile.listFiles();
            for (int i = 0; i < files.length; i++){
                // 删除子文件
                if(files[i].isFile()){
                    flag = deleteFile(files[i]);
                    // 如果删除失败，则跳出
                    if (!flag) break;
                }else{
                    // 运用递归，删除子目录
                    flag = deleteDirectory(files[i]);
                    // 如果删除失败，则跳出
                    if (!flag) break;
                }
            }
        }
        return flag;
    }


    /**
     * 保存图片到本地缓存中。
     *
     * @param bmp
     * @param name
     * @return
     */
    public static File saveBitmap2LocalCache(Bitmap bmp, String name) {
        // Returns null when storage is unavailable, when encoding fails, or on any exception.
        File file = null;
        if (sdCardAvailable()) {
            String savePath = getSaveImagePath().getAbsolutePath();
            try {
                File dir = new File(savePath);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                file = new File(savePath, name);

                // An existing file with the same name is returned as it is, without writing the
                // bitmap.
                if (file.exists()) {
                    return file;
                }
                file.createNewFile();
                FileOutputStream fileOutputStream = new FileOutputStream(file);
// 使用compress将一个bitmap以JPEG的格式存入到文件系统中。
                boolean result = bmp.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                fileOutputStream.close();
                // A false result means encoding failed, and the method then reports null to the
                // caller.
                if (result) {
                    scanMediaFile(file);
                } else {
                    file = null;
                }
            } catch (Exception e) {
                file = null;
            }
        }
        return file;
    }
    public static void saveGifToSD(String url){
           String localDiskPath =  getDownloadPath().getAbsolutePath();
    }

    /**
     * 更新文件到相册
     *
     * @param targetFile
     */
    private static void scanMediaFile(File targetFile) {
        // The MIME type is guessed from the file extension, so a .gif name is registered as
        // image/gif. The scan runs without a completion callback.
        String name = targetFile.toString();
        String extension = MimeTypeMap.getFileExtensionFromUrl(name);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        MediaScannerConnection.scanFile(Article.S_CTX,
                new String[]{targetFile.toString()},
                new String[]{mimeType}, null);

    }

    /**
     * 功能描述：获取sdcard/Android/data/package_name/cacheDirectory绝对路径
     *
     */
    @SuppressWarnings("deprecation")
    public static File getSDcardCacheRootPath() {
        // Expects mounted external storage. getExternalCacheDir can return null, and getPath would
        // then throw.
// sdcard/Android/data/<application package>/cache
        return new File(getExternalCacheDir().getPath() + File.separator);
    }

    /**
     * Android 2.2版本才有将应用缓存转移到sd卡的功能
     *
     */
    @TargetApi(Build.VERSION_CODES.FROYO)
    private static File getExternalCacheDir() {
       // From API 8 on, the platform cache directory is used. Below that, the equivalent path
       // under external storage is built and created by hand, with a fixed fallback root when the
       // storage path is empty.
       File file = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) { // 2.2版本才有将应用缓存转移到sd卡的功能
            file = Article.S_CTX.getExternalCacheDir();
        } else {
            final String cacheDirPath = "/Android/data/"
                    + Article.S_CTX.getPackageName() + "/";
            String path = Environment.getExternalStorageDirectory().getPath();
            if (TextUtils.isEmpty(path)) {
                path = "mnt/sdcard/";
            }
            file = new File(path + cacheDirPath);
            if(!file.exists()){
                file.mkdirs();
            }
        }
        return file;
    }

    public static boolean isSdCardAvailable() {
        // Performs the same mounted check as sdCardAvailable.
        boolean flag = false;
        String state = Environment.getExternalStorageState();
        if (state != null) {
            flag = state.equals(Environment.MEDIA_MOUNTED);
        }
        return flag;
    }

    private static boolean hasGingerbread() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    /**
     * Check if external storage is built-in or removable.
     *
     * @return True if external storage is removable (like an SD card), false otherwise.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static boolean isExternalStorageRemovable() {
        // Below API 9 there is no platform call for this, so storage is assumed removable.
        if (FileUtil.hasGingerbread()) {
            return Environment.isExternalStorageRemovable();
        }
        return true;
    }

    /**
     * 功能描述：获取sdcard/Android/data/package_name/cacheDirectory可用空间
     */
    public static long getSDcardAvailableSize() {
        // Four blocks are held back from the free count as a margin; for example, 100 free blocks
        // of 4096 bytes give 96 × 4096 = 393216 bytes.
        StatFs stat = new StatFs(FileUtil.getSDcardCacheRootPath().getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks() - 4;
        return availableBlocks * blockSize;
    }

    /**
     * 功能描述：获取缓存根目录（sdcard/Essays 或应用缓存目录）绝对路径
     */
    public static String getCacheRootDir() {
        // Uses an Essays folder at the external storage root when storage is mounted, creating the
        // folder if needed; otherwise it uses the app's internal cache directory.
        String targetPath = null;
        if (FileUtil.sdCardAvailable()) {
                 targetPath = "Essays/";
                String root = Environment.getExternalStorageDirectory().getPath()+File.separator;
                if (TextUtils.isEmpty(root)) {
                    root = "mnt/sdcard/";
                }
                File outFile = new File(root + targetPath);
                if (!outFile.exists()) {
                    outFile.mkdirs();
                }
                targetPath = outFile.getAbsolutePath();
        } else {
            targetPath = Article.S_CTX.getCacheDir().getAbsolutePath();
        }
        return targetPath;
    }

    /*
     * 获取目标图片的本地缓存地址*!
     */
    public static String getImageCacheDir() {
        // Like getFileCacheDir below, this creates its subfolder of the cache root on demand and
        // returns the absolute path without a trailing slash.
        String imgDir = getCacheRootDir() + "/cache/img/";
        File newFile = new File(imgDir);
        if (!newFile.exists()) {
            newFile.mkdirs();
        }
        return newFile.getAbsolutePath();
    }
    public static String getFileCacheDir() {
        String fileDir = getCacheRootDir() +"/cache/file";
        File newFile = new File(fileDir);
        if (!newFile.exists()) {
            newFile.mkdirs();
        }
        return newFile.getAbsolutePath();
    }


    /**
     * Returns the public DCIM directory, which both save methods write into.
     */
    public static File getSaveImagePath(){
        return Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM);
    }

    /**
     * 下载路径
     * @return
     */
    public static File getDownloadPath() {
        // Returns the public Downloads directory.
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }



}
