/*
 * Maps FeaturedData to and from JSON with an integer "type", a string "data" and a nested
 * "universal" object. The nested object is handed to the UniversalItemData mapper, which reads
 * from the same parser and writes into the same generator. The inner mapper consumes the whole
 * inner object before control returns to this loop.
 */
package com.landania.shiacompanion.data;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class FeaturedData$$JsonObjectMapper extends JsonMapper<FeaturedData> {
  /**
   * Looked up once from LoganSquare when this class loads, then reused for every nested
   * "universal" value.
   */
  private static final JsonMapper<UniversalItemData> COM_DEVELOPER110_SHIACOMPANION_DATA_UNIVERSALITEMDATA__JSONOBJECTMAPPER = LoganSquare.mapperFor(UniversalItemData.class);

  @Override
  public FeaturedData parse(JsonParser jsonParser) throws IOException {
    FeaturedData object = new FeaturedData();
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
  public void parseField(FeaturedData object, String fieldName, JsonParser jsonParser) throws IOException {
    if ("data".equals(fieldName)) {
      object.data = jsonParser.getValueAsString(null);
    } else if ("type".equals(fieldName)) {
      object.type = jsonParser.getValueAsInt();
    } else if ("universal".equals(fieldName)) {
      // The nested parse stops on the inner END_OBJECT, so the following skipChildren has nothing
      // left to skip; an inner JSON null or non-object makes universal null.
      object.universal = COM_DEVELOPER110_SHIACOMPANION_DATA_UNIVERSALITEMDATA__JSONOBJECTMAPPER.parse(jsonParser);
    }
  }

  @Override
  public void serialize(FeaturedData object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.data != null) {
      jsonGenerator.writeStringField("data", object.data);
    }
    jsonGenerator.writeNumberField("type", object.type);
    if (object.universal != null) {
      // The key is written first and the nested call writes its own braces, giving
      // "universal":{...} inside this object.
      jsonGenerator.writeFieldName("universal");
      COM_DEVELOPER110_SHIACOMPANION_DATA_UNIVERSALITEMDATA__JSONOBJECTMAPPER.serialize(object.universal, jsonGenerator, true);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
