package me.yourname.dragonbuff.utils;

import java.text.Normalizer;

public final class TextSanitizer {

    private TextSanitizer() {
    }

    /**
     * Unicode NFC without byte-order marks, so text saved by any editor shows the same in game.
     */
    public static String normalizeText(String text) {
        return Normalizer.normalize(text.replace("\uFEFF", ""), Normalizer.Form.NFC);
    }
}
