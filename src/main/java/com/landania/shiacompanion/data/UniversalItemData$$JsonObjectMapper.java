/*
 * LoganSquare's mapper for UniversalItemData, with the same walk as the other generated mappers.
 * parse reads one JSON object key by key through parseField, and serialize writes the fields back.
 * Strings go straight into the public fields; type is the one numeric field.
 */
package com.landania.shiacompanion.data;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class UniversalItemData$$JsonObjectMapper extends JsonMapper<UniversalItemData> {
  @Override
  public UniversalItemData parse(JsonParser jsonParser) throws IOException {
    // Created before the start-token check and discarded when the input is not an object.
    UniversalItemData object = new UniversalItemData();
    // Advances a parser that has not started, so parse works at stream start and mid-stream.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Non-object input is skipped and yields null.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      // Moves from the key to its value, where parseField reads.
      jsonParser.nextToken();
      parseField(object, fieldName, jsonParser);
      // Unknown keys holding arrays or objects are skipped.
      jsonParser.skipChildren();
    }
    return object;
  }

  @Override
  public void parseField(UniversalItemData object, String fieldName, JsonParser jsonParser) throws IOException {
    if ("image".equals(fieldName)) {
      object.image = jsonParser.getValueAsString(null);
    } else if ("link".equals(fieldName)) {
      object.link = jsonParser.getValueAsString(null);
    } else if ("title".equals(fieldName)) {
      object.title = jsonParser.getValueAsString(null);
    } else if ("type".equals(fieldName)) {
      // getValueAsInt parses a numeric string such as "2" to 2 and gives 0 for values it can't
      // convert. A missing key also leaves 0, the readable-item type.
      object.type = jsonParser.getValueAsInt();
    }
  }

  @Override
  public void serialize(UniversalItemData object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // With false, only the fields are written, for a caller that has already opened the object.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // Only non-null strings are written.
    if (object.image != null) {
      jsonGenerator.writeStringField("image", object.image);
    }
    if (object.link != null) {
      jsonGenerator.writeStringField("link", object.link);
    }
    if (object.title != null) {
      jsonGenerator.writeStringField("title", object.title);
    }
    // type is primitive and always written, even as 0.
    jsonGenerator.writeNumberField("type", object.type);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
