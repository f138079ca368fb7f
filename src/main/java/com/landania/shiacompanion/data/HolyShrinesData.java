/*
 * Holds a shrine's title, image and link strings in package-private fields behind plain getters
 * and setters, mapped to the JSON keys "title", "img" and "link".
 */
package com.landania.shiacompanion.data;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject
public class HolyShrinesData {
    @JsonField(name ="title")
    String title;
    @JsonField(name ="img")
    String img;
    @JsonField(name ="link")
    String link;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
