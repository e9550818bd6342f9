/*
 * Checks that MessageBus delivers a published message to the listener registered for its type, on
 * the main thread, and that a listener may unregister from inside its own callback. The bus is a
 * shared singleton, so each test uses its own type, 41 or 42. The first test also removes its
 * listener afterwards. Both tests poll in the same way: sleep briefly, then idle the main looper
 * so anything the bus posted there runs.
 */
package media.video.music.slideshow.effect.playback;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageBusTest {

    @Test
    public void aPublishedMessageReachesItsTypesListenerOnTheMainThread() throws Exception {
        final List<Object> received = new ArrayList<>();
        final List<Thread> threads = new ArrayList<>();
        MessageListener listener = new MessageListener() {
            @Override
            public void onMessage(BusMessage message) {
                // Type and payload are joined into one string so a single assertion checks both.
                received.add(message.getType() + ":" + message.getPayload());
                threads.add(Thread.currentThread());
            }
        };
        MessageBus bus = MessageBus.getInstance();
        bus.addListener(41, listener);

        bus.publish(41, "export done");
        // Stops as soon as something arrives, or after about two seconds of 20 ms steps.
        for (int i = 0; i < 100 && received.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        bus.removeListener(41, listener);

        assertEquals(1, received.size());
        assertEquals("41:export done", received.get(0));
        // Under Robolectric the main looper's thread is the one the callback must have run on.
        assertEquals(Looper.getMainLooper().getThread(), threads.get(0));
    }

    @Test
    public void aListenerMayRemoveItselfWhenItsMessageArrives() throws Exception {
        final List<Object> received = new ArrayList<>();
        final MessageBus bus = MessageBus.getInstance();
        MessageListener listener = new MessageListener() {
            @Override
            public void onMessage(BusMessage message) {
                received.add(message.getPayload());
                // The listener removes itself during dispatch; the size check of 1 below confirms
                // that this neither threw nor delivered twice.
                bus.removeListener(42, this);
            }
        };
        bus.addListener(42, listener);

        bus.publish(42, "once");
        for (int i = 0; i < 100 && received.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(1, received.size());
        assertEquals("once", received.get(0));
    }
}
