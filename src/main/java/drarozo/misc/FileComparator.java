/*
 * Orders VFS FileObjects for sorting by base name, content size or last-modified time, with the
 * key fixed at construction; a leading '-' on the key reverses the order by negating each result.
 */
package drarozo.misc;

import java.io.IOException;
import java.util.Comparator;

import org.apache.commons.vfs.FileObject;

/**
 * Compares FileObjects by name, size or date.
 * A sort key starting with '-' sorts in descending order.
 * 
 * @see java.util.Comparator
 */

public class FileComparator implements Comparator {
    private String sortKey;
    
    private boolean descending = false;
    
    public FileComparator(String sortKey) {
        
        // The key must be non-null; "-Size" sets descending and stores "Size", so compare matches
        // against the bare, case-sensitive key.
        if (sortKey.startsWith("-")) {
            descending = true;
            this.sortKey = sortKey.substring(1);
        } else {
            this.sortKey = sortKey;
        }
    }

    public int compare(Object o1, Object o2) {
        int result = 0;

        FileObject f1 = (FileObject) o1;
        FileObject f2 = (FileObject) o2;

        try {
            // Any key other than these three leaves result at 0, so every pair compares equal.
            if (sortKey.equals("Name")) { 
                result = f1.getName().getBaseName().compareTo(f2.getName().getBaseName());

            } else if (sortKey.equals("Size")) {
                result =
                    (f1.getContent().getSize() < f2.getContent().getSize())
                        ? -1
                        : (f1.getContent().getSize() > f2.getContent().getSize())
                            ? 1
                            : 0;

            } else if (sortKey.equals("Date")) {
                result =
                    (f1.getContent().getLastModifiedTime()
                        < f2.getContent().getLastModifiedTime())
                        ? -1
                        : (f1.getContent().getLastModifiedTime()
                            > f2.getContent().getLastModifiedTime())
                            ? 1
                            : 0;

            }
        } catch (IOException io) {
            // A failed content read counts the pair as equal instead of propagating the error.
            return 0;
        }
        return descending ? -result : result;
    }
    
    public boolean equals(Object obj) {
        
        // Two comparators are equal only when both the stripped key and the direction match.
        return obj instanceof FileComparator &&
            ((FileComparator)obj).sortKey.equals(sortKey) &&
            ((FileComparator)obj).descending == descending;
    }
}
