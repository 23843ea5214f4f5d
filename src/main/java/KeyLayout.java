/**
 * Multi-tap characters of keys 1–9, lower case then upper case. Position 1 of key 1 ("¶") stands
 * for the newline.
 */
final class KeyLayout {
    static final String[] keys = {
        " ¶_:-.,1", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9",
        " ¶_:-.,1", "ABC2", "DEF3", "GHI4", "JKL5", "MNO6", "PQRS7", "TUV8", "WXYZ9"
    };
}
