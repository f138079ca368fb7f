/*
 * Converts HolyShrinesData to and from a JSON object of three strings: "img", "link" and "title".
 * It reads and writes through the class's setters and getters rather than its fields. parse drives
 * the field loop, and serialize writes each value that is not null.
 */
package com.landania.shiacompanion.data;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class HolyShrinesData$$JsonObjectMapper extends JsonMapper<HolyShrinesData> {
  @Override
  public HolyShrinesData parse(JsonParser jsonParser) throws IOException {
    HolyShrinesData object = new HolyShrinesData();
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
      jsonParser.skipChildren();
    }
    return object;
  }

  @Override
  public void parseField(HolyShrinesData object, String fieldName, JsonParser jsonParser) throws IOException {
    // A JSON null or a nested object here passes null to the setter; with a duplicate key, the
    // last value seen wins.
    if ("img".equals(fieldName)) {
      object.setImg(jsonParser.getValueAsString(null));
    } else if ("link".equals(fieldName)) {
      object.setLink(jsonParser.getValueAsString(null));
    } else if ("title".equals(fieldName)) {
      object.setTitle(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(HolyShrinesData object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.getImg() != null) {
      jsonGenerator.writeStringField("img", object.getImg());
    }
    if (object.getLink() != null) {
      jsonGenerator.writeStringField("link", object.getLink());
    }
    // Null strings are left out entirely, so parsing the output back leaves those fields null
    // again.
    if (object.getTitle() != null) {
      jsonGenerator.writeStringField("title", object.getTitle());
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
