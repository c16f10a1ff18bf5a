package net.sf.oblatec.applet.v1.download;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Represents a (maybe disjoint) set of files that together
 * form a unit to be loaded and accessed at once.  The total
 * size of this file set is also known.
 * Singular files should be treated as sets of one.
 */
public class LoadableFileSet {

    /**
     * Keys are prefix, id, then suffix: with prefix "mod.", "mod.1.name" and "mod.1.size" both
     * group under "mod.1.".
     */
    public static final String NAME_SUFFIX = "name";
    /** Cached... */
    private static final int NAME_SUFFIX_LEN = NAME_SUFFIX.length();
    public static final String SIZE_SUFFIX = "size";
    private static final int SIZE_SUFFIX_LEN = SIZE_SUFFIX.length();
    /**
     * Sum of the declared sizes; files without a size add 0.
     */
    private final int totalSize;
    private final Collection<LoadableFileController> files;
    private int downloadedSize;
    private final LoadProgressListener progress;

    public LoadableFileSet(Properties props, String prefix,
            LoadProgressListener p) {
        this(findFiles(props, prefix), p);
    }

    public LoadableFileSet(LoadableFileController[] lfL,
            LoadProgressListener p) {
        this(toList(lfL), p);
    }

    /**
     * The list is independent of the array, so later changes to the array do not affect the set.
     */
    private static <T> List<T> toList(T[] lfL) {
        List<T> fL = new ArrayList<T>(lfL.length);
        for (T lf : lfL) {
            fL.add(lf);
        }
        return fL;
    }

    public LoadableFileSet(Collection<LoadableFileController> lfL,
            LoadProgressListener p) {
        // A read-only view backed by the caller's collection, which must not change afterwards.
        this.files = Collections.unmodifiableCollection(lfL);
        int size = 0;
        for (LoadableFileController bfc : this.files) {
            size += bfc.getLoadableFile().getSize();
        }
        this.totalSize = size;
        this.downloadedSize = 0;
        this.progress = p;
        // The listener must be non-null; it learns the files before any download starts.
        p.setLoadableFiles(getLoadableFiles());
    }

    public List<LoadableFile> getLoadableFiles() {
        // A fresh list on every call, in the collection's order.
        List<LoadableFile> ret
                = new ArrayList<LoadableFile>(files.size());
        for (LoadableFileController bfc : files) {
            ret.add(bfc.getLoadableFile());
        }
        return ret;
    }

    public int getFileCount() {
        return files.size();
    }

    public int getTotalSize() {
        return totalSize;
    }

    /**
     * For reporting advancement in loading.
     */
    public void bytesLoaded(LoadableFile bf, int count) {
        // Throws IllegalStateException for a file that is not part of this set.
        LoadableFileController bfc = getController(bf);
        bfc.bytesLoaded(count);
        downloadedSize += count;
        progress.downloadAdvanced(bf, count);
    }

    /**
     * Records that this file load is complete.  {@code contents}
     * may be {@code null}.
     */
    public void loadCompleted(LoadableFile bf, byte[] contents) {
        LoadableFileController bfc = getController(bf);
        bfc.completed(contents);
        progress.fileCompleted(bf);
    }

    /**
     * Records that there has been a problem with downloading this
     * file.
     * @param f File being downloaded already associated with
     *     this {@code LoadableFileSet}.
     */
    public void errorInDownload(LoadableFile f, Exception ex) {
        // Only the listener is told; the file's controller is not updated.
        progress.errorInDownload(f, ex);
    }

    /**
     * Finds the LoadableFileController associated with the bf.
     */
    protected LoadableFileController getController(LoadableFile bf) {
        // Linear search by equals, one pass per progress report.
        for (LoadableFileController bfc : files) {
            if (bfc.getLoadableFile().equals(bf)) {
                return bfc;
            }
        }
        throw new IllegalStateException("Unknown BootFile " + bf);
    }

    /**
     * Builds controllers from the properties starting with {@code prefix};
     * keys ending in "name" give the file name, keys ending in "size"
     * the size (0 if absent).
     */
    public static List<LoadableFileController> findFiles(
            Properties props, String prefix) {
        Enumeration<?> e = props.propertyNames();
        Map<String, Integer> keyToSize = new HashMap<String, Integer>();
        Map<String, String> keyToName = new HashMap<String, String>();
        while (e.hasMoreElements()) {
            String key = (String) e.nextElement();
            // Keys outside the prefix are ignored.
            if ((key != null) && key.startsWith(prefix)) {
                if (key.endsWith(NAME_SUFFIX)) {
                    // "mod.1.name" becomes the base key "mod.1." used to pair it with its size.
                    keyToName.put(key.substring(0,
                            key.length() - NAME_SUFFIX_LEN),
                            props.getProperty(key));
                } else if (key.endsWith(SIZE_SUFFIX)) {
                    try {
                        Integer size =
                                new Integer(props.getProperty(key));
                        keyToSize.put(key.substring(0,
                                key.length() - SIZE_SUFFIX_LEN),
                                size);
                    } // The size value could not be parsed.
                    catch (NumberFormatException ex) {
                        // An unparsable size is printed and skipped, so that file gets size 0.
                        ex.printStackTrace();
                    }
                }
            }
        }
        List<LoadableFileController> ret
                = new ArrayList<LoadableFileController>(keyToName.size());
        // Only name keys create files; a size with no matching name is dropped. Order follows
        // HashMap iteration, not the property order.
        for (Map.Entry<String,String> kn : keyToName.entrySet()) {
            String key = kn.getKey();
            Integer size = keyToSize.get(key);
            if (size != null) {
                ret.add(new LoadableFileController(kn.getValue(),
                        size.intValue()));
            } else {
                ret.add(new LoadableFileController(kn.getValue(), 0));
            }
        }// end for( all key names )
        return ret;
    }
}
