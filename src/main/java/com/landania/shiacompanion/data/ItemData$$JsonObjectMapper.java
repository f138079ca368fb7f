/*
 * Reads and writes ItemData as a flat JSON object whose ten values are all strings, including
 * "id", "fav" and "scroll". parse steps through the object's keys, and parseField sends each known
 * one to its setter, except "audio", which goes straight into the public field. serialize emits
 * every value that is not null through the getters. A round trip therefore keeps the values that
 * are present and drops the nulls.
 */
package com.landania.shiacompanion.data;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class ItemData$$JsonObjectMapper extends JsonMapper<ItemData> {
  @Override
  public ItemData parse(JsonParser jsonParser) throws IOException {
    ItemData object = new ItemData();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(object, fieldName, jsonParser);
      // Skips nested objects or arrays that no branch consumed, keeping the loop on field names.
      jsonParser.skipChildren();
    }
    return object;
  }

  @Override
  public void parseField(ItemData object, String fieldName, JsonParser jsonParser) throws IOException {
    if ("audio".equals(fieldName)) {
      object.audio = jsonParser.getValueAsString(null);
    } else if ("code".equals(fieldName)) {
      object.setCode(jsonParser.getValueAsString(null));
    } else if ("content".equals(fieldName)) {
      object.setContent(jsonParser.getValueAsString(null));
    } else if ("fav".equals(fieldName)) {
      // fav and scroll are kept as strings too, so a JSON boolean or number here is stored as its
      // text, e.g. true becomes "true".
      object.setFav(jsonParser.getValueAsString(null));
    } else if ("id".equals(fieldName)) {
      // id is read as text, so a numeric JSON id such as 12 is stored as the string "12".
      object.setId(jsonParser.getValueAsString(null));
    } else if ("scroll".equals(fieldName)) {
      object.setScroll(jsonParser.getValueAsString(null));
    } else if ("title".equals(fieldName)) {
      object.setTitle(jsonParser.getValueAsString(null));
    } else if ("english".equals(fieldName)) {
      object.setEnglish(jsonParser.getValueAsString(null));
    } else if ("transliteration".equals(fieldName)) {
      object.setTransliteration(jsonParser.getValueAsString(null));
    } else if ("u_id".equals(fieldName)) {
      // u_id is the only snake_case key here, and it maps to setUId.
      object.setUId(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(ItemData object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // audio is read from the public field directly and the rest through getters; both return the
    // same stored value.
    if (object.audio != null) {
      jsonGenerator.writeStringField("audio", object.audio);
    }
    if (object.getCode() != null) {
      jsonGenerator.writeStringField("code", object.getCode());
    }
    if (object.getContent() != null) {
      jsonGenerator.writeStringField("content", object.getContent());
    }
    if (object.getFav() != null) {
      jsonGenerator.writeStringField("fav", object.getFav());
    }
    if (object.getId() != null) {
      jsonGenerator.writeStringField("id", object.getId());
    }
    if (object.getScroll() != null) {
      jsonGenerator.writeStringField("scroll", object.getScroll());
    }
    if (object.getTitle() != null) {
      jsonGenerator.writeStringField("title", object.getTitle());
    }
    if (object.getEnglish() != null) {
      jsonGenerator.writeStringField("english", object.getEnglish());
    }
    if (object.getTransliteration() != null) {
      jsonGenerator.writeStringField("transliteration", object.getTransliteration());
    }
    if (object.getUId() != null) {
      jsonGenerator.writeStringField("u_id", object.getUId());
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
