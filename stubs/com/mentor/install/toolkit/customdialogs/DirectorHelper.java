// Stand-in for the install toolkit (MSITK) dialog engine: one property store and one Swing wizard window
// whose pages show what their properties hold and answer with the bit of the button pressed.
package com.mentor.install.toolkit.customdialogs;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.IntConsumer;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.View;

public class DirectorHelper {
	public static final String PROPERTY_TITLE = "title";
	public static final String PROPERTY_HEADER = "header";
	public static final String PROPERTY_WIZARD = "wizard";
	public static final String PROPERTY_UNRESIZABLE = "unresizable";
	public static final String PROPERTY_FORCE_PAGE_REPACKING = "force_page_repacking";
	public static final String PROPERTY_PREFERRED_WIDTH = "preferred_width";
	public static final String PROPERTY_PREFERRED_HEIGHT = "preferred_height";
	public static final String PROPERTY_TIMEOUT = "timeout";
	public static final String PROPERTY_BTN_SET = "btn_set";
	public static final String PROPERTY_BTN_SET_FOCUS = "btn_set_focus";

	private static final int[] BUTTON_BITS = {2, 4, 8, 16, 32, 64, 256, 1024, 2048};
	private static final String[] BUTTON_LABELS = {"< Back", "Next >", "Yes", "No", "Install", "Cancel", "Finish", "I Decline", "I Accept"};

	private static final Map<String, String> properties = new HashMap<>();
	private static final PropertyChangeSupport pageListeners = new PropertyChangeSupport(DirectorHelper.class);
	private static JFrame window;
	private static volatile Map<String, String> page;
	private static volatile JTextPane pane;
	private static Runnable closing;

	/**
	 * Starts a new wizard: empties the store and closes the window of an earlier one
	 */
	public static void init(boolean wizard) {
		properties.clear();
		if (window != null) {
			window.dispose();
			window = null;
		}
	}

	public static void clearProperties() {
		properties.clear();
	}

	public static void setProperties(Map<String, String> props) {
		properties.putAll(props);
	}

	public static void setProperty(String name, String value) {
		properties.put(name, value);
	}

	public static String getProperty(String name) {
		return properties.get(name);
	}

	public static void unsetProperties(String[] names) {
		for (String name : names) {
			properties.remove(name);
		}
	}

	public static void addPagePropertyListener(PropertyChangeListener listener) {
		pageListeners.addPropertyChangeListener(listener);
	}

	public static void removePagePropertyListener(PropertyChangeListener listener) {
		pageListeners.removePropertyChangeListener(listener);
	}

	/**
	 * The root view of the shown page's text pane when the page has the property, else null
	 */
	public static View getView(String name) {
		return page != null && page.containsKey(name) ? pane.getUI().getRootView(pane) : null;
	}

	/**
	 * The wizard window, made when asked to and none exists
	 */
	public static Window getWindow(boolean create) {
		if (window == null && create) {
			window = new JFrame();
			window.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
			window.addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					if (closing != null) closing.run();
				}
			});
		}
		return window;
	}

	public static void interceptError(Throwable t) {
		t.printStackTrace();
	}

	public static void handleError(Throwable t) {
		t.printStackTrace();
	}

	/**
	 * Shows the page in the wizard window and waits for a button; returns the button's bit
	 */
	public static int showDialog(String name, Map<String, String> props) {
		properties.putAll(props);
		CompletableFuture<Integer> answer = new CompletableFuture<>();
		SwingUtilities.invokeLater(() -> showPage(name, new HashMap<>(props), answer));
		return answer.join();
	}

	/**
	 * Builds the page from its properties; a button writes the inputs back and answers
	 */
	private static void showPage(String name, Map<String, String> props, CompletableFuture<Integer> answer) {
		JPanel content = new JPanel(new BorderLayout());
		JPanel inputs = new JPanel(new GridLayout(0, 1));
		String eulaFile = props.get("fileReader:url");
		JTextPane text = new JTextPane();
		text.setContentType("text/html");
		text.setEditable(false);
		text.setText("<html><h2>" + props.getOrDefault(PROPERTY_HEADER, "") + "</h2>" + props.getOrDefault("messagePrompt", "") + "</html>");
		content.add(new JScrollPane(text), eulaFile != null ? BorderLayout.NORTH : BorderLayout.CENTER);
		content.add(inputs, BorderLayout.SOUTH);
		if (eulaFile != null) {
			JTextArea eula = new JTextArea();
			try {
				eula.setText(new String(Files.readAllBytes(Paths.get(eulaFile))));
			} catch (IOException e) {
				eula.setText("Cannot read " + eulaFile);
			}
			eula.setEditable(false);
			content.add(new JScrollPane(eula));
		}
		JTextField input = new JTextField(props.get("inputText"));
		if (props.containsKey("inputText")) {
			JPanel row = new JPanel(new BorderLayout());
			row.add(input);
			if ("true".equals(props.get("fileBrowser:visible"))) {
				JButton browse = new JButton("Browse\u2026");
				browse.addActionListener(e -> {
					JFileChooser chooser = new JFileChooser(input.getText());
					chooser.setFileSelectionMode(Integer.parseInt(props.getOrDefault("fileBrowser:file_selection_mode", "0")));
					if ("inputText".equals(props.get("fileBrowser:bound_text_view")) && chooser.showOpenDialog(window) == JFileChooser.APPROVE_OPTION) {
						input.setText(chooser.getSelectedFile().getPath());
					}
				});
				row.add(browse, BorderLayout.EAST);
			}
			inputs.add(row);
		}
		List<JCheckBox> boxes = new ArrayList<>();
		for (int i = 1; i <= Integer.parseInt(props.getOrDefault("checkboxgroup.count", "0")); i++) {
			JCheckBox box = new JCheckBox("<html>" + props.get("checkboxgroup.#" + i + ".title"), "true".equals(props.get("checkboxgroup.#" + i + ".checked")));
			boxes.add(box);
			inputs.add(box);
		}
		JPanel buttonRow = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		List<JButton> buttons = new ArrayList<>();
		IntConsumer press = bit -> {
			if (answer.isDone()) return;
			if (props.containsKey("inputText")) properties.put("inputText", input.getText());
			for (int i = 0; i < boxes.size(); i++) {
				properties.put("checkboxgroup.#" + (i + 1) + ".checked", Boolean.toString(boxes.get(i).isSelected()));
			}
			buttons.forEach(button -> button.setEnabled(false));
			answer.complete(bit);
		};
		int set = Integer.parseInt(props.getOrDefault(PROPERTY_BTN_SET, "0"));
		JFrame frame = (JFrame) getWindow(true);
		frame.getRootPane().setDefaultButton(null);
		for (int b = 0; b < BUTTON_BITS.length; b++) {
			int bit = BUTTON_BITS[b];
			if ((set & bit) != 0) {
				JButton button = new JButton(BUTTON_LABELS[b]);
				button.addActionListener(e -> press.accept(bit));
				buttons.add(button);
				buttonRow.add(button);
				if (Integer.toString(bit).equals(props.get(PROPERTY_BTN_SET_FOCUS))) frame.getRootPane().setDefaultButton(button);
			}
		}
		closing = () -> press.accept(64);
		JPanel whole = new JPanel(new BorderLayout());
		whole.add(content);
		whole.add(buttonRow, BorderLayout.SOUTH);
		frame.setContentPane(whole);
		frame.setTitle(properties.get(PROPERTY_TITLE));
		frame.setResizable(!"true".equals(properties.get(PROPERTY_UNRESIZABLE)));
		frame.setSize(Integer.parseInt(properties.get(PROPERTY_PREFERRED_WIDTH)), Integer.parseInt(properties.get(PROPERTY_PREFERRED_HEIGHT)));
		frame.setVisible(true);
		frame.revalidate();
		frame.repaint();
		pane = text;
		page = props;
		pageListeners.firePropertyChange("page", null, name);
	}
}
