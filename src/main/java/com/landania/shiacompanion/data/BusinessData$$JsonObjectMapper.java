/*
 * Reads and writes BusinessData as a JSON object with a string "content", an integer "id" and a
 * string "userId". parse steps through the fields, parseField assigns the known ones and ignores
 * the rest, and serialize emits them, dropping null strings.
 */
package com.landania.shiacompanion.data;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class BusinessData$$JsonObjectMapper extends JsonMapper<BusinessData> {
  @Override
  public BusinessData parse(JsonParser jsonParser) throws IOException {
    BusinessData object = new BusinessData();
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
  public void parseField(BusinessData object, String fieldName, JsonParser jsonParser) throws IOException {
    if ("content".equals(fieldName)) {
      object.content = jsonParser.getValueAsString(null);
    } else if ("id".equals(fieldName)) {
      // getValueAsInt converts numbers and numeric text, so "7" becomes 7, and yields 0 for values
      // it cannot convert, the same as an absent id.
      object.id = jsonParser.getValueAsInt();
    } else if ("userId".equals(fieldName)) {
      object.userId = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public void serialize(BusinessData object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.content != null) {
      jsonGenerator.writeStringField("content", object.content);
    }
    // id is a primitive, so it is always written, even as 0 when it was never set.
    jsonGenerator.writeNumberField("id", object.id);
    if (object.userId != null) {
      jsonGenerator.writeStringField("userId", object.userId);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
