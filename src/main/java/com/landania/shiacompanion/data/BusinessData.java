/*
 * Holds a business entry's numeric id, user id and content text as public fields under same-named
 * JSON keys.
 */
package com.landania.shiacompanion.data;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject
public class BusinessData {
    @JsonField(name ="id")
    public int id;
    @JsonField(name ="userId")
    public String userId;
    @JsonField(name ="content")
    public String content;
}
