package support;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;

/**
 * Runs code on the JavaFX thread (under Xvfb on a machine with no display) and waits for it.
 */
public final class Fx {
	private static boolean started;

	private Fx() {
	}

	public static synchronized <T> T call(Callable<T> code) throws Exception {
		if (!started) {
			Platform.startup(() -> {
			});
			Platform.setImplicitExit(false);
			started = true;
		}
		CompletableFuture<T> result = new CompletableFuture<>();
		Platform.runLater(() -> {
			try {
				result.complete(code.call());
			} catch (Throwable e) {
				result.completeExceptionally(e);
			}
		});
		return result.get(120, TimeUnit.SECONDS);
	}

	public static void run(Runnable code) throws Exception {
		call(() -> {
			code.run();
			return null;
		});
	}
}
