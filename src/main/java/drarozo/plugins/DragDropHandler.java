/*
 * Connects a ViewPanel to AWT drag and drop: it starts drags of the panel plugin's selected files
 * and accepts drops onto the panel. A drag carries the files in a FileObjectTransferable and is a
 * move when Shift is held at its start, otherwise a copy. A drop hands a list of FileObjects and a
 * copy flag to panel.drop, whether it came from this program or from the operating system as plain
 * files.
 */
package drarozo.plugins;

import drarozo.misc.FileObjectTransferable;

import java.awt.Cursor;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.InputEvent;
import java.io.File;
import java.util.List;
import java.util.Vector;

import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.VFS;

public class DragDropHandler implements DragGestureListener, DragSourceListener, DropTargetListener {
	
	/**
	 * Serves as both drag source and drop target; the handler only reads the panel plugin's
	 * selection and calls the panel's drop method.
	 */
	private ViewPanel panel;

	public DragDropHandler(ViewPanel panel) {
		this(panel, true);
	}

	/**
	 * With leftClickMove false the panel only receives drops and cannot start drags; it is always
	 * registered as a drop target.
	 */
	public DragDropHandler(ViewPanel panel, boolean leftClickMove) {
		this.panel = panel;
		if (leftClickMove) {
			DragSource ds = DragSource.getDefaultDragSource();
			ds.createDefaultDragGestureRecognizer(panel, DnDConstants.ACTION_COPY_OR_MOVE, this);
		}
		DropTarget dt = new DropTarget(panel, DnDConstants.ACTION_COPY_OR_MOVE, this);
	}
	/**
	 * This will only support dragging multiple files if the underlying
	 *     panel only supports multi file selection
	 */
	public void dragGestureRecognized(DragGestureEvent event) {

		// The true argument is passed through to the plugin's selection lookup; the array is
		// copied into a List because the transferable is built from one.
		FileObject[] fileobjs = panel.getPlugIn().getSelectedFiles(true);
		List files = new Vector();
		for (int a=0;a<fileobjs.length;a++) {
			files.add(fileobjs[a]);
		}
		
		//check if shift key was pressed when starting drag. if so, move operation.
		boolean moveOp = event.getTriggerEvent().isShiftDown();
		Cursor cur = DragSource.DefaultCopyDrop;
		if (moveOp) cur = DragSource.DefaultMoveDrop;
		// this drag offers only its own action, so a drag without Shift stays a copy
		event.getSourceAsDragGestureRecognizer().setSourceActions(moveOp ? DnDConstants.ACTION_MOVE : DnDConstants.ACTION_COPY);
		event.startDrag(cur, new FileObjectTransferable(files), this);
		// Restores both actions after startDrag returns, so the next gesture can again become
		// either a copy or a move.
		event.getSourceAsDragGestureRecognizer().setSourceActions(DnDConstants.ACTION_COPY_OR_MOVE);

	}
	public void dragDropEnd(DragSourceDropEvent evt) {
	}
	public void dragEnter(DragSourceDragEvent evt) {
	}
	public void dragExit(DragSourceEvent evt) {
	}
	public void dragOver(DragSourceDragEvent evt) {
	}
	public void dropActionChanged(DragSourceDragEvent evt) {
		//check if shift key is pressed. if so, move operation.
		int mods = evt.getGestureModifiers();
		// Compares the whole modifier set, so Shift alone shows the move cursor while, for
		// example, Shift plus Ctrl shows the copy cursor.
		if (mods == InputEvent.SHIFT_DOWN_MASK) evt.getDragSourceContext().setCursor(DragSource.DefaultMoveDrop);
		else evt.getDragSourceContext().setCursor(DragSource.DefaultCopyDrop);
	}

	public void drop(DropTargetDropEvent event) {
		try {
			Transferable tr = event.getTransferable();

			if (tr.isDataFlavorSupported(FileObjectTransferable.localObjectFlavor)) {
			    // Internal drags already carry FileObjects, so the list goes to the panel as it
			    // is.
			    event.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
			    List fileObjects = (List) tr.getTransferData(FileObjectTransferable.localObjectFlavor);
				int dropAction = event.getDropAction();
				// Only an exact copy action counts as a copy; a move drop yields false.
				boolean isCopy = (dropAction == DnDConstants.ACTION_COPY);
				panel.drop(fileObjects, isCopy);
			        
			    event.dropComplete(true);
	        }
	        else if (tr.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
			    event.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
	        	List files = (List) tr.getTransferData(DataFlavor.javaFileListFlavor);
				int dropAction = event.getDropAction();
				boolean isCopy = (dropAction == DnDConstants.ACTION_COPY);
				List fileObjects = new Vector(files.size());
				for (int a=0;a<files.size();a++) {
					// Files from the operating system arrive as java.io.File objects and are
					// turned into FileObjects through the shared VFS manager.
					fileObjects.add(VFS.getManager().toFileObject((File) files.get(a)));
				}
				panel.drop(fileObjects, isCopy);
			        
			    event.dropComplete(true);
	        }
	        else {
	            event.rejectDrop();
	        }
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void dragEnter(DropTargetDragEvent evt) {
	}
	public void dragExit(DropTargetEvent evt) {
	}
	public void dragOver(DropTargetDragEvent evt) {
	}
	public void dropActionChanged(DropTargetDragEvent evt) {
	}
}
