/*
 * Holds one home entry's text fields, link type, and media and share flags, mapped to JSON by its
 * LoganSquare mapper and Serializable for Java serialization. Equality and hashing look only at
 * content. Two entries with the same content but different dates or headers therefore count as the
 * same item in sets and maps.
 */
package com.landania.shiacompanion.data;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.io.Serializable;

@JsonObject
public class HomeData implements Serializable {
    /**
     * The fields are public and can also be reached through the accessors below; the mapper uses
     * the accessors.
     */
    @JsonField(name ="date")
    public String date;
    @JsonField(name ="header")
    public String header;
    @JsonField(name ="color")
    public String color;
    @JsonField(name ="share")
    public boolean share;
    @JsonField(name ="media")
    public boolean media;
    @JsonField(name ="link")
    public String link;
    @JsonField(name ="linkText")
    public String linkText;
    @JsonField(name ="linkType")
    public int linkType;
    @JsonField(name ="linkMedia")
    public String linkMedia;
    @JsonField(name ="content")
    public String content;

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public int getLinkType() {
        return linkType;
    }

    public void setLinkType(int linkType) {
        this.linkType = linkType;
    }

    public boolean getShare() {
        return share;
    }

    public void setShare(boolean share) {
        this.share = share;
    }

    public boolean getMedia() {
        return media;
    }

    public void setMedia(boolean media) {
        this.media = media;
    }

    public String getLinkMedia() {
        return linkMedia;
    }

    public void setLinkMedia(String linkMedia) {
        this.linkMedia = linkMedia;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getLinkText() {
        return linkText;
    }

    public void setLinkText(String linkText) {
        this.linkText = linkText;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    @Override
    public boolean equals(Object o) {
        if ( this == o ) return true;
        if ( !(o instanceof HomeData) ) return false;
        HomeData homeData = (HomeData) o;
        // Null content matches only null content, so two entries with no content are equal
        // whatever their other fields hold.
        return content != null ? content.equals( homeData.content ) : homeData.content == null;
    }

    @Override
    public int hashCode() {
        // Starts from a constant and adds content's hash, so equal objects get equal hashes; with
        // null content every instance hashes to 168, matching equals, which treats them as equal.
        int result = 168;
        result = result + (content != null ? content.hashCode() : 0);
        return result;
    }
}
