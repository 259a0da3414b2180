// Stand-in for the install toolkit (MSITK) engine: reads the media description install.mib of a media folder
// and copies the products' folders into the target, in the wizard's window or in batch mode.
package com.mentor.install.toolkit;

import java.awt.BorderLayout;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.function.Consumer;
import java.util.stream.Stream;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class MSITK_DirectorProxy {
	private static final MSITK_DirectorProxy proxy = new MSITK_DirectorProxy();

	//the install set: media, its releases and products, and what goes where
	private String source;
	private String target;
	private String vco;
	private final List<String> releases = new ArrayList<>();
	private final List<String[]> products = new ArrayList<>();
	private int release;
	private int product;
	private String installRelease;
	private final List<String> installProducts = new ArrayList<>();
	private volatile boolean complete;
	private volatile boolean cancelled;

	public static MSITK_DirectorProxy getInterface() {
		return proxy;
	}

	public static MSITK_DirectorProxy getInterface26() {
		return proxy;
	}

	public static MSITK_DirectorProxy getInterface30() {
		return proxy;
	}

	public static MSITK_DirectorProxy getInterface31() {
		return proxy;
	}

	/**
	 * True when the toolkit, version 3.1, supports the given version
	 */
	public boolean isVersionSupported(int major, int minor) {
		return major < 3 || (major == 3 && minor <= 1);
	}

	/**
	 * Starts a new install set reading the given media folder
	 */
	public void createInstallSet(String source) {
		this.source = source;
		target = null;
		vco = null;
		releases.clear();
		products.clear();
		installProducts.clear();
		complete = false;
		cancelled = false;
	}

	/**
	 * Starts a new install set from source into target
	 */
	public void createInstallSet(String source, String target, String vco, boolean a, boolean b, boolean c) {
		createInstallSet(source);
		this.target = target;
		this.vco = vco;
	}

	/**
	 * Reads the releases and their products from install.mib in the media folder
	 */
	public void installSetParseMIBFile(String source) {
		Properties mib = new Properties();
		try (InputStream in = new FileInputStream(Paths.get(source, "install.mib").toFile())) {
			mib.load(in);
		} catch (IOException e) {
			return;
		}
		vco = mib.getProperty("vco");
		for (int i = 0; mib.getProperty("release." + i + ".name") != null; i++) {
			releases.add(mib.getProperty("release." + i + ".name"));
			String names = mib.getProperty("release." + i + ".products", "");
			products.add(names.isEmpty() ? new String[0] : names.split(","));
		}
	}

	public int installSetGetReleaseCount() {
		return releases.size();
	}

	public void installSetGetRelease(int index) {
		release = index;
	}

	public String installSetGetReleaseName() {
		return releases.get(release);
	}

	public int installSetGetProductCountForRelease() {
		return products.get(release).length;
	}

	public void installSetGetProduct(int index) {
		product = index;
	}

	public String installSetGetProductName() {
		return products.get(release)[product];
	}

	public String installSetGetSource() {
		return source;
	}

	public String installSetGetVCO() {
		return vco;
	}

	public void installSetAddRelease(String name) {
		installRelease = name;
	}

	public void installSetAddProduct(String name) {
		installProducts.add(name);
	}

	public boolean isInstallComplete() {
		return complete;
	}

	public boolean isInstallCancelled() {
		return cancelled;
	}

	/**
	 * Copies the added products into the target, showing each file in the window with a Cancel button
	 */
	public void createAndStartInstall(JFrame window) {
		JLabel label = new JLabel("Installing " + installRelease);
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(e -> cancelled = true);
		SwingUtilities.invokeLater(() -> {
			JPanel panel = new JPanel(new BorderLayout());
			panel.add(label);
			panel.add(cancel, BorderLayout.SOUTH);
			window.setContentPane(panel);
			window.revalidate();
		});
		complete = copyProducts(installProducts, target, text -> SwingUtilities.invokeLater(() -> label.setText(text)));
	}

	/**
	 * Copies every product of the current release into the target named by the batch file
	 */
	public void createAndStartBatchInstall(String batchFile, boolean silent) {
		Properties batch = new Properties();
		try (InputStream in = new FileInputStream(batchFile)) {
			batch.load(in);
		} catch (IOException e) {
			System.err.println("Cannot read batch file " + batchFile);
			return;
		}
		String into = batch.getProperty("target");
		if (into == null) {
			System.err.println("No target in batch file " + batchFile);
			return;
		}
		complete = copyProducts(Arrays.asList(products.get(release)), into, text -> {
			if (!silent) System.out.println(text);
		});
	}

	/**
	 * Copies each product folder of the source into the target, keeping file permissions;
	 * false when a folder is missing, a copy fails or the install is cancelled
	 */
	private boolean copyProducts(List<String> names, String into, Consumer<String> show) {
		for (String name : names) {
			Path from = Paths.get(source, name);
			if (!Files.isDirectory(from)) {
				System.err.println("Missing product folder " + from);
				return false;
			}
			try (Stream<Path> files = Files.walk(from)) {
				for (Iterator<Path> it = files.iterator(); it.hasNext(); ) {
					Path file = it.next();
					Path relative = from.relativize(file);
					Path to = Paths.get(into, relative.toString());
					if (cancelled) {
						return false;
					} else if (Files.isDirectory(file)) {
						Files.createDirectories(to);
					} else {
						show.accept(name + ": " + relative);
						Files.copy(file, to, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}
}
