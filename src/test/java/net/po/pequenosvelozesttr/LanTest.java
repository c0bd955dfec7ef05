package net.po.pequenosvelozesttr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.net.ServerListener;
import app.net.ShutdownTask;
import app.net.SocketServer;
import app.net.UdpReceiver;

/**
 * LAN play. Two game instances can't share one JVM (the net code and the race keep statics) nor one
 * machine's ports, so the whole path runs as two driver runs on two test hosts (network namespaces)
 * through src/test/lan/run-two-hosts.sh (as root, with `ip`: .ci/run installs iproute2).
 * The rules it rests on are tested here through loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class LanTest {
	private final List<String> received = new CopyOnWriteArrayList<String>();
	private final ServerListener listener = (ServerListener) Proxy.newProxyInstance(ServerListener.class.getClassLoader(),
			new Class<?>[] {ServerListener.class}, (proxy, method, args) -> {
				if (method.getName().equals("onMulticastReceived")) {
					received.add(new String((byte[]) args[0]));
				}
				return null;
			});

	@Test
	public void hostAndJoinerFindEachOtherRaceAndSeeTheResult() throws Exception {
		File log = File.createTempFile("lan-run", ".txt");
		Process run = new ProcessBuilder("sh", "src/test/lan/run-two-hosts.sh").redirectErrorStream(true).redirectOutput(log).start();
		assertTrue("timed out", run.waitFor(30, TimeUnit.MINUTES));
		String out = new String(Files.readAllBytes(log.toPath()));
		assertEquals(out, 0, run.exitValue());
		// The host's log, then the joiner's: each saw the race and its result.
		String[] sides = out.split("=== run B");
		assertEquals(out, 2, sides.length);
		for (String side : sides) {
			assertTrue(out, side.contains("scene: racing") && side.contains("scene: raceOver"));
		}
	}

	/** A datagram hands on only its own bytes: "GM:Bob" after "GM:Alexander" stays "GM:Bob". */
	@Test
	public void datagramHandsOnOnlyItsBytes() throws Exception {
		UdpReceiver receiver = new UdpReceiver(0);
		receiver.listener = listener;
		receiver.start();
		try (DatagramSocket out = new DatagramSocket()) {
			for (String text : new String[] {"GM:Alexander", "GM:Bob"}) {
				byte[] bytes = text.getBytes();
				out.send(new DatagramPacket(bytes, bytes.length, InetAddress.getLoopbackAddress(), receiver.receiveSocket.getLocalPort()));
				Thread.sleep(100);
			}
		}
		receiver.closeSockets();
		assertEquals(List.of("GM:Alexander", "GM:Bob"), received);
	}

	/** A start that fails (a port taken) leaves the server stopped, so the next entry starts it again. */
	@Test
	public void failedStartIsTriedAgain() throws Exception {
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		SocketServer server = new SocketServer(listener, port);
		server.multicastEnabled = false;
		try (DatagramSocket taken = new DatagramSocket(port + 2)) {
			server.startServer(listener);
			assertTrue(server.stopped);
		}
		server.startServer(listener);
		assertFalse(server.stopped);
		new ShutdownTask(server).execute();
	}
}
