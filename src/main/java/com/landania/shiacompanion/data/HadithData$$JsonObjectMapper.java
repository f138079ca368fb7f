/*
 * Reads and writes a hadith record as a JSON object with "category" and "english" strings and an
 * integer "id". parse loops over the object's keys, parseField stores the three it knows, and
 * serialize writes them back, leaving out null strings.
 */
package com.landania.shiacompanion.data;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class HadithData$$JsonObjectMapper extends JsonMapper<HadithData> {
  @Override
  public HadithData parse(JsonParser jsonParser) throws IOException {
    HadithData object = new HadithData();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A top-level JSON null or array gives a null result rather than an empty record, so null here
    // means the input was not an object.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(object, fieldName, jsonParser);
      // Skips any object or array value left unread, for example an unknown key holding a list, so
      // the loop stays aligned on field names.
      jsonParser.skipChildren();
    }
    return object;
  }

  @Override
  public void parseField(HadithData object, String fieldName, JsonParser jsonParser) throws IOException {
    if ("category".equals(fieldName)) {
      object.category = jsonParser.getValueAsString(null);
    } else if ("english".equals(fieldName)) {
      object.english = jsonParser.getValueAsString(null);
    } else if ("id".equals(fieldName)) {
      object.id = jsonParser.getValueAsInt();
    }
  }

  @Override
  public void serialize(HadithData object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.category != null) {
      jsonGenerator.writeStringField("category", object.category);
    }
    if (object.english != null) {
      jsonGenerator.writeStringField("english", object.english);
    }
    jsonGenerator.writeNumberField("id", object.id);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
