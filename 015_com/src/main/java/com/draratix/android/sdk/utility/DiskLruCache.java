package com.draratix.android.sdk.utility;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A cache of files in one directory: each entry is valueCount files named "key.index" (so
 * DiskLruCacheHelper can hand out "key.0" as a path). An edit writes to "key.index.tmp" files that
 * commit renames over the entry. With a maxSize above 0 the least recently used entries are
 * removed once the total size passes it; 0 means no limit.
 */
public final class DiskLruCache {

    private final File directory;
    private final int valueCount;
    private final long maxSize;
    /** Entry sizes in bytes, least recently used first. */
    private final LinkedHashMap<String, Long> entries = new LinkedHashMap<>(16, 0.75f, true);
    private final Map<String, Editor> editors = new LinkedHashMap<>();
    private long size;

    private DiskLruCache(File directory, int valueCount, long maxSize) {
        this.directory = directory;
        this.valueCount = valueCount;
        this.maxSize = maxSize;
    }

    /**
     * Opens the cache in directory, creating it if needed. Entries whose files are all present
     * are kept; unfinished edits are dropped. The app version is not kept on disk.
     */
    public static DiskLruCache open(File directory, int appVersion, int valueCount, long maxSize) throws IOException {
        if (valueCount <= 0 || maxSize < 0) {
            throw new IllegalArgumentException("valueCount must be > 0 and maxSize >= 0");
        }
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("Cannot create cache directory " + directory);
        }
        DiskLruCache cache = new DiskLruCache(directory, valueCount, maxSize);
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                String name = file.getName();
                if (name.endsWith(".tmp")) {
                    file.delete();
                } else if (name.endsWith(".0")) {
                    String key = name.substring(0, name.length() - 2);
                    long length = cache.entryLength(key);
                    if (length >= 0) {
                        cache.entries.put(key, length);
                        cache.size += length;
                    }
                }
            }
        }
        return cache;
    }

    /** The committed entry for key, or null when there is none. */
    public synchronized Snapshot get(String key) {
        if (!entries.containsKey(key)) {
            return null;
        }
        entries.get(key);
        return new Snapshot(key);
    }

    /** An editor for key, or null while another edit of key is open. */
    public synchronized Editor edit(String key) throws IOException {
        if (editors.containsKey(key)) {
            return null;
        }
        Editor editor = new Editor(key);
        editors.put(key, editor);
        return editor;
    }

    public synchronized boolean remove(String key) throws IOException {
        Long length = entries.remove(key);
        if (length == null) {
            return false;
        }
        size -= length;
        for (int i = 0; i < valueCount; i++) {
            File file = file(key, i);
            if (file.exists() && !file.delete()) {
                throw new IOException("Cannot delete " + file);
            }
        }
        return true;
    }

    /** Total size in bytes of the committed entries. */
    public synchronized long size() {
        return size;
    }

    /** Deletes the directory and everything in it; the cache is unusable afterwards. */
    public synchronized void delete() throws IOException {
        entries.clear();
        editors.clear();
        size = 0;
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                if (!file.delete()) {
                    throw new IOException("Cannot delete " + file);
                }
            }
        }
        if (directory.exists() && !directory.delete()) {
            throw new IOException("Cannot delete " + directory);
        }
    }

    private File file(String key, int index) {
        return new File(directory, key + "." + index);
    }

    private File tmpFile(String key, int index) {
        return new File(directory, key + "." + index + ".tmp");
    }

    /** Sum of the entry's file sizes, or -1 when one of its files is missing. */
    private long entryLength(String key) {
        long length = 0;
        for (int i = 0; i < valueCount; i++) {
            File file = file(key, i);
            if (!file.isFile()) {
                return -1;
            }
            length += file.length();
        }
        return length;
    }

    private synchronized void completeEdit(Editor editor, boolean success) throws IOException {
        editors.remove(editor.key);
        for (int i = 0; i < valueCount; i++) {
            File tmp = tmpFile(editor.key, i);
            if (!success) {
                tmp.delete();
            } else if (tmp.exists()) {
                File target = file(editor.key, i);
                target.delete();
                if (!tmp.renameTo(target)) {
                    throw new IOException("Cannot rename " + tmp + " to " + target);
                }
            }
        }
        if (!success) {
            return;
        }
        Long old = entries.remove(editor.key);
        if (old != null) {
            size -= old;
        }
        long length = entryLength(editor.key);
        if (length >= 0) {
            entries.put(editor.key, length);
            size += length;
        }
        trimToSize();
    }

    private void trimToSize() throws IOException {
        Iterator<String> leastRecent = entries.keySet().iterator();
        while (maxSize > 0 && size > maxSize && leastRecent.hasNext()) {
            String key = leastRecent.next();
            if (!editors.containsKey(key)) {
                remove(key);
                leastRecent = entries.keySet().iterator();
            }
        }
    }

    /** A committed entry's values. */
    public final class Snapshot {
        private final String key;
        private final InputStream[] opened = new InputStream[valueCount];

        private Snapshot(String key) {
            this.key = key;
        }

        public InputStream getInputStream(int index) throws IOException {
            opened[index] = new FileInputStream(file(key, index));
            return opened[index];
        }

        public long getLength(int index) {
            return file(key, index).length();
        }

        public void close() {
            for (InputStream in : opened) {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
    }

    /** An open edit of one entry; commit or abort ends it. */
    public final class Editor {
        private final String key;
        private boolean hasErrors;

        private Editor(String key) {
            this.key = key;
        }

        /** The value committed before this edit, empty when there is none. */
        public InputStream newInputStream(int index) throws IOException {
            File file = file(key, index);
            return file.isFile() ? new FileInputStream(file) : new ByteArrayInputStream(new byte[0]);
        }

        /** A stream for the new value; write errors are remembered for hasErrors. */
        public OutputStream newOutputStream(int index) throws IOException {
            return new FilterOutputStream(new FileOutputStream(tmpFile(key, index))) {
                @Override
                public void write(int b) throws IOException {
                    try {
                        out.write(b);
                    } catch (IOException e) {
                        hasErrors = true;
                        throw e;
                    }
                }

                @Override
                public void write(byte[] b, int off, int len) throws IOException {
                    try {
                        out.write(b, off, len);
                    } catch (IOException e) {
                        hasErrors = true;
                        throw e;
                    }
                }

                @Override
                public void flush() throws IOException {
                    try {
                        out.flush();
                    } catch (IOException e) {
                        hasErrors = true;
                        throw e;
                    }
                }
            };
        }

        /** Publishes the written values; after a write error the entry is removed instead. */
        public void commit() throws IOException {
            if (hasErrors) {
                completeEdit(this, false);
                remove(key);
            } else {
                completeEdit(this, true);
            }
        }

        public void abort() throws IOException {
            completeEdit(this, false);
        }

        public boolean hasErrors() {
            return hasErrors;
        }
    }
}
