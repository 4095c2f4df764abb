/*
 * Loads a downloadable font through FontsContractCompat on the calling thread, reduces the
 * provider's answer to a single result code and caches built typefaces by key. The class also
 * holds a one-thread background executor and a map of waiting callbacks that PendingFontCallback
 * drains under the shared lock. A FontResult carries either a typeface with code 0 or a nonzero
 * code with no typeface.
 */
package app.fonts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Process;

import androidx.collection.LruCache;
import androidx.collection.SimpleArrayMap;
import androidx.core.graphics.TypefaceCompat;
import androidx.core.provider.FontRequest;
import androidx.core.provider.FontsContractCompat;
import androidx.core.provider.FontsContractCompat.FontFamilyResult;
import androidx.core.provider.FontsContractCompat.FontInfo;
import androidx.core.util.Consumer;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class FontRequestWorker {
    
    public static final ExecutorService executor;
    
    public static final class FontResult {
        public final Typeface typeface;
        public final int resultCode;

        @SuppressLint("WrongConstant")
        public FontResult(Typeface typeface) {
            this.typeface = typeface;
            this.resultCode = 0;
        }

        public FontResult(int resultCode) {
            this.typeface = null;
            this.resultCode = resultCode;
        }
    }
    
    /**
     * The cache holds at most 16 typefaces and evicts the least recently used; only successful
     * loads are stored.
     */
    public static final LruCache<String, Typeface> typefaceCache = new LruCache<>(16);
    public static final Object lock = new Object();
    /**
     * Maps a request key to the callbacks waiting for it; PendingFontCallback reads and removes
     * entries while holding lock.
     */
    public static final SimpleArrayMap<String, ArrayList<Consumer<FontResult>>> pendingRequests = new SimpleArrayMap<>();

    static {
        // A core size of 0, a maximum of 1 and an unbounded queue give at most one worker thread,
        // created on demand, which runs queued tasks one at a time and exits after 10 idle
        // seconds.
        ThreadPoolExecutor threadPool = new ThreadPoolExecutor(0, 1, 10000L, TimeUnit.MILLISECONDS, new LinkedBlockingDeque<Runnable>(), new PriorityThreadFactory("fonts-androidx", Process.THREAD_PRIORITY_BACKGROUND));
        threadPool.allowCoreThreadTimeOut(true);
        executor = threadPool;
    }

    public static FontResult fetchFont(String key, Context context, FontRequest request, int style) {
        Typeface cached;
        if ((cached = typefaceCache.get(key)) != null) {
            return new FontResult(cached);
        } else {
            FontFamilyResult queryResult;
            try {
                // A null cancellation signal means the query cannot be cancelled; a missing
                // provider package gives code -1.
                queryResult = FontsContractCompat.fetchFonts(context, null, request);
            } catch (PackageManager.NameNotFoundException e) {
                return new FontResult(-1);
            }

            // -3 stays the answer for any status other than 0 or 1.
            int result = -3;
            int statusCode;
            if ((statusCode = queryResult.getStatusCode()) == 0) {
                FontInfo[] fonts;
                if ((fonts = queryResult.getFonts()) != null && fonts.length != 0) {
                    result = 0;
                    int i = 0;

                    // The first font with a nonzero code decides the result: negative codes become
                    // -3 and positive ones are kept. For example, codes [0, 2, -1] give 2 and [0,
                    // -5] give -3.
                    for(int length = fonts.length; i < length; ++i) {
                        int fontResult;
                        if ((fontResult = fonts[i].getResultCode()) != 0) {
                            if (fontResult < 0) {
                                result = -3;
                            } else {
                                result = fontResult;
                            }
                            break;
                        }
                    }
                } else {
                    // A successful query that returns no fonts gives 1.
                    result = 1;
                }
            } else if (statusCode == 1) {
                result = -2;
            }

            if (result != 0) {
                return new FontResult(result);
            } else {
                Typeface typeface;
                // The fonts are read again from the query result; a null typeface is reported as
                // -3 and is not cached.
                if ((typeface = TypefaceCompat.createFromFontInfo(context, null, queryResult.getFonts(), style)) != null) {
                    typefaceCache.put(key, typeface);
                    return new FontResult(typeface);
                } else {
                    return new FontResult(-3);
                }
            }
        }
    }
}
