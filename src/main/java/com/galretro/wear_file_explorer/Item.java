package com.galretro.wear_file_explorer;

import java.util.Locale;

/**
 * One row of a file list: a folder, whose data is its item count, a file, whose data is its size,
 * or the ".." row. The image is the name of the row's drawable and the file extension its type
 * key. Items sort by name, ignoring case.
 */
public class Item implements Comparable<Item> {
    private final String name;
    private final String data;
    private final String path;
    private final String image;
    private final String fileExtension;

    public Item(String name, String data, String path, String image, String fileExtension) {
        this.name = name;
        this.data = data;
        this.path = path;
        this.image = image;
        this.fileExtension = fileExtension;
    }

    public Item(String name, long size, String path, String image, String fileExtension) {
        this(name, readableSize(size), path, image, fileExtension);
    }

    public String getName() {
        return name;
    }

    public String getData() {
        return data;
    }

    public String getPath() {
        return path;
    }

    public String getImage() {
        return image;
    }

    public String getFileExtension() {
        return fileExtension;
    }

    @Override
    public int compareTo(Item o) {
        return name.compareToIgnoreCase(o.getName());
    }

    /**
     * Bytes below 1 KB as they are, larger sizes in KB, MB or GB with one decimal: 1536 gives
     * "1.5 KB".
     */
    private static String readableSize(long size) {
        String[] units = {"KB", "MB", "GB"};
        if (size < 1024) {
            return size + " B";
        }
        double value = size / 1024.0;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", value, units[unit]);
    }
}
