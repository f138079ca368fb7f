/*
 * The generated mapper fills and writes the four annotated strings through these getters and
 * setters. downloaded starts false and is never touched by the mapper.
 */
package com.landania.shiacompanion.data;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * A PDF book of the library. downloaded is not a JSON field: it is set after scanning the
 * download folder.
 */
@JsonObject
public class LibraryData {
    /**
     * The annotation names are the JSON keys the mapper matches, so renaming a Java field does not
     * change the JSON.
     */
    @JsonField(name ="name")
    String name;
    @JsonField(name ="title")
    String title;
    @JsonField(name ="url")
    String url;
    @JsonField(name ="cover")
    String cover;

    boolean downloaded;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }
}
