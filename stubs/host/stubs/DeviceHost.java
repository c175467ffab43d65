/*
 * The device's part under Robolectric, for the start and the tests: free storage on the data
 * partition, the vendor server stand-in with Utility.API_URL pointed at it, the billing
 * stand-in's binder handed to the app, Glide as a new process has it, and a way to let the main looper and the app's
 * background work run.
 */
package stubs;

import android.os.Environment;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.talnevel.ul13_endless_scroll_FREE.Utility;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import static org.robolectric.Shadows.shadowOf;

public class DeviceHost {

    public final VendorServer server;
    public final BillingStandIn billing;

    public DeviceHost() throws IOException {
        // Each run is a new app process: Glide starts anew, with this run's cache folder.
        try {
            for (Field field : new Field[]{Glide.class.getDeclaredField("glide"),
                    DiskLruCacheWrapper.class.getDeclaredField("wrapper")}) {
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1_000_000, 500_000, 500_000);
        server = new VendorServer(0);
        Utility.API_URL = server.apiUrl();
        billing = new BillingStandIn(RuntimeEnvironment.getApplication());
    }

    /** Runs the main looper (20 ms of its clock at a time), while background threads work, until the condition holds (20 s at most). */
    public static boolean runUntil(BooleanSupplier condition) {
        return runUntil(condition, 20_000);
    }

    /** As runUntil, for at most the given real time. */
    public static boolean runUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }
}
