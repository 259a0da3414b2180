/*
 * Drives a graphical or batch installation through the MSITK director proxy and the DirectorHelper
 * dialog layer. The constructor reads the release and its products from the install media, derives
 * the target folder and launch paths from the release name, then either hands a batch file to the
 * proxy or steps the user through a seven-step wizard. Choices made in the dialogs are read back
 * as DirectorHelper properties into instance fields, which the confirmation page, the marker-file
 * step and the install call then use. Static batch and silent flags must be set by main before the
 * constructor runs, because the constructor reads them to pick between the two paths.
 */
import com.mentor.install.toolkit.MSITK_DirectorProxy;
import com.mentor.install.toolkit.customdialogs.DirectorHelper;
import com.mentor.install.toolkit.customdialogs.templates.basic_templates.BasicDialogsCodelet;

import java.awt.Container;
import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.HashMap;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.View;

public class MSI_Director {
	//variables for running the installer in batch mode
	private static boolean isBatchMode = false;
	/**
	 * Set only by main from the argument after -batch; passed unchanged to the batch install call.
	 */
	private static String batchFileName = null;
	private static boolean isSilentMode = false;
	
	//variables for the release information
	private String releaseName = null;
	private String sreleaseName = null;
	private String[] prodNames = null;
	/**
	 * Windows base folder; the constructor appends the release-derived folder name, and the target
	 * dialog may later replace the whole value.
	 */
	private String curTarget = "C:\\AcmeSoftware\\";
	private String linuxTarget = "/usr/local/bin/";
	private String title = "Acme Software Install";

	private String leftBar = "";
	private final String splashScreen = "precision/splash.jpg";

	//variables for executing the application after the install completes
	private String launchEXE = "";
	/**
	 * Relative launch paths and display name, filled by the constructor's release-name branches
	 * and joined to curTarget after a successful install.
	 */
	private String launchBIN = "";
	private String releaseNote = "";
	private String currentName = "";

	
	//variables for saving setting from the user
	private String propertiesFile = "mySettings.properties";
	private String productVersion = "1.0";
	private String selectedProduct = "";
	private boolean installStartMenuShortcut = false;
	private boolean installDesktopShortcut = false;
	private boolean instllDskShrtcutRTL = false;
	private boolean instllDskShrtcutPLUS = false;
	private boolean instllDskShrtcutHIREL = false;
	private boolean instllDskShrtcutVALIDATE = false;
	private boolean showReleaseNotes = false;
	private boolean launchApp = false;
	
	/**
	 * Everything runs from here: media parsing, path setup, then the batch or wizard path, so
	 * constructing the object performs the whole install.
	 */
	public MSI_Director(String msitkPath) {
		
		initializeInstaller(msitkPath);
		// Must follow initializeInstaller, since releaseName is only known after the media has
		// been parsed.
		title = releaseName + " Setup";
		
		if (isWindows())
		{
			// For windows platform, build the target directory name from the release name
			// without spaces
			if(releaseName.contains("Precision Lab")) {
				sreleaseName = releaseName.replaceAll("Precision Lab ", "PS_Lab");
			} else {
				sreleaseName = releaseName.replaceAll("Precision Synthesis ", "PS");
			}
			// The first replace swaps a fixed prefix for a short tag; any remaining spaces become
			// underscores, so a name such as "Tool 2 SP1" with no matching prefix ends up as
			// "Tool_2_SP1" under the base folder.
			sreleaseName = sreleaseName.replaceAll(" ", "_");
			curTarget=curTarget+sreleaseName;
		} else {
			// For linux platform
			curTarget = linuxTarget;
		}
		
		// Branches test title, which is releaseName plus " Setup", so they match on the release
		// name; the first matching keyword wins.
		if(title.contains("Precision Synthesis")) 
		{
			leftBar= "precision/leftBar.jpg";
			launchEXE = "Mgc_home\\bin\\precision_gui.exe";
			launchBIN = "Mgc_home/bin/precision";
			releaseNote = "Mgc_home/shared/pdfdocs/precision_rn.pdf";
			currentName = "Precision";
		}
		else if(title.contains ("Precision Lab")) 
		{
			leftBar= "precision/leftBar.jpg";
			launchEXE = "Mgc_home\\bin\\precision_lab_gui.exe";
			launchBIN = "Mgc_home/bin/precision_lab";
			releaseNote = "Mgc_home/shared/pdfdocs/precision_rn.pdf";
			currentName = "Precision Lab";
		}
		else if (title.contains ("Precise-Validate")) 
		{
			leftBar= "precision/leftBar.jpg";
			launchEXE = "Mgc_home\\bin\\precision_gui.exe";
			launchBIN = "Mgc_home/bin/precision";
			releaseNote = "Mgc_home/shared/pdfdocs/precision_rn.pdf";
			currentName = "Precise-Validate";
		} 
		else if (title.contains("LeonardoSpectrum")) 
		{
			leftBar = "precision/leftBar-leo.jpg";
			launchEXE = "bin\\win32\\leonardo.exe";
			launchBIN = "bin/spectrum";
			releaseNote = "doc/leospec_rn.pdf";
			currentName = "Leonardo";
		} 
		else 
		{
			// With no match the launch fields stay empty strings and the install still continues
			// after this message.
			JOptionPane.showMessageDialog (
					null, 
					"The release name must contain Precision or LeonardoSpectrum", 
					"Error in Release Name", 
					JOptionPane.ERROR_MESSAGE);
		}
		
		if (isBatchMode) {
			runBatch();
		} else {
				// 128 is the value installProducts returns for a completed install; any other
				// result skips cleanup and launch.
				if (runWizard() == 128) {
					
					//remove the post_install.bat script from the target folder
					File post_install = new File(curTarget + File.separatorChar + "post_install.bat");
					if (null != post_install)
						post_install.delete();
					
					// The executable runs with the shared examples folder as its working
					// directory, and nativePath converts the mixed separators for the running
					// platform.
					if (launchApp)
						if (isWindows())
						executeApp(nativePath(curTarget+"\\"+launchEXE), nativePath(curTarget+"\\Mgc_home\\shared\\examples"));
						else
							executeApp(nativePath(curTarget+"/"+launchBIN), nativePath(curTarget+"/Mgc_home/shared/examples"));
				}
		}
	}

	/**
	 * Initializes the install service proxy to allow us to call API methods.
	 */
	private void initializeInstaller(String msitkPath) 	{
		//check version of installer templates
				if (!MSITK_DirectorProxy.getInterface().isVersionSupported(3, 0)) {
					// The proxy must report support for interface version 3.0, otherwise the
					// process exits with status 1 before anything is parsed.
					System.out.println("An incompatable version of the Acme Software Installer exists on this system.");
					System.out.println("Please re-execute this installer with the \"-force\" command line argument.");
					System.out.flush();
					System.exit(1);
				}
			
			// The install set is first created from the media path only, so that the release and
			// product descriptions can be read from it.
			MSITK_DirectorProxy.getInterface26().createInstallSet(msitkPath);
			
			MSITK_DirectorProxy.getInterface26().installSetParseMIBFile(msitkPath);
			
			// Zero releases or zero products both end the process with status 1.
			if (MSITK_DirectorProxy.getInterface26().installSetGetReleaseCount() < 1)
			{
				System.out.println("Error reading install media");
				System.out.flush();
				System.exit(1);
			}
			
			// Selects release 0 on the proxy; the product count, release name and product queries
			// that follow all refer to this selected release.
			MSITK_DirectorProxy.getInterface26().installSetGetRelease(0);

			int pc = MSITK_DirectorProxy.getInterface26().installSetGetProductCountForRelease();
			if (pc < 1)
			{
				System.out.println("Error reading product information");
				System.out.flush();
				System.exit(1);
			}
			
			releaseName = MSITK_DirectorProxy.getInterface26().installSetGetReleaseName();
			prodNames = new String[pc];
			
			// Each installSetGetProduct call moves the proxy's current product, so name lookups
			// must follow it one by one; the collected names are reused later by installProducts.
			for (int iprod=0; iprod<pc; iprod++)
			{
				MSITK_DirectorProxy.getInterface26().installSetGetProduct(iprod);
				prodNames[iprod] = MSITK_DirectorProxy.getInterface26().installSetGetProductName();
			}

			// Resets the dialog helper and its shared properties before any page is shown, then
			// fixes the wizard frame at 740 by 580 and makes it unresizable.
			DirectorHelper.init(true);
			DirectorHelper.clearProperties();
			DirectorHelper.setProperties(new HashMap() {
				{
					put(DirectorHelper.PROPERTY_TITLE, title);
				}
	
			});
		
			DirectorHelper.setProperty(DirectorHelper.PROPERTY_WIZARD, "true");
			DirectorHelper.setProperty(DirectorHelper.PROPERTY_UNRESIZABLE, "true");
			DirectorHelper.setProperty(DirectorHelper.PROPERTY_FORCE_PAGE_REPACKING, "false");
			DirectorHelper.setProperty(DirectorHelper.PROPERTY_PREFERRED_WIDTH, "740");
			DirectorHelper.setProperty(DirectorHelper.PROPERTY_PREFERRED_HEIGHT, "580");
}
	/**
	 * Read the product version and target path from the properties file
	 * in the given directory
	 */
	private void readPropertiesFile(String directory) {
		// If loading fails the Properties object stays empty, so both getProperty calls fall back
		// to the current field values.
		Properties settings = new Properties();
		String fileToLoad = directory+"/"+propertiesFile;
		File thefile = new File(fileToLoad);
		try {
			settings.load(new FileInputStream(thefile));
		} catch (IOException e){
			System.out.println("Could not load "+fileToLoad);
		}
		productVersion=settings.getProperty("productVersion", productVersion);
		curTarget=settings.getProperty("targetPath", curTarget);
	}

	/**
	 * Each checked shortcut option leaves an empty marker file in the target folder; an existing
	 * marker is deleted and created again. An IOException stops the remaining markers and is
	 * ignored.
	 */
	private void createSemaphoreFiles() {
		try {
			File pf = new File (curTarget + "/instllDskShrtcutRTL");
			File pp = new File (curTarget + "/instllDskShrtcutPLUS");
			File ph = new File (curTarget + "/instllDskShrtcutHIREL");
			File pv = new File (curTarget + "/instllDskShrtcutVALIDATE");
			File ps = new File (curTarget + "/installStartMenuShortcut");
			
			if (instllDskShrtcutRTL){
				if (pf.exists()) pf.delete();
				pf.createNewFile();
			}
			if (instllDskShrtcutPLUS) {
				if (pp.exists()) pp.delete();
				pp.createNewFile();
			}
			if (instllDskShrtcutHIREL){
				if (ph.exists()) ph.delete();
				ph.createNewFile();
			}
			if (instllDskShrtcutVALIDATE) {
				if (pv.exists()) pv.delete();
				pv.createNewFile();
			}
			if (installStartMenuShortcut) {
				if (ps.exists()) ps.delete();
				ps.createNewFile();
			}
		} catch (IOException e) {
			// ignored
		}
	}


	/**
	 * Execute the main wizard and return the result of the install step.
	 */
	private int runWizard() {
		// step indexes the pages: 0 welcome, 1 licence, 2 target, 3 options, 4 confirm, 5 install,
		// 6 completion. The loop ends once step reaches 7 or the install does not complete.
		boolean finished = false;
		int step = 0; 
		int result = 0;
		int installResult = 0;
		
		while (!finished && step < 7) {
			switch (step) {
				case 0:
//					Show Welcome Screen
					result = showWelcome();
					step = nextWizardStep(step, result);
					break;
				case 1:
//					Show End User License Agreement
					result = showEULA();
					step = nextWizardStep(step, result);
					break;
				case 2:
//					Show target selection screen
					result = showTargetSelection();
					step = nextWizardStep(step, result);
					break;
				case 3:
					// The option page is Windows-only; on other platforms the step simply moves
					// forward and the shortcut flags keep their false defaults.
					if (isWindows()) {
//						Show optional settings Windows only!
						result = showOptionalSettings();
						step = nextWizardStep(step, result);
						// The checkbox values are read back whichever button closed the page, so
						// pressing back still updates the flags shown on the confirmation page.
						installStartMenuShortcut  = DirectorHelper.getProperty("checkboxgroup.#1.checked").equalsIgnoreCase("true");
						instllDskShrtcutRTL = DirectorHelper.getProperty("checkboxgroup.#2.checked").equalsIgnoreCase("true");
						instllDskShrtcutPLUS = DirectorHelper.getProperty("checkboxgroup.#3.checked").equalsIgnoreCase("true");
						instllDskShrtcutHIREL = DirectorHelper.getProperty("checkboxgroup.#4.checked").equalsIgnoreCase("true");
						instllDskShrtcutVALIDATE = DirectorHelper.getProperty("checkboxgroup.#5.checked").equalsIgnoreCase("true");
					}
					else
						step++;
					break;
					
				case 4:
//					Show confirmation dialog with another button
					result = showConfirmation();
					step = nextWizardStep(step, result);
					
					// On non-Windows, going back from the confirmation lands on the skipped option
					// step; feeding code 2 moves it one more step back, 3 to 2, to the target
					// page.
					if (step == 3 && !isWindows()) {
						step = nextWizardStep(step, 2);
					}
					break;
				case 5:
//					Install the products
					installResult = installProducts();
					// Any result other than 128 (cancelled 64 or error -1) ends the loop without
					// showing the completion page.
					finished = installResult != 128;
					step++;
					break;
				case 6:
//					Show completion dialog
					result = showCompletion();
					step = nextWizardStep(step, result);
					// The completion page reuses the first checkbox key, so this reads the launch
					// choice rather than the earlier start menu option.
					launchApp = DirectorHelper.getProperty("checkboxgroup.#1.checked").equalsIgnoreCase("true");
					break;
				default:
					System.out.println("Wizard error...");
					System.exit(1);
			}
		}
		// Returns 0 if the loop ended before the install step ran.
		return installResult;
	}
	
	/**
	 * Determine the next wizard step from the button that closed the dialog
	 */
	private int nextWizardStep(int step, int result) {
		// Code 2 moves back one step, 16 keeps the step, 64 and 1024 ask for confirmation to
		// cancel and keep the step when the user declines, and every other code moves forward. For
		// example, at step 4 a result of 2 gives 3, and a declined cancel leaves 4 so the same
		// page shows again.
		switch (result) {
		case 2:
			step--;
			break;
		case 4:
		case 32:
		case 128:
		case 256:
		case 2048:
			step++;
			break;
		case 16:
			break;
		case 64:
		case 1024:
			cancelSelected();
			break;
		default:
			step++;
			break;
		}
		return step;
		
	}

	/**
	 * Install the release and its products into the target location
	 */
	private int installProducts() {
		// Starts at -1; only a completed install gives 128 and a cancelled one 64, matching the
		// codes runWizard and the constructor test.
		int result = -1;
		String source = MSITK_DirectorProxy.getInterface26().installSetGetSource();
		String vco = MSITK_DirectorProxy.getInterface26().installSetGetVCO();
		// Rebuilds the install set against the chosen target, then adds the release and every
		// product found on the media, so all products are always installed.
		MSITK_DirectorProxy.getInterface26().createInstallSet(source, curTarget, vco, false, false, true);
		MSITK_DirectorProxy.getInterface26().installSetAddRelease(releaseName);
		for (int iprod = 0; iprod < prodNames.length; iprod++)
		{
			MSITK_DirectorProxy.getInterface26().installSetAddProduct(prodNames[iprod]);
		}
		// The target folder and marker files must exist before the install starts, since the
		// markers are written into that folder.
		createTargetIfNeeded(curTarget);
		createSemaphoreFiles();
		JFrame window = (JFrame) DirectorHelper.getWindow(true);
		MSITK_DirectorProxy.getInterface30().createAndStartInstall(window);
		// Status is checked after createAndStartInstall returns; a status that is neither complete
		// nor cancelled is reported as -1.
		if (MSITK_DirectorProxy.getInterface26().isInstallComplete()) {
			result = 128;
		} else if (MSITK_DirectorProxy.getInterface26().isInstallCancelled()) {
			result = 64;
		} else {
			result = -1;
			System.out.println("Error getting install status ...");
		}
		return result;
	}

	/**
	 * calls the MSITK with the batch file.
	 */
	 private void runBatch() {
		 // On success this method just returns, and main then exits with status 0; an incomplete
		 // batch install exits with status 1.
		 MSITK_DirectorProxy.getInterface31().createAndStartBatchInstall(batchFileName, isSilentMode);
		if (!MSITK_DirectorProxy.getInterface26().isInstallComplete()){
			System.exit(1);
		}
	}
	 
	
	/**
	 * Show the splash screen for the given number of seconds
	 **/
	private void showSplash(String dialogName, final int time)
	{
		DirectorHelper.showDialog(dialogName, new HashMap() {
			{
				// The timeout is given in milliseconds, so a time of 3 seconds is stored as
				// "3000".
				put(DirectorHelper.PROPERTY_TIMEOUT, Integer.toString(time*1000));
			}
		});
	}
	
	
	/**
	 * Show the Welcome dialog
	 */ 
	private int showWelcome() {
		// The hyperlink listener is registered only while the welcome page is open and removed
		// once showDialog returns.
		DirectorHelper.addPagePropertyListener(pagePropertyChangeListener);
		int result = DirectorHelper.showDialog("basic_templates/outputDialog.html", new HashMap() {{
				put(DirectorHelper.PROPERTY_TITLE, title);
				put(DirectorHelper.PROPERTY_HEADER, "Welcome to setup wizard");
				put("messageIcon", leftBar);
				put("messagePrompt", "This wizard will guide you through the installation <br><br>" + releaseName + ".<br><br>It is recommended that you close all other applications before starting Setup. Click Next to continue.\t\t\t<br><br>WARNING: This program is protected by copyright laws and international treaties.\t\t\t\t\t\tUnauthorized reproduction or distribution of this program, or any portion of it, may result in severe civil and criminal penalties, and will be prosecuted to the maximum extent possible under law.");
				put(DirectorHelper.PROPERTY_BTN_SET, Integer.toString(68));
				put(DirectorHelper.PROPERTY_BTN_SET_FOCUS, Integer.toString(4));
			}
		});
		DirectorHelper.removePagePropertyListener(pagePropertyChangeListener);
		return result;
	}
	
	/**
	 * Show the EULA
	 */
	private int showEULA() {
		// The licence text is read from eula.txt in the temporary folder under the installer base,
		// see getTmpFolder.
		return DirectorHelper.showDialog("basic_templates/EULADialog.html", new HashMap() {{
				put(DirectorHelper.PROPERTY_TITLE, title);
				put(DirectorHelper.PROPERTY_HEADER, "End User License Agreement");
				put("messageIcon", leftBar);
				put(DirectorHelper.PROPERTY_BTN_SET, Integer.toString(3072));
				put(DirectorHelper.PROPERTY_BTN_SET_FOCUS, Integer.toString(1024));
				put("fileReader:url",getTmpFolder()+"/eula.txt");
			}
		});
	}
	
	/**
	 * Show dialog box for choosing target directory
	 */
	private int showTargetSelection() {
		// The text field starts with curTarget and is bound to the file browser, so a browsed
		// folder is written into inputText.
		int result = DirectorHelper.showDialog("precision/chooseDestinationLocation.html", new HashMap() {
			{
				put(DirectorHelper.PROPERTY_HEADER, "Target Location Selection");
				put(DirectorHelper.PROPERTY_TITLE,  title);
				put(DirectorHelper.PROPERTY_BTN_SET, Integer.toString(70));
				put(DirectorHelper.PROPERTY_BTN_SET_FOCUS, Integer.toString(4));
				put("messageIcon", leftBar);
				put("messagePrompt", "<b>Select a target location:</b>");
				put("fileBrowser:visible", "true");
				put("inputText", curTarget);
				put("fileBrowser:file_selection_mode", "1");
				put("fileBrowser:bound_text_view", "inputText");
			}
		});
		// curTarget takes the field value for every closing button, not only when moving forward.
		curTarget = DirectorHelper.getProperty("inputText");
		
		// Only a forward result of 4 is validated; an empty field shows an error and then reopens
		// this page recursively, and the recursive result is returned.
		if (result == 4) {
			//User did not input anything in the field
			if (curTarget == null || curTarget.length() < 1) {
				showTargetError();
				result = showTargetSelection();
			} else {
				File fpath = new File(curTarget);
				if (!fpath.exists()) {
					if(showPopupDialogYesNo("Directory does not exist", "The target directory does not exist.  Would you like to create it now?")) {
						fpath.mkdirs();
						// After the folder is created the page is not shown again and 4 is
						// returned, so the wizard moves forward.
						return 4;
					} else{
						result = showTargetSelection();
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Show target error
	 */
	private void showTargetError() {
		DirectorHelper.showDialog("basic_templates/outputDialog.html", 
				new HashMap() {
					{
						put(DirectorHelper.PROPERTY_HEADER, "Target Error");
						put(DirectorHelper.PROPERTY_TITLE, "Invalid Target Specification");
						put(DirectorHelper.PROPERTY_BTN_SET, Integer.toString(66));
						put(DirectorHelper.PROPERTY_BTN_SET_FOCUS, Integer.toString(2));
						put("messagePrompt", "Invalid target specified.<br> <br>Please provide a valid target location for the installation of your software.");
					}
				});
	}

	/**
	 * Show the optional settings  
	 */
	private int showOptionalSettings() {
		// The five checkbox indexes here match the keys runWizard reads at step 3: #1 start menu,
		// #2 to #5 the desktop shortcut options.
		return DirectorHelper.showDialog("basic_templates/checkboxDialog.html", new HashMap() {{
				put(DirectorHelper.PROPERTY_TITLE, title);
				put(DirectorHelper.PROPERTY_HEADER, "Optional Settings");
				put("messagePrompt", "<b>Select the optional install settings</b>");
				put("messageIcon", leftBar);
				put("checkboxgroup.count", "5");
				put("checkboxgroup.#1.title", "<b>Create start menu shortcuts for " + currentName + "</b><br><br><br><b>Create desktop shortcuts for:");
				put("checkboxgroup.#1.checked", "true");
				put("checkboxgroup.#2.title", "<b> " + currentName + " RTL</b>");
				put("checkboxgroup.#2.checked", "true");
				put("checkboxgroup.#3.title", "<b> " + currentName + " RTL Plus</b>");
				put("checkboxgroup.#3.checked", "true");
				put("checkboxgroup.#4.title", "<b> " + currentName + " Hi-Rel</b>");
				put("checkboxgroup.#4.checked", "false");
				put("checkboxgroup.#5.title", "<b> " + currentName + " Validate</b>");
				put("checkboxgroup.#5.checked", "false");
				put(DirectorHelper.PROPERTY_BTN_SET, Integer.toString(70));
				put(DirectorHelper.PROPERTY_BTN_SET_FOCUS, Integer.toString(4));
			}
		});
	}

	/**
	 * Show the products found on the media
	 */
	private int showProducts() {
		// Radio entries are numbered from 1 in the same order as prodNames.
		int result = DirectorHelper.showDialog("basic_templates/radiobuttonDialog.html", new HashMap() {{
				put(DirectorHelper.PROPERTY_TITLE, title);
				put("messagePrompt", "Please select the product you would like to install:");
				put("messageIcon", leftBar);
				put(DirectorHelper.PROPERTY_BTN_SET, Integer.toString(70));
				put(DirectorHelper.PROPERTY_BTN_SET_FOCUS, Integer.toString(4));
				put("radiogroup.count", Integer.toString(prodNames.length));
				for (int i = 0; i < prodNames.length; i++) {
					put("radiogroup.#" + (i + 1) + ".title", prodNames[i]);
				}
			}
		});
		// The selection property is parsed as an int and passed straight to installSetGetProduct,
		// which also moves the proxy's current product.
		int productSelection = Integer.parseInt(DirectorHelper.getProperty("selection"));
		MSITK_DirectorProxy.getInterface26().installSetGetProduct(productSelection);
		selectedProduct = MSITK_DirectorProxy.getInterface26().installSetGetProductName();
		
		return result;
	}

	/**
	 * Show confirmations
	 */
	private int showConfirmation() {
		return DirectorHelper.showDialog("basic_templates/outputDialog.html", new HashMap() {{
				String mgcHome = System.getenv("MGC_HOME");
				if(null != mgcHome) {
					mgcHome= mgcHome.replaceAll("\\\\", "\\\\ ");
				} else {
					mgcHome = "Not set";
				}
				put(DirectorHelper.PROPERTY_TITLE, title);
				put(DirectorHelper.PROPERTY_HEADER, "Confirm Settings");
				// Each backslash in the path is followed by a space, so "C:\A\B" is shown as "C:\
				// A\ B"; the optional-settings heading appears only if at least one shortcut flag
				// is set.
				put("messagePrompt", "<b>Software to install: </b><br>&nbsp;&nbsp;&nbsp;" + releaseName + "<br><br><b>Install path: </b><br>&nbsp;&nbsp;&nbsp;" + curTarget.replaceAll("\\\\", "\\\\ ") + "<br><br>"+
				(installStartMenuShortcut||instllDskShrtcutRTL||instllDskShrtcutPLUS||instllDskShrtcutHIREL||instllDskShrtcutVALIDATE?"<br><br><br><b>Optional Settings:</b><br>": "")+
				(installStartMenuShortcut ? "Create start menu shortcuts for " + currentName +"<br>" : "") +
				"<b>Create desktop shortcuts for:</b> <br>"+
				(instllDskShrtcutRTL ? "- " + currentName + "RTL<br>" : "") +
				(instllDskShrtcutPLUS ? "- " + currentName + "RTL Plus<br>" : "") +
				(instllDskShrtcutHIREL ? "- " + currentName + "Hi-Rel<br>" : "") +
				(instllDskShrtcutVALIDATE ? "- " + currentName + "Validate<br>" : ""));
				put("messageIcon", leftBar);
				put(DirectorHelper.PROPERTY_BTN_SET, Integer.toString(98));
				put(DirectorHelper.PROPERTY_BTN_SET_FOCUS, Integer.toString(2));
			}
		});
	}
	
	/**
	 * Show completion 
	 */	
	private int showCompletion() {
		// Clears the selection state kept by the template codelet before the checkbox page is
		// reused for the launch option.
		DirectorHelper.unsetProperties(new String[] {BasicDialogsCodelet.TK_ITERATIONS_SELECTIONS});
		return DirectorHelper.showDialog("basic_templates/checkboxDialog.html", new HashMap() {{
				put(DirectorHelper.PROPERTY_TITLE, title);
				put(DirectorHelper.PROPERTY_HEADER, "Setup Completed Successfully");
				put("messagePrompt", "Setup has completed " + releaseName + " Installation.");
				put("messageIcon", leftBar);
				put("checkboxgroup.count", "1");
				put("checkboxgroup.#1.title", "Launch " + releaseName);
				put("checkboxgroup.#1.checked", "true");
				// Only button code 256 is offered, which nextWizardStep maps to a forward step,
				// taking step from 6 to 7 and ending the wizard.
				put(DirectorHelper.PROPERTY_BTN_SET, Integer.toString(256));
			}
		});
	}

	/**
	 * Show the dialog for yes or no selection
	 **/
	private boolean showWizardDialogYesNo(String header, String messagePrompt) {
		// Returns true only when the dialog closes with code 8.
		int result = DirectorHelper.showDialog("basic_templates/outputDialog.html", new HashMap() {{
				put(DirectorHelper.PROPERTY_HEADER, header);
				put(DirectorHelper.PROPERTY_TITLE, title);
				put(DirectorHelper.PROPERTY_BTN_SET, Integer.toString(24));
				put(DirectorHelper.PROPERTY_BTN_SET_FOCUS, Integer.toString(8));
				put("messagePrompt", messagePrompt);
			}
		});
		return result == 8;
	}

	/**
	 * Show the dialog for yes or no selection 
	 * @return true if user selects yes otherwise return false
	 **/
	private boolean showPopupDialogYesNo(String header, String question) {
				// Uses a Swing dialog parented to the wizard window when getWindow finds it,
				// otherwise a null parent.
				return JOptionPane.showConfirmDialog(getWindow(), question, header,
						JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION;
	}
		
	/**
	 * when cancel is selected user is prompted to ensure that they wish to cancel
	 * setup
	 */
	private void cancelSelected() {
		String question = "Are you sure you want to cancel the setup process?";
		String header = "Cancelling the Setup Process";						
		// Confirming ends the whole process with status 0; declining returns to the caller with no
		// change.
		if (showPopupDialogYesNo (header, question))
		{
			System.exit(0);
		}
	}
	
	/**
	 * Adds a hyperlink listener to the message view whenever a page property changes
	 */
	private static PropertyChangeListener pagePropertyChangeListener = new PropertyChangeListener() {
			// Each property change queues work on the Swing event thread, which attaches a new
			// hyperlink listener to the message pane if that view is a JTextPane; activated links
			// are opened through displayDocument.
			public void propertyChange(final PropertyChangeEvent event) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						View view = DirectorHelper.getView("messageIcon");
						if(null != view) {
							Container container = view.getContainer();
							if(container instanceof JTextPane) {
								((JTextPane)container).addHyperlinkListener(new HyperlinkListener() {
										public void hyperlinkUpdate(HyperlinkEvent event) {
										if(event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
				                        	displayDocument(event.getDescription());
										}
									}
								});
							}
						}
					}
				});
			}
	};

	/**
	 * Get the main application window
	 */
	private Window getWindow() {
		try {
			// The EULA page has no messageIcon view, so the fileReader view is tried next; with
			// neither, null is returned.
			View messageView = DirectorHelper.getView("messageIcon");
			if (messageView == null) {
				messageView = DirectorHelper.getView("fileReader");
			}
			if (messageView == null) {
				return null;
			}
			// Any exception is passed to interceptError, and anything that throws is swallowed, so
			// callers receive null.
			return SwingUtilities.getWindowAncestor(messageView.getContainer());
		} catch(Exception ex) { 
			try{
			DirectorHelper.interceptError(ex);
			}
			catch(Throwable e)
			{
				// ignored
			}
		} 
		return null;
	}
		
	/**
	 * Create the specified directory if it needs to be created 
	 * @param targetFolder
	 */
	private void createTargetIfNeeded(String targetFolder) {
		// Makes the folder and its parents when it does not exist; an existing path is left as is.
		File installDir = new File(targetFolder);
		if (installDir.exists()) {
			if (!installDir.isDirectory()) {
			}
		} else {
			if (!installDir.mkdirs()) {
			}
		}
	}

	/**
	 * Executes the specified shell commands, optionally returning the first line of console output
	 */
	private String execute(String[] cmdLine, boolean sync) {
		// When sync is false the process is started and null is returned at once; when true, the
		// call waits for the exit and returns only the first line of standard output, or null at
		// end of stream.
		String res = null;
		Process proc = null;
				
		try {
			proc = Runtime.getRuntime().exec(cmdLine);
			if (sync) {
				proc.waitFor();
				BufferedReader reader = new BufferedReader(new InputStreamReader(proc.getInputStream()));
				try {
					res = reader.readLine();
				} finally {
					reader.close();
				}
			}
		} catch (Throwable t) {
			try{
			DirectorHelper.interceptError(t);
			}
			catch(Throwable e)
			{
				// ignored
			}
		} 
		return res;
	}
	
	/**
	 * Executes the specified shell command, optionally returning the first line of console output
	 */
	private String execute(String cmdLine, boolean sync) {	
		// The whole string becomes a single array element, so it is run as one program name with
		// no argument splitting.
		return execute(new String[] {cmdLine}, sync);
	}
	
	/**
	 * Executes the specified command
	 */
	private String executeApp(String cmdLine, String inDir) {	
		try {
			// The program is started in inDir without waiting; failures go to interceptError and
			// the method always returns null.
			ProcessBuilder pb = new ProcessBuilder(cmdLine);
			pb.directory(new File(inDir));
			pb.start();
		} catch (Throwable t) {
			try{
			DirectorHelper.interceptError(t);
			}
			catch(Throwable e)
			{
				// ignored
			}
		} 
		return null;
	}
	
	/**
	 * Get base directory of the installer
	 */
	private String getBase() {
		URL base = null;
		String path = "installData.xml.gz";
		URL url = ClassLoader.getSystemResource(path);
		// Without installData.xml.gz on the system class path the base falls back to the current
		// directory.
		if(null == url) return new File(".").toString();
		try {
			// Resolving "../" against the resource URL gives the parent of its folder, e.g.
			// file:/C:/inst/data/installData.xml.gz becomes /C:/inst/, and on Windows the leading
			// slashes are then stripped to give C:/inst/.
			base = new URL(url, "../");    												// determine base directory from the known file
			String bs = base.getFile().replaceAll("%20", " ");						// get path and translate please
			while(bs.length() > 0 && bs.charAt(0) == '/' && isWindows()) {		// remove leading slash please
				bs = bs.substring(1);
			}
			return bs;
		} catch(Exception e) {
			DirectorHelper.handleError(e);
			return "";
		}
	}

	private String getTmpFolder() {
		String pid = System.getenv("MG_INSTALL_PID");
		// The process id from MG_INSTALL_PID is appended when set; without it the path ends in
		// "/tmp/".
		return getBase() + "/tmp/" + (null == pid ? "" : pid);
	}

	
	/**
	 * show the announcement.
	 */
	private static void displayDocument(String path) {
		try {
			// The link target is handed to cmd.exe start, so opening it depends on a Windows
			// shell.
			Runtime.getRuntime().exec(new String[] {"cmd.exe", "/c", "start", path});
		} catch (IOException ioe) {
			System.out.println("Error executing hyperlink...");
			DirectorHelper.handleError(ioe);
 		}
	}

	/**
	 * Returns whether the platform is Windows
	 */
	private boolean isWindows() {
		String name = System.getProperty("os.name");
		// Case-sensitive substring test on the os.name system property.
		return name.indexOf("Windows") > -1;
	}


	/**
	 * Make a path native for the platform running this installer
	 * @param s input path String
	 */
	public static String nativePath(String s)
	{
		if (s == null) return null;
		// Swaps the separator the platform does not use for the one it does, e.g. on Windows
		// "C:/a/b" becomes "C:\a\b", and on Linux backslashes become slashes.
		char nat = File.separatorChar == '/' ? '\\' : '/';
		return s.replace(nat, File.separatorChar);
	}
	
	
	/**
	 * Main method... 
	 * Find the location of the MSITKDirector object
	 */
	public static void main(String[] args)
	{
		boolean srcDir = false;
		String tmpSrc = null;
		
		// Flags are scanned in order; -src and -batch consume the next argument as their value,
		// and -silent only affects batch installs.
		for (int i=0; i<args.length; i++)
		{
			if (args[i].compareToIgnoreCase("-src") == 0)
			{
				i++;
				tmpSrc = args[i];
				srcDir = true;
			}
			
			// Headless mode is set before any AWT class is used, since the batch path shows no
			// windows.
			if (args[i].compareToIgnoreCase("-batch") == 0)
			{
				i++;
				batchFileName = args[i];
				isBatchMode = true;
				
				//set headless mode since not reading data
				System.setProperty("java.awt.headless", "true");
			}
			
			if (args[i].compareToIgnoreCase("-silent") == 0)
			{
				isSilentMode = true;
			}
		}

		// The media path is required; without -src the process exits with status 1 and nothing is
		// installed.
		if (srcDir) {
			new MSI_Director(tmpSrc);
		}
		else
		 {
			System.out.println("Error initializing installer");
			System.out.flush();
			System.exit(1);
		}
		
		// Reached after the wizard or batch path returns, so the process exits with status 0 even
		// if the dialog layer left threads running.
		System.exit(0);
	}
}
