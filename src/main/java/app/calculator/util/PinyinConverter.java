/*
 * A singleton that walks a string code point by code point and returns one token per character.
 * Han characters are transliterated to ASCII pinyin through ICU.
 */
package app.calculator.util;

import android.icu.text.Transliterator;

import java.util.ArrayList;

/**
 * Splits text into one token per character; a Chinese character (type 2) carries its pinyin,
 * any other character (type 1) only itself.
 */
public final class PinyinConverter {
    private static final PinyinConverter INSTANCE = new PinyinConverter();
    /**
     * Created lazily on the first convert call and reused afterwards; convert being synchronized
     * guards both the creation and the use.
     */
    private Transliterator transliterator;

    public static class PinyinToken {
        public int type;
        public String pinyin;
        public String plain;
    }

    private PinyinConverter() {
    }

    public static PinyinConverter getInstance() {
        return INSTANCE;
    }

    public synchronized ArrayList<PinyinToken> convert(String text) {
        if (transliterator == null) {
            // Han-Latin yields pinyin with tone marks; Latin-Ascii then folds those marks to plain
            // letters.
            transliterator = Transliterator.getInstance("Han-Latin; Latin-Ascii");
        }
        ArrayList<PinyinToken> tokens = new ArrayList<>();
        // The loop advances by code point, not by char, so a character outside the BMP becomes one
        // token rather than two surrogate halves; empty text gives an empty list.
        for (int index = 0; index < text.length(); ) {
            int codePoint = text.codePointAt(index);
            PinyinToken token = new PinyinToken();
            token.plain = new String(Character.toChars(codePoint));
            if (Character.UnicodeScript.of(codePoint) == Character.UnicodeScript.HAN) {
                token.type = 2;
                token.pinyin = transliterator.transliterate(token.plain);
            } else {
                token.type = 1;
                token.pinyin = token.plain;
            }
            tokens.add(token);
            index += Character.charCount(codePoint);
        }
        return tokens;
    }
}
