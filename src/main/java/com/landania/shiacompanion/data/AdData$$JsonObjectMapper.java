/*
 * Converts between AdData and a JSON object holding "img" and "link" strings, using a Jackson
 * streaming parser and generator. parse walks the object's keys and hands each value to
 * parseField, which stores only the two keys it knows. serialize writes back only the fields that
 * are non-null.
 */
package com.landania.shiacompanion.data;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class AdData$$JsonObjectMapper extends JsonMapper<AdData> {
  @Override
  public AdData parse(JsonParser jsonParser) throws IOException {
    AdData object = new AdData();
    // A fresh parser has no current token yet, so it is moved once; a parser already placed on the
    // object by an outer mapper keeps its token.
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
      // If the value was an object or array that parseField did not read, such as an unknown key,
      // this skips it so the next step lands on a field name; on scalars it does nothing.
      jsonParser.skipChildren();
    }
    return object;
  }

  @Override
  public void parseField(AdData object, String fieldName, JsonParser jsonParser) throws IOException {
    if ("img".equals(fieldName)) {
      object.image = jsonParser.getValueAsString(null);
    } else if ("link".equals(fieldName)) {
      object.link = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public void serialize(AdData object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.image != null) {
      jsonGenerator.writeStringField("img", object.image);
    }
    if (object.link != null) {
      jsonGenerator.writeStringField("link", object.link);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
