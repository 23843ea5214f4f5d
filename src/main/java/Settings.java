/*
 * what the program keeps between screens
 */

final class Settings {
    /** The last text searched for, offered again by the search form. */
    String defaultText = "";
}
