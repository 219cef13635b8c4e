/*
 * Builds every download path under the external storage root as root/folder/programId, or
 * root/folder/programId_seconds for previews, and answers storage questions: whether the card is
 * mounted, whether a path exists, whether enough space is free. The current download folder is
 * static state seeded from a configuration key at class load and changed only through
 * setDownloadFolder.
 */
package fm.qingting.sdk.player.download;

import android.os.Environment;
import android.os.StatFs;

import fm.qingting.configuration.ConfigurationManager;

import java.io.File;

public class FileHelper
{
    /*
     *
     * SDCard文件辅助方法
     *
     */

    // 外部存储目录
    private static final String EXTERNAL_STORAGE_DIRECTORY = Environment
            .getExternalStorageDirectory().getAbsolutePath();

    // 下载目录
    private static String mDownloadFolder;

    // 默认下载目录
    public static final String DEFAULT_FOLDER = ConfigurationManager
            .getInstance().getConfigByKey("default_download_folder");

    static
    {
        // Runs after DEFAULT_FOLDER is set, since static initialisers execute in textual order.
        mDownloadFolder = DEFAULT_FOLDER;
    }

    public static void checkFolder(String folder)
    {
        // mkdir creates only the last level, so the folder's parent must already exist; a plain
        // file occupying the path is removed first.
        File file = new File(EXTERNAL_STORAGE_DIRECTORY + File.separator
                + folder);
        if (file.exists() && file.isDirectory() == false)
        {
            file.delete();
        }
        if (file.exists() == false)
        {
            file.mkdir();
        }
    }

    // 只删除文件,目录本身保留
    private static void delete(File file)
    {
        if (file.isFile())
        {
            try
            {
                file.delete();
            }
            catch (Exception e)
            {
            }
            return;
        }

        if (file.isDirectory())
        {
            File[] childFiles = file.listFiles();
            // listFiles returns null on an I/O error; that and an empty directory both end the
            // call.
            if (childFiles == null || childFiles.length == 0)
            {
                return;
            }

            for (int i = 0; i < childFiles.length; i++)
            {
                // Recursion removes files at every depth but leaves each directory, nested ones
                // included, in place.
                delete(childFiles[i]);
            }
        }
    }

    public static void delete(String filePath)
    {
        if (isExist(filePath))
            delete(new File(filePath));
    }

    public static String getDownloadFolder()
    {
        return mDownloadFolder;
    }

    /**
     * Uses the current download folder set by setDownloadFolder.
     */
    public static String getFilePath(String programId)
    {
        return getFilePath(mDownloadFolder, programId);
    }

    public static String getFilePath(String folder, String programId)
    {
        return EXTERNAL_STORAGE_DIRECTORY + File.separator + folder
                + File.separator + programId;
    }

    public static String getFolder(String folder)
    {
        return EXTERNAL_STORAGE_DIRECTORY + File.separator + folder;
    }
    
    public static String getPreviewFilePath(String folder, String programId,
            int second)
    {
        // Example: folder qt, id 123 and 30 seconds give root/qt/123_30.
        return EXTERNAL_STORAGE_DIRECTORY + File.separator + folder
                + File.separator + programId + "_" + Integer.toString(second);
    }

    public static boolean hasFree(int bytes)
    {
        boolean flag = false;
        if (hasSDCard())
        {
            File file = new File(EXTERNAL_STORAGE_DIRECTORY);
            StatFs sf = new StatFs(file.getPath());
            int blockSize = sf.getBlockSize();
            // Compares whole blocks: with 4096-byte blocks, 10000 bytes gives 2, so more than 2
            // available blocks are needed; without a mounted card the answer is false.
            if (sf.getAvailableBlocks() > bytes / blockSize)
            {
                flag = true;
            }
        }
        return flag;
    }

    public static boolean hasSDCard()
    {
        return Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState());
    }

    public static boolean isExist(String filePath)
    {

        if (hasSDCard())
        {
            return new File(filePath).exists();
        }
        else
        {
            return false;
        }
    }

    public static void setDownloadFolder(String folder)
    {
        mDownloadFolder = folder;
    }
}
