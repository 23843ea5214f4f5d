import com.siemens.mp.io.file.FileConnection;
import com.siemens.mp.io.file.FileSystemRegistry;

import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

/*
 * simple file selection browser, derives from List.
 * 
 * allows selection of .zip and .class files, or .i files in controller mode
 */

final class FileBrowser extends List implements Runnable, CommandListener {
    /**
     * one given by system to JSR75 for listing of filesystem and so on
     */
    private Enumeration fileEnumerator;

    private Command exitCommand, upCommand, openCommand, saveCommand;
    private String prevpath;
    private final Main main; 
    /**
     * Builds the commands and fills the list before returning. Save is offered only when no
     * controller is set, so controller mode can only open .i files.
     */
    public FileBrowser(Main main) {
        super(main.strings.get("76"),List.IMPLICIT);
        this.main = main;
        exitCommand = new Command(main.strings.get("6"),Command.EXIT,1);
        upCommand = new Command(main.strings.get("29"),Command.BACK,0);
        openCommand = new Command(main.strings.get("27"),Command.OK,0);
        saveCommand = new Command(main.strings.get("74"),Command.SCREEN,0);
        // absolute path to path where we are returning since our
        // path is finally pushed to pathField of form when saving a
        // new item, in controller mode we have to reenter the current working dir
        prevpath = "";
        setSelectCommand(openCommand);
        if (main.controller == null) {
            addCommand(saveCommand);
        }
        // Remembered so that leaving the browser in controller mode, or loading an .i file,
        // restores the working directory it had on entry.
        prevpath = main.currentPath;
        addCommand(exitCommand);
        addCommand(upCommand);
        setCommandListener(this);
        refresh();
    }

    
    /**
     * Rebuilds the list for main.currentPath. At "/" it shows the filesystem roots; otherwise it
     * shows ".." first, then subdirectories, then only the files the current mode can open.
     */
    public final void run() {
        try {
			// Clear first, otherwise each refresh would append to the previous listing.
			deleteAll();
	        if ("/".equals(main.currentPath)) { // display volumes
	            fileEnumerator = FileSystemRegistry.listRoots();
	            while (fileEnumerator.hasMoreElements()) {
	                String name = (String)fileEnumerator.nextElement();
	                // These two roots get a different icon from all other roots.
	                if (name.equals("4:/")||name.equals("0:/")) {
	                	append(name,main.icons[1]);
	                } else {
	                	append(name,main.icons[2]);                       	
	                }
	            }
	        } else { // display directories and the files selectable in the current mode
	            // currentPath has no leading slash here (for example "0:/a/"), so three slashes
	            // are written to form the URL.
	            FileConnection f = (FileConnection)Connector.open("file:///" + main.currentPath,Connector.READ);
	            // The enumeration is taken before the connection is closed and is read afterwards.
	            try {
	                fileEnumerator = f.list(); // append the contained map entries
	            } finally {
	                f.close();
	            }
	            append("..",main.icons[0]);
	            while (fileEnumerator.hasMoreElements()) {
	                String name = (String) fileEnumerator.nextElement(); // pathname of single filename, relative from above path, e. g. "EKA2/"
	                // Directory entries end with "/", which changeDirectory relies on when
	                // appending them to the path.
	                if (name.endsWith("/")) {
	                    append(name,main.icons[2]);
	                } else {
	                    if (main.controller == null && name.endsWith(".class")) { 
	                        append(name,main.icons[3]);
	                    } else if (main.controller != null && name.endsWith(".i")) {
	                    	append(name,main.icons[7]);
	                    } else if (main.controller == null && name.toLowerCase().endsWith(".zip")) {
	                    	append(name,main.icons[8]);
	                    } 
	                }
	            }
	        }

        } catch (IOException e) {
            // On failure the list keeps whatever was appended so far, possibly nothing.
            e.printStackTrace();
        }
    }

    /**
     * currentPath stays either "/" or a path ending in "/". At "/", a chosen root replaces it,
     * ".." drops the last segment, and any other name is appended.
     */
    private void changeDirectory(String sname) {
        if (main.currentPath.equals("/") && !sname.equals("..")) {        	
            main.currentPath = sname;            
        } else if (sname.equals("..")) {
            // Searching from length-2 skips the trailing slash. "0:/a/b/" finds index 4 and
            // becomes "0:/a/", while "0:/" finds none and goes back to "/". At "/" the search
            // starts at -1, so the path stays "/".
            int i = main.currentPath.lastIndexOf('/',main.currentPath.length()-2);
            if ( i == -1) {
                main.currentPath = "/";
            } else {
                main.currentPath = main.currentPath.substring(0, i+1);
            }
        } else {
            main.currentPath += sname;
        }
    }

    /**
     * called to refresh from directory listing to update according to current
     * wish of subdirectory + refresh subdirectory list. Waits until the listing is done.
     */
    void refresh() {
    	// The listing runs on its own thread, but join blocks the caller until the list is
    	// complete. An interrupt only ends the wait early.
    	Thread t = new Thread(this);
    	t.start();
        try {
            t.join();
        } catch (Exception e) {
        }
    }
    
    public final void commandAction(Command c, Displayable d) {
    	if (c.equals(openCommand)) { // directories are entered, selectable files are opened
            // ".." is matched by suffix, so it always navigates and never opens a file.
            if (selectedName().endsWith("/") || selectedName().endsWith("..")) { // change dir down                  
                changeDirectory(selectedName());
                refresh();
            } else if (main.controller == null && selectedName().endsWith(".class")) {
                main.selectedPath = "/" + main.currentPath + selectedName(); 
                main.openClass(main.selectedPath);
            } else if (main.controller == null && selectedName().toLowerCase().endsWith(".zip")) {
            	main.reset();
            	main.selectedPath = "/" + main.currentPath + selectedName(); 
                // The TextField constructor throws if the initial path exceeds its 128-character
                // limit.
                main.pathField = new TextField(main.strings.get("77"),main.selectedPath,128,TextField.ANY);
                main.dataField = new TextField(main.strings.get("36"),main.settings.defaultText,50000,TextField.ANY);
                Main.buildForm(main).append(main.pathField);
                Main.buildForm(main).append(main.dataField);
                main.display.setCurrent(Main.buildForm(main));
            } else if (main.controller != null && selectedName().endsWith(".i")) {

            	// Build the name before currentPath is restored, because it depends on the
            	// directory being browsed.
            	String name = "/" + main.currentPath + selectedName();
            	main.currentPath = prevpath;
            	(new Thread(new FileLoader(main.controller,name))).start();            
            }
        } else if (c.equals(exitCommand)) {                
            // Without a controller Exit ends the MIDlet; with one it returns to the controller's
            // home screen.
            if (main.controller == null) {
            	main.destroyApp(true);
            	main.notifyDestroyed();
            } else {
            	main.currentPath = prevpath;
                main.controller.display.setCurrent(main.controller.home);
            }
        } else if (c.equals(upCommand)) {
            changeDirectory("..");
            refresh();
        } else if (c.equals(saveCommand)) {
        	main.reset();
        	// With ".." or a file selected, the part after the last slash is cut off, so
        	// "/0:/a/x.class" gives "/0:/a/".
        	main.selectedPath = "/" + main.currentPath + selectedName();
            // keep directories and .zip files as they are, else cut off the filename
            if (main.selectedPath.endsWith("/") || main.selectedPath.toLowerCase().endsWith(".zip")) {            	
                main.pathField = new TextField(main.strings.get("77"),main.selectedPath,128,TextField.ANY); // willing to save here
            } else { // eliminate filename
                main.pathField = new TextField(main.strings.get("77"),main.selectedPath.substring(0,main.selectedPath.lastIndexOf('/')+1),128,TextField.ANY); // willing to save here
            }
            main.dataField = new TextField(main.strings.get("36"),main.settings.defaultText,50000,TextField.ANY);
            Main.buildForm(main).append(main.pathField);
            Main.buildForm(main).append(main.dataField);
            main.display.setCurrent(Main.buildForm(main));
    	}                      
    }
    private String selectedName() {
    	return getString(getSelectedIndex());
    }
  
}
