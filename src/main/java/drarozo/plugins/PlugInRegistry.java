package drarozo.plugins;

import drarozo.ant.AntAction;
import drarozo.misc.Property;
import drarozo.misc.VectorMap;
import drarozo.misc.VectorProperties;
import drarozo.model.BaseModel;
import drarozo.model.VfsFileHelper;
import drarozo.ui.WindowUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileUtil;
import org.apache.commons.vfs.VFS;

/**
 * Registry of plugins: loads their properties and installs them.
 */
public class PlugInRegistry {

    private BaseModel model;

    private VectorMap plugInMap;

    private Hashtable propertiesCache = new Hashtable();

    private Hashtable fileCache = new Hashtable();

    public PlugInRegistry(BaseModel model) {
        this.model = model;
    }

    /**
     * Returns a map of available plugins
     */
    public VectorMap getPlugInMap() throws IOException {
        VectorProperties pro = new VectorProperties();
        pro.load(VfsFileHelper.resolveLocation(model.getParam("PlugInsURL"), model).getContent().getInputStream());
        return pro.getParamMap("PlugIn", true, true);
    }

    /**
     * Loads the remote properties for the particular plugin.
     * The properties are retrieved only on the first request and cached afterwards.
     */
    public Properties loadRemoteProperties(String name) {
        if (propertiesCache.containsKey(name)) {
            return (Properties) propertiesCache.get(name);
        }
        Properties props = new Properties();
        try {
            // Get the plug-in map data
            if (plugInMap == null) {
                plugInMap = getPlugInMap();
            }
            String fn = plugInMap.getValueForFullName(name);
            String propUrl = model.getGlobalModel().getParam("RemotePlugInsDir");
            props.load(VfsFileHelper.resolveLocation(propUrl + fn, model).getContent().getInputStream());
            propertiesCache.put(name, props);
        } catch (IOException ioe) {
            WindowUtils.showError(ioe, this.model);
        }
        return props;
    }

    /**
     * Loads the local properties for the particular plugin.
     * The properties are retrieved only on the first request and cached afterwards.
     */
    public Properties loadLocalProperties(String name) {
        if (fileCache.containsKey(name)) {
            return (Properties) fileCache.get(name);
        }

        Properties props = new Properties();
        try {
            // Get the plug-in map data
            if (plugInMap == null) {
                plugInMap = getPlugInMap();
            }

            InputStream fi = null;
            try {
                String fn = plugInMap.getValueForFullName(name);
                File pf = VfsFileHelper.resolveAppFile("lib" + File.separator + fn).getAbsoluteFile();
                fi = new FileInputStream(pf);
            } catch (Exception e) {
            }
            if (fi == null) {
                return null;
            }

            props.load(fi);
            fi.close();
            fileCache.put(name, props);
        } catch (Exception ioe) {
            WindowUtils.showError(ioe, this.model);
        }
        return props;
    }

    public void installPlugIn(String fullName) throws IOException {
        Properties properties = loadRemoteProperties(fullName);
        String url = properties.getProperty("XMLInstallURI");
        FileObject fo = VfsFileHelper.resolveLocation(url, model);
        // Beside the program's build files, so that the plug-in's build file can import them.
        File f = VfsFileHelper.resolveAppFile("tasks" + File.separator + fo.getName().getBaseName());
        f.deleteOnExit();
        FileUtil.copyContent(fo, VFS.getManager().toFileObject(f));
        AntAction ant = new AntAction(model, "AntFile=" + f.getAbsolutePath() + ",Target=install");
        ant.actionPerformed(null);
    }

    public void installEntries(VectorMap vm) throws IOException {
        for (Enumeration e = vm.elements(); e.hasMoreElements(); ) {
            Object o = e.nextElement();
            if (o instanceof VectorMap) {
                installEntries((VectorMap) o);
            } else {
                Property p = new Property((String) o);

                String s = vm.getFullName();
                // drop the first level of the full name
                int index = s.indexOf('>');
                if (index != -1) {
                    s = s.substring(index + 1);
                }

                installPlugIn(s + '>' + p.getKey());
            }
        }
    }
}
