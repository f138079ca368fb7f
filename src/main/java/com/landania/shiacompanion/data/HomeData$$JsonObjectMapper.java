/*
 * Maps HomeData to and from a JSON object of seven strings, an integer "linkType" and two
 * booleans, "media" and "share". parse reads the object key by key, and parseField passes each
 * known value to the matching setter. serialize reads the values back through the getters. Unknown
 * keys are skipped, and absent keys leave their field at null, 0 or false.
 */
package com.landania.shiacompanion.data;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class HomeData$$JsonObjectMapper extends JsonMapper<HomeData> {
  @Override
  public HomeData parse(JsonParser jsonParser) throws IOException {
    HomeData object = new HomeData();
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
  public void parseField(HomeData object, String fieldName, JsonParser jsonParser) throws IOException {
    if ("color".equals(fieldName)) {
      object.setColor(jsonParser.getValueAsString(null));
    } else if ("content".equals(fieldName)) {
      object.setContent(jsonParser.getValueAsString(null));
    } else if ("date".equals(fieldName)) {
      object.setDate(jsonParser.getValueAsString(null));
    } else if ("header".equals(fieldName)) {
      object.setHeader(jsonParser.getValueAsString(null));
    } else if ("link".equals(fieldName)) {
      object.setLink(jsonParser.getValueAsString(null));
    } else if ("linkMedia".equals(fieldName)) {
      object.setLinkMedia(jsonParser.getValueAsString(null));
    } else if ("linkText".equals(fieldName)) {
      object.setLinkText(jsonParser.getValueAsString(null));
    } else if ("linkType".equals(fieldName)) {
      // getValueAsInt turns numeric text such as "2" into 2 and anything it cannot convert into 0.
      object.setLinkType(jsonParser.getValueAsInt());
    } else if ("media".equals(fieldName)) {
      // JSON true gives true, while false or null gives false; values it cannot read as a boolean
      // fall back to false, and getValueAsBoolean works the same way for share.
      object.setMedia(jsonParser.getValueAsBoolean());
    } else if ("share".equals(fieldName)) {
      object.setShare(jsonParser.getValueAsBoolean());
    }
  }

  @Override
  public void serialize(HomeData object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // Each string is written only when it is not null, and output keys follow the order of these
    // checks, not the input order.
    if (object.getColor() != null) {
      jsonGenerator.writeStringField("color", object.getColor());
    }
    if (object.getContent() != null) {
      jsonGenerator.writeStringField("content", object.getContent());
    }
    if (object.getDate() != null) {
      jsonGenerator.writeStringField("date", object.getDate());
    }
    if (object.getHeader() != null) {
      jsonGenerator.writeStringField("header", object.getHeader());
    }
    if (object.getLink() != null) {
      jsonGenerator.writeStringField("link", object.getLink());
    }
    if (object.getLinkMedia() != null) {
      jsonGenerator.writeStringField("linkMedia", object.getLinkMedia());
    }
    if (object.getLinkText() != null) {
      jsonGenerator.writeStringField("linkText", object.getLinkText());
    }
    // The three primitives are written every time, so an object parsed without them serializes
    // with linkType 0, media false and share false.
    jsonGenerator.writeNumberField("linkType", object.getLinkType());
    jsonGenerator.writeBooleanField("media", object.getMedia());
    jsonGenerator.writeBooleanField("share", object.getShare());
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
