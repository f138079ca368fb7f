/*
 * A plain holder of public strings, one per metadata entry; every field starts null and nothing
 * here checks them.
 */
package com.landania.shiacompanion.data;

/**
 * A book's details from its metadata.yml, filled by ChapterAdapter and shown by BookInfoFragment.
 */
public class BookMetadata {
    public String title;
    public String source;
    public String sourceUrl;
    public String author;
    public String compiler;
    public String publisher;
    public String description;
    public String translator;
}
