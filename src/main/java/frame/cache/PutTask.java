/*
 * A Runnable that logs a key, then stores its key/value pair in CacheStore.memoryCache and next in
 * CacheStore.persistentCache.
 */
package frame.cache;

import cn.pelderix.meetoftuhao.utils.Logger;

class PutTask implements Runnable {

	public String key;
	public Object value;

	public PutTask(String key, Object value) {
		this.key = key;
		this.value = value;
	}

	@Override
	public void run() {
		Logger.d("put", "put key:" + key);
		CacheStore.memoryCache.put(key, value);
		CacheStore.persistentCache.save(key, value);
	}
}
