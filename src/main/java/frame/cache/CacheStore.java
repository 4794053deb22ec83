package frame.cache;

import android.content.Context;

import cn.pelderix.meetoftuhao.utils.Logger;

import frame.base.FrameApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Object cache kept in memory and, for Serializable values, in files under the app's files dir,
 * so an entry saved in one run is read back in the next. Reads look in memory first.
 */
public class CacheStore<T> {
    static final Map<String, Object> memoryCache = Collections.synchronizedMap(new HashMap<String, Object>());
    static final DiskCache persistentCache = new DiskCache();

    /** Keeps the value under key, in memory and on disk. */
    public static void save(String key, Object value) {
        synchronized (CacheStore.class) {
            new PutTask(key, value).run();
        }
    }

    public static void put(String key, Object value) {
        save(key, value);
    }

    /** The value kept under key, or null (a null key names no entry). */
    @SuppressWarnings("unchecked")
    public static <V> V get(String key) {
        if (key == null) {
            return null;
        }
        synchronized (CacheStore.class) {
            if (memoryCache.containsKey(key)) {
                return (V) memoryCache.get(key);
            }
            Object value = persistentCache.load(key);
            if (value != null) {
                memoryCache.put(key, value);
            }
            return (V) value;
        }
    }

    public static void remove(String key) {
        if (key == null) {
            return;
        }
        synchronized (CacheStore.class) {
            memoryCache.remove(key);
            persistentCache.remove(key);
        }
    }

    public T load(String key) {
        return CacheStore.<T>get(key);
    }

    public T read(String key) {
        return load(key);
    }

    /** One file per key, named by the key's digest. */
    static class DiskCache {
        private File dir() {
            Context context = FrameApplication.getInstance();
            File dir = new File(context.getFilesDir(), "cache_store");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            return dir;
        }

        private File file(String key) {
            return new File(dir(), EncryptUtils.md5(key));
        }

        void save(String key, Object value) {
            File file = file(key);
            if (!(value instanceof Serializable)) {
                // Only serializable values outlive the process; anything else stays in memory.
                file.delete();
                return;
            }
            ObjectOutputStream out = null;
            try {
                out = new ObjectOutputStream(new FileOutputStream(file));
                out.writeObject(value);
            } catch (Exception e) {
                Logger.d("CacheStore", "save " + key + " failed: " + e);
                file.delete();
            } finally {
                StreamUtils.closeQuietly(out);
            }
        }

        Object load(String key) {
            File file = file(key);
            if (!file.isFile()) {
                return null;
            }
            ObjectInputStream in = null;
            try {
                in = new ObjectInputStream(new FileInputStream(file));
                return in.readObject();
            } catch (Exception e) {
                Logger.d("CacheStore", "load " + key + " failed: " + e);
                return null;
            } finally {
                StreamUtils.closeQuietly(in);
            }
        }

        void remove(String key) {
            file(key).delete();
        }
    }
}
