/*
 * Holds one text item: content, English text, transliteration, code, and several ids and flags,
 * all as strings, mapped to JSON and Serializable. Besides the JSON-named accessors, it offers
 * aliases that read the same fields. Setting english through setEnglish therefore also changes
 * what getTranslation returns.
 */
package com.landania.shiacompanion.data;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.io.Serializable;

@JsonObject
public class ItemData implements Serializable {
    @JsonField(name = "title")
    String title;
    @JsonField(name = "content")
    String content;
    @JsonField(name = "code")
    String code;
    @JsonField(name = "u_id")
    String uId;
    @JsonField(name = "id")
    String id;
    @JsonField(name = "english")
    String english;
    @JsonField(name = "transliteration")
    String transliteration;
    /**
     * fav and scroll are stored as strings, not as booleans or numbers, just as the mapper reads
     * them.
     */
    @JsonField(name = "fav")
    String fav;
    @JsonField(name = "scroll")
    String scroll;
    /**
     * audio alone is public and has no accessors, so callers and the mapper read it directly.
     */
    @JsonField(name = "audio")
    public String audio;


    public String getUId() {
        return uId;
    }

    public void setUId(String uId) {
        this.uId = uId;
    }

    public String getEnglish() {
        return english;
    }

    public void setEnglish(String english) {
        this.english = english;
    }

    public String getTransliteration() {
        return transliteration;
    }

    public void setTransliteration(String transliteration) {
        this.transliteration = transliteration;
    }

    public String getFav() {
        return fav;
    }

    public void setFav(String fav) {
        this.fav = fav;
    }

    public String getScroll() {
        return scroll;
    }

    public void setScroll(String scroll) {
        this.scroll = scroll;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * The names the item screen reads: the translation is english, the Arabic is content, the
     * reference is transliteration and the key is code.
     */
    public String getTranslation() {
        return english;
    }

    public String getArabic() {
        return content;
    }

    public String getReference() {
        return transliteration;
    }

    /**
     * Returns code unchanged, including null when the JSON had no "code" key.
     */
    public String getKey() {
        return code;
    }
}
