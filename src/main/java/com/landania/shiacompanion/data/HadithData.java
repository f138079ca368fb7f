/*
 * Hadith record holding a numeric id, its English text and a category as public fields for the
 * JSON mapper.
 */
package com.landania.shiacompanion.data;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject
public class HadithData {
    @JsonField(name ="id")
    public int id;
    @JsonField(name ="english")
    public String english;
    @JsonField(name ="category")
    public String category;


}
