/*
 * Library entry with a numeric id, a slug and a title as public fields under same-named JSON keys.
 */
package com.landania.shiacompanion.data;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject
public class NewLibraryData {
    @JsonField(name ="title")
    public String title;
    @JsonField(name ="slug")
    public String slug;
    @JsonField(name ="id")
    public int id;
}
