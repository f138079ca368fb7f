/*
 * A Serializable entry, so the activities can pass it whole as an intent extra. Its public fields
 * are read and written directly by the generated mapper, and its identity is its link alone.
 */
package com.landania.shiacompanion.data;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.io.Serializable;

/**
 * A favourite, featured or deep-linked entry. type 0 is an item to read (link is its metadata
 * key), 1 a library book (link is its slug), 2 a stream (link is its URL).
 */
@JsonObject
public class UniversalItemData implements Serializable {

    @JsonField(name = "type")
    public int type;
    @JsonField(name = "title")
    public String title;
    @JsonField(name = "link")
    public String link;
    @JsonField(name = "image")
    public String image;

    /**
     * The mapper creates instances with this no-argument constructor, so it has to stay.
     */
    public UniversalItemData() {

    }

    /**
     * image is left null here.
     */
    public UniversalItemData(int type, String title, String link) {
        this.type = type;
        this.title = title;
        this.link = link;
    }

    /**
     * Equality is on link alone, so a new instance with the same link finds a stored favourite
     * whatever its type or title.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof UniversalItemData)) return false;
        UniversalItemData other = (UniversalItemData) o;
        // Two items with null links are equal, and instanceof also lets a subclass instance equal
        // a base one.
        return link == null ? other.link == null : link.equals(other.link);
    }

    @Override
    public int hashCode() {
        // Uses the same link as equals, so equal items share a hash; a null link hashes to 0.
        return link == null ? 0 : link.hashCode();
    }
}
