package app.lanlelin.satoshi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import androidx.core.provider.FontRequest;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.savedstate.SavedStateController;
import androidx.savedstate.SavedStateRegistry;
import androidx.savedstate.SavedStateRegistryOwner;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.fonts.FontRequestWorker;

/**
 * FontRequestWorker and SavedStateController exercised against a fake font provider and a
 * hand-built owner.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryCopiesTest
{
    static final String AUTHORITY="fonts.test.provider";
    static final String PACKAGE="fonts.test";
    /**
     * The installed package is signed with these bytes. A request must list the same bytes or the
     * signature check fails with -2.
     */
    static final byte[] CERT={1, 2, 3, 4};
    /**
     * The key under which a save nests the registry's entries.
     */
    static final String KEY="androidx.lifecycle.BundlableSavedStateRegistry.key";

    /** A font provider with FontsContractCompat's columns: one row per code in codes, all reading file. */
    public static class FontsProvider extends ContentProvider
    {
        /**
         * Static, because Robolectric makes the provider instance. setUp resets them, and queries
         * counts trips past the cache.
         */
        static int queries;
        static int[] codes;
        static File file;

        @Override
        public boolean onCreate()
        {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order)
        {
            queries++;
            MatrixCursor cursor=new MatrixCursor(new String[]{"_id", "file_id", "font_ttc_index", "font_variation_settings", "font_weight", "font_italic", "result_code"});
            for (int i=0; i<codes.length; i++)
            {
                // Each row gets its own file id, normal weight and not italic, with its result
                // code taken from codes.
                cursor.addRow(new Object[]{i+1, i+1, 0, null, 400, 0, codes[i]});
            }
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException
        {
            // A null file makes the font unreadable, the "cannot be built" case.
            if (file==null)
            {
                return null;
            }
            // Closing a real descriptor under Robolectric needs java.io opened to it (JDK 17), so this close is a no-op.
            return new ParcelFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY))
            {
                @Override
                public void close()
                {
                }
            };
        }

        @Override
        public String getType(Uri uri)
        {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values)
        {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args)
        {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args)
        {
            return 0;
        }
    }

    /** A lifecycle owner whose registry is the controller's, as an activity wires it. */
    static class Owner implements SavedStateRegistryOwner
    {
        final LifecycleRegistry lifecycle=new LifecycleRegistry(this);
        final SavedStateController controller=new SavedStateController(this);

        @Override
        public Lifecycle getLifecycle()
        {
            return lifecycle;
        }

        @Override
        public SavedStateRegistry getSavedStateRegistry()
        {
            return controller.mRegistry;
        }
    }

    Application app;

    @Before
    public void setUp() throws IOException
    {
        app=RuntimeEnvironment.getApplication();
        ProviderInfo provider=new ProviderInfo();
        provider.authority=AUTHORITY;
        provider.packageName=PACKAGE;
        provider.name=FontsProvider.class.getName();
        PackageInfo info=new PackageInfo();
        info.packageName=PACKAGE;
        info.providers=new ProviderInfo[]{provider};
        info.signatures=new Signature[]{new Signature(CERT)};
        // The package carries the provider and its signature so the authority resolves and its
        // certificate can be matched. The provider itself is then set up to answer queries.
        shadowOf(app.getPackageManager()).installPackage(info);
        Robolectric.setupContentProvider(FontsProvider.class, AUTHORITY);
        FontsProvider.file=new File(app.getCacheDir(), "font.ttf");
        try (FileOutputStream out=new FileOutputStream(FontsProvider.file))
        {
            out.write(new byte[64]);
        }
        FontsProvider.codes=new int[]{0};
        FontsProvider.queries=0;
        // The cache is static and keyed by name, so it is emptied to keep each test's query count
        // its own.
        FontRequestWorker.typefaceCache.evictAll();
    }

    FontRequestWorker.FontResult fetch(String key, String authority, byte[] cert)
    {
        // One certificate set holding one certificate.
        FontRequest request=new FontRequest(authority, PACKAGE, "name=Test", Collections.singletonList(Collections.singletonList(cert)));
        return FontRequestWorker.fetchFont(key, app, request, Typeface.NORMAL);
    }

    @Test
    public void fetchFontBuildsTheProvidersFontOnceAndThenServesItFromTheCache()
    {
        FontRequestWorker.FontResult first=fetch("test", AUTHORITY, CERT);
        assertEquals(0, first.resultCode);
        assertNotNull(first.typeface);
        FontRequestWorker.FontResult again=fetch("test", AUTHORITY, CERT);
        assertEquals(0, again.resultCode);
        assertSame(first.typeface, again.typeface);
        // One query for two fetches: the second came from the cache under the same key.
        assertEquals(1, FontsProvider.queries);
    }

    @Test
    public void fetchFontMapsProviderStatusAndFontCodesAndCachesOnlySuccess()
    {
        // No provider for the authority: -1; the provider's signatures not the request's: status 1, -2.
        assertEquals(-1, fetch("test", "no.such.provider", CERT).resultCode);
        assertEquals(-2, fetch("test", AUTHORITY, new byte[]{9}).resultCode);
        assertEquals(0, FontsProvider.queries);
        // No fonts: 1; the first nonzero font code decides, a positive one passes, a negative one is -3.
        FontsProvider.codes=new int[0];
        assertEquals(1, fetch("test", AUTHORITY, CERT).resultCode);
        FontsProvider.codes=new int[]{0, 2, -1};
        assertEquals(2, fetch("test", AUTHORITY, CERT).resultCode);
        FontsProvider.codes=new int[]{0, -1};
        FontRequestWorker.FontResult negative=fetch("test", AUTHORITY, CERT);
        assertEquals(-3, negative.resultCode);
        assertNull(negative.typeface);
        // Fonts that all succeed but cannot be built: -3.
        FontsProvider.codes=new int[]{0};
        File file=FontsProvider.file;
        FontsProvider.file=null;
        assertEquals(-3, fetch("test", AUTHORITY, CERT).resultCode);
        // None of the failures was cached: the key is queried again and now succeeds.
        FontsProvider.file=file;
        assertEquals(0, fetch("test", AUTHORITY, CERT).resultCode);
        // Five queries, one per fetch from the empty list on, so the code-2 result was not cached
        // either.
        assertEquals(5, FontsProvider.queries);
    }

    @Test
    public void savedStateRestoredAtInitialisationRoundTripsAProvidersBundle()
    {
        Owner first=new Owner();
        // Restoring must happen while the lifecycle is still INITIALIZED. Restoring at CREATED
        // throws, as the next test shows.
        first.controller.restoreState(null);
        first.lifecycle.setCurrentState(Lifecycle.State.RESUMED);
        Bundle form=new Bundle();
        form.putString("amount", "21");
        first.controller.mRegistry.registerSavedStateProvider("form", () -> form);
        Bundle saved=new Bundle();
        // The provider's bundle lands under KEY and then under its own name.
        first.controller.saveState(saved);
        assertEquals("21", saved.getBundle(KEY).getBundle("form").getString("amount"));

        Owner second=new Owner();
        second.controller.restoreState(saved);
        second.lifecycle.setCurrentState(Lifecycle.State.CREATED);
        assertEquals("21", second.controller.mRegistry.consumeRestoredStateForKey("form").getString("amount"));
    }

    @Test
    public void savedStateRestoresOnceDuringInitialisationAndCarriesUnclaimedEntries()
    {
        Owner owner=new Owner();
        owner.controller.restoreState(null);
        // A null bundle still counts as restored, and a second restore throws.
        assertTrue(owner.controller.mRegistry.isRestored());
        assertEquals("SavedStateRegistry was already restored.",
                assertThrows(IllegalStateException.class, () -> owner.controller.restoreState(null)).getMessage());

        Owner late=new Owner();
        late.lifecycle.setCurrentState(Lifecycle.State.CREATED);
        assertEquals("Restarter must be created only during owner's initialization stage",
                assertThrows(IllegalStateException.class, () -> late.controller.restoreState(new Bundle())).getMessage());
        // A rejected restore leaves the registry unrestored.
        assertFalse(late.controller.mRegistry.isRestored());

        // An entry nobody claims survives the next save; a provider replaces the entry under its key.
        Bundle entries=new Bundle();
        entries.putBundle("old", bundle(1));
        entries.putBundle("form", bundle(1));
        Bundle saved=new Bundle();
        saved.putBundle(KEY, entries);
        Owner next=new Owner();
        next.controller.restoreState(saved);
        next.controller.mRegistry.registerSavedStateProvider("form", () -> bundle(2));
        Bundle out=new Bundle();
        next.controller.saveState(out);
        assertEquals(1, out.getBundle(KEY).getBundle("old").getInt("x"));
        assertEquals(2, out.getBundle(KEY).getBundle("form").getInt("x"));
    }

    static Bundle bundle(int x)
    {
        Bundle bundle=new Bundle();
        bundle.putInt("x", x);
        return bundle;
    }
}
