/*
 * Finds mounted storage volumes and reports storage paths and free or total space. A lazily
 * created singleton owns a single-thread executor; init stores the application context and queues
 * a scan that reads the volume list through reflection on StorageManager, files each mounted
 * volume as external (removable) or internal, falls back to the default external storage directory
 * when reflection fails, then picks sdCardPath and runs the callback. Before the first scan has
 * run, the path getters return null and isSDCardAvaiable returns false. Static size helpers query
 * fixed system directories independently of the scan, and mkdirs retries directory creation.
 */
package com.easefun.polyvsdk;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * This tool can extract the internal and external sd card information.
 */
public class PolyvDevMountInfo {

    private static final String logTag = PolyvDevMountInfo.class.getSimpleName();
    /**
     * Returned by the size methods when StatFs cannot be built for the path, distinct from the 0
     * the instance methods give when no path is known yet.
     */
    private static final int invalidValue = -1;
    private static final String storageVolumeClassName = "android.os.storage.StorageVolume";
    private static final String getVolumeListMethodName = "getVolumeList";
    private static final String getVolumeStateMethodName = "getVolumeState";
    private static final String isRemovableMethodName = "isRemovable";
    private static final String getPathMethodName = "getPath";
    private static final String mountedState = "mounted";
    private static PolyvDevMountInfo instance = null;
    /**
     * Null until the first scan completes; set only by initSDCardPath.
     */
    private String sdCardPath = null;
    /**
     * Concurrent queues because the scan fills them on the executor thread while getters read them
     * on caller threads; peek gives the first path added.
     */
    private ConcurrentLinkedQueue<String> internalSDCardPaths = new ConcurrentLinkedQueue<>();
    private ConcurrentLinkedQueue<String> externalSDCardPaths = new ConcurrentLinkedQueue<>();
    private ExecutorService executor = null;
    /**
     * Application context stored by init; while it is null, ensureDirExists skips its second
     * attempt.
     */
    private Context context = null;

    private PolyvDevMountInfo() {
        executor = Executors.newSingleThreadExecutor();
    }

    public static PolyvDevMountInfo getInstance() {
        // Creation and the reset in finalize both lock on the class, so two threads can't build
        // separate instances.
        synchronized (PolyvDevMountInfo.class) {
            if (instance == null) {
                instance = new PolyvDevMountInfo();
            }
            return instance;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        synchronized (PolyvDevMountInfo.class) {
            internalSDCardPaths.clear();
            externalSDCardPaths.clear();
            executor.shutdown();
            instance = null;
        }
    }

    /**
     * Allows programmers to init data with a callback
     *
     * @param context  context
     * @param callback callback
     */
    public void init(Context context, OnLoadCallback callback) {
        // Keeps the application context rather than the caller's, so this long-lived singleton
        // does not hold a short-lived caller context. Each call queues another scan, and the
        // single thread runs them one after another in submission order.
        this.context = context.getApplicationContext();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                initStoragePaths(PolyvDevMountInfo.this.context, callback);
            }
        });
    }

    /**
     * Detect whether sd card is available
     *
     * @return true if existing sd card, otherwise false
     */
    public boolean isSDCardAvaiable() {
        // Reports only whether the scan found or defaulted a path; it is false before init's scan
        // has run.
        return !externalSDCardPaths.isEmpty() || !internalSDCardPaths.isEmpty();
    }

    /**
     * Returns the current path of the sd card
     *
     * @return the sd card path
     */
    public String getSDCardPath() {
        return sdCardPath;
    }

    /**
     * Returns the current total size of sd card whose unit is KB
     *
     * @return the total size of sd card
     */
    public long getSDCardTotalSpace() {
        long totalSpace = 0;
        // blockSize is widened to long before multiplying, so e.g. 1,000,000 blocks of 4,096 bytes
        // give 4,096,000,000 bytes, past int's limit, then 4,000,000 KB after dividing by 1024.
        // With no sdCardPath yet, 0 is returned.
        if (!TextUtils.isEmpty(sdCardPath)) {
            StatFs statFs = null;
            try {
                statFs = new StatFs(sdCardPath);
            } catch (Exception e) {
                Log.e(logTag, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                return invalidValue;
            }
            long blockSize = statFs.getBlockSize();
            long totalSize = statFs.getBlockCount() * blockSize;
            totalSpace = totalSize / 1024;
        }
        return totalSpace;
    }

    /**
     * Returns the current remain available size of sd card whose unit is KB
     *
     * @return the remain size of sd card
     */
    public long getSDCardAvailSpace() {
        long availSpace = 0;
        if (!TextUtils.isEmpty(sdCardPath)) {
            StatFs statFs = null;
            try {
                statFs = new StatFs(sdCardPath);
            } catch (Exception e) {
                Log.e(logTag, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                return invalidValue;
            }
            long blockSize = statFs.getBlockSize();
            // Counts the blocks available to applications, with the same KB conversion as
            // getSDCardTotalSpace.
            long freeSize = statFs.getAvailableBlocks() * blockSize;
            availSpace = freeSize / 1024;
        }
        return availSpace;
    }

    public String getInternalSDCardPath() {
        // Head of the queue, the first internal volume the scan saw, or null when none was found
        // or no scan has run.
        return internalSDCardPaths.peek();
    }

    public String getExternalSDCardPath() {
        return externalSDCardPaths.peek();
    }

    private void initStoragePaths(Context context, OnLoadCallback callback) {

        Class<?> mVolumeClazz = null;
        StorageManager storageMgr = null;
        Method getVolumes = null;
        Method getVolumeState = null;
        Method getVolumeRemovable = null;
        Method getVolumePath = null;

        // use reflect
        storageMgr = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        if (storageMgr != null) {

            try {
                mVolumeClazz = Class.forName(storageVolumeClassName);
                getVolumes = storageMgr.getClass().getMethod(getVolumeListMethodName);
                getVolumeState = storageMgr.getClass().getMethod(getVolumeStateMethodName, String.class);
                getVolumeRemovable = mVolumeClazz.getMethod(isRemovableMethodName);
                getVolumePath = mVolumeClazz.getMethod(getPathMethodName);

                Object[] result = (Object[]) getVolumes.invoke(storageMgr);
                // Lists are cleared only when the volume list is non-empty, so a null or empty
                // result keeps the paths from an earlier scan.
                if (result != null && result.length > 0) {
                    int length = result.length;
                    Log.i(logTag, "init() === > StorageVolume Count = " + length);
                    internalSDCardPaths.clear();
                    externalSDCardPaths.clear();
                    for (Object storageVolumeElement : result) {
                        String path = (String) getVolumePath.invoke(storageVolumeElement);
                        boolean isRemovable = (Boolean) getVolumeRemovable.invoke(storageVolumeElement);
                        if (!TextUtils.isEmpty(path)) {
                            String state = (String) getVolumeState.invoke(storageMgr, path);
                            // Only volumes whose state equals "mounted" are kept; removable ones
                            // count as external, the rest as internal.
                            if (state != null && state.equals(mountedState)) {
                                if (isRemovable) {
                                    Log.i(logTag, "init() === > external storage path = (" + path + ")");
                                    externalSDCardPaths.add(path);
                                } else {
                                    Log.i(logTag, "init() === > internal storage path = (" + path + ")");
                                    internalSDCardPaths.add(path);
                                }
                            }
                        }
                    }
                }

            } catch (ClassNotFoundException e) {
                // Paths added before the failure stay, and the default path is appended after
                // them.
                addDefaultInternalPath();
                Log.e(logTag, "init() === > Exception:ClassNotFoundException");
            } catch (NoSuchMethodException e) {
                addDefaultInternalPath();
                Log.e(logTag, "init() === > Exception:NoSuchMethodException");
            } catch (IllegalArgumentException e) {
                addDefaultInternalPath();
                Log.e(logTag, "init() === > Exception:IllegalArgumentException");
            } catch (IllegalAccessException e) {
                addDefaultInternalPath();
                Log.e(logTag, "init() === > Exception:IllegalAccessException");
            } catch (InvocationTargetException e) {
                addDefaultInternalPath();
                Log.e(logTag, "init() === > Exception:InvocationTargetException");
            }
        } else {
            addDefaultInternalPath();
            Log.e(logTag, "init() === > can't get storage manager");
        }

        // Runs after the fallback branches as well, so a reflection failure caught above still
        // leaves sdCardPath set before the callback fires.
        initSDCardPath();

        if (callback != null) {
            callback.callback();
        }
    }

    /**
     * 初始化sdcard路径时 添加默认内部存储路径
     */
    private void addDefaultInternalPath() {
        // Environment.getExternalStorageDirectory is the platform's primary shared storage, which
        // is filed as internal here.
        String defaultInternalStoragePath = Environment.getExternalStorageDirectory().getPath();
        internalSDCardPaths.add(defaultInternalStoragePath);
    }

    private void initSDCardPath() {
        // Prefers the first removable volume, then the first internal one; with both lists empty,
        // as when the volume list was null or held no mounted volume, the platform's default
        // external storage directory is used.
        if (!externalSDCardPaths.isEmpty()) {
            sdCardPath = externalSDCardPaths.peek();
        } else if (!internalSDCardPaths.isEmpty()) {
            sdCardPath = internalSDCardPaths.peek();
        } else {
            sdCardPath = Environment.getExternalStorageDirectory().getPath();
        }
        Log.i(logTag, "initSDCardPath() === > SDCARD PATH = (" + sdCardPath + ")");
    }

    /**
     * 手机是否有可用外部存储
     *
     * @return true:可用 false:不可用
     */
    public static boolean externalMemoryAvailable() {
        return android.os.Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 获取外部存储路径个数
     *
     * @return 外部存储路径个数
     */
    public int getExternalPathListSize() {
        return externalSDCardPaths.size();
    }

    /**
     * 获取内部存储可用大小
     *
     * @return 可用大小（byte），若获取失败则为-1
     */
    public static long getAvailableInternalMemorySize() {
        // Environment.getDataDirectory is the internal data partition; the size is in bytes,
        // unlike the KB of the sdCard methods, and both factors are long before multiplying.
        File path = Environment.getDataDirectory();

        StatFs stat = null;
        try {
            stat = new StatFs(path.getPath());

        } catch (Exception e) {
            Log.e(logTag, PolyvSDKUtil.getExceptionFullMessage(e, -1));
            return invalidValue;
        }
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }

    /**
     * 获取内部存储总大小
     *
     * @return 总大小（byte），若获取失败则为-1
     */
    public static long getTotalInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = null;
        try {
            stat = new StatFs(path.getPath());

        } catch (Exception e) {
            Log.e(logTag, PolyvSDKUtil.getExceptionFullMessage(e, -1));
            return invalidValue;
        }
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getBlockCount();
        return availableBlocks * blockSize;
    }

    /**
     * 获取内部系统存储可用大小（系统根目录）
     *
     * @return 可用大小（byte），若获取失败则为-1
     */
    public static long getAvailableInternalSystemMemorySize() {
        // Same computation on Environment.getRootDirectory, the system partition.
        File path = Environment.getRootDirectory();

        StatFs stat = null;
        try {
            stat = new StatFs(path.getPath());

        } catch (Exception e) {
            Log.e(logTag, PolyvSDKUtil.getExceptionFullMessage(e, -1));
            return invalidValue;
        }
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }

    /**
     * 获取内部系统存储总大小（系统根目录）
     *
     * @return 总大小（byte），若获取失败则为-1
     */
    public static long getTotalInternalSystemMemorySize() {
        File path = Environment.getRootDirectory();
        StatFs stat = null;
        try {
            stat = new StatFs(path.getPath());

        } catch (Exception e) {
            Log.e(logTag, PolyvSDKUtil.getExceptionFullMessage(e, -1));
            return invalidValue;
        }
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getBlockCount();
        return availableBlocks * blockSize;
    }

    /**
     * 获取外部存储可用大小
     *
     * @return 可用大小（byte），若获取失败则为-1
     */
    public static long getAvailableExternalMemorySize() {
        // Returns -1 without touching StatFs when the primary external storage is not mounted.
        if (!externalMemoryAvailable()) {
            return invalidValue;
        }

        File path = Environment.getExternalStorageDirectory();
        StatFs stat = null;
        try {
            stat = new StatFs(path.getPath());

        } catch (Exception e) {
            Log.e(logTag, PolyvSDKUtil.getExceptionFullMessage(e, -1));
            return invalidValue;
        }
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }

    /**
     * 获取外部存储总大小
     *
     * @return 总大小（byte），若获取失败则为-1
     */
    public static long getTotalExternalMemorySize() {
        if (!externalMemoryAvailable()) {
            return invalidValue;
        }

        File path = Environment.getExternalStorageDirectory();
        StatFs stat = null;
        try {
            stat = new StatFs(path.getPath());

        } catch (Exception e) {
            Log.e(logTag, PolyvSDKUtil.getExceptionFullMessage(e, -1));
            return invalidValue;
        }
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return totalBlocks * blockSize;
    }

    /**
     * 获取存储路径可用大小
     *
     * @param path 路径
     * @return 可用大小（byte），路径为null则为0，若获取失败则为-1
     */
    public static long getAvailableMemorySize(String path) {
        // A null path gives 0 rather than -1, the same value a volume with no available blocks
        // yields.
        if (path == null) {
            return 0;
        }
        StatFs stat = null;
        try {
            stat = new StatFs(path);

        } catch (Exception e) {
            Log.e(logTag, PolyvSDKUtil.getExceptionFullMessage(e, -1));
            return invalidValue;
        }
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }

    /**
     * 创建目录，若目录已存在则返回true
     *
     * @param dir 文件目录
     * @return 是否能创建该目录
     * @throws IllegalArgumentException 参数异常
     */
    public boolean mkdirs(File dir) throws IllegalArgumentException {
        // An existing directory succeeds at once; otherwise up to three attempts run, with a 300
        // ms pause after each failed one, so a directory that never appears blocks about 900 ms
        // before false. An interrupt is only logged and the loop goes on.
        if (dir.exists()) {
            return true;
        }
        for (int i = 3; i > 0; i--) {
            if (ensureDirExists(dir)) {
                return true;
            }
            try {
                TimeUnit.MILLISECONDS.sleep(300);
            } catch (InterruptedException e) {
                Log.e(logTag, PolyvSDKUtil.getExceptionFullMessage(e, -1));
            }
        }
        return false;
    }

    private boolean ensureDirExists(File dir) {
        // The first attempt is a plain mkdirs; if the directory is still missing and init has
        // supplied a context, getExternalFilesDir(null), which has the platform create this app's
        // external files directory, is called before one more mkdirs.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        if (!dir.exists() && context != null) {
            context.getExternalFilesDir(null);
            dir.mkdirs();
        }

        // Success is judged by existence, not by mkdirs' return value, so a directory another
        // thread created in between also counts.
        return dir.exists();
    }

    public interface OnLoadCallback {

        /**
         * 回调初始化内部、外部的sdcard之后的操作；注：该方法执行在异步线程中
         */
        public void callback();
    }
}
