package support;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;

/**
 * Starts the results site stand-in (stubs/ResultsSite.java) once for the test run and points the
 * program at it through the results.url and coupon.url settings.
 */
public final class Stub {
	private static String url;

	private Stub() {
	}

	public static synchronized String start() throws Exception {
		if (url == null) {
			int port;
			try (ServerSocket socket = new ServerSocket(0)) {
				port = socket.getLocalPort();
			}
			Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
					"stubs/ResultsSite.java", String.valueOf(port)).redirectError(new File("target/stub.log"))
					.redirectOutput(new File("target/stub.log")).start();
			Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
			for (int i = 0; i < 100; i++) {
				try (Socket socket = new Socket("127.0.0.1", port)) {
					break;
				} catch (Exception notYet) {
					Thread.sleep(200);
				}
			}
			url = "http://127.0.0.1:" + port + "/";
			System.setProperty("results.url", url);
			System.setProperty("coupon.url", url);
		}
		return url;
	}
}
