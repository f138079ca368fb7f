/*
 * LoganSquare's mapper for LibraryData. parse walks the tokens of one JSON object and hands each
 * key with its value to parseField, and serialize writes the four string fields back. Keys other
 * than cover, name, title and url are read past and dropped, so a round trip keeps only those
 * four.
 */
package com.landania.shiacompanion.data;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class LibraryData$$JsonObjectMapper extends JsonMapper<LibraryData> {
  @Override
  public LibraryData parse(JsonParser jsonParser) throws IOException {
    // Created before the start-token check, so on non-object input this instance is simply
    // discarded.
    LibraryData object = new LibraryData();
    // Advances a parser that has not started, so parse works at stream start and mid-stream.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Non-object input is skipped and yields null.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    // The loop ends at the END_OBJECT matching the opening brace, because each nested value is
    // skipped whole.
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      // Moves from the key token to its value, the position parseField reads from.
      jsonParser.nextToken();
      parseField(object, fieldName, jsonParser);
      // Unknown keys holding arrays or objects are skipped.
      jsonParser.skipChildren();
    }
    return object;
  }

  @Override
  public void parseField(LibraryData object, String fieldName, JsonParser jsonParser) throws IOException {
    if ("cover".equals(fieldName)) {
      // Values pass through the setters, not direct field writes.
      object.setCover(jsonParser.getValueAsString(null));
    } else if ("name".equals(fieldName)) {
      // getValueAsString turns a scalar such as 5 into "5", and gives the null default for JSON
      // null, arrays and objects.
      object.setName(jsonParser.getValueAsString(null));
    } else if ("title".equals(fieldName)) {
      object.setTitle(jsonParser.getValueAsString(null));
    } else if ("url".equals(fieldName)) {
      object.setUrl(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(LibraryData object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // With false, only the fields are written, for a caller that has already opened the enclosing
    // object.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // Only non-null fields are written; downloaded is not part of the JSON.
    if (object.getCover() != null) {
      jsonGenerator.writeStringField("cover", object.getCover());
    }
    if (object.getName() != null) {
      jsonGenerator.writeStringField("name", object.getName());
    }
    if (object.getTitle() != null) {
      jsonGenerator.writeStringField("title", object.getTitle());
    }
    if (object.getUrl() != null) {
      jsonGenerator.writeStringField("url", object.getUrl());
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
