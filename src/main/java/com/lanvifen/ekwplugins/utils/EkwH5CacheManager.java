/*
 * Keeps a string key/value cache in two maps: mData holds every entry that readers see, and
 * mDataToFile holds the persisted subset, which is written by Java serialization to
 * webViewCache.dat in the given directory. The constructor loads that file synchronously and seeds
 * both maps from it. One ReentrantReadWriteLock guards the maps and the file. File writes and
 * deletes run on a single background thread in the order they are submitted. Optional listeners
 * receive a JSON CacheCallbackEntity carrying 1 or 0 and a message.
 */
package com.lanvifen.ekwplugins.utils;

import android.text.TextUtils;

import com.lanvifen.dataparser.json.JsonHelper;
import com.lanvifen.ekwplugins.data.CacheCallbackEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 缓存工具类
 */
public class EkwH5CacheManager {

    private static final String CACHE_FILE = "webViewCache.dat";
    private ReentrantReadWriteLock mWRLock; //缓存读写锁
    private ExecutorService mRWThread = Executors.newFixedThreadPool(1);  //线程池，执行读写操作
    private HashMap<String, String> mData; //Web显示数据缓存模块
    private HashMap<String, String> mDataToFile; //文件数据缓存模块
    private File mDirs;

    public interface CacheCallback {
        /**
         * 缓存对应接口回调
         *
         * @param callback   异步请求的回调，或者说是按钮的回调
         * @param jsonString 返回的接口Json字符串
         */
        void handleCallback(String callback, String jsonString);
    }

    public EkwH5CacheManager(File file) {
        mWRLock = new ReentrantReadWriteLock();
        mDirs = file;
        if (mDirs != null && !mDirs.exists()) {
            mDirs.mkdirs();
        }
        mDataToFile = readFromFile();
        if (mDataToFile == null) {
            mDataToFile = new HashMap<>();
            mData = new HashMap<>();
        } else {
            mData = new HashMap<>(mDataToFile);
        }
    }

    /**
     * Does nothing unless there is both a listener and a non-empty callback name. It runs on the
     * background thread for persisted writes and on the caller's thread otherwise.
     */
    private void handleCacheCallback(String callback, boolean isSuccess, String extraMsg, CacheCallback cacheCallback) {
        if (cacheCallback == null || TextUtils.isEmpty(callback)) return;
        String json = JsonHelper.toJson(new CacheCallbackEntity(isSuccess ? 1 : 0, extraMsg));
        cacheCallback.handleCallback(callback, json);
    }

    private HashMap<String, String> readFromFile() {
        File cacheFile = new File(mDirs, CACHE_FILE);
        // Returns null both for a missing file and for any read or cast failure; the constructor
        // then starts with empty maps.
        if (!cacheFile.exists() || !cacheFile.isFile()) return null;
        HashMap<String, String> retMap = null;
        try {
            mWRLock.readLock().lock();
            try (FileInputStream fis = new FileInputStream(cacheFile);
                 ObjectInputStream ois = new ObjectInputStream(fis)) {
                retMap = (HashMap<String, String>) ois.readObject();
            }
        } catch (Throwable e) {
            // an unreadable cache file is treated as no cache
        } finally {
            mWRLock.readLock().unlock();
        }
        return retMap;
    }

    /**
     * Rewrites the whole file from mDataToFile each time. Callers submit this task while they hold
     * the write lock, so it waits until they release it and then writes the map as it stands. The
     * listener is told of success only after the streams close, and it runs before the lock is
     * released.
     */
    private void saveToFile(final String callback, final String defaultMsg, final CacheCallback cacheCallback) {
        mRWThread.execute(new Runnable() {
            @Override
            public void run() {
                boolean needHandleCallback = false;
                String extraInfo = defaultMsg;
                File cacheFile = new File(mDirs, CACHE_FILE);
                try {
                    mWRLock.writeLock().lock();
                    FileOutputStream fos = new FileOutputStream(cacheFile);
                    ObjectOutputStream ous = new ObjectOutputStream(fos);
                    ous.writeObject(mDataToFile);
                    ous.flush();
                    ous.close();
                    fos.close();
                    needHandleCallback = true;
                } catch (IOException e) {
                    extraInfo = "文件保存失败:" + e.getLocalizedMessage();
                } finally {
                    handleCacheCallback(callback, needHandleCallback, extraInfo, cacheCallback);
                    mWRLock.writeLock().unlock();
                }
            }
        });
    }

    public void clearAll() {
        mWRLock.writeLock().lock();
        mData.clear();
        mDataToFile.clear();
        // The delete is queued behind any pending save on the same thread, so the file ends up
        // removed even if a save was still waiting.
        mRWThread.execute(new Runnable() {
            @Override
            public void run() {
                File cacheFile = new File(mDirs, CACHE_FILE);
                if (cacheFile.exists()) {
                    cacheFile.delete();
                }
            }
        });
        mWRLock.writeLock().unlock();
    }

    /**
     * A missing key and a null map both return "", so an empty stored value can't be told apart
     * from an absent one.
     */
    public String getData(String key) {
        mWRLock.readLock().lock();
        String value = mData == null ? null : mData.get(key);
        mWRLock.readLock().unlock();
        if (value == null) value = "";
        return value;
    }

    /**
     * Rebuilds mData from the persisted map, which drops every entry stored with persist false.
     */
    public void handleLowMemory() {
        mWRLock.writeLock().lock();
        mData = null;
        mData = new HashMap<>(mDataToFile);
        mWRLock.writeLock().unlock();
    }

    public void removeData(String key) {
        removeData(key, null, null);
    }

    public void setData(String key, String value, boolean overwrite, boolean persist) {
        setData(key, value, overwrite, persist, null, null);
    }

    /**
     * Only keys in mData count. A persisted key is removed from both maps and the file is
     * rewritten, with the listener called after the write. A memory-only key is removed and
     * reported at once. Any other key is reported as a failure.
     */
    public void removeData(String key, final String callback, CacheCallback cacheCallback) {
        mWRLock.writeLock().lock();
        if (mData.containsKey(key) && mDataToFile.containsKey(key)) {
            mData.remove(key);
            mDataToFile.remove(key);
            saveToFile(callback, "移除成功", cacheCallback);
        } else if (mData.containsKey(key)) {
            mData.remove(key);
            handleCacheCallback(callback, true, "移除成功", cacheCallback);
        } else {
            handleCacheCallback(callback, false, "移除失败，未匹配到对应的key", cacheCallback);
        }
        mWRLock.writeLock().unlock();
    }

    /**
     * With overwrite false, an existing key is left untouched and the failure is reported after
     * unlocking. Writing a persisted key with persist false updates only mData, so the file keeps
     * the earlier value, which handleLowMemory or a new instance brings back.
     */
    public void setData(String key, String value, boolean overwrite, boolean persist, final String callback, final CacheCallback cacheCallback) {
        mWRLock.writeLock().lock();
        if (!overwrite && mData.containsKey(key)) {
            mWRLock.writeLock().unlock();
            handleCacheCallback(callback, false, "保存失败，key已经存在", cacheCallback);
            return;
        }
        mData.put(key, value);
        if (persist) {
            mDataToFile.put(key, value);
            saveToFile(callback, "保存成功", cacheCallback);
        } else {
            handleCacheCallback(callback, true, "保存成功", cacheCallback);
        }
        mWRLock.writeLock().unlock();
    }
}
