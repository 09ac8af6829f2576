/*
 * Turns the phone into a gamepad for a computer on the same Wi-Fi network, with an ad banner and a
 * one-time purchase that unlocks key remapping and removes ads. onCreate builds two stacked
 * layers: basic holds one screen at a time and advert floats the banner over it. The connect
 * button starts a handshake: the phone repeats a UDP broadcast until the computer sends its
 * address over TCP. It then polls the computer for replies while sending "connecting" until
 * "accepted" arrives, sends the key mapping, and on "hi" starts a UDP loop streaming the pad
 * state. The pad screen appears only after both that reply and the pad view's own readiness, which
 * the firsthalf and secondhalf flags track; worker threads report back through handler, and plain
 * boolean fields end their loops.
 */
package controll.droid;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiManager.MulticastLock;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import controll.droid.util.IabHelper;
import controll.droid.util.IabResult;
import controll.droid.util.Inventory;
import controll.droid.util.Purchase;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class DroidControll extends Activity {

	public static final String bannerID = "YOUR_AD_UNIT_ID";
	/**
	 * UDP port that the "hello" broadcast is both sent from and addressed to.
	 */
	private static final int mcastPort = 6000;
	/**
	 * TCP port this device listens on for the computer's address.
	 */
	private static final int serverport = 5587;
	public static final String versionkey = "keyversion";
	/**
	 * Port on the computer that receives each serialized String sent by connect(String) and send.
	 */
	private static final int outport = 5589;
	/**
	 * Port on the computer that listen polls for serialized replies.
	 */
	private static final int inport = 5588;
	Thread current;
	Dialog keysdialog;
	Thread thistimeout;
	String ipadress;
	/**
	 * Set by the "accepted" reply; it ends the "connecting" loop in connect(String).
	 */
	private boolean connected = false;
	/**
	 * Keeps listen polling; the "hi" reply clears it.
	 */
	private boolean listening = false;
	private boolean serverlistening = false;
	IabHelper mHelper;
	Context con;
	public static String SKU_FULL = "fullversion";
	private AdView adView;
	LayoutInflater mInflater;
	LinearLayout primarylayout;
	LinearLayout menulayout;
	RelativeLayout basic;
	RelativeLayout advert;
	RelativeLayout general;
	DisplayMetrics metrics;
	KeysView keyview;
	PadView padview;
	/**
	 * Starts from the stored preference and is refreshed by the inventory listener; banner and
	 * menu choices read it.
	 */
	boolean fullversion;
	RelativeLayout.LayoutParams general_params;
	RelativeLayout.LayoutParams full_params;
	RelativeLayout.LayoutParams wrap_params;
	public SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		con = this;
		setuphelper();
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		firsthalf = false;
		secondhalf = false;
		sp = getPreferences(Context.MODE_PRIVATE);
		// The stored flag lets the menu and banner decide before the store answers the inventory
		// query.
		fullversion = getboolpref(versionkey, false);
		general = new RelativeLayout(this);
		advert = new RelativeLayout(this);
		basic = new RelativeLayout(this);
		general_params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		full_params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		full_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		wrap_params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		wrap_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		wrap_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		general.setLayoutParams(general_params);
		// advert is added after basic, so the banner is drawn above whatever screen basic holds.
		general.addView(basic, full_params);
		general.addView(advert, full_params);
		primarylayout = new LinearLayout(this);
		primarylayout.setOrientation(LinearLayout.VERTICAL);
		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		keysdialog = createdialog();
		LinearLayout keydialoglinear = new LinearLayout(this);
		// The key dialog takes half the screen width and 80% of its height; a 1280x800 screen
		// gives 640x640.
		keydialoglinear.setLayoutParams(new RelativeLayout.LayoutParams((int) (metrics.widthPixels * .5f),
				(int) (metrics.heightPixels * .8f)));
		keydialogview = new KeyDialogView(this,(int) (metrics.widthPixels * .5f),
				(int) (metrics.heightPixels * .8f));
		keydialogview.load();
		keydialoglinear.addView(keydialogview, wrap_params);
		keysdialog.setContentView(keydialoglinear);
		// KeysView and PadView get one slot per entry in buttons.
		keyview = new KeysView(this, metrics.widthPixels,
				metrics.heightPixels, buttons.length);
		adView = new AdView(this, AdSize.IAB_LEADERBOARD,
				bannerID);
		final AdRequest adRequest = new AdRequest();
		adView.loadAd(adRequest);
		// The menu is sized to the full screen, so the banner overlaps its bottom edge.
		menulayout = linlay(this, metrics.widthPixels, metrics.heightPixels);
		primarylayout.addView(menulayout, new LinearLayout.LayoutParams(
				metrics.widthPixels, metrics.heightPixels));
		setLayout(primarylayout);
		showbanner();
		setContentView(general);
	}
	
	public void setpref(String key,boolean input){
		// commit writes the change before returning, so a read right after sees it.
		sp.edit().putBoolean(key, input).commit();
	}

	public void setpref(String key, String input) {
		sp.edit().putString(key, input).commit();
	}

	private Dialog createdialog() {
		Dialog ret = new Dialog(con);
		ret.setCancelable(true);
		ret.requestWindowFeature(Window.FEATURE_NO_TITLE);
		return ret;
	}

	private void querypurchases() {
		mHelper.queryInventoryAsync(mGotInventoryListener);
	}

	/**
	 * querypurchases runs once setup finishes, whatever the setup result.
	 */
	private void setuphelper() {
		mHelper = new IabHelper(con, getKey());
		mHelper.enableDebugLogging(false);
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				result.isSuccess();
				querypurchases();
			}
		});
	}

	private String getKey() {
		String ret = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
		return ret;
	}

	public boolean getboolpref(String key, boolean def) {
		return sp.getBoolean(key, def);
	}

	/**
	 * basic holds a single child, so each call replaces the current screen (menu, key editor,
	 * connecting screen or pad).
	 */
	public void setLayout(View v) {
		basic.removeAllViews();
		basic.addView(v, full_params);
	}

	public void showbanner() {
		// Removing first keeps adView from being added twice; adding a view that already has a
		// parent throws IllegalStateException.
		if (!hasfullversion(false)) {
			removebanner();
			advert.addView(adView, wrap_params);
		}
	}

	/**
	 * With alert true, a denied check also shows the purchase prompt, so click handlers can call
	 * it directly.
	 */
	public boolean hasfullversion(boolean alert) {
		if (fullversion) {
			return true;
		} else {
			if (alert) {
				alert("please purchase full version to enable this feature");
			}
			return false;
		}
	}

	private void removebanner() {
		advert.removeAllViews();
	}

	/**
	 * Builds the main menu: each button spans the width minus margins and a quarter of the height;
	 * with h = 800, padding is 16 and each button is 200 - 32 = 168 pixels tall.
	 */
	private LinearLayout linlay(Context con, int w, int h) {
		LinearLayout ret = new LinearLayout(con);
		ret.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams ret_params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		ret.setBackgroundResource(R.drawable.background);
		final int padding = h / 50;
		Button choosekeys = new Button(con);
		choosekeys.setBackgroundResource(R.drawable.changekeys);
		choosekeys.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (hasfullversion(true)) {
					setLayout(keyview);
				}
			}
		});
		LinearLayout.LayoutParams choosekeys_params = new LinearLayout.LayoutParams(
				w - 2 * padding, h / 4 - 2 * padding);
		choosekeys_params.setMargins(padding, padding, padding, padding);
		ret.addView(choosekeys, choosekeys_params);
		Button removeads = new Button(con);
		removeads.setBackgroundResource(R.drawable.fullversion);
		removeads.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				purchasefulversion();
			}
		});
		LinearLayout.LayoutParams removeads_params = new LinearLayout.LayoutParams(
				w - 2 * padding, h / 4 - 2 * padding);
		removeads_params.setMargins(padding, padding, padding, padding);
		// The purchase button is left out only when the full version is already known while the
		// menu is built.
		if (!hasfullversion(false)) {
			ret.addView(removeads, removeads_params);
		}
		Button connect = new Button(con);
		connect.setBackgroundResource(R.drawable.connect);
		connect.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// The connecting layout is shown first; the pad replaces it once the handshake and
				// pad loading both finish.
				RelativeLayout r = (RelativeLayout) mInflater.inflate(
						R.layout.activity_droid_controll, null);
				setLayout(r);
				connect();
			}
		});
		LinearLayout.LayoutParams connect_params = new LinearLayout.LayoutParams(
				w - 2 * padding, h / 4 - 2 * padding);
		connect_params.setMargins(padding, padding, padding, padding);
		ret.addView(connect, connect_params);
		ret.setLayoutParams(ret_params);
		return ret;
	}

	protected void purchasefulversion() {
		// Set before the store screen opens, so the onPause that follows does not end the process.
		purchasing = true;
		mHelper.launchPurchaseFlow(this, SKU_FULL, 10001,
				mPurchaseFinishedListener,
				"pdsonoa3239#£daood/dsj");
	}

	protected void alert(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		AlertDialog dlg = bld.create();
		dlg.show();
	}

	public Handler handler;
	/**
	 * Codes for messages posted to handler: servermessage carries a reply, toast a status text,
	 * iprecieved the computer's address, and loaded signals that the pad view is ready.
	 */
	public static final int servermessage = 1001;
	public static final int toast = 1002;
	public static final int iprecieved = 1003;
	public static final int loaded = 1004;
	/**
	 * handler must exist before serverlisten and multicast start, because their threads post to
	 * it.
	 */
	private void connect() {
		padview = new PadView(this, metrics.widthPixels, metrics.heightPixels,
				buttons.length);
		handler = new Handler() {
			public void handleMessage(Message msg) {
				String rec;
				switch (msg.what) {
				case servermessage:
					rec = (String) msg.obj;
					// "accepted" is tested first; any other reply containing "hi" is treated as
					// the final step.
					if (rec.contains("accepted")) {
						connected = true;
						send(keys(), ipadress);
					} else if (rec.contains("hi")) {
						// Ends polling and begins streaming pad state; the pad is shown here only
						// if loading already finished.
						firsthalf = true;
						send(padview.state(), ipadress);
						listening = false;
						padthread();
						if (secondhalf) {
							loadview();
						}
					}
					break;
				case iprecieved:
					// Stops the broadcast loop, then starts polling, the "connecting" loop and the
					// wait for the pad view.
					broadcastrecieved = true;
					ipadress = (String) msg.obj;
					listen(ipadress);
					connect(ipadress);
					loadpadview();
					break;
				case loaded:
					// The mirror of the "hi" branch: whichever of the two arrives second calls
					// loadview.
					secondhalf = true;
					if(firsthalf){
						loadview();
					}
					break;
				case toast:
					Toast.makeText(con, (String) msg.obj, Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		serverlisten();
		multicast();
	}
	
	/**
	 * firsthalf marks the "hi" reply and secondhalf the pad view being ready; the pad is shown
	 * only when both are true.
	 */
	boolean firsthalf;
	boolean secondhalf;
	
	protected void loadview() {
		setLayout(padview);
	}

	/**
	 * Runs the UDP send loop on the main thread: clientsend posts 1 before sending, which restarts
	 * a 100 ms timeout; a reply posts 0 and starts the next send with fresh state; a timeout that
	 * was not cleared posts 3, which does the same. Code 2 from a failed send has no case, so the
	 * timeout's 3 restarts the loop.
	 */
	protected void padthread() {
		final Handler shand = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					timedout = false;
					current.interrupt();
					current = null;
					current = clientsend(getstring(), this);
					break;
				case 1:
					try {
						// On the first cycle thistimeout is null, and the NullPointerException is
						// caught here.
						thistimeout.interrupt();
					} catch (Exception e) {
					}
					thistimeout = null;
					thistimeout = timeout(this);
					break;
				case 3:
					current.interrupt();
					current = null;
					current = clientsend(getstring(), this);
					break;
				}
			}
		};
		current = clientsend(getstring(), shand);
	}

	private String getstring() {
		return padview.state();
	}

	boolean timedout;

	/**
	 * The thread sleeps 100 ms and posts 3 only if no reply cleared timedout meanwhile;
	 * interrupting it from case 1 ends it without a message.
	 */
	protected Thread timeout(final Handler shand) {
		timedout = true;
		Thread timeout = new Thread(new Runnable() {

			public void run() {
				try {
					Thread.sleep(100);
					if (timedout) {
						shand.obtainMessage(3).sendToTarget();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
		timeout.start();
		return timeout;
	}

	boolean purchasing;

	@Override
	protected void onPause() {
		super.onPause();
		// The store's screen pauses this one while it sells: stay to receive its answer.
		if (!purchasing) {
			// Ending the process also stops every worker thread and socket loop started here.
			System.exit(0);
		}
	}

	/**
	 * Sends one pad-state datagram to port 9876 on the computer after a 30 ms pause and waits for
	 * any reply of up to 256 bytes; the reply's content is not read.
	 */
	private Thread clientsend(final String sentence, final Handler shand) {
		Thread client = new Thread(new Runnable() {

			public void run() {
				DatagramSocket clientSocket = null;
				try {
					Thread.sleep(30);
					shand.obtainMessage(1).sendToTarget();
					clientSocket = new DatagramSocket();
					// A lost reply ends the wait as timeout() hands the state to the next sender.
					clientSocket.setSoTimeout(100);
					InetAddress IPAddress = InetAddress.getByName(ipadress);
					byte[] receiveData = new byte[256];
					byte[] sendData = sentence.getBytes();
					DatagramPacket sendPacket = new DatagramPacket(sendData,
							sendData.length, IPAddress, 9876);
					clientSocket.send(sendPacket);
					DatagramPacket receivePacket = new DatagramPacket(
							receiveData, receiveData.length);
					clientSocket.receive(receivePacket);
					clientSocket.close();
					shand.obtainMessage(0).sendToTarget();
				} catch (Exception e) {
					if (clientSocket != null) {
						clientSocket.close();
					}
					shand.obtainMessage(2).sendToTarget();
				}
			}
		});
		client.start();
		return client;
	}

	/**
	 * Same transfer as send(String, String), but it posts 0 to hand once the attempt ends, even if
	 * it failed or the string was skipped.
	 */
	private void send(final String string, final String ip, final Handler hand) {
		Thread click = new Thread(new Runnable() {

			public void run() {
				if (string != null && string.length() > 0) {
					try {
						Socket outclient = new Socket();
						outclient.connect(new InetSocketAddress(ip, outport));
						OutputStream os = outclient.getOutputStream();
						BufferedOutputStream bos = new BufferedOutputStream(os);
						ObjectOutputStream oos = new ObjectOutputStream(bos);
						oos.writeObject(string);
						oos.close();
						bos.close();
						os.close();
						outclient.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				hand.obtainMessage(0).sendToTarget();
			}
		});
		click.start();
	}

	/**
	 * Joins each button's stored key, or its default, with "break" and drops the leading
	 * separator; with all defaults this gives "1break2break...break43". substring(5) needs at
	 * least one entry in buttons.
	 */
	protected String keys() {
		String ret = "";
		for (int i = 0; i < buttons.length; i++) {
			ret += "break"
					+ sp.getString(buttons[i], defaults[i]);
		}
		return ret.substring(5);
	}

	/**
	 * Polls padview.ready every 500 ms on a worker thread, then posts loaded so the main thread
	 * can show the pad.
	 */
	protected void loadpadview() {
		Thread loadpadview = new Thread(new Runnable() {

			public void run() {
				while (!padview.ready) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				handler.obtainMessage(loaded).sendToTarget();
			}
		});
		loadpadview.start();
	}

	/**
	 * Accepts connections on serverport until one is read without an exception, whether or not its
	 * line held an address, then closes the server socket.
	 */
	private void serverlisten() {
		Thread serverlisten = new Thread(new Runnable() {

			public void run() {
				serverlistening = false;
				ServerSocket inserverSocket = null;
				try {
					inserverSocket = new ServerSocket(serverport);
					inserverSocket.setReuseAddress(true);
					handler.obtainMessage(toast, "socket up").sendToTarget();
				} catch (IOException e1) {
					e1.printStackTrace();
					handler.obtainMessage(toast, "socket fail").sendToTarget();
				}
				do {
					try {
						Socket inclientSocket = inserverSocket.accept();
						InputStream is = inclientSocket.getInputStream();
						InputStreamReader inputStreamReader = new InputStreamReader(
								is);
						BufferedReader bufferedReader = new BufferedReader(
								inputStreamReader);
						String message = bufferedReader.readLine();
						if (message != null) {
							if (message.contains("ip")) {
								handler.obtainMessage(iprecieved,
										message.replaceAll("ip", ""))
										.sendToTarget();
							}
						}
						serverlistening = true;
						inputStreamReader.close();
						is.close();
						inclientSocket.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} while (!serverlistening);
				try {
					inserverSocket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		serverlisten.start();
	}

	/**
	 * Sends "hello" to the subnet broadcast address every 5 seconds until the address arrives; the
	 * Wi-Fi multicast lock is held for the whole loop.
	 */
	private void multicast() {
		Thread multicast = new Thread(new Runnable() {

			public void run() {
				MulticastLock lock = ((WifiManager) getBaseContext()
						.getSystemService(Context.WIFI_SERVICE))
						.createMulticastLock("droidcontroll");
				lock.acquire();
				do {
					DatagramSocket socket = null;
					try {
						String data = "hello";
						// Each round binds a fresh socket to mcastPort and closes it, so the port
						// is free between rounds.
						socket = new DatagramSocket(mcastPort);
						socket.setBroadcast(true);
						DatagramPacket packet = new DatagramPacket(
								data.getBytes(), data.length(),
								getBroadcastAddress(), mcastPort);
						socket.send(packet);
						socket.close();
					} catch (Exception e) {
						e.printStackTrace();
						if (socket != null) {
							socket.close();
						}
					}
					try {
						Thread.sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} while (!broadcastrecieved);
				lock.release();
			}

			InetAddress getBroadcastAddress() throws IOException {
				WifiManager wifi = (WifiManager) getBaseContext()
						.getSystemService(Context.WIFI_SERVICE);
				DhcpInfo dhcp = wifi.getDhcpInfo();
				int broadcast = (dhcp.ipAddress & dhcp.netmask)
						| ~dhcp.netmask;
				byte[] quads = new byte[4];
				for (int k = 0; k < 4; k++) {
					quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
				}
				return InetAddress.getByAddress(quads);
			}
		});
		multicast.start();
	}

	InetAddress mcastAddr = null;
	/**
	 * Set on the main thread when the computer's address arrives; it ends the broadcast loop.
	 */
	boolean broadcastrecieved = false;

	/**
	 * Sends a serialized "connecting" to the computer every 500 ms until the "accepted" reply sets
	 * connected.
	 */
	private void connect(final String ip) {
		Thread connect = new Thread(new Runnable() {

			public void run() {
				do {
					try {
						Socket outclient = new Socket();
						outclient.connect(new InetSocketAddress(ip, outport));
						OutputStream os = outclient.getOutputStream();
						BufferedOutputStream bos = new BufferedOutputStream(os);
						ObjectOutputStream oos = new ObjectOutputStream(bos);
						oos.writeObject("connecting");
						oos.close();
						bos.close();
						os.close();
						outclient.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} while (!connected);
			}
		});
		connect.start();
	}

	/**
	 * Opens one connection per call and writes one serialized String; null or empty strings are
	 * not sent.
	 */
	protected void send(final String string, final String ip) {
		Thread click = new Thread(new Runnable() {

			public void run() {
				if (string != null && string.length() > 0) {
					try {
						Socket outclient = new Socket();
						outclient.connect(new InetSocketAddress(ip, outport));
						OutputStream os = outclient.getOutputStream();
						BufferedOutputStream bos = new BufferedOutputStream(os);
						ObjectOutputStream oos = new ObjectOutputStream(bos);
						oos.writeObject(string);
						oos.close();
						bos.close();
						os.close();
						outclient.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		click.start();
	}

	long toggletime = 0;
	boolean bannertoggle = false;

	/**
	 * Toggles the banner at most once every 15 seconds; toggletime starts at 0, so the first call
	 * made more than 15 seconds after boot toggles it.
	 */
	public void checkswitch() {
		long time = getTime();
		if (time - toggletime > 15000) {
			toggletime = time;
			togglebanner();
		}
	}

	public void togglebanner() {
		// Showing goes through showbanner, so a full-version user never gets the banner back.
		bannertoggle = !bannertoggle;
		if (bannertoggle) {
			showbanner();
		} else {
			removebanner();
		}
	}

	public long getTime() {
		return SystemClock.elapsedRealtime();
	}

	/**
	 * Connects to the computer's inport over and over; each connection delivers one serialized
	 * String, which is passed to handler. Failures are ignored and retried at once until listening
	 * turns false.
	 */
	private void listen(final String ip) {
		Thread listen = new Thread(new Runnable() {

			public void run() {
				listening = true;
				do {
					try {
						Socket inclient = new Socket();
						inclient.connect(new InetSocketAddress(ip, inport));
						InputStream is = inclient.getInputStream();
						BufferedInputStream bis = new BufferedInputStream(is);
						ObjectInputStream ois = new ObjectInputStream(bis) {
							// Messages are Strings, which name no class: refuse any class the peer sends.
							protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException {
								throw new InvalidClassException(desc.getName(), "not a message");
							}
						};
						String message = (String) ois.readObject();
						bis.close();
						is.close();
						ois.close();
						inclient.close();
						handler.obtainMessage(servermessage, message)
								.sendToTarget();
					} catch (Exception e) {
					}
				} while (listening);
			}
		});
		listen.start();
	}

	/**
	 * Preference keys for the pad buttons; entry i pairs with defaults[i], so both arrays must
	 * stay the same length and order.
	 */
	static String[] buttons = { "l1", "l2", "r1", "r2", "select",
			"start", "left", "right", "up", "down", "square", "circle",
			"triangle", "x" };
	private static String[] defaults = { "1", "2", "3", "4", "5", "6", "38",
			"39", "36", "37", "40", "41", "42", "43" };
	/**
	 * Key names offered for remapping.
	 */
	public static String[] keycodes = { "a", "b", "c", "d", "e", "f", "g",
			"h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t",
			"u", "v", "w", "x", "y", "z", "0", "1", "2", "3", "4", "5", "6",
			"7", "8", "9", "up", "down", "left", "right", "pad 0", "pad 1",
			"pad 2", "pad 3", "pad 4", "pad 5", "pad 6", "pad 7", "pad 8",
			"pad 9", "shift", "home", "end", "delete", "caps", "page down",
			"page up", "f1", "f2", "f3", "f4", "f5", "f6", "f7", "f8", "f9",
			"f10", "f11", "f12", "f13", "f14", "f15", "f16", "f17", "f18",
			"f19", "f20", "f21", "f22", "f23", "f24", "escape" };
	KeyDialogView keydialogview;

	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			// On success, the owned state is kept in the preference so the next launch starts with
			// it.
			if (!result.isFailure()) {
				fullversion = inventory.hasPurchase(SKU_FULL);
				setpref(versionkey,fullversion);
			}
		}
	};

	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			// Clears purchasing so leaving the screen ends the process again; fullversion changes
			// only in the inventory listener.
			purchasing = false;
			if (result.isFailure()) {
				alert("Error purchasing: " + result);
				return;
			} else if (purchase.getSku().equals(SKU_FULL)) {
				alert("Purchased");
			}
		}
	};

}
