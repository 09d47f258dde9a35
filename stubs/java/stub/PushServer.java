/* Stand-in for the push server: frames are an 8-byte length text, then the message, both ways. */
package stub;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

public class PushServer extends Thread {
	public final BlockingQueue<String> received = new LinkedBlockingQueue<String>();
	public final ServerSocket server;
	public final List<Socket> apps = new CopyOnWriteArrayList<Socket>();

	public PushServer(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		setDaemon(true);
	}

	public int port() {
		return server.getLocalPort();
	}

	@Override
	public void run() {
		while (!server.isClosed()) {
			try {
				Socket app = server.accept();
				apps.add(app);
				new Thread(() -> read(app)).start();
			} catch (IOException e) {
				System.err.println("push server: " + e.getMessage());
			}
		}
	}

	private void read(Socket app) {
		try {
			DataInputStream in = new DataInputStream(app.getInputStream());
			byte[] head = new byte[8];
			while (true) {
				in.readFully(head);
				byte[] message = new byte[Integer.parseInt(new String(head, StandardCharsets.UTF_8).trim())];
				in.readFully(message);
				String text = new String(message, StandardCharsets.UTF_8);
				System.out.println("push server got: " + text);
				received.add(text);
			}
		} catch (IOException e) {
			apps.remove(app);
		}
	}

	/** Sends one message to every connected app. */
	public synchronized void send(String message) throws IOException {
		byte[] body = message.getBytes(StandardCharsets.UTF_8);
		byte[] frame = (String.format("%8d", body.length) + message).getBytes(StandardCharsets.UTF_8);
		for (Socket app : apps) {
			app.getOutputStream().write(frame);
		}
	}

	/** Closes every app's connection; the server keeps listening. */
	public void closeApps() throws IOException {
		for (Socket app : apps) {
			app.close();
		}
	}

	/** Argument: port. Each line of standard input is sent to every connected app. */
	public static void main(String[] args) throws IOException {
		PushServer server = new PushServer(Integer.parseInt(args[0]));
		server.start();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null;) {
			server.send(line);
		}
	}
}
