// Stand-in for the PC companion program, the app's peer on the PC, written from the app's side of
// the protocol. It pairs with the app and prints the key list and each change of the held buttons;
// pressing the keys on the PC is the host's part and is not done here.
// Run: java stubs/pc/PcCompanion.java (on a host of its own: the app binds UDP 6000 too).

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;

public class PcCompanion {
	static final String[] BUTTONS = { "l1", "l2", "r1", "r2", "select", "start", "left", "right",
			"up", "down", "square", "circle", "triangle", "x" };

	/** Answers due to the app, taken one per connection to 5588. */
	static final LinkedBlockingQueue<String> answers = new LinkedBlockingQueue<>();
	static String[] keys = new String[0];
	static String held = "00000000000000";

	public static void main(String[] args) throws Exception {
		ServerSocket fromapp = new ServerSocket(5589);
		ServerSocket toapp = new ServerSocket(5588);
		DatagramSocket pad = new DatagramSocket(9876);
		DatagramSocket hello = new DatagramSocket(6000);
		repeat(() -> {
			try (Socket s = fromapp.accept()) {
				received((String) new ObjectInputStream(s.getInputStream()) {
					// The app sends Strings, which name no class: refuse any class the peer sends.
					protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException {
						throw new InvalidClassException(desc.getName(), "not a message");
					}
				}.readObject());
			}
		});
		repeat(() -> {
			try (Socket s = toapp.accept()) {
				ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
				out.writeObject(answers.take());
				out.flush();
			}
		});
		repeat(() -> {
			DatagramPacket p = new DatagramPacket(new byte[256], 256);
			pad.receive(p);
			held(new String(p.getData(), 0, p.getLength()));
			pad.send(new DatagramPacket(new byte[] { 'k' }, 1, p.getSocketAddress()));
		});
		byte[] buf = new byte[256];
		System.out.println("waiting for the app's hello on UDP 6000");
		while (true) {
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			hello.receive(p);
			if (!new String(p.getData(), 0, p.getLength()).equals("hello")) {
				continue;
			}
			InetAddress phone = p.getAddress();
			InetAddress self;
			try (DatagramSocket route = new DatagramSocket()) {
				route.connect(phone, 6000);
				self = route.getLocalAddress();
			}
			try (Socket s = new Socket(phone, 5587)) {
				Writer w = new OutputStreamWriter(s.getOutputStream());
				w.write("ip" + self.getHostAddress() + "\n");
				w.flush();
				System.out.println("hello from " + phone.getHostAddress() + ", answered ip" + self.getHostAddress());
			} catch (Exception e) {
				System.out.println("hello from " + phone.getHostAddress() + ", not answered: " + e);
			}
		}
	}

	static synchronized void received(String message) {
		if (message.equals("connecting")) {
			if (!answers.contains("accepted")) {
				answers.add("accepted");
			}
		} else if (message.contains("break")) {
			keys = message.split("break");
			System.out.println("key list: " + String.join(" ", keys));
			answers.add("hi");
		} else {
			held(message);
		}
	}

	static synchronized void held(String state) {
		if (state.length() != BUTTONS.length) {
			return;
		}
		for (int i = 0; i < BUTTONS.length; i++) {
			if (state.charAt(i) != held.charAt(i)) {
				System.out.println((state.charAt(i) == '1' ? "held " : "released ") + BUTTONS[i]
						+ (i < keys.length ? " (key " + keys[i] + ")" : ""));
			}
		}
		held = state;
	}

	interface Step {
		void run() throws Exception;
	}

	/** Runs step over and over on a thread of its own; a failed step is reported and the next runs. */
	static void repeat(Step step) {
		new Thread(() -> {
			while (true) {
				try {
					step.run();
				} catch (Exception e) {
					System.out.println(e);
				}
			}
		}).start();
	}
}
