/*
 * Featured entry with an integer type, a data string and an optional nested UniversalItemData,
 * under same-named JSON keys.
 */
package com.landania.shiacompanion.data;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject
public class FeaturedData {

    @JsonField(name = "type")
    public int type;
    @JsonField(name = "data")
    public String data;
    @JsonField(name = "universal")
    public UniversalItemData universal;

    /**
     * The mapper's parse builds an empty instance with this constructor before filling fields.
     */
    public FeaturedData(){

    }

    public FeaturedData(int type, String data, UniversalItemData universal){
        this.type = type;
        this.data = data;
        this.universal = universal;
    }
}
