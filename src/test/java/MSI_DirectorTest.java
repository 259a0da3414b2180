/*
 * Drives MSI_Director end to end against install media laid out in the JUnit temp folder. Each
 * wizard test starts the constructor on a thread of its own and then walks the pages in the order
 * the wizard shows them: it waits for a showing window by its text and clicks or types on the
 * Swing event thread. When the wizard ends, the test checks the files left in the target. The
 * batch and error tests instead run the class in a child JVM and compare its exit code and
 * standard output.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The installer driven as a person would: the wizard clicked, the command line run as a child process.
 */
public class MSI_DirectorTest {
	/**
	 * Written by media() as the comma-separated value of release.0.products, so each name must
	 * match a product folder that media() creates.
	 */
	private static final String PRODUCTS = "Precision RTL,Precision RTL Plus";
	private static final String SURE = "Are you sure you want to cancel the setup process?";

	/**
	 * A fresh folder for each test; calling media() twice in one test rewrites install.mib in
	 * place and keeps the product folders.
	 */
	@TempDir
	Path dir;

	@Test
	void wizardInstallsAndLaunches() throws Exception {
		Path target = Files.createDirectories(dir.resolve("target"));
		Thread wizard = wizard(media(PRODUCTS));
		click("Welcome to setup wizard", "Next >");
		acceptAndInstall(target);
		click("Setup Completed", "Finish");
		finish(wizard);
		assertTrue(Files.isExecutable(target.resolve("Mgc_home/bin/precision")));
		assertTrue(Files.exists(target.resolve("plus/readme.txt")));
		assertFalse(Files.exists(target.resolve("post_install.bat")));
		// The script writes "launched" into its working directory, so the file turning up under
		// Mgc_home/shared/examples shows it ran there; polling allows up to 100 × 50 ms = 5 s.
		Path launched = target.resolve("Mgc_home/shared/examples/launched");
		for (int i = 0; i < 100 && !Files.exists(launched); i++) {
			Thread.sleep(50);
		}
		assertTrue(Files.exists(launched));
		// "Missing" has no folder in the media; no Finish is clicked, so finish passes only if the
		// wizard thread ends by itself within 20 s.
		wizard = wizard(media(PRODUCTS + ",Missing"));
		click("Welcome to setup wizard", "Next >");
		acceptAndInstall(target);
		finish(wizard);
	}

	@Test
	void targetChecksAndBack() throws Exception {
		Path target = dir.resolve("new/target");
		Thread wizard = wizard(media(PRODUCTS));
		click("Welcome to setup wizard", "Next >");
		click("End User License Agreement", "I Accept");
		// An empty target is expected to lead to the Target Error page, whose Back returns to the
		// selection page.
		type("Target Location Selection", "");
		click("Target Location Selection", "Next >");
		click("Target Error", "< Back");
		type("Target Location Selection", target.toString());
		click("Target Location Selection", "Next >");
		// The target sits under new/, which does not exist yet, so the wizard is expected to ask
		// before going on.
		click("The target directory does not exist", "Yes");
		click("Confirm Settings", "< Back");
		// After going back, a second Next is expected to reach Confirm Settings directly, without
		// asking about the folder again.
		click("Target Location Selection", "Next >");
		click("Confirm Settings", "Install");
		// The first test leaves Launch alone and the program runs; here, clicking it is expected
		// to stop the launch, checked after a 500 ms wait below.
		click("Setup Completed", "Launch");
		click("Setup Completed", "Finish");
		finish(wizard);
		assertTrue(Files.exists(target.resolve("Mgc_home/bin/precision")));
		Thread.sleep(500);
		assertFalse(Files.exists(target.resolve("Mgc_home/shared/examples/launched")));
	}

	@Test
	void cancelAsksAndNoReturns() throws Exception {
		Path target = Files.createDirectories(dir.resolve("target"));
		Thread wizard = wizard(media(PRODUCTS));
		// Cancel is expected to ask SURE, and No to return to the same page.
		click("Welcome to setup wizard", "Cancel");
		click(SURE, "No");
		click("Welcome to setup wizard", "Next >");
		// Declining the EULA asks the same question; after No, acceptAndInstall finds the EULA
		// page again.
		click("End User License Agreement", "I Decline");
		click(SURE, "No");
		acceptAndInstall(target);
		click("Setup Completed", "Finish");
		finish(wizard);
		assertTrue(Files.exists(target.resolve("Mgc_home/bin/precision")));
	}

	@Test
	void windowsShortcutOptions() throws Exception {
		Path target = Files.createDirectories(dir.resolve("target"));
		// Saved before the change and restored in finally, so a failing click cannot leave later
		// tests seeing Windows.
		String os = System.getProperty("os.name");
		Thread wizard = wizard(media(PRODUCTS));
		try {
			click("Welcome to setup wizard", "Next >");
			// Switched after the first page and before the target is given; with it, the wizard is
			// expected to show an Optional Settings page.
			System.setProperty("os.name", "Windows 10");
			click("End User License Agreement", "I Accept");
			type("Target Location Selection", target.toString());
			click("Target Location Selection", "Next >");
			// Each click toggles the first enabled check box whose text contains the word; the
			// asserts below give the marker files that result.
			click("Optional Settings", "start menu");
			click("Optional Settings", "RTL Plus");
			click("Optional Settings", "Hi-Rel");
			click("Optional Settings", "Next >");
			click("Confirm Settings", "Install");
			click("Setup Completed", "Launch");
			click("Setup Completed", "Finish");
			finish(wizard);
		} finally {
			System.setProperty("os.name", os);
		}
		assertTrue(Files.exists(target.resolve("instllDskShrtcutRTL")));
		assertTrue(Files.exists(target.resolve("instllDskShrtcutHIREL")));
		assertFalse(Files.exists(target.resolve("instllDskShrtcutPLUS")));
		assertFalse(Files.exists(target.resolve("instllDskShrtcutVALIDATE")));
		assertFalse(Files.exists(target.resolve("installStartMenuShortcut")));
	}

	@Test
	void batchInstallsSilently() throws Exception {
		Path target = dir.resolve("target");
		Path batch = Files.writeString(dir.resolve("batch.txt"), "target=" + target);
		// "0:" is exit code 0 with nothing on standard output, as -silent asks.
		assertEquals("0:", run("-src", media(PRODUCTS).toString(), "-batch", batch.toString(), "-silent"));
		assertTrue(Files.isExecutable(target.resolve("Mgc_home/bin/precision")));
		assertTrue(Files.exists(target.resolve("plus/readme.txt")));
		// The product Missing has no folder in the media, so the batch install is expected to exit
		// with 1.
		assertEquals("1:", run("-src", media(PRODUCTS + ",Missing").toString(), "-batch", batch.toString(), "-silent"));
	}

	@Test
	void startErrors() throws Exception {
		// With no arguments, exit code 1 and the message go to standard output.
		assertEquals("1:Error initializing installer\n", run());
		// The bare temp folder has no install.mib at this point.
		assertEquals("1:Error reading install media\n", run("-src", dir.toString()));
		// An empty product list writes "release.0.products=" with nothing after it.
		assertEquals("1:Error reading product information\n", run("-src", media("").toString()));
	}

	/**
	 * Lays out media of one release with the given products; Precision RTL holds a launchable script
	 */
	private Path media(String products) throws IOException {
		Path media = dir.resolve("media");
		Path bin = Files.createDirectories(media.resolve("Precision RTL/Mgc_home/bin"));
		Files.createDirectories(media.resolve("Precision RTL/Mgc_home/shared/examples"));
		Files.writeString(bin.resolve("precision"), "#!/bin/sh\necho ran > launched\n");
		bin.resolve("precision").toFile().setExecutable(true);
		Files.writeString(media.resolve("Precision RTL/post_install.bat"), "rem\n");
		Files.writeString(Files.createDirectories(media.resolve("Precision RTL Plus/plus")).resolve("readme.txt"), "plus\n");
		Files.writeString(media.resolve("install.mib"), "vco=aol\nrelease.0.name=Precision Synthesis 2026.1\nrelease.0.products=" + products + "\n");
		return media;
	}

	/**
	 * Accepts the EULA, types the target and installs into it
	 */
	private static void acceptAndInstall(Path target) throws Exception {
		click("End User License Agreement", "I Accept");
		type("Target Location Selection", target.toString());
		click("Target Location Selection", "Next >");
		click("Confirm Settings", "Install");
	}

	/**
	 * Starts the wizard on a thread of its own, as main does
	 */
	private static Thread wizard(Path media) {
		// The constructor runs the whole wizard, so the thread lives until the wizard ends.
		Thread wizard = new Thread(() -> new MSI_Director(media.toString()));
		wizard.start();
		return wizard;
	}

	private static void finish(Thread wizard) throws InterruptedException {
		// Waits at most 20 s; the isAlive check turns a hung wizard into a failure rather than a
		// blocked test.
		wizard.join(20000);
		assertFalse(wizard.isAlive());
	}

	/**
	 * Runs MSI_Director in a child java; returns its exit code and standard output
	 */
	private static String run(String... args) throws Exception {
		// Uses the running JDK's java and a class path relative to the working directory.
		List<String> command = new ArrayList<>(List.of(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp", "target/classes", "MSI_Director"));
		command.addAll(List.of(args));
		// Standard error is inherited, so it is not part of the returned string and cannot fill a
		// pipe.
		Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
		// Reads all standard output before waitFor, so the child never blocks on a full pipe.
		String out = new String(process.getInputStream().readAllBytes());
		return process.waitFor() + ":" + out;
	}

	private static void click(String page, String label) throws Exception {
		// Only enabled buttons match, so a page whose buttons are already disabled is skipped and
		// the search retries until a fresh page appears; check boxes are AbstractButtons too.
		onPage(page, c -> c instanceof AbstractButton && c.isEnabled() && ((AbstractButton) c).getText().contains(label), c -> ((AbstractButton) c).doClick());
	}

	private static void type(String page, String value) throws Exception {
		// Types into the first text field found depth-first on the page.
		onPage(page, c -> c instanceof JTextField, c -> ((JTextField) c).setText(value));
	}

	/**
	 * Waits for a shown window that holds the text and a matching component, then acts on it on the event thread
	 */
	private static void onPage(String text, Predicate<Component> match, Consumer<Component> act) throws Exception {
		// 200 tries with 50 ms sleeps give a page about 10 s to show.
		for (int tries = 0; tries < 200; tries++) {
			// One-element array so the lambda on the event thread can hand the component back.
			Component[] found = {null};
			SwingUtilities.invokeAndWait(() -> {
				for (Window window : Window.getWindows()) {
					// A window that has the text but no matching component leaves found null, so
					// later windows are still tried.
					if (found[0] == null && window.isShowing() && find(window, c -> text(c).contains(text)) != null) {
						found[0] = find(window, match);
					}
				}
				// Acting inside the same invokeAndWait uses the component on the event thread
				// while it is still the one found.
				if (found[0] != null) act.accept(found[0]);
			});
			if (found[0] != null) return;
			Thread.sleep(50);
		}
		fail("No page with " + text);
	}

	private static Component find(Component c, Predicate<Component> match) {
		if (match.test(c)) return c;
		// Depth-first, parent before children; a component that is not a Container has none to
		// search.
		for (Component child : c instanceof Container ? ((Container) c).getComponents() : new Component[0]) {
			Component found = find(child, match);
			if (found != null) return found;
		}
		return null;
	}

	private static String text(Component c) {
		// For an HTML text pane, getText returns the markup, so the page text is matched within
		// it.
		return String.valueOf(c instanceof JLabel ? ((JLabel) c).getText() : c instanceof JTextComponent ? ((JTextComponent) c).getText() : "");
	}
}
