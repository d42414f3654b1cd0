/*
 * Shows the image files of a folder as a grid of thumbnails in a JTable whose cells hold
 * FileObjects, and builds the thumbnails on a background loader thread. setNewLocation lists the
 * files matching the .jpg, .jpeg, .gif and .png pattern, sorts them when a sort parameter is set,
 * clears both caches and calls refresh. refresh replaces the loader and the table model and puts
 * the shared cell renderer on every column. The loader calls createThumbnail for each queued file
 * and hands the result to ThumbnailUpdater, which calls showThumbnail on the Swing thread. initUI
 * must run first, since it creates the table and caches the other methods use.
 */
package drarozo.plugins.viewers;

import drarozo.misc.FileComparator;
import drarozo.misc.PatternFileSelector;
import drarozo.model.VfsFileHelper;
import drarozo.plugins.ContextMenuListener;
import drarozo.plugins.PlugIn;
import drarozo.plugins.ViewPanel;
import drarozo.plugins.directorytable.TableDefaultActionListener;

import java.awt.BorderLayout;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.WeakHashMap;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileType;

public class ThumbnailsPanel extends ViewPanel {
    public static final String THUMBNAIL_WIDTH  = "ThumbnailWidth";
    public static final String THUMBNAIL_HEIGHT = "ThumbnailHeight";
    public static final String THUMBNAIL_SORT   = "ThumbnailSort";
    
    /**
     * Package-private so the listeners, actions and ThumbnailUpdater can reach the table directly.
     */
    JTable imageTable;
    private JScrollPane scrollImage;
    private TableCellRenderer cellRenderer;
    private ThumbnailTableModel tableModel;
    /**
     * Image files of the current folder in display order; stays null until a folder has been set.
     */
    private FileObject files[];
    private int thumbnailWidth;
    private int thumbnailHeight;
    /**
     * Finished items keyed by file; the weak keys let an entry go once its FileObject is no longer
     * referenced elsewhere.
     */
    WeakHashMap thumbnailCache;
    /**
     * Files already tried, including ones that could not be decoded.
     */
    ArrayList loadedFiles;
    ThumbnailLoader loader;
    
    public ThumbnailsPanel(PlugIn plugin) {
        super(plugin);
    }
    
    public void initUI() {
        thumbnailCache = new WeakHashMap(20);
        loadedFiles = new ArrayList(20);
        
        imageTable = new JTable();
        imageTable.setCellSelectionEnabled(true);
        
        cellRenderer = new ThumbnailCellRenderer(this);
        
        imageTable.setTableHeader(null);
        
        // Integer.parseInt throws NumberFormatException when either size parameter is missing or
        // not a number, so both must be configured.
        thumbnailWidth = Integer.parseInt(getPlugIn().getParam(THUMBNAIL_WIDTH));
        thumbnailHeight = Integer.parseInt(getPlugIn().getParam(THUMBNAIL_HEIGHT));
        
        // Row height is the thumbnail box plus 25 pixels, e.g. 100 + 25 = 125, leaving room for
        // the file name the label shows.
        imageTable.setRowHeight(thumbnailHeight + 25);
        
        scrollImage = createScrollPane(imageTable);
        
        add(scrollImage, BorderLayout.CENTER);
        
        // This runs only after the table, scroll pane and caches exist, since setNewLocation and
        // refresh use all of them.
        setNewLocation(getPlugIn().getCurrentLocation());
        
        new ContextMenuListener(getPlugIn(), imageTable, "File", true);
        
        imageTable.addMouseListener(new TableDefaultActionListener(imageTable, getPlugIn()));
        
        addComponentListener(new ThumbnailResizeListener(this));
        
        registerBrowsingKeys();
        
        if ("1".equals(getPlugIn().getParam("DynamicClick"))) {
            imageTable.addMouseListener(new ThumbnailClickListener(this));
        }
    }
    
    public void setNewLocation(FileObject folder) {
        try {
            // Any other file type leaves the listing and the table as they were, but the location
            // is still passed on to the superclass.
            if (folder.getType() == FileType.FOLDER) {
                files = folder.findFiles(new PatternFileSelector(".jpg,.jpeg,.gif,.png"));
                // Sort the files
                if (getPlugIn().getParam(THUMBNAIL_SORT) != null && ! getPlugIn().getParam(THUMBNAIL_SORT).equals("")) {
                    // The raw parameter goes to FileComparator, including the leading '-' that
                    // SortThumbnailsAction adds for reverse order.
                    Arrays.sort(files, new FileComparator(getPlugIn().getParam(THUMBNAIL_SORT)));
                }
                
                // Both caches are emptied before refresh, so nothing from the previous folder is
                // treated as loaded.
                thumbnailCache.clear();
                loadedFiles.clear();
                
                refresh();
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        
        super.setNewLocation(folder);
    }
    
    public void close() {
        thumbnailCache.clear();
        loadedFiles.clear();
        
        loader.stopLoading();
    }
    
    public JTable getImageTable() {
        return imageTable;
    }
    
    public JScrollPane getScrollImage() {
        return scrollImage;
    }
    
    public ThumbnailTableModel getTableModel() {
        return tableModel;
    }
    
    public int getThumbnailWidth() {
        return thumbnailWidth;
    }
    
    
    public int getThumbnailHeight() {
        return thumbnailHeight;
    }
    
    
    public void refresh() {
        // stop the loader thread if needed
        if (loader != null) {
            loader.stopLoading();
        }
        
        // Create a new loader thread
        loader = new ThumbnailLoader(this);
        loader.start();
        
        // The old model's filter is carried over to the new one, so a resize or a new folder keeps
        // it.
        String filter;
        if (tableModel == null) {
            filter = null;
        } else {
            filter = tableModel.getFilter();
        }
        tableModel = new ThumbnailTableModel(files, this);
        if (filter != null) {
            tableModel.setFilter(filter);
        }
        
        imageTable.setModel(tableModel);
        
        Enumeration e;
        // setModel rebuilds the table's columns from the new model, so the renderer has to be set
        // on them again after every refresh.
        for (e = imageTable.getColumnModel().getColumns(); e.hasMoreElements();) {
            ((TableColumn)e.nextElement()).setCellRenderer(cellRenderer);
        }
    }
    
    /**
     * Escape and Ctrl+F5 are bound twice each, covering both the focused-window and the
     * focused-descendant conditions.
     */
    void registerBrowsingKeys() {
        StopBrowsingAction stopAction = new StopBrowsingAction(this, "StopBrowsing");
        
        registerKeyboardAction(stopAction,
                               KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                               JComponent.WHEN_IN_FOCUSED_WINDOW);
        registerKeyboardAction(stopAction,
                               KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                               JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        
        RestartBrowsingAction restartAction = new RestartBrowsingAction(this, "RestartBrowsing");
        
        registerKeyboardAction(restartAction,
                               KeyStroke.getKeyStroke(KeyEvent.VK_F5, InputEvent.CTRL_DOWN_MASK),
                               JComponent.WHEN_IN_FOCUSED_WINDOW);
        registerKeyboardAction(restartAction,
                               KeyStroke.getKeyStroke(KeyEvent.VK_F5, InputEvent.CTRL_DOWN_MASK),
                               JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    }
    
    
    ThumbnailItem createThumbnail(FileObject file) throws IOException {
        InputStream is = file.getContent().getInputStream();
        // ImageIO.read returns null instead of throwing when no installed reader recognizes the
        // data.
        BufferedImage image = ImageIO.read(is);
        is.close();
        
        // An undecodable file counts as loaded without a thumbnail, so it is not queued again.
        if (image == null) {
            loadedFiles.add(file);
            throw new IOException("Cannot read image " + file.getName().getBaseName());
        }
        
        // Scale down images that do not fit into the thumbnail box
        BufferedImage thumb;
        // An image that already fits is kept as it is. A bigger one is shrunk keeping its aspect
        // ratio, e.g. 800 x 600 into a 100 x 100 box gives 100 x 75.
        if (image.getWidth() <= getThumbnailWidth() && image.getHeight() <= getThumbnailHeight()) {
            thumb = image;
        } else {
            thumb = ZoomAction.getFitScaledInstance(image, thumbnailWidth, thumbnailHeight);
        }
        
        ThumbnailItem t = new ThumbnailItem(this);
        t.image = thumb;
        t.name = file.getName().getBaseName();
        t.size = VfsFileHelper.formatSize(file.getContent().getSize());
        // The tooltip reports the original image size, not the thumbnail's.
        t.dimension = image.getWidth() + " x " + image.getHeight();
        t.date = DateFormat.getInstance().format(new Date(file.getContent().getLastModifiedTime()));
        
        thumbnailCache.put(file, t);
        loadedFiles.add(file);
        
        return t;
    }
    
    /**
     * Called on the Swing thread by ThumbnailUpdater. A null item clears only the icon and keeps
     * the label's text and tooltip.
     */
    void showThumbnail(ThumbnailItem t, JLabel label) {
        if (t != null) {
            label.setIcon(new ImageIcon(t.image));
            
            label.setText(t.name);
            
            String tooltip = "<html><body>" +
                             "<b>Name:</b> " + t.name +
                             "<br><b>Size:</b> " + t.size +
                             "<br><b>Dimension:</b> " + t.dimension +
                             "<br><b>Date:</b> " + t.date +
                             "<br></body></html>";
            label.setToolTipText(tooltip);
        } else {
            label.setIcon(null);
        }
    }
}
