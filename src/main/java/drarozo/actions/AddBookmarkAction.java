package drarozo.actions;

import drarozo.misc.ParserUtil;
import drarozo.misc.VectorMap;
import drarozo.model.BaseModel;

import java.awt.event.ActionEvent;

import org.apache.commons.vfs.FileObject;

/**
 * To add a file to the Bookmarks list or an element to the map list.<br>
 * The attribute Bookmark : to set the value of the bookmark. By default the files selected in the
 * plug-in are bookmarked.<br>
 * The attribute BookmarkKey : to set the name of the bookmark group.<br>
 * The setting TextFieldBookmark : set to true if the bookmark should be listed in the text field
 * path of the plug-ins that use a text field.
 * The setting TextFieldHistory : set to true if the bookmark should be listed in the text field
 * history of the plug-ins that use a text field. The list is limited by the HistoryLength parameter.
 * The setting PlugInBookmark : set to true if the bookmark should be stored in the bookmarks
 * of the plug-in. The name of this bookmark group will be the plug-in name.
 *
 *
 */
public class AddBookmarkAction extends BaseAction {
    public static final String BOOKMARK = "Bookmark";
    public static final String BOOKMARK_KEY = "BookmarkKey";
    public static final String TEXTFIELD_BOOKMARK = "TextFieldBookmark";
    public static final String TEXTFIELD_HISTORY = "TextFieldHistory";
    public static final String PLUGIN_BOOKMARK = "PlugInBookmark";

    public AddBookmarkAction(BaseModel model) {
        this(model, "Default=Add Bookmark...");
    }

    /**
     * Constructor with the model.
     * @param mod The main model of the program.
     * @param params The parameters of the actions: Bookmark, BookmarkKey and TextFieldBookmark.
     */
    public AddBookmarkAction(BaseModel mod, String params) {
        super(mod);
        putValue("IconName", "AddBookmark");
        init(params);
    }

    /**
     * Adds the bookmark to the selected bookmark list and saves it.
     *
     * @param e The event that generated the action.
     * @return true.
     */
    @Override
    protected boolean perform(ActionEvent e) {
        boolean saved = true;
        String bookmark = (String) getValue(BOOKMARK);
        String keyName = (String) getValue(BOOKMARK_KEY);
        VectorMap results = null;
        if (isTrue(TEXTFIELD_HISTORY)) {
            VectorMap allHistory = getGlobalModel().getRsc().getProperties().getParamMap(TEXTFIELD_HISTORY, true);
            results = allHistory.getVectorMapFor(keyName);
            if (results == null) {
                results = new VectorMap(keyName, TEXTFIELD_HISTORY);
                allHistory.addElement(results);
                getGlobalModel().getRsc().getProperties().setParamMap(allHistory, true);
            }
            int historyLength = Integer.parseInt(getGlobalModel().getParam("HistoryLength"));
            if (results.size() > historyLength) results.removeElementAt(historyLength);
        } else if (isTrue(TEXTFIELD_BOOKMARK)) {
            VectorMap allBookmarks = getGlobalModel().getRsc().getProperties().getParamMap(TEXTFIELD_BOOKMARK, true);
            results = allBookmarks.getVectorMapFor(keyName);
            if (results == null) {
                results = new VectorMap(keyName, TEXTFIELD_BOOKMARK);
                allBookmarks.addElement(results);
                getGlobalModel().getRsc().getProperties().setParamMap(allBookmarks, true);
            }
        } else if (isTrue(PLUGIN_BOOKMARK)) {
            keyName = getPlugIn().getParam("Name") + " Bookmarks";
            VectorMap allPlugInBookmarks = getGlobalModel().getRsc().getProperties().getParamMap(PLUGIN_BOOKMARK, true);
            results = allPlugInBookmarks.getVectorMapFor(keyName);
            if (results == null) {
                results = new VectorMap(keyName, PLUGIN_BOOKMARK);
                allPlugInBookmarks.addElement(results);
                getGlobalModel().getRsc().getProperties().setParamMap(allPlugInBookmarks, true);
            }
        } else {
            results = getGlobalModel().getRsc().getProperties().getParamMap(BOOKMARK, true);
        }
        if (bookmark == null) {
            FileObject[] files = getPlugIn().getSelectedFiles(true);
            for (int i = 0; i < files.length; i++) {
                addBookmark(results, keyName, ParserUtil.toVisibleURL(files[i]));
            }
        } else {
            addBookmark(results, keyName, bookmark);
        }
        
        getGlobalModel().getRsc().getProperties().setParamMap(results, true);

        getGlobalModel().getPropSupport().firePropertyChange(results.getFullName(), null, results);
        return saved;
    }

    /**
     * To add a bookmark at the top of a bookmark map, removing a previous occurrence.
     * @param bookmarks The map where the bookmark is stored.
     * @param keyName The name of the bookmark group.
     * @param bookmark The bookmark to add.
     */
    public void addBookmark(VectorMap bookmarks, String keyName, String bookmark) {
        int index = bookmarks.indexOf(bookmark);
        if (index != -1) {
            bookmarks.removeElementAt(index);
        }
        bookmarks.insertElementAt(bookmark, 0);
    }

    /**
     * To set the BookmarkKey and Bookmark attributes of this action.
     *
     * @param keyName The name of the bookmark group.
     * @param bookmark The bookmark to add.
     */
    public void setBookmark(String keyName, String bookmark) {
        putValue(BOOKMARK_KEY, keyName);
        putValue(BOOKMARK, bookmark);
    }

    public static boolean isBookmarkKey(String paramName) {
        return paramName.startsWith(BOOKMARK) || paramName.startsWith(PLUGIN_BOOKMARK) || paramName.startsWith(TEXTFIELD_BOOKMARK) || paramName.startsWith(TEXTFIELD_HISTORY);
    }
}
