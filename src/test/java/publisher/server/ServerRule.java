package publisher.server;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;

/** Starts the publisher stand-in around each test; await idles the main looper for answers. */
public class ServerRule extends ExternalResource {
    public PublisherServer server;

    @Override
    protected void before() throws Throwable {
        // Each test gets a new server, so requests seen earlier never reach this test's checks.
        server = PublisherServer.start();
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Idles the main looper in short steps until done holds; fails after 20 s. */
    public static void await(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            // Idling runs everything due on the main looper before each check, so answers posted
            // there are counted.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            // The condition is checked before the deadline, so a last check after 20 s still
            // passes if it holds.
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("no answer within 20 s");
            }
            try {
                // The sleep gives the server and background threads time to reply.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
