/*
 * Pairs a text that may carry a key before a bar with its translation, and derives display text
 * and key from it when asked.
 */
package com.landania.shiacompanion.data;

public class TextPair {
    public String text;
    public String translation;
    public TextPair(String text, String translation){
        this.text = text;
        this.translation = translation;
    }

    public String getText(){
        return text;
    }

    public String getDisplayText(){
        if(text.contains("|")){
            // "12|Hello" gives "Hello"; with more bars, only the second segment is kept.
            return  text.split("\\|")[1];
        }
        return text;
    }

    public String getTranslation(){
        return translation;
    }

    public String getKey(){
        if(text.contains("|")){
            return text.split("\\|")[0].replaceAll("[A-Z]*","");
        }
        // Drops every uppercase letter and tilde, so "AB~12" becomes "12".
        return text.replaceAll("[A-Z]*~*[A-Z]*","");
    }
}
