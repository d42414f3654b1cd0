package drarozo;

import drarozo.model.Resource;
import drarozo.ui.WindowUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;

import org.apache.tools.ant.AntClassLoader;

/**
 * The main class of Ant Commander as an application. This class launches the
 * DraroZo class with a class loader that holds the libraries.<br>
 * If the program can't start, the DraroZo.ini file is renamed to
 * DraroZo_error.ini (or deleted on exit) so that the next start uses the defaults.
 */
public class ACLauncher {
    
    // To measure the application start time.
    public static long start = System.currentTimeMillis();

    /**
     * Launches the program.
     *
     * @param args The arguments given in param of the program.
     */
    public static void main(String[] args) {
        try {
            System.setProperty("com.apple.macos.useScreenMenuBar", "true");
            System.setProperty("apple.laf.useScreenMenuBar", "true");
            System.setProperty("com.apple.mrj.application.apple.menu.about.name", "Ant Commander");

            // We create a different class loader so we can add the ant libraries
            ClassLoader al = new AntClassLoader();
            ((AntClassLoader) al).setParentFirst(false);
            boolean loadAntHome = !Resource.hasArgument(args, "-noanthome");
            // We search the libraries in the application directory
            File appDir = new File(System.getProperty("user.dir"));
            try {
                appDir = new File(ACLauncher.class.getProtectionDomain().getCodeSource().getLocation().toURI().getPath());
                if (!appDir.isDirectory()) appDir = appDir.getParentFile();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            addLibraries(al, appDir);

            // We search libraries in the lib subdirectory of the application.
            File libDir = new File(appDir, "lib");
            addLibraries(al, libDir);

            // We search ant libraries in the lib directory of the Ant installation.
            try {
                if (loadAntHome && System.getProperty("ant.home") != null) {
                    File antLibDir = new File(System.getProperty("ant.home"), "lib");
                    addLibraries(al, antLibDir);
                } else if (loadAntHome && System.getenv("ANT_HOME") != null) {
                    File antLibDir = new File(System.getenv("ANT_HOME"), "lib");
                    addLibraries(al, antLibDir);
                }
            } catch (Throwable exception) { }

            initDefaultFiles();
            // Now we load the DraroZo class with its dependencies.
            ((AntClassLoader) al).addJavaLibraries();
            ((AntClassLoader) al).setThreadContextLoader();
            Thread.currentThread().setContextClassLoader(al);
            Object draroZo = al.loadClass("drarozo.DraroZo").newInstance();
            
            // Now we create the main interface !!!
            Class[] methodArgs = {args.getClass()};
            draroZo.getClass().getMethod("showInterface", methodArgs).invoke(draroZo, new Object[]{args});
            System.err.println("Started in " + (System.currentTimeMillis() - start) + " ms.");
        } catch (Exception ex) {
            ex.printStackTrace();
            System.err.println("Please report this problem to support@product.example");
            System.err.println("with a description of what you did when you got this error.");
            WindowUtils.showFatalError(ex);
            
            // Move the DraroZo.ini file aside if the program can't start !!!
            File ini = getAppFile("DraroZo.ini");
            if (ini.exists()) {
                if (!ini.renameTo(getAppFile("DraroZo_error.ini")))
                    ini.deleteOnExit();
            }
        }
    }

    /**
     * To add all the libraries present in a directory. It just parses a directory and
     * adds the files accepted by the library file filter to the class loader.
     *
     * @param al The class loader to which the libraries are added.
     *
     * @param libDir The directory containing the libraries.
     *
     * @return true if the operation succeeded, false otherwise.
     */
    private static boolean addLibraries(ClassLoader al, File libDir) {
        if (libDir == null) return false;
        if (!libDir.exists()) {
            System.err.println("Library dir " + libDir.getAbsolutePath() + " not found.");
            return false;
        }
        java.io.FilenameFilter jarFiles = new JarFileFilter();
        String[] files = libDir.list(jarFiles);
        for (int i = 0; i < files.length; i++) {
            File libFile = new File(libDir, files[i]);
            ((AntClassLoader) al).addPathComponent(libFile);
        }
        return true;
    }

    /**
     * Init the default files for the first execution. The default lib directory, task, some macros
     * and setting files are copied to the default location at the first execution.
     *
     * @throws IOException If one file can't be created.
     */
    private static void initDefaultFiles() throws IOException {
        if (getAppFile("lib").exists()) return;

        copyResourcesWithRetry("lib",
                      new String[] {"Applet.ini", "Bookmarks.ini", "JPanel.ini", "DirectoryTable.ini", "DirectoryTree.ini",
                                    "CommandLine.ini", "TextEditor.ini", "HTMLViewer.ini", "ImageViewer.ini", "MegaToolbar.ini",
                                    "Thumbnails.ini", "BeanShell.ini", "SSH.ini", "RExec.ini"}, false);

        copyResourcesWithRetry("tasks",
                      new String[] {"actions.xml", "cmdline.xml", "compression.xml", "copy.xml", "create.xml", "cvs.xml",
                                    "delete.xml", "execute.xml", "fileinfo.xml", "install.xml", "java.xml",
                                    "move.xml", "network.xml", "replace.xml", "url2file.xml"}, false);

        copyResourcesWithRetry("macros",
                      new String[] {"Demo1.xml"}, false);

        copyResourcesWithRetry(".",
                      new String[] {"InstalledPanels.txt", "DemoPanel1.ini", "Explorer.ini"}, false);
    }
    
    // Resolves a file in the directory containing the application code.
    private static File getAppFile(String filename) {
        File location = null;
        try {
            location = new File(ACLauncher.class.getProtectionDomain().getCodeSource().getLocation().toURI().getPath()).getParentFile();
        } catch (URISyntaxException ex) {
            location = new File(System.getProperty("user.dir"));
        }
        return new File(location, filename);
    }

    private static void copyResourcesWithRetry(String dir, String[] filenames, boolean retry) throws IOException {
        try {
            copyResources(dir, filenames);
        } catch (IOException ex) {
            if (retry) throw ex;
            else copyResourcesWithRetry(dir, filenames, true);
        }
    }


    /**
     * Function to copy Java resources contained inside the JAR and extract them on disk
     * so the user can change them.
     *
     * @param dir The target directory where the files should be extracted.
     *
     * @param filenames The files to extract.
     *
     * @throws IOException If the file could not be created.
     */
    private static void copyResources(String dir, String[] filenames) throws IOException {
        if (dir != null) getAppFile(dir).mkdir();

        InputStream input = null;
        FileOutputStream output = null;
        String resourceDir = null;
        String fileDir = null;
        if (dir == null) {
            resourceDir = "drarozo/";
            fileDir = "";
        } else {
            resourceDir = dir.equals(".") ? "" : dir + "/";
            fileDir = dir + File.separator;
        }
        for (int i = 0; i < filenames.length; i++) {
            input = ClassLoader.getSystemResource(resourceDir + filenames[i]).openStream();
            output = new FileOutputStream(getAppFile(fileDir + filenames[i]));
            byte[] buf = new byte[1024];
            int len;
            while ((len = input.read(buf)) != -1) {
                output.write(buf, 0, len);
            }
            input.close();
            output.close();
        }
    }
}
