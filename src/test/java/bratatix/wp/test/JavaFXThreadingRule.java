/*
 * Starts the JavaFX platform at most once per JVM. As a JUnit rule, it runs each test body on the
 * JavaFX application thread while the JUnit thread waits. Tests that don't use the rule call
 * startToolkit directly and post their own UI work. A failure on the FX thread is handed back and
 * rethrown on the JUnit thread so that JUnit reports it.
 */
package bratatix.wp.test;

import java.util.concurrent.CountDownLatch;

import javafx.application.Platform;

import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;

/**
 * Starts the JavaFX toolkit once and runs each test on the JavaFX application thread.
 */
public class JavaFXThreadingRule implements TestRule {

	/**
	 * Read and written only inside the synchronized startToolkit.
	 */
	private static boolean started;

	public static synchronized void startToolkit() {
		if (!started) {
			try {
				// Platform.startup throws IllegalStateException when the platform is already
				// running, which counts as started.
				Platform.startup(() -> { });
			} catch (IllegalStateException alreadyRunning) {
				// started elsewhere
			}
			// Without this, closing the last window would shut the platform down, and it cannot be
			// started again in the same JVM.
			Platform.setImplicitExit(false);
			started = true;
		}
	}

	@Override
	public Statement apply(Statement base, Description description) {
		return new Statement() {
			@Override
			public void evaluate() throws Throwable {
				startToolkit();
				Throwable[] thrown = new Throwable[1];
				CountDownLatch done = new CountDownLatch(1);
				Platform.runLater(() -> {
					try {
						// base also covers the test's @Before and @After methods, so they run on
						// the FX thread too. Code there must not wait for runLater work, since
						// this thread is busy running the test.
						base.evaluate();
					} catch (Throwable t) {
						thrown[0] = t;
					}
					done.countDown();
				});
				done.await();
				if (thrown[0] != null) {
					throw thrown[0];
				}
			}
		};
	}
}
