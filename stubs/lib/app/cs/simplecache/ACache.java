// Stand-in for the ACache library, written for this app from its callers: only get(Context),
// getAsString(String) and put(String, String). Each key is one UTF-8 text file under
// <cacheDir>/ACache, named by the URL-encoded key.
package app.cs.simplecache;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Unlike the library, sets no size or count limit, evicts nothing and offers no expiring put.
 */
public class ACache {
	private static final Map<String, ACache> INSTANCES = new HashMap<String, ACache>();

	private final File dir;

	private ACache(File dir) {
		this.dir = dir;
	}

	/** 每个缓存目录一个实例 */
	public static synchronized ACache get(Context context) {
		File dir = new File(context.getCacheDir(), "ACache");
		String path = dir.getAbsolutePath();
		ACache cache = INSTANCES.get(path);
		if (cache == null) {
			cache = new ACache(dir);
			INSTANCES.put(path, cache);
		}
		return cache;
	}

	private File fileOf(String key) {
		try {
			// The library names each file by the key's hashCode instead.
			return new File(dir, URLEncoder.encode(key, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** 没有缓存或读取失败时返回 null */
	public synchronized String getAsString(String key) {
		File file = fileOf(key);
		if (!file.isFile()) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			byte[] data = new byte[(int) file.length()];
			int read = 0;
			while (read < data.length) {
				int n = in.read(data, read, data.length - read);
				if (n < 0) {
					break;
				}
				read += n;
			}
			return new String(data, 0, read, "UTF-8");
		} catch (IOException e) {
			return null;
		} finally {
			close(in);
		}
	}

	/** 写入缓存；value 为 null 时删除该项 */
	public synchronized void put(String key, String value) {
		File file = fileOf(key);
		if (value == null) {
			file.delete();
			return;
		}
		dir.mkdirs();
		File tmp = new File(dir, file.getName() + ".tmp");
		OutputStream out = null;
		try {
			out = new FileOutputStream(tmp);
			out.write(value.getBytes("UTF-8"));
			out.close();
			out = null;
			if (!tmp.renameTo(file)) {
				file.delete();
				tmp.renameTo(file);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(out);
			tmp.delete();
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}
}
