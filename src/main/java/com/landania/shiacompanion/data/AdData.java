/*
 * Plain holder for an ad's image and link strings, mapped to the JSON keys "img" and "link".
 */
package com.landania.shiacompanion.data;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject
public class AdData {
    @JsonField(name ="img")
    public String image;
    @JsonField(name ="link")
    public String link;
}
