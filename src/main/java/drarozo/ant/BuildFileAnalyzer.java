package drarozo.ant;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.Selectors;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.apache.tools.ant.RuntimeConfigurable;
import org.apache.tools.ant.Target;
import org.apache.tools.ant.Task;

/**
 * Analyzes an Ant script, looks for properties declared and referenced in
 * the script and evaluates 'depends' and 'antcall's.
 * 
 */
public class BuildFileAnalyzer {

  private Project project;
  /**
   * This map is static, so mappings added through any instance apply to all instances. Each tag
   * holds one attribute name, and mapping a tag again replaces it.
   */
  private static Properties tagPropertyMap = new Properties();

  private Vector referencedProperties = new Vector();
  private Vector declaredProperties = new Vector();
  private Vector builtInProperties = new Vector();

  /**
   * Constructs a BuildFileAnalyzer.
   * @param project The Project instance.
   * @param targetName The name of the target whose call path should be analyzed.
   */
  public BuildFileAnalyzer(Project project, String targetName) {
    this.project = project;
    registerDefaultTags();
    // These names are supplied at run time rather than declared in the script, so references to
    // them are never reported as undeclared.
    String [] names = {"extracted.source.dir", "selected.files",
      "source.dir", "source.filename", "source.url",
      "destination.dir", "destination.filename", "destination.url",
      "parent.source.dir", "parent.source.filename", "parent.source.url",
      "parent.destination.dir", "parent.destination.filename", "parent.destination.url",
      "source.path", "destination.path", "ant.home", "ant.file", "basedir", "ant.project.name",
      "ant.java.version", "DSTAMP", "TSTAMP"};
    for (int i = 0; i < names.length; i++) {
      builtInProperties.addElement(names[i]);
    }
    // Every JVM system property name also counts as built-in.
    builtInProperties.addAll(System.getProperties().keySet());
    // Scanning runs last, because references are filtered against the built-in list while the scan
    // proceeds.
    scanTarget(targetName);  // recursive
  }


  /**
   * Register the property settings of the build-in Ant tasks as following:
   * <ul>
   * <li>&lt;property name="..."&gt;: name</li>
   * <li>&lt;input addproperty="..."&gt;: addproperty</li>
   * <li>&lt;inputfield property="..."&gt;: property</li>
   * <li>&lt;available property="..."&gt;: property</li>
   * <li>&lt;basename property="..."&gt;: property</li>
   * <li>&lt;checksum property="..."&gt;: property</li>
   * <li>&lt;condition property="..."&gt;: property</li>
   * <li>&lt;dirname property="..."&gt;: property</li>
   * <li>&lt;exec outputproperty="..."&gt;: outputproperty</li>
   * <li>&lt;java outputproperty="..."&gt;: outputproperty</li>
   * <li>&lt;loadfile property="..."&gt;: property</li>
   * <li>&lt;tempfile property="..."&gt;: property</li>
   * <li>&lt;format property="..."&gt;: property (for dateproperty and
   * numberproperty)</li>
   * <li>&lt;uptodate property="..."&gt;: property</li>
   * <li>&lt;invokemethod property="..."&gt;: property</li>
   * </ul>
   */
  public void registerDefaultTags() {
    // default behaviour
    mapTagProperty("property", "name");
    mapTagProperty("input", "addproperty");
    mapTagProperty("inputfield", "property");
    mapTagProperty("available", "property");
    mapTagProperty("basename", "property");
    mapTagProperty("checksum", "property");
    mapTagProperty("condition", "property");
    mapTagProperty("dirname", "property");
    mapTagProperty("condition", "property");
    mapTagProperty("exec", "outputproperty");
    mapTagProperty("java", "outputproperty");
    mapTagProperty("loadfile", "property");
    mapTagProperty("tempfile", "property");
    mapTagProperty("format", "property"); // implemented for dateproperty and
                                          // numberproperty
    mapTagProperty("uptodate", "property");
    mapTagProperty("invokemethod", "property");
  }


  /**
   * Registers the property attribute name of an Ant tag.
   * @param tag The name of the tag.
   * @param property The name of the attribute that holds the property name.
   */
  public void mapTagProperty(String tag, String property) {
    tagPropertyMap.setProperty(tag, property);
  }


  /**
   * Scans an Ant target and looks for any properties declared.
   * @param targetName The name of the target whose call path should be analyzed.
   */
  public void scanTarget(String targetName) {
    try {
      // An unknown target name yields null, and the resulting exception is caught below. Results
      // collected up to that point are kept. No visited set is kept, so a target reached twice is
      // scanned twice.
      Target target = project.getTargets().get(targetName);
      // Dependencies are scanned before the target's own tasks, so properties they declare are
      // known when this target's references are checked.
      Enumeration e = target.getDependencies();
      while (e.hasMoreElements()) {
        scanTarget((String) e.nextElement());
      }
      Task [] tasks = target.getTasks();
      for (int i = 0; i < tasks.length; i++) {
        scanConfigurable(tasks[i].getRuntimeConfigurableWrapper());
      }
    } catch (Throwable t) {
      t.printStackTrace();
    }
  }


  /**
   * Looks for properties in an Ant task.
   * <ul>
   * <li>a proprty declaration (mapped by the tag property map),</li>
   * <li>"antcall"s,</li>
   * <li>referenced properties within "${}" are collected,</li>
   * <li>nested tasks are scanned in the same way.</li>
   * </ul>
   * @param rc The RuntimeConfigurable instance of an Ant task.
   */
  public void scanConfigurable(RuntimeConfigurable rc) {
    Hashtable attributeMap = rc.getAttributeMap();

    String tag = rc.getElementTag();
    if (tag.equals("antcall")) {
      // Recursively scan targets defined by "antcall"s.
      scanTarget((String) rc.getAttributeMap().get("target"));
    }

    String property = tagPropertyMap.getProperty(tag);
    if (property != null) {
      // Collect the names of declared properties.
      declaredProperties.addElement(rc.getAttributeMap().get(property));
    }

    Enumeration een = rc.getChildren();
    while (een.hasMoreElements()) {
      // Scan the childs in the same way.
      scanConfigurable((RuntimeConfigurable) een.nextElement());
    }

    // Find referenced properties.
    een = attributeMap.elements();
    while (een.hasMoreElements()) {
      String att = (String) een.nextElement();
      // Each "${...}" in a value is taken in turn. "${a}/${b}" yields a, then b, and each search
      // resumes at the previous closing brace.
      int i = att.indexOf("${");
      while (i != -1) {
        int e = att.indexOf("}", i);
        // Colect the names of the properties between ${} if they have no property
        // declaration and aren't built-in properties.
        String p = att.substring(i + 2, e);
        if(!referencedProperties.contains(p) &&  !declaredProperties.contains(p)
            && !builtInProperties.contains(p)) {
          referencedProperties.addElement(p);
        }
        i = att.indexOf("${", e);
      }
    }
  }


  /**
   * Gets all referenced (undeclared) Ant properties.
   * @return A Vector of Strings with property names.
   */
  public Vector getReferencedProperties() {
    return referencedProperties;
  }


  /**
  * Eventually get the default target of a buildfile.
  * @param buildFile The buildfile.
  * @return The name of the default target or null.
  */
  public static String findDefaultTarget(FileObject buildFile) {
    // Any parse or access failure yields null. The file is replicated to a local file because the
    // Ant parser reads local files.
    String defaultTarget;
    try {
      Project project = new Project();
      project.init();
      ProjectHelper.configureProject(project,
          buildFile.getFileSystem()
          .replicateFile(buildFile, Selectors.SELECT_SELF));
      defaultTarget = project.getDefaultTarget();
    } catch (Throwable e) {
      defaultTarget = null;
    }
    return defaultTarget;
  }


  /**
  * Gets the names of all targets from an buildfile.
  * @param buildFile The buildfile.
  * @return An array of target names or an empty array.
  */
  public static String[] listTargets(FileObject buildFile) {
    String[] targets;
    try {
      Project project = new Project();
      project.init();
      ProjectHelper.configureProject(project,
          buildFile.getFileSystem()
          .replicateFile(buildFile, Selectors.SELECT_SELF));
      Hashtable targetTab = project.getTargets();
      // The TreeSet returns the names sorted alphabetically.
      Set targetSet = new TreeSet(targetTab.keySet());
      Vector targetList = new Vector(targetSet.size());
      for (Iterator i = targetSet.iterator(); i.hasNext();) {
        String target = (String) i.next();
        // Names starting with "-" and Ant's unnamed top-level target "" are left out of the list.
        if (!target.equals("") && !target.startsWith("-")) {
          targetList.add(target);
        }
      }
      targets = (String[]) targetList.toArray(new String[targetList.size()]);
    } catch (Throwable e) {
      // On any failure an empty array is returned, never null.
      targets = new String[0];
    }
    return targets;
  }


  /**
  * Gets the mapping of target names to Target instances from an buildfile.
  * @param buildFile The buildfile.
  * @return The Hashtable mapping target names to Target instances or an empty Hash.
  */
  public static Hashtable getTargetTable(FileObject buildFile) {
    try {
      Project project = new Project();
      project.init();
      ProjectHelper.configureProject(project,
          buildFile.getFileSystem()
          .replicateFile(buildFile, Selectors.SELECT_SELF));
      // This is the project's own table, not a copy made here.
      return project.getTargets();
    } catch (Throwable e) {
      return new Hashtable();
    }
  }

}
