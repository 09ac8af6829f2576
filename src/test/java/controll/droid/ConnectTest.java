/*
 * Drives the app through pairing and play over loopback, with the test acting as the PC peer.
 * Three daemon threads serve the PC's ends: one reads each String the app sends to 5589 into
 * received, one hands each connection to 5588 the next entry of answers, and one records each UDP
 * datagram on 9876 into states and acknowledges it unless lose is set. The test queues each answer
 * only after expect has seen the message it responds to. It then holds a pad button and checks
 * that threads waiting for replies don't pile up once acknowledgements stop.
 */
package controll.droid;

import static controll.droid.DroidControllTest.start;
import static controll.droid.DroidControllTest.touch;
import static controll.droid.DroidControllTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.view.MotionEvent;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Connect and play, with this test playing the PC on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
	static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();

	final BlockingQueue<String> received = new LinkedBlockingQueue<String>();
	/**
	 * Taken by the 5588 thread, which blocks in take until the test adds the next answer, so the
	 * app's connection waits for it.
	 */
	final BlockingQueue<String> answers = new LinkedBlockingQueue<String>();
	final BlockingQueue<String> states = new LinkedBlockingQueue<String>();

	/** Polls received, running the app's main looper meanwhile, until want arrives. */
	void expect(final String want) throws Exception {
		waitFor(() -> {
			String got;
			while ((got = received.poll()) != null) {
				if (got.equals(want)) {
					return true;
				}
			}
			return false;
		});
	}

	/** App threads blocked waiting for a pad state's reply. */
	static int waitingForReplies() {
		int n = 0;
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			String frames = Arrays.toString(stack);
			if (frames.contains("DatagramSocket.receive") && frames.contains("controll.droid.DroidControll$")) {
				n++;
			}
		}
		return n;
	}

	/**
	 * Volatile because the test thread sets it while the pad thread reads it.
	 */
	volatile boolean lose;

	/**
	 * Daemon so a thread blocked in accept or receive can't keep the JVM alive; closing the
	 * sockets makes those calls throw, which ends each loop.
	 */
	static Thread daemon(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
		return t;
	}

	@Test
	public void connectsSendsKeysAndStreamsHeldButtons() throws Exception {
		final DroidControll app = start();
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.ipAddress = 0x0100007f; // 127.0.0.1, first octet in the low byte
		dhcp.netmask = 0xffffffff;
		shadowOf((WifiManager) app.getApplicationContext().getSystemService(Context.WIFI_SERVICE))
				.setDhcpInfo(dhcp);

		try (final ServerSocket fromapp = new ServerSocket(5589, 50, LOOPBACK);
				final ServerSocket toapp = new ServerSocket(5588, 50, LOOPBACK);
				final DatagramSocket pad = new DatagramSocket(9876, LOOPBACK)) {
			daemon(() -> {
				try {
					while (true) {
						try (Socket s = fromapp.accept()) {
							// One serialized object per connection, so each accept yields exactly
							// one message.
							received.add((String) new ObjectInputStream(s.getInputStream()).readObject());
						}
					}
				} catch (Exception closed) {
				}
			});
			daemon(() -> {
				try {
					while (true) {
						try (Socket s = toapp.accept()) {
							ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
							out.writeObject(answers.take());
							out.flush();
						}
					}
				} catch (Exception closed) {
				}
			});
			daemon(() -> {
				byte[] buf = new byte[256];
				try {
					while (true) {
						DatagramPacket p = new DatagramPacket(buf, buf.length);
						pad.receive(p);
						states.add(new String(p.getData(), 0, p.getLength()));
						// The one-byte reply goes back to the sender's own address and port.
						if (!lose)
							pad.send(new DatagramPacket(new byte[] { 'k' }, 1, p.getSocketAddress()));
					}
				} catch (Exception closed) {
				}
			});

			app.menulayout.getChildAt(2).performClick();
			// Waiting for the toast keeps the connect to 5587 from racing the app's listening
			// socket.
			waitFor(() -> ShadowToast.showedToast("socket up"));
			try (Socket s = new Socket(LOOPBACK, 5587)) {
				Writer w = new OutputStreamWriter(s.getOutputStream());
				w.write("ip127.0.0.1\n");
				w.flush();
			}
			expect("connecting");
			answers.add("accepted");
			// Fourteen entries joined by "break", one per pad button, sent once the app gets
			// "accepted".
			expect("1break2break3break4break5break6break38break39break36break37break40break41break42break43");
			answers.add("hi");
			expect("00000000000000");
			waitFor(() -> app.basic.getChildAt(0) == app.padview);

			RectR l1 = app.padview.regions[0];
			touch(app.padview, MotionEvent.ACTION_DOWN, l1.draw.centerX(), l1.draw.centerY());
			// Pressing the centre of the first region sets the first of the fourteen state
			// characters; other states arriving first are discarded.
			waitFor(() -> "10000000000000".equals(states.poll()));
			assertEquals("10000000000000", app.padview.state());

			// Replies lost from here on: each sender gives up on its own instead of piling up.
			lose = true;
			// Runs the main looper for 1.5 s with no acknowledgements, then allows at most two
			// threads still blocked in receive.
			final long end = System.currentTimeMillis() + 1500;
			waitFor(() -> System.currentTimeMillis() > end);
			assertTrue(waitingForReplies() <= 2);
		}
	}
}
